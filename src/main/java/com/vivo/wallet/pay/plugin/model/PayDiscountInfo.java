package com.vivo.wallet.pay.plugin.model;

import java.util.List;
import java.util.Map;

/**
 * The discounts the discount page returns; in array mode one entry per request in payDiscountInfos.
 */
public class PayDiscountInfo {
    private List<Map<String, Object>> availableDiscountWayList;
    private String availableDiscountWays;
    private List<PayDiscountInfo> payDiscountInfos;

    public List<Map<String, Object>> getAvailableDiscountWayList() {
        return availableDiscountWayList;
    }

    public String getAvailableDiscountWays() {
        return availableDiscountWays;
    }

    public void setAvailableDiscountWays(String availableDiscountWays) {
        this.availableDiscountWays = availableDiscountWays;
    }

    public List<PayDiscountInfo> getPayDiscountInfos() {
        return payDiscountInfos;
    }

    public void setPayDiscountInfos(List<PayDiscountInfo> payDiscountInfos) {
        this.payDiscountInfos = payDiscountInfos;
    }
}
