/*
 * Carries one image received from the device: the File holding it, its material type text, its
 * size and whether its CRC check passed. All fields are set through setters with no checks, so an
 * unset instance reports a null file and type, size 0 and a failed CRC.
 */
package com.yc.nadalsdk.bean.smart;

import java.io.File;

/**
 * 设备监听的实时图片信息
 *
 */
public class SmartImageDataInfo {
    /**
     * 文件
     */
    private File file;
    /**
     * 素材类型 头像 天气 社交平台 APP推送 支付宝 微信 等
     */
    private String imaType;
    /**
     * 文件素材大小
     */
    private int imaSize;
    /**
     * CRC结果
     */
    private boolean isCrcSuccess;

    public boolean getCrcSuccess() {
        return isCrcSuccess;
    }

    public File getFile() {
        return file;
    }

    public int getImaSize() {
        return imaSize;
    }

    public String getImaType() {
        return imaType;
    }

    public void setCrcSuccess(boolean crcSuccess) {
        isCrcSuccess = crcSuccess;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setImaSize(int imaSize) {
        this.imaSize = imaSize;
    }

    public void setImaType(String imaType) {
        this.imaType = imaType;
    }
}
