package com.brinerix.trader.util;

import java.util.LinkedList;

/**
 * Offsets held back for a chart area while the queue is active, in the order they came. The
 * area checks isActive before applying an offset itself.
 */
public final class MoveQueue {
	private final Object owner;
	private final LinkedList<int[]> moves = new LinkedList<int[]>();
	private boolean active;

	public MoveQueue(Object owner) {
		this.owner = owner;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * An {dx, dy} pair.
	 */
	public void enqueue(int[] move) {
		moves.add(move);
	}
}
