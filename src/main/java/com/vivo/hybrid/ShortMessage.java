/*
 * Serves three bridge actions for SMS access. readSafely answers one request with the newest
 * recent inbox message that contains a hash of the caller's package and signing key. subscribe and
 * unsubscribe let one hard-coded package receive each new matching message. For readSafely, an
 * SmsWaiter is built, platform and then system SMS permissions are requested, and on success
 * start() queries both inbox providers once, then keeps re-querying from a content observer until
 * a match, the timeout or host destruction. Both paths share querySms and getAppHash, and their
 * observers and timer run on the main-thread handler.
 */
package com.vivo.hybrid;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

import com.vivo.hybrid.log.Logger;
import org.brivirel.bridge.RunningApp;
import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.c.PlatformPermissions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles readSafely, subscribe and unsubscribe itself and passes every other action to the base
 * feature.
 */
public class ShortMessage extends org.brivirel.features.ShortMessage {

    /**
     * The most recent readSafely request. Each SmsWaiter keeps the request passed to its
     * constructor.
     */
    private Request request;
    /**
     * The timeout task and every content observer in this class post to this main-looper handler,
     * so timeouts, onChange calls and the reads they trigger all run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    protected Response invokeRequest(Request request) throws Exception {
        String action = request.action();
        if ("readSafely".equals(action)) {
            readSafely(request);
        } else if ("subscribe".equals(action)) {
            handleSubscribe(request);
        } else if ("unsubscribe".equals(action)) {
            handleUnsubscribe(request);
        } else {
            return super.invokeRequest(request);
        }

        // The three handled actions return null because their results go through
        // request.callback(); the Response values from handleSubscribe and handleUnsubscribe are
        // dropped here.
        return null;
    }

    @Override
    protected void readSafely(Request request) throws JSONException {
        // Records the latest request; the SmsWaiter below keeps its own.
        this.request = request;
        JSONObject params = request.jsonParams();
        // 60000 ms, that is 60 seconds, is used both when there are no params and when params has
        // no "timeout" key.
        long timeout = 60000L;
        if (params != null) {
            timeout = params.optLong("timeout", 60000L);
        }

        // Zero passes this check: start() then arms no timer, reads once and answers an error if
        // nothing matches.
        if (timeout < 0) {
            request.callback().answer(new Response(Response.CODE_ILLEGAL_ARGUMENT, "timeout must >0"));
            return;
        }

        final String appHash = getAppHash(request.hybridManager().getActivity(), request.installedAppContext().packageName());
        // getAppHash returns null when no signature is cached for the package or SHA-256 is
        // unavailable.
        if (TextUtils.isEmpty(appHash)) {
            request.callback().answer(new Response(Response.CODE_GENERIC_ERROR, "Fail to get app hash"));
            return;
        }

        // Building the waiter already registers its content observers and lifecycle listener
        // before any permission is asked. This is why every denial or rejection path below calls
        // waiter.stop().
        final SmsWaiter waiter = new SmsWaiter(request, timeout, appHash);

        // Order matters: requestSystemPermission keeps only the first entry through Arrays.copyOf,
        // so READ_SMS must stay at index 0.
        String[] permissions = new String[]{Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS};
        PlatformPermissions.getInstance()
                .request(
                        request.view().getHybridManager(),
                        permissions,
                        new org.brivirel.bridge.c.AppPermissionListener() {
                            @Override
                            public void onRefused(RunningApp application, String[] grantedPermissions) {
                                // Even in the refusal callback, the read still starts when the
                                // first granted entry is READ_SMS, so a refusal of RECEIVE_SMS
                                // alone does not block it.
                                if ((grantedPermissions != null
                                        && grantedPermissions.length > 0
                                        && Manifest.permission.READ_SMS.equals(grantedPermissions[0]))) {
                                    waiter.start();
                                } else {
                                    request.callback()
                                            .answer(
                                                    new Response(
                                                            Response.CODE_USER_DENIED,
                                                            "permission not granted!"));
                                    waiter.stop();
                                }
                            }

                            @Override
                            public void onAccepted(RunningApp application, String[] grantedPermissions, boolean granted) {
                                // With granted true the read starts at once; otherwise a
                                // system-level prompt is queued on a background executor.
                                if (granted) {
                                    waiter.start();
                                } else {
                                    // Ask for the system permission off the main thread
                                    try {
                                        org.brivirel.common.b.PlatformExecutors.background()
                                                .post(
                                                        () ->
                                                                requestSystemPermission(
                                                                        application,
                                                                        permissions,
                                                                        waiter,
                                                                        request));
                                    } catch (RejectedExecutionException e) {
                                        // If the executor refuses the task, the caller gets a
                                        // too-many-requests answer and the waiter is stopped so
                                        // its observers and listener do not stay registered.
                                        Logger.warn("ShortMessage",
                                                "reject task because : " + e.getMessage());
                                        request.callback()
                                                .answer(new Response(Response.CODE_TOO_MANY_REQUEST,
                                                        "task execution rejected!"));
                                        waiter.stop();
                                    }
                                }
                            }

                            // Asks only for READ_SMS, the first entry. When it is granted, the
                            // full array, RECEIVE_SMS included, is passed to recordGranted with
                            // application.getInstalledAppContext().packageName(). Denial is answered with 201 by the other
                            // override.
                            private void requestSystemPermission(
                                    RunningApp application,
                                    String[] permissions,
                                    SmsWaiter waiter,
                                    Request request) {
                                org.brivirel.bridge.c.SystemPermissions.getInstance()
                                        .request(
                                                application,
                                                Arrays.copyOf(permissions, 1),
                                                new org.brivirel.bridge.c.AppPermissionListener() {
                                                    @Override
                                                    public void onAccepted(
                                                            RunningApp application, String[] grantedPermissions,
                                                            boolean granted) {
                                                        // recordGranted is called only on a grant, but the
                                                        // waiter starts in onAccepted either way.
                                                        if (granted) {
                                                            org.brivirel.bridge.c.SystemPermissions.getInstance()
                                                                    .recordGranted(application.getInstalledAppContext().packageName(),
                                                                            permissions);
                                                        }
                                                        waiter.start();
                                                    }

                                                    @Override
                                                    public void onRefused(
                                                            RunningApp application, String[] deniedPermissions) {
                                                        request.callback()
                                                                .answer(
                                                                        new Response(
                                                                                Response.CODE_USER_DENIED,
                                                                                "permission not granted!"));
                                                        waiter.stop();
                                                    }
                                                },
                                                org.brivirel.bridge.PermissionPrompt.Mode.EVERY_TIME);
                            }
                        },
                        org.brivirel.bridge.PermissionPrompt.Mode.EVERY_TIME);
    }

    /**
     * Only org.hap.govaffairs may subscribe; any other caller gets Response.NO_ACTION both through
     * request.callback() and as the return value.
     */
    private Response handleSubscribe(Request request) throws JSONException {
        // The same package check guards unsubscribe, so only that package can add or remove the
        // subscription.
        if (!"org.hap.govaffairs".equals(request.installedAppContext().packageName())) {
            request.callback().answer(Response.NO_ACTION);
            return Response.NO_ACTION;
        }
        // The subscription is stored under the key "subscribeSMS", the same key handleUnsubscribe
        // removes; no answer is sent here, so the subscriber's first answer is its first message.
        SmsSubscription smsSubscription = new SmsSubscription(request, "subscribeSMS");
        putCallbackContext(smsSubscription);
        return Response.SUCCESS;
    }

    private Response handleUnsubscribe(Request request) {
        if (!"org.hap.govaffairs".equals(request.installedAppContext().packageName())) {
            request.callback().answer(Response.NO_ACTION);
            return Response.NO_ACTION;
        }
        removeCallbackContext("subscribeSMS");
        request.callback().answer(Response.SUCCESS);
        return Response.SUCCESS;
    }

    /**
     * One readSafely call: reads at once, then re-reads on every SMS provider change until a
     * match, the timeout or lifecycleListener.onHostDestroy(). Every one of these ends in stop().
     */
    protected class SmsWaiter {
        /**
         * A value of 0 means no timer and a single read in start(); any positive value is the wait
         * in milliseconds.
         */
        private final long timeoutMillis;
        private final String appHash;
        private final Request request;
        private ContentObserver observer;

        private final SimpleHostLifecycleListener lifecycleListener;
        /**
         * The same Runnable instance is posted in start() and removed in start() and stop(), so
         * removeCallbacks can find it.
         */
        private final Runnable timeoutTask =
                new Runnable() {
                    @Override
                    public void run() {
                        finish(new Response(Response.CODE_TIMEOUT, "timeout"));
                    }
                };

        public SmsWaiter(Request request, long timeoutMillis, String appHash) {
            this.timeoutMillis = timeoutMillis;
            this.appHash = appHash;
            this.request = request;

            // On host destruction the waiter only stops, so the request gets no answer.
            lifecycleListener =
                    new SimpleHostLifecycleListener() {
                        @Override
                        public void onHostDestroy() {
                            stop();
                            super.onHostDestroy();
                        }
                    };

            registerObservers(request.hybridManager().getActivity());
            request.hybridManager().register(lifecycleListener);
        }

        public void start() {
            // Removing first keeps a second start() call from leaving two timers pending.
            mainHandler.removeCallbacks(timeoutTask);
            if (timeoutMillis > 0) {
                mainHandler.postDelayed(timeoutTask, timeoutMillis);
            }

            Context context = request.hybridManager().getActivity();
            // The standard inbox is searched on its body column first; the extended provider's
            // inbox is searched on its content column only when the first search found nothing.
            boolean hasSms = readFirstSms(context, "content://sms/inbox", "body", "body");
            if (!hasSms) {
                Logger.info("ShortMessage", "read SOIP Sms");
                hasSms = readFirstSms(context, "content://com.vivo.mms.extendsmsprovider/inbox", "content", "content");
            }

            // With a positive timeout, finding nothing is not an error: the observer or the
            // timeout task ends the request later.
            if (timeoutMillis == 0 && !hasSms) {
                finish(new Response(Response.CODE_GENERIC_ERROR, "no matching SMS"));
            }
        }

        /**
         * Stops without answering; paths that must answer go through finish(), which calls this
         * after answering.
         */
        void stop() {
            mainHandler.removeCallbacks(timeoutTask);
            request.hybridManager().unregister(lifecycleListener);
            unregisterObserver(request.hybridManager().getActivity());
        }

        /**
         * The dateColumn argument is used as the LIKE column in querySms, and every caller passes
         * the message-text column there, so the hash is matched against the message body.
         */
        private boolean readFirstSms(Context context, String url, String contentColumn, String dateColumn) {
            boolean hasSms = false;
            Request currentRequest = request;
            if (currentRequest == null) {
                Logger.error("ShortMessage", "request is null");
                return hasSms;
            }
            Cursor cursor =
                    querySms(request, appHash, url, contentColumn, dateColumn);

            try {
                // The query sorts by date descending, so moveToNext lands on the newest matching
                // row; getString(0) is the text column because the projection lists it first.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    // notifyMessage answers and stops the waiter, so the first match ends the
                    // request.
                    notifyMessage(cursor.getString(0));
                    cursor.close();
                    hasSms = true;
                }
            } catch (Exception e) {
                // A failed read is logged and counted as no match.
                Logger.exception("ShortMessage", "Fail to read SMS " + contentColumn, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return hasSms;
        }

        private void registerObservers(Context context) {
            if (observer == null) {
                observer =
                        new ContentObserver(mainHandler) {
                            @Override
                            public void onChange(boolean b, Uri uri) {
                                super.onChange(b, uri);
                                Logger.info("ShortMessage", "ContentObserver onChange");
                                if ("content://com.vivo.mms.extendsmsprovider/inbox".equals(uri.toString())) {
                                    readFirstSms(context, "content://com.vivo.mms.extendsmsprovider/inbox", "content", "content");
                                } else {
                                    readFirstSms(context, "content://sms/inbox", "body", "body");
                                }
                            }
                        };
            }
            try {
                context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
            } catch (Exception e) {
                Logger.exception("ShortMessage", "get sms fail", e);
            }

            try {
                context.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.mms.extendsmsprovider/inbox"), true, observer);
            } catch (Exception e) {
                Logger.exception("ShortMessage", "get sms fail", e);
            }
        }

        private void unregisterObserver(Context context) {
            // One call removes the observer from both URIs it was registered for.
            context.getContentResolver().unregisterContentObserver(observer);
        }


        void finish(Response response) {
            request.callback().answer(response);
            stop();
        }

        void notifyMessage(String message) {
            // A successful answer is a JSON object with the message text under "message".
            JSONObject object = new JSONObject();
            try {
                object.put("message", message);
                finish(new Response(object));
            } catch (JSONException e) {
                finish(org.brivirel.bridge.PermissionPrompt.errorResponse(request, e));
            }
        }
    }

    /**
     * Example: for a package named a.b, the digest covers the UTF-8 bytes of "a.b " followed by
     * the Base64-decoded signature bytes; the 32-byte SHA-256 result encodes to 43 Base64
     * characters without padding, and the first 11 are returned.
     */
    private String getAppHash(Context context, String appId) {
        String key = org.brivirel.cache.PackageCache.getInstance(context).readSignature(appId);
        if (key == null) {
            return null;
        }

        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((appId + " ").getBytes(Charset.forName("UTF-8")));
            digest.update(keyBytes);
            byte[] hashBytes = digest.digest();

            // NO_WRAP keeps the encoding on one line, so substring(0, 11) never includes a line
            // break.
            return Base64.encodeToString(hashBytes, Base64.NO_PADDING | Base64.NO_WRAP)
                    .substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            Logger.exception("ShortMessage", "getAppHash", e);
            return null;
        }
    }

    /**
     * Returns null when the query throws; otherwise the caller owns the cursor and must close it.
     */
    public Cursor querySms(Request request, String appHash, String url, String contentColumn, String dateColumn) {

        Cursor cursor = null;
        String filter = appHash;
        Uri uri = Uri.parse(url);
        // The text column comes first so that readers can take it with getString(0).
        String[] projection = new String[]{contentColumn, "date"};
        // The two placeholders are bound in order from values: the LIKE pattern, then the earliest
        // accepted date.
        String select = dateColumn + " LIKE ? AND date>?";
        // 300000 ms is a five-minute window, so older messages are never matched.
        long after = System.currentTimeMillis() - 300000L;
        // For the one hard-coded package, a "contentFlag" parameter replaces the hash as the
        // search text, and the window shrinks to 180000 ms, that is three minutes.
        if ("org.hap.govaffairs".equals(request.installedAppContext().packageName())) {
            JSONObject params;
            try {
                params = request.jsonParams();
                if (params != null && params.has("contentFlag")) {
                    filter = params.optString("contentFlag");
                }
            } catch (JSONException e) {
                Logger.exception("ShortMessage", "Fail to read SMS ", e);
            }
            after = System.currentTimeMillis() - 180000L;
        }

        // Example: with filter X and the five-minute window, the bound values are "%X%", matching
        // any text that contains X, and the current time minus 300000 as a decimal string.
        String[] values = new String[]{"%" + filter + "%", String.valueOf(after)};

        try {
            cursor =
                    request.installedAppContext()
                            .context()
                            .getContentResolver()
                            .query(
                                    uri,
                                    projection,
                                    select,
                                    values, // Selection args
                                    "date DESC");
        } catch (Exception e) {
            // Query failures, such as a SecurityException when SMS permission is missing, are
            // logged and leave the cursor null.
            Logger.exception("ShortMessage", "Fail to read SMS " + contentColumn, e);
        }
        return cursor;
    }


    /**
     * Long-lived subscription: each change to either inbox re-queries the newest matching message
     * and sends it to the subscriber when it differs from the last one sent.
     */
    private class SmsSubscription extends org.brivirel.bridge.ActionCallbackContext {
        /**
         * Starts empty and holds the last message sent, so repeated onChange calls for the same
         * SMS send it only once.
         */
        private String lastMessage = "";
        private Request request;
        private Context context;
        private SimpleHostLifecycleListener lifecycleListener;
        private ContentObserver observer;


        public SmsSubscription(Request request, String event) {
            super(ShortMessage.this, event, request, false);
            this.request = request;
            // Reads and observers use the installed app's context, whereas SmsWaiter uses the host
            // activity.
            this.context = request.installedAppContext().context();
            lifecycleListener =
                    new SimpleHostLifecycleListener() {
                        @Override
                        public void onHostDestroy() {
                            // On host destruction, unregister() removes both the content observer
                            // and this lifecycle listener.
                            super.onHostDestroy();
                            unregister();
                        }
                    };
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Logger.info("ShortMessage", "SubscribeCallbackContext onCreate");
            // Created here rather than in the constructor; unregister() removes this instance.
            observer =
                    new ContentObserver(mainHandler) {
                        @Override
                        public void onChange(boolean b, Uri uri) {
                            super.onChange(b, uri);
                            Logger.info("ShortMessage", "subscribe ContentObserver onChange");
                            String message;
                            if ("content://com.vivo.mms.extendsmsprovider/inbox".equals(uri.toString())) {
                                message = queryLatestSms(request, "content://com.vivo.mms.extendsmsprovider/inbox", "content", "content");
                            } else {
                                message = queryLatestSms(request, "content://sms/inbox", "body", "body");
                            }

                            // Null or empty results, and a repeat of the message just sent, are
                            // skipped; lastMessage is updated only after a send.
                            if (!TextUtils.isEmpty(message) && !message.equals(lastMessage)) {
                                // Sends the text with result code 0; it comes back through
                                // callback() below.
                                ShortMessage.this.runCallbackContext(SmsSubscription.this.getAction(), 0, message);
                                lastMessage = message;
                            }
                        }
                    };

            try {
                context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
            } catch (Exception e) {
                Logger.exception("ShortMessage", "get sms fail", e);
            }

            try {
                context.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.mms.extendsmsprovider/inbox"), true, observer);
            } catch (Exception e) {
                Logger.exception("ShortMessage", "get sms fail", e);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregister();
        }

        @Override
        public void callback(int resultCode, Object resultData) {
            // resultData must be the String passed from onChange; each message answers the
            // original subscribe request as a JSON object with the text under "message", so the
            // subscriber gets every new message through the same callback.
            String message = (String) resultData;
            JSONObject object = new JSONObject();
            try {
                object.put("message", message);
                request.callback().answer(new Response(object));
            } catch (JSONException e) {
                Logger.exception("ShortMessage", "sms callback fail", e);
            }
        }

        public void unregister() {
            context.getContentResolver().unregisterContentObserver(observer);
            request.hybridManager().unregister(lifecycleListener);
        }

        private String queryLatestSms(Request request, String url, String contentColumn, String dateColumn) {
            Context context = request.installedAppContext().context();
            // The hash is worked out again on every change instead of being cached.
            String appHash = getAppHash(context, request.installedAppContext().packageName());
            String message = null;
            Cursor cursor = querySms(request, appHash, url, contentColumn, dateColumn);

            try {
                // Same newest-row logic as readFirstSms, but the text is returned instead of
                // ending a request.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    message = cursor.getString(0);
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.exception("ShortMessage", "Fail to read SMS " + contentColumn, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return message;
        }
    }
}
