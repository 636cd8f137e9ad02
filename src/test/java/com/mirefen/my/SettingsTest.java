/*
 * Robolectric tests for the settings screen and the screens it leads to: feedback, about, the
 * notification switch, cache clearing and logout, including logout from a session the server no
 * longer accepts. The checks combine dialogs, toasts, preferences and store rows. For logout,
 * codeFor also sends a raw request to the local API server, so a test can see whether the server
 * still accepts a session number.
 */
package com.mirefen.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mirefen.AppTest;
import com.mirefen.oa.AboutUsActivity;
import com.mirefen.oa.FeedBackActivity;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.SettingsActivity;
import com.mirefen.server.ApiServer;
import com.mirefen.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * Logs in as the admin before launching, since most of these screens are tested with a live
     * session.
     */
    private SettingsActivity openSettings() {
        loginAsAdmin();
        return launch(SettingsActivity.class, new Intent());
    }

    /**
     * Types the content, taps the title bar's submit view, and returns the same activity so calls
     * can be chained.
     */
    private FeedBackActivity sendFeedback(FeedBackActivity f, String content) {
        ((EditText) f.findViewById(R.id.editSms)).setText(content);
        f.getSubTitle().performClick();
        return f;
    }

    /** The status code the server gives a request with this user_sn. */
    private static String codeFor(String sn) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST. The body asks for a feedback call
        // with the given user_sn, and the reply's status.code comes back as a string: here "0" for
        // a live session and "1011" for one that has ended.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.portFromConfig() + "/api")
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"method\":\"feedback\",\"user_sn\":\"" + sn + "\",\"params\":{\"content\":\"x\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("status").get("code").getAsString();
        }
    }

    @Test
    public void feedbackIsSentAndTheScreenClosesOnOk() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_feed_back).performClick();
        // The content is stored with its surrounding spaces, although whitespace-only content is
        // refused in the next test.
        FeedBackActivity f = sendFeedback(follow(settings, FeedBackActivity.class), " 很好用 ");
        waitUntil(() -> dialogShows("反馈提交成功！"));
        // The screen stays open until the success dialog is confirmed.
        assertFalse(f.isFinishing());
        clickInDialog("确定");
        assertTrue(f.isFinishing());
        assertEquals(" 很好用 ", Store.text(store.table("feedbacks").get(0), "content"));
        assertEquals("1", Store.text(store.table("feedbacks").get(0), "user_id"));
    }

    @Test
    public void blankOrTooLongFeedbackIsNotSent() {
        loginAsAdmin();
        FeedBackActivity f = sendFeedback(launch(FeedBackActivity.class, new Intent()), "  ");
        assertTrue(dialogShows("反馈内容不可为空！"));
        clickInDialog("确定");
        // 321 copies of 好, one more than the 320 allowed; the zero-filled char array is turned
        // into those characters by replace.
        sendFeedback(f, new String(new char[321]).replace('\0', '好'));
        assertTrue(dialogShows("您的反馈内容长度不正确，长度为1~320位！"));
        clickInDialog("确定");
        settle();
        assertTrue(store.table("feedbacks").isEmpty());
        // Neither attempt may store feedback or close the screen.
        assertFalse(f.isFinishing());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        // The label joins its text and the version with a tab character.
        assertEquals("软件版本：\t1.0", ((TextView) about.findViewById(R.id.appversion)).getText().toString());
    }

    @Test
    public void turningNotificationsOffAsksFirst() {
        Switch notice = openSettings().findViewById(R.id.noticeSwitch);
        // The switch starts on; cancelling the confirmation leaves it on, and only confirming
        // turns it off.
        assertTrue(notice.isChecked());
        notice.performClick();
        assertTrue(dialogShows("关闭通知后您将不能及时接收消息,确定要关闭吗？"));
        clickInDialog("取消");
        assertTrue(notice.isChecked());
        assertFalse(dialogShows("关闭通知后您将不能及时接收消息,确定要关闭吗？"));
        notice.performClick();
        clickInDialog("确定");
        assertFalse(notice.isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // 1536 bytes is 1.5 × 1024, so the settings screen must show 1.50KB.
        File cached = new File(context().getCacheDir(), "pages/p1.bin");
        cached.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        SettingsActivity settings = openSettings();
        TextView size = settings.findViewById(R.id.app_cache);
        assertEquals("1.50KB", size.getText().toString());
        settings.findViewById(R.id.rl_app_cache).performClick();
        // The files are gone as soon as the tap returns, but the label and the toast are updated
        // later, so the main looper is run forward one second before they are checked.
        assertEquals(0, context().getCacheDir().listFiles().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.00B", size.getText().toString());
        assertEquals("缓存清理完成！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        SettingsActivity settings = openSettings();
        String sn = prefs().getString("userSn", "");
        // The session number is accepted ("0") before logout and reported as "1011" afterwards, so
        // logout ends it on the server, not only on the device.
        assertEquals("0", codeFor(sn));
        settings.findViewById(R.id.login_out).performClick();
        waitUntil(settings::isFinishing);
        assertTrue(prefs().getAll().isEmpty());
        follow(settings, LoginActivity.class);
        assertEquals("1011", codeFor(sn));
    }

    @Test
    public void logOutOfAStaleSession() {
        SettingsActivity settings = openSettings();
        store.newSession("1"); // logged in on another device: "2013", the user stays
        settings.findViewById(R.id.login_out).performClick();
        // A "2013" reply keeps the user on the settings screen with the session stored and nothing
        // started.
        waitUntil(() -> "账号已在其他设备登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
        assertFalse(prefs().getString("userSn", "").isEmpty());
        assertNull(shadowOf(settings).getNextStartedActivity());

        prefs().edit().putString("userSn", "forgotten").commit(); // "1011" counts as logged out
        settings.findViewById(R.id.login_out).performClick();
        // With "1011" the logout still goes through: the preferences are cleared and the login
        // screen is started.
        waitUntil(settings::isFinishing);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
