package com.vivo.mobilead.appstatus;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.mobilead.manager.VivoAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadStateMonitorTest {

    /**
     * The app store answers status 5 for an app whose download failed, as its status broadcast
     * does: the state asked for is download failed, not install failed.
     */
    @Test
    public void storeStatusFiveIsDownloadFailed() {
        VivoAdManager.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(StoreStatusProvider.class, "com.evmerel.appstore.provider.appstatus");
        AppInfo app = new AppInfo("req-1", "pos-1", "cb-1", "9", 0, "t1", "ad-1", 0, 0L,
                "App", "com.example.notinstalled");

        assertEquals(AppDownloadStateManager.STATE_DOWNLOAD_FAILED,
                AppDownloadStateManager.getInstance().getAppDownloadState(app));
    }

    public static class StoreStatusProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putString("appInfoValue", "{\"code\":0,\"value\":\"{\\\"0\\\":5}\"}");
            return answer;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
