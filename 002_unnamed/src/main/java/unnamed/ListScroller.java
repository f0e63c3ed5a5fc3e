/*
 * Tracks a window [firstIndex, endIndex) of at most pageSize rows over itemCount rows, and a thumb
 * position scrollOffset that runs from step at the top to viewHeight at the bottom. The
 * constructor sizes the thumb step; scrollDown and scrollUp each move the window by one row and
 * the thumb by about one step. A list of one page or less is not scrollable and keeps step and
 * scrollOffset at 0.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;

/**
 * Window of visible rows over a list and the position of its scroll thumb
 * (the scroll bar is drawn with drawTiledScroll(g, x, y, viewHeight, step, scrollOffset)).
 */
public final class ListScroller {
   public int firstIndex;
   public int endIndex;
   public int step;
   public int scrollOffset;
   private int lastOffset;
   public boolean scrollable;
   public int itemCount;
   private int pageCount;
   private int pageSize;
   private int remainder;
   public int viewHeight;
   private int extraCount = 0;
   private int extraThreshold;
   private int minStep;

   public ListScroller(int itemCount, int viewHeight, int pageSize) {
      AppController.getInstance().clearImageCache();
      this.itemCount = itemCount;
      this.viewHeight = viewHeight;
      this.pageSize = pageSize;
      this.scrollable = false;
      this.firstIndex = 0;
      this.minStep = 10;
      this.endIndex = pageSize;
      if(this.endIndex > this.itemCount) {
         this.endIndex = this.itemCount;
      }

      // Pages are rounded up: 25 rows at 10 per page give 2 pages with a remainder of 5, so the
      // list scrolls.
      this.pageCount = this.itemCount / pageSize;
      this.remainder = this.itemCount - this.pageSize * this.pageCount;
      if(this.remainder > 0) {
         ++this.pageCount;
      }

      if(this.pageCount > 1) {
         this.scrollable = true;
         this.lastOffset = this.itemCount - this.pageSize;
         // Example: 30 rows, pageSize 10 and viewHeight 100 give lastOffset 20 and step 100 / 21 =
         // 4, below minStep, so step becomes 10 and extraThreshold 6.
         this.step = viewHeight / (this.lastOffset + 1);
         // Keep the scroll thumb at least minStep tall and track the surplus
         if(this.step < this.minStep) {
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
      if(this.firstIndex >= 0 && this.firstIndex < this.itemCount - this.pageSize) {
         ++this.firstIndex;
         ++this.endIndex;
         if(this.extraCount < this.extraThreshold) {
            ++this.extraCount;
            // The first extraThreshold moves also take one pixel off the surplus; in the example
            // the thumb goes 10, 13, 16 up to 28 over six rows, then 4 a row, and jumps to
            // viewHeight when the last row shows.
            this.scrollOffset = this.scrollOffset + this.step - this.extraThreshold - 1;
         } else {
            this.scrollOffset = this.scrollOffset + this.step - this.extraThreshold;
         }
      } else {
         // Already at the last window: firstIndex stays pinned, and endIndex is clamped below.
         this.firstIndex = this.itemCount - this.pageSize;
         ++this.endIndex;
      }

      if(this.endIndex >= this.itemCount) {
         this.endIndex = this.itemCount;
         this.scrollOffset = this.viewHeight;
      }
   }

   public final void scrollUp() {
      if(this.firstIndex > 0 && this.firstIndex < this.itemCount) {
         --this.firstIndex;
         if(this.extraCount > 0 && this.extraCount <= this.extraThreshold) {
            // Undoes the shorter first moves in reverse order, while extraCount counts them back
            // to 0.
            this.scrollOffset = this.scrollOffset - this.step + this.extraThreshold + 1;
            --this.extraCount;
         } else {
            this.scrollOffset = this.scrollOffset - this.step + this.extraThreshold;
         }

         if(this.firstIndex == 0) {
            this.scrollOffset = this.step;
         }

         if(this.endIndex - this.firstIndex < this.pageSize) {
            ++this.endIndex;
         } else {
            --this.endIndex;
         }
      } else {
         this.firstIndex = 0;
         this.endIndex = this.pageSize;
         this.scrollOffset = this.step;
      }

      if(this.endIndex > this.itemCount) {
         this.endIndex = this.itemCount;
      }
   }
}
