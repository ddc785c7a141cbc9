/*
 * Temporary STS credentials from the token request, which CloudUploadManager turns into an
 * OSSFederationToken.
 */
package com.rennorel.android.download.model;

import com.rennorel.android.core.http.BaseModel;

public class CloudTokenModel extends BaseModel {

    public String requestId;

    public boolean isExpirationValid;

    public String accessKeyId;

    public String accessKeySecret;

    public String securityToken;

    public String expiration;
}
