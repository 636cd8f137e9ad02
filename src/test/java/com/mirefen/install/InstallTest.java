/*
 * Robolectric tests of the install screens. Each test logs in as admin, opens InstallActivity with
 * the rights {"1", "1", "2"}, and goes on to the detail, the add and edit form, the AutoActivity
 * form of the 安装 step, the images and the history. Results are checked in the store's setups, pays
 * and histories tables as well as on screen. openList waits for page 1, ten of the thirteen seeded
 * installs newest first. openDetail maps an install id to its row, and openAuto lets a test
 * rewrite the append_list in the "auth" extra before the form starts. params collects the form's
 * input views in row order, and history lists the operate_info values recorded for an install.
 */
package com.mirefen.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirefen.AppTest;
import com.mirefen.oa.AddInstallActivity;
import com.mirefen.oa.AutoActivity;
import com.mirefen.oa.ClientActivity;
import com.mirefen.oa.HistoryRecords;
import com.mirefen.oa.InstallActivity;
import com.mirefen.oa.InstallDetailsActivity;
import com.mirefen.oa.InstallImagesActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.ShowImageActivity;
import com.mirefen.server.Call;
import com.mirefen.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Installs: list, add, detail, act, act with input, edit, images and history, from InstallActivity. */
public class InstallTest extends AppTest {

    // ---- jobs ----

    @Test
    public void listTabsPageAndSearchByCarNumber() {
        InstallActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.equipment_recyclerView);
        assertNotNull(findText(list.getWindow().getDecorView(), "添加"));
        waitUntil(() -> "已完成".equals(text(row(rv, 0), R.id.status)));   // newest first: seeded install 13
        assertEquals("车牌号：" + setup("13", "car_number"), text(row(rv, 0), R.id.car_number));
        // A load-more pull brings the last three of the 13 installs.
        pull(list.findViewById(R.id.equipment_refreshLayout), false);
        waitUntil(() -> count(list) == 13);
        pull(list.findViewById(R.id.equipment_refreshLayout), false);   // past pa: nothing more
        settle();
        assertEquals(13, count(list));
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // The count is read without waiting, so the filter works on the rows already loaded, and
        // it matches case-insensitively: "京a" finds the two 京A plates.
        search.setQuery("京a", false);
        assertEquals(2, count(list));   // 京A12345, 京A54321
        // type2 has four installs and type1 nine, which together make the 13; a refresh on type1
        // keeps that tab's nine.
        list.findViewById(R.id.type2).performClick();
        waitUntil(() -> count(list) == 4);
        list.findViewById(R.id.type1).performClick();
        waitUntil(() -> count(list) == 9);
        pull(list.findViewById(R.id.equipment_refreshLayout), true);
        settle();
        assertEquals(9, count(list));
    }

    @Test
    public void loadMoreGoesOnAfterAnEndedTab() {
        InstallActivity list = openList();
        View layout = list.findViewById(R.id.equipment_refreshLayout);
        // type2 loads all four at once, so the next pull ends that tab.
        list.findViewById(R.id.type2).performClick();
        waitUntil(() -> count(list) == 4);
        pull(layout, false);   // past pa: nothing more on this tab
        settle();
        // The ended state must not carry over: on type0, ten rows load and a pull still brings the
        // last three.
        list.findViewById(R.id.type0).performClick();
        waitUntil(() -> count(list) == 10);
        pull(layout, false);
        waitUntil(() -> count(list) == 13);
    }

    @Test
    public void anEmptyListShowsAnInstallAddedLater() {
        JsonObject first = store.find("setups", "setup_id", "1");
        // With the table empty the list gets 0 rows; the first install is put back and must appear
        // after a refresh.
        store.table("setups").clear();
        loginAsAdmin();
        InstallActivity list = launch(InstallActivity.class, new Intent().putExtra("s", new String[]{"1", "1", "2"}));
        settle();
        assertEquals(0, count(list));
        store.table("setups").add(first);
        pull(list.findViewById(R.id.equipment_refreshLayout), true);   // page 1 again, though the last total was 0
        waitUntil(() -> count(list) == 1);
    }

    @Test
    public void addPicksClientTypeAndPeopleThenCreates() {
        InstallActivity list = openList();
        tap(list, "添加");
        // Built through a controller so the test can drive pause, stop, newIntent and restart on
        // the same instance.
        ActivityController<AddInstallActivity> ctl =
                Robolectric.buildActivity(AddInstallActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AddInstallActivity add = ctl.get();
        add.findViewById(R.id.company).performClick();
        // The form is put in the background while the client picker is open, as a real start would
        // do.
        ctl.pause().stop();
        ClientActivity clients = follow(add, ClientActivity.class);
        RecyclerView crv = clients.findViewById(R.id.client_recyclerView);
        waitUntil(() -> crv.getAdapter().getItemCount() > 1);
        row(crv, 1).performClick();
        Intent picked = shadowOf(clients).getNextStartedActivity();
        // Picking a client starts an intent back to the form and finishes the picker.
        assertTrue(clients.isFinishing());
        ctl.newIntent(picked).restart().resume();   // singleTask: the same screen gets the pick
        String clientId = picked.getStringExtra("id");
        assertEquals(Store.text(store.find("clients", "client_id", clientId), "name"), text(add.getWindow().getDecorView(), R.id.company));
        add.findViewById(R.id.installation_type).performClick();
        // "新调" is saved as is_new "2", as the expected string below shows.
        clickInDialog("新调");
        pick(add, R.id.verify_user_id);
        pick(add, R.id.setup_user_id);
        type(add, R.id.car_number, "京Z00001");
        type(add, R.id.contact_name, "钱七");
        type(add, R.id.phone, "13755556666");
        tap(add, "提交");
        waitUntil(() -> "安装添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The seed holds installs 1 to 13, so the new one gets id 14.
        JsonObject s = store.find("setups", "setup_id", "14");
        // Client, type, car, contact, phone, then setup and verify user, both 1 because the picker
        // chose 管理员, and the new status 待派单.
        assertEquals(clientId + "/2/京Z00001/钱七/13755556666/1/1/待派单", Store.text(s, "client_id") + "/" + Store.text(s, "is_new") + "/"
                + Store.text(s, "car_number") + "/" + Store.text(s, "contact_name") + "/" + Store.text(s, "phone") + "/"
                + Store.text(s, "setup_user_id") + "/" + Store.text(s, "verify_user_id") + "/" + Store.text(s, "status_name"));
        // Only a 创建 entry is recorded for the new install.
        assertEquals("[创建]", history("14"));
    }

    @Test
    public void detailShowsInstallClientAndButtons() {
        InstallDetailsActivity detail = openDetail("7");   // finished, with a device
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> "安装状态:已完成".equals(detail.getToolbarTitle().getText().toString())
                && !text(root, R.id.client_name).isEmpty());
        JsonObject client = store.find("clients", "client_id", setup("7", "client_id"));
        assertEquals(Store.text(client, "name"), text(root, R.id.client_name));
        assertEquals(Store.text(client, "phone"), text(root, R.id.client_phone));
        assertEquals("维护", text(root, R.id.is_new));
        assertEquals(setup("7", "car_number"), text(root, R.id.car_number));
        assertEquals("管理员", text(root, R.id.setup_user_id));
        // Prices and VINs are shown with tab padding; an empty VIN shows 无.
        assertEquals("\t360\t元", text(root, R.id.price));
        assertEquals("\t无", text(root, R.id.vin));
        assertEquals(View.GONE, detail.findViewById(R.id.pay_LinearLayout).getVisibility());
        JsonObject device = store.find("devices", "device_id", setup("7", "device_id"));
        // The device section is shown exactly when the install's device_id finds a row in devices.
        assertEquals(device == null ? View.GONE : View.VISIBLE, detail.findViewById(R.id.device_LinearLayout).getVisibility());
        assertNull(findText(root, "修改"));   // a finished install has no buttons

        // Install 11 is open, so it shows 派单, 修改 and 删除, and an empty completion time is shown as
        // 当前未完成.
        InstallDetailsActivity open = launch(InstallDetailsActivity.class, new Intent().putExtra("id", "11"));
        waitUntil(() -> findText(open.getWindow().getDecorView(), "派单") != null
                && !text(open.getWindow().getDecorView(), R.id.install_complete_time).isEmpty());
        assertNotNull(findText(open.getWindow().getDecorView(), "修改"));
        assertNotNull(findText(open.getWindow().getDecorView(), "删除"));
        assertEquals("\t当前未完成", text(open.getWindow().getDecorView(), R.id.install_complete_time));
    }

    @Test
    public void actConfirmsThenOperatesOrDeletes() {
        InstallDetailsActivity detail = openDetail("11");
        waitUntil(() -> findText(detail.getWindow().getDecorView(), "派单") != null);
        tap(detail, "派单");
        // Cancelling the dialog sends nothing: the status stays 待派单, and the history below has
        // only the confirmed 派单.
        clickInDialog("取消");
        settle();
        assertEquals("待派单", setup("11", "status_name"));
        tap(detail, "派单");
        clickInDialog("确定");
        waitUntil(detail::isFinishing);
        assertEquals("待安装", setup("11", "status_name"));

        InstallDetailsActivity other = launch(InstallDetailsActivity.class, new Intent().putExtra("id", "8"));
        waitUntil(() -> findText(other.getWindow().getDecorView(), "删除") != null);
        tap(other, "删除");
        clickInDialog("确定");
        waitUntil(other::isFinishing);
        // Deleting removes the row from the store.
        assertNull(store.find("setups", "setup_id", "8"));
        assertEquals("[派单]", history("11"));
        assertEquals("[删除]", history("8"));
    }

    @Test
    public void verifyFinishesTheInstallWithAPayment() {
        loginAsAdmin();
        InstallDetailsActivity detail = launch(InstallDetailsActivity.class, new Intent().putExtra("id", "12"));
        waitUntil(() -> findText(detail.getWindow().getDecorView(), "验收") != null);
        tap(detail, "验收");
        clickInDialog("确定");
        waitUntil(detail::isFinishing);
        // Verifying creates a pay row, found through the install's new pay_id, with the install's
        // price and status 待支付, and sets the install's complete_time.
        JsonObject pay = store.find("pays", "pay_id", setup("12", "pay_id"));
        assertEquals("12/" + setup("12", "price") + "/待支付", Store.text(pay, "setup_id") + "/" + Store.text(pay, "price") + "/" + Store.text(pay, "status_name"));
        assertTrue(!setup("12", "complete_time").isEmpty());
        InstallDetailsActivity again = launch(InstallDetailsActivity.class, new Intent().putExtra("id", "12"));
        // Reopened, the detail shows the payment section with the new pay's status and type.
        waitUntil(() -> "待支付".equals(text(again.getWindow().getDecorView(), R.id.pay_status_name)));
        assertEquals("现金支付", text(again.getWindow().getDecorView(), R.id.pay_type));
    }

    @Test
    public void staleButtonIsRefusedByTheServer() {
        loginAsAdmin();
        InstallDetailsActivity first = launch(InstallDetailsActivity.class, new Intent().putExtra("id", "1"));
        // Two detail screens on install 1 load the same buttons; once the first dispatches, the
        // second still shows 删除.
        InstallDetailsActivity second = launch(InstallDetailsActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> findText(second.getWindow().getDecorView(), "删除") != null && findText(first.getWindow().getDecorView(), "派单") != null);
        tap(first, "派单");
        clickInDialog("确定");
        waitUntil(first::isFinishing);
        tap(second, "删除");
        clickInDialog("确定");
        // The server refuses the stale delete with this message; the second screen stays open and
        // the install is kept.
        waitUntil(() -> "当前状态不可删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!second.isFinishing());
        assertNotNull(store.find("setups", "setup_id", "1"));
    }

    @Test
    public void actWithInputSendsRowsAndImages() throws IOException {
        InstallDetailsActivity detail = openDetail("9");
        waitUntil(() -> findText(detail.getWindow().getDecorView(), "安装") != null);
        tap(detail, "安装");
        AutoActivity auto = follow(detail, AutoActivity.class);
        // For this form, index 0 is the sim text and index 1 is left empty. Index 2 opens the
        // image-type list, index 3 takes the price, index 4 is the image grid, and index 5 is the
        // required description.
        List<View> rows = params(auto);
        ((EditText) rows.get(0)).setText("1064888");
        rows.get(2).performClick();
        // The picked entry "编号:1" is what makes the image's type "1" below.
        clickInDialog("编号:1---车头照");
        ((EditText) rows.get(3)).setText("260.5");
        addGalleryImage(auto, (RecyclerView) rows.get(4));
        tap(auto, "确定");   // 安装说明 (required, last text row) empty
        settle();
        assertEquals("请填写必填项！", ShadowToast.getTextOfLatestToast());
        assertEquals("待安装", setup("9", "status_name"));
        ((EditText) rows.get(5)).setText("已装好");
        tap(auto, "确定");
        waitUntil(auto::isFinishing);
        // The sim and price come from the form, and vin stays empty because index 1 was never
        // filled.
        assertEquals("待验收/1064888/260.5/", setup("9", "status_name") + "/" + setup("9", "sim") + "/" + setup("9", "price") + "/" + setup("9", "vin"));
        JsonObject img = store.find("setups", "setup_id", "9").getAsJsonArray("images").get(0).getAsJsonObject();
        assertEquals("1", Store.text(img, "type"));
        // store.image finds the file under the name the server gave the uploaded image.
        assertNotNull(store.image(Store.text(img, "img")));
        assertTrue(history("9").endsWith("安装]"));
    }

    @Test
    public void requiredRowsAreCheckedBeforeSendingAndImagesOnTheServer() throws IOException {
        AutoActivity auto = openAuto("4");
        List<View> rows = params(auto);
        rows.get(2).performClick();
        clickInDialog("编号:3---行驶证");
        ((EditText) rows.get(3)).setText("100");
        ((EditText) rows.get(5)).setText("说明");
        tap(auto, "确定");   // the empty required sim row holds the form back, though later rows are filled
        settle();   // nothing is sent, so no reply of the server's replaces the app's toast
        assertEquals("请填写必填项！", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.get(0)).setText("1064");
        tap(auto, "确定");   // no image
        // With every field filled but no image, the form is sent and the server's missing-param
        // reply keeps the form open and the status unchanged.
        waitUntil(() -> "缺少参数：img_list".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!auto.isFinishing());
        assertEquals("待安装", setup("4", "status_name"));
    }

    @Test
    public void aRowWithoutAFieldKeepsTheLaterRowsInStep() throws IOException {
        JsonObject none = new JsonObject();
        // A row with param "none", type 0 and must 0 is put first in the append list.
        for (String[] kv : new String[][]{{"type", "0"}, {"must", "0"}, {"info", "说明"}, {"param", "none"}}) none.addProperty(kv[0], kv[1]);
        AutoActivity auto = openAuto("4", rows -> rows.asList().add(0, none));
        // The same indices as in the unchanged form still reach the sim, picker, price, grid and
        // description, so that row adds no input view; the values must still land on sim and
        // price, not on shifted params.
        List<View> rows = params(auto);
        ((EditText) rows.get(0)).setText("1064");
        rows.get(2).performClick();
        clickInDialog("编号:1---车头照");
        ((EditText) rows.get(3)).setText("260.5");
        addGalleryImage(auto, (RecyclerView) rows.get(4));
        ((EditText) rows.get(5)).setText("已装好");
        tap(auto, "确定");
        waitUntil(auto::isFinishing);
        assertEquals("待验收/1064/260.5", setup("4", "status_name") + "/" + setup("4", "sim") + "/" + setup("4", "price"));
    }

    @Test
    public void eachKeyListRowSendsItsOwnPick() throws Exception {
        AutoActivity auto = openAuto("4", rows -> {
            // A copy of the image-type row, under param img_type2, is inserted after it, so the
            // views become sim 0, pickers 2 and 3, price 4, grid 5 and description 6.
            JsonObject second = rows.get(2).getAsJsonObject().deepCopy();
            second.addProperty("param", "img_type2");
            rows.asList().add(3, second);
        });
        // Recording starts before the form is sent, so sent.get(0) is the form's setup_operate
        // call.
        List<Call> sent = serverCalls("setup_operate", 0, false);
        List<View> rows = params(auto);
        rows.get(2).performClick();
        clickInDialog("编号:1---车头照");
        rows.get(3).performClick();
        clickInDialog("编号:3---行驶证");
        ((EditText) rows.get(0)).setText("1064");
        ((EditText) rows.get(4)).setText("260.5");
        addGalleryImage(auto, (RecyclerView) rows.get(5));
        ((EditText) rows.get(6)).setText("已装好");
        tap(auto, "确定");
        waitUntil(auto::isFinishing);
        // Each picker sends its own pick: "编号:1" as img_type and "编号:3" as img_type2.
        assertEquals("1/3", sent.get(0).str("img_type") + "/" + sent.get(0).str("img_type2"));
    }

    @Test
    public void editFillsTheFormAndUpdates() {
        InstallDetailsActivity detail = openDetail("11");
        waitUntil(() -> findText(detail.getWindow().getDecorView(), "修改") != null);
        tap(detail, "修改");
        AddInstallActivity edit = follow(detail, AddInstallActivity.class);
        // The form is filled from the server once car_number matches the stored one, and the title
        // reads 编辑.
        waitUntil(() -> setup("11", "car_number").equals(text(edit.getWindow().getDecorView(), R.id.car_number)));
        assertEquals("编辑", edit.getToolbarTitle().getText().toString());
        assertEquals("管理员", text(edit.getWindow().getDecorView(), R.id.verify_user_id));
        type(edit, R.id.car_number, "京Y11111");
        tap(edit, "提交");
        waitUntil(() -> "安装修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Only the car number was changed; the phone keeps its stored value.
        assertEquals("京Y11111/13910000011", setup("11", "car_number") + "/" + setup("11", "phone"));
        assertEquals("[修改]", history("11"));
    }

    @Test
    public void addChecksFieldsAndSendsNothing() {
        loginAsAdmin();
        ActivityController<AddInstallActivity> ctl =
                Robolectric.buildActivity(AddInstallActivity.class, new Intent(context(), AddInstallActivity.class)).setup();
        AddInstallActivity add = ctl.get();
        int before = store.table("setups").size();
        // Each step fills one more field, so the toasts show the check order: client, type, verify
        // user, setup user, empty phone, then phone format.
        String[] expected = {"请选择客户", "请选择安装类型", "请选择验收员", "请选择安装员", "联系电话不可为空", "联系电话格式不正确"};
        for (int step = 0; step < expected.length; step++) {
            // A new intent with id and name hands the form a client, as the client picker's pick
            // does.
            if (step == 1) ctl.pause().stop().newIntent(new Intent().putExtra("id", "1").putExtra("name", "x")).restart().resume();
            if (step == 2) {
                add.findViewById(R.id.installation_type).performClick();
                clickInDialog("维护");
            }
            if (step == 3) pick(add, R.id.verify_user_id);
            if (step == 4) pick(add, R.id.setup_user_id);
            // "12345678901" is not empty but fails the format check, which gives the last toast.
            if (step == 5) type(add, R.id.phone, "12345678901");
            tap(add, "提交");
            // The toast is read right after the tap without waiting, so the checks run on the
            // device before anything is sent.
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
        }
        settle();
        // After settle the table size is unchanged, so no step created an install.
        assertEquals(before, store.table("setups").size());
    }

    @Test
    public void imagesAndHistory() throws Exception {
        // An image saved with type "2" is appended to install 13's images, and the grid shows it
        // as 登记证.
        String name = store.saveImage(Base64.getEncoder().encodeToString(jpeg()));
        JsonObject img = new JsonObject();
        img.addProperty("img", name);
        img.addProperty("type", "2");
        store.find("setups", "setup_id", "13").getAsJsonArray("images").add(img);
        InstallDetailsActivity detail = openDetail("13");
        waitUntil(() -> "安装状态:已完成".equals(detail.getToolbarTitle().getText().toString()));
        detail.findViewById(R.id.image_Message).performClick();
        InstallImagesActivity images = follow(detail, InstallImagesActivity.class);
        RecyclerView grid = images.findViewById(R.id.img_recyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("登记证", text(row(grid, 0), R.id.type));
        row(grid, 0).performClick();
        Intent show = shadowOf(images).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        String url = show.getStringExtra("image_uri");
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/" + name));
        detail.findViewById(R.id.history_records).performClick();
        HistoryRecords history = follow(detail, HistoryRecords.class);
        RecyclerView hrv = history.findViewById(R.id.history_records_recyclerView);
        // Install 13's history has four rows, and the last one is the 验收 that finished it.
        waitUntil(() -> hrv.getAdapter().getItemCount() == 4);
        assertEquals("操作：验收", text(row(hrv, 3), R.id.operate_info));
        assertEquals("状态：已完成", text(row(hrv, 3), R.id.status_name));
    }

    // ---- helpers ----

    private InstallActivity openList() {
        loginAsAdmin();
        // The rights array has the form the home grid sends for module 1.
        InstallActivity list = launch(InstallActivity.class, new Intent().putExtra("s", new String[]{"1", "1", "2"}));
        // Page 1 shows ten of the thirteen seeded installs.
        waitUntil(() -> count(list) == 10);
        return list;
    }

    private InstallDetailsActivity openDetail(String setupId) {
        InstallActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.equipment_recyclerView);
        // Newest first over ids 1 to 13, install 13 is row 0 and install 7 is row 6; only ids 4 to
        // 13 fall in the ten loaded rows, so ids 1 to 3 would need a load-more first.
        row(rv, 13 - Integer.parseInt(setupId)).performClick();   // newest first
        return follow(list, InstallDetailsActivity.class);
    }

    private AutoActivity openAuto(String setupId) {
        // An empty edit keeps the append list as the server sent it.
        return openAuto(setupId, rows -> { });
    }

    /** The 安装 form of the install, with the append list that the server sent changed by edit. */
    private AutoActivity openAuto(String setupId, Consumer<JsonArray> edit) {
        loginAsAdmin();
        InstallDetailsActivity detail = launch(InstallDetailsActivity.class, new Intent().putExtra("id", setupId));
        waitUntil(() -> findText(detail.getWindow().getDecorView(), "安装") != null);
        tap(detail, "安装");
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AutoActivity.class.getName(), next.getComponent().getClassName());
        // The "auth" extra is a JSON string; its append_list is changed in place, and putExtra
        // below writes the changed JSON back into the same intent, so the form starts as if the
        // server had sent that list.
        JsonObject auth = JsonParser.parseString(next.getStringExtra("auth")).getAsJsonObject();
        edit.accept(auth.getAsJsonArray("append_list"));
        return launch(AutoActivity.class, next.putExtra("auth", auth.toString()));
    }

    private static int count(InstallActivity list) {
        return rows(list, R.id.equipment_recyclerView);
    }

    private View row(RecyclerView rv, int position) {
        // Scrolling and then idling the main looper binds the row, so only the holder for that
        // position is needed; a position past the adapter's count fails with "no row" instead of a
        // NullPointerException.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the clickable view showing this text (or its clickable parent). */
    private static void tap(Activity a, String label) {
        View v = findText(a.getWindow().getDecorView(), label);
        assertNotNull("no " + label, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Idling runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a user picker (user_setup_find) and picks the administrator. */
    private void pick(AddInstallActivity add, int id) {
        add.findViewById(id).performClick();
        // The user list comes from the server, so the dialog is waited for before the pick.
        waitUntil(() -> dialogShows("管理员"));
        clickInDialog("管理员");
    }

    /** The append-list input views of AutoActivity, in row order. */
    private static List<View> params(AutoActivity auto) {
        // Only direct children of each row that are an EditText or a RecyclerView are collected,
        // in row order; every child of auto_layout must be a ViewGroup, or the cast fails.
        List<View> out = new ArrayList<>();
        ViewGroup layout = auto.findViewById(R.id.auto_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) layout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View v = row.getChildAt(j);
                if (v instanceof EditText || v instanceof RecyclerView) out.add(v);
            }
        }
        return out;
    }

    private void addGalleryImage(AutoActivity auto, RecyclerView grid) throws IOException {
        // The permissions are granted first, so the image choice goes straight to the picker.
        shadowOf(auto.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        row(grid, 0).performClick();
        clickInDialog("从相册中选择");
        // The picker is an ACTION_PICK intent; its result is handed back with a file Uri of a JPEG
        // written to the cache directory.
        Intent pickIntent = shadowOf(auto).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        File f = new File(auto.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg());
        }
        shadowOf(auto).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The grid holds two items once the picked image has been added.
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
    }

    private String setup(String id, String key) {
        return Store.text(store.find("setups", "setup_id", id), key);
    }

    /** The operate_info of the install's history rows recorded since the seed. */
    private String history(String id) {
        List<String> ops = new ArrayList<>();
        // Only histories with module "setup" and this record_id count; the result prints as a
        // list, for example "[创建]".
        for (JsonObject h : store.table("histories")) {
            if ("setup".equals(Store.text(h, "module")) && id.equals(Store.text(h, "record_id"))) ops.add(Store.text(h, "operate_info"));
        }
        return ops.toString();
    }
}
