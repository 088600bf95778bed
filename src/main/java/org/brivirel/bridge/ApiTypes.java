package org.brivirel.bridge;

/**
 * The attributes a feature method is declared with in FeatureRegistry: how it runs, how it is
 * invoked, what access it needs, the form of its data and how often it calls back.
 */
public final class ApiTypes {

    private ApiTypes() {
    }

    /** SYNC answers at once; ASYNC answers later on the callback; CALLBACK keeps the callback open. */
    public enum ExecutionMode {
        SYNC,
        ASYNC,
        CALLBACK
    }

    /** A plain function, or an attribute read or written through its attribute name. */
    public enum InvokeType {
        FUNCTION,
        ATTRIBUTE
    }

    public enum PermissionAccess {
        NONE,
        READ,
        WRITE
    }

    public enum DataFormat {
        JSON,
        RAW
    }

    public enum CallbackCount {
        SINGLE,
        MULTI
    }
}
