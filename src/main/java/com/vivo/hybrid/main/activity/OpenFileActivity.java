/*
 * Turns the content URI of an incoming intent into a file path and hands it to DispatcherActivity
 * as a hap URL. The path comes from one of three routes chosen by the URI's authority prefix. It
 * is then made canonical and must lie in external storage, or the user gets a toast instead. Every
 * route, a thrown exception included, ends in a finish call, so the activity closes itself each
 * time.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.vivo.hybrid.common.util.StorageUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;

import java.io.File;
import java.net.URLEncoder;

import org.brivirel.common.utils.UriUtils;

public class OpenFileActivity extends HybridBaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate still runs before finish, because the platform requires it on every onCreate
    // path.
    if (!checkPrivacyAgreed()) {
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    super.onCreate(savedInstanceState);
    try {
      StringBuilder builder = new StringBuilder("internal://tmp/openFile");
      Uri sourceUri = getIntent().getData();
      String filePath;
      if (isQqFileUri(sourceUri)) {
        filePath = resolveFilePath(sourceUri);
      } else if (isBrowserFileUri(sourceUri)) {
        // Every "/download" in the path is removed, so /download/storage/emulated/0/a.pdf becomes
        // /storage/emulated/0/a.pdf.
        filePath = sourceUri.getPath().replace("/download", "");
      } else {
        filePath = UriUtils.getFilePath(this, sourceUri);
      }
      if (filePath != null) {
        // The canonical form resolves ".." segments and symbolic links, so the storage check below
        // sees the real location.
        filePath = new File(filePath).getCanonicalPath();
      }
      if (!StorageUtils.isInExternalStorage(filePath)) {
        Toast.makeText(getApplicationContext(), "open file failed", Toast.LENGTH_LONG).show();
        finishSafely();
        return;
      }
      String queryString =
              URLEncoder.encode(
                      "?source=" + builder.append(filePath).toString(), "UTF-8");

      Intent intent = new Intent(this, DispatcherActivity.class);
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("hap://app/com.hap.wps.docs/openFile" + queryString));
      startActivity(intent);
    } catch (Exception e) {
      Logger.error("OpenFileActivity", "open file failed!", e);
    }
    // Reached both after a dispatch and after a logged exception.
    finishSafely();
  }

  /**
   * True for the two provider authorities that resolveFilePath maps. A null URI throws here and
   * ends in the catch block of onCreate.
   */
  private boolean isQqFileUri(Uri uri) {
    String uriStr = uri.toString();
    return uriStr.startsWith("content://com.tencent.mobileqq.fileprovider") || uriStr
            .startsWith("content://com.tencent.mm.external.fileprovider");
  }

  /**
   * Maps a provider path to a file path. For the second authority, /external/Download/a.doc
   * becomes the external storage root plus /Download/a.doc.
   */
  private String resolveFilePath(Uri uri) {
    String uriStr = uri.toString();
    if (uriStr.startsWith("content://com.tencent.mobileqq.fileprovider")) {
      // strip the provider's "/external_files" path prefix
      return uri.getPath().replace("/external_files", "");
    } else if (uriStr.startsWith("content://com.tencent.mm.external.fileprovider")) {
      // the path below "/external" is relative to the external storage directory
      return Environment.getExternalStorageDirectory().getAbsolutePath() + uri.getPath()
              .replace("/external", "");
    }
    Logger.warn("OpenFileActivity", "unsupport uri:" + uri);
    return null;
  }

  private boolean isBrowserFileUri(Uri uri) {
    return uri.toString().startsWith("content://com.vivo.browser.fileprovider");
  }

  /**
   * Logs an exception thrown by finish instead of letting it escape onCreate.
   */
  private void finishSafely() {
    try {
      finish();
    } catch (Exception e) {
      Logger.error("OpenFileActivity", "finish failed!", e);
    }
  }
}
