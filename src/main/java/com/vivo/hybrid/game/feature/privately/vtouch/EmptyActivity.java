/*
 * Full-screen host activity that starts the VTouch screen for a result, reports the outcome as a
 * JSON string through VTouchManagerProxy, and then finishes itself. The portrait and landscape
 * subclasses share this logic. The launch helpers start them in a new task, so a non-activity
 * context can start them.
 */
package com.vivo.hybrid.game.feature.privately.vtouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

public class EmptyActivity extends Activity {

    private static final String TAG = "EmptyActivity";
    /**
     * Request code used both by the launch in onCreate and by the check in onActivityResult, so
     * the two must stay equal.
     */
    private static final int CODE_CUTE_PTE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If no activity resolves the VTouch intent there is no result to wait for, so the failure
        // is reported and the activity closes at once.
        if (!VTouchUtils.openVTouch(this, CODE_CUTE_PTE)) {
            callback(new Response(200, "open VTouch err."));
        }
    }

    /**
     * Every outcome ends here: the proxy receives the serialized response, then this activity
     * finishes.
     */
    private void callback(Response response) {
        VTouchManagerProxy.getInstance().callback(response.toJSON().toString());
        finish();
    }

    public static class EmptyPortraitActivity extends EmptyActivity {
    }

    public static class EmptyLandscapeActivity extends EmptyActivity {
    }

    public static void launchLandscapeActivity(Context context) {
        Intent intent = new Intent(context, EmptyLandscapeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchPortraitActivity(Context context) {
        Intent intent = new Intent(context, EmptyPortraitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_CUTE_PTE) {
            if (resultCode == Activity.RESULT_OK) {
                String resultMsg = data.getStringExtra("data");
                callback(new Response(0, resultMsg));
            } else {
                callback(new Response(200, "onActivityResult not ok."));
            }
        }
    }
}
