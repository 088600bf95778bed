package org.brivirel.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {

    /** A page's call is looked up in FeatureRegistry's table; what the table lacks is refused. */
    @Test
    public void dispatchesThroughTheFeatureTable() {
        FeatureDefinition wxPay = MetaDataSet.getInstance().getFeature("service.wxpay");
        assertNotNull(wxPay);
        assertEquals("org.brivirel.webviewfeature.pay.WXPay", wxPay.getClassName());
        assertEquals(ApiTypes.ExecutionMode.SYNC, wxPay.getMethod("getWxPaymentType").mode);
        assertEquals(ApiTypes.ExecutionMode.ASYNC, wxPay.getMethod("requestWxPayment").mode);

        ExtensionManager manager = new ExtensionManager(null, null);
        assertEquals(Response2.CODE_FEATURE_ERROR,
                manager.invoke("service.wxpay", "nosuch", "{}", "1", -1).getCode());
        assertEquals(Response2.CODE_FEATURE_ERROR,
                manager.invoke("service.nosuch", "getWxPaymentType", "{}", "1", -1).getCode());
        // a table entry whose class is no feature answers with an error, it does not throw
        assertEquals(Response2.CODE_GENERIC_ERROR,
                manager.invoke("service.wxpay", "getWxPaymentType", "{}", "1", -1).getCode());
    }

    /** invoke reaches whichever hook a feature overrides, and converts between the response names. */
    @Test
    public void featureHooksFormOneChain() throws Exception {
        FeatureExtension obfuscated = new FeatureExtension() {
            @Override
            protected ao a(an request) {
                return new ao(request.a() + ":" + request.b());
            }
        };
        FeatureExtension readable = new FeatureExtension() {
            @Override
            protected Response2 handleAction(Request2 request) {
                return new Response2(request.getAction());
            }

            @Override
            public String getFeatureName() {
                return "readable";
            }
        };
        Request request = new Request();
        request.setAction("show").setRawParams("{\"a\":1}");

        Response2 response = obfuscated.invoke(request);
        assertEquals(Response.class, response.getClass());
        assertEquals("show:{\"a\":1}", response.getContent());
        assertEquals(1, request.getJSONParams().getInt("a"));
        assertEquals("show", readable.invoke(request).getContent());
        assertEquals("readable", readable.getName());
        assertNull(obfuscated.getName());

        Response2 none = new FeatureExtension() { }.invoke(request);
        assertEquals(Response2.CODE_FEATURE_ERROR, none.getCode());
        assertEquals(-1, new Request().getInstanceId());
        assertNull(new Request().getJSONParams());
    }
}
