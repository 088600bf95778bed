/*
 * Relays between the form and the request side: submit calls go on to `model`, and results go back
 * to `view`. createModel supplies a SubmitPresenter bound to this instance.
 */
package com.vivo.hybrid.game.main.feedback;

import com.vivo.hybrid.common.ui.Presenter;

public class FeedbackView extends FeedbackContract.ViewBase {
    @Override
    protected FeedbackContract.PresenterBase createModel() {
        return createPresenter();
    }

    public FeedbackView(FeedbackContract.ModelBase model) {
        super(model);
    }

    @Override
    public void onResult(boolean succ) {
        // Called by SubmitPresenter when the repository reports, carrying the outcome back toward
        // the form.
        view.onResult(succ);
    }

    @Override
    public void submit(String content, String contact, String pn, long rpkId, String versionCode, String versionName) {
        model.submit(content, contact, pn, rpkId, versionCode, versionName);
    }

    protected FeedbackContract.PresenterBase createPresenter() {
        return new SubmitPresenter(this);
    }
}
