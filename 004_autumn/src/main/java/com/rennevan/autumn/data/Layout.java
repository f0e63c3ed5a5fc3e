/*
 * Tracks paging for a list of totalCount items shown pageSize at a time, and maps the current item
 * position to a pixel offset along a bar viewSize long. The constructor works out the page count
 * and the pixel size of one step. advance and previous move by one item, keeping offset, position
 * and currentPage in step. reset jumps forward a page, or wraps back to the start.
 */
package com.rennevan.autumn.data;

import java.util.Vector;

public class Layout {

	public int currentPage;
	public int pageCount;
	public boolean multiPage;
	public int spare;
	public int step;
	public int stepSize;
	public int maxSteps;
	public int pageSize;
	public int totalCount;
	public int viewSize;
	public int offset;
	public int extra;
	public int extraUsed = 0;
	public int position;
	public int remainder;
	public Vector items;
	public boolean enabled = true;

	public Layout(int totalCount, int viewSize, int pageSize) {
		this.totalCount = totalCount;
		this.viewSize = viewSize;
		this.pageSize = pageSize;
		multiPage = false;
		step = 0;
		maxSteps = 10;
		currentPage = 1;
		position = pageSize;

		if (position > totalCount)
			position = totalCount;

		this.pageSize = pageSize;

		pageCount = totalCount / pageSize;

		remainder = totalCount - pageSize * pageCount;

		if (remainder > 0) {
			pageCount++;
		}
		if (pageCount > 1) {
			multiPage = true;
			spare = totalCount - pageSize;
			// Example: totalCount 25, viewSize 100 and pageSize 10 give three pages, spare 15 and
			// stepSize 100 / 16 = 6; that is under maxSteps, so stepSize becomes 10 and extra 4.
			stepSize = viewSize / (spare + 1);

			// a step is at least maxSteps long; extra keeps the overshoot
			if (stepSize >= maxSteps) {
				offset = stepSize;
				extra = 0;
			} else {
				offset = maxSteps;
				extra = maxSteps - stepSize;
				stepSize = maxSteps;
			}
		}
	}

	public void advance() {

		if (step >= 0 && step < totalCount - pageSize) {
			step++;
			position++;
			// The first extra steps add one pixel less, so with stepSize 10 and extra 4 a step
			// adds 5 pixels four times, then 6.
			if (extraUsed < extra) {
				extraUsed++;
				offset += stepSize - extra - 1;
			} else
				offset += stepSize - extra;
		} else {
			step = totalCount - pageSize;
			position++;
		}

		if (position >= totalCount) {
			position = totalCount;
			offset = viewSize;
		}

		if (position % pageSize == 0 && currentPage < pageCount) {
			currentPage++;
		}
	}

	public void reset() {
		// Moves forward one page while items remain; once position reaches totalCount or paging is
		// disabled, it wraps to the first page.
		if (position < totalCount && enabled) {
			for (int i = 0; i < pageSize; i++) {
				advance();
			}
		} else {
			step = 0;
			extraUsed = 0;
			currentPage = 1;
			position = pageSize;
			offset = stepSize;
		}

	}

	public void previous() {

		if (step > 0 && step < totalCount) {
			step--;
			if (extraUsed > 0 && extraUsed <= extra) {
				offset = offset - stepSize + extra + 1;
				extraUsed--;
			} else {
				offset = offset - stepSize + extra;
			}
			if (step == 0) {
				offset = stepSize;
			}
			if (position - step < pageSize) {
				position++;
			} else {
				position--;
			}
		} else {
			step = 0;
			position = pageSize;
			offset = stepSize;
		}

		if (position > totalCount)
			position = totalCount;

		if (position % pageSize == 0 && currentPage > 1)
			currentPage--;

	}
}
