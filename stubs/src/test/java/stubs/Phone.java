/*
 * Test driver shared by the parts' tests (through this module's test jar): starts the score server
 * stand-in in-process on a free port, points the JVM proxy setting at it, runs a part's MainMidlet in
 * MicroEmulator headless in this JVM, and presses keys on the current screen as a user would.
 */
package stubs;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import javax.microedition.lcdui.Displayable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Phone {

	/** MicroEmulator's default device key codes. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static ScoreServer server;

	private Phone() {
	}

	/** A field of the object, declared in its class or a superclass, whatever its access (the screens keep what they draw). */
	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + o.getClass().getName());
	}

	/** Starts the stand-in server and boots the part's MainMidlet with the app properties of src/main/resources/app.jad. */
	public static void boot() throws Exception {
		AlarmRegistry.register(); // the phone's alarms, as in stubs/run
		server = new ScoreServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		final List<String> args = new ArrayList<>();
		args.add("--usesystemclassloader");
		args.add("--rms");
		args.add("memory");
		File jad = new File("src/main/resources/app.jad");
		if (jad.exists()) {
			args.add("--propertiesjad");
			args.add(jad.getAbsolutePath());
		}
		args.add("com.rennevan.autumn.main.MainMidlet");
		Thread t = new Thread(() -> Headless.main(args.toArray(new String[0])), "microemulator");
		t.setDaemon(true);
		t.start();
		if (!waitFor(() -> current() != null, 20000)) {
			throw new IllegalStateException("the MIDlet showed no screen");
		}
	}

	private static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	/** The screen the MIDlet shows now, or null before it shows one. */
	public static Displayable current() {
		DisplayAccess d = display();
		return d == null ? null : d.getCurrent();
	}

	/** Presses and releases one key on the current screen. */
	public static void press(int keyCode) {
		DisplayAccess d = display();
		d.keyPressed(keyCode);
		d.keyReleased(keyCode);
		pause(150);
		if (!Thread.currentThread().getName().equals("event-thread")) {
			// the key's events are only queued
			waitForEvents();
		}
	}

	/** Waits until the events queued on the phone's event thread so far are handled: a no-op queued behind them has run. */
	public static void waitForEvents() {
		final boolean[] handled = {false};
		javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> handled[0] = true);
		waitFor(() -> handled[0], 10000);
	}

	/** Fires the command labelled label (e.g. "Save") of the current screen, as its soft key would. */
	public static void command(String label) throws Exception {
		Displayable d = current();
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (java.util.Vector<?>) m.invoke(d)) {
			if (((javax.microedition.lcdui.Command) c).getLabel().equals(label)) {
				display().commandAction((javax.microedition.lcdui.Command) c, d);
				pause(150);
				return;
			}
		}
		throw new IllegalStateException("no command " + label + " on " + d);
	}

	/** Waits up to timeoutMillis for the condition; true when it came. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException ignored) {
				// state not ready yet
			}
			pause(50);
		}
		return false;
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
