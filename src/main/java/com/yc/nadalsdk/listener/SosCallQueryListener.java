package com.yc.nadalsdk.listener;

import com.yc.nadalsdk.bean.SosCallInfo;

import java.util.List;

public interface SosCallQueryListener {
    void onSuccess(List<SosCallInfo> sosCalls);

    void onFail(int errorCode);
}
