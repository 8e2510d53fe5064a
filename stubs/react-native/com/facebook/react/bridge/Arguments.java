package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/** Stand-in for React Native's Arguments: makes JS maps and arrays, and converts plain Java ones. */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** A JS map from a Java one whose values are null, Boolean, Number, String, Map or List. */
    @SuppressWarnings("unchecked")
    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap result = new WritableNativeMap();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();
            if (value == null) {
                result.putNull(e.getKey());
            } else if (value instanceof Boolean) {
                result.putBoolean(e.getKey(), (Boolean) value);
            } else if (value instanceof Number) {
                result.putDouble(e.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Map) {
                result.putMap(e.getKey(), makeNativeMap((Map<String, Object>) value));
            } else if (value instanceof List) {
                result.putArray(e.getKey(), makeNativeArray((List<Object>) value));
            } else {
                // Any other value, such as a Java array, is stored as its toString() text in this
                // stub, where React Native's Arguments throws IllegalArgumentException for a type
                // it cannot convert.
                result.putString(e.getKey(), value.toString());
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static WritableNativeArray makeNativeArray(List<Object> list) {
        WritableNativeArray result = new WritableNativeArray();
        for (Object value : list) {
            if (value == null) {
                result.pushNull();
            } else if (value instanceof Boolean) {
                result.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                result.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Map) {
                result.pushMap(makeNativeMap((Map<String, Object>) value));
            } else if (value instanceof List) {
                result.pushArray(makeNativeArray((List<Object>) value));
            } else {
                // As in makeNativeMap, any other element becomes its toString() text here instead
                // of an error.
                result.pushString(value.toString());
            }
        }
        return result;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        return ReadableType.String;
    }

    /** A stored JS value as plain Java: maps and arrays become HashMap and ArrayList. */
    public static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }
}
