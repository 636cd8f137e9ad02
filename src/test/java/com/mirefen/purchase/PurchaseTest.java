/*
 * Exercises the purchase flow through its screens. It covers the paged list with each row's
 * status, adding a purchase from the list, approving and then completing one with its history, and
 * editing and deleting. It also covers how the detail screen behaves when purchase_info replies
 * fail, and input that is refused. After acting, tests read the stored "purchases" row, often
 * packing several fields into one pipe-joined string with fields() so that a single assertion
 * shows them all. Replies are awaited with waitUntil; settle is used where a test must be sure
 * nothing more arrives.
 */
package com.mirefen.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirefen.AppTest;
import com.mirefen.oa.AddProcurementActivity;
import com.mirefen.oa.AutoActivity;
import com.mirefen.oa.HistoryRecords;
import com.mirefen.oa.ProcurementActivity;
import com.mirefen.oa.ProcurementDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.server.Call;
import com.mirefen.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTest {

    @Before
    public void logIn() {
        loginAsAdmin();
    }

    /**
     * Page 1 of the purchase list holds 10 rows.
     */
    private ProcurementActivity openList() {
        ProcurementActivity list = launch(ProcurementActivity.class, new Intent().putExtra("s", new String[]{"4", "1", "2"}));
        waitUntil(() -> rows(list, R.id.procurement_recyclerView) == 10);
        return list;
    }

    /**
     * Gives the status text of the row at position, or null while that row has no view holder, as
     * when it is scrolled off screen; this is why listPagesWithEachRowsStatus scrolls with toEnd
     * before reading row 12.
     */
    private static String statusAt(ProcurementActivity list, int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) list.findViewById(R.id.procurement_recyclerView))
                .findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Waits for a serial number longer than one character and, when button is non-null, for that
     * action row; pass null for a purchase expected to show no buttons.
     */
    private ProcurementDetailsActivity openDetail(String id, String button) {
        ProcurementDetailsActivity d = launch(ProcurementDetailsActivity.class, new Intent().putExtra("id", id));
        waitUntil(() -> text(d, R.id.serial_number).length() > 1
                && (button == null || findText(d.findViewById(R.id.auths), button) != null));
        return d;
    }

    /** Picks the factory once the whole factory list has arrived. */
    private void pickFactory(AddProcurementActivity add, String name) {
        // The factory list arrives asynchronously, so each attempt opens the picker; if the name
        // is missing it closes that dialog and reports false so waitUntil tries again from a
        // closed picker.
        waitUntil(() -> {
            add.findViewById(R.id.factory_id).performClick();
            TextView item = findText(latestDialog().getWindow().getDecorView(), name);
            if (item == null) {
                latestDialog().dismiss();
                return false;
            }
            item.performClick();
            return true;
        });
        assertEquals(name, text(add, R.id.factory_id));
    }

    /**
     * Joins Store.text of each key with a bar added only once the builder holds text; status_name
     * and verify_user_name give "已审核|管理员".
     */
    private static String fields(JsonObject row, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() == 0 ? "" : "|").append(Store.text(row, k));
        return b.toString();
    }

    @Test
    public void listPagesWithEachRowsStatus() {
        ProcurementActivity list = openList();
        waitUntil(() -> "待审核".equals(statusAt(list, 0)));
        // A pull with false appends page 2, from 10 rows to 13.
        pull(list.findViewById(R.id.procurement_refreshLayout), false);
        waitUntil(() -> rows(list, R.id.procurement_recyclerView) == 13);
        // Scrolling to the end gives row 12 a view holder so statusAt can read it.
        toEnd(list.findViewById(R.id.procurement_recyclerView));
        waitUntil(() -> "已完成".equals(statusAt(list, 12)));
        View last = ((RecyclerView) list.findViewById(R.id.procurement_recyclerView)).findViewHolderForAdapterPosition(12).itemView;
        // The tab characters are part of the row texts and must match exactly.
        assertNotNull(findText(last, "总价：1500\t元"));
        assertNotNull(findText(last, "编码：\tCG20240201001"));
        comeBack(list);   // back from a row: page 1 alone again
        waitUntil(() -> rows(list, R.id.procurement_recyclerView) == 10);
    }

    @Test
    public void addFromTheList() {
        ProcurementActivity list = openList();
        list.getSubTitle().performClick();
        AddProcurementActivity add = follow(list, AddProcurementActivity.class);
        assertEquals("添加采购", add.getToolbarTitle().getText().toString());
        pickFactory(add, "广州华测导航");
        type(add, R.id.count, "5");
        type(add, R.id.price, "12.5");
        type(add, R.id.remark, "加急");
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        // The new purchase gets id 14 after the 13 stored ones; all_price is 5 × 12.5 = 62.5, the
        // status starts at 待审核, and the initiator is user 1.
        assertEquals("2|2|5|12.5|62.5|加急|待审核|1", fields(store.find("purchases", "purchase_id", "14"),
                "factory_id", "device_type", "count", "price", "all_price", "remark", "status_name", "initiate_user_id"));
    }

    @Test
    public void plainAndAppendListActionsFinishAPurchaseWithItsHistory() {
        ProcurementDetailsActivity d = openDetail("13", "审核通过");
        // While unfinished, complete_time shows the placeholder text.
        assertEquals("\t广州华测导航", text(d, R.id.factory_name));
        assertEquals("\t当前未完成状态", text(d, R.id.complete_time));
        tapRow(d.findViewById(R.id.auths), "审核通过");
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        // Approval stores 已审核 and the approver's name.
        assertEquals("已审核|管理员", fields(store.find("purchases", "purchase_id", "13"), "status_name", "verify_user_name"));

        ProcurementDetailsActivity d2 = openDetail("13", "完成采购");
        // Once approved, the purchase offers no 修改 action.
        assertNull(findText(d2.findViewById(R.id.auths), "修改"));
        tapRow(d2.findViewById(R.id.auths), "完成采购");
        AutoActivity auto = follow(d2, AutoActivity.class);
        List<EditText> rows = editTexts(auto.findViewById(R.id.auto_layout));
        assertEquals(2, rows.size());
        // The arrival note is trimmed: " 全部到货 " is recorded as 全部到货 in the history entry checked
        // below.
        rows.get(0).setText(" 全部到货 ");
        rows.get(1).setText("1400");
        auto.getSubTitle().performClick();
        waitUntil(auto::isFinishing);
        JsonObject p = store.find("purchases", "purchase_id", "13");
        assertEquals("已完成", Store.text(p, "status_name"));

        // Null button because a finished purchase shows none; the wait is on complete_time losing
        // 未完成.
        ProcurementDetailsActivity d3 = openDetail("13", null);
        waitUntil(() -> !text(d3, R.id.complete_time).contains("未完成"));
        assertEquals(0, rows(d3, R.id.auths));
        d3.findViewById(R.id.history_records).performClick();
        HistoryRecords history = follow(d3, HistoryRecords.class);
        // Two history entries: the approval and the completion, whose reason joins both form
        // fields.
        waitUntil(() -> rows(history, R.id.history_records_recyclerView) == 2);
        View h = history.findViewById(R.id.history_records_recyclerView);
        assertNotNull(findText(h, "操作：审核通过"));
        assertNotNull(findText(h, "理由：到货说明：全部到货；实付金额：1400"));
    }

    @Test
    public void editAndDeleteFromTheDetail() {
        // device_type 1 is set so the edit form shows GPS; saving count 3 at price 500 stores
        // all_price 1500.
        store.find("purchases", "purchase_id", "12").addProperty("device_type", "1");
        ProcurementDetailsActivity d = openDetail("12", "修改");
        tapRow(d.findViewById(R.id.auths), "修改");
        AddProcurementActivity edit = follow(d, AddProcurementActivity.class);
        assertEquals("采购编辑", edit.getToolbarTitle().getText().toString());
        assertEquals("深圳北斗星通|2|500|GPS", text(edit, R.id.factory_id) + "|" + text(edit, R.id.count) + "|"
                + text(edit, R.id.price) + "|" + text(edit, R.id.device_type));
        type(edit, R.id.count, "3");
        edit.getSubTitle().performClick();
        waitUntil(edit::isFinishing);
        // The factory shown as 深圳北斗星通 is stored as factory_id 1 and keeps it after the edit.
        assertEquals("1|3|1500|1", fields(store.find("purchases", "purchase_id", "12"), "factory_id", "count", "all_price", "device_type"));

        ProcurementDetailsActivity d2 = openDetail("11", "删除");
        tapRow(d2.findViewById(R.id.auths), "删除");
        clickInDialog("确定");
        waitUntil(d2::isFinishing);
        assertNull(store.find("purchases", "purchase_id", "11"));
    }

    @Test
    public void withoutItsDetailsAPurchaseIsNotEditedButItsStepsOpen() throws Exception {
        // Collects purchase_info calls; the waits check that each detail screen made exactly one
        // before the buttons are pressed.
        List<Call> infos = serverCalls("purchase_info", 2, false);
        ProcurementDetailsActivity d = launch(ProcurementDetailsActivity.class, new Intent().putExtra("id", "12"));
        waitUntil(() -> findText(d.findViewById(R.id.auths), "修改") != null && infos.size() == 1);
        settle();
        tapRow(d.findViewById(R.id.auths), "修改");
        // Without the purchase's details, 修改 starts no screen.
        assertNull(shadowOf(d).getNextStartedActivity());
        ProcurementDetailsActivity d2 = launch(ProcurementDetailsActivity.class, new Intent().putExtra("id", "4"));
        waitUntil(() -> findText(d2.findViewById(R.id.auths), "完成采购") != null && infos.size() == 2);
        settle();
        tapRow(d2.findViewById(R.id.auths), "完成采购");
        // 完成采购 still opens the form, passing the purchase id 4 from the screen's intent.
        assertEquals("4", follow(d2, AutoActivity.class).getIntent().getStringExtra("purchase_id"));
    }

    @Test
    public void refusalsKeepTheScreenOpen() {
        // a filled price row after it does not let an empty required row through
        ProcurementDetailsActivity d = openDetail("4", "完成采购");
        // Only the second, price field is filled, so the empty first field is refused by the app
        // itself.
        tapRow(d.findViewById(R.id.auths), "完成采购");
        AutoActivity auto = follow(d, AutoActivity.class);
        editTexts(auto.findViewById(R.id.auto_layout)).get(1).setText("100");
        auto.getSubTitle().performClick();
        settle();   // nothing is sent, so no reply of the server's replaces the app's toast
        assertEquals("请填写必填项！", ShadowToast.getTextOfLatestToast());
        assertFalse(auto.isFinishing());
        // Purchase 4 keeps its 已审核 status.
        assertEquals("已审核", Store.text(store.find("purchases", "purchase_id", "4"), "status_name"));
        // a purchase needs a factory and a positive count
        AddProcurementActivity add = launch(AddProcurementActivity.class, new Intent());
        // No factory picked yet, so the save is refused with 请选择厂家.
        type(add, R.id.count, "5");
        type(add, R.id.price, "10");
        add.getSubTitle().performClick();
        waitUntil(() -> "请选择厂家".equals(ShadowToast.getTextOfLatestToast()));
        pickFactory(add, "深圳北斗星通");
        // A count of 0 is refused with 数量或单价无效.
        type(add, R.id.count, "0");
        add.getSubTitle().performClick();
        waitUntil(() -> "数量或单价无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // Still 13 purchases: none of the refused saves added a row.
        assertEquals(13, store.table("purchases").size());
    }
}
