/*
 * Declares no members, so an instance carries no data beyond its type.
 */
package com.yc.nadalsdk.bean;

public class MenstrualModifyTime {
}
