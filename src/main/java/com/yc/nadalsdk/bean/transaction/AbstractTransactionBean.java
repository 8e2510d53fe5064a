/*
 * Base for push-message beans, holding the transaction code, id, cycle, enable flag and timestamp
 * that each push type shares; subclasses add their own payload fields. The id is a long so the
 * full unsigned 32-bit range from its comment, up to 4294967295, fits without turning negative.
 */
package com.yc.nadalsdk.bean.transaction;

/**
 * 消息推送 基类
 *
 */
public abstract class AbstractTransactionBean {

    /**
     * 消息推送类型的 TransactionCode 具体查看 {@link com.yc.nadalsdk.enumode.SPPCommandType}
     */
    private int transactionCode;

    /**
     * TransactionId：id号
     * 预留的编码，范围为整个长整型UINT32_T，建议以预留的范围作为当前机制拓展使用，
     * 客户端每次发送+1，0表示使传，100表示上传通过，101表示通过上传不通过。
     */
    private long transactionId;

    /**
     * TransactionCycle周期：
     * 该transactionCode所代表的内容发送周期，0表示推送一次，1表示1min周期推送，
     * 如天气为周期推送、微信运动为总步数+增量为周期推
     * 送、时钟为增量周期推送、联系人和还身份个人名片
     * 等不用周期推送，也没有增量，udp中为了节省通信
     * 成本使用增量形式来交互，粒度最细到minute。
     */
    private int cycle;

    /**
     * TransactionEnable使能：
     * 该transactionCode所代表的内容是否支持
     */
    private boolean enable;


    /**
     * 时间戳
     * 首次推送时间均为此刻，每次周期推送次数使用
     * 递推或加权等算法来实现，周期，分钟数据作为年
     * 单元。
     * {@link System#currentTimeMillis()}
     */
    private long timestamp;

    public int getCycle() {
        return cycle;
    }

    public boolean getEnable() {
        return enable;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTransactionCode() {
        return transactionCode;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Takes milliseconds in the unit of System.currentTimeMillis(), as the field comment links;
     * nothing here fills it automatically, so an unset bean reports 0.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransactionCode(int transactionCode) {
        this.transactionCode = transactionCode;
    }

    /**
     * No range check is made, so values above 4294967295 or below 0 are stored as given.
     */
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }
}
