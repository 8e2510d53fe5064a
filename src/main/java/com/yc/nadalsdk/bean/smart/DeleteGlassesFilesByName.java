/*
 * Names the files to delete from the device; DELETE_FAIL, DELETE_SUCCESS and FILE_NOT_EXIST are
 * the result codes defined alongside it.
 */
package com.yc.nadalsdk.bean.smart;

public class DeleteGlassesFilesByName {
    /** 删除设备终端文件失败 */
    public static final int DELETE_FAIL                          = 0;
    /** 删除设备终端文件成功 */
    public static final int DELETE_SUCCESS                       = 1;
    /** 文件不存在 */
    public static final int FILE_NOT_EXIST                       = 2;

    /**
     * filesName is a single String and stays null until it is set.
     */
    private String filesName;
    public DeleteGlassesFilesByName(){

    }
    public DeleteGlassesFilesByName(String filesName){
        this.filesName = filesName;
    }
    public String getFilesName() {
        return filesName;
    }
    public void setFilesName(String filesName) {
        this.filesName = filesName;
    }




}
