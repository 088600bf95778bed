package org.brivirel.webviewfeature.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.features.Network;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system.network" feature of the web-view runtime: getNetworkType answers the active
 * network's type ("none", "2g" ... "wifi", "others", worked out as the quick-app Network feature
 * does), and each onNetworkStatusChange listener is told the type and whether a network is
 * connected on every connectivity change.
 */
public class NetworkFeature extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.network";
    protected static final String ACTION_GET_NETWORK_TYPE = "getNetworkType";
    protected static final String ACTION_ON_NETWORK_STATUS_CHANGE = "onNetworkStatusChange";
    protected static final String RESULT_NETWORK_TYPE = "networkType";
    protected static final String RESULT_IS_CONNECTED = "isConnected";

    private final TypeReader mTypeReader = new TypeReader();
    private final List<Callback2> mListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver mReceiver;
    private Context mReceiverContext;

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        Context context = request.getSource().getContext();
        String action = request.getAction();
        if (ACTION_GET_NETWORK_TYPE.equals(action)) {
            JSONObject result = new JSONObject();
            result.put(RESULT_NETWORK_TYPE, mTypeReader.read(context).getString("type"));
            return new Response2(result);
        }
        if (ACTION_ON_NETWORK_STATUS_CHANGE.equals(action)) {
            mListeners.add(request.getCallback());
            register(context.getApplicationContext());
            return null;
        }
        return super.invokeInner(request);
    }

    private synchronized void register(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiverContext = context;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyListeners(context);
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void notifyListeners(Context context) {
        try {
            String type = mTypeReader.read(context).getString("type");
            JSONObject result = new JSONObject();
            result.put(RESULT_IS_CONNECTED, !"none".equals(type));
            result.put(RESULT_NETWORK_TYPE, type);
            for (Callback2 listener : mListeners) {
                listener.callback(new Response2(result));
            }
        } catch (JSONException e) {
            android.util.Log.e(FEATURE_NAME, "network status not read", e);
        }
    }

    @Override
    public synchronized void dispose(boolean forExitApp) {
        if (mReceiver != null) {
            mReceiverContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mListeners.clear();
    }

    /** The quick-app Network feature's reading of the network type. */
    private static class TypeReader extends Network {
        JSONObject read(Context context) throws JSONException {
            return getType(context);
        }
    }
}
