/*
 * Socket control contract implemented by both the manager and the service binder it forwards to.
 */
package cn.alnora.course.study.websocket;

import io.socket.client.Socket;

public interface SocketController {

    void connect(Socket socket);

    void start();

    void stopSend(boolean bye);

    void sendKick(String module, String moduleGroup, String url);

    void pause();

    void close();
}
