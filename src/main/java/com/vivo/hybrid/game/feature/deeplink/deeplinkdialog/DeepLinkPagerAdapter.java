/*
 * Supplies ViewPager pages, each driven by a DeepLinkPagePresenter that shows up to PAGE_NUM
 * packages. Page views are cached by position and never evicted, so destroyItem only detaches them
 * and a revisited page reuses its view. Taps on any page go through each presenter's
 * PackageNameCallback to the single DeepLinkCallback set here.
 */
package com.vivo.hybrid.game.feature.deeplink.deeplinkdialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.vivo.hybrid.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkPagerAdapter extends PagerAdapter {
    private List<String> mPkgNameList = new ArrayList<>();
    /**
     * Page views keyed by position; mPagePresenterList holds their presenters in creation order.
     */
    private SparseArray<View> mViewSparseArray = new SparseArray<>();
    private List<DeepLinkPagePresenter> mPagePresenterList = new ArrayList<>();
    private DeepLinkCallback mDeepLinkCallback;
    private Context mContext;

    public interface DeepLinkCallback {
        void onDeepLinkCallback(String pkgName);
    }

    public void setData(Context context, List<String> pkgNames) {
        mPkgNameList = pkgNames;
        mContext = context;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewSparseArray.get(position);
        if (view == null) {
            DeepLinkPagePresenter presenter = new DeepLinkPagePresenter(mContext, container);
            view = presenter.getView();
            mViewSparseArray.put(position, view);
            // bind looks presenters up by page position, so a presenter's index in this list
            // stands for its page.
            mPagePresenterList.add(presenter);
        }
        container.addView(view);
        if (!ListUtils.isEmpty(mPagePresenterList) && mPagePresenterList.size() > position) {
            DeepLinkPagePresenter presenter = mPagePresenterList.get(position);
            // The full list is passed along with the position, and the presenter cuts out its own
            // page.
            presenter.bind(mPkgNameList, position);
            presenter.setPackageNameCallback(new DeepLinkPagePresenter.PackageNameCallback() {
                @Override
                public void onPackageNameCallback(String pkgName) {
                    // The callback set through setDeepLinkCallback must be in place before a user
                    // taps.
                    mDeepLinkCallback.onDeepLinkCallback(pkgName);
                }
            });
        }
        return view;
    }

    public void setDeepLinkCallback(DeepLinkCallback callback) {
        mDeepLinkCallback = callback;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        View view = mViewSparseArray.get(position);
        if (view != null) {
            viewGroup.removeView(view);
        }
    }

    @Override
    public int getCount() {
        // For example, 17 packages give 16 / 8 + 1 = 3 pages, 8 give 1, and an empty or null list
        // gives 0.
        return ListUtils.isEmpty(mPkgNameList) ? 0 : (mPkgNameList.size() - 1) / GameDeepLinkDialog.PAGE_NUM + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // suffices.
        return view == object;
    }
}
