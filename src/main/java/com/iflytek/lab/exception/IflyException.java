/*
 * Carries an app-level error as a string code, a user-facing message and an optional throwable.
 * getExceptionFromThrowable maps common network and file failures to codes, with messages from the
 * app's string resources. The static appendException and replace helpers build or rewrite the
 * wrapped throwable, and replace changes the given instance in place rather than copying it. Codes
 * are strings, so compare them with equals. "0000" and "-1000" are different codes even though
 * both look numeric.
 */
package com.iflytek.lab.exception;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * [IflyException定义]
 */
public class IflyException {
  public static final String SUCCESS = "0000";// 成功

  public static final String TIME_OUT = "-1000";// 连接超时

  public static final String SOCKET_EXCEPTION = "-1001";// socket
                                                              // exception

  public static final String RESPONSE_STRUCTURE_ERR = "-2000";// 响应结构不匹配

  public static final String CHAPTER_EMPTY = "-3000";// 没有更多章节

  public static final String BOOK_DELETE_ERROR = "-3001";// 删除本地书籍失败

  public static final String OFFLINE_LRC_ERROR = "-4000";// 离线歌词结构解析异常

  public static final String FILE_BOOK_STORE_NOT_FOUND = "-7777"; // 电子书SD路径未找到
  
  public static final String FILE_SIGN_INVALID = "-7000"; // 文件签名验证出错

  public static final String FILE_UNZIP_ERROR = "-7001"; // 文件解压出错

  public static final String DOWNLOAD_MD5_EMPTY = "-7002"; // 下载签名为空

  public static final String HTTP_ERROR = "-9998"; // 第三方请求错误

  public static final String ERROR_PARSE_THIRD_HTML = "-9997"; // 第三方HTML解析错误
  
  public static final String ERROR_SOURCE_SITE_EMPTY = "-9996"; // 来源站点不能为空

  public static final String ERROR_CANNOT_FIND_TARGET_SITE = "-9995"; // 找不到目标站点
  
  public static final String ERROR_CATALOG_IS_EMPTY = "-9994"; // 章节目录为空

  public static final String ERROR_CANCEL = "-9993"; // 数据读取终止

  public static final String UNKNOWN = "-9999"; // 未知

  public static final String LOCAL_NO_CACHE = "-8000"; // 没有本地缓存

  public static final String NO_AUDIO = "2004";//源文件路径找不到

  public static final String FILE_NOR_FOUND = "9999";

  /**** 错误码 ****/

  public static final String ERROR_REQUEST_PARAM = "100001";// 请求参数校验失败

  public static final String ERROR_NODATA = "800002";// 无数据

  public static final String BALANCE_INSUFFICIENT = "8001";// 账户余额不足

  public static final String HAS_ORDER = "8002";// 您已经购买过了

  public static final String ORDER_UNKNOWN_STATUS = "8105";// 支付状态未知


  private String code;

  private String message;

  /**
   * Stays null when built with the two-argument constructor.
   */
  private Throwable exception;

  public Throwable getException() {
    return exception;
  }

  /**
   * 异常链的拼接
   */
  public static Throwable appendException(IflyException cause, String detailMsg) {
    // For example, if cause wraps an IOException, the result is Exception(detailMsg) with that
    // IOException as its cause. A null cause, or one with no throwable, gives a plain
    // Exception(detailMsg).
    Throwable t = (cause == null ? null : cause.exception);
    return t != null ? (new Exception(detailMsg, t)) : (new Exception(detailMsg));
  }

  /**
   * 异常替换，比如将异常的最后一层原因异常给替换掉
   */
  public static IflyException replace(IflyException ex, String code, String detailMsg) {
    // With no existing exception a new one is made with the given code and detailMsg as message.
    if (ex == null) {
      ex = new IflyException(code, detailMsg, new Exception(detailMsg));
    } else {
      // On this branch only the code and throwable change, and the existing message field is kept,
      // unlike the new instance built for a null ex.
      ex.setCode(code);
      Throwable t = ex.getException();
      if (t == null) {
        ex.setException(new Exception(detailMsg));
      } else {
        // Replaces the outermost throwable with detailMsg, keeping only what it wrapped as the
        // cause.
        ex.setException(new Exception(detailMsg, t.getCause()));
      }
    }
    return ex;
  }

  public void setException(Throwable exception) {
    this.exception = exception;
  }

  public IflyException(String code, String message) {
    super();
    this.code = code;
    this.message = message;
  }

  public IflyException(String code, String message, Throwable e) {
    super();
    this.code = code;
    this.message = message;
    this.exception = e;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    // The throwable is written by its own toString: Gson cannot read the private fields of
    // java.lang.Throwable where the runtime refuses that reflection.
    return "IflyException{code=" + code + ", message=" + message + ", exception=" + exception + "}";
  }

  /**
   * Only delegates; Throwables that are not Exceptions must use getExceptionFromThrowable.
   */
  public static IflyException getException(Exception ex) {
    return getExceptionFromThrowable(ex);
  }

  /**
   * The order of the checks does not change the outcome, because SocketTimeoutException is not a
   * SocketException subclass. A null tr matches no instanceof and yields UNKNOWN with a null
   * throwable. The message lookup needs IflyApplication.getApp() to return a live application.
   */
  public static IflyException getExceptionFromThrowable(Throwable tr) {
    IflyException exception = null;
    if (tr instanceof SocketTimeoutException) {
      exception =
          new IflyException(TIME_OUT,IflyApplication.getApp().getString( R.string.timeout));
    } else if (tr instanceof SocketException) {
      exception =
          new IflyException(SOCKET_EXCEPTION, IflyApplication.getApp().getString( R.string.socket_exception));
    }else if (tr instanceof FileNotFoundException) {
      exception =
          new IflyException(FILE_NOR_FOUND, IflyApplication.getApp().getString( R.string.file_not_exit_on_server));
    } else {
      exception = new IflyException(UNKNOWN, IflyApplication.getApp().getString( R.string.err_unknown));
    }
    // The original throwable is kept, so callers can still log its stack after the mapping.
    exception.setException(tr);
    return exception;
  }
}
