/*
 * Enumerates three element type constants: NONE, VELEMENT and VGROUP.
 */
package org.dornetor.runtime.inspect;

public enum InspectorVElementType {
    NONE,
    VELEMENT,
    VGROUP;
}
