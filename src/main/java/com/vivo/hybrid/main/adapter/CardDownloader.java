/*
 * Downloads a card package over HTTP into a given file and reports each outcome to the
 * InstallListener as an integer code, with 0 meaning success. Checks run in a fixed order before
 * any network work: card package name, non-null item, network availability, then a non-empty
 * download URL. On success the body is streamed into the destination file and synced to storage,
 * and download timing and size are recorded in the package's PerformanceInfo. Each exception type
 * is mapped to its own code, and the finally block always releases streams and the connection.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.support.CardFetchItem;
import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.m.a.a.CardPackageNames;
import org.brivirel.vcard.b.CardPackageFetcher;

public class CardDownloader implements CardPackageFetcher {
    private static final String TAG = CardDownloader.class.getSimpleName();
    private Context mContext;

    public CardDownloader(Context context) {
        mContext = context;
    }

    /**
     * A package that is not a card package is rejected before the item is checked, so a null item
     * with a wrong package reports 301, not 10000004.
     */
    @Override
    public void fetchCard(
            String packageName,
            String distFile,
            CardFetchItem item,
            InstallListener listener) {
        Logger.debug(TAG, "fetch for card package, pkg = " + packageName);
        if (!CardPackageNames.isCardPackage(packageName)) {
            Logger.info(TAG, "Download failed,the request download package is not card package.");
            listener.onInstallResult(packageName, 301);
            return;
        }

        if (item == null) {
            Logger.info(TAG, "Download failed,item is null");
            listener.onInstallResult(packageName, 10000004);
            return;
        }

        Logger.info(TAG, "fetch card, item = " + item.toString() + ", destFile = " + distFile);

        // If the network check itself throws, the error is only logged and the download still
        // proceeds.
        try {
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                Logger.info(TAG, "Download failed,network unavailable.");
                listener.onInstallResult(packageName, 300);
                return;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "check network condition failed. ", e);
        }

        if (TextUtils.isEmpty(item.downloadUrl)) {
            Logger.info(TAG, "Download failed,downloadUrl is empty.");
            listener.onInstallResult(packageName, 10000004);
            return;
        }

        // The start time is set before connecting, so the recorded span includes connection setup;
        // end time and size are set only on a successful copy.
        PerformanceInfo info = PerformanceManager.getInstance().getRecord(packageName);
        info.downloadStartTime = System.currentTimeMillis();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(item.downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                Logger.error(TAG, "Download failed,cannot open net connect.");
                listener.onInstallResult(packageName, 1003);
                return;
            }

            // Both limits are 29000 ms (29 seconds), and exceeding either surfaces as
            // SocketTimeoutException, which maps to 100000014.
            conn.setConnectTimeout(29000);
            conn.setReadTimeout(29000);
            conn.addRequestProperty("Connection", "close");
            // getResponseCode sends the request; only 2xx passes, so for example 304 or 404
            // reports 100000012.
            int responseCode = conn.getResponseCode();
            if (responseCode < HttpURLConnection.HTTP_OK ||
                    responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                Logger.error(TAG, "Download failed,responseCode = " + responseCode);
                listener.onInstallResult(packageName, 100000012);
                return;
            }

            inputStream = conn.getInputStream();
            if (inputStream == null) {
                Logger.error(TAG, "Download failed,inputStream is null");
                listener.onInstallResult(packageName, 1002);
                return;
            }

            File distF = new File(distFile);
            // A failed delete is only logged, because opening the FileOutputStream below truncates
            // the existing file anyway.
            if (distF.exists() && !distF.delete()) {
                Logger.info(TAG, "distFile delete fail:" + packageName);
            }

            outputStream = new FileOutputStream(distFile);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            while ((len = inputStream.read(buf)) >= 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            // The file is forced to storage before the listener is told 0, so whoever installs it
            // next sees the complete file.
            outputStream.getFD().sync();
            info.downloadEndTime = System.currentTimeMillis();
            // Size is in whole kilobytes by integer division, for example 5000 bytes gives 4.
            info.rpkSize = distF.length() / 1024;
            Logger.info(TAG, "fetch card ok, pkg = " + packageName);
            listener.onInstallResult(packageName, 0);
        } catch (SocketTimeoutException ste) {
            Logger.warn(TAG, "Download failed,connect or read timeout.", ste);
            listener.onInstallResult(packageName, 100000014);
        } catch (MalformedURLException mue) {
            Logger.warn(TAG, "Download failed,url connection failed.", mue);
            listener.onInstallResult(packageName, 10000009);
        } catch (InterruptedIOException iie) {
            Logger.warn(TAG, "thread interrupted.", iie);
            listener.onInstallResult(packageName, 100000016);
        }  catch (ConnectException ce) {
            Logger.warn(TAG, "Download failed,connect exception.", ce);
            listener.onInstallResult(packageName, 100000017);
        } catch (IOException ioe) {
            Logger.warn(TAG, "Download failed,io exception.", ioe);
            listener.onInstallResult(packageName, 100000010);
        } catch (Exception e) {
            Logger.warn(TAG, "Download failed,exception happend.", e);
            listener.onInstallResult(packageName, 100000011);
        } finally {
            // This also runs on the early returns inside the try, so the connection is
            // disconnected even after a bad response code.
            PlatformFileUtils.closeQuietly(outputStream);
            PlatformFileUtils.closeQuietly(inputStream);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception disE) {
                    Logger.warn(TAG, "disconnect failed.", disE);
                }
            }
        }
    }
}
