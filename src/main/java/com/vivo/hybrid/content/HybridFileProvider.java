package com.vivo.hybrid.content;

import androidx.core.content.FileProvider;

/**
 * The platform's FileProvider: shares files of this app with other apps through content:// uris.
 * Each SDK that needs its own authority declares a subclass of it.
 */
public class HybridFileProvider extends FileProvider {
}
