// Stand-in for xUtils 2 (com.lidroid.xutils, served by no registry): a successful reply; result holds the body.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
