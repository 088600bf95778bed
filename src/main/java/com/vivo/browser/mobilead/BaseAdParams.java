/*
 * Holds the common inputs of an ad request: a position id, an optional game package name, version
 * codes and an extra-parameters JSON string. A builder collects the values, and the BaseAdParams
 * constructor copies them once, so the built object only exposes getters. Each ad type extends
 * both the params class and its nested builder.
 */
package com.vivo.browser.mobilead;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 广告请求的基础对象</p>
 */
@SuppressWarnings("unused")
public class BaseAdParams implements Serializable {
    private String positionId;
    private String rpkGamePkgName;
    private int rpkGameVerCode;
    private int rpkPlatformVerCode;
    private String extraParamsJSON;

    /**
     * Takes a snapshot of the builder's fields, so later changes to the builder do not reach an
     * object that is already built.
     */
    public BaseAdParams(BaseAdParamsBuilder baseAdParamsBuilder) {
        positionId = baseAdParamsBuilder.positionId;
        rpkGameVerCode = baseAdParamsBuilder.rpkGameVerCode;
        rpkGamePkgName = baseAdParamsBuilder.rpkGamePkgName;
        rpkPlatformVerCode = baseAdParamsBuilder.rpkPlatformVerCode;
        extraParamsJSON = baseAdParamsBuilder.extraParamsJSON;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getRpkGamePkgName() {
        return rpkGamePkgName;
    }

    public int getRpkGameVerCode() {
        return rpkGameVerCode;
    }

    public int getRpkPlatformVerCode() {
        return rpkPlatformVerCode;
    }

    public String getExtraParamsJSON() {
        return extraParamsJSON;
    }

    @SuppressWarnings("unused")
    public static class BaseAdParamsBuilder {
        private String positionId;
        private String rpkGamePkgName;
        private int rpkGameVerCode;
        private int rpkPlatformVerCode;
        private String extraParamsJSON;

        public BaseAdParamsBuilder(String positionId) {
            this.positionId = positionId;
        }

        public void setRpkGamePkgName(String rpkGamePkgName) {
            this.rpkGamePkgName = rpkGamePkgName;
        }

        public void setRpkGameVerCode(int rpkGameVerCode) {
            this.rpkGameVerCode = rpkGameVerCode;
        }


        /**
         * The string is parsed first and stored only when it is a JSON object with at least one
         * key, so "{}" leaves the previous value in place (null by default). Text that is not a
         * JSON object lets the JSONException propagate to the caller.
         */
        public void setExtraParamsJSON(String extraParamsJSON) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(extraParamsJSON);
                if (jsonObject.length() > 0) {
                    this.extraParamsJSON = extraParamsJSON;
                }
            } catch (JSONException e) {
                throw e;
            }
        }

    }
}
