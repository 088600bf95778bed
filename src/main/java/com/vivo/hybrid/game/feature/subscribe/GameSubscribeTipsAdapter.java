/*
 * Shows template sample beans in a RecyclerView, one row per bean, each row with the bean's name
 * and example text. Each row is inflated from a fixed item layout. Its holder finds the two text
 * views once, and binding only sets their text.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.runtime.R;

import java.util.ArrayList;
import java.util.List;

public class GameSubscribeTipsAdapter extends RecyclerView.Adapter {
    /**
     * The only constructor always replaces this empty list with the caller's list.
     */
    private List<GameTemplateSampleBean> mData = new ArrayList<>();

    public GameSubscribeTipsAdapter(List<GameTemplateSampleBean> list) {
        // Holds the caller's list itself, so the item count and bound rows follow whatever it
        // holds at the time.
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is not attached here; RecyclerView attaches it when the row is laid out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_subscribe_tips_item, null);
        return new GameSubscribeTipsHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameTemplateSampleBean gameTemplateSampleBean = mData.get(position);
        // The cast holds because onCreateViewHolder creates only this holder type.
        GameSubscribeTipsHolder gameSubscribeTipsHolder = (GameSubscribeTipsHolder) holder;
        // Empty fields clear the text, so a recycled holder does not keep the text of the row it
        // last showed.
        if (!TextUtils.isEmpty(gameTemplateSampleBean.name)) {
            gameSubscribeTipsHolder.mTvName.setText(gameTemplateSampleBean.name);
        } else {
            gameSubscribeTipsHolder.mTvName.setText("");
        }
        if (!TextUtils.isEmpty(gameTemplateSampleBean.example)) {
            gameSubscribeTipsHolder.mTvContent.setText(gameTemplateSampleBean.example);
        } else {
            gameSubscribeTipsHolder.mTvContent.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class GameSubscribeTipsHolder extends RecyclerView.ViewHolder {


        public TextView mTvName;
        public TextView mTvContent;
        public Context mContext;

        public GameSubscribeTipsHolder(Context context, View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused each time the holder is rebound.
            this.mTvName = (TextView) itemView.findViewById(R.id.game_subscribe_tips_name);
            this.mTvContent = (TextView) itemView.findViewById(R.id.game_subscribe_tips_content);
            mContext = context;

        }

    }

}
