package org.brivirel.vcard.runtime.resource;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Card 资源 uri 构造辅助类
 */
public class CardResourceUris {

  public static Uri buildResourceUri(String hostPackageName) {
    return new Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(buildAuthority(hostPackageName))
        .build();
  }

  private static String buildAuthority(String hostPackageName) {
    return hostPackageName + ".card.res";
  }
}
