/*
 * Payment QR code response: an image to show and the order serial number it belongs to.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * TCL 支付二维码 (subscribe/tcl/getProductQR)
 */
public class WSTCLQRCodeModel extends BaseModel {
    public String imageUrl;
    public String orderSerialNumber;
}
