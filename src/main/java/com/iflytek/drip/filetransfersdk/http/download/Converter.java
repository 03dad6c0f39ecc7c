/*
 * Two-way mapping: convertTo gives an O from a T, and convertFrom gives a T from an O.
 */
package com.iflytek.drip.filetransfersdk.http.download;

public interface Converter<O,T> {

	public abstract O convertTo(T res);

	public abstract T convertFrom(O res);

}
