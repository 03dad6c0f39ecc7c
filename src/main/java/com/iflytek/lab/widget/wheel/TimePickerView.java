/*
 * Picks a calendar date on three wheels: years from 1900 through the current year, months 1 to 12,
 * and the days of the chosen month. Whenever the year or month wheel comes to rest, updateDays
 * rebuilds the day wheel to that month's length and keeps the day index where it fits. setTime
 * moves all three wheels to a given date. onConfirm builds a date at the start of the selected day
 * from the three indices.
 */
package com.iflytek.lab.widget.wheel;

import android.content.Context;

import com.iflytek.lab.widget.wheel.adapter.WheelAdapter;
import com.iflytek.lab.widget.wheel.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date on three wheels (year, month, day); the day wheel follows the month's length.
 */
public class TimePickerView extends PickerDialog {
    private static final int START_YEAR = 1900;

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /** Numbers from start to start + count - 1. */
    private static final class NumberAdapter implements WheelAdapter<Integer> {
        final int start;
        final int count;

        NumberAdapter(int start, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public Integer getItem(int index) {
            return start + index;
        }

        @Override
        public int indexOf(Integer item) {
            return item - start;
        }
    }

    private final WheelView mYear;
    private final WheelView mMonth;
    private final WheelView mDay;
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        mYear = addWheel();
        mMonth = addWheel();
        mDay = addWheel();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The wheel holds one entry per year from 1900 to this year, inclusive, so index i means
        // year 1900 + i.
        mYear.setAdapter(new NumberAdapter(START_YEAR, thisYear - START_YEAR + 1));
        // Index 0 to 11 shows 1 to 12, and the index itself is Calendar's zero-based month.
        mMonth.setAdapter(new NumberAdapter(1, 12));
        OnItemSelectedListener updateDays = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        mYear.setOnItemSelectedListener(updateDays);
        mMonth.setOnItemSelectedListener(updateDays);
        // Fills the day wheel for the starting year and month, since the listeners only fire after
        // a wheel has settled.
        updateDays();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Clears every field, so only the year, month and day set next take effect.
        c.clear();
        c.set(START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
        // Read before setAdapter, because setAdapter resets the wheel to index 0.
        int day = mDay.getCurrentItem();
        mDay.setAdapter(new NumberAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Keeps the old day but clamps it to the new month's last day; for example, index 30 (the
        // 31st), moved to a 28-day February, becomes index 27.
        mDay.setCurrentItem(Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date means the current moment.
        c.setTime(date == null ? new Date() : date);
        mYear.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
        mMonth.setCurrentItem(c.get(Calendar.MONTH));
        // setCurrentItem does not notify listeners, so the day wheel must be rebuilt for the new
        // month here, before the day is set. Otherwise the day would be clamped to the old month's
        // length.
        updateDays();
        mDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    @Override
    protected void onConfirm() {
        if (mListener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Day index 0 is day 1; clear() sets the time of day to the start of that day.
            c.set(START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), mDay.getCurrentItem() + 1);
            mListener.onTimeSelect(c.getTime());
        }
    }
}
