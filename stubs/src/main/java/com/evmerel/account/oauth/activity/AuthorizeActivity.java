// Stand-in for com.evmerel.account.oauth.activity.AuthorizeActivity of the vendor account SDK (sign-in), which no registry serves.
// The authorization screen; with no account service it closes at once.
package com.evmerel.account.oauth.activity;

import android.app.Activity;
import android.os.Bundle;

public class AuthorizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
