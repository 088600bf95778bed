/*
 * A game dialog in the bottom dialog style that shows a title, an optional statement and a confirm
 * button. onInflate supplies the view, and initView reads mView, so it needs that inflation to
 * have happened first. The text values are kept in fields set by the constructor and the setters,
 * and only initView copies them into the views. A setter called after initView has run therefore
 * changes the field but not the text on screen.
 */
package com.vivo.hybrid.game.feature.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;

public class GameRewardedAdCompensationDialog extends AbstractGameDialog {

    protected static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";
    protected String title;
    protected String statementText;
    protected String confirmText;

    public GameRewardedAdCompensationDialog(Activity activity, String title) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameBottomDialogStyle);
        this.title = title;
        mAddLifeCycle = true;
    }

    @Override
    protected void onInflate() {
        // Inflated with a null parent, so the root view's layout attributes from the XML are not
        // turned into layout params here.
        this.mView = getLayoutInflater().inflate(R.layout.game_rewarded_ad_compensation_dlg, null);
    }

    @Override
    protected void initView() {
        TextView txtTitle = (TextView) this.mView.findViewById(R.id.tv_rewarded_ad_compensation_dlg_title);
        TextView txtStatement =
                (TextView) this.mView.findViewById(R.id.tv_rewarded_ad_compensation_dlg_statement);
        Button btnConfirm =
                (Button) this.mView.findViewById(R.id.btn_rewarded_ad_compensation_dlg_confirm);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
        // A null or empty statement leaves the layout's own text, whereas the title and confirm
        // text are always set, even when they are null.
        if (txtStatement != null && !TextUtils.isEmpty(statementText)) {
            txtStatement.setText(statementText);
        }
        if (btnConfirm != null) {
            btnConfirm.setText(confirmText);
            // The inherited onConfirmListener is passed on as it is; if it is null, the button
            // gets no click handler.
            btnConfirm.setOnClickListener(onConfirmListener);
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setStatementText(String statementText) {
        this.statementText = statementText;
    }

    @Override
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }
}
