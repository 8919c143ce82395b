// Stand-in for xUtils 2's ResponseInfo (not served by any registry): the result of a successful request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Only the result is kept; the xUtils ResponseInfo also carries the status code and headers.
     */
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
