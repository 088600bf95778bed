package com.vivo.mobilead.util;

/**
 * The background blur under the name the background ad view calls it by; see BlurUtils.
 */
public class BitmapBlurUtil extends BlurUtils {
}
