// Stand-in for the Lebo/hpplay cast SDK 3.18.x (com.hpplay.sdk.source, vendor download, not served here): told when the
// custom audio encoder thread has ended.
package com.hpplay.sdk.source.api;

public interface AudioStateListener {
    void onAudioEncoderExit();
}
