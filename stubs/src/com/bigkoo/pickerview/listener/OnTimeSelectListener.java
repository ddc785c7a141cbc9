// Stand-in for bigkoo Android-PickerView 4.x (com.contrarywind:Android-PickerView, not served here): the result callback
// of the time picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
