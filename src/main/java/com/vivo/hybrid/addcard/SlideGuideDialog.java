/*
 * Shows a guide dialog at the bottom of the screen previewing an added card image loaded from the
 * given URI. guideType picks the 22 or 42 image pair from the layout. The density flag, read here
 * directly rather than from an adapter, decides which pair becomes visible: the bordered title
 * with the rounded image, or the plain title with the Fresco image. The OK button dismisses the
 * dialog.
 */
package com.vivo.hybrid.addcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DensityUtils;

import org.brivirel.component.view.RoundCornerImageView;
import org.brivirel.features.vivo.adapter.R;

public class SlideGuideDialog extends Dialog {

    private SimpleDraweeView image;

    private RoundCornerImageView imageBorder;

    public SlideGuideDialog(Context context, String uri, int guideType) {
        super(context);
        // No window features are requested, so setting the content before adjusting the window is
        // allowed here.
        super.setContentView(R.layout.slide_guide_dialog);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = -2;
            params.width = -2;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogSlideGuideStyle);
            // Dims the screen behind the dialog by 30 percent.
            window.setDimAmount(0.3F);
        }
        // guideType 1 selects the 22 views and 2 the 42 views; the image loading below uses
        // whichever pair was chosen here.
        if(guideType == 1) {
            image = findViewById(R.id.added_card_22);
            imageBorder = findViewById(R.id.added_card_22_border);
        }else if(guideType == 2){
            image = findViewById(R.id.added_card_42);
            imageBorder = findViewById(R.id.added_card_42_border);
        }

        boolean useNewBorder = DensityControlUtils.isDensityModified();
        Uri cardImageUri = Uri.parse(uri);
        // The title and the image each come in a bordered and a plain variant, all hidden by
        // default. Only the pair matching the density flag is made visible, and the bordered image
        // gets a 9.7 dp corner radius in pixels.
        if(useNewBorder){
            RelativeLayout titleBorder = findViewById(R.id.subscribe_title_view_border);
            titleBorder.setVisibility(View.VISIBLE);
            imageBorder.setBorderRadius(DensityUtils.dp2px(imageBorder.getContext(), 9.7f));
            imageBorder.setVisibility(View.VISIBLE);
            imageBorder.setSource(cardImageUri);
        }else{
            RelativeLayout title = findViewById(R.id.subscribe_title_view);
            title.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(cardImageUri).build();
            image.setController(controller);
        }

        TextView ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



}
