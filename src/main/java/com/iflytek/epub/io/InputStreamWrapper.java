/*
 * Wraps a restartable input source and tracks how many bytes have been consumed, giving file-like
 * read, skip and seek on top of a forward-only stream. Each rewind closes the current stream, asks
 * the creator for a new one and resets the offset to zero, which is how backward seeks work. open
 * must succeed before read, skip or sizeOfOpened are used, since those call the stream directly.
 */
package com.iflytek.epub.io;

import android.support.annotation.Keep;

import com.iflytek.lab.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

@Keep
public class InputStreamWrapper {

    private final InputStreamCreator creator;
    private InputStream inputStream;
    /**
     * Bytes read or skipped since the last rewind; the only notion of position the wrapper keeps.
     */
    private long offset;

    public InputStreamWrapper(InputStreamCreator creator) {
        this.creator = creator;
    }

    public boolean open() {
        rewind();
        return (inputStream != null);
    }


    private void rewind() {
        FileUtils.closeObj(inputStream);
        inputStream = creator.createInputStream();
        offset = 0;
    }

    /* byte[]   可以为空， 为空时 表示 返回当前字节数
    *  返回 -2 表示出错
    * */
    public long read(byte[] buffer,int len) {
        // With a null buffer the call seeks from the start: rewind, skip len bytes and report the
        // resulting offset, e.g. len 100 on a long stream gives 100. With a buffer the stream's
        // own count is returned, so -1 means end of stream, and the offset grows only on positive
        // counts.
        long ret = -2;
        try {
            if(null == buffer){
                rewind();
                if(null == inputStream){
                    ret = -2;
                }else if(!skip(len)){
                    ret = -2;
                }else{
                    ret = offset;
                }
            }else {
                ret = inputStream.read(buffer, 0,len);
                if (ret > 0) {
                    offset += ret;
                }
            }
        }catch (IOException e){
            ret  = -2;
        }


        return ret;
    }

    public boolean skip(int size){
        boolean ret = false;
        try {
            // InputStream.skip may skip fewer bytes than asked, so the offset adds the real count;
            // the method still reports true in that case.
            long pos =  inputStream.skip(size);
            offset+= pos;
            ret = true;
        }catch (IOException e){

        }

        return ret;
    }

    public void seek(int position, boolean isBegin) {

        // Seeking from the start needs a rewind only if something was consumed, since at offset 0
        // a plain skip lands there. With isBegin false the skip is relative to the current offset.
        if (isBegin && offset!= 0) {
            rewind();
        }
        skip(position);
    }



    public void close(){

        FileUtils.closeObj(inputStream);
    }


    public long offset(){
        return offset;
    }

    public long sizeOfOpened(){
        long ret = -2;
        try {
            // available() is only an estimate of the bytes readable without blocking, not
            // necessarily the total size; -2 signals an IOException.
            ret = inputStream.available();
        }catch (IOException e){

        }
        return ret;
    }
}
