/*
 * Binds the notice's quick-game list to horizontal cards, each showing an icon and a name. Tapping
 * a card calls the dialog's listener with the game's package and then starts switching to that
 * game with the "notice_block" source. A shared touch listener dims a card's icon while it is
 * pressed.
 */
package com.vivo.hybrid.game.jsruntime.faq.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cocos.loopj.android.http.z;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;

public class QuickGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Called with the tapped game's package before the switch to that game starts.
     */
    interface OnItemClickListener {
        void onItemClick(String pkgName);
    }
    private ArrayList<GameNoticeBean.QuickGame> games;
    private OnItemClickListener listener;

    QuickGameAdapter(ArrayList<GameNoticeBean.QuickGame> quickGames, OnItemClickListener listener) {
        this.games = quickGames;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_notice_item, parent, false);
        return new QuickGameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuickGameViewHolder) {
            // position comes from RecyclerView, so it is always within the bounds of games.
            final GameNoticeBean.QuickGame game = games.get(position);
            QuickGameViewHolder quickGameViewHolder = (QuickGameViewHolder)holder;
            if (!z.a(game.icon)){
                quickGameViewHolder.icon.setImageURI(game.icon);
            }
            // The click listener is set again on every bind so it refers to this position's game.
            // Errors from the listener or the game switch are logged, not thrown.
            quickGameViewHolder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(listener != null) {
                            listener.onItemClick(game.pkgName);
                        }
                        GameStartHelper.fastChangeGameWithType(v.getContext(),game.pkgName,"notice_block");
                    } catch (Exception e) {
                        LogUtils.logError("GameMenuAdapter","mOnItemClickListener failed",e);
                    }
                }
            });
            quickGameViewHolder.title.setText(game.gameName);
            quickGameViewHolder.parent.setOnTouchListener(touchListener);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return games == null ? 0 : games.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each position its own view type, so RecyclerView does not
        // reuse a card's view holder for a different position.
        return position;
    }

    class QuickGameViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView title;
        LinearLayout parent;

        public QuickGameViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            parent = (LinearLayout) itemView.findViewById(R.id.parent);
        }
    }

    /**
     * ACTION_DOWN sets the icon's alpha to 0.5, and every other action (move, up, cancel) sets it
     * back to 1. Returning false lets the click listener still receive the tap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView iconView = (ImageView) v.findViewById(R.id.icon);
            float action = event.getAction() == MotionEvent.ACTION_DOWN ? 0.5f : 1f;
            if(iconView != null) {
                iconView.setAlpha(action);
            }
            v.invalidate();
            return false;
        }
    };
}
