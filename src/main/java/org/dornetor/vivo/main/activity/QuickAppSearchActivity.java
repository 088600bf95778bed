package org.dornetor.vivo.main.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.StatusBarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.adapter.SearchListAdapter;
import org.dornetor.vivo.main.company.remote.QuickAppRepository;
import org.dornetor.vivo.main.company.search.SearchHistoryDao;
import org.dornetor.vivo.main.company.search.model.QuickAppItem;
import org.dornetor.vivo.main.company.search.model.QuickAppList;
import org.dornetor.vivo.main.report.ReportHelper;
import org.dornetor.vivo.main.view.TitleBar;
import org.dornetor.sdk.util.SdkLogger;

public class QuickAppSearchActivity extends BaseActivity implements HybridConstants.MarketConstants {

    public static final String TAG = QuickAppSearchActivity.class.getSimpleName();
    private QuickAppRepository searchPresenter;
    private Handler handler;

    private SearchListAdapter appListAdapter;

    private SearchListAdapter recommendAdapter;

    private ListView appListView;

    private ListView recommendListView;

    private LinearLayout noResultView;

    private ImageView loadingFailedView;

    private SearchHistoryDao searchHistory;

    private TextView clearHistoryView;

    private ListView historyListView;

    private Cursor historyCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dornetor_quick_app_search_activity);
        StatusBarUtils.setTransparentStatusBar(this);

        // The repository and history store must exist before initSearchBar, whose listener and
        // first refreshHistory use them.
        searchPresenter = new QuickAppRepository(new NetDataLoader<>(this));
        searchHistory = SearchHistoryDao.getInstance(this);
        // Main-looper handler for the delayed keyboard request; onDestroy drops its pending
        // messages.
        handler = new Handler(getMainLooper());

        initSearchBar();
    }

    private void initSearchBar() {
        getTitleBar().setStyleOnly(3);
        getTitleBar().setOnSearchListener(new TitleBar.OnSearchListener() {

            @Override
            public void onSearch(final RpkItemLayout searchContext) {
                // An empty query shows the history instead of searching.
                if (!TextUtils.isEmpty(searchContext.getAppName())) {
                    searchPresenter.search(searchContext.getAppName(), 16,
                            new QuickAppRepository.ResultCallback<QuickAppList>() {
                        @Override
                        public void handleResult(QuickAppList result) {
                            // Results are shown only if the search box still has text when the
                            // answer arrives, so a reply to a query cleared in the meantime does
                            // not replace what is on screen.
                            if (!getTitleBar().isSearchEditTextEmpty() && result.getRpkList() != null) {
                                Map<String, String> configMap = new HashMap<>();
                                configMap.put("search_type", searchContext.getPackageName());
                                configMap.put("sourword", searchContext.getAppName());
                                ReportHelper.reportTraceEvent("", 1, configMap);
                                showSearchResult(result.getRpkList(), searchContext);
                            }

                            // For any search type other than "0", the keyboard is hidden, and a
                            // null result list falls back to the recommendations on the no-result
                            // page.
                            if (!"0".equals(searchContext.getPackageName())) {
                                getTitleBar().showSoftInput(false);
                                if (result.getRpkList() == null) {
                                    Map<String, String> configMap = new HashMap<>();
                                    configMap.put("sourword", searchContext.getAppName());
                                    ReportHelper.reportTraceEvent("", 1, configMap);
                                    showRecommendResult(result.getRpkRecList(), searchContext);
                                }
                            }
                        }

                        @Override
                        public void logError(int code, Throwable throwable) {
                            super.logError(code, throwable);
                            // Only code -2 switches to the load-failed view; other codes leave the
                            // current page as it is.
                            if (code == -2) {
                                showLoadFailed();
                            }
                        }
                    });

                    // History is saved as soon as the request is sent, not when results arrive,
                    // and never for type "0".
                    if (!"0".equals(searchContext.getPackageName())) {
                        searchHistory.addHistory(searchContext.getAppName());
                    }
                } else {
                    refreshHistory();
                }
            }
        });

        refreshHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the keyboard 500 ms after each resume; onDestroy drops the request if it is
        // still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTitleBar().showSoftInput(true);
            }
        }, 500);
        ReportHelper.reportTraceEvent("", 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the cursor here releases the history query that the adapter was reading.
        closeCursor();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the closing transition.
        overridePendingTransition(0, 0);
    }

    private void closeCursor() {
        if (historyCursor != null) {
            historyCursor.close();
            historyCursor = null;
        }
    }

    // Shows the page with the given index and hides the others; 0 hides all of them.
    private void showPage(int index) {
        // Pages run from 1 to 4: history with its clear button, results, load failed and no
        // result. Any other index matches none of them.
        for (int i = 1; i < 5; i++) {
            setViewVisibility(i, (i == index) ? View.VISIBLE : View.GONE);
        }
    }

    private void setViewVisibility(int index, int visibility) {
        switch (index) {
            case 1:
                // Each view may still be null, because it is only looked up when its page is first
                // shown.
                if (historyListView != null) {
                    historyListView.setVisibility(visibility);
                }
                if (clearHistoryView != null) {
                    clearHistoryView.setVisibility(visibility);
                }
                break;
            case 2:
                if (appListView != null) {
                    appListView.setVisibility(visibility);
                }
                break;
            case 3:
                if (loadingFailedView != null) {
                    loadingFailedView.setVisibility(visibility);
                }
                break;
            case 4:
                if (noResultView != null) {
                    noResultView.setVisibility(visibility);
                }
                break;
            default:
                break;
        }
    }

    private void hideAllViews() {
        showPage(0);
    }

    private void showRecommendResult(List<QuickAppItem> list, RpkItemLayout searchContext) {
        if (noResultView == null) {
            noResultView = findViewById(R.id.no_search_result);
        }
        if (recommendListView == null) {
            recommendListView = findViewById(R.id.recommend_listview);
        }
        // With a null or empty list the adapter keeps whatever it held, but the no-result page is
        // shown either way.
        if (list != null && list.size() > 0) {
            // Layout type 1 with an empty title and subtitle goes to the adapter along with the
            // items; on click, the same subtitle is passed as the first report argument.
            searchContext.setLayoutType(1);
            searchContext.setTitle("");
            searchContext.setSubtitle("");
            bindRecommendList(recommendListView, list, searchContext);
        }
        showPage(4);
    }

    private void showLoadFailed() {
        if (loadingFailedView == null) {
            // Created once; tapping the failure image runs the search again through the title bar.
            loadingFailedView = findViewById(R.id.loading_failed);
            loadingFailedView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getTitleBar().doSearch();
                }
            });
        }

        showPage(3);
    }

    private void refreshHistory() {
        // With no history, every page is hidden.
        if (searchHistory.hasHistory()) {
            // Both history views and their listeners are set up together the first time, keyed on
            // clearHistoryView being null.
            if (clearHistoryView == null) {
                clearHistoryView = findViewById(R.id.quick_app_search_clear_history);
                clearHistoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchHistory.clearHistory();
                        // After clearing, all pages are hidden rather than showing an empty
                        // history list.
                        showPage(0);
                    }
                });

                historyListView = findViewById(R.id.quick_app_history);
                historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String historyItem = ((TextView)view.findViewById(R.id.keyword)).getText().toString();
                        // A tapped entry is put back into the search bar with search type "2".
                        getTitleBar().setSearchText(new RpkItemLayout(historyItem, "2"));

                        Map<String, String> configMap = new HashMap<>();
                        configMap.put("sourword", historyItem);
                        ReportHelper.reportTraceEvent("", 1, configMap);
                    }
                });
            }

            showPage(1);
            getTitleBar().showSoftInput(true);

            // The old cursor is closed before the new query, so repeated refreshes do not leave
            // cursors open.
            closeCursor();
            historyCursor = searchHistory.getHistory();
            // Maps the "keyword" column to each row's keyword text view; the observer flag lets
            // the list follow changes to the cursor's data.
            SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
                    R.layout.dornetor_quick_app_search_history_item,
                    historyCursor, new String[] { "keyword" }, new int[] { R.id.keyword },
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            historyListView.setAdapter(cursorAdapter);
            cursorAdapter.notifyDataSetChanged();
        } else {
            hideAllViews();
        }
    }

    private void showSearchResult(List<QuickAppItem> list, RpkItemLayout searchContext) {
        if (appListView == null) {
            appListView = findViewById(R.id.quick_app_listview);
        }
        // Non-empty results use layout type 0, with a title and subtitle mapped from the search
        // type. An empty list clears the old results, so the result page shows nothing stale.
        if (list != null && list.size() > 0) {
            searchContext.setLayoutType(0);
            searchContext.setTitle(RpkItemLayout.mapTitle(searchContext.getPackageName()));
            searchContext.setSubtitle(RpkItemLayout.mapSubtitle(searchContext.getPackageName()));
            bindAppList(appListView, list, searchContext);
        } else if (appListAdapter != null) {
            appListAdapter.clearItems();
            appListAdapter.notifyDataSetChanged();
        }
        showPage(2);
    }

    private void bindAppList(ListView listView, List<QuickAppItem> itemList, RpkItemLayout searchContext) {
        // One adapter is reused across searches: the first call creates and attaches it, and later
        // calls replace its items and notify the list.
        if (appListAdapter == null) {
            appListAdapter = new SearchListAdapter(this);
            appListAdapter.addItems(itemList);
            appListAdapter.setSearchContext(searchContext);
            listView.setAdapter(appListAdapter);
        } else {
            appListAdapter.clearItems();
            appListAdapter.addItems(itemList);
            appListAdapter.setSearchContext(searchContext);
            appListAdapter.notifyDataSetChanged();
        }
        // The listener is replaced on each bind so that clicks report the current searchContext;
        // items are read from the adapter at click time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<QuickAppItem> itemList = appListAdapter.items;
                // The position must lie within the current items; for example, 3 items allow
                // positions 0 to 2, and anything else is only logged.
                if (itemList != null && position <= itemList.size() - 1) {
                    QuickAppItem resultItem = itemList.get(position);
                    if (resultItem == null) {
                        return;
                    }

                    Map<String, String> configMap = new HashMap<>();
                    configMap.put("app_packag", resultItem.getPkgName());
                    configMap.put("pos", String.valueOf(position));
                    configMap.put("sourword", searchContext.getAppName());
                    configMap.put("search_type", searchContext.getPackageName());
                    ReportHelper.reportTraceEvent(searchContext.getSubtitle(), 1, configMap);

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(String.format(Locale.ROOT, "hap://app/%s/?__SRC__={type:hybrid}",
                            resultItem.getPkgName())));

                    startActivity(it);
                } else {
                    SdkLogger.error(TAG, "itemList="
                            + itemList + ",position=" + position);
                }
            }
        });
    }

    private void bindRecommendList(ListView listView, List<QuickAppItem> itemList, RpkItemLayout searchContext) {
        // Same flow as bindAppList, but with a separate adapter for the recommendation list, so
        // each list keeps its own items.
        if (recommendAdapter == null) {
            recommendAdapter = new SearchListAdapter(this);
            recommendAdapter.addItems(itemList);
            recommendAdapter.setSearchContext(searchContext);
            listView.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.clearItems();
            recommendAdapter.addItems(itemList);
            recommendAdapter.setSearchContext(searchContext);
            recommendAdapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<QuickAppItem> itemList = recommendAdapter.items;
                // Bounds are checked against the recommendation items as they stand at click time.
                if (itemList != null && position <= itemList.size() - 1) {
                    QuickAppItem resultItem = itemList.get(position);
                    if (resultItem == null) {
                        return;
                    }

                    Map<String, String> configMap = new HashMap<>();
                    configMap.put("app_packag", resultItem.getPkgName());
                    configMap.put("pos", String.valueOf(position));
                    configMap.put("sourword", searchContext.getAppName());
                    configMap.put("search_type", searchContext.getPackageName());
                    ReportHelper.reportTraceEvent(searchContext.getSubtitle(), 1, configMap);

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(String.format(Locale.ROOT, "hap://app/%s/?__SRC__={type:hybrid}",
                            resultItem.getPkgName())));

                    startActivity(it);
                } else {
                    SdkLogger.error(TAG, "itemList="
                            + itemList + ",position=" + position);
                }
            }
        });
    }
}
