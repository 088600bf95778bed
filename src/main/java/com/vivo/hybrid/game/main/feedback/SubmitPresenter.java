/*
 * Passes each submission to a FeedbackRepository built on the inherited helper loader and returns
 * the outcome to its view; start does nothing.
 */
package com.vivo.hybrid.game.main.feedback;

public class SubmitPresenter extends FeedbackContract.PresenterBase {
    /**
     * Field initializers run after the super constructor returns, so helper must already be set by
     * BasePresenter's constructor when this line runs.
     */
    FeedbackRepository repsitory = new FeedbackRepository(helper);

    public SubmitPresenter(FeedbackContract.ViewBase view) {
        super(view);
    }

    @Override
    public void submit(String content, String contact, String pn, long rpkId, String versionCode, String versionName) {
        repsitory.submitFeedback(content, contact, pn, rpkId, versionCode, versionName, new FeedbackRepository.ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                // Unboxing here cannot meet null, because ResultListener only calls onResult with
                // non-null data, and failures arrive as false.
                view.onResult(aBoolean.booleanValue());
            }
        });
    }

    @Override
    public void start() {

    }
}
