package org.brivirel.webviewapp.imagepicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import org.brivirel.webviewapp.imagepicker.manager.PickerConfig;
import org.brivirel.webviewapp.imagepicker.model.MediaItem;

import java.util.List;

/** The preview's pages: each item's image, fitted to the screen. */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<MediaItem> items;

    public PreviewPagerAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        PickerConfig.getInstance().getImageLoader().loadImage(imageView, items.get(position).getPath());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
