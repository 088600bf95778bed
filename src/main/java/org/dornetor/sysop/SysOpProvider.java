package org.dornetor.sysop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Window;

import java.util.List;
import java.util.Map;

import org.brivirel.model.AppInfo;
import org.brivirel.sysop.SysopProvider;
import org.dornetor.model.MenubarItem;
import org.dornetor.statistics.SourceInfo;

/**
 * The host's system operations registered as "sysop": shortcuts, the system menu and the menu
 * bar. It is the runtime's SysopProvider, so the readers that cast "sysop" to that type take it.
 */
public interface SysOpProvider extends SysopProvider {

    boolean isSupportedByHost();

    boolean shouldCreateShortcut(Context context, String pkg);

    boolean hasShortcutInstalled(Context context, String packageName, String message);

    void onShortcutInstalled(Context context, String packageName, String appPath, String appName,
                             Uri iconUri, SourceInfo sourceInfo, boolean load);

    boolean shouldCreateShortcutForCaller(Context context, String pkg);

    void showSystemMenu(Context context, AppInfo appInfo);

    Intent createRecordSoundIntent();

    List<MenubarItem> getMenuItems(Context context);

    boolean onMenuBarItemClick(Context context, int action, String value, AppInfo appInfo);

    void applyWindowOption(Window window, boolean enable);

    boolean addShortcutWithBitmap(Context context, String packageName, String appName, String path,
                                  Bitmap bitmap);

    boolean handleShortcutRequest(Context context, SourceInfo sourceInfo);

    boolean isShareEnabled();

    boolean isSettingEntryHidden();

    boolean isMenubarAllowed(Context context, AppInfo appInfo, Map<String, Object> map);

    boolean isMenubarVisible(Context context, AppInfo appInfo, Map<String, Object> map);

    ComponentName getMobileNetworkSettingsComponent();
}
