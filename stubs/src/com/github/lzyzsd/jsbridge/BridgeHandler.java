// Stand-in for JsBridge 1.0.4 (com.github.lzyzsd:jsbridge, JitPack only, not served here): a native handler the page
// calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
