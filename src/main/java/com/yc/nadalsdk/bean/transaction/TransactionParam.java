/*
 * Describes the limits for one push message type: how many entries may be kept and the maximum
 * content and title lengths. Values are stored unchecked, so a field never set reads 0, which a
 * caller must tell apart from a real zero limit.
 */
package com.yc.nadalsdk.bean.transaction;

/**
 * 生成Transaction 消息推送 开关回调
 *
 */
public class TransactionParam {

    /**
     * 消息类型
     */
    private int transactionCode;
    /**
     * 最大条数
     */
    private int maxCount;

    /**
     * 内容最大长度
     */
    private int contentLength;

    /**
     * 标题最大长度
     */
    private int titleLength;

    public int getContentLength() {
        return contentLength;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getTitleLength() {
        return titleLength;
    }

    public int getTransactionCode() {
        return transactionCode;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTitleLength(int titleLength) {
        this.titleLength = titleLength;
    }

    public void setTransactionCode(int transactionCode) {
        this.transactionCode = transactionCode;
    }
}
