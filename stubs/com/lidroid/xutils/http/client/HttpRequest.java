// Stand-in for xUtils 2 (com.lidroid.xutils, served by no registry): holds the request methods the app names.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}
