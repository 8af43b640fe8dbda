package com.qualemex.sdk.debug;

/**
 * 一条异常堆栈记录，交给StackInfoSender提交
 */
public class StackInfo {
}
