/*
 * Adds no members; inherits CoordinateType's static checks unchanged.
 */
package org.brivirel.webviewapp.component.map;

public class DefaultCoordinateType extends CoordinateType {
}
