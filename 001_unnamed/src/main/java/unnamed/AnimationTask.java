/*
 * Drives a timer-based marquee. On each tick, unless the owning queue is paused, every scrolling
 * label in the queue moves one step left, and then the main canvas is redrawn.
 */
package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.AppContext;

final class AnimationTask extends TimerTask {
   private final TaskQueue owner;

   AnimationTask(TaskQueue owner) {
      this.owner = owner;
   }

   public final void run() {
      if(!this.owner.paused) {
         // Shift each scrolling item one step and wrap it back to its start position
         for(int i = 0; i < TaskQueue.getItems(this.owner).size(); ++i) {
            TextLabel item;
            if((item = (TextLabel)TaskQueue.getItems(this.owner).elementAt(i)).isScrolling()) {
               --item.position;
               // Mode 0 wraps once the label has moved a full panel width left of startX. Other
               // modes wrap after the label's own text width and reset to startX - 1. For example,
               // with startX 10 and textWidth 50, the label wraps at position -40 back to 9.
               if(item.mode == 0) {
                  if(item.position + this.owner.panelWidth <= item.startX) {
                     item.position = item.startX;
                  }
               } else if(item.position + item.textWidth <= item.startX) {
                  item.position = item.startX - 1;
               }
            }
         }

         AppContext.getInstance().mainCanvas.refresh();
      }

   }
}
