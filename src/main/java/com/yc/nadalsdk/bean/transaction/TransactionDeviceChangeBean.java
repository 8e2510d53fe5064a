/*
 * Subclass of AbstractTransactionBean that adds no fields or methods.
 */
package com.yc.nadalsdk.bean.transaction;

public class TransactionDeviceChangeBean extends AbstractTransactionBean {
}
