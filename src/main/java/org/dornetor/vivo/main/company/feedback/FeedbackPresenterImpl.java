/*
 * Sends feedback through QuickAppRepository and reports the outcome to the controller it was built
 * with.
 */
package org.dornetor.vivo.main.company.feedback;

import org.dornetor.vivo.main.company.remote.QuickAppRepository;

/**
 * Presenter for feedback
 */
public class FeedbackPresenterImpl extends FeedbackContract.FeedbackPresenter {

    /**
     * Field initializers run after the super constructor, so helper is already set by the base
     * class here.
     */
    QuickAppRepository service = new QuickAppRepository(helper);

    public FeedbackPresenterImpl(FeedbackContract.FeedbackController controller) {
        super(controller);
    }

    @Override
    public void submit(String content, String contactInfo, String packageName,
                       long rpkId, final String rpkName, final String pkgIconUrl) {
        service.submitFeedback(content, contactInfo, packageName, rpkId, rpkName, pkgIconUrl, new QuickAppRepository.ResultCallback<Boolean>() {
            // view is the controller given to the constructor; it is cast to reach onResult.
            @Override
            public void handleResult(Boolean success) {
                ((FeedbackContract.FeedbackController) view).onResult(success);
            }
        });
    }

    /**
     * Nothing to set up; feedback work starts only on submit.
     */
    @Override
    public void start() {
    }
}
