package org.dornetor.vivo.main.activity.faq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.util.MessageTask;

import org.dornetor.ActivityIntentRouter;
import org.dornetor.app.AppManager;
import org.brivirel.bridge.HybridManager;
import org.dornetor.launch.PluginIdUtils;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.sdk.util.SdkLogger;

/**
 * 处理快应用启动app内faq页
 */
public abstract class BaseFaqDispatcher implements ActivityIntentRouter.Router {
    protected ActivityRouter router;
    protected String processSuffix;

    /**
     * （需要重写）
     */
    protected abstract void initProcessSuffix();

    /**
     * (需要重写)
     */
    public abstract ActivityRouter getRouter();

    /**
     * 启动快应用内faq页面
     *
     * @param activity 快应用activity
     * @param intent 快应用跳转faq携带intent
     * @return dispatcher决定是否拦截faq页面的启动
     */
    @Override
    public boolean route(Activity activity, Intent intent) {
        if (null == intent || !(activity instanceof RuntimeActivity) || getRouter() == null
                || !getRouter().matches(intent)) {
            return false;
        }

        final RuntimeActivity runtimeActivity = (RuntimeActivity) activity;
        String pkg = runtimeActivity.getPackage();

        if (TextUtils.isEmpty(processSuffix)) {
            initProcessSuffix();
        }

        if (TextUtils.isEmpty(pkg)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int launchIndex = 0;
            String fastappIndex = MessageTask.getProcessName();
            if (!TextUtils.isEmpty(fastappIndex) && !TextUtils.isEmpty(processSuffix)) {
                String[] ss = fastappIndex.split(processSuffix);
                if (ss.length > 1 && !TextUtils.isEmpty(ss[1])) {
                    try {
                        launchIndex = Integer.parseInt(ss[1]);
                    } catch (NumberFormatException e) {
                        SdkLogger.error(BaseFaqDispatcher.class.getSimpleName(), "start activity error", e);
                    }
                }
            }

            String targetClassName = getRouter().getTargetClassName(launchIndex);
            intent.setClassName(activity, targetClassName);
            getRouter().startActivity(activity, intent);
        } else {
            intent.putExtra("EXTRA_APP", runtimeActivity.getPackage());
            String rpkName = "";
            String rpkVersion = "";
            boolean rpkInstalled = AppManager.getInstance(runtimeActivity.getApplicationContext()).isInstalled(pkg);
            if (rpkInstalled && runtimeActivity.getHybridView() != null) {
                HybridManager hybridManager = runtimeActivity.getHybridView().getHybridManager();
                if (hybridManager != null && hybridManager.getHapEngine().getApplicationContext() != null
                        && hybridManager.getHapEngine().getApplicationContext().getAppInfo() != null) {
                    rpkName = hybridManager.getHapEngine().getApplicationContext().getName();
                    rpkVersion = hybridManager.getHapEngine().getApplicationContext().getAppInfo().getVersionName();
                }
            }
            intent.putExtra("EXTRA_RPK_NAME", rpkName);
            intent.putExtra("EXTRA_RPK_VERSION", rpkVersion);
            PluginIdUtils.launch(activity, intent);
        }
        return true;
    }

    /**
     * 路由的实现类
     */
    public class ActivityRouter implements PluginIdUtils.IntentCallback {
        private String activityClassName;
        private String classNamePrefix; // 用于生成实际响应的Activity类名

        public ActivityRouter(String className, String prefix) {
            activityClassName = className;
            classNamePrefix = prefix;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean matches(Intent intent) {
            ComponentName componentName = intent.getComponent();
            String component = componentName == null ? null : componentName.getClassName();

            if (TextUtils.isEmpty(activityClassName)) {
                return false;
            }
            return activityClassName.equals(component);
        }

        @Override
        public String getAppPackage(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getTargetClassName(int process) {
            return classNamePrefix + process;
        }

        @Override
        public void startActivity(Context context, Intent intent) {
            context.startActivity(intent);
        }

    }
}
