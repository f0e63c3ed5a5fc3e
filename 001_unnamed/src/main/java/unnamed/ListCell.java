/*
 * Row holder for slot, count, offset, label and icon; the numbers start at -1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ListCell {

    int slot = -1;
    int count = -1;
    int offset=-1;
    String label = "";
    Image icon = null;
	
	ListCell(final DialogScreen dialogScreen) { }
}
