package com.vivo.hybrid.game.feature.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.view.os.GameOsCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists subscription templates, each with a checkbox. The ids of checked templates are collected
 * in mSelectIds.
 */
public class GameSubscribeAdapter extends RecyclerView.Adapter {

    private List<GameCheckTemplateBean.GameTemplateItem> mData;
    private String mPkgName;
    private ISubscribeCheckCallBack mCallback;
    private ISubscribeCheckCallBack mCheckCallBack;
    private List<String> mSelectIds = new ArrayList<>();
    private View.OnClickListener mClickListener;

    public GameSubscribeAdapter(List<GameCheckTemplateBean.GameTemplateItem> data,
                                ISubscribeCheckCallBack callback,
                                String pkgName) {
        mData = data;
        mCallback = callback;
        mPkgName = pkgName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_subscribe_dialog_item, null);
        // Every holder receives the same mCallback, which the holder then stores as the adapter's
        // mCheckCallBack.
        return new GameSubscribeViewHolder(parent.getContext(), view, mCallback, mPkgName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameCheckTemplateBean.GameTemplateItem item = mData.get(position);
        GameSubscribeViewHolder viewHolder = (GameSubscribeViewHolder) holder;

        if (!TextUtils.isEmpty(item.name)) {
            viewHolder.mTvName.setText(item.name);
        }

        // The listeners are created once per holder, so they read the current row's position from
        // these tags.
        viewHolder.mIvTips.setTag(position);
        // The tag must be set before setChecked, because the checked listener reads it when the
        // state changes.
        viewHolder.mCheckBox.setTag(position);
        // Every bound row starts checked. setChecked fires the listener only when the state
        // changes, and that adds the template id.
        viewHolder.mCheckBox.setChecked(true);
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty list.
        return mData == null ? 0: mData.size();
    }

    /**
     * Returns the live list, not a copy. Because it is a List, a template checked twice appears
     * twice, and one uncheck removes only one occurrence.
     */
    public List<String> getSelectIds() {
        return mSelectIds;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public interface ISubscribeCheckCallBack {
        void onCheckChange();
    }

    public class GameSubscribeViewHolder extends RecyclerView.ViewHolder {

        public Context mContext;
        public String mPkgName;
        public TextView mTvName;
        public GameOsCheckBox mCheckBox;
        public ImageView mIvTips;

        public GameSubscribeViewHolder(Context context, View itemView, ISubscribeCheckCallBack mCheckCallBack,
                                       String pkgName) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.game_subscribe_item_name);
            mCheckBox = itemView.findViewById(R.id.game_subscribe_item_checkbox);
            mIvTips = itemView.findViewById(R.id.game_subscribe_item_tips);
            mContext = context;
            mPkgName = pkgName;
            // Writes the adapter-wide callback, so the last holder created decides which callback
            // all rows notify.
            GameSubscribeAdapter.this.mCheckCallBack = mCheckCallBack;

            mIvTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) mIvTips.getTag();
                    GameCheckTemplateBean.GameTemplateItem item = mData.get(position);
                    new GameSubscribeTipsDialog(mContext,
                            item.templateId, mPkgName).show();

                    // The optional outside listener runs after the tips dialog is shown.
                    if (mClickListener != null) {
                        mClickListener.onClick(mIvTips);
                    }
                }
            });

            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (int) mCheckBox.getTag();
                    if (isChecked) {
                        mSelectIds.add(mData.get(position).templateId);
                    } else {
                        mSelectIds.remove(mData.get(position).templateId);
                    }

                    if (GameSubscribeAdapter.this.mCheckCallBack != null) {
                        GameSubscribeAdapter.this.mCheckCallBack.onCheckChange();
                    }
                }
            });
        }
    }
}
