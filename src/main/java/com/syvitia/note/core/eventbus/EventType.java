/*
 * Carries one event message with a receive time, a string type, an integer action and string
 * content, plus shared integer codes for error, OK, going to login and refreshing a token.
 */
package com.syvitia.note.core.eventbus;

public class EventType {
    /** 未知错误 */
    public static int EVENT_ERR = -1;

    /** OK 其它定义 **/
    public static int EVENT_OK = 0;

    /** 跳转至登录页面 */
    public static int EVENT_GOTOLOGIN = -999;

    /** 刷新token */
    public static int EVENT_GOTOLOGIN_RF = 901;
    /**
     *
     * 消息接收到的时间
     *
     */
    public long time;

    /**
     *
     * 事件类型
     */
    public String type;

    /**
     *
     * 事件类型的唯一标识
     */
    public int action;

    /**
     *
     * 事件携带的内容
     */
    public String context;

}
