package com.vivo.ad.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.ad.mobilead.FeedbackDialog;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The feedback entry laid over an ad: a small "反馈" label that opens the ad's feedback dialog with
 * what its builder holds (the ad, the position id, the show and dismiss listeners). The card style
 * opens it as a card in the middle of the screen, the default along the bottom.
 */
public class AdFeedbackView extends FeedBackView {
    private FeedbackBuilder builder;

    public AdFeedbackView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("反馈");
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 6f);
        label.setPadding(padding, padding / 3, padding, padding / 3);
        label.setBackground(DrawableUtils.createBackground(context, 9f, "#66000000"));
        addView(label);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder != null) {
                    builder.show();
                }
            }
        });
    }

    public void bindBuilder(FeedbackBuilder builder) {
        this.builder = builder;
    }

    public static class FeedbackBuilder {
        private final Context context;
        private final FeedbackDialog.Builder dialogBuilder;
        private boolean cardStyle;
        private PrivacyDialog.DialogListener dialogListener;
        private boolean listenersSet;

        public FeedbackBuilder(Context context, AdItem2 adItem, String posId) {
            this.context = context;
            dialogBuilder = new FeedbackDialog.Builder(context).setAdData(adItem).setPosId(posId);
        }

        public FeedbackBuilder setCardStyle() {
            cardStyle = true;
            return this;
        }

        public FeedbackBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
            dialogBuilder.setShowListener(listener);
            listenersSet = true;
            return this;
        }

        public FeedbackBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialogBuilder.setDismissListener(listener);
            return this;
        }

        /**
         * Hears the dialog's show and dismiss when no show listener is set.
         */
        public FeedbackBuilder setDialogListener(PrivacyDialog.DialogListener listener) {
            this.dialogListener = listener;
            return this;
        }

        public AdFeedbackView build() {
            AdFeedbackView view = new AdFeedbackView(context);
            view.bindBuilder(this);
            return view;
        }

        void show() {
            if (!listenersSet && dialogListener != null) {
                final PrivacyDialog.DialogListener listener = dialogListener;
                dialogBuilder.setShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        listener.onShow();
                    }
                });
                dialogBuilder.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.dismiss();
                    }
                });
            }
            if (cardStyle) {
                dialogBuilder.showCentered();
            } else {
                float radius = DisplayUtils.dpToPxByTypedValue(context, 10);
                dialogBuilder.showDialog(android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM,
                        new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            }
        }
    }
}
