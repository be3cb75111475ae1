/*
 * Draws a QR scanning viewfinder made of a dark mask around the camera framing rectangle, corner
 * brackets and a laser line that steps down the frame and wraps to the top. onLayout centres the
 * camera manager's framing rectangle in this view and hands the window-positioned rect back to the
 * manager. A view-local copy stays in frameRect. onDraw paints only while that rect is non-empty,
 * and each draw schedules the next one, which drives the animation.
 */
package com.o.android.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.o.android.qrcode.camera.CameraManager;

/**
 * 定义一个常用的二维码视窗，带扫描线动画
 */
public final class ViewfinderView extends View {

	/**
	 * Pixels the laser moves per frame: 2dp scaled by display density, e.g. 6 at density 3.
	 */
	protected int laserStep;
	/**
	 * Laser distance below the frame top; reset to 3 on a resize or when the line would pass the
	 * bottom.
	 */
	protected int laserOffset;
	protected Rect frameRect;
	protected int lastWidth;
	protected int lastHeight;

	private int maskColor;
	private int frameColor;
	private int laserColor;
	private Paint paint = new Paint();

	/**
	 * 使用默认颜色
	 * 
	 * @param context
	 */
	public ViewfinderView(final Context context) {
		super(context);
		paint.setAntiAlias(true);
		maskColor = android.graphics.Color.parseColor("#60000000");
		frameColor = android.graphics.Color.parseColor("#67d4d1");
		laserColor = android.graphics.Color.parseColor("#67d4d1");
		frameRect = new Rect();
		laserStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	/**
	 * 外视角框颜色
	 * 
	 * @param frameColor
	 */
	public final void setFrameColor(final int frameColor) {
		this.frameColor = frameColor;
		invalidate();
	}

	/**
	 * 外视角框颜色
	 * 
	 * @param frameColor
	 */
	public final void setFrameColor(final String frameColor) {
		// An unparseable string is ignored and the color stays unchanged; the laser setter below
		// behaves the same.
		try {
			setFrameColor(android.graphics.Color.parseColor(frameColor));
		} catch (final Exception e) {
		}
	}

	/**
	 * 扫描动画线颜色
	 * 
	 * @param laserColor
	 */
	public final void setLaserColor(final int laserColor) {
		this.laserColor = laserColor;
		invalidate();
	}

	/**
	 * 扫描动画线颜色
	 * 
	 * @param laserColor
	 */
	public final void setLaserColor(final String laserColor) {
		try {
			setLaserColor(android.graphics.Color.parseColor(laserColor));
		} catch (final Exception e) {
		}
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final int[] location = new int[2];
		getLocationInWindow(location);
		// Emptied first so that, if the manager gives no rect, onDraw draws nothing.
		frameRect.setEmpty();
		CameraManager.getInstance().setFramingRect(null);
		final Rect rect = CameraManager.getInstance().getFramingRect();
		if (rect != null) {
			frameRect.set(rect);
			// Example: rect (100,200)-(500,600) is 400x400; in a 1080x1920 view at window (0,100)
			// it moves to window (340,860), since 0+(1080-400)/2=340 and 100+(1920-400)/2=860.
			frameRect.offset(-frameRect.left, -frameRect.top);
			frameRect.offset(location[0] + ((getWidth() - frameRect.width()) / 2), location[1] + ((getHeight() - frameRect.height()) / 2));
			CameraManager.getInstance().setFramingRect(frameRect);
			// Back to view coordinates for drawing: (340,760) in the example.
			frameRect.offset(-location[0], -location[1]);
			invalidate();
		}
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		if (!frameRect.isEmpty()) {
			final int width = canvas.getWidth();
			final int height = canvas.getHeight();
			paint.setColor(maskColor);
			// Four mask bands around the frame; the right and bottom bands start one pixel past
			// the edge so the frame's last column and row stay clear.
			canvas.drawRect(0, 0, width, frameRect.top, paint);
			canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, paint);
			canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1, paint);
			canvas.drawRect(0, frameRect.bottom + 1, width, height, paint);
			paint.setColor(frameColor);
			paint.setStrokeWidth(5.0f); // 宽度
			final float left = frameRect.left;
			final float top = frameRect.top;
			final float right = frameRect.right;
			final float bottom = frameRect.bottom;
			final Paint paint1 = paint;
			// Half the 5px stroke, 2 after truncation, so horizontal and vertical strokes overlap
			// at each corner.
			final int offset = (int) (paint1.getStrokeWidth() / 2.0f);
			// Each bracket arm is a tenth of the frame side, e.g. 40px on a 400px frame.
			final float dx = (right - left) / 10.0f;
			final float dy = (bottom - top) / 10.0f;
			canvas.drawLine(left - offset, top, left + dx, top, paint1); // 左上角横
			canvas.drawLine(right - dx, top, right + offset, top, paint1); // 右上角横
			canvas.drawLine(right, top - offset, right, top + dy, paint1); // 右上角竖
			canvas.drawLine(right, bottom - dy, right, bottom + offset, paint1); // 右下角竖
			canvas.drawLine(right + offset, bottom, right - dx, bottom, paint1); // 右下角横
			canvas.drawLine(left + dx, bottom, left - offset, bottom, paint1); // 左下角横
			canvas.drawLine(left, bottom + offset, left, bottom - dy, paint1); // 左下角竖
			canvas.drawLine(left, top + dy, left, top - offset, paint1); // 左上角竖
			paint.setStrokeWidth(1.0f); // 宽度
			// Example: 400px tall frame, step 6: the line draws at 3, 9, …, 393; then 399+3 > 400
			// resets it to 3.
			if (lastWidth != frameRect.width() || lastHeight != frameRect.height()) {
				lastWidth = frameRect.width();
				lastHeight = frameRect.height();
				laserOffset = 3;
			} else if (laserOffset + 3 > frameRect.height())
				laserOffset = 3;
			paint.setColor(laserColor);
			paint.setStrokeWidth(3);
			canvas.drawLine(frameRect.left, frameRect.top + laserOffset, frameRect.right, frameRect.top + laserOffset, paint);
			paint.setStrokeWidth(1);
			laserOffset += laserStep;
			// Redraws only the frame area about 10 ms later, so the laser animates for as long as
			// the frame is non-empty.
			postInvalidateDelayed(10L, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
		}
	}

}
