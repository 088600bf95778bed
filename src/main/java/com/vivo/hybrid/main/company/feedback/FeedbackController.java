/*
 * Relays between the form and the presenter. submit goes to the model, which createModel builds as
 * a FeedbackPresenter tied to this controller, and onResult goes back to view.
 */
package com.vivo.hybrid.main.company.feedback;

import com.vivo.hybrid.common.ui.Presenter;

public class FeedbackController extends FeedbackContract.FeedbackViewBase {

    public FeedbackController(FeedbackContract.FeedbackControllerBase base) {
        super(base);
    }

    @Override
    protected FeedbackContract.FeedbackPresenterBase createModel() {
        // Routed through createPresenter so a subclass can supply a different presenter by
        // overriding it.
        return createPresenter();
    }

    @Override
    public void onResult(boolean success) {
        // Passes the boolean through unchanged; the form decides what to show.
        view.onResult(success);
    }

    @Override
    public void submit(String content, String contact, String packageName,
                       long rpkId, String versionCode, String versionName) {
        model.submit(content, contact, packageName, rpkId, versionCode, versionName);
    }

    protected FeedbackContract.FeedbackPresenterBase createPresenter(){
        return new FeedbackPresenter(this);
    }
}
