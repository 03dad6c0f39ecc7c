package com.iflytek.lab.widget.bookview;

/**
 * The scroll that ends a flip: from (x, y) by (dx, dy). ZERO means no scroll.
 */
public class ScrollerInfo {
    /**
     * A shared instance, which cannot be changed because its fields are final.
     */
    public static final ScrollerInfo ZERO = new ScrollerInfo(0, 0, 0, 0);

    public final int x;
    public final int y;
    public final int dx;
    public final int dy;

    public ScrollerInfo(int x, int y, int dx, int dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }
}
