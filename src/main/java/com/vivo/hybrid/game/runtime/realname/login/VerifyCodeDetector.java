/*
 * Watches the SMS provider and pulls a verification code from the newest inbox message. start
 * registers a ContentObserver, and each change reads the newest inbox body on a worker thread. If
 * that body contains both keyword strings, its first run of four or more digits is handed to the
 * callback on the UI thread, and the observer unregisters itself. stopIfRunning detaches early,
 * and mIsRunning blocks double registration and drops late results.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyCodeDetector {

    private static final String TAG = "VerifyCode-VerifyCodeDetector";

    /**
     * At least four consecutive digits; the first match wins, so "code 482913" yields "482913".
     */
    private static final String VERIFY_CODE_REGEX = "\\d{4,}";

    private static final String SMS_DETECT_URI = "content://sms";

    private static final String SMS_INBOX_URI = "content://sms/inbox";

    private static final String SMS_CONTENT_COLUMN = "body";

    private static final String SMS_QUERY_ORDER = "date desc";

    private Pattern mPattern;

    private Context mContext;

    private Callback<String, Void> mCallback;

    private boolean mIsRunning;

    /**
     * If the pattern fails to compile, mPattern stays null and both start and stopIfRunning do
     * nothing.
     */
    public VerifyCodeDetector(Context context) {
        mContext = context;
        try {
            mPattern = Pattern.compile(VERIFY_CODE_REGEX);
        } catch (Exception e) {
            LogUtils.logError(TAG, "init exception", e);
        }
    }

    public void start(Callback<String, Void> callback) {
        if (callback == null || mPattern == null) {
            return;
        }
        // A second start while running is ignored and the first callback is kept.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mCallback = callback;
        try {
            // Descendant URIs are watched as well, so an inbox change also triggers. A failed
            // registration is ignored and mIsRunning stays true.
            mContext.getContentResolver().registerContentObserver(Uri.parse(SMS_DETECT_URI), true, mSmsObserver);
        } catch (Exception e) {
            // ignore
        }
    }

    public void stopIfRunning() {
        if (mPattern == null) {
            return;
        }
        if (!mIsRunning) {
            return;
        }
        mIsRunning = false;
        mCallback = null;
        try {
            mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The Handler binds to the looper of the thread that constructs the detector, so onChange is
     * delivered there.
     */
    private ContentObserver mSmsObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Queries the provider on a worker thread rather than on the observer's thread.
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    String code = readSmsCode();
                    if (!TextUtils.isEmpty(code)) {
                        callbackResult(code);
                        LogUtils.logInfo(TAG, "parse code success");
                    } else {
                        LogUtils.logWtf(TAG, "parse code failure!");
                    }
                }
            });
        }
    };

    private void callbackResult(final String code) {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops results after a stop or after a code has already been delivered. The
                // observer is unregistered before the callback, so each start yields at most one
                // code.
                if (!mIsRunning) {
                    return;
                }
                mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
                mIsRunning = false;
                if (mCallback != null) {
                    mCallback.onCallback(code);
                }
            }
        });
    }

    private String readSmsCode() {
        String code = null;
        Cursor cursor = null;
        try {
            final String[] projection = new String[]{SMS_CONTENT_COLUMN};
            cursor = mContext.getContentResolver().query(Uri.parse(SMS_INBOX_URI)
                    , projection, null, null, SMS_QUERY_ORDER);
            // Sorted by date, newest first, so the first row is the latest inbox message.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String msgBody = cursor.getString(0);
                LogUtils.logWarning(TAG, "onChange(), get first msg");
                String verifyCode = mContext.getString(R.string.vivo_msg_verify_code);
                String verifyCodeKeyword = mContext.getString(R.string.vivo_msg_verify_code_keyword);
                // Both localized strings must appear in the body; otherwise no code is extracted
                // and null is returned.
                if (!TextUtils.isEmpty(msgBody) && msgBody.contains(verifyCode) && msgBody.contains(verifyCodeKeyword)) {
                    if (mPattern != null) {
                        Matcher matcher = mPattern.matcher(msgBody);
                        if (matcher.find()) {
                            code = matcher.group();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Query failures, such as a missing SMS read permission, are logged and give null.
            LogUtils.logDebug(TAG, "onChange error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return code;
    }

    public interface Callback<T, R> {
        /**
         * The return value is ignored by callbackResult.
         */
        R onCallback(T code);
    }
}
