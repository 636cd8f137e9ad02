/*
 * Drives the pay screens under Robolectric, each test signed in as admin first. It covers the
 * paged pay list with its three type tabs and the detail screen's action rows: confirm, cash,
 * delete, and other pay through a form screen. It also checks refusals when the order's state or
 * the user's role rules a button out. Tests set up states by changing rows of the test store
 * directly, act through the screens, and then check both what was shown (row counts, texts,
 * toasts) and what the store's "pays" rows now hold. Replies arrive asynchronously, so every check
 * after an action waits with waitUntil.
 */
package com.mirefen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirefen.AppTest;
import com.mirefen.oa.AutoActivity;
import com.mirefen.oa.PayActivity;
import com.mirefen.oa.PayDetailActivity;
import com.mirefen.oa.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /**
     * Runs before each test; buttonsFollowStateAndRole builds on this login and then changes the
     * stored role of user 1.
     */
    @Before
    public void logIn() {
        loginAsAdmin();
    }

    // ---- helpers ----

    private PayDetailActivity openDetail(String payId) {
        PayDetailActivity d = launch(PayDetailActivity.class, new Intent().putExtra("id", payId));
        waitUntil(() -> rows(d, R.id.auths) > 0);
        return d;
    }

    /**
     * The action buttons are rows of the auths list, found by their text, not fixed views.
     */
    private void pressAuth(Activity a, String name) {
        tapRow(a.findViewById(R.id.auths), name);
    }

    /**
     * Returns the stored row itself: staleActionIsRefused changes an order's status through it.
     * Call it again after an action rather than keeping an old result; it gives null once the
     * order is deleted.
     */
    private JsonObject pay(String id) {
        return store.find("pays", "pay_id", id);
    }

    // ---- jobs ----

    @Test
    public void listTabsArePaged() {
        // The first page shows 10 rows.
        PayActivity list = launch(PayActivity.class, new Intent().putExtra("s", new String[]{"8", "1"}));
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 10);
        // The pay list offers no sub-title action, so it must stay hidden.
        assertEquals(View.GONE, list.getSubTitle().getVisibility());
        assertNotNull(findText(list.getWindow().getDecorView(), "编号：ZF20240313001"));
        assertNotNull(findText(list.getWindow().getDecorView(), "类型：微信扫码支付"));
        // A pull with false adds the next page: 10 rows plus 3 gives 13.
        pull(list.findViewById(R.id.pay_refreshLayout), false);
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 13);
        // Returning to the screen reloads from page 1, dropping the appended rows.
        comeBack(list);   // back from a row: page 1 alone again
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 10);

        // The type1 tab shows 8 rows and none of them is 已完成.
        list.findViewById(R.id.type1).performClick();
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 8);
        assertNull(findText(list.getWindow().getDecorView(), "状态：已完成"));
        // The type2 tab shows 5 rows, including ZF20240311001 but no 待支付 order.
        list.findViewById(R.id.type2).performClick();
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 5);
        assertNotNull(findText(list.getWindow().getDecorView(), "编号：ZF20240311001"));
        assertNull(findText(list.getWindow().getDecorView(), "状态：待支付"));
        // Back on type0 the full first page of 10 comes back.
        list.findViewById(R.id.type0).performClick();
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 10);
    }

    @Test
    public void pagingAsksForAFailedPageAgainAndGoesOnAfterAnEndedTab() throws Exception {
        PayActivity list = launch(PayActivity.class, new Intent().putExtra("s", new String[]{"8", "1"}));
        View layout = list.findViewById(R.id.pay_refreshLayout);
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 10);
        // Shared check for the pay_list call: the page that fails must be requested again, until
        // the list reaches 13 rows.
        failedPageIsAskedForAgain(list, R.id.pay_refreshLayout, R.id.pay_recyclerView, "pay_list", 13);
        list.findViewById(R.id.type2).performClick();
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 5);
        // The 5-row type2 tab has no further page; settle lets any request the pull made finish
        // before the tab changes.
        pull(layout, false);   // past pa: nothing more on this tab
        settle();
        // Switching tabs must reset paging, so after the ended type2 tab a pull on type0 still
        // loads its page 2 (10 to 13).
        list.findViewById(R.id.type0).performClick();
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 10);
        pull(layout, false);
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 13);
    }

    @Test
    public void detailShowsWeChatPayAndConfirms() {
        PayActivity list = launch(PayActivity.class, new Intent().putExtra("s", new String[]{"8", "1"}));
        waitUntil(() -> rows(list, R.id.pay_recyclerView) == 10);
        tapRow(list.getWindow().getDecorView(), "编号：ZF20240313001");
        PayDetailActivity d = follow(list, PayDetailActivity.class);
        // Order 13 is a WeChat scan pay of 1000元 awaiting confirmation, with exactly one action
        // row.
        waitUntil(() -> rows(d, R.id.auths) == 1 && "1000元".equals(((TextView) d.findViewById(R.id.price)).getText().toString()));
        assertEquals("微信扫码支付", ((TextView) d.findViewById(R.id.type)).getText().toString());
        assertEquals("待确认", ((TextView) d.findViewById(R.id.status_name)).getText().toString());
        // The complete-time row stays hidden until an order is finished; compare the finished
        // order at the end of buttonsFollowStateAndRole.
        assertEquals(View.GONE, d.findViewById(R.id.ll_complete_time).getVisibility());
        pressAuth(d, "确认收款");
        waitUntil(d::isFinishing);
        assertEquals("确认收款成功！", ShadowToast.getTextOfLatestToast());
        // Confirming stores 已完成 together with a non-empty complete_time.
        assertEquals("已完成", pay("13").get("status_name").getAsString());
        assertFalse(pay("13").get("complete_time").getAsString().isEmpty());
    }

    @Test
    public void cashPayIsConfirmedWithTheAmount() {
        PayDetailActivity d = openDetail("12");
        waitUntil(() -> "1300元".equals(((TextView) d.findViewById(R.id.price)).getText().toString()));
        pressAuth(d, "现金支付");
        // The cash dialog names the amount due, here 1300元 for order 12.
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "请将现金1300元交给财务人员"));
        clickInDialog("取消");
        settle();
        // Cancel sends nothing: the order is still 待支付.
        assertEquals("待支付", pay("12").get("status_name").getAsString());
        pressAuth(d, "现金支付");
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertEquals("待确认", pay("12").get("status_name").getAsString());
        // Cash payment moves the order to 待确认 and stores type "0"; other pay below stores "2".
        assertEquals("0", pay("12").get("type").getAsString());
    }

    @Test
    public void deleteIsConfirmedAndClosesTheScreen() {
        PayDetailActivity d = openDetail("9");
        pressAuth(d, "删除");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确认删除支付订单？"));
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // The deleted order is gone from the store.
        assertNull(pay("9"));
    }

    @Test
    public void otherPayGoesThroughTheAppendRows() {
        PayDetailActivity d = openDetail("8");
        pressAuth(d, "其他方式支付");
        AutoActivity auto = follow(d, AutoActivity.class);
        List<EditText> fields = editTexts(auto.findViewById(R.id.auto_layout));
        // The other-pay form has two fields: the amount received, then a remark.
        assertEquals(2, fields.size());
        fields.get(0).setText(" 600 ");
        auto.getSubTitle().performClick();
        // The padded " 600 " is refused with this toast; the screen stays and the order stays 待支付.
        // 700 is accepted on the next try.
        waitUntil(() -> "实收金额与应付金额不符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auto.isFinishing());
        assertEquals("待支付", pay("8").get("status_name").getAsString());

        fields.get(0).setText("700");
        fields.get(1).setText("转账 尾号1234");
        auto.getSubTitle().performClick();
        waitUntil(auto::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("待确认", pay("8").get("status_name").getAsString());
        assertEquals("2", pay("8").get("type").getAsString());
        // The remark field's text is stored unchanged as the order's remark.
        assertEquals("转账 尾号1234", pay("8").get("remark").getAsString());
    }

    // ---- rules ----

    /** A button pressed after the order moved on is refused with the server's msg; the screen stays. */
    @Test
    public void staleActionIsRefused() {
        PayDetailActivity d = openDetail("12");
        // Finishing the order behind the screen's back leaves its old buttons showing; each press
        // then gets the server's refusal message as a toast.
        pay("12").addProperty("status_name", "已完成");
        pressAuth(d, "删除");
        clickInDialog("确定");
        waitUntil(() -> "该支付订单不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(pay("12"));
        pressAuth(d, "现金支付");
        clickInDialog("确定");
        waitUntil(() -> "当前状态不能执行该操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
    }

    /** Finished orders offer no buttons; a role without the pay module gets none either. */
    @Test
    public void buttonsFollowStateAndRole() {
        // Order 1 is finished; settle lets late replies land before the action rows are counted as
        // zero.
        PayDetailActivity done = launch(PayDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> ((TextView) done.findViewById(R.id.status_name)).getText().length() > 0);
        settle();
        assertEquals(0, rows(done, R.id.auths));
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_complete_time).getVisibility());

        // Role 2 has no pay module, so even the open order 12 shows no buttons.
        store.find("users", "user_id", "1").addProperty("role_id", "2");
        PayDetailActivity open = launch(PayDetailActivity.class, new Intent().putExtra("id", "12"));
        waitUntil(() -> ((TextView) open.findViewById(R.id.status_name)).getText().length() > 0);
        settle();
        assertEquals(0, rows(open, R.id.auths));
    }
}
