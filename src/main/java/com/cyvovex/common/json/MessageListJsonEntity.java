package com.cyvovex.common.json;

public class MessageListJsonEntity {

    /**
     * status here marks read state. In MessageListJson, 0 means deleted and 1 normal.
     */
    public static String[] PrivateMessageListJson = {
            "id",
            "messageType",
            "sendType",
            "orderType",

            "orderId",
            "title",
            "content",
            "receiverId",

            "sendTime",
            "receiveTime",
            "status",//0：未读，1：已读，2：删除
    };

    /**
     * Uses sender and senderTime where PrivateMessageListJson uses sendTime.
     */
    public static String[] MessageListJson = {
            "id",
            "messageType",//公告类型（1.系统消息 2.推送消息）
            "recipientType",//接收对象用户端类型(0 无 2 货主 3 承运人)：是Integer(1) 消息接收方: recipientId = 0 接收端类型为空
            "title",// string  消息标题：
            "content",//string 消息内容：
            "sender",//string 发件人：',
            "senderTime",// string 发送时间
            "status",//0：删除，1：正常：是Integer(1) 消息删除状态0为删除,1为正常，默认为正常 消息不能进行数据的更新操作状态值的更新暂不使用
    };
}
