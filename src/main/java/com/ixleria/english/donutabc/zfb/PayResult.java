package com.ixleria.english.donutabc.zfb;

import android.text.TextUtils;

/**
 * The answer of an Alipay payment, "resultStatus={9000};result={...};memo={...}", split into its
 * three parts ("9000" paid, "8000" being confirmed, anything else cancelled or failed).
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    // The value of key={...}; it may hold braces or ';' (result is JSON), so it ends at the '}'
    // that comes before the next ";key={" or the end of the text.
    private static String valueOf(String raw, String key) {
        String open = key + "={";
        int start = raw.startsWith(open) ? 0 : raw.indexOf(";" + open);
        if (start < 0) {
            return null;
        }
        start += raw.startsWith(open, start) ? open.length() : open.length() + 1;
        int end = raw.length();
        for (String other : KEYS) {
            int next = raw.indexOf("};" + other + "={", start);
            if (next >= 0 && next < end) {
                end = next;
            }
        }
        if (end == raw.length()) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? "" : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
