package org.brivirel.vcard.features.channel.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.features.channel.listener.ChannelListener;
import org.brivirel.vcard.features.channel.signature.SignatureChecker;

/**
 * A card's channel to a native app. open checks with SignatureChecker that the app is installed
 * and signed as the card expects (else the listener's onFail), then binds the app's service that
 * answers ACTION and speaks to it by Messenger: the service gets MSG_OPEN {package: the card's}
 * first, then MSG_MESSAGE {code, data} and MSG_CLOSE {code, reason}, each with replyTo the card's
 * messenger, to which the app sends its own MSG_MESSAGE and MSG_CLOSE.
 */
public class ChannelConnection implements ServiceConnection {
    public static final String ACTION = "hap.io.MessageChannel";
    public static final int MSG_OPEN = 0;
    public static final int MSG_MESSAGE = 1;
    public static final int MSG_CLOSE = 2;
    public static final int CODE_NOT_INSTALLED = 1000;
    public static final int CODE_SIGNATURE_MISMATCH = 1001;
    public static final int CODE_NO_SERVICE = 1002;
    public static final int CODE_DISCONNECTED = 1003;
    private static final String TAG = "ChannelConnection";

    private final Context context;
    private final String cardPackage;
    private final SignatureChecker checker;
    private final ChannelListener listener;
    private final Messenger receiver;
    private Messenger sender;
    private boolean bound;

    public ChannelConnection(Context context, String cardPackage, SignatureChecker checker,
            ChannelListener listener) {
        this.context = context;
        this.cardPackage = cardPackage;
        this.checker = checker;
        this.listener = listener;
        this.receiver = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onReceive(msg);
            }
        });
    }

    public void open() {
        if (!checker.isInstalled()) {
            listener.onFail(this, CODE_NOT_INSTALLED, checker.packageName + " is not installed");
            return;
        }
        if (!checker.verifySignatures()) {
            listener.onFail(this, CODE_SIGNATURE_MISMATCH, "signature of " + checker.packageName
                    + " does not match");
            return;
        }
        Intent intent = new Intent(ACTION).setPackage(checker.packageName);
        boolean opened;
        synchronized (this) {
            opened = bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        if (!opened) {
            context.unbindService(this);
            listener.onFail(this, CODE_NO_SERVICE, checker.packageName + " has no channel service");
        }
    }

    /** False when the channel is not open. */
    public boolean send(ChannelMessage message) {
        return post(MSG_MESSAGE, message.toBundle());
    }

    public void close(int code, String reason) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("reason", reason);
        post(MSG_CLOSE, bundle);
        if (release()) {
            listener.onClose(this, code, reason);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
            sender = new Messenger(service);
        }
        Bundle bundle = new Bundle();
        bundle.putString("package", cardPackage);
        post(MSG_OPEN, bundle);
        listener.onOpen(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // the app's process went away
        if (release()) {
            listener.onClose(this, CODE_DISCONNECTED, checker.packageName + " disconnected");
        }
    }

    private synchronized boolean post(int what, Bundle data) {
        if (sender == null) {
            return false;
        }
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = receiver;
        try {
            sender.send(message);
            return true;
        } catch (RemoteException e) {
            CardLogger.e(TAG, "fail to send to " + checker.packageName, e);
            return false;
        }
    }

    /** Unbinds the app's service; false when it was bound no more. */
    private synchronized boolean release() {
        if (!bound) {
            return false;
        }
        bound = false;
        sender = null;
        context.unbindService(this);
        return true;
    }

    private void onReceive(Message msg) {
        synchronized (this) {
            if (!bound) {
                return;
            }
        }
        Bundle data = msg.getData();
        if (msg.what == MSG_MESSAGE) {
            listener.onMessage(this, ChannelMessage.fromBundle(data));
        } else if (msg.what == MSG_CLOSE && release()) {
            listener.onClose(this, data.getInt("code"), data.getString("reason"));
        }
    }
}
