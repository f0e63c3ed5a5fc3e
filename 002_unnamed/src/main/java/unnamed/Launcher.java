package unnamed;

/**
 * Sends a Google Analytics page hit for a path on its own thread, so that requests never wait for it.
 */
public final class Launcher implements Runnable
{
    private final String path;

    private Launcher(String path)
    {
        this.path = path;
    }

    public static void launch(String path)
    {
        new Thread(new Launcher(path)).start();
    }

    public final void run()
    {
        try
        {
            Tracker.getInstance("UA-00000000-0").track(new Hit(path));
        }
        catch (Exception e)
        {
            // a lost page hit is not reported
        }
    }
}
