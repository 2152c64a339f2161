/*
 * Carries a message between pages as an int code plus an untyped payload.
 */
package com.melvitia.micro.view.model;

/**
 * 用于页面传递消息
 */
public class IntentMessage {

    public int what;
    public Object content;

}
