package com.vivo.pointsdk.core.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.Task;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Keeps the action config of the signed-in user: asks for it on start and again every action
 * refresh interval (minutes), and hands each new config to the session and the config listeners.
 */
public class EventManager {
    private static final String TAG = "EventManager";
    // The code names no address for the action config, so none is made up: the sender takes its
    // no-url path and the request ends in onFailure (code -1), which keeps the config it has.
    private static final String URL_ACTION_CONFIG = null;

    private final Context context;

    public EventManager(Context context) {
        this.context = context;
    }

    public void start() {
        PointManager.getInstance().postToConfigThread(refreshTask);
    }

    private final Task refreshTask = new Task() {
        @Override
        public void execute() {
            PointManager manager = PointManager.getInstance();
            if (manager.getUserSession().hasLogin()) {
                requestConfig();
            } else {
                Logger.info(TAG, "no user login, skip loading action config.");
            }
            manager.postToConfigThreadDelayed(this, manager.getActionRefreshInterval() * 60L * 1000L);
        }
    };

    private void requestConfig() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("openid", PointManager.getInstance().getOpenId());
        params.put("token", PointManager.getInstance().getAccessToken());
        params.put("pkgName", context.getPackageName());
        HttpRequest sender = new RequestSender<ActionConfigBean>(context);
        sender.send(URL_ACTION_CONFIG, params, new JsonParser<ActionConfigBean>() {
            @Override
            public ActionConfigBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                return new Gson().fromJson(jsonObject.toString(), ActionConfigBean.class);
            }
        }, new HttpRequest.RequestCallback<ActionConfigBean>() {
            @Override
            public void onSuccess(HttpResponse<ActionConfigBean> response) {
                ActionConfigBean config = response.getBody();
                if (config == null) {
                    return;
                }
                PointManager.getInstance().getUserSession().setActionConfig(config);
                PointManager.getInstance().onActionConfigRefresh(config);
            }

            @Override
            public void onFailure(HttpResponse<ActionConfigBean> response) {
                Logger.warn(TAG, "load action config failed, code: " + response.getCode());
            }
        }, 0);
    }
}
