/*
 * Drives the app detail screen inside a given root layout, showing either the detail block or an
 * error view with retry, and opening feedback for the shown app. Data comes through its
 * DetailPresenter, which calls showAppInfo back with an AppDetailInfo or null. The detail block
 * lives in a ViewStub that is inflated on the first successful bind, and the released flag set by
 * destroy() stops later loads and updates.
 */
package com.vivo.hybrid.main.company.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.view.LoadErrorRetryView;
import com.vivo.hybrid.main.company.feedback.FeedbackActivity;

class DetailView implements LoadErrorRetryView.OnRetryListener {

    private Activity activity;
    private DetailPresenter presenter;
    private ViewGroup rootView;
    private boolean isGame;

    private ViewStub viewStub;
    private LoadErrorRetryView errorView;

    private ViewGroup detailInfoLayout;
    private SimpleDraweeView iconView;
    private TextView nameView;
    private TextView descView;
    private ViewGroup typeLayout;
    private TextView typeView;
    private TextView companyView;
    private View complainView;
    private String packageName;
    private AppDetailInfo appInfo;
    /**
     * Set by destroy(); once true, loadData and showAppInfo do nothing.
     */
    private boolean released;

    DetailView(ViewGroup rootView, String packageName, boolean isGame) {
        this.rootView = rootView;
        // The root view's context is cast to Activity, so the root must belong to an Activity or
        // construction throws ClassCastException.
        this.activity = (Activity) rootView.getContext();
        this.packageName = packageName;
        this.isGame = isGame;

        initViews();
        // The presenter is given the application context rather than the activity.
        presenter = new DetailPresenter(this, activity.getApplicationContext());
    }

    void loadData() {
        if (!released && presenter != null) {
            presenter.loadApp(packageName);
        }
    }

    void showAppInfo(AppDetailInfo info) {
        if (released) {
            return;
        }
        if (info == null) {
            showError();
        } else {
            bindAppInfo(info);
        }
    }

    void destroy() {
        released = true;

        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
    }

    @Override
    public void onRetry() {
        loadData();
    }

    private void initViews() {
        viewStub = rootView.findViewById(R.id.viewstub_detail_info);
        errorView = rootView.findViewById(R.id.layout_error_retry);
    }

    private void showError() {
        // Registers this view as the retry listener, so a retry tap runs onRetry and then loadData
        // again.
        errorView.setRetryCallback(this);
        errorView.error();
    }

    private void bindAppInfo(final AppDetailInfo info) {
        // Inflates the stub on the first bind only; later binds reuse the same views.
        initDetailViews();

        detailInfoLayout.setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        nameView.setText(info.getTitle());
        // A null or empty type hides the whole type row.
        if (TextUtils.isEmpty(info.getType())) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeView.setText(info.getType());
        }
        descView.setText(info.getDesc());
        companyView.setText(info.getCompanyName());
        iconView.setImageURI(info.getIconUrl());

        // Kept for the complain button, whose click handler ignores taps while this is still null.
        appInfo = info;
    }

    private void initDetailViews() {
        // A non-null detailInfoLayout marks the stub as already inflated.
        if (detailInfoLayout != null) {
            return;
        }

        // Making the ViewStub visible inflates its layout, after which the inflated views can be
        // found under rootView.
        viewStub.setVisibility(View.VISIBLE);
        detailInfoLayout = rootView.findViewById(R.id.layout_detail_info);
        iconView = rootView.findViewById(R.id.image_app_icon);
        nameView = rootView.findViewById(R.id.text_app_name);
        descView = rootView.findViewById(R.id.text_app_desc);
        typeLayout = rootView.findViewById(R.id.layout_type);
        typeView = rootView.findViewById(R.id.app_type);
        companyView = rootView.findViewById(R.id.app_company);
        complainView = rootView.findViewById(R.id.app_complain);

        complainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInfo == null) {
                    return;
                }

                FeedbackActivity.start(v.getContext(), appInfo.getId(), appInfo.getPackageName(),
                        appInfo.getIconUrl(), isGame);
            }
        });
    }

}
