// Stand-in for com.vivo.app.VivoBaseActivity of the vendor framework (its Activity with a title
// bar), which no registry serves. Here a plain Activity whose title bar is a BbkTitleView
// (mVivoTitleImpl holds it), set up by the title helpers below.
package com.vivo.app;

import android.app.Activity;
import android.view.View;

import com.vivo.common.BbkTitleView;

public class VivoBaseActivity extends Activity {

    protected VivoTitleImpl mVivoTitleImpl;

    /** The title bar, made and put at the top of the content on first use. */
    protected VivoTitleImpl getVivoTitleImpl() {
        if (mVivoTitleImpl == null) {
            mVivoTitleImpl = new VivoTitleImpl(this);
        }
        mVivoTitleImpl.attach(this);
        return mVivoTitleImpl;
    }

    public void setTitleLeftButtonIcon(int icon) {
        getVivoTitleImpl().getBbkTitleView().setLeftButtonIcon(icon);
    }

    public void setTitleLeftButtonText(CharSequence text) {
        getVivoTitleImpl().getBbkTitleView().setLeftButtonText(text);
    }

    public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
        getVivoTitleImpl().getBbkTitleView().setLeftButtonClickListener(listener);
    }

    public void showTitleLeftButton() {
        getVivoTitleImpl().getBbkTitleView().showLeftButton();
    }

    public void hideTitleLeftButton() {
        getVivoTitleImpl().getBbkTitleView().hideLeftButton();
    }

    public void initTitleLeftButton(String text, int icon, View.OnClickListener listener) {
        BbkTitleView title = getVivoTitleImpl().getBbkTitleView();
        title.setLeftButtonIcon(icon);
        if (text != null && text.length() > 0) {
            title.setLeftButtonText(text);
        }
        title.setLeftButtonClickListener(listener);
    }

    public void setTitleLeftButton(String text, int icon, View.OnClickListener listener) {
        initTitleLeftButton(text, icon, listener);
    }

    public void setTitleCenterText(CharSequence text) {
        getVivoTitleImpl().getBbkTitleView().setCenterText(text);
    }

    public void setTitleRightButtonText(CharSequence text) {
        getVivoTitleImpl().getBbkTitleView().setRightButtonText(text);
    }

    public void setTitleRightButtonClickListener(View.OnClickListener listener) {
        getVivoTitleImpl().getBbkTitleView().setRightButtonClickListener(listener);
    }

    public void showTitleRightButton() {
        getVivoTitleImpl().getBbkTitleView().showRightButton();
    }

    public void hideTitleRightButton() {
        getVivoTitleImpl().getBbkTitleView().hideRightButton();
    }
}
