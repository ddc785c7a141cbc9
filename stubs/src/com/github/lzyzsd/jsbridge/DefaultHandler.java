// Stand-in for JsBridge 1.0.4 (com.github.lzyzsd:jsbridge, JitPack only, not served here): the handler of messages sent
// without a handler name; it acknowledges them with an empty answer.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
