/*
 * Robolectric tests for the profile tab of MainActivity and the screens it opens: avatar, nickname
 * dialog, password change and login. Each test clicks real views, then checks the intents queued
 * on the activity shadow, the dialogs, the toasts, the shared preferences and the rows in the
 * server-side store. openMyTab fills the controller and main fields, so it must run before
 * started() or any lifecycle call on controller. Replies from the server arrive asynchronously, so
 * results are read through waitUntil or after settle().
 */
package com.mirefen.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mirefen.AppTest;
import com.mirefen.fragment.MyFragment;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.MainActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.SetHeadImgActivity;
import com.mirefen.oa.SettingsActivity;
import com.mirefen.oa.UpdatePasswordActivity;
import com.mirefen.server.Call;
import com.mirefen.server.Store;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyTabTest extends AppTest {

    /**
     * Kept so a test can drive the tab's lifecycle after it opens; main is the activity whose
     * started intents started() reads. Both stay null until openMyTab runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** MainActivity with the "my" tab (4th page) selected; returns the tab's view. */
    private View openMyTab() {
        // setup() takes the activity through create, start and resume, so the fragments have views
        // by the next line.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_my);
        settle();
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so this
        // empty loop drains everything queued so far and leaves started() to see only what the
        // test's own clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the other tabs started on their replies
        }
        // Returns the view of the first MyFragment attached; with none, the test fails with an
        // AssertionError rather than a null view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no MyFragment");
    }

    /**
     * Consumes the next queued intent and gives its target class name, or null when the queue is
     * empty, so consecutive clicks are matched to intents in the order they were started.
     */
    private String started() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** What Glide was last asked to load into the view. */
    private static Object glideModel(ImageView view) throws Exception {
        // The Glide request is read from the view's tag, and its private model field is read by
        // reflection; the model is whatever was passed to load, here a URL string or a drawable
        // resource id. If no request is tagged, request is null and getClass throws.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /**
     * Writes an all-black JPEG of the given size, because a new BufferedImage starts zero-filled;
     * the parent folders are made first so ImageIO can create the file.
     */
    private File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void profileShowsTheStoredUserAndOpensItsScreens() throws Exception {
        loginAsAdmin();
        // The avatar URL is stored before the tab is built, so the tab picks it up when it first
        // shows.
        prefs().edit().putString("headImg", "http://127.0.0.1:1/files/img9.jpg").commit();
        View my = openMyTab();
        // For the admin, the name field shows the mobile number, and both the nickname and the
        // role show 管理员.
        assertEquals("13800000000", text(my, R.id.tv_name));
        assertEquals("管理员", text(my, R.id.tv_nickname));
        assertEquals("管理员", text(my, R.id.tv_role_name));
        assertEquals("http://127.0.0.1:1/files/img9.jpg", glideModel(my.findViewById(R.id.iv_head)));
        // Each click must queue exactly one intent, and started() takes them in order.
        my.findViewById(R.id.iv_head).performClick();
        assertEquals(SetHeadImgActivity.class.getName(), started());
        my.findViewById(R.id.rl_updatepwd).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(), started());
        my.findViewById(R.id.rl_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started());
    }

    @Test
    public void loggedOutTheNameAsksToLogIn() throws Exception {
        View my = openMyTab();
        assertEquals("请登录", text(my, R.id.tv_name));
        // With no stored avatar, Glide is given the default drawable's resource id instead of a
        // URL.
        assertEquals(R.drawable.ic_default_head, glideModel(my.findViewById(R.id.iv_head)));
        // While logged out, neither the name row nor the password row may start an activity; only
        // a tap on the name text opens the login screen.
        my.findViewById(R.id.rl_name).performClick();
        my.findViewById(R.id.rl_updatepwd).performClick();
        assertNull(started());
        my.findViewById(R.id.tv_name).performClick();
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void aLoginOrLogoutMadeElsewhereSwapsTheTabsTapsOnReturn() throws Exception {
        View my = openMyTab();
        // The login happens after the tab has been built; the full stop/restart cycle is what
        // makes the tab pick up the new state.
        loginAsAdmin();
        controller.pause().stop().restart().start().resume();
        my.findViewById(R.id.tv_name).performClick();
        assertNull(started());
        // Once logged in, the name row opens the nickname dialog instead of the login screen.
        my.findViewById(R.id.rl_name).performClick();
        assertTrue(dialogShows("修改昵称"));
        clickInDialog("取消");
        // Clearing the preferences logs out locally, and after another cycle the taps fall back to
        // their logged-out behaviour.
        prefs().edit().clear().commit();
        controller.pause().stop().restart().start().resume();
        my.findViewById(R.id.rl_name).performClick();
        assertFalse(dialogShows("修改昵称"));
        my.findViewById(R.id.rl_updatepwd).performClick();
        assertNull(started());
    }

    @Test
    public void aNicknameRefusalAfterTheScreenClosedIsLetGo() throws Exception {
        loginAsAdmin();
        View my = openMyTab();
        // updates gathers the login_user_update calls the server receives, so the test can wait
        // until the request has really been sent.
        List<Call> updates = serverCalls("login_user_update", 1, false);
        my.findViewById(R.id.rl_name).performClick();
        ((EditText) latestDialog().findViewById(R.id.etName)).setText("小李");
        synchronized (store) {   // the server answers nothing until the screen has closed
            clickInDialog("完成");
            // The activity is destroyed while the server is still held, so the reply can only come
            // back to a screen that has already closed.
            controller.pause().stop().destroy();
        }
        // First wait for the request to arrive, then let the reply be handled; the stored name
        // must still be the old one.
        waitUntil(() -> updates.size() == 1);
        settle();
        assertEquals("管理员", Store.text(store.find("users", "user_id", "1"), "name"));
    }

    @Test
    public void nicknameIsChangedInItsDialog() {
        loginAsAdmin();
        View my = openMyTab();
        my.findViewById(R.id.rl_name).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "修改昵称"));
        ((EditText) latestDialog().findViewById(R.id.etName)).setText("小李");
        clickInDialog("完成");
        // The reply is asynchronous, so the test waits for the nickname label to change instead of
        // checking it at once.
        waitUntil(() -> "小李".equals(text(my, R.id.tv_nickname)));
        assertEquals("13800000000", text(my, R.id.tv_name));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // A successful change is written both to the local preferences and to the user row on the
        // server.
        assertEquals("小李", prefs().getString("name", null));
        assertEquals("小李", Store.text(store.find("users", "user_id", "1"), "name"));
    }

    @Test
    public void anEmptyNicknameSendsNothing() {
        loginAsAdmin();
        View my = openMyTab();
        my.findViewById(R.id.rl_name).performClick();
        // Done is tapped with the field left empty: no request, no label change and no toast may
        // follow.
        clickInDialog("完成");
        settle();
        assertEquals("管理员", Store.text(store.find("users", "user_id", "1"), "name"));
        assertEquals("管理员", text(my, R.id.tv_nickname));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        loginAsAdmin();
        // A stale local name is planted so the check below can show that the upload's reply
        // replaces it with the server's name.
        prefs().edit().putString("name", "旧名").commit();
        Application app = (Application) context();
        // Both permissions are granted in advance, so the gallery path does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        openMyTab().findViewById(R.id.iv_head).performClick();
        SetHeadImgActivity set = follow(main, SetHeadImgActivity.class);
        set.findViewById(R.id.iv_head).performClick();
        clickInDialog("从相册中选择");
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 800×600 image is handed back as the pick result, through a file URI.
        File picked = jpeg(new File(context().getFilesDir(), "pick.jpg"), 800, 600);
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> !prefs().getString("headImg", "").isEmpty());

        String stored = Store.text(store.find("users", "user_id", "1"), "head_img_url");
        String url = prefs().getString("headImg", "");
        // The stored URL must be an http address that ends in /files/ followed by the file name
        // the server saved for the user.
        assertTrue(url, url.startsWith("http://") && url.endsWith("/files/" + stored));
        assertEquals("管理员", prefs().getString("name", null));
        assertEquals(url, glideModel(set.findViewById(R.id.iv_head)));
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(store.image(stored)));
        // The uploaded image must be a square whose side is the smaller display dimension; for
        // example, on a 480×800 display the 800×600 pick arrives as 480×480.
        int size = Math.min(set.getResources().getDisplayMetrics().widthPixels,
                set.getResources().getDisplayMetrics().heightPixels);
        assertEquals(Arrays.asList(size, size), Arrays.asList(sent.getWidth(), sent.getHeight()));
    }

    @Test
    public void cameraWaitsForItsPermissionsThenUploadsTheShot() throws Exception {
        loginAsAdmin();
        // Launched on its own, without the tab, since only the avatar screen's camera path is
        // under test.
        SetHeadImgActivity set = launch(SetHeadImgActivity.class, new Intent());
        set.findViewById(R.id.iv_head).performClick();
        clickInDialog("拍照");
        ShadowActivity.PermissionsRequest asked = shadowOf(set).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // only the permission request is out, no camera yet
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(set).getNextStartedActivityForResult().intent.getAction());
        // After the permission request intent, nothing else is queued: the camera is held back
        // until the permissions come back.
        assertNull(shadowOf(set).getNextStartedActivityForResult());

        // The test grants the requested permissions itself and then calls
        // onRequestPermissionsResult by hand, with one PERMISSION_GRANTED for each requested
        // permission.
        shadowOf((Application) context()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        set.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent capture = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture goes to the file named in EXTRA_OUTPUT; the test writes a 300×500 JPEG in
        // the external cache dir under that URI's last path segment, where the activity reads it
        // back.
        jpeg(new File(set.getExternalCacheDir(), output.getLastPathSegment()), 300, 500);
        // The result data is null because the shot is delivered through the output file, not
        // through the result intent.
        shadowOf(set).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> !prefs().getString("headImg", "").isEmpty());
        assertTrue(prefs().getString("headImg", "").endsWith(
                "/files/" + Store.text(store.find("users", "user_id", "1"), "head_img_url")));
    }

    /**
     * Fills the three password fields, taps the title bar's submit view, and returns the error set
     * on errorField, or null if none. The fields keep their text between calls on the same
     * activity.
     */
    private String submitPassword(UpdatePasswordActivity a, String old, String pwd, String repeat, int errorField) {
        ((EditText) a.findViewById(R.id.old_password)).setText(old);
        ((EditText) a.findViewById(R.id.new_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.re_new_password)).setText(repeat);
        a.getSubTitle().performClick();
        CharSequence error = ((EditText) a.findViewById(errorField)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Each call launches a fresh login screen, fills in the admin's mobile number and the given
     * password, and submits.
     */
    private LoginActivity logIn(String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.mobile)).setText("13800000000");
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void passwordChangeEndsTheLocalSession() {
        loginAsAdmin();
        UpdatePasswordActivity a = launch(UpdatePasswordActivity.class, new Intent());
        // The new password and its repeat differ only by spaces at opposite ends, yet no error is
        // shown and the later login with abcdef succeeds, so both values are trimmed before they
        // are compared and sent.
        assertNull(submitPassword(a, "123456", " abcdef", "abcdef ", R.id.re_new_password));
        waitUntil(a::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        // A successful change clears every local preference, ending the session on this device.
        assertTrue(prefs().getAll().isEmpty());
        logIn("123456");
        // After the change the old password is refused and the new one leads to MainActivity.
        waitUntil(() -> dialogShows("账号或密码错误"));
        LoginActivity login = logIn("abcdef");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChecksStopAtTheFirstFault() {
        loginAsAdmin();
        UpdatePasswordActivity a = launch(UpdatePasswordActivity.class, new Intent());
        // The checks run in a fixed order and each call trips exactly one: old empty (a blank is
        // trimmed to empty), old length, new empty, new longer than 12 characters, repeat empty,
        // mismatch.
        assertEquals("旧密码不可为空！", submitPassword(a, " ", "abcdef", "abcdef", R.id.old_password));
        assertEquals("旧密码长度不正确！", submitPassword(a, "12345", "abcdef", "abcdef", R.id.old_password));
        assertEquals("新密码不可为空！", submitPassword(a, "123456", "", "abcdef", R.id.new_password));
        assertEquals("密码长度为6~12位！", submitPassword(a, "123456", "abcdefghijklm", "abcdefghijklm", R.id.new_password));
        // A 12-character new password passes the length check, so the empty repeat is the first
        // fault.
        assertEquals("重复密码不能为空", submitPassword(a, "123456", "abcdefghijkl", "", R.id.re_new_password));
        assertEquals("新密码和重复密码不相同！", submitPassword(a, "123456", "abcdef", "abcdeg", R.id.re_new_password));
        settle();
        // None of the failed attempts may reach the server.
        assertEquals("123456", Store.text(store.find("users", "user_id", "1"), "password"));

        // A wrong old password passes every local check; the server refuses it, and the screen,
        // the stored password and the session all stay as they were.
        submitPassword(a, "654321", "abcdef", "abcdef", R.id.re_new_password);
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("123456", Store.text(store.find("users", "user_id", "1"), "password"));
        assertFalse(prefs().getString("userSn", "").isEmpty());
    }
}
