/*
 * ResourceManager for a card in another package, reached only through content providers. getUri
 * builds URIs under the host's ".card.res" authority with no IPC, and getSize calls that provider.
 * getManifest and getSignature call a fixed provider with the engine's package, path and host id,
 * turning failures into an empty string.
 */
package org.brivirel.vcard.runtime.resource;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.cache.CacheKeys;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.RuntimeEnvironment;

public class RemoteResourceManager implements ResourceManager {

  private HapEngine hapEngine;
  /**
   * Fixed authority used by getManifest and getSignature, independent of the host package.
   */
  private Uri providerUri = Uri.parse("content://brivirel.card.provider");

  public RemoteResourceManager(HapEngine hapEngine) {
    this.hapEngine = hapEngine;
  }

  @Override
  public Uri getUri(String type) {
    return getUri(type, null);
  }


  @Override
  public Uri getUri(String type, String id) {
    // Same authority format as CardResourceUris; the two must change together.
    String authority = getHostPackageName()
      + ".card.res";
    String cardResPkg = hapEngine.getCardResourcePkg();
    String path = cardResPkg + "/" + CacheKeys.buildKey(type, id);
    return new Uri.Builder()
      .scheme(ContentResolver.SCHEME_CONTENT)
      .authority(authority)
      .path(path)
      .build();
  }

  @Override
  public long getSize(Context context) {
    ContentResolver resolver = context.getContentResolver();
    Uri uri = CardResourceUris.buildResourceUri(getHostPackageName());
    Bundle extras = resolver.call(uri, "getSize", hapEngine.getPackage(), null);
    // -1 means unknown: returned when the provider gives no Bundle or the Bundle lacks "size".
    // Exceptions from resolver.call are not caught here.
    long size = -1;
    if (extras != null) {
      size = extras.getLong("size", -1);
    }
    return size;
  }

  /**
   * Read on every call so it follows the package RuntimeEnvironment holds, falling back to the
   * current package before init.
   */
  private static String getHostPackageName() {
    return RuntimeEnvironment.getInstance().getPlatform();
  }

  @Override
  public String getManifest() {
    Bundle params = new Bundle();
    params.putString("appId", hapEngine.getPackage());
    params.putString("path", hapEngine.getPath());
    params.putString("hostId", hapEngine.getHostId());
    Bundle manifestBundle = null;
    try {
      manifestBundle =
        hapEngine.getContext().getContentResolver().call(providerUri, "getManifestContent",
        "getManifestContent", params);
    } catch (Exception e) {
      // uri is not known
      CardLogger.d("RemoteResourceManager", "uri is not known", e);
    }
    // A null Bundle becomes "", but a Bundle without "content" returns null, so callers may see
    // either.
    return manifestBundle != null ? manifestBundle.getString("content") : "";
  }

  @Override
  public String getSignature() {
    Bundle params = new Bundle();
    params.putString("appId", hapEngine.getPackage());
    params.putString("path", hapEngine.getPath());
    params.putString("hostId", hapEngine.getHostId());
    Bundle signatureBundle = null;
    try {
      signatureBundle =
        hapEngine.getContext().getContentResolver().call(providerUri, "getSignatureInfo",
          "getSignatureInfo", params);
    } catch (Exception e) {
      // uri is not known
      CardLogger.d("RemoteResourceManager", "uri is not known", e);
    }
    return signatureBundle != null ? signatureBundle.getString("content") : "";
  }
}
