/*
 * Runs a paged introduction in a ViewPager with a circle indicator and left/right arrow buttons,
 * then opens MainActivity with the extras of the intent that started this screen. The arrow
 * handlers assume three pages, indices 0 to 2. initView must run before initData and setListener,
 * because both use the views it looks up. initData also sets the first-install and first-launch
 * flags, adds a launcher shortcut when the launcher query finds none, and starts an InitTask. An
 * optional path enqueues an APK download through DownloadManager and, when it succeeds, opens the
 * file with an install view intent.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.GuidePagerAdapter;
import com.tormedex.ak405780212.R;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.view.viewpagerindicator.CirclePageIndicator;
import com.tormedex.view.viewpagerindicator.PageIndicator;

import java.io.File;

public class GuideActivity extends AbsSkinActivity {
    private static final String TAG = "GuideActivity: ";

    /**
     * Current page index, shared by both arrow handlers and the page listener. An arrow tap sets
     * it before calling setCurrentItem, and onPageSelected then sets it again from the real
     * position.
     */
    int index = 0;
    GuidePagerAdapter mAdapter;
    ViewPager viewPager;
    ImageView iv_arrow_right_guide, iv_arrow_left_guide;
    private PageIndicator mIndicator;

    @Override
    protected void setListener() {
        // Steps back one page. On page 0 it does nothing; from page 2 it goes to 1 and shows the
        // right arrow again; from page 1 it goes to 0 and hides itself. It is hidden with
        // INVISIBLE, so its layout space is kept.
        iv_arrow_left_guide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 0) {

                } else if (index == 2) {
                    index = index - 1;
                    viewPager.setCurrentItem(1);
                    iv_arrow_right_guide.setVisibility(View.VISIBLE);
                } else {
                    index = index - 1;
                    viewPager.setCurrentItem(0);
                    iv_arrow_left_guide.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Steps forward from 0 to 1 to 2 and hides itself on reaching page 2. A tap while index is
        // 2 leaves for MainActivity, although the arrow is normally invisible at that point.
        iv_arrow_right_guide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (index == 0) {
                    index = 1;
                    iv_arrow_left_guide.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1);
                } else if (index == 1) {
                    index = 2;
                    iv_arrow_right_guide.setVisibility(View.INVISIBLE);
                    viewPager.setCurrentItem(2);
                } else {
                    goMainActivity();
                }
            }
        });

        // Handles swipes as well as arrow taps, so arrow visibility follows the real page: the
        // first page hides the left arrow, the last page (getCount() - 1) hides the right one, and
        // any page in between shows both.
        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                if (index == 0) {
                    iv_arrow_left_guide.setVisibility(View.INVISIBLE);
                    iv_arrow_right_guide.setVisibility(View.VISIBLE);
                } else if (mAdapter.getCount() - 1 == position) {
                    iv_arrow_left_guide.setVisibility(View.VISIBLE);
                    iv_arrow_right_guide.setVisibility(View.INVISIBLE);
                } else {
                    iv_arrow_left_guide.setVisibility(View.VISIBLE);
                    iv_arrow_right_guide.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Forwards every extra from the launching intent to MainActivity and then finishes, so
     * pressing back in MainActivity does not return to the guide.
     */
    private void goMainActivity() {
        startActivity(new Intent(GuideActivity.this, MainActivity.class).putExtras(getIntent()));
        finish();
    }

    /**
     * Back skips the rest of the guide and opens MainActivity instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        goMainActivity();
    }

    /**
     * 用户第一次安装使用本应用时进行一些初始化的工作
     */
    void firstInitApp() {
        // Both flags are set to true on every run of initData, not only on the first install.
        SettingsUtils.getInstance(getApplicationContext()).setFirstInstall(true);
        SettingsUtils.getInstance(getApplicationContext()).setFirstLaunch(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_guide);
    }

    @Override
    protected void initView() {
        iv_arrow_left_guide = (ImageView) findViewById(R.id.iv_arrow_left_guide);
        iv_arrow_right_guide = (ImageView) findViewById(R.id.iv_arrow_right_guide);
        viewPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    @SuppressWarnings("static-access")
    @Override
    protected void initData() {
        mAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(viewPager);
        // Page 0 is shown first, so the left arrow starts hidden here; the code does not wait for
        // onPageSelected to hide it.
        iv_arrow_left_guide.setVisibility(View.INVISIBLE);
        firstInitApp();
        // The install broadcast is sent only when the launcher query reports no entry titled with
        // the app name.
        if(!isAddShortCut()){
        	createShortcut();
        }
        new com.tormedex.task.InitTask(this).start();
        // Swipe-back is turned off for this screen.
        setSwipeBackEnable(false);
    }
    
	public void createShortcut() {
		// Builds the launcher install-shortcut broadcast: a MAIN/LAUNCHER intent aimed at
		// LogoActivity, labelled with app_name and using R.drawable.push as its icon. The
		// duplicate extra set to false asks the receiving launcher not to add a second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(GuideActivity.this, LogoActivity.class.getName());
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.push);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		sendBroadcast(shortcut);
	}
    
    /**
     * Queries the launcher's favorites provider for rows whose title equals app_name, using the
     * launcher2 authority on Froyo and later. It returns true only for a non-null cursor with at
     * least one row. A null cursor, as when no such provider exists, gives false, so
     * createShortcut will run.
     */
    public boolean isAddShortCut() {
        boolean isInstallShortCut = false;
        ContentResolver resolver = getContentResolver();
        String authority = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? "com.android.launcher2.settings" : "com.android.launcher.settings";
        Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
        Cursor shortCut = resolver.query(uri, new String[]{"title", "iconResource"}, "title=?", new String[]{getString(R.string.app_name)}, null);

        // The count is read before the cursor is closed, because a closed cursor can no longer be
        // read.
        isInstallShortCut = shortCut != null && shortCut.getCount() > 0;
        if (shortCut != null && !shortCut.isClosed()) {
            shortCut.close();
        }
        return isInstallShortCut;
    }

    // 下载相关
    boolean isCheckDownload = false;
    
    /**
     * Stores the checkbox choice that navigateToHome reads; the default false means no download.
     */
    public void setCheckBoxIsDowload(boolean checked){
    	isCheckDownload = checked;
    }
    /**
     * When the box was checked, enqueues the fixed download URL. Any exception from download is
     * swallowed so that navigation still happens. It then forwards the extras and finishes, as
     * goMainActivity does.
     */
    public void navigateToHome() {
        if (isCheckDownload) {
            try {
                download("https://api.np.mobilem.360.cn/redirect/down?sid=1755765&from=20000052");
            } catch (Exception e) {
            }
        }
        startActivity(new Intent(GuideActivity.this, MainActivity.class).putExtras(getIntent()));
        finish();
    }

    /**
     * Enqueues an APK download over mobile data or Wi-Fi, with a visible notification, into this
     * app's external files directory under a fixed name. If external storage is not mounted or
     * getExternalFilesDir returns null, it returns without enqueuing and without registering the
     * receiver.
     */
    @SuppressLint("NewApi")
    private void download(String url) throws Exception {
        // get download service and enqueue file
    	 DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
         Uri uri = Uri.parse(url);
         Request req = new Request(uri);
         req.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
         req.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
         req.setVisibleInDownloadsUi(true);
         req.setMimeType("application/vnd.android.package-archive");

         boolean sdCardExist = Environment.getExternalStorageState().equals(
                 android.os.Environment.MEDIA_MOUNTED);
         if (sdCardExist) {
             if (getExternalFilesDir(null) == null) {
                 return;
             }
         } else {
             return;
         }

         req.setDestinationInExternalFilesDir(getApplicationContext(), null,
                 "ishugui.apk");
         req.setTitle("360手游大厅");
         downloadManager.enqueue(req);
         // The receiver is registered on the application context, so completion broadcasts still
         // arrive after this activity finishes, which navigateToHome does right after calling
         // download.
         this.getApplicationContext()
                 .registerReceiver(receiver,
                         new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
   
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The id falls back to -1 when the extra is missing and is passed to
                // queryDownloadStatus as it is.
                long downloadApkId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                queryDownloadStatus(downloadApkId);
            }
        }
    };

    /**
     * Looks up the download's status row; only success and failure lead to any action. Success
     * rebuilds the save path and starts ACTION_VIEW with the APK MIME type, which opens the
     * package installer. Failure removes the entry. An empty cursor goes straight to close.
     */
    @SuppressLint("NewApi")
    final void queryDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager downloadManager = (DownloadManager) this
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            switch (c.getInt(columnIndex)) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // This path must match the file name passed to
                    // setDestinationInExternalFilesDir in download.
                    String path = getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "ishugui.apk";
                    System.out.println(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case DownloadManager.STATUS_FAILED:
                    downloadManager.remove(id);
                    break;
            }
        }
        c.close();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with ActivityStatistics.onPause in onPause; a change to one should be matched in
        // the other.
        ActivityStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
