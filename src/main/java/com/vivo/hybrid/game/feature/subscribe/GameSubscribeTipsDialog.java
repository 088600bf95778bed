/*
 * Builds a dialog that lists sample messages for a subscription template, with a single negative
 * button. The template constructor fetches samples for its id through GameSubscribeHelper and
 * hides the list when no usable result arrives. The other constructor fills the list with one
 * fixed bean. Setup runs in order: inflate the layout, set the view, add the button, find the
 * RecyclerView, then load data, so mRvTips exists before any data is applied. Showing the dialog
 * tints the button and reports an event with the package and the runtime's start source.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameSubscribeTipsDialog extends AbstractGameOsBuilder{
    private RecyclerView mRvTips;
    /**
     * Stays null in the two-argument constructor and is read only on the fetched-data path.
     */
    private String mTemplateId;
    private static String TAG = "GameSubscribeTipsDialog";
    private String mPkgName;

    public GameSubscribeTipsDialog(Context context, String templateId, String pkgName) {
        super(context);
        this.mTemplateId = templateId;
        this.mPkgName = pkgName;
        // Runs after both fields are set, so initData sees the template id.
        initBuilder(false);
    }


    public GameSubscribeTipsDialog(Context context, String pkgName) {
        super(context);
        this.mPkgName = pkgName;
        //测试数据，写死的数据
        initBuilder(true);
    }

    private void initBuilder(boolean isTestData) {
        // mView is inherited from the builder, and initView reads it to find the list.
        mView = LayoutInflater.from(this.getContext()).inflate(R.layout.game_subscribe_tips, null);
        this.setView(mView);
        // The listener does nothing of its own.
        this.setNegativeButton(R.string.know,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        initView(isTestData);
    }


    private void initView(boolean isTestData) {
        mRvTips = (RecyclerView) mView.findViewById(R.id.game_subscribe_tips_list);
        initData(isTestData);
    }

    private void initData(boolean isTestData) {
        if (isTestData) {
            ArrayList<GameTemplateSampleBean> list = new ArrayList<>();
            GameTemplateSampleBean bean = new GameTemplateSampleBean();
            bean.example = "测试数据";
            bean.name = "测试数据";
            bean.keyword = "测试数据";
            list.add(bean);
            mRvTips.setVisibility(View.VISIBLE);
            mRvTips.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRvTips.setAdapter(new GameSubscribeTipsAdapter(list));
        } else {
            // The list shows only for code 0 with at least one bean. For example, code 0 with an
            // empty list hides it. Any error while applying the result is logged, and the list
            // stays as it was.
            GameSubscribeHelper.getTemplateSampleData(mContext, mTemplateId, (code, list) -> {
                try {
                    if (code == 0 && null != list && list.size() > 0) {
                        mRvTips.setVisibility(View.VISIBLE);
                        mRvTips.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        mRvTips.setAdapter(new GameSubscribeTipsAdapter(list));
                    } else {
                        mRvTips.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "show sample data error : " + e);
                }
            });
        }
    }

    @Override
    public VAlertDialog show() {
        // If super.show returns no dialog, tinting is skipped but the event is still reported.
        VAlertDialog alertDialog = super.show();
        if (alertDialog != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.text_color_FBC200));
        }

        Map<String, String> map = new HashMap<>();
        map.put("package", mPkgName);
        // Without a start source, only the package goes into the report.
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(getContext(), "00616|068", map, false);
        return alertDialog;
    }

    /**
     * In initData, a result with code 0 and a non-empty list is what makes the list visible.
     */
    interface SampleCallback {
        void onResult(int code, ArrayList<GameTemplateSampleBean> list);
    }

}
