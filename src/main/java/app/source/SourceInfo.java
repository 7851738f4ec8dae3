/*
 * The source part of a stat record: the event's params as a JSON string.
 */
package app.source;

import java.util.Map;

import json.JsonUtils;

public class SourceInfo {

    public static String build(Map params) {
        return JsonUtils.toJson(params);
    }
}
