/*
 * Shows a dialog where the user picks one of four preset issues or types another, then uploads the
 * game's fix backup and reports the choice. The constructor builds everything in setupDialog,
 * where calculateBackupSize decides which backup archives fit under the size cap and may replace
 * fixBackupId. The confirm handler later passes those same flags and id to
 * FixToolsManager.uploadFixData. confirmButton is known only after show, so the issue listener and
 * text watcher, which enable it once a preset is selected or text is entered, skip the button
 * until then. show also reports the display event and stretches the window unless
 * GameScreenUtils.isVivoPad or mIsLand is true.
 */
package com.vivo.hybrid.game.main.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.edittext.VEditText;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameFixDataUploadDialog extends AbstractGameOsBuilder {

    /**
     * Public, and null until show assigns the dialog's positive button; the listeners check it
     * before enabling it.
     */
    public VButton confirmButton;
    private TextView tipsText;
    private VEditText otherIssueEdit;
    private TextView netIssueView;
    private TextView blackIssueView;
    private TextView staticIssueView;
    private TextView slowIssueView;
    private List<TextView> issueViews = new ArrayList<TextView>();
    private String packageName;
    /**
     * Zero or negative means no specific backup; calculateBackupSize then falls back to the latest
     * backup time.
     */
    private long fixBackupId = -1;
    private long totalSize = 0;
    /**
     * Set by calculateBackupSize and passed unchanged to the upload; both stay false when the
     * archive is missing or would push the total past the cap.
     */
    private boolean includeGameFile = false;
    private boolean includeGameDb = false;
    /**
     * Text of the tapped preset issue; it stays null until one is tapped and is sent in the
     * confirm report as is.
     */
    private String selectedIssue;
    private String otherIssue;
    private Activity activity;

    public GameFixDataUploadDialog(Activity activity, String packageName, long fixBackupId) {
        super(activity);
        this.activity = activity;
        this.packageName = packageName;
        this.fixBackupId = fixBackupId;

        setupDialog();
    }

    private void setupDialog() {
        setTitle(R.string.game_fix_data_upload_title);
        mView = LayoutInflater.from(mContext).inflate(R.layout.game_fix_data_upload_dialog, null);
        setView(mView);
        tipsText = mView.findViewById(R.id.tv_data_upload_tips);
        netIssueView = mView.findViewById(R.id.tv_issue_net);
        blackIssueView = mView.findViewById(R.id.tv_issue_black);
        staticIssueView = mView.findViewById(R.id.tv_issue_static);
        slowIssueView = mView.findViewById(R.id.tv_issue_slow);
        issueViews.add(netIssueView);
        issueViews.add(blackIssueView);
        issueViews.add(staticIssueView);
        issueViews.add(slowIssueView);
        for (TextView textView : issueViews) {
            textView.setOnClickListener(issueClickListener);
            FontHelper.applyTypeface(textView, 65);
            FontSizeUtils.limitFontSize(getContext(), textView, 6);
        }
        otherIssueEdit = mView.findViewById(R.id.et_issue_other);
        otherIssueEdit.addTextChangedListener(otherIssueWatcher);
        // Must run before the tips text is set, because the message shows the formatted total and
        // the call may also resolve fixBackupId.
        totalSize = calculateBackupSize();
        String sizeDes = FileUtils.formatFileSize(totalSize);
        tipsText.setText(mContext.getString(R.string.game_fix_data_upload_content, sizeDes));
        setPositiveButton(R.string.game_fix_data_upload_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The upload uses includeGameFile, includeGameDb and fixBackupId as
                // calculateBackupSize left them at construction, not a fresh scan.
                dismiss();
                ToastUtils.makeToast(mContext, R.string.game_fix_data_upload_toast, Toast.LENGTH_SHORT).show();
                FixToolsManager.getInstance().uploadFixData(mContext, packageName,
                        includeGameFile, includeGameDb, fixBackupId);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("selectIssue", selectedIssue);
                map.put("otherIssue", otherIssue);
                map.put("totalSize", String.valueOf(totalSize));
                FixToolsManager.getInstance().reportFixEvent00610(2301, map);
            }
        });

        setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        setAdapterEditText();
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            FixToolsManager.getInstance().reportFixEvent00610(2300, null);
            confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            adapterEditText(otherIssueEdit, activity);
            adaptWindow(dialog);
        }
        return dialog;
    }

    private TextWatcher otherIssueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty edit resets otherIssue to an empty string rather than null, so clearing the
            // text disables confirm only when no preset is selected either.
            if (!TextUtils.isEmpty(s)) {
                otherIssue = s.toString();
            } else {
                otherIssue = "";
            }
            if (confirmButton != null) {
                confirmButton.setEnabled(!TextUtils.isEmpty(otherIssue) || !TextUtils.isEmpty(selectedIssue));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener issueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Single selection: every preset is cleared first, then only the tapped view is
            // marked, and confirm is enabled because a preset now counts as a choice.
            for (TextView textView : issueViews) {
                textView.setSelected(false);
            }
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
            TextView textView = (TextView) v;
            textView.setSelected(true);
            selectedIssue = textView.getText().toString();
        }
    };

    protected void adaptWindow(VAlertDialog dialog) {
        // Tablets and landscape keep the base window size; only the remaining case is stretched to
        // full screen.
        if (GameScreenUtils.isVivoPad() || mIsLand) {
            return;
        }
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Pan mode keeps the focused edit field visible above the keyboard, and the visible state
        // asks for the keyboard when the window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int versionCode = Build.VERSION.SDK_INT;
        // The cutout mode field exists only from API 28 (P), so older versions skip it.
        if (versionCode >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    private long calculateBackupSize() {
        ApplicationContext context = new ApplicationContext(mContext, packageName);
        // A caller-supplied id of zero or less is replaced by the latest backup time. If that is
        // still not positive there is no backup and the size is 0.
        if (fixBackupId <= 0) {
            fixBackupId = FixToolsManager.getInstance().getLatestBackupTime(mContext, packageName);
        }
        if (fixBackupId <= 0) {
            return 0;
        }
        long size = 0;
        File backupDir = new File(context.getFixBackupDir(), "GameFix_" + fixBackupId);
        if (!backupDir.exists()) {
            return 0;
        }
        // 上传文件合计须小于50MB，超出的文件不上传
        File dbFile = new File(backupDir, "game_db.zip");
        if (dbFile.exists() && dbFile.isFile()) {
            size += dbFile.length();
            // The database archive is checked first. If on its own it reaches the 52428800-byte
            // cap, it is dropped and size resets to 0; for example, a 60 MB archive leaves size 0
            // and includeGameDb false.
            if (size < 52428800L) {
                includeGameDb = true;
            } else {
                includeGameDb = false;
                size = 0;
            }
        }
        File fileFile = new File(backupDir, "game_file.zip");
        if (fileFile.exists() && fileFile.isFile()) {
            long fileSize = fileFile.length();
            // The file archive is added only if the running total stays under the cap. For
            // example, a 30 MB database plus a 25 MB file archive makes 55 MB, so only the
            // database is uploaded and 30 MB is returned.
            if (size + fileSize < 52428800L) {
                size += fileSize;
                includeGameFile = true;
            } else {
                includeGameFile = false;
            }
        }
        return size;
    }
}
