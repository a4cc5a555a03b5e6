package cn.alnora.course.study.websocket.event;

/**
 * WebSocketService 发出的事件：时长多次发送失败
 */
public class SendDurationErrorEvent {
}
