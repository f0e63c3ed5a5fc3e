/*
 * Base for screens hosted by a GameCanvas: subclasses supply painting, input handling, title, size
 * and show/hide hooks, while this class keeps the owner link, visibility, flags and mode. A screen
 * asks its owner to redraw through notifyOwner, which works only after setOwner.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractScreen {
   private GameCanvas owner;
   private boolean visible = false;
   public int speed = 1;
   private int flags;
   private int mode;
   private int height;
   private int step;

   protected abstract void paint(Graphics g);

   protected abstract Image buildImage();

   protected abstract void onEvent(Caption caption);

   protected abstract void onKeyPressed(int keyCode);

   protected abstract void onKeyReleased(int keyCode);

   protected abstract String getTitle();

   protected abstract void onExit();

   protected abstract void startScrolling(int keyCode);

   /**
    * Visibility follows the item's action id: only id 1 shows the screen, and any other id, such
    * as 2, hides it.
    */
   protected void applyConfig(MenuItem config) {
      if(config.getActionId() == 1) {
         this.visible = true;
      } else {
         this.visible = false;
      }

   }

   /**
    * Does nothing while no owner is attached.
    */
   protected void notifyOwner() {
      if(this.owner != null) {
         this.owner.refresh();
      }

   }

   final GameCanvas getOwner() {
      return this.owner;
   }

   final void setOwner(GameCanvas owner) {
      this.owner = owner;
   }

   public final int getFlags() {
      return this.flags;
   }

   public final void setFlags(int flags) {
      this.flags = flags;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final int getMode() {
      return this.mode;
   }

   public boolean isVisible() {
      return this.visible;
   }

   void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Empty by default, so only subclasses that override it do per-tick work.
    */
   public void onTick() {
   }

   public abstract int getContentWidth();

   public abstract int getContentHeight();

   public abstract void openMenu();

   public abstract void onShow(int direction);

   public abstract void onHide(int direction);
}
