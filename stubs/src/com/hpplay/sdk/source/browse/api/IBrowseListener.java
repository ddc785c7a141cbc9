/*
 * Stand-in for the LeLink (hpplay) cast SDK's browse callback
 * (com.hpplay.sdk.source.browse.api.IBrowseListener).
 */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {

    int BROWSE_SUCCESS = 1;
    int BROWSE_STOP = 2;
    int BROWSE_TIMEOUT = 3;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
