/*
 * Exposes five image actions to web content: saving an image to the public pictures collection,
 * previewing a list of URLs, reading size, type and EXIF orientation, re-encoding to JPEG at a
 * chosen quality, and choosing images from a picker or the camera. invokeInner dispatches on the
 * action string, and every action reports through the request's callback rather than a return
 * value. Choosing is asynchronous: an activity-result listener receives the picker or camera
 * result, per-image tasks copy content URIs and may compress them, and onImageProcessed gathers
 * their outputs in two maps keyed by request hash code until all paths are in. getImageInfo falls
 * back to decoding through the image pipeline and caching the bitmap as a file.
 */
package org.brivirel.webviewfeature.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.permission.PermissionCallback;
import org.brivirel.bridge.permission.PermissionManager;
import org.brivirel.common.utils.ProcessUtils2;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.webviewapp.app.WebUriUtils;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.imagepicker.ImagePicker;
import org.brivirel.webviewapp.imagepicker.executor.ImageTaskExecutor;
import org.brivirel.webviewapp.imagepicker.provider.ImagePickerProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the five action names that invokeInner compares against, each with its lists of named
 * parameters.
 */
@Extensions(
    value = {
      @Extension2(
          name = "saveImageToPhotosAlbum",
          results = @Parameter(name = "filePath")
          ),
      @Extension2(
          name = "previewImage",
          results = {@Parameter(name = "urls"), @Parameter(name = "current")}),
      @Extension2(
          name = "getImageInfo",
          permissions = {"width", "height", "path", "orientation", "type"},
          results = @Parameter(name = "src")),
      @Extension2(
          name = "compressImage",
          permissions = {"tempFilePath"},
          results = {@Parameter(name = "src"), @Parameter(name = "quality")}),
      @Extension2(
          name = "chooseImage",
          permissions = {"tempFilePaths", "tempFiles"},
          results = {
            @Parameter(name = "count"),
            @Parameter(name = "sizeType"),
            @Parameter(name = "sourceType")
          })
    })
public class ImageFeature extends WebFeatureExtension {
  // Indexed directly by the EXIF orientation value in getExifOrientation, so it needs an entry for
  // every index from 0 to 8; a value outside that range throws there and is caught by its
  // catch-all.
  private static final String[] orientationNames = {"", "", "", "", "", "", "", "", ""};

  // The choose and capture codes sit one and two above the inherited base code, and the result
  // listener in chooseImage compares incoming codes against them to tell a picker result from a
  // camera result.
  private static final int requestCodeBase = getRequestBaseCode();
  private static final int requestCodeChoose = requestCodeBase + 1;
  private static final int requestCodeCapture = requestCodeBase + 2;

  // Set by captureImage just before the camera is launched, then read and cleared by the capture
  // branch of the result listener; a later captureImage call replaces it.
  private String captureImagePath;

  // Replaced on every previewImages call, with the previous instance released first.
  private ImagePreviewer previewer;

  // Request hash code mapped to a map from each selected path to its processed output path, filled
  // one entry at a time by onImageProcessed and removed once the response is sent.
  private ConcurrentHashMap<Integer, ConcurrentHashMap<String, String>> pathMapsByRequest =
      new ConcurrentHashMap<>();
  // Request hash code mapped to the list of selected paths, stored by onImagesSelected before any
  // task runs; ContentUriTask swaps content URIs in it for cached file paths, and its size tells
  // onImageProcessed when every image is done.
  private ConcurrentHashMap<Integer, ArrayList<String>> requestPathLists =
      new ConcurrentHashMap<>();
  // Serializes onImageProcessed, which the image task threads call concurrently.
  private final Object lock = new Object();
  // Runs the bitmap-copy tasks from fetchBitmap one at a time in submission order.
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  @Override
  public String getName() {
    return "system.imageapi";
  }

  // Unrecognized actions do nothing; known actions answer through the callback, so null is
  // returned in every case.
  @Override
  protected Response2 invokeInner(Request2 request) throws Exception {
    String action = request.getAction();
    if ("saveImageToPhotosAlbum".equals(action)) {
      saveImageToAlbum(request);
    } else if ("previewImage".equals(action)) {
      previewImages(request);
    } else if ("getImageInfo".equals(action)) {
      getImageInfo(request);
    } else if ("compressImage".equals(action)) {
      compressImage(request);
    } else if ("chooseImage".equals(action)) {
      chooseImage(request);
    }
    return null;
  }

  // Rejects, in order, an empty path, a path ending in a slash, a path that cannot be resolved to
  // a URI, and a name whose guessed MIME type does not start with "image". For example "photo.png"
  // guesses "image/png" and passes, while "notes.txt" guesses "text/plain" and is refused.
  private void saveImageToAlbum(Request2 request) throws JSONException {
    JSONObject params = new JSONObject(request.getRawParams());
    String filePath = params.optString("filePath");
    if (TextUtils.isEmpty(filePath)) {
      request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "filePath not define"));
      return;
    }
    if (filePath.endsWith("/")) {
      request
          .getCallback()
          .callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "filePath can not be a directory"));
      return;
    }
    Uri uri = WebUriUtils.tryParseUri(request, filePath);
    if (uri == null) {
      request
          .getCallback()
          .callback(
              new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "can not resolve filePath " + filePath));
      return;
    }
    String curMimeType = URLConnection.guessContentTypeFromName(filePath);
    if (TextUtils.isEmpty(curMimeType) || !curMimeType.startsWith("image")) {
      request
          .getCallback()
          .callback(
              new Response2(
                  Response2.CODE_ILLEGAL_ARGUMENT, "filePath " + filePath + " is not a media file"));
      return;
    }
    // Below Android Q the file is copied straight into Pictures/<package> on shared storage; from
    // Q on, the copy goes through a MediaStore row instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      File destDir = getPublicDirectory(request.getApplicationContext().getPackage(), curMimeType);
      if (!destDir.exists()) {
        if (!FileUtils2.mkdirs(destDir)) {
          request.getCallback().callback(new Response2(300, "Fail to make dir " + destDir));
          return;
        }
      }

      Response2 response = Response2.SUCCESS;

      InputStream in = null;

      try {
        // The destination keeps only the text after the last slash of the source path.
        File destFile = new File(destDir, getFileName(filePath));

        Activity activity = request.getNativeInterface().getActivity();
        in = activity.getContentResolver().openInputStream(uri);

        // The media scan broadcast is sent only after a successful copy, so the gallery sees only
        // complete files.
        if (FileUtils2.saveToFile(in, destFile)) {
          scanMediaFile(activity, destFile);
        } else {
          response = new Response2(300, "Fail to save file.");
        }
      } catch (FileNotFoundException fe) {
        response = getExceptionResponse(request, fe);
        Log.e("ImageFeature", "copy file failed!", fe);
      } finally {
        FileUtils2.closeQuietly(in);
      }
      request.getCallback().callback(response);
    } else {
      String packageName = request.getApplicationContext().getPackage();
      String displayName = getFileName(filePath);
      Context context = request.getNativeInterface().getActivity();
      ContentResolver contentResolver = context.getContentResolver();
      // The package name is passed with a leading separator, so the row's relative path becomes
      // Pictures/<package>, the same folder the pre-Q branch writes to.
      Uri mediaContentUri =
          insertMediaUri(contentResolver, displayName, File.separator + packageName, curMimeType);
      if (mediaContentUri == null) {
        Response2 response2 = new Response2(300, "Fail to get saveContentUri ");
        request.getCallback().callback(response2);
        return;
      }
      Response2 response;
      // Both streams are closed by try-with-resources; if the resolver returns null for either
      // one, a failure response is sent and both URIs are logged.
      try (OutputStream outputStream = contentResolver.openOutputStream(mediaContentUri);
          InputStream inputStream = contentResolver.openInputStream(uri)) {
        if (inputStream != null && outputStream != null) {
          // Copies in 4 KiB chunks until read returns -1 at end of stream.
          byte[] buffer = new byte[4 * 1024];
          int bytesRead = 0;
          while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
          }
          response = Response2.SUCCESS;
        } else {
          response = new Response2(300, "Fail to save file.");
          Log.e(
              "ImageFeature",
              "open stream get null,outputUri" + mediaContentUri + ",inputUri " + uri);
        }
      } catch (IOException fe) {
        response = new Response2(300, "Fail to save file");
        Log.e("ImageFeature", "copy file failed!", fe);
      }
      request.getCallback().callback(response);
    }
  }

  // Images become rows in the Images collection under Pictures plus the given suffix, and any
  // other type becomes a row in Downloads under Documents. saveImageToAlbum passes only image
  // types, so only the first branch runs from there. A null return, from the guard or from insert,
  // makes the caller report failure.
  private Uri insertMediaUri(
      ContentResolver contentResolver, String displayName, String packageName, String mimeType) {
    Uri mediaUri = null;
    ContentValues values = new ContentValues();
    if (mimeType.startsWith("image")) {
      values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
      values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
      values.put(
          MediaStore.Images.Media.RELATIVE_PATH,
          Environment.DIRECTORY_PICTURES + packageName);
      mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else {
      values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, displayName);
      values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
      values.put(
          MediaStore.Files.FileColumns.RELATIVE_PATH,
          Environment.DIRECTORY_DOCUMENTS + packageName);
      mediaUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }
    if (mediaUri == null || values.size() == 0) {
      return null;
    } else {
      return contentResolver.insert(mediaUri, values);
    }
  }

  // Every entry must be non-empty and resolvable, and the first bad one aborts the whole call with
  // an argument error. Two parallel lists are kept: the original strings, which are matched
  // against "current", and the resolved URI strings, which are shown.
  private void previewImages(Request2 request) throws JSONException {
    JSONObject params = new JSONObject(request.getRawParams());
    JSONArray urlArray = params.optJSONArray("urls");
    ArrayList<String> originUrlList = null;
    ArrayList<String> convertUrlList = null;
    if (urlArray != null && urlArray.length() > 0) {
      originUrlList = new ArrayList<>();
      convertUrlList = new ArrayList<>();
      for (int i = 0; i < urlArray.length(); i++) {
        String url = urlArray.getString(i);
        if (TextUtils.isEmpty(url)) {
          Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "param error");
          request.getCallback().callback(response);
          return;
        }
        Uri uri = WebUriUtils.tryParseUri(request, url);
        if (uri == null) {
          Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "not supportted uri params");
          request.getCallback().callback(response);
          return;
        }
        originUrlList.add(url);
        convertUrlList.add(uri.toString());
      }
    } else {
      Response2 response = new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "can not resolve urls");
      request.getCallback().callback(response);
      return;
    }
    Log.d("ImageFeature", "previewImage:" + Arrays.toString(originUrlList.toArray()));

    // Locked on the instance so that two concurrent calls cannot both build a previewer; the old
    // one is released before being replaced.
    synchronized (this) {
      if (previewer == null) {
        previewer = new ImagePreviewer((WebAppHost) request.getNativeInterface());
      } else {
        previewer.release();
        previewer = new ImagePreviewer((WebAppHost) request.getNativeInterface());
      }
    }

    // "current" is matched against the original strings, not the resolved ones. For example, with
    // urls ["a.jpg","b.jpg"] and current "b.jpg" the index is 1; a missing or unmatched value
    // gives -1, which falls back to 0.
    int index = originUrlList.indexOf(params.optString("current", ""));
    if (index < 0) {
      index = 0;
    }
    previewer.show(convertUrlList, index);
    Response2 response = new Response2(Integer.valueOf(0));
    request.getCallback().callback(response);
  }

  // Reads the source through the content resolver first. If buildImageInfo returns null because
  // the stream could not be opened or the JSON failed, src is fetched through the image pipeline,
  // the decoded bitmap is written to the cache directory, and the info is read from that file.
  private void getImageInfo(final Request2 request) throws JSONException {
    final String src = request.getJSONParams().optString("src");
    if (TextUtils.isEmpty(src)) {
      request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "src not define"));
      return;
    }
    if (src.endsWith("/")) {
      request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "src can not be a directory"));
      return;
    }

    final Uri uri = WebUriUtils.tryParseUri(request, src);

    if (uri == null) {
      request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid src: " + src));
      return;
    }

    Response2 response = buildImageInfo(request, uri, src);

    if (response != null) {
      request.getCallback().callback(response);
      return;
    }

    fetchBitmap(
        src,
        new BitmapCallback<Bitmap>() {
          @Override
          public void onSuccess(Bitmap bitmap) {
            // Runs on the single-thread executor with a bitmap copy that belongs to this callback,
            // so it is recycled once it has been written to disk.
            File cachedImageFile =
                saveBitmapToFile(bitmap, request.getApplicationContext().getCacheDir(), src);
            if (!bitmap.isRecycled()) {
              bitmap.recycle();
            }
            if (cachedImageFile != null) {
              // In the fallback, the reported path is the internal URI of the cached file, not the
              // original src.
              String path = request.getApplicationContext().getInternalUri(cachedImageFile);
              Response2 response =
                  buildImageInfo(request, Uri.fromFile(cachedImageFile), path);
              if (response != null) {
                request.getCallback().callback(response);
              } else {
                request
                    .getCallback()
                    .callback(
                        new Response2(
                            Response2.CODE_ILLEGAL_ARGUMENT,
                            "invalid src: " + src));
              }
            } else {
              Response2 response =
                  new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid src: " + src);
              request.getCallback().callback(response);
            }
          }

          @Override
          public void onFailure() {
            Response2 response =
                new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid src: " + src);
            request.getCallback().callback(response);
          }
        });
  }

  // The file name is the hash code of src plus an extension taken from its guessed MIME type, so
  // the same src always overwrites the same cache file. For example "…/y.png" gives "<hash>.png",
  // and an unknown type gives "<hash>.jpg". The pixels are always written as JPEG at quality 100.
  private File saveBitmapToFile(Bitmap bitmap, File cacheDir, String src) {
    if (bitmap == null || cacheDir == null || TextUtils.isEmpty(src)) {
      return null;
    }
    String srcType = URLConnection.guessContentTypeFromName(src);
    String extension = "jpg";
    if (!TextUtils.isEmpty(srcType) && srcType.startsWith("image/")) {
      extension = srcType.substring("image/".length());
    }
    String filePath = cacheDir.getPath() + "/" + src.hashCode() + "." + extension;
    File file = new File(filePath);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } finally {
      FileUtils2.closeQuietly(fos);
    }
    // Null also covers the case where compress left no file behind.
    return file.exists() ? file : null;
  }

  // Requests a decoded image from the pipeline, with the subscriber run on the UI thread. The data
  // source is handled directly here rather than through the bitmap overload below, which stays
  // empty.
  private void fetchBitmap(String src, final BitmapCallback<Bitmap> callback) {
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(src)).build();
    DataSource<CloseableReference<CloseableImage>> dataSource =
        ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(request, null);
    dataSource.subscribe(
        new BaseBitmapDataSubscriber() {
          @Override
          public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Intermediate results, such as progressive scans, are skipped; only the final result
            // is used.
            if (!dataSource.isFinished()) {
              return;
            }
            CloseableReference<CloseableImage> ref = dataSource.getResult();
            Bitmap bitmap = null;
            if (ref != null && ref.get() instanceof CloseableBitmap) {
              bitmap = ((CloseableBitmap) ref.get()).getUnderlyingBitmap();
            }
            // When a task is submitted, the task closes the reference after copying, so the
            // pipeline's bitmap stays valid until the copy exists. When nothing is submitted, the
            // finally block closes it here.
            boolean submitted = false;
            try {
              if (bitmap != null && !bitmap.isRecycled()) {
                submitted = true;
                final Bitmap finalBitmap = bitmap;
                final CloseableReference<CloseableImage> finalRef = ref;
                submitTask(
                    new Callable<Bitmap>() {
                      @Override
                      public Bitmap call() throws Exception {
                        Bitmap copyOfBitmap = null;
                        try {
                          // The copy keeps the same config and mutability but is independent of
                          // the pipeline's pooled bitmap, so the callback may recycle it after the
                          // reference has been closed.
                          copyOfBitmap =
                              finalBitmap.copy(
                                  finalBitmap.getConfig(), finalBitmap.isMutable());
                          if (copyOfBitmap != null && !copyOfBitmap.isRecycled()) {
                            callback.onSuccess(copyOfBitmap);
                          }
                        } finally {
                          CloseableReference.closeSafely(finalRef);
                        }
                        return copyOfBitmap;
                      }
                    });
              } else {
                callback.onFailure();
              }
            } finally {
              if (!submitted) {
                CloseableReference.closeSafely(ref);
              }
            }
          }

          @Override
          protected void onNewResultImpl(Bitmap bitmap) {}

          @Override
          protected void onFailureImpl(
              DataSource<CloseableReference<CloseableImage>> dataSource) {
            callback.onFailure();
          }
        },
        UiThreadImmediateExecutorService.getInstance());
  }

  // fetchBitmap ignores the returned Future; results reach the caller only through the callback.
  private <T> Future<T> submitTask(Callable<T> callable) {
    return executor.submit(callable);
  }

  // A bounds-only decode reads the header for width, height and MIME type without allocating
  // pixels; for example "image/png" becomes "png". A missing stream or a JSON failure returns
  // null, which tells getImageInfo to try the pipeline.
  private Response2 buildImageInfo(Request2 request, Uri uri, String imagePath) {
    InputStream in = null;
    try {
      in = request.getNativeInterface().getActivity().getContentResolver().openInputStream(uri);

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(in, null, options);

      // Orientation is read from a fresh stream, because the bounds decode has already consumed
      // this one.
      String orientation = getExifOrientation(uri, request.getApplicationContext());
      int width = options.outWidth;
      int height = options.outHeight;
      String type = options.outMimeType;
      if (type.startsWith("image/")) {
        type = type.substring("image/".length());
      }

      JSONObject data = new JSONObject();
      data.put("width", width);
      data.put("height", height);
      data.put("type", type);
      data.put("orientation", orientation);
      data.put("path", imagePath);
      return new Response2(data);
    } catch (JSONException e) {
      return null;
    } catch (FileNotFoundException e) {
      return null;
    } finally {
      FileUtils2.closeQuietly(in);
    }
  }

  // From Android N the EXIF data is read straight from the stream; before that only the path-based
  // constructor exists, so the stream is copied to a temporary file in the cache directory, read
  // and then deleted. A missing tag gives -1, which maps to the ORIENTATION_UNDEFINED entry, as
  // does any exception.
  private String getExifOrientation(Uri uri, ApplicationContext2 appContext) {
    File tempFile = null;
    InputStream in = null;
    int orientation = 0;
    try {
      in = appContext.getContext().getContentResolver().openInputStream(uri);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        ExifInterface exifInterface = new ExifInterface(in);
        orientation =
            exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, -1);
      } else {
        try {
          tempFile = File.createTempFile("imgInfo", ".jpg", appContext.getCacheDir());
          if (FileUtils2.saveToFile(in, tempFile)) {
            ExifInterface exifInterface = new ExifInterface(tempFile.getPath());
            orientation =
                exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
          }
        } catch (IOException e) {
          Log.e("ImageFeature", "Fail to install package", e);
        } finally {
          if (tempFile != null) {
            tempFile.delete();
          }
        }
      }
      if (orientation >= 0) {
        return ImageFeature.orientationNames[orientation];
      } else {
        return ImageFeature.orientationNames[ExifInterface.ORIENTATION_UNDEFINED];
      }
    } catch (Exception e) {
      Log.e("ImageFeature", "Fail to get exif info", e);
    } finally {
      FileUtils2.closeQuietly(in);
    }
    return ImageFeature.orientationNames[ExifInterface.ORIENTATION_UNDEFINED];
  }

  // Returns the options with outWidth, outHeight and outMimeType filled in, or null when opening
  // or closing the stream throws; compressImage then reuses this object for the full decode.
  private BitmapFactory.Options decodeImageBounds(Context context, Uri uri) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(in, null, options);
    } catch (IOException e) {
      return null;
    }
    return options;
  }

  // An unresolvable or unreadable src is answered with a response carrying 202. Quality defaults
  // to 80 and is clamped to 0..100, so -5 becomes 0 and 150 becomes 100. The output is always
  // JPEG, whatever the source format.
  private void compressImage(Request2 request) throws JSONException {
    JSONObject params = request.getJSONParams();
    String src = params.optString("src");
    if (TextUtils.isEmpty(src)) {
      request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "src not define"));
      return;
    }
    if (src.endsWith("/")) {
      request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "src can not be a directory"));
      return;
    }
    Uri uri = WebUriUtils.tryParseUri(request, src);

    if (uri == null) {
      request.getCallback().callback(new Response2(Integer.valueOf(202)));
      return;
    }

    int sQuality = params.optInt("quality", 80);
    if (sQuality < 0) {
      sQuality = 0;
    } else if (sQuality > 100) {
      sQuality = 100;
    }

    Activity activity = request.getNativeInterface().getActivity();
    BitmapFactory.Options options =
        decodeImageBounds(request.getNativeInterface().getActivity(), uri);
    if (options == null) {
      request.getCallback().callback(new Response2(Integer.valueOf(202)));
      return;
    }
    Bitmap bitmap = null;
    try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
      // The same options object is switched to a full decode at sample size 1, which means full
      // resolution with no downscaling.
      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      bitmap = BitmapFactory.decodeStream(input, null, options);
    } catch (IOException e) {
      Response2 response = buildExceptionResponse(request.getAction(), e, 300);
      request.getCallback().callback(response);
      return;
    }

    Response2 response = null;
    FileOutputStream out = null;
    File tempFile = null;
    try {
      tempFile = request.getApplicationContext().createTempFile("compress", "jpg");
      out = new FileOutputStream(tempFile);
      bitmap.compress(Bitmap.CompressFormat.JPEG, sQuality, out);
    } catch (IOException e) {
      response = buildExceptionResponse(request.getAction(), e, 300);
    } finally {
      FileUtils2.closeQuietly(out);
      // The bitmap is recycled in the finally block, so its memory is freed whether or not
      // compress succeeded.
      bitmap.recycle();
    }
    if (response != null) {
      request.getCallback().callback(response);
    } else {
      String tempFilePath = request.getApplicationContext().getInternalUri(tempFile);
      JSONObject data = new JSONObject();
      data.put("tempFilePath", tempFilePath);
      response = new Response2(data);
      request.getCallback().callback(response);
    }
  }

  // Count defaults to 9 and is clamped to 0..9, so 20 becomes 9 and -3 becomes 0. When sizeType is
  // absent, both sizes are offered; when it is present, only the listed values "compressed" and
  // "original" turn options on. sourceType works the same way for "album" and "camera".
  private void chooseImage(final Request2 request) throws JSONException {
    JSONObject params = new JSONObject(request.getRawParams());
    int count = params.optInt("count", 9);
    count = Math.min(Math.max(count, 0), 9);

    final boolean useCompressedImage;
    final boolean useOriginalImage;
    JSONArray sizeType = params.optJSONArray("sizeType");
    if (sizeType != null) {
      boolean compressed = false;
      boolean original = false;
      for (int i = 0; i < sizeType.length(); i++) {
        if ("compressed".equals(sizeType.get(i))) {
          compressed = true;
        }
        if ("original".equals(sizeType.get(i))) {
          original = true;
        }
      }
      useCompressedImage = compressed;
      useOriginalImage = original;
    } else {
      useCompressedImage = true;
      useOriginalImage = true;
    }

    final boolean useSourceImage;
    final boolean useCameraImage;
    JSONArray sourceType = params.optJSONArray("sourceType");
    if (sourceType != null) {
      boolean album = false;
      boolean camera = false;
      for (int i = 0; i < sourceType.length(); i++) {
        if ("album".equals(sourceType.get(i))) {
          album = true;
        }
        if ("camera".equals(sourceType.get(i))) {
          camera = true;
        }
      }
      useSourceImage = album;
      useCameraImage = camera;
    } else {
      useSourceImage = true;
      useCameraImage = true;
    }

    // Registered before the picker or camera is launched, so the result cannot arrive without a
    // listener. The listener removes itself after its first result, whatever the code, and also on
    // destroy.
    request
        .getNativeInterface()
        .addActivityResultListener(
            new ActivityResultListener() {
              @Override
              public void onDestroy() {
                request.getNativeInterface().removeActivityResultListener(this);
                super.onDestroy();
              }

              @Override
              public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == requestCodeChoose) {
                  if (resultCode == Activity.RESULT_OK) {
                    // "selectItems" holds the chosen paths and "selectItemsStatus" holds parallel
                    // compress flags, matched by index in onImagesSelected.
                    if (data.getExtras() != null) {
                      ArrayList<String> selectItems =
                          (ArrayList<String>) data.getExtras().get("selectItems");
                      ArrayList<Integer> compressFlag =
                          (ArrayList<Integer>) data.getExtras().get("selectItemsStatus");
                      onImagesSelected(request, selectItems, compressFlag);
                    }
                  } else {
                    request.getCallback().callback(Response2.CANCEL);
                  }
                } else if (requestCode == requestCodeCapture) {
                  // A camera capture is reported straight from captureImagePath, without the
                  // content copy or compression that picked images go through.
                  if (resultCode == Activity.RESULT_OK && captureImagePath != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(captureImagePath);
                    request.getCallback().callback(buildChooseResult(request, list));
                    captureImagePath = null;
                  } else {
                    Log.e("ImageFeature", "mCaptureImagePath is null");
                    request.getCallback().callback(Response2.CANCEL);
                  }
                } else {
                  Log.e("ImageFeature", "unknown requestCode");
                  request.getCallback().callback(Response2.CANCEL);
                }

                request.getNativeInterface().removeActivityResultListener(this);
              }
            });

    // The camera is launched directly only when it was requested without the album. If neither
    // source is requested, the picker still opens, without a camera entry.
    final boolean useCameraImageOnly = !useSourceImage && useCameraImage;

    final Activity activity = request.getNativeInterface().getActivity();
    final ImagePicker picker = ImagePicker.getInstance();
    // The picker is configured only when it will be shown; its launcher index comes from the
    // current process name.
    if (!useCameraImageOnly) {
      picker
          .setLauncherIndex(getLauncherIndex(activity))
          .setShowCamera(useCameraImage)
          .setShowCompressed(useCompressedImage)
          .setShowOriginal(useOriginalImage)
          .setCrop(false)
          .setSelectLimit(count);
    }

    // Camera permission is requested whenever the camera is offered, including inside the picker,
    // and a rejection answers with a user-denied response.
    if (useCameraImage) {
      final boolean finalUseCameraImageOnly = useCameraImageOnly;
      PermissionManager.getInstance()
          .requestPermissions(
              request.getHybridView().getHybridManager(),
              new String[] {"android.permission.CAMERA"},
              new PermissionCallback() {
                @Override
                public void onGranted() {
                  if (finalUseCameraImageOnly) {
                    captureImage(request);
                  } else {
                    picker.start(activity, requestCodeChoose);
                  }
                }

                @Override
                public void onRejected(int rc, boolean perm) {
                  request
                      .getCallback()
                      .callback(new Response2(Response2.CODE_USER_DENIED, "Camera permission rejected!"));
                }
              });
    } else {
      picker.start(activity, requestCodeChoose);
    }
  }

  // Null lists answer CANCEL. The ordered path list is stored under the request's hash code before
  // any task starts, so onImageProcessed can compare its count of finished images against it. Each
  // path gets a task with the compress flag at the same index.
  private void onImagesSelected(
      Request2 request, ArrayList<String> selectItemList, ArrayList<Integer> compressIntArray) {
    if (selectItemList == null || compressIntArray == null) {
      Response2 response = Response2.CANCEL;
      if (request != null) {
        request.getCallback().callback(response);
      }
      return;
    }
    int len = selectItemList.size();
    requestPathLists.put(request.hashCode(), selectItemList);
    for (int i = 0; i < len; i++) {
      String path = selectItemList.get(i);
      ImageTaskExecutor.getInstance()
          .execute(new ContentUriTask(request, path, compressIntArray.get(i)));
    }
  }

  // Any failure returns the source path unchanged: a missing file, a failed decode, or a failed
  // write. The caller therefore always gets a path it can report. Output is JPEG at a fixed
  // quality of 80 in a new temporary file.
  public String compressToTempFile(Request2 request, String sourcePath) {
    File strc = new File(sourcePath);
    if (!strc.exists()) {
      return sourcePath;
    }

    BitmapFactory.Options options = decodeFileBounds(sourcePath);
    if (options == null) {
      return sourcePath;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = 1;
    Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
    if (bitmap != null) {
      FileOutputStream out = null;
      File destFile = null;
      try {
        destFile = request.getApplicationContext().createTempFile("compress", "jpg");
        out = new FileOutputStream(destFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
      } catch (Exception e) {
        return sourcePath;
      } finally {
        FileUtils2.closeQuietly(out);
        bitmap.recycle();
      }

      if (destFile != null && destFile.exists()) {
        return destFile.getPath();
      }
    }
    return sourcePath;
  }

  // Returns the options even when the file cannot be decoded; in that case the bounds fields hold
  // their unset values.
  private BitmapFactory.Options decodeFileBounds(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return options;
  }

  // Records one finished image under the key of its path, using the path itself when there is no
  // compressed output. When the number of entries reaches the size of the stored list, the results
  // are built in list order and sent, and both map entries are removed. For example, with three
  // selections, the second call leaves 2 of 3 and sends nothing, while the third reaches 3 of 3
  // and responds.
  private void onImageProcessed(Request2 request, String filePath, String tempFilePath) {
    synchronized (lock) {
      if (request == null) {
        Log.e("ImageFeature", "notifyOneImageComplete request is null.");
        return;
      }
      ConcurrentHashMap<String, String> pathList = pathMapsByRequest.get(request.hashCode());
      if (pathList == null) {
        pathList = new ConcurrentHashMap<>();
        pathMapsByRequest.put(request.hashCode(), pathList);
      }

      if (tempFilePath == null) {
        pathList.put(filePath, filePath);
      } else {
        pathList.put(filePath, tempFilePath);
      }

      List<String> requestLens = requestPathLists.get(request.hashCode());
      if (requestLens != null && pathList.size() == requestLens.size()) {
        ArrayList<String> tempFilePaths = new ArrayList<>();
        int len = requestLens.size();
        for (int i = 0; i < len; i++) {
          String path = pathList.get(requestLens.get(i));
          if (path != null) {
            tempFilePaths.add(path);
          }
        }
        Response2 response = buildChooseResult(request, tempFilePaths);
        request.getCallback().callback(response);
        pathMapsByRequest.remove(request.hashCode());
        requestPathLists.remove(request.hashCode());
      }
    }
  }

  // The photo file is named IMG_<millis>.jpg in the public Pictures directory. From Android N the
  // camera app gets a content URI from the picker's FileProvider authority, because file URIs may
  // not be shared across apps there; before N a file URI is used. A failed mkdir is only logged,
  // and the camera is still launched.
  private void captureImage(Request2 request) {
    File imgFileParent =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    boolean result = true;
    if (!imgFileParent.exists()) {
      result = imgFileParent.mkdir();
    }

    captureImagePath =
        imgFileParent.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".jpg";
    if (!result) {
      Log.e("ImageFeature", "captureImage error mkdir fail, mCaptureImagePath : " + captureImagePath);
    }

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Activity activity = request.getNativeInterface().getActivity();
    Uri uri = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      String packageName = ImagePickerProvider.getAuthority(activity);
      uri = FileProvider.getUriForFile(activity, packageName, new File(captureImagePath));
    } else {
      uri = Uri.fromFile(new File(captureImagePath));
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    request.getNativeInterface().getActivity().startActivityForResult(intent, requestCodeCapture);
  }

  // For each path, the internal URI goes into tempFilePaths, and an object with that URI and the
  // file length as a string goes into tempFiles, in the same order. For example, a 2048-byte file
  // gives {"path": <uri>, "size": "2048"}.
  private Response2 buildChooseResult(Request2 request, ArrayList<String> tempFilePaths) {
    JSONObject resp = new JSONObject();
    JSONArray tempFilePathsJsonArray = new JSONArray();
    JSONArray tempFilesJsonArray = new JSONArray();
    if (tempFilePaths != null) {
      for (String tempFilePath : tempFilePaths) {
        File srcFile = new File(tempFilePath);
        String path = request.getApplicationContext().getInternalUri(srcFile);
        tempFilePathsJsonArray.put(path);

        try {
          JSONObject eachTempFile = new JSONObject();
          eachTempFile.put("path", path);
          eachTempFile.put("size", String.valueOf(srcFile.length()));
          tempFilesJsonArray.put(eachTempFile);
        } catch (JSONException e) {
          Log.e("ImageFeature", "Error: " + e);
        }
      }
    }
    try {
      resp.put("tempFilePaths", tempFilePathsJsonArray);
      resp.put("tempFiles", tempFilesJsonArray);
    } catch (JSONException e) {
      Log.e("ImageFeature", "Error: " + e);
    }
    return new Response2(resp);
  }

  // A process named "<package>:Launcher2" gives 2; any process without that prefix gives -1.
  private int getLauncherIndex(Context context) {
    String processName = ProcessUtils2.getCurrentProcessName();
    return parseLauncherIndex(context, processName);
  }

  private int parseLauncherIndex(Context context, String processName) {
    String prefix = context.getPackageName() + ":Launcher";
    if (processName.startsWith(prefix)) {
      return Integer.parseInt(processName.substring(prefix.length()));
    } else {
      return -1;
    }
  }

  // "dir/a.png" gives "a.png". Because the slash must be after index 0, "/a.png" is returned
  // whole.
  private String getFileName(String filePath) {
    int lastIndex = filePath.lastIndexOf("/");
    if (lastIndex > 0) {
      return filePath.substring(lastIndex + 1);
    }
    return filePath;
  }

  // The first parameter receives the package name and becomes a subfolder of Pictures for images
  // or of Documents for any other type.
  private File getPublicDirectory(String destDir, String mimeType) {
    String staticName = Environment.DIRECTORY_DOCUMENTS;
    if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
      staticName = Environment.DIRECTORY_PICTURES;
    }

    File publicDir = Environment.getExternalStoragePublicDirectory(staticName);
    return new File(publicDir, destDir);
  }

  // Asks the media scanner to index the copied file so that it shows up in gallery apps on pre-Q
  // devices.
  private void scanMediaFile(Context context, File file) {
    // now, scan gallery
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(file);
    mediaScanIntent.setData(contentUri);
    context.sendBroadcast(mediaScanIntent);
  }

  // Runs on the image task executor, one task per selected path. A content URI is first copied to
  // a cache file whose extension comes from the resolver's MIME type, then a JPEG with compress
  // flag 1 is re-encoded, and the result is handed to onImageProcessed.
  private class ContentUriTask implements Runnable {
    private String path;
    private Request2 request;
    private int compressFlag;

    public ContentUriTask(Request2 request, String path, int compressFlag) {
      this.path = path;
      this.request = request;
      this.compressFlag = compressFlag;
    }

    @Override
    public void run() {
      String tempFilePath = null;
      if (path != null && path.startsWith("content")) {
        Context context = request.getApplicationContext().getContext();
        InputStream in = null;
        try {
          Uri contentUri = Uri.parse(path);
          in = context.getContentResolver().openInputStream(contentUri);
          String destFileExtension = ".jpg";
          String contentType = context.getContentResolver().getType(contentUri);
          if (contentType != null && contentType.startsWith("image/")) {
            destFileExtension = "." + contentType.substring("image/".length());
          }
          File destFile =
              File.createTempFile(
                  "contentUriImg", destFileExtension, request.getApplicationContext().getCacheDir());
          FileUtils2.saveToFile(in, destFile);
          tempFilePath = "";
          if (destFile != null) {
            tempFilePath = destFile.getPath();
          }
        } catch (Exception e) {
          Log.e("ImageFeature", "contentUriImg convert to File Exception", e);
          return;
        } finally {
          FileUtils2.closeQuietly(in);
        }
        List<String> requestLens = requestPathLists.get(request.hashCode());
        if (requestLens != null) {
          requestLens.remove(path);
          requestLens.add(tempFilePath);
        }
        path = tempFilePath;
      }

      tempFilePath = path;
      // Compression applies only with flag 1 and a .jpg or .jpeg ending, compared
      // case-insensitively; "IMG.PNG" is passed through even with flag 1.
      if (tempFilePath != null && compressFlag == 1) {
        if (tempFilePath.toLowerCase().endsWith(".jpg")
            || tempFilePath.toLowerCase().endsWith(".jpeg")) {
          tempFilePath = compressToTempFile(request, path);
        }
      }
      // The key is the path after any content-URI conversion, so it matches the entry now in
      // requestPathLists.
      onImageProcessed(request, path, tempFilePath);
    }
  }

  // onSuccess receives a bitmap copy that the receiver owns and must recycle; onFailure takes no
  // details.
  interface BitmapCallback<T> {
    void onFailure();

    void onSuccess(T result);
  }
}
