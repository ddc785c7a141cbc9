/*
 * Recycler adapter listing cast-screen devices by name. A tap on a row shows that row's progress
 * bar, swaps its container background and records both views as the current selection. reset
 * undoes those two changes for the recorded row only, so the row state lives in pbCurrent and
 * vgCurrent between calls.
 */
package com.rennorel.android.biz.course.accompany.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.castscreen.CastScreenDevice;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class YSBSCastScreenDeviceListAdapter extends BaseRVAdapter {

    /**
     * The same list reference handed to the superclass, so changes made through either are seen by
     * both.
     */
    private List<CastScreenDevice> deviceList;

    /**
     * Progress bar and container of the most recently tapped row; both stay null until the first
     * tap.
     */
    private ProgressBar pbCurrent;
    private ViewGroup vgCurrent;

    public YSBSCastScreenDeviceListAdapter(Context context, List<CastScreenDevice> dataList) {
        super(context, dataList);
        deviceList = dataList;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_ysbs_cast_screen_device_list;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Rows whose device entry is null are left unbound, keeping whatever text and listener a
        // reused holder had.
        CastScreenDevice device = deviceList.get(position);
        if (device == null) {
            return;
        }
        TextView tvName = (TextView) holder.getView(R.id.tv_cast_screen_name);
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb_cast_screen);
        ViewGroup viewGroup = (ViewGroup) holder.getView(R.id.v_cast_screen_container);

        tvName.setText(device.name);

        // The listener captures this row's views, so a tap always acts on the views bound here,
        // not on whatever row was tapped before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                progressBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(progressBar, View.VISIBLE);
                viewGroup.setBackground(BizApplication.getInstance().getDrawable(R.drawable.bg_306037_18481f));

                // Only the latest tap is remembered; tapping a second row overwrites these, and
                // the first row keeps its selected look.
                pbCurrent = progressBar;
                vgCurrent = viewGroup;

            }
        });

    }

    /**
     * Restores the recorded row to a hidden progress bar and the other background; before any tap
     * both fields are null and nothing changes.
     */
    public void reset(){
        if (pbCurrent != null) {
            pbCurrent.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(pbCurrent, View.INVISIBLE);
        }
        if (vgCurrent != null) {
            vgCurrent.setBackground(BizApplication.getInstance().getDrawable(R.drawable.bg_333333_0e0e0e));
        }
    }

}
