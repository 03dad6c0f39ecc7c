/*
 * A DTO subclass that adds the raw response text, with helpers to convert other DTOs into this
 * type and to copy the status fields into a result of another data type.
 */
package com.alnedex.hmreader.app.rx;

import com.alnedex.hmreader.app.bean.DTO;

public class ResultDto<T> extends DTO<T> {
    /**
     * 服务器返回的原始报文
     */
    public String rawBody;

    public ResultDto(int errorType) {
        super(errorType);
    }

    private ResultDto() {
    }

    /**
     * 转换字段信息
     */
    public static <V> ResultDto<V> fromDto(DTO<V> dto) {
        // rawBody is carried over only when the source is itself a ResultDto, and stays null
        // otherwise.
        ResultDto<V> other = new ResultDto<>();
        copyInfo(other, dto);
        if (dto instanceof ResultDto) {
            other.rawBody = ((ResultDto) dto).rawBody;
        }
        return other;
    }


    /**
     * 拷贝信息
     */
    public <V> ResultDto<V> copy2() {
        // data and rawBody are not copied, which lets the copy take a different type parameter V.
        ResultDto<V> response = new ResultDto<>(this.errorType);
        response.httpCode = this.httpCode;
        response.returnCode = this.returnCode;
        response.message = this.message;
        response.exp = this.exp;
        response.tag = this.tag;
        return response;
    }

}
