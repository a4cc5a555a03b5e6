/*
 * Server implementation that owns at most one ServerThread at a time, handing it the stored
 * configuration when started and shutting it down when stopped. Running state is read from the
 * thread, so each start after a stop creates a fresh thread.
 */
package cn.alnora.andserver;

import java.util.Map;

import cn.alnora.andserver.mapper.PathMapper;

class DefaultServer implements Server {

    private final int port;

    private final int timeout;

    private final Map<String, RequestHandler> handlers;

    private final PathMapper pathMapper;

    private Listener listener;

    private ServerThread thread;

    /**
     * 构造函数，其中初始化了基本的成员变量。
     * @param port 端口
     * @param timeout 超时时间
     * @param handlers 业务处理类Map
     * @param pathMapper RequestMapping
     * @param listener listener
     */
    DefaultServer(int port,
                  int timeout,
                  Map<String, RequestHandler> handlers,
                  PathMapper pathMapper,
                  Listener listener) {
        this.port = port;
        this.timeout = timeout;
        this.handlers = handlers;

        this.pathMapper = pathMapper;
        this.listener = listener;
    }

    @Override
    public boolean isRunning() {
        return thread != null && thread.isRunning();
    }

    @Override
    public void start() {
        if (!isRunning()) {
            // A new thread is needed each time because a Java Thread cannot be started twice.
            thread = new ServerThread(port, timeout, handlers, pathMapper, listener);
            thread.start();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            // shutdown closes the listening socket, and the thread's own accept loop then ends.
            thread.shutdown();
        }
    }
}
