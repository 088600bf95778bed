/*
 * Pairs the recommendation view with a RecommendLoader and forwards each loaded topic's apps to
 * the view.
 */
package org.dornetor.vivo.main.company.recommend;

import com.vivo.hybrid.common.ui.Presenter;
import com.vivo.hybrid.common.util.MiscUtils;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppEntry;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppTopic;

import java.util.List;

public class RecommendPresenter extends RecommendContract.Presenter {
    @Override
    protected Presenter createModel() {
        // The model comes from createLoader, which a subclass can override to supply another
        // LoaderBase.
        return createLoader();
    }

    public RecommendPresenter(RecommendContract.View2 view) {
        super(view);
    }

    protected RecommendContract.LoaderBase createLoader() {
        return new RecommendLoader(this);
    }

    @Override
    public void onDataLoaded(QuickAppTopic topic) {
        MiscUtils.requireNonNull(topic);
        List<QuickAppEntry> apps = topic.getApps();
        // A null or empty app list means showApps is not called, so the view keeps whatever it
        // already shows.
        if (apps != null && apps.size() != 0) {
            view.showApps(apps);
        }
    }
}
