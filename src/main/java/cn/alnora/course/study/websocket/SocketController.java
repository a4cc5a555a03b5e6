package cn.alnora.course.study.websocket;

import c.a.b.e_2;

/**
 * Implemented by both the manager and the service binder.
 */
public interface SocketController {

    void connect(e_2 socket);

    void start();

    void stopSend(boolean bye);

    void sendKick(String module, String moduleGroup, String url);

    void pause();

    void close();
}
