/*
 * A view that keeps no chart state of its own and forwards settings, data and drawing to
 * ChartManager under its dataSourceName. Each constructor resets the shared manager. Drawing goes
 * through an offscreen bitmap when one could be allocated in onSizeChanged, and straight onto the
 * view canvas otherwise. Touch input is a small state machine: the first finger starts a drag, a
 * second finger starts a pinch, moves go to the viewport according to the mode, and any finger
 * lifting ends the gesture.
 */
package com.brinerix.trader.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.util.DensityUtil;

/**
 * Chart view that delegates layout, drawing and data to the shared ChartManager singleton, keyed
 * by dataSourceName.
 */
public class Chart extends View {

    /**
     * Used as the key for every manager lookup. The chart areas are found by adding ".m",
     * ".indic0" or ".indic1" to it.
     */
    protected String dataSourceName = "ds0";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resetChart();
    }

    public Chart(Context context) {
        super(context);
        this.resetChart();
    }

    /**
     * Reset applies to the singleton, so creating any Chart clears the state that other charts
     * share.
     */
    protected void resetChart() {
        ChartManager manager = ChartManager.getInstance();
        manager.reset();
    }

    public final void setCoinVol(int size) {
        ChartManager manager = ChartManager.getInstance();
        manager.setCoinVolume(size);
    }

    public final void setConvertCNY(boolean convertToCNY) {
        ChartManager manager = ChartManager.getInstance();
        manager.setConvertCNY(convertToCNY);
    }

    public void setCurrentDataSource(String source) {
        // Binds this chart's key to the given source and then requests a redraw.
        ChartManager.getInstance().bindSeries(this.dataSourceName, source);
        this.invalidate();
    }

    public final void setMoneySymbol(String symbol) {
        ChartManager manager = ChartManager.getInstance();
        manager.setMoneySymbol(symbol);
    }

    public final void setTimeInterval(String timeInterval) {
        ChartManager manager = ChartManager.getInstance();
        manager.setTimeInterval(timeInterval);
    }

    public final void setTitle(String title) {
        ChartManager manager = ChartManager.getInstance();
        manager.setTitle(title);
    }

    public final void setUsdCnyRate(double rate) {
        ChartManager manager = ChartManager.getInstance();
        manager.setUsdCnyRate(rate);
    }

    /**
     * The offscreen canvas always draws into bitmap; onSizeChanged assigns both together and
     * clears both together.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public final long getLastDate() {
        ChartManager manager = ChartManager.getInstance();
        KLineSeries series = manager.seriesByKey.get(this.dataSourceName);
        // An unbound or empty series returns -1.
        if (series == null || series.candles.size() == 0) {
            return -1L;
        }
        // The last candle is treated as the newest date.
        return series.candles.get(series.candles.size() - 1).date;
    }

    public String getMoneySymbol() {
        ChartManager manager = ChartManager.getInstance();
        return manager.getUnit();
    }

    public String getTimeInterval() {
        ChartManager manager = ChartManager.getInstance();
        return manager.getTimeInterval();
    }

    public String getTitle() {
        ChartManager manager = ChartManager.getInstance();
        return manager.getTitle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ChartManager manager = ChartManager.getInstance();
        // Nothing is drawn until the manager reports this key as ready. Once it is, the manager is
        // resized to the current view size on every frame.
        if (!manager.isReady(this.dataSourceName)) {
            return;
        }

        // The main content is drawn into the bitmap and copied at 0,0, then the overlays are drawn
        // on the view canvas, so the overlays never end up in the bitmap.
        if (this.bitmap != null) {
            manager.resize(this.dataSourceName, this.getWidth(), this.getHeight());
            manager.drawMain(this.dataSourceName, this.canvas);
            canvas.drawBitmap(this.bitmap, 0, 0, null);
            manager.drawOverlays(this.dataSourceName, canvas);
        } else {
            manager.resize(this.dataSourceName, this.getWidth(), this.getHeight());
            manager.drawMain(this.dataSourceName, canvas);
            manager.drawOverlays(this.dataSourceName, canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int bw = this.bitmap != null ? this.bitmap.getWidth() : 0;
        int bh = this.bitmap != null ? this.bitmap.getHeight() : 0;

        if (bw < w || bh < h) {
            try {
                bw = Math.max(bw, w);
                bh = Math.max(bh, h);
                Bitmap nb = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                Canvas nc = new Canvas();
                nc.setBitmap(nb);
                if (this.bitmap != null) {
                    nc.drawBitmap(this.bitmap, 0, 0, null);
                }

                this.bitmap = nb;
                this.canvas = nc;
            } catch (Throwable error) {
                this.bitmap = null;
                this.canvas = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ChartManager manager = ChartManager.getInstance();
        KLineSeries series = manager.seriesByKey.get(this.dataSourceName);
        // The event is still consumed when there is no data, so the view keeps receiving the rest
        // of the gesture.
        if (series == null || series.candles.size() == 0 || !manager.isReady(this.dataSourceName)) {
            return true;
        }

        // ACTION_MASK strips the pointer index, so a second finger going down or up is matched
        // whichever pointer it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.startDrag(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == TouchMode.Drag) {
                    this.dragChart(event);
                } else if (this.touchMode == TouchMode.Zoom) {
                    this.zoomChart(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                this.startZoom(event);
                break;

            // Any finger lifting ends both drag and pinch. A drag does not resume until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = TouchMode.None;
                break;

            default:
                break;
        }

        return true;
    }

    private enum TouchMode {
        None,
        Drag,
        Zoom
    }

    private TouchMode touchMode = TouchMode.None;
    private float dragStartX;
    private float pinchStartDistance;

    /**
     * Records where the drag starts, tells the viewport, and clears its cursor. The focus is then
     * set from x for each of the three areas that the touch point hits, so it can be set more than
     * once.
     */
    public void startDrag(MotionEvent event) {
        this.touchMode = TouchMode.Drag;
        this.dragStartX = event.getX();
        ChartManager manager = ChartManager.getInstance();
        TimeAxis viewport = manager.viewports.get(this.dataSourceName);
        viewport.startDrag();
        viewport.resetCursor();
        String[] suffixs = new String[] {
                ".m", ".indic0", ".indic1",
        };
        for (String suffix : suffixs) {
            ChartArea area = manager.charts.get(this.dataSourceName + suffix);
            if (area != null && area.hitTest((int) this.dragStartX, (int) event.getY()) != null) {
                viewport.setFocusFromX((int) this.dragStartX);
            }
        }
        this.invalidate();
    }

    /**
     * dx is measured from where the drag started, not from the last move, so dragBy receives the
     * total displacement. Moves no larger than touchSlop change nothing.
     */
    public void dragChart(MotionEvent event) {
        float x = event.getX();
        float dx = x - this.dragStartX;
        if (Math.abs(dx) > this.touchSlop) {
            ChartManager manager = ChartManager.getInstance();
            TimeAxis viewport = manager.viewports.get(this.dataSourceName);
            viewport.dragBy((int) dx);
            this.invalidate();
            this.disallowParentIntercept();
        }
    }

    /**
     * The zoom factor is relative to the distance at pinch start; going from 200 to 300 pixels
     * gives 1.5. The slop test applies to the current finger distance, not to how much it changed.
     * A factor of exactly 1 skips the redraw but still claims the gesture.
     */
    public void zoomChart(MotionEvent event) {
        float distance = this.pointerDistance(event);
        if (distance > this.touchSlop) {
            float zoom = distance / this.pinchStartDistance;
            if (zoom != 1.0f) {
                ChartManager manager = ChartManager.getInstance();
                TimeAxis viewport = manager.viewports.get(this.dataSourceName);
                viewport.zoomBy(zoom);
                this.invalidate();
            }

            this.disallowParentIntercept();
        }
    }

    public void updateData(KLineDataRequest.KLineDataResponse data) {
        ChartManager manager = ChartManager.getInstance();
        manager.updateSeries(this.dataSourceName, data);
        this.invalidate();
    }

    /**
     * Once a drag or pinch passes the slop, the parent is asked not to intercept, so a scrolling
     * container cannot take over the gesture.
     */
    public void disallowParentIntercept() {
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Zoom mode starts only when the two fingers are farther apart than touchSlop. Otherwise the
     * mode stays as it was, for example Drag.
     */
    public void startZoom(MotionEvent event) {
        this.pinchStartDistance = this.pointerDistance(event);
        if (this.pinchStartDistance > this.touchSlop) {
            this.touchMode = TouchMode.Zoom;
            ChartManager manager = ChartManager.getInstance();
            TimeAxis viewport = manager.viewports.get(this.dataSourceName);
            viewport.startZoom();
        }
    }

    /**
     * Reads pointers 0 and 1, so at least two must be down. That holds here because zoom mode
     * begins on POINTER_DOWN and ends on any POINTER_UP.
     */
    private float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private final float touchSlop = DensityUtil.applyDimension(1, 8.0F);

    private static boolean drawingEnabled = false;
}
