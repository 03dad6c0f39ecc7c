/*
 * Streams one file as a multipart part. The constructor records the file and sets the part
 * headers. The inherited writeSendData then calls writeInternalData to copy the file's bytes after
 * those headers.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件数据的消息体
 */
public class FileMultipartBody extends MultipartBody {
    private File file;

    public FileMultipartBody(BoundaryCreater boundaryCreater, String name, File file) {
        super(boundaryCreater);
        this.file = file;
        // The filename attribute uses only the last path element from File.getName, so a file at
        // dir/sub/c.bin is sent as c.bin.
        this.appendHeader("Content-Disposition", "form-data;name=\"" + name + "\";filename=\"" + file.getName() + "\"");
        this.appendHeader("Content-Type", "application/octet-stream");
        this.appendHeader("Content-Transfer-Encoding", "binary");
    }

    @Override
    protected void writeInternalData(OutputStream outputStream) throws IOException {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(this.file));
            byte[] buffer = new byte[1024 * 100];
            int len;
            // The file is read in 102400-byte chunks, and isCancel is checked before each read.
            // After cancel, copying stops at the next chunk and the method returns normally with
            // the part cut short.
            while (isCancel && (len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing file, is rethrown as IOException, so callers handle
            // one exception type.
            throw new IOException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
