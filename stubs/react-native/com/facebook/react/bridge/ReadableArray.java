package com.facebook.react.bridge;

import java.util.ArrayList;

/** Stand-in for React Native's ReadableArray: a JS array. */
public interface ReadableArray {
    ArrayList<Object> toArrayList();
}
