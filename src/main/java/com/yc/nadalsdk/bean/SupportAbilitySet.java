package com.yc.nadalsdk.bean;

import java.util.List;

/**
 * Holds two lists of Integer codes.
 */
public class SupportAbilitySet {
    /**
     * Both lists are null until set and are kept by reference. Duplicates or ordering are not
     * checked.
     */
    private List<Integer> fileTypeList;
    private List<Integer> licenseList;

    public List<Integer> getFileTypeList() {
        return fileTypeList;
    }

    public void setFileTypeList(List<Integer> fileTypeList) {
        this.fileTypeList = fileTypeList;
    }

    public List<Integer> getLicenseList() {
        return licenseList;
    }

    public void setLicenseList(List<Integer> licenseList) {
        this.licenseList = licenseList;
    }
}
