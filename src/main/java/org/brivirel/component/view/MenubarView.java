package org.brivirel.component.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import org.brivirel.model.AppInfo;
import org.brivirel.model.MenubarItemData;

/**
 * The capsule at the top of a page: a menu button on the left, a leave button on the right and a
 * red point for unseen menu entries. It tells its lifecycle callback when its activity resumes or
 * pauses, and shows the menu the page builds.
 */
public class MenubarView extends LinearLayout {

    public interface MenubarLifeCycleCallback {
        void onActivityResume();

        void onActivityPause();
    }

    private final ImageView leftButton;
    private final ImageView rightButton;
    private final ImageView pointView;
    private String rpkName;
    private boolean isNeedMove;
    private MenubarLifeCycleCallback lifeCycleCallback;
    private MenubarDialog menubarDialog;
    private Application.ActivityLifecycleCallbacks activityCallbacks;

    public MenubarView(Context context) {
        this(context, null);
    }

    public MenubarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftButton = new ImageView(context);
        leftButton.setImageResource(org.brivirel.runtime.R.drawable.brivirel_menubar_menu);
        addView(leftButton);
        pointView = new ImageView(context);
        pointView.setId(org.brivirel.runtime.R.id.menubar_point_iv);
        pointView.setImageResource(org.brivirel.runtime.R.drawable.brivirel_menubar_point);
        pointView.setVisibility(GONE);
        addView(pointView);
        rightButton = new ImageView(context);
        rightButton.setImageResource(org.brivirel.runtime.R.drawable.brivirel_menubar_close);
        addView(rightButton);
    }

    public void setRpkName(String rpkName) {
        this.rpkName = rpkName;
    }

    /** Whether the capsule may be dragged; the page keeps it in place. */
    public void setIsNeedMove(boolean isNeedMove) {
        this.isNeedMove = isNeedMove;
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setOnMenubarLifeCycleCallback(MenubarLifeCycleCallback callback) {
        lifeCycleCallback = callback;
    }

    public void showMenuDialog(List<MenubarItemData> items, MenubarDialog.OnMenuItemClickListener listener,
                               HashMap<String, Object> extraData, AppInfo appInfo) {
        if (menubarDialog != null && menubarDialog.isShowing()) {
            menubarDialog.dismiss();
        }
        menubarDialog = new MenubarDialog(getContext(), rpkName, items, listener);
        menubarDialog.show();
    }

    public void updateMenuData(MenubarItemData item) {
        if (menubarDialog != null && item != null) {
            menubarDialog.updateItem(item);
        }
    }

    /** Changes the text of the menu entry at position (what the entry's click reported). */
    public void updateMenuData(int updateType, int itemType, int position, String text) {
        if (menubarDialog != null) {
            menubarDialog.updateItemText(position, text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Activity activity = findActivity(getContext());
        if (activity == null || activityCallbacks != null) {
            return;
        }
        activityCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && lifeCycleCallback != null) {
                    lifeCycleCallback.onActivityResume();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity && lifeCycleCallback != null) {
                    lifeCycleCallback.onActivityPause();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Activity activity = findActivity(getContext());
        if (activity != null && activityCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        activityCallbacks = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
