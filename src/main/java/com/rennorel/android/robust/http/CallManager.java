/*
 * Keeps a process-wide list of in-flight Retrofit calls so they can be canceled in bulk or
 * oldest-first. Callers add a call when it is enqueued and remove it when it finishes, and every
 * method that touches the list is synchronized on the instance.
 */
package com.rennorel.android.robust.http;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CallManager {

    private static volatile CallManager instance;

    private List<Call<?>> robustCallList;

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    public CallManager() {
        if (robustCallList == null) {
            robustCallList = new ArrayList<>();
        }
    }

    public synchronized void add(Call<?> call) {
        robustCallList.add(call);
    }

    /**
     * Matches by reference, not equals, and drops only the first match; a call not in the list is
     * ignored.
     */
    public synchronized void remove(Call<?> call) {
        if (robustCallList.isEmpty()) {
            return;
        }
        for (int i=0; i<robustCallList.size(); i++) {
            if (call == robustCallList.get(i)) {
                robustCallList.remove(i);
                break;
            }
        }
    }

    public synchronized void removeOldest() {
        if (robustCallList.isEmpty()) {
            return;
        }
        robustCallList.remove(0);
    }

    public synchronized void removeAll() {
        if (robustCallList.isEmpty()) {
            return;
        }
        robustCallList.clear();
    }

    /**
     * The head of the list is the earliest added call; it is canceled and dropped only when it is
     * non-null and not yet canceled.
     */
    public synchronized void cancelOldest() {
        if (robustCallList.isEmpty()) {
            return;
        }
        Call<?> call = robustCallList.get(0);
        if (call != null && !call.isCanceled()) {
            call.cancel();
            removeOldest();
        }
    }

    public synchronized void cancelAll() {
        if (robustCallList.isEmpty()) {
            return;
        }
        for(int i=0; i<robustCallList.size(); i++) {
            Call<?> call = robustCallList.get(i);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        // removeAll is synchronized too, but Java monitors are reentrant, so this nested call does
        // not block.
        removeAll();
    }
}
