package unnamed;

import javax.microedition.lcdui.Image;

/**
 * This class is used as a struct to store info about a cell in a table view.
 */
final class CellInfo
{
	/**
	 * Row and column start at -1 until a cell position is stored.
	 */
	public int row = -1;
	public int column = -1;
	public String label = "";
	public String hint = "";
	public Image icon = null;
	public int flags;

	CellInfo(IconListScreen owner)
	{
	}
}
