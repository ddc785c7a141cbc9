/*
 * Robolectric tests of the profile edit page against the stub backend held by PhoneSession. They
 * cover saving a profile (tv_logout is the save button), the range checks and their toasts, and
 * choosing an avatar from the gallery or the camera, whose cropped file is uploaded to the
 * backend's object store. Each test logs a user in, drives activities through AppDriver and polls
 * with PhoneSession.until. Assertions read what the backend stored, LoginController's local copy
 * and the last toast. One test replaces the default ProxySelector and restores it in finally.
 */
package com.rennorel.android.biz.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.page.ChooseImageDialog;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.stub.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    /** User centre -> avatar -> 个人资料: the edited profile is stored by the backend and kept locally, then home. */
    @Test
    public void editedProfileIsKeptByTheBackend() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        driver.run(100);
        main.findViewById(R.id.iv_user_center_avatar).performClick();
        driver.run(100);
        UserInfoEditActivity edit = (UserInfoEditActivity) driver.current();

        ((EditText) edit.findViewById(R.id.et_age)).setText("30");
        ((EditText) edit.findViewById(R.id.et_height)).setText("170");
        ((EditText) edit.findViewById(R.id.et_weight)).setText("60.5");
        edit.findViewById(R.id.rb_user_info_edit_male).performClick();
        edit.findViewById(R.id.tv_logout).performClick();
        // Saving finishes the page, so waiting for that means the request has completed.
        PhoneSession.until(driver, "back home", () -> edit.isFinishing() || edit.isDestroyed());

        JsonObject stored = backend.storedUser("token-alice");
        assertEquals(30, stored.get("age").getAsInt());
        // Height and weight are floats, so they are compared with a 0.01 tolerance.
        assertEquals(170f, stored.get("height").getAsFloat(), 0.01f);
        assertEquals(60.5f, stored.get("weight").getAsFloat(), 0.01f);
        // The male button stores gender 1, and LoginController keeps the same value locally.
        assertEquals(1, stored.get("gender").getAsInt());
        assertEquals(30, LoginController.getAge());
        assertEquals(1, LoginController.getGender());
        assertTrue(driver.current() instanceof MainActivity);
    }

    /** An existing user saves without touching gender: her stored gender is the one chosen and is kept. */
    @Test
    public void savingKeepsTheStoredGender() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        UserInfoEditActivity edit = (UserInfoEditActivity) driver.start(UserInfoEditActivity.class);
        edit.findViewById(R.id.tv_logout).performClick();
        PhoneSession.until(driver, "saved", edit::isFinishing);
        // loginAlice gives her gender 2; a save without touching the radio buttons must send it
        // unchanged.
        assertEquals(2, backend.storedUser("token-alice").get("gender").getAsInt());
    }

    /** The profile rules: gender chosen, age 1-99 whole years, height 120-220, weight 30-150; else nothing is sent. */
    @Test
    public void refusesProfilesOutsideTheRules() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.login("token-alice", 10001, "Alice 爱丽丝", "13800000001", 0, 28, 165f, 52.5f); // no gender yet
        AppDriver driver = new AppDriver(null);
        UserInfoEditActivity edit = (UserInfoEditActivity) driver.start(UserInfoEditActivity.class);
        save(driver, edit, "28", "165", "52");
        // With gender 0 the save stops at the gender check, whose toast is this hint.
        assertEquals("我们将基于您的信息，计算运动中消耗的热量", PhoneSession.lastToast()); // no gender chosen

        edit.findViewById(R.id.rb_user_info_edit_female).performClick();
        String age = "请输入1～99岁之间的年龄", height = "请输入120～220cm之间的身高", weight = "请输入30～150kg之间的体重";
        // Each row holds the expected toast followed by age, height and weight: values just past
        // each bound, and a fractional age.
        String[][] refused = {
                {age, "0", "165", "52"}, {age, "100", "165", "52"}, {age, "2.5", "165", "52"},
                {height, "28", "119.9", "52"}, {height, "28", "220.1", "52"},
                {weight, "28", "165", "29.9"}, {weight, "28", "165", "150.1"},
        };
        for (String[] c : refused) {
            save(driver, edit, c[1], c[2], c[3]);
            // The joined row is the assertion message, so a failure names its case.
            assertEquals(String.join(" ", c), c[0], PhoneSession.lastToast());
        }
        // After every refusal the backend still holds the age of 28 from login, which shows none
        // of these saves was sent.
        assertEquals(28, backend.storedUser("token-alice").get("age").getAsInt());
        assertFalse(edit.isFinishing());

        // Only the upper bounds are checked as accepted here.
        save(driver, edit, "99", "220", "150"); // the edges are allowed
        PhoneSession.until(driver, "saved", edit::isFinishing);
        assertEquals(99, backend.storedUser("token-alice").get("age").getAsInt());
    }

    /** 个人资料 -> avatar -> 从相册选择: the cropped JPEG goes to the object store and becomes the stored avatar. */
    @Test
    public void pickedAvatarIsUploadedAndStored() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.loginBob();
        AppDriver driver = new AppDriver(null);
        pickAvatarFromGallery(driver);
        // The avatar is set locally only after the upload and the profile update both succeed.
        PhoneSession.until(driver, "avatar stored", () -> !LoginController.getAvatar().isEmpty());

        String url = backend.storedUser("token-bob").get("avatarUrl").getAsString();
        assertEquals(url, LoginController.getAvatar());
        String key = url.substring(url.indexOf('/', "https://".length()) + 1);
        assertTrue(key, key.startsWith("avatar/10002/"));
        // The object is fetched straight from the stub object store's local port, without proxies,
        // and must match the saved local avatar byte for byte.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.ossPort() + "/" + key)
                .openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(new File(LoginController.getAvatarLocalPath()).toPath()), in.readAllBytes());
        }
    }

    /** The object store can't be reached (its hosts lead to a closed port): the upload's failure is shown. */
    @Test
    public void failedAvatarUploadIsShown() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginBob();
        ProxySelector routes = ProxySelector.getDefault();
        int closedPort;
        // Binding port 0 gets a free port; closing the socket right away leaves nothing listening
        // there, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only object-store hosts go to the dead proxy; all other hosts, the backend API
                // included, keep their usual routes.
                return uri.getHost().endsWith(BackendServer.OSS_DOMAIN) ? List.of(nowhere) : routes.select(uri);
            }

            // Failed connections are not reported anywhere; the app's own error handling is what
            // the test checks.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            AppDriver driver = new AppDriver(null);
            pickAvatarFromGallery(driver);
            PhoneSession.until(driver, "upload failure", () -> "头像上传失败".equals(PhoneSession.lastToast()));
            assertTrue(LoginController.getAvatar().isEmpty());
        } finally {
            // Restored so that tests run later in the same JVM route normally.
            ProxySelector.setDefault(routes);
        }
    }

    /** 个人资料 -> avatar -> 拍照: the camera writes its full picture where it is asked to; the avatar is cut from it. */
    @Test
    public void cameraAvatarIsCutFromTheFullPicture() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginBob();
        AppDriver driver = new AppDriver(null);
        UserInfoEditActivity edit = chooseAvatarFrom(driver, R.id.tv_top);
        // The camera intent carries EXTRA_OUTPUT; the test plays the camera by writing a 1600x1200
        // JPEG to that URI.
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        try (OutputStream out = edit.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data, as a real camera returns when given EXTRA_OUTPUT, so the picture can only
        // come from the file.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        PhoneSession.until(driver, "avatar stored", () -> !LoginController.getAvatar().isEmpty());

        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(LoginController.getAvatarLocalPath(), saved);
        // A 480 square is smaller than the 1200x1200 centre of the full picture, which shows the
        // avatar was cut from the full picture and then shrunk.
        assertEquals(480, saved.outWidth);
        assertEquals(480, saved.outHeight);
    }

    /** 个人资料 -> avatar -> the dialog's 拍照 (tv_top) or 从相册选择 (tv_bottom). */
    private static UserInfoEditActivity chooseAvatarFrom(AppDriver driver, int choice) throws Exception {
        UserInfoEditActivity edit = (UserInfoEditActivity) driver.start(UserInfoEditActivity.class);
        edit.findViewById(R.id.rl_avatar).performClick();
        driver.run(100);
        // The dialog is found by its class's simple name as the fragment tag; driver.run(100)
        // above gives it time to be shown.
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag(ChooseImageDialog.class.getSimpleName());
        dialog.getView().findViewById(choice).performClick();
        return edit;
    }

    /** 个人资料 -> avatar -> 从相册选择 an 800x600 picture. */
    private static void pickAvatarFromGallery(AppDriver driver) throws Exception {
        UserInfoEditActivity edit = chooseAvatarFrom(driver, R.id.tv_bottom);
        // The picked picture is an 800x600 PNG written into the app's cache and passed as a file
        // URI.
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric matches this intent to the gallery request the dialog started and delivers
        // the result with that request's code.
        shadowOf(edit).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * Fills the three fields, taps save, then runs 100 ms so the validation toast or the request
     * can happen.
     */
    private static void save(AppDriver driver, UserInfoEditActivity edit, String age, String height, String weight)
            throws InterruptedException {
        ((EditText) edit.findViewById(R.id.et_age)).setText(age);
        ((EditText) edit.findViewById(R.id.et_height)).setText(height);
        ((EditText) edit.findViewById(R.id.et_weight)).setText(weight);
        edit.findViewById(R.id.tv_logout).performClick();
        driver.run(100);
    }
}
