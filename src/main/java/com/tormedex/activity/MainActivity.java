/*
 * Hosts the home screen, a sliding menu whose pages are a left fragment, the shelf in the center
 * frame and a right fragment, and calls each page's onShow when the menu settles on it. On
 * creation it sets up the menu and window, installs the shelf, routes any launch intent to a book
 * and checks the app's signing certificate digest against fixed values. A static mInstance lets
 * other screens reach this activity. Back presses pass through a chain of dismissals before the
 * two-press exit in tryExitApp, which shares exitTime with the signature dialog.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.MainSlideActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.broadcast.WIFIStatusBroadcast;
import com.tormedex.logic.AppNavigator;
import com.tormedex.dialog.ExitDialog;
import com.tormedex.fragment.BaseFragment;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.ReportUtil;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.Md5Util;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.HtmlUtil;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.view.BookView;
import com.tormedex.service.LocalPushService;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.utils.SystemUtils;
import com.iss.view.common.ToastUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

@SuppressLint("NewApi")
public class MainActivity extends MainSlideActivity implements View.OnClickListener {
	 
	protected Activity act;
	private ExitDialog dialogBookShelfQuit; 
	public HomeShelfFragment frgShelf;
	/**
	 * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
	 * activity is visible.
	 */
	WIFIStatusBroadcast wifiStatusBroadcast = new WIFIStatusBroadcast(); 
	public static boolean isMenuSearch = false;
	private  static  String url = null;
	Handler mHandler = new Handler();

    //签名校验 用到的两个变量、
    //debug的签名
    private String debugSign = "e55227ef84dc3df395edd59d44941c8b";
    //release的签名、
    private String[] releaseSign = {"e5321173a5b98b201d9c3db76978a3ac","b3d9278cb39af3f2d5956ed8f9331a15","5cbb0dedd6d247e12ed3208b0d7d2a4a","bcb5302230cfa379d190c75437aacc46","cb53e291e4d571de6aa715e55db8c675","26873443474ef075e6360bef184a3d1f","dbf895de20863da9f9ec1c7dc3026c6c", "9fa033029e3ae423f08094d9026c75c5"};
    
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		
		SlidingMenu slidingMenu = getSlidingMenu();
    	slidingMenu.setMode(2);
    	 slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 
    	 // From KitKat on, these flags let the window lay out under the system bars.
    	 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
    		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    	 }
		setContentView(R.layout.ac_home_frame);
		// getShelfFragment creates frgShelf here, so the page listener below can fall back to it.
		getSupportFragmentManager().beginTransaction().replace(R.id.fr_home_frame, getShelfFragment()).commit();
		slidingMenu.setOnShowPageListener(new SlidingMenu.OnShowPageListener() {

			@Override
			public void onShowPageOrCloasePage(int position) {
				// Position 0 maps to the left page and 2 to the right page; any other position
				// means the shelf. Null or unattached pages are skipped.
				BaseFragment page = position == 0 ? leftHomeFrag : position == 2 ? rightHomeFrag : frgShelf;
				if (page != null && page.isAdded()) {
					page.onShow();
				}
			}
		});
		UtilDzpay.getDefault(this).confCheckElseDown(this, 3000L);
		// Only the launch intent is handled here; later intents come through onNewIntent.
		runIntent(getIntent());
		checkSignLegal(this);
		LogoActivity.finishThisActivity();
	}

	/**
	 * Runs on every creation. On a mismatch it logs an event, reports at most the first 20
	 * characters of the signature, and shows a dialog that cannot be cancelled; 退出应用 leaves the
	 * app at once through tryExitApp()'s exit path.
	 */
	private void checkSignLegal(Context context) {
        if (!isSignLegal(context)) {
        	ActivityStatistics.onEvent(context, "tcnotsignlegal");	
			String sign = getSign(context);
			String signEr = sign;
			if (sign != null && sign.length() > 20) {
				signEr = sign.substring(0, 20);
			}
			ReportUtil.report(context, "21", "MainActivity签名验证没通过!" + context.getPackageName()
					+ "-" + signEr, null);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            localBuilder.setTitle("温馨提示:");
            localBuilder.setMessage("    " + "这是盗版应用，请到各大应用市场搜索" + "“" + getString(R.string.app_name) + "”" + "，下载正版软件！");
            localBuilder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { 
                    exitTime = System.currentTimeMillis();
                    tryExitApp();
                } 
            });
            localBuilder.setCancelable(false);
            localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	 tryExitApp();
                } 
            });
            localBuilder.show();
        }
    }

    /**
     * Returns only the first certificate as a char string, or null when the package lookup fails
     * or returns no info.
     */
    private String getSign(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.printStackTrace(e);
        }
        return null;
    }

    /**
     * result starts true, so when no signature can be read the app is reported but still treated
     * as legal. A digest that equals any release entry returns at once; otherwise debugSign alone
     * decides.
     */
    private boolean isSignLegal(Context context) {
        boolean result = true;
        String sign = getSign(context);
        if (!TextUtils.isEmpty(sign)) {
        	String resultSign = Md5Util.md5(sign);
        	LogUtil.debug("md5sign:" + resultSign);
			for (String s : releaseSign) {
				if (s.equals(resultSign)) {
					return true;
				}
			}
            result = (debugSign.equals(resultSign));
        } else {
			ReportUtil.report(context, "21", "MainActivity没获取到签名信息!" + context.getPackageName(), null);
        }

        return result;
    }

    /**
     * A book opens only for goWhere 1, 2 or 3 with a non-empty goBookId. For example, goWhere=2
     * with goBookId="123" opens that book, while goWhere=-1, the default when the extra is
     * missing, does nothing.
     */
    private void runIntent(Intent intent) { 
    	if(null != intent){
    		int goWhere = intent.getIntExtra("goWhere", -1);
    		String goBookId = intent.getStringExtra("goBookId");
    		String goChapterId = intent.getStringExtra("goChapterId");
    		long goChapterPos = intent.getLongExtra("goChapterPos", -1);

    		if((1 == goWhere ||
    				2 == goWhere ||
    				3 == goWhere)
    				&& !TextUtils.isEmpty(goBookId)){
    			AppNavigator.openBook(this, goWhere, -1, goBookId, goChapterId, goChapterPos);
    		}
		}
	}
 
     
    @Override
    protected void onNewIntent(Intent intent) { 
    	super.onNewIntent(intent);
    	// The menu is closed before routing, so the shelf page is the one behind any opened book.
    	closeSlidingMenu();
    	runIntent(intent);
	}

	public void tryExitApp() {
		// The first press more than 2000 ms after the last stamp shows a toast and restamps. For
		// example, a press at t=10000 shows the toast, one at 11500 exits, and one at 12500 toasts
		// again. The signature dialog stamps exitTime just before calling, so its gap is about 0
		// and it exits at once.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showAt(this, Gravity.CENTER, HtmlUtil.fromHtml(this, getString(R.string.press_back_again)), Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			try {
				// The receiver is unregistered only on non-Intel CPUs. Any exception is logged so
				// that the exit still goes ahead.
				if (!SystemUtils.isIntelCpu()) {
					UtilRecharge.getDefault().unregisterMyEPayReceiver(this);
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}

			// 退出时上传阅读记录, 由服务端决定推送的提醒
			startService(new Intent(this, LocalPushService.class).putExtra("type", 1));
			AppNavigator.exitApp(this,true);
		}
	}

	@Override
    protected void onStart()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("is.book.init");
        registerReceiver(wifiStatusBroadcast, filter);
        super.onStart(); 
    } 
	@Override
	protected void onStop()
	{
		unregisterReceiver(wifiStatusBroadcast); 
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
		 
	}

	/**
	 * Starting at 0 means the first back press is always far past 2000 ms and only shows the
	 * toast.
	 */
	private long exitTime = 0L;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean used = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Tab 4 is the search tab that searchBook opens. If search can step back within
			// itself, the press is consumed there.
			if (rightHomeFrag.getCurrentTableHost() == 4 && rightHomeFrag.getSearchFragment().backToMainSearch()) {
				return used;
			}

			// Any active text selection is cancelled, but the press still goes on through the
			// chain below.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && BookView.activeSelection != null){
				BookView.activeSelection.cancel(null, null);
				BookView.activeSelection = null;
			}
			// Priority: close shelf manage mode, then close an open menu, then finish at once if
			// quick exit is set, then show the quit dialog once, then use the two-press exit.
			if(HomeShelfFragment.mInstance != null && HomeShelfFragment.mInstance.isOpenManager()){
				HomeShelfFragment.mInstance.closeManager();
			}else if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().toggle();
			} else if (SettingsUtils.getInstance(this).isQuickExit()) {
				finish();
			} else if(!SettingsUtils.getInstance(this).isMarked("dialogShowQuitTime")){
				if(!BookCatelogUtil.isQuitDialogDisabled(this)){
					dialogBookShelfQuit = new ExitDialog(this);
					dialogBookShelfQuit.show();
					SettingsUtils.getInstance(this).mark("dialogShowQuitTime"); 
				}else{
					tryExitApp();
				}
			}else {
			tryExitApp();
		}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) { 
			getSlidingMenu().toggle();

		} else {
			used = super.onKeyUp(keyCode, event);
		}
		return used;
	}

	public void disappearRedDot() { 
		frgShelf.disappearRedDot();
		
	}

	public void searchBook(String keyword) {
		// Opens the page at position 3, then switches the right page to the search tab with the
		// keyword.
		toggle(3);
		rightHomeFrag.switchTableHost(4, keyword);
	}

	/**
	 * Set in onCreate and never cleared here, so isActivityRunning also checks isFinishing.
	 */
	public static MainActivity mInstance = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		} 
	}

	public HomeShelfFragment getShelfFragment() {
		if(frgShelf==null){
			frgShelf = new HomeShelfFragment();
		}
		return frgShelf;
	}
	
	public static boolean isActivityRunning(){

return null != mInstance && !mInstance.isFinishing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActivityStatistics.onResume(this);
		// The window setup is reapplied on every resume.
		AppContext.setupWindow(this, this.getWindow());
		ActivityStatistics.onPageShow(this, "1");
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityStatistics.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
