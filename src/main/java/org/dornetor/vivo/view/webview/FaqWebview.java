/*
 * Specialises the base web view for FAQ pages. It stamps the game and app identity into the base
 * cookies and treats every domain as whitelisted, so SSL errors show the ignorable page and
 * proceed once a page has ignored one. The setters should be called before cookies are built.
 */
package org.dornetor.vivo.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.HashMap;

/**
 * 常见问题Webview
 *
 */
public class FaqWebview extends BaseWebview {

    private static final String TAG = "FaqWebView";

    private String mPkgName;
    private String mRpkName;
    private String mRpkVersion;

    public FaqWebview(Context context) {
        super(context);
    }

    public FaqWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaqWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setRpkName(String name) {
        this.mRpkName = name;
    }

    public void setRpkVersion(String version) {
        this.mRpkVersion = version;
    }

    /**
     * Runs the bridge's back logic as if the page asked for it: registered script callbacks first,
     * otherwise history back. The two string arguments are not used by that logic.
     */
    public void webBackPress() {
        if (mCommonJsBridge != null) {
            mCommonJsBridge.webBackPress("backPress", "callback");
        }
    }

    @Override
    protected HashMap<String, String> resetBaseCookies(HashMap<String, String> baseCookies) {
        if (null == baseCookies) {
            return new HashMap<String, String>(0);
        }
        // With name "demo" and package "com.x" this gives "demo | com.x"; unset fields turn into
        // the text "null".
        String packageValue = mRpkName + " | " + mPkgName;
        baseCookies.put("vvc_game", packageValue);
        baseCookies.put("vvc_game_version", mRpkVersion);
        baseCookies.put("vvc_app_version", PackageUtils2.getAppVersionName(getContext()));
        baseCookies.put("vvc_an", String.valueOf(SystemPropertiesUtils.getOsVersion()));
        return baseCookies;
    }

    @Override
    protected boolean isDomainInWhitelist(String domain) {
        // Every host counts as whitelisted, so every main-frame SSL error shows the ignorable
        // page.
        return true;
    }
}
