/*
 * Reports success with an action id and a point number string, or failure with a reason; Tag is an
 * empty marker type passed with failures and tagged successes.
 */
package com.vivo.pointsdk.listener;

public interface ResultListener {

    public void onSuccess(String actionId, String pointNumber);

    public void onFailure(String actionId, String reason, Tag tag);

    public void onSuccessWithTag(String actionId, String pointNumber, Tag tag);

    interface Tag {
    }

}
