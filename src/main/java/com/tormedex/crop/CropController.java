/*
 * Shows a decoded image with a draggable crop rectangle and writes the selected region to a JPEG
 * file. initView decodes a downsampled bitmap, fits it inside the container, computes the image
 * bounds and an initial crop rectangle, then installs CropTouchListener. Each touch event moves
 * one edge, a corner pair or the whole rectangle. updateCoverViews then clamps the rectangle and
 * lays out the four dimming covers, the frame and four edge handles. saveCrop maps the rectangle
 * from view pixels back to bitmap pixels, so it needs initView to have succeeded first.
 */
package com.tormedex.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormedex.ak405780212.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Manages the crop rectangle overlay, its touch handling and saving the cropped image.
 */
public class CropController {

    /**
     * Last touch position; onTouch overwrites it after every event, so each drag step applies only
     * the movement since the previous event, not since the finger went down.
     */
    int downX, downY;

    /**
     * Display pixels per bitmap pixel, computed in saveCrop from the fitted image height.
     */
    float scale;
    int viewWidth, viewHeight;
    /**
     * Minimum crop size in view pixels; the drag methods never leave a side shorter than these.
     */
    int minWidth = 40, minHeight = 40;
    /**
     * Replaced in initView by the size the image is displayed at; the drag methods cap the crop
     * size at these.
     */
    int maxWidth = 40, maxHeight = 40;
    /**
     * Rectangle of the displayed image inside the view, set in initView; clampToBounds and
     * moveCrop keep cropRect within it.
     */
    int boundLeft = 0, boundTop = 0;
    int boundRight, boundBottom;
    /**
     * Squared touch radius, so hit tests compare squared distances without a square root; the
     * constructor replaces it with the square of 20dp.
     */
    int touchRadiusSq = 2500;
    ImageView dispBackground;
    View coverTop;
    View moveTop;
    View coverLeft;
    View moveLeft;
    View coverBottom;
    View moveBottom;
    View coverRight;
    View moveRight;
    View coverRect;
    int handleSize = 12;
    float density = 1;
    /**
     * Filled from the "outputX" and "outputY" params in initView.
     */
    int outputX = -1, outputY = -1;

    /**
     * Bit flags that hitDirection ORs together; a corner combines one horizontal-edge flag with
     * one vertical-edge flag, e.g. edgeLeft | edgeTop = 17.
     */
    final int edgeTop = 1;
    final int edgeBottom = 2;
    final int edgeLeft = 16;
    final int edgeRight = 32;
    final int edgeNone = 0;

    /**
     * Chosen on ACTION_DOWN and kept for every later event of the same gesture.
     */
    int moveDirection = 0;
    /**
     * Crop rectangle in view coordinates, created by initView.
     */
    Rect cropRect = null;

    Bitmap sourceBitmap = null;
    String outputPath = "";

    /**
     * At density 2, for example, the radius is 40px, so touchRadiusSq is 1600 and handleSize is
     * 12px.
     */
    public CropController(Context context) {
        super();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        int radiusPx = dipToPx(20);
        touchRadiusSq = radiusPx * radiusPx;
        handleSize = dipToPx(6);
    }

    private int squaredDistance(int x1, int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    /**
     * Squared distance from the touch to a vertical segment: the horizontal gap when the touch is
     * level with the segment, otherwise the distance to the nearer endpoint.
     */
    private int verticalEdgeDistanceSq(int clickX, int clickY, int edgeX, int edgeTopY, int edgeBottomY) {
        if (clickY >= edgeTopY && clickY <= edgeBottomY) {
            return (clickX - edgeX) * (clickX - edgeX);
        }
        if (clickY < edgeTopY) {
            return squaredDistance(clickX, clickY, edgeX, edgeTopY);
        }
        if (clickY > edgeBottomY) {
            return squaredDistance(clickX, clickY, edgeX, edgeBottomY);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Flags every edge whose segment lies within the touch radius, giving 0, one edge flag, or one
     * horizontal plus one vertical flag for a corner.
     */
    private int hitDirection(Rect rect, int x, int y) {
        int direction = edgeNone;
        Rect rectCopy = new Rect(rect);
        int leftDistance = verticalEdgeDistanceSq(x, y, rectCopy.left, rectCopy.top, rectCopy.bottom);
        int rightDistance = verticalEdgeDistanceSq(x, y, rectCopy.right, rectCopy.top, rectCopy.bottom);
        int topDistance = horizontalEdgeDistanceSq(x, y, rectCopy.top, rectCopy.left, rectCopy.right);
        int bottomDistance = horizontalEdgeDistanceSq(x, y, rectCopy.bottom, rectCopy.left, rectCopy.right);
        // On a rectangle thinner than the radius both edges can qualify; only the nearer one is
        // kept, so top and bottom are never set together.
        if (topDistance < touchRadiusSq && bottomDistance < touchRadiusSq) {
            direction |= (topDistance < bottomDistance) ? edgeTop : edgeBottom;
        } else if (topDistance < touchRadiusSq) {
            direction |= edgeTop;
        } else if (bottomDistance < touchRadiusSq) {
            direction |= edgeBottom;
        }
        if (leftDistance < touchRadiusSq && rightDistance < touchRadiusSq) {
            direction |= (leftDistance < rightDistance) ? edgeLeft : edgeRight;
        } else if (leftDistance < touchRadiusSq) {
            direction |= edgeLeft;
        } else if (rightDistance < touchRadiusSq) {
            direction |= edgeRight;
        }
        return direction;
    }

    /**
     * Lays out the dimming covers, the frame view and the four handles around the given rectangle,
     * in view pixels.
     */
    private void updateCoverViews(Rect rect) {
        // Clamping works on the caller's rectangle, so cropRect itself is pulled back inside the
        // image bounds after every drag.
        clampToBounds(rect);
        Rect rectCopy = new Rect(rect);

        int displayLeft = 0;
        int displayRight = viewWidth;
        int displayTop = 0;
        int displayBottom = viewHeight;

        placeCover(coverRect, rectCopy.left, rectCopy.right, rectCopy.top, rectCopy.bottom);

        // Covers start or end one pixel beyond the rectangle so they touch the frame without
        // overlapping it; with rect.top at 0, coverTop gets height 0.
        placeCover(coverTop, displayLeft, displayRight, displayTop, rectCopy.top - 1);
        placeCover(coverBottom, displayLeft, displayRight, rectCopy.bottom + 1, displayBottom);
        placeCover(coverLeft, displayLeft, rectCopy.left - 1, rectCopy.top, rectCopy.bottom);
        placeCover(coverRight, rectCopy.right + 1, displayRight, rectCopy.top, rectCopy.bottom);

        placeHandle(moveTop, (rectCopy.left + rectCopy.right) / 2, rectCopy.top);
        placeHandle(moveBottom, (rectCopy.left + rectCopy.right) / 2, rectCopy.bottom);
        placeHandle(moveLeft, rectCopy.left, (rectCopy.top + rectCopy.bottom) / 2);
        placeHandle(moveRight, rectCopy.right, (rectCopy.top + rectCopy.bottom) / 2);
    }

    /**
     * Centres a square handle of handleSize on the given point; at 12px, a point at x=100 gives
     * leftMargin 94.
     */
    private void placeHandle(View handle, int centerX, int centerY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(handleSize, handleSize);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = centerX - handleSize / 2;
        params.topMargin = centerY - handleSize / 2;
        handle.setLayoutParams(params);
    }

    private void placeCover(View cover, int left, int right, int top, int bottom) {
        // Coordinates are inclusive, hence the +1: left 10 and right 19 give width 10.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left + 1, bottom - top + 1);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = left;
        params.topMargin = top;
        cover.setLayoutParams(params);
    }

    /**
     * Same as verticalEdgeDistanceSq with the axes swapped: vertical gap when the touch is within
     * the segment's x span, else the distance to the nearer endpoint.
     */
    private int horizontalEdgeDistanceSq(int clickX, int clickY, int edgeY, int edgeLeftX, int edgeRightX) {
        if (clickX >= edgeLeftX && clickX <= edgeRightX) {
            return (clickY - edgeY) * (clickY - edgeY);
        }
        if (clickX < edgeLeftX) {
            return squaredDistance(clickX, clickY, edgeLeftX, edgeY);
        }
        if (clickX > edgeRightX) {
            return squaredDistance(clickX, clickY, edgeRightX, edgeY);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Only moves edges that lie outside the bounds, never shifts the whole rectangle, so a
     * rectangle past a bound ends up smaller.
     */
    private void clampToBounds(Rect rect) {
        if (rect.right > boundRight) {
            rect.right = boundRight;
        }
        if (rect.left < boundLeft) {
            rect.left = boundLeft;
        }
        if (rect.top < boundTop) {
            rect.top = boundTop;
        }
        if (rect.bottom > boundBottom) {
            rect.bottom = boundBottom;
        }

    }

    /**
     * Debug logging hook; currently does nothing.
     *
     * @param msg msg
     */
    private void logDebug(String msg) {
    }

    /**
     * 转dp到px
     *
     * @param value value
     * @return int int
     */
    public int dipToPx(float value) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 6dp at
        // density 2.625 gives 15.75 + 0.5, which is 16.
        return (int) (value * density + 0.5F);
    }

    /**
     * 将图片以JPEG格式保存到文件
     *
     * @param bitmap   bitmap
     * @param filePath path
     * @throws IOException io e
     */
    public void saveBitmap(Bitmap bitmap, String filePath) throws IOException {
        File file = new File(filePath);
        // Try-with-resources closes the stream even when compress fails; a FileNotFoundException
        // is logged and rethrown, and other IOExceptions pass to the caller.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * initview
     *
     * @param container container view
     * @param filePath path
     * @param params   crop parameters
     * @return boolean boolean
     */
    public boolean initView(View container, String filePath, Bundle params) {
        boolean success = false;
        try {
            // Values of -1 mean no fixed ratio; Bundle.getInt returns 0 for missing keys, which
            // also fails the positive check below, so the crop stays free-form.
            int aspectX = -1;
            int aspectY = -1;
            if (params != null) {
                aspectX = params.getInt("aspectX");
                aspectY = params.getInt("aspectY");
                outputX = params.getInt("outputX");
                outputY = params.getInt("outputY");
            }
            Rect rect = new Rect();
            // The hit rect has zero size before the container is laid out; in that case an
            // UNSPECIFIED measure supplies the size instead.
            container.getHitRect(rect);
            viewWidth = rect.right - rect.left;
            viewHeight = rect.bottom - rect.top;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (viewWidth == 0 || viewHeight == 0) {
                container.measure(widthSpec, heightSpec);
                viewWidth = container.getMeasuredWidth();
                viewHeight = container.getMeasuredHeight();
            }
            dispBackground = (ImageView) container.findViewById(R.id.image_disp_bg);

            coverRect = container.findViewById(R.id.cover_rect);
            coverTop = container.findViewById(R.id.cover_top);
            coverBottom = container.findViewById(R.id.cover_bottom);
            coverLeft = container.findViewById(R.id.cover_left);
            coverRight = container.findViewById(R.id.cover_right);
            moveTop = container.findViewById(R.id.move_top);
            moveBottom = container.findViewById(R.id.move_bottom);
            moveLeft = container.findViewById(R.id.move_left);
            moveRight = container.findViewById(R.id.move_right);

            // BitmapFactory.decodeFile returns null for an unreadable file; the getWidth call
            // below then throws, and the catch makes initView return false.
            sourceBitmap = decodeSampledBitmap(filePath);
            dispBackground.setImageBitmap(sourceBitmap);

            boundRight = maxWidth = viewWidth;
            boundBottom = maxHeight = viewHeight;
            // Cross-multiplication compares the aspect ratios without division. For a 1080x1500
            // view and an 800x600 bitmap, 800*1500 > 600*1080, so the image fills the width and
            // gets letterboxed vertically.
            if (sourceBitmap.getWidth() * viewHeight > sourceBitmap.getHeight() * viewWidth) {
                maxHeight = sourceBitmap.getHeight() * viewWidth / sourceBitmap.getWidth();
                // Subtraction binds tighter than the shift, so this halves the leftover height:
                // (1500 - 810) >> 1 = 345, giving a boundBottom of 1155.
                boundTop = viewHeight - maxHeight >> 1;
                boundBottom = viewHeight - boundTop;
            } else {
                maxWidth = sourceBitmap.getWidth() * viewHeight / sourceBitmap.getHeight();
                boundLeft = viewWidth - maxWidth >> 1;
                boundRight = viewWidth - boundLeft;
            }

            if (aspectX > 0 && aspectY > 0) {
                float ratio;
                // Scales the ratio up to the largest size that fits in maxWidth x maxHeight. With
                // 1:1 and 1080x810, 810 > 1080 is false, so ratio is 810 and the crop is 810x810.
                if (maxHeight * aspectX > maxWidth * aspectY) {
                    ratio = (float) maxWidth / aspectX;
                } else {
                    ratio = (float) maxHeight / aspectY;
                }
                aspectY = (int) (ratio * aspectY);
                aspectX = (int) (aspectX * ratio);
            }

            if (aspectX > 0 && aspectY > 0) {
                // Centres the ratio-sized crop: in the example, padHoriz = (1080 - 810) >> 1 = 135
                // and padVert is 0, giving (135, 345, 945, 1155).
                int padHoriz = maxWidth - aspectX >> 1;
                int padVert = maxHeight - aspectY >> 1;
                cropRect = new Rect(boundLeft + padHoriz, boundTop + padVert, boundRight - padHoriz, boundBottom - padVert);
            } else {
                cropRect = new Rect(boundLeft, boundTop, boundRight, boundBottom);
            }
            // Needs the bounds and the cover views found above.
            updateCoverViews(cropRect);

            dispBackground.setOnTouchListener(new CropTouchListener());
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Crops the source bitmap to the current crop rectangle and saves it.
     *
     * @param filePath path
     * @return boolean boolean
     */
    public boolean saveCrop(String filePath) {
        boolean success = false;
        // The bitmap is scaled uniformly, so one factor serves both axes; in the example 810 / 600
        // = 1.35, and left 135 maps to bitmap x 100.
        scale = (float) maxHeight / sourceBitmap.getHeight();
        int cropLeft = (int) ((cropRect.left - boundLeft) / scale);
        int cropTop = (int) ((cropRect.top - boundTop) / scale);
        int cropWidth = (int) ((cropRect.right - cropRect.left) / scale);
        int cropHeight = (int) ((cropRect.bottom - cropRect.top) / scale);
        // Trims width and height that overrun the bitmap, since float division can round the
        // rectangle past its edge.
        if (cropLeft + cropWidth > sourceBitmap.getWidth()) {
            cropWidth = sourceBitmap.getWidth() - cropLeft;
        }
        if (cropTop + cropHeight > sourceBitmap.getHeight()) {
            cropHeight = sourceBitmap.getHeight() - cropTop;
        }
        // Crops the downsampled bitmap, so the saved image has the decoded resolution, not the
        // file's full resolution.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, cropLeft, cropTop, cropWidth, cropHeight);
        try {
            saveBitmap(resultBitmap, filePath);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The first decode with inJustDecodeBounds only reads the image size. The second decodes at a
     * power-of-two sample size that leaves the longest side at 400px or more.
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        // 计算缩放比例
        int sampleSize = 1;
        option.inJustDecodeBounds = false;
        //  向下取2的整数倍
        int temp = option.outWidth > option.outHeight ? option.outWidth : option.outHeight;
        // A longest side of 3000 halves to 1500 and then 750; 375 would fall below 400, so
        // sampleSize is 4.
        while (temp / 2 >= 400) {
            temp /= 2;
            sampleSize *= 2;
        }
        if (sampleSize > 1) {
            option.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, option);
    }

    /**
     * Turns touch gestures into edge, corner or whole-rectangle moves on cropRect, then redraws
     * the overlay.
     */
    class CropTouchListener implements View.OnTouchListener {
        /**
         * Keeps the height between minHeight and maxHeight by moving top; the image bounds are
         * enforced afterwards by updateCoverViews.
         */
        private void dragTop(int y) {
            cropRect.top += y - downY;
            if (cropRect.bottom - cropRect.top < minHeight) {
                cropRect.top = cropRect.bottom - minHeight;
            } else if (cropRect.bottom - cropRect.top > maxHeight) {
                cropRect.top = cropRect.bottom - maxHeight;
            }
        }

        /**
         * Shifts the whole rectangle by the touch delta, cut short so no side crosses the image
         * bounds; the size never changes.
         */
        private void moveCrop(int currentX, int currentY) {
            int dx = currentX - downX;
            if (cropRect.right + dx > boundRight) {
                dx = boundRight - cropRect.right;
            } else if (cropRect.left + dx < boundLeft) {
                dx = boundLeft - cropRect.left;
            }
            int dy = currentY - downY;
            if (cropRect.bottom + dy > boundBottom) {
                dy = boundBottom - cropRect.bottom;
            } else if (cropRect.top + dy < boundTop) {
                dy = boundTop - cropRect.top;
            }
            logDebug("move dx=" + dx + " dy=" + dy);
            cropRect.left += dx;
            cropRect.right += dx;
            cropRect.top += dy;
            cropRect.bottom += dy;
        }

        /**
         * Same as dragTop, but adjusts bottom against top.
         */
        private void dragBottom(int y) {
            cropRect.bottom += y - downY;
            if (cropRect.bottom - cropRect.top < minHeight) {
                cropRect.bottom = cropRect.top + minHeight;
            } else if (cropRect.bottom - cropRect.top > maxHeight) {
                cropRect.bottom = cropRect.top + maxHeight;
            }
        }

        /**
         * Keeps the width between minWidth and maxWidth by moving left.
         */
        private void dragLeft(int x) {
            cropRect.left += x - downX;
            if (cropRect.right - cropRect.left < minWidth) {
                cropRect.left = cropRect.right - minWidth;
            } else if (cropRect.right - cropRect.left > maxWidth) {
                cropRect.left = cropRect.right - maxWidth;
            }
        }

        /**
         * Same as dragLeft, but adjusts right against left.
         */
        private void dragRight(int x) {
            cropRect.right += x - downX;
            if (cropRect.right - cropRect.left < minWidth) {
                cropRect.right = cropRect.left + minWidth;
            } else if (cropRect.right - cropRect.left > maxWidth) {
                cropRect.right = cropRect.left + maxWidth;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    moveDirection = hitDirection(cropRect, x, y);
                    logDebug("move dir = " + moveDirection);
                    break;
                case MotionEvent.ACTION_MOVE:
                // ACTION_UP falls through to MOVE, so the final finger position is also applied.
                case MotionEvent.ACTION_UP:
                    switch (moveDirection) {
                        case edgeLeft:
                            dragLeft(x);
                            break;
                        case edgeRight:
                            dragRight(x);
                            break;
                        case edgeTop:
                            dragTop(y);
                            break;
                        case edgeBottom:
                            dragBottom(y);
                            break;
                        case (edgeLeft | edgeTop):
                            dragTop(y);
                            dragLeft(x);
                            break;
                        case (edgeRight | edgeTop):
                            dragTop(y);
                            dragRight(x);
                            break;
                        case (edgeLeft | edgeBottom):
                            dragBottom(y);
                            dragLeft(x);
                            break;
                        case (edgeRight | edgeBottom):
                            dragBottom(y);
                            dragRight(x);
                            break;
                        // Also covers edgeNone: a touch away from every edge, whether inside or
                        // outside the rectangle, drags the whole rectangle.
                        default:
                            moveCrop(x, y);
                            break;
                    }
                    updateCoverViews(cropRect);
                    break;
                default:
                    break;
            }
            // Stored after every event, making the next delta relative to this one.
            downX = x;
            downY = y;
            // Returning true consumes the down event, so the view keeps receiving the MOVE and UP
            // events of the gesture.
            return true;
        }
    }
}
