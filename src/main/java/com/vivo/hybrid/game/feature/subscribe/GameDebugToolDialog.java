/*
 * Builds a debug dialog with two actions. One toggles a boolean flag stored under
 * key_debug_game_hanging in the default MMKV store and shows a toast for the new state. The other
 * requests an access token with client-credentials form fields and stores it in the
 * GameSubscribeTestTools singleton, then sends a fixed test template message whose params carry
 * that token. Both requests are encrypted and asynchronous, and they report results only to the
 * log. The dialog is dismissed right after the token request is started.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.msgcenter.MsgCenterUrls;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDebugToolDialog extends AbstractGameOsBuilder {

    private static String TAG = "GameDebugToolDialog";

    public GameDebugToolDialog(Context context) {
        super(context);
        // initBuilder inflates the layout into mView before wiring its click targets, so the
        // listeners exist as soon as the constructor returns.
        initBuilder();
    }

    private void initBuilder() {
        setTitleText("Debug工具");
        mView = LayoutInflater.from(getContext()).inflate(R.layout.game_debug_tools, null);
        setView(mView);
        initView();
    }

    private void initView() {
        mView.findViewById(R.id.game_debug_tool_v_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAccessToken();
                dismiss();
            }
        });
        mView.findViewById(R.id.game_debug_tool_game_hanging).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current flag with false as the default and writes its inverse; the
                // toast is chosen from the old value, so false before the click means debugging is
                // now on.
                boolean hangingDebug = MMKVUtils.getDefaultMMKV().getBoolean("key_debug_game_hanging", false);
                MMKVUtils.getDefaultMMKV().putBoolean("key_debug_game_hanging", !hangingDebug);
                if (!hangingDebug) {
                    ToastUtils.makeToast(mContext, "游戏挂架调试模式开启",
                            Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToast(mContext, "游戏挂架调试模式关闭",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getAccessToken(){
        Map<String, String> formBody = new HashMap<>();
        formBody.put("grant_type","client_credentials");
        formBody.put("client_id","YOUR_CLIENT_ID");
        formBody.put("client_secret","YOUR_CLIENT_SECRET");
        // Request type 1 with the form map as params; the transformer passes the raw body through
        // unchanged so the callback parses the JSON itself.
        HttpClientFactory.create(getContext()).setAddCommonParams(true)
                .setEncrypt(true).setDecrypt(true).setRequestType(1)
                .setParams(formBody).setUrl(MsgCenterUrls.OAUTH_TOKEN_URL)
                .setResultType(String.class)
                .setTransformer(new Transformer<String,String>() {
                    @Override
                    public String apply(String s) {
                        return s;
                    }
                }).setCallback(new SimpleRequestCallback<String>() {
                    @Override
                    public void onRequestFinish(String body) {
                        try {
                            String token = null;
                            // A null body is logged and ends the chain, so sendMessage runs only
                            // after a non-null body has been parsed and its token stored.
                            if (body != null) {
                                JSONObject jsonObj = new JSONObject(body);
                                // optString returns an empty string when access_token is absent,
                                // and that empty token is still stored and then used by
                                // sendMessage.
                                token = jsonObj.optString("access_token");
                                GameSubscribeTestTools.getInstance().setAccessToken(token);
                                sendMessage();
                            } else {
                                LogUtils.logDebug(TAG, "unsubscribe body is null");
                            }
                        } catch (Exception e) {
                            LogUtils.logDebug(TAG, "unsubscribe error : " + e);
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, String error) {
                        LogUtils.logWarning(TAG, "onFailure: " + error);
                    }
                }).execute();
    }

    /**
     * sendMessage reads the token from the singleton, so it must run after getAccessToken's
     * callback has stored it; called earlier, it would send whatever token was stored before.
     */
    private void sendMessage(){
        JSONObject obj = new JSONObject();
        try {


            // data maps each template field key to an object holding its display value and color,
            // and it is nested under the body's data key.
            JSONObject data = new JSONObject();

            // 设置各项文字以及颜色
            JSONObject item = new JSONObject();
            item.put("value","显示");
            item.put("color", "#123435");

            JSONObject item2 = new JSONObject();
            item2.put("value", "关键词测试一");
            item2.put("color", "#123435");
            data.put("thing1", item);
            data.put("thing2", item2);

            // The user ID list holds a single fixed entry.
            JSONArray userdIds = new JSONArray();
            userdIds.put("000");

            obj.put("scene", "aaa");
            obj.put("clientId", "YOUR_CLIENT_ID");
            obj.put("templateId", "0078ecfa90d44d119ab2c12c90794da3");
            obj.put("userId", userdIds);
            obj.put("skipType", 1);
            obj.put("skipUrl", "hap://app/com.example.quickapp/page?key=value");
            obj.put("color", "#123435");
            obj.put("data", data);

        } catch (Exception e) {
        }



        Map<String,String> headerParams = new HashMap<>();
        // The token goes into the params map under access-token; the body is the JSON object built
        // above, sent with the subscribe helper's media type.
        headerParams.put("access-token", GameSubscribeTestTools.getInstance().getAccessToken());
        HttpClientFactory.create(getContext()).setAddCommonParams(true)
                .setEncrypt(true).setDecrypt(true).setRequestType(1)
                .setParams(headerParams).setJsonBody(obj)
                .setUrlWithMediaType(MsgCenterUrls.SEND_TEMPLATE_URL,GameSubscribeHelper.MEDIA_TYPE)
                .setResultType(String.class)
                .setTransformer(new Transformer<String,String>() {
                    @Override
                    public String apply(String s) {
                        return s;
                    }
                }).setCallback(new SimpleRequestCallback<String>() {
                    @Override
                    public void onRequestFinish(String body) {
                        try {
                            // Only a null body is logged; a non-null response is accepted without
                            // inspection.
                            if (body == null) {
                                LogUtils.logDebug(TAG, "unsubscribe body is null");
                            }
                        } catch (Exception e) {
                            LogUtils.logDebug(TAG, "unsubscribe error : " + e);
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, String error) {
                        LogUtils.logWarning(TAG, "onFailure: " + error);
                    }
                }).execute();
    }
}
