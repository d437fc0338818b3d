/*
 * Wraps one private SharedPreferences file in typed getters and setters, and each named accessor
 * fixes one setting's key and default. getInstance builds a new wrapper on the application context
 * every call. Every write uses commit, so a read straight after it sees the new value. Some
 * accessors do more than one read or write: saveUserId, saveRemainSum and removeBookRecord change
 * two keys in a single commit. Others derive their value: day-long flags from today's date string,
 * the launch count by read-then-write, and install hours from the time StartupUtil stores under
 * "install.time".
 */
package com.tormedex.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tormedex.AppGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SettingsUtils {
    /** Reader font sizes in dp; the reader stores an index into this. */
    public static final float[] FONT_SIZES = {14, 16, 18, 20, 22, 24, 26};

    /**
     * The application context from getInstance; only hasStoragePermission uses it.
     */
    private final Context context;
    /**
     * Android hands out one shared SharedPreferences object per file name in a process, so
     * separate wrappers see each other's writes.
     */
    private final SharedPreferences prefs;

    private SettingsUtils(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh wrapper each call and caches none; taking the application context keeps a
     * passed-in activity from being held.
     */
    public static SettingsUtils getInstance(Context context) {
        return new SettingsUtils(context.getApplicationContext());
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes the file before returning, so each put blocks the calling thread until the
        // value is saved.
        prefs.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public String getString(String key) {
        // A missing key reads as "", which isMarkedToday and getUserId rely on.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Int keys stay private, so each int setting is reached only through its named accessor with
     * its own key and default.
     */
    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /** A flag that holds for the rest of the day it was set on. */
    public void markToday(String key) {
        // Stores the current date as eight digits: year, then month, then day.
        putString(key, today());
    }

    public boolean isMarkedToday(String key) {
        // A mark set late one day stops matching once the date turns, because the stored string no
        // longer equals the new today(); an unset key reads "" and never matches.
        return today().equals(getString(key));
    }

    private static String today() {
        // Formats in the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** A flag that holds for good; it keeps the time it was set. */
    public void mark(String key) {
        putLong(key, System.currentTimeMillis());
    }

    public boolean isMarked(String key) {
        // Only presence is checked, so a key written by any put counts as marked; the stored time
        // is never read here.
        return prefs.contains(key);
    }

    /** 1 = night, 0 = day. AppGlobal reads it again on its next isNightMode. */
    public void setReaderMode(int mode) {
        // The mode is stored before the cached value is reset, so the next isNightMode reread
        // finds the new mode.
        putInt("reader.mode", mode);
        AppGlobal.dayNightMode = AppGlobal.DayNightMode.DAY_UNDEF;
    }

    public int getNightMode() {
        return getInt("reader.mode", 0);
    }

    public int getReaderStyle() {
        return getInt("reader.style", 0);
    }

    public void setReaderStyle(int style) {
        putInt("reader.style", style);
    }

    public int getFontSizeIndex() {
        // The default index 2 picks FONT_SIZES[2], 18 dp; the stored index is not range-checked
        // here.
        return getInt("reader.font.size", 2);
    }

    public void setFontSizeIndex(int index) {
        putInt("reader.font.size", index);
    }

    public int getAnimType() {
        return getInt("reader.anim", 2);
    }

    public void setAnimType(int type) {
        putInt("reader.anim", type);
    }

    /** 0..3: 5, 10 or 15 minutes, or the system's time. */
    public int getCloseScreenTime() {
        // The default 3 selects the system's time.
        return getInt("reader.close.screen", 3);
    }

    public void setCloseScreenTime(int index) {
        putInt("reader.close.screen", index);
    }

    public boolean isFirstReaderRemind() {
        return getBoolean("reader.first.remind", true);
    }

    public void setIsFirstReaderRemind(boolean remind) {
        putBoolean("reader.first.remind", remind);
    }

    public long getCatelogScanTime(String bookId) {
        // Per-book keys join the prefix and bookId; 0 when no scan time is kept.
        return getLong("catelog.scan.time." + bookId, 0L);
    }

    public void setCatelogScanTime(String bookId, long time) {
        putLong("catelog.scan.time." + bookId, time);
    }

    /** -1 once the scan of the book's file is complete. */
    public long getCatelogScanPosition(String bookId) {
        return getLong("catelog.scan.position." + bookId, 0L);
    }

    public void setCatelogScanPosition(String bookId, long position) {
        putLong("catelog.scan.position." + bookId, position);
    }

    /** Forgets what is kept for a book that leaves the shelf. */
    public void removeBookRecord(String bookId) {
        // Both per-book keys leave in one commit, so neither is left behind alone.
        prefs.edit().remove("catelog.scan.time." + bookId).remove("catelog.scan.position." + bookId).commit();
    }

    public void setExitFlag(boolean exit) {
        putBoolean("app.exit", exit);
    }

    public void setGxbPending(boolean pending) {
        putBoolean("gxb.pending", pending);
    }

    public boolean isGxbPending() {
        // Reads true until setGxbPending(false) has been stored.
        return getBoolean("gxb.pending", true);
    }

    public boolean hasStoragePermission() {
        // Asked of the system on every call and never kept in the file.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** "sys" = no skin. */
    public String getSkinName() {
        return getString("skin.name", "sys");
    }

    /** Counts the launches. */
    public void setAppLaunched(boolean launched) {
        putBoolean("app.launched", launched);
        // Only a true call counts. The count is read, raised by one and written in a second
        // commit, so it goes 0, 1, 2 with each setAppLaunched(true); false leaves it as it is.
        if (launched) {
            putInt("app.launch.count", getLaunchCount() + 1);
        }
    }

    public int getLaunchCount() {
        return getInt("app.launch.count", 0);
    }

    public void setLogoShown(boolean shown) {
        putBoolean("logo.shown", shown);
    }

    /** Once set, the splash goes straight to the main screen. */
    public void setFirstInstall(boolean done) {
        putBoolean("isAppInitialized", done);
    }

    public void setFirstLaunch(boolean done) {
        putBoolean("first.launch", done);
    }

    public boolean isRepeatLogin() {
        return getBoolean("repeat.login");
    }

    public boolean isQuickExit() {
        return getBoolean("quick.exit");
    }

    public boolean isAutoCheckUpdate() {
        return getBoolean("auto.check.update", true);
    }

    public boolean isShowTopTitle() {
        return getBoolean("show.top.title", true);
    }

    public boolean isHideSearchIcon() {
        return getBoolean("hide.search.icon");
    }

    public int getBottomBarHeight() {
        return getInt("bottom.bar.height", 0);
    }

    /** Hours since StartupUtil first ran. */
    public String getInstallHour() {
        long now = System.currentTimeMillis();
        // With no install.time the default is now, giving "0". Integer division floors, so
        // 5,400,000 ms (1.5 h) since install gives "1".
        return "" + (now - getLong("install.time", now)) / 3600000L;
    }

    public String getActivityLastModify() {
        return getString("activity.last.modify");
    }

    public void setActivityLastModify(String lastModify) {
        putString("activity.last.modify", lastModify);
    }

    /** Whether the shelf's notice image has been seen (addImageUrl). */
    public boolean hasImageUrl(String url) {
        // The empty default means an unset key counts as no URL seen yet.
        return prefs.getStringSet("shelf.image.urls", new HashSet<String>()).contains(url);
    }

    public void addImageUrl(String url) {
        // Copies the stored set before adding, since SharedPreferences forbids changing the set
        // getStringSet returns; adding a URL already there leaves the set unchanged.
        Set<String> urls = new HashSet<String>(prefs.getStringSet("shelf.image.urls", new HashSet<String>()));
        urls.add(url);
        prefs.edit().putStringSet("shelf.image.urls", urls).commit();
    }

    public boolean getUserHistoryHasDeleted() {
        return getBoolean("user.history.deleted");
    }

    public void setUserHistoryHasDeleted(boolean deleted) {
        putBoolean("user.history.deleted", deleted);
    }

    /** The user id ("" when none) and the server it belongs to. */
    public String getUserId() {
        return getString("user.id");
    }

    public void saveUserId(String userId, String url) {
        // Id and its server URL go in one commit, so they change together.
        prefs.edit().putString("user.id", userId).putString("user.id.url", url).commit();
    }

    public String getUserGrade() {
        // Returns the level name kept by setLevelName.
        return getString("user.level.name");
    }

    public void setLevelName(String levelName) {
        putString("user.level.name", levelName);
    }

    public String getUserNo() {
        return getString("user.level.no");
    }

    public void setLevelNo(String levelNo) {
        putString("user.level.no", levelNo);
    }

    /** Reading time in ms. */
    public long getReadTime() {
        return getLong("user.read.time", 0L);
    }

    public String getRemainSum() {
        return getString("remain.sum");
    }

    public String getPriceUnit() {
        return getString("price.unit");
    }

    public void saveRemainSum(String remainSum, String priceUnit) {
        // Balance and its unit go in one commit, so they are saved as a pair.
        prefs.edit().putString("remain.sum", remainSum).putString("price.unit", priceUnit).commit();
    }

    public String getChannelFee() {
        return getString("channel.fee");
    }

    public void setChannelFee(String fee) {
        putString("channel.fee", fee);
    }

    public void setReloadNumM(String num) {
        putString("reload.num.m", num);
    }

    public void setReloadNumS(String num) {
        putString("reload.num.s", num);
    }

    /** The pay way the server gives (2 = own billing with recharge). */
    public void setAppPayWay(int payWay) {
        putInt("app.pay.way", payWay);
    }

    public int getRechargeWay() {
        // Reads the key setAppPayWay writes; 0 when none has been stored.
        return getInt("app.pay.way", 0);
    }
}
