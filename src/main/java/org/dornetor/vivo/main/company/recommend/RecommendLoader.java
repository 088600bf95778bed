/*
 * When started, fetches the recommended-apps topic from QuickAppRepository and hands it to
 * onDataLoaded. A failed load logs the error and hands over QuickAppTopic.defaultTopic instead, so
 * a failure still produces a topic.
 */
package org.dornetor.vivo.main.company.recommend;

import com.vivo.hybrid.common.util.MiscUtils;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppTopic;
import org.dornetor.vivo.main.company.remote.QuickAppRepository;

public class RecommendLoader extends RecommendContract.LoaderBase {
    QuickAppRepository dataFetcher;
    public RecommendLoader(RecommendContract.Presenter presenter) {
        super(presenter);
        dataFetcher = new QuickAppRepository(helper);
    }

    @Override
    public void start() {
        dataFetcher.loadTopic(new QuickAppRepository.ResultCallback<QuickAppTopic>() {
            @Override
            public void handleResult(QuickAppTopic items) {
                deliverResult(items);
            }

            private void deliverResult(QuickAppTopic topic) {
                // Both the success path and the fallback path pass through here, so a null topic
                // is stopped by requireNonNull before it reaches onDataLoaded.
                MiscUtils.requireNonNull(topic);
                view.onDataLoaded(topic);
            }

            // On failure, fall back to the default topic
            @Override
            public void logError(int code, Throwable e) {
                super.logError(code, e);
                deliverResult(QuickAppTopic.defaultTopic);
            }
        });
    }
}
