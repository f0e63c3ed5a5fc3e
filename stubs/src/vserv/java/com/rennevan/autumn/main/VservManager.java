/*
 * Stand-in for the Vserv J2ME ad SDK's VservManager (parts 002 and 003), which can't be had here. It shows
 * no ad: showAtStart marks the main app as started and starts it, showAtEnd ends the MIDlet. The source is
 * compiled into each part that uses it (build-helper add-source), in the MIDlet's own package, so that it
 * reaches the MIDlet's protected startMainApp().
 */
package com.rennevan.autumn.main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

	/** Set once the start ad is done; the MIDlet then starts its main app. */
	public static boolean startMainApp = false;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		try {
			((MainMidlet) midlet).startMainApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
