/*
 * Endpoint URLs shared across loaders; NetDataLoader matches the download URL by exact equality.
 */
package com.vivo.hybrid.common.data;

public class ApiUrls {

    public static String downloadUrl = "https://rpk-server.example/interfaces/rpk/download";
    public static String previewUrl = "https://rpk-server.example/interfaces/rpk/preview";
}
