/*
 * Resolves a name to an integer index through a single method.
 */
package com.vivo.videoeditorsdk.render2;

public interface IndexLookup {
	public int indexOf(String name);
}
