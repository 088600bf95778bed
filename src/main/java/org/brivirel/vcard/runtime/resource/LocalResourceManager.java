/*
 * ResourceManager that reads a card's resources directly from the local cache CacheManager2 keeps
 * for the package name. The cache is fetched once in the constructor and used for URIs, manifest
 * and size; the signature is looked up through CacheManager2 on each call.
 */
package org.brivirel.vcard.runtime.resource;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CacheMissingException;
import org.brivirel.vcard.cache.CardCache;

public class LocalResourceManager implements ResourceManager {

  private Context context;
  private CardCache cache;
  private String packageName;

  public LocalResourceManager(Context context, String packageName) {
    this.context = context;
    this.packageName = packageName;
    cache = (CardCache) CacheManager2.getInstance(context).getCache(packageName);
  }

  @Override
  public Uri getUri(String type) {
    return getUri(type, null);
  }

  @Override
  public Uri getUri(String type, String id) {
    // A missing cache entry is logged and gives null instead of throwing, so callers must handle a
    // null Uri.
    Uri ret = null;
    try {
      ret = cache.getUri(type, id);
    } catch (CacheMissingException e) {
      Log.e("LocalResourceManager", "Cache is missing: " + type + ", reason: " + e.getMessage(), e);
    }
    return ret;
  }

  @Override
  public String getManifest() {
    return cache.getManifestContent();
  }

  @Override
  public String getSignature() {
    return CacheManager2.getInstance(context)
      .getSignature(packageName);
  }

  @Override
  public long getSize(Context context) {
    return cache.getSize();
  }

}
