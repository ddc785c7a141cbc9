/*
 * Checks the SDK license in two stages. The activation code saved in SharedPreferences is tried
 * first against the license text; if it is absent or rejected, a new code is generated from the
 * license and saved for the next launch. The native SDK performs both steps, while this code reads
 * the asset, keeps the code and maps the outcomes to true or false.
 */
package com.rennorel.android.skeleton.sensetime;

import android.content.Context;
import android.content.SharedPreferences;

import com.sensetime.stmobile.STMobileAuthentificationNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 商汤 SDK license 校验（商汤 demo）：读 assets 中的 license，已保存的激活码校验失败时重新生成激活码。
 * 校验由 SDK 完成；没有有效 license 时返回 false。
 */
public class STLicenseUtils {
    private static final String TAG = "STLicenseUtils";
    private static final String PREF_ACTIVATE_CODE_FILE = "activate_code_file";
    private static final String PREF_ACTIVATE_CODE = "activate_code";
    private static final String LICENSE_NAME = "SenseME.lic";

    public static boolean checkLicense(Context context) {
        String licenseBuffer = readLicense(context);
        // A missing asset gives null from readLicense and an empty one gives ""; both end here
        // without touching preferences.
        if (licenseBuffer == null || licenseBuffer.length() == 0) {
            LogUtils.e(TAG, "read license data error");
            return false;
        }

        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(PREF_ACTIVATE_CODE_FILE, Context.MODE_PRIVATE);
        String activateCode = sp.getString(PREF_ACTIVATE_CODE, null);
        if (activateCode != null) {
            // The lengths passed are String lengths in chars, taken from the text as read, with
            // "\n" appended after every line.
            int result = STMobileAuthentificationNative.checkActiveCodeFromBuffer(context, licenseBuffer,
                    licenseBuffer.length(), activateCode, activateCode.length());
            LogUtils.i(TAG, "checkActiveCode result: %d", result);
            // Only 0 counts as accepted; any other result falls through to regeneration instead of
            // failing.
            if (result == 0) {
                return true;
            }
        }

        activateCode = STMobileAuthentificationNative.generateActiveCodeFromBuffer(context, licenseBuffer,
                licenseBuffer.length());
        if (activateCode == null || activateCode.length() == 0) {
            LogUtils.e(TAG, "generate active code failed");
            return false;
        }
        // apply writes asynchronously; the new code replaces any rejected one and is what the next
        // call checks first.
        sp.edit().putString(PREF_ACTIVATE_CODE, activateCode).apply();
        return true;
    }

    private static String readLicense(Context context) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                context.getResources().getAssets().open(LICENSE_NAME)))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "license file %s not found", LICENSE_NAME);
            return null;
        }
        return sb.toString();
    }
}
