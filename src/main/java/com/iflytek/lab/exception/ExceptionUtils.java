/*
 * Renders a throwable and its cause chain as text, one class-and-message line per throwable, with
 * causes prefixed "Caused by: ".
 */
package com.iflytek.lab.exception;

public class ExceptionUtils {
  public static String buildException(Throwable e) {
    StringBuilder sb = new StringBuilder();
    buildExpInner("", e, sb);
    return sb.toString();
  }
  
  private static void buildExpInner(String level, Throwable e, StringBuilder sb) {
    if (e == null) {
      return;
    }
    sb.append(level).append(e.getClass().getName()).append(": ").append(e.getMessage()).append("\n");
    StackTraceElement[] stackTraceElements = e.getStackTrace();
    final Throwable cause = e.getCause();
    if (stackTraceElements != null && stackTraceElements.length > 0) {
      // Throwables that have a cause show only their top frame, and the full trace is printed only
      // for the innermost one.
      if (cause != null) {
        sb.append("\t").append(stackTraceElements[0].toString()).append("\n");
      } else {
        for (StackTraceElement ele : stackTraceElements) {
          if (ele != null) {
            sb.append("\t").append(ele.toString()).append("\n");
          }
        }
      }
    }
    // The equals check stops recursion when a throwable names itself as its cause.
    if (cause != null && !cause.equals(e)) {
      buildExpInner("Caused by: ", cause, sb);
    }
  }
  
  /**
   * 当断言为真时抛出IllegalArgumentException异常
   * @param predicate 判断的断言
   * @param errorMsg 异常消息
   */
  public static final void checkAndThrowIllegalArgumentException(boolean predicate, String errorMsg) {
    if (predicate) {
      throw new IllegalArgumentException(errorMsg);
    }
  }
  
}
