package com.vivo.hybrid.main.company.recommend;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.adapter.ItemWrapper;
import com.vivo.hybrid.common.adapter.TypedAdapter;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.ui.AppStoreViewHolder;
import com.vivo.hybrid.common.ui.BaseViewHolder;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.view.BaseRecyclerView;
import com.vivo.hybrid.main.company.recommend.RecommendContract.BaseView;
import com.vivo.hybrid.main.company.recommend.model.RecommendApp;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HotRecommendView extends BaseView implements HybridConstants.MarketConstants {

    TypedAdapter<ItemWrapper<RecommendApp>> adapter;

    BaseRecyclerView recyclerView;

    public HotRecommendView(BaseRecyclerView recyclerView) {
        // A null recycler view fails here, before any adapter is attached.
        MiscUtils.requireNonNull(recyclerView);
        this.recyclerView = recyclerView;
        // The adapter starts with no items; rows arrive only when onAppsLoaded replaces them.
        adapter = new TypedAdapter<>(null);
        adapter.setViewHolderFactory(new TypedAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new HotAppViewHolder(parent, R.layout.hot_recommend_app_item);
            }
        });
        adapter.setListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, View itemView) {
                RecommendApp appItem = (RecommendApp) holder.getData();
                // An app without a package name cannot form a launch URI, so the tap is ignored
                // and nothing is reported.
                if (TextUtils.isEmpty(appItem.getPackageName())) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("app_packag", appItem.getPackageName());
                // Position is reported 1-based, matching the loc values sent from onAppsLoaded, so
                // a tap on the third row sends 3.
                map.put("loc", String.valueOf(holder.getPosition() + 1));
                ReportHelper2.reportTraceImmediate("007|001|01|022", 2, map);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Locale.ROOT keeps the formatted URI independent of the device locale; the
                // package name fills the single placeholder.
                intent.setData(Uri.parse(String.format(Locale.ROOT, "hap://app/%s/?__SRC__={type:hybrid}", appItem.getPackageName())));
                itemView.getContext().startActivity(intent);
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAppsLoaded(List<RecommendApp> items) {
        // Show at most five apps
        if (items.size() > 5) {
            // For example, eight apps become the first five, and only those five are shown and
            // reported.
            items = items.subList(0, 5);
        }
        adapter.replaceItems(ItemWrapper.wrapAll(items));
        // loc counts from 1 in list order, giving the same number that a click on that row would
        // report.
        int loc = 1;
        for (RecommendApp item : items) {
            Map<String, String> map = new HashMap<>();
            map.put("app_packag", item.getPackageName());
            map.put("loc", String.valueOf(loc));
            ReportHelper2.reportTraceImmediate("007|001|02|022", 1, map);
            loc++;
        }
    }

    private static class HotAppViewHolder extends AppStoreViewHolder<RecommendApp> {
        TextView nameView;
        SimpleDraweeView imageView;

        public HotAppViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        protected void initView(View itemView) {
            imageView = (SimpleDraweeView) findView(R.id.hot_recommend_app_img);
            nameView = (TextView) findView(R.id.hot_recommend_app_name);
        }

        @Override
        public void bind(RecommendApp data) {
            super.bind(data);
            // A null or empty title is shown as an empty string.
            String name = TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle();
            nameView.setText(name);
            // Without an icon string the image view is left untouched.
            if (TextUtils.isEmpty(data.getIcon())) {
                return;
            }
            // isLocalIcon also caches the drawable id that getIconRes reads, so it must run first;
            // any other icon is loaded as a URI.
            if (!data.isLocalIcon()) {
                imageView.setImageURI(Uri.parse(data.getIcon()));
            } else {
                imageView.setActualImageResource(data.getIconRes());
            }
        }
    }

}
