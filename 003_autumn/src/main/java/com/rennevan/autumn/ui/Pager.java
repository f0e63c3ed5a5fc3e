/*
 * Keeps a window of visibleRows rows, [first, last), over count items, plus a scroll bar thumb of
 * height step whose bottom edge is scrollOffset in a bar viewHeight high. The constructor enables
 * scrolling only when more than one page is needed; scrollDown and scrollUp move the window one
 * row and the thumb by about one step. visibleRows must be positive, as it divides count.
 */
package com.rennevan.autumn.ui;

/**
 * A window of visibleRows rows over count items, [first, last), and the
 * scroll bar of a list viewHeight high: thumb of height step ending at scrollOffset.
 */
public final class Pager {
	public int first;
	public int last;
	public int step;
	public int scrollOffset;
	private int lastOffset;
	public boolean scrollable;
	public int count;
	private int pageCount;
	public int visibleRows;
	private int remainder;
	public int viewHeight;
	private int extraCount = 0;
	private int extraThreshold;
	private int minStep;

	public Pager(int count, int viewHeight, int visibleRows) {
		this.count = count;
		this.viewHeight = viewHeight;
		this.visibleRows = visibleRows;
		this.scrollable = false;
		this.first = 0;
		this.minStep = 10;
		this.last = visibleRows;
		if (this.last > this.count) {
			this.last = this.count;
		}
		// Rounds the page count up: 25 items with 10 rows gives 2 with remainder 5, so 3 pages.
		this.pageCount = this.count / visibleRows;
		this.remainder = this.count - this.visibleRows * this.pageCount;
		if (this.remainder > 0) {
			++this.pageCount;
		}
		if (this.pageCount > 1) {
			this.scrollable = true;
			this.lastOffset = this.count - this.visibleRows;
			// One thumb position per possible first row. Example: viewHeight 100, count 30,
			// visibleRows 10 gives lastOffset 20 and step 100 / 21 = 4, below minStep, so the
			// thumb becomes 10 tall and extraThreshold 6.
			this.step = viewHeight / (this.lastOffset + 1);
			// keep the thumb at least minStep tall and track the surplus
			if (this.step < this.minStep) {
				this.scrollOffset = this.minStep;
				this.extraThreshold = this.minStep - this.step;
				this.step = this.minStep;
			} else {
				this.scrollOffset = this.step;
				this.extraThreshold = 0;
			}
		}
	}

	public final void scrollDown() {
		if (this.first >= 0 && this.first < this.count - this.visibleRows) {
			++this.first;
			++this.last;
			if (this.extraCount < this.extraThreshold) {
				++this.extraCount;
				// Moves shrink by the surplus so the larger thumb still fits: in the example the
				// first 6 moves add 3 px each and the rest 4 px, giving 10 + 18 + 56 = 84 after 20
				// moves.
				this.scrollOffset = this.scrollOffset + this.step - this.extraThreshold - 1;
			} else {
				this.scrollOffset = this.scrollOffset + this.step - this.extraThreshold;
			}
		} else {
			this.first = this.count - this.visibleRows;
			++this.last;
		}
		if (this.last >= this.count) {
			this.last = this.count;
			// At the end of the list the thumb is put flush with the bar bottom, absorbing
			// rounding (84 becomes 100 in the example).
			this.scrollOffset = this.viewHeight;
		}
	}

	public final void scrollUp() {
		if (this.first > 0 && this.first < this.count) {
			--this.first;
			if (this.extraCount > 0 && this.extraCount <= this.extraThreshold) {
				this.scrollOffset = this.scrollOffset - this.step + this.extraThreshold + 1;
				--this.extraCount;
			} else {
				this.scrollOffset = this.scrollOffset - this.step + this.extraThreshold;
			}
			if (this.first == 0) {
				// At the top the thumb goes back to its exact starting place.
				this.scrollOffset = this.step;
			}
			if (this.last - this.first < this.visibleRows) {
				++this.last;
			} else {
				--this.last;
			}
		} else {
			// A window out of range is reset to the top.
			this.first = 0;
			this.last = this.visibleRows;
			this.scrollOffset = this.step;
		}
		if (this.last > this.count) {
			this.last = this.count;
		}
	}
}
