/*
 * Concatenates a map's entries as key=value pairs in ascending key order, with no separator
 * between pairs and null values written as empty text; for example {b=2, a=1} gives a=1b=2.
 */
package com.obmenia.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QueryStringBuilder {
    public static String buildSortedQuery(Map<String, String> data) {
        StringBuffer sb = new StringBuffer();
        List<String> list = new ArrayList<String>(data.keySet());
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            String value = data.get(key) == null ? "" : data.get(key).toString();
            if (value != null) {
                sb.append(key + "=" + value);
            } else {
                sb.append(key + "=");
            }
        }
        return sb.toString();
    }
}
