package org.brivirel.bridge;

/** Kinds of what a feature hands to a page. */
public class NativeObjects {

    /** The native type sent with an object, by ordinal: a feature instance, or a plain value. */
    public enum NativeObjectType {
        INSTANCE,
        VALUE
    }
}
