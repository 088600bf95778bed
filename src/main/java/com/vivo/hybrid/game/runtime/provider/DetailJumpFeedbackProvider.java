/*
 * Declares a hook, registered under NAME, that receives a context and package name after a jump to
 * feedback.
 */
package com.vivo.hybrid.game.runtime.provider;

import android.content.Context;

public interface DetailJumpFeedbackProvider {
    String NAME = "detailJumpFeedbackProvider";

    void afterJumpToFeedback(Context context, String packageName);
}
