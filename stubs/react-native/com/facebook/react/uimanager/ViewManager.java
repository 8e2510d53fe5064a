package com.facebook.react.uimanager;

import android.view.View;

/** Stand-in for React Native's ViewManager: a native view type (the modules here register none). */
public abstract class ViewManager<T extends View, C> {
}
