/*
 * Serves one accepted HTTP connection, handling its requests one after another until the
 * connection closes, the owning server stops or a request throws, and then always shuts the
 * connection down.
 */
package cn.alnora.andserver;

import java.io.IOException;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

public class ConnectionThread extends Thread {

    private final HttpService service;
    private final HttpServerConnection connection;
    private ServerThread server;

    public ConnectionThread(ServerThread server, HttpService service, HttpServerConnection connection) {
        this.server = server;
        this.service = service;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            // The server flag is rechecked before each request, so a stop lets the current request
            // finish and ends the loop afterwards.
            while (server.isRunning() && connection.isOpen()) {
                // 8、HttpService处理该连接
                service.handleRequest(connection, new BasicHttpContext());
            }
        } catch (Exception e) {
            // Any exception, including a client closing or a read timeout, ends only this
            // connection, not the server.
            e.printStackTrace();
        } finally {
            // Close the server connection.
            try {
                connection.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
