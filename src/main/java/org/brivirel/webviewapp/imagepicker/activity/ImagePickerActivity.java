package org.brivirel.webviewapp.imagepicker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.brivirel.webviewapp.imagepicker.R;
import org.brivirel.webviewapp.imagepicker.loader.MediaLoader;
import org.brivirel.webviewapp.imagepicker.manager.PickerConfig;
import org.brivirel.webviewapp.imagepicker.manager.SelectionManager2;
import org.brivirel.webviewapp.imagepicker.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker (ImagePicker.start): the device's images in a grid, a tap chooses or drops one
 * (up to the limit), the preview shows the chosen ones (ImagePreActivity), and done answers the
 * caller with the chosen paths and whether each goes out compressed. One copy a launcher slot, so
 * that the picker runs in the process of the app that asked.
 */
public class ImagePickerActivity extends BaseActivity {
    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_PERMISSION = 2;

    private final List<MediaItem> items = new ArrayList<>();
    private RecyclerView grid;
    private TextView commitView;
    private TextView previewView;
    private GridAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_picker;
    }

    @Override
    protected void initViews() {
        grid = (RecyclerView) findViewById(R.id.rv_images);
        commitView = (TextView) findViewById(R.id.tv_bottom_commit);
        previewView = (TextView) findViewById(R.id.tv_preview);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectionManager2.getInstance().getSelectedPaths().isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(ImagePickerActivity.this, ImagePreActivity.class.getName()
                        + "$ImagePreActivity" + PickerConfig.getInstance().getLauncherIndex());
                intent.putExtra("onlySelect", "true");
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    @Override
    protected void loadData() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {permission}, REQUEST_PERMISSION);
        }
        showMedia();
    }

    private void showMedia() {
        items.clear();
        items.addAll(MediaLoader.getInstance().load(this));
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showMedia();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PREVIEW) {
            return;
        }
        if (resultCode == RESULT_OK) {
            commit();
        } else {
            adapter.notifyDataSetChanged();
            updateButtons();
        }
    }

    /** Answers the caller with the chosen paths and, for each, 1 when it goes out compressed. */
    private void commit() {
        SelectionManager2 selection = SelectionManager2.getInstance();
        ArrayList<String> paths = new ArrayList<>(selection.getSelectedPaths());
        ArrayList<Integer> status = new ArrayList<>();
        for (String path : paths) {
            status.add(PickerConfig.getInstance().getCompressFlag(selection.isOriginChecked(path)));
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("selectItems", paths);
        result.putIntegerArrayListExtra("selectItemsStatus", status);
        setResult(RESULT_OK, result);
        finish();
    }

    private void updateButtons() {
        int size = SelectionManager2.getInstance().getSelectedPaths().size();
        int max = SelectionManager2.getInstance().getMaxCount();
        commitView.setEnabled(size > 0);
        commitView.setText(size == 0 ? getString(R.string.pick_done)
                : String.format(getString(R.string.confirm_msg), size, max));
    }

    private class GridAdapter extends RecyclerView.Adapter<GridHolder> {

        @Override
        public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GridHolder(LayoutInflater.from(ImagePickerActivity.this)
                    .inflate(R.layout.item_recyclerview_pick, parent, false));
        }

        @Override
        public void onBindViewHolder(final GridHolder holder, int position) {
            final MediaItem item = items.get(position);
            PickerConfig.getInstance().getImageLoader().loadImage(holder.thumb, item.getPath());
            holder.border.setVisibility(SelectionManager2.getInstance().isSelected(item.getPath())
                    ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SelectionManager2.getInstance().toggleSelection(item.getPath())) {
                        Toast.makeText(ImagePickerActivity.this, String.format(
                                getString(R.string.select_image_max),
                                SelectionManager2.getInstance().getMaxCount()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    notifyItemChanged(holder.getAdapterPosition());
                    updateButtons();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class GridHolder extends RecyclerView.ViewHolder {
        final android.widget.ImageView thumb;
        final View border;

        GridHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_item_image);
            border = itemView.findViewById(R.id.iv_item_image_border);
        }
    }

    public static class ImagePickerActivity0 extends ImagePickerActivity {}

    public static class ImagePickerActivity1 extends ImagePickerActivity {}

    public static class ImagePickerActivity2 extends ImagePickerActivity {}

    public static class ImagePickerActivity3 extends ImagePickerActivity {}

    public static class ImagePickerActivity4 extends ImagePickerActivity {}
}
