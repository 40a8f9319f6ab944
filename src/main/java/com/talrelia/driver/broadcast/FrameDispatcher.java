/*
 * Base for dispatchers that turn frames into broadcasts; broadcast() just forwards to the
 * subclass's broadcastWithExtras with null extras.
 */
package com.talrelia.driver.broadcast;

import java.util.Map;

/**
 * 对接收的事件进行处理
 * 广播哪部分的事件由子类决定
 */
public  abstract class FrameDispatcher<T> {

    public abstract void dispatchFrame(T data);

    /**
     * 广播事件
     */
    public void broadcast(String action, boolean status){
        broadcastWithExtras(action,status,null);
    }

    /**
     * 带额外数据的广播
     */
    public abstract void broadcastWithExtras(String action, boolean status, Map<String, String> extras);

}
