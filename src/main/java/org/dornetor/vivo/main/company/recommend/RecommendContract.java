/*
 * Declares the three linked roles of the recommendation screen: a loader bound to a Presenter, a
 * Presenter bound to a View2 and a LoaderBase, and a View2 bound to a Presenter. Data moves from
 * the loader to Presenter.onDataLoaded and then to View2.showApps.
 */
package org.dornetor.vivo.main.company.recommend;

import com.vivo.hybrid.common.ui.BasePresenter;
import com.vivo.hybrid.common.ui.BindableBase;
import com.vivo.hybrid.common.ui.MvpPresenter;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppEntry;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppTopic;

import java.util.List;

public interface RecommendContract {
    abstract class LoaderBase extends BasePresenter<Presenter> {
        public LoaderBase(Presenter presenter) {
            super(presenter);
        }
    }

    abstract class Presenter extends MvpPresenter<View2, LoaderBase> {
        public Presenter(View2 view) {
            super(view);
        }

        public abstract void onDataLoaded(QuickAppTopic topic);
    }

    abstract class View2 extends BindableBase<Presenter> {
        public abstract void showApps(List<QuickAppEntry> apps);
    }
}
