/*
 * Keeps only the caption text; the owner and icon arguments are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Caption
{
	public String text=null;
	
	public Caption(MainMenuScreen owner,String captiontext,Image icon)
	{
		text=captiontext;
	}
}
