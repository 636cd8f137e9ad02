/*
 * Exercises the client screens against the store-backed server: the list with its search and
 * pull-to-refresh, the detail and its action buttons, the add and edit form with camera and
 * gallery photos, the image grid and the full-screen image. Each screen is reached the way a user
 * would reach it, by taking the intent the previous screen started and building it with
 * Robolectric. After a write, the effect is checked in the store tables, and the earlier screen is
 * brought back through its lifecycle so that it reloads. The later tests cover the grant parts
 * passed in the "s" extra, form checks, a recreated form, network failures and refused deletes.
 */
package com.mirefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mirefen.AppTest;
import com.mirefen.oa.AddClientActivity;
import com.mirefen.oa.ClientActivity;
import com.mirefen.oa.ClientDetailActivity;
import com.mirefen.oa.ClientImagesActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.ShowImageActivity;
import com.mirefen.server.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ClientTest extends AppTest {
    /**
     * These are the grant parts passed as the "s" extra; with them the list's subtitle reads 添加
     * and is shown.
     */
    private static final String[] CREATE = {"9", "1", "2"};

    // ---- jobs ----

    @Test
    public void listSearchAndPullDownReload() {
        ActivityController<ClientActivity> list = openList(CREATE);
        ClientActivity a = list.get();
        assertEquals("添加", a.getSubTitle().getText().toString());
        assertTrue(a.getSubTitle().isShown());
        assertNotNull(row(a, "顺达物流有限公司"));
        SearchView search = find(a.getWindow().getDecorView(), SearchView.class);
        search.setQuery("公司", false);
        // Two of the seeded clients match 公司, and this count is asserted at once. For 李, the test
        // waits until the row is laid out and the count drops to one.
        assertEquals(2, rows(a).getAdapter().getItemCount());
        search.setQuery("李", false);
        waitUntil(() -> row(a, "李娜") != null && rows(a).getAdapter().getItemCount() == 1);
        // A fifth client is written straight into the store, so only a reload from the server can
        // make it appear; the pull also clears the search query.
        store.table("clients").add(client("9", "赵六"));
        pull(a.findViewById(R.id.client_refreshLayout), true);
        waitUntil(() -> rows(a).getAdapter().getItemCount() == 5);
        assertEquals("", search.getQuery().toString());
        assertNotNull(row(a, "赵六"));
    }

    @Test
    public void addAPersonWithCameraAndGalleryPhotos() throws IOException {
        ActivityController<ClientActivity> list = openList(CREATE);
        list.get().getSubTitle().performClick();
        // Tapping the subtitle opens the form in add mode, with client_id set to "add".
        AddClientActivity add = next(list.get(), AddClientActivity.class).get();
        assertEquals("add", add.getIntent().getStringExtra("client_id"));
        fill(add, "王小明", "13911112222", "13933334444");
        chooseType(add, "个人");
        pick(add, R.id.sfz_z_img, true);
        pick(add, R.id.sfz_f_img, false);
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        assertEquals("客户添加成功！", ShadowToast.getTextOfLatestToast());
        // The store is seeded with four clients, so the new client is saved as "5". Choosing 个人
        // stores is_company as "0", and there are two images, one for each side of the ID card.
        JsonObject saved = store.find("clients", "client_id", "5");
        assertEquals("王小明", saved.get("name").getAsString());
        assertEquals("0", saved.get("is_company").getAsString());
        assertEquals("13933334444", saved.get("phone1").getAsString());
        assertEquals(2, saved.getAsJsonArray("images").size());
        // The list only shows the new row once it is taken back through its lifecycle after the
        // form closes.
        comeBack(list);
        waitUntil(() -> row(list.get(), "王小明") != null);
        assertEquals(5, rows(list.get()).getAdapter().getItemCount());
    }

    @Test
    public void detailShowsTheClientAndItsButtons() {
        ActivityController<ClientActivity> list = openList(CREATE);
        row(list.get(), "顺达物流有限公司").performClick();
        ClientDetailActivity d = next(list.get(), ClientDetailActivity.class).get();
        // The detail counts as loaded only once both the two buttons and the client's name are
        // present.
        waitUntil(() -> buttons(d).getAdapter().getItemCount() == 2 && text(d, R.id.client_name).length() > 0);
        assertEquals("顺达物流有限公司", text(d, R.id.client_name));
        assertEquals("公司", text(d, R.id.is_company));
        assertEquals("02188880000", text(d, R.id.client_phone));
        assertEquals("13900000002", text(d, R.id.client_phone1));
        assertEquals("2024-02-03 14:30", text(d, R.id.client_create_time));
        assertNotNull(findText(buttons(d), "修改"));
        assertNotNull(findText(buttons(d), "删除"));
    }

    @Test
    public void editPrefillsAndTheDetailShowsTheChange() throws IOException {
        // Client "2" is the company 顺达物流有限公司, which offers two buttons with the full grant.
        ActivityController<ClientDetailActivity> detail = openDetail("2", 2);
        tapRow(buttons(detail.get()), "修改");
        AddClientActivity edit = next(detail.get(), AddClientActivity.class).get();
        assertEquals("顺达物流有限公司", text(edit, R.id.name));
        assertEquals("公司", text(edit, R.id.is_company));
        assertEquals("13900000002", text(edit, R.id.phone1));
        // An empty second phone is saved, and then shown on the detail, as an empty string.
        fill(edit, "顺达快运", "02188881111", "");
        pick(edit, R.id.company_z_img, false);
        edit.getSubTitle().performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        comeBack(detail);
        waitUntil(() -> "顺达快运".equals(text(detail.get(), R.id.client_name)));
        assertEquals("02188881111", text(detail.get(), R.id.client_phone));
        assertEquals("", text(detail.get(), R.id.client_phone1));
        // Replacing the licence photo on the edit leaves client "2" with exactly one image.
        assertEquals(1, store.find("clients", "client_id", "2").getAsJsonArray("images").size());
    }

    @Test
    public void deleteAfterConfirmClosesAndLeavesTheList() {
        ActivityController<ClientActivity> list = openList(CREATE);
        row(list.get(), "恒通运输公司").performClick();
        ClientDetailActivity d = next(list.get(), ClientDetailActivity.class).get();
        waitUntil(() -> buttons(d).getAdapter().getItemCount() == 2 && text(d, R.id.client_name).length() > 0);
        tapRow(buttons(d), "删除");
        // Delete asks for confirmation first, and only 确定 sends the request.
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确认删除该客户？"));
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertNull(store.find("clients", "client_id", "4"));
        comeBack(list);
        // Deleting client "4" takes the list from four rows down to three.
        waitUntil(() -> rows(list.get()).getAdapter().getItemCount() == 3);
        assertNull(row(list.get(), "恒通运输公司"));
        assertNotNull(row(list.get(), "李娜"));
    }

    @Test
    public void imagesGridOpensFullScreenAndEmptyNotice() throws Exception {
        byte[] jpeg = jpeg();
        JsonArray images = new JsonArray();
        // Two copies of the same JPEG are stored, and the names saveImage returns are attached as
        // client "2"'s images.
        images.add(store.saveImage(Base64.getEncoder().encodeToString(jpeg)));
        images.add(store.saveImage(Base64.getEncoder().encodeToString(jpeg)));
        store.find("clients", "client_id", "2").add("images", images);

        ClientImagesActivity grid = openImages("2");
        RecyclerView cells = grid.findViewById(R.id.img_recyclerView);
        // Waiting for both the adapter count and the laid-out children ensures the second cell
        // exists before it is clicked.
        waitUntil(() -> cells.getAdapter().getItemCount() == 2 && cells.getChildCount() == 2);
        assertEquals(View.GONE, grid.findViewById(R.id.alert).getVisibility());
        cells.getChildAt(1).performClick();
        ShowImageActivity show = next(grid, ShowImageActivity.class).get();
        String url = show.getIntent().getStringExtra("image_uri");
        // The full-screen image is loaded from the local server's /files path, followed by the
        // stored name of the tapped image; any port is accepted.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/" + images.get(1).getAsString()));
        try (InputStream in = new URL(url).openStream()) {
            // Downloading through that URL must return as many bytes as were stored.
            assertEquals(jpeg.length, in.readAllBytes().length);
        }
        show.findViewById(R.id.showImage).performClick();
        assertTrue(show.isFinishing());

        // Client "1" has no images, so the notice is shown and the grid is gone.
        ClientImagesActivity empty = openImages("1");
        waitUntil(() -> empty.findViewById(R.id.alert).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.img_recyclerView).getVisibility());
    }

    // ---- rules and error paths ----

    @Test
    public void addEntryFollowsTheGrant() {
        // With only two grant parts the add entry is hidden. A third part of "1" leaves it with
        // empty text.
        ClientActivity readOnly = openList("9", "1").get();
        assertFalse(readOnly.getSubTitle().isShown());
        ClientActivity threeParts = openList("9", "1", "1").get();
        assertEquals("", threeParts.getSubTitle().getText().toString());
    }

    @Test
    public void addChecksSendNothingAndACompanySendsItsLicence() throws IOException {
        loginAsAdmin();
        AddClientActivity add = launch(AddClientActivity.class, new Intent().putExtra("client_id", "add"));
        fill(add, "", "", "");
        assertSaveSays(add, "公司/客户名不能为空！");
        fill(add, "新公司", "", "");
        assertSaveSays(add, "请选择是否为公司！");
        chooseType(add, "公司");
        assertSaveSays(add, "请上传营业执照！");
        pick(add, R.id.company_z_img, false);
        chooseType(add, "个人");                       // a type switch clears the picked licence
        assertSaveSays(add, "请上传身份证正面！");
        pick(add, R.id.sfz_z_img, false);
        assertSaveSays(add, "请上传身份证反面！");
        chooseType(add, "公司");
        pick(add, R.id.company_z_img, true);
        assertSaveSays(add, "请填写联系电话！");
        // settle() lets any stray request finish before the check that all the refusals above left
        // the store at four clients.
        settle();
        assertEquals(4, store.table("clients").size());

        fill(add, "新公司", "02100001111", "");
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        JsonObject saved = store.find("clients", "client_id", "5");
        assertEquals("1", saved.get("is_company").getAsString());
        // A company needs only the licence photo, so one image is saved, and the empty second
        // phone is stored as "".
        assertEquals("", saved.get("phone1").getAsString());
        assertEquals(1, saved.getAsJsonArray("images").size());
    }

    @Test
    public void aPhotoPickedWhileTheFormIsMadeAgainStillCounts() throws IOException {
        loginAsAdmin();
        // The controller is kept so that the form can be recreated in the middle of a pick.
        ActivityController<AddClientActivity> c = Robolectric.buildActivity(AddClientActivity.class,
                new Intent(context(), AddClientActivity.class).putExtra("client_id", "add")).setup();
        fill(c.get(), "新公司", "02100001111", "");
        chooseType(c.get(), "公司");
        shadowOf(c.get().getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        c.get().findViewById(R.id.company_z_img).performClick();
        clickInDialog("从相册中选择");
        // The gallery request is captured before recreate, so its result can be delivered to the
        // new instance, as happens after a rotation.
        Intent asked = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate();   // e.g. turned while the gallery was open
        AddClientActivity add = c.get();
        File f = File.createTempFile("pick", ".jpg");
        try (OutputStream os = new FileOutputStream(f)) {
            os.write(jpeg());
        }
        // The result reaches the recreated form; the single saved image shows that the pick was
        // kept across the recreate.
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        add.getSubTitle().performClick();
        waitUntil(add::isFinishing);
        JsonObject saved = store.find("clients", "client_id", "5");
        assertEquals("1", saved.get("is_company").getAsString());
        assertEquals(1, saved.getAsJsonArray("images").size());
    }

    @Test
    public void aSaveLostOnTheNetworkEndsTheWaitAndSaysSo() throws Exception {
        loginAsAdmin();
        AddClientActivity add = launch(AddClientActivity.class, new Intent().putExtra("client_id", "add"));
        fill(add, "新公司", "02100001111", "");
        chooseType(add, "公司");
        pick(add, R.id.company_z_img, false);
        // With client_create calls set up this way, the save fails partway. The waiting dialog
        // closes, a toast carries the stream error, the form stays open and the store keeps its
        // four clients, although the call was recorded.
        List<Call> creates = serverCalls("client_create", Integer.MAX_VALUE, true);
        add.getSubTitle().performClick();
        assertTrue(dialogShows("客户添加中，请等待......"));
        waitUntil(() -> !dialogShows("客户添加中，请等待......"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unexpected end of stream"));
        assertFalse(add.isFinishing());
        assertFalse(creates.isEmpty());
        assertEquals(4, store.table("clients").size());

        // The edit form is launched straight from extras that prefill it, rather than from a
        // detail screen.
        AddClientActivity edit = launch(AddClientActivity.class, new Intent().putExtra("client_id", "2")
                .putExtra("name", "顺达物流有限公司").putExtra("is_company", "公司").putExtra("phone", "02188880000"));
        pick(edit, R.id.company_z_img, false);
        serverCalls("client_update", Integer.MAX_VALUE, true);
        edit.getSubTitle().performClick();
        assertTrue(dialogShows("数据修改中，请等待......"));
        waitUntil(() -> !dialogShows("数据修改中，请等待......"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unexpected end of stream"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void withoutItsDetailsAClientIsNotEditedButCanBeDeleted() throws Exception {
        // The client_info call is set up so the detail gets no client data: the name stays empty,
        // yet both buttons still appear.
        List<Call> infos = serverCalls("client_info", 1, false);
        loginAsAdmin();
        ClientDetailActivity d = Robolectric.buildActivity(ClientDetailActivity.class,
                new Intent(context(), ClientDetailActivity.class).putExtra("id", "4")).setup().get();
        waitUntil(() -> buttons(d).getAdapter().getItemCount() == 2 && infos.size() == 1);
        settle();
        assertEquals("", text(d, R.id.client_name));
        tapRow(buttons(d), "修改");
        // Without details, edit starts nothing, while delete still goes through and removes client
        // "4".
        assertNull(shadowOf(d).getNextStartedActivity());
        tapRow(buttons(d), "删除");
        clickInDialog("确定");
        waitUntil(d::isFinishing);
        assertNull(store.find("clients", "client_id", "4"));
    }

    @Test
    public void deleteCancelledOrRefusedKeepsTheClient() {
        // A setup row pointing at client "3" makes the server refuse to delete it.
        JsonObject setup = new JsonObject();
        setup.addProperty("setup_id", "1");
        setup.addProperty("client_id", "3");
        store.table("setups").add(setup);
        ActivityController<ClientDetailActivity> detail = openDetail("3", 2);
        ClientDetailActivity d = detail.get();
        tapRow(buttons(d), "删除");
        // Cancelling sends nothing, and the client stays in the store.
        clickInDialog("取消");
        settle();
        assertNotNull(store.find("clients", "client_id", "3"));
        tapRow(buttons(d), "删除");
        clickInDialog("确定");
        waitUntil(() -> "该客户有安装记录，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        assertNotNull(store.find("clients", "client_id", "3"));
    }

    @Test
    public void withoutTheCreateGrantNoButtonsAndWritesAreRefused() throws IOException {
        // Role "1"'s ninth module entry is overwritten with "9,1". After that the detail shows no
        // buttons, and the server refuses a create with a toast.
        store.find("roles", "role_id", "1").getAsJsonArray("modules").set(8, new JsonPrimitive("9,1"));
        ClientDetailActivity d = openDetail("4", 0).get();
        settle();
        assertEquals("恒通运输公司", text(d, R.id.client_name));
        assertEquals(0, buttons(d).getAdapter().getItemCount());

        AddClientActivity add = launch(AddClientActivity.class, new Intent().putExtra("client_id", "add"));
        fill(add, "新公司", "02100001111", "");
        chooseType(add, "公司");
        pick(add, R.id.company_z_img, false);
        add.getSubTitle().performClick();
        waitUntil(() -> "没有管理客户的权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(4, store.table("clients").size());
    }

    // ---- helpers ----

    private ActivityController<ClientActivity> openList(String... s) {
        // Logs in, opens the list with the given grant parts and waits until its row count equals
        // the number of clients in the store.
        loginAsAdmin();
        ActivityController<ClientActivity> c = Robolectric.buildActivity(ClientActivity.class,
                new Intent(context(), ClientActivity.class).putExtra("s", s)).setup();
        waitUntil(() -> rows(c.get()).getAdapter().getItemCount() == store.table("clients").size());
        return c;
    }

    private ActivityController<ClientDetailActivity> openDetail(String id, int buttons) {
        // Waits for the client's name and the expected number of buttons; 0 is expected when the
        // grant lacks create.
        loginAsAdmin();
        ActivityController<ClientDetailActivity> c = Robolectric.buildActivity(ClientDetailActivity.class,
                new Intent(context(), ClientDetailActivity.class).putExtra("id", id)).setup();
        waitUntil(() -> text(c.get(), R.id.client_name).length() > 0 && buttons(c.get()).getAdapter().getItemCount() == buttons);
        return c;
    }

    private ClientImagesActivity openImages(String id) {
        // The grid is reached through the detail's image entry, so the detail must first load with
        // two buttons.
        ClientDetailActivity d = openDetail(id, 2).get();
        d.findViewById(R.id.image_Message).performClick();
        return next(d, ClientImagesActivity.class).get();
    }

    /** Runs the activity that {@code from} started last and keeps its controller. */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // This consumes the started intent, so a second call for the same screen fails on
        // assertNotNull.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The screen comes back into view after the one it opened has closed. */
    private static void comeBack(ActivityController<?> c) {
        // Runs the lifecycle steps an activity goes through when the screen above it closes; the
        // list and detail reload as part of this.
        c.pause().stop().restart().resume();
    }

    private static RecyclerView rows(ClientActivity a) {
        return a.findViewById(R.id.client_recyclerView);
    }

    private static RecyclerView buttons(ClientDetailActivity d) {
        return d.findViewById(R.id.client_auth);
    }

    /** The list row of the client with that name, or null. */
    private static View row(ClientActivity a, String name) {
        // List rows label the client's name with the prefix 公司/个人名：.
        return item(rows(a), "公司/个人名：" + name);
    }

    private static View item(RecyclerView rv, String text) {
        // Only laid-out children are scanned, so a row scrolled out of view counts as absent.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (findText(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth first, with the root itself included, and returns the first view of that type or
        // null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds a client record with the store's fields: an individual (is_company "0") with no
     * second phone and no images.
     */
    private static JsonObject client(String id, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("client_id", id);
        c.addProperty("name", name);
        c.addProperty("phone", "13900000009");
        c.addProperty("phone1", "");
        c.addProperty("is_company", "0");
        c.addProperty("create_time", "2024-03-01 08:00:00");
        c.add("images", new JsonArray());
        return c;
    }

    private static void fill(AddClientActivity a, String name, String phone, String phone1) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.phone)).setText(phone);
        ((EditText) a.findViewById(R.id.phone1)).setText(phone1);
    }

    private void chooseType(AddClientActivity a, String type) {
        // The type field opens a choice dialog, and the option is picked by its label.
        a.findViewById(R.id.is_company).performClick();
        clickInDialog(type);
    }

    private static void assertSaveSays(AddClientActivity a, String toast) {
        // The check runs straight after the click, so these messages come from the form's own
        // checks, not from the server.
        a.getSubTitle().performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Picks a photo for that image slot through the camera or the gallery, as the user would. */
    private void pick(AddClientActivity a, int slot, boolean camera) throws IOException {
        // Both permissions are granted before the slot is tapped, so that its chooser opens.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        a.findViewById(slot).performClick();
        clickInDialog(camera ? "拍照" : "从相册中选择");
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent reply = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The camera reply carries no data; the photo is written to the output URI the form
            // asked for. For example, the content path /external/a.jpg becomes a.jpg under the
            // external storage directory.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The FileProvider's "external" root is the external storage (res/xml/file_paths.xml).
            File file = "content".equals(out.getScheme()) ? new File(Environment.getExternalStorageDirectory(),
                    out.getPath().substring("/external".length())) : new File(out.getPath());
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(jpeg());
            }
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // The gallery reply carries a file URI to a temporary JPEG.
            File f = File.createTempFile("pick", ".jpg");
            try (OutputStream os = new FileOutputStream(f)) {
                os.write(jpeg());
            }
            reply.setData(Uri.fromFile(f));
        }
        // The result is delivered with RESULT_OK against the intent the form started.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, reply);
    }
}
