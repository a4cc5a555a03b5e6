package cn.alnora.course.study.websocket.event;

/**
 * WebSocketService 发出的事件：长时间无操作，已停止发送时长
 */
public class SendIdleActiveEvent {
}
