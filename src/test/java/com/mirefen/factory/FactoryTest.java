/*
 * Robolectric tests drive the factory list, add, detail, edit and delete screens as the admin and
 * check the factory records in the shared store. openDetail launches a detail screen by id and
 * polls until both the edit button and the name have loaded. The tests then act through the button
 * rows and dialogs, and read the store to confirm what was written or kept. One test records
 * factory_info calls through serverCalls and waits until exactly one has been made before acting.
 */
package com.mirefen.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirefen.AppTest;
import com.mirefen.oa.AddFactoryActivity;
import com.mirefen.oa.FactoryActivity;
import com.mirefen.oa.FactoryDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.server.Call;
import com.mirefen.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FactoryTest extends AppTest {

    /**
     * Runs before every test, so each one starts logged in as admin.
     */
    @Before
    public void logIn() {
        loginAsAdmin();
    }

    private FactoryDetailsActivity openDetail(String id) {
        FactoryDetailsActivity d = launch(FactoryDetailsActivity.class, new Intent().putExtra("id", id));
        // The button row and the name can arrive in either order, so the wait needs both.
        waitUntil(() -> findText(d.findViewById(R.id.auths), "修改") != null && text(d, R.id.name).length() > 0);
        return d;
    }

    @Test
    public void listPagesAndAddsAFactory() {
        // Page 1 shows 10 factories, and a pull with false adds the other 3 of the 13 seeded.
        FactoryActivity list = launch(FactoryActivity.class, new Intent().putExtra("s", new String[]{"5", "1", "2"}));
        waitUntil(() -> rows(list, R.id.factory_recyclerView) == 10);
        pull(list.findViewById(R.id.factory_refreshLayout), false);
        waitUntil(() -> rows(list, R.id.factory_recyclerView) == 13);
        assertEquals("添加", list.getSubTitle().getText().toString());
        list.getSubTitle().performClick();
        AddFactoryActivity add = follow(list, AddFactoryActivity.class);
        type(add, R.id.name, "宁波新厂");
        type(add, R.id.phone, "0574-1234567");
        type(add, R.id.address, "宁波");
        type(add, R.id.bank, "建设银行");
        type(add, R.id.bank_account, "6227001");
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        // The new factory gets id 14, one above the 13 seeded.
        JsonObject f = store.find("factories", "factory_id", "14");
        assertEquals("宁波新厂|0574-1234567|宁波|建设银行|6227001", String.join("|", Store.text(f, "name"),
                Store.text(f, "phone"), Store.text(f, "address"), Store.text(f, "bank"), Store.text(f, "bank_account")));
        comeBack(list);   // back from the add screen: page 1 alone again
        waitUntil(() -> rows(list, R.id.factory_recyclerView) == 10);
        pull(list.findViewById(R.id.factory_refreshLayout), false);
        waitUntil(() -> rows(list, R.id.factory_recyclerView) == 14);
        ((RecyclerView) list.findViewById(R.id.factory_recyclerView)).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(list.findViewById(R.id.factory_refreshLayout), true);
        waitUntil(() -> rows(list, R.id.factory_recyclerView) == 10);
        assertNotNull(findText(list.findViewById(R.id.factory_recyclerView), "宁波新厂"));
    }

    @Test
    public void detailShowsTheFactoryAndItsStockRows() {
        // Adds a stock row for factory 13 with 4 left out of 6. The first list row's details show
        // exactly this one row, which places factory 13 first in the list.
        JsonObject stock = new JsonObject();
        for (String[] kv : new String[][]{{"storage_id", "90"}, {"purchase_id", "13"}, {"factory_id", "13"},
                {"serial_number", "KC90"}, {"device_type", "2"}, {"device_model", "BD-9"}, {"device_number", "ABCD1234"},
                {"count", "4"}, {"count_all", "6"}, {"create_time", "2024-03-01 10:00:00"}}) {
            stock.addProperty(kv[0], kv[1]);
        }
        store.table("storages").add(stock);
        FactoryActivity list = launch(FactoryActivity.class, new Intent().putExtra("s", new String[]{"5", "1", "2"}));
        waitUntil(() -> rows(list, R.id.factory_recyclerView) == 10);
        RecyclerView rv = list.findViewById(R.id.factory_recyclerView);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        FactoryDetailsActivity d = follow(list, FactoryDetailsActivity.class);
        waitUntil(() -> rows(d, R.id.relation_stock_recyclerView) == 1 && text(d, R.id.name).length() > 0
                && rows(d, R.id.auths) > 0);
        assertEquals("重庆九洲|0755-88000013|重庆工业园13号|中国工商银行|6222020000000013|CJ20240101013",
                String.join("|", text(d, R.id.name), text(d, R.id.phone), text(d, R.id.address), text(d, R.id.bank),
                        text(d, R.id.bank_account), text(d, R.id.serial_number)));
        // The remaining count follows a tab character, so the label must include "\t" to match.
        assertNotNull(findText(d.findViewById(R.id.relation_stock_recyclerView), "库存剩余数量：\t4"));
        assertNotNull(findText(d.findViewById(R.id.auths), "修改"));
        assertNotNull(findText(d.findViewById(R.id.auths), "删除"));
    }

    @Test
    public void editKeepsEveryChangedField() {
        FactoryDetailsActivity d = openDetail("2");
        tapRow(d.findViewById(R.id.auths), "修改");
        assertEquals("保存", d.getSubTitle().getText().toString());
        // In edit mode the fields become editable.
        assertTrue(d.findViewById(R.id.name).isEnabled());
        type(d, R.id.name, "广州华测");
        type(d, R.id.phone, "020-5555");
        d.getSubTitle().performClick();
        waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject f = store.find("factories", "factory_id", "2");
        assertEquals("广州华测|020-5555|广州工业园2号", Store.text(f, "name") + "|" + Store.text(f, "phone") + "|" + Store.text(f, "address"));
        // After the save, the fields lock again and the subtitle clears.
        assertFalse(d.findViewById(R.id.name).isEnabled());
        assertEquals("", d.getSubTitle().getText().toString());
        settle();   // the saved details load again
        tapRow(d.findViewById(R.id.auths), "修改");
        type(d, R.id.phone, "0755-88000002");   // back to the first value
        d.getSubTitle().performClick();
        // The second save is checked in the store, not through a toast, because the toast text
        // would repeat the first save's.
        waitUntil(() -> "0755-88000002".equals(Store.text(store.find("factories", "factory_id", "2"), "phone")));
    }

    @Test
    public void deleteAfterConfirmClosesTheScreen() {
        // Factory 13 has no purchases or stock in the seeded data, so its delete goes through.
        FactoryDetailsActivity d = openDetail("13");
        tapRow(d.findViewById(R.id.auths), "删除");
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertNull(store.find("factories", "factory_id", "13"));
    }

    @Test
    public void withoutItsDetailsAFactoryIsNotEditedButCanBeDeleted() throws Exception {
        // Collects factory_info calls. The wait below needs exactly one to have been made.
        List<Call> infos = serverCalls("factory_info", 1, false);
        FactoryDetailsActivity d = launch(FactoryDetailsActivity.class, new Intent().putExtra("id", "13"));
        waitUntil(() -> findText(d.findViewById(R.id.auths), "修改") != null && infos.size() == 1);
        settle();
        tapRow(d.findViewById(R.id.auths), "修改");
        // Without the details, the edit button leaves the subtitle empty and the name locked, but
        // delete still works.
        assertEquals("", d.getSubTitle().getText().toString());
        assertFalse(d.findViewById(R.id.name).isEnabled());
        tapRow(d.findViewById(R.id.auths), "删除");
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertNull(store.find("factories", "factory_id", "13"));
    }

    @Test
    public void refusalsKeepTheScreenOpen() {
        // a factory that purchases still name is not deleted
        FactoryDetailsActivity d = openDetail("1");
        tapRow(d.findViewById(R.id.auths), "删除");
        // Cancelling the confirm dialog leaves factory 1 in the store.
        clickInDialog("取消");
        settle();
        assertNotNull(store.find("factories", "factory_id", "1"));
        tapRow(d.findViewById(R.id.auths), "删除");
        clickInDialog("确定");
        // Confirming is refused with a toast, because factory 1 has purchases or stock.
        waitUntil(() -> "该厂家已有采购或库存，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        assertNotNull(store.find("factories", "factory_id", "1"));
        // a factory without a name is not added
        AddFactoryActivity add = launch(AddFactoryActivity.class, new Intent());
        // A name made only of spaces is refused like an empty one, and the table keeps its 13
        // records.
        type(add, R.id.name, "  ");
        add.getSubTitle().performClick();
        waitUntil(() -> "请填写厂家名称".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(13, store.table("factories").size());
        // a read-only grant hides "添加"
        FactoryActivity list = launch(FactoryActivity.class, new Intent().putExtra("s", new String[]{"5", "1"}));
        // With two entries in "s", the add subtitle is GONE rather than only invisible.
        assertEquals(View.GONE, list.getSubTitle().getVisibility());
    }
}
