/*
 * Static entry points for the HTTP source: http() returns a new HttpDataSource, and
 * Specs.http(url) wraps a URL in a new HttpDataSpec. Each call builds a fresh object, and the
 * private constructor keeps the factory itself from being instantiated.
 */
package com.vivo.popcorn.io;

import com.vivo.popcorn.io.http.HttpDataSource;
import com.vivo.popcorn.io.http.HttpDataSpec;

/**
 * 创造数据的工厂类
 */
public class DataSourceFactory {

    private DataSourceFactory(){

    }

    public static HttpDataSource http(){
        return new HttpDataSource();
    }

    public static class Specs{
        public static HttpDataSpec http(String url){
            return new HttpDataSpec(url);
        }
    }
}
