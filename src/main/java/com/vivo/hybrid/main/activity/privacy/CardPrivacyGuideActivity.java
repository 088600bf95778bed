package com.vivo.hybrid.main.activity.privacy;

import android.os.Bundle;

import org.brivirel.card.sdk.utils.f_2;

public class CardPrivacyGuideActivity extends PrivacyGuideActivity {
    String tag = "CardPrivacyGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this.getIntent().hasExtra("realIntent")) {
            this.finish();
            f_2.d(this.tag, "illegal start");
        } else {
            super.onCreate(savedInstanceState);
        }

    }
}
