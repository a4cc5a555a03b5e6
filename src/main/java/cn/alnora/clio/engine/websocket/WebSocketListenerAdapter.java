/*
 * Implements every WebSocketListener callback as an empty method, so an anonymous subclass
 * overrides only the events it handles. The service binder builds each socket's listener this way.
 * The optional tag is only stored by the constructor.
 */
package cn.alnora.clio.engine.websocket;

import okio.ByteString;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketListenerAdapter extends WebSocketListener {

    private String tag;

    public WebSocketListenerAdapter() {
    }

    public WebSocketListenerAdapter(String tag) {
        this.tag = tag;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
    }

}
