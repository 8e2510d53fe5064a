/*
 * Reports the outcome of an app-side delete, adding an operationResult code (1 success, 2 failed,
 * 3 in progress) to the transaction code and id inherited from TransactionDeviceDeleteBean.
 */
package com.yc.nadalsdk.bean.transaction;

/**
 * app 进行删除的 时候返回
 *
 */
public class TransactionAppDeleteBean extends TransactionDeviceDeleteBean {

    /**
     * OperationResult 操作结果
     * 1 = sucess（成功）
     * 2 = failed
     * 3 = inprocess（进行中）
     */
    private int operationResult;

    public TransactionAppDeleteBean() {
    }

    /**
     * The parent's code and id stay 0 with this constructor.
     */
    public TransactionAppDeleteBean(int operationResult) {
        this.operationResult = operationResult;
    }

    public TransactionAppDeleteBean(int transactionCode, long transactionId, int operationResult) {
        super(transactionCode, transactionId);
        this.operationResult = operationResult;
    }

    public int getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(int operationResult) {
        this.operationResult = operationResult;
    }
}
