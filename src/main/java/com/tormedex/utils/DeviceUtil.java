package com.tormedex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tormedex.ak405780212.R;

/**
 * The device, its SIM and the app's channel.
 */
public class DeviceUtil {

    /** The sales channel (e.g. "K999999"), from the manifest's meta-data "CHANNEL". */
    public static String getChannelCode(Context context) {
        return getMetaData(context, "CHANNEL");
    }

    /** A meta-data value of the application in the manifest, "" without it. */
    static String getMetaData(Context context, String name) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // data.get rather than getString, so a value the system stored as a number still comes
            // back as its digits.
            Object value = data == null ? null : data.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's code: the last part of its package name. */
    public static String getAppCode() {
        // "com.tormedex.ak405780212.R" loses ".R", then keeps the last segment, "ak405780212".
        // This works only while R sits in that package.
        String pkg = R.class.getName();
        pkg = pkg.substring(0, pkg.lastIndexOf('.'));
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** The API level, in digits. */
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The framework's own dimen. A system without it gives 0.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The device and SIM ids need READ_PHONE_STATE; without it, or on newer systems, they are "". */
    public static String getImei(Context context) {
        try {
            String imei = phone(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = phone(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            String number = phone(context).getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The SIM's operator code (MCC and MNC), "" when there is no usable SIM. */
    public static String getSimInfo(Context context) {
        TelephonyManager tm = phone(context);
        // Only a ready SIM counts. An absent, locked or still loading SIM gives "".
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getSimOperator() : "";
    }

    /** 1 China Unicom, 2 China Mobile, 3 China Telecom, 0 any other or none. */
    public static int getOperatorType(Context context) {
        String sim = getSimInfo(context);
        // matches() needs the whole code to match, so a longer or shorter operator code falls
        // through to 0.
        if (sim.matches("4600[0278]")) {
            return 2;
        } else if (sim.matches("4600[169]")) {
            return 1;
        } else if (sim.matches("4600[35]|46011")) {
            return 3;
        }
        return 0;
    }

    /** Writes the current connection to the log. */
    public static void refreshNetwork(Context context) {
        LogUtil.debug("network: " + NetUtil.getApnName(context));
    }

    /** A static field's value by name, or null where this system lacks it. */
    public static Object getStaticField(Class<?> type, String name) {
        try {
            // getField finds only public fields. A missing field, or an instance field read with
            // null, throws and gives null.
            return type.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
