package com.tormedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormedex.activity.reader.BookMark;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.PayRecordBeanInfo;
import com.tormedex.bean.TaskInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: books, chapters, bookmarks, download tasks and cached responses in one
 * SQLite database. A bean's public fields are its table's columns. Fields left unset (null, or the
 * bean's UNSET number) and transient fields are not written, so a bean carrying only its ids and
 * one field updates just that field. Chapters keep the order in which they were added (_id).
 */
public class BookCatelogUtil {

    /**
     * Every chapter query starts here, with bookid as its first argument.
     */
    private static final String CHAPTER = "SELECT * FROM catelog WHERE bookid=?";
    /**
     * This gives one chapter's _id and takes bookid, then catelogid. Comparing _id with it gives
     * the chapters before or after it in added order.
     */
    private static final String POS = "(SELECT _id FROM catelog WHERE bookid=? AND catelogid=?)";
    /** A chapter that costs money and has not been paid for. */
    private static final String UNPAID = " AND ispay='0' AND isalreadypay!='0'";
    /** payTime "yyyy-MM-dd HH:mm:ss" as the month "yyyy年MM". */
    private static final String MONTH = "substr(payTime,1,4)||'年'||substr(payTime,6,2)";

    /**
     * There is one helper per application context. db() replaces it when a different one is
     * passed.
     */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1 with an empty onUpgrade, so a schema change in onCreate only reaches fresh
            // databases.
            super(context, "books.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE book (bookid TEXT PRIMARY KEY, bookname TEXT, author TEXT, coverurl TEXT,"
                    + " bookfrom INTEGER DEFAULT 0, format INTEGER DEFAULT 0, bookstatus INTEGER DEFAULT 0,"
                    + " payWay INTEGER DEFAULT 0, payRemind INTEGER DEFAULT 0, payStatus INTEGER DEFAULT 0,"
                    + " confirmStatus INTEGER DEFAULT 0, marketStatus INTEGER DEFAULT 0, marketId TEXT, price TEXT,"
                    + " currentCatelogId TEXT, isdefautbook INTEGER DEFAULT 0, hasRead INTEGER DEFAULT 0,"
                    + " isUpdate INTEGER DEFAULT 0, isAddBook INTEGER DEFAULT 0, time INTEGER)");
            // UNIQUE(bookid, catelogid) keeps one row per chapter. isalreadypay and isdownload
            // default to '1'; '0' marks paid and downloaded.
            db.execSQL("CREATE TABLE catelog (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT, catelogid TEXT,"
                    + " catelogname TEXT, path TEXT, currentPos INTEGER DEFAULT 0, ispay TEXT,"
                    + " isalreadypay TEXT DEFAULT '1', isdownload TEXT DEFAULT '1', preIsdownload TEXT, payUrl TEXT,"
                    + " newUrl TEXT, isNewPayUrl TEXT, nextPayUrl TEXT, prePayUrl TEXT, dlTime TEXT, catelogfrom TEXT,"
                    + " extInfo TEXT, cmConsumePrice TEXT, cmMarketPrice TEXT, cmIsVip TEXT, cmOrderRelationShip TEXT,"
                    + " cmBookAttribute TEXT, payTime TEXT, payErrCode TEXT, UNIQUE (bookid, catelogid))");
            db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, bookId TEXT,"
                    + " bookName TEXT, chapterId TEXT, chapterName TEXT, path TEXT, showText TEXT, ispay TEXT,"
                    + " startPos INTEGER)");
            // The key is savePath, so there is one task per target file.
            db.execSQL("CREATE TABLE task (savePath TEXT PRIMARY KEY, url TEXT, downloadProgress INTEGER)");
            db.execSQL("CREATE TABLE httpcache (key TEXT PRIMARY KEY, response TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        // The first call must pass a context. After that, a null context keeps the current helper.
        if (helper == null || (context != null && context.getApplicationContext() != helperContext)) {
            helperContext = context.getApplicationContext();
            helper = new DbHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        try {
            // getFields gives the public fields only, inherited ones included.
            for (Field f : bean.getClass().getFields()) {
                Object v = f.get(bean);
                // Both UNSET values are checked whatever the bean's type. A field holding either
                // one is left out, so it doesn't overwrite what is stored.
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && v != null
                        && !v.equals(BookInfo.UNSET) && !v.equals(CatelogInfo.UNSET)) {
                    // Every value is written as text. SQLite's INTEGER affinity stores numeric
                    // text in INTEGER columns as numbers.
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fill(Cursor c, T bean) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            try {
                Field f = bean.getClass().getField(c.getColumnName(i));
                // Only int and long fields are read as numbers. Every other field gets the
                // column's text.
                if (f.getType() == int.class) {
                    f.setInt(bean, c.getInt(i));
                } else if (f.getType() == long.class) {
                    f.setLong(bean, c.getLong(i));
                } else {
                    f.set(bean, c.getString(i));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // a column the bean does not carry (_id)
            }
        }
        return bean;
    }

    /** The rows of a query as beans; no row matches a null argument. */
    public static <T> ArrayList<T> list(Context context, Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<T>();
        // rawQuery can't bind a null argument, so an empty list is returned instead.
        for (String arg : args) {
            if (arg == null) {
                return list;
            }
        }
        Cursor c = db(context).rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Every bean type needs a public no-argument constructor.
                list.add(fill(c, type.getConstructor().newInstance()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static <T> T first(Context context, Class<T> type, String sql, String... args) {
        // sql must end where LIMIT may follow, after any ORDER BY.
        ArrayList<T> list = list(context, type, sql + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** How many of the book's chapters meet the further conditions. */
    private static int count(Context context, String sql, String... args) {
        // sql is appended after "bookid=?", so it starts with " AND". The count is cut to int.
        return (int) DatabaseUtils.longForQuery(db(context), "SELECT count(*) FROM catelog WHERE bookid=?" + sql, args);
    }

    /** Updates the row the where clause names with the bean's set fields, or inserts it. */
    private static void save(Context context, String table, Object bean, String where, String... args) {
        ContentValues values = values(bean);
        // It inserts only when no row matched. A new row gets just the set fields, and the others
        // take the column defaults.
        if (db(context).update(table, values, where, args) == 0) {
            db(context).insert(table, null, values);
        }
    }

    // ---- books

    public static BookInfo getBookInfo(Context context, String bookId) {
        return first(context, BookInfo.class, "SELECT * FROM book WHERE bookid=?", bookId);
    }

    public static void addBookInfo(Context context, BookInfo book) {
        save(context, "book", book, "bookid=?", book.bookid);
    }

    public static void updateBook(Context context, BookInfo book) {
        // Unlike addBookInfo, this never inserts a book that isn't stored.
        db(context).update("book", values(book), "bookid=?", new String[]{book.bookid});
    }

    public static void deleteBook(Context context, BookInfo book) {
        db(context).delete("book", "bookid=?", new String[]{book.bookid});
    }

    public static void deleteBooks(Context context, List<BookInfo> books) {
        for (BookInfo book : books) {
            deleteBook(context, book);
        }
    }

    /** Drops the books' chapters and bookmarks; the book rows stay. */
    public static void deleteBookRecords(Context context, List<BookInfo> books) {
        for (BookInfo book : books) {
            deleteCatelogs(context, book.bookid);
            db(context).delete("bookmark", "bookId=?", new String[]{book.bookid});
        }
    }

    public static ArrayList<BookInfo> getBookList(Context context) {
        return list(context, BookInfo.class, "SELECT * FROM book");
    }

    public static ArrayList<BookInfo> getShelfBooks(Context context) {
        return getBooksSortedBy(context, "");
    }

    /** Shelf books, latest first by the column ("time"); "" keeps the order they were added. */
    public static ArrayList<BookInfo> getBooksSortedBy(Context context, String column) {
        // isAddBook 2 marks a shelf book. column goes straight into the SQL, so it must be a
        // column name or "".
        return list(context, BookInfo.class, "SELECT * FROM book WHERE isAddBook=2"
                + (column.length() > 0 ? " ORDER BY " + column + " DESC" : ""));
    }

    public static ArrayList<BookInfo> getBooksByName(Context context) {
        return list(context, BookInfo.class, "SELECT * FROM book WHERE isAddBook=2 ORDER BY bookname");
    }

    public static ArrayList<BookInfo> getBooksNotOnShelf(Context context) {
        return list(context, BookInfo.class, "SELECT * FROM book WHERE isAddBook!=2");
    }

    /** A local book is stored under its file's path. */
    public static BookInfo findBookByPath(Context context, String path) {
        return first(context, BookInfo.class, "SELECT * FROM book WHERE bookfrom=2 AND bookid=?", path);
    }

    /** Puts a local .txt or .epub file on the shelf: its path is the book's id and its one chapter. */
    public static void importBook(Context context, File file) {
        String path = file.getPath();
        String name = file.getName();
        BookInfo book = new BookInfo();
        // The path is the id, so importing the same file again updates its row instead of adding a
        // second one.
        book.bookid = path;
        book.time = System.currentTimeMillis() + "";
        book.bookfrom = 2;
        // "a.b.txt" gives "a.b". A name without a dot stays whole.
        book.bookname = name.lastIndexOf('.') > -1 ? name.substring(0, name.lastIndexOf('.')) : name;
        book.coverurl = "drawable://2130837508";
        book.format = 2;
        book.isdefautbook = 1;
        book.isAddBook = 2;
        // The only chapter shares the file's path as its id, so the book opens at it.
        book.currentCatelogId = path;
        addBookInfo(context, book);
        CatelogInfo chapter = new CatelogInfo(path, path);
        chapter.path = path;
        chapter.catelogname = "";
        // "0" marks it downloaded, since the file itself is the content.
        chapter.isdownload = "0";
        addCatelog(context, chapter);
    }

    /** No book is stored yet: the built-in books are still to be installed. */
    public static boolean needInitData(Context context) {
        // This counts every book row, whether on the shelf or not.
        return DatabaseUtils.queryNumEntries(db(context), "book") == 0;
    }

    public static boolean isQuitDialogDisabled(Context context) {
        return SettingsUtils.getInstance(context).getBoolean("quit.dialog.disabled");
    }

    // ---- chapters

    public static CatelogInfo getCatelog(Context context, String bookId, String catelogId) {
        return first(context, CatelogInfo.class, CHAPTER + " AND catelogid=?", bookId, catelogId);
    }

    /** The chapter the book was last read at (its currentCatelogId). */
    public static CatelogInfo getLastReadCatelog(Context context, String bookId) {
        // bookid is bound twice: once for the chapter and once for the book's currentCatelogId. A
        // book with no current chapter gives null.
        return first(context, CatelogInfo.class, CHAPTER + " AND catelogid=(SELECT currentCatelogId FROM book WHERE bookid=?)",
                bookId, bookId);
    }

    public static ArrayList<CatelogInfo> getCatelogList(Context context, String bookId) {
        return list(context, CatelogInfo.class, CHAPTER + " ORDER BY _id", bookId);
    }

    /** Adds the chapter after the book's others, or updates it with its set fields if it is stored. */
    public static void addCatelog(Context context, CatelogInfo info) {
        save(context, "catelog", info, "bookid=? AND catelogid=?", info.bookid, info.catelogid);
    }

    public static void updateCatelog(Context context, CatelogInfo info) {
        db(context).update("catelog", values(info), "bookid=? AND catelogid=?", new String[]{info.bookid, info.catelogid});
    }

    public static void deleteCatelogs(Context context, String bookId) {
        db(context).delete("catelog", "bookid=?", new String[]{bookId});
    }

    public static CatelogInfo getNextCatelog(Context context, String bookId, String catelogId) {
        // This gives null at the last chapter, or when the given one isn't stored.
        return first(context, CatelogInfo.class, CHAPTER + " AND _id>" + POS + " ORDER BY _id", bookId, bookId, catelogId);
    }

    public static CatelogInfo getPreCatelog(Context context, String bookId, String catelogId) {
        return first(context, CatelogInfo.class, CHAPTER + " AND _id<" + POS + " ORDER BY _id DESC", bookId, bookId, catelogId);
    }

    /** All chapters before (direction 0) or after (1) the given one, in order. */
    public static ArrayList<CatelogInfo> getAdjacentCatelogs(Context context, String bookId, CatelogInfo info, int direction) {
        // A null chapter gives an empty list, and so does one that isn't stored.
        if (info == null) {
            return new ArrayList<CatelogInfo>();
        }
        // Any direction but 0 means after.
        return list(context, CatelogInfo.class, CHAPTER + " AND _id" + (direction == 0 ? "<" : ">") + POS + " ORDER BY _id",
                bookId, bookId, info.catelogid);
    }

    /** The book's last chapter. */
    public static CatelogInfo getLastCatelog(Context context, String bookId) {
        return first(context, CatelogInfo.class, CHAPTER + " ORDER BY _id DESC", bookId);
    }

    /** The first chapter still to pay for, which a whole-book order is placed on. */
    public static CatelogInfo getPayCatelog(Context context, String bookId) {
        return first(context, CatelogInfo.class, CHAPTER + UNPAID + " ORDER BY _id", bookId);
    }

    /** Paid chapters not yet downloaded. */
    public static long countLimitedPurchasedChapters(Context context, String bookId) {
        // isalreadypay='0' is paid and isdownload!='0' is not downloaded.
        return count(context, " AND isalreadypay='0' AND isdownload!='0'", bookId);
    }

    /** Chapters of a bought whole book not yet downloaded. */
    public static long countPurchasedChapters(Context context, String bookId) {
        return count(context, " AND isdownload!='0'", bookId);
    }

    /** Paid chapters after the given one not yet downloaded. */
    public static int countPurchasedChaptersAfter(Context context, CatelogInfo info) {
        return count(context, " AND isalreadypay='0' AND isdownload!='0' AND _id>" + POS, info.bookid, info.bookid, info.catelogid);
    }

    /** Chapters read under the mask: downloaded but not paid for. */
    public static int getUnpayCatelogCount(Context context, String bookId) {
        return count(context, UNPAID + " AND isdownload='0'", bookId);
    }

    /** Unpaid chapters whose last order failed with the result code (the end of the SDK's err_code). */
    public static int getCatelogCountByCode(Context context, String bookId, String code) {
        // The leading % matches codes that end in code: "12" matches "0012". A % or _ in code also
        // acts as a wildcard.
        return count(context, UNPAID + " AND payErrCode LIKE ?", bookId, "%" + code);
    }

    // ---- bookmarks

    public static ArrayList<BookMark> getBookMarks(Context context, String bookId) {
        return list(context, BookMark.class, "SELECT * FROM bookmark WHERE bookId=? ORDER BY _id", bookId);
    }

    public static void addBookMark(Context context, BookMark mark) {
        // This always inserts, so the same mark added twice gives two rows.
        db(context).insert("bookmark", null, values(mark));
    }

    public static void deleteBookMark(Context context, BookMark mark) {
        // It deletes by book, chapter and start position, so all duplicates of a mark go together.
        db(context).delete("bookmark", "bookId=? AND chapterId=? AND startPos=?",
                new String[]{mark.bookId, mark.chapterId, "" + mark.startPos});
    }

    // ---- download tasks

    public static TaskInfo getTaskInfo(Context context, String savePath) {
        TaskInfo task = first(context, TaskInfo.class, "SELECT * FROM task WHERE savePath=?", savePath);
        if (task != null) {
            // This keeps a copy of the progress as it was read from the database.
            task.myDataBaseDownloadProgress = task.downloadProgress;
        }
        return task;
    }

    public static void saveTaskInfo(Context context, TaskInfo task) {
        save(context, "task", task, "savePath=?", task.savePath);
    }

    // ---- pay records (the paid chapters)

    /** The months with payments, latest first, as "yyyy年MM". */
    public static List<String> getPayRecordMonths(Context context) {
        List<String> months = new ArrayList<String>();
        // "yyyy年MM" sorts as text in date order, so DESC puts the latest first. Rows without
        // payTime are left out.
        Cursor c = db(context).rawQuery("SELECT DISTINCT " + MONTH + " m FROM catelog WHERE payTime IS NOT NULL ORDER BY m DESC", null);
        while (c.moveToNext()) {
            months.add(c.getString(0));
        }
        c.close();
        return months;
    }

    /** The month's header row, then one row per book: what was spent on it and when last; empty without payments. */
    public static List<PayRecordBeanInfo> getPayRecordList(Context context, String month) {
        // total() gives 0.0 rather than null when no price is set. The LEFT JOIN keeps payments
        // whose book row is gone, with a null bookname.
        List<PayRecordBeanInfo> list = list(context, PayRecordBeanInfo.class, "SELECT b.bookname, b.bookstatus,"
                + " total(c.cmConsumePrice) sumPrice, max(c.payTime) lastPayTime FROM catelog c LEFT JOIN book b"
                + " ON b.bookid=c.bookid WHERE " + MONTH + "=? GROUP BY c.bookid ORDER BY lastPayTime DESC", month);
        for (PayRecordBeanInfo row : list) {
            // total() gives a float: "3.0" becomes "3" and "12.50" becomes "12.5".
            row.sumPrice = new BigDecimal(row.sumPrice).stripTrailingZeros().toPlainString();
        }
        // A month without rows gets no header.
        if (!list.isEmpty()) {
            PayRecordBeanInfo header = new PayRecordBeanInfo();
            // type 1 marks the header row.
            header.type = 1;
            header.payMonth = month;
            list.add(0, header);
        }
        return list;
    }

    // ---- cached responses

    public static HttpCacheInfo getHttpCacheInfo(Context context, String key) {
        return first(context, HttpCacheInfo.class, "SELECT * FROM httpcache WHERE key=?", key);
    }

    public static void saveHttpCacheInfo(Context context, String key, String response) {
        HttpCacheInfo info = new HttpCacheInfo();
        info.key = key;
        info.response = response;
        // One response per key; a new one replaces the old.
        save(context, "httpcache", info, "key=?", key);
    }
}
