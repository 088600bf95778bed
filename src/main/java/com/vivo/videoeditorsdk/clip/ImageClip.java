/*
 * Turns a still image file or asset into a timed clip that renders as a textured layer with an
 * optional slow pan. The constructor reads only the image bounds and EXIF rotation to estimate a
 * downsampled size. The first renderFrame calls loadTexture under a lock, which decodes the
 * bitmap, looks up or detects a face, picks pan start and end rectangles and uploads a GL texture.
 * Each later frame refreshes a cached Geometry and interpolates the pan rectangle by time over the
 * clip duration. release deletes the textures so the next frame reloads everything.
 */
package com.vivo.videoeditorsdk.clip;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.opengl.Matrix;

import com.vivo.videoeditorsdk.a.FaceLibrary;
import com.vivo.videoeditorsdk.util.BitmapUtil;
import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.util.MatrixConstants;
import com.vivo.videoeditorsdk.render.BlurEffect;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.GlUtil;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.SourceType;
import com.vivo.videoeditorsdk.videoeditor.EditorConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageClip extends  Clip{
  String TAG = "ImageClip";
  /**
   * Zero means no texture yet, and loadTexture only decodes and uploads while this is not
   * positive.
   */
  int textureId = 0;
  int blurTextureId = 0;
  /**
   * Serialises texture loading so that two threads rendering frames cannot decode and upload the
   * same image twice.
   */
  Lock lock = new ReentrantLock();
  Condition loadCondition = lock.newCondition();
  boolean enabled = true;
  boolean hasFace = false;
  String filePath;
  Bitmap bitmap;
  BitmapLoader loader;
  int imageWidth;
  int imageHeight;
  int originalWidth;
  int originalHeight;
  int rotation;
  Rect faceArea;
  Rect panStart, panEnd;
  /**
   * Built once by prepareRenderParam and reused on every frame; release clears it.
   */
  Geometry renderParam;
  /**
   * When true, the bitmap comes from outside, so loadImage is skipped and the bitmap is not
   * recycled after upload.
   */
  boolean externalBitmap = false;
  // true if camera pan appears, used as a switch
  boolean panning = false;

  public ImageClip(String filepath){
    Logger.info(TAG,"setDataSource " + filepath);
    videoPrepared = true;
    // Default clip length is 3000 ms.
    duration = 3000;
    filePath = filepath;
    loader = new FileBitmapLoader(filepath);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
    options.inJustDecodeBounds = true;
    if (BitmapUtil.isAssetPath(filepath)) {
      AssetManager am = EditorConfig.getContext().getAssets();
      // Assets are opened through AssetManager after the asset prefix is stripped, and no EXIF
      // rotation is read for them.
      String absloutFilePath = filepath.replaceFirst(BitmapUtil.getAssetPrefix(filepath), "");
      try (InputStream is = am.open(absloutFilePath)) {
        BitmapFactory.decodeStream(is, null, options);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        Logger.error(TAG,"loadBitmapFromAssets file not found " + absloutFilePath);
      }catch (IOException e){
        e.printStackTrace();
        Logger.error(TAG,"loadBitmapFromAssets failed absloutFilePath " + absloutFilePath);
      }
    } else {
      BitmapFactory.decodeFile(filepath, options);
      rotation = getExifRotation(filepath);
    }
    int mMaxPixels = 1920 * 1080 * 4 * 4;
    originalWidth = options.outWidth;
    originalHeight = options.outHeight;

    // The estimated size uses the same limit as FileBitmapLoader, so it matches the later decode
    // before any rotation; loadImage replaces it with the real bitmap size.
    options.inSampleSize = calcInSampleSize(options, mMaxPixels);
    imageWidth = originalWidth / options.inSampleSize;
    imageHeight = originalHeight / options.inSampleSize;

    this.trackIndex = imageWidth;
    this.layerIndex = imageHeight;
  }

  @Override
  public String getName() {
     return filePath;
  }

  @Override
  public void release() {
    Logger.info(TAG,"stop");
    // After the ids are reset to 0, the next renderFrame sees no texture and loads the image and
    // pan areas again.
    GlUtil.deleteTexture(textureId);
    GlUtil.deleteTexture(blurTextureId);
    releaseLutTexture();
    textureId = 0;
    blurTextureId = 0;
    renderParam = null;
  }

  void loadImage(){
    Logger.info(TAG,"loadImage start");
    // A bitmap that is already set, such as an external one, is not reloaded.
    if(bitmap == null) {
      bitmap = loader.load();
    }
    if(bitmap == null){
      Logger.error(TAG,"loadBitmap failed!");
      // If decoding fails, a 16x16 placeholder keeps the rest of the path working.
      bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_4444);
    }
    // These are the decoded and rotated dimensions, so they replace the constructor's estimate.
    imageWidth = bitmap.getWidth();
    imageHeight = bitmap.getHeight();
    if(bitmap.getConfig() == null) {
      //this case should not be happend
      Logger.warn(TAG, "bitmap config is null");
      // Bitmaps without a config are redrawn into ARGB_8888 before GL upload, and the source is
      // recycled.
      Bitmap target = convertToArgb8888(bitmap);
      bitmap.recycle();
      bitmap = target;
    }
    // Face results are cached per file path, so detection runs only once per path and its result
    // is stored for later clips.
    FaceLibrary.FaceResult faceResult = FaceLibrary.getFace(filePath);
    if(faceResult == null){
      faceResult = FaceLibrary.detectFace(filePath);
      FaceLibrary.putFace(filePath, faceResult);
    }
    hasFace = faceResult.detected;
    if(hasFace) {
      // The face rectangle is in detector coordinates; for example, a detector width of 1000 and a
      // bitmap width of 4000 give scale 4, and that single factor is applied to both axes.
      float scale = (float) bitmap.getWidth() / faceResult.width;
      faceArea = new Rect((int)(faceResult.rect.left*scale), (int)(faceResult.rect.top*scale), (int)(faceResult.rect.right*scale), (int)(faceResult.rect.bottom*scale));
      Logger.info(TAG,"mFaceArea "  + faceArea.left  + " " + faceArea.right + " " + faceArea.top + " " + faceArea.bottom);
    }
    Logger.info(TAG,"loadImage done");
  }

  void computePanArea(){
    PanArea panArea = new PanArea();
    panArea.compute();
    panStart = panArea.getStart();
    panEnd = panArea.getEnd();
    Logger.info(TAG,"paning start area: " + panStart.left + ", " + panStart.right + ", "
            + panStart.top + ", " + panStart.bottom);
    Logger.info(TAG,"paning end area: " + panEnd.left + ", " + panEnd.right + ", " +
            panEnd.top + ", " + panEnd.bottom);
  }

  /**
   * Texture creation requires a current GL context, since it is reached from renderFrame.
   */
  void loadTexture(){
    try{
      long t = System.currentTimeMillis();
      lock.lock();
      long c = System.currentTimeMillis() - t;
      // Waits longer than 50 ms on the lock are logged.
      if(c >50){
        Logger.warn(TAG,"loadTexture wait " + c);
      }
      if(textureId <= 0){
        if(!externalBitmap) {
          Logger.info(TAG, "bIsExternalBitmap is false, and loadImage");
          loadImage();
        }
        // The start area is random, so every reload after release picks a new pan.
        computePanArea();
        if(bitmap != null){
          textureId = GlUtil.createTexture(bitmap);
          if (!externalBitmap) {
            // The CPU copy is freed once the texture exists, unless the bitmap belongs to the
            // caller.
            bitmap.recycle();
            bitmap = null;
          }
        }
      }
    }finally {
      lock.unlock();
    }
  }
  @Override
  public Geometry renderFrame(LayerRenderer r, int time,int layerIndex) {
    loadTexture();
    if(textureId <=0){
      Logger.error(TAG,"getRenderParam error texture id");
    }
    // prepareRenderParam reads panStart and panEnd, which loadTexture has just set through
    // computePanArea.
    prepareRenderParam();
    renderParam.textureName = textureId;
    renderParam.target = blurTextureId;
    renderParam.lutTextureId = getLutTexture();
    renderParam.lutFilterType = lutType;
    renderParam.setDirty(this.mirrorMode);
    if (mirrorMode == 1) {
      renderParam.fillAlpha(this.cropMode);
    } else if (mirrorMode == 2) {
      renderParam.setCount(fillMode);
    }
    // Texture size is the bitmap size after loading, which the normalised rectangles below divide
    // by.
    renderParam.setTextureSize(imageWidth, imageHeight, 0);
    renderParam.setScaleMode(this.scaleMode);
    float[] texMatrix = new float[16];
    Matrix.setIdentityM(texMatrix, 0);
    if(paused) {
      Matrix.multiplyMM(texMatrix, 0, texMatrix, 0, MatrixConstants.FLIP_Y, 0);
    }
    if(looping){
      Matrix.multiplyMM(texMatrix, 0, texMatrix, 0, MatrixConstants.FLIP_X, 0);
    }
    if(transformMatrix != null){
      Matrix.multiplyMM(texMatrix, 0, texMatrix, 0, transformMatrix, 0);
    }

    renderParam.setTextureTransform(texMatrix);
    // interpolate between the pan start and end areas over the clip duration
    if((panStart != null) && (panEnd != null) && panning) {
      // Progress through the clip: time 1500 with duration 3000 gives p = 0.5, so a left edge
      // going from 0 to 800 is drawn at 400.
      float p = (float)time / duration;

      float pl = panStart.left + (panEnd.left - panStart.left) * p;
      float pt = panStart.top + (panEnd.top - panStart.top) * p;
      float pr = panStart.right + (panEnd.right - panStart.right) * p;
      float pb = panStart.bottom + (panEnd.bottom - panStart.bottom) * p;

      // The rectangle is passed as left and top plus width and height, each as a fraction of the
      // image size.
      renderParam.setRect(pl / imageWidth, pt / imageHeight, (pr-pl) / imageWidth, (pb-pt) / imageHeight );

    //animation is not needed and set a default value to render
    } else if(!panning){
      // Without panning the whole texture is shown.
      renderParam.setRect(0,0,1,1);
    }
    return renderParam;
  }

  /**
   * The crop covers the union of the image and both pan rectangles, normalised to image size, with
   * cropRight and cropBottom holding width and height fractions rather than edges. For example, a
   * pan rectangle starting at x = -100 on a 4000 px wide image gives cropLeft = -0.025.
   */
  void prepareRenderParam(){
    if(renderParam == null){
      renderParam = new Geometry();
      renderParam.sourceType = SourceType.Bitmap;
      renderParam.allocate(4);
    }
    Rect allRect = new Rect();

    allRect.left =  Math.min(0, Math.min(panStart.left, panEnd.left));
    allRect.top = Math.min(0, Math.min(panStart.top, panEnd.top));
    allRect.right = Math.max(imageWidth, Math.max(panStart.right, panEnd.right));
    allRect.bottom = Math.max(imageHeight, Math.max(panStart.bottom, panEnd.bottom));

    renderParam.cropLeft = (float) allRect.left / imageWidth;
    renderParam.cropTop = (float) allRect.top / imageHeight;
    renderParam.cropRight = (float) (allRect.right - allRect.left) / imageWidth;
    renderParam.cropBottom = (float) (allRect.bottom - allRect.top) / imageHeight;

    // Any crop past the image edges means empty borders would show, so a 128x128 blur texture is
    // built from the image texture once and reused.
    if(renderParam.cropLeft < 0 || renderParam.cropTop < 0 || renderParam.cropRight > 1 || renderParam.cropBottom > 1) {
      if(blurTextureId == 0) {
        blurTextureId = BlurEffect.createBlurTexture(128, 128, textureId, false);
      }
    }
  }

  interface BitmapLoader{
    Bitmap load();
  }

  class FileBitmapLoader implements BitmapLoader{

    String path;

    FileBitmapLoader(String path){
      this.path = path;
    }

    @Override
    public Bitmap load() {
      Bitmap img;
      if (BitmapUtil.isAssetPath(path)) {
        img = BitmapUtil.loadBitmapFromAssets(path);
      } else {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Two passes: bounds first, then a full decode at the power-of-two sample size.
        options.inSampleSize = calcInSampleSize(options, 1920 * 1080 * 4 * 4);
        if(options.inSampleSize > 1) {
          Logger.info(TAG, "Image is too large " + options.outWidth + "x" + options.outHeight + ", set inSampleSize " + options.inSampleSize);
        }
        options.inJustDecodeBounds = false;
        img = BitmapFactory.decodeFile(path, options);
        if(options.inSampleSize > 1 && img != null) {
          Logger.info(TAG, "Resize bitmap to " + img.getWidth() + "x" + img.getHeight());
        }
        // This also updates the clip's rotation field; the bitmap is rotated about its centre with
        // filtering, and the unrotated copy is recycled.
        rotation = getExifRotation(path);
        if (rotation != 0 && img != null) {
          android.graphics.Matrix m = new android.graphics.Matrix();
          m.setRotate(rotation,
              img.getWidth() / 2, img.getHeight() / 2);
          Bitmap rotated = Bitmap.createBitmap(img, 0, 0,
              img.getWidth(), img.getHeight(), m, true);
          img.recycle();

          img = rotated;
        }
      }
      return img;
    }
  }

  /**
   * Picks the pan's start and end rectangles in image pixels, shaped to the viewport ratio from
   * EditorConfig.
   */
  class PanArea{
    Rect start, end;

    void compute(){
      if(hasFace) {
        Logger.info(TAG, "Face area left " + faceArea.left + " top " + faceArea.top
                + " right " + faceArea.right + " bottom " + faceArea.bottom
                + " nImageWidth " + imageWidth + " nImageHeight " + imageHeight);
        // With a face, the pan ends on it; otherwise both ends are random areas.
        end = computeFaceTarget(faceArea);
      }else{
        end = computeRandomArea();
      }
      start = computeRandomArea();
    }

    Rect getStart() {
      return start;
    }

    Rect getEnd() {
      return end;
    }

    /**
     * The target is twice the face size, capped by the image, then widened or heightened to the
     * viewport ratio and centred on the face. For example, a 200x300 face with a ratio of 16/9
     * gives 400x600, then a width of 1066, because 0.67 is below 1.78. The result can extend past
     * the image, which prepareRenderParam covers with a blur.
     */
    Rect computeFaceTarget(Rect faceRect){
      Rect ret;
      int faceWidth = faceRect.right - faceRect.left;
      int faceHeight = faceRect.bottom - faceRect.top;
      Logger.info(TAG, "getFaceTargetArea faceWidth " + faceWidth + " faceHeight " + faceHeight);
      int targetWidth = faceRect.right - faceRect.left;
      targetWidth *= 2;
      targetWidth = Math.min(targetWidth, imageWidth);

      int targetHeight = faceRect.bottom - faceRect.top;
      targetHeight *= 2;
      targetHeight = Math.min(targetHeight, imageHeight);

      float vr = EditorConfig.getViewPortRatio();

      if(faceWidth / (float)faceHeight < vr){
        targetHeight = Math.min(targetHeight, imageHeight);
        targetWidth = (int) (targetHeight * vr);
      }else{
        // use 2 X faceWidth
        targetWidth = Math.min(targetWidth, imageWidth);
        targetHeight = (int) (targetWidth / vr);
      }

      // target area centered on the face
      ret = new Rect((faceRect.right + faceRect.left) / 2 - (targetWidth / 2),
              (faceRect.bottom + faceRect.top) / 2 - (targetHeight / 2),
              (faceRect.right + faceRect.left) / 2 + (targetWidth / 2),
              (faceRect.bottom + faceRect.top) / 2 + (targetHeight / 2));

      return ret;
    }

    double randomBetween(double lower, double upper){
      return lower + Math.random()*(upper - lower);
    }

    /**
     * A random 70 to 90 percent of the limiting image side, at the viewport ratio, placed at a
     * random offset that keeps it inside the image. For example, a 4000x3000 image with a ratio of
     * 16/9 and a factor of 0.8 gives 3200x1800 with left in [0, 800) and top in [0, 1200).
     */
    Rect computeRandomArea(){
      float vr = EditorConfig.getViewPortRatio();
      double scaleFactor = randomBetween(0.7, 0.9);
      Rect area = new Rect();
      int targetWidth , targetHeight;
      if((float)imageWidth / imageHeight > vr){
        targetHeight = (int) (imageHeight * scaleFactor);
        targetWidth = (int) (targetHeight*vr);
      }else{
        targetWidth = (int) (imageWidth * scaleFactor);
        targetHeight = (int) (targetWidth/vr);
      }
      area.left = (int) (randomBetween(0, imageWidth - targetWidth));
      area.right = area.left + targetWidth;
      area.top = (int) randomBetween(0, imageHeight - targetHeight);
      area.bottom = area.top + targetHeight;
      return area;
    }
  };

  // smallest power of two sample size whose decoded ARGB size fits into the limit
  int calcInSampleSize(BitmapFactory.Options options, int mMaxPixels){
    // The limit is compared with bytes at 4 per pixel. For an 8000x6000 image against 33,177,600
    // bytes, sample size 1 gives 192M, 2 gives 48M and 4 gives 12M, so 4 is returned.
    int height = options.outHeight;
    int width = options.outWidth;
    int power = 0;
    int inSampleSize;
    int bytes;

    do {
      inSampleSize = 1 << power;
      bytes = height * width * 4 / (inSampleSize * inSampleSize);
      power++;
    } while (bytes > mMaxPixels);
    return inSampleSize;
  }

  /**
   * Returns 0 when EXIF cannot be read, when the tag is missing, or for orientations other than
   * the three plain rotations, such as mirrored ones.
   */
  int getExifRotation(String path){
    ExifInterface ef = null;
    try {
      ef = new ExifInterface(path);
    }catch (IOException e){
      Logger.debug(TAG,"cannot read exif" + e);
    }
    if(ef != null){
      int ori = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      if(ori != -1) {
        switch (ori) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
          case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
          case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
        }
      }
    }
    return 0;
  }

  /**
   * Draws the source into a new same-sized ARGB_8888 bitmap and copies its density, alpha and
   * premultiplied flags; the source stays owned by the caller.
   */
  public static Bitmap convertToArgb8888(Bitmap src) {
    int width = src.getWidth();
    int height = src.getHeight();
    Canvas canvas = new Canvas();
    Rect rect = new Rect(0, 0, width, height);
    Bitmap srcCopy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    srcCopy.setDensity(src.getDensity());
    srcCopy.setHasAlpha(src.hasAlpha());
    srcCopy.setPremultiplied(src.isPremultiplied());
    canvas.setBitmap(srcCopy);
    Paint paint = null;
    canvas.drawBitmap(src, rect, rect, paint);
    canvas.setBitmap(null);
    return srcCopy;
  }

  @Override
  public String toString(){
    String info = "";
    info += "ImageClip " + super.toString() + "\n";
    info += " filepath: " + filePath;

    return info;
  }
}
