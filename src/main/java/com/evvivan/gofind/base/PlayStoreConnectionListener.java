/*
 * Callbacks for billing connection changes and completed purchase checks.
 */
package com.evvivan.gofind.base;

public interface PlayStoreConnectionListener {

	public void onConnectedToPlayStore();
	public void onDisconnectedFromPlayStore();
	public void onFinishedDoingPlayStoreCheck();
}
