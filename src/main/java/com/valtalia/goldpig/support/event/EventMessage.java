/*
 * EventBus payload: code picks the handler case, data carries any object set after construction.
 */
package com.valtalia.goldpig.support.event;

/**
 * EventBus 事件消息
 */

public class EventMessage {

    public int code;  //事件码
    public Object data;

    public EventMessage(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
