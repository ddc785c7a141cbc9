// Stand-in for Acp 1.x (com.mylhyl:acp, not served here): the result of a permission request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
