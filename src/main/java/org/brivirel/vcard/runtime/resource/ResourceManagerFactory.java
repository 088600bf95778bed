/*
 * Caches one ResourceManager per HapEngine key and picks its kind on first creation: cache access
 * when the runtime is in the same package or mRpkInHost is set, provider access otherwise.
 * refreshManager replaces only a cached remote manager.
 */
package org.brivirel.vcard.runtime.resource;

import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.RuntimeEnvironment;

public class ResourceManagerFactory {
  private static final ConcurrentHashMap<String, ResourceManager> managers =
      new ConcurrentHashMap<>();

  public static ResourceManager getManager(HapEngine hapEngine) {
    ResourceManager resourceManager = managers.get(hapEngine.getHapEngineKey());
    if (resourceManager == null) {
      resourceManager = createManager(hapEngine);
      // putIfAbsent settles races: if two threads create managers at once, both return whichever
      // was stored first and the other instance is dropped.
      ResourceManager alreadyPut = managers.putIfAbsent(hapEngine.getHapEngineKey(), resourceManager);
      resourceManager = alreadyPut != null ? alreadyPut : resourceManager;
    }
    return resourceManager;
  }


  public static void refreshManager(HapEngine hapEngine) {
    ResourceManager resourceManager = managers.get(hapEngine.getHapEngineKey());
    // A key with no cached manager or a local one is left untouched, so a refresh never creates a
    // first entry.
    if (resourceManager instanceof RemoteResourceManager) {
      // only RemoteResourceManager need to refresh
      ResourceManager net = createManager(hapEngine);
      managers.put(hapEngine.getHapEngineKey(), net);
    }
  }

  private static ResourceManager createManager(HapEngine hapEngine) {
    ResourceManager resourceManager;
    if (RuntimeEnvironment.getInstance().isSamePackage() || hapEngine.mRpkInHost) {
      // if it is same package or mRpkInHost
      resourceManager =
          new LocalResourceManager(hapEngine.getContext(), hapEngine.getHapEngineKey());
    } else {
      // else only support send request by provider
      resourceManager = new RemoteResourceManager(hapEngine);
    }
    return resourceManager;
  }
}
