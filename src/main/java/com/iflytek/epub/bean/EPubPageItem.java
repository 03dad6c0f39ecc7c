/*
 * Describes one positioned unit of a laid-out page, either a single character of a text element or
 * a whole image, and is created only through the text and image factories because the constructor
 * is private. offsetY shifts position and bottom together so line layout can move items
 * vertically. EPubPage draws from these fields and reads textPosition for its position searches.
 */
package com.iflytek.epub.bean;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.SizeF;

public class EPubPageItem {

    /**
     * x is the left edge; y is the text baseline, or for images equal to bottom, so the top is y
     * minus height.
     */
    public PointF position;

    /**
     * Lowest extent, passed separately from y for text; images start with it equal to y.
     */
    public float bottom;

    public HMParagraphElement element;

    /**
     * Index of the one character of the element's text that this item draws.
     */
    public int offset;
    // 全文偏移
    public int textPosition;

    public float fontSize;
    public boolean isUnderline;
    public boolean isBold;
    public boolean isItalic;
    public boolean isStrikedThrough;

    public SizeF size;

    public Bitmap bitmap, mEdgeBitmap1, mEdgeBitmap2;
    public String imageFilePath;

    /**
     * Owning page, assigned when EPubPage.addItems receives the item.
     */
    public EPubPage page;

    private EPubPageItem() {
        position = new PointF();
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public void setX(float x) {
        position.x = x;
    }

    public void setY(float y) {
        position.y = y;
    }

    public void offsetY(float dy) {
        position.offset(0, dy);
        bottom += dy;
    }

    public void offsetX(float dx) {
        position.offset(dx, 0);
    }

    /**
     * Copies the element's bold, italic, underline and strike-through flags at creation;
     * textPosition stays 0 for the caller to set.
     */
    public static final EPubPageItem text(HMPlainTextElement element, int offset, float fontSize,
                                          float x, float y, float bottom, float width, float height) {
        EPubPageItem item = new EPubPageItem();
        item.setPosition(x, y);
        item.bottom = bottom;
        item.element = element;

        item.offset = offset;

        item.fontSize = fontSize;

        item.size = new SizeF(width, height);

        item.isBold = element.isBold();
        item.isItalic = element.isItalic();
        item.isUnderline = element.isUnderline();
        item.isStrikedThrough = element.isStrikedThrough();

        return item;
    }

    /**
     * 新建pageItem类：图片
     *
     * @param element 图片
     */
    public static final EPubPageItem image(HMImageElement element, int width, int height, Bitmap bitmap, String imagePath, float x, float y) {
        EPubPageItem item = new EPubPageItem();
        item.element = element;

        item.offset = 0;  // 图片就是从头到尾 如果是文字 offset 就不是 0 了

        item.setPosition(x, y);
        item.bottom = y;
        item.size = new SizeF(width, height);
        item.bitmap = bitmap;
        item.imageFilePath = imagePath;
        return item;
    }

    // ===============================================================================================

    @Override
    public String toString() {
        if (element instanceof HMPlainTextElement) {
            String txt = ((HMPlainTextElement) element).getText();
            return txt.substring(offset, offset + 1) + "(" + offset + ") -> " + txt;
        }
        return "图片";
    }
}
