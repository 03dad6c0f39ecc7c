/*
 * Static helpers that scale, crop, round and tint Android bitmaps, and write one shared PNG to the
 * app's external files directory. getRoundBitmap(Bitmap) first square-crops through centerCrop,
 * then keeps only the pixels inside a rounded rectangle drawn with SRC_IN compositing. The
 * two-argument overload applies the same mask with a caller-given corner radius and does not crop.
 * saveBitmapToSDCard and getDefaultImagePath share a lazily cached directory; once the PNG exists,
 * later saves return its path without writing.
 */
package com.iflytek.lab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.iflytek.lab.IflyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";
	private static final String DEFAULT_SHARE_IMAGE_NAME="default_share_image.png";
	
	/**
	 * 压缩bitmap 
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		try {
			Bitmap BitmapOrg = bitmap;
			int width = BitmapOrg.getWidth();
			int height = BitmapOrg.getHeight();
			int newWidth = w;
			int newHeight = h;

			// Returns null instead of the input when the size already matches, so a null result
			// can mean either unchanged or failed.
			if (width == newWidth && height == newHeight) {
				return null;
			}
			// The two axes are scaled separately, so aspect ratio is not kept: a 200x100 bitmap
			// resized to 50x50 gets factors 0.25 and 0.5.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Filtering is on for smoother scaling; any Throwable here, including running out of
			// memory, turns into a null result below.
			return Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix,
					true);
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * 保存Bitmap到SDCard分享时候使用
	 * @param bitmap
	 * @return 图片文件的绝对路径，失败时为"create_bitmap_error"
	 */
	public static String saveBitmapToSDCard(Bitmap bitmap) {
		File file = getDefaultImagePath();
		String imageName = file.getAbsolutePath();
		// An existing file is reused as it is, so the passed bitmap is ignored whenever an earlier
		// save left the file behind.
		if(file.exists()){
		    Logging.i("demouser", "demouser default_share_image:"+imageName);
		    return imageName;
		}
		// Holds the error marker until every write step below has been attempted.
		String result = "create_bitmap_error";
		try {
			file.createNewFile();
		} catch (IOException e) {
			System.out.println("在保存图片时出错：" + e.toString());
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			Logging.e(TAG, "saveBitmapToSDCard error1", e1);
		}
		// 第一个参数为图片的压缩格式，第二个是图片的质量，第三个填写压缩后的数据输出到哪里
		try{
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}catch(Exception e){
			return result;
		}
        try {
			fos.flush();
		} catch (IOException e) {
			Logging.e(TAG, "saveBitmapToSDCard error2", e);
		}
        try {
			fos.close();
		} catch (IOException e) {
			Logging.e(TAG, "saveBitmapToSDCard error3", e);
		}
        
        // The path is returned even when flush or close only logged an error.
        result = file.getAbsolutePath();
        return result;
    }
	
	/**
	 * Filled on the first lookup and reused by every later call.
	 */
	private static File externalFileDir;
	public static File getDefaultImagePath(){
		return new File(getExternalFileDir(), DEFAULT_SHARE_IMAGE_NAME);
	}
	
	
	private static File getExternalFileDir() {
		if(externalFileDir==null){
			// The lookup goes through the application context, and the result is kept for the life
			// of the process.
			externalFileDir = IflyApplication.getApp().getApplicationContext().getExternalFilesDir("");
		}
		return externalFileDir;
	}
	
	public static Bitmap getRoundBitmap(Bitmap bitmap){
		Bitmap source = bitmap;
		// Cropping to a square makes the radii below exactly half of each side, giving a circle: a
		// 300x200 input becomes a 200x200 crop with radii 100.
		bitmap = centerCrop(bitmap, false);
		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth()/2, bitmap.getHeight()/2, paint);

		// With SRC_IN, the bitmap's pixels are kept only where the rounded shape was drawn;
		// everything outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		// The identity check keeps the caller's bitmap from being recycled if the crop returned
		// that same object.
		if (bitmap != source) {
			bitmap.recycle();
		}
		return output;
	}
	
	public static Bitmap getRoundBitmap(Bitmap bitmap, int round){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		canvas.drawARGB(0, 0, 0, 0);
		// The same pixel radius is used for the x and y corners.
		canvas.drawRoundRect(rectF, round, round, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	
	
	public static Bitmap centerCrop(Bitmap source, boolean newFile) {

		Bitmap finalBitmap = null;
		if (source != null) {
			int width = source.getWidth();
			int height = source.getHeight();

			// Worked case: 300x200 gives size 200, x 50 and y 0, so the middle 200 columns are
			// kept.
			int size = (width > height) ? height : width;
			int x = (width > height) ? (width - height) / 2 : 0;
			int y = (width > height) ? 0 : (height - width) / 2;

			try {

				finalBitmap = Bitmap.createBitmap(source, x, y, size, size);

			} catch (Exception e) {
				Logging.d(TAG, "centerCrop()", e);
			} finally {
				// When newFile is true, the source is recycled even if cropping failed and null is
				// returned, so callers must not reuse it.
				if (newFile) {
					source.recycle();
				}
			}
		}
		return finalBitmap;
	}
	
	/**
	 * 图片上添加遮罩层
	 * @param bitmap
	 * @param color
	 */
	public static void addMask(Bitmap bitmap, int color) {
		// A Canvas can only draw into a live, mutable bitmap, so any other bitmap is skipped with
		// a debug log.
		if(null == bitmap || bitmap.isRecycled() || !bitmap.isMutable()) {
			Logging.d(TAG, "null == bitmap || bitmap.isRecycled() || !bitmap.isMutable()");
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		// drawColor blends with SRC_OVER by default, so a translucent color tints the image
		// instead of replacing it.
		canvas.drawColor(color);
	}
	
}
