package com.vivo.mobilead.model;

/**
 * Plain holder for a price result; code and errorMsg carry the failure details.
 */
public class AdPriceInfo {
    //错误码
    public int code;
    //错误信息
    public String errorMsg;
    //价格
    public int price;
}
