/*
 * Hosts a drama detail fragment built by a factory from the intent extras and the config held in
 * DramaManager. Its lifetime is tied to DramaManager: a close listener registered there finishes
 * the activity, an unconsumed back press calls closeDetail, and destroy clears the stored detail
 * config.
 */
package com.vivo.hybrid.drama;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vivo.mobilead.unified.dj.IDJVView;
import com.vivo.mobilead.unified.dj.VDJDramaDetailConfig;
import com.vivo.mobilead.unified.dj.VDJViewDramaDetailParams;
import com.vivo.mobilead.unified.dj.VivoDJAd;

import org.brivirel.features.vivo.adapter.R;

/**
 * 适配短剧详情页
 *
 */
public class VDJDetailActivity extends FragmentActivity {
    private DramaManager dramaManager;
    private IDJVView mDetailView;
    private long dramaId;
    private int index;
    private String adUnitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupDetailView, because the fragment transaction
        // replaces into R.id.fragment_dj from it. The extras are read first because the detail
        // params are built from them.
        setContentView(R.layout.activity_dram);
        readIntentExtras();
        setupDetailView();
    }

    /**
     * 读取跳转参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to dramaId 0, index 1 and a null adUnitId.
            dramaId = intent.getLongExtra("dramaId", 0);
            index = intent.getIntExtra("index", 1);
            adUnitId = intent.getStringExtra("adUnitId");
        }
    }


    /**
     * 配置并初始化详情页
     */
    private void setupDetailView() {
        dramaManager = DramaManager.getInstance();
        // The listener lets DramaManager finish this screen by calling onDismiss.
        dramaManager.setCloseListener(new DramaManager.OnCloseListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        VDJDramaDetailConfig config = dramaManager.getDetailConfig();
        // When DramaManager holds no config, a default VDJDramaDetailConfig is used.
        if (config == null) {
            config = new VDJDramaDetailConfig();
        }
        mDetailView = VivoDJAd.factory().createDramaDetail(
            VDJViewDramaDetailParams.obtain(dramaId, index, adUnitId, config)
        );
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_dj, mDetailView.getFragment());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // 判断是否需要拦截返回按钮
        if (mDetailView != null && mDetailView.isInterceptBackPress()) {
            return;
        }
        // closeDetail runs only after a back press that the detail view did not consume.
        super.onBackPressed();
        if (dramaManager!=null) {
            dramaManager.closeDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放引用
        if (mDetailView != null) {
            mDetailView = null;
        }
        if (dramaManager!=null) {
            // This runs on every destroy, not only after a back press.
            dramaManager.clearDetailConfig();
        }
    }

}
