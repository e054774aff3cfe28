// Stand-in for xUtils 2's HttpRequest (not served by any registry): holds the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * xUtils lists more methods, such as PUT and DELETE.
         */
        GET, POST
    }
}
