package org.brivirel.card.support;

import android.app.Activity;
import android.content.Context;

/**
 * The activity a card is built in while its host has given none: the host's context under an
 * activity, so that views and features that need one can be made.
 */
public class MockActivity extends Activity {

    public MockActivity(Context context) {
        attachBaseContext(context);
    }
}
