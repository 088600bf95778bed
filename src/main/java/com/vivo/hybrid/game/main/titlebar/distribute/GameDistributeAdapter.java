/*
 * Shows the recommended quick games from a GameDistributeConfig as RecyclerView items, each with a
 * rounded icon and a name. Tapping an item opens that game through RecentGameManager and reports a
 * click event with the current runtime's source details. config.exitLandStrategy chooses the item
 * layout and the reported pop_type. A tips animation stub is shown on the third item until an MMKV
 * flag records it. The flag is read only once, in the constructor, so it takes effect for adapters
 * built later.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.PressEffectUtils;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.RecentGameManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.imageloader.ImageLoaderFacade;
import com.vivo.hybrid.game.utils.imageloader.ImageOptions;

import java.util.HashMap;

public class GameDistributeAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the view holders: onBindViewHolder and the click listener both index
     * config.rpkGames, so the list must stay in step with what the RecyclerView was last told.
     */
    private GameDistributeConfig config;
    /**
     * Reported as pop_stauts: true gives "0" and false gives "1".
     */
    private boolean popStatusFlag;
    private MMKV kvStore;
    /**
     * Copy of the persisted tips flag. It is taken at construction and never refreshed, so writing
     * the flag in onBindViewHolder does not change this value.
     */
    private boolean tipsShown;

    /**
     * popCount is stored unchanged as popStatusFlag. The tips flag defaults to false when the key
     * has never been written.
     */
    public GameDistributeAdapter(GameDistributeConfig config,boolean popCount){
        this.config = config;
        this.popStatusFlag = popCount;
        kvStore = MMKVUtils.getDefaultMMKV();
        tipsShown = kvStore.decodeBool(KEY_DISTRIBUTE_TIPS_SHOW,false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        // A strategy of 2 selects the weak layout; every other value, including the default 0,
        // uses the normal layout.
        if(this.config.exitLandStrategy == 2){
            layoutId = R.layout.weak_item_game_distribute;
        }else {
            layoutId = R.layout.item_game_distribute;
        }
        // The layout is inflated with a null parent, so the root's layout_* attributes are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,null);
        return new GameDistributeViewHolder(parent.getContext(),view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position indexes rpkGames directly, so an out-of-range position throws.
        GameDistributeConfig.QuickGameInfo info = this.config.rpkGames.get(position);
        GameDistributeViewHolder viewHolder = (GameDistributeViewHolder) holder;
        viewHolder.title.setText(info.gameName);
        // The click listener is created once per holder, so the tag carries the position of
        // whichever item is currently bound.
        viewHolder.title.setTag(position);

        ImageOptions imageOptions = new ImageOptions();
        imageOptions.setCornerRadius(10);
        ImageLoaderFacade.load(viewHolder.icon,info.icon,imageOptions,null);

        // Position 2 is the third item. The branch is taken on every bind of that position while
        // tipsShown is false.
        if(position==2 && !this.tipsShown){
            // A stub that still has a parent has not been inflated. After inflate() it is
            // detached, and later setVisibility calls on it reach the inflated view.
            if (viewHolder.animStub.getParent() != null) {
                viewHolder.animStub.inflate();
            } else {
                viewHolder.animStub.setVisibility(View.VISIBLE);
            }
            // Persists that the tips were shown, so adapters created later skip the animation.
            this.kvStore.encode(KEY_DISTRIBUTE_TIPS_SHOW,true);
        }else{
            // Recycled holders may have inflated the animation for the third item, so it is hidden
            // again for every other position.
            viewHolder.animStub.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return config.rpkGames.size();
    }

    public class GameDistributeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public Context context;
        public ViewStub animStub;

        public GameDistributeViewHolder(Context context,View itemView){
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_distribute_iv);
            this.title = itemView.findViewById(R.id.item_distribute_tv);
            this.animStub = itemView.findViewById(R.id.item_anim);
            this.context = context;
            FontSizeUtils.limitFontSize(context,this.title,3);
            PressEffectUtils.setPressEffect(itemView, 2);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read from the tag set in onBindViewHolder, so the click maps
                    // to the current item and not to the item the holder was first built for.
                    int rpkIndex = (int) title.getTag();
                    GameDistributeConfig.QuickGameInfo info = config.rpkGames.get(rpkIndex);
                    RecentGameManager.getInstance().openApp(info.pkgName);

                    Source source = GameRuntime.getInstance().getStartSource();
                    HashMap<String, String> map = new HashMap<>();
                    // The strategy is reported as "1" for the weak layout (2) and as "0"
                    // otherwise.
                    map.put("pop_type",config.exitLandStrategy==2?"1":"0");
                    map.put("package",GameRuntime.getInstance().getAppId());
                    // If there is no start source, both source fields are reported as empty
                    // strings.
                    map.put("source_pkg",source!=null?source.getPackageName():"");
                    map.put("source_type",source!=null?source.getType():"");
                    map.put("pop_stauts",popStatusFlag?"0":"1");
                    map.put("rec_package",info.pkgName);
                    map.put("position",""+rpkIndex);
                    map.put("gameps",info.gameps);

                    GameReportHelper.reportSingle(itemView.getContext(), LOG_DISTRIBUTE_CLICK, map, false);
                }
            });
        }
    }

    private static final String LOG_DISTRIBUTE_CLICK = "00263|068";

    private static final String KEY_DISTRIBUTE_TIPS_SHOW = "gameDistributeTipsShow";
}
