/*
 * Full-screen preview of picked media. A pager pages through the loaded media list, a horizontal
 * strip shows thumbnails of the items that were selected when the screen opened, and the title,
 * play, check and commit controls follow the current page. loadData pulls from the MediaLoader and
 * SelectionManager2 singletons and writes to titleView and the pager, so initViews has to have run
 * first. Page changes and the two checkboxes each go through small update methods that redraw one
 * control from the shared selection state. Committing only finishes with RESULT_OK; the chosen
 * paths stay in SelectionManager2.
 */
package org.brivirel.webviewapp.imagepicker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brivirel.webviewapp.imagepicker.R;
import org.brivirel.webviewapp.imagepicker.adapter.PreviewPagerAdapter;
import org.brivirel.webviewapp.imagepicker.model.MediaItem;
import org.brivirel.webviewapp.imagepicker.manager.PickerConfig;
import org.brivirel.webviewapp.imagepicker.manager.SelectionManager2;
import org.brivirel.webviewapp.imagepicker.loader.MediaLoader;
import org.brivirel.webviewapp.imagepicker.provider.ImagePickerProvider;
import org.brivirel.webviewapp.imagepicker.view.HackyViewPager;

public class ImagePreActivity extends BaseActivity {

    private TextView titleView;

    private TextView commitView;

    private ImageView playView;

    private HackyViewPager viewPager;

    private TextView originText;

    private ImageView originCheck;

    private ImageView itemCheck;

    /**
     * Items the pager shows, in loader order, and pager positions index this list; with onlySelect
     * it ends up holding only the selected ones.
     */
    private List<MediaItem> items = new ArrayList<>();

    /**
     * Loaded items whose path was selected when loadData ran, in loader order; filled once and
     * used as the thumbnail strip's data.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();

    private PreviewPagerAdapter previewAdapter;

    /**
     * Set from the "onlySelect" extra, which must be the string "true" rather than a boolean
     * extra.
     */
    private boolean onlySelect = false;

    /**
     * Page to open on, from the "imagePosition" extra, 0 when absent.
     */
    private int startPosition = 0;

    private RecyclerView thumbnailList;

    /**
     * Stays null when the loader list is empty, because loadData returns before creating it.
     */
    private ThumbnailAdapter thumbnailAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_image;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        commitView = (TextView) findViewById(R.id.tv_bottom_commit);
        playView = (ImageView) findViewById(R.id.iv_main_play);
        viewPager = (HackyViewPager) findViewById(R.id.vp_main_preImage);
        originText = (TextView) findViewById(R.id.tv_origin);
        originCheck = (ImageView) findViewById(R.id.iv_origin_check);
        itemCheck = (ImageView) findViewById(R.id.iv_item_check);
        thumbnailList = (RecyclerView) findViewById(R.id.rv_pick);
        // With origin disabled the origin views keep the visibility the layout gives them.
        if (PickerConfig.getInstance().isOriginDisabled()) {
            return;
        }

        // Both flags must be true for the origin toggle to show; either one false hides it.
        if (PickerConfig.getInstance().isShowOrigin() && PickerConfig.getInstance().isOriginSupported()) {
            originText.setVisibility(View.VISIBLE);
            originCheck.setVisibility(View.VISIBLE);
        } else {
            originText.setVisibility(View.GONE);
            originCheck.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of 5 reads "1/5".
                titleView.setText(String.format(Locale.ROOT, "%d/%d", position + 1, items.size()));
                updatePlayButton(items.get(position));
                updateItemCheck(items.get(position).getPath());
                updateOriginCheck(items.get(position).isSelected());
                // Rebinding the strip moves the border to the thumbnail of the new page.
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        itemCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return is treated as hitting the limit: icon and commit count stay
                // unchanged and a toast shows getMaxCount.
                if (SelectionManager2.getInstance().toggleSelection(
                        items.get(viewPager.getCurrentItem()).getPath())) {
                    updateItemCheck(items.get(viewPager.getCurrentItem()).getPath());
                    updateCommitButton();
                } else {
                    Toast.makeText(ImagePreActivity.this,
                            String.format(
                                    getString(R.string.select_image_max),
                                    SelectionManager2.getInstance().getMaxCount()), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result intent carries no data; callers read the selection from
                // SelectionManager2.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A content URI from FileProvider replaces the raw file path, which another app
                // could not open directly.
                Uri uri = FileProvider.getUriForFile(ImagePreActivity.this, ImagePickerProvider
                                .getAuthority(ImagePreActivity.this),
                        new File(items.get(viewPager.getCurrentItem()).getPath()));

                intent.setDataAndType(uri, "video/*");

                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // Each activity that can handle the video intent gets read and write access to the
                // URI, since the intent itself sets no grant flags.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                }

                startActivity(intent);

            }
        });

        originCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the item's selected flag acts as its origin flag, not the pick selection;
                // it flips for any item but reaches SelectionManager2 only when the path is
                // already selected.
                int index = viewPager.getCurrentItem();
                MediaItem item = items.get(index);
                item.setSelected(!item.isSelected());
                if (SelectionManager2.getInstance().isSelected(item.getPath())) {
                    updateSelection(item.getPath(), item.isSelected());
                }
                updateOriginCheck(item.isSelected());
            }
        });
    }

    /**
     * Records the origin choice for one selected path in SelectionManager2.
     */
    private void updateSelection(String url, boolean isChecked) {
        SelectionManager2.getInstance().setOriginChecked(url, isChecked);
    }

    @Override
    protected void loadData() {
        // A missing extra gives null, so onlySelect stays false.
        onlySelect = "true".equals(getIntent().getStringExtra("onlySelect"));
        items.addAll(MediaLoader.getInstance().getMediaList());
        // An empty list returns before any adapter exists, leaving title and controls as the
        // layout set them.
        if (items.size() == 0) {
            Log.i("ImagePreActivity", "MediaFileList Empty!");
            return;
        }
        // Collected in loader order, so thumbnails follow the pager's order; selected paths the
        // loader did not return get no thumbnail.
        for (MediaItem item : items) {
           if (SelectionManager2.getInstance().getSelectedPaths().contains(
                    item.getPath())) {
                selectedItems.add(item);
            }
        }
        // After this the pager shows only selected items, and items holds the same instances as
        // selectedItems.
        if (onlySelect) {
            items.clear();
            items.addAll(selectedItems);
        }

        // Indexes items after the onlySelect filter above.
        startPosition = getIntent().getIntExtra("imagePosition", 0);
        titleView.setText(String.format("%d/%d", startPosition + 1, items.size()));
        previewAdapter = new PreviewPagerAdapter(this, items);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(startPosition);
        thumbnailAdapter = new ThumbnailAdapter();
        thumbnailList.setAdapter(thumbnailAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        thumbnailList.setLayoutManager(layoutManager);

        // The page listener only fires on a page change, so the opening page's controls are set
        // here directly.
        updatePlayButton(items.get(startPosition));
        updateItemCheck(items.get(startPosition).getPath());
        updateCommitButton();
    }


    /**
     * Backs the thumbnail strip with selectedItems; the border marks the thumbnail whose item is
     * on the current pager page.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter {

        public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(ImagePreActivity.this)
                    .inflate(R.layout.item_recyclerview_pick, parent, false);
            return new ThumbnailHolder(layout);
        }

        public void bindHolder(final ThumbnailHolder holder, final int position) {
            // A failing image load is only printed, so one bad thumbnail does not break binding.
            try {
                PickerConfig.getInstance().getImageLoader().loadImage(holder.thumb,
                        selectedItems.get(position).getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Thumbnails index the selected list, the pager indexes the previewed list
            int itemIndex = items.indexOf(selectedItems.get(position));
            // indexOf gives -1 for an item missing from items, so its border stays hidden;
            // MediaItem keeps Object equality, so the match relies on both lists holding the same
            // instances.
            if (itemIndex == viewPager.getCurrentItem()) {
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.border.setVisibility(View.GONE);
            }

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time and moves the pager to that item's
                    // page in items.
                    MediaItem item = selectedItems.get(position);
                    int index = items.indexOf(item);
                    viewPager.setCurrentItem(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return selectedItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ThumbnailHolder) holder, position);
        }
    }

    /**
     * Holds the thumbnail image and the border view that highlights the current page.
     */
    class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;
        public View border;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.iv_item_image_border);
            thumb = itemView.findViewById(R.id.iv_item_image);
        }
    }

    /**
     * Shows the selection count against the maximum: with max 9 and 3 selected the button is
     * enabled and confirm_msg is formatted with 3 and 9; with none selected it is disabled and
     * reads pick_done.
     */
    private void updateCommitButton() {
        int maxSize = SelectionManager2.getInstance().getMaxCount();
        int size = SelectionManager2.getInstance().getSelectedPaths().size();
        if (size == 0) {
            commitView.setEnabled(false);
            commitView.setText(getString(R.string.pick_done));
        } else if (size < maxSize) {
            commitView.setEnabled(true);
            commitView.setText(
                    String.format(getString(R.string.confirm_msg), size, maxSize));
        } else if (size == maxSize) {
            commitView.setEnabled(true);
            commitView.setText(
                    String.format(getString(R.string.confirm_msg), size, maxSize));
        }

    }

    /**
     * Redraws the origin icon only when origin is enabled, shown and supported, the same
     * conditions under which initViews made it visible.
     */
    private void updateOriginCheck(boolean isChecked) {
        if (PickerConfig.getInstance().isOriginDisabled()) {
            return;
        }

        if (PickerConfig.getInstance().isShowOrigin()) {
            if (PickerConfig.getInstance().isOriginSupported()) {
                originCheck.setImageDrawable(getResources().getDrawable(isChecked ?
                        R.mipmap.icon_image_checked : R.mipmap.icon_image_check));
            }
        }
    }

    /**
     * The icon follows SelectionManager2, not the item's own selected flag.
     */
    private void updateItemCheck(String path) {
        if (SelectionManager2.getInstance().isSelected(path)) {
            itemCheck.setImageDrawable(getResources().getDrawable(R.mipmap.icon_image_checked));
        } else {
            itemCheck.setImageDrawable(getResources().getDrawable(R.mipmap.icon_image_check));
        }
    }

    /**
     * A positive duration marks the item as video and shows the play button; zero hides it.
     */
    private void updatePlayButton(MediaItem item) {
        if (item.getDuration() > 0) {
            playView.setVisibility(View.VISIBLE);
        } else {
            playView.setVisibility(View.GONE);
        }
    }


    /**
     * Empty subclasses with identical behaviour, each a separate activity class.
     */
    public static class ImagePreActivity0 extends ImagePreActivity {}

    public static class ImagePreActivity1 extends ImagePreActivity {}

    public static class ImagePreActivity2 extends ImagePreActivity {}

    public static class ImagePreActivity3 extends ImagePreActivity {}

    public static class ImagePreActivity4 extends ImagePreActivity {}

}
