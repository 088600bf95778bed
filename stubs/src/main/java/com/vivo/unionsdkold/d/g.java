// Stand-in for com.vivo.unionsdkold.d.g of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The legacy payment order: g(title, description, amount, signature, app id,
// vendor order number, user id).
package com.vivo.unionsdkold.d;

public class g {

    final String title;
    final String desc;
    final String amount;
    final String signature;
    final String appId;
    final String orderNumber;
    final String userId;

    public g(String title, String desc, String amount, String signature, String appId, String orderNumber, String userId) {
        this.title = title;
        this.desc = desc;
        this.amount = amount;
        this.signature = signature;
        this.appId = appId;
        this.orderNumber = orderNumber;
        this.userId = userId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
