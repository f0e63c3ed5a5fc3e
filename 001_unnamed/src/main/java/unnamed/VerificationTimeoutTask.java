/*
 * Timer task that, when run, sets its SmsVerifier's verified flag, calls shutdown on it, then
 * hands it to the static onTimeout handler.
 */
package unnamed;

import java.util.TimerTask;

final class VerificationTimeoutTask extends TimerTask {
	private final SmsVerifier owner;

	VerificationTimeoutTask(final SmsVerifier owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.verified = true;
		owner.shutdown();
		SmsVerifier.onTimeout(owner);
	}
}
