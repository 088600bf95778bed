/*
 * Asks the user to confirm removing a stored card and, on confirmation, deletes it from
 * AtomicCardStore. On success it removes the card from the adapter at cardPosition and broadcasts
 * the removal with the card's JSON. The constructor builds a bottom-anchored window with the card
 * name in the prompt. Both buttons end by dismissing the dialog.
 */
package com.vivo.hybrid.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.AtomicCardStore;

import org.json.JSONObject;

/**
 * 删除对话框
 */
public class DeleteCardDialog extends Dialog implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 卡片信息
     */
    private JSONObject cardInfo;

    /**
     * 卡片类型
     */
    private int cardType;

    /**
     * 对话框根布局
     */
    private LinearLayout rootLayout;

    /**
     * 确定按钮
     */
    private RelativeLayout confirmBtn;

    /**
     * 取消按钮
     */
    private TextView cancelBtn;

    /**
     * 回调执行
     */
    private CardGridAdapter listener;

    /**
     * Adapter index passed to removeCard after a successful delete. It must still match the card's
     * position when confirm is tapped.
     */
    private int cardPosition;

    /**
     * 删除卡片对话框
     *
     * @param context 上下文
     */
    public DeleteCardDialog(Context context, JSONObject cardInfo, int cardType, CardGridAdapter listener, int cardPosition) {
        super(context);
        this.context = context;
        this.cardInfo = cardInfo;
        this.listener = listener;
        this.cardType = cardType;
        this.cardPosition = cardPosition;
        initViews();
    }

    private void initViews() {
        // The no-title feature has to be requested before setContentView, as Android rejects
        // feature requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.delete_card_dialog);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // Converts a 28 dp bottom gap to pixels with rounding. At density 2.75 that is 77 +
            // 0.5, giving 77.
            layoutParams.y = (int) (context.getResources().getDisplayMetrics().density * 28 + 0.5f);
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
        TextView textView = (TextView) findViewById(R.id.delete_card_tips);
        // optString yields an empty string when cardName is absent, so the prompt still formats.
        String tipsContent = String.format(context.getResources().getString(R.string.delete_card_tips), cardInfo.optString("cardName"));
        textView.setText(tipsContent);
        confirmBtn = (RelativeLayout) findViewById(R.id.delete_card_confirm_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn = (TextView) findViewById(R.id.delete_card_cancel_btn);
        cancelBtn.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.delete_root);
        // Night colors are applied only on API 29 and later, and only when the app's uiMode
        // reports night. Otherwise the layout's own colors stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean nightMode = (context.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if (nightMode) {
                rootLayout.setBackground(context.getResources().getDrawable(R.drawable.delete_card_dialog_night, null));
                textView.setTextColor(Color.WHITE);
                cancelBtn.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.delete_card_confirm_btn) {
            String packageName = cardInfo.optString("rpkPackage");
            String rpkCardPath = cardInfo.optString("rpkCardPath");
            // Only a result of 1 counts as success. Any other value just logs, and the adapter and
            // widget are left alone.
            int result = AtomicCardStore.deleteCard(context, packageName, rpkCardPath, cardType);
            if (result == 1) {
                listener.removeCard(cardPosition);
                Intent intent = new Intent();
                // The broadcast carries the card type and the full card JSON, so receivers can
                // tell which card to drop.
                intent.setAction("android.appwidget.action.ACTION_REMOVE_CARD_FROM_ATOMIC_WIDGET");
                intent.putExtra("type", cardType);
                intent.putExtra("remove_data", cardInfo.toString());
                context.sendBroadcast(intent);
            } else {
                Logger.d("DeleteCardDialog", "remove card from db fail");
            }
            // The dialog closes whether or not the delete succeeded.
            dismiss();
        } else if (viewId == R.id.delete_card_cancel_btn) {
            dismiss();
        }
    }
}
