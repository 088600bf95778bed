/*
 * FAQ screen for the quick-app engine that loads a fixed FAQ page and reports an open event when
 * it is launched with a positive open_type.
 */
package org.dornetor.vivo.main.activity.faq.app;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.vivo.main.activity.faq.BaseFaqActivity;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

/**
 * 快应用内faq页面
 */
public class AppFaqActivity extends BaseFaqActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so pkgName and rpkVersion are already read. A non-numeric
        // open_type makes parseInt throw.
        if (getIntent() != null) {
            String openType = getIntent().getStringExtra("open_type");
            if (!TextUtils.isEmpty(openType) && Integer.parseInt(openType) > 0) {
                Map<String, String> eventParams;
                eventParams = new HashMap<>(4);
                eventParams.put("package", pkgName);
                eventParams.put("rpk_version", rpkVersion);
                eventParams.put("open_type", openType);
                ReportHelper2.reportTraceDelayEvent("", 5, eventParams);
            }
        }
    }

    @Override
    public void setupUrl() {
        // Fixed FAQ page address that BaseFaqActivity loads.
        url = "https://faq.vendor.example/faqstatic/index.html?appCode=fastApplication";
    }
}
