/*
 * Handles the add-to-home-screen prompt for a package. If the shortcut already exists, it shows a
 * short toast; otherwise it updates the package's shortcut record and installs the shortcut with a
 * dialog scene and the runtime.source property as source extras. In both cases it reports a trace
 * event naming the package.
 */
package org.dornetor.vivo.main.provider;

import android.content.Context;
import android.widget.Toast;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;

import org.dornetor.ShortcutRecordManager;
import org.dornetor.shortcut.ShortcutUtils;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.R;
import org.dornetor.vivo.platform.adapter.ShortcutPromptProvider;

public class ShortcutPromptProviderImpl implements ShortcutPromptProvider {
    @Override
    public void invoke(Context context, String pkg) {
        if (ShortcutUtils.hasShortcutInstalled(context, pkg)) {
            String confirm = context.getResources().getString(R.string.dlg_shortcut_already_add);
            Toast.makeText(context, confirm, Toast.LENGTH_SHORT).show();
        } else {
            ShortcutRecordManager recordManager = ShortcutRecordManager.getInstance();
            recordManager.updateRecord(pkg, "");
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.putExtra("scene", "dialog");
            sourceInfo.putExtra("original", System.getProperty("runtime.source"));
            ShortcutUtils.installShortcut(context, pkg, sourceInfo);
        }
        HashMap<String, String> params = new HashMap<>();
        // The key is spelled app_packag, the same spelling used by the other report calls here.
        params.put("app_packag", pkg);
        StatisticsReporter.reportTrace(context, 1, "005|001|01|022", params, false);
    }
}
