/*
 * Subclasses HybridFileProvider without adding or overriding anything, giving a separately named
 * provider class with the same behaviour.
 */
package com.vivo.hybrid.ad.gdt;

import com.vivo.hybrid.content.HybridFileProvider;

public class GDTFileProvider extends HybridFileProvider {
}
