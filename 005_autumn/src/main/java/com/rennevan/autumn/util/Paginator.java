package com.rennevan.autumn.util;

/**
 * Keeps the visible window of a list: rows first..end-1 of count, pageSize rows at a time,
 * and the scroll bar's track (scrollOffset), thumb length (scrollLength) and thumb end (scrollTrack)
 * as AppResources.drawBar takes them.
 */
public class Paginator {

	public boolean scrollable;
	public int first;
	public int end;
	public int count;
	public int pageSize;
	public int scrollOffset;
	public int scrollLength;
	public int scrollTrack;
	private int maxSteps = 10;
	private int extra;
	private int extraUsed = 0;

	public Paginator(int count, int viewSize, int pageSize) {
		this.count = count;
		this.pageSize = pageSize;
		scrollOffset = viewSize;
		scrollable = false;
		first = 0;
		end = pageSize;
		if (end > count)
			end = count;
		if (count > pageSize && pageSize > 0) {
			scrollable = true;
			scrollLength = viewSize / (count - pageSize + 1);
			// a step is at least maxSteps long; extra keeps the overshoot
			if (scrollLength >= maxSteps) {
				scrollTrack = scrollLength;
				extra = 0;
			} else {
				scrollTrack = maxSteps;
				extra = maxSteps - scrollLength;
				scrollLength = maxSteps;
			}
		}
	}

	public void scrollDown() {
		if (first >= 0 && first < count - pageSize) {
			first++;
			end++;
			if (extraUsed < extra) {
				extraUsed++;
				scrollTrack += scrollLength - extra - 1;
			} else
				scrollTrack += scrollLength - extra;
		} else {
			first = count - pageSize;
			end++;
		}
		if (end >= count) {
			end = count;
			scrollTrack = scrollOffset;
		}
	}

	public void scrollUp() {
		if (first > 0 && first < count) {
			first--;
			if (extraUsed > 0 && extraUsed <= extra) {
				scrollTrack = scrollTrack - scrollLength + extra + 1;
				extraUsed--;
			} else {
				scrollTrack = scrollTrack - scrollLength + extra;
			}
			if (first == 0) {
				scrollTrack = scrollLength;
			}
			if (end - first < pageSize) {
				end++;
			} else {
				end--;
			}
		} else {
			first = 0;
			end = pageSize;
			scrollTrack = scrollLength;
		}
		if (end > count)
			end = count;
	}
}
