package com.rennorel.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.android.core.FileManager;
import com.rennorel.stub.server.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudDownLoadManagerTest {

    private static final String URL = "http://rennorel-res.oss.rennorel.example/motion_501.mp4";

    @Test
    public void resourceIsDownloadedOnceThenSkipped() throws Exception {
        BackendServer backend = BackendServer.start(0);
        backend.routeObjectStoreHosts();
        DebugToolsManager.setDebugHost(RuntimeEnvironment.getApplication(), backend.baseUrl());
        File target = new File(FileManager.getDownloadPath(RuntimeEnvironment.getApplication()), "motion_501.mp4");
        assertFalse(target.exists());

        List<String> first = download();
        assertEquals("[begin, finish true]", first.toString());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/oss/rennorel-res/motion_501.mp4").toPath()),
                Files.readAllBytes(target.toPath()));

        // already in the download folder: finished at once, no token, no download
        List<String> second = download();
        assertEquals("[finish false]", second.toString());
        backend.stop();
    }

    /** Runs CloudDownLoadManager for URL as the course services do, idling the main looper until it finishes. */
    private static List<String> download() throws InterruptedException {
        List<String> heard = new CopyOnWriteArrayList<>();
        CloudDownLoadManager manager = new CloudDownLoadManager(Collections.singletonList(URL));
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        manager.release();
        return heard;
    }
}
