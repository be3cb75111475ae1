/*
 * STAND-IN for the device camera. There is no camera driver here: open() only checks the CAMERA
 * permission, the framing rect is worked out from the screen size, and preview frames are whatever
 * is handed to deliverFrame (for example a picture of a QR code); each one goes to the preview
 * listener, as a camera's preview callback would.
 */
package com.o.android.qrcode.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public final class CameraManager {

    public interface PreviewListener {
        void onPreviewFrame(Bitmap frame);
    }

    private static final CameraManager instance = new CameraManager();

    private Rect framingRect;
    private Point screenSize;
    private boolean opened;
    private PreviewListener previewListener;

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * Returns false when the app may not use the camera.
     */
    public boolean open(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize = new Point(dm.widthPixels, dm.heightPixels);
        opened = true;
        return true;
    }

    public void close() {
        opened = false;
        previewListener = null;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    /**
     * Hands one preview frame to the listener; ignored while the camera is closed.
     */
    public void deliverFrame(Bitmap frame) {
        if (opened && previewListener != null) {
            previewListener.onPreviewFrame(frame);
        }
    }

    /**
     * null makes the next getFramingRect work the rect out again from the screen size.
     */
    public void setFramingRect(Rect rect) {
        framingRect = rect == null ? null : new Rect(rect);
    }

    /**
     * A centred square of 5/8 of the shorter screen side, in screen coordinates; null before the
     * camera is opened.
     */
    public Rect getFramingRect() {
        if (framingRect == null && screenSize != null) {
            int side = Math.min(screenSize.x, screenSize.y) * 5 / 8;
            int left = (screenSize.x - side) / 2;
            int top = (screenSize.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
