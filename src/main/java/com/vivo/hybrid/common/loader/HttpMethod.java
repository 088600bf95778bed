package com.vivo.hybrid.common.loader;

public enum HttpMethod {
    GET,
    POST
}
