/*
 * Process-wide singleton, created lazily with double-checked locking on a volatile field, that
 * records per file id whether a home page file has been downloaded; ids never recorded read as not
 * downloaded.
 */
package com.rennorel.android.biz.server.home;

import java.util.HashMap;
import java.util.Map;

public class TVCache {
    private static volatile TVCache instance;

    public static TVCache getInstance() {
        if (instance == null) {
            synchronized (TVCache.class) {
                if (instance == null) {
                    instance = new TVCache();
                }
            }
        }
        return instance;
    }

    private Map<Integer, Boolean> homePageFileStatusMap;

    /**
     * The map is created on the first update, and a later update for the same id overwrites the
     * earlier flag.
     */
    public void updateHomePageFileStatusMap(int fileId, boolean curHasDownloaded) {
        if (homePageFileStatusMap == null) {
            homePageFileStatusMap = new HashMap<>();
        }
        homePageFileStatusMap.put(fileId, curHasDownloaded);
    }

    public boolean hasDownload(int fileId) {
        if (homePageFileStatusMap != null) {
            if (homePageFileStatusMap.containsKey(fileId)) {
                Boolean hasDown = homePageFileStatusMap.get(fileId);
                if (hasDown) return true;
            }
        }
        return false;
    }
}
