/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package com.vivo.hybrid.game.feature.service.share;

public class PlatformNotSupportException extends Exception {
}
