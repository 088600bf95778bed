/*
 * Shows one app's data usage, with a choice between each SIM card and WLAN, a chart, a time pick
 * and foreground/background byte totals. onCreate reads the SIM slots, sets up the time picks
 * through the presenter and calls refreshHeader. refreshHeader sets the title and disclaimer, then
 * queues message 6 to rebind the chart and time pick. A SIM-ready broadcast queues message 0 after
 * a delay, which reruns the whole load. The dialog maps its choice to a SIM slot or to WLAN and
 * then refreshes the header.
 */
package org.dornetor.vivo.main.traffic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;

import java.util.ArrayList;

import com.vivo.hybrid.util.SystemPropertyUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.traffic.TrafficFormatter;
import org.dornetor.vivo.main.traffic.view.util.NetworkTelephony;
import org.dornetor.vivo.main.traffic.view.util.SimInfo;
import org.dornetor.vivo.main.traffic.view.chart.TrafficChartFragment;
import org.dornetor.vivo.main.traffic.view.period.TimePick;
import org.dornetor.vivo.main.traffic.view.period.TimePickHolderManager;
import org.dornetor.vivo.main.traffic.view.widget.DisclaimerView;
import org.dornetor.vivo.main.traffic.view.widget.SingleChoiceDialog;

/**
 * Shows one app's traffic for either SIM or WLAN. Refresh work runs on calcThread and hands UI
 * updates back to the main thread. Reload work is handed to the main thread.
 */
public class TrafficActivity extends VivoBaseActivity implements
        TimePickFragment.TimePickCallback, TrafficChartFragment.ChartClickInterface{

    /**
     * Holds the time picks for each SIM and the day pick; a selected index of -1 is shown as WLAN.
     */
    private TimePickHolderManager presenter;
    private TextView backgroundText;
    private Context appContext;
    private TimePickFragment timePickFragment;
    private TrafficChartFragment chartFragment;
    private DisclaimerView disclaimerView;

    /**
     * Only SIMs that are present get an entry, so a list position can differ from its slot number:
     * with only SIM2 present, position 0 holds slot 1.
     */
    private ArrayList<Pair<Integer,String>> simEntries = new ArrayList<>();
    private int selectedSimIndex = -1;

    private SimInfo sim1Info;
    private SimInfo sim2Info;
    private String sim1Name;
    private String sim2Name;

    public String packageName;
    /**
     * Reference time passed to the presenter when the picks are set up; it is refreshed on each
     * resume but read only when the data is loaded.
     */
    public long lastResumeTime;

    private HandlerThread calcThread;
    private Handler calcHandler;
    private SingleChoiceDialog simSwitchDialog;

    private int chartHeight;
    private String defaultTitle;
    /**
     * Passed to the chart on message 6 and cleared after that, so only the first bind after
     * onStart sees true.
     */
    private boolean visible = true;

    private TextView foregroundText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.dornetor_activity_traffic_detail);
        initTitleLeftButton("", BbkTitleView.TITLE_BTN_BACK, this::onBackClick);
        initTitleRightButton("", R.drawable.data_usage_sim_switch_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSimSwitchDialog();
            }
        });
        setTitle(R.string.dornetor_wlan_data_usage);
        presenter = new TimePickHolderManager(this);
        // The thread must be started before its looper is used below; onDestroy quits it.
        calcThread = new HandlerThread("TrafficCalThread");
        calcThread.start();
        // Messages 0 and 6 arrive on this background thread. Message 0 hands its work to the main
        // thread.
        calcHandler = new Handler(calcThread.getLooper(), messageCallback);
        timePickFragment = (TimePickFragment) getFragmentManager().findFragmentById(R.id.data_usage_app_time_pick);
        chartFragment = (TrafficChartFragment) getFragmentManager().findFragmentById(R.id.data_usage_app_chart_fragment);
        disclaimerView = (DisclaimerView) findViewById(R.id.disclaimer_view);
        ViewStub foreBackStub = (ViewStub)findViewById(R.id.data_usage_fore_back_ground_layout);
        // The foreground and background text views are found only after the stub is inflated,
        // because they live in the inflated layout.
        foreBackStub.inflate();
        foregroundText = (TextView) findViewById(R.id.foreground);
        backgroundText = (TextView)findViewById(R.id.background);
        Intent intent = getIntent();
        if(intent !=null){
            // The app package comes from the "pkg" extra and stays null if the extra is absent.
            packageName = intent.getStringExtra("pkg");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // lifetime of the activity.
        registerReceiver(simStateReceiver, intentFilter);

        chartHeight = (int) getResources().getDimension(R.dimen.data_uasage_detail_chart_fragment_height);
        int columnHeight = (int) getResources().getDimension(
                R.dimen.tree_graph_column_height_gap_to_tree_graph);
        chartFragment.updateHeights(6, columnHeight, chartHeight);
        chartFragment.setClickEnabled(true);
        lastResumeTime = System.currentTimeMillis();
        defaultTitle = getString(R.string.dornetor_wlan_data_usage);
        // The order matters: loadTrafficData reads the SIM info that loadSimInfo fills in, and
        // refreshHeader reads both simEntries and the presenter's selection.
        loadSimInfo();
        loadTrafficData();
        refreshHeader(0);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chartFragment.discardOldHeight();
        disclaimerView.hideDisclaimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(simStateReceiver);
        // Quitting the looper drops pending messages, so a delayed reload that has not yet run is
        // discarded.
        calcThread.quit();
    }

    private void refreshTimePickUi(){
        // Called from the calc thread, so the fragment binding is moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timePickFragment.bindTimePickHolder(getTimePickHolder());
            }
        });
    }

    /**
     * what is a reason code passed on as arg1 to the chart: 0 for a load or switch, 1 for month, 2
     * for day, 3 for backward, 4 for forward. The title is the WLAN label for -1. With both picks
     * and two SIMs, the SIM label gets the card name appended; otherwise it is the bare SIM label.
     */
    public void refreshHeader(int what){
        disclaimerView.hideDisclaimer();
        if(simEntries.isEmpty()){
            this.hideTitleRightButton();
        }else {
            this.showTitleRightButton();
        }
        int selectedIndex = presenter.getSelectedIndex();
        if(selectedIndex == -1){
            setTitle(defaultTitle);
        }else if(presenter.hasBothPicks()&&simEntries.size()>1){
            // With two entries, list positions 0 and 1 are the same as slot numbers, so the
            // selected index can be used to read the list.
            String label = simEntries.get(selectedIndex).second;
            setTitle(getResources().getString(R.string.dornetor_sim_card_data_usage) + " " +label);
        }else {
            setTitle(getResources().getString(R.string.dornetor_sim_card_data_usage));
        }

        if(selectedIndex == -1){
            disclaimerView.setText(R.string.dornetor_wlan_data_usage);
            disclaimerView.setTipText(getString(R.string.dornetor_data_usage_wlan_disclaimer_content));
        }else {
            disclaimerView.setText(R.string.dornetor_sim_card_data_usage);
            disclaimerView.setTipText(getString(R.string.dornetor_data_usage_sim_disclaimer_content));
        }
        sendRefreshMessage(what);
    }

    private void sendRefreshMessage(int what) {
        // Drops any pending refresh so only the latest one runs, carrying its own reason code.
        if (calcHandler.hasMessages(6)) {
            calcHandler.removeMessages(6);
        }
        Message message = Message.obtain(calcHandler);
        message.what = 6;
        message.arg1 = what;
        message.sendToTarget();
    }

    @Override
    public void onDayTabClick() {
        TimePick currentTimePick = presenter.getSelected();
        if (currentTimePick == null) {
            SdkLogger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        // The header is refreshed only when the range type actually changed, so a second tap on
        // the same tab does nothing.
        boolean isTypeChanged = currentTimePick.switchToDayRange();
        if(isTypeChanged){
            refreshHeader(2);
        }
    }

    @Override
    public void onMonthTabClick() {
        TimePick currentTimePick = presenter.getSelected();
        if (currentTimePick == null) {
            SdkLogger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        boolean isTypeChanged = currentTimePick.switchToMonthRange();
        if(isTypeChanged){
            refreshHeader(1);
        }
    }

    @Override
    public void onStartPickClick() {
        if (presenter.getSelected() == null) {
            SdkLogger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        chartFragment.rememberColumnHeight();
        // Start moves the selected pick backward with reason 3; end moves it forward with reason
        // 4.
        presenter.getSelected().moveBackward();
        refreshHeader(3);
    }

    @Override
    public void onEndPickClick() {
        if (presenter.getSelected() == null) {
            SdkLogger.warn("Traffic.Activity", "null of currentTimePick");
            return;
        }
        chartFragment.rememberColumnHeight();
        presenter.getSelected().moveForward();
        refreshHeader(4);
    }

    @Override
    public TimePick getTimePickHolder() {
        return presenter.getSelected();
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void onTimeRangeChanged(long foregroundBytes, long backgroundBytes) {
        // formatBytes returns an empty string on failure, which would leave the field blank.
        foregroundText.setText(TrafficFormatter.formatBytes(appContext, foregroundBytes));
        backgroundText.setText(TrafficFormatter.formatBytes(appContext, backgroundBytes));
    }

    /**
     * SIM1 gets the start pick and SIM2 the end pick, each only if present, and the day pick is
     * always set up. The selection then follows the slot whose operator matches, or -1 when none
     * does.
     */
    private void loadTrafficData(){
        if(sim1Info!=null){
            presenter.initStartPick(packageName, sim1Info.subscriberId, lastResumeTime);
        }else{
            SdkLogger.info("Traffic.Activity", "null of sim1");
        }
        if(sim2Info!=null){
            presenter.initEndPick(packageName, sim2Info.subscriberId, lastResumeTime);
        }else{
            SdkLogger.info("Traffic.Activity", "null of sim2");
        }
        presenter.initDayPick(packageName, lastResumeTime);

        int slotIndex = getSimSlotIndex();
        presenter.trySelectByIndex(slotIndex);
        if (selectedSimIndex == 0) {
            presenter.getSelected().switchToDayRange();
        } else {
            presenter.getSelected().switchToMonthRange();
        }
    }
    /**
     * Splits the comma-separated operator property by card and returns the index of the first
     * non-empty entry equal to the current SIM operator. For example, a property "X,Y" with
     * operator "Y" gives 1. An empty property or no match gives -1.
     */
    private int getSimSlotIndex() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String operatorConfigs = SystemPropertyUtils.getProperty("gsm.sim.operator.numeric");
        int result = -1;
        if (!TextUtils.isEmpty(operatorConfigs)) {
            String mccMnc = tm.getSimOperator();
            String[] operators = operatorConfigs.split(",");
            // check each card's operator
            for (int i = 0; i < operators.length; i++) {
                String op = operators[i];
                if (!TextUtils.isEmpty(op)){
                    if(TextUtils.equals(op, mccMnc)) {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void loadSimInfo(){
        sim1Info = NetworkTelephony.getSimInfoBySlot(appContext, 0);
        sim2Info = NetworkTelephony.getSimInfoBySlot(appContext, 1);
        // Cleared first so that a reload from message 0 does not add duplicate entries.
        simEntries.clear();
        if(sim1Info!=null){
            sim1Name = sim1Info.displayName;
            simEntries.add(Pair.create(0, sim1Name));
            presenter.setStartLabel(sim1Info.subscriberId);
        }else{
            SdkLogger.info("Traffic.Activity", "null of sim1");
        }

        if(sim2Info!=null){
            sim2Name = sim2Info.displayName;
            simEntries.add(Pair.create(1, sim2Name));
            presenter.setEndLabel(sim2Info.subscriberId);
        }else{
            SdkLogger.info("Traffic.Activity", "null of sim2");
        }
    }

    private void showSimSwitchDialog(){
        ArrayList<String> items = new ArrayList<>(3);
        String prefix = getString(R.string.dornetor_sim_card_data_usage);
        // The items are one entry per SIM, or the bare label when there is only one SIM, followed
        // by WLAN last. So a position below simEntries.size() is a SIM and the last position is
        // WLAN, matching the listener below.
        if(simEntries.size() == 1){
            items.add(prefix);
        }else {
            for(Pair<Integer,String> entry : simEntries){
                items.add(prefix+" "+entry.second);
            }
        }
        items.add(defaultTitle);

        // -1 checks the last item (WLAN); without both picks the first item is checked. Otherwise
        // the selected index is used, so with two SIMs and slot 1 selected, position 1 is checked.
        int checked = presenter.getSelectedIndex() ;
        if(checked == -1){
            checked = items.size()-1;
        }else if(!presenter.hasBothPicks()){
            checked = 0;
        }

        simSwitchDialog = new SingleChoiceDialog(this, items,
                checked, simSwitchListener);
        simSwitchDialog.setTitle(R.string.dornetor_data_usage_detail_switch_sim);

        simSwitchDialog.show();
    }

    private DialogInterface.OnClickListener simSwitchListener =
            new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int i) {
            int previous = presenter.getSelectedIndex();
            // Turns the dialog position into a slot. For example, with only SIM2 present the items
            // are [SIM, WLAN]; tapping 0 gives slot 1 and tapping 1 gives -1.
            int index = i >= simEntries.size() ? -1: simEntries.get(i).first;
            // Choosing the current selection again skips the refresh.
            if (previous == index) {
                return;
            }

            presenter.selectByIndex(index);
            refreshHeader(0);
        }
    };

    // 0 reloads SIM info and traffic data, 6 rebinds the chart and time pick
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Message 0 arrives on the calc thread, but the load touches views and the
                    // presenter, so it runs on the main thread.
                    runOnUiThread(() -> {
                        loadSimInfo();
                        loadTrafficData();
                        refreshHeader(0);
                    });
                }
                break;
                case 6:{
                    // Runs on the calc thread and hands the chart the reason code from arg1; the
                    // time pick is then bound on the main thread through refreshTimePickUi.
                    chartFragment.bindTimeHolder(getTimePickHolder(), msg.arg1,visible);
                    visible = false;
                    refreshTimePickUi();
                }
                break;
                default:
                    return false;
            }
            return true;
        }
    };

    private void postRefreshDelayed(int what,int time){
        // Removing the pending message first collapses bursts: two READY broadcasts 200 ms apart
        // give one reload 500 ms after the second.
        if(calcHandler.hasMessages(what)){
            calcHandler.removeMessages(what);
        }
        calcHandler.sendEmptyMessageDelayed(what,time);
    }

    private BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (TextUtils.equals("android.intent.action.SIM_STATE_CHANGED", intentAction)) {
                String state = intent.getStringExtra("ss");
                if (TextUtils.isEmpty(state)) {
                    SdkLogger.warn("Traffic.Activity", "null of extra");
                    return;
                }
                // Only the "READY" value of the "ss" extra triggers a reload; other SIM states are
                // ignored.
                if (TextUtils.equals(state, "READY")) {
                    postRefreshDelayed(0,500);
                }
            }
        }
    };
}
