/*
 * Stand-in for the phone's push registry alarms (javax.microedition.io.PushRegistry.registerAlarm, with which
 * parts 001 and 002 have the phone start the app at a favourite match's time), which MicroEmulator 2.0.4
 * refuses. It keeps one alarm per MIDlet and answers as the phone does: the time of the alarm it replaces, 0
 * when none; it starts nothing. MicroEmulator's PushRegistry takes it once, so register() comes before the
 * part starts: main does so and opens MicroEmulator's phone window (stubs/run), the test driver Phone does so
 * before it boots a part. Its other members are MicroEmulator's own.
 */
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.PushRegistryDelegate;
import org.microemu.microedition.io.PushRegistryImpl;

public final class AlarmRegistry extends PushRegistryImpl {

	/** The alarm time of each MIDlet class that set one. */
	public static final Map<String, Long> alarms = new ConcurrentHashMap<>();

	@Override
	public long registerAlarm(String midlet, long time) {
		Long replaced = alarms.put(midlet, time);
		return replaced == null ? 0 : replaced;
	}

	/** Puts this stand-in in place of MicroEmulator's push registry. */
	public static void register() {
		ImplFactory.register(PushRegistryDelegate.class, new AlarmRegistry());
	}

	/** MicroEmulator's phone window (org.microemu.app.Main, same arguments) with this stand-in registered. */
	public static void main(String[] args) {
		register();
		org.microemu.app.Main.main(args);
	}
}
