/*
 * Stand-in for the image crop view library (no served package). It shows the bitmap fitted in the
 * view with a crop frame of a fixed ratio, darkens what lies outside the frame, lets a drag inside
 * the frame move it and a drag on a corner handle resize it, and crops the original bitmap under
 * the frame at the bitmap's own resolution.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This stub extends View, while the library's CropImageView extends ImageView, so ImageView
 * methods other than setImageBitmap cannot be called on it here.
 */
public class CropImageView extends View {

    private static final int NONE = -1, MOVE = 4;

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private float scale = 1f;
    private int ratioX = 1, ratioY = 1;
    private int overlayColor = 0xAA000000;
    private int frameColor = 0xFFFFFFFF;
    private int handleColor = 0xFFFFFFFF;
    private int guideColor = 0xAAFFFFFF;
    private float handleSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int touchMode = NONE;
    private float lastX, lastY;

    /**
     * The stub has only this two-argument constructor. The XML attributes go to View but are never
     * read, so crop settings written in a layout have no effect, whereas the library reads its own
     * styled attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHandleSizeInDp(14);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        fit();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        invalidate();
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        invalidate();
    }

    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
        invalidate();
    }

    public void setHandleSizeInDp(int handleSizeDp) {
        handleSize = handleSizeDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Fits the bitmap in the view, centred, and starts the frame as the largest centred rectangle
     * of the ratio inside it.
     */
    private void fit() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            float unit = Math.min(w / ratioX, h / ratioY);
            frame.set(imageRect.centerX() - unit * ratioX / 2, imageRect.centerY() - unit * ratioY / 2,
                    imageRect.centerX() + unit * ratioX / 2, imageRect.centerY() + unit * ratioY / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        paint.setColor(overlayColor);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, paint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(guideColor);
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
            canvas.drawLine(x, frame.top, x, frame.bottom, paint);
            canvas.drawLine(frame.left, y, frame.right, y, paint);
        }
        paint.setStrokeWidth(3);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        for (int corner = 0; corner < 4; corner++) {
            canvas.drawCircle(cornerX(corner), cornerY(corner), handleSize / 2, paint);
        }
    }

    /**
     * Corners 0 to 3 are left-top, right-top, left-bottom and right-bottom; each one's opposite is
     * 3 minus it.
     */
    private float cornerX(int corner) {
        return corner % 2 == 0 ? frame.left : frame.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? frame.top : frame.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = frame.contains(x, y) ? MOVE : NONE;
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.abs(x - cornerX(corner)) <= handleSize && Math.abs(y - cornerY(corner)) <= handleSize) {
                        touchMode = corner;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (touchMode != NONE) {
                    resize(touchMode, x, y);
                }
                invalidate();
                break;
            default:
                touchMode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return touchMode != NONE || event.getActionMasked() == MotionEvent.ACTION_UP;
    }

    /**
     * Moves the corner towards (x, y) while the opposite corner stays, keeping the ratio, the
     * frame inside the image and its sides at least two handles long.
     */
    private void resize(int corner, float x, float y) {
        float anchorX = cornerX(3 - corner), anchorY = cornerY(3 - corner);
        boolean right = corner % 2 == 1, bottom = corner >= 2;
        float unit = Math.max(Math.abs(x - anchorX) / ratioX, Math.abs(y - anchorY) / ratioY);
        unit = Math.max(unit, 2 * handleSize / Math.min(ratioX, ratioY));
        float roomX = right ? imageRect.right - anchorX : anchorX - imageRect.left;
        float roomY = bottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        unit = Math.min(unit, Math.min(roomX / ratioX, roomY / ratioY));
        float w = unit * ratioX, h = unit * ratioY;
        frame.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }

    /**
     * The part of the original bitmap under the frame, at the bitmap's resolution.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round((frame.left - imageRect.left) / scale));
        int top = Math.max(0, Math.round((frame.top - imageRect.top) / scale));
        int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() / scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height() / scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }
}
