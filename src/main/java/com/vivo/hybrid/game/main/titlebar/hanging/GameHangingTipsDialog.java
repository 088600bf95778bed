/*
 * Builds the hanging-tips alert dialog: a title, an inflated layout whose image is loaded through
 * Fresco, and two buttons, the positive one turning hanging on through GameHangingHelper. The
 * constructor assembles everything, so show only has to log a show event before displaying. The
 * show call and each button send one analytics event holding the app id and, when known, the start
 * source's package and type.
 */
package com.vivo.hybrid.game.main.titlebar.hanging;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.util.HashMap;
import java.util.Map;

public class GameHangingTipsDialog extends AbstractGameOsBuilder {

    public GameHangingTipsDialog(Context context) {
        super(context);
        // buildDialog uses the inherited mView and the context given to super, so it must run
        // after the super call.
        buildDialog();
    }

    private void buildDialog() {
        setTitle(R.string.game_hanging_tips_title);
        // Inflated without a parent; it joins the dialog only through setView below.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.game_hanging_tips_dialog, null);
        loadImage((SimpleDraweeView) mView.findViewById(R.id.game_hanging_tips_bg), R.drawable.game_hanging_tips);
        setView(mView);
        setPositiveButton(R.string.game_hanging_tips_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameHangingHelper.getInstance().enableHanging();
                reportButtonClick(mContext, true);
            }
        });

        setNegativeButton(R.string.game_hanging_tips_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportButtonClick(mContext, false);
            }
        });
    }

    @Override
    public VAlertDialog show() {
        // The show event is reported before super.show, so it is sent even if displaying then
        // fails.
        reportShowEvent(mContext);
        return super.show();
    }

    private void reportShowEvent(Context context) {
        Map<String, String> params = new HashMap<>();

        params.put("package", GameRuntime.getInstance().getAppId());

        Source source = GameRuntime.getInstance().getStartSource();
        // With no start source, only the package key is sent.
        if(source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }

        GameReportHelper.reportSingle(context, "00654|068", params, false);
    }

    private void reportButtonClick(Context context, boolean openSetting) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        // btn_name is "1" for the positive button and "0" for the negative one.
        params.put("btn_name", openSetting ? "1" : "0");

        Source source = GameRuntime.getInstance().getStartSource();
        if(source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }

        GameReportHelper.reportSingle(context, "00655|068", params, false);
    }

    /**
     * setOldController hands Fresco the view's current controller so it can be reused; animations
     * autoplay and a failed load retries on tap.
     */
    private void loadImage(SimpleDraweeView sdv, int resId) {
        Uri uri = Uri.parse(buildResourceUri(sdv.getContext(), resId));
        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .setOldController(sdv.getController())
                .build();
        sdv.setController(ctrl);
    }

    private String buildResourceUri(Context context, int resId) {
        Resources r = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(resId) + "/"
                + r.getResourceTypeName(resId) + "/" + r.getResourceEntryName(resId)).toString();
    }
}
