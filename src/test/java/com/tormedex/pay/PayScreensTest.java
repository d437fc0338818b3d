/*
 * Drives MainActivity's 我的 tab, the avatar pick and crop, the login and register screens, chapter
 * ordering, the recharge list with its RDO screen, the consumption records and the monthly
 * packages. Pay results come from MsgResult.testAnswer. While it is null these tests expect pay
 * calls to fail with 未能连接支付服务…; answer() sets a reply with a what code and a key-value map, under
 * which the same flows succeed. tearDown clears the reply so none carries into the next test.
 * Static listeners on MoreLoginActivity and RechargeListActivity collect what the screens report.
 * Native graphics mode gives real bitmap pixels for the avatar checks.
 */
package com.tormedex.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dzpay.bean.MsgResult;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.tormedex.AppContext;
import com.tormedex.TestSupport;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.HelpActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.MonthlyPayBooksActivity;
import com.tormedex.activity.MonthlyPayCategoryActivity;
import com.tormedex.activity.MyBookActivity;
import com.tormedex.activity.PayRecordActivity;
import com.tormedex.activity.RechargeRecordActivity;
import com.tormedex.activity.SetActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.crop.CropImageActivity;
import com.tormedex.dialog.HeadImageDialog;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.pay.ui.EnterOrderActivity;
import com.tormedex.pay.ui.MoreLoginActivity;
import com.tormedex.pay.ui.RechargeRDOActivity;
import com.tormedex.pay.ui.RegisterActivity;
import com.tormedex.pay.ui.ShenfuActivity;
import com.tormedex.recharge.ui.RechargeListActivity;
import com.tormedex.service.ChapterOrderRequest;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The personal centre ("我的"), its account and avatar, and the pay, recharge and record screens on the pay stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.prepare();
    }

    @After
    public void tearDown() {
        MsgResult.testAnswer = null;
    }

    private static void answer(int what, String... keyValues) {
        // Replaces any earlier reply. keyValues are read in pairs, key then value, so an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        MsgResult.testAnswer = new MsgResult();
        MsgResult.testAnswer.what = what;
        for (int i = 0; i < keyValues.length; i += 2) {
            MsgResult.testAnswer.map.put(keyValues[i], keyValues[i + 1]);
        }
    }

    private static String toast() {
        // String.valueOf makes a missing toast read as the text null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The main screen with the bookstore's "我的" tab chosen. */
    private static ActivityController<MainActivity> centre() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Tab index 3 is the one the tests use as 我的. The loop then drops the intents queued
        // during startup, so each test's nextStarted sees only its own clicks.
        controller.get().rightHomeFrag.switchTableHost(3, null);
        TestSupport.idle(500);
        while (TestSupport.nextStarted() != null) {
        }
        return controller;
    }

    public static class MediaProvider extends ContentProvider {
        static String picked;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {picked});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarPickedFromAFileIsCroppedAndShownInTheCentreAndTheLeftMenu() throws Exception {
        // A 300 by 200 single-colour PNG is written to external storage. Its bytes are kept to
        // prove that the crop leaves the source file untouched.
        File picked = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] original = Files.readAllBytes(picked.toPath());
        MediaProvider.picked = picked.getPath();
        // Registers MediaProvider so the URI handed back as the gallery result can be resolved.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Deleting any earlier head image means the bitmap decoded at the end can only come from
        // this crop.
        new File(AppContext.headImagePath).delete();
        ActivityController<MainActivity> controller = centre();
        MainActivity main = controller.get();
        ShadowActivity shadowMain = shadowOf(main);
        // Drops for-result launches queued before the clicks, so the next one read is the gallery
        // pick.
        while (shadowMain.getNextStartedActivityForResult() != null) {
        }

        // Tapping the avatar opens HeadImageDialog. Its gallery entry must start an ACTION_PICK
        // for result, answered here with a URI that MediaProvider maps to the photo's path.
        main.findViewById(R.id.icon_person_center_fragment).performClick();
        ((HeadImageDialog) TestSupport.latestDialog()).findViewById(R.id.textview_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowMain.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowMain.callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The pick result must lead to a crop request for CropImageActivity. The test launches
        // that activity from the request's intent and completes it with btn_finish.
        ShadowActivity.IntentForResult cropRequest = shadowMain.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropImageActivity crop = TestSupport.launch(cropRequest.intent);
        TestSupport.idle(300);
        crop.findViewById(R.id.btn_finish).performClick();
        assertTrue(TestSupport.waitUntil(crop::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's result code and intent are fed back to the main screen under the crop
        // request's code, and the screen is paused and resumed before any view is read.
        shadowMain.callOnActivityResult(cropRequest.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        controller.pause().resume();
        TestSupport.idle(100);

        // The saved head image must decode. Both the centre's avatar and the left menu's image
        // must show a bitmap of its width, with the same pixel at (5, 5).
        Bitmap saved = BitmapFactory.decodeFile(AppContext.headImagePath);
        assertNotNull(saved);
        assertArrayEquals(original, Files.readAllBytes(picked.toPath())); // the user's photo stays as it was
        for (int id : new int[] {R.id.icon_person_center_fragment, R.id.imageView_icon_menu_left}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(saved.getWidth(), shown.getWidth());
            assertEquals(saved.getPixel(5, 5), shown.getPixel(5, 5));
        }
    }

    @Test
    public void aCropThatCannotBeSavedSaysSoAndStaysOpen() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The output path lies in a missing directory under the files dir, which the test never
        // creates. Saving must therefore fail with the 图片保存失败 toast, and the screen must stay
        // open.
        CropImageActivity crop = TestSupport.launch(new Intent(app, CropImageActivity.class).putExtra("crop", "true")
                .putExtra("from", photo.getPath()).putExtra("output", new File(app.getFilesDir(), "missing/head.jpg").getPath()));
        TestSupport.idle(300);
        crop.findViewById(R.id.btn_finish).performClick();
        assertTrue(TestSupport.waitUntil(() -> "图片保存失败".equals(toast()), 5000));
        assertFalse(crop.isFinishing());
    }

    @Test
    public void loginThroughTheCentreOpensTheLoginScreenWhereATypedLoginFails() {
        MainActivity main = centre().get();
        View login = main.findViewById(R.id.button_person_center_login);
        // With no pay reply the login button leads to MoreLoginActivity. A typed login there fails
        // with the connection message, closes that screen, leaves the centre's login button
        // visible and records no login.
        login.performClick();
        MoreLoginActivity more = TestSupport.follow(1000);
        ((EditText) more.findViewById(R.id.input_name)).setText("reader01");
        ((EditText) more.findViewById(R.id.input_pwd)).setText("secret");
        more.findViewById(R.id.btn_login).performClick();
        TestSupport.idle(200);
        assertEquals("登录失败，未能连接支付服务，操作未完成", toast());
        assertTrue(more.isFinishing());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertFalse(UtilDzpay.getDefault(app).getHasLoginCm(app));
    }

    @Test
    public void loginThroughTheCentreSucceedsWhenThePayStandInSaysSo() {
        MainActivity main = centre().get();
        View login = main.findViewById(R.id.button_person_center_login);
        String before = SettingsUtils.getInstance(app).getUserId();
        // The reply carries a user id, a balance and a price unit. The centre hides the login
        // button and shows the login status, the user id line and a balance made of price_unit
        // then remain_sum, so 看点 and 500 give 看点500.
        answer(200, RechargeMsgResult.USER_ID, "100077", "remain_sum", "500", "price_unit", "看点");
        login.performClick();
        TestSupport.idle(700);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_status).getVisibility());
        String userId = SettingsUtils.getInstance(app).getUserId();
        // A user id already saved before the login is kept; only an empty one is replaced by
        // 100077 from the reply.
        assertEquals(before.isEmpty() ? "100077" : before, userId);
        TextView userLine = (TextView) main.findViewById(R.id.textview_person_center_user_id);
        assertEquals(View.VISIBLE, userLine.getVisibility());
        assertEquals(userId, userLine.getText().toString());
        TextView balance = (TextView) main.findViewById(R.id.textview_sum_remain);
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals("看点500", balance.getText().toString());
    }

    @Test
    public void eachRowOfTheCentreOpensWhatItNames() {
        SettingsUtils.getInstance(app).setAppPayWay(2);
        MainActivity main = centre().get();
        // Each centre row id is paired with the activity its click must start; sign, prize centre
        // and luck draw all open CenterDetailActivity.
        Object[][] rows = {{R.id.person_center_recharge, RechargeListActivity.class}, {R.id.person_center_recharge_record, RechargeRecordActivity.class},
                {R.id.person_center_consumption_records, PayRecordActivity.class}, {R.id.person_center_setting, SetActivity.class},
                {R.id.person_center_help, HelpActivity.class}, {R.id.person_center_sign, CenterDetailActivity.class},
                {R.id.person_center_prize_center, CenterDetailActivity.class}, {R.id.person_center_luck_draw, CenterDetailActivity.class},
                {R.id.person_center_mybook, MyBookActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent started = TestSupport.nextStarted();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // The call row must start an ACTION_DIAL intent with a tel: URI instead of opening a
        // screen.
        main.findViewById(R.id.person_center_call).performClick();
        Intent dial = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void aPaidChapterPassesTheOrderConfirmationAndIsRefusedThere() throws Exception {
        UtilDzpay.getDefault(app).confCheckElseDown(app, 3000L); // as the main screen does on start
        // the built-in book, billed through the pay SDK, and its catalogue synced from the server, as at the first start
        PerpareDataService service = Robolectric.setupService(PerpareDataService.class);
        // initBooks must store book 1001 before syncBooks runs, and syncBooks must then bring in
        // chapter 3 of its catalogue.
        service.initBooks();
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.getBookInfo(app, "1001") != null, 5000));
        service.syncBooks(null, false, null);
        assertTrue(TestSupport.waitUntil(() -> BookCatelogUtil.getCatelog(app, "1001", "3") != null, 5000));
        BookInfo book = BookCatelogUtil.getBookInfo(app, "1001");
        List<String> heard = new ArrayList<>();
        // Chapter 3 is requested with a ChapterLoadListener that records each failure cause. The
        // request must open EnterOrderActivity showing 订购本章 with the auto-order row visible, and
        // with no failure heard yet.
        service.requestChapter(book, BookCatelogUtil.getCatelog(app, "1001", "3"),
                new ChapterOrderRequest("3", book), new PerpareDataService.ChapterLoadListener(2, Robolectric.setupActivity(Activity.class)) {
                    public void onLoadFail(String cause, boolean retry) {
                        heard.add(cause);
                    }
                });
        EnterOrderActivity order = TestSupport.follow(5000);
        assertTrue(TestSupport.shows(order, "订购本章"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.linear_auto_order).getVisibility());
        assertTrue(heard.isEmpty());

        // Confirming with no pay reply must report exactly one cause, 未能连接支付服务，操作未完成. It must also
        // close the order screen, leave the chapter unavailable and leave the book's payRemind at
        // 1.
        order.findViewById(R.id.btn_enter_order).performClick();
        assertTrue(TestSupport.waitUntil(() -> !heard.isEmpty(), 5000));
        assertEquals("[未能连接支付服务，操作未完成]", heard.toString());
        assertTrue(order.isFinishing());
        assertFalse(BookCatelogUtil.getCatelog(app, "1001", "3").isAvailable());
        assertEquals(1, BookCatelogUtil.getBookInfo(app, "1001").payRemind);
    }

    @Test
    public void aSecondPhoneNumberLoginStillNamesTheCallersAction() {
        // A raw HashMap is passed as the params extra with action 1, and the second reported
        // message must carry that back as createOrderFrom.
        HashMap params = new HashMap();
        params.put("action", "1");
        MoreLoginActivity login = TestSupport.launch(new Intent(app, MoreLoginActivity.class).putExtra("params", params));
        List<MsgResult> heard = new ArrayList<>();
        // The static listener is set after launch. Each login click with the typed phone number
        // must reach it, so two clicks give two messages.
        MoreLoginActivity.listener = new Listener() {
            public void update(MsgResult msg) {
                heard.add(msg);
            }
        };
        ((EditText) login.findViewById(R.id.input_name)).setText("13800000000");
        login.findViewById(R.id.btn_login).performClick();
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idle(100);
        assertEquals(2, heard.size());
        assertEquals("1", heard.get(1).map.get("createOrderFrom"));
    }

    @Test
    public void registerShowsTheRefusalAndOnSuccessHandsTheAccountBackForLogin() {
        // Launched with login_type 1 and empty params. The register button starts RegisterActivity
        // for result, and with no reply that screen's opening code request fails with 验证码重新获取失败.
        MoreLoginActivity login = TestSupport.launch(new Intent(app, MoreLoginActivity.class).putExtra("params", new HashMap()).putExtra("login_type", 1));
        List<MsgResult> heard = new ArrayList<>();
        MoreLoginActivity.listener = new Listener() {
            public void update(MsgResult msg) {
                heard.add(msg);
            }
        };
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = TestSupport.launch(request.intent);
        TestSupport.idle(100);
        assertEquals("验证码重新获取失败", toast());
        ((EditText) register.findViewById(R.id.edittext_username)).setText("reader01");
        ((EditText) register.findViewById(R.id.edittext_password)).setText("secret");
        ((EditText) register.findViewById(R.id.edittext_verrynum)).setText("ab12");
        // Without a reply, registration fails with the connection message and the screen stays
        // open.
        register.findViewById(R.id.btn_onekey_register).performClick();
        TestSupport.idle(100);
        assertEquals("未能连接支付服务，操作未完成", toast());
        assertFalse(register.isFinishing());

        // With a reply holding authcode 771, the same click finishes the screen, starts
        // ShenfuActivity and returns the typed name as uname.
        answer(200, "authcode", "771");
        register.findViewById(R.id.btn_onekey_register).performClick();
        TestSupport.idle(100);
        assertTrue(register.isFinishing());
        assertEquals(ShenfuActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals("reader01", result.getStringExtra("uname"));
        // Feeding that result back to MoreLoginActivity fills the name field. The listener's first
        // message must then be what 200 with cm.user.name reader01, and the login screen closes.
        shadowOf(login).callOnActivityResult(request.requestCode, shadowOf(register).getResultCode(), result);
        TestSupport.idle(100);
        assertEquals("reader01", ((EditText) login.findViewById(R.id.input_name)).getText().toString());
        assertEquals(200, heard.get(0).what);
        assertEquals("reader01", heard.get(0).map.get("cm.user.name"));
        assertTrue(login.isFinishing());
    }

    /** The recharge list, its second option (an RDO recharge) chosen; the list's outcomes go to outcome. */
    private static RechargeListActivity rechargeList(List<String> outcome) {
        // The static listener is set before launch, so the screen's outcome calls land in the
        // caller's list as success, failed or cancel.
        RechargeListActivity.listener = new RechargeListActivity.ChargeListener() {
            public void onSuccess() {
                outcome.add("success");
            }

            public void onFailed() {
                outcome.add("failed");
            }

            public void onCancel() {
                outcome.add("cancel");
            }
        };
        RechargeListActivity list = TestSupport.launch(RechargeListActivity.class);
        ListView options = (ListView) list.findViewById(R.id.listview);
        // Waits for the adapter and checks that the 30元 option is shown. It then clicks position
        // 1, the second option.
        assertTrue(TestSupport.waitUntil(() -> options.getAdapter() != null, 5000));
        TestSupport.idle(100);
        assertTrue(TestSupport.shows(list, "30元    3000看点，赠送300看点"));
        options.performItemClick(options.getChildAt(1), 1, 1);
        return list;
    }

    @Test
    public void theRechargeListsTheOptionsAndTheRdoScreenFailsItsCodeRequestAndCloses() {
        List<String> outcome = new ArrayList<>();
        RechargeListActivity list = rechargeList(outcome);
        // The next started screen is the RDO screen. With no reply its code request fails with
        // 验证码获取失败, the RDO screen closes, and the list hears one failed while staying open.
        RechargeRDOActivity rdo = TestSupport.follow(1000);
        ((EditText) rdo.findViewById(R.id.edittext_phonenum)).setText("13800000000");
        rdo.findViewById(R.id.button_identy).performClick();
        TestSupport.idle(200);
        assertEquals("验证码获取失败", toast());
        assertTrue(rdo.isFinishing());
        assertEquals("[failed]", outcome.toString());
        assertFalse(list.isFinishing());
    }

    @Test
    public void theRdoScreenOffersPayOnceTheCodeIsSentAndReportsTheRecharge() {
        List<String> outcome = new ArrayList<>();
        RechargeListActivity list = rechargeList(outcome);
        RechargeRDOActivity rdo = TestSupport.follow(1000);
        // One reply with sessionId s1 serves both the code request and the payment. The pay button
        // becomes enabled, and paying closes both screens with a single success.
        answer(200, "sessionId", "s1");
        ((EditText) rdo.findViewById(R.id.edittext_phonenum)).setText("13800000000");
        rdo.findViewById(R.id.button_identy).performClick();
        TestSupport.idle(200);
        View pay = rdo.findViewById(R.id.button_ensurePay);
        assertTrue(pay.isEnabled());
        ((EditText) rdo.findViewById(R.id.edittext_identy)).setText("1234");
        pay.performClick();
        TestSupport.idle(200);
        assertTrue(rdo.isFinishing());
        assertEquals("[success]", outcome.toString());
        assertTrue(list.isFinishing());
    }

    @Test
    public void consumptionRecordsFromTheCentreListAMonthsRecordsAndThePickerSwitchesMonth() {
        BookInfo book = new BookInfo();
        book.bookid = "1002";
        book.bookname = "夜航船";
        book.bookstatus = 2;
        book.isAddBook = 2; // on the shelf: the main screen drops the records of books off it
        book.coverurl = "";
        BookCatelogUtil.addBookInfo(app, book);
        // Three paid chapters of book 1002: the first two share a month and the third falls in the
        // month before. The newer month therefore shows 0.2 plus 0.3 as 金额：0.5 元, with the later
        // of those two times as the latest, and the older month holds 0.1 alone.
        String[][] paid = {{"1", "2024-05-03 10:00:00", "0.2"}, {"2", "2024-05-09 21:30:00", "0.3"}, {"3", "2024-04-28 08:00:00", "0.1"}};
        for (String[] p : paid) {
            CatelogInfo chapter = new CatelogInfo("1002", p[0]);
            chapter.catelogname = "第" + p[0] + "章";
            chapter.payTime = p[1];
            chapter.cmConsumePrice = p[2];
            BookCatelogUtil.addCatelog(app, chapter);
        }
        View row = centre().get().findViewById(R.id.person_center_consumption_records);
        // The records row must be visible in the centre and open PayRecordActivity. Its list must
        // lay out more than one child, with the month header first.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        PayRecordActivity records = TestSupport.follow(1000);
        ListView list = (ListView) records.findViewById(R.id.pinnedListView);
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, 5000));
        List<String> shown = TestSupport.texts(list);
        assertEquals("2024年05", shown.get(0));
        assertTrue(shown.contains("1、夜航船"));
        assertTrue(shown.contains("金额：0.5 元"));
        assertTrue(shown.contains("最新消费时间：2024-05-09 21:30:00"));

        // The month picker is a PopupWindow whose content is a ListView. Choosing item 1, the
        // older month, must switch the list to 0.1 and set the spinner text to that month.
        records.findViewById(R.id.textview_spinner).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ListView months = (ListView) picker.getContentView();
        TestSupport.idle(100);
        months.performItemClick(months.getChildAt(1), 1, 1);
        assertTrue(TestSupport.waitUntil(() -> TestSupport.texts(list).contains("金额：0.1 元"), 5000));
        assertEquals("2024年04", ((TextView) records.findViewById(R.id.textview_spinner)).getText().toString());
    }

    @Test
    public void monthlyPackagesListTheServersCategoriesAndOpenOne() {
        MonthlyPayCategoryActivity monthly = TestSupport.launch(MonthlyPayCategoryActivity.class);
        assertTrue(TestSupport.waitUntil(() -> TestSupport.shows(monthly, "女生精品包"), 5000));
        assertTrue(TestSupport.shows(monthly, "出版包月"));
        ExpandableListView list = (ExpandableListView) monthly.findViewById(R.id.month_expand_list);
        // The packed position of child 1 in group 0 is turned into a flat index, which counts
        // group headers and expanded children. With group 0 expanded, its header is at 0, child 0
        // at 1 and child 1 at 2.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(list.getChildAt(flat), flat, list.getItemIdAtPosition(flat));
        // The click must open MonthlyPayBooksActivity with that child's category id, m2.
        Intent started = TestSupport.nextStarted();
        assertEquals(MonthlyPayBooksActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m2", started.getStringExtra(MonthlyPayBooksActivity.categoryIdFlag));
    }
}
