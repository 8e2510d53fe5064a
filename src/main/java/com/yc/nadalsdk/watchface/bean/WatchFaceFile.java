package com.yc.nadalsdk.watchface.bean;

public class WatchFaceFile {
}
