/*
 * Gates activity creation on a privacy check: onCreate throws unless checkPrivacyAgreed has
 * already run, so subclasses must call it before super.onCreate. checkPrivacyAgreed marks the
 * check as done and returns whether the user agreed. If they haven't, it launches the privacy
 * guide in a cleared new task and passes the current intent along as realIntent.
 */
package com.vivo.hybrid.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity;

public abstract class HybridBaseActivity extends Activity {

    private int privacyAccepted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (privacyAccepted != 1) {
            throw new RuntimeException("please check hybrid privacy");
        }
    }

    public boolean checkPrivacyAgreed() {
        privacyAccepted = 1;

        boolean accept = HybridUtils.isPrivacyAgreedCompat(this);
        if (!accept) {
            Intent intent = new Intent(this, PrivacyGuideActivity.class);
            intent.putExtra("source", "launch");
            intent.putExtra("realIntent", getIntent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return accept;
    }
}
