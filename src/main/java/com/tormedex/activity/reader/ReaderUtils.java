/*
 * Decides whether a reader chapter may be loaded, and opens a book. allowOpenDirect checks chapter
 * and book flags; allowReadChapter then falls back to a pay-way check that may call readMask.
 * readMask compares unpaid-chapter counts with per-operator limits read from UtilDzpay
 * configuration, with hard-coded defaults. openBook builds a ReaderDoc and starts ReaderActivity,
 * and hands the book to HostBridge when that launch throws. The remaining methods read boolean
 * switches from the same configuration, or choose between a dialog and a toast using
 * AppContext.payDialogMessage as a one-shot message.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.plugin.host.BookInfoMapper;
import cn.plugin.host.HostBridge;

import com.tormedex.AppContext;
import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.MessageDialog;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.LogUtil;
import com.iss.view.common.ToastUtil;

import java.io.File;

/**
 * 帮助类
 */
public class ReaderUtils {

    /**
     * 
     * @Description 根据书籍信息章节信息，允许打开直接打开书籍
     * @param info
     * @param cate
     * @return boolean
     */
    public static boolean allowOpenDirect(BookInfo info, CatelogInfo cate) {
        // Only an available chapter can pass, and any one of the three branches is enough. For
        // example, ispay "1" returns true without looking at info, while ispay "0" needs
        // isalreadypay "0" or a book with bookstatus 1 and limit-confirm status 2.
        if (cate != null && cate.isAvailable()) {
            if (!"0".equals(cate.ispay)) {
                return true;
            } else if ("0".equals(cate.isalreadypay)) {
                return true;
            } else if (info != null && 1 == info.bookstatus
                    && 2 == info.getLimitConfirmStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @Description 是否允许读取当前章节
     * @param cate
     * @return boolean
     */
    public static boolean allowReadChapter(Context context, BookInfo info, CatelogInfo cate) {
        boolean isAllowLoad = false;

        if (cate != null && cate.isAvailable()) {

            // Direct cases win; otherwise payWay picks the test. For payWay 2, a limit-confirm
            // status of 1 or a payRemind of 1 blocks the chapter. For any other pay way, a
            // limit-confirm status of 1 or a true readMask result blocks it, and readMask runs
            // only when that status is not 1.
            if (allowOpenDirect(info, cate)) {
                isAllowLoad = true;
            } else {
                if (2 == info.payWay) {

                    if (1 == info.getLimitConfirmStatus()
                            || 1 == info.payRemind) {
                        isAllowLoad = false;
                    } else {
                        isAllowLoad = true;
                    }

                } else {
                    if (1 == info.getLimitConfirmStatus()
                            || ReaderUtils.readMask(context, info.bookid)) {
                        isAllowLoad = false;
                    } else {
                        isAllowLoad = true;
                    }

                }
            }
        }
        return isAllowLoad;
    }

    /**
     * dialog or toast
     * @param activity activity
     * @param msg      msg
     */
    public static void dialogOrToast(Activity activity, String msg) {
        // The stored pay dialog message takes priority over msg unless msg equals the pay-canceled
        // string; a null activity always goes to the toast path.
        if (activity != null && !TextUtils.isEmpty(AppContext.payDialogMessage)
                && !TextUtils.equals(msg, activity.getString(R.string.preload_pay_canceled))) {
            MessageDialog.show(activity, AppContext.payDialogMessage);
            // Clearing the field makes the dialog appear once; later calls fall back to a toast
            // until a new message is stored.
            AppContext.payDialogMessage = "";
        } else {
            ToastUtil.show(activity, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * 按运营商获取未付费章节数的上限
     * @param context context
     * @return 未付费章节上限
     */
    private static int getCatelogsUnpayLimit(Context context) {
        // Each operator type reads its own key under "contants_value_ex", and getValue swaps a
        // missing entry for a default: 5 for types 1 and 3, getCmccDef() for type 2.
        int operator = DeviceUtil.getOperatorType(context);
        int unpayLimit;
        UtilDzpay dzpay = UtilDzpay.getDefault(context);
        switch (operator) {
            case 2:
                unpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex", "unpay_limit_cmcc"), getCmccDef());
                break;
            case 1:
                unpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex", "unpay_limit_unicom"), 5);
                break;
            case 3:
                unpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex", "unpay_limit_telecom"), 5);
                break;
            default:
                // Other types split on SIM info: empty SIM info uses the "unpay_limit_nosim" key
                // with default 3, otherwise "unpay_limit_other" with getCmccDef().
                if (TextUtils.isEmpty(DeviceUtil.getSimInfo(context))) {
                    unpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex", "unpay_limit_nosim"), 3);
                } else {
                    unpayLimit = getValue(dzpay.confGetInt(context, "contants_value_ex", "unpay_limit_other"),
                            getCmccDef());
                }
                break;
        }
        return unpayLimit;
    }

    /**
     * 移动默认200，AppContext中有值时使用该值
     * @return 数量
     */
    private static int getCmccDef() {
        // Zero counts as unset, so 0 yields 200 while 150 yields 150.
        return AppContext.cmccUnpayLimit != 0 ? AppContext.cmccUnpayLimit : 200;
    }

    /**
     * @Description isEnterAppCheckPay
     * @param context context
     * @return boolean
     */
    public static boolean getIsEnterAppCheckPay(Context context) {
        boolean bool = false;
        // Any exception from the configuration read, including one from getDefault, leaves the
        // result false; the three getters below follow the same pattern.
        try {
            bool = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "enter_app_check_pay");
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return bool;
    }

    /**
     * @Description getIsShowPayRecord
     * @param context context
     * @return boolean
     */
    public static boolean getIsShowPayRecord(Context context) {
        boolean bool = false;
        try {
            bool = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "show_pay_record");
        } catch (Exception e) {
            LogUtil.printStackTrace(e);

        }
        return bool;
    }

    /**
     * @Description getIsContinueRead50ChapterTips
     * @param context context
     * @return true 弹出 ，false 不弹出
     */
    public static boolean getIsContinueRead50ChapterTips(Context context) {
        boolean bool = false;
        try {
            bool = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value",
                    "continue_read_50_chapter_tips");
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return bool;
    }

    /**
     * @Description getIsEnterOrderTips
     * @param context context
     * @return true 弹出 ，false 不弹出
     */
    public static boolean getIsEnterOrderTips(Context context) {
        boolean bool = false;
        try {
            bool = UtilDzpay.getDefault(context).confGetBoolean(context, "contants_value", "enter_order_tips");
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return bool;
    }

    /**
     * check null ,return def value;
     * @param value value
     * @param def   def
     * @return value
     */
    private static int getValue(Integer value, int def) {
        // Unboxing happens only after the null check, so a missing configuration value becomes def
        // instead of throwing.
        return value != null ? value : def;
    }

    /**
     * openBook
     * @param context   context
     * @param catelogInfo      catelogInfo
     * @param extrpostion extrpostion
     * @param extres      extres
     * @return boolean
     */
    public static boolean openBook(Context context, CatelogInfo catelogInfo, long extrpostion, Object... extres) {
        // The method fails early on a null path, a file missing on disk, or a book not stored
        // locally, since the name and source come from the stored BookInfo.
        if (catelogInfo == null || catelogInfo.path == null) {
            return false;
        }
        File file = new File(catelogInfo.path);
        if (!file.exists()) {
            return false;
        }
        BookInfo bookInfo = BookCatelogUtil.getBookInfo(context, catelogInfo.bookid);
        if (bookInfo == null) {
            return false;
        }
        Class<?> clazz;
        try {
            // Loading by name means a reader class that cannot be found throws here and goes to
            // the host fallback in the catch block.
            clazz = Class.forName("com.tormedex.activity.reader.ReaderActivity");
            Intent intent = new Intent(context, clazz);
            ReaderDoc docInfo = new ReaderDoc();
            docInfo.bookId = catelogInfo.bookid;
            docInfo.bookName = bookInfo.bookname;
            docInfo.chapterId = catelogInfo.catelogid;
            docInfo.chapterName = catelogInfo.catelogname;
            docInfo.path = catelogInfo.path;
            docInfo.offset = extrpostion;
            docInfo.isOnline = 2 != bookInfo.bookfrom;
            intent.putExtra("docInfo", docInfo);
            // The first extra becomes a request code only when it is an Integer and context is an
            // Activity. For example, openBook(activity, cate, 0L, 7) starts the reader for result
            // with code 7, while a non-Activity context uses startActivity.
            if (extres != null && extres.length > 0 && (extres[0] instanceof Integer)
                    && context instanceof Activity) {
                Activity activity = (Activity) context;
                int requestCode = (Integer) extres[0];
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            // 阅读页不可用时交给宿主打开书籍
            try {
                // With no HostBridge instance the method returns false. Otherwise the book is
                // marked isAddBook 2 and saved before currentCatelogId is set, then dispatched
                // with code 3.
                if (HostBridge.getInstance() != null) {
                    bookInfo.isAddBook = 2;
                    BookCatelogUtil.updateBook(context, bookInfo);
                    bookInfo.currentCatelogId = catelogInfo.catelogid;
                    HostBridge.getInstance().dispatch(3, BookInfoMapper.map(bookInfo));
                    return true;
                }
            } catch (Exception e1) {
                LogUtil.printStackTrace(e1);
            }
        }
        return false;
    }

    /**
     * @param context context
     * @param bookId   bookId
     * @return false 正常读书  true 不能读书
     * @Description 判断是否是蒙层
     */
    public static boolean readMask(Context context, String bookId) {
        String cost = "85";
        int count = BookCatelogUtil.getUnpayCatelogCount(context, bookId);
        int catelogsUnpayLimit = getCatelogsUnpayLimit(context);
        // Below the limit the book is never masked. Since && binds tighter than ||, it is masked
        // when count2 is positive and reaches the "unpay_limit_err_funds_low" limit, or when the
        // other unpaid chapters alone reach the limit. With limit 5 and funds-low limit 200, count
        // 7 and count2 3 gives 4 (false), while count 9 and count2 3 gives 6 (true).
        if (count >= catelogsUnpayLimit) {
            UtilDzpay dzpay = UtilDzpay.getDefault(context);
            int count2 = BookCatelogUtil.getCatelogCountByCode(context, bookId, cost);
            if (count2 > 0 && count2 >= getValue(dzpay.confGetInt(context, "contants_value_ex",
                    "unpay_limit_err_funds_low"), getCmccDef())
                    || count - count2 >= catelogsUnpayLimit) {
                return true;
            }
        }
        return false;

    }
}
