/*
 * Describes one texture entry: its kind (default or video), text, path, width, name, size and
 * font.
 */
package com.vivo.videoeditorsdk.render2;

public interface TextureInfo {
	public static enum Kind {
		Default,
		Video
	}
	public Kind getKind();
	public String getText();
	public String getPath();
	public int getWidth();
	public String getName();
	public int getSize();
	public String getFont();
}
