// Stand-in for JsBridge 1.0.4 (com.github.lzyzsd:jsbridge, JitPack only, not served here): the answer to a message.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
