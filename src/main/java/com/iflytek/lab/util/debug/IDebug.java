package com.iflytek.lab.util.debug;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * IDebug定义了追踪错误的一些方法
 */

public interface IDebug {
    /**
     * 将异常数据写入日志文件
     *
     * @param throwable 异常
     */
    void appendException(Throwable throwable);

    /**
     * 将调试信息输出步到日志文件
     *
     * @param str 调试信息
     */
    void trace(String... str);

    /**
     * 将调试信息与异常一起写到日志文件
     *
     * @param throwable 异常
     * @param str       调试信息
     */
    void trace(Throwable throwable, String... str);

    <T> void trace(Throwable throwable, String head, List<T> list, ListUtils.Converter<T, String> converter);
}
