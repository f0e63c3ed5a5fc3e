/*
 * A mutable ad record for display, made only of public fields with defaults and no methods, so any
 * caller reads and sets them directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AdInfo {
	public String tag = null;
	public int index = 0;
	public boolean selected = false;
	
	public String detailUrl = null;
	public String author = null;
	
	public String date = null;
	public String category = null;
	public String name = null;
	
	
	public int count = 0;
	/**
	 * Defaults to the string "-1" rather than null, unlike the other string fields.
	 */
	public String versionCode = "-1";
	
	public long timestamp = 0;
	public boolean read = false;
	
	public AdSource source = null;
	
	public String headline = null;
	public String subtitle = null;
	public String body = null;
	public String footer = null;
	
	public String link = null;
	public String sender = null;
	public String extra = null;
	public Image image = null;
	public int width = 0;
	public int height = 0;
	public String caption = null;
	public String description = null;
	public String thumbUrl = null;
	public String iconUrl = null;
	
}
