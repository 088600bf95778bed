package org.brivirel.vcard.features.channel.listener;

import org.brivirel.vcard.features.channel.core.ChannelConnection;
import org.brivirel.vcard.features.channel.core.ChannelMessage;

public interface ChannelListener {
    /**
     * 已建立通道连接<br/>
     *
     * @param connection 连接对象
     */
    void onOpen(ChannelConnection connection);

    /**
     * 连接校验失败<br/>
     *
     * @param connection 连接对象
     * @param code       错误码
     * @param message    错误内容描述
     */
    void onFail(ChannelConnection connection, int code, String message);

    /**
     * 收到通道消息<br/>
     *
     * @param connection 连接对象
     * @param message    通道消息体
     */
    void onMessage(ChannelConnection connection, ChannelMessage message);

    /**
     * 通道连接关闭<br/>
     *
     * @param connection 连接对象
     * @param code       错误码
     * @param reason     错误描述
     */
    void onClose(ChannelConnection connection, int code, String reason);
}
