package org.brivirel.vcard.runtime.resource;

import android.content.Context;
import android.net.Uri;

/**
 * 访问 card 资源的统一接口
 */
public interface ResourceManager {

  /**
   * Resource access is the same whether it reads the local cache or goes through the host's
   * provider.
   */
  Uri getUri(String type);

  Uri getUri(String type, String id);

  long getSize(Context context);

  String getManifest();

  String getSignature();

  /** A resource a component of a page keeps: under the page, by its id. */
  default Uri getCacheUri(String id, String pageName) {
    return getUri(pageName, id);
  }
}
