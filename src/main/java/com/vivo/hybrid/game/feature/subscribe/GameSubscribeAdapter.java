/*
 * Feeds a RecyclerView of subscription templates, where each row shows a name, a checkbox and a
 * tips icon. The adapter keeps the checked template IDs in mSelectIds and the IDs already bound
 * once in mBoundIds. A template is therefore checked by default when first shown and keeps the
 * user's choice when its row is recycled. The first-bind default and every user toggle both call
 * the shared ISubscribeCheckCallBack, which the view holder copies into the adapter when it is
 * created. Tapping a tips icon opens GameSubscribeTipsDialog for that template and then notifies
 * an optional click listener.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameSubscribeAdapter extends RecyclerView.Adapter {

    private List<GameCheckTemplateBean.GameTemplateItem> mData;
    private String mPkgName;
    private ISubscribeCheckCallBack mCallback;
    /**
     * Set from the view holder constructor, so it stays null until the first holder is created;
     * bind and toggle paths both check it for null.
     */
    private ISubscribeCheckCallBack mCheckCallBack;
    private List<String> mSelectIds = new ArrayList<>();
    /**
     * Grows with every template ID ever bound and is never cleared, which is what stops a rebind
     * from re-checking a row the user unchecked.
     */
    private Set<String> mBoundIds = new HashSet<>();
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
        // The holder receives the construction-time callback and package name, and the tips dialog
        // later reads that package name.
        return new GameSubscribeViewHolder(parent.getContext(), view, mCallback, mPkgName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes mData is non-null here; getItemCount returns 0 for null data, so no bind is
        // requested then.
        GameCheckTemplateBean.GameTemplateItem item = mData.get(position);
        GameSubscribeViewHolder viewHolder = (GameSubscribeViewHolder) holder;

        if (!TextUtils.isEmpty(item.name)) {
            viewHolder.mTvName.setText(item.name);
        } else {
            viewHolder.mTvName.setText("");
        }

        viewHolder.mIvTips.setTag(position);
        // The tag is cleared while the bound state is applied, so the checked listener ignores it.
        viewHolder.mCheckBox.setTag(null);
        // A row starts checked the first time it is bound; later binds restore its saved state.
        if (mBoundIds.add(item.templateId) && !mSelectIds.contains(item.templateId)) {
            mSelectIds.add(item.templateId);
            if (mCheckCallBack != null) {
                mCheckCallBack.onCheckChange();
            }
        }
        viewHolder.mCheckBox.setChecked(mSelectIds.contains(item.templateId));
        // The tag is restored only after setChecked, so only later user toggles reach the
        // selection list.
        viewHolder.mCheckBox.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0: mData.size();
    }

    /**
     * Returns the live list, not a copy. Each checked template appears once, and an uncheck
     * removes it.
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
            GameSubscribeAdapter.this.mCheckCallBack = mCheckCallBack;

            mIvTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position from the last bind, so the dialog opens for the
                    // template currently shown in this row.
                    int position = (int) mIvTips.getTag();
                    GameCheckTemplateBean.GameTemplateItem item = mData.get(position);
                    new GameSubscribeTipsDialog(mContext,
                            item.templateId, mPkgName).show();

                    if (mClickListener != null) {
                        mClickListener.onClick(mIvTips);
                    }
                }
            });

            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object tag = mCheckBox.getTag();
                    if (tag == null) {
                        // State applied while binding is already recorded.
                        return;
                    }
                    int position = (int) tag;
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
