/*
 * Shows a dialog asking whether to close or open quick apps, and reports when it appears and which
 * button was pressed. setup must run before show: it stores the type and source, picks the texts
 * and installs both button handlers, while the show listener from the constructor reads the same
 * fields when the dialog appears. Type 1 reports only the source, type 2 also reports the caller
 * details stored by setSourceInfo, and other types report nothing. Each button ignores rapid
 * repeat taps, then notifies the optional DialogActionListener, dismisses the dialog and reports.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class QuickAppSwitchDialog extends VAlertDialog {
    private final Context context;
    /**
     * For type 1 this chooses the texts and the confirm button_type; all reports include it.
     */
    private int dialogSource;
    private String rpkPackage;
    private String rpkVersion;
    private String sourceCategory;
    private String sourceChannel;
    private String sourcePkg;
    /**
     * Selects which event ids are sent: 1 and 2 have their own, and other values send none.
     */
    private int sourceType;

    public QuickAppSwitchDialog(Context context) {
        super(context, R.style.Custom_Vigour_VDialog_Alert_Mark);
        // Start empty, so a type 2 report sent before setSourceInfo carries empty strings.
        this.sourcePkg = "";
        this.sourceCategory = "";
        this.sourceChannel = "";
        this.rpkPackage = "";
        this.rpkVersion = "";
        this.context = context;
        // The listener reads the fields at show time, so setup and setSourceInfo called after
        // construction still shape the first report.
        registerShowListener();
    }

    private void registerShowListener() {
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override // android.content.DialogInterface.OnShowListener
            public void onShow(DialogInterface dialogInterface) {
                // With TalkBack on and API 28 or later, the window title is set to the platform's
                // default popup title, looked up by name in the android package.
                if (SystemPropertiesUtils.isTalkBackEnabled(QuickAppSwitchDialog.this.context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Window window = QuickAppSwitchDialog.this.getWindow();
                    QuickAppSwitchDialog quickAppSwitchDialog = QuickAppSwitchDialog.this;
                    window.setTitle(quickAppSwitchDialog.getContext().getString(quickAppSwitchDialog.getContext().getResources().getIdentifier("popup_window_default_title", "string", "android")));
                }
                Logger.info("QuickAppSwitchDialog", "QuickAppSwitchDialog show, mType = " + QuickAppSwitchDialog.this.sourceType + ", mDialogSource = " + QuickAppSwitchDialog.this.dialogSource);
                Map<String, String> map = new HashMap<>();
                int dialogType = QuickAppSwitchDialog.this.sourceType;
                String eventId = null;
                // For types other than 1 and 2, eventId stays null and the isEmpty check skips
                // reporting.
                if (dialogType != 1) {
                    if (dialogType == 2) {
                        map.put("source_pkg", QuickAppSwitchDialog.this.sourcePkg);
                        map.put("source_type", QuickAppSwitchDialog.this.sourceCategory);
                        map.put("rpk_package", QuickAppSwitchDialog.this.rpkPackage);
                        map.put("rpk_version", QuickAppSwitchDialog.this.rpkVersion);
                        map.put("source_channel", QuickAppSwitchDialog.this.sourceChannel);
                        map.put("source", String.valueOf(QuickAppSwitchDialog.this.dialogSource));
                        eventId = "00272|022";
                    }
                } else {
                    map.put("source", String.valueOf(QuickAppSwitchDialog.this.dialogSource));
                    eventId = "00275|022";
                }
                if (!TextUtils.isEmpty(eventId)) {
                    StatisticsReporter.reportEvent(QuickAppSwitchDialog.this.context, eventId, map, true);
                }
                // Gravity is set on every show, after the report.
                StatusBarUtils.setDialogGravity(QuickAppSwitchDialog.this.context, QuickAppSwitchDialog.this.getWindow());
            }
        });
    }

    public void setup(int type, int source, final DialogActionListener dialogActionListener) {
        this.sourceType = type;
        this.dialogSource = source;
        // Defaults are the close texts with the open-confirm label, and the branches overwrite
        // only what differs.
        int negativeTextRes = R.string.quickapp_think_again;
        int messageRes = R.string.quickapp_close_prompt;
        int titleRes = R.string.quickapp_close;
        int positiveTextRes = R.string.quickapp_confirm_open;
        // Type 1 asks to close quick apps for sources 1 and 2, every other case asks to open them
        if (type == 1) {
            // For type 1 and source 2 the dialog shows the close title, close prompt, think-again
            // and close-and-exit; type 2 with any source shows the open title, open prompt, cancel
            // and confirm-open.
            if (source == 1) {
                positiveTextRes = R.string.quickapp_confirm_close;
            } else if (source == 2) {
                positiveTextRes = R.string.quickapp_close_exit;
            } else {
                negativeTextRes = R.string.cancel;
                messageRes = R.string.quickapp_open_prompt;
                titleRes = R.string.quickapp_open;
            }
        } else {
            negativeTextRes = R.string.cancel;
            messageRes = R.string.quickapp_open_prompt;
            titleRes = R.string.quickapp_open;
        }
        setTitle(titleRes);
        setMessage(getContext().getResources().getString(messageRes));
        // -1 is DialogInterface.BUTTON_POSITIVE.
        setButton(-1, getContext().getResources().getString(positiveTextRes), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                // A rapid repeat tap returns before anything runs, so the dialog stays open and
                // nothing is reported.
                if (MiscUtils.isRapidClick()) {
                    return;
                }
                DialogActionListener actionListener = dialogActionListener;
                if (actionListener != null) {
                    // The listener is called before the dialog dismisses and before the click is
                    // reported.
                    actionListener.onConfirm();
                }
                QuickAppSwitchDialog.this.dismiss();
                Map<String, String> map = new HashMap<>();
                int dialogType = QuickAppSwitchDialog.this.sourceType;
                String eventId = null;
                if (dialogType != 1) {
                    if (dialogType == 2) {
                        map.put("source_pkg", QuickAppSwitchDialog.this.sourcePkg);
                        map.put("source_type", QuickAppSwitchDialog.this.sourceCategory);
                        map.put("rpk_package", QuickAppSwitchDialog.this.rpkPackage);
                        map.put("rpk_version", QuickAppSwitchDialog.this.rpkVersion);
                        map.put("source_channel", QuickAppSwitchDialog.this.sourceChannel);
                        map.put("button_type", String.valueOf(2));
                        map.put("source", String.valueOf(QuickAppSwitchDialog.this.dialogSource));
                        eventId = "00271|022";
                    }
                } else {
                    // button_type is 2 for source 1 and 3 for source 2, while other sources send
                    // no button_type.
                    if (QuickAppSwitchDialog.this.dialogSource == 1) {
                        map.put("button_type", String.valueOf(2));
                    } else if (QuickAppSwitchDialog.this.dialogSource == 2) {
                        map.put("button_type", String.valueOf(3));
                    }
                    map.put("source", String.valueOf(QuickAppSwitchDialog.this.dialogSource));
                    eventId = "00274|022";
                }
                if (!TextUtils.isEmpty(eventId)) {
                    StatisticsReporter.reportEvent(QuickAppSwitchDialog.this.context, eventId, map, true);
                }
            }
        });
        // -2 is DialogInterface.BUTTON_NEGATIVE; cancelling reports button_type 1 for both types.
        setButton(-2, getContext().getResources().getString(negativeTextRes), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                if (MiscUtils.isRapidClick()) {
                    return;
                }
                DialogActionListener actionListener = dialogActionListener;
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                QuickAppSwitchDialog.this.dismiss();
                Map<String, String> map = new HashMap<>();
                int dialogType = QuickAppSwitchDialog.this.sourceType;
                String eventId = null;
                if (dialogType != 1) {
                    if (dialogType == 2) {
                        // Null fields go into the map as empty strings on this path.
                        map.put("source_pkg", QuickAppSwitchDialog.this.sourcePkg == null ? "" : QuickAppSwitchDialog.this.sourcePkg);
                        map.put("source_type", QuickAppSwitchDialog.this.sourceCategory == null ? "" : QuickAppSwitchDialog.this.sourceCategory);
                        map.put("rpk_package", QuickAppSwitchDialog.this.rpkPackage == null ? "" : QuickAppSwitchDialog.this.rpkPackage);
                        map.put("rpk_version", QuickAppSwitchDialog.this.rpkVersion == null ? "" : QuickAppSwitchDialog.this.rpkVersion);
                        map.put("source_channel", QuickAppSwitchDialog.this.sourceChannel == null ? "" : QuickAppSwitchDialog.this.sourceChannel);
                        map.put("source", String.valueOf(QuickAppSwitchDialog.this.dialogSource));
                        map.put("button_type", String.valueOf(1));
                        eventId = "00271|022";
                    }
                } else {
                    map.put("source", String.valueOf(QuickAppSwitchDialog.this.dialogSource));
                    map.put("button_type", String.valueOf(1));
                    eventId = "00274|022";
                }
                if (!TextUtils.isEmpty(eventId)) {
                    StatisticsReporter.reportEvent(QuickAppSwitchDialog.this.context, eventId, map, true);
                }
            }
        });
    }

    /**
     * Only type 2 events use these values; call before show so the appearance report includes
     * them.
     */
    public void setSourceInfo(String sourcePkg, String sourceCategory, String sourceChannel, String rpkPackage, String rpkVersion) {
        this.sourcePkg = sourcePkg;
        this.sourceCategory = sourceCategory;
        this.sourceChannel = sourceChannel;
        this.rpkPackage = rpkPackage;
        this.rpkVersion = rpkVersion;
    }

    /**
     * Restores the empty defaults set by the constructor.
     */
    public void resetSourceInfo() {
        this.sourcePkg = "";
        this.sourceCategory = "";
        this.sourceChannel = "";
        this.rpkPackage = "";
        this.rpkVersion = "";
    }

    /**
     * Passing null to setup skips both callbacks while the dialog still dismisses and reports.
     */
    public interface DialogActionListener {
        void onCancel();

        void onConfirm();
    }
}
