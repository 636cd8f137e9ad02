/*
 * Drives the login and register screens through their widgets, as a user would, against the
 * store-backed server. The tests check the session saved in the "user" preferences, the local
 * field checks that stop a request, the server's refusal messages and registering with an
 * invitation code followed by a login.
 */
package com.mirefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;

import com.mirefen.AppTest;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.MainActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Each call launches a fresh login screen, types both fields and taps sign-in. It returns at
     * once, so callers wait for whatever outcome they expect.
     */
    private LoginActivity openLogin(String mobile, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((AutoCompleteTextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((AutoCompleteTextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void logInOpensMainAndKeepsTheSession() {
        LoginActivity login = openLogin("13800000000", "123456");
        // peek leaves the intent in place, so getNextStartedActivity below still finds and
        // consumes it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences user = context().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("管理员", user.getString("name", null));
        assertEquals("管理员", user.getString("roleName", null));
        assertEquals("", user.getString("headImg", null));
        assertEquals("13800000000", user.getString("userMobile", null));
        // The userSn kept in the preferences must map, in the store's sessions, to user "1".
        assertEquals("1", store.sessionUser(user.getString("userSn", "")));
    }

    @Test
    public void fieldErrorsSendNothing() {
        // Each case runs on its own screen and checks only the field that should fail. An empty
        // mobile and a ten-digit mobile give different errors, a single space counts as an empty
        // password, and a 13-character password is rejected.
        assertEquals(context().getString(R.string.error_mobile_isnull), errorOf(openLogin("", "123456"), R.id.mobile));
        assertEquals(context().getString(R.string.error_mobile), errorOf(openLogin("1380000000", "123456"), R.id.mobile));
        assertEquals(context().getString(R.string.error_password_isnull), errorOf(openLogin("13800000000", " "), R.id.password));
        LoginActivity tooLong = openLogin("13800000000", "1234567890123");
        assertEquals(context().getString(R.string.error_password), errorOf(tooLong, R.id.password));
        // settle() runs before the check, so a request that had gone out and succeeded would have
        // time to start the main screen and fail the assertion.
        settle();
        assertNull(shadowOf(tooLong).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = openLogin("13800000000", "654321");
        // The dialog shows the server's own message text, and its title is checked separately
        // below.
        waitUntil(() -> dialogShows("账号或密码错误"));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "登陆错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithTheInvitationThenLogIn() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        fillRegister(register, "13900000001", "abcdef", "abcdef", "INVITE01", "小王");
        // The success toast is the signal that registering has finished; follow then moves on to
        // the login screen.
        waitUntil(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
        follow(register, LoginActivity.class);
        LoginActivity login = openLogin("13900000001", "abcdef");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("小王", context().getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", null));
    }

    @Test
    public void registerRefusals() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        // Mismatched passwords are caught on the form and shown as an error on the repeat field.
        fillRegister(register, "13900000001", "abcdef", "abcdeg", "INVITE01", "");
        assertEquals("密码和重复密码不相同！", errorOf(register, R.id.repassword));
        fillRegister(register, "13900000001", "abcdef", "abcdef", "WRONG", "");
        // A wrong invitation code produces a dialog titled 提示, and the register form stays on
        // screen.
        waitUntil(() -> dialogShows("提示"));
        assertNotNull(findText(register.findViewById(R.id.login_form), "注册"));
        assertNull(shadowOf(register).getNextStartedActivity());
        // After the refusal, the status of user "2" in the store must still read "0".
        assertEquals("0", store.find("users", "user_id", "2").get("status").getAsString());
    }

    private void fillRegister(RegisterActivity a, String mobile, String pwd, String repeat, String code, String nick) {
        ((AutoCompleteTextView) a.findViewById(R.id.mobile)).setText(mobile);
        ((AutoCompleteTextView) a.findViewById(R.id.password)).setText(pwd);
        ((AutoCompleteTextView) a.findViewById(R.id.repassword)).setText(repeat);
        ((AutoCompleteTextView) a.findViewById(R.id.invite_code)).setText(code);
        ((AutoCompleteTextView) a.findViewById(R.id.nickname)).setText(nick);
        a.findViewById(R.id.sign_in_button).performClick();
    }

    /**
     * Returns null when the field has no error, so a passing field can be checked with assertNull.
     */
    private static String errorOf(android.app.Activity a, int id) {
        CharSequence error = ((AutoCompleteTextView) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
