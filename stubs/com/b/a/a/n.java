package com.b.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the async HTTP client's request parameters, sent as a form body.
 */
public final class n {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void a(String key, String value) {
        params.put(key, value);
    }

    /** The parameters encoded as application/x-www-form-urlencoded. */
    String b() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
