/*
 * Declares the "n-cover-image" native component, with parameters src, bindload and binderror. It
 * is backed by a CoverImage view linked back to this component. Style and prop application cast
 * hostView to CoverImage and pass the work to it, so both need createView to have run first.
 */
package org.brivirel.webviewapp.component;

import android.content.Context;
import android.view.View;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.extentions.Parameter;
import org.json.JSONObject;

@Action(
        name = "n-cover-image",
        parameters = {
                @Parameter(name = "src"),
                @Parameter(name = "bindload"),
                @Parameter(name = "binderror")
        })
public class CoverImageComponent extends NativeComponent {

    public CoverImageComponent(QaWebView webView, Context context, String id) {
        super(webView, context, id);
    }

    @Override
    public View createViewImpl() {
        return createCoverImage();
    }

    public CoverImage createCoverImage() {
        CoverImage mImageView = new CoverImage(context);
        // The link must exist before the view measures, applies styles or loads an image, since
        // CoverImage calls the component in each of those.
        mImageView.setNativeComponent(this);
        return mImageView;
    }

    @Override
    public void applyStyles(JSONObject styles) {
        ((CoverImage) hostView).applyStyles(styles);
    }

    @Override
    public void applyProps(JSONObject props) {
        ((CoverImage) hostView).applyProps(props);
    }


}
