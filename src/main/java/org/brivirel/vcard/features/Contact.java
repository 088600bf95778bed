package org.brivirel.vcard.features;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.HostProxy;
import org.brivirel.vcard.bridge.LifecycleCallbacks;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * system.contact of a card (the web-view Contact only adds a contact): pick opens the contacts
 * app's phone picker over the card's host and answers the chosen {displayName, number}, 100 when
 * the user leaves it; list answers {contactList} of every phone number the device's contacts hold.
 */
public class Contact extends FeatureExtension {
    private static final int REQUEST_PICK = 0x6301;
    private static final String[] COLUMNS = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    @Override
    public String getName() {
        return "system.contact";
    }

    @Override
    protected BridgeResponse invoke(final RequestContext request) throws Exception {
        if ("list".equals(request.getAction())) {
            JSONArray contacts = new JSONArray();
            try (Cursor cursor = request.getApplicationContext().getContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COLUMNS,
                            null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    contacts.put(toContact(cursor));
                }
            }
            request.getCallback().callback(
                    new BridgeResponse(new JSONObject().put("contactList", contacts)));
            return BridgeResponse.NO_RESULT;
        }
        if (!"pick".equals(request.getAction())) {
            return BridgeResponse.NO_ACTION;
        }
        final HostProxy host = request.getNativeInterface();
        if (host == null || host.getActivity() == null) {
            return BridgeResponse.ERROR;
        }
        host.addLifecycleListener(new LifecycleCallbacks() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_PICK) {
                    return;
                }
                host.removeLifecycleListener(this);
                request.getCallback().callback(resultCode == Activity.RESULT_OK && data != null
                        ? picked(request, data.getData()) : new BridgeResponse(
                                BridgeResponse.CODE_CANCEL, "user cancel"));
            }
        });
        host.startActivityForResult(new Intent(Intent.ACTION_PICK)
                .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE), REQUEST_PICK);
        return BridgeResponse.NO_RESULT;
    }

    private static BridgeResponse picked(RequestContext request, Uri uri) {
        try (Cursor cursor = uri == null ? null : request.getApplicationContext().getContext()
                .getContentResolver().query(uri, COLUMNS, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new BridgeResponse(toContact(cursor));
            }
        } catch (JSONException | RuntimeException e) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, e.toString());
        }
        return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no contact picked");
    }

    private static JSONObject toContact(Cursor cursor) throws JSONException {
        return new JSONObject().put("displayName", cursor.getString(0))
                .put("number", cursor.getString(1));
    }
}
