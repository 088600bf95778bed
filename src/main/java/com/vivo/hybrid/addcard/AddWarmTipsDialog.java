/*
 * Bottom sheet that shows a tip about adding widgets, with a toggle to stop showing it again. The
 * toggle only flips an in-memory flag and its image. The preference is written in dismiss, so it
 * is saved whether the dialog closes from the button or by cancelling, because cancelling also
 * goes through dismiss.
 */
package com.vivo.hybrid.addcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vivo.hybrid.common.util.AppPrefs;

import org.brivirel.features.vivo.adapter.R;

public class AddWarmTipsDialog extends Dialog implements View.OnClickListener {
    private ImageButton noTipsCheckBox;

    private boolean noTipsChecked = false;

    private Context context;

    /**
     * setupViews runs before context is assigned; it does not read context, which is first used in
     * dismiss.
     */
    public AddWarmTipsDialog (Context context) {
        super(context);
        setupViews();
        this.context = context;
    }

    private void setupViews() {
        super.setContentView(R.layout.add_widget_warm_tips_dialog);
        Window window = getWindow();
         if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
        }
        noTipsCheckBox = (ImageButton) findViewById(R.id.no_tips_again_selection);
        noTipsCheckBox.setOnClickListener(this);

        RelativeLayout knownButton = (RelativeLayout) findViewById(R.id.known);
        knownButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.no_tips_again_selection) {
            // Each tap swaps between the unselected and selected images and flips noTipsChecked to
            // match.
            if (noTipsChecked) {
                noTipsCheckBox.setImageResource(R.drawable.waiting_selection);
                noTipsChecked = false;
            }else {
                noTipsCheckBox.setImageResource(R.drawable.selected);
                noTipsChecked = true;
            }
        } else if (id == R.id.known) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Only a checked toggle writes the preference; an unchecked one writes nothing, so an
        // earlier false setting is never reset here.
        if (noTipsChecked) {
            AppPrefs.setAddWidgetWarmTips(context.getApplicationContext(), false);
        }
        super.dismiss();
    }
}
