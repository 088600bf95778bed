/*
 * Log tags for the scanner and the cleaner, built from the shared base tag.
 */
package com.vivo.hybrid.loader.cleancache;

public interface CleanCacheTags {
    String scannerTag = "GameCleanCache".concat("-scanner-d");
    String cleanerTag = "GameCleanCache".concat("-cleanner-d");
}
