/*
 * Callback for listeners told when the tutorial is closed.
 */
package com.velteno.beetlebreaker.interfaces;

public interface TutorialEvents {
	public void onTutorialClosed();
}
