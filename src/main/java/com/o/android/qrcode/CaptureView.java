/*
 * Shows a black preview area under a ViewfinderView and decodes QR codes from frames that
 * CameraManager delivers. Attaching to a window opens the shared CameraManager and registers the
 * preview listener, or reports onPermissionDenied when the camera may not be used. Detaching
 * closes it, which drops that listener. Each frame is decoded where it arrives, and only a
 * successful read is posted to the view's UI thread for the CaptureListener.
 */
package com.o.android.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.o.android.qrcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview with a viewfinder on top. While attached it reads the camera's preview frames and
 * reports the text of each QR code it decodes.
 */
public class CaptureView extends FrameLayout {

    public interface CaptureListener {
        void onScanResult(String qrcode);

        void onPermissionDenied();
    }

    protected ViewfinderView viewfinderView;
    protected CaptureListener listener;
    /**
     * One reader serves every frame; decode resets it after each attempt, success or failure.
     */
    protected final QRCodeReader reader = new QRCodeReader();

    public CaptureView(Context context) {
        super(context);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // the preview surface: black until the camera draws on it
        View preview = new View(context);
        preview.setBackgroundColor(Color.BLACK);
        // The preview goes in first so the viewfinder, added next, draws above it.
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(context);
        addView(viewfinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Colours the viewfinder frame and laser line.
     */
    public void setChromeColor(int color) {
        viewfinderView.setFrameColor(color);
        viewfinderView.setLaserColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CameraManager camera = CameraManager.getInstance();
        // Without the CAMERA permission open returns false and no frames arrive. The listener must
        // be set before attaching to hear of it.
        if (camera.open(getContext())) {
            camera.setPreviewListener(previewListener);
        } else if (listener != null) {
            listener.onPermissionDenied();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing clears CameraManager's preview listener, so frames delivered after detaching are
        // dropped.
        CameraManager.getInstance().close();
        super.onDetachedFromWindow();
    }

    private final CameraManager.PreviewListener previewListener = new CameraManager.PreviewListener() {
        @Override
        public void onPreviewFrame(Bitmap frame) {
            // Decoding runs on the thread that called deliverFrame; only the resulting text
            // crosses to the UI thread.
            final String text = decode(frame);
            if (text != null && listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because setListener may change the listener between post
                        // and run.
                        if (listener != null) {
                            listener.onScanResult(text);
                        }
                    }
                });
            }
        }
    };

    /**
     * The text of the QR code in the frame, or null when none can be read.
     */
    protected String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // The whole frame is decoded, not only the framing rect; its ARGB pixels feed
        // RGBLuminanceSource.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER spends more time on each frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
