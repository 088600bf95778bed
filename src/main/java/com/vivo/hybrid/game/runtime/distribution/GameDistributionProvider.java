/*
 * Contract for the provider that GameDistributionManager resolves by NAME through
 * GameProviderManager, of which the manager itself calls only getServerSettings and needUpdate.
 * The other methods fetch detail info and packages, some reporting through
 * GameDistributionService.PreviewInfoListener and some throwing CacheException.
 */
package com.vivo.hybrid.game.runtime.distribution;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;

import java.io.InputStream;

public interface GameDistributionProvider {

    /**
     * Provider Name
     */
    String NAME = "gamePackage";

    ServerSettings getServerSettings(String pkg);

    LoadResult<String> getDetailInfo(String pkg,
                                     GameDistributionService.PreviewInfoListener listener) throws CacheException;

    int updateGameItemByDetailInfo(String packageName, GameDistributionService.PreviewInfoListener loadManifestListener);

    int fetch(String app, String packageName, String durl);

    int fetch(String app, String packageName, String durl,
              GameDistributionService.PreviewInfoListener loadManifestListener);

    InputStream fetch(String pkg) throws CacheException;

    boolean needUpdate(String pkg);

    String getDestFilePath();
}
