/*
 * Callback that turns a progress value into display text; VProgressSeekbarCompat passes it on as
 * its talkback callback.
 */
package com.torviria.widget.vgearseekbar;

public interface ToastTextProvider {
  String formatToastText(int progress);
}
