/*
 * Privacy guide variant that refuses a launch intent carrying a "realIntent" extra: it finishes
 * and logs an error instead of running the parent's onCreate.
 */
package com.vivo.hybrid.main.activity.privacy;

import android.os.Bundle;

import org.brivirel.card.sdk.utils.CardLogger;

public class CardPrivacyGuideActivity extends PrivacyGuideActivity {
    String tag = "CardPrivacyGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this.getIntent().hasExtra("realIntent")) {
            this.finish();
            CardLogger.error(this.tag, "illegal start");
        } else {
            super.onCreate(savedInstanceState);
        }

    }
}
