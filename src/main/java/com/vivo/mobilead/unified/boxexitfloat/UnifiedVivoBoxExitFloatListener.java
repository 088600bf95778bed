/*
 * Receives the outcome of an exit-float load: either a list of responses, one per loaded ad, or an
 * error.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.List;

public interface UnifiedVivoBoxExitFloatListener {

    void onADLoaded(List<UnifiedVivoBoxExitFloatResponse> responses);

    void onAdFailed(VivoAdError vivoAdError);
}
