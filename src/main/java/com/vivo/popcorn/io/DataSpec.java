package com.vivo.popcorn.io;

/**
 * 数据描述的接口 一般需要提供一个数据的源
 */
public interface DataSpec {

    /**
     * The source address every spec has to supply.
     */
    String url();
}
