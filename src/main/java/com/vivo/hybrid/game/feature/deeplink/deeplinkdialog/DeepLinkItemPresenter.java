/*
 * Shows one installed app as a round icon and its label inside a deep-link item view. The view
 * lookups happen once in onViewCreate, and each bind resolves the package through IconUtils for
 * the icon and the PackageManager for the label. A package name that cannot be found is logged and
 * leaves the label as it was.
 */
package com.vivo.hybrid.game.feature.deeplink.deeplinkdialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.hybrid.common.base2.PresenterViewHolder;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.logging.LogUtils;

public class DeepLinkItemPresenter extends PresenterViewHolder<String> {
    private static final String TAG = "DeepLinkItemPresenter";

    private Context mContext;
    private ImageView mPkgIcon;
    private TextView mPkgName;

    public DeepLinkItemPresenter(Context context, int itemLayoutId, ViewGroup parent, boolean attachToRoot) {
        super(context, itemLayoutId, parent, attachToRoot);
        mContext = context;
    }

    @Override
    protected void onViewCreate(View view) {
        mPkgIcon = (ImageView) findViewById(R.id.deeplink_pkg_icon);
        mPkgName = (TextView) findViewById(R.id.deeplink_pkg_name);
    }

    @Override
    protected void onBind(String pkgName, Object... extras) {
        // A null package name or context skips binding entirely, so a reused item view keeps
        // whatever icon and label it showed before.
        if (pkgName == null || mContext == null) {
            return;
        }
        try {
            Bitmap bitmap = IconUtils.toRoundBitmap(IconUtils.getIconFromPackageName(pkgName, mContext));
            // A null bitmap leaves the previous icon in place rather than clearing it.
            if (bitmap != null) {
                mPkgIcon.setImageBitmap(bitmap);
            }

            PackageManager packageManager = mContext.getPackageManager();
            // Flag 0 asks for no extra metadata; an uninstalled package throws
            // NameNotFoundException here, and the label is then read through loadLabel from the
            // same PackageManager.
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(pkgName, 0);
            if (applicationInfo != null) {
                mPkgName.setText(applicationInfo.loadLabel(packageManager).toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "PackageManager.NameNotFoundException", e);
        }
    }
}
