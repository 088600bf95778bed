/*
 * Empty marker interface that both the ad and drama listener interfaces extend.
 */
package com.vivo.mobilead.unified.dj;

public interface DJVBaseListener {
}
