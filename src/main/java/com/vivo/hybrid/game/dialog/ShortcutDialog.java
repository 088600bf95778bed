/*
 * Offers to create a shortcut for a given app id, showing its cached icon and a message, and
 * reports each outcome. Showing the dialog reports an exposure and starts a looping icon
 * animation, which the dismiss listener stops. Confirming builds a Source with scene, original and
 * optional plugin extras, installs the shortcut, reports the click and dismisses. The negative
 * button, a back press and the cancel listener each send the same trace event.
 */
package com.vivo.hybrid.game.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.log.core.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class ShortcutDialog extends AbstractGameOsBuilder {
    private String TAG = "GameShortcutOsDialog";
    private String mAppId;
    /**
     * Added as the "plugin" extra on confirm only when it is not empty.
     */
    private String mExtraPlugin;

    public TextView mGameContent;
    public SimpleDraweeView mGameIcon;

    /**
     * The outer sequence of the icon animation. The dismiss listener sets it to null, which ends
     * the loop and stops it from starting again.
     */
    private AnimatorSet mAnimSet = new AnimatorSet();

    public ShortcutDialog(Context context, String title, String pkg, String plugin, String content) {
        super(context);
        mAppId = pkg;
        mExtraPlugin = plugin;
        initBuilder(title, content);
    }

    private void initBuilder(String title, String content) {
        // Formats the given title into the title string.
        setTitle(mContext.getString(R.string.dlg_first_start_shortcut_title_name, title) /* 处理快应用快捷方式 */);
        // Inflates with mGameContext when it is present, otherwise with mContext.
        View view = LayoutInflater.from(mGameContext != null ? mGameContext : mContext).inflate(R.layout.game_shortcut_os_dialog, null);
        mGameIcon = (SimpleDraweeView) view.findViewById(R.id.game_shortcut_icon);
        mGameContent = (TextView) view.findViewById(R.id.game_shortcut_content);
        // An empty content falls back to a default message string.
        if (TextUtils.isEmpty(content)) {
            mGameContent.setText(mContext.getString(R.string.dlg_flash_screen_shortcut_message_name) /* 处理快应用快捷方式 */);
        } else {
            mGameContent.setText(content);
        }

        // The icon comes from the cache entry for mAppId; without an icon URI the view keeps its
        // layout default.
        Uri iconUri = CacheStorage.getInstance(mContext).getCache(mAppId).getIconUri();
        if (iconUri != null && mGameIcon != null) {
            mGameIcon.setImageURI(iconUri);
        }
        setView(view);
        setPositiveButton(R.string.features_game_dlg_quit_shortcut_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });

        setNegativeButton(R.string.banner_dlg_shortcut_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel();
            }
        });
        setOnCancelListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                clickMontagnard();
            }
        } );
        setOnBackPressedListener(new OnBackPressedListener(){
            @Override
            public void onBackPressed() {
                onBackPress();
            }
        });
        // The field is set to null before cancel() runs. AnimatorSet.cancel() also calls
        // onAnimationEnd, and the end listener in startAnim restarts any non-null set, so this
        // order is what ends the loop.
        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mAnimSet != null) {
                    AnimatorSet animSet = mAnimSet;
                    mAnimSet = null;
                    animSet.cancel();
                }
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        // Reporting and the animation run only for a dialog that was created, and a failure in
        // either is logged rather than thrown.
        if (dialog != null) {
            try {
                GameRuntimeReportHelper.reportGameShortcutShow(mAppId, mContext, false);
                startAnim();
            } catch (Exception e) {
                LogHelper.error(TAG, "show error ", e);
            }
        }
        return dialog;
    }

    private void startAnim() {
        // A set that has already started is left alone, so showing again does not add children and
        // listeners twice. After dismissal the field is null and no animation runs.
        if (mAnimSet == null || mAnimSet.isStarted()) {
            return;
        }
        if (mGameIcon == null) {
            return;
        }
        mGameIcon.setVisibility(View.VISIBLE);
        // One cycle lasts 2250 ms: 500 ms and then 100 ms at alpha 0, 300 ms fading in while
        // scaling from 0.1 to 1.05, 30 ms to 0.98, 70 ms to 1, a 1100 ms hold, then a 150 ms fade
        // out.
        int timeItem = 500;
        AnimatorSet animatorSetItem1 = new AnimatorSet();
        animatorSetItem1.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "alpha", 0.f, 0.f));
        animatorSetItem1.setDuration(timeItem);
        PathInterpolator interpolator = new PathInterpolator(0.82f, 0.22f, 0.49f, 0.84f);
        animatorSetItem1.setInterpolator(interpolator);

        AnimatorSet animatorSetItem2 = new AnimatorSet();
        animatorSetItem2.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "alpha", 0.f, 0.f));
        animatorSetItem2.setDuration(100);

        AnimatorSet animatorSetItem3 = new AnimatorSet();
        animatorSetItem3.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(mGameIcon, "scaleX", 0.1f, 1.05f),
                ObjectAnimator.ofFloat(mGameIcon, "scaleY", 0.1f, 1.05f)
        );
        animatorSetItem3.setDuration(300);
        animatorSetItem3.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSetItem4 = new AnimatorSet();
        animatorSetItem4.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "scaleX", 1.05f, 0.98f),
                ObjectAnimator.ofFloat(mGameIcon, "scaleY", 1.05f, 0.98f)
        );
        animatorSetItem4.setDuration(30);
        animatorSetItem4.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSetItem5 = new AnimatorSet();
        animatorSetItem5.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "scaleX", 0.98f, 1.f),
                ObjectAnimator.ofFloat(mGameIcon, "scaleY", 0.98f, 1.f)
        );
        animatorSetItem5.setDuration(70);
        animatorSetItem5.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSetItem6 = new AnimatorSet();
        animatorSetItem6.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "scaleX", 1.f, 1.f),
                ObjectAnimator.ofFloat(mGameIcon, "scaleY", 1.f, 1.f)
        );
        animatorSetItem6.setDuration(1100);

        AnimatorSet animatorSetItem7 = new AnimatorSet();
        animatorSetItem7.playTogether(
                ObjectAnimator.ofFloat(mGameIcon, "alpha", 1.f, 0.f)
        );
        animatorSetItem7.setDuration(150);
        // The seven steps run one after another in this order.
        mAnimSet.playSequentially(
                animatorSetItem1,
                animatorSetItem2,
                animatorSetItem3,
                animatorSetItem4,
                animatorSetItem5,
                animatorSetItem6,
                animatorSetItem7);

        mAnimSet.start();

        // Restarts the whole sequence each time it ends, so the animation loops until the dismiss
        // listener sets mAnimSet to null.
        mAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimSet != null) {
                    mAnimSet.start();
                }
            }
        });
    }

    public boolean onConfirm() {
        // The Source extras are scene "dialog", original from the runtime.source system property,
        // and plugin only when it is set.
        Source source = new Source();
        source.putExtra("scene", "dialog");
        source.putExtra("original", System.getProperty("runtime.source"));
        if (!TextUtils.isEmpty(mExtraPlugin)) {
            source.putExtra("plugin", mExtraPlugin);
        }
        // Returns whether the install succeeded; the click is reported and the dialog dismissed
        // either way.
        boolean installed = ShortcutUtils.installShortcut(mContext, mAppId, source);
        GameRuntimeReportHelper.reportGameShortcutClick(mAppId, mContext, false);
        dismiss();
        return installed;
    }

    /**
     * Reports trace "017|003|01|068" with the package, call_type "1" and the start source's
     * package and type. onBackPress and clickMontagnard send the identical event and parameters.
     */
    public void onCancel() {
        Map<String, String> params = new HashMap<>();
        params.put("package", mAppId);
        params.put("call_type", "1");
        params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        GameReportHelper.reportTrace(mContext, 1, "017|003|01|068", params, false);
    }
    /**
     * A back press sends the same trace as onCancel.
     */
    public void onBackPress() {
        Map<String, String> params = new HashMap<>();
        params.put("package", mAppId);
        params.put("call_type", "1");
        params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        GameReportHelper.reportTrace(mContext, 1, "017|003|01|068", params, false);
    }
    /**
     * Sends the same trace again, for the cancel listener set in initBuilder.
     */
    public void clickMontagnard() {
        Map<String, String> params = new HashMap<>();
        params.put("package", mAppId);
        params.put("call_type", "1");
        params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        GameReportHelper.reportTrace(mContext, 1, "017|003|01|068", params, false);
    }
}
