package com.vivo.hybrid.game.main.center.history;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.RecentGameManager;
import com.vivo.hybrid.game.main.mygame.hotquickgame.NormalRecyclerView;
import com.vivo.hybrid.game.main.mygame.model.GameCenterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the recently played games in the history list, one row each; a tap opens the game.
 */
public class RecentGameController {
    private final GameAdapter adapter = new GameAdapter();

    public RecentGameController(NormalRecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void setGames(List<GameCenterItem> games) {
        adapter.games.clear();
        if (games != null) {
            adapter.games.addAll(games);
        }
        adapter.notifyDataSetChanged();
    }

    private static class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<GameCenterItem> games = new ArrayList<>();

        @Override
        public int getItemCount() {
            return games.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gameui_recent_game_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final GameCenterItem game = games.get(position);
            ((TextView) holder.itemView.findViewById(R.id.gameui_recent_game_name)).setText(game.getTitle());
            if (!TextUtils.isEmpty(game.getIcon())) {
                ((SimpleDraweeView) holder.itemView.findViewById(R.id.gameui_recent_game_icon))
                        .setImageURI(Uri.parse(game.getIcon()));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecentGameManager.getInstance().openApp(game.getId());
                }
            });
        }
    }
}
