package org.brivirel.model;

/** An app's manifest config under the name the host uses (ConfigInfo is it): getDesignWidth() is its design width. */
public abstract class BaseConfigInfo {

    public abstract int getDesignWidth();

    /** Whether the app's config says it requires the platform SDK ("requireSDK"). */
    public abstract boolean isSdkRequired();
}
