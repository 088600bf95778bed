package com.vivo.browser.mobilead.a;

import com.vivo.browser.mobilead.banner.BannerAdParams;

import org.json.JSONException;

/**
 * BannerAdParams under its obfuscated name, with its builder a_3.
 */
public class a_2 extends BannerAdParams {
    public a_2(a_3 builder) {
        super(builder);
    }

    public static class a_3 extends BannerAdParamsBuilder {
        public a_3(String positionId) {
            super(positionId);
        }

        /** setRpkGamePkgName */
        public a_3 a(String rpkGamePkgName) {
            setRpkGamePkgName(rpkGamePkgName);
            return this;
        }

        /** setRpkGameVerCode */
        public a_3 a(int rpkGameVerCode) {
            setRpkGameVerCode(rpkGameVerCode);
            return this;
        }

        /** setRefreshIntervalSeconds */
        public a_3 b(int refreshIntervalSeconds) {
            setRefreshIntervalSeconds(refreshIntervalSeconds);
            return this;
        }

        /** setExtraParamsJSON */
        public a_3 b(String extraParamsJSON) throws JSONException {
            setExtraParamsJSON(extraParamsJSON);
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(this);
        }
    }
}
