package com.vivo.pointsdk.core.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.bean.NotifyConfigBean;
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
 * Keeps the notify config (SDK switches, toast styles, mute rules): asks for it on start and
 * again when its valid period has passed, and hands it to the session.
 */
public class PointTaskManager {
    private static final String TAG = "PointTaskManager";
    // The code names no address for the notify config, so none is made up: the sender takes its
    // no-url path and the request ends in onFailure (code -1), which keeps the config it has.
    private static final String URL_NOTIFY_CONFIG = null;

    private final Context context;

    public PointTaskManager(Context context) {
        this.context = context;
    }

    public void start() {
        PointManager.getInstance().postToConfigThread(refreshTask);
    }

    private final Task refreshTask = new Task() {
        @Override
        public void execute() {
            requestConfig();
            PointManager.getInstance().postToConfigThreadDelayed(this,
                    PointManager.getInstance().getUiConfigValidPeriod());
        }
    };

    private void requestConfig() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("pkgName", context.getPackageName());
        HttpRequest sender = new RequestSender<NotifyConfigBean>(context);
        sender.send(URL_NOTIFY_CONFIG, params, new JsonParser<NotifyConfigBean>() {
            @Override
            public NotifyConfigBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                return new Gson().fromJson(jsonObject.toString(), NotifyConfigBean.class);
            }
        }, new HttpRequest.RequestCallback<NotifyConfigBean>() {
            @Override
            public void onSuccess(HttpResponse<NotifyConfigBean> response) {
                NotifyConfigBean config = response.getBody();
                if (config != null) {
                    PointManager.getInstance().getUserSession().setNotifyConfig(config);
                }
            }

            @Override
            public void onFailure(HttpResponse<NotifyConfigBean> response) {
                Logger.warn(TAG, "load notify config failed, code: " + response.getCode());
            }
        }, 0);
    }
}
