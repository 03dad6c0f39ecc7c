/*
 * Contract for a wheel's items: count, item at a position, position of an item.
 */
package com.iflytek.lab.widget.wheel.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
