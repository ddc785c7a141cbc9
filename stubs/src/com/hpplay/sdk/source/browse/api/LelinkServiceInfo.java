/*
 * Stand-in for the LeLink (hpplay) cast SDK's device description
 * (com.hpplay.sdk.source.browse.api.LelinkServiceInfo): a cast receiver found on the LAN.
 */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {

    private final String name;
    private final String ip;

    public LelinkServiceInfo(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }
}
