/*
 * Hosts GamoraMainFragment in a single container and offers start() to open the screen from any
 * Context.
 */
package com.rennorel.android.biz.server.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.BaseActivity;

/**
 * 电视单人模式首页（房间）：承载 GamoraMainFragment
 */
public class GamoraMainActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, GamoraMainActivity.class);
        // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance, closing activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_gamora_main;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // After recreation the FragmentManager restores the fragment itself; adding another would
        // duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        // commitNow attaches the fragment synchronously, so it exists once initView returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_gamora_main_container, new GamoraMainFragment())
                .commitNow();
    }
}
