/*
 * Tests the user and role screens. It covers the paged user list with status labels, a retried
 * failed page, adding a user whose invitation code then registers an account, editing a user's
 * name and role, deleting a user, and reloading the role list. Tests seed extra users by copying
 * user 2 in the store, drive the screens, and read the "users" table back. pickRole polls the role
 * picker because its options come from a separate asynchronous reply.
 */
package com.mirefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirefen.AppTest;
import com.mirefen.oa.AddUserActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.RegisterActivity;
import com.mirefen.oa.RoleActivity;
import com.mirefen.oa.UserActivity;
import com.mirefen.oa.UserDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTest {

    @Before
    public void logIn() {
        loginAsAdmin();
    }

    /**
     * The stored row itself, or null after the user is deleted.
     */
    private JsonObject user(String id) {
        return store.find("users", "user_id", id);
    }

    /** Taps the role field until the picker lists the role (role_list answers asynchronously), then picks it. */
    private void pickRole(View field, String role) {
        waitUntil(() -> {
            field.performClick();
            return findText(latestDialog().getWindow().getDecorView(), role) != null;
        });
        // Picks from the latest dialog, the one whose list showed the role.
        clickInDialog(role);
    }

    /**
     * Waits for the exact number of action rows and a role name: user 1 shows one button, user 2
     * shows two.
     */
    private UserDetailActivity openDetail(String id, int buttons) {
        UserDetailActivity d = launch(UserDetailActivity.class, new Intent().putExtra("id", id));
        waitUntil(() -> rows(d, R.id.auths) == buttons && text(d, R.id.role_name).length() > 0);
        return d;
    }

    @Test
    public void userListIsPagedWithStatus() {
        // Adds users 3 to 12 as copies of user 2, each with its own id and invitation code; with
        // the two stored users that makes 12, so the list has pages of 10 and 2.
        for (int i = 3; i <= 12; i++) {
            JsonObject u = user("2").deepCopy();
            u.addProperty("user_id", String.valueOf(i));
            u.addProperty("invitation_code", "CODE" + i);
            store.table("users").add(u);
        }
        UserActivity list = launch(UserActivity.class, new Intent().putExtra("s", new String[]{"7", "1", "2"}));
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 10);
        // The list's sub-title action reads 添加 and opens the add screen.
        assertEquals("添加", list.getSubTitle().getText().toString());
        View root = list.getWindow().getDecorView();
        assertNotNull(findText(root, "状态：已启用"));
        assertNotNull(findText(root, "用户名：13800000000"));
        // Users of different states show different labels, 已启用 and 未激活.
        assertNotNull(findText(root, "状态：未激活"));
        assertNotNull(findText(root, "邀请码：INVITE01"));
        pull(list.findViewById(R.id.user_refreshLayout), false);
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 12);
        comeBack(list);   // back from a row: page 1 alone again
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 10);
    }

    @Test
    public void aFailedUserPageIsAskedForAgainAndAStatusShowsOnceKnown() throws Exception {
        for (int i = 3; i <= 12; i++) {
            JsonObject u = user("2").deepCopy();
            u.addProperty("user_id", String.valueOf(i));
            store.table("users").add(u);
        }
        // With status 9 the first row's status view is hidden rather than showing a label.
        user("1").addProperty("status", "9");   // a status the list does not know
        UserActivity list = launch(UserActivity.class, new Intent().putExtra("s", new String[]{"7", "1", "2"}));
        View layout = list.findViewById(R.id.user_refreshLayout);
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 10);
        // After the failed page is asked for again, the list holds all 12 users.
        failedPageIsAskedForAgain(list, R.id.user_refreshLayout, R.id.user_recyclerView, "user_list", 12);

        RecyclerView rv = list.findViewById(R.id.user_recyclerView);
        // Scrolling to the top gives row 0 a view holder to read.
        rv.scrollToPosition(0);
        settle();
        TextView status = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status);
        assertEquals(View.GONE, status.getVisibility());
        // Once the status becomes 1, a refreshing pull (true) rebinds the same row view to 状态：已启用
        // and makes it visible.
        user("1").addProperty("status", "1");
        pull(layout, true);
        waitUntil(() -> "状态：已启用".equals(status.getText().toString()));
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void addedUserGetsAnInvitationThatRegisters() {
        // Built with a controller so the test can later run the list through stop and restart.
        ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("s", new String[]{"7", "1", "2"})).setup();
        UserActivity list = c.get();
        // The store starts with two users.
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 2);
        list.getSubTitle().performClick();
        AddUserActivity add = follow(list, AddUserActivity.class);
        ((EditText) add.findViewById(R.id.name)).setText("小王");
        pickRole(add.findViewById(R.id.role_id), "安装员");
        assertEquals("安装员", text(add, R.id.role_id));
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());

        JsonObject created = user("3");
        // The new user gets id 3, status 0 and role_id 2 for 安装员, plus an invitation code used
        // below.
        assertEquals("0", created.get("status").getAsString());
        assertEquals("2", created.get("role_id").getAsString());
        String code = created.get("invitation_code").getAsString();
        // Stopping and restarting the list reloads it, now with 3 rows.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 3);
        ((RecyclerView) list.findViewById(R.id.user_recyclerView)).scrollToPosition(2);
        settle();
        assertNotNull(findText(list.getWindow().getDecorView(), "邀请码：" + code));
        assertNotNull(findText(list.getWindow().getDecorView(), "昵称：小王"));

        // Registering with the new code activates user 3, setting status 1 and the account to the
        // mobile number.
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        ((TextView) register.findViewById(R.id.mobile)).setText("13900000003");
        ((TextView) register.findViewById(R.id.password)).setText("abcdef");
        ((TextView) register.findViewById(R.id.repassword)).setText("abcdef");
        ((TextView) register.findViewById(R.id.invite_code)).setText(code);
        register.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", user("3").get("status").getAsString());
        assertEquals("13900000003", user("3").get("account").getAsString());
    }

    @Test
    public void addWithoutRoleWarnsAndSendsNothing() {
        AddUserActivity add = launch(AddUserActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.name)).setText("小王");
        add.getSubTitle().performClick();
        // The warning dialog shows at once, before any request.
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "请选择用户角色"));
        settle();
        // Still two users: nothing was sent.
        assertEquals(2, store.table("users").size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editNameAndRoleThenSave() {
        UserActivity list = launch(UserActivity.class, new Intent().putExtra("s", new String[]{"7", "1"}));
        waitUntil(() -> rows(list, R.id.user_recyclerView) == 2);
        tapRow(list.getWindow().getDecorView(), "邀请码：INVITE01");
        UserDetailActivity d = follow(list, UserDetailActivity.class);
        // User 2 is an 安装员, still 未激活, with two action rows.
        waitUntil(() -> rows(d, R.id.auths) == 2 && "安装员".equals(text(d, R.id.role_name)));
        assertEquals("未激活", text(d, R.id.status));
        tapRow(d.findViewById(R.id.auths), "修改");
        // 修改 turns the same screen into an editor, and its sub-title becomes 保存.
        assertEquals("保存", d.getSubTitle().getText().toString());
        ((EditText) d.findViewById(R.id.name)).setText("小张");
        pickRole(d.findViewById(R.id.role_name), "管理员");
        d.getSubTitle().performClick();
        waitUntil(d::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("小张", user("2").get("name").getAsString());
        // 管理员 is stored as role_id 1.
        assertEquals("1", user("2").get("role_id").getAsString());

        // Without a new pick role_id goes as null and the role stays; nobody may delete himself.
        UserDetailActivity self = openDetail("1", 1);
        tapRow(self.findViewById(R.id.auths), "修改");
        ((EditText) self.findViewById(R.id.name)).setText("老板");
        self.getSubTitle().performClick();
        waitUntil(self::isFinishing);
        assertEquals("老板", user("1").get("name").getAsString());
        assertEquals("1", user("1").get("role_id").getAsString());
    }

    @Test
    public void deleteIsConfirmedAndClosesTheScreen() {
        UserDetailActivity d = openDetail("2", 2);
        tapRow(d.findViewById(R.id.auths), "删除");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确认删除？"));
        // Cancel keeps the user.
        clickInDialog("取消");
        settle();
        assertNotNull(user("2"));
        tapRow(d.findViewById(R.id.auths), "删除");
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(user("2"));
    }

    @Test
    public void rolesAreListedAndPullDownReloads() {
        // Two stored roles at first; a copy of role 2 as role 3, 财务, is added behind the screen
        // and a refreshing pull shows 3 rows.
        RoleActivity roles = launch(RoleActivity.class, new Intent().putExtra("s", new String[]{"6", "1"}));
        waitUntil(() -> rows(roles, R.id.role_recyclerView) == 2);
        assertNotNull(findText(roles.getWindow().getDecorView(), "安装员"));
        JsonObject role = store.find("roles", "role_id", "2").deepCopy();
        role.addProperty("role_id", "3");
        role.addProperty("name", "财务");
        store.table("roles").add(role);
        pull(roles.findViewById(R.id.role_refreshLayout), true);
        waitUntil(() -> rows(roles, R.id.role_recyclerView) == 3);
        assertNotNull(findText(roles.getWindow().getDecorView(), "财务"));
    }
}
