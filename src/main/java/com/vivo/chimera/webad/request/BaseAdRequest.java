/*
 * Holds the request fields copied from an AdRequestBuilder, and subclasses turn them into the SDK
 * params type they name. The builder gathers package name, version code, ad unit, channel, entry
 * package and from type in any order; the request constructor copies them once. In the debug
 * environment the package name is swapped for AdHelper.adAppId.
 */
package com.vivo.chimera.webad.request;

import android.text.TextUtils;

import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.mobilead.BaseAdParams;

public class BaseAdRequest<T extends BaseAdParams> {

    String gamePackageName;
    String adUnitId;
    String channel;
    /**
     * -1 means unset; both subclasses pass the version on only when it is above 0.
     */
    int gameVersionCode = -1;
    String entryPackage;
    String fromType;

    BaseAdRequest(AdRequestBuilder builder) {
        // In debug the builder's package name is ignored and AdHelper.adAppId is used instead.
        if (AdHelper.isDebugEnv()) {
            this.gamePackageName = AdHelper.adAppId;
        } else {
            this.gamePackageName = builder.gamePackageName;
        }
        this.adUnitId = builder.adUnitId;
        this.gameVersionCode = builder.gameVersionCode;
        this.entryPackage = builder.entryPackage;
        this.fromType = builder.fromType;
        this.channel = builder.channel;
    }

    public int getGameVersionCode() {
        return gameVersionCode;
    }

    public static final class AdRequestBuilder {
        private String gamePackageName;
        private String adUnitId;
        /**
         * Stays -1 if setGameVersionCode is never called.
         */
        private int gameVersionCode = -1;
        private String entryPackage;
        private String fromType;
        private String channel;

        public AdRequestBuilder setGamePackageName(String gamePackageName) {
            this.gamePackageName = gamePackageName;
            return this;
        }

        public AdRequestBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public AdRequestBuilder setGameVersionCode(int gameVersionCode) {
            this.gameVersionCode = gameVersionCode;
            return this;
        }

        public AdRequestBuilder setEntryPackage(String entryPackage) {
            // Null or empty values are ignored, so an earlier non-empty entry package is kept; the
            // other setters store whatever they get, null included.
            if (!TextUtils.isEmpty(entryPackage)) {
                this.entryPackage = entryPackage;
            }
            return this;
        }

        public AdRequestBuilder setFromType(String fromType) {
            this.fromType = fromType;
            return this;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public AdRequestBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
    }
}
