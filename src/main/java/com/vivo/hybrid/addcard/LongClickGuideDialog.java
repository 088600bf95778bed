/*
 * Shows a small guide dialog near the top of the screen in a transparent, undimmed window at a
 * vertical offset the caller supplies. It closes on a tap on its content or outside it.
 */
package com.vivo.hybrid.addcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.brivirel.features.vivo.adapter.R;

public class LongClickGuideDialog extends Dialog {


    public LongClickGuideDialog(Context context, int gravity, int y) {
        super(context);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // -2 is WRAP_CONTENT, so the window is only as large as its content; a dimAmount of 0
            // leaves the screen behind it undimmed.
            params.height = -2;
            params.width = -2;
            params.dimAmount = 0.0F;
            params.y= y;
            // Gravity 1 pins the window to the top-left corner, and any other value centres it
            // horizontally at the top. The y offset applies in both cases.
            if(gravity == 1) {
                window.setGravity(Gravity.TOP|Gravity.LEFT);
            }else{
                window.setGravity(Gravity.TOP);
            }
            // Feature 1 is FEATURE_NO_TITLE. It has to be requested before the setContentView call
            // below, since features cannot be requested once content is set.
            window.requestFeature(1);
            window.setWindowAnimations(R.style.dialogSlideGuideStyle);
        }
        super.setContentView(R.layout.long_click_guide_dailog);
        setCanceledOnTouchOutside(true);
        LinearLayout rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener((view) -> {
           onRootClick(view);
        });
    }

    private void onRootClick(View view) {
        dismiss();
    }
}
