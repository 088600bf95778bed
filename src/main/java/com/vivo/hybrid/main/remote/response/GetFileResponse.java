/*
 * Streams files from this app's storage to system-app callers through pipes instead of passing
 * file paths. Each request checks the caller with PackageUtils2.isSystemApp, resolves the file and
 * creates a pipe. It then starts a WriteFileTask that copies the file into the pipe's write end on
 * a background thread and returns the read end in a Bundle via callbacks. getFile and
 * getMultiFiles look under a per-package folder in a base directory chosen by pathType, and they
 * reject paths that resolve outside that base. getHybridFile takes its path from a URI.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.brivirel.common.utils.FileUtils2;
import org.json.JSONObject;

public class GetFileResponse extends Response {
    private static final String TAG = "GetFileResponse";

    /**
     * pathType chooses the base directory: "files" is the external files dir, "mass" the internal
     * files dir, and anything else, null included, the private dir that getDir returns for
     * "resource".
     */
    private static final String PATH_TYPE_RESOURCE = "resource";
    private static final String PATH_TYPE_FILES = "files";
    private static final String PATH_TYPE_MASS = "mass";

    /**
     * Copies one file into the write side of a pipe on an AsyncTask thread, so the caller can read
     * the other side while the copy runs. Both streams are closed in finally, so the reader sees
     * end of stream even after a read error or a missing file.
     */
    private class WriteFileTask extends AsyncTask<Void, Void, Void> {
        private File mFile;
        private ParcelFileDescriptor.AutoCloseOutputStream mOutput;

        public WriteFileTask(File file, ParcelFileDescriptor.AutoCloseOutputStream fd) {
            mFile = file;
            mOutput = fd;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (null == mOutput) {
                Logger.logError(TAG, "outputStream is null write task fail");
                return null;
            }
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(mFile);
                // Copies in 10240-byte chunks; the last read may be shorter, which is why only len
                // bytes are written each time.
                byte[] buffer = new byte[10240];
                int len;
                while ((len = inStream.read(buffer)) != -1) {
                    mOutput.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                Logger.logDebug(TAG, "File not found.", e);
            } catch (IOException e) {
                Logger.logDebug(TAG, "IO exception.", e);
            } finally {
                if (null != inStream) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        Logger.logDebug(TAG, "Close IO exception.", e);
                    }
                }
                // Closing the write end gives the reader end of stream; without it the receiving
                // side would keep waiting for more data.
                if (null != mOutput) {
                    try {
                        mOutput.close();
                    } catch (IOException e) {
                        Logger.logDebug(TAG, "Close IO exception.", e);
                    }
                }
            }
            return null;
        }
    }

    public GetFileResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * For example, base /d/resource with "p/../../x" resolves to /d/x and fails. A separator is
     * appended to the base so that a sibling such as /d/resource2 does not pass, and the base
     * itself does not count as inside it. A null base becomes new File(""), the current directory,
     * and any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String base = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            Logger.logDebug(TAG, "Resolve path exception.", e);
            return false;
        }
    }

    @RemoteMethod
    public void getFile(@RemoteParam(name = "packageName", type = 1, required = true) String packageName,
                        @RemoteParam(name = "filePath", type = 1, required = true) String filePath,
                        @RemoteParam(name = "pathType", type = 1) String pathType) {
        Logger.logInfo(TAG, "getFile = " + filePath);
        // Callers that are not system apps get -500 before any file is touched.
        if (!PackageUtils2.isSystemApp(getContext(), getRequest().getClientPkg())) {
            Logger.logInfo(TAG, "Only system app can use this interface.");
            callbacks(-500, null);
            return;
        }

        File baseDir;
        if (!TextUtils.isEmpty(pathType) && PATH_TYPE_FILES.equals(pathType)) {
            // getExternalFilesDir can return null when shared storage is unavailable; the file
            // below is then built from the child path alone, and isInsideDir compares it with the
            // current directory.
            baseDir = getContext().getExternalFilesDir(null);
        } else if (!TextUtils.isEmpty(pathType) && PATH_TYPE_MASS.equals(pathType)){
            baseDir = getContext().getFilesDir();
        } else {
            baseDir = getContext().getDir(PATH_TYPE_RESOURCE, Context.MODE_PRIVATE);
        }
        // The target is baseDir/packageName/filePath, for example the resource dir plus
        // "com.a/img/x.png".
        File targetFile = new File(baseDir, packageName + File.separator + filePath);
        if (!isInsideDir(baseDir, targetFile)) {
            Logger.logInfo(TAG, "Target file is outside of its directory.");
            callbacks(-501, null);
            return;
        }
        // A missing file gets the same -501 as a path outside the base.
        if (!targetFile.exists()) {
            Logger.logInfo(TAG, "Target file not exist.");
            callbacks(-501, null);
            return;
        }
        try {
            // createPipe returns the read end at index 0 and the write end at index 1. The write
            // end goes to the task and the read end goes to the caller under "parcel_file_desc".
            ParcelFileDescriptor[] parcels = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor.AutoCloseOutputStream output =
                    new ParcelFileDescriptor.AutoCloseOutputStream(parcels[1]);
            // execute returns immediately, so the copy may still be running when callbacks
            // delivers the read end.
            new WriteFileTask(targetFile, output).execute();

            // response_params carries {"fileName","packageName"} as a JSON string next to the
            // descriptor.
            JSONObject result = new JSONObject();
            result.put("fileName", targetFile.getName());
            result.put("packageName", packageName);

            Bundle data = new Bundle();
            data.putParcelable("parcel_file_desc", parcels[0]);
            data.putString("response_params", result.toString());
            callbacks(0, data);
        } catch (Exception e) {
            Logger.logDebug(TAG, "Send file error.", e);
            // Errors from pipe creation or JSON building are logged and reported as -500.
            callback(-500, null);
        }
    }

    @RemoteMethod(name = "getHybridFile")
    public void getHybridFile(@RemoteParam(name = "filePath", type = 1, required = true) String filePath) {
        if (!PackageUtils2.isSystemApp(getContext(), getRequest().getClientPkg())) {
            Logger.logInfo(TAG, "Only system app can use this interface.");
            callbacks(-500, null);
            return;
        }
        final File targetFile = new File(Uri.parse(filePath).getPath());
        if (!targetFile.exists()) {
            Logger.logInfo(TAG, "Target file not exist.");
            callbacks(-501, null);
            return;
        }
        try {
            ParcelFileDescriptor[] parcels = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor.AutoCloseOutputStream output =
                    new ParcelFileDescriptor.AutoCloseOutputStream(parcels[1]);
            new WriteFileTask(targetFile, output).execute();

            JSONObject result = new JSONObject();
            // Only fileName is returned here, since this call has no package argument.
            result.put("fileName", targetFile.getName());

            Bundle data = new Bundle();
            data.putParcelable("parcel_file_desc", parcels[0]);
            data.putString("response_params", result.toString());
            callbacks(0, data);
        } catch (Exception e) {
            callback(-500, null);
            Logger.logDebug(TAG, "Send file error.", e);
        }
    }

    @RemoteMethod(name = "multi_files")
    public void getMultiFiles(@RemoteParam(name = "packageName", type = 1, required = true) String packageName,
                              @RemoteParam(name = "filePathArray", type = 6) String[] filePaths,
                              @RemoteParam(name = "pathType", type = 1) String pathType) {
        Logger.logInfo(TAG, "getMultiFiles = " + packageName);
        if (!PackageUtils2.isSystemApp(getContext(), getRequest().getClientPkg())) {
            Logger.logInfo(TAG, "Only system app can use this interface.");
            callbacks(-500, null);
            return;
        }

        // A null or empty filePaths array gets -501.
        if (filePaths != null && filePaths.length > 0) {
            try {
                // Holds the read ends in request order, so data[i] belongs to filePaths[i].
                ParcelFileDescriptor[] data = new ParcelFileDescriptor[filePaths.length];
                for (int i = 0; i < filePaths.length; i++) {
                    String filePath = filePaths[i];
                    File baseDir;
                    // The base is chosen again on each pass, but from the same pathType, so all
                    // files share one base directory.
                    if (!TextUtils.isEmpty(pathType) && PATH_TYPE_FILES.equals(pathType)) {
                        baseDir = getContext().getExternalFilesDir(null);
                    } else if (!TextUtils.isEmpty(pathType) && PATH_TYPE_MASS.equals(pathType)){
                        baseDir = getContext().getFilesDir();
                    } else {
                        baseDir = getContext().getDir(PATH_TYPE_RESOURCE, Context.MODE_PRIVATE);
                    }
                    File targetFile = new File(baseDir, packageName + File.separator + filePath);
                    Logger.logInfo(TAG, "targetFile: " + targetFile.getAbsolutePath());
                    if (!isInsideDir(baseDir, targetFile)) {
                        Logger.logInfo(TAG, "Target file is outside of its directory.");
                        // One bad entry fails the whole batch: read ends already made for earlier
                        // entries are closed before the -501 reply.
                        FileUtils2.closeQuietly(data);
                        callbacks(-501, null);
                        return;
                    }
                    if (!targetFile.exists()) {
                        Logger.logInfo(TAG, "Target file not exist.");
                        FileUtils2.closeQuietly(data);
                        callbacks(-501, null);
                        return;
                    }
                    ParcelFileDescriptor[] parcels = ParcelFileDescriptor.createPipe();
                    ParcelFileDescriptor.AutoCloseOutputStream output =
                            new ParcelFileDescriptor.AutoCloseOutputStream(parcels[1]);
                    new WriteFileTask(targetFile, output).execute();
                    data[i] = parcels[0];
                }

                Bundle bundle = new Bundle();
                // All read ends go back under "parcel_file_descs", with no response_params entry.
                bundle.putParcelableArray("parcel_file_descs", data);
                callbacks(0, bundle);
            } catch (Exception e) {
                Logger.logDebug(TAG, "Send file error.", e);
            }
        } else {
            callbacks(-501, null);
        }
    }
}
