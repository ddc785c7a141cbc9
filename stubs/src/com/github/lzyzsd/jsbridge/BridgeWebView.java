// Stand-in for JsBridge 1.0.4 (com.github.lzyzsd:jsbridge, JitPack only, not served here): a WebView with a two-way
// message bridge to the page (named native handlers, calls into the page's handlers with answers), speaking the
// library's protocol: the page rings yy://__QUEUE_MESSAGE__/, native fetches the queue, answers come back on
// yy://return/_fetchQueue/<json array>; native messages go through WebViewJavascriptBridge._handleMessageFromNative.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String YY_OVERRIDE_SCHEMA = "yy://";
    static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    static final String YY_FETCH_QUEUE = YY_RETURN_DATA + "_fetchQueue/";
    private static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    private static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";
    private static final String TO_LOAD_JS = "WebViewJavascriptBridge.js";

    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<Message> startupMessage = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** calls the page's handler handlerName with data; the page's answer comes to callBack */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        if (!TextUtils.isEmpty(data)) {
            m.data = data;
        }
        if (responseCallback != null) {
            String callbackId = String.format(CALLBACK_ID_FORMAT, (++uniqueId) + "_" + SystemClock.currentThreadTimeMillis());
            responseCallbacks.put(callbackId, responseCallback);
            m.callbackId = callbackId;
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.handlerName = handlerName;
        }
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    private void dispatchMessage(Message m) {
        String messageJson = m.toJson();
        // escape for the single-quoted JS string
        messageJson = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(')", "\\\\'");
        String javascriptCommand = String.format(JS_HANDLE_MESSAGE_FROM_JAVA, messageJson);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(javascriptCommand);
        }
    }

    /** the page finished loading: messages queued before are sent now */
    void dispatchStartupMessages() {
        if (startupMessage != null) {
            for (Message m : startupMessage) {
                dispatchMessage(m);
            }
            startupMessage = null;
        }
    }

    void injectBridgeJs() {
        String js = assetFile(TO_LOAD_JS);
        if (js != null) {
            loadUrl("javascript:" + js);
        }
    }

    /** the page rang: ask it for its queue */
    void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(JS_FETCH_QUEUE_FROM_JAVA, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    handleQueue(data);
                }
            });
        }
    }

    /** yy://return/<function>/<data>: the page's answer to a javascript: call */
    void handlerReturnData(String url) {
        String temp = url.replace(YY_RETURN_DATA, "");
        String functionName = temp.split("/")[0];
        String data = temp.startsWith(functionName + "/") ? temp.substring(functionName.length() + 1) : "";
        CallBackFunction f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(data);
        }
    }

    public void loadUrl(String jsUrl, CallBackFunction returnCallback) {
        loadUrl(jsUrl);
        String functionName = jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
        responseCallbacks.put(functionName, returnCallback);
    }

    private void handleQueue(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        for (final Message m : Message.toArrayList(data)) {
            if (!TextUtils.isEmpty(m.responseId)) {
                // the page answers one of our calls
                CallBackFunction function = responseCallbacks.remove(m.responseId);
                if (function != null) {
                    function.onCallBack(m.responseData);
                }
                continue;
            }
            CallBackFunction responseFunction;
            final String callbackId = m.callbackId;
            if (!TextUtils.isEmpty(callbackId)) {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Message responseMsg = new Message();
                        responseMsg.responseId = callbackId;
                        responseMsg.responseData = data;
                        queueMessage(responseMsg);
                    }
                };
            } else {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                };
            }
            BridgeHandler handler = !TextUtils.isEmpty(m.handlerName) ? messageHandlers.get(m.handlerName) : defaultHandler;
            if (handler != null) {
                handler.handler(m.data, responseFunction);
            }
        }
    }

    private String assetFile(String name) {
        try (InputStream in = getContext().getAssets().open(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.matches("^\\s*//.*")) {
                    continue;
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
