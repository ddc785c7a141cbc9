// Stand-in for the Lebo/hpplay cast SDK 3.18.x (com.hpplay.sdk.source, vendor download, not served here): the SDK's
// hook for a custom audio channel during screen mirroring (the SDK feeds PCM, the implementation sends it on).
package com.hpplay.sdk.source.api;

import java.io.OutputStream;

public interface ISpacailChannelInteractive {
    void setChannel(OutputStream os);

    void updatePCMData(int id, int channel, int sampleRate, byte[] pcm, int start, int len);

    void updateEffectPCMData(int id, int channel, int sampleRate, byte[] pcm, int start, int len);

    void setServerInfo(String ip, int port);

    void audioPause();

    void audioResume();

    void setStateListener(AudioStateListener listener);

    void startTask();

    void stopTask();
}
