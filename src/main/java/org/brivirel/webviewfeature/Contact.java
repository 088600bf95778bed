package org.brivirel.webviewfeature;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The "system.contact" feature: addPhoneContact opens the contacts app's new-contact screen
 * filled with the given name ("lastName" "middleName" "firstName", or "nickName"), numbers,
 * e-mail, organization, title and note; the user saves it there.
 */
public class Contact extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.contact";
    protected static final String ACTION_ADD_PHONE_CONTACT = "addPhoneContact";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (!ACTION_ADD_PHONE_CONTACT.equals(request.getAction())) {
            return super.invokeInner(request);
        }
        JSONObject params = request.getParams();
        String firstName = params.optString("firstName");
        if (TextUtils.isEmpty(firstName)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "firstName is required");
        }
        String name = (params.optString("lastName") + " " + params.optString("middleName") + " "
                + firstName).trim().replaceAll(" +", " ");
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, params.optString("nickName"))
                .putExtra(ContactsContract.Intents.Insert.PHONE, params.optString("mobilePhoneNumber"))
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
                        params.optString("workPhoneNumber"))
                .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, params.optString("email"))
                .putExtra(ContactsContract.Intents.Insert.COMPANY, params.optString("organization"))
                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, params.optString("title"))
                .putExtra(ContactsContract.Intents.Insert.NOTES, params.optString("remark"));
        Activity activity = request.getHybridManager().getActivity();
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return Response2.NOT_SUPPORTED;
        }
        return Response2.SUCCESS;
    }
}
