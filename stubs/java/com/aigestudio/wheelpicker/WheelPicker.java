/*
 * Stand-in for WheelPicker (com.aigestudio), which no registry serves: a scrollable wheel of
 * strings on the platform's NumberPicker, with the members this app calls.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Shows the items' texts in order; the first is selected.
     */
    public void setData(List<?> data) {
        String[] values = new String[data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(values.length - 1, 0));
        setDisplayedValues(values.length > 0 ? values : null);
        setWrapSelectorWheel(false);
        setValue(0);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
