/*
 * Carries one ad request's settings: position id, quick-game package and version codes, extra
 * JSON, orientation, express view size, optional bottom view and app texts, fetch timeout, video
 * policy, source, scene, ad count and floor price. Values are collected on the nested
 * AdParamsBuilder, and the BaseAdParams constructor copies every builder field across. After that,
 * the params object exposes getters and one setter, setAdCount. AdParamsBuilder.setAdParams goes
 * the other way: it reads an existing params object back through the builder's own setters, so
 * their rules (ad count clamping, JSON validation) apply again to the copied values.
 */
package com.vivo.mobilead;

import android.text.TextUtils;
import android.view.View;

import com.vivo.mobilead.util.VOpenLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdParams implements Serializable {

    private static final String TAG = "BaseAdParams";
    private String positionId;

    private int rpkGameVerCode;
    private String rpkGamePkgName;
    private int rpkPlatformVerCode;

    /**
     * Holds either text that parsed as a JSON object when it was set on the builder, or the
     * builder's default empty string.
     */
    private String extraParamsJSON;
    //横竖屏
    private int orientation;
    //窗口大小
    private int nativeExpressWidth;
    private int nativeExpressHegiht;

    private View bottomView;
    private String appTitle;
    private String appDesc;
    //超时时间
    private int fetchTimeout;

    private int videoPolicy;

    private int adSource = 0;

    private int scene = -1;

    private int adCount = 1;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * The -1 initializer never survives construction, because the constructor overwrites it with
     * the builder's floorPrice, which is 0 when setFloorPrice is never called.
     */
    private int mFloorPrice = -1;


    /**
     * Copies field by field from the builder. positionId only ever comes from the builder's
     * constructor argument, and bottomView keeps a reference to the same View object.
     */
    public BaseAdParams(BaseAdParams.AdParamsBuilder builder) {
        this.positionId = builder.positionId;

        this.rpkGameVerCode = builder.rpkGameVerCode;
        this.rpkGamePkgName = builder.rpkGamePkgName;
        this.rpkPlatformVerCode = builder.rpkPlatformVerCode;
        this.extraParamsJSON = builder.extraParamsJSON;
        this.orientation = builder.orientation;
        this.bottomView = builder.bottomView;
        this.appDesc = builder.appDesc;
        this.appTitle = builder.appTitle;
        this.fetchTimeout = builder.fetchTimeout;
        this.videoPolicy = builder.videoPolicy;
        this.nativeExpressHegiht = builder.nativeExpressHegiht;
        this.nativeExpressWidth = builder.nativeExpressWidth;
        this.adSource = builder.adSource;
        this.scene = builder.scene;
        this.adCount = builder.adCount;
        this.mFloorPrice = builder.floorPrice;
    }    public int getAdCount() {
        return adCount;
    }    public int getAdSource() {
        return adSource;
    }    public String getAppDesc() {
        return appDesc;
    }    public String getAppTitle() {
        return appTitle;
    }    public View getBottomView() {
        return bottomView;
    }



    public String getExtraParamsJSON() {
        return extraParamsJSON;
    }

    public int getFetchTimeout() {
        return fetchTimeout;
    }

    public int getFloorPrice() {
        return mFloorPrice;
    }

    public int getNativeExpressHegiht() {
        return nativeExpressHegiht;
    }


    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }    public int getOrientation() {
        return orientation;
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

    public int getScene() {
        return scene;
    }

    public int getVideoPolicy() {
        return videoPolicy;
    }    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }



    /**
     * Mutable collector for BaseAdParams values. Only setScene and setAdParams return the builder
     * for chaining; the other setters return void, so they must be called as separate statements.
     */
    public static class AdParamsBuilder {
        private String positionId;
        private int rpkGameVerCode;
        private String rpkGamePkgName;
        private int rpkPlatformVerCode;
        /**
         * The empty default stays in place whenever setExtraParamsJSON receives empty or
         * unparsable text.
         */
        private String extraParamsJSON = "";
        //1代表竖屏，2代表横屏
        private int orientation = ORIENTATION_PORTRAIT;
        //窗口大小
        private int nativeExpressWidth = -1;
        /**
         * Width and height stay at -1 until setNativeExpressWidth or setNativeExpressHegiht is
         * called.
         */
        private int nativeExpressHegiht = -1;
        private View bottomView;
        private String appTitle;
        private String appDesc;
        //超时时间
        private int fetchTimeout;

        private int videoPolicy = 0;

        private int adSource = 0;

        private int scene = -1;

        private int adCount = 1;

        /**
         * Has no initializer, so the floor price is 0 unless setFloorPrice is called.
         */
        private int floorPrice;


        public BaseAdParams.AdParamsBuilder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        /**
         * The position id is accepted only here, and setAdParams does not copy it, so a builder
         * filled from another params object keeps this id.
         */
        public AdParamsBuilder(String positionId) {
            this.positionId = positionId;
        }

        public BaseAdParams build() {
            throw null;
        }

        /**
         * Values of 1 or less become 1: setAdCount(0) and setAdCount(-5) both store 1, while
         * setAdCount(3) stores 3.
         */
        public void setAdCount(int adCount) {
            if (adCount <= 1) {
                adCount = 1;
            }
            this.adCount = adCount;
        }

        /**
         * Copies every field except positionId through the setters below. As a result, an empty
         * extra JSON in the source leaves this builder's current value, and a source ad count of 0
         * is raised to 1. A null argument throws NullPointerException at the first getter call.
         */
        public BaseAdParams.AdParamsBuilder setAdParams(BaseAdParams baseAdParams) {

            this.setRpkGamePkgName(baseAdParams.getRpkGamePkgName());
            this.setRpkGameVerCode(baseAdParams.getRpkGameVerCode());
            this.setRpkPlatformVerCode(baseAdParams.getRpkPlatformVerCode());
            this.setExtraParamsJSON(baseAdParams.getExtraParamsJSON());
            this.setFetchTimeout(baseAdParams.getFetchTimeout());
            this.setOrientation(baseAdParams.getOrientation());
            this.setAppTitle(baseAdParams.getAppTitle());

            this.setAppDesc(baseAdParams.getAppDesc());
            this.setBottomView(baseAdParams.getBottomView());
            this.setVideoPolicy(baseAdParams.getVideoPolicy());

            this.setNativeExpressWidth(baseAdParams.getNativeExpressWidth());
            this.setNativeExpressHegiht(baseAdParams.getNativeExpressHegiht());

            this.setAdSource(baseAdParams.getAdSource());

            this.setScene(baseAdParams.getScene());

            this.setAdCount(baseAdParams.getAdCount());

            this.setFloorPrice(baseAdParams.getFloorPrice());
            return this;
        }

        public void setAdSource(int adSource) {
            this.adSource = adSource;
        }

        public void setAppDesc(String appDesc) {
            this.appDesc = appDesc;
        }

        public void setAppTitle(String appTitle) {
            this.appTitle = appTitle;
        }

        public void setBottomView(View bottomView) {
            this.bottomView = bottomView;
        }

        public void setExtraParamsJSON(String extraParamsJSON) {
            // Null or empty input returns without touching the stored value.
            if (!TextUtils.isEmpty(extraParamsJSON)) {
                try {
                    // only keeps the value if it parses as a JSON object
                    JSONObject jsonObject = new JSONObject(extraParamsJSON);
                    // The original text is stored, not the parsed object.
                    this.extraParamsJSON = extraParamsJSON;
                } catch (JSONException e) {
                    // On a parse failure the previous value is kept. For example, "[1,2]" is a
                    // JSON array, so the JSONObject constructor throws and the error is logged.
                    // Any other exception is swallowed without logging.
                    VOpenLog.e(TAG, "setExtraParamsJSON erro");
                } catch (Exception e) {
                }
            }
        }

        public void setFetchTimeout(int fetchTimeout) {
            this.fetchTimeout = fetchTimeout;
        }

        public void setFloorPrice(int floorPrice) {
            this.floorPrice = floorPrice;
        }

        public void setNativeExpressHegiht(int nativeExpressHegiht) {
            this.nativeExpressHegiht = nativeExpressHegiht;
        }

        public void setNativeExpressWidth(int nativeExpressWidth) {
            this.nativeExpressWidth = nativeExpressWidth;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setRpkGamePkgName(String rpkGamePkgName) {
            this.rpkGamePkgName = rpkGamePkgName;
        }

        public void setRpkGameVerCode(int rpkGameVerCode) {
            this.rpkGameVerCode = rpkGameVerCode;
        }

        public void setRpkPlatformVerCode(int rpkPlatformVerCode) {
            this.rpkPlatformVerCode = rpkPlatformVerCode;
        }

        public void setVideoPolicy(int videoPolicy) {
            this.videoPolicy = videoPolicy;
        }


    }
}
