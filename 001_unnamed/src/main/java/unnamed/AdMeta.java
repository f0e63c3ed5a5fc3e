/*
 * Mutable holder for a type code, a string value and a visibility flag.
 */
package unnamed;

public final class AdMeta {

	public int type = 0;
	/**
	 * Starts null, so readers must handle an unset value.
	 */
	public String value = null;
	public boolean visible = false;

}
