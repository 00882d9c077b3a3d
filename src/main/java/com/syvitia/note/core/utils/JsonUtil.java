package com.syvitia.note.core.utils;

import java.util.Map;

/**
 * JSON helpers.
 */
public class JsonUtil {

    /**
     * The map as a JSON object; keys keep the map's iteration order.
     */
    public static String MapToJson(Map<String, Object> map) {
        return GsonUtil.getInstance().toJson(map);
    }
}
