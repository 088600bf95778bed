/*
 * Distinguishes what an inspected node is: nothing, a single element, or a container.
 */
package org.dornetor.runtime.inspect;

public enum ElementKind {

    NONE,

    /**
     * 元素
     */
    VELEMENT,

    /**
     * 容器
     */
    VGROUP

}
