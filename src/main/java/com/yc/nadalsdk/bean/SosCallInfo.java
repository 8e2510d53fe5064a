package com.yc.nadalsdk.bean;

/**
 * Adds nothing to ContactsInfo; every member it has comes from that class.
 */
public class SosCallInfo extends ContactsInfo {
}
