/*
 * A View that draws a QR code for a string, optionally over a background image and with a centred
 * logo. setContent encodes the string into a bitmap only when it changes, and the resource setters
 * decode their bitmaps; each setter then invalidates the view. onDraw fits everything into the
 * largest centred square. The background fills that square, the code is inset by contentPadding on
 * every side, and the logo's side is 19% of the code's. Nothing is drawn while there is no code
 * bitmap.
 */
package com.o.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.o.android.codec.QrEncoder;

public class QRCodeView extends View {
    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shared by every bitmap drawn, so it is reset before each use.
     */
    protected Matrix transform = new Matrix();

    protected Bitmap contentBackground;
    protected Bitmap qrBitmap;
    protected Bitmap logoBitmap;
    protected int contentPadding = 5;

    protected String content;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (qrBitmap == null) return;
        int w = getWidth();
        int h = getHeight();
        // Side of the largest centred square. Example: a 300×200 view gives cs 200, dw 50, dh 0.
        double cs = w < h ? w : h;
        double dw = (w - cs) * 0.5;
        double dh = (h - cs) * 0.5;
        if (contentBackground != null) {
            // Uniform scale taken from the bitmap's width, so its aspect ratio is kept.
            double rz = cs / contentBackground.getWidth();
            transform.reset();
            transform.postScale((float) rz, (float) rz);
            transform.postTranslate((float) dw, (float) dh);
            canvas.drawBitmap(contentBackground, transform, null);
        }
        // Example: cs 200 with padding 5 gives a 190 px code placed at ((300−190)/2, (200−190)/2)
        // = (55, 5).
        cs -= contentPadding * 2;
        double rz = cs / qrBitmap.getWidth();
        transform.reset();
        transform.postScale((float) rz, (float) rz);
        transform.postTranslate((float) ((w - cs) * 0.5), (float) ((h - cs) * 0.5));
        canvas.drawBitmap(qrBitmap, transform, null);
        if(logoBitmap != null){
            // Example: a 190 px code gets a logo 36.1 px wide, centred in the view.
            double logoSize = cs * 0.19;
            rz = logoSize / logoBitmap.getWidth();
            transform.reset();
            transform.postScale((float) rz, (float) rz);
            transform.postTranslate((float) ((w - logoSize) * 0.5), (float) ((h - logoSize) * 0.5));
            canvas.drawBitmap(logoBitmap, transform, null);
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // A null string clears the code, and unchanged content skips re-encoding.
        if (content == null) {
            this.content = null;
            qrBitmap = null;
            invalidate();
        } else if (!content.equals(this.content)) {
            this.content = content;
            qrBitmap = QrEncoder.encode(content);
            invalidate();
        }
    }

    public void setLogoRes(int res) {
        // Resource id 0 removes the logo.
        if (res == 0) {
            logoBitmap = null;
            invalidate();
        } else {
            logoBitmap = BitmapFactory.decodeResource(getResources(), res);
            invalidate();
        }
    }

    public void setContentBgRes(int res) {
        if (res == 0) {
            contentBackground = null;
            invalidate();
        } else {
            contentBackground = BitmapFactory.decodeResource(getResources(), res);
            invalidate();
        }
    }

    public void setContentPadding(int contentPadding) {
        // Negative padding is ignored and the previous value is kept.
        if (contentPadding >= 0) {
            this.contentPadding = contentPadding;
            invalidate();
        }
    }
}
