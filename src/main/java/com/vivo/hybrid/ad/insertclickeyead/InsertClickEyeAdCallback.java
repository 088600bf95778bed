package com.vivo.hybrid.ad.insertclickeyead;

import org.brivirel.bridge.FeatureInstances;

/**
 * Declares no members of its own; everything comes from FeatureInstances.Instance.
 */
public interface InsertClickEyeAdCallback extends FeatureInstances.Instance {
}
