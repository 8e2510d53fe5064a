package com.facebook.react.bridge;

/** Stand-in for React Native's ReadableType: the JS type of a map or array value. */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
