/*
 * Collects named file and string parts that share one boundary generator and writes them as one
 * multipart/form-data request body. Parts are written in the order they were appended, followed by
 * a single end boundary. cancel is passed on to every part.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 构建multipart中form-data数据消息体
 * 一个formbody就是一整个请求，其中包含了完整的数据
 */
public class MultipartForm implements RequestBody {
    /**
     * Shared by every part and by getContentType, so the boundary in the Content-Type header
     * matches the one written between parts.
     */
    private BoundaryCreater boundaryCreater;


    private List<MultipartBody> multipartBodies;

    public MultipartForm() {
        boundaryCreater = new BoundaryCreater();
        multipartBodies = new ArrayList<>();
    }


    public void append(String name, File file) {
        FileMultipartBody fileMultipartBody = new FileMultipartBody(boundaryCreater, name, file);
        multipartBodies.add(fileMultipartBody);
    }

    public void append(String name, String value) {
        StringMultipartBody stringMultipartBody = new StringMultipartBody(boundaryCreater, name, value);
        multipartBodies.add(stringMultipartBody);
    }

    @Override
    public void wirteData(OutputStream outputStream) throws IOException {
        MultipartBody multipartBody = null;
        for (Iterator<MultipartBody> iterator = multipartBodies.iterator(); iterator.hasNext(); ) {
            multipartBody = iterator.next();
            multipartBody.writeSendData(outputStream);
        }
        // multipartBody is still null when no parts were appended, so an empty form writes
        // nothing, not even the end boundary.
        if (multipartBody != null) {
            multipartBody.writeEndTag(outputStream);
        }
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundaryCreater.getBoundary();
    }

    @Override
    public void cancel() {
        for (MultipartBody multipartBody : multipartBodies) {
            multipartBody.cancel();
        }
    }
}
