package com.vivo.card.hybridcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.card.sdk.utils.PackageInfoUtils;

/**
 * The caller's side of the platform's CardService: binds it, sends card messages to it, and hands
 * each result to the message's callback on the main thread; a message with no result within its
 * timeout is answered with -3.
 */
public class HybridCardManager {
    private static final String TAG = "HybridCardManager";
    public static final int CODE_TIMEOUT = -3;
    public static final int CODE_FAILED = -1;

    private static volatile HybridCardManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PendingMessage> waitingForService = new ArrayList<>();
    private MessageReceiver receiver;
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "card service connected");
            List<PendingMessage> messages;
            synchronized (HybridCardManager.this) {
                receiver = MessageReceiver.MessageReceiverStub.asInterface(service);
                binding = false;
                messages = new ArrayList<>(waitingForService);
                waitingForService.clear();
            }
            for (PendingMessage pending : messages) {
                deliver(pending);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "card service disconnected");
            synchronized (HybridCardManager.this) {
                receiver = null;
                binding = false;
            }
        }
    };

    private HybridCardManager(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static HybridCardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HybridCardManager.class) {
                if (instance == null) {
                    instance = new HybridCardManager(context);
                }
            }
        }
        return instance;
    }

    /** Binds the card service ahead of the first message. */
    public synchronized void preload() {
        if (receiver == null) {
            bind();
        }
    }

    /** Sends a message; its result, or -3 after its timeout, goes to the callback. */
    public void send(CardMessage message, CardCallback callback) {
        PendingMessage pending = new PendingMessage(message, callback);
        mainHandler.postDelayed(pending, message.getTimeoutMillis());
        synchronized (this) {
            if (receiver == null) {
                waitingForService.add(pending);
                bind();
                return;
            }
        }
        deliver(pending);
    }

    /** A result from the service for one message's stub. */
    public void sendResult(final int code, final String extra, final CardCallbackStub stub) {
        if (!(stub instanceof PendingMessage.ResultStub)) {
            Logger.warn(TAG, "result for an unknown callback, code = " + code);
            return;
        }
        final PendingMessage pending = ((PendingMessage.ResultStub) stub).pending;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending.finish(code, extra);
            }
        });
    }

    public synchronized void unbind() {
        if (receiver != null || binding) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "unbind: service not bound");
            }
        }
        receiver = null;
        binding = false;
    }

    /** Unbinds and answers every message still waiting for the service as failed. */
    public void destroy() {
        List<PendingMessage> messages;
        synchronized (this) {
            unbind();
            messages = new ArrayList<>(waitingForService);
            waitingForService.clear();
        }
        for (PendingMessage pending : messages) {
            pending.finish(CODE_FAILED, "card service released");
        }
    }

    public void release() {
        destroy();
    }

    private void bind() {
        if (binding) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(PackageInfoUtils.getPlatformPackageName(), CardService.class.getName());
        try {
            binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.error(TAG, "bind card service failed", e);
            binding = false;
        }
        if (!binding) {
            Logger.error(TAG, "card service not found");
        }
    }

    private void deliver(PendingMessage pending) {
        MessageReceiver current;
        synchronized (this) {
            current = receiver;
        }
        try {
            current.receiveMessage(pending.message, pending.stub);
        } catch (RemoteException | RuntimeException e) {
            Logger.error(TAG, "send message failed: " + pending.message, e);
            pending.finish(CODE_FAILED, "send message failed");
        }
    }

    private class PendingMessage implements Runnable {
        final CardMessage message;
        final CardCallback callback;
        final ResultStub stub;
        private boolean finished;

        PendingMessage(CardMessage message, CardCallback callback) {
            this.message = message;
            this.callback = callback;
            this.stub = new ResultStub(context, this);
        }

        /** The timeout. */
        @Override
        public void run() {
            synchronized (HybridCardManager.this) {
                waitingForService.remove(this);
            }
            finish(CODE_TIMEOUT, "timeout");
        }

        void finish(int code, String body) {
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
            }
            mainHandler.removeCallbacks(this);
            if (callback != null) {
                callback.callback(code, body);
            }
        }

        class ResultStub extends CardCallbackStub {
            final PendingMessage pending;

            ResultStub(Context context, PendingMessage pending) {
                super(context);
                this.pending = pending;
            }

            @Override
            public void callback(int code, String body) {
                pending.finish(code, body);
            }
        }
    }
}
