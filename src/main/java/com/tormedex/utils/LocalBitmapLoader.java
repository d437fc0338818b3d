/*
 * Returns cover bitmaps from an LRU memory cache keyed by the requested path, decoding on a miss
 * or when the cached bitmap was recycled. A null path, or a path that fails to decode, falls back
 * to the default drawable. The fallback is cached under the requested key, so a broken path is not
 * decoded again while its entry remains.
 */
package com.tormedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Decodes local covers, a file path or "drawable://<id>", and keeps the recent ones in memory.
 * A cover that cannot be decoded gives the default image.
 */
public class LocalBitmapLoader {
    private static final String DRAWABLE = "drawable://";
    private final Context context;
    private final int defaultResId;
    /**
     * Capacity is 4 MiB of bitmap bytes counted through sizeOf. For example, a 300x400 RGB_565
     * cover has 600 bytes per row times 400 rows, which is 240,000 bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public LocalBitmapLoader(Context context, int defaultResId) {
        this.context = context;
        this.defaultResId = defaultResId;
    }

    public Bitmap loadBitmap(String path) {
        if (path == null) {
            path = DRAWABLE + defaultResId;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decode(path);
            if (bitmap == null) {
                bitmap = decode(DRAWABLE + defaultResId);
            }
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap decode(String path) {
        if (!path.startsWith(DRAWABLE)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, so more covers fit in the
            // cache, but transparency is lost.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(path, options);
        }
        try {
            Drawable d = context.getResources().getDrawable(Integer.parseInt(path.substring(DRAWABLE.length())));
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
            // Drawables that are not bitmaps are drawn onto a canvas at their intrinsic size. The
            // max with 1 covers drawables that report -1 for having no intrinsic size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.RGB_565);
            d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            d.draw(new Canvas(bitmap));
            return bitmap;
        } catch (RuntimeException e) {
            LogUtil.w("no cover " + path);
            return null;
        }
    }
}
