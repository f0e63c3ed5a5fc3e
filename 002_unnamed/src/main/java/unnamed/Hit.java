/*
 * Builds the request URL for one page-view hit of the given path. The visitor id is the class-load
 * time in seconds and is shared by every hit, while each URL gets a fresh random number and the
 * current time.
 */
package unnamed;

import java.util.Random;

/**
 * One Google Analytics page hit (GA for Java ME): the __utm.gif request that records a page view.
 */
public final class Hit
{
    private static final Random random = new Random();
    private static final long visitorId = System.currentTimeMillis() / 1000L;
    private final String path;

    public Hit(String path)
    {
        this.path = path;
    }

    public final String getUrl(String trackingCode)
    {
        long now = System.currentTimeMillis() / 1000L;
        StringBuffer url = new StringBuffer("http://www.google-analytics.com/__utm.gif?utmwv=4.4mi");
        url.append("&utmn=").append(Math.abs(random.nextInt()));
        url.append("&utmhn=app.example&utmcs=UTF-8");
        url.append("&utmp=").append(path);
        url.append("&utmac=").append(trackingCode);
        // The encoded cookie places visitorId twice, then the current time twice, then 1.
        url.append("&utmcc=__utma%3D1.").append(visitorId).append('.').append(visitorId).append('.').append(now).append('.').append(now).append(".1%3B");
        return url.toString();
    }
}
