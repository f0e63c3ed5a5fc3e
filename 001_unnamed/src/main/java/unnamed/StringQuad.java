/*
 * Mutable holder of four public strings, all null until callers assign them.
 */
package unnamed;

public final class StringQuad {
	public String primary;
	public String secondary;
	public String tertiary;
	public String quaternary;
	
	public StringQuad() {
		primary = null;
		secondary = null;
		tertiary = null;
		quaternary = null;
	}
}
