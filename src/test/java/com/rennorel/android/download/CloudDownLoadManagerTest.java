package com.rennorel.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennorel.android.PhoneSession;
import com.rennorel.android.core.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudDownLoadManagerTest {

    /**
     * Served from stubs/server/data/oss/rennorel-res, which is what the downloaded file is
     * compared against byte for byte.
     */
    private static final String URL = "http://rennorel-res.oss.rennorel.example/motion_501.mp4";

    @Test
    public void resourceIsDownloadedOnceThenSkipped() throws Exception {
        PhoneSession.backend(); // one for the class: the app's request singletons keep its address
        File target = new File(FileManager.getDownloadPath(RuntimeEnvironment.getApplication()), "motion_501.mp4");
        // The file must not exist yet, or the first call would skip the download.
        assertFalse(target.exists());

        List<String> first = download(Collections.singletonList(URL));
        assertEquals("[begin, finish true]", first.toString());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/oss/rennorel-res/motion_501.mp4").toPath()),
                Files.readAllBytes(target.toPath()));

        // already in the download folder: finished at once, no token, no download
        List<String> second = download(Collections.singletonList(URL));
        // The skip reports only finish false, with no begin.
        assertEquals("[finish false]", second.toString());
    }

    /** Many downloads ending together on the OSS worker threads still report the course's finish once. */
    @Test
    public void severalResourcesFinishOnce() throws Exception {
        PhoneSession.backend();
        // each download's "onSuccess" log line, between its count and the finish check, takes a while: the
        // downloads of one wave all reach the check after the last one has counted
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                try {
                    Thread.sleep(line.contains("onSuccess finishSize") ? 200 : 0);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        List<String> urls = new ArrayList<>();
        for (String name : new File("stubs/server/data/oss/rennorel-img").list()) {
            urls.add("http://rennorel-img.oss.rennorel.example/" + name);
        }

        List<String> heard = download(urls);
        // Gives a duplicate finish from another worker thread time to arrive before the list is
        // checked.
        Thread.sleep(500); // a second report would come from another worker thread at about the same time
        // Restores the log stream so later tests are not slowed down.
        ShadowLog.stream = null;
        assertEquals("[begin, finish true]", heard.toString());
    }

    /** Runs CloudDownLoadManager for urls as the course services do, idling the main looper until it finishes. */
    private static List<String> download(List<String> urls) throws InterruptedException {
        // Callbacks arrive on worker threads while this thread reads the list, hence a concurrent
        // list.
        List<String> heard = new CopyOnWriteArrayList<>();
        CloudDownLoadManager manager = new CloudDownLoadManager(urls);
        manager.setListener(new CloudDownLoadListener() {
            @Override
            public void onDownLoadBegin() {
                heard.add("begin");
            }

            @Override
            public void onDownLoadProgress(int progress) {
            }

            @Override
            public void onDownLoadFinish(boolean hasShowDialog) {
                heard.add("finish " + hasShowDialog);
            }

            @Override
            public void onDownLoadFailure(Throwable t) {
                heard.add("failure " + t);
            }
        });
        manager.processDownloadLogic();
        long deadline = System.currentTimeMillis() + 30000;
        while (!heard.toString().contains("finish") && !heard.toString().contains("failure")
                && System.currentTimeMillis() < deadline) {
            // Robolectric runs main-thread callbacks only when the main looper is idled, so the
            // loop idles it on every pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Released whether the download finished, failed or timed out. Callers assert on what was
        // heard.
        manager.release();
        return heard;
    }
}
