/*
 * Holds the transaction code and id returned after a delete and serves as the parent of
 * TransactionAppDeleteBean and TransactionAppChangeBean, whose constructors pass these two values
 * up. The no-argument constructor leaves both at 0.
 */
package com.yc.nadalsdk.bean.transaction;

/**
 * 进行删除的 返回值
 *
 */
public class TransactionDeviceDeleteBean {
    private int transactionCode;
    private long transactionId;

    public TransactionDeviceDeleteBean() {
    }

    public TransactionDeviceDeleteBean(int transactionCode, long transactionId) {
        this.transactionCode = transactionCode;
        this.transactionId = transactionId;
    }

    public int getTransactionCode() {
        return transactionCode;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionCode(int transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }
}
