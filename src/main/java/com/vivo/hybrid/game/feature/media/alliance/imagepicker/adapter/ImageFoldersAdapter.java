package com.vivo.hybrid.game.feature.media.alliance.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFolder;

import java.util.List;

/**
 * The folder list of the picker's popup: each row shows a folder's name and image count; a tap
 * marks that folder current and tells the listener its position.
 */
public class ImageFoldersAdapter extends RecyclerView.Adapter<ImageFoldersAdapter.FolderHolder> {
    private final Context mContext;
    private final List<MediaFolder> mMediaFolderList;
    private int mCurrentIndex = 0;
    private OnImageFolderChangeListener mImageFolderChangeListener;

    public ImageFoldersAdapter(Context context, List<MediaFolder> mediaFolderList) {
        mContext = context;
        mMediaFolderList = mediaFolderList;
    }

    public void setOnImageFolderChangeListener(OnImageFolderChangeListener listener) {
        mImageFolderChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return mMediaFolderList == null ? 0 : mMediaFolderList.size();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(mContext).inflate(R.layout.gameui_item_image_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderHolder holder, int position) {
        MediaFolder mediaFolder = mMediaFolderList.get(position);
        holder.name.setText(mediaFolder.getFolderName());
        holder.count.setText(String.valueOf(mediaFolder.getMediaFileList().size()));
        holder.itemView.setSelected(position == mCurrentIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (mImageFolderChangeListener != null) {
                    mImageFolderChangeListener.onImageFolderChange(v, mCurrentIndex);
                }
            }
        });
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        FolderHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.gameui_tv_folder_name);
            count = itemView.findViewById(R.id.gameui_tv_folder_count);
        }
    }

    public interface OnImageFolderChangeListener {
        void onImageFolderChange(View v, int position);
    }
}
