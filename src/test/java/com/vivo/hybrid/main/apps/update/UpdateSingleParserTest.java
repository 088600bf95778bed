package com.vivo.hybrid.main.apps.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.vivo.hybrid.common.data.CryptoException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateSingleParserTest {

    @Test
    public void readsTheUpdateOfASuccessfulAnswer() throws Exception {
        UpdateAppItem2 item = (UpdateAppItem2) new UpdateSingleParser().parseData(
                "{\"code\":0,\"value\":[{\"package_name\":\"com.example.app\",\"new_package_name\":\"com.example.app2\","
                        + "\"status\":0,\"appType\":1}],\"btn\":[{\"floatBtn\":1,\"package_name\":\"com.example.app\"}]}");
        assertEquals("com.example.app", item.packageName);
        assertEquals("com.example.app2", item.newPackageName);
        assertEquals(1, item.updateAppType);
        assertEquals(1, item.floatButton);
    }

    @Test
    public void refusedEntryGivesNoUpdate() throws Exception {
        UpdateAppItem2 item = (UpdateAppItem2) new UpdateSingleParser().parseData(
                "{\"result\":true,\"value\":[{\"package_name\":\"com.example.app\",\"status\":-1}],\"btn\":[]}");
        assertNull(item.packageName);
    }

    @Test
    public void failedAnswerThrowsWithItsCode() throws Exception {
        try {
            new UpdateSingleParser().parseData("{\"result\":false,\"code\":5}");
            fail("a failed answer must not parse");
        } catch (CryptoException e) {
            assertEquals("result is false, code = 5", e.getMessage());
        }
    }
}
