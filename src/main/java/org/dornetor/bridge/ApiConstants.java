package org.dornetor.bridge;

/**
 * The traits each member of a feature is declared with in MetaDataSetImpl, and the kinds of native
 * objects handed to scripts.
 */
public final class ApiConstants {

    private ApiConstants() {
    }

    /** SYNC answers at once on the calling thread, ASYNC once from a worker, CALLBACK as often as it has something to say. */
    public enum ExecMode {
        SYNC,
        ASYNC,
        CALLBACK
    }

    /** FUNCTION is called by name, ATTRIBUTE reads or writes the property named by the alias, EVENT registers the handler named by the alias. */
    public enum FeatureType {
        FUNCTION,
        ATTRIBUTE,
        EVENT
    }

    /** How an ATTRIBUTE member reaches its property. */
    public enum PropertyAccess {
        NONE,
        READ,
        WRITE
    }

    /** JSON params are parsed before the call, RAW ones are handed on as they came. */
    public enum DataFormat {
        JSON,
        RAW
    }

    /** How many answers a callback takes. */
    public enum ResultCount {
        SINGLE,
        MULTI
    }

    /** The kind of native object a script holds (its ordinal goes into "_nativeType"). */
    public enum NativeType {
        INSTANCE
    }
}
