// Stand-in for bigkoo Android-PickerView 4.x (com.contrarywind:Android-PickerView, not served here): the bottom dialog
// with one wheel per shown field (year .. second) inside the range, "取消" / "确定"; 确定 reports the picked time.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Shows the picker as a plain Dialog of Android NumberPicker wheels pinned to the window bottom,
 * unlike the library, which draws its own wheel views and by default attaches the picker to the
 * activity's decor view.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        start = options.startDate != null ? (Calendar) options.startDate.clone() : defaultCalendar(1900, 0, 1);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : defaultCalendar(2100, 11, 31);

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", options.cancelColor);
        TextView submit = button("确定", options.submitColor);
        View space = new View(options.context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheelRow = new LinearLayout(options.context);
        wheelRow.setGravity(Gravity.CENTER);
        Calendar initial = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        clamp(initial);
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i] = wheel;
            boolean shown = options.type != null && i < options.type.length && options.type[i];
            if (shown) {
                wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                String label = options.labels != null && i < options.labels.length ? options.labels[i] : "";
                if (label != null && !label.isEmpty()) {
                    TextView tv = new TextView(options.context);
                    tv.setText(label);
                    wheelRow.addView(tv);
                }
            }
        }
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setWheels(initial);
        for (int i = 0; i < 6; i++) {
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar picked = picked();
                    clamp(picked);
                    setWheels(picked);
                }
            });
        }

        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.timeSelectListener != null) {
                    options.timeSelectListener.onTimeSelect(picked().getTime(), v);
                }
                dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private TextView button(String text, int color) {
        TextView tv = new TextView(options.context);
        int pad = Math.round(12 * options.context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(options.subCalSize);
        return tv;
    }

    /** the time on the wheels; hidden fields are at their minimum */
    private Calendar picked() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, wheels[0].getValue());
        c.set(Calendar.MONTH, wheels[1].getValue() - 1);
        int day = Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
        c.set(Calendar.MINUTE, wheels[4].getValue());
        c.set(Calendar.SECOND, wheels[5].getValue());
        return c;
    }

    private void setWheels(Calendar c) {
        wheels[0].setMinValue(start.get(Calendar.YEAR));
        wheels[0].setMaxValue(end.get(Calendar.YEAR));
        wheels[0].setValue(c.get(Calendar.YEAR));
        // The month wheel always spans 1 to 12, and a value past the range is snapped back by
        // clamp after it is picked, unlike the library, which narrows the month and day wheels at
        // the range ends.
        wheels[1].setMinValue(1);
        wheels[1].setMaxValue(12);
        wheels[1].setValue(c.get(Calendar.MONTH) + 1);
        wheels[2].setMinValue(1);
        wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        wheels[2].setValue(c.get(Calendar.DAY_OF_MONTH));
        wheels[3].setMinValue(0);
        wheels[3].setMaxValue(23);
        wheels[3].setValue(c.get(Calendar.HOUR_OF_DAY));
        wheels[4].setMinValue(0);
        wheels[4].setMaxValue(59);
        wheels[4].setValue(c.get(Calendar.MINUTE));
        wheels[5].setMinValue(0);
        wheels[5].setMaxValue(59);
        wheels[5].setValue(c.get(Calendar.SECOND));
    }

    /** keeps the time inside the range of setRangDate */
    private void clamp(Calendar c) {
        for (int i = 0; i < 6; i++) {
            boolean shown = options.type != null && i < options.type.length && options.type[i];
            // Hidden fields drop to their minimum before onTimeSelect sees them, unlike the
            // library, where hidden wheels keep the initial date's values.
            if (!shown) {
                c.set(FIELDS[i], c.getActualMinimum(FIELDS[i]));
            }
        }
        if (c.before(start)) {
            c.setTimeInMillis(start.getTimeInMillis());
        } else if (c.after(end)) {
            c.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private static Calendar defaultCalendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }
}
