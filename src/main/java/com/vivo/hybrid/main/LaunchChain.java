/*
 * Turns an incoming launch request into StartUpOptions and runs it through an ordered chain of
 * LaunchProcessor steps. Entry points filter the intent, take the first entry builder factory that
 * accepts it, build options and pass them to dispatch. dispatch clears pending dialogs and sends
 * installed options to the game chain and all others to the app chain. Each step returns an int
 * state code that runInterceptors acts on: continue, wait, block, end, interrupt or skip. A step
 * that returns the wait code re-enters later through the callback methods, which act only while
 * the options are still waiting.
 */
package com.vivo.hybrid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.vcard.stetho.common.LogUtil;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.blocker.BaseBlocker;
import com.vivo.hybrid.main.blocker.FrequencyBlocker;
import com.vivo.hybrid.main.blocker.GameSwitchBlocker;
import com.vivo.hybrid.main.blocker.GlobalEventBlocker;
import com.vivo.hybrid.main.blocker.LastModeBlocker;
import com.vivo.hybrid.main.blocker.QuickServiceBlockers;
import com.vivo.hybrid.main.blocker.RpkSourceBlocker;
import com.vivo.hybrid.main.blocker.ServerBlackListBlocker;
import com.vivo.hybrid.main.blocker.SysSwitchBlocker;
import com.vivo.hybrid.main.blocker.TalkBackStatusBlocker;
import com.vivo.hybrid.main.blocker.UrlBackgroundBlocker;
import com.vivo.hybrid.main.blocker.UrlProductBlocker;
import com.vivo.hybrid.main.blocker.UrlRefererBlocker;
import com.vivo.hybrid.main.blocker.UrlSourceFilter;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.dispatch.ParamsFilterUtils;
import com.vivo.hybrid.main.dispatch.PendingDialog;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.entry.builder.DefaultEntryBuilder;
import com.vivo.hybrid.main.entry.builder.DeeplinkEntryBuilder;
import com.vivo.hybrid.main.entry.builder.NotificationEntryBuilder;
import com.vivo.hybrid.main.entry.builder.UrlSchemeEntryBuilder;
import com.vivo.hybrid.main.processor.AppLaunchProcessor;
import com.vivo.hybrid.main.processor.CacheLaunchProcessor;
import com.vivo.hybrid.main.processor.ConfigInitProcessor;
import com.vivo.hybrid.main.processor.ConfigStatusProcessor;
import com.vivo.hybrid.main.processor.GameCenterPadProcessor;
import com.vivo.hybrid.main.processor.GameLaunchProcessor;
import com.vivo.hybrid.main.processor.LaunchIntentProcessor;
import com.vivo.hybrid.main.processor.LaunchProcessor;
import com.vivo.hybrid.main.processor.PrivacyGuideProcessors;
import com.vivo.hybrid.main.processor.RecordUsageProcessor;
import com.vivo.hybrid.main.processor.StartTimeProcessor;
import com.vivo.hybrid.main.processor.SubscribeProcessor;
import com.vivo.hybrid.main.processor.TrafficProcessor;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.processor.signtoken.SignTokenLaunchProcessor;
import com.vivo.hybrid.main.processor.urlscheme.UrlSchemeLaunchProcessor;
import com.vivo.hybrid.main.processor.urlscheme.VerifyService;
import com.vivo.hybrid.main.urlserver.UrlRequestManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 流程拦截器扭转器 每个chain对应不同的类型的业务流程
 */
public class LaunchChain {
    /**
     * Each chain is built on first dispatch and then reused for every later launch, so its
     * interceptor instances are shared across launches.
     */
    private static LaunchChain appChain;
    private static LaunchChain gameChain;
    /**
     * Order matters here: entry points stop at the first factory that returns a non-null builder.
     * The default factory is added last, so it only sees intents that the notification and
     * deeplink factories decline.
     */
    private static List<EntryBuilderFactory> entryBuilders = new LinkedList<>();
    private List<LaunchProcessor> interceptors = new LinkedList<>();
    private String chainName;

    static {
        entryBuilders.add(new NotificationEntryBuilder.NotificationEntryBuilderFactory());
        entryBuilders.add(new DeeplinkEntryBuilder.DeeplinkEntryBuilderFactory());
        entryBuilders.add(new DefaultEntryBuilder.DefaultEntryBuilderFactory());
    }

    private LaunchChain() {
    }

    private LaunchChain(List<LaunchProcessor> processors, String chainName) {
        this.chainName = chainName;
        this.interceptors = processors;
    }

    /**
     * Returns true only when the options reach dispatch. A null intent, no matching builder, a
     * null build result or a request that UrlRequestManager handles each return false.
     */
    public static boolean launchFromActivity(DispatcherActivity activity, Intent intent) {
        if (intent == null) {
            LogUtil.e("LaunchChain", "intent null");
            return false;
        }
        // 过滤参数
        ParamsFilterUtils.filterIntent(intent);
        EntryBuilder entryBuilder = null;
        for (EntryBuilderFactory it : entryBuilders) {
            if (null != (entryBuilder = it.buildFromActivity(activity, intent))) {
                Logger.info("LaunchChain", "find entry builder " + entryBuilder.getRpkPackage());
                // 找到 Builder 了
                break;
            }
        }
        if (null == entryBuilder) {
            LogUtil.e("LaunchChain", "find no entry builder match.");
            return false;
        }
        final StartUpOptions options = entryBuilder.build();
        if (options == null) {
            Logger.error("LaunchChain", "build options fail.");
            return false;
        }
        // This marker lets later steps tell an activity start apart from a service start, which
        // writes inner_start_from_service instead.
        options.getParams().put("inner_start_channel", "inner_start_from_activity");
        // The callback is registered before dispatch so that the activity's launch event can reach
        // these options.
        activity.setLaunchCallback(new DispatcherActivity.LaunchCallback() {
            @Override
            public void onLaunch() {
                options.useApplicationContext();
            }

            @Override
            public void onCancel() {
            }
        });
        // When UrlRequestManager takes the request, the chains never run and the method returns
        // false.
        if (UrlRequestManager.getInstance().handleRequest(options)) {
            return false;
        }
        LaunchChain.dispatch(options);

        return true;
    }

    /**
     * Service entry for url-scheme intents. It bypasses the factory list and the chains: it builds
     * options with UrlSchemeEntryBuilder from originIntent and starts them through
     * UrlSchemeLaunchProcessor.startFromUrlScheme with the separately prepared intent. Returns
     * false when the service or either intent is null, when no deeplink info is found, or when
     * building fails.
     */
    public static boolean launchFromService(VerifyService service, Intent originIntent, Intent intent, String appSignTok) {
        if (service == null) {
            LogUtil.e("LaunchChain", "context null");
            return false;
        }
        Context context = service.getApplicationContext();

        if (originIntent == null) {
            LogUtil.e("LaunchChain", "intent null");
            return false;
        }
        if (intent == null) {
            LogUtil.e("LaunchChain", "prepareIntent null");
            return false;
        }
        ParamsFilterUtils.filterIntent(originIntent);
        DeeplinkInfo info = DeeplinkInfo.fromIntent(originIntent);

        if (info != null) {
            StartUpOptions options = new UrlSchemeEntryBuilder(context, originIntent, info, "com.vivo.daemonService", false).build();
            if (options == null) {
                return false;
            }
            // The caller's check result arrives as JSON in appSignTok and overwrites the three
            // check fields on the options' token. An empty appSignTok, options without a token, or
            // a null parse result leave the token as built.
            SignToken signToken = options.getSignToken();
            if (null != signToken && !TextUtils.isEmpty(appSignTok)) {
                SignToken returnSignToken = SignToken.fromJson(appSignTok);
                if (null != returnSignToken) {
                    signToken.setCheckPassed(returnSignToken.isCheckPassed());
                    signToken.setHasBeenChecked(returnSignToken.isHasBeenChecked());
                    signToken.setCheckSourceId(returnSignToken.getCheckSourceId());
                }
            }
            options.getParams().put("inner_start_channel", "inner_start_from_service");
            UrlSchemeLaunchProcessor.startFromUrlScheme(intent, options);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds options from originIntent with the factories' service builder and dispatches them
     * carrying the given sign-token check results. Nothing is dispatched when no factory matches,
     * when building returns null, or when the options carry no sign token.
     */
    public static void launchFromSignTokenService(Context context, Intent originIntent,
                                                  String calledPackage, boolean hasBeenChecked,
                                                  String checkSourceId, boolean checkPassed) {
        if (context == null) {
            LogUtil.e("LaunchChain",
                    "launchFromVerifySignTokenService context null");
        }

        if (originIntent == null) {
            LogUtil.e("LaunchChain",
                    "launchFromVerifySignTokenService originIntent null");
        }

        DeeplinkInfo info = DeeplinkInfo.fromIntent(originIntent);

        EntryBuilder entryBuilder = null;

        for (EntryBuilderFactory it : entryBuilders) {
            if (null != (entryBuilder = it.buildFromService(context, originIntent, info, calledPackage, false))) {
                Logger.info("LaunchChain", "find entry builder " + entryBuilder.getRpkPackage());
                // 找到 Builder 了
                break;
            }
        }

        if (null != entryBuilder) {
            StartUpOptions options = entryBuilder.build();
            if (options != null) {
                options.getParams().put(
                        "inner_start_channel",
                        "inner_start_from_service");
                SignToken signToken = options.getSignToken();
                if (null != signToken) {
                    signToken.setHasBeenChecked(hasBeenChecked);
                    signToken.setCheckSourceId(checkSourceId);
                    signToken.setCheckPassed(checkPassed);
                    LaunchChain.dispatch(options);
                }
            }
        }
    }

    /**
     * Pending dialogs are cleared before every launch. Routing then follows isInstalled: true goes
     * to the game chain, false to the app chain. Options must be non-null here because isInstalled
     * is called on them directly.
     */
    public static void dispatch(StartUpOptions options) {
        PendingDialog.clearPendingDialogs();

        if (options.isInstalled()) {
            getGameChain().proceed(options);
        } else {
            getAppChain().proceed(options);
        }
    }

    /**
     * Step order defines the flow. Sign-token and config steps run before the blockers, and the
     * launch processors sit at the end, so a launch reaches them only after every earlier step has
     * returned continue or skip.
     */
    private static LaunchChain getAppChain() {
        if (appChain == null) {
            appChain = new ChainBuilder()
                    .addInterceptor(new SignTokenLaunchProcessor())
                    .addInterceptor(new ConfigInitProcessor())
                    .addInterceptor(new LastModeBlocker())
                    .addInterceptor(new QuickServiceBlockers.QuickServiceCloseBlocker())
                    .addInterceptor(new StartTimeProcessor())
                    .addInterceptor(new PrivacyGuideProcessors.PrivacyGuideLimitProcessor())
                    .addInterceptor(new ConfigStatusProcessor())
                    .addInterceptor(new UrlRefererBlocker())
                    .addInterceptor(new SysSwitchBlocker())
                    .addInterceptor(new UrlProductBlocker())
                    .addInterceptor(new TalkBackStatusBlocker())
                    .addInterceptor(new GlobalEventBlocker())
                    .addInterceptor(new FrequencyBlocker())
                    .addInterceptor(new ServerBlackListBlocker())
                    .addInterceptor(new RpkSourceBlocker())
                    .addInterceptor(new UrlSourceFilter())
                    .addInterceptor(new UrlBackgroundBlocker())
                    .addInterceptor(new RecordUsageProcessor())
                    .addInterceptor(new QuickServiceBlockers.QuickServiceActivityBlocker())
                    .addInterceptor(new PrivacyGuideProcessors.PrivacyGuideShowProcessor())
                    .addInterceptor(new SubscribeProcessor())
                    .addInterceptor(new TrafficProcessor())
                    .addInterceptor(new GameCenterPadProcessor())
                    .addInterceptor(new CacheLaunchProcessor())
                    .addInterceptor(new LaunchIntentProcessor())
                    .addInterceptor(new UrlSchemeLaunchProcessor())
                    .addInterceptor(new AppLaunchProcessor())
                    .build("appChain");
        }
        return appChain;
    }

    /**
     * A shorter chain for installed options: it has no url, referer or frequency blockers and ends
     * in GameLaunchProcessor.
     */
    private static LaunchChain getGameChain() {
        if (gameChain == null) {
            gameChain = new ChainBuilder()
                    .addInterceptor(new ConfigInitProcessor())
                    .addInterceptor(new StartTimeProcessor())
                    .addInterceptor(new PrivacyGuideProcessors.PrivacyGuideLimitProcessor())
                    .addInterceptor(new LastModeBlocker())
                    .addInterceptor(new GameSwitchBlocker())
                    .addInterceptor(new PrivacyGuideProcessors.PrivacyGuideShowProcessor())
                    .addInterceptor(new TrafficProcessor())
                    .addInterceptor(new GameLaunchProcessor())
                    .build("gameChain");
        }
        return gameChain;
    }

    private String getChainName() {
        return chainName;
    }

    /**
     * Invalid options are ended with type invalid_options and then finished as a block. Valid
     * options go straight into the interceptor loop.
     */
    public void proceed(StartUpOptions options) {
        if (options == null || !options.isValid()) {
            Logger.error("LaunchChain", "invalid startup options!");
            endInCallback(options, "invalid_options");
            finishChain(options, true);
            return;
        }
        Logger.info("LaunchChain", "proceed appId=" + options.getAppId() + " in " + getChainName());

        runInterceptors(options);
    }

    /**
     * 继续执行流程
     */
    public int resume(StartUpOptions options) {
        // Only options parked in the wait state (2) are restarted. They go back to running (1),
        // and the loop reads its position again from options.nextSequence().
        if (options.getStatInfo().state == 2) {
            options.getStatInfo().state = 1;
            runInterceptors(options);
        }
        return 1;
    }

    /**
     * 异步过程中，业务暂时未完成进行的回调
     */
    public int onCallback(StartUpOptions options) {
        // A step returns this from process to ask the chain to wait. Calling it while already
        // waiting only logs an error; code 2 is returned either way.
        if (options.getStatInfo().state == 2) {
            Logger.error("LaunchChain", "No needed to callback in callback.");
        }
        return 2;
    }


    /**
     * Works in two ways. Called inside process, the state is not 2, so it only records blockType
     * and returns 3, and runInterceptors finishes the chain. Called later, after a wait, it sets
     * state 3 and finishes the chain as a block itself.
     */
    public int blockInCallback(StartUpOptions options, String type) {
        options.getStatInfo().blockType = type;
        if (options.getStatInfo().state == 2) {
            // 已经完成了异步流程
            Logger.info("LaunchChain", "blockInCallback type=" + type);
            options.getStatInfo().state = 3;
            finishChain(options, true);
        }
        return 3;
    }


    /**
     * 流程可以继续往下执行
     */
    public int skipInCallback(StartUpOptions options) {
        // After a wait, state 4 passes canProceed and the remaining steps run. When called inside
        // process, the returned 4 simply makes the loop continue.
        if (options.getStatInfo().state == 2) {
            options.getStatInfo().state = 4;
            runInterceptors(options);
        }
        return 4;
    }

    /**
     * 流程正常结束
     */
    public int endInCallback(StartUpOptions options, String type) {
        // Behaves like blockInCallback but records endType and finishes without the block flag.
        // State 5 then makes canProceed refuse any later resume.
        options.getStatInfo().endType = type;
        if (options.getStatInfo().state == 2) {
            Logger.debug("LaunchChain", "endInCallback type=" + type);
            options.getStatInfo().state = 5;
            finishChain(options, false);
        }
        return 5;
    }

    /**
     * 此时需要把流程中断
     */
    public int interruptInCallback(StartUpOptions options, String type) {
        // Only records endType and returns 6. Unlike the other callbacks it never acts on a
        // waiting chain, so interrupt runs only when a step returns 6 from process.
        options.getStatInfo().endType = type;
        return 6;
    }

    // 状态: 1 运行, 2 异步等待, 3 阻断, 4 跳过, 5 结束, 6 中断
    private void runInterceptors(StartUpOptions options) {
        // 防止当前transaction对象出现状态异常
        if (!canProceed(options)) {
            return;
        }
        // The position is kept in the options rather than the chain, so one shared chain can serve
        // many launches. Each call reads the position through nextSequence.
        int seq = options.nextSequence();
        for (; seq < interceptors.size(); seq = options.nextSequence()) {
            LaunchProcessor interceptor = interceptors.get(seq);

            // Example: a step that returns 1 leaves the state untouched and the next step runs. A
            // step that returns 2 stores state 2 and leaves the loop; a later resume or
            // skipInCallback starts it again.
            int ret = interceptor.process(this, options);

            // 根据返回状态进行处理
            if (1 == ret) {
                continue;
            }

            // 状态赋值, 方便外层调用者了解当前 option 所处于的一个状态
            options.getStatInfo().state = ret;
            if (ret == 2) {
                // 需要等待回调才能继续执行
                return;
            }
            if (ret == 3) {
                Logger.info("LaunchChain", "block type=" + options.getStatInfo().blockType);
                // 结束当前的流程
                finishChain(options, true);
                return;
            }
            if (ret == 5) {
                Logger.info("LaunchChain", "end type=" + options.getStatInfo().endType);
                finishChain(options, false);
                return;
            }
            if (ret == 6) {
                Logger.info("LaunchChain", "end type=" + options.getStatInfo().endType);
                interrupt(options);
                return;
            }
            if (ret == 4) {
                continue;
            } else {
                // Any code outside 1 to 6 ends the launch with endType invalid_intercept_type and
                // is reported as a non-block finish.
                Logger.error("LaunchChain", "invalid interceptType=" + ret);
                options.getStatInfo().endType =
                        "invalid_intercept_type";
                finishChain(options, false);
                return;
            }
        }

        // 全部都通过之后才正常结束流程
        finishChain(options, false);
    }

    /**
     * Closes the dispatcher and notifies launch finish, but unlike finishChain it sends no report
     * through DispatcherUtils.
     */
    private void interrupt(StartUpOptions options) {
        if (options != null) {
            DispatcherActivity.finishDispatcher(options.getContext());
            options.notifyLaunchFinish();
        } else {
            Logger.error("LaunchChain", "interrupt options is null");
        }
    }

    /**
     * isBlock separates a blocked launch (true) from a normal end or an invalid code (false) in
     * the report sent by reportBlock.
     */
    private void finishChain(StartUpOptions options, boolean isBlock) {
        if (options != null) {
            DispatcherUtils.reportBlock(options.getContext(), options.getStatInfo(), isBlock);
            DispatcherActivity.finishDispatcher(options.getContext());
            options.notifyLaunchFinish();
        } else {
            Logger.error("LaunchChain", "finishChain options is null");
        }
    }

    /**
     * Only the blocked (3) and ended (5) states are refused. Waiting, skipped and interrupted
     * states still pass.
     */
    private boolean canProceed(StartUpOptions options) {
        // 已经结束了的 options 不允许再继续执行了
        if (options.getStatInfo().state == 5) {
            Logger.error("LaunchChain", "options is already ended : " + options.getStatInfo().endType);
            return false;
        }

        // 此 options 已经被阻断, 则不允许执行
        if (options.getStatInfo().state == 3) {
            Logger.error("LaunchChain", "options is already block : " + options.getStatInfo().blockType);
            return false;
        }
        return true;
    }



    /**
     * Collects steps in call order. build hands this same list to the chain, so adding to the
     * builder after build also changes that chain.
     */
    public static class ChainBuilder {
        private List<LaunchProcessor> interceptors = new LinkedList<>();

        public ChainBuilder addInterceptor(LaunchProcessor processor) {
            interceptors.add(processor);
            return this;
        }

        /**
         * BaseBlocker instances go into the same LaunchProcessor list, so blockers and processors
         * share one ordering.
         */
        public ChainBuilder addInterceptor(BaseBlocker blocker) {
            interceptors.add(blocker);
            return this;
        }

        public LaunchChain build(String chainName) {
            return new LaunchChain(interceptors, chainName);
        }
    }

    /**
     * A factory returns null to decline an intent, which lets the next factory in entryBuilders
     * try.
     */
    public interface EntryBuilderFactory {
        EntryBuilder buildFromActivity(Activity activity, Intent intent);

        EntryBuilder buildFromService(Context context, Intent originIntent, DeeplinkInfo info, String calledPackage, boolean checkCalledPackageInSingList);
    }
}
