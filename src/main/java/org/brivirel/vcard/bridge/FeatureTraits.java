package org.brivirel.vcard.bridge;

/**
 * The traits every member of a feature, module or extension is declared with in MetaDataSetImpl.
 */
public final class FeatureTraits {

    private FeatureTraits() {
    }

    /**
     * How a member answers: SYNC at once on the calling thread, ASYNC once from a worker, CALLBACK
     * through its callback as often as it has something to say.
     */
    public enum CallMode {
        SYNC,
        ASYNC,
        CALLBACK
    }

    /**
     * FUNCTION is called by name; ATTRIBUTE is a getter or setter of the property named by the
     * member's alias; EVENT registers the handler named by the alias.
     */
    public enum MemberKind {
        FUNCTION,
        ATTRIBUTE,
        EVENT
    }

    /**
     * READ or WRITE for an ATTRIBUTE member, NONE for the others.
     */
    public enum AccessMode {
        NONE,
        READ,
        WRITE
    }

    /**
     * JSON members take their parameters as a JSON object; RAW ones take them as passed.
     */
    public enum DataFormat {
        JSON,
        RAW
    }
}
