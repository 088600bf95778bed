/*
 * Shows data usage over time for the package named in the pkg extra, either for a SIM card or for
 * the default WLAN source, using a chart, a period picker and two byte-count labels.
 * TimePickerManager holds one TimePicker2 per source and tracks which is selected. Picker clicks
 * change the selected holder and call updateState, which sets the title and disclaimer and then
 * queues message 6 on a background HandlerThread. That message binds the holder to the chart and
 * then refreshes the picker on the UI thread. A SIM READY broadcast queues message 0, which
 * reloads the SIM list and holders on the UI thread.
 */
package com.vivo.hybrid.main.traffic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.NightModeBaseActivity;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.traffic.TrafficUtils;
import com.vivo.hybrid.main.traffic.view.chart.ChartFragment;
import com.vivo.hybrid.main.traffic.view.datetime.SimCardUtils;
import com.vivo.hybrid.main.traffic.view.datetime.SimInfo;
import com.vivo.hybrid.main.traffic.view.period.TimePicker2;
import com.vivo.hybrid.main.traffic.view.period.TimePickerManager;
import org.dornetor.vivo.main.traffic.view.widget.DisclaimerView;
import org.dornetor.vivo.main.traffic.view.widget.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.utils.ao;

public class TrafficActivity extends NightModeBaseActivity implements DataUsageDetailTimePickFragment.TimePickClickInterface, ChartFragment.TimeRangeListener {

    private Context appContext;
    private long resumeRealtime;
    private TextView foregroundView;
    private TextView backgroundView;
    private int chartHeight;
    private DataUsageDetailTimePickFragment timePickFragment;
    private ChartFragment chartFragment;
    /**
     * Runs messageCallback off the UI thread; chart binding happens here, and view updates are
     * sent back with runOnUiThread.
     */
    private HandlerThread calcThread;
    private Handler calcHandler;
    /**
     * Holds the holders for SIM slot 0, slot 1 and the default source, plus the selected index;
     * updateState treats index -1 as WLAN.
     */
    private TimePickerManager trafficDataHelper;
    private DisclaimerView disclaimerView;
    private SingleChoiceDialog switchDialog;
    public String pkg;
    /**
     * Reset on each onResume; loadSimData passes the current value when it creates the holders.
     */
    public long startTime;
    private SimInfo sim1Info;
    private SimInfo sim2Info;
    private String sim1Name;
    private String sim2Name;
    /**
     * One entry per detected SIM in slot order, pairing the slot index with the display name; the
     * switch dialog lists these before the WLAN item.
     */
    private ArrayList<Pair<Integer, String>> simOptions = new ArrayList<Pair<Integer, String>>();

    private String wlanTitle;
    /**
     * loadSimData chooses day mode only when this equals 0, and month mode otherwise.
     */
    private int selectedSim = -1;
    /**
     * Passed to the chart on the next bind and then cleared; onStart sets it to true and onStop
     * sets it to false.
     */
    private boolean needsRefresh = true;

    /**
     * Sends a trace at once with the class name, page title, event type and label. It returns Void
     * so the two Function2-style lambdas below can return its result.
     */
    private Void reportEvent(CharSequence title, int eventType) {
        Map<String, String> params = new HashMap<>();
        params.put("class_name", TrafficActivity.this.getClass().getName());
        params.put("page", String.valueOf(getTitle()));
        params.put("", String.valueOf(eventType));
        params.put("sw_name", String.valueOf(title));
        ReportHelper2.reportTraceImmediate("", 1, params);
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        setContentView(R.layout.activity_traffic_detail);
        setTitleLeftButton("", 3859, this::onBackClicked);
        setMenuItem("", R.drawable.data_usage_sim_switch_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent(getString(R.string.data_usage_detail_switch_sim), -1);
                showSimSwitchDialog();
            }
        });

        setTitle(R.string.wlan_data_usage);

        trafficDataHelper = new TimePickerManager(this);
        // The thread must be started before its looper is taken for calcHandler.
        calcThread = new HandlerThread("TrafficCalThread");
        calcThread.start();
        calcHandler = new Handler(calcThread.getLooper(), messageCallback);
        timePickFragment = (DataUsageDetailTimePickFragment) getFragmentManager().findFragmentById(R.id.data_usage_app_time_pick);
        timePickFragment.setCallback((title, eventType) -> reportEvent(title, (int) eventType));
        chartFragment = (ChartFragment) getFragmentManager().findFragmentById(R.id.data_usage_app_chart_fragment);

        disclaimerView = findViewById(R.id.disclaimer_view);
        disclaimerView.setClickEventReportMethod((title, eventType) -> reportEvent(title, (int) eventType));
        ((ViewStub) findViewById(R.id.data_usage_fore_back_ground_layout)).inflate();

        foregroundView = findViewById(R.id.foreground);
        backgroundView = findViewById(R.id.background);
        Intent intent = getIntent();
        if (intent != null) {
            pkg = intent.getStringExtra("pkg");
        }
        IntentFilter simStateChangedFilter = new IntentFilter();
        simStateChangedFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Unregistered in onDestroy.
        registerReceiver(simStateReceiver, simStateChangedFilter);
        chartHeight = (int) getResources().getDimension(R.dimen.data_uasage_detail_chart_fragment_height);
        chartFragment.setColumnLayout(6, (int) getResources().getDimension(R.dimen.tree_graph_column_height_gap_to_tree_graph), chartHeight);
        chartFragment.setClickable(true);
        startTime = System.currentTimeMillis();
        wlanTitle = getString(R.string.wlan_data_usage);
        // The order matters. loadSims reads the SIM slots and fills simOptions, loadSimData builds
        // and selects the holders from that information, and updateState then reads the selected
        // index.
        loadSims();
        loadSimData();
        updateState(0);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        // Elapsed realtime is used so that wall-clock changes during the visit do not alter the
        // duration reported in onPause.
        resumeRealtime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chartFragment.restoreColumnHeights();
        disclaimerView.hideDisclaimer();
        // Reports how long the page was visible: the elapsed realtime since the last onResume.
        Map<String, String> params = new HashMap<>();
        params.put("class_name", TrafficActivity.class.getName());
        params.put("page", String.valueOf(getTitle()));
        params.put("from", String.valueOf(1));
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeRealtime));
        ReportHelper2.reportTraceImmediate("", 1, params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        needsRefresh = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(simStateReceiver);
        // Stops the calc looper; messages still queued are discarded.
        calcThread.quit();
    }

    /**
     * Called from the calc thread after the chart bind, so the picker update is posted to the UI
     * thread.
     */
    private void updateTimePick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timePickFragment.updateTimePick(attachBlurScrollListener());
            }
        });
    }

    /**
     * animationMode travels as arg1 of message 6 to the chart. The callers below use 0 for the
     * initial load or a source change, 1 for month, 2 for day, 3 for the previous period and 4 for
     * the next.
     */
    public void updateState(int animationMode) {
        disclaimerView.hideDisclaimer();
        // The SIM switch button appears only when at least one SIM was found.
        if (simOptions.isEmpty()) {
            hideTitleRightButton();
        } else {
            showTitleRightButton();
        }
        // For index -1 the title is WLAN. With both SIM holders and two options, the SIM name at
        // the selected index is appended, which matches the slot because both slots are present.
        // Otherwise the plain SIM title is used.
        int selectedIndex = trafficDataHelper.getSelectedIndex();
        if (selectedIndex == -1) {
            setTitle(wlanTitle);
        } else if (trafficDataHelper.hasBothHolders() && simOptions.size() > 1) {
            String sim = simOptions.get(selectedIndex).second;
            setTitle(getResources().getString(R.string.sim_card_data_usage) + " " + sim);
        } else {
            setTitle(getResources().getString(R.string.sim_card_data_usage));
        }

        if (selectedIndex == -1) {
            disclaimerView.setText(R.string.wlan_data_usage);
            disclaimerView.setTipText(getString(R.string.data_usage_wlan_disclaimer_content));
        } else {
            disclaimerView.setText(R.string.sim_card_data_usage);
            disclaimerView.setTipText(getString(R.string.data_usage_sim_disclaimer_content));
        }

        sendCalcMessage(animationMode);
    }

    /**
     * Drops any bind still pending before queueing a new one, so rapid clicks end in a single bind
     * carrying the latest mode.
     */
    private void sendCalcMessage(int animationMode) {
        if (calcHandler.hasMessages(6)) {
            calcHandler.removeMessages(6);
        }
        Message msg = Message.obtain(calcHandler);
        msg.what = 6;
        msg.arg1 = animationMode;
        msg.sendToTarget();
    }

    @Override
    public void onDayClicked() {
        TimePicker2 currentTimePick = trafficDataHelper.getSelectedHolder();
        if (currentTimePick == null) {
            Logger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        // Only a true result from switchToDay triggers a rebind; a false result leaves the chart
        // and picker as they are.
        if (currentTimePick.switchToDay()) {
            updateState(2);
        }
    }

    @Override
    public void onMonthClicked() {
        TimePicker2 currentTimePick = trafficDataHelper.getSelectedHolder();
        if (currentTimePick == null) {
            Logger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        if (currentTimePick.switchToMonth()) {
            updateState(1);
        }

    }

    @Override
    public void onPrevClicked() {
        if (trafficDataHelper.getSelectedHolder() == null) {
            Logger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        // Column heights are saved before the holder shifts; updateState(3) then rebinds the chart
        // for the earlier period.
        chartFragment.saveColumnHeights();
        trafficDataHelper.getSelectedHolder().shiftBack();
        updateState(3);
    }

    @Override
    public void onNextClicked() {
        if (trafficDataHelper.getSelectedHolder() == null) {
            Logger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        chartFragment.saveColumnHeights();
        trafficDataHelper.getSelectedHolder().shiftForward();
        updateState(4);
    }

    /**
     * Returns the selected holder, which both the chart bind and the picker update use.
     */
    @Override
    public TimePicker2 attachBlurScrollListener() {
        return trafficDataHelper.getSelectedHolder();
    }

    /**
     * Chart callback; it formats the two values as byte counts into the two labels.
     */
    @Override
    public void onTimeRangeChanged(long start, long end) {
        foregroundView.setText(TrafficUtils.formatBytes(appContext, start));
        backgroundView.setText(TrafficUtils.formatBytes(appContext, end));
    }

    /**
     * Creates a holder for each detected SIM from its subscriber id, plus the default holder, all
     * for pkg starting at startTime. It then selects by the slot index from findSimIndex and sets
     * that holder's mode.
     */
    private void loadSimData() {
        if (sim1Info != null) {
            trafficDataHelper.initLeftHolder(pkg, sim1Info.subscriberId, startTime);
        } else {
            Logger.info("Traffic.Activity", "null of sim1");
        }

        if (sim2Info != null) {
            trafficDataHelper.initRightHolder(pkg, sim2Info.subscriberId, startTime);
        } else {
            Logger.info("Traffic.Activity", "null of sim2");
        }

        trafficDataHelper.initDefaultHolder(pkg, startTime);
        int simIndex = findSimIndex();
        trafficDataHelper.selectByIndex(simIndex);
        if (selectedSim == 0) {
            trafficDataHelper.getSelectedHolder().switchToDay();
        } else {
            trafficDataHelper.getSelectedHolder().switchToMonth();
        }
    }

    // Index of the SIM slot whose operator matches the current SIM operator, or -1.
    private int findSimIndex() {
        // The property holds operator codes separated by commas, one per slot. The first non-empty
        // entry equal to the default SIM operator gives the index. For example, "a,b" with
        // operator "b" returns 1. An empty property returns -1.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String simOperators = com.vivo.hybrid.common.util.SystemPropertiesUtils.getProperty("gsm.sim.operator.numeric", "");
        if (TextUtils.isEmpty(simOperators)) {
            return -1;
        }
        String simOperator = telephonyManager.getSimOperator();
        String[] operators = simOperators.split(",");
        for (int i = 0; i < operators.length; i++) {
            String operator = operators[i];
            if (!TextUtils.isEmpty(operator) && TextUtils.equals(operator, simOperator)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds simOptions from scratch, so a reload after a SIM change drops a removed card. Each
     * holder's subtitle is set from its SIM's subscriber id.
     */
    private void loadSims() {
        sim1Info = SimCardUtils.getSimInfoBySlot(appContext, 0);
        sim2Info = SimCardUtils.getSimInfoBySlot(appContext, 1);
        simOptions.clear();
        if (sim1Info != null) {
            sim1Name = sim1Info.displayName;
            simOptions.add(Pair.create(0, sim1Name));
            trafficDataHelper.setLeftSubtitle(sim1Info.subscriberId);
        } else {
            Logger.info("Traffic.Activity", "null of sim1");
        }

        if (sim2Info != null) {
            sim2Name = sim2Info.displayName;
            simOptions.add(Pair.create(1, sim2Name));
            trafficDataHelper.setRightSubtitle(sim2Info.subscriberId);
        } else {
            Logger.info("Traffic.Activity", "null of sim2");
        }
    }

    /**
     * Runs on the calc thread. Message 0 does the full reload on the UI thread because it touches
     * views. Message 6 binds the chart here and clears needsRefresh, so only the first bind after
     * creation or onStart passes true; it then posts the picker update.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    runOnUiThread(() -> {
                        loadSims();
                        loadSimData();
                        updateState(0);
                    });
                    break;
                case 6:
                    chartFragment.bindTimePick(attachBlurScrollListener(), msg.arg1, needsRefresh);
                    needsRefresh = false;
                    updateTimePick();
                    break;
                default:
                    // Unknown message types are reported as not handled.
                    return false;
            }
            return true;
        }
    };

    /**
     * With one SIM the only SIM item is the plain SIM title; otherwise there is one item per SIM
     * with its name, and WLAN is always last. The checked row is the last for index -1, row 0 when
     * both holders do not exist, and otherwise the index itself. Example: two SIMs with slot 1
     * selected gives [SIM a, SIM b, WLAN] with row 1 checked.
     */
    private void showSimSwitchDialog() {
        ArrayList<String> items = new ArrayList<>(3);
        String simCardPlaceholder = getString(R.string.sim_card_data_usage);
        if (simOptions.size() == 1) {
            items.add(simCardPlaceholder);
        } else {
            for (Pair<Integer, String> pair : simOptions) {
                items.add(simCardPlaceholder + " " + pair.second);
            }
        }
        items.add(wlanTitle);
        int selectedIndex = trafficDataHelper.getSelectedIndex();
        if (selectedIndex == -1) {
            selectedIndex = items.size() - 1;
        } else if (!trafficDataHelper.hasBothHolders()) {
            selectedIndex = 0;
        }
        switchDialog = new SingleChoiceDialog(this, items, selectedIndex, switchSimListener);
        switchDialog.setTitle(R.string.data_usage_detail_switch_sim);
        switchDialog.show();
    }

    /**
     * Maps the chosen row back to a source. Rows past the SIM options mean WLAN (-1), and other
     * rows map to the slot stored in simOptions, so with only slot 1 present, row 0 gives 1.
     * Choosing the current source does nothing.
     */
    private DialogInterface.OnClickListener switchSimListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int selectedIndex = trafficDataHelper.getSelectedIndex();
            int newSelectedIndex;
            if (which >= simOptions.size()) {
                newSelectedIndex = -1;
            } else {
                newSelectedIndex = simOptions.get(which).first;
            }
            if (selectedIndex == newSelectedIndex) {
                return;
            }
            trafficDataHelper.selectIndex(newSelectedIndex);
            updateState(0);
        }
    };

    /**
     * Replaces any pending message of the same type, so a burst of events is handled once, after
     * the delay that follows the last one.
     */
    private void postDelayedMessage(int messageType, int delayMillis) {
        if (calcHandler.hasMessages(messageType)) {
            calcHandler.removeMessages(messageType);
        }
        calcHandler.sendEmptyMessageDelayed(messageType, delayMillis);
    }

    /**
     * Only the READY state triggers a reload, delayed 500 ms and merged with other pending
     * reloads. A missing extra is logged, and other states are ignored.
     */
    private BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("android.intent.action.SIM_STATE_CHANGED", intent.getAction())) {
                String state = intent.getStringExtra("ss");
                if (TextUtils.isEmpty(state)) {
                    Logger.warn("Traffic.Activity", "null of extra");
                    return;
                }

                if (TextUtils.equals(state, "READY")) {
                    postDelayedMessage(0, 500);
                }
            }
        }
    };

    /**
     * The interface callback has an empty body, so refresh requests cause no action here.
     */
    @Override
    public void onRefreshRequested() {

    }
}
