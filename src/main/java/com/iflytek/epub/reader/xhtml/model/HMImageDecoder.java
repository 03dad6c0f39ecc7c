package com.iflytek.epub.reader.xhtml.model;

import android.graphics.Bitmap;

import com.iflytek.lab.bean.Size;

/**
 * The maximum width lets the implementation scale the result down; sizes and bitmaps are keyed by
 * the path inside the epub.
 */
public interface HMImageDecoder {

	/**
	 * 返回指定图片的尺寸
	 * @param maxWidth 图片最大宽度
	 * @param imagePath 图片epub内相对路径
	 * @return
	 */
	public Size decodeImageSize(int maxWidth, String imagePath);
	
	/**
	 * 返回指定图片的位图
	 * @param maxWidth 图片最大宽度
	 * @param imagePath 图片epub内相对路径
	 * @return
	 */
	public Bitmap decodeImage(int maxWidth, String imagePath);
	
}
