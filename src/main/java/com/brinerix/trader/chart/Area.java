/*
 * A rectangular chart region that tracks its edges, a dock style, a pixel offset and a dirty flag.
 * setBounds marks the area dirty only when an edge actually changes or when forced, and the flag
 * stays set until clearDirty. offsetBy either queues the offset in the area's MoveQueue while that
 * queue is active or applies it at once.
 */
package com.brinerix.trader.chart;

import android.graphics.Rect;

import com.brinerix.trader.util.MoveQueue;

class Area extends ChartItem {

    public enum DockStyle {
        Left,
        Top,
        Right,
        Bottom,
        Fill
    }

    public Area(String key) {
        super(key);
    }

    private int left;
    private int top;
    private int right;
    private int bottom;

    private DockStyle dock;

    public final DockStyle getDock() {
        return this.dock;
    }

    private int offsetX;
    private int offsetY;

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        this.setBounds(left, top, right, bottom, false);
    }

    /**
     * Each edge is compared on its own, so passing the same rectangle again leaves dirty as it
     * was. forceDirty sets the flag even when nothing moved. Nothing here clears it.
     */
    public void setBounds(int left, int top, int right, int bottom, boolean forceDirty) {

        if (this.left != left) {
            this.left = left;
            this.dirty = true;
        }

        if (this.top != top) {
            this.top = top;
            this.dirty = true;
        }

        if (this.right != right) {
            this.right = right;
            this.dirty = true;
        }

        if (this.bottom != bottom) {
            this.bottom = bottom;
            this.dirty = true;
        }

        if (forceDirty) {
            this.dirty = true;
        }

    }

    public final void setDock(DockStyle dock) {
        this.dock = dock;
    }

    /**
     * The test is half-open: left and top are inside, right and bottom are outside. An area of
     * 0,0,100,50 contains x=0 but not x=100.
     */
    public final boolean contains(float x, float y) {
        return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
    }

    public final int getLeft() {
        return this.left;
    }

    /**
     * While the queue is active, the pair is enqueued as a two-element array {dx, dy}. Otherwise
     * setOffset replaces the current offset with dx and dy rather than adding to it.
     */
    public void offsetBy(int dx, int dy) {
        if (this.moveQueue.isActive()) {
            this.moveQueue.enqueue(new int[] {
            	dx, dy
            });
        } else {
        	this.setOffset(dx, dy);
        }

    }

    public final int getTop() {
        return this.top;
    }

    public final int getRight() {
        return this.right;
    }

    public final int getBottom() {
        return this.bottom;
    }

    /**
     * Returns a new Rect on each call, so changing it does not move the area.
     */
    public final Rect getRect() {
        return new Rect(left, top, right, bottom);
    }

    /**
     * The shift halves the sum and rounds down. For example, left 10 and right 21 give 15.
     */
    public final int getCenterX() {
        return (this.left + this.right) >> 1;
    }

    public final int getCenterY() {
        return (this.top + this.bottom) >> 1;
    }

    public final int getWidth() {
        return (this.right - this.left);
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void clearDirty() {
        this.dirty = false;
    }

    public final MoveQueue moveQueue = new MoveQueue(this);



    /**
     * The flag is public, so it can also be written directly, outside setBounds and clearDirty.
     */
    public boolean dirty = false;

}
