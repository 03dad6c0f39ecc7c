/*
 * A width and a height, each paired with one of the SIZE_UNIT_ codes that tells how to read its
 * number.
 */
package com.iflytek.lab.bean;

public class UnitSize {
    // 文字大小
    public int width;
    public int widthUnit;
    // 行高
    public int height;
    public int heightUnit;

    public static final int SIZE_UNIT_PIXEL = 0;      // 像素
    public static final int SIZE_UNIT_POINT = 1;      // 最普通的文字计量单位是“点数”，
    public static final int SIZE_UNIT_EM_100 = 2;     // 为文稿字号的1/100
    public static final int SIZE_UNIT_REM_100 = 3;    // 这种放大率和字号不会2次叠加
    public static final int SIZE_UNIT_EX_100 = 4;     // 1ex约为1/2em，可以与字号成比例放大
    public static final int SIZE_UNIT_PERCENT = 5;    // 和字号大小相关

    public UnitSize(int width, int widthUnit, int height, int heightUnit) {
        this.width = width;
        this.widthUnit = widthUnit;
        this.height = height;
        this.heightUnit = heightUnit;
    }

    /**
     * All fields are zero, which means 0 pixels for both sizes because SIZE_UNIT_PIXEL is 0.
     */
    public UnitSize() {
        this(0, 0, 0, 0);
    }
}
