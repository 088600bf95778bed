/*
 * Loads the recommendation topic from a QuickAppRepository and forwards it to the presenter, using
 * the built-in fallback topic when loading fails.
 */
package com.vivo.hybrid.main.company.recommend;

import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.main.company.recommend.RecommendContract.BaseModel;
import com.vivo.hybrid.main.company.recommend.RecommendContract.BasePresenter;
import com.vivo.hybrid.main.company.recommend.model.TopicInfo;
import com.vivo.hybrid.main.company.repository.QuickAppRepository;

public class RecommendModel extends BaseModel {

    QuickAppRepository dataSource;

    public RecommendModel(BasePresenter presenter) {
        super(presenter);
        dataSource = new QuickAppRepository(helper);
    }

    @Override
    public void start() {
        // Results arrive through this callback, and both its success path and its error path end
        // in onTopicLoaded on the presenter.
        dataSource.getRecommendList(new QuickAppRepository.QuickAppCallback<TopicInfo>() {
            @Override
            public void onData(TopicInfo data) {
                dispatchTopic(data);
            }

            @Override
            public void logError(int resId, Throwable cause) {
                super.logError(resId, cause);
                // Fall back to the built-in app list
                dispatchTopic(TopicInfo.EMPTY);
            }

            private void dispatchTopic(TopicInfo topic) {
                // A null topic from the repository fails here instead of reaching the presenter.
                MiscUtils.requireNonNull(topic);
                RecommendModel.this.view.onTopicLoaded(topic);
            }
        });
    }
}
