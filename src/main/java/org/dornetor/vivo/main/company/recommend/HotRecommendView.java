package org.dornetor.vivo.main.company.recommend;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.adapter.ItemWrapper;
import com.vivo.hybrid.common.adapter.TypedAdapter;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.ui.AppStoreViewHolder;
import com.vivo.hybrid.common.ui.BaseViewHolder;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.view.BaseRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppEntry;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class HotRecommendView extends RecommendContract.View2 implements HybridConstants.MarketConstants {
    BaseRecyclerView recyclerView;
    TypedAdapter<ItemWrapper<QuickAppEntry>> adapter;

    /**
     * Row holder for one entry. initView finds the icon and name views in the row layout, and bind
     * fills them from the entry.
     */
    private static class AppItemHolder extends AppStoreViewHolder<QuickAppEntry> {
        SimpleDraweeView iconView;
        TextView nameView;

        public AppItemHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        protected void initView(View view) {
            iconView = (SimpleDraweeView) findView(R.id.hot_recommend_app_img);
            nameView = (TextView) findView(R.id.hot_recommend_app_name);
        }

        @Override
        public void bind(QuickAppEntry item) {
            super.bind(item);
            // A null or empty title is shown as an empty label.
            String name = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle();
            nameView.setText(name);
            // The icon URL must be non-empty even for a local icon. When it is empty, neither
            // branch runs and nothing is loaded into the icon view.
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                if (!item.isLocalIcon()) {
                    iconView.setImageURI(Uri.parse(item.getIconUrl()));
                } else {
                    iconView.setActualImageResource(item.getLocalIconRes());
                }
            }
        }
    }

    public HotRecommendView(BaseRecyclerView view) {
        MiscUtils.requireNonNull(view);
        recyclerView = view;

        // The adapter starts with no items until showApps fills it.
        adapter = new TypedAdapter<>(null);
        adapter.setListener(new TypedAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // The viewType argument is ignored, so every row uses AppItemHolder with the same
                // layout.
                return new AppItemHolder(parent, R.layout.dornetor_hot_recommend_app_item);
            }
        });
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener(){

            @Override
            public void onItemClick(BaseViewHolder holder, View v) {
                QuickAppEntry item = (QuickAppEntry) holder.getData();
                // An entry without a package name cannot be opened, so the tap is ignored and no
                // click event is sent.
                if (TextUtils.isEmpty(item.getPackageName())) {
                    return;
                }

                Map<String, String> param = new HashMap<>();
                param.put("app_packag", item.getPackageName());
                // The reported location is one-based: the row at position 0 reports loc 1.
                param.put("loc", String.valueOf(holder.getPosition() + 1));
                ReportHelper2.reportTraceImmediateEvent("007|001|01|022", 2, param);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(String.format(Locale.ROOT,
                        "hap://app/%s/?__SRC__={type:hybrid}", item.getPackageName()));
                intent.setData(uri);
                v.getContext().startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showApps(List<QuickAppEntry> apps) {
        int maxShowingApps = 5;
        // For eight entries, subList(0, 5) keeps indices 0 to 4; a list of three is used as is.
        if (apps.size() > maxShowingApps) {
            apps = apps.subList(0, maxShowingApps);
        }
        adapter.replaceItems(ItemWrapper.wrapAll(apps));

        // The loop runs over the trimmed list, so exposure is reported only for the shown entries,
        // with loc counting from 1.
        int i = 1;
        Map<String, String> param;
        for (QuickAppEntry item : apps) {
            param = new HashMap<>();
            param.put("app_packag", item.getPackageName());
            param.put("loc", String.valueOf(i));
            ReportHelper2.reportTraceImmediateEvent("007|001|02|022", 1, param);
            i++;
        }
    }
}
