// Stand-in for bigkoo Android-PickerView 4.x (com.contrarywind:Android-PickerView, not served here): the builder of the
// time picker dialog. Only the setters the app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener timeSelectListener;
    /** year, month, day, hours, minutes, seconds */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels = new String[]{"年", "月", "日", "时", "分", "秒"};
    public int submitColor = 0xFF057DFF;
    public int cancelColor = 0xFF057DFF;
    public int subCalSize = 17;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        this.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public TimePickerBuilder setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public TimePickerBuilder setSubCalSize(int subCalSize) {
        this.subCalSize = subCalSize;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
