/*
 * Hosts the exit-box grid. It binds a list of ad responses to a RecyclerView laid out as a grid
 * with the given column count. Each cell is a BoxExitFloatItemPresenter created with the given box
 * style. The constructor stores the settings and builds the view, and each bind hands the click
 * listener and the items to the adapter.
 */
package com.vivo.hybrid.game.main.exit.boxfloat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.common.base2.PresenterViewHolder;
import com.vivo.hybrid.common.base2.PrimaryRecyclerView;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.dialog.ActivityPresenter;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

import java.util.List;

public class BoxExitFloatPresenter extends ActivityPresenter {
    private ViewGroup container;
    /**
     * Passed to the adapter on each non-empty bind; when null, the adapter keeps whatever listener
     * it had.
     */
    private PresenterAdapter.OnItemClickListener<UnifiedVivoBoxExitFloatResponse> clickListener;
    private String gamePkg;
    private PrimaryRecyclerView recyclerView;
    private PresenterAdapter<UnifiedVivoBoxExitFloatResponse> adapter;

    private int columns;
    private int boxStyle;

    @Override
    protected void onBind(Object data, Object... payloads) {
        // The cast is unchecked, so a list holding another element type fails only when an element
        // is used.
        List<UnifiedVivoBoxExitFloatResponse> responses = (List<UnifiedVivoBoxExitFloatResponse>) data;
        bindResponses(responses, payloads);
    }

    public BoxExitFloatPresenter(View parent, Activity activity, String gamePkg, int columns, int boxStyle, PresenterAdapter.OnItemClickListener<UnifiedVivoBoxExitFloatResponse> listener) {
        super(parent, activity);
        this.gamePkg = gamePkg;
        this.clickListener = listener;
        this.boxStyle = boxStyle;
        this.columns = columns;
        // Called last, because the layout manager and the item factory read columns and boxStyle,
        // which are assigned just above, and context, which the super constructor sets.
        initRecyclerView(parent);
    }

    protected void initRecyclerView(View view) {
        // The parent view must contain a view with id box_float_recyclerView, which is cast to
        // PrimaryRecyclerView.
        container = (ViewGroup) view;
        recyclerView = (PrimaryRecyclerView) container.findViewById(R.id.box_float_recyclerView);
        GridLayoutManager glm = new GridLayoutManager(context, columns);
        recyclerView.setLayoutManager(glm);
        // The adapter starts with no items; bindResponses supplies them. The factory logs and
        // returns null when creating a cell throws.
        adapter = new PresenterAdapter<>(null, new PresenterAdapter.ViewHolderFactory<UnifiedVivoBoxExitFloatResponse>() {
            @Override
            public PresenterViewHolder create(ViewGroup parent, int viewType) {
                try {
                    return new BoxExitFloatItemPresenter(context, boxStyle, parent, false);
                } catch (Exception e) {
                    LogUtils.logError("BoxExitFloatPresenter", "create BoxExitFloatItemPresenter failed.", e);
                    return null;
                }
            }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView(View view) {

    }

    public void bindResponses(List<UnifiedVivoBoxExitFloatResponse> data, Object... payloads) {
        // A null or empty list keeps the current items, so this method never clears the grid.
        if (ListUtils.isEmpty(data)) {
            return;
        }
        if (adapter != null) {
            if (clickListener != null) {
                adapter.setItemClickListener(clickListener);
            }
            adapter.setItems(data);
        }
    }

}
