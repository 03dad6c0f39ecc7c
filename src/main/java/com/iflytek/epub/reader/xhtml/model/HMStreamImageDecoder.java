package com.iflytek.epub.reader.xhtml.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.bean.Size;

/**
 * Like HMImageDecoder, but it reads image bytes through the supplied epub item reader.
 */
public interface HMStreamImageDecoder {

	/**
	 * 返回指定图片的尺寸
	 * @param maxWidth 图片最大宽度
	 * @param epubReader epub文件包
	 * @param imageFileName 图片epub内相对路径
	 * @return
	 */
	public Size decodeImageSize(int maxWidth, IEPubItemReader epubReader, String imageFileName);
	
	/**
	 * 返回指定图片的位图
	 * @param maxWidth 图片最大宽度
	 * @param epubReader epub文件包
	 * @param imageFileName 图片epub内相对路径
	 * @param decodeOption 解码参数
	 * @return
	 */
	public Bitmap decodeImage(int maxWidth, IEPubItemReader epubReader, String imageFileName, BitmapFactory.Options decodeOption);

	/**
	 * 是否支持图片压缩
	 * @return
	 */
	public boolean isSupportCompressImage();
}
