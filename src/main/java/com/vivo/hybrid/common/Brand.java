/*
 * Returns a fixed brand string; no device or configuration lookup is made.
 */
package com.vivo.hybrid.common;

public class Brand {
    public static String getBrand() {
        String brand = "vivo";
        return brand;
    }
}
