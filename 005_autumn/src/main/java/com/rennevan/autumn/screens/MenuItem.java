/*
 * Pairs a screen with an action id such as NONE or SELECT. Only code in this package can construct
 * one, and neither value changes afterwards.
 */
package com.rennevan.autumn.screens;

public class MenuItem {

  public static final int NONE = -1;

  public static final int SELECT = 1;

  private AbstractScreen screen;

  private int actionId;

  MenuItem(AbstractScreen screen, int actionId) {

    this.screen = screen;
    this.actionId = actionId;

  }

  public int getActionId() {
    return actionId;

  }

  public AbstractScreen getScreen() {
    return screen;

  }
}
