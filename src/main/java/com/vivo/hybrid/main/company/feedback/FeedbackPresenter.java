/*
 * Sends a submission to QuickAppRepository and reports the Boolean it returns to the view through
 * onResult.
 */
package com.vivo.hybrid.main.company.feedback;

import com.vivo.hybrid.main.company.repository.QuickAppRepository;

public class FeedbackPresenter extends FeedbackContract.FeedbackPresenterBase {

    /**
     * Built by a field initializer, which runs after super(base) returns, so helper is read once
     * the base constructor has finished.
     */
    QuickAppRepository repository = new QuickAppRepository(helper);

    public FeedbackPresenter(FeedbackContract.FeedbackViewBase base) {
        super(base);
    }

    @Override
    public void submit(String content, String contact, String packageName,
                       long rpkId, String versionCode, String versionName) {
        repository.submitFeedback(content, contact, packageName, rpkId, versionCode, versionName, new QuickAppRepository.QuickAppCallback<Boolean>() {
            @Override
            public void onData(Boolean data) {
                // The Boolean from the repository is unboxed for onResult(boolean).
                view.onResult(data);
            }
        });
    }

    @Override
    public void start() {

    }
}
