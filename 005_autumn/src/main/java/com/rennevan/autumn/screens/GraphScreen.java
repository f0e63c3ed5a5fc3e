/*
 * Renders match graphs into an offscreen image: one or two line series when the static batting
 * flag is set, otherwise a single bar graph or two stacked bar graphs. onResponse splits a
 * '#'-separated reply into a series count, a step and one ResultGroup per remaining field, then
 * marks the screen dirty and shows the graph screen. buildImage redraws the buffer only while
 * dirty. Game actions 2 and 5 shift the startIndex/endIndex window of visible bars. A Timer
 * running a RefreshTask replays the last key through onTick until the key is released, and onExit
 * drops the buffer and data so the next build starts over.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.GraphData;
import com.rennevan.autumn.storage.MessageListener;
import com.rennevan.autumn.storage.ResultGroup;

public class GraphScreen extends AbstractScreen implements MessageListener {
   /**
    * Offscreen image sized to the content area; created on the first dirty build and kept until
    * onExit.
    */
   private Image buffer;
   private Graphics bufferGraphics;
   private GraphData data;
   private int seriesCount;
   /**
    * Fixed at 50 here; forward scrolling stops once endIndex reaches visibleCount - 1.
    */
   private int visibleCount;
   private int startIndex;
   /**
    * drawBarGraph rewrites this on every draw and leaves it at startIndex plus the number of bars
    * that fit, which is what onKeyPressed compares against.
    */
   private int endIndex;
   /**
    * Set whenever the data or the scroll window changes; buildImage repaints only while it is true
    * and clears it first.
    */
   private boolean dirty;
   /**
    * Divisor from data value to pixels in the line graph, computed from maxHeight while the first
    * series of a build is drawn.
    */
   private int scale;
   public RequestThread listener;
   private int keyCode;
   private RefreshTask scrollTask;
   private Timer timer;
   private int maxHeight;
   /**
    * False while the first line series of a build is drawn and true after it, so the second series
    * skips background and grid and uses the second colour pair and legend position.
    */
   private boolean drawn;
   /**
    * Whether scrollTask is currently scheduled on timer.
    */
   private boolean scheduled;
   /**
    * Static, so it selects the graph kind and title for every instance.
    */
   public static boolean batting = false;

   public GraphScreen() {
      this.drawn = false;
      this.keyCode = 0;
      this.startIndex = 0;
      this.endIndex = 0;
      this.visibleCount = 50;
      this.scale = 0;
      this.scheduled = false;
      this.maxHeight = 0;
      this.listener = null;
      this.buffer = null;
      this.bufferGraphics = null;
      this.data = null;
      this.scrollTask = null;
      this.timer = null;
      this.dirty = true;
   }

   protected String getTitle() {
      return batting?"Batting Graph":"Bowling Graph";
   }

   protected void paint(Graphics g) {
   }

   protected Image buildImage() {
      // When not dirty the previous buffer is returned unchanged.
      if(this.dirty) {
         this.dirty = false;
         if(this.buffer == null) {
            this.buffer = Image.createImage(this.getContentWidth(), this.getContentHeight());
         }

         if(this.data == null) {
            this.data = new GraphData();
         }

         int Y1 = 0;
         int Y2 = 0;
         // Reset so the first drawLineGraph call of this build paints the background, grid and
         // first legend.
         this.drawn = false;
         BitmapFont.current = AppResources.labelFont;
         BitmapFont.current.setRow(1);

         int top;
         int bottom;
         this.bufferGraphics = this.buffer.getGraphics();
         this.bufferGraphics.setColor(AppResources.getBackgroundColor());
         this.bufferGraphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
         // Batting overlays one or two line series on the same area, 20 pixels in from top and
         // bottom.
         if(batting) {
            top = 20;
            bottom = this.getContentHeight() - top;
            this.drawLineGraph(this.bufferGraphics, this.data.series[0], top, bottom);
            if(this.data.series.length == 2) {
               this.drawLineGraph(this.bufferGraphics, this.data.series[1], top, bottom);
            }
         } else if(this.data.series.length == 1) {
            top = 20;
            bottom = this.getContentHeight() - top;
            this.drawBarGraph(this.bufferGraphics, this.data.series[0], top, bottom);
         } else if(this.data.series.length == 2) {
            // values has twice as many rows as were filled (see parseSeries), so length / 2 is the
            // number of real entries; an endIndex past them is pulled back to the last one.
            // Example: 4 rows allocated, 2 filled, endIndex 3 becomes 1.
            if(this.endIndex < this.visibleCount && this.endIndex >= this.data.series[0].values.length / 2) {
               this.endIndex = this.data.series[0].values.length / 2 - 1;
            }

            // drawBarGraph rewrites endIndex, so the tests for the second series see the value
            // left by the first draw.
            if(this.endIndex < this.data.series[0].values.length / 2) {
               top = 10;
               bottom = (this.getContentHeight() - 20) / 2;
               this.drawBarGraph(this.bufferGraphics, this.data.series[0], top, bottom);
            }

            if(this.endIndex < this.visibleCount && this.endIndex >= this.data.series[1].values.length / 2) {
               this.endIndex = this.data.series[1].values.length / 2 - 1;
            }

            if(this.endIndex < this.data.series[1].values.length / 2) {
               top = (this.getContentHeight() - 20) / 2 + 15;
               bottom = this.getContentHeight() - 15;
               this.drawBarGraph(this.bufferGraphics, this.data.series[1], top, bottom);
            }
         }
      }

      return this.buffer;
   }

   protected void onKeyPressed(int keyCode) {
      // Stored so onTick can repeat the same key.
      this.keyCode = keyCode;
      // A fresh Timer and task are made on the first press and after each release, because a
      // cancelled Timer cannot schedule again and a TimerTask can be scheduled only once;
      // startScrolling does the scheduling.
      if(this.scrollTask == null) {
         this.scrollTask = new RefreshTask(this);
         this.timer = new Timer();
      }

      // Keys are ignored while a message is shown or the event queue is busy.
      if(!AppResources.canvas.inMessageMode && !AppResources.getEventQueue().busy) {
         switch(this.getOwner().getGameAction(keyCode)) {
         // Action 2 moves the window one bar back, stopping at startIndex 0.
         case 2:
            if(this.startIndex > 0) {
               --this.startIndex;
               --this.endIndex;
               this.dirty = true;
               this.getOwner().refresh();
            }
            break;
         // Action 5 moves it one bar forward while endIndex is below visibleCount - 1, so with 50
         // the furthest end is index 49.
         case 5:
            if(this.endIndex < this.visibleCount - 1) {
               ++this.startIndex;
               ++this.endIndex;
               this.dirty = true;
               this.getOwner().refresh();
            }
            break;
         default:
            break;
         }
      }

   }

   protected void onKeyReleased(int keyCode) {
      // Only a scheduled timer is cancelled; nulling timer and task makes the next press build a
      // new pair.
      if(this.scheduled && this.timer != null) {
         this.timer.cancel();
         this.timer = null;
         this.scrollTask = null;
         this.scheduled = false;
      }

   }

   public void onTick() {
      // Replays the last pressed key, so a held key keeps scrolling while the timer runs.
      this.onKeyPressed(this.keyCode);
   }

   protected void startScrolling(int keyCode) {
      if(!this.scheduled && this.timer != null) {
         // First repeat after 200 ms, then every 100 ms.
         this.timer.schedule(this.scrollTask, 200L, 100L);
         this.scheduled = true;
      }

   }

   protected void onEvent(Caption caption) {
      // Back resets the scroll start, flags the score card screen to wait and redraw, requests the
      // score card for the current match and shows that screen below the logo banner.
      if(caption == AppResources.backCommand) {
         AppResources.getScoreCardScreen().waitingForTask = true;
         AppResources.getScoreCardScreen().contentChanged = false;
         this.startIndex = 0;
         AppResources.getScoreCardScreen().needsRedraw = true;
         ReportSender.sendScoreCard(AppResources.getScoreCardScreen(), LiveMatchesScreen.matchId, 3000L);
         AppResources.canvas.showScreen(AppResources.getScoreCardScreen(), 0, AppResources.getLogoBanner().getHeight());
      } else if(caption == AppResources.okCommand) {
         AppResources.canvas.inMessageMode = false;
         this.dirty = true;
         this.getOwner().refresh();
      }

   }

   public void onHide(int direction) {
   }

   public void openMenu() {
      AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);
   }

   protected void onExit() {
      // Clearing the buffer and data and setting dirty makes the next buildImage create a new
      // image and a new GraphData.
      this.buffer = null;
      this.bufferGraphics = null;
      this.data = null;
      this.scrollTask = null;
      this.timer = null;
      AppResources.clearImageCache();
      this.dirty = true;
      Runtime.getRuntime().gc();
      System.gc();
   }

   public void onResponse(String data) {
      AppResources.network.clear();
      // A reply equal to "A" changes nothing. Any other reply is split on '#' as count, step, then
      // series fields. Example: "3#10#x#y" gives seriesCount 3, step 10 and two ResultGroups.
      if(!data.equals("A")) {
         MatchData splitData = TextUtil.split(data, "#", false);
         if(this.data == null) {
            this.data = new GraphData();
         }

         this.dirty = true;
         // parseInt throws NumberFormatException on a non-numeric count or step, before
         // data.series is replaced.
         this.seriesCount = Integer.parseInt(splitData.get(0).toString());
         this.data.step = Integer.parseInt(splitData.get(1).toString());
         this.data.series = this.parseSeries(splitData);
         // The screen is given the canvas as owner before it is shown, since getContentWidth and
         // getContentHeight read the owner's size.
         AppResources.getGraphScreen().setOwner(AppResources.canvas);
         AppResources.getGraphScreen().onLoaded(splitData);
         AppResources.canvas.showScreen(AppResources.getGraphScreen(), 0, AppResources.getLogoBanner().getHeight());
      }
   }

   protected void drawBarGraph(Graphics g, ResultGroup series, int top, int bottom) {
      int margin = 18;
      int contentHeight = bottom - top;
      // number of 8 pixel wide bars that fit across the screen
      int visibleBars = (this.getContentWidth() - 35) / 8;
      // At the start of the data the window end is the number of bars that fit. Example: width 240
      // gives (240 - 35) / 8 = 25.
      if(this.startIndex == 0) {
         this.endIndex = this.startIndex + visibleBars;
      }

      // Every endIndex passes one of these two tests, so the loop below runs from startIndex to
      // the last filled row.
      if(this.endIndex > series.values.length / 2 - 1 || this.endIndex < series.values.length / 2) {
         this.endIndex = series.values.length / 2 - 1;
      }

      g.setColor(13882323);
      g.fillRect(margin + 1, top, this.getContentWidth() - 22, contentHeight);
      g.setColor(0);
      g.drawLine(margin, top, margin, bottom + 20 - margin);
      TextUtil.drawString(series.title, this.getContentWidth() - 30, top - 10, g);
      int gap = 0;
      int plotHeight = bottom - top;
      // A step of 0 becomes 12, and any other step is rounded up to a multiple of 3 and written
      // back to data.step, so a second series reuses the rounded value. Example: step 10 leaves
      // remainder 1 and becomes 12.
      this.data.step = this.data.step == 0?12:this.data.step;
      int ticks = this.data.step % 3;
      int barHeight;
      if(ticks != 0) {
         this.data.step += 3 - ticks;
         barHeight = plotHeight / this.data.step;
      } else {
         barHeight = (bottom - top) / this.data.step;
      }

      // Four gridlines are labelled 0, i, 2i and 3i, spaced i * barHeight apart. Example: plot
      // height 200 and step 12 give barHeight 16, i 4 and lines every 64 pixels labelled 0, 4, 8,
      // 12.
      int i = this.data.step / 3;
      ticks = i * barHeight;
      int num = 0;
      int y1 = margin;
      int offset = 20;

      int y2;
      for(y2 = 0; y2 < 4; ++y2) {
         // With y1 at 18 and offset starting at 20, the zero line sits 2 pixels above bottom.
         g.drawLine(this.getContentWidth() - 2, bottom + y1 - offset, y1, bottom + y1 - offset);
         TextUtil.drawString(Integer.toString(num), 4, bottom + y1 - offset - 8, g);
         offset += ticks;
         num += i;
      }

      y1 = 18;

      // Bars are 8 pixels wide and adjacent, starting at x 18; each row holds a value and an error
      // count, and an error count of "0" skips the parse.
      for(int c = this.startIndex; c <= this.endIndex; ++c) {
         String value = series.values[c][0];
         String errors = series.values[c][1];
         int barValue = Integer.parseInt(value);
         int errorCount = 0;
         if(!errors.equals("0")) {
            errorCount = Integer.parseInt(errors);
         }

         if((c + 1) % 2 == 0) {
            g.setColor(3329330);
         } else {
            g.setColor(16711680);
         }

         // The clip keeps bars taller than the plot inside it, and it is widened again before the
         // bar numbers are drawn below the axis.
         g.setClip(margin + 1, top, this.getContentWidth() - 22, contentHeight);
         g.fillRect(y1, bottom - barValue * barHeight, 8, barValue * barHeight);
         g.setColor(0);
         g.drawRect(y1, bottom - barValue * barHeight, 8, barValue * barHeight);
         g.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
         // Every tenth bar gets a tick and its 1-based number under the axis.
         if((c + 1) % 10 == 0) {
            g.fillRect(y1, bottom, 8, 3);
            TextUtil.drawString(Integer.toString(c + 1), y1, bottom + 2, g);
         }

         gap = y1 + 8 - 8;
         g.setColor(255);
         offset = bottom - 6;

         // Each error is a 5-pixel dot, stacked upward from 6 pixels above bottom in 8-pixel
         // steps.
         for(int k = 0; k < errorCount; ++k) {
            g.fillArc(gap + 2, offset, 5, 5, 0, 360);
            offset -= 8;
         }

         y1 = gap + 8;
      }

      // Leaves endIndex as the window end used by onKeyPressed, not as the last row drawn.
      this.endIndex = this.startIndex + visibleBars;
   }

   protected void drawLineGraph(Graphics g, ResultGroup series, int top, int bottom) {
      int margin = 20;
      int contentWidth = this.getContentWidth() - 2;
      int graphHeight = bottom - top;
      // Only the first series of a build paints background and axis, so a second series is drawn
      // over it.
      if(!this.drawn) {
         g.setColor(13882323);
         g.fillRect(margin + 1, top, contentWidth - (margin + 1), graphHeight);
         g.setColor(0);
         g.drawLine(margin, top, margin, bottom);
      }

      int num = 0;
      int labelY = top - 15;
      int pos;
      // The second series puts its legend swatches and label at width - 100, the first at width -
      // 50.
      if(this.drawn) {
         pos = this.getContentWidth() - 100;
         g.setColor(16711680);
         g.fillRect(pos, labelY, 10, 10);
         g.setColor(255);
         g.fillRect(pos + 10, labelY, 10, 10);
         num = this.getContentWidth() - 75;
      } else {
         pos = this.getContentWidth() - 50;
         g.setColor(16776960);
         g.fillRect(pos, labelY, 10, 10);
         g.setColor(65280);
         g.fillRect(pos + 10, labelY, 10, 10);
         num = this.getContentWidth() - 25;
      }

      TextUtil.drawString(series.label, num, labelY, g);
      int lineCount = 6;
      // Horizontal distance between points; seriesCount comes from the reply, and a zero count
      // throws ArithmeticException here.
      int barWidth = (contentWidth - margin) / this.seriesCount;
      if(this.maxHeight == 0) {
         this.maxHeight = graphHeight;
      }

      if(!this.drawn) {
         int ticks = 0;
         // scale = 300 / maxHeight + 1, with maxHeight capped at 300, so scale is at least 2.
         // Example: height 180 gives 1 + 1 = 2.
         if(this.maxHeight <= 300) {
            this.scale = 300 / this.maxHeight + 1;
         } else {
            this.maxHeight = 300;
            this.scale = 300 / this.maxHeight + 1;
         }

         // Seven gridlines, the first at bottom, labelled 0 to 300 in steps of 50 and spaced 50 /
         // scale pixels apart.
         int stepValue = 50;
         int stepHeight = stepValue / this.scale;
         int num2 = 0;
         labelY = bottom + 20;
         pos = 20;

         for(int i = 0; i <= lineCount; ++i) {
            g.setColor(0);
            g.drawLine(contentWidth, labelY - pos, margin, labelY - pos);
            TextUtil.drawString(Integer.toString(num2), 1, labelY - pos - 8, g);
            pos += stepHeight;
            num2 += stepValue;
         }
      }

      // Points start at x 20 on the baseline, and each segment runs from the previous point.
      int prevX = 20;
      int total = 0;

      for(int c = 0; c < series.values.length / 2; ++c) {
         String value = series.values[c][0];
         String errors = series.values[c][1];
         int intValue = Integer.parseInt(value);
         int errorCount = 0;
         if(!errors.equals("0")) {
            errorCount = Integer.parseInt(errors);
         }

         pos = prevX + barWidth;
         int y1;
         if(intValue != 0) {
            // bottom now holds the previous point's y, so each value raises the line by value /
            // scale above the last point and the line shows a running total. Example: values 10
            // then 6 with scale 2 rise 5 then 3 pixels.
            y1 = bottom - intValue / this.scale;
         } else {
            y1 = bottom;
         }

         if(this.drawn) {
            g.setColor(16711680);
         } else {
            g.setColor(16776960);
         }

         g.drawLine(prevX, bottom, pos, y1);
         prevX = pos;
         bottom = y1;
         if(this.drawn) {
            g.setColor(255);
         } else {
            g.setColor(65280);
         }

         // Error dots are stacked upward from the point, 5 pixels apart.
         for(int k = 0; k < errorCount; ++k) {
            g.fillArc(pos, y1 - 5, 5, 5, 0, 360);
            y1 -= 5;
         }

         // Axis ticks and numbers every tenth point, drawn only for the first series.
         if((c + 1) % 10 == 0 && !this.drawn) {
            g.setColor(0);
            g.fillRect(pos, this.getContentHeight() - 23, 3, 3);
            TextUtil.drawString(Integer.toString(c + 1), pos - 5, this.getContentHeight() - 10, g);
         }

         total += intValue;
      }

      // Marks the first series done, so the next call uses the other colours and skips the grid.
      this.drawn = true;
   }

   // Each entry after the first two holds value pairs followed by the legend label and the title.
   private ResultGroup[] parseSeries(MatchData splitData) {
      // One group for each field after the count and step.
      ResultGroup[] series = new ResultGroup[splitData.size() - 2];
      int index = 2;
      int s = 0;

      while(index < splitData.size()) {
         ResultGroup seriesGroup = new ResultGroup();
         MatchData resultData = TextUtil.split(splitData.get(index).toString(), "@", false);
         seriesGroup.label = resultData.get(resultData.size() - 2).toString();
         seriesGroup.title = resultData.get(resultData.size() - 1).toString();
         // A row is allocated per value field, but each pass consumes two fields, so only the
         // first half is filled and callers use values.length / 2. Example: "12@1@8@0@L@T" gives 4
         // rows with rows 0 and 1 holding (12,1) and (8,0).
         seriesGroup.values = new String[resultData.size() - 2][2];
         int s1 = 0;

         for(int i = 0; i < resultData.size() - 2; ++i) {
            // i is advanced here and again by the loop, stepping two fields per row.
            seriesGroup.values[s1][0] = resultData.get(i++).toString();
            seriesGroup.values[s1++][1] = resultData.get(i).toString();
         }

         series[s++] = seriesGroup;
         ++index;
      }

      return series;
   }

   public void onLoaded(MatchData splitData) {
   }

   public int getContentHeight() {
      // The content area is the owner's height less the logo banner and the command bar.
      return this.getOwner().getHeight() - AppResources.getLogoBanner().getHeight()
            - AppResources.getCommandBarImage().getHeight();
   }

   public int getContentWidth() {
      return this.getOwner().getWidth();
   }

   public MatchData splitByDash(String stringToSplit) {
      return TextUtil.split(stringToSplit, "-", false);
   }

   public void onShow(int direction) {
   }

   public void register(RequestThread listener) {
      this.listener = listener;
   }
}
