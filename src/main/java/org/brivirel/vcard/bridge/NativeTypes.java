package org.brivirel.vcard.bridge;

/**
 * The kinds of native object the bridge hands to a card's script, told apart by the script
 * through the "_nativeType" value, the kind's ordinal.
 */
public final class NativeTypes {

    private NativeTypes() {
    }

    public enum InstanceType {
        INSTANCE
    }
}
