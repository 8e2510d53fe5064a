package com.yc.nadalsdk.bean.transaction;

/**
 * Extends the delete result with an operation code and its outcome, so one bean reports what was
 * done to an app entry and how it ended. It builds on TransactionDeviceDeleteBean rather than
 * AbstractTransactionBean, so it carries only the code and id from that parent, with no cycle,
 * enable flag or timestamp.
 */
public class TransactionAppChangeBean extends TransactionDeviceDeleteBean {

    /**
     * 操作指令
     * 0 = invalid（无）
     * 1 = add
     * 2 = remove
     * 0xff = set（设置）
     */
    private int operateCode;

    /**
     * OperationResult 操作结果
     * 1 = sucess（成功）
     * 2 = failed
     * 3 = inprocess（进行中）
     */
    private int operationResult;

    public TransactionAppChangeBean() {
    }

    /**
     * Leaves transactionCode and transactionId at 0 because it runs the parent's no-argument
     * constructor; the four-argument form sets them in one step.
     */
    public TransactionAppChangeBean(int operateCode, int operationResult) {
        this.operateCode = operateCode;
        this.operationResult = operationResult;
    }

    public TransactionAppChangeBean(int transactionCode, long transactionId, int operateCode, int operationResult) {
        super(transactionCode, transactionId);
        this.operateCode = operateCode;
        this.operationResult = operationResult;
    }

    public int getOperateCode() {
        return operateCode;
    }

    public int getOperationResult() {
        return operationResult;
    }

    public void setOperateCode(int operateCode) {
        this.operateCode = operateCode;
    }

    public void setOperationResult(int operationResult) {
        this.operationResult = operationResult;
    }
}
