/*
 * Handles one connection from the local server. It reads the request line for a /lkme query
 * carrying a URL-encoded intent URI and a timestamp, then checks the timestamp window, the shape
 * of the intent and a device blacklist. If everything passes, it sends an in-process broadcast
 * with the rebuilt URI. Each path ends in respond200 or respond204, which close the socket. Any
 * exception, including a non-numeric timestamp, falls to the final catch and gives 204.
 */
package com.microquation.linkedme.android.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.log.LMLogger;
import com.microquation.linkedme.android.referral.PrefHelper;
import com.microquation.linkedme.android.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchemeSocketHandler implements Runnable {
    private Context context;
    private Socket socket;

    public SchemeSocketHandler(Context context, Socket socket) {
        this.context = context;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Only the first line is read, for example "GET
            // /lkme?android_scheme=...&lm_timestamp=12345 HTTP/1.1"; headers and body are ignored.
            String requestGetLine = reader.readLine();
            if (null == requestGetLine) {
                respond204(socket);
                return;
            }
            Pattern pattern = Pattern
                    .compile("\\/lkme\\?(android_scheme=\\S*)");
            Matcher matcher = pattern.matcher(requestGetLine);
            if (!matcher.find()) {
                respond204(socket);
                return;
            }
            if (matcher.groupCount() != 1) {
                respond204(socket);
                return;
            }
            String schemeline = matcher.group(1);
            // The scheme value has to arrive URL-encoded, because any raw & or = inside it would
            // be split into separate parameters here.
            String[] params = TextUtils.split(schemeline, "&");
            if (params.length < 2) {
                respond204(socket);
                return;
            }
            Map<String, String> infoMap = new HashMap<>();
            for (int i = 0; i < params.length; i++) {
                String infoLine = params[i];
                String[] infoArr = TextUtils.split(infoLine, "=");
                // Parts that do not split into exactly two pieces, such as "flag" or "a=b=c", are
                // skipped; a repeated name keeps its last value.
                if (infoArr.length != 2) {
                    continue;
                }
                infoMap.put(infoArr[0], infoArr[1]);
            }

            if (!infoMap.containsKey("android_scheme")) {
                respond204(socket);
                return;
            }
            if (!infoMap.containsKey("lm_timestamp")) {
                respond204(socket);
                return;
            }
            String schemeString = infoMap.get("android_scheme");
            if (TextUtils.isEmpty(schemeString)) {
                respond204(socket);
                return;
            }
            String timestamp = infoMap.get("lm_timestamp");
            if (TextUtils.isEmpty(timestamp)) {
                respond204(socket);
                return;
            }

            // If now is 10,000 ms, timestamps from 9,500 through 11,000 pass.
            assert timestamp != null;
            // only accept requests stamped from 500 ms before to 1 s after now
            if (Long.valueOf(timestamp) < (new Date().getTime() - 500L) ||
                    Long.valueOf(timestamp) > (new Date().getTime() + 1000L)) {
                respond204(socket);
                return;
            }

            String keyScheme = URLDecoder.decode(schemeString, "UTF-8");
            // The timestamp is appended to the decoded URI, so it travels with the URI that is
            // parsed, stored and broadcast.
            keyScheme = keyScheme + "&lm_timestamp=" + timestamp;

            Intent realIntent = Intent.parseUri(keyScheme, Intent.URI_INTENT_SCHEME);
            if (null == realIntent) {
                respond204(socket);
                return;
            }
            // Intents that name an explicit component or selector, or that carry URI read/write
            // grant flags, are refused; only implicit intents go on to resolution.
            if (realIntent.getComponent() != null || realIntent.getSelector() != null
                    || (realIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) != 0) {
                respond204(socket);
                return;
            }
            // A null result means no activity in the DEFAULT category handles the intent.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(realIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (null == resolveInfo) {
                respond204(socket);
                return;
            }
            String packNameString = resolveInfo.activityInfo.packageName;
            if (null == packNameString) {
                respond204(socket);
                return;
            }

            String startType = PrefHelper.getInstance(context).getStartType().toLowerCase();
            String blackPhoneBrand = PrefHelper.getInstance(context).getDeviceBrand().toLowerCase();//黑名单表
            String blackPhoneModel = PrefHelper.getInstance(context).getDeviceModel().toLowerCase();//黑名单表
            boolean isPhoneBlack = false;
            String startIndex = "0";
            String[] brandArray = TextUtils.split(blackPhoneBrand, ",");
            String[] modelArray = TextUtils.split(blackPhoneModel, ",");
            String[] startTypeArray = TextUtils.split(startType, ",");
            // Brand, model and start-type lists are parallel comma-separated preference values,
            // and a brand match at position i takes the start type at that same position. For
            // brands "x,y" and start types "0,1" on a brand-y device, startIndex becomes "1". A
            // model match marks the device but leaves startIndex at "0".
            for (int i = 0; i < brandArray.length; i++) {
                String brand = brandArray[i];
                if (TextUtils.equals(brand, Build.BRAND.toLowerCase())) {
                    if (i < startTypeArray.length) {
                        startIndex = startTypeArray[i];
                    }
                    isPhoneBlack = true;
                    break;
                }
            }
            for (String model : modelArray) {
                if (TextUtils.equals(model, Build.MODEL.toLowerCase())) {
                    isPhoneBlack = true;
                    break;
                }
            }

            // On a listed device, only intents that resolve to this app's own package continue.
            if (isPhoneBlack && !TextUtils.equals(packNameString, context.getPackageName())) {
                respond204(socket);
                return;
            }

            String packageName = context.getPackageName();
            String key = "";
            boolean isContain = TextUtils.equals(packNameString, packageName);
            // An intent handled by another package needs a 32-character app key, which is appended
            // as hs_from; for this app's own package, hs_from is appended empty.
            if (!isContain) {
                if (LinkedME.getInstance() != null) {
                    key = LinkedME.getInstance().getAppKey();
                }
                if (TextUtils.isEmpty(key)) {
                    respond204(socket);
                    return;
                }
                if (key.length() != 32) {
                    respond204(socket);
                    return;
                }
            }
            keyScheme = keyScheme + "&hs_from=" + key;

            // The URI is parsed again after hs_from is appended, and only a non-null result leads
            // to the broadcast.
            Intent http_request_go_intent = Intent.parseUri(keyScheme, Intent.URI_INTENT_SCHEME);
            if (PrefHelper.getInstance(context) != null) {
                // Start type "1" also stores the final URI in preferences.
                if (startIndex.equals("1")) {
                    PrefHelper.getInstance(context).setHttpServerUriScheme(keyScheme);
                }
            }
            if (http_request_go_intent != null) {
                Intent intent = new Intent();
                // LocalBroadcastManager delivers only to receivers registered in this process,
                // passing code 40201 with startIndex and the final URI.
                intent.setAction("cc.linkedme.linkpage.MAIN_ACTION");
                intent.putExtra("code", 40201);
                intent.putExtra("broad_arg1", startIndex);
                intent.putExtra("broad_arg2", keyScheme);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                respond200(socket);
                return;
            }
            respond204(socket);
        } catch (Exception exception) {
            respond204(socket);
            LMLogger.debugExceptionError(exception);
        }
    }

    /**
     * Writes a status line, one header and the blank line that ends the headers, then closes the
     * socket; a write or close failure is only logged.
     */
    private void respond204(Socket socket) {
        try {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("HTTP/1.0 204" + "\r\n");
            out.print("Content type: application/json" + "\r\n");
            out.print("\r\n");
            out.flush();
            socket.close();

        } catch (IOException e) {
            LMLogger.debugExceptionError(e);
        }
    }

    /**
     * Same as respond204 but with status 200, sent only after the broadcast.
     */
    private void respond200(Socket socket) {
        try {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("HTTP/1.0 200" + "\r\n");
            out.print("Content type: application/json" + "\r\n");
            out.print("\r\n");
            out.flush();
            socket.close();

        } catch (IOException e) {
            LMLogger.debugExceptionError(e);
        }
    }
}
