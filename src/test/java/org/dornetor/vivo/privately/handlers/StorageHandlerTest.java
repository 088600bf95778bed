package org.dornetor.vivo.privately.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.Callback;
import org.brivirel.bridge.Response2;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageHandlerTest {

    /** A storage request without a package name is answered 202 through the request's callback. */
    @Test
    public void storageUsageWithoutPackageNameIsRefusedThroughTheCallback() throws Exception {
        final Response2[] answer = new Response2[1];
        ApiRequest request = new ApiRequest();
        request.setRawParams("{}");
        request.setCallback(new Callback(null, "1", ApiTypes.ExecutionMode.ASYNC) {
            @Override
            public void callback(Response2 response) {
                answer[0] = response;
            }
        });

        StorageHandler.getStorageUsage(request);

        assertNotNull(answer[0]);
        assertEquals(ApiResult.CODE_ILLEGAL_ARGUMENT, answer[0].getCode());
    }
}
