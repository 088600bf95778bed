package org.brivirel.webviewfeature;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The system.card feature: the app's card on the negative screen (hiboard). checkCardState asks
 * the negative screen's card provider whether the card of the given cardId is on it (added
 * true/false); addCard answers success for a card that is there, else that cards are added on the
 * negative screen only. Without a negative screen both answer that the feature is not supported.
 */
public class HiboardCard extends WebFeatureExtension {
    private static final String TAG = "HiboardCard";
    private static final String ACTION_CHECK = "checkCardState";
    private static final String ACTION_ADD = "addCard";
    private static final Uri CARDS_URI = Uri.parse("content://com.vivo.hiboard/cards");

    @Override
    public String getFeatureName() {
        return "system.card";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (!ACTION_CHECK.equals(action) && !ACTION_ADD.equals(action)) {
            return Response2.NO_ACTION;
        }
        String cardId = request.getParams().optString("cardId");
        ContentResolver resolver = request.getApplicationContext().getContext().getContentResolver();
        Boolean added = isCardAdded(resolver, cardId);
        if (added == null) {
            return new Response2(Response2.CODE_NOT_SUPPORTED_FEATURE, "negative screen not available");
        }
        if (ACTION_CHECK.equals(action)) {
            JSONObject result = new JSONObject();
            result.put("added", added);
            return new Response2(result);
        }
        if (added) {
            return Response2.SUCCESS;
        }
        // the card is added on the negative screen itself; it opens no page for other apps
        return new Response2(Response2.CODE_NOT_SUPPORTED_FEATURE, "card can only be added on the negative screen");
    }

    /** Whether the card is on the negative screen; null when no negative screen answers. */
    private Boolean isCardAdded(ContentResolver resolver, String cardId) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CARDS_URI, null, "type=?", new String[] {cardId}, null);
            if (cursor == null) {
                return null;
            }
            return cursor.getCount() > 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "negative screen provider failed", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
