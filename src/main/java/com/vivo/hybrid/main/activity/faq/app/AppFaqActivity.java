/*
 * Quick-app FAQ screen: after the base setup in onCreate it reports a launch trace when a positive
 * open type is present, marks the engine type as quick app, and picks a day or night variant of
 * the help page URL.
 */
package com.vivo.hybrid.main.activity.faq.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.main.activity.faq.BaseFaqActivity;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.NightModes;

/**
 * 快应用faq activity
 */
public class AppFaqActivity extends BaseFaqActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a non-empty open type above zero is reported; for example "0" or an empty value
        // skips the trace entirely.
        if(!TextUtils.isEmpty(openType) && Integer.parseInt(openType) > 0) {
            Map<String, String> params = new HashMap<>(4);
            params.put("package", appPackage);
            params.put("rpk_version", rpkVersion);
            params.put("open_type", openType);
            params.put("open_source", openSource);
            // open_extra is added only when non-empty, so the map may hold four or five entries.
            if(!TextUtils.isEmpty(openExtra)) {
                params.put("open_extra", openExtra);
            }
            StatisticsReporter.reportTrace(getApplicationContext(),
                    5, "", params, true);
        }
    }

    @Override
    protected void setupData() {
        engineType = HybridConstants.AppType.QUICK_APP;
    }

    @Override
    public void setupViews() {
        // Night mode adds the skin=night parameter so the help page renders dark.
        if (NightModes.isNightMode()) {
            url = "https://faq.support.example/faqstatic/index.html?appCode=fastApplication&skin=night";
        } else {
            url = "https://faq.support.example/faqstatic/index.html?appCode=fastApplication";
        }
    }
}
