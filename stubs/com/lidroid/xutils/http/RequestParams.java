// Stand-in for xUtils 2's RequestParams (not served by any registry): form parameters of a request
// and its queue priority.
package com.lidroid.xutils.http;

import com.lidroid.xutils.task.Priority;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private Priority priority = Priority.DEFAULT;

    /**
     * Only name and text pairs are kept here; xUtils' RequestParams also takes files, headers and
     * query-string parameters.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /** The body parameters as application/x-www-form-urlencoded text (UTF-8). */
    String toFormString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p[0], "UTF-8"))
                        .append('=').append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
