/*
 * Holds three integer offsets, each starting at 0, and three sizes, each starting at 51.
 */
package com.vivo.videoeditorsdk.videoeditor;

public class Offset3D {
	int offsetX = 0;
	int offsetY = 0;
	int offsetZ = 0;
	int sizeX = 51;
	int sizeY = 51;
	int sizeZ = 51;
}
