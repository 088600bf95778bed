package com.vivo.hybrid.game.feature.media.alliance.imagepicker.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.adapter.ImageFoldersAdapter;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFolder;

import java.util.List;

/**
 * The picker's folder chooser: a focusable popup holding the folder list, closed by a tap
 * outside it.
 */
public class ImageFolderPopupWindow extends PopupWindow {
    private final ImageFoldersAdapter mImageFoldersAdapter;

    public ImageFolderPopupWindow(Context context, List<MediaFolder> mediaFolderList) {
        View view = LayoutInflater.from(context).inflate(R.layout.gameui_window_image_folders, null);
        RecyclerView recyclerView = view.findViewById(R.id.gameui_rv_image_folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mImageFoldersAdapter = new ImageFoldersAdapter(context, mediaFolderList);
        recyclerView.setAdapter(mImageFoldersAdapter);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public ImageFoldersAdapter getAdapter() {
        return mImageFoldersAdapter;
    }
}
