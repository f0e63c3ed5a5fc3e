/*
 * Holds an index, name and slot, initialised to -1, null, -1.
 */
package unnamed;

final class Slot {

	public int index;

	public String name;

	public int slot;

	Slot(DeviceInfo deviceinfo) {
		index = -1;
		name = null;
		slot = -1;
	}
}
