/*
 * Immutable EventBus payload that carries an int type; PrivacyDialog posts TYPE_TO_MAIN when the
 * user agrees.
 */
package com.landavio.demo.model;

/**
 * EventBus消息
 */
public class EventMessage {

    //同意隐私政策，进入主页面
    public static final int TYPE_TO_MAIN = 1;

    private final int type;

    public EventMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
