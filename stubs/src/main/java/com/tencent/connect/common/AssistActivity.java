// Stand-in for com.tencent.connect.common.AssistActivity of the QQ open SDK: the screen that hands a
// request to QQ. QQ is not here, so it closes at once.
package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
