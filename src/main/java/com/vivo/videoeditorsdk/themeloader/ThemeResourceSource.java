/*
 * Lets a caller fetch the bytes, offset and length for a named category.
 */
package com.vivo.videoeditorsdk.themeloader;

// 资源源，此处使用这个类用于资源的输出
public interface ThemeResourceSource {
	public byte[] readBytes(String categoryName);
	public int getOffset(String categoryName);
	public int getLength(String categoryName);
}
