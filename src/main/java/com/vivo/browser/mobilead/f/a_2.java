package com.vivo.browser.mobilead.f;

import com.vivo.browser.mobilead.nativead.NativeAdParams;

import org.json.JSONException;

/**
 * NativeAdParams under its obfuscated name, with its builder a_3.
 */
public class a_2 extends NativeAdParams {
    public a_2(a_3 builder) {
        super(builder);
    }

    public static class a_3 extends NativeAdParamsBuilder {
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
