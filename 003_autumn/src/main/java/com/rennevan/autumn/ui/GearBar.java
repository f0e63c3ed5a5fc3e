/*
 * Draws a small indicator centred near the bottom of the screen canvas. While idle it shows one
 * 28-pixel frame of a gear image strip; once setTarget is called it switches to a bar of light
 * segments whose count follows speed. start resets the state and runs a GearTask every 30 ms on
 * its own Timer, and stop hides the indicator and cancels both. paint draws nothing until visible
 * is set.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.main.AppResources;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GearBar {
	private Image gearImage = null;
    private int gearX, gearY, barX, barY;
    private int barWidth, barHeight;
    public boolean visible = false;
    /**
     * Package-visible and never advanced in this class; start only resets them to zero.
     */
    int offset, step, speed;
    boolean idle = true;
    private Timer timer = null;
    private TimerTask task = null;
    int target = 0;

    public GearBar()
    {
        gearX = 0; barX = 0;
        gearY = 0; barY = 0;
        offset = 0;
        barWidth = 51;
        barHeight = 9;

        step = 0;
        speed = 0;

        // On a 240-pixel canvas the 28-pixel gear frame starts at 108 and the 51-pixel bar at 95,
        // so both are centred.
        gearX = ((AppResources.screenCanvas.getWidth() / 2) - 12);
        barX = ((AppResources.screenCanvas.getWidth() / 2) - 25);

        gearY = (AppResources.screenCanvas.getHeight() - 16);
        barY = (AppResources.screenCanvas.getHeight() - 14);

        gearImage = TextUtil.loadImage(AppResources.resPath+"/gear.png");
    }

    public void paint(Graphics g)
    {
        if(!visible)
            return;
        if(!idle)
        {
            g.setClip(barX, barY, barWidth, barHeight + 3);
            g.setColor(0x8A591E);
            g.drawLine(barX, barY, barX + barWidth, barY);
            g.setColor(0x363434);
            g.fillRect(barX, barY + 1, barWidth, barHeight);
            int stX = barX + 1;
            int stY = barY + 4;
            // Starting at -1 draws speed/10 + 1 segments, each 4 pixels wide on a 5-pixel pitch;
            // speed 35 gives 4 segments, and ten fill the bar.
            for(int i = -1; i < speed / 10; i++)
            {
                g.setColor(0xF2F2F2);
                g.drawLine(stX, stY, stX + 3, stY);
                g.setColor(0xBEB6AE);
                g.drawLine(stX, stY + 1, stX + 3, stY + 1);
                g.setColor(0x756550);
                g.drawLine(stX, stY + 2, stX + 3, stY + 2);
                stX += 5;
            }
        } else
        {
            g.setClip(gearX, gearY, 28, gearImage.getHeight());
            // Shifting the strip left by step*28 puts frame number step inside the 28-pixel clip.
            g.drawImage(gearImage, gearX - step * 28, gearY, 0);
        }
    }

    public void setTarget(int s)
    {
        target = s;
        idle = false;
    }

    public void start()
    {
        idle = true;
        target = 0;
        speed = 0;
        offset = 0;

        timer = new Timer();
        task = new GearTask(this);

        timer.schedule(task, 10L, 30L);
    }

    public void stop()
    {
        visible = false;
        if(timer != null)
        {
            task.cancel();
            timer.cancel();
            timer = null;
        }
        task = null;
    }

}
