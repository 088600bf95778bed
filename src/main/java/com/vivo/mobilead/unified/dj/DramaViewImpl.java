/*
 * Exposes one lazily created DramaDetailFragment as an IDJVView. The first getFragment call fills
 * default counts, stores both listeners in the global registry under a fresh session id and passes
 * the params as the fragment's argument; the fragment reads the listeners back in onCreate and
 * removes them in onDestroy.
 */
package com.vivo.mobilead.unified.dj;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.util.HashUtils;

public class DramaViewImpl implements IDJVView {

    private DramaDetailFragment fragment;

    private VDJViewDramaDetailParams viewParams;

    public DramaViewImpl(VDJViewDramaDetailParams params) {
        this.viewParams = params;
    }

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new DramaDetailFragment();
            Bundle bundle = new Bundle();
            VDJDramaDetailConfig detailConfig = viewParams.detailConfig;
            if (detailConfig != null) {
                // Non-positive counts fall back to 5 free episodes and 2 unlocked per reward,
                // matching the fragment's field defaults.
                if (detailConfig.mFreeSet <= 0) {
                    detailConfig.mFreeSet = 5;
                }
                if (viewParams.detailConfig.mRewardSkipSet <= 0) {
                    viewParams.detailConfig.mRewardSkipSet = 2;
                }
                //存储回调
                viewParams.sessionId = HashUtils.generateTimeBasedId();
                GlobalConfig2.getInstance().putUnifiedAd(viewParams.sessionId + "adListener", viewParams.detailConfig.mAdListener);
                GlobalConfig2.getInstance().putUnifiedAd(viewParams.sessionId + "Listener", viewParams.detailConfig.mListener);

            }
            bundle.putParcelable("key", viewParams);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isInterceptBackPress() {
        // Back presses pass through until getFragment has been called.
        if (fragment != null) {
            //消费返回事件
            return fragment.consumeGalleryBack();
        }
        return false;
    }
}
