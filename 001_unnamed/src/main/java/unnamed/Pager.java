/*
 * Tracks a window of pageSize items over itemCount items, along with the matching scroll-thumb
 * position within viewHeight pixels. The constructor derives the per-item step and enforces a
 * minimum thumb step. scrollDown and scrollUp then shift the window by one item where possible and
 * keep offset, endIndex and scrollOffset in step. extraCount counts how much of the surplus from
 * the enlarged step has been paid back.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;

public final class Pager {
   public int offset;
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

   public Pager(int itemCount, int viewHeight, int pageSize) {
      AppContext.getInstance().clearStripeCache();
      this.itemCount = itemCount;
      this.viewHeight = viewHeight;
      this.pageSize = pageSize;
      this.scrollable = false;
      this.offset = 0;
      this.minStep = 10;
      this.endIndex = pageSize;
      if(this.endIndex > this.itemCount) {
         this.endIndex = this.itemCount;
      }

      this.pageSize = pageSize;
      // Ceiling division: 25 items with pageSize 10 give pageCount 2 and remainder 5, so pageCount
      // becomes 3.
      this.pageCount = this.itemCount / pageSize;
      this.remainder = this.itemCount - this.pageSize * this.pageCount;
      if(this.remainder > 0) {
         ++this.pageCount;
      }

      if(this.pageCount > 1) {
         this.scrollable = true;
         this.lastOffset = this.itemCount - this.pageSize;
         // One step per possible offset. With viewHeight 200, 25 items and pageSize 10, lastOffset
         // is 15 and step is 200/16 = 12. With 100 items, step is 200/91 = 2, so it is raised to
         // 10 and extraThreshold becomes 8.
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
      if(this.offset >= 0 && this.offset < this.itemCount - this.pageSize) {
         ++this.offset;
         ++this.endIndex;
         // Each move gives back the surplus from the enlarged step. With step 10 and
         // extraThreshold 8, the first 8 moves add 1 pixel each and later moves add 2.
         if(this.extraCount < this.extraThreshold) {
            ++this.extraCount;
            this.scrollOffset = this.scrollOffset + this.step - this.extraThreshold - 1;
         } else {
            this.scrollOffset = this.scrollOffset + this.step - this.extraThreshold;
         }
      } else {
         this.offset = this.itemCount - this.pageSize;
         ++this.endIndex;
      }

      // At the end of the list, the thumb is pinned to the bottom of the view.
      if(this.endIndex >= this.itemCount) {
         this.endIndex = this.itemCount;
         this.scrollOffset = this.viewHeight;
      }

   }

   public final void scrollUp() {
      if(this.offset > 0 && this.offset < this.itemCount) {
         --this.offset;
         // Reverses scrollDown's accounting by consuming extraCount while it is positive.
         if(this.extraCount > 0 && this.extraCount <= this.extraThreshold) {
            this.scrollOffset = this.scrollOffset - this.step + this.extraThreshold + 1;
            --this.extraCount;
         } else {
            this.scrollOffset = this.scrollOffset - this.step + this.extraThreshold;
         }

         if(this.offset == 0) {
            this.scrollOffset = this.step;
         }

         // Offset just dropped by one. If the window was already pageSize wide, endIndex follows
         // it down; a shorter window grows back instead.
         if(this.endIndex - this.offset < this.pageSize) {
            ++this.endIndex;
         } else {
            --this.endIndex;
         }
      } else {
         // An out-of-range offset resets the pager to the first page.
         this.offset = 0;
         this.endIndex = this.pageSize;
         this.scrollOffset = this.step;
      }

      if(this.endIndex > this.itemCount) {
         this.endIndex = this.itemCount;
      }

   }
}
