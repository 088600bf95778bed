/*
 * Declares a file provider that adds nothing to HybridFileProvider.
 */
package com.vivo.hybrid.ad.tt;

import com.vivo.hybrid.content.HybridFileProvider;

public class TTFileProvider extends HybridFileProvider {}
