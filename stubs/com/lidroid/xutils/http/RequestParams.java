// Stand-in for xUtils 2's RequestParams (not served by any registry): headers and body parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** {name, value} pairs in the order added. */
    final List<String[]> headers = new ArrayList<String[]>();
    /** {name, String or File} pairs in the order added; a File makes the body multipart. */
    final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** A null value is sent empty. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }
}
