/*
 * Reads one chapter's byte range from the document's file, decodes it with the file's charset and
 * splits the text into pages of whole lines that fit the view. A byte position held in pendingPos
 * becomes a character index and picks the page once paginate runs with a real size. Text size,
 * typeface and view size changes save the current page's byte position first, so the same text
 * stays in view. Page turns can be animated, and chapter ends, the menu and stopping auto-read are
 * handed to the hosting ReaderActivity, which the view's context must be.
 */
package com.tormedex.activity.reader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.reader.core.ReaderDoc;
import com.tormedex.scan.CatelogScanner;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The page: lays the current chapter's text out in pages and draws one of them. A tap on the left or
 * right third or a swipe turns the page; a tap in the middle opens the reader's menu. Positions are
 * byte offsets in the document's file (for a local book, the whole book).
 */
public class ReaderView extends View {
    /** Backgrounds of the reader styles 0 to 8; style 1 is the paper picture. */
    private static final int[] STYLE_BG = {0xffcce8cf, 0, 0xff747474, 0xff032051, 0xff4b3e25, 0xfff6f4f3, 0xffedb3f8, 0xfffbc2e6, 0xffffe3de};

    /**
     * Body text paint; its size and typeface decide line breaks, so every change to it is followed
     * by paginate.
     */
    final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for the chapter name header and the page counter; paginate reserves two of its line
     * spacings in the page height.
     */
    private final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private Drawable bgDrawable;
    ReaderDoc doc;
    String text = "";
    /**
     * Raw bytes of the loaded range; text is their decoding, and byte positions and text indexes
     * are converted through them.
     */
    private byte[] bytes = new byte[0];
    /**
     * Used until loadDocument reads the file's own charset.
     */
    private Charset charset = Charset.forName("UTF-8");
    /** Byte position of the text in the file, and the file's length. */
    long start, fileLength;
    /**
     * chapterCount starts at 1 and is kept at least 1, so getPercent never divides by zero.
     */
    int chapterIndex, chapterCount = 1;
    /** Start of each page in the text. */
    final ArrayList<Integer> pages = new ArrayList<Integer>();
    int page;
    /** The byte position to show once the view is laid out. */
    private long pendingPos = -1;
    /**
     * 0 turns pages with no animation; onDraw treats 5 as a slide, 1 as a cover with a shadow and
     * any other value as a plain cover.
     */
    int animType;
    /**
     * fromPage is the page shown before the last turn and -1 after a load; turnDir is 1 forward
     * and -1 back.
     */
    private int fromPage = -1, turnDir;
    /**
     * 1 means no turn is in progress, so onDraw draws just the current page.
     */
    private float animFraction = 1f;
    private ValueAnimator animator;
    private float downX;
    private final int padding;

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp; at density 2 the padding is 32 px, the info text 24 px and the
        // body text 36 px.
        float d = getResources().getDisplayMetrics().density;
        padding = (int) (16 * d);
        infoPaint.setTextSize(12 * d);
        paint.setTextSize(18 * d);
        shadowPaint.setColor(0x55000000);
    }

    /**
     * Until this runs doc is null and paginate does nothing. An online chapter reads the whole
     * file; a local book reads only its matched chapter's range.
     */
    public void loadDocument(ReaderDoc doc) {
        this.doc = doc;
        File file = new File(doc.path);
        fileLength = file.length();
        long end = fileLength;
        start = 0;
        chapterIndex = 0;
        // With no catalogue rows the loop is skipped, chapterCount stays 1 and the whole file is
        // read.
        ArrayList<CatelogInfo> list = BookCatelogUtil.getCatelogList(getContext(), doc.bookId);
        chapterCount = Math.max(1, list.size());
        // A local book is one file: its chapter is the last one starting at or before the position.
        for (int i = 0; i < list.size(); i++) {
            CatelogInfo c = list.get(i);
            // For a local book, starts 0, 5000 and 12000 with offset 7000 match at i 0 and 1 but
            // not 2, so the range read is 5000 to 12000.
            if (doc.isOnline ? c.catelogid.equals(doc.chapterId) : ChapterTaskUtil.startOf(c) <= doc.offset) {
                chapterIndex = i;
                doc.chapterId = c.catelogid;
                doc.chapterName = c.catelogname;
                if (!doc.isOnline) {
                    start = ChapterTaskUtil.startOf(c);
                    end = i + 1 < list.size() ? ChapterTaskUtil.startOf(list.get(i + 1)) : fileLength;
                }
            }
        }
        // Catalogue starts that run backwards or past the file fall back to reading up to the
        // file's end.
        if (end < start || end > fileLength) {
            end = fileLength;
        }
        try {
            charset = CatelogScanner.charsetOf(file);
            bytes = new byte[(int) (end - start)];
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                in.seek(start);
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            // Any failure leaves an empty text, which paginates to a single empty page.
            bytes = new byte[0];
        }
        text = new String(bytes, charset);
        // Resolved by paginate; if the view has no size yet, it waits there until onSizeChanged.
        pendingPos = doc.offset;
        pages.clear();
        // Stops onDraw from animating out of a page of the previous chapter.
        fromPage = -1;
        paginate();
    }

    /** The text index of a byte position. */
    private int charAt(long pos) {
        // Decodes the bytes up to pos and counts the characters. pos is clamped to the range, so a
        // position before start gives 0 and Long.MAX_VALUE gives the text's length.
        return new String(bytes, 0, (int) Math.max(0, Math.min(bytes.length, pos - start)), charset).length();
    }

    /** Byte position of the current page's start. */
    public long getPosition() {
        // Before pagination the pending position, or else the chapter's start, stands for the
        // page.
        if (pages.isEmpty()) {
            return pendingPos >= 0 ? pendingPos : start;
        }
        // Re-encodes the text before the page start to count its bytes, giving an absolute file
        // position.
        return start + text.substring(0, pages.get(page)).getBytes(charset).length;
    }

    /** Progress through the book, 0 to 1. */
    public float getPercent() {
        if (doc == null) {
            return 0f;
        }
        if (!doc.isOnline) {
            return fileLength > 0 ? Math.min(1f, getPosition() / (float) fileLength) : 0f;
        }
        // For an online book, chapter 2 of 10 read halfway gives (2 + 0.5) / 10 = 0.25.
        float in = pages.isEmpty() || text.length() == 0 ? 0f : pages.get(page) / (float) text.length();
        return (chapterIndex + in) / chapterCount;
    }

    /** Shows the page at the fraction (0 to 1) of the chapter's text. */
    public void showFraction(float fraction) {
        // For example 0.5 of an 8000-byte chapter starting at 5000 gives pending position 9000.
        pendingPos = start + (long) (fraction * bytes.length);
        paginate();
    }

    public void toLastPage() {
        // charAt clamps this to the text's end, so paginate settles on the last page.
        pendingPos = Long.MAX_VALUE;
        paginate();
    }

    /** The first characters of the current page. */
    public String getPageText(int max) {
        if (pages.isEmpty()) {
            return "";
        }
        int from = pages.get(page);
        // Whitespace runs collapse to one space, so the result can be shorter than max.
        return text.substring(from, Math.min(text.length(), from + max)).replaceAll("\\s+", " ").trim();
    }

    public void setTextSize(int px) {
        // Saved before the change, because the page starts move with the new size.
        keepPosition();
        paint.setTextSize(px);
        paginate();
    }

    public void setTypeface(Typeface typeface) {
        keepPosition();
        paint.setTypeface(typeface);
        paginate();
    }

    public void setStyle(int style) {
        // Style 1 draws the picture; any other style fills with its colour, and a style out of
        // range uses style 0's colour.
        bgDrawable = style == 1 ? getResources().getDrawable(R.drawable.readset_reader_bg_1) : null;
        bgPaint.setColor(style >= 0 && style < STYLE_BG.length ? STYLE_BG[style] : STYLE_BG[0]);
        // Styles 2 to 4 get a light text colour, the rest a dark one.
        int color = style >= 2 && style <= 4 ? 0xffdddddd : 0xff333333;
        paint.setColor(color);
        infoPaint.setColor(color);
        invalidate();
    }

    private void keepPosition() {
        // Without pages, a pending position already stands and is left as is.
        if (!pages.isEmpty()) {
            pendingPos = getPosition();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout pages are empty, so the position from loadDocument is used.
        keepPosition();
        paginate();
    }

    private float lineHeight() {
        // paginate and drawPage both step by this height, so their line counts agree.
        return paint.getFontSpacing() * 1.2f;
    }

    /** The end of the line that starts at i (after its line break). */
    private int lineEnd(int i, int width) {
        // A line runs to the next newline or to the most characters that fit the width; when it
        // ends at the newline, the returned index is past it.
        int nl = text.indexOf('\n', i);
        if (nl < 0) {
            nl = text.length();
        }
        // An empty line still advances by one, past its newline.
        if (nl == i) {
            return i + 1;
        }
        // At least one character is taken even if none fits, so the loops always advance.
        int n = Math.max(1, paint.breakText(text, i, nl, true, width, null));
        // With "abcdef\n" and four characters fitting, the first call returns i + 4 and the next
        // returns the index past the newline.
        return i + n < nl ? i + n : Math.min(nl + 1, text.length());
    }

    void paginate() {
        int w = getWidth() - 2 * padding;
        // Height minus the padding and two info lines, for the header and the page counter.
        float h = getHeight() - 2 * padding - 2 * infoPaint.getFontSpacing();
        // Before layout or without a document nothing changes, and pendingPos is kept for a later
        // call.
        if (w <= 0 || h <= 0 || doc == null) {
            return;
        }
        int keep = pendingPos >= 0 ? charAt(pendingPos) : 0;
        pendingPos = -1;
        pages.clear();
        pages.add(0);
        // At least one line per page, even when the height is less than a line.
        int perPage = Math.max(1, (int) (h / lineHeight()));
        int lines = 0;
        for (int i = 0; i < text.length(); ) {
            i = lineEnd(i, w);
            // A page start is added only when text follows, so no empty page is left at the end.
            if (++lines == perPage && i < text.length()) {
                pages.add(i);
                lines = 0;
            }
        }
        page = 0;
        // Picks the last page starting at or before keep; with pages 0, 800, 1600 and keep 1000
        // that is page 1.
        while (page + 1 < pages.size() && pages.get(page + 1) <= keep) {
            page++;
        }
        invalidate();
    }

    /** Turns to the next page, or asks the reader for the next chapter at the chapter's end. */
    public void next() {
        if (page + 1 < pages.size()) {
            turnTo(page + 1, 1);
        } else {
            ((ReaderActivity) getContext()).onChapterEnd(true);
        }
    }

    public void prev() {
        if (page > 0) {
            turnTo(page - 1, -1);
        } else {
            ((ReaderActivity) getContext()).onChapterEnd(false);
        }
    }

    /**
     * Sets page before calling onPageChanged, so the activity's getPosition already sees the new
     * page.
     */
    private void turnTo(int p, int dir) {
        fromPage = page;
        page = p;
        turnDir = dir;
        // Cancels a turn still running so its listener stops writing animFraction.
        if (animator != null) {
            animator.cancel();
        }
        animFraction = 1f;
        if (animType != 0) {
            animFraction = 0f;
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    animFraction = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        invalidate();
        ((ReaderActivity) getContext()).onPageChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            ReaderActivity reader = (ReaderActivity) getContext();
            // While auto-reading, any lift only stops it.
            if (reader.stopAutoRead()) {
                return true;
            }
            // A move of more than an eighth of the width is a swipe, left for next. At 1080 px
            // that is over 135 px; otherwise a tap at x 200 (below 360) turns back.
            if (Math.abs(dx) > getWidth() / 8f) {
                if (dx < 0) {
                    next();
                } else {
                    prev();
                }
            } else if (e.getX() < getWidth() / 3f) {
                prev();
            } else if (e.getX() > getWidth() * 2 / 3f) {
                next();
            } else {
                reader.showMenu();
            }
        }
        // Always consumed, so the view receives the following ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No pages yet: only the background is drawn.
        if (pages.isEmpty()) {
            drawPage(canvas, -1, 0);
        } else if (animFraction < 1f && fromPage >= 0 && fromPage < pages.size()) {
            // 5 slides both pages, 2 covers the old page with the new one, 1 does so with a shadow.
            float w = getWidth();
            if (animType == 5) {
                drawPage(canvas, fromPage, -turnDir * w * animFraction);
                drawPage(canvas, page, turnDir * w * (1 - animFraction));
            } else {
                drawPage(canvas, fromPage, 0);
                // x runs from a full width to 0, so going forward the new page slides in from the
                // right over the old one.
                float x = turnDir * w * (1 - animFraction);
                drawPage(canvas, page, x);
                if (animType == 1) {
                    // A 24 px strip on the new page's leading edge: its left edge going forward,
                    // its right edge going back.
                    float edge = turnDir > 0 ? x : x + w;
                    canvas.drawRect(edge - 12, 0, edge + 12, getHeight(), shadowPaint);
                }
            }
        } else {
            drawPage(canvas, page, 0);
        }
    }

    private void drawPage(Canvas canvas, int p, float dx) {
        int w = getWidth(), h = getHeight();
        canvas.save();
        // The translation moves the whole page, background included.
        canvas.translate(dx, 0);
        if (bgDrawable != null) {
            bgDrawable.setBounds(0, 0, w, h);
            bgDrawable.draw(canvas);
        } else {
            canvas.drawRect(0, 0, w, h, bgPaint);
        }
        if (doc != null && p >= 0) {
            canvas.drawText(doc.chapterName == null ? "" : doc.chapterName, padding, padding - infoPaint.ascent(), infoPaint);
            // The body starts one and a half info lines below the top padding.
            float y = padding + infoPaint.getFontSpacing() * 1.5f;
            int end = p + 1 < pages.size() ? pages.get(p + 1) : text.length();
            for (int i = pages.get(p); i < end; ) {
                // Same width as paginate, so the lines drawn match the page bounds.
                int j = lineEnd(i, w - 2 * padding);
                // Line breaks are stripped so they are not drawn.
                canvas.drawText(text.substring(i, j).replace("\n", "").replace("\r", ""), padding, y - paint.ascent(), paint);
                y += lineHeight();
                i = j;
            }
            canvas.drawText((p + 1) + "/" + pages.size(), padding, h - padding, infoPaint);
        }
        // Undoes the translation before the next page is drawn.
        canvas.restore();
    }
}
