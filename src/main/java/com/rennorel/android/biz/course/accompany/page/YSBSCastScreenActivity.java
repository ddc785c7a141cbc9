/*
 * Lists cast target devices found on the local network. initData registers a browse listener with
 * the cast SDK and starts browsing. Each result is posted to the main thread, turned into device
 * entries by name and shown in place of the previous list, with a status text covering the empty
 * case. release removes the listener and stops browsing, and subclasses change only the tip text
 * through getTipRes.
 */
package com.rennorel.android.biz.course.accompany.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.adapter.YSBSCastScreenDeviceListAdapter;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.castscreen.CastScreenDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏设备选择：搜索局域网内的投屏设备并列出
 */
public class YSBSCastScreenActivity extends BaseActivity {

    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private final List<CastScreenDevice> deviceList = new ArrayList<>();
    private YSBSCastScreenDeviceListAdapter adapter;
    private TextView tvStatus;

    @Override
    public int getRootLayout() {
        return R.layout.activity_ysbs_cast_screen;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        tvStatus = findViewById(R.id.tv_cast_screen_status);
        TextView tvTip = findViewById(R.id.tv_cast_screen_tip);
        tvTip.setText(getTipRes());
        RecyclerView recyclerView = findViewById(R.id.rv_cast_screen_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new YSBSCastScreenDeviceListAdapter(this, deviceList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hook for subclasses; the default returns the generic tip string.
     */
    protected int getTipRes() {
        return R.string.ysbs_cast_screen_tip;
    }

    @Override
    public void initData() {
        tvStatus.setText(R.string.ysbs_cast_screen_searching);
        LelinkSourceSDK.getInstance().setBrowseResultListener(new IBrowseListener() {
            @Override
            public void onBrowse(final int resultCode, final List<LelinkServiceInfo> list) {
                // The callback is handed to the main thread before the list or any view is
                // touched.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDevices(resultCode, list);
                    }
                });
            }
        });
        LelinkSourceSDK.getInstance().startBrowse();
    }

    private void showDevices(int resultCode, List<LelinkServiceInfo> list) {
        // Results posted after the screen starts finishing are dropped.
        if (isFinishing()) {
            return;
        }
        // Each result replaces the whole list, so devices missing from the latest result
        // disappear.
        deviceList.clear();
        if (list != null) {
            for (LelinkServiceInfo info : list) {
                CastScreenDevice device = new CastScreenDevice();
                // Only the name is copied into the device entry.
                device.name = info.getName();
                deviceList.add(device);
            }
        }
        adapter.notifyDataSetChanged();
        if (deviceList.isEmpty()) {
            tvStatus.setVisibility(View.VISIBLE);
            // An empty list with a success code still reads as searching; any other code with no
            // devices shows the no-device message.
            tvStatus.setText(resultCode == IBrowseListener.BROWSE_SUCCESS
                    ? R.string.ysbs_cast_screen_searching : R.string.ysbs_cast_screen_no_device);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        // The listener is cleared before browsing stops, so later results no longer reach this
        // screen.
        LelinkSourceSDK.getInstance().setBrowseResultListener(null);
        LelinkSourceSDK.getInstance().stopBrowse();
    }
}
