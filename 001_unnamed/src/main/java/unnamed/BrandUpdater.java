/*
 * Stores a brand version and its two images as "Brand" records, then drops the cached header image
 * and redraws any current screen using the header height. startUpdate hands this updater to a
 * DataUploadThread, which can reach the stream field only through the static setStream and
 * getStream methods.
 */
package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppContext;

/**
 * This class is responsible for updating the stored brand images.
 */
public final class BrandUpdater
{	
	/** The URL used for brand updates. */
	public static String updateUrl = new StringBuffer().append (NotificationHelper.baseUrl)
	.append ("/app-brand-update.action")
	.toString();
	
	/**
	 * Shared with the worker thread through the static accessors below.
	 */
	private InputStream stream = null;

	/**
	 * Start the update in another thread.
	 */
	public final void startUpdate()
	{
		(new DataUploadThread(this)).start();
	}

	/**
	 * Returns the stream it was given, so a caller can assign and use it in one expression.
	 */
	static InputStream setStream(BrandUpdater u, InputStream s)
    {
        u.stream = s;
        return s;
    }

    static InputStream getStream(BrandUpdater u)
    {
        return u.stream;
    }

    static void saveBrand(BrandUpdater uploadthread,int pBrandVersion, byte[] pHeaderImage, byte[] pLandImage)
    {
    	int height = 0;
        byte[] headerImage = pHeaderImage;
        byte[] landImage = pLandImage;
        int brandVersion = pBrandVersion;
        RmsUtil rms = new RmsUtil();
        String brand = Integer.toString(brandVersion);
        
        // Old Brand data is removed first; the new records then follow in order: version text,
        // header image, land image.
        rms.deleteRecord("Brand");
		rms.addRecord(brand.getBytes(),"Brand");
		rms.addRecord(headerImage, "Brand");
		rms.addRecord(landImage, "Brand");
		
		// Clearing the cache lets the next getHeaderImage call supply the new header, whose height
		// positions the redraw.
		AppContext.getInstance().getImageCache().headerImage = null;
		height = AppContext.getInstance().getImageCache().
						getHeaderImage().getHeight();
		// Skips the redraw when no screen is showing.
		if (AppContext.getInstance().mainCanvas.currentScreen != null)
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().mainCanvas.currentScreen, 0, height);
    }
}
