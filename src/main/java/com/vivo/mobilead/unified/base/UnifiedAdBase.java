package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.util.AdBidSelector;
import com.vivo.mobilead.util.AdConfigUtil;

import java.util.ArrayList;

/**
 * Chooses among the sources of one request of a position, by the position's source configs: each
 * source is added before it loads and reports its result here (as its listener); the choice is made
 * when all have reported or when this runs at the load timeout, whichever comes first.
 */
public class UnifiedAdBase extends AdBidSelector<BaseAdWrap> {

    public UnifiedAdBase(String requestId, String positionId) {
        super(AdConfigUtil.getAdSourceConfigs(positionId), new ArrayList<Integer>(), requestId, positionId);
    }

    public void addAdSource(int type) {
        addSource(type);
    }

    public void setCallback(final UnifiedAdCallback callback) {
        setCallback(new SelectionListener() {
            @Override
            public void onSuccess(AdSlotInfo response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onSelected(Integer type) {
                callback.onSelected(type);
            }
        });
    }
}
