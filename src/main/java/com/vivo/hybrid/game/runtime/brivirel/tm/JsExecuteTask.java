/*
 * Marker subtype of Runnable that declares no members of its own.
 */
package com.vivo.hybrid.game.runtime.brivirel.tm;

public interface JsExecuteTask extends Runnable {

}
