package unnamed;

import javax.microedition.lcdui.Image;

final class Caption
{
	public String text=null;
	
	public Caption(MainMenuScreen slot_id,String captiontext,Image slot666)
	{
		text=captiontext;
	}
}
