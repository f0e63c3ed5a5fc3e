/*
 * Timer job that makes its tracker send its pending hits each time the schedule fires.
 */
package unnamed;

import java.util.TimerTask;

final class FlushTask extends TimerTask 
{
    private final Tracker tracker;

    FlushTask(Tracker param)
    {
           tracker = param;
           System.currentTimeMillis();
    }


    public final void run()
    {
        tracker.flush();
        System.currentTimeMillis();
    }
}
