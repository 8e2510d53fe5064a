/*
 * Holds one list of Integer permission results; the setter keeps the caller's list reference and
 * the getter returns it, null until set.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class AppPermissionSet {
    private List<Integer> permissionResultList;

    public List<Integer> getPermissionResultList() {
        return permissionResultList;
    }

    public void setPermissionResultList(List<Integer> permissionResultList) {
        this.permissionResultList = permissionResultList;
    }
}
