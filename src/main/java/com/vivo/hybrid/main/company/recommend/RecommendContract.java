/*
 * Defines the view, presenter and model roles of the recommendation screen. The model loads a
 * topic and passes it to the presenter through onTopicLoaded, and the presenter hands the topic's
 * apps to the view through onAppsLoaded.
 */
package com.vivo.hybrid.main.company.recommend;

import com.vivo.hybrid.common.ui.BindableBase;
import com.vivo.hybrid.common.ui.MvpModel;
import com.vivo.hybrid.common.ui.MvpPresenter;
import com.vivo.hybrid.main.company.recommend.model.RecommendApp;
import com.vivo.hybrid.main.company.recommend.model.TopicInfo;

import java.util.List;

public interface RecommendContract {

    abstract class BaseView extends BindableBase<BasePresenter> {
        public abstract void onAppsLoaded(List<RecommendApp> apps);
    }

    abstract class BasePresenter extends MvpPresenter<BaseView,
            BaseModel> {

        public BasePresenter(BaseView view) {
            super(view);
        }

        public abstract void onTopicLoaded(TopicInfo topicInfo);
    }

    abstract class BaseModel extends MvpModel<BasePresenter> {
        public BaseModel(BasePresenter presenter) {
            super(presenter);
        }
    }
}
