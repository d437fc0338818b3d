/*
 * Scans run on a new thread per startScan, with the static isScanning flag refusing a second scan
 * while one runs. The singleton collects chapters in a list guarded by its own lock, which
 * getScannedCatelogs copies for readers while the scan thread keeps adding. scan reads the file
 * byte by byte, decodes each line in the charset charsetOf picks, tests it against HEADING and
 * reports each match through the current handler, which may be swapped at any time with
 * setHandler.
 */
package com.tormedex.scan;

import android.content.Context;
import android.os.Handler;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.SettingsUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Splits a local .txt into chapters by its headings ("第十二章 ...", "序章"...), in the background. Each
 * chapter found goes to the handler (what 0, the CatelogInfo: its id and currentPos are the byte
 * position of its heading); what 1 with 1 when the scan starts and with 0 when it ends. The chapters are
 * stored when the scan ends, and the scan position (-1 when done) is kept in the settings.
 */
public class CatelogScanner {
    /**
     * matches() is used, so the whole trimmed line must be a heading plus at most 40 more
     * characters; for example "第十二章 归来" matches, while a sentence merely containing "第十二章" deep
     * inside does not.
     */
    private static final Pattern HEADING = Pattern.compile(
            "(第[0-9０-９零〇一二三四五六七八九十百千万两]{1,9}[章节回卷集部篇]|序章|楔子|引子|尾声|后记|番外).{0,40}");
    /**
     * Static and volatile, so the UI can check it from any thread; it is cleared at the end of
     * scan even after an error.
     */
    public static volatile boolean isScanning;
    private static CatelogScanner instance;
    /**
     * Volatile so a handler set on the UI thread is seen by the scan thread.
     */
    private volatile Handler handler;
    private final ArrayList<CatelogInfo> scanned = new ArrayList<CatelogInfo>();

    public static synchronized CatelogScanner getInstance() {
        if (instance == null) {
            instance = new CatelogScanner();
        }
        return instance;
    }

    /** The chapters found by the running scan, not yet stored. */
    public ArrayList<CatelogInfo> getScannedCatelogs() {
        synchronized (scanned) {
            return new ArrayList<CatelogInfo>(scanned);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startScan(Context context, final ReaderDoc doc) {
        if (isScanning) {
            return;
        }
        isScanning = true;
        // Cleared on the caller's thread before the new thread starts, so a reader never sees the
        // previous scan's chapters mixed in.
        synchronized (scanned) {
            scanned.clear();
        }
        // The application context outlives any activity that started the scan.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(app, doc);
            }
        }).start();
    }

    private void send(int what, Object obj) {
        // Read once into a local so a concurrent setHandler(null) cannot clear it between the
        // check and the send.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    private void scan(Context context, ReaderDoc doc) {
        SettingsUtils settings = SettingsUtils.getInstance(context);
        send(1, 1);
        try {
            File file = new File(doc.path);
            Charset charset = charsetOf(file);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                // pos counts bytes read so far; lineStart is the byte offset of the current line's
                // first byte.
                long pos = 0, lineStart = 0;
                boolean tooLong = false;
                while (true) {
                    int b = in.read();
                    // End of file is handled like a final newline, so a last line without one is
                    // still tested.
                    if (b < 0 || b == '\n') {
                        // U+3000 is turned into a plain space so trim can strip full-width
                        // indentation; trim also drops a trailing carriage return.
                        String text = new String(line.toByteArray(), charset).replace('\u3000', ' ').trim();
                        // A line longer than 200 bytes is never a heading, because only its first
                        // 200 bytes were kept.
                        if (!tooLong && HEADING.matcher(text).matches()) {
                            CatelogInfo info = new CatelogInfo(doc.bookId, String.valueOf(lineStart));
                            info.catelogname = text;
                            info.path = doc.path;
                            info.currentPos = lineStart;
                            info.ispay = "1";
                            info.isalreadypay = "0";
                            info.isdownload = "0";
                            synchronized (scanned) {
                                scanned.add(info);
                            }
                            // The offset of the latest heading is saved as it is found, so an
                            // interrupted scan leaves its progress in the settings.
                            settings.setCatelogScanPosition(doc.bookId, lineStart);
                            send(0, info);
                        }
                        line.reset();
                        tooLong = false;
                        // The newline is at byte pos, so the next line starts one byte later; for
                        // "序章\n" in UTF-8 the six bytes of 序章 are 0 to 5, the newline is byte 6
                        // and the next line starts at 7.
                        lineStart = pos + 1;
                        if (b < 0) {
                            break;
                        }
                    } else if (line.size() < 200) {
                        line.write(b);
                    } else {
                        // Further bytes are dropped but still counted in pos, so later offsets
                        // stay exact.
                        tooLong = true;
                    }
                    pos++;
                }
            } finally {
                in.close();
            }
            // Chapters are stored only after the whole file was read; an exception skips storing
            // them and leaves the scan position at the last heading.
            for (CatelogInfo info : getScannedCatelogs()) {
                BookCatelogUtil.addCatelog(context, info);
            }
            // -1 marks the scan as finished for this book.
            settings.setCatelogScanPosition(doc.bookId, -1L);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        isScanning = false;
        // The end message is sent on success and after an error alike.
        send(1, 0);
    }

    /** UTF-8 when the file's start is valid UTF-8, else GBK. */
    public static Charset charsetOf(File file) {
        // Only the first 8192 bytes are probed; a file that is plain ASCII there but GBK later is
        // taken as UTF-8.
        byte[] probe = new byte[8192];
        int n = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                for (int r; n < probe.length && (r = in.read(probe, n, probe.length - n)) > 0; ) {
                    n += r;
                }
            } finally {
                in.close();
            }
            // a character cut at the probe's end is left out
            int end = n;
            // Only when the probe is full: trailing continuation bytes (10xxxxxx) are dropped. If
            // a three-byte character starts at byte 8190, byte 8191 is dropped here and byte 8190
            // by the next check, so bytes 0 to 8189 are decoded.
            while (end > 0 && n == probe.length && (probe[end - 1] & 0xc0) == 0x80) {
                end--;
            }
            // Drops the lead byte of the cut character; a complete multibyte character at the very
            // end is dropped too, which only shortens the probe.
            if (end > 0 && n == probe.length && (probe[end - 1] & 0x80) != 0) {
                end--;
            }
            // REPORT makes any invalid byte sequence throw instead of being replaced; an empty
            // file decodes to nothing and counts as UTF-8.
            Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(probe, 0, end));
            return Charset.forName("UTF-8");
        } catch (CharacterCodingException e) {
            // Invalid UTF-8 is taken to be GBK without checking it as GBK.
            return Charset.forName("GBK");
        } catch (Exception e) {
            // A read error, such as a missing file, falls back to UTF-8.
            return Charset.forName("UTF-8");
        }
    }
}
