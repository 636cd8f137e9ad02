/*
 * Robolectric tests that drive MainActivity and its tabs against the test server, whose tables the
 * inherited `store` holds. Each test seeds or clears tables first, logs in through loginAsAdmin or
 * a session made by store.newSession, and only then launches the screen. It then waits until the
 * server's replies have filled rows, counters and the badge. The row helper lays a RecyclerView
 * out at a fixed width so that view holders exist, and get fetches a URL over HttpURLConnection.
 * assertStarted and assertWebPage check the next intent the screen started. add and clearTasks
 * shape the setups, purchases and pays tables that the counters and backlog read.
 */
package com.mirefen.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.mirefen.AppTest;
import com.mirefen.oa.ClientActivity;
import com.mirefen.oa.EquipmentActivity;
import com.mirefen.oa.FactoryActivity;
import com.mirefen.oa.InstallActivity;
import com.mirefen.oa.InstallDetailsActivity;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.MainActivity;
import com.mirefen.oa.PayActivity;
import com.mirefen.oa.PayDetailActivity;
import com.mirefen.oa.ProcurementActivity;
import com.mirefen.oa.ProcurementDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.RoleActivity;
import com.mirefen.oa.StorageActivity;
import com.mirefen.oa.UserActivity;
import com.mirefen.oa.WebViewActivity;
import com.mirefen.server.ApiServer;
import com.mirefen.server.Call;
import com.mirefen.tools.BaseAppCompatActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tabs; the home tab (counters, ad banner, module grid, backlog), news and messages. */
public class HomeTest extends AppTest {

    // ---- helpers ----

    private MainActivity launchMain() {
        // Logging in must come before launch, so the screen starts with a session;
        // anEndedSessionSendsHomeToLogin shows the other path.
        loginAsAdmin();
        return launch(MainActivity.class, new Intent());
    }

    /** The row's view, after laying the whole list out. */
    static View row(Activity a, int recycler, int position) {
        RecyclerView rv = a.findViewById(recycler);
        // The width is exact and the height unspecified, so the list is measured to its full
        // height and every row is bound, not only those that fit a screen; otherwise
        // findViewHolderForAdapterPosition could return null for a later position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        // There is no null check, so a position past the adapter's count fails here with a
        // NullPointerException rather than an assertion message.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** GETs the URL from the server: its body as UTF-8 text; type[0] gets its content type. */
    static String get(String url, String[] type) throws Exception {
        // getInputStream throws an IOException for an HTTP error status, so a missing file fails
        // the test instead of yielding an error body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // type is an out-parameter of at least one element; the content type is stored before
            // the body is read.
            type[0] = c.getContentType();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The started intent's class and its "id" extra, checked. */
    static void assertStarted(Activity from, Class<?> type, String id) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call consumes
        // one start; with none left it returns null, and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // A null id skips the extra check, as for the LoginActivity start, which carries no id.
        if (id != null) assertEquals(id, next.getStringExtra("id"));
    }

    /** The WebViewActivity started last shows the title and loads the URL, whose page holds the text. */
    void assertWebPage(Activity from, String title, String text) throws Exception {
        WebViewActivity web = follow(from, WebViewActivity.class);
        assertEquals(title, web.getToolbarTitle().getText().toString());
        // Robolectric's WebView renders nothing and only records the URL, so the page is checked
        // by fetching that URL again below.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        String[] type = new String[1];
        String html = get(url, type);
        assertTrue(type[0].startsWith("text/html"));
        // Title and text must both appear in the same served page.
        assertTrue(html.contains(title) && html.contains(text));
    }

    /**
     * kv alternates keys and values, so add("pays", "pay_id", "1", "price", "99.5") appends
     * {"pay_id":"1","price":"99.5"}; an odd length throws at kv[i + 1]. All values are stored as
     * JSON strings.
     */
    private JsonObject add(String table, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        store.table(table).add(o);
        return o;
    }

    /**
     * Only the three task tables are emptied; ads, roles, messages and users keep their seeded
     * rows.
     */
    private void clearTasks() {
        store.table("setups").clear();
        store.table("purchases").clear();
        store.table("pays").clear();
    }

    // ---- jobs ----

    @Test
    public void tabsSwitchPagesAndTitle() {
        MainActivity main = launchMain();
        ViewPager pager = main.findViewById(R.id.vp_main);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // items, titles and pages are parallel arrays: activity goes to page 1, message to 2, my
        // to 3 and home to 0; home is last, so the return to page 0 from another page is checked
        // too.
        int[] items = {R.id.navigation_activity, R.id.navigation_message, R.id.navigation_my, R.id.navigation_home};
        int[] titles = {R.string.title_activity, R.string.title_message, R.string.title_my, R.string.title_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(main.getString(titles[i]), main.getToolbarTitle().getText().toString());
        }
        // The opposite direction: paging the ViewPager must select the matching navigation item.
        pager.setCurrentItem(2);
        assertEquals(R.id.navigation_message, nav.getSelectedItemId());
    }

    @Test
    public void countersCountTheUsersFinishedAndOpenTasks() {
        clearTasks();
        // These rows belong to user 1, the admin, in different ways: setup 1 is open and set up by
        // them, setup 2 is finished and verified by them, and setup 3 is user 2's on both roles.
        add("setups", "setup_id", "1", "setup_user_id", "1", "complete_time", "");
        add("setups", "setup_id", "2", "verify_user_id", "1", "complete_time", "2024-05-02 10:00:00");
        add("setups", "setup_id", "3", "setup_user_id", "2", "verify_user_id", "2", "complete_time", "");
        add("purchases", "purchase_id", "1", "initiate_user_id", "1", "complete_time", "");
        add("purchases", "purchase_id", "2", "initiate_user_id", "2", "complete_time", "2024-05-02 10:00:00");
        // Pays have no user field and follow their setup_id. The expected counters below follow
        // from that. Open tasks are setup 1, purchase 1 and pay 3, giving 3. Finished tasks are
        // setup 2, pay 1 and pay 2, giving 3. The total is 99.5 + 20 = 119.5. Pay 4, on user 2's
        // setup 3, is left out, and so is pay 3, which is still open.
        add("pays", "pay_id", "1", "setup_id", "1", "price", "99.5", "complete_time", "2024-05-03 10:00:00");
        add("pays", "pay_id", "2", "setup_id", "2", "price", "20", "complete_time", "2024-05-03 10:00:00");
        add("pays", "pay_id", "3", "setup_id", "1", "price", "7", "complete_time", "");
        add("pays", "pay_id", "4", "setup_id", "3", "price", "1000", "complete_time", "2024-05-03 10:00:00");
        MainActivity main = launchMain();
        waitUntil(() -> "未完成任务：3".equals(text(main, R.id.tv_task_un_count)));
        assertEquals("已完成任务：3", text(main, R.id.tv_task_complete_count));
        assertEquals("总结算金额：119.5\t元", text(main, R.id.tv_price_complete));
        // The backlog lists the three open tasks.
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 3);
    }

    @Test
    public void anEndedSessionSendsHomeToLogin() {
        // Launched without loginAsAdmin, so there is no session: the server's reply is shown as a
        // toast, LoginActivity is started, and the counter keeps its zero text.
        MainActivity main = launch(MainActivity.class, new Intent());
        waitUntil(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertStarted(main, LoginActivity.class, null);
        assertEquals("未完成任务：0", text(main, R.id.tv_task_un_count));
    }

    @Test
    public void adBannerOpensItsPage() throws Exception {
        MainActivity main = launchMain();
        waitUntil(() -> "北斗定位终端限时优惠".equals(text(main, R.id.ad_info_title)));
        String[] type = new String[1];
        get(ApiServer.get().baseUrl() + "/files/" + store.table("ads").get(0).get("img").getAsString(), type);
        assertEquals("image/png", type[0]);
        // The banner opens a WebViewActivity with the ad's title, whose served page must hold that
        // title and the offer text.
        main.findViewById(R.id.rl_ad_info).performClick();
        assertWebPage(main, "北斗定位终端限时优惠", "九折优惠");
    }

    @Test
    public void moduleGridOpensEachListWithItsRights() {
        MainActivity main = launchMain();
        // The admin's role has nine modules, one grid cell each.
        waitUntil(() -> rows(main, R.id.gv_home_recyclerView) == 9);
        Class<?>[] screens = {InstallActivity.class, EquipmentActivity.class, StorageActivity.class, ProcurementActivity.class,
                FactoryActivity.class, RoleActivity.class, UserActivity.class, PayActivity.class, ClientActivity.class};
        // The expected subtitle per screen, in the same order as screens; null marks Role and Pay,
        // whose subtitle must be hidden.
        String[] add = {"添加", "扫一扫", "添加", "添加", "添加", null, "添加", null, "添加"};
        for (int i = 0; i < 9; i++) {
            View cell = row(main, R.id.gv_home_recyclerView, i);
            cell.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The "s" extra is the module's rights: role 1's modules entry i split on commas,
            // whose first element is the module number i + 1. An entry "1,1,2", for example,
            // arrives as {"1", "1", "2"}.
            String[] s = next.getStringArrayExtra("s");
            assertEquals(String.valueOf(i + 1), s[0]);
            assertArrayEquals(store.find("roles", "role_id", "1").getAsJsonArray("modules").get(i).getAsString().split(","), s);
            @SuppressWarnings("unchecked")
            BaseAppCompatActivity list = launch((Class<BaseAppCompatActivity>) screens[i], next);
            TextView sub = list.getSubTitle();
            if (add[i] == null) assertEquals(View.GONE, sub.getVisibility());
            else assertEquals(add[i], sub.getText().toString());
        }
    }

    @Test
    public void backlogPagesAndOpensDetails() {
        clearTasks();
        for (int i = 1; i <= 12; i++) {
            // i % 3 spreads the twelve tasks over the three tables: 3, 6, 9 and 12 go to setups,
            // 1, 4, 7 and 10 to purchases, and 2, 5, 8 and 11 to pays.
            String[] m = i % 3 == 0 ? new String[]{"setups", "setup_id", "setup_user_id"}
                    : i % 3 == 1 ? new String[]{"purchases", "purchase_id", "initiate_user_id"} : new String[]{"pays", "pay_id", "setup_id"};
            // Pays point at setup_id 3, which is set up by user 1, so the pays count for the
            // admin; the other rows name user 1 directly. create_time day i makes higher ids
            // newer.
            add(m[0], m[1], String.valueOf(i), m[2], m[0].equals("pays") ? "3" : "1", "serial_number", "SN" + i,
                    "create_time", String.format("2024-06-%02d 10:00:00", i), "complete_time", "");
        }
        MainActivity main = launchMain();
        View layout = main.findViewById(R.id.home_refreshLayout);
        // Page 1 holds ten rows, newest first: SN12 down to SN3.
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 10);
        settle();   // page 1 is asked for twice, from onCreateView and onResume
        assertEquals("编号:\t SN12", ((TextView) row(main, R.id.home_recyclerView, 0).findViewById(R.id.code)).getText().toString());
        NestedScrollView scroll = (NestedScrollView) main.findViewById(R.id.home_recyclerView).getParent().getParent();
        // pull with false asks for the next page and brings the last two rows; the second pull
        // finds nothing more and leaves 12.
        pull(layout, false);
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 12);
        pull(layout, false);
        settle();
        assertEquals(12, rows(main, R.id.home_recyclerView));

        scroll.scrollTo(0, 0);
        // Setup 13 is the newest task, so a refresh with true must bring page 1 back to ten rows
        // with SN13 on top.
        add("setups", "setup_id", "13", "setup_user_id", "1", "serial_number", "SN13", "create_time", "2024-06-13 10:00:00", "complete_time", "");
        pull(layout, true);
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 10
                && "编号:\t SN13".equals(((TextView) row(main, R.id.home_recyclerView, 0).findViewById(R.id.code)).getText().toString()));
        // Rows 0 to 3 are ids 13, 12, 11 and 10. Ids 13 and 12 are setups, 11 is a pay and 10 is a
        // purchase, so each table opens its own detail screen with the row's id.
        row(main, R.id.home_recyclerView, 0).performClick();
        assertStarted(main, InstallDetailsActivity.class, "13");
        row(main, R.id.home_recyclerView, 1).performClick();
        assertStarted(main, InstallDetailsActivity.class, "12");
        row(main, R.id.home_recyclerView, 2).performClick();
        assertStarted(main, PayDetailActivity.class, "11");
        row(main, R.id.home_recyclerView, 3).performClick();
        assertStarted(main, ProcurementDetailsActivity.class, "10");
        // Each click started exactly one screen; nothing is left in the queue.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backlogAsksForAFailedPageAgainAndReloadsPageOneOnReturn() throws Exception {
        clearTasks();
        for (int i = 1; i <= 12; i++) {
            add("setups", "setup_id", String.valueOf(i), "setup_user_id", "1", "serial_number", "SN" + i,
                    "create_time", String.format("2024-06-%02d 10:00:00", i), "complete_time", "");
        }
        loginAsAdmin();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = c.get();
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 10);
        settle();   // page 1 is asked for twice, from onCreateView and onResume
        failedPageIsAskedForAgain(main, R.id.home_refreshLayout, R.id.home_recyclerView, "home_list", 12);
        // Pausing and resuming brings the list back to the first ten rows after the earlier
        // paging.
        c.pause().resume();
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 10);
        settle();
        assertEquals(10, rows(main, R.id.home_recyclerView));
    }

    @Test
    public void repliesThatArriveAfterTheMainScreenClosedAreLetGo() throws Exception {
        loginAsAdmin();
        List<Call> news = serverCalls("news_list", 2, false);
        // The screen is built and destroyed inside this block; afterwards the test waits for both
        // news_list calls and lets their replies arrive at a destroyed screen, and passes if
        // nothing throws.
        synchronized (store) {   // the server answers nothing until the screen has closed
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup().pause().stop().destroy();
        }
        waitUntil(() -> news.size() == 2);
        settle();
    }

    @Test
    public void aScreenMadeAgainLeavesTheMessagesToItsOwnTab() throws Exception {
        loginAsAdmin();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitUntil(() -> rows(c.get(), R.id.message_recyclerView) == 10);
        // After recreate, the new instance must load its own message list and badge again.
        c.recreate();
        MainActivity main = c.get();
        TextView badge = main.findViewById(R.id.mark);
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 10 && "5".equals(badge.getText().toString()));
        settle();
        // Calls are recorded only from here on, after settle, so the single message_unread call
        // counted below comes from the tap alone.
        List<Call> unread = serverCalls("message_unread", 0, false);
        row(main, R.id.message_recyclerView, 0).performClick();
        waitUntil(() -> "4".equals(badge.getText().toString()));
        settle();
        assertEquals(1, unread.size());
    }

    @Test
    public void aPricedTaskShowsItsPriceInARowThatHidItBefore() {
        clearTasks();
        add("setups", "setup_id", "1", "setup_user_id", "1", "serial_number", "SN1", "create_time", "2024-06-01 10:00:00", "complete_time", "");
        MainActivity main = launchMain();
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 1);
        // A setup row without a price hides the money view.
        assertEquals(View.GONE, row(main, R.id.home_recyclerView, 0).findViewById(R.id.money).getVisibility());
        // The purchase with all_price 300 is newer, so after the refresh it lands in row 0, a view
        // that may have been bound before with money hidden; its money view must be made visible
        // again.
        add("purchases", "purchase_id", "2", "initiate_user_id", "1", "serial_number", "SN2", "all_price", "300",
                "create_time", "2024-06-02 10:00:00", "complete_time", "");
        pull(main.findViewById(R.id.home_refreshLayout), true);
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 2);
        View top = row(main, R.id.home_recyclerView, 0);
        assertEquals("价格: \t300元", text(top, R.id.money));
        assertEquals(View.VISIBLE, top.findViewById(R.id.money).getVisibility());
    }

    @Test
    public void newsPagesAndOpensItsPage() throws Exception {
        MainActivity main = launchMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_activity);
        View layout = main.findViewById(R.id.activity_refreshLayout);
        // Thirteen news items: ten on page 1, three on page 2, and a third pull finds nothing.
        waitUntil(() -> rows(main, R.id.activity_recyclerView) == 10);
        settle();   // page 1 is asked for twice, from onStart and onResume
        pull(layout, false);
        waitUntil(() -> rows(main, R.id.activity_recyclerView) == 13);
        pull(layout, false);
        settle();
        assertEquals(13, rows(main, R.id.activity_recyclerView));
        View first = row(main, R.id.activity_recyclerView, 0);
        assertEquals("设备保修政策", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.performClick();
        assertWebPage(main, "设备保修政策", "联系电话");
    }

    /**
     * A visible flag view marks a message row as unread.
     */
    private static boolean unread(MainActivity main, int position) {
        return row(main, R.id.message_recyclerView, position).findViewById(R.id.flag).getVisibility() == View.VISIBLE;
    }

    private String readFlag(String id) {
        return store.find("messages", "message_id", id).get("read_flag").getAsString();
    }

    @Test
    public void tappingAMessageMarksItReadAndUpdatesTheBadge() {
        MainActivity main = launchMain();
        TextView badge = main.findViewById(R.id.mark);
        // The badge counts unread messages on the server, not only the shown rows. Rows 0 to 3
        // (ids 12 to 9) and id 2, which is on page 2, make 5.
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 10 && "5".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(unread(main, 0) && unread(main, 3) && !unread(main, 4));
        row(main, R.id.message_recyclerView, 0).performClick();
        waitUntil(() -> "4".equals(badge.getText().toString()));
        // Row 0 is message 12; tapping it lowers the badge to 4 and sets its read_flag to "1".
        assertEquals("1", readFlag("12"));
        assertTrue(!unread(main, 0) && unread(main, 1));
        pull(main.findViewById(R.id.message_refreshLayout), false);
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 12);
        // Row 10 is message 2, still unread, and row 11 is message 1, already read.
        assertTrue(unread(main, 10) && !unread(main, 11));
        // Message 13 belongs to user 2 (see the last test), so the admin's taps leave it unread.
        assertEquals("0", readFlag("13"));
    }

    @Test
    public void messagesReloadFromPageOneWhenTheScreenComesBack() {
        loginAsAdmin();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = c.get();
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 10);
        settle();
        pull(main.findViewById(R.id.message_refreshLayout), false);
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 12);
        // A full stop and restart must reload page 1, dropping the second page that was loaded.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 10);
        settle();
        assertEquals(10, rows(main, R.id.message_recyclerView));
    }

    @Test
    public void draggingTheBadgeAwayReadsAllShownMessages() {
        MainActivity main = launchMain();
        TextView badge = main.findViewById(R.id.mark);
        waitUntil(() -> rows(main, R.id.message_recyclerView) == 10 && "5".equals(badge.getText().toString()));
        // Dropping the badge marks only the ten shown messages read: ids 9 to 12 change, but
        // message 2 is unread on page 2 and unseen, so the badge falls from 5 to 1. The drag also
        // switches to the messages page.
        drag(badge, 10, 10, 600, 600);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(main.getString(R.string.title_message), main.getToolbarTitle().getText().toString());
        waitUntil(() -> "1".equals(badge.getText().toString()));
        for (String id : new String[]{"9", "10", "11", "12"}) assertEquals("1", readFlag(id));
        assertEquals("0", readFlag("2"));
        assertTrue(!unread(main, 0) && !unread(main, 3));
    }

    // ---- branches ----

    @Test
    public void withoutAdOrTasksTheBannerIsInertAndTheBacklogEmpty() {
        clearTasks();
        store.table("ads").clear();
        MainActivity main = launchMain();
        waitUntil(() -> rows(main, R.id.gv_home_recyclerView) == 9);
        settle();
        assertEquals(0, rows(main, R.id.home_recyclerView));
        // With the ads table empty the title stays empty, and a click on the banner starts
        // nothing.
        assertEquals("", text(main, R.id.ad_info_title));
        main.findViewById(R.id.rl_ad_info).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        add("setups", "setup_id", "1", "setup_user_id", "1", "serial_number", "SN1", "create_time", "2024-06-01 10:00:00", "complete_time", "");
        pull(main.findViewById(R.id.home_refreshLayout), true);   // page 1 again, though the last total was 0
        waitUntil(() -> rows(main, R.id.home_recyclerView) == 1);
    }

    @Test
    public void anotherUserSeesTheirRolesModulesAndTheirMessages() {
        // User 2 is made active with an account, and a session for them is put straight into the
        // "userSn" preference in place of an admin login.
        JsonObject user = store.find("users", "user_id", "2");
        user.addProperty("status", "1");
        user.addProperty("account", "13900000002");
        prefs().edit()
                .putString("userSn", store.newSession("2")).commit();
        MainActivity main = launch(MainActivity.class, new Intent());
        TextView badge = main.findViewById(R.id.mark);
        // Their role has two modules and they have one unread message, message 13.
        waitUntil(() -> rows(main, R.id.gv_home_recyclerView) == 2 && rows(main, R.id.message_recyclerView) == 1
                && "1".equals(badge.getText().toString()));
        assertEquals("设备单", ((TextView) row(main, R.id.gv_home_recyclerView, 1).findViewById(R.id.gv_text)).getText().toString());
        row(main, R.id.gv_home_recyclerView, 0).performClick();
        InstallActivity installs = follow(main, InstallActivity.class);
        // The install list opened from their grid hides its subtitle, as their rights give no add.
        assertEquals(View.GONE, installs.getSubTitle().getVisibility());
        row(main, R.id.message_recyclerView, 0).performClick();
        // Reading their only message takes the badge to zero, which hides it; the admin's message
        // 12 stays unread.
        waitUntil(() -> badge.getVisibility() == View.GONE);
        assertEquals("1", readFlag("13"));
        assertEquals("0", readFlag("12"));
    }
}
