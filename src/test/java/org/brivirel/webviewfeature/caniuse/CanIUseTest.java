package org.brivirel.webviewfeature.caniuse;

import static org.junit.Assert.assertEquals;

import org.brivirel.bridge.ExtensionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.caniuse call, as its script reaches the feature through the bridge: a
 * component's attribute is known from the component's own declaration, a feature's API from the
 * feature the table names for it, and what neither declares is answered false.
 */
@RunWith(RobolectricTestRunner.class)
public class CanIUseTest {

    private final ExtensionManager bridge = new ExtensionManager(null, null);

    private Object canIUse(String query) {
        return bridge.invoke("system.caniuse", "canIUse", "{\"0\":\"" + query + "\"}", "-1", -1)
                .getContent();
    }

    @Test
    public void componentsAnswerFromTheirDeclaredAttributes() {
        assertEquals(Boolean.TRUE, canIUse("video"));
        assertEquals(Boolean.TRUE, canIUse("video.objectFit"));
        assertEquals(Boolean.FALSE, canIUse("video.loopCount"));
        assertEquals(Boolean.FALSE, canIUse("video.src.a.b"));
    }

    @Test
    public void featureApisAnswerFromTheFeatureTheTableNames() {
        assertEquals(Boolean.TRUE, canIUse("getLocation.success.latitude"));
        assertEquals(Boolean.FALSE, canIUse("getLocation.success.street"));
        assertEquals(Boolean.FALSE, canIUse("noSuchApi"));
        assertEquals(Boolean.FALSE, canIUse(".video"));
    }
}
