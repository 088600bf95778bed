/*
 * Looks up an installed app's label, version code and icon through PackageManager, and fetches and
 * caches a hybrid app's icon as a PNG file under a fixed directory. Work is handed to the
 * background executor, and HTTP calls go through one shared OkHttpClient, so callbacks arrive on
 * background or OkHttp threads. For icon caching, fetchAppIconInfo first asks the info service for
 * the icon URL and title, then downloadIcon decodes the image, optionally masks it, creates and
 * chmods the directories, writes the PNG and reports the path. The info URL is picked once, at
 * class load, from a system property.
 */
package com.vivo.hybrid.msgcenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.vivo.hybrid.logging.Logger;

import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.BitmapUtils;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.system.SystemPropertyReader;
import org.json.JSONObject;

public class NotificationInfoUtils {
    private static final String TAG = "NotificationInfoUtils";
    /**
     * Parent of the icon directory; the two are created and chmodded in this order before any icon
     * file is written.
     */
    private static final String BBKCORE_HYBRID_DIR = "/data/bbkcore/hybrid/";
    private static final String BBKCORE_HYBRID_ICON_DIR = "/data/bbkcore/hybrid/icon/";
    /**
     * Base of the info request; the package name is appended as is, without URL encoding, and the
     * static block may replace this value.
     */
    private static String rpkInfoUrl = "https://rpkinfo.example/interfaces/rpk/info?rpkPkg=";
    /**
     * One client serves both the info request and the icon download.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    static{
        // Read once when the class loads; a missing value or anything other than "test" or
        // "preRelease" keeps the default URL.
        String network = SystemPropertyReader.get("persist.hybrid.msgcenter.network");
        if ("test".equals(network)){
            Logger.debug(TAG, "NotificationInfoUtils change url to test ");
            rpkInfoUrl = "https://rpkinfo-test.example/interfaces/rpk/info?rpkPkg=";
        } else if("preRelease".equals(network)){
            Logger.debug(TAG, "NotificationInfoUtils change url to preRelease ");
            rpkInfoUrl = "https://rpkinfo-pre.example/interfaces/rpk/info?rpkPkg=";
        }
    }

    /**
     * Returns "" when the package is not installed or any lookup step throws.
     */
    public static String getAppName(Context context, String appPackage) {
        String appName = "";
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            appName = String.valueOf(pm.getApplicationInfo(appPackage,
                    PackageManager.GET_META_DATA).loadLabel(pm));
            Logger.debug(TAG, "getAppNameByPackage appName=" + appName);
        } catch (Exception e) {
            Logger.warn(TAG, "getAppNameByPackage get app name fail.");
        }
        return appName;
    }

    /**
     * Returns "0" when the lookup fails, so callers cannot tell a failure from a real version code
     * of 0.
     */
    public static String getAppVersion(Context context, String appPackage) {
        int versionCode = 0;
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            versionCode = pm.getPackageInfo(appPackage, 0).versionCode;
            Logger.debug(TAG, "getAppVersion versionCode=" + versionCode);
        } catch (Exception e) {
            Logger.warn(TAG, "getAppVersion get app name fail.");
        }
        return String.valueOf(versionCode);
    }

    /**
     * The lock covers only the submit; the icon loads later without it, so several loads can run
     * at once, and the listener runs on the background thread.
     */
    public static synchronized void getAppIcon(Context context, String appPackage,
                                               SubscribeDialog.IconCallback listener) {
        BackgroundExecutor.background().execute(() -> {
            loadAppIcon(context, appPackage, listener);
        });
    }

    private static void loadAppIcon(Context context, String appPackage,
                                   SubscribeDialog.IconCallback listener) {
        try {
            Context applicationContext = context.getApplicationContext();
            PackageManager pm = applicationContext.getPackageManager();

            // The drawable is drawn into a bitmap at its intrinsic size; a drawable with no
            // intrinsic size (-1) makes createBitmap throw, which is caught below, and then the
            // listener is never called.
            Drawable drawable = pm.getApplicationInfo(appPackage, 0).loadIcon(pm);
            Bitmap iconBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            drawable.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
            drawable.draw(iconCanvas);

            listener.onGetIcon(iconBitmap);
            Logger.debug(TAG, "getAppIconBitmap appPackage = " + appPackage
                    + ", iconBitmap = " + iconBitmap);
        } catch (Exception e) {
            Logger.warn(TAG, "getAppIconBitmap get app icon fail.");
        }
    }

    /**
     * Runs the info lookup and download off the calling thread; ensureAppIcon only passes through
     * to fetchAppIconInfo.
     */
    public static void saveAppIcon(Context context,
                                    String appPkg, SubscribeDialog.IconSavedCallback listener) {
        BackgroundExecutor.background().execute(() -> {
            ensureAppIcon(context, appPkg, listener);
        });
    }

    private static void ensureAppIcon(Context context, String appPkg,
                                               SubscribeDialog.IconSavedCallback listener) {
        fetchAppIconInfo(context, appPkg, listener);
    }

    /**
     * Skips the info lookup and uses the given URL; the icon is saved unmasked, and the reported
     * client name is null.
     */
    public static void downloadAppIcon(Context context,
                                       String appPkg, String iconUrl, SubscribeDialog.IconSavedCallback listener) {
        BackgroundExecutor.background().execute(() -> {
            downloadIconForPackage(appPkg, iconUrl, listener, context);
        });
    }

    private static void downloadIconForPackage(String appPkg,
                                               String iconUrl,
                                                SubscribeDialog.IconSavedCallback listener,
                                                Context context){
        if (TextUtils.isEmpty(appPkg)){
            Logger.warn(TAG, "pkgName is null");
            return;
        }
        // The file name is the package with dots removed, lowercased: "com.Foo.bar" becomes
        // "comfoobar.png".
        String iconName = appPkg.replace(".", "").toLowerCase();
        String iconFilePath = BBKCORE_HYBRID_ICON_DIR + iconName + ".png";
        File iconFile = new File(iconFilePath);

        // A cached icon is reused only when no one waits for the result; with a listener, the
        // download still runs, but createNewFile fails on the existing file, so the old PNG is
        // kept and its path is reported.
        if (iconFile.exists() && listener == null){
            Logger.debug(TAG, "icon already exists and callback is null, skip download");
            return;
        }
        downloadIcon(context, iconUrl, iconFilePath, null, false, listener);
    }

    private static void fetchAppIconInfo(Context context,
                                    String appPkg, SubscribeDialog.IconSavedCallback listener) {
        if (TextUtils.isEmpty(appPkg)){
            Logger.warn(TAG, "pkgName is null");
            return;
        }
        String iconName = appPkg.replace(".", "").toLowerCase();
        String iconFilePath = BBKCORE_HYBRID_ICON_DIR + iconName + ".png";
        File iconFile = new File(iconFilePath);

        // The same early exit as in downloadIconForPackage; with a listener, the info request is
        // still made so the title can be returned.
        if (iconFile.exists() && listener == null){
            Logger.debug(TAG, "icon already exists and callback is null, skip download");
            return;
        }

        String url = rpkInfoUrl + appPkg;
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, the listener is never called.
                Logger.warn(TAG, "get rpk info error : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.body() != null) {
                        // Expects {"value":{"icon_url":..., "title_zh":...}}; if either key is
                        // missing, getString throws, the error is caught below and the listener is
                        // not called.
                        JSONObject rpkInfoJson = new JSONObject(response.body().string());
                        JSONObject valueObj = rpkInfoJson.optJSONObject("value");
                        if (valueObj != null) {
                            String iconUrl = valueObj.getString("icon_url");
                            String clientName = valueObj.getString("title_zh");

                            // Checked again after the round trip, so a cached icon only gets the
                            // fresh title and no second download.
                            if (iconFile.exists()) {
                                Logger.debug(TAG, "icon already exists, skip download");
                                if (listener!=null){
                                    listener.onIconSaved(iconFilePath, clientName);
                                }
                            } else {
                                Logger.debug(TAG, "icon not exists, download it");
                                // isPrivatePath true makes downloadIcon apply the icon mask before
                                // saving.
                                downloadIcon(context, iconUrl, iconFilePath, clientName, true, listener);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "get icon url error : " + e);
                }
            }
        });
    }

    public static void downloadIcon(Context context, String iconUrl, String iconFilePath,
                                    String clientName, boolean isPrivatePath, SubscribeDialog.IconSavedCallback listener){

        Request request = new Request.Builder().url(iconUrl).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, no file is written and the listener is not called.
                Logger.warn(TAG, "download error : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap iconBitmap = null;
                Bitmap mask = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (response.body() != null) {
                        is = response.body().byteStream();
                        // decodeStream returns null for data it cannot decode; on the unmasked
                        // path, mask is then null as well and no file is created.
                        iconBitmap = BitmapFactory.decodeStream(is);
                        if (isPrivatePath) {
                            mask = BitmapUtils.applyIconMask(context, iconBitmap);
                        } else {
                            mask = iconBitmap;
                        }
                        // Each directory is chmodded after it is made. If the parent cannot be
                        // created, the icon directory is not tried, and createNewFile below throws
                        // into the catch.
                        File bbkCoreHybridDir = new File(BBKCORE_HYBRID_DIR);
                        if (!bbkCoreHybridDir.exists()){
                            boolean success = bbkCoreHybridDir.mkdirs();
                            Logger.debug(TAG, "create BBKCORE_HYBRID_DIR result = " + success);
                            if (success) {
                                grantIconDirPermission(bbkCoreHybridDir.getPath());
                                File bbkCoreHybridIconDir = new File(BBKCORE_HYBRID_ICON_DIR);
                                if (!bbkCoreHybridIconDir.exists()){
                                    boolean iconDirCreated = bbkCoreHybridIconDir.mkdirs();
                                    Logger.debug(TAG, "create BBKCORE_HYBRID_ICON_DIR result = " + iconDirCreated);
                                }
                                grantIconDirPermission(bbkCoreHybridIconDir.getPath());
                            }
                        } else {
                            Logger.debug(TAG, "BBKCORE_HYBRID_DIR exists");
                            grantIconDirPermission(bbkCoreHybridDir.getPath());
                            File bbkCoreHybridIconDir = new File(BBKCORE_HYBRID_ICON_DIR);
                            if (!bbkCoreHybridIconDir.exists()){
                                boolean iconDirCreated = bbkCoreHybridIconDir.mkdirs();
                                Logger.debug(TAG, "create BBKCORE_HYBRID_ICON_DIR result = " + iconDirCreated);
                            }
                            grantIconDirPermission(bbkCoreHybridIconDir.getPath());
                        }

                        File iconFile = new File(iconFilePath);
                        // createNewFile returns false when the file already exists, so an existing
                        // icon is never overwritten; a null mask short-circuits it, so no empty
                        // file is left behind.
                        boolean createSuccess = mask != null && iconFile.createNewFile();
                        Logger.debug(TAG, "BBKCORE_HYBRID_DIR exists");
                        if (createSuccess){
                            // The new, still empty file gets the same 705 mode before its contents
                            // are written.
                            grantIconDirPermission(iconFilePath);
                            fos = new FileOutputStream(iconFile);
                            if (mask != null) {
                                // PNG is lossless, so the quality value 100 has no effect on the
                                // output.
                                mask.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                            fos.flush();
                            Logger.debug(TAG, "download success : url = "
                                    + iconUrl + ", icon file path = " + iconFilePath
                                    + ", clientName=" + clientName);
                        }
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "create icon error : " + e);
                } finally {
                    // Reached on every path that got a response, so the listener is called with
                    // the path even when nothing was written; callers must check the file
                    // themselves.
                    FileUtils2.closeQuietly(is, fos);

                    // Both bitmaps are recycled here, so the listener only ever gets the file
                    // path, never a bitmap.
                    if(iconBitmap != null){
                        iconBitmap.recycle();
                    }
                    if(mask != null){
                        mask.recycle();
                    }
                    if (listener!=null){
                        listener.onIconSaved(iconFilePath, clientName);
                    }
                }
            }
        });
    }

    // Opens the path to other processes for reading (chmod 705, recursive).
    private static void grantIconDirPermission(String dirPath) {
        Process process = null;
        try {
            // 705 gives the owner rwx, the group nothing, and others r-x. The process is
            // waited for, but its exit status is not checked.
            String[] cmd = {"chmod", "-R", "705", dirPath};
            process = Runtime.getRuntime().exec(cmd);
            // Waiting lets the chmod finish before the next directory or file step runs.
            process.waitFor();
        } catch (IOException e) {
            Logger.error(TAG, " chmod error : " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so code further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            Logger.error(TAG, " chmod interrupted : " + e);
        } finally {
            if (process != null) {
                // Frees the child process in every case, including after an exception.
                process.destroy();
            }
        }
    }
}
