/*
 * Implements the drama service. Every public request first rejects devices below API level 23
 * (Android M) with error code 5, reported through notifyError, and returns. Otherwise the list
 * overloads all funnel into the four-argument one, which hands a DramaListCallback to
 * DramaRequestManager. Category requests instead run a DramaCategoryRequestTask on the task
 * executor, which enforces a five-second wait. Errors and results reach the caller's callback
 * through tasks given to TaskExecutor.post rather than inline calls.
 */
package com.vivo.mobilead.unified.dj;

import android.os.Build;

import com.vivo.ad.mobilead.DramaRequestManager;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;

import java.util.List;
import java.util.Map;

public class VivoDJServiceImpl implements IVivoDJService {


      @Override
      public void requestAllDrama(int index, int pageSize, IVDJDramaCallback callback) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                  String msg = "暂不支持安卓5及以下设备";
                  notifyError(5,msg,callback);
                  return ;
            }
            // Passes no type map; the four-argument overload repeats the version check, which
            // passes again here.
            requestAllDrama(index, pageSize, null, callback);
      }

      @Override
      public void requestAllDrama(IVDJDramaCallback callback) {
            // Index 0 and page size 0 are forwarded unchanged, and the version check happens in
            // the three-argument overload.
            requestAllDrama(0, 0, callback);
      }

      @Override
      public void requestDramaCategory(final IVDJDramaCallback callback) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                  String msg = "暂不支持安卓5及以下设备";
                  notifyError(5,msg,callback);
                  return ;
            }
            TaskExecutor.execute(new DramaCategoryRequestTask(this, callback));
      }


      /**
       * Package-private so DramaCategoryRequestTask and DramaCategoryCallback can report failures
       * through it; the error is delivered via TaskExecutor.post, not called inline.
       */
      final void notifyError(final int code, final String message, final IVDJDramaCallback callback) {
            TaskExecutor.post(new SafeRunnable() {

                  @Override
                  public void safelyRun() {
                        callback.onError(code, message);
                  }
            });
      }

      @Override
      public void requestAllDrama(int index, int pageSize, Map<Integer, List<String>> typeSequenceMap, final IVDJDramaCallback callback) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                  String msg = "暂不支持安卓5及以下设备";
                  notifyError(5,msg,callback);
                  return ;
            }
            // The caller's callback is wrapped in DramaListCallback, which posts the success or
            // error task once DramaRequestManager reports back.
            DramaRequestManager.getInstance().requestDramaList(index,pageSize,typeSequenceMap,new DramaListCallback(this, callback));
      }
}
