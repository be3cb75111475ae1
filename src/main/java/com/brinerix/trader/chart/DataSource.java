/*
 * Holds the candle items of one series and merges fresh K-line responses into them. mergeData
 * finds the stored last candle in the response, replaces it if its values changed, appends the
 * later points and trims the list above 2000 entries. If no match is found it reloads everything.
 * Each path records a code in updateState for consumers to read.
 */
package com.brinerix.trader.chart;

import java.util.ArrayList;

import com.brinerix.trader.request.KLineDataRequest.KLineDataResponse;

class DataSource extends ChartItem {

	/**
	 * Makes ArrayList's protected removeRange public, so the oldest items can be dropped in one
	 * call.
	 */
	public class DataArrayList<E> extends ArrayList<E> {

		public void removeSubList(int fromIndex, int toIndex) {
			this.removeRange(fromIndex, toIndex);
		}

	}

	public DataSource(String key) {
		super(key);
	}

	public final DataArrayList<DataItem> items = new DataArrayList<DataItem>();
	
	public final int getSize() {
		return this.items.size();
	}

	/**
	 * Returns the same count as getSize.
	 */
	public final int getCount() {
		return this.items.size();
	}

	private int updateState = 1;	// 0: unchanged, 1: reloaded, 2: last item changed, 3: items appended

	public int getUpdateState() {
		return this.updateState;
	}

	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}


	/**
	 * Returns -1 when there are no items, otherwise the timestamp of the newest item.
	 */
	public long getLastTimestamp() {
		if (this.items.size() == 0) {
			return -1L;
		}
		DataItem item = this.items.get(this.items.size() - 1);
		return item.timestamp;
	}
	
	public void mergeData(KLineDataResponse data) {
		int dataSize = data.Items.size();
		
		if (this.items.size() > 0) {
			
			DataItem lastItem = this.items.get(this.items.size() - 1);
			
			KLineDataResponse.DataItem point = null;
			
			int index = 0;
			// Scans from the start. On a break, point holds the response item whose Date equals
			// the stored last timestamp.
			for (; index < dataSize; index++) {
				
				point = data.Items.get(index);
				if (point.Date == lastItem.timestamp) {
					break;
				}
				
			}
			
			// If there is no match (index equals dataSize), or the list was empty, control falls
			// through to a full reload. With a stored last date of 1000 and response dates 900,
			// 1000, 1100, index is 1 and 1100 is appended.
			if (index < dataSize) {
				
				if (point.Open != lastItem.open 
					|| point.High != lastItem.high
					|| point.Low != lastItem.low
					|| point.Close != lastItem.close 
					|| point.VolumeOfCoin != lastItem.volume) {
					
					this.updateState = 2;
					
					DataItem newItem = new DataItem(this, point.Date, 
							point.Open, point.High, point.Low, point.Close, point.VolumeOfCoin);
					
					this.items.set(this.items.size() - 1, newItem);
					
				} else {
					this.updateState = 0;
				}
				
				int startIndex = index + 1;
				if (startIndex < dataSize) {
					
					// Code 3 overrides 2 even when the last item was also replaced in the step
					// above.
					this.updateState = 3;
					for (; startIndex < dataSize; startIndex++) {
						point = data.Items.get(startIndex);
						DataItem newItem = new DataItem(this, point.Date, 
								point.Open, point.High, point.Low, point.Close, point.VolumeOfCoin);
						this.items.add(newItem);
					}
					
					// Above 2000 items the list is cut to the newest 1800; 2005 items lose the
					// first 205. The indexes shift, so the state is reported as a reload.
					if (this.items.size() > 2000) {
						this.items.removeSubList(0, this.items.size() - 1800);
						this.updateState = 1;
					}
					return;
					
				}
				
				// The match was the response's last point, so the state stays 0 or 2.
				return;
			}
		}
		
		// A full reload clears the list first, so an empty response leaves it empty with state 1.
		this.updateState = 1;
		this.items.clear();
		for (int i = 0; i < dataSize; i++) {
			KLineDataResponse.DataItem point = data.Items.get(i);
			DataItem newItem = new DataItem(this, point.Date, 
					point.Open, point.High, point.Low, point.Close, point.VolumeOfCoin);
			this.items.add(newItem);
		}
		
	}
}
