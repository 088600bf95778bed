package com.vivo.mobilead.util;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.vivo.ad.model.AdItem2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdClickComplianceUtilTest {

    @Test
    public void tag8ClickOnAdWithoutConfigIsNotBlocked() throws Exception {
        AdItem2 ad = new AdItem2(new JSONObject("{\"adId\":\"ad-1\",\"token\":\"t1\"}"));
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag(8);

        assertFalse(AdClickComplianceUtil.shouldBlockClick(view, ad));
    }
}
