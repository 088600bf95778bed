/*
 * Loads a batch of box ads, downloads a logo-marked material for each, decides once whether enough
 * of them are usable, and reports grid exposure. After the base class hands ads to onAdsLoaded,
 * startMaterialDownload submits two tasks that share a countdown latch, a load-done flag and the
 * boxItems list. MaterialDownloadTask runs at most three downloads at once and records a
 * BoxAdState per ad. ReadyWaiter waits on the latch until every download has called back or the
 * time runs out, then counts usable items and posts onAdReady or onAdFailed to the main thread.
 * When the grid is exposed, gridListener reports each visible item on every exposure, but reports
 * the whole box and calls onAdShow only the first time.
 */
package com.vivo.mobilead.unified.box;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.ExposureGridView;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.VideoInfo;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply getRequiredCount and getMaxCount, the two bounds ReadyWaiter checks when it
 * decides readiness.
 */
public abstract class BoxAdLoader extends UnifiedReleasable {
     /**
      * Static, so it holds the time of the most recent ready decision across all loaders;
      * reportExposure sends it with the box exposure.
      */
     private static long lastReadyTime;

     private UnifiedVivoBoxListener listener;
     /**
      * Filled by MaterialDownloadTask in ad order and read by ReadyWaiter and the grid reports;
      * the copy-on-write list lets those threads read while items are still being added.
      */
     private List<BoxAdState> boxItems = new CopyOnWriteArrayList<>();
     /**
      * Set on the main thread by ReadyWaiter only when enough items loaded; isReady exposes it.
      */
     private AtomicBoolean readyFlag = new AtomicBoolean(false);
     /**
      * Checked only in onLoadFailed.
      */
     private boolean destroyed = false;
     /**
      * Guards the one-time box exposure report and onAdShow; volatile so every thread sees the
      * latest value.
      */
     private volatile boolean shown = false;

     public BoxAdLoader(Context context, BoxAdParams adParams, UnifiedVivoBoxListener listener) {
          super(context, adParams);
          RpkManager.getInstance().setRpkGameVerCode(adParams.getRpkGameVerCode());
          RpkManager.getInstance().setRpkGamePkgName(adParams.getRpkGamePkgName());
          this.listener = listener;
     }

     @Override
     public void onRequestStarted() {
          // Requests ads with type 4, the same request type MaterialDownloadTask stamps on each
          // returned ad config.
          requestAds(4);
     }

     @Override
     protected int getAdType() {
          return 5;
     }

     @Override
     protected String getSourceType() {
          return "4";
     }

     public List<BoxAdState> getBoxItems() {
          // Returns a snapshot copy, so callers index a stable list while downloads may still add
          // items.
          return new ArrayList<>(boxItems);
     }

     private ExposureGridView.ExposureListener gridListener = new ExposureGridView.ExposureListener() {
          @Override
          public void onExposed(ExposureGridView grid) {
               // Per-item show events go out on every exposure, before the first-exposure check.
               reportItemShow(grid);
               if (shown) {
                    return;
               }
               // Set before reporting so later exposures skip the box report and onAdShow.
               shown = true;
               reportExposure(grid);
               if (listener != null) {
                    listener.onAdShow();
               }
          }
     };

     public abstract int getRequiredCount();
     public abstract int getMaxCount();

     public ExposureGridView.ExposureListener getExposureListener() {
          return gridListener;
     }

     public boolean isReady(){
          return readyFlag.get();
     }

     /**
      * Sends one show event per grid child that has a matching box item, pairing child i with the
      * i-th BoxAdState, using the child's screen bounds (all zero when the child is null) and a
      * 1-based grid position.
      */
     private void reportItemShow(ExposureGridView grid) {
          List<BoxAdState> boxAdStates = getBoxItems();
          if (boxAdStates == null || boxAdStates.isEmpty()) {
               return;
          }
          int childCount = grid.getChildCount();
          for (int i = 0; i < childCount; i++) {
               if (i < boxAdStates.size()) {
                    AdItem2 adItem = boxAdStates.get(i).getAdModel();
                    View child = grid.getChildAt(i);
                    if (adItem != null) {
                         int left=0;
                         int top=0;
                         int right=0;
                         int bottom=0;
                         if(child != null){
                              Rect rect = getViewRect(child);
                              left = rect.left;
                              top = rect.top;
                              right = rect.right;
                              bottom = rect.bottom;
                         }
                         // -999 marks an unknown position when the grid reports no column count.
                         // With 4 columns, index 5 gives row 5/4+1 = 2 and column 5%4+1 = 2.
                         int row = -999;
                         int column = -999;
                         int numColumns = grid.getNumColumns();
                         if(numColumns > 0){
                              row = i/numColumns + 1;
                              column = i%numColumns + 1;
                         }

                         AdReportUtil.reportBoxItemShow(row, column, adItem, AdEventModel.ActionType.SHOW,
                                 -999, -999, -999, -999,
                                 left, top, right, bottom,
                                 null, "");
                    }
               }
          }
     }

     /**
      * Receives BoxAdState changes for materials that finish after the ready decision; handed to
      * each MaterialDownloadTask when a download batch starts.
      */
     private BoxAdStateListener callback;

     public void setCallback(BoxAdStateListener callback) {
          this.callback = callback;
     }

     /**
      * Per-ad completion handler: marks its BoxAdState usable or not, counts down the shared latch
      * and returns a semaphore permit so the next download can start.
      */
     private static class MaterialDownloadCallback implements AdRequestTasks.SimpleAdCallback {
          private AdItem2 adItem;
          private BaseAdParams params;
          private BoxAdState boxItem;
          private CountDownLatch latch;
          private Semaphore semaphore;
          /**
           * Receives the loadCompleted flag from startMaterialDownload, which ReadyWaiter sets
           * once its wait ends, not the loader's own readyFlag field.
           */
          private AtomicBoolean readyFlag;
          private BoxAdStateListener callback;
          private long startTime;

          public MaterialDownloadCallback(AdItem2 adItem,
                                          BaseAdParams params,
                                          BoxAdState boxItem,
                                          CountDownLatch latch,
                                          Semaphore semaphore,
                                          AtomicBoolean readyFlag,
                                          BoxAdStateListener callback,
                                          long startTime) {
               this.adItem = adItem;
               this.params = params;
               this.boxItem = boxItem;
               this.latch = latch;
               this.semaphore = semaphore;
               this.readyFlag = readyFlag;
               this.callback = callback;
               this.startTime = startTime;
          }

          @Override
          public void onSuccess() {
               // If ReadyWaiter has already counted, the item is marked on the main thread, the
               // state listener is told, and status 0 is reported; before that, the item is marked
               // directly so the count includes it, and status 1 is reported.
               if (readyFlag.get()) {
                    TaskExecutor.runOnMainThread(new SafeRunnable() {
                         @Override
                         public void safelyRun() {
                              boxItem.setShown(true);
                              if(callback != null){
                                   callback.onStateChanged(boxItem);
                              }
                         }
                    });
                    AdReportUtil.reportMaterialLoad(adItem, params, 0, startTime, adItem.getReportExtra());
               } else {
                    boxItem.setShown(true);
                    AdReportUtil.reportMaterialLoad(adItem, params, 1, startTime, adItem.getReportExtra());
               }
               // Each callback counts down once here or in onError, so the latch reaches zero when
               // every ad has called back.
               latch.countDown();
               try {
                    // Exceptions from releasing are swallowed so the callback always finishes.
                    semaphore.release();
               } catch (Exception e) {}
          }

          @Override
          public void onError(AdError adError) {
               // A failed item stays out of the ready count but still counts down and frees its
               // permit, so one failure does not hold up the waiter or the remaining downloads.
               boxItem.setShown(false);
               latch.countDown();
               try {
                    semaphore.release();
               } catch (Exception e) {}
               // Failures are reported with status 0, the same status as a late success.
               AdReportUtil.reportMaterialLoad(adItem, params, 0, startTime, adItem.getReportExtra());
          }
     }

     /**
      * 决定广告是否ready的等待任务
      */
     private static class ReadyWaiter implements Callable {
          /**
           * Starts at the number of ads and is counted down by each MaterialDownloadCallback.
           */
          private CountDownLatch latch;
          /**
           * Remaining request time from onAdsLoaded; a zero or negative value makes await return
           * at once.
           */
          private long timeoutMs;
          private AtomicBoolean loadDone;
          /**
           * Held weakly so a pending wait does not keep the listener alive; if it has been
           * collected, no result is posted.
           */
          private WeakReference<UnifiedVivoBoxListener> listenerRef;
          private int requiredCount;
          private int maxCount;
          private List<BoxAdState> items;
          private AtomicBoolean readyFlag;

          public ReadyWaiter(CountDownLatch latch,
                             long timeoutMs,
                             AtomicBoolean loadDone,
                             UnifiedVivoBoxListener listener,
                             int requiredCount,
                             int maxCount,
                             List<BoxAdState> items,
                             AtomicBoolean readyFlag) {
               this.latch = latch;
               this.timeoutMs = timeoutMs;
               this.loadDone = loadDone;
               this.listenerRef = new WeakReference<UnifiedVivoBoxListener>(listener);
               this.requiredCount = requiredCount;
               this.maxCount = maxCount;
               this.items = items;
               this.readyFlag = readyFlag;
          }

          @Override
          public Object call() throws Exception {
               try {
                    // Returns when every download has called back or the time is up; the boolean
                    // result is ignored, and an interruption still falls through to the decision
                    // in finally.
                    latch.await(timeoutMs, TimeUnit.MILLISECONDS);
               } catch (Exception e) {
               } finally {
                    // From here on, material callbacks take the main-thread path in
                    // MaterialDownloadCallback.
                    loadDone.set(true);
                    int ready = 0;
                    // Only the first maxCount items are counted. With maxCount 6, required 4 and 8
                    // items where items 0 to 5 hold 3 loaded ones, ready is 3 and the load fails
                    // even if items 6 and 7 loaded.
                    int end = items.size() <= maxCount ? items.size() : maxCount;
                    for (int i = 0; i < end; i++) {
                         BoxAdState boxAdState = items.get(i);
                         if (boxAdState.isShown()) {
                              ready++;
                         }
                    }
                    if (ready >= requiredCount) {
                         final UnifiedVivoBoxListener cb = listenerRef.get();
                         if (cb != null) {
                              TaskExecutor.runOnMainThread(new SafeRunnable() {
                                   @Override
                                   public void safelyRun() {
                                        // readyFlag and lastReadyTime are set on the main thread
                                        // just before onAdReady runs.
                                        readyFlag.set(true);
                                        lastReadyTime = System.currentTimeMillis();
                                        cb.onAdReady();
                                   }
                              });
                         }
                    } else {
                         final UnifiedVivoBoxListener cb = listenerRef.get();
                         if (cb != null) {
                              TaskExecutor.runOnMainThread(new SafeRunnable() {
                                   @Override
                                   public void safelyRun() {
                                        // Code 40214 covers every shortfall, whether downloads
                                        // failed or the time ran out.
                                        cb.onAdFailed(new VivoAdError(40214, "下载广告素材失败，请检查网络是否良好，是否具有文件存储权限"));
                                   }
                              });
                         }
                    }
               }
               return null;
          }
     }

     /**
      * 下载素材任务
      */
     private static class MaterialDownloadTask implements Callable {
          /**
           * Caps how many logo insertions run at once; each loop pass takes a permit and the
           * matching callback returns it.
           */
          private Semaphore semaphore;
          private List<AdItem2> adItems;
          private List<BoxAdState> boxItems;
          private long timeoutMs;
          private BaseAdParams params;
          private CountDownLatch latch;
          private AtomicBoolean readyFlag;
          private BoxAdStateListener callback;
          private long startTime;

          public MaterialDownloadTask(Semaphore semaphore,
                                      List<AdItem2> adItems,
                                      List<BoxAdState> boxItems,
                                      long timeoutMs,
                                      BaseAdParams params,
                                      CountDownLatch latch,
                                      AtomicBoolean readyFlag,
                                      BoxAdStateListener callback) {
               this.semaphore = semaphore;
               this.adItems = adItems;
               this.boxItems = boxItems;
               this.timeoutMs = timeoutMs;
               this.params = params;
               this.latch = latch;
               this.readyFlag = readyFlag;
               this.callback = callback;
               // Taken when the task is built; every callback reports its material load against
               // this start time.
               this.startTime = System.currentTimeMillis();
          }

          @Override
          public Object call() throws Exception {
               for (int i = 0; i < adItems.size(); i++) {
                    final AdItem2 adItem = adItems.get(i);
                    // Marks each ad with request type 4, matching onRequestStarted.
                    adItem.getAdConfig().setRequestType(4);
                    String deepLinkUrl = AdActionUtils.getDeepLinkUrl(adItem);
                    // The file name AdInfoParser derives from the deep link URL is stored on the
                    // ad as its deep link MD5 before any download starts.
                    String deepLinkMd5 = AdInfoParser.getInstance().getFileName(deepLinkUrl);
                    adItem.setDeepLinkMd5(deepLinkMd5);
                    try {
                         // Blocks until a permit is free: with 5 ads and 3 permits, the fourth
                         // pass waits until one of the first three calls back.
                         semaphore.acquire();
                    } catch (Exception e) {}
                    // Items are added in ad order with the loop index as their count, before their
                    // download starts, so grid child i lines up with ad i in the reports.
                    BoxAdState boxItem = new BoxAdState(adItem);
                    boxItem.setCount(i);
                    boxItems.add(boxItem);
                    MaterialDownloadCallback callback = new MaterialDownloadCallback(adItem, params, boxItem, latch, semaphore, readyFlag,
                                this.callback, startTime);
                    // An ad without a deep link URL fails at once with 402122, which counts down
                    // the latch and returns the permit just taken.
                    if (TextUtils.isEmpty(deepLinkUrl)) {
                         callback.onError(new AdError(402122, "没有logo数据", null, null));
                         continue;
                    }
                    // Downloads and inserts the logo within the same remaining timeout, reporting
                    // the result to the callback.
                    AdMarkLogoInserter.insertMarkLogo(adItem, deepLinkUrl, timeoutMs, callback);
               }
               return null;
          }
     }

     /**
      * @param timeout 下载广告素材的超时时间
      */
     private void startMaterialDownload(final List<AdItem2> adItems, long timeout) {
          // An empty list creates no latch, waiter or callback; onAdsLoaded has already rejected
          // empty lists.
          if (adItems == null || adItems.isEmpty()) {
               return;
          }
          int downloadCount = adItems.size();
          Semaphore semaphore;
          // At most three concurrent downloads: 5 ads get 3 permits, 2 ads get 2.
          if (downloadCount > 3) {
               semaphore = new Semaphore(3);
          } else {
               semaphore = new Semaphore(downloadCount);
          }
          // One count per ad, so the waiter wakes when the last callback arrives.
          CountDownLatch cd = new CountDownLatch(downloadCount);
          AtomicBoolean loadCompleted = new AtomicBoolean(false);
          // Clearing drops items from an earlier load before the new tasks add theirs; the waiter
          // is submitted first and waits while the list fills.
          boxItems.clear();
          this.loadStartTime = System.currentTimeMillis();
          TaskExecutor.submit(new ReadyWaiter(cd, timeout, loadCompleted, listener, getRequiredCount(), getMaxCount(), boxItems, readyFlag));
          TaskExecutor.submit(new MaterialDownloadTask(semaphore, adItems, boxItems, timeout, baseAdParams, cd, loadCompleted, callback));
     }

     @Override
     public void onLoadFailed(final AdError adError) {
          // The base class handles the failure first; the listener call is skipped after destroy.
          super.onLoadFailed(adError);
          if (destroyed) {
               return;
          }
          if (listener != null) {
               // Posted to the main thread, as ReadyWaiter does with its results.
               TaskExecutor.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                         listener.onAdFailed(new VivoAdError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
               });
          }
     }

     @Override
     public void onAdsLoaded(final List<AdItem2> ads) {
          // A null or empty list, or a null first ad, fails with 40218; fewer ads than
          // getRequiredCount fails with 402130, since that many could never make the box ready.
          if (ads == null || ads.size() == 0 || ads.get(0) == null) {
               onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null, (String) null));
               return;
          }
          if (ads.size() < getRequiredCount()) {
               onLoadFailed(new AdError(402130, "广告数量不够", requestId, null, (String) null));
               return;
          }
          //上报
          AdReportUtil.reportAdsReceived(requestId, ads, baseAdParams, -1);
          // Passes the request time still left: with a 5000 ms timeout and 1200 ms since the
          // start, the downloads and the wait get 3800 ms.
          startMaterialDownload(ads, getTimeout() - (System.currentTimeMillis() - getStartTime()));
     }

     /**
      * Builds one JSON object per grid child that has a matching box item, holding token, id,
      * dspid, material id and screen bounds as strings, and sends the array together with the last
      * ready time.
      */
     private void reportExposure(ExposureGridView grid) {
          List<BoxAdState> boxAdStates = getBoxItems();
          if (boxAdStates == null || boxAdStates.isEmpty()) {
               return;
          }
          int childCount = grid.getChildCount();
          JSONArray exposureJsonArray = new JSONArray();
          for (int i = 0; i < childCount; i++) {
               if (i < boxAdStates.size()) {
                    AdItem2 adItem = boxAdStates.get(i).getAdModel();
                    View child = grid.getChildAt(i);
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(adItem.getToken())) {
                         JsonUtils.putSafely(jsonObject, "token", adItem.getToken());
                    }
                    if (!TextUtils.isEmpty(adItem.getAdId())) {
                         JsonUtils.putSafely(jsonObject, "id", adItem.getAdId());
                    }
                    // The concatenation is never an empty string, so dspid is added for every
                    // item.
                    if (!TextUtils.isEmpty(adItem.getDspId() + "")) {
                         JsonUtils.putSafely(jsonObject, "dspid", adItem.getDspId() + "");
                    }
                    AdMaterial material = adItem.getAdMaterial();
                    VideoInfo videoInfo = adItem.getVideoInfo();
                    String mid = "";
                    if (material != null) {
                         mid = material.getMaterialId();
                    }
                    // When both exist, the video id replaces the material id.
                    if(videoInfo != null){
                         mid = videoInfo.getVideoId();
                    }
                    if (!TextUtils.isEmpty(mid)) {
                         JsonUtils.putSafely(jsonObject, "materialids", mid);
                    }
                    if (child != null) {
                         Rect rect = getViewRect(child);
                         int left = rect.left;
                         int top = rect.top;
                         int right = rect.right;
                         int bottom = rect.bottom;
                         JsonUtils.putSafely(jsonObject, "adLeftTopX", left + "");
                         JsonUtils.putSafely(jsonObject, "adLeftTopY", top + "");
                         JsonUtils.putSafely(jsonObject, "adRightBottomX", right + "");
                         JsonUtils.putSafely(jsonObject, "adRightBottomY", bottom + "");
                    }
                    // Objects with no keys are left out of the array.
                    if (jsonObject.length() > 0) {
                         exposureJsonArray.put(jsonObject);
                    }
               }
          }
          String materialDatas = "";
          // If serialization throws, an empty string is reported instead.
          try {
               materialDatas = exposureJsonArray.toString();
          } catch (Exception e) {
          }
          AdReportUtil.reportBoxExposure(lastReadyTime, requestId, baseAdParams, materialDatas);
     }

     // Screen bounds of the view, based on its on-screen location and size
     private Rect getViewRect(View view){
          // getLocationOnScreen fills the x then y of the top-left corner; right and bottom add
          // width and height, so a 100x40 view at (20,300) gives (20,300,120,340).
          int[] location = new int[2];
          view.getLocationOnScreen(location);
          return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
     }

     @Override
     public void destroy() {
          // Only stops onLoadFailed from notifying the listener.
          destroyed = true;
     }
}
