/*
 * Robolectric tests drive the device list, stock-out, device detail and device edit screens as the
 * admin. Each test checks both the screens and the records in the shared store. The static helpers
 * (tap, scan, frames, offers, field, texts, fields) are also imported by StockTest. list and
 * detail launch a screen and poll until its rows or fields have arrived, because the data loads in
 * the background. Tests change the storages, devices, users and roles tables before or through the
 * screens, then assert the counts and fields the app wrote back.
 */
package com.mirefen.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mirefen.AppTest;
import com.mirefen.oa.AddEquipmentActivity;
import com.mirefen.oa.EquipmentActivity;
import com.mirefen.oa.EquipmentDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.StorageDetailActivity;
import com.mirefen.server.Store;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.github.xudaojie.qrcodelib.CaptureActivity;

/** Device list, stock out, device detail, device edit. */
public class DeviceTest extends AppTest {

    /**
     * Runs before every test, so each one starts logged in as admin with the store's seeded
     * tables.
     */
    @Before
    public void logIn() {
        loginAsAdmin();
    }

    // ---- helpers shared with StockTest ----

    /** Clicks the view or its nearest clickable parent (list rows listen on the row). */
    static void tap(View v) {
        // The view must exist and must have a clickable ancestor. The loop below climbs parents
        // until one has a click listener, so a text view inside a list row reaches the row that
        // listens.
        assertNotNull(v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Answers the scanner the activity started last with this code. */
    static void scan(Activity a, String code) {
        // getNextStartedActivity removes the start it returns, so each scan uses up one start. If
        // another activity was started after the scanner, the class check below fails.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // Hands RESULT_OK back with the code under the "result" extra, which is how the screens
        // read a scanned code.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** Lets a few frames pass, so that lists lay out their rows. */
    static void frames() {
        // Advances the main looper by 100 ms of fake time. This runs posted layout and scroll
        // work, so findViewHolderForAdapterPosition can find a row that was just scrolled to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the field until its picker offers the label (the list behind it loads in the background). */
    static BooleanSupplier offers(View field, String label) {
        // Builds a condition for waitUntil. Each try clicks the field and searches the newest
        // dialog for the label. On a miss it dismisses that dialog, so the next try opens a fresh
        // picker built from whatever has loaded since.
        return () -> {
            field.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (findText(dialog.getWindow().getDecorView(), label) != null) return true;
            dialog.dismiss();
            return false;
        };
    }

    static String field(JsonObject row, String key) {
        // All field comparisons in both test classes read record values as text through
        // Store.text.
        return Store.text(row, key);
    }

    /** The views' texts joined with "|", to compare several at once. */
    static String texts(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        // A separator goes in only once the builder holds something. Texts "a" and "b" give "a|b".
        // If the first text is empty the builder is still empty, so the second text gets no
        // separator: "" and "b" give "b".
        for (int id : ids) out.append(out.length() == 0 ? "" : "|").append(text(a, id));
        return out.toString();
    }

    /** The record's fields joined with "|", to compare several at once. */
    static String fields(JsonObject row, String... keys) {
        StringBuilder out = new StringBuilder();
        // Same joining rule as texts: fields "" and "x" give "x", not "|x".
        for (String key : keys) out.append(out.length() == 0 ? "" : "|").append(field(row, key));
        return out.toString();
    }

    private EquipmentActivity list(String... s) {
        // The string array goes in as the "s" extra. The tests show that a third entry turns on
        // the subtitle and the search bar, and two entries leave them hidden.
        EquipmentActivity a = launch(EquipmentActivity.class, new Intent().putExtra("s", s));
        waitUntil(() -> rows(a, R.id.equipment_recyclerView) > 0);
        return a;
    }

    private EquipmentDetailsActivity detail(String deviceId) {
        EquipmentDetailsActivity d = launch(EquipmentDetailsActivity.class, new Intent().putExtra("id", deviceId));
        // Waits for both the stock code and at least one button row, because either can arrive
        // first.
        waitUntil(() -> !text(d, R.id.storage_id).isEmpty() && rows(d, R.id.auths) > 0);
        settle();   // the details load again once the whole stock list is in
        return d;
    }

    // ---- device list ----

    @Test
    public void deviceListPagesAndShowsScanOnlyWithCreate() {
        // Page 1 holds 10 of the 14 rows. A pull with false appends the other 4, and a pull with
        // true from the top resets the list to page 1.
        EquipmentActivity a = list("2", "1", "2");
        assertEquals(10, rows(a, R.id.equipment_recyclerView));
        assertTrue(findText(a.getWindow().getDecorView(), "扫一扫").isShown());
        assertTrue(a.findViewById(R.id.rl_search_device).isShown());
        RecyclerView rv = a.findViewById(R.id.equipment_recyclerView);
        pull(a.findViewById(R.id.equipment_refreshLayout), false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 14);
        // Scrolls back to the first row and lets frames run, so the refresh pull starts at the top
        // of the list.
        rv.scrollToPosition(0);
        frames();
        pull(a.findViewById(R.id.equipment_refreshLayout), true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        pull(a.findViewById(R.id.equipment_refreshLayout), false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 14);
        comeBack(a);   // back from a row: page 1 alone again
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        // With only two entries, the subtitle and the search bar stay hidden.
        EquipmentActivity readOnly = list("2", "1");
        assertFalse(readOnly.getSubTitle().isShown());
        assertFalse(readOnly.findViewById(R.id.rl_search_device).isShown());
    }

    // ---- stock out ----

    @Test
    public void stockOutByScanTakesOneFromThePickedRow() {
        EquipmentActivity a = list("2", "1", "2");
        // The subtitle starts the scanner activity, which scan then answers with a device code.
        a.getSubTitle().performClick();
        scan(a, "BD2400010099");
        AddEquipmentActivity add = follow(a, AddEquipmentActivity.class);
        waitUntil(() -> "KC20240301014".equals(text(add, R.id.alert_serial_number)));   // two rows, last shown
        add.findViewById(R.id.alert_serial_number).performClick();
        // Picking the first stock row in the dialog replaces the row that was shown last.
        clickInDialog("库存单:KC20240301001");
        assertEquals("KC20240301001", text(add, R.id.alert_serial_number));

        add.getSubTitle().performClick();   // no device number
        // A blank device number only sets the field's hint. The settle and the check below confirm
        // that the screen stays open.
        assertEquals("必填项", ((EditText) add.findViewById(R.id.edit_device_number)).getHint().toString());
        settle();
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.edit_device_number)).setText(" SB0100 ");
        // The number is typed with spaces around it, and the stored device_number below is SB0100,
        // so the app trims it.
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        assertEquals("设备添加成功！", ShadowToast.getTextOfLatestToast());
        // Rows 1 and 14 both hold 5. The new device record points at row 1, the row that was
        // picked, not at row 14, which was shown first.
        assertEquals("5", field(store.find("storages", "storage_id", "1"), "count"));
        assertEquals("5", field(store.find("storages", "storage_id", "14"), "count"));
        JsonObject d = store.find("devices", "sn", "BD2400010099");
        assertEquals("1|SB0100|2|YT-B200|1|1",
                fields(d, "storage_id", "device_number", "device_type", "device_model", "factory_id", "user_id"));
    }

    @Test
    public void stockOutRefusals() {
        // A search starts the stock-out screen directly, without the scanner.
        EquipmentActivity a = list("2", "1", "2");
        ((EditText) a.findViewById(R.id.search_device)).setText("BD2400049999");   // its row has no stock left
        a.findViewById(R.id.search_button).performClick();
        AddEquipmentActivity none = follow(a, AddEquipmentActivity.class);
        waitUntil(() -> dialogShows("没有设备，请先入库再出库！"));
        clickInDialog("确定");
        // Confirming the no-stock dialog closes the stock-out screen.
        assertTrue(none.isFinishing());

        ((EditText) a.findViewById(R.id.search_device)).setText("BD2400010001");   // already out
        a.findViewById(R.id.search_button).performClick();
        AddEquipmentActivity twice = follow(a, AddEquipmentActivity.class);
        // A code that is already out still opens the form and fills in a count.
        waitUntil(() -> !text(twice, R.id.count).isEmpty());
        ((EditText) twice.findViewById(R.id.edit_device_number)).setText("SB0200");
        twice.getSubTitle().performClick();
        settle();
        assertFalse(twice.isFinishing());
        // The refused save leaves row 14 at 5 and the devices table at its 14 records.
        assertEquals("5", field(store.find("storages", "storage_id", "14"), "count"));
        assertEquals(14, store.table("devices").size());
    }

    // ---- device detail ----

    @Test
    public void deviceDetailShowsOwnerFactoryStockAndButtons() {
        EquipmentActivity a = list("2", "1", "2");
        RecyclerView rv = a.findViewById(R.id.equipment_recyclerView);
        // Position 4 may not be laid out yet. Scrolling to it and running frames makes its view
        // holder exist before the tap.
        rv.scrollToPosition(4);
        frames();
        tap(rv.findViewHolderForAdapterPosition(4).itemView);   // newest first: device 10
        EquipmentDetailsActivity d = follow(a, EquipmentDetailsActivity.class);
        waitUntil(() -> !text(d, R.id.storage_id).isEmpty() && rows(d, R.id.auths) > 0);
        JsonObject factory = store.find("factories", "factory_id", "1");
        // The factory part of the expected string is read from factory 1's store record, so it
        // follows whatever that record holds.
        assertEquals("GP2400030002|管理员|13800000000|GPS|YT-B300|KC20240301003|" + fields(factory, "name", "phone", "address", "serial_number"),
                texts(d, R.id.sn, R.id.name, R.id.account, R.id.device_type, R.id.device_model, R.id.storage_id,
                        R.id.factory_name, R.id.phone, R.id.address, R.id.serial_number));
        // Only the year is checked, so the exact time format does not matter.
        assertTrue(text(d, R.id.create_time).contains("2024"));
        assertNotNull(findText(d.findViewById(R.id.auths), "修改"));
    }

    // ---- device edit ----

    @Test
    public void deviceEditChangesSnOwnerAndStockRow() {
        // Adds a user with id 3 to pick as the device's new owner. Like the seeded records, it
        // stores every value as a string.
        JsonObject other = new JsonObject();
        for (String[] kv : new String[][] {{"user_id", "3"}, {"account", "13900000003"}, {"name", "小李"},
                {"role_id", "2"}, {"status", "1"}}) other.addProperty(kv[0], kv[1]);
        store.table("users").add(other);
        EquipmentDetailsActivity d = detail("1");
        // The edit button switches the subtitle to the save action.
        tapRow(d.findViewById(R.id.auths), "修改");
        assertEquals("保存", d.getSubTitle().getText().toString());

        d.findViewById(R.id.scan).performClick();
        scan(d, "BD24");   // a code shorter than 8 characters is kept whole
        assertEquals("BD24", text(d, R.id.sn));
        d.findViewById(R.id.scan).performClick();
        scan(d, "BD240005XYZ1");
        // A 12-character code is cut to its first 8: BD240005XYZ1 becomes BD240005.
        assertEquals("BD240005", text(d, R.id.sn));
        // Retries until the owner picker's list includes the user added above.
        waitUntil(offers(d.findViewById(R.id.touch_name), "小李"));
        clickInDialog("小李");
        String row5 = "编码:KC20240301005,时间:2024-03-05 10:00:00";   // rows with stock: row 5 is at index 3
        waitUntil(offers(d.findViewById(R.id.storage_id), row5));
        clickInDialog(row5);
        assertEquals("KC20240301005", text(d, R.id.storage_id));
        // The stock link opens the chosen row's details, and on that screen the row shows no
        // buttons.
        d.findViewById(R.id.storage_message).performClick();
        StorageDetailActivity s = follow(d, StorageDetailActivity.class);
        waitUntil(() -> "KC20240301005".equals(text(s, R.id.serial_number)));
        assertFalse(s.findViewById(R.id.auths).isShown());

        d.getSubTitle().performClick();
        waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Moving the device from row 1 to row 5 returns one unit and takes one. Row 1 goes from 6
        // to 7, since one stock-out left it at 5. Row 5 goes from 20 to 19, since an untouched row
        // 5 reads 20.
        assertEquals("7|19", field(store.find("storages", "storage_id", "1"), "count") + "|"
                + field(store.find("storages", "storage_id", "5"), "count"));
        EquipmentDetailsActivity again = detail("1");
        assertEquals("BD240005|小李|13900000003|KC20240301005|YT-B200",
                texts(again, R.id.sn, R.id.name, R.id.account, R.id.storage_id, R.id.device_model));
        // The old code no longer finds a record, so the edit changed sn in place instead of adding
        // a device.
        assertNull(store.find("devices", "sn", "BD2400010001"));
    }

    @Test
    public void deviceEditOffersEveryStockRowWithStockLeft() {
        // Points device 1 at stock row 14 before its screen opens.
        store.find("devices", "device_id", "1").addProperty("storage_id", "14");
        EquipmentDetailsActivity d = detail("1");
        assertEquals("KC20240301014", text(d, R.id.storage_id));   // the 14th row of the whole stock list
        tapRow(d.findViewById(R.id.auths), "修改");
        waitUntil(offers(d.findViewById(R.id.storage_id), "编码:KC20240301014,时间:2024-03-14 10:00:00"));   // the 13th with stock
    }

    // ---- rule: buttons and writes follow the create grant ----

    @Test
    public void withoutTheCreateGrantNoButtonsAndWritesAreRefused() {
        // Rewrites the second and third entries of role 1's module list. After this, neither
        // detail screen shows buttons, and the stock-out save writes nothing.
        JsonArray modules = store.find("roles", "role_id", "1").getAsJsonArray("modules");
        modules.set(1, new JsonPrimitive("2,1"));
        modules.set(2, new JsonPrimitive("3,1"));
        // Both detail screens are launched directly by id, without going through a list.
        EquipmentDetailsActivity d = launch(EquipmentDetailsActivity.class, new Intent().putExtra("id", "1"));
        StorageDetailActivity s = launch(StorageDetailActivity.class, new Intent().putExtra("id", "5"));
        waitUntil(() -> !text(d, R.id.storage_id).isEmpty() && "KC20240301005".equals(text(s, R.id.serial_number)));
        settle();
        assertEquals(0, rows(d, R.id.auths));
        assertEquals(0, rows(s, R.id.auths));

        // The stock-out screen, opened with an sn extra, still loads a count before the save is
        // tried.
        AddEquipmentActivity add = launch(AddEquipmentActivity.class, new Intent().putExtra("sn", "BD2400050001"));
        waitUntil(() -> !text(add, R.id.count).isEmpty());
        ((EditText) add.findViewById(R.id.edit_device_number)).setText("SB0300");
        add.getSubTitle().performClick();
        settle();
        assertFalse(add.isFinishing());
        // Row 5 keeps its count of 20, so the refused save took nothing from it.
        assertEquals("20", field(store.find("storages", "storage_id", "5"), "count"));
    }
}
