/*
 * Pages through a list of image paths or URLs in a ViewPager, inflating one SimpleDraweeView per
 * page and loading its image into it.
 */
package com.vivo.hybrid.game.feature.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.runtime.R;

import java.util.List;

public class NormalPagerAdapter extends PagerAdapter {
    private List<String> mData;

    public void setData(List<String> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // With no data set, the pager shows no pages.
        return null == mData ? 0 : mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(container.getContext()).inflate
                (R.layout.game_preview_item, null);

        // The view is inflated with no parent, so it normally has none. This detaches it if it
        // does, before it is added to the container.
        ViewParent parent = view.getParent();
        if (null != parent) {
            ((ViewGroup) parent).removeView(view);
        }

        String url = mData.get(position);
        url = url.startsWith("/") ? ("file://" + url) : url;
        view.setImageURI(url);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches by identity.
        return view == object;
    }
}
