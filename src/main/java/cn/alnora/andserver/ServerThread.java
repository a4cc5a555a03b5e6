/*
 * Runs the HTTP server loop on its own thread using the Apache HttpCore classes. run builds the
 * connection parameters, response interceptors and a pattern-to-handler resolver, and combines
 * them into one HttpService. It then binds a server socket and accepts connections in a loop,
 * giving each a ConnectionThread that shares that HttpService. The running flag is the shared
 * state: ConnectionThread polls it through isRunning, while shutdown clears it and closes the
 * socket. Listener callbacks for start, bind failure and stop are posted to the main thread
 * through AppExecutor.
 */
package cn.alnora.andserver;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpRequestHandlerResolver;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

import cn.alnora.andserver.util.AppExecutor;
import cn.alnora.andserver.mapper.PathMapper;
import cn.alnora.andserver.mapper.PathMapperBase;

class ServerThread extends Thread {

    private final int port;

    private final int timeout;

    private final Map<String, RequestHandler> handlers;

    private final PathMapper pathMapper;

    private Server.Listener listener;


    private ServerSocket serverSocket;

    /**
     * Set true only after a successful bind and cleared by shutdown; DefaultServer and every
     * ConnectionThread read it.
     */
    private boolean running;

    private int requestCount = 0;

    /**
     * Initialize the parameter.
     *
     * @param port 端口
     * @param timeout 超时时间
     * @param handlers handlers
     * @param pathMapper RequestMapping
     * @param listener listener
     */
    ServerThread(int port,
                 int timeout,
                 Map<String, RequestHandler> handlers,
                 PathMapper pathMapper,
                 Server.Listener listener) {
        this.port = port;
        this.timeout = timeout;
        this.handlers = handlers;
        this.pathMapper = pathMapper;
        this.listener = listener;
    }

    /**
     * 创建HTTP参数：超时时间、缓存、身份标记。
     * @return HttpParams
     */
    private HttpParams createParams() {
        // The timeout is in milliseconds and bounds each blocking read on a connection; buffers
        // are 8 KiB, the stale-connection check is off, Nagle's algorithm is disabled, and the
        // origin-server name is what ResponseServer writes into the Server header.
        return new BasicHttpParams()
            .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout)
            .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
            .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
            .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
            .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");
    }

    /**
     * 创建HTTP响应拦截器：“Content-Length”、“Connection”、“Date”、“Server”、“Cookie”。
     * @return HTTPProcessor
     */
    private HttpProcessor createProcessor() {
        // ResponseContent sets Content-Length or chunked transfer from the entity,
        // ResponseConnControl decides keep-alive, ResponseDate adds Date and ResponseServer adds
        // Server.
        BasicHttpProcessor processor = new BasicHttpProcessor();
        processor.addInterceptor(new ResponseContent());
        processor.addInterceptor(new ResponseConnControl());
        processor.addInterceptor(new ResponseDate());
        processor.addInterceptor(new ResponseServer());
        processor.addInterceptor(new ResponseProcessCookies());
        return processor;
    }

    /**
     * 创建用于路由行为检索的HTTP Handler的Map。
     * @return HttpRequestHandlerResolver
     */
    private HttpRequestHandlerResolver createResolver() {
        // Builder handlers go in first and path-mapper handlers after them, so a mapper pattern
        // equal to a builder pattern replaces it in the registry; every pattern passes through
        // PathMapperBase.ensureLeadingSeparator and each handler is wrapped in HandlerWrapper.
        HttpRequestHandlerRegistry resolver = new HttpRequestHandlerRegistry();
        for (Map.Entry<String, RequestHandler> entry : handlers.entrySet()) {
            resolver.register(PathMapperBase.ensureLeadingSeparator(entry.getKey()), new HandlerWrapper(entry.getValue()));
        }
        Map<String, RequestHandler> handlerMap = new HashMap<>(3);
        // pathMapper is used without a null check, and this runs outside the try block in run, so
        // a server must be given a path mapper before it starts.
        pathMapper.registerHandlers(handlerMap);
        if (handlerMap.size() > 0) {
            for (Map.Entry<String, RequestHandler> entry : handlerMap.entrySet()) {
                resolver.register(PathMapperBase.ensureLeadingSeparator(entry.getKey()), new HandlerWrapper(entry.getValue()));
            }
        }
        return resolver;
    }

    @Override
    public void run() {
        // 1、创建HTTP请求参数
        HttpParams httpParams = createParams();

        // 2、创建HTTP服务。
        // 它需要三样东西，一个socket的配置信息，比如超时时间、连接数、缓存等等；
        // 一个HTTP响应拦截器，对于从服务器端发送出去的响应进行预处理；
        // 用于HTTP请求路由行为检索的Map的“内容管家”。
        HttpService httpService = createService(httpParams, createProcessor(), createResolver());

        try {
            // 3、新建一个服务器Socket。
            serverSocket = new ServerSocket();
            // Reuse lets a restart bind the port again while sockets from a previous run are still
            // in TIME_WAIT.
            serverSocket.setReuseAddress(true);

            // 4、绑定到主机所有地址的指定端口上。
            try {
                InetSocketAddress localSocketAddress = new InetSocketAddress(port);
                serverSocket.bind(localSocketAddress);

                serverSocket.getInetAddress();

            } catch (final IOException e) {
                // On a bind failure, for example a port already in use, the listener gets
                // onException and run returns; the outer finally still calls shutdown, so
                // onStopped follows.
                if (listener != null) {
                    AppExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);
                        }
                    });
                }
                return;
            }

            // 5、通知已启动
            if (listener != null) {
                AppExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
            }

            // Set only after onStarted is queued, so isRunning stays false while binding.
            running = true;

            // 6、不断接收新连接
            while (running) {
                // accept blocks until a client connects; the socket close in shutdown makes it
                // throw, which is how the loop is left and finally is reached.
                if (!serverSocket.isClosed()) {
                    // 7、有新连接接进来，创建一个HTTP连接
                    final Socket socket = serverSocket.accept();
                    Log.e("---TAG---and"," count "+requestCount++);

                    // Each socket gets its own server connection bound with the shared parameters,
                    // so every connection has the same timeout and buffer settings.
                    final DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                    serverConnection.bind(socket, httpParams);

                    // 8、启动连接线程
                    Thread thread = new ConnectionThread(this, httpService, serverConnection);
                    thread.setDaemon(true);
                    final AppExecutor executor = AppExecutor.getInstance();
                    // The connection is handed to AppExecutor rather than started here, and the
                    // loop goes back to accept.
                    executor.execute(thread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            shutdown();
        }
    }

    /**
     * Called by DefaultServer.stop from another thread and by the finally in run; it clears the
     * flag, closes the socket to break a blocked accept and queues onStopped.
     */
    void shutdown() {
        running = false;

        // 关闭服务器Socket
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            // Ignored because we're going away anyway.
        }

        if (isInterrupted())
            interrupt();

        if (listener != null) {
            AppExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStopped();
                }
            });
        }
    }

    /**
     * Create a HttpService.
     *
     * @param httpParams       The connection parameters.
     * @param httpProcessor    The HTTP response interceptors.
     * @param handlerResolver  A management of the resolver can be retrieved by the request route behavior.
     *
     * @return {@link HttpService}.
     */
    private HttpService createService(HttpParams httpParams, HttpProcessor httpProcessor, HttpRequestHandlerResolver handlerResolver) {
        // The default reuse strategy keeps a connection open when the request and response allow
        // it, which is what lets ConnectionThread loop over several requests on one socket.
        HttpService httpService = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        httpService.setParams(httpParams);
        httpService.setHandlerResolver(handlerResolver);
        return httpService;
    }

    /**
     * Format the byte address for the standard address.
     *
     * @param address the byte array address.
     *
     * @return the standard address string, like 192.168.0.10.
     */
    public static String formatAddress(byte[] address) {
        // Needs at least four bytes; masking with 0xFF turns Java's signed bytes into 0 to 255, so
        // {-64, -88, 0, 10} gives 192.168.0.10.
        return (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." + (address[2] & 0xFF) + "." + (address[3] & 0xFF);
    }

    /**
     * Read by ConnectionThread before each request and by DefaultServer.isRunning.
     */
    boolean isRunning() {
        return running;
    }

}
