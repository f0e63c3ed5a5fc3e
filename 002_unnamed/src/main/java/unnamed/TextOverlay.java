package unnamed;

import com.rennevan.autumn.main.AppController;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class TextOverlay
{
     // Items for scrolling
    private Record items = null;

    // Timer task to perform the rolling
    private TimerTask refreshTask = null;
    // indicates whether any added item is animated
    
    private boolean started = false;
    // pauses painting of the items
    public boolean paused = false;
    public boolean dirty = false;
    // holds the current floatingLabel being painted.
    private FloatingLabel currentItem = null;
    // maximum layer of the floatingObjects 
    int maxLayer = 0;
    // number of items painted in the current pass
    private int itemCount = 0;

     // add a label, creating the item list and refresh task on first use
    public final void addItem( FloatingLabel textItem ) 
    {
        if ( items == null )
        {
             maxLayer = 0;
             items = new Record( );
             refreshTask = new RefreshTask ( this );
        }
        // the timer is needed as soon as one item is animated
        if ( !started )
             started = textItem.isAnimated();
        items.add( textItem );
        if(maxLayer < textItem.layer)
           maxLayer = textItem.layer;
    }

     // start scrolling items, default is not to run
    public final void start()
    {
        paused = false;
        if ( started )
            AppController.getInstance().timer.schedule( refreshTask, 1000, 35 ); // 1 sec initial delay, 35ms period
        else
        {
            refreshTask = null;                    
        }
    }

     // cancel the refresh task and release the items
    public final void stop()
    {
        if ( items != null )
        {
            items.clear();
            items = null;
            if (refreshTask != null)
               refreshTask.cancel();
            refreshTask = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    // paint the items for rendering
    public final void paint( Graphics g )
    {
        if ( !paused && items != null )
        {
            itemCount = items.size();
            for (int i = 0; i < itemCount; i++ )
            {
                try
                {
                    currentItem = ( FloatingLabel ) items.get( i );
                    //clip to the item's area before drawing
                    g.setClip( currentItem.clipX, currentItem.y, currentItem.clipWidth, currentItem.clipHeight );
                    g.setFont( currentItem.font );
                    g.setColor( currentItem.color );
                    TextUtil.drawText( currentItem.text, currentItem.x, currentItem.y, g );
                    // always reset the clip bounds
                    g.setClip( 0, 0, AppController.getInstance().canvas.getWidth(), AppController.getInstance().canvas.getHeight() );
                } catch ( Exception e ) {  }
            }
        }
    }

    static Record getItems( TextOverlay overlay )
    {
        return overlay.items;
    }

}
