package com.yc.nadalsdk.bean.wifi.result;

public class AudioFileInfoBean {
}
