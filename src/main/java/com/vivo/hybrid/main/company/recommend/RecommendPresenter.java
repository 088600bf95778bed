/*
 * Receives the loaded topic from the RecommendModel it creates and passes the topic's app list on
 * to the view.
 */
package com.vivo.hybrid.main.company.recommend;

import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.main.company.recommend.RecommendContract.BaseModel;
import com.vivo.hybrid.main.company.recommend.RecommendContract.BasePresenter;
import com.vivo.hybrid.main.company.recommend.RecommendContract.BaseView;
import com.vivo.hybrid.main.company.recommend.model.RecommendApp;
import com.vivo.hybrid.main.company.recommend.model.TopicInfo;

import java.util.List;

public class RecommendPresenter extends BasePresenter {
    public RecommendPresenter(BaseView view) {
        super(view);
    }

    @Override
    protected BaseModel createModel() {
        return new RecommendModel(this);
    }

    @Override
    public void onTopicLoaded(TopicInfo topicInfo) {
        MiscUtils.requireNonNull(topicInfo);
        List<RecommendApp> apps = topicInfo.getApps();
        // A topic with a null or empty app list, such as one parsed from an empty apps array,
        // leaves the view unchanged.
        if (apps == null || apps.size() == 0) {
            return;
        }
        view.onAppsLoaded(apps);
    }
}
