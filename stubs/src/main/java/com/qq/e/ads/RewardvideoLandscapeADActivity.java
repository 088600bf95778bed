// Stand-in for com.qq.e.ads.RewardvideoLandscapeADActivity of the GDT (Tencent) ad SDK, which no registry serves. The SDK's ad screen; with no ad to show it closes at once.
package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;

public class RewardvideoLandscapeADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
