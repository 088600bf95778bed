package org.brivirel.vcard.bridge;

import org.brivirel.vcard.common.executors.TaskExecutor;

/**
 * The base of every feature, module and extension a card calls by name. A call runs in the mode
 * MetaDataSetImpl declares for its action.
 */
public abstract class BridgeExtension {

    public abstract String getName();

    protected abstract BridgeResponse invoke(RequestContext request) throws Exception;

    /**
     * A SYNC action answers with invoke's result. Any other runs on a worker and answers through
     * the request's callback, by itself; a failure it returns or throws instead goes through the
     * callback too, and the call itself answers SUCCESS at once.
     */
    public BridgeResponse execute(final RequestContext request) {
        FeatureSpec.Method method = findMethod(request.getAction());
        if (method == null || method.getMode() == FeatureTraits.CallMode.SYNC) {
            return invokeSafely(request);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BridgeResponse response = invokeSafely(request);
                if (response != null && response.getCode() != BridgeResponse.CODE_SUCCESS
                        && request.getCallback() != null) {
                    request.getCallback().callback(response);
                }
            }
        });
        return BridgeResponse.SUCCESS;
    }

    private BridgeResponse invokeSafely(RequestContext request) {
        try {
            return invoke(request);
        } catch (Exception e) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                    getName() + "." + request.getAction() + " failed: " + e);
        }
    }

    private FeatureSpec.Method findMethod(String action) {
        FeatureSpec spec = ExtensionManager.findSpec(getName());
        return spec == null ? null : spec.getMethod(action);
    }
}
