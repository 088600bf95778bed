/*
 * Serves three web-facing geolocation actions by driving Android location services and full-screen
 * map views: a one-shot position fetch, a screen that shows a given point and hands off to an
 * installed navigation app, and a picker that returns a chosen place. invokeInner dispatches by
 * action. getLocation answers at once when a cached fix is fresh, fails fast when location is off
 * or no provider is usable, and otherwise registers a LocationCallback that listens to GPS and
 * network updates, with a 30-second fallback to the newest last-known fix. The two map screens are
 * built on the main thread inside the host's root view and share the map, backPressListener and
 * handler fields. They are closed through closeChooseLocation or closeOpenLocation, which destroy
 * the map, detach the back listener and remove the view 300 ms later. The picker's answer lives in
 * selectedLocation, which POI queries, list taps and search-result taps overwrite until the done
 * button reports it.
 */
package org.brivirel.webviewfeature.webgeolocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brivirel.bridge.BaseCallback;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebCallbackHybridFeature;
import org.brivirel.webviewapp.component.map.BaseMapComponent;
import org.brivirel.webviewapp.component.map.WebMapProvider;
import org.brivirel.webviewapp.component.map.model.LatLng2;
import org.brivirel.webviewapp.component.map.model.LocationInfo;
import org.brivirel.webviewapp.component.map.model.MapFrameLayout;
import org.brivirel.webviewapp.component.map.model.MarkerOptions2;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.util.AppUtils;
import org.brivirel.webviewapp.util.CoordinateTransform;
import org.brivirel.webviewapp.view.NavigationBar;
import org.brivirel.webviewapp.view.WebRootView;
import org.brivirel.webviewfeature.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The names under getLocation's results are the two params getLocation reads ("type" and
 * "altitude"), and its permissions are the keys buildLocationResult can write. openLocation's
 * results are the keys startOpenLocation parses. chooseLocation's permissions are the four keys
 * the done button puts into its reply.
 */
@Extensions(
        value = {
                @Extension2(
                        name = "getLocation",
                        results = {@Parameter(name = "type"), @Parameter(name = "altitude")},
                        permissions = {
                                "latitude",
                                "longitude",
                                "speed",
                                "accuracy",
                                "altitude",
                                "verticalAccuracy",
                                "horizontalAccuracy"
                        }
                ),
                @Extension2(
                        name = "openLocation",
                        results = {@Parameter(name = "latitude"), @Parameter(name = "longitude"),
                                @Parameter(name = "scale"), @Parameter(name = "name"),
                                @Parameter(name = "address")}),
                @Extension2(
                        name = "chooseLocation",
                        permissions = {"name", "address", "latitude", "longitude"}),
        })
public class WebGeolocation extends WebCallbackHybridFeature {

    // Tag for every log line in this class, including the nested listener and callback classes.
    private static final String TAG = WebGeolocation.class.getSimpleName();

    // Bound to the main looper. invokeInner posts the two map screens here so that view inflation
    // runs on the UI thread whichever thread delivers the request, and both close methods use it
    // for the delayed 300 ms view removal.
    private Handler handler = new Handler(Looper.getMainLooper());
    // Assigned only by createMapView and set back to null by either close method, so at most one
    // screen's map is live at a time. It stays null when no map provider or map exists, which is
    // why every use is guarded by a null check.
    BaseMapComponent map;
    // The chooseLocation request whose callback receives the done result. startChooseLocation
    // assigns it and closeChooseLocation clears it; the open-location flow passes its own request
    // through closures instead of using this field.
    private Request2 request;
    // The picker's current answer. The instance created when the picker opens is mutated field by
    // field, and its city must be non-empty before the search box will query places.
    private LocationInfo selectedLocation;
    // Kept until the delayed removal in closeChooseLocation runs. A non-null, VISIBLE view makes a
    // second startChooseLocation return early.
    private View chooseLocationView;
    private WebRootView rootView;
    private View titleView;
    private FrameLayout mapContainer;
    private View openLocationView;
    private WebRootView openRootView;
    private ProgressBar loadingView;
    private LinearLayout mapListLayout;
    private ImageView searchButton;
    private EditText searchInput;
    private Button doneButton;
    private ImageView clearButton;
    private RecyclerView poiList;
    // Backing list handed to poiAdapter. It is refilled in place with clear and addAll followed by
    // notifyDataSetChanged, so the adapter keeps seeing the same list instance.
    private List<LocationInfo> poiItems;
    private PoiAdapter poiAdapter;
    private RecyclerView searchResultList;
    // Backing list for searchAdapter, refilled in place the same way as poiItems.
    private List<LocationInfo> searchResults;
    private SearchResultAdapter searchAdapter;
    // The listener currently installed on the host. Whichever screen opened last replaces it, and
    // both close methods install null.
    private WebAppHost.BackPressListener backPressListener;
    private View navigationView;

    // Obtained lazily in invokeInner from the application context and then reused by
    // getRecentLocation, getAvailableProviders, the timeout runnable and LocationCallback, all of
    // which assume invokeInner has already run.
    private LocationManager locationManager;

    @Override
    public String getName() {
        return "system.webgeolocation";
    }

    @Override
    protected Response2 invokeInner(final Request2 request) throws Exception {
        Log.d(TAG, "invokeInner WebGeolocation");

        // Fetched once on the first request and kept for later requests.
        if (locationManager == null) {
            locationManager =
                    (LocationManager)
                            request.getHost()
                                    .getActivity()
                                    .getApplicationContext()
                                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // An unrecognised action matches no branch and still returns SUCCESS without ever calling
        // the request callback.
        String action = request.getAction();
        if ("getLocation".equals(action)) {
            // getLocation returns SUCCESS on every path; the actual position or error reaches the
            // page through the request callback, either now or when a location update or the
            // timeout arrives.
            return getLocation(request);
        } else if ("openLocation".equals(action)) {
            // Posted rather than run inline so that the view work happens on the main thread. A
            // JSONException is only logged, so the caller gets no error reply.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startOpenLocation(request);
                            } catch (JSONException e) {
                                Log.d(TAG, "openLocation JSONException " + e);
                            }
                        }
                    });
        } else if ("chooseLocation".equals(action)) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startChooseLocation(request);
                            } catch (JSONException e) {
                                Log.d(TAG, "chooseLocation JSONException " + e);
                            }
                        }
                    });
        }
        // For openLocation and chooseLocation, SUCCESS only means the action was queued.
        // openLocation never calls the callback, and chooseLocation replies later from its done
        // button.
        return Response2.SUCCESS;
    }

    // Stores the request in the field before the visibility guard, so a repeated call while the
    // picker is open still replaces the request whose callback the done button will use.
    private void startChooseLocation(final Request2 request) throws JSONException {
        final Activity activity = request.getHost().getActivity();
        this.request = request;

        if (chooseLocationView != null && chooseLocationView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "chooseLocation is already start.");
            return;
        }

        // The null-activity check comes after the field assignment above, so an early return here
        // still leaves this.request pointing at the new request.
        Log.d(TAG, "chooseLocation begin.");
        // 前置条件
        if (null == activity) {
            Log.d(TAG, "chooseLocation activity is null.");
            return;
        }
        ThreadUtils2.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Full-size params shared by the map view inside its container and by the
                        // picker layout inside the host root view.
                        FrameLayout.LayoutParams lp =
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        // Inflated with a null parent, so the layout's own root size is not
                        // applied; lp sets the size when the view is added to rootView below.
                        chooseLocationView =
                                WebGeolocation.this.request.getHost()
                                        .getActivity()
                                        .getLayoutInflater()
                                        .inflate(R.layout.choose_location_layout, null);
                        mapContainer = chooseLocationView.findViewById(R.id.fl_choose_location_map_view);
                        // createMapView also assigns the map field as a side effect. When it
                        // returns the no-map placeholder, map stays null and the whole listener
                        // setup guarded by map != null is skipped, leaving a picker that lists no
                        // POIs.
                        MapFrameLayout mapFrameLayout = createMapView(activity, request);
                        mapContainer.addView(mapFrameLayout, lp);

                        rootView = ((WebAppHost) request.getHost()).getRootView();
                        rootView.addView(chooseLocationView, lp);
                        View statusBarView = chooseLocationView.findViewById(R.id.choose_location_status_bar);
                        // The spacer is sized to the status bar height so the picker's content
                        // starts below it. Below M it is tinted black at alpha 60 out of 255.
                        int statusBarHeight = NavigationBar.getStatusBarHeight(activity);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                        statusBarView.setLayoutParams(layoutParams);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            statusBarView.setBackgroundColor(Color.argb(60, 0, 0, 0));
                        } else {
                            Log.d(TAG, "M or above : no need to set view stub color.");
                        }
                        // Back has two levels: in search mode (map list hidden) it restores map
                        // mode and empties the input, and in map mode it closes the picker. It
                        // returns true in both cases, so the host treats the press as handled. The
                        // back arrow below repeats the same logic.
                        backPressListener =
                                new WebAppHost.BackPressListener() {
                                    @Override
                                    public boolean onBackPressed() {
                                        if (mapListLayout.getVisibility() == View.VISIBLE) {
                                            closeChooseLocation();
                                        } else {
                                            titleView.setVisibility(View.VISIBLE);
                                            searchButton.setVisibility(View.VISIBLE);
                                            doneButton.setVisibility(View.VISIBLE);
                                            mapListLayout.setVisibility(View.VISIBLE);
                                            searchInput.setText("");
                                            searchInput.setVisibility(View.GONE);
                                            clearButton.setVisibility(View.GONE);
                                            searchResultList.setVisibility(View.GONE);
                                        }
                                        return true;
                                    }
                                };
                        ((WebAppHost) WebGeolocation.this.request.getHost()).setBackPressListener(backPressListener);
                        // A fresh, empty selection is created on every opening; the done button
                        // relies on its isValid result to choose between a reply with data and
                        // error 803.
                        selectedLocation = new LocationInfo();
                        ImageView back = chooseLocationView.findViewById(R.id.img_back);
                        titleView = chooseLocationView.findViewById(R.id.tv_choose_location_title);
                        searchButton = chooseLocationView.findViewById(R.id.img_choose_search);
                        doneButton = chooseLocationView.findViewById(R.id.bt_choose_done);
                        mapListLayout = chooseLocationView.findViewById(R.id.ll_map_view_list);
                        searchInput = chooseLocationView.findViewById(R.id.et_search_input);
                        clearButton = chooseLocationView.findViewById(R.id.img_input_cancel);
                        View location =
                                chooseLocationView.findViewById(R.id.img_choose_location_move_to_location);
                        loadingView = chooseLocationView.findViewById(R.id.img_choose_location_loading);
                        poiList = chooseLocationView.findViewById(R.id.rv_list_poi);
                        // A GridLayoutManager with a span count of 1 lays the POIs out as a single
                        // vertical column.
                        poiList.setLayoutManager(new GridLayoutManager(activity, 1));
                        poiList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                        poiItems = new ArrayList<LocationInfo>();
                        poiAdapter = new PoiAdapter(activity, poiItems);
                        // A POI tap copies the five fields into the existing selectedLocation
                        // instead of storing the tapped object, so the done handler and the search
                        // city check keep reading one instance. The tap is ignored while no map
                        // exists.
                        poiAdapter.setOnItemClickListener(
                                new PoiAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int index, LocationInfo location) {
                                        if (map != null) {
                                            selectedLocation.latitude = location.latitude;
                                            selectedLocation.longitude = location.longitude;
                                            selectedLocation.name = location.name;
                                            selectedLocation.address = location.address;
                                            selectedLocation.city = location.city;
                                            map.moveToLocation(location.latitude, location.longitude, null);
                                            // The adapter is told which row to highlight, and then
                                            // all rows are rebound.
                                            poiAdapter.setSelectedIndex(index);
                                            poiAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                        poiList.setAdapter(poiAdapter);
                        searchResultList = chooseLocationView.findViewById(R.id.rv_list_search_result);
                        searchResultList.setLayoutManager(new GridLayoutManager(activity, 1));
                        searchResultList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                        searchResults = new ArrayList<LocationInfo>();
                        searchAdapter = new SearchResultAdapter(activity, searchResults);
                        // A search-result tap makes that result the selection, returns the screen
                        // to map mode, empties the result list, moves the map there and queries
                        // POIs around the point to refill the POI list.
                        searchAdapter.setOnItemClickListener(
                                new SearchResultAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int index, LocationInfo location) {
                                        if (map != null) {
                                            selectedLocation.latitude = location.latitude;
                                            selectedLocation.longitude = location.longitude;
                                            selectedLocation.name = location.name;
                                            selectedLocation.address = location.address;
                                            selectedLocation.city = location.city;
                                            // 从地理位置输入框界面返回地图界面及列表界面
                                            titleView.setVisibility(View.VISIBLE);
                                            searchButton.setVisibility(View.VISIBLE);
                                            doneButton.setVisibility(View.VISIBLE);
                                            mapListLayout.setVisibility(View.VISIBLE);
                                            searchInput.setText("");
                                            searchInput.setVisibility(View.GONE);
                                            clearButton.setVisibility(View.GONE);
                                            searchResultList.setVisibility(View.GONE);
                                            // 清空搜索结果列表内容
                                            searchResults.clear();
                                            searchAdapter.notifyDataSetChanged();
                                            // 地图移动到该location点，下面poi列表填充
                                            map.moveToLocation(location.latitude, location.longitude, null);
                                            // The POI query around the tapped result feeds only
                                            // the list and the city; the tapped result's name,
                                            // address and coordinates stay as the selection.
                                            LatLng2 target = new LatLng2(location.latitude, location.longitude);
                                            poiList.setVisibility(View.GONE);
                                            // The list is hidden and the spinner shown while the
                                            // query is pending; both branches of the callback hide
                                            // the spinner again.
                                            loadingView.setVisibility(View.VISIBLE);
                                            map.queryPoi(
                                                    target, new BaseMapComponent.PoiListCallback() {
                                                        @Override
                                                        public void onResult(List<LocationInfo> items) {
                                                            // A null or empty reply clears and hides the POI
                                                            // list and leaves selectedLocation as it was.
                                                            if (items != null && items.size() > 0) {
                                                                selectedLocation.city = items.get(0).city;
                                                                poiList.setVisibility(View.VISIBLE);
                                                                loadingView.setVisibility(View.GONE);
                                                                poiItems.clear();
                                                                poiItems.addAll(items);
                                                                // Row 0 is highlighted here while the selection
                                                                // keeps the tapped search result, apart from the
                                                                // city taken from row 0.
                                                                poiAdapter.setSelectedIndex(0);
                                                                poiAdapter.notifyDataSetChanged();
                                                            } else {
                                                                poiItems.clear();
                                                                poiAdapter.notifyDataSetChanged();
                                                                poiList.setVisibility(View.GONE);
                                                                loadingView.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                        searchResultList.setAdapter(searchAdapter);
                        // 确定按钮
                        doneButton.setOnClickListener(
                                new View.OnClickListener() {
                                    // A valid selection is sent as name, address, latitude and
                                    // longitude; an invalid one is answered with code 803. The
                                    // picker closes afterwards in every case, including when
                                    // building the JSON fails and no reply is sent.
                                    // closeChooseLocation clears this.request, so it must run
                                    // after the callback.
                                    @Override
                                    public void onClick(View v) {
                                        if (selectedLocation.isValid()) {
                                            try {
                                                JSONObject result = new JSONObject();
                                                result.put("name", selectedLocation.name);
                                                result.put("address", selectedLocation.address);
                                                result.put("latitude", selectedLocation.latitude);
                                                result.put("longitude", selectedLocation.longitude);
                                                Response2 response = new Response2(result);
                                                WebGeolocation.this.request.getCallback().onResult(response);
                                            } catch (JSONException e) {
                                                Log.d(TAG, "choose location failed" + e);
                                            }
                                        } else {
                                            Response2 response =
                                                    new Response2(803, "choose location is invalid");
                                            WebGeolocation.this.request.getCallback().onResult(response);
                                        }
                                        closeChooseLocation();
                                    }
                                });
                        // 搜索按钮
                        searchButton.setOnClickListener(
                                new View.OnClickListener() {
                                    // Switches to search mode by hiding the title, the search and
                                    // done buttons and the map list, then showing the input and
                                    // the result list. The keyboard is requested only if the input
                                    // actually took focus.
                                    @Override
                                    public void onClick(View view) {
                                        titleView.setVisibility(View.GONE);
                                        searchButton.setVisibility(View.GONE);
                                        doneButton.setVisibility(View.GONE);
                                        mapListLayout.setVisibility(View.GONE);

                                        searchInput.setVisibility(View.VISIBLE);
                                        searchInput.requestFocus();
                                        // The clear button stays hidden until text exists; the
                                        // text watcher shows it when the input becomes non-empty.
                                        clearButton.setVisibility(View.GONE);
                                        searchResultList.setVisibility(View.VISIBLE);
                                        if (searchInput.isFocused()) {
                                            InputMethodManager imm =
                                                    (InputMethodManager)
                                                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                                            }
                                        }
                                    }
                                });
                        // 返回按钮
                        back.setOnClickListener(
                                new View.OnClickListener() {
                                    // Same two-level behaviour as the back-press listener: it
                                    // closes the picker only from map mode.
                                    @Override
                                    public void onClick(View v) {
                                        if (mapListLayout.getVisibility() == View.VISIBLE) {
                                            closeChooseLocation();
                                        } else {
                                            titleView.setVisibility(View.VISIBLE);
                                            searchButton.setVisibility(View.VISIBLE);
                                            doneButton.setVisibility(View.VISIBLE);
                                            mapListLayout.setVisibility(View.VISIBLE);
                                            searchInput.setText("");
                                            searchInput.setVisibility(View.GONE);
                                            clearButton.setVisibility(View.GONE);
                                            searchResultList.setVisibility(View.GONE);
                                        }
                                    }
                                });
                        // 监听搜索输入框
                        searchInput.addTextChangedListener(
                                new TextWatcher() {
                                    // Each change that leaves non-empty text starts a new place
                                    // search. Until a POI reply has set selectedLocation.city,
                                    // typing only reveals the clear button. Replies are applied
                                    // only while the result list is visible, so one that arrives
                                    // after leaving search mode is logged and dropped.
                                    @Override
                                    public void beforeTextChanged(
                                            CharSequence sequence, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(
                                            final CharSequence sequence, int start, int before, int count) {
                                        // sequence为输入框中输入的字符串
                                        if (sequence.length() > 0) {
                                            if (map != null) {
                                                if (TextUtils.isEmpty(selectedLocation.city)) {
                                                    Log.d(TAG, "currentCity is null,can not search poi.");
                                                } else {
                                                    // The whole selectedLocation is passed along with
                                                    // the query text, so the search receives the current
                                                    // city and coordinates.
                                                    map.searchPlaces(
                                                            sequence.toString(),
                                                            selectedLocation,
                                                            new BaseMapComponent.MarkerListCallback() {
                                                                @Override
                                                                public void onResult(List<LocationInfo> items) {
                                                                    // 在搜索结果列表可见时，显示搜索结果
                                                                    if (items != null && items.size() > 0) {
                                                                        // With the same visibility check in place, a reply
                                                                        // arriving after a tap or back press has hidden the
                                                                        // result list does not repopulate it.
                                                                        if ((searchResultList.getVisibility() == View.VISIBLE)) {
                                                                            searchResults.clear();
                                                                            searchResults.addAll(items);
                                                                            // The keyword handed to the adapter is read from the
                                                                            // captured sequence when the reply arrives.
                                                                            searchAdapter.setKeyword(sequence.toString());
                                                                            searchAdapter.notifyDataSetChanged();
                                                                        } else {
                                                                            Log.d(TAG, "no need to show PoiSearchResult");
                                                                        }
                                                                    } else {
                                                                        // A null or empty reply empties the visible result
                                                                        // list.
                                                                        searchResults.clear();
                                                                        searchAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            });
                                                }
                                            }

                                            // The clear button is shown for any non-empty text,
                                            // whether or not a search could start.
                                            clearButton.setVisibility(View.VISIBLE);
                                        } else {
                                            // Emptying the input, whether by typing, the clear
                                            // button or a mode switch that sets the text to "",
                                            // clears the results without starting a search.
                                            clearButton.setVisibility(View.GONE);
                                            searchResults.clear();
                                            searchAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                    }
                                });
                        // 清空按钮
                        clearButton.setOnClickListener(
                                new View.OnClickListener() {
                                    // Only empties the text; the watcher then hides this button
                                    // and clears the results.
                                    @Override
                                    public void onClick(View view) {
                                        searchInput.setText("");
                                    }
                                });

                        // Everything that touches the map is set up only when createMapView
                        // produced a real map. The value 18 is the same default openLocation uses
                        // for its scale.
                        if (map != null) {
                            map.setRotate(18);
                            map.setTrafficVisible(true);
                            // Selecting on the overlay queries POIs at that point and makes the
                            // first result the selection with all five fields, unlike a POI tap,
                            // which copies the tapped row.
                            map.setOverlayListener(
                                    new BaseMapComponent.OverlayListener() {
                                        @Override
                                        public void onSelect(LatLng2 latLng) {
                                            if (latLng != null) {
                                                poiList.setVisibility(View.GONE);
                                                loadingView.setVisibility(View.VISIBLE);
                                                map.queryPoi(
                                                        latLng,
                                                        new BaseMapComponent.PoiListCallback() {
                                                            @Override
                                                            public void onResult(List<LocationInfo> items) {
                                                                if (items != null && items.size() > 0) {
                                                                    selectedLocation.latitude = items.get(0).latitude;
                                                                    selectedLocation.longitude = items.get(0).longitude;
                                                                    selectedLocation.name = items.get(0).name;
                                                                    selectedLocation.address = items.get(0).address;
                                                                    selectedLocation.city = items.get(0).city;
                                                                    poiList.setVisibility(View.VISIBLE);
                                                                    loadingView.setVisibility(View.GONE);
                                                                    poiItems.clear();
                                                                    poiItems.addAll(items);
                                                                    poiAdapter.setSelectedIndex(0);
                                                                    poiAdapter.notifyDataSetChanged();
                                                                } else {
                                                                    poiItems.clear();
                                                                    poiAdapter.notifyDataSetChanged();
                                                                    poiList.setVisibility(View.GONE);
                                                                    loadingView.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        });
                                            }
                                        }

                                        @Override
                                        public void onShow() {
                                        }

                                        @Override
                                        public void onHide() {
                                        }
                                    });
                            // Re-centres the map on the device position with traffic shown; the
                            // selection changes only when a later query reply arrives.
                            location.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (map != null) {
                                                map.setTrafficVisible(true);
                                                map.moveToMyLocation();
                                            }
                                        }
                                    });
                            // When the map reports completion, the existing overlays are cleared
                            // and one marker is placed at the screen centre, using pixel
                            // coordinates, priority 10 and the "geolocation_marker" snippet. POIs
                            // are then queried at the centre marker's coordinates and the first
                            // result becomes the selection. This is how selectedLocation and its
                            // city get their values without any user tap.
                            map.setCompleteCallback(
                                    new BaseMapComponent.CompleteCallback() {
                                        @Override
                                        public void onComplete() {
                                            map.clearOverlays();

                                            Point center = map.getMapCenterPoint();
                                            if (center != null) {
                                                List<MarkerOptions2> markers = new ArrayList<>();
                                                MarkerOptions2 markerOptions = new MarkerOptions2();
                                                markerOptions.screenX = center.x;
                                                markerOptions.screenY = center.y;
                                                markerOptions.priority = 10;
                                                markerOptions.snippet = "geolocation_marker";
                                                markers.add(markerOptions);
                                                map.addPolygons(markers);
                                            }

                                            // Skipped when the map has no centre marker, in which
                                            // case the list and selection are left untouched.
                                            LatLng2 target = map.getCenterMarker();
                                            if (target != null) {
                                                poiList.setVisibility(View.GONE);
                                                loadingView.setVisibility(View.VISIBLE);
                                                map.queryPoi(
                                                        target,
                                                        new BaseMapComponent.PoiListCallback() {
                                                            @Override
                                                            public void onResult(List<LocationInfo> items) {
                                                                if (items != null && items.size() > 0) {
                                                                    selectedLocation.latitude = items.get(0).latitude;
                                                                    selectedLocation.longitude = items.get(0).longitude;
                                                                    selectedLocation.name = items.get(0).name;
                                                                    selectedLocation.address = items.get(0).address;
                                                                    selectedLocation.city = items.get(0).city;
                                                                    poiList.setVisibility(View.VISIBLE);
                                                                    loadingView.setVisibility(View.GONE);
                                                                    poiItems.clear();
                                                                    poiItems.addAll(items);
                                                                    poiAdapter.setSelectedIndex(0);
                                                                    poiAdapter.notifyDataSetChanged();
                                                                } else {
                                                                    poiItems.clear();
                                                                    poiAdapter.notifyDataSetChanged();
                                                                    poiList.setVisibility(View.GONE);
                                                                    loadingView.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    // Requires chooseLocationView and request to be non-null; it is called only from the picker's
    // back handlers and done button. The map is destroyed and nulled first, the view is hidden at
    // once, and it is removed from rootView 300 ms later. The delayed task reads the fields when
    // it runs, not when it is posted, and clears them only if both are still set.
    private void closeChooseLocation() {
        if (map != null) {
            map.onActivityDestroy();
            map = null;
        }
        // A GONE view counts as closed for the re-entry guard in startChooseLocation, even before
        // the delayed removal runs.
        chooseLocationView.setVisibility(View.GONE);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // 延迟300ms后移除选择位置界面
                        if (rootView != null && chooseLocationView != null) {
                            rootView.removeView(chooseLocationView);
                            rootView = null;
                            chooseLocationView = null;
                        }
                    }
                },
                300);
        // Installing null on the host detaches the picker's back handling, and request is cleared
        // so a later done or back handler cannot reply on it.
        backPressListener = null;
        ((WebAppHost) request.getHost()).setBackPressListener(backPressListener);
        request = null;
    }

    /**
     * 显示指定位置的地图界面，可选择已安装的地图app进行导航
     */
    private void startOpenLocation(final Request2 request) throws JSONException {
        // Unlike the picker, this screen keeps its request only in closures and never calls the
        // request callback.
        final Activity activity = request.getHost().getActivity();

        // A non-null, VISIBLE openLocationView makes a repeated call a no-op until
        // closeOpenLocation hides it.
        if (openLocationView != null && openLocationView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "openLocation is already start.");
            return;
        }

        Log.d(TAG, "openLocation begin");
        if (null == activity) {
            Log.d(TAG, "openLocation activity is null");
            return;
        }

        ThreadUtils2.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp =
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        // Inflated without a parent and then added to the host root view with
                        // full-size params, on top of the web content.
                        openLocationView =
                                request.getHost()
                                        .getActivity()
                                        .getLayoutInflater()
                                        .inflate(R.layout.open_location_layout, null);
                        FrameLayout mapContainer = openLocationView.findViewById(R.id.fl_open_location_map_view);
                        // createMapView assigns the shared map field here as well, so the map
                        // calls below work only when a provider supplied a map.
                        mapContainer.addView(createMapView(activity, request), lp);

                        openRootView = ((WebAppHost) request.getHost()).getRootView();
                        openRootView.addView(openLocationView, lp);

                        View location =
                                openLocationView.findViewById(R.id.img_open_location_move_to_location);
                        // Stored in a field but given a click listener only when the params parse,
                        // so without params the navigation button does nothing.
                        navigationView = openLocationView.findViewById(R.id.img_navigation_destination);

                        final TextView addressName = openLocationView.findViewById(R.id.tv_address_name);

                        final TextView addressDetail = openLocationView.findViewById(R.id.tv_address_detail);

                        View statusBarView = openLocationView.findViewById(R.id.open_location_status_bar);
                        int statusBarHeight = NavigationBar.getStatusBarHeight(activity);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                        statusBarView.setLayoutParams(layoutParams);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            statusBarView.setBackgroundColor(Color.argb(60, 0, 0, 0));
                        } else {
                            Log.d(TAG, "M or above : no need to set view stub color.");
                        }
                        // Back press and the back arrow both close the screen through
                        // closeOpenLocation with the same request.
                        backPressListener =
                                new WebAppHost.BackPressListener() {
                                    @Override
                                    public boolean onBackPressed() {
                                        closeOpenLocation(request);
                                        return true;
                                    }
                                };
                        ((WebAppHost) request.getHost()).setBackPressListener(backPressListener);

                        // These defaults are used as they are only for scale, name and address.
                        // When params exist, latitude and longitude are always overwritten by
                        // optDouble, which yields NaN for a missing or non-numeric key.
                        double latitude = 0;
                        double longitude = 0;
                        double scale = 18;
                        String address = "";
                        String name = "";
                        String s = request.getParamsString();
                        ImageView back = openLocationView.findViewById(R.id.img_back);
                        back.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeOpenLocation(request);
                                    }
                                });
                        // With null or empty params the screen shows the map without moving it,
                        // places no marker, leaves the labels empty and attaches no navigation
                        // action.
                        if (s != null && !s.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                latitude = jsonObject.optDouble("latitude");
                                longitude = jsonObject.optDouble("longitude");

                                // Only scale, name and address are read inside the loop, and any
                                // other key is ignored; a non-numeric scale becomes NaN.
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next().intern();
                                    switch (key) {
                                        case "scale":
                                            scale = jsonObject.optDouble("scale");
                                            break;
                                        case "name":
                                            name = jsonObject.optString("name");
                                            break;
                                        case "address":
                                            address = jsonObject.optString("address");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Centres the map on the point, passes the scale to setRotate, and
                                // replaces any overlays with a single marker given by latitude and
                                // longitude rather than by screen position.
                                if (map != null) {
                                    map.moveToLocation(latitude, longitude, null);
                                    map.setRotate((float) scale);
                                    map.clearOverlays();

                                    List<MarkerOptions2> markers = new ArrayList<>();
                                    MarkerOptions2 markerOptions = new MarkerOptions2();
                                    markerOptions.latitude = latitude;
                                    markerOptions.longitude = longitude;
                                    markers.add(markerOptions);
                                    map.addPolygons(markers);
                                }
                                addressName.setText(name);
                                addressDetail.setText(address);

                                // The parsed values are captured once so the navigation click uses
                                // exactly what this screen displays.
                                final DestinationInfo destination =
                                        new DestinationInfo(latitude, longitude, scale, name, address);
                                // Builds the display names of the installed navigation apps in a
                                // fixed order. The chooser's index maps back through mapNames, and
                                // openMapApp compares that name against the same string resources.
                                // For example, if only the second checked package is installed,
                                // mapNames holds one entry, so index 0 yields that name and
                                // openAMap runs.
                                navigationView.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                List<String> items = new ArrayList<>();
                                                if (AppUtils.isAppInstalled(activity, "com.baidu.BaiduMap")) {
                                                    items.add(
                                                            activity.getResources().getString(R.string.webapp_baidu_map));
                                                }
                                                if (AppUtils.isAppInstalled(activity, "com.autonavi.minimap")) {
                                                    items.add(activity.getResources().getString(R.string.webapp_a_map));
                                                }
                                                if (items.size() > 0) {
                                                    final String[] mapNames = items.toArray(new String[items.size()]);
                                                    final MapAppChooser appChooser =
                                                            MapAppChooser.newInstance(mapNames);
                                                    appChooser.setOnItemSelectedListener(
                                                            new MapAppChooser.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(int index) {
                                                                    String mapName = mapNames[index];
                                                                    openMapApp(activity, mapName, destination);
                                                                }
                                                            });
                                                    appChooser.show(activity.getFragmentManager());
                                                } else {
                                                    // 未安装地图app时，只提供百度地图下载
                                                    MapAppChooser appChooser =
                                                            MapAppChooser.newInstance(new String[]{});
                                                    appChooser.setOnItemSelectedListener(
                                                            new MapAppChooser.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(int index) {
                                                                    Uri uri =
                                                                            Uri.parse("market://details?id=com.baidu.BaiduMap");
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                    activity.startActivity(intent);
                                                                }
                                                            });
                                                    appChooser.show(activity.getFragmentManager());
                                                }
                                            }
                                        });
                            } catch (JSONException e) {
                                // A parse error is only logged; the partly built screen stays open
                                // and its back handling still works.
                                Log.e(TAG, "error " + e);
                            }
                        }

                        // Attached whether or not the params parsed; it re-centres on the device
                        // position when a map exists.
                        location.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (map != null) {
                                            map.setTrafficVisible(true);
                                            map.moveToMyLocation();
                                        }
                                    }
                                });
                    }
                });
    }

    // Same teardown as closeChooseLocation: map destroyed, view hidden now and removed after 300
    // ms, back listener cleared. The request argument is needed only to reach the host, and the
    // request field is left untouched.
    private void closeOpenLocation(Request2 request) {
        if (map != null) {
            map.onActivityDestroy();
            map = null;
        }
        openLocationView.setVisibility(View.GONE);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // 延迟300ms后移除位置查看界面
                        if (openRootView != null && openLocationView != null) {
                            // Removes the view only if both fields are still set when the task
                            // runs, then clears both.
                            openRootView.removeView(openLocationView);
                            openRootView = null;
                            openLocationView = null;
                        }
                    }
                },
                300);
        backPressListener = null;
        ((WebAppHost) request.getHost()).setBackPressListener(backPressListener);
    }


    /**
     * 调起地图APP
     *
     * @param activity
     * @param mapName     地图app名称
     * @param destination 终点信息
     */
    public void openMapApp(
            final Activity activity, final String mapName, final DestinationInfo destination) {
        // The app is picked by comparing the display name with the localized string resources. A
        // name matching none of them does nothing.
        if (mapName.equals(activity.getResources().getString(R.string.webapp_baidu_map))) {
            openBaiduMap(activity, destination);
        } else if (mapName.equals(activity.getResources().getString(R.string.webapp_a_map))) {
            openAMap(activity, destination);
        } else if (mapName.equals(activity.getResources().getString(R.string.webapp_qq_map))) {
            openQqMap(activity, destination);
        }
    }

    /**
     * 跳转QQ地图app
     */
    private void openQqMap(Activity activity, DestinationInfo destination) {
        // The destination name and coordinates are joined into the URI as they are. For latitude
        // 39.9 and longitude 116.4 the tail reads "tocoord=39.9,116.4".
        String address =
                "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to="
                        + destination.name
                        + "&tocoord="
                        + destination.latitude
                        + ","
                        + destination.longitude
                        + "";
        Uri uri = Uri.parse(address);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * 跳转高德地图app
     */
    private void openAMap(final Activity activity, final DestinationInfo destination) {
        // The intent is restricted to one package, so only that app can handle it; the navigation
        // click offers this app only when isAppInstalled found it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String url =
                "amapuri://route/plan/?sourceApplication=com.quick.app&dlat="
                        + destination.latitude
                        + "&dlon="
                        + destination.longitude
                        + "&dname="
                        + destination.name
                        + "&dev=0&t=0";
        intent.setData(Uri.parse(url));
        intent.setPackage("com.autonavi.minimap");
        activity.startActivity(intent);
    }

    /**
     * 跳转百度地图app
     *
     * @param activity
     */
    private void openBaiduMap(final Activity activity, final DestinationInfo destination) {
        // The destination name, coordinates and address are joined with "|" inside a single
        // destination parameter, and coord_type gcj02 names the same coordinate system that
        // getLocation converts to by default.
        Intent intent = new Intent();
        String intentName = "baidumap://map/direction?"
                + "destination=name:"
                + destination.name
                + "|latlng:"
                + destination.latitude
                + ","
                + destination.longitude
                + "|addr:"
                + destination.address
                + "&coord_type=gcj02"
                + "&mode=driving"
                + "&srccom.quick.app";
        intent.setData(Uri.parse(intentName));
        activity.startActivity(intent);
    }

    // Looks up the "webmap" provider and asks it for a map bound to the host's hybrid manager. A
    // missing provider or a null map yields the placeholder view and leaves the map field as it
    // was. Otherwise the field is assigned and the map's view is returned, cast to MapFrameLayout.
    public MapFrameLayout createMapView(final Activity activity, Request2 request) {
        WebMapProvider mapProvider = (WebMapProvider) ProviderManager.getDefault().getProvider("webmap");
        if (null == mapProvider) {
            return createNoMapView(activity);
        }
        map = mapProvider.createMap(((WebAppHost) request.getHost()).getWebHybridManager());
        if (map == null) {
            return createNoMapView(activity);
        }
        return (MapFrameLayout) map.createView();
    }


    // Static fallback view: a full-size MapFrameLayout holding one centred TextView with the
    // no-map string, so both screens keep their layout without a map.
    public static MapFrameLayout createNoMapView(Context context) {
        MapFrameLayout mapView = new MapFrameLayout(context);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(layoutParams);
        TextView textView = new TextView(context);
        textView.setText(R.string.no_map);
        textView.setGravity(Gravity.CENTER);
        mapView.addView(textView);
        return mapView;
    }

    // Returns early, in this order: missing params give a generic error, a cached fix younger than
    // 2 s is answered with code 1, location mode off gives code 4, and no usable provider gives
    // code 3. Every early reply goes through the callback. Otherwise a LocationCallback is
    // registered and a 30-second fallback is scheduled.
    private Response2 getLocation(Request2 request) throws JSONException {
        // A handler created per call, so removeCallbacks in this request's callback can only
        // cancel this request's timeout.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        JSONObject params = request.getParams();
        if (params == null) {
            Response2 response = new Response2(Response2.CODE_GENERIC_ERROR, "params error");
            request.getCallback().onResult(response);
            return Response2.SUCCESS;
        }

        // Only an empty type produces coordinates in buildLocationResult; any other value ends in
        // a generic error. Altitude is included only for the exact string "true".
        final String type = params.optString("type", "");
        String altitudeString = params.optString("altitude", "false");
        boolean isNeedAltitude = altitudeString.equals("true") ? true : false;
        // getRecentLocation returns null unless a last-known fix is strictly in the past and under
        // 2000 ms old.
        Location location = getRecentLocation();
        if (null != location) {
            Response2 response = buildLocationResult(type, 1, location, isNeedAltitude);
            request.getCallback().onResult(response);
            return Response2.SUCCESS;
        } else {
            // The location passed here is null, but code 4 returns before buildLocationResult
            // looks at it.
            if (isLocationOff(request.getWebView().getContext())) {
                Response2 response =
                        buildLocationResult(type, 4, location, isNeedAltitude);
                request.getCallback().onResult(response);
                return Response2.SUCCESS;
            }

            // The network provider counts only when it is enabled and a network is connected, so
            // being offline with GPS disabled leads to code 3.
            List<String> availableProviders = getAvailableProviders(request.getHost().getActivity());
            if (availableProviders.isEmpty()) {
                Response2 response =
                        buildLocationResult(type, 3, null, isNeedAltitude);
                request.getCallback().onResult(response);
                return Response2.SUCCESS;
            }
        }
        // A one-element array lets the callback, which is created first, refer to the timeout
        // runnable assigned below, since an anonymous class can capture only an effectively final
        // local.
        final Runnable[] runnables = new Runnable[1];
        LocationCallback callback =
                new LocationCallback(request, "getLocation") {
                    @Override
                    public void callback(int code, Object value) {
                        // After replying, the callback finishes the action and cancels the pending
                        // timeout, so the first fix to arrive keeps the fallback from answering a
                        // second time.
                        super.callback(code, value);
                        finishLocation("getLocation");
                        timeoutHandler.removeCallbacks(runnables[0]);
                    }

                    @Override
                    public void onDestroy() {
                        // Destruction also cancels the timeout, so a callback torn down without a
                        // result does not fire the fallback later.
                        super.onDestroy();
                        timeoutHandler.removeCallbacks(runnables[0]);
                    }
                };

        // 超时后使用最近一次的已知位置
        runnables[0] =
                new Runnable() {
                    // After the timeout, the newer of the two last-known fixes is reported with
                    // code 1. With both missing it reports null, which buildLocationResult turns
                    // into "no location". For example, GPS time 1000 and network time 2000 selects
                    // the network fix, and equal non-zero times also select the network fix.
                    @Override
                    public void run() {
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        long gpsTimeStamp, netWorkTimeStamp;
                        gpsTimeStamp = gpsLocation == null ? 0 : gpsLocation.getTime();
                        netWorkTimeStamp = networkLocation == null ? 0 : networkLocation.getTime();
                        if (gpsTimeStamp == 0 && netWorkTimeStamp == 0) {
                            notifyLocation("getLocation", 1, null);
                        } else if (gpsTimeStamp > netWorkTimeStamp) {
                            notifyLocation("getLocation", 1, gpsLocation);
                        } else {
                            notifyLocation("getLocation", 1, networkLocation);
                        }
                    }
                };
        // Registering is expected to reach LocationCallback.onCreate, which starts the provider
        // updates.
        registerCallback(callback);
        // 30 * 1000 = 30000 ms before the fallback runs.
        timeoutHandler.postDelayed(runnables[0], 30 * 1000);
        return Response2.SUCCESS;
    }

    // Picks the newer of the GPS and network last-known fixes and returns it only if its time is
    // strictly before now and less than 2000 ms old. Example: at now = 10000, a fix at 8500 is
    // 1500 ms old and is returned, while one at 7900 is 2100 ms old and gives null. Equal
    // timestamps pick GPS, both missing give null, and a future-stamped fix fails the first time
    // check.
    private Location getRecentLocation() {
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation =
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        long accuracyTimeout = 2000;
        long currentTime = System.currentTimeMillis();
        long gpsTimeStamp = gpsLocation == null ? 0 : gpsLocation.getTime();
        long networkTimeStamp = networkLocation == null ? 0 : networkLocation.getTime();
        Location recentLocation = (gpsTimeStamp < networkTimeStamp) ? networkLocation : gpsLocation;
        if (recentLocation != null
                && currentTime > recentLocation.getTime()
                && (currentTime - recentLocation.getTime()) < accuracyTimeout) {
            return recentLocation;
        }
        return null;
    }

    private List<String> getAvailableProviders(Context context) {
        // At most two entries: the network provider first, then GPS.
        List<String> result = new ArrayList<>(2);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && isNetworkConnected(context)) {
            result.add(LocationManager.NETWORK_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            result.add(LocationManager.GPS_PROVIDER);
        }
        return result;
    }

    // Reports off unless the secure setting can be read and differs from LOCATION_MODE_OFF, so a
    // missing setting counts as off.
    private boolean isLocationOff(Context context) {
        boolean off = true;
        try {
            int locationMode =
                    Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            off = locationMode == Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
        }
        return off;
    }

    // No active network, or one that is not connected, gives false.
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Maps the internal codes: 2 gives a timeout response, 4 gives 1000, 3 gives 203, and any
    // other code builds a data reply when a location is present. The reply has speed, accuracy,
    // optional altitude, verticalAccuracy and horizontalAccuracy, the last being the same value as
    // accuracy.
    private Response2 buildLocationResult(
            String type, int code, Location location, boolean isNeedAltitude) throws JSONException {
        if (code == 2) {
            return new Response2(Response2.CODE_TIMEOUT, "timeout");
        } else if (code == 4) {
            return new Response2(1000, "location service is closed");
        } else if (code == 3) {
            return new Response2(
                    203,
                    "no network or location service closed");
        } else {
            if (location != null) {
                JSONObject data = new JSONObject();

                data.put("speed", location.getSpeed());
                data.put("accuracy", location.getAccuracy());
                if (isNeedAltitude) {
                    data.put("altitude", location.getAltitude());
                } else {
                    Log.d(TAG, "no need to set altitude");
                }
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O) { // getVerticalAccuracyMeters 从8.0开始提供，需要判断sdk版本
                    // Below API 26 verticalAccuracy is reported as 0, so the key is always
                    // present.
                    data.put("verticalAccuracy", location.getVerticalAccuracyMeters());
                } else {
                    data.put("verticalAccuracy", 0);
                }
                data.put("horizontalAccuracy", location.getAccuracy());
                // With the default empty type, the WGS-84 fix is converted to GCJ-02. The
                // transform takes longitude first and returns [longitude, latitude], which is why
                // index 0 is stored as longitude.
                if ("".equals(type)) {
                    double[] latLng =
                            CoordinateTransform.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
                    data.put("longitude", latLng[0]);
                    data.put("latitude", latLng[1]);
                    return new Response2(data);
                }
                if ("".equals(type)) {
                    data.put("latitude", location.getLatitude());
                    data.put("longitude", location.getLongitude());
                    return new Response2(data);
                }
                // Any non-empty type ends here with the generic error naming that type.
                return new Response2(
                        Response2.CODE_GENERIC_ERROR, "param error unknown/unsupported type:" + type);
            } else {
                // Reached with code 1 or any other unmapped code when no location is available,
                // such as when the timeout finds no last-known fix.
                return new Response2(Response2.CODE_GENERIC_ERROR, "no location");
            }
        }
    }

    // Checks only that a GPS provider exists on the device, not that it is enabled; a null manager
    // or provider list counts as no GPS.
    public boolean hasGpsProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        List<String> allProviders = manager.getAllProviders();
        if (allProviders == null) {
            return false;
        }
        return allProviders.contains(LocationManager.GPS_PROVIDER);
    }

    // Ties provider updates to the callback's lifecycle: onCreate registers and onDestroy
    // unregisters, both on the activity's UI thread. Each provider has its own
    // LocationChangeListener, so the better-fix filtering is done per provider.
    class LocationCallback extends BaseCallback {
        private final LocationListener networkListener;
        private final LocationListener gpsListener;

        /**
         * Both listeners carry the same action name, so fixes from either provider are reported
         * under it.
         */
        public LocationCallback(Request2 request, String action) {
            super(WebGeolocation.this, action, request, true);
            this.networkListener = new LocationChangeListener(action);
            this.gpsListener = new LocationChangeListener(action);
        }

        /**
         * GPS updates are requested only if the device has that provider, while network updates
         * are always requested; both use 200 ms as the minimum time and 0 m as the minimum
         * distance.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            request
                    .getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (hasGpsProvider(request.getWebView().getContext())) {
                                        locationManager.requestLocationUpdates(
                                                LocationManager.GPS_PROVIDER, 200, 0, gpsListener);
                                    }
                                    locationManager.requestLocationUpdates(
                                            LocationManager.NETWORK_PROVIDER, 200, 0, networkListener);
                                }
                            });
        }

        /**
         * Both listeners are removed on the UI thread, including the GPS one that may never have
         * been registered.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            request
                    .getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    locationManager.removeUpdates(networkListener);
                                    locationManager.removeUpdates(gpsListener);
                                }
                            });
        }

        /**
         * The value is cast to Location and may be null. Type and altitude are read again from the
         * request, and missing params produce no reply at all. The code then goes through the same
         * mapping as the early replies in getLocation.
         */
        @Override
        public void callback(int code, Object value) {
            try {
                Location location = (Location) value;
                JSONObject params = request.getParams();
                if (params == null) {
                    return;
                }
                String type = params.optString("type", "");
                String altitudeString = params.optString("altitude", "false");
                boolean isNeedAltitude = altitudeString.equals("true") ? true : false;
                Response2 response = buildLocationResult(type, code, location, isNeedAltitude);
                request.getCallback().onResult(response);
            } catch (JSONException e) {
                Log.e(TAG, "Fail to callback location change", e);
            }
        }
    }

    // Forwards a fix to notifyLocation with code 1 only when it beats the last fix this listener
    // forwarded.
    private class LocationChangeListener implements LocationListener {
        private final String action;
        private Location lastLocation;

        LocationChangeListener(String action) {
            this.action = action;
        }

        /**
         * lastLocation advances only for accepted fixes, so each new fix is compared with the last
         * one forwarded, not with the last one received.
         */
        @Override
        public void onLocationChanged(Location location) {
            if (isBetterLocation(location, lastLocation)) {
                lastLocation = location;
                notifyLocation(action, 1, location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * Age decides first, with a 5 s window, and accuracy and provider decide within that
         * window. Example: old fix at t=0 with 10 m accuracy, new fix at t=3000 with 50 m accuracy
         * from the same provider. The time delta is 3000 (not significant) and the accuracy delta
         * is 40 (less accurate, but not by more than 100), so the third rule accepts it. The same
         * fix from a different provider is rejected.
         */
        private boolean isBetterLocation(Location location, Location currentBestLocation) {
            if (currentBestLocation == null) {
                // A new location is always better than no location
                return true;
            }

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // More than 5000 ms apart in either direction settles the comparison on age alone.
            boolean isSignificantlyNewer = timeDelta > 5000;
            boolean isSignificantlyOlder = timeDelta < -5000;
            boolean isNewer = timeDelta >= 0;

            // If the new location is more than five seconds newer, use the new location
            if (isSignificantlyNewer) {
                return true;
                // If the new location is more than five seconds older, it must be worse
            } else if (isSignificantlyOlder) {
                return false;
            }

            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            // The delta is truncated to int, so a fix only 0.5 m better gives (int)(-0.5) = 0 and
            // counts as neither more nor less accurate.
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            // A fix more than 100 m worse is dropped unless it is also more than 5 s newer.
            boolean isSignificantlyLessAccurate = accuracyDelta > 100;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider =
                    TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            if (isMoreAccurate) {
                // A more accurate fix wins even when it is up to 5 s older.
                return true;
            } else if (isNewer && !isLessAccurate) {
                // A fix at least as new and no less accurate wins, whichever provider it came
                // from.
                return true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                // A newer fix that is worse by at most 100 m is accepted only from the same
                // provider.
                return true;
            }
            return false;
        }
    }
}
