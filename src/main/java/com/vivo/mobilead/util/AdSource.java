/*
 * Integer codes for ad sources, where 0 is ALL.
 */
package com.vivo.mobilead.util;

public interface AdSource {

    int ALL = 0;

    int TT = 1;

    int GDT = 2;

    int VIVO = 3;
}
