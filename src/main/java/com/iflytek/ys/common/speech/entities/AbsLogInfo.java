/*
 * Empty abstract base type for log records; ILogCallback.onLog receives instances of its
 * subclasses.
 */
package com.iflytek.ys.common.speech.entities;

public abstract class AbsLogInfo {

}
