/*
 * Shares one Gson, built once from builder(), across all format calls; builder() makes a new
 * builder on each call, so extra settings a caller adds leave the shared Gson as it is.
 */
package app.format;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 对象转 JSON 字符串（Gson，不转义 HTML 字符）。其他包下的同名类和 JsonConverter、ClassUtil、
 * GsonHolder 都交给这里。
 */
public class ClockFormatter {
    private static final Gson GSON = builder().create();

    public static GsonBuilder builder() {
        return new GsonBuilder().disableHtmlEscaping();
    }

    public String format(Object object) {
        return GSON.toJson(object);
    }
}
