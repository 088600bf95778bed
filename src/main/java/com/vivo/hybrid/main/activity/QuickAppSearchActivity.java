/*
 * Provides a quick-app search screen whose search bar either shows keyword history or runs a
 * search and fills one of four panels: history, results, loading failure, or no result with
 * recommendations bound alongside. The title bar's search listener is the entry point. It calls
 * the repository, and the callback picks a panel through showPanel, which hides every other panel.
 * Views and adapters are looked up or created on first use and reused afterwards, so later
 * searches only swap list contents. The history cursor and pending handler callbacks belong to the
 * activity and are released in onDestroy.
 */
package com.vivo.hybrid.main.activity;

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

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.company.repository.QuickAppRepository;
import com.vivo.hybrid.main.company.search.SearchHistoryDao;
import com.vivo.hybrid.main.company.search.model.QuickAppItem;
import com.vivo.hybrid.main.company.search.model.QuickAppList;
import com.vivo.hybrid.main.quickapp.QuickAppSearchAdapter;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.view.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuickAppSearchActivity extends BaseActivity implements HybridConstants.MarketConstants {
    public static final String TAG = QuickAppSearchActivity.class.getSimpleName();

    /**
     * Runs keyword searches for the search bar listener; created in onCreate around a
     * NetDataLoader bound to this activity.
     */
    private QuickAppRepository searchPresenter;
    private SearchHistoryDao searchHistory;
    /**
     * Cursor behind the history list. Only one is kept open at a time, because closeHistoryCursor
     * runs before each new query and again in onDestroy.
     */
    private Cursor historyCursor;
    /**
     * The panel views stay null until the show method that needs them looks them up, which is why
     * setPanelVisibility checks each one for null.
     */
    private ListView historyListView;
    private TextView clearHistoryView;

    private ListView quickAppListView;
    /**
     * Results and recommendations use separate adapters, so refilling one list leaves the other's
     * items untouched.
     */
    private QuickAppSearchAdapter searchAdapter;
    private QuickAppSearchAdapter recommendAdapter;

    private ListView recommendListView;
    private LinearLayout noResultView;
    private ImageView loadingFailedView;

    /**
     * Bound to the main looper; used for the delayed keyboard request in onResume and cleared in
     * onDestroy.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_app_search_activity);

        StatusBarUtils.setTransparentStatusBar(this);

        searchPresenter = new QuickAppRepository(new NetDataLoader<>(this));
        searchHistory = SearchHistoryDao.getInstance(this);
        handler = new Handler(getMainLooper());
        // The listener is installed before showSearchHistory runs at its end, and both depend on
        // the collaborators created just above.
        setupSearchBar();
    }

    /**
     * 设置搜索栏
     */
    private void setupSearchBar() {
        getTitleBar().setStyleOnly(3);
        getTitleBar().setOnSearchListener(new TitleBar.SearchListener() {
            @Override
            public void onSearch(final SearchHost host) {
                // 空搜--只展示下历史记录
                if (TextUtils.isEmpty(host.getKeyword())) {
                    showSearchHistory();
                    return;
                }
                // Requests results for the keyword with 16 as the second argument; the callback
                // below chooses which panel to show.
                searchPresenter.searchApps(host.getKeyword(), 16, new QuickAppRepository.QuickAppCallback<QuickAppList>() {
                    @Override
                    public void onData(QuickAppList data) {
                        // 搜索框为空则不显示搜索结果
                        if (!getTitleBar().isSearchEditTextEmpty() && data.getRpkList() != null) {
                            Map<String, String> keyMap = new HashMap<>();
                            keyMap.put("search_type", host.getSearchType());
                            keyMap.put("sourword", host.getKeyword());
                            ReportHelper2.reportTraceImmediate("010|003|02|022", 1, keyMap);
                            showQuickAppResults(data.getRpkList(), host);
                        }

                        // 如果能搜索出结果的则收索出的结果为准，否则显示推荐结果
                        if (!"0".equals(host.getSearchType())) {
                            // For any search type other than "0", the keyboard is hidden whether
                            // or not results came back. Recommendations appear only when the
                            // result list is null, so an empty but non-null list goes through
                            // showQuickAppResults instead.
                            getTitleBar().showSoftInput(false);
                            if (data.getRpkList() == null) {
                                Map<String, String> keyMap = new HashMap<>();
                                keyMap.put("sourword", host.getKeyword());
                                ReportHelper2.reportTraceImmediate("010|002|02|022", 1, keyMap);
                                showRecommendResults(data.getRpkRecList(), host);
                            }
                        }
                    }

                    @Override
                    public void logError(int errorID, Throwable error) {
                        super.logError(errorID, error);
                        // Only error ID -2 switches to the loading-failed panel; other errors go
                        // to the default handling and leave the current panel as it is.
                        if (errorID == -2) {
                            showLoadingFailed();
                        }
                    }
                });

                // The keyword is stored in history after the request is issued, and only for
                // search types other than "0"; type "0" searches are never recorded.
                if (!"0".equals(host.getSearchType())) {
                    searchHistory.addKeyword(host.getKeyword());
                }
            }
        });

        // Shows stored history at once, so the screen opens on the history panel when any exists.
        showSearchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is requested 500 ms after each resume rather than at once. The pending
        // runnable is dropped in onDestroy if the activity goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTitleBar().showSoftInput(true);
            }
        }, 500);
        ReportHelper2.reportTraceImmediate("004|002|02|022", 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last cursor opened by showSearchHistory.
        closeHistoryCursor();
        // 防止泄漏
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition when the screen closes.
        overridePendingTransition(0, 0);
    }

    /**
     * Can be called repeatedly: the field is nulled after closing, so a second call does nothing.
     */
    private void closeHistoryCursor() {
        if (historyCursor != null) {
            historyCursor.close();
            historyCursor = null;
        }
    }

    /**
     * 面板显示控制
     * @param panel 显示哪个面板
     */
    private void showPanel(int panel) {
        // Panel IDs: 1 is the history list with its clear button, 2 search results, 3 loading
        // failed, 4 no result. For showPanel(2) the loop sets 1, 3 and 4 to GONE and 2 to VISIBLE;
        // any value outside 1 to 4, such as 0, hides all four.
        for (int i = 1; i < 5; i++) {
            setPanelVisibility(i, i == panel ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置面板可见性
     * @param panel 面板ID
     * @param visibility 可见性
     */
    private void setPanelVisibility(int panel, int visibility) {
        // Panels whose views were never looked up are skipped, so hiding a panel before it is
        // first shown does nothing.
        switch (panel) {
            case 1:
                if (historyListView != null)
                    historyListView.setVisibility(visibility);
                if (clearHistoryView != null)
                    clearHistoryView.setVisibility(visibility);
                break;
            case 2:
                if (quickAppListView != null)
                    quickAppListView.setVisibility(visibility);
                break;
            case 3:
                if (loadingFailedView != null)
                    loadingFailedView.setVisibility(visibility);
                break;
            case 4:
                if (noResultView != null)
                    noResultView.setVisibility(visibility);
                break;

        }
    }

    /**
     * 隐藏所有面板
     */
    private void hideAllPanels() {
        // Relies on 0 matching none of the IDs 1 to 4 in showPanel's loop.
        showPanel(0);
    }

    /**
     * 显示推荐
     * @param list 推荐列表
     */
    private void showRecommendResults(List<QuickAppItem> list, SearchHost host) {
        // The lookups happen once; later calls reuse the stored views.
        if (noResultView == null) {
            noResultView = (LinearLayout) findViewById(R.id.no_search_result);
        }
        if (recommendListView == null) {
            recommendListView = (ListView) findViewById(R.id.recommend_listview);
        }

        // Recommendations are bound with result type 1 and their own exposure and click IDs. A
        // null or empty list leaves the recommend adapter as it was, and panel 4 is still shown.
        if (list != null && list.size() > 0) {
            host.setResultType(1);
            host.setExposureId("013|001|02|022");
            host.setClickId("013|002|01|022");
            bindRecommendAdapter(recommendListView, list, host);
        }
        showPanel(4);
    }

    private void showLoadingFailed() {
        if (loadingFailedView == null) {
            loadingFailedView = (ImageView) findViewById(R.id.loading_failed);
            // The retry listener is attached only on first lookup; tapping the image asks the
            // title bar to run the search again.
            loadingFailedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTitleBar().doSearch();
                }
            });
        }
        showPanel(3);
    }

    /**
     * 显示搜索历史
     */
    private void showSearchHistory() {
        // With no stored history, every panel is hidden instead.
        if (searchHistory.hasHistory()) {
            // clearHistoryView also marks that the history views and their listeners are already
            // set up, so this block runs only once.
            if (clearHistoryView == null) {
                clearHistoryView = (TextView) findViewById(R.id.quick_app_search_clear_history);
                clearHistoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchHistory.clearHistory();
                        // After clearing, all panels are hidden, the same as the no-history branch
                        // below.
                        showPanel(0);
                    }
                });
                historyListView = (ListView) findViewById(R.id.quick_app_history);
                historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Reads the keyword from the same R.id.keyword view the cursor adapter
                        // fills, then puts it in the search bar with search type "2".
                        String keyWord = ((TextView) view.findViewById(R.id.keyword)).getText().toString();
                        getTitleBar().setSearchText(new SearchHost(keyWord, "2"));
                        Map<String, String> keyMap = new HashMap<>();
                        keyMap.put("sourword", keyWord);
                        ReportHelper2.reportTraceImmediate("009|002|01|022", 1, keyMap);
                    }
                });
            }

            showPanel(1);
            getTitleBar().showSoftInput(true);

            // The previous cursor is closed before the new query so only the latest one stays
            // open. The adapter maps the cursor's "keyword" column onto R.id.keyword in each row.
            closeHistoryCursor();
            historyCursor = searchHistory.getHistory();
            SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
                    R.layout.quick_app_search_history_item, historyCursor,
                    new String[] { "keyword" },
                    new int[] { R.id.keyword },
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            historyListView.setAdapter(cursorAdapter);
            cursorAdapter.notifyDataSetChanged();
        } else {
            hideAllPanels();
        }
    }

    /**
     * 显示搜索结果
     * @param list 搜索结果列表
     */
    private void showQuickAppResults(List<QuickAppItem> list, SearchHost host) {
        // Looked up once and reused.
        if (quickAppListView == null) {
            quickAppListView = (ListView) findViewById(R.id.quick_app_listview);
        }

        // The adapter is rebound for a non-empty list and emptied otherwise; panel 2 is shown in
        // both cases.
        // Exposure and click IDs depend on the search type.
        if (list != null && list.size() > 0) {
            // Result type 0 marks search results, against 1 for recommendations.
            host.setResultType(0);
            host.setExposureId(SearchHost.exposureIdFor(host.getSearchType()));
            host.setClickId(SearchHost.clickIdFor(host.getSearchType()));
            bindResultAdapter(quickAppListView, list, host);
        } else if (searchAdapter != null) {
            searchAdapter.clearItems();
            searchAdapter.notifyDataSetChanged();
        }
        showPanel(2);
    }

    /**
     * On the first call the adapter is created, filled and attached; later calls replace its items
     * and notify, so the ListView keeps the same adapter. The click listener is reinstalled each
     * time so that it captures the latest host.
     */
    private void bindResultAdapter(ListView lv, List<QuickAppItem> data, final SearchHost host) {
        if (searchAdapter == null) {
            searchAdapter = new QuickAppSearchAdapter(this);
            searchAdapter.addItems(data);
            searchAdapter.setSearchHost(host);
            lv.setAdapter(searchAdapter);
        } else {
            searchAdapter.clearItems();
            searchAdapter.addItems(data);
            searchAdapter.setSearchHost(host);
            searchAdapter.notifyDataSetChanged();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // Items are read at click time. A position past the end, for example 3 when only
                  // 3 items exist (last index 2), is logged and ignored.
                  List<QuickAppItem> itemList = searchAdapter.items;
                  if (itemList == null || position > itemList.size() - 1) {
                      Logger.e(TAG, "itemList=" + itemList + ",position=" + position);
                      return;
                  }

                  QuickAppItem item = itemList.get(position);
                  if (item == null) {
                      return;
                  }
                  Map<String, String> keyMap = new HashMap<>();
                  keyMap.put("app_packag", item.getPkgName());
                  keyMap.put("pos", String.valueOf(position));
                  keyMap.put("sourword", host.getKeyword());
                  keyMap.put("search_type", host.getSearchType());
                  // The event ID comes from the host, so it follows the setup the host was given
                  // before binding.
                  ReportHelper2.reportTraceImmediate(host.getEventId(), 1, keyMap);

                  Intent intent = new Intent(Intent.ACTION_VIEW);
                  // Opens the app by package name through an ACTION_VIEW hap URI; Locale.ROOT
                  // keeps the formatting independent of the device locale.
                  intent.setData(Uri.parse(String.format(Locale.ROOT,"hap://app/%s/?__SRC__={type:hybrid}", item.getPkgName())));
                  startActivity(intent);
            }
        });
    }

    /**
     * Same flow as bindResultAdapter, but on the separate recommend adapter, so the results list
     * is not disturbed.
     */
    private void bindRecommendAdapter(ListView lv, List<QuickAppItem> data, final SearchHost host) {
        if (recommendAdapter == null) {
            recommendAdapter = new QuickAppSearchAdapter(this);
            recommendAdapter.addItems(data);
            recommendAdapter.setSearchHost(host);
            lv.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.clearItems();
            recommendAdapter.addItems(data);
            recommendAdapter.setSearchHost(host);
            recommendAdapter.notifyDataSetChanged();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<QuickAppItem> itemList = recommendAdapter.items;
                if (itemList == null || position > itemList.size() - 1) {
                    Logger.e(TAG, "itemList=" + itemList + ",position=" + position);
                    return;
                }

                QuickAppItem item = itemList.get(position);
                if (item == null) {
                    return;
                }
                Map<String, String> keyMap = new HashMap<>();
                keyMap.put("app_packag", item.getPkgName());
                keyMap.put("pos", String.valueOf(position));
                keyMap.put("sourword", host.getKeyword());
                keyMap.put("search_type", host.getSearchType());
                ReportHelper2.reportTraceImmediate(host.getEventId(), 1, keyMap);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format(Locale.ROOT,"hap://app/%s/?__SRC__={type:hybrid}", item.getPkgName())));
                startActivity(intent);
            }
        });
    }
}
