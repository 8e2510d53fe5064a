package com.yc.nadalsdk.listener;

import com.yc.nadalsdk.bean.ContactsInfo;

import java.util.List;

public interface ContactsQueryListener {
    void onSuccess(List<ContactsInfo> contacts);

    void onFail(int errorCode);
}
