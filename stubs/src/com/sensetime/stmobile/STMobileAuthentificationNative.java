/*
 * Stand-in for the SenseTime STMobile SDK licence check (com.sensetime.stmobile.STMobileAuthentificationNative,
 * a proprietary native SDK that is not served). The licence is bound to the vendor's native code and to the
 * application it was issued for; neither exists here, so the check always refuses: no activation code is ever
 * generated and every code is rejected.
 */
package com.sensetime.stmobile;

import android.content.Context;

public class STMobileAuthentificationNative {

    /** ST_E_INVALID_AUTH of the SDK: the licence is not valid for this application. */
    public static final int ST_E_INVALID_AUTH = -13;
    /** ST_E_INVALIDARG of the SDK. */
    public static final int ST_E_INVALIDARG = -1;

    public static String generateActiveCodeFromBuffer(Context context, String licenseBuffer, int licenseSize) {
        // licence always refused: no activation code
        return null;
    }

    public static int checkActiveCodeFromBuffer(Context context, String licenseBuffer, int licenseSize,
                                                String activationCode, int activationCodeSize) {
        if (licenseBuffer == null || licenseSize <= 0 || activationCode == null || activationCodeSize <= 0) {
            return ST_E_INVALIDARG;
        }
        return ST_E_INVALID_AUTH;
    }

    /** Whether a licence was ever accepted in this process: never. */
    static boolean isAuthorized() {
        return false;
    }
}
