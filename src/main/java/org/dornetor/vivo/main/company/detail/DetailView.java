/*
 * Drives the rpk detail screen. It owns a DetailPresenter, asks it to load the package, and shows
 * either the info section or a retry view, depending on whether data arrived. The info section
 * sits behind a ViewStub that is inflated on the first successful bind only, and later binds reuse
 * the child views already found. The retry callback restarts the same load, and destroy sets a
 * flag checked by loadData and showDetail and releases the presenter.
 */
package org.dornetor.vivo.main.company.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.view.LoadErrorRetryView;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.company.feedback.FeedbackActivity;

/**
 * Controls the ui of the rpk detail
 */
class DetailView implements LoadErrorRetryView.RetryCallback {
    private ViewGroup rootView;

    private Activity activity;
    private DetailPresenter presenter;
    private String appPackage;
    private AppDetailInfo appInfo;
    private boolean isGame;
    private boolean destroyed;

    private ViewStub infoStub;
    private View feedbackButton;
    private ViewGroup contentLayout;
    private TextView titleView;
    private ViewGroup companyLayout;
    private LoadErrorRetryView errorView;
    private TextView companyView;
    private TextView descView;
    private TextView companyName;
    private SimpleDraweeView iconView;

    DetailView(ViewGroup rootView, String appPkg, boolean isGame) {
        this.rootView = rootView;
        // The root view's context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) rootView.getContext();
        appPackage = appPkg;
        this.isGame = isGame;
        bindViews();
        // The presenter, and through it the loader, receives the application context rather than
        // the Activity.
        presenter = new DetailPresenter(this, activity.getApplicationContext());
    }

    void loadData() {
        if (destroyed) {
            return;
        }
        if (presenter != null) {
            presenter.load(appPackage);
        }
    }

    /**
     * Called by the presenter; null covers both no network and a failed or empty load.
     */
    void showDetail(AppDetailInfo appInfo) {
        if (destroyed) {
            return;
        }
        if (appInfo == null) {
            showError();
            return;
        }
        bindData(appInfo);
    }

    /**
     * After this, loadData and showDetail return at once, and releasing the presenter detaches its
     * loader, so pending callbacks stop reaching this view.
     */
    void destroy() {
        destroyed = true;
        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
    }

    @Override
    public void onRetry() {
        // Reruns the load for the package given at construction; the presenter checks the network
        // again.
        loadData();
    }

    private void bindViews() {
        infoStub = (ViewStub) rootView.findViewById(R.id.viewstub_detail_info);
        errorView = (LoadErrorRetryView) rootView.findViewById(R.id.layout_error_retry);
    }

    private void showError() {
        // Registers this view as the retry target each time, before the error state is shown.
        errorView.setRetryCallback(this);
        errorView.error();
    }

    private void bindData(AppDetailInfo appInfo) {
        // Must run first, since the child views below are found only after the stub is inflated.
        initInfoView();
        contentLayout.setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        titleView.setText(appInfo.getTitle());
        // An empty type, which includes a type key absent from the JSON, hides the whole type row.
        if (TextUtils.isEmpty(appInfo.getType())) {
            companyLayout.setVisibility(View.GONE);
        } else {
            companyView.setText(appInfo.getType());
        }
        descView.setText(appInfo.getDesc());
        companyName.setText(appInfo.getCompanyName());
        iconView.setImageURI(appInfo.getIconUrl());
        // Stored so that the feedback click listener, which reads it at click time, sees the info
        // bound most recently.
        this.appInfo = appInfo;
    }

    private void initInfoView() {
        // contentLayout doubles as the inflated flag, so the stub is inflated and the views found
        // only on the first bind.
        if (contentLayout != null) {
            return;
        }
        // Making a ViewStub visible inflates its layout into the parent, after which the ids below
        // can be found.
        infoStub.setVisibility(View.VISIBLE);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.layout_detail_info);
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.image_app_icon);
        titleView = (TextView) rootView.findViewById(R.id.text_app_name);
        descView = (TextView) rootView.findViewById(R.id.text_app_desc);
        companyLayout = (ViewGroup) rootView.findViewById(R.id.layout_type);
        companyView = (TextView) rootView.findViewById(R.id.app_type);
        companyName = (TextView) rootView.findViewById(R.id.app_company);
        feedbackButton = rootView.findViewById(R.id.app_complain);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any data has been bound do nothing.
                if (appInfo == null) {
                    return;
                }
                // The int id widens to launch's long parameter.
                FeedbackActivity.launch(v.getContext(), appInfo.getId(), appInfo.getPackageName(),
                        appInfo.getIconUrl(), isGame);
            }
        });
    }
}
