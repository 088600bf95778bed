/*
 * Collects the request settings shared by every ad type and provides the fluent Builder that
 * gathers them. A caller fills a Builder through its setters and passes it to a subclass
 * constructor. That constructor copies the values into the package-private fields that each
 * subclass's buildParams reads. The Builder stays in use after that: the exit dialog and
 * AdReporter read its getters to fill intents and report maps, and getRequestId fixes one id per
 * builder. Call setEngine before setNativeWidth or setNativeHeight, because those two setters do
 * nothing while no engine is set.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.mobilead.BaseAdParams;

import org.brivirel.component.constants.Attributes;
import org.brivirel.e.LaunchSource;
import org.brivirel.runtime.HapEngine;

/**
 * The type parameter is the SDK params type that each subclass's buildParams returns.
 */
public class AdParamsProvider<T extends BaseAdParams> {

    /**
     * -1 means unset; subclasses pass the version on only when it is greater than 0, so 0 and
     * negative values are also dropped.
     */
    int versionCode = -1;

    String gamePkgName;

    /**
     * Read only when floorPriceEnabled is true; the insert, native, native express and video
     * subclasses check that flag before sending it.
     */
    int floorPrice;

    boolean floorPriceEnabled;

    String posId;

    /**
     * Copied from the Builder, whose default is -1; the native subclass sends a count only when
     * the value is not -1.
     */
    int adCount;

    /**
     * With the height below, -1 means unset and the native express subclass skips the size; any
     * other value, including -2 from the setter's Attributes.getInt call, reaches the dp
     * conversion there.
     */
    int nativeWidth = -1;

    int nativeHeight = -1;

    String fromId;

    String fromType;

    String channel;

    /**
     * Copies every Builder value once, so later changes to the Builder do not reach this provider.
     * In the debug environment the package sent to the SDK is replaced by AdHelper.adAppId, while
     * the Builder's own package name, used in reports, is left as set.
     */
    AdParamsProvider(Builder builder) {
        if (AdHelper.isDebugEnv()) {
            gamePkgName = AdHelper.adAppId;
        } else {
            gamePkgName = builder.packageName;
        }
        posId = builder.posId;
        versionCode = builder.versionCode;
        fromId = builder.fromId;
        fromType = builder.fromType;
        channel = builder.channel;
        floorPrice = builder.floorPrice;
        floorPriceEnabled = builder.floorPriceEnabled;
        adCount = builder.adCount;
        nativeHeight = builder.nativeHeight;
        nativeWidth = builder.nativeWidth;
    }

    /**
     * Each subclass checks this against 0 before passing it to the SDK builder.
     */
    public int getVersionCode() {
        return versionCode;
    }


    /**
     * Setters return the same Builder for chaining. Unset strings stay null; unset numbers use -1,
     * except the floor price fields, which default to 0 and false.
     */
    public final static class Builder {
        /**
         * Stays null until getRequestId first runs.
         */
        private String requestId;

        private String packageName;

        private int versionCode = -1;

        private String posId;

        /**
         * -1 marks "no count"; setAdCount only replaces it with a value from 1 to 3.
         */
        private int adCount = -1;

        private int floorPrice;

        private boolean floorPriceEnabled;

        private String fromId;

        private String fromType;

        private String channel;

        private String pagePath;

        private String pageId;

        private String entryPackage;

        private HapEngine engine;

        private int nativeWidth = -1;

        private int nativeHeight = -1;


        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setFloorPrice(int floorPrice) {
            this.floorPrice = floorPrice;
            return this;
        }

        public Builder setFloorPriceEnabled(boolean floorPriceEnabled) {
            this.floorPriceEnabled = floorPriceEnabled;
            return this;

        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /**
         * Null or empty input is ignored and the earlier value kept; for example, setFromId("a")
         * followed by setFromId("") leaves "a".
         */
        public Builder setFromId(String fromId) {
            if (!TextUtils.isEmpty(fromId)) {
                this.fromId = fromId;
            }
            return this;
        }

        public Builder setPagePath(String pagePath) {
            this.pagePath = pagePath;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setEntryPackage(String entryPackage) {
            this.entryPackage = entryPackage;
            return this;
        }


        /**
         * An out-of-range call leaves the previous value; for example, setAdCount(5) on a fresh
         * builder keeps -1, so the native request carries no count.
         */
        public Builder setAdCount(int adCount) {
            // Only counts from 1 to 3 are accepted
            if (adCount >= 1 && adCount <= 3) {
                this.adCount = adCount;
            }
            return this;
        }

        public Builder setEngine(HapEngine engine) {
            this.engine = engine;
            return this;
        }


        /**
         * Reads the engine field at call time, so a width passed before setEngine is dropped and
         * stays -1.
         */
        public Builder setNativeWidth(String nativeWidth) {
            HapEngine engine = this.engine;
            if (engine != null) {
                this.nativeWidth = Attributes.getInt(engine, nativeWidth, -2, null);
            }
            return this;
        }


        /**
         * Same engine requirement as setNativeWidth; without an engine the height stays -1.
         */
        public Builder setNativeHeight(String nativeHeight) {
            HapEngine engine = this.engine;
            if (engine != null) {
                this.nativeHeight = Attributes.getInt(engine, nativeHeight, -2, null);
            }
            return this;
        }


        public String getPackageName() {
            return packageName;
        }

        public Builder setFromType(String fromType) {
            this.fromType = fromType;
            return this;
        }

        public int getAdCount() {
            return adCount;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getPagePath() {
            return pagePath;
        }

        public String getEntryPackage() {
            return entryPackage;
        }

        /** The id of this ad request, made once; the ads it loads carry it into their reports. */
        public String getRequestId() {
            // A random UUID with its dashes removed gives 32 hex characters; because it is stored,
            // every later call on this builder returns the same string.
            if (requestId == null) {
                requestId = java.util.UUID.randomUUID().toString().replace("-", "");
            }
            return requestId;
        }

        public String getPosId() {
            return posId;
        }

        public String getChannel() {
            return channel;
        }

        public String getFromId() {
            return fromId;
        }

        public String getFromType() {
            return fromType;
        }

        /**
         * Null or empty input falls back to LaunchSource.getChannel(), so calling this setter
         * usually leaves a non-empty channel.
         */
        public Builder setChannel(String channel) {
            this.channel = TextUtils.isEmpty(channel) ? LaunchSource.getChannel() : channel;
            return this;
        }

    }


}
