/*
 * Splits an OSS object URL into bucket, endpoint and object key. The first host label becomes the
 * bucket, and the rest of the host is the endpoint. The path without its leading slash is the key.
 */
package com.rennorel.android.download.tool;

import android.net.Uri;
import android.text.TextUtils;

import com.rennorel.android.download.model.CloudBasisModel;

public class AnalyzeUtils {

    public static CloudBasisModel analyzeUrl(final String sourceUrl) {
        CloudBasisModel model = new CloudBasisModel();
        if (TextUtils.isEmpty(sourceUrl)) {
            return null;
        }
        Uri uri = Uri.parse(sourceUrl);
        String httpsUrl = uri.getHost(); //获得完整的host部分
        String[] httpsUrlSplit = httpsUrl.split("\\."); //通过.拆分host
        model.bucket = httpsUrlSplit[0];

        // Example: host "mybucket.oss.example.com" gives bucket "mybucket", and skipping its
        // length plus the dot leaves "oss.example.com".
        model.endpoint = httpsUrl.substring(httpsUrlSplit[0].length() + 1); //获得oss的endpoint

        // Path "/dir/a.mp4" becomes key "dir/a.mp4".
        model.filename = uri.getPath().substring(1);
        return model;
    }
}
