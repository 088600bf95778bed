/*
 * Captures everything needed to build the source dialog until an activity context is available.
 * createRealDialog passes the captured values, plus that activity context, to
 * RpkSourceBlocker.createDialog, so any dialog it builds comes from that method.
 */
package com.vivo.hybrid.main.blocker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.PendingDialog;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

public final class RpkSourceDialogCreator implements PendingDialog.DialogCreator {
    private final String title;
    /**
     * Click listener handed to the dialog, presumably for its buttons.
     */
    private final DialogInterface.OnClickListener listener;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private final String sourcePkg;
    private final String sourceChannel;
    private final String sourceType;
    private final DispatcherUtils.BlockInfo blockInfo;
    /**
     * The chain and options are kept so the dialog built later can report back to the same launch
     * flow.
     */
    private final LaunchChain chain;
    private final StartUpOptions options;
    /**
     * The application context is stored separately from the activity context that createRealDialog
     * receives later. Both are passed on to createDialog.
     */
    private final Context appContext;

    public RpkSourceDialogCreator(
            String title,
            DialogInterface.OnClickListener listener,
            String message,
            String positiveText,
            String negativeText,
            String sourcePkg,
            String sourceChannel,
            String sourceType,
            DispatcherUtils.BlockInfo blockInfo,
            LaunchChain chain,
            StartUpOptions options,
            Context appContext
    ) {
        this.title = title;
        this.listener = listener;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.sourcePkg = sourcePkg;
        this.sourceChannel = sourceChannel;
        this.sourceType = sourceType;
        this.blockInfo = blockInfo;
        this.chain = chain;
        this.options = options;
        this.appContext = appContext;
    }

    /**
     * Each call passes the same stored values. Only the activity context differs between calls.
     */
    @Override
    public Dialog createRealDialog(Context activityContext) {
        return RpkSourceBlocker.createDialog(
                this.title,
                this.listener,
                this.message,
                this.positiveText,
                this.negativeText,
                this.sourcePkg,
                this.sourceChannel,
                this.sourceType,
                this.blockInfo,
                this.chain,
                this.options,
                this.appContext,
                activityContext
        );
    }
}
