/*
 * Shows a dialog that cannot be cancelled. Its body text comes from an HTML string resource, and
 * the first underlined run in that text becomes a clickable link. The parent AbstractGameDialog
 * drives setup: onInflate supplies mView, then initView finds the views, builds the text through
 * setContent and wires the confirm button. The confirm button closes the dialog and sends a report
 * carrying the game's app id.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.c.a.a_2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;

import java.util.HashMap;
import java.util.Map;

public class GameAdPrivilegeFaqDialog extends AbstractGameDialog {
    private String TAG = "GameAdPrivilegeFaqDialog";
    private TextView mContent;
    private Button mTvCancel;
    private Button mTvConfirm;


    /**
     * Passes "portrait" to the parent along with the caller's orientation. Neither a touch outside
     * nor the back key closes the dialog, so it stays open until dismiss() is called, as the
     * confirm button does.
     */
    public GameAdPrivilegeFaqDialog(Activity activity, String orientation) {
        super(activity, "portrait", orientation);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_faq_dialog, null);
    }

    @Override
    protected void initView() {
        // These lookups read from mView, so onInflate must already have inflated it.
        mContent = (TextView) mView.findViewById(R.id.tv_game_content);

        mTvConfirm = (Button) mView.findViewById(R.id.tv_ad_privilege_positive);
        mTvCancel = (Button) mView.findViewById(R.id.tv_ad_privilege_negative);



        setContent();
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the report is then sent under key "package"
                // with the current app id.
                dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("package", GameRuntime.getInstance().getAppId());
                GameReportHelper.reportSingle(getContext(), "00234|068", params, false);
            }
        });
    }

    private void setContent() {
        String st = mActivity.getString(R.string.game_ad_privilege_faq_text_1);
        ClickableSpan global = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                a_2.b(TAG, "onClick");
            }
        };
        // Html.fromHtml turns each u tag into an UnderlineSpan. Copying the result into a
        // SpannableStringBuilder lets another span be attached to the same range.
        Spanned spanned = Html.fromHtml(st);
        SpannableStringBuilder spannedString = new SpannableStringBuilder(spanned);
        UnderlineSpan[] underlineSpans = spannedString.getSpans(0, spanned.length(), UnderlineSpan.class);
        // The click span takes the start, end and flags of the first underline span, so the
        // resource must hold at least one underlined run. For example, in "Read <u>the rules</u>
        // here" the clickable range is "the rules".
        spannedString.setSpan(global, spannedString.getSpanStart(underlineSpans[0]), spannedString.getSpanEnd(underlineSpans[0]),
                spannedString.getSpanFlags(underlineSpans[0]));
        mContent.setText(spannedString);

        mContent.setLinkTextColor(Color.parseColor("#FBC200"));
        // LinkMovementMethod routes taps on the ClickableSpan to its onClick; without it the link
        // text does not react.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
