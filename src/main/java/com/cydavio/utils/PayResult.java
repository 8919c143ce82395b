package com.cydavio.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Alipay's answer "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 pending.
 */
public class PayResult {

    // A value ends at the "}" that closes the answer or comes before the next ";key={".
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Fields may come in any order and unknown keys such as memo are skipped. A missing key
        // leaves its getter returning null.
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(matcher.group(1))) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
