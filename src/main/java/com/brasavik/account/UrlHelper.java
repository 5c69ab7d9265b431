/*
 * Builds a Uri on the router scheme for a given host and path, with the port always set to 8080.
 */
package com.brasavik.account;

import android.net.Uri;

import java.io.File;

public class UrlHelper {

    /**
     * 创建路由地址，端口固定为 8080
     */
    public static Uri buildRouterUri(String host, String path) {
        String url = "router" + File.pathSeparator + File.separator +
                File.separator + host + File.pathSeparator + "8080" + File.separator +
               path;
        return Uri.parse(url);
    }
}
