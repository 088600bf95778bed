/*
 * Notifies a listener when something starts and when it stops.
 */
package com.vivo.videoeditorsdk.util;

public interface Callback2 {
	void onStart();
	void onStop();
}
