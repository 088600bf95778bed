package com.vivo.hybrid.game.feature.media.alliance.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFile;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager.ConfigManager;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager.SelectionManager;

import java.util.List;

/**
 * The picker's image grid. With the camera shown, position 0 is the camera tile and image
 * positions are shifted by one. A tap on an image opens it, a tap on its check box selects it.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_CAMERA = 0;
    private static final int ITEM_TYPE_IMAGE = 1;

    private final Context mContext;
    private final List<MediaFile> mMediaFileList;
    private final boolean isShowCamera;
    private OnItemClickListener mOnItemClickListener;

    public ImagePickerAdapter(Context context, List<MediaFile> mediaFileList) {
        mContext = context;
        mMediaFileList = mediaFileList;
        isShowCamera = ConfigManager.getInstance().isShowCamera();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /** The image at a grid position; null for the camera tile or a position past the list. */
    public MediaFile getMediaFile(int position) {
        int index = isShowCamera ? position - 1 : position;
        if (mMediaFileList == null || index < 0 || index >= mMediaFileList.size()) {
            return null;
        }
        return mMediaFileList.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        return isShowCamera && position == 0 ? ITEM_TYPE_CAMERA : ITEM_TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        int count = mMediaFileList == null ? 0 : mMediaFileList.size();
        return isShowCamera ? count + 1 : count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == ITEM_TYPE_CAMERA) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.gameui_item_image_camera, parent, false)) {
            };
        }
        return new MediaHolder(inflater.inflate(R.layout.gameui_item_image_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onMediaClick(v, holder.getAdapterPosition());
                }
            }
        });
        if (!(holder instanceof MediaHolder)) {
            return;
        }
        MediaHolder mediaHolder = (MediaHolder) holder;
        MediaFile mediaFile = getMediaFile(position);
        if (mediaFile == null) {
            return;
        }
        ConfigManager.getInstance().getImageLoader().loadImage(mediaHolder.image, mediaFile.getPathUri());
        String key = mediaFile.getPath();
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
            key = mediaFile.getPathUri().toString();
        }
        mediaHolder.check.setSelected(SelectionManager.getInstance().getSelectPaths().contains(key));
        mediaHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onMediaCheck(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final ImageView check;

        MediaHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gameui_iv_item_image);
            check = itemView.findViewById(R.id.gameui_iv_item_check);
        }
    }

    public interface OnItemClickListener {
        void onMediaClick(View v, int position);

        void onMediaCheck(View v, int position);
    }
}
