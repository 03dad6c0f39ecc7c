/*
 * Decodes images stored as EPUB items and keeps each decoded bitmap in a caller-supplied map of
 * weak references, keyed by item path, so repeated requests can reuse a live bitmap. decodeImage
 * checks that cache first, then opens the item through the IEPubItemReader and decodes it. It uses
 * the caller's options only when compression support is switched on. decodeImageSize prefers the
 * size of a cached bitmap and otherwise reads only the image header. Failures are swallowed and
 * returned as null, and they are forwarded to the optional error reporter.
 */
package com.iflytek.epub.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.epub.reader.xhtml.model.HMStreamImageDecoder;
import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.bean.Size;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

public class DefaultImageDecoder implements HMStreamImageDecoder{

    /**
     * Callback that receives decoding failures; both decode paths pass it a wrapping exception
     * rather than the original throwable.
     */
    public static interface IOnErrorReport{
        void onDecodeExcpetion(Throwable t);
    }
    /**
     * Holds the caller's map itself, not a copy; weak references let bitmaps be reclaimed, so an
     * entry may be empty or recycled when it is looked up.
     */
    private Map<String, WeakReference<Bitmap>> mBitmapCache;
    private IOnErrorReport mErrorReport;
    /**
     * While false, decodeImage ignores any options passed in and decodes at full size.
     */
    private boolean mIsSupportCompressImage = false;
    public DefaultImageDecoder(Map<String, WeakReference<Bitmap>> bitmapCache, IOnErrorReport error){
        mBitmapCache = bitmapCache;
        mErrorReport = error;
    }

    /**
     * 是否支持压缩
     * @param isSupportCompressImage
     */
    public void setSupportCompressImage(boolean isSupportCompressImage){
        mIsSupportCompressImage = isSupportCompressImage;
    }

    @Override
    public Bitmap decodeImage(int type, IEPubItemReader reader, String src, BitmapFactory.Options opt) {
        Bitmap image = null;
        WeakReference<Bitmap> ref = mBitmapCache.get(src);
        try {
            image = ref == null ? null : ref.get();
            if (image == null || image.isRecycled()) {
                InputStream in = reader.getEPubItem(src);
                if (in != null) {
                    try {
                        // Clears a bounds-only flag left over from an earlier size pass; with it
                        // set, decodeStream would return no bitmap and nothing would be cached.
                        if(opt != null && mIsSupportCompressImage){
                            opt.inJustDecodeBounds = false;
                            image = BitmapFactory.decodeStream(in, null, opt);
                        }else{
                            image = BitmapFactory.decodeStream(in);
                        }
                        if (image != null) {
                            // Only successful decodes are stored, so after a null result the next
                            // call tries the item again.
                            mBitmapCache.put(src, new WeakReference<>(image));
                        }
                    } finally {
                        FileUtils.closeObj(in);
                    }
                }
            }
            return image;
        } catch (Throwable e) {
            // Every failure, including errors such as running out of memory, ends in null;
            // reporting happens only when a reporter was given.
            if(mErrorReport != null){
                DecodeImageException de = new DecodeImageException("解析图片出错", e);
                mErrorReport.onDecodeExcpetion(de);
            }
            return null;
        }
    }

    @Override
    public Size decodeImageSize(int type, IEPubItemReader reader, String src) {

        // 1. 如果已经decode过图片了，从图片中拿宽和高
        WeakReference<Bitmap> ref = mBitmapCache.get(src);
        Bitmap image = ref == null ? null : ref.get();
        // A recycled bitmap counts as a miss, and an exception while reading its size also falls
        // through to reading the file.
        if (image != null && !image.isRecycled()) {
            try {
                return new Size(image.getWidth(), image.getHeight());
            }
            catch (Throwable e)
            {

            }
        }

        // 2. 从文件中拿宽和高
        return decodeImageSizeFromFile(reader, src);
    }

    /**
     * 是否支持图片压缩
     * @return
     */
    @Override
    public boolean isSupportCompressImage(){
        return mIsSupportCompressImage;
    }

    private Size decodeImageSizeFromFile(IEPubItemReader reader, String src)
    {
        if (!StringUtils.isBlank(src))
        {
            InputStream in = reader.getEPubItem(src);
            if (in != null)
            {
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the header, so no pixel memory is allocated and the dimensions
                    // arrive in outWidth and outHeight.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    int w = options.outWidth;
                    int h = options.outHeight;
                    // Non-positive dimensions mean the header could not be read as an image, so
                    // null is returned rather than an empty size.
                    return w <= 0 || h <= 0 ? null : new Size(w, h);
                }
                catch (Throwable e)
                {
                    if(mErrorReport != null){
                        Exception excpetion = new Exception("解析图片size出错", e);
                        mErrorReport.onDecodeExcpetion(excpetion);
                    }
                }
                finally
                {
                    FileUtils.closeObj(in);
                }
            }
        }
        return null;
    }
}
