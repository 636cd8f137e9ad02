/*
 * Robolectric tests drive the stock list, add, detail, edit and delete screens as the admin and
 * check the stock rows written into the shared store. They reuse DeviceTest's static helpers for
 * taps, scans, frames, picker polling and joined comparisons. list launches the stock list and
 * waits for page 1. detail opens a row of that list and waits for its fields and both buttons.
 * loadAll pulls until a given total is listed. Some tests open several detail screens from one
 * list activity, which stays open between them.
 */
package com.mirefen.device;

import static com.mirefen.device.DeviceTest.fields;
import static com.mirefen.device.DeviceTest.frames;
import static com.mirefen.device.DeviceTest.offers;
import static com.mirefen.device.DeviceTest.scan;
import static com.mirefen.device.DeviceTest.tap;
import static com.mirefen.device.DeviceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirefen.AppTest;
import com.mirefen.oa.AddStorageActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.StorageActivity;
import com.mirefen.oa.StorageDetailActivity;
import com.mirefen.ui.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Stock list, add, detail, edit, delete. */
public class StockTest extends AppTest {

    /**
     * Runs before every test, so each one starts logged in as admin.
     */
    @Before
    public void logIn() {
        loginAsAdmin();
    }

    private StorageActivity list(String... s) {
        StorageActivity a = launch(StorageActivity.class, new Intent().putExtra("s", s));
        // Waits for the first rows, because the list loads in the background.
        waitUntil(() -> rows(a, R.id.storage_recyclerView) > 0);
        return a;
    }

    /** Opens the row at this list position (rows are in table order) and waits for its details and buttons. */
    private StorageDetailActivity detail(StorageActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.storage_recyclerView);
        // Scrolling first and then running frames makes sure the row at this position has a view
        // holder to tap.
        rv.scrollToPosition(position);
        frames();
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
        StorageDetailActivity d = follow(a, StorageDetailActivity.class);
        // Waits for exactly two buttons (edit and delete), so this helper suits only screens
        // opened with the full grant.
        waitUntil(() -> !text(d, R.id.serial_number).isEmpty() && rows(d, R.id.auths) == 2);
        settle();   // the details load again once the whole purchase list is in
        return d;
    }

    private void loadAll(StorageActivity a, int total) {
        // A pull with false asks for the next page. The exact total must be reached: 14 rows as
        // seeded, or 13 after a delete.
        pull(a.findViewById(R.id.storage_refreshLayout), false);
        waitUntil(() -> rows(a, R.id.storage_recyclerView) == total);
    }

    // ---- stock list ----

    @Test
    public void stockListPagesAndShowsAddOnlyWithCreate() {
        StorageActivity a = list("3", "1", "2");
        // Page 1 shows 10 rows, and loading all shows 14. With only two entries in "s", the add
        // subtitle is hidden.
        assertEquals(10, rows(a, R.id.storage_recyclerView));
        assertTrue(a.getSubTitle().isShown());
        assertEquals("添加", a.getSubTitle().getText().toString());
        loadAll(a, 14);
        comeBack(a);   // back from a row: page 1 alone again
        waitUntil(() -> rows(a, R.id.storage_recyclerView) == 10);
        assertFalse(list("3", "1").getSubTitle().isShown());
    }

    @Test
    public void aFailedStockPageIsAskedForAgain() throws Exception {
        // Hands the shared check the refresh layout, the list, the storage_list call name and the
        // 14-row total.
        failedPageIsAskedForAgain(list("3", "1", "2"), R.id.storage_refreshLayout, R.id.storage_recyclerView, "storage_list", 14);
    }

    // ---- add stock ----

    @Test
    public void addStockForAPurchaseWithoutStock() {
        StorageActivity a = list("3", "1", "2");
        a.getSubTitle().performClick();
        AddStorageActivity add = follow(a, AddStorageActivity.class);
        // The expected label formats the purchase time through Utils.formatDate, the same
        // formatting the picker is checked against.
        String purchase3 = "编号:CG20240201003,时间:" + Utils.formatDate("2024-02-03 09:30:00") + ",数量:5";
        waitUntil(offers(add.findViewById(R.id.purchase_id), purchase3));
        clickInDialog(purchase3);
        add.findViewById(R.id.scan).performClick();
        scan(add, "BD25");   // a code shorter than 8 characters is kept whole
        assertEquals("BD25", text(add, R.id.device_number));
        add.findViewById(R.id.scan).performClick();
        scan(add, "BD250003ABCD");
        // A 12-character code keeps its first 8 characters: BD250003ABCD becomes BD250003.
        assertEquals("BD250003", text(add, R.id.device_number));
        ((EditText) add.findViewById(R.id.device_model)).setText("YT-N1");
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // The new row is found through purchase 3. Its count and count_all both equal 5, the
        // quantity in that purchase's label.
        JsonObject s = store.find("storages", "purchase_id", "3");
        assertEquals("1|2|YT-N1|BD250003|5|5",
                fields(s, "factory_id", "device_type", "device_model", "device_number", "count", "count_all"));
    }

    @Test
    public void addStockRefusals() {
        // With the purchases table emptied, the picker has nothing to offer and shows a notice
        // dialog instead.
        store.table("purchases").clear();
        StorageActivity a = list("3", "1", "2");
        a.getSubTitle().performClick();
        AddStorageActivity add = follow(a, AddStorageActivity.class);
        settle();
        add.findViewById(R.id.purchase_id).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "无未被关联采购单"));
        clickInDialog("确定");

        add.getSubTitle().performClick();   // no device number
        // Saving without a device number only sets the hint.
        assertEquals("请扫码/填写设备公共码", ((EditText) add.findViewById(R.id.device_number)).getHint().toString());
        ((EditText) add.findViewById(R.id.device_number)).setText("BD250009");
        add.getSubTitle().performClick();   // no purchase
        // With a number but no purchase, the save is refused. The screen stays open and the table
        // keeps its 14 rows.
        settle();
        assertFalse(add.isFinishing());
        assertEquals(14, store.table("storages").size());
    }

    // ---- stock detail ----

    @Test
    public void stockDetailShowsTheRowItsPurchaseAndButtons() {
        // Position 4 is the fifth row, KC20240301005, because rows are listed in table order.
        StorageDetailActivity d = detail(list("3", "1", "2"), 4);
        waitUntil(() -> !text(d, R.id.purchase_id).isEmpty());   // once the whole purchase list is in
        assertEquals("KC20240301005|北斗|YT-B200|BD240005|20|CG20240201001",
                texts(d, R.id.serial_number, R.id.device_type, R.id.device_model, R.id.device_number, R.id.count_all, R.id.purchase_id));
        // ll_count stays hidden for this row, whose count of 20 equals its total. Row 1, which has
        // devices out, shows it.
        assertFalse(d.findViewById(R.id.ll_count).isShown());
        assertNotNull(findText(d.findViewById(R.id.auths), "修改"));
        assertNotNull(findText(d.findViewById(R.id.auths), "删除"));
    }

    // ---- stock edit ----

    @Test
    public void stockEditWhileNothingIsOut() {
        StorageActivity a = list("3", "1", "2");
        StorageDetailActivity out = detail(a, 0);   // 4 of 10 out
        assertTrue(out.findViewById(R.id.ll_count).isShown());
        tapRow(out.findViewById(R.id.auths), "修改");
        // The edit is refused with a toast while the remaining count and the total differ, and the
        // subtitle stays empty instead of reading "保存".
        assertEquals("库存剩余与库存总量不同不可编辑", ShadowToast.getTextOfLatestToast());
        assertEquals("", out.getSubTitle().getText().toString());

        // Position 6 is row 7, which has nothing out, so it can be edited.
        StorageDetailActivity d = detail(a, 6);
        tapRow(d.findViewById(R.id.auths), "修改");
        assertEquals("保存", d.getSubTitle().getText().toString());
        // The purchase labels on this screen use full-width punctuation, unlike the add screen's
        // labels.
        waitUntil(offers(d.findViewById(R.id.purchase_id), "编码：CG20240201003，总量：5"));
        clickInDialog("编码：CG20240201003，总量：5");
        d.findViewById(R.id.scan).performClick();
        scan(d, "BD25");   // a code shorter than 8 characters is kept whole
        assertEquals("BD25", text(d, R.id.device_number));
        d.findViewById(R.id.scan).performClick();
        scan(d, "BD250007XY");
        ((EditText) d.findViewById(R.id.count_all)).setText("15");
        d.getSubTitle().performClick();
        waitUntil(d::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        JsonObject s = store.find("storages", "storage_id", "7");
        assertEquals("3|1|2|BD250007|15|15",
                fields(s, "purchase_id", "factory_id", "device_type", "device_number", "count", "count_all"));
    }

    // ---- stock delete ----

    @Test
    public void stockDeleteRemovesThatRowOnly() {
        StorageActivity a = list("3", "1", "2");
        StorageDetailActivity used = detail(a, 1);   // devices came out of it
        tapRow(used.findViewById(R.id.auths), "删除");
        // The delete is refused with a toast, and the screen stays open.
        waitUntil(() -> "库存已有设备出库，不可删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(used.isFinishing());

        StorageDetailActivity d = detail(a, 5);   // row 6, whose purchase is "2"
        tapRow(d.findViewById(R.id.auths), "删除");
        waitUntil(d::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // Only stock row 6 is gone, and stock row 2 remains.
        assertNull(store.find("storages", "storage_id", "6"));
        assertNotNull(store.find("storages", "storage_id", "2"));
        RecyclerView rv = a.findViewById(R.id.storage_recyclerView);
        rv.scrollToPosition(0);
        frames();
        // Refreshing from the top reloads page 1. Position 5 now holds KC20240301007, since row 7
        // moved up into row 6's place, and loading all gives 13 rows.
        pull(a.findViewById(R.id.storage_refreshLayout), true);
        waitUntil(() -> "KC20240301007".equals(serialAt(rv, 5)));
        loadAll(a, 13);
    }

    /**
     * Returns null while the row is not yet laid out, so waitUntil simply tries again. Otherwise
     * it strips the label prefix to leave the bare code.
     */
    private static String serialAt(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        frames();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.serial_number)).getText().toString().replace("编号：", "");
    }
}
