/*
 * Thread subclass whose constructor ignores the screen passed in and whose run method returns at
 * once.
 */
package unnamed;

final class IdleThread extends Thread {
	IdleThread(FavTeamsScreen favTeamsScreen) {

	}

	public final void run() {
	}
}
