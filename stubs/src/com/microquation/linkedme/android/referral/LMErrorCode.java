/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), class
 * com.microquation.linkedme.android.referral.LMErrorCode: the error of a failed SDK call.
 */
package com.microquation.linkedme.android.referral;

public class LMErrorCode {

    private final String message;

    public LMErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
