package cn.alnora.course.study.websocket.event;

/**
 * WebSocketService 发出的事件：发送队列积压被清空，需重新开始发送时长
 */
public class RestartSendTaskEvent {
}
