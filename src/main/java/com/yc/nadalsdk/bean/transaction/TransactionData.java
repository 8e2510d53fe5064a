/*
 * Groups a list of TransactionDataBean entries under one transaction code for push delivery. The
 * list is stored and returned by reference with no copy, so a null list stays null and edits to
 * the caller's list show through.
 */
package com.yc.nadalsdk.bean.transaction;

import java.util.List;

/**
 * 对外暴露的 Transaction 推送服务
 *
 */
public class TransactionData {

    /**
     * 推送消息的 类型 具体查看 {@link com.yc.nadalsdk.enumode.SPPCommandType}
     */
    private int transactionCode;
    /**
     * 数据
     */
    private List<TransactionDataBean> dataBeanList;

    public List<TransactionDataBean> getDataBeanList() {
        return dataBeanList;
    }

    public int getTransactionCode() {
        return transactionCode;
    }

    public void setDataBeanList(List<TransactionDataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }

    public void setTransactionCode(int transactionCode) {
        this.transactionCode = transactionCode;
    }
}
