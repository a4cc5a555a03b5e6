/*
 * Answers requests from the embedded local HTTP server, either by streaming files from a "www"
 * tree under baseDir or by forwarding the request to a remote address with OkHttp. handle picks a
 * mode directory (dist, uex or prev) from LocalServerConfig and tries a direct file first. If
 * there is none, it walks an ordered chain of prefix and regex rules, and most branches end in
 * serveFileOrProxy, which picks serveLocalFile or resolveAndForward. resolveAndForward either
 * rewrites the URL to a configured address in local mode or applies LocalServerMap rules, and
 * forwardRequest copies method, body and headers out and the status, headers and body back. Local
 * files get hash-based ETags with 304 support, mp4 files get Range handling, and most failures
 * become a plain-text 404.
 */
package cn.alnora.course.study.localserver;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.alnora.andserver.RequestHandler;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.course.study.localserver.entity.LocalServerMap;
import cn.alnora.course.study.localserver.entity.LocalServerOpenid;
import cn.alnora.course.study.plugin.UCFooPlugin;
import cn.alnora.repository.manager.RepositoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * baseDir is fixed at construction, while loadMode and localServerMap are overwritten on each
 * request, so between calls they hold the values of the last handled request.
 */
public class LocalServerHandler implements RequestHandler {

    /**
     * Location of the content to serve.
     */
    private String baseDir;

    /**
     * In local mode, rewriteAndProxy answers this exact URL itself with sendAuthInfo instead of
     * forwarding it.
     */
    public static final String AUTH_USER_PATH = "/auth/api/user";

    /**
     * '/local/sdcard/v.mp4' becomes the absolute path '/sdcard/v.mp4', which is served only if it
     * lies in the H5 video download directory.
     */
    public static final String LOCAL_PREFIX = "/local/";
    /**
     * In handle, URLs under this prefix resolve against www without the mode directory, e.g.
     * '/cordova/a.js' becomes baseDir/www/cordova/a.js.
     */
    public static final String CORDOVA_PREFIX = "/cordova/";
    public static final String CORDOVA_RELATIVE_PREFIX = "cordova/";
    public static final String CORDOVA_JS = "cordova.js";
    /**
     * Matched with startsWith as plain text, not as a regex, so the trailing '?' matches a root
     * URL followed by a query string, such as '/_mobile/?id=3', which then gets the dist index
     * page.
     */
    public static final String MOBILE_DEFAULT_ROOT = "/_mobile_default/?";
    public static final String MOBILE_ROOT = "/_mobile/?";
    //index.html
    public static final String INDEX_HTML = "index.html";
    /**
     * Subdirectories of www chosen by load mode in handle: 0 selects /dist, 1 selects /uex and 2
     * selects /prev.
     */
    public static final String DIST_DIR = "/dist";
    public static final String UEX_DIR = "/uex";
    public static final String PREV_DIR = "/prev";
    public static final String LITE_DIR = "/lite";
    public static final String UTALK_DIR = "/utalk";
    public static final String INDEX_PATH = "/index.html";

    /**
     * The lookahead limits matches to /course/api/ followed by content, course, group or summary,
     * so '/course/api/group/7' matches and '/course/api/user' does not.
     */
    public static final String COURSE_API_PATTERN = "^/course/api/(?=content|course|group|summary).*";
    /**
     * The '.+' needs at least one character after the directory, and the bare directory URLs are
     * already caught by the index-page branch earlier in handle.
     */
    public static final String MOBILE_DEFAULT_PATTERN = "^/_mobile_default/.+";
    public static final String MOBILE_PATTERN = "^/_mobile/.+";

    public static final String MOBILE_DEFAULT_DIR = "/_mobile_default/";
    public static final String MOBILE_DIR = "/_mobile/";
    public static final String DIST_PREFIX = "/dist/";
    public static final String UEX_PREFIX = "/uex/";
    public static final String PREV_PREFIX = "/prev/";
    public static final String LITE_PREFIX = "/lite/";
    public static final String UTALK_PREFIX = "/utalk/";
    public static final String STYLE_DIR = "style/";

    /**
     * LITE and UTALK index pages live inside dist, so the lite and utalk fallbacks load
     * www/dist/lite/index.html and www/dist/utalk/index.html.
     */
    public static final String DIST_INDEX_PATH = "/dist/index.html";
    public static final String UEX_PREVIEW_PATH = "/uex/preview.html";
    public static final String LITE_INDEX_PATH = "/dist/lite/index.html";
    public static final String UTALK_INDEX_PATH = "/dist/utalk/index.html";

    public static final String PREVIEW_HTML = "preview.html";

    public static final String UEX_PATTERN = "^/uex/.+";

    /**
     * Tested only after UEX_PATTERN has matched and preview.html has been ruled out.
     */
    public static final String UEX_STYLE_PATTERN = "^/uex/.*/style/.*";

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "b";
    /**
     * Forwarding rules for remote requests
     */
    private LocalServerMap localServerMap;

    /**
     * Selects which of the two body-copying branches in forwardRequest runs. When true, text
     * bodies of at most 200 bytes are logged in full.
     */
    private boolean debugLogging = true;

    /**
     * Copied from LocalServerConfig at the start of each handle call. The values 0, 1 and 2 select
     * dist, uex and prev, and any other value leaves relativePath and relativePrefix null.
     */
    private int loadMode;

    /**
     * baseDir is the folder that holds 'www' and is only joined into path strings. Nothing here
     * checks that it exists.
     */
    public LocalServerHandler(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Runs only when LocalServerConfig reports local mode. The auth path is answered in place. The
     * '/lite/' and '/utalk/' texts are replaced by '/' wherever they occur, so '/lite/api/x'
     * forwards as '/api/x'. The path is then appended to the content API address in mode 0, or to
     * the ut address in any other mode.
     */
    private void rewriteAndProxy(HttpRequest request, HttpResponse response, HttpContext context, String url) throws IOException {

        LogUtils.debugWithTag(TAG, " check url config : " + url);

        if (url.equals(AUTH_USER_PATH)) {

            sendAuthInfo(response);
            return;
        }

        if (url.startsWith(LITE_PREFIX)) {

            url = url.replace(LITE_PREFIX, "/");
        }

        if (url.startsWith(UTALK_PREFIX)) {

            url = url.replace(UTALK_PREFIX, "/");
        }

        String fullUrl = LocalServerConfig.getInstance().getMode() == 0
                ?
                LocalServerConfig.getInstance().getContentApiAddress() + url
                :
                LocalServerConfig.getInstance().getUtAddress() + url;


        forwardRequest(request, response, context, fullUrl);
    }

    /**
     * Rebuilds the incoming request for OkHttp, runs it synchronously on the calling thread, and
     * copies status, headers and body into response. An IOException anywhere inside the try ends
     * in sendNotFound, so network errors reach the page as 404.
     */
    private void forwardRequest(HttpRequest request, HttpResponse response,
                                HttpContext context, String forwardUrl) {

        LogUtils.debugWithTag(TAG, " class type : " + request.getClass().getSimpleName());
        Header[] headers = request.getAllHeaders();
        String method = request.getRequestLine().getMethod();

        LogUtils.debugWithTag(TAG, "-----request'log------");
        LogUtils.debugWithTag(TAG, "method : " + method + " all headers length : " + headers.length);
        LogUtils.debugWithTag(TAG, "url : " + forwardUrl);

        // The client comes from the repository component on every call rather than being created
        // here.
        OkHttpClient okHttpClient = RepositoryManager.INSTANCE.obtainRepositoryComponent(AppContextHolder.getContext()).okHttpClient();

        //构造request对象
        Request.Builder builder = new Request.Builder().url(forwardUrl);
        try {

            // Every method except GET and HEAD gets a body. If entity text exists it is sent as
            // UTF-8 JSON, otherwise an empty body is sent, because OkHttp requires a body for
            // methods such as POST.
            if (!"GET".equals(method) && !"HEAD".equals(method)) {

                String postContent = "";
                // Only entity-enclosing requests carry a body; other request classes forward with
                // an empty one. EntityUtils.toString consumes the entity stream, so it cannot be
                // read again later.
                if (request instanceof BasicHttpEntityEnclosingRequest) {
                    HttpEntity httpEntity = ((BasicHttpEntityEnclosingRequest) request).getEntity();
                    postContent = EntityUtils.toString(httpEntity, "UTF-8");
                    LogUtils.debugWithTag(TAG, " entity content length : " + httpEntity.getContentLength());
                    LogUtils.debugWithTag(TAG, " entity content : " + postContent);
                    if (httpEntity.getContentType() != null) {
                        LogUtils.debugWithTag(TAG, " entity content : " + httpEntity.getContentType().getName() + "  --  " + httpEntity.getContentType().getValue());
                        LogUtils.debugWithTag(TAG, " entity content element : " + httpEntity.getContentType().getElements().length);
                    }
                }

                if (!TextUtils.isEmpty(postContent)) {
                    // The body is always labelled JSON UTF-8 whatever the incoming Content-Type
                    // was. That is why the header loop below skips Content-Type when a body
                    // exists, so the request does not carry two values.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postContent);
                    builder.method(method, requestBody);
                } else {
                    builder.method(method, RequestBody.create(null, new byte[0]));
                }

                for (int i = 0; i < headers.length; i++) {

                    Header header = headers[i];

                    LogUtils.debugWithTag(TAG, "request post -- name " + header.getName() + "  post value  " + header.getValue());

                    // Host is dropped so OkHttp derives it from forwardUrl. Accept-Encoding is
                    // dropped so OkHttp negotiates compression itself and returns a decoded body.
                    if ("Accept-Encoding".equalsIgnoreCase(header.getName()) || "Host".equalsIgnoreCase(header.getName())) {
                        continue;
                    }

                    if (!TextUtils.isEmpty(postContent)) {

                        if ("Content-Type".equalsIgnoreCase(header.getName())) {
                            continue;
                        }
                    }

                    builder.addHeader(header.getName(), header.getValue());
                }
            } else {
                // builder.get() sets the method to GET, so a HEAD request is also forwarded as
                // GET. Headers are filtered as above, except that Content-Type is kept.
                builder.get();

                for (int i = 0; i < headers.length; i++) {

                    Header header = headers[i];

                    LogUtils.debugWithTag(TAG, "request get -- name " + header.getName() + "  value  " + header.getValue());

                    if ("Accept-Encoding".equalsIgnoreCase(header.getName()) || "Host".equalsIgnoreCase(header.getName()))
                        continue;

                    builder.addHeader(header.getName(), header.getValue());
                }
            }

            //用构造端的请求得到call对象
            Call call = okHttpClient.newCall(builder.build());

            //用call同步执行
            Response result = call.execute();

            LogUtils.debugWithTag(TAG, "-----response'log-----");
            Response mResponse = result.newBuilder().build();
            ResponseBody body = mResponse.body();
            int code = mResponse.code();
            LogUtils.debugWithTag(TAG, "url : " + mResponse.request().url());
            LogUtils.debugWithTag(TAG, "code : " + mResponse.code());
            LogUtils.debugWithTag(TAG, "protocol : " + mResponse.protocol());

            // headers2.get(name) returns the last value for a name, so a repeated response header
            // is copied with a single value.
            Headers headers2 = mResponse.headers();
            //循环遍历打印并复制响应headers
            for (String name : headers2.names()) {

                String value = headers2.get(name);
                String responseName = name;

                LogUtils.debugWithTag(TAG, "response -- name " + name + "  value  " + value);

                if ("Accept-Encoding".equalsIgnoreCase(responseName)) {
                    continue;
                }

                //分块
                if ("Transfer-Encoding".equalsIgnoreCase(responseName)) {
                    continue;
                }

                if ("Content-Length".equalsIgnoreCase(responseName)) {
                    continue;
                }

                response.setHeader(responseName, value);
            }

            if (!TextUtils.isEmpty(mResponse.message())) {
                LogUtils.debugWithTag(TAG, "message : " + mResponse.message());
            }

            // bytes() buffers the whole body in memory. Text-like bodies of up to 200 bytes are
            // logged as a string and all others only by length, e.g. a 150-byte application/json
            // body is logged in full and a 5000-byte one is logged as 5000.
            if (debugLogging) {

                MediaType mimeType = body.contentType();

                String contentType = (mimeType == null ? "" : mimeType.toString());
                LogUtils.debugWithTag(TAG, "responseBody's contentType : " + contentType);


                byte[] content = body.bytes();

                LogUtils.debugWithTag(TAG, "responseBody's content sss: " + (content.length > 200 || mimeType == null || !isTextType(mimeType) ? content.length : new String(content, "UTF-8")));

                if (!TextUtils.isEmpty(contentType)) {

                    // Set from the body's media type, which overwrites any Content-Type already
                    // copied by the header loop.
                    response.setHeader("Content-Type", contentType);
                }

                response.setStatusCode(code);

                response.setEntity(new ByteArrayEntity(content));

            } else {

                // Copies status, Content-Type and body the same way but does not log the body
                // content.
                LogUtils.debugWithTag(TAG, "responseBody's contentType : " + body.contentType().toString());
                byte[] content = body.bytes();

                response.setStatusCode(code);
                if (body.contentType() != null) {

                    response.setHeader("Content-Type", body.contentType().toString());
                }
                response.setEntity(new ByteArrayEntity(content));

            }

        } catch (IOException e) {
            // Only IOException is caught here. This covers connect and read failures and errors
            // while decoding the incoming entity.
            LogUtils.debugWithTag(TAG, " error : " + e.getMessage());

            sendNotFound(response);
        }
    }

    /**
     * Whatever is set here is replaced by LocalServerConfig's current map at the start of each
     * resolveAndForward call.
     */
    public void setLocalServerMap(LocalServerMap localServerMap) {
        this.localServerMap = localServerMap;
    }

    /**
     * url is the raw request URI, including any query string. A direct file under www plus the
     * mode directory wins first. Otherwise the branches below are tested in order and the first
     * match handles the request, so moving a branch changes routing, e.g. '/lite/...' must stay
     * ahead of the generic patterns.
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response,
                       HttpContext context) throws HttpException, IOException {

        String url = request.getRequestLine().getUri();

        LogUtils.debugWithTag(TAG, "  handle url : " + url);

        loadMode = LocalServerConfig.getInstance().getMode();

        LogUtils.debugWithTag(TAG, "  load mode : " + loadMode);

        String relativePath = null;
        String relativePrefix = null;

        // With mode 0, the URL '/js/a.js' is looked up at baseDir/www/dist/js/a.js.
        if (loadMode == 0) {
            relativePrefix = DIST_PREFIX;
            relativePath = DIST_DIR;
        } else if (loadMode == 1) {
            relativePrefix = UEX_PREFIX;
            relativePath = UEX_DIR;
        } else if (loadMode == 2) {
            relativePrefix = PREV_PREFIX;
            relativePath = PREV_DIR;
        }
        //判断本地文件是否存在
        String wwwDir = baseDir + File.separator + "www";
        String filePath = baseDir + File.separator + "www" + relativePath + url;
        File file = new File(filePath);
        // isInsideDir compares canonical paths, so a URL whose '..' segments lead outside www
        // skips this branch and falls into the chain below.
        if (file.exists() && !file.isDirectory() && isInsideDir(filePath, wwwDir)) {
            LogUtils.debugWithTag(TAG, " dist file local : " + filePath);
            serveFileOrProxy(new File(filePath), url, filePath, request, response, context);
        } else {
            // The lite and utalk branches serve one index page for any path under their prefix
            // that has no file. INDEX_PATH is passed as the URL, so a forwarded fallback requests
            // '/index.html'.
            if (url.startsWith(LITE_PREFIX)) {
                //判断lite index.html
                String indexPath = baseDir + File.separator + "www" + LITE_INDEX_PATH;
                serveFileOrProxy(new File(indexPath), INDEX_PATH, indexPath, request, response, context);
            } else if (url.startsWith(UTALK_PREFIX)) {
                String indexPath = baseDir + File.separator + "www" + UTALK_INDEX_PATH;
                serveFileOrProxy(new File(indexPath), INDEX_PATH, indexPath, request, response, context);
            } else if (url.startsWith(MOBILE_DEFAULT_ROOT) || url.startsWith(MOBILE_ROOT) ||
                    url.equals(MOBILE_DEFAULT_DIR) || url.equals(MOBILE_DIR)) {//dist index.html
                String indexPath = baseDir + File.separator + "www" + DIST_INDEX_PATH;
                serveFileOrProxy(new File(indexPath), INDEX_PATH, indexPath, request, response, context);
            } else if (url.startsWith(CORDOVA_PREFIX)) {
                filePath = baseDir + File.separator + "www" + url;
                LogUtils.debugWithTag(TAG, " dist file cordova local : " + filePath);
                if (isInsideDir(filePath, wwwDir)) {
                    serveLocalFile(filePath, request, response);
                } else {
                    sendNotFound(response);
                }
            } else if (RegexUtils.isMatch(MOBILE_DEFAULT_PATTERN, url)) {
                String mUrl = MOBILE_DEFAULT_DIR;
                filePath = baseDir + File.separator + "www" + url.replace(mUrl, relativePrefix);
                File realFile = new File(filePath);
                LogUtils.debugWithTag(TAG, " dist file js local : " + filePath);
                if (isInsideDir(filePath, wwwDir)) {
                    serveFileOrProxy(realFile, url, filePath, request, response, context);
                } else {
                    sendNotFound(response);
                }
            } else if (RegexUtils.isMatch(MOBILE_PATTERN, url)) {
                String mUrl = MOBILE_DIR;
                filePath = baseDir + File.separator + "www" + url.replace(mUrl, relativePrefix);
                File realFile = new File(filePath);
                LogUtils.debugWithTag(TAG, " dist file js local : " + filePath);
                if (isInsideDir(filePath, wwwDir)) {
                    serveFileOrProxy(realFile, url, filePath, request, response, context);
                } else {
                    sendNotFound(response);
                }
            } else if (RegexUtils.isMatch(UEX_PATTERN, url)) {
                if (url.endsWith(PREVIEW_HTML)) {//uex preview.html

                    filePath = baseDir + File.separator + "www" + UEX_PREVIEW_PATH;
                    serveLocalFile(filePath, request, response);
                } else if (RegexUtils.isMatch(UEX_STYLE_PATTERN, url)) {
                    //uex style js
                    File uexResFile = new File(url);
                    filePath = baseDir + File.separator + "www" + relativePrefix + STYLE_DIR + uexResFile
                            .getName();
                    File realFile = new File(filePath);
                    LogUtils.debugWithTag(TAG, " uex style file js local : " + filePath);
                    serveFileOrProxy(realFile, url, filePath, request, response, context);
                } else {//uex other js
                    File uexResFile = new File(url);
                    filePath = baseDir + File.separator + "www" + relativePrefix + uexResFile.getName();
                    File realFile = new File(filePath);
                    LogUtils.debugWithTag(TAG, " uex file js local : " + filePath);
                    serveFileOrProxy(realFile, url, filePath, request, response, context);
                }
            } else if (url.startsWith(LOCAL_PREFIX)) {//local resource

                // The remaining path is treated as absolute and must lie in the directory
                // FileUtils.getDirPath returns for UCFooPlugin.DOWNLOAD_VIDEO_DIR_H5, otherwise
                // the response is 404.
                String uFilePath = url.replace(LOCAL_PREFIX, "/");
                LogUtils.debugWithTag(TAG, " local file local : " + uFilePath);
                if (isInsideDir(uFilePath, FileUtils.getDirPath(UCFooPlugin.DOWNLOAD_VIDEO_DIR_H5))) {
                    serveLocalFile(uFilePath, request, response);
                } else {
                    sendNotFound(response);
                }
            } else if (url.startsWith(CORDOVA_PREFIX)) {//cordova resource

                // Resolves against baseDir/cordova/ rather than www and accepts any path inside
                // baseDir.
                String uFilePath = baseDir + File.separator + url.replace(CORDOVA_PREFIX, CORDOVA_RELATIVE_PREFIX);
                LogUtils.debugWithTag(TAG, "  cordova  file path : " + uFilePath);
                if (isInsideDir(uFilePath, baseDir)) {
                    serveLocalFile(uFilePath, request, response);
                } else {
                    sendNotFound(response);
                }
            } else if (RegexUtils.isMatch(COURSE_API_PATTERN, url)) {//course api data

                //解析本地资源
                String uFilePath = resolveResourcePath(url);
                LogUtils.debugWithTag(TAG, " resource path : " + uFilePath);
                if (TextUtils.isEmpty(uFilePath)) {
                    //采取远程请求
                    resolveAndForward(request, response, context, url);
                } else {
                    //采取本地读取
                    serveLocalFile(uFilePath, request, response);
                }
            } else {//other server

                // Any URL that no branch above matched is resolved through the forwarding rules.
                resolveAndForward(request, response, context, url);
            }
        }
    }

    /**
     * Strips any query string, canonicalizes both paths (resolving '..' and symlinks), and accepts
     * the directory itself or anything below it. A separator is appended before startsWith, so
     * '/data/www2/x' is not taken to be inside '/data/www'. An IOException during canonicalization
     * counts as outside.
     */
    private static boolean isInsideDir(String filePath, String dir) {
        try {
            int queryPos = filePath.indexOf('?');
            String path = queryPos >= 0 ? filePath.substring(0, queryPos) : filePath;
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void serveFileOrProxy(File realFile, String url, String filePath,
                                  HttpRequest request, HttpResponse response,
                                  HttpContext context) throws IOException {

        // The file is read from disk only when it exists and LocalServerConfig is not in local
        // mode. In local mode even existing files are forwarded, so remote content replaces the
        // packaged copy.
        if (realFile.exists() && !(LocalServerConfig.getInstance().isLocal())) {

            serveLocalFile(filePath, request, response);
        } else {

            resolveAndForward(request, response, context, url);
        }
    }

    /**
     * In local mode, rewriteAndProxy builds the remote address from config. Otherwise the current
     * LocalServerMap decides, in this order: the auth URL gets user info, then the first matching
     * map rule, then the root rule. With no map, no root or no match, the response is 404.
     */
    private void resolveAndForward(HttpRequest request, HttpResponse response,
                                   HttpContext context, String url) throws IOException {

        localServerMap = LocalServerConfig.getInstance().getCurrentMap();
        if (LocalServerConfig.getInstance().isLocal()) {

            //远程请求地址重写
            rewriteAndProxy(request, response, context, url);

        } else {
            if (localServerMap != null) {

                //判断用户服务

                if (url.equals(localServerMap.auth)) {

                    sendAuthInfo(response);
                    return;
                }

                //判断规则数据
                String newUrl = matchUrlMap(localServerMap.map, url);
                if (!TextUtils.isEmpty(newUrl)) {//规则map
                    //远程请求
                    forwardRequest(request, response, context, newUrl);

                } else {//非规则

                    if (localServerMap.root != null) {
                        //判断重定向规则
                        String rules = localServerMap.root.from;
                        if (rules.indexOf("*") > 0) {
                            rules = rules.replace("*", ".*");
                        }
                        // Pattern.matches needs the whole URL to match. The replacement prefix is
                        // the rule with '.*' removed, e.g. '/app/', and replaceFirst treats that
                        // prefix as a regex.
                        if (Pattern.matches(rules, url)) {//uri匹配规则数据

                            String regex = rules.replace(".*", "");

                            // A target ending in '/_mobile/' has that text replaced by '/'. The
                            // change is written back into the shared map object, so later requests
                            // see the stripped value.
                            if (localServerMap.root.to.endsWith(MOBILE_DIR)) {

                                localServerMap.root.to = localServerMap.root.to.replace(MOBILE_DIR, "/");
                            }

                            forwardRequest(request, response, context, url.replaceFirst(regex, localServerMap.root.to));
                        } else {//not found url
                            sendNotFound(response);
                        }
                    } else {//not found url

                        sendNotFound(response);
                    }
                }
            } else {//not found url

                sendNotFound(response);
            }
        }
    }

    //始终返回空路径，课程接口改走远程请求
    @Deprecated
    private String resolveResourcePath(String url) {

        String filePath = "";
        return filePath;
    }

    /**
     * Every '/course/api/course...' URL maps to 'course.json'. Other URLs are split on '/', and
     * the leading slash yields an empty first element, so '/course/api/G1/res/S2' gives elements 3
     * and 5, 'G1' and 'S2', and the name 'G1_S2.json'. Fewer than six elements returns ''.
     */
    private String courseCacheFileName(String url) {

        String cFileName;
        if (url.startsWith("/course/api/course")) {//course json

            cFileName = "course.json";
        } else {

            String[] values = url.split("/");
            if (values.length < 6) {
                return "";
            }
            String groupId = values[3];
            String srcId = values[5];
            cFileName = groupId + "_" + srcId + ".json";
        }
        return cFileName;
    }

    /**
     * Fills a LocalServerOpenid from the logged-in user in UserSession plus config values and
     * writes it as a Gson JSON body. No status code is set here.
     */
    private void sendAuthInfo(HttpResponse response) throws IOException {

        LogUtils.debugWithTag(TAG, " send auth info ");

        UserInfo userInfo = UserSession.getUserInfo();

        LocalServerOpenid openid = new LocalServerOpenid();

        openid.open_id = (userInfo.ssoId);
        openid.user_id = (userInfo.id);
        openid.user_school_id = (userInfo.schId);
        openid.user_name = (userInfo.name);
        openid.user_avatar = (userInfo.img);
        openid.user_num = (userInfo.code);
        openid.ticket = (userInfo.ticket);
        openid.record_mode = (AppConfigManager.getInstance().getTencentSoeWeight());
        openid.class_id = (LocalServerConfig.getInstance().getClientId());
        openid.task_type = (LocalServerConfig.getInstance().getSourceIndex());

        response.setHeader("Content-Type", "application/json");

        String json = new com.google.gson.Gson().toJson(openid);
        response.setEntity(new StringEntity(json, "UTF-8"));
    }

    /**
     * Drops the query string and returns 404 for an empty or missing path. Otherwise it serves the
     * file with an ETag that is the hex hashCode of absolute path plus lastModified plus length,
     * so the tag changes when the file is rewritten or resized.
     */
    private void serveLocalFile(String uFilePath, HttpRequest request, HttpResponse response) throws IOException {

        if (uFilePath.contains("?")) {
            uFilePath = uFilePath.split("\\?")[0];
        }
        File file = new File(uFilePath);

        LogUtils.verboseWithTag(TAG, " response file path : " + uFilePath);
        if (TextUtils.isEmpty(uFilePath) || !file.exists()) {

            sendNotFound(response);
        } else {

            String eTag = Integer.toHexString((file.getAbsolutePath()
                    + file.lastModified() + file.length()).hashCode());
            LogUtils.verboseWithTag(TAG, " last modified : " + file.lastModified());
            LogUtils.verboseWithTag(TAG, " etag : " + eTag);

            boolean fileNoModified = false;
            Header[] ifNoneMatch = request.getHeaders("if-none-match");
            Header ifNoneMatchHeader = null;
            // Only the first If-None-Match header is checked, and it is compared as one whole
            // string. A value equal to the tag or '*' gives 304 with an empty body; a list of
            // several tags does not match.
            if (ifNoneMatch.length > 0) {

                ifNoneMatchHeader = ifNoneMatch[0];
            }

            if (ifNoneMatchHeader != null &&
                    ("*".equals(ifNoneMatchHeader.getValue())
                            || ifNoneMatchHeader.getValue().equals(eTag))) {

                fileNoModified = true;
            }

            if (fileNoModified) {
                LogUtils.verboseWithTag(TAG, " file no modified : " + file.getName());
                response.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
                response.setEntity(new StringEntity("", "UTF-8"));
            } else {

                // js, json and m4a have fixed types here. Other extensions go to the platform
                // MimeTypeMap, with application/octet-stream used when it knows none, e.g. 'a.png'
                // gets image/png.
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mimeType;
                if (!TextUtils.isEmpty(extension) && "js".equals(extension)) {

                    mimeType = "application/javascript";
                } else if (!TextUtils.isEmpty(extension) && "json".equals(extension)) {
                    mimeType = "application/json; charset=utf-8";
                } else if (!TextUtils.isEmpty(extension) && "m4a".equals(extension)) {

                    mimeType = "audio/x-mpeg";
                } else {
                    mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension);
                    if (TextUtils.isEmpty(mimeType))
                        mimeType = "application/octet-stream";
                }

                LogUtils.verboseWithTag(TAG, " response mimeType : " + mimeType + " extension : " + extension);

                // Only video/mp4 takes the Range-aware path; every other type returns the whole
                // file with 200 and the ETag.
                if (!"video/mp4".equalsIgnoreCase(mimeType)) {

                    LogUtils.verboseWithTag(TAG, " response is no mp4 ");
                    response.setStatusCode(HttpStatus.SC_OK);
                    response.setHeader("ETag", eTag);
                    response.setEntity(new FileEntity(file, mimeType));
                } else {

                    sendVideoResponse(request, response, file, eTag, mimeType);
                }
            }
        }
    }

    /**
     * Handles one 'bytes=start-end' range. Without a Range header the whole file goes out with
     * 200. With one, the stream is skipped to start and sent as 206 with Content-Range, and the
     * entity length is what fis.available() reports after the skip, so the end value appears only
     * in Content-Range.
     */
    private void sendVideoResponse(HttpRequest request, HttpResponse response,
                                   File file, String eTag, String mimeType) {

        LogUtils.debugWithTag(TAG, " send video response");

        long startFrom = 0;
        long endAt = -1;

        long fileLen = file.length();
        Header range = request.getFirstHeader("Range");
        String rangeValue = range == null ? null : range.getValue();
        LogUtils.debugWithTag(TAG, " request header range : " + rangeValue);
        if (rangeValue != null) {
            if (rangeValue.startsWith("bytes=")) {
                rangeValue = rangeValue.substring("bytes=".length());
                // dashPos > 0 requires a start value, so 'bytes=-500' keeps startFrom 0. For the
                // open range 'bytes=100-', startFrom is set to 100 before parsing the empty end
                // throws, so endAt stays -1.
                int dashPos = rangeValue.indexOf('-');

                if (dashPos > 0) {
                    try {
                        startFrom = Long.parseLong(rangeValue.substring(0, dashPos));
                        endAt = Long.parseLong(rangeValue.substring(dashPos + 1));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        if (TextUtils.isEmpty(rangeValue)) {
            LogUtils.verboseWithTag(TAG, " response is empty range ");
            response.setStatusCode(HttpStatus.SC_OK);
            response.setHeader("ETag", eTag);

            response.setEntity(new FileEntity(file, mimeType));
        } else {

            // An endAt of -1, 0 or 1 becomes the last byte index, e.g. fileLen 1000 and
            // 'bytes=100-' give 'bytes 100-999/1000'.
            if (endAt <= 1) {//无效范围更改

                endAt = fileLen - 1;
            }

            try {

                // fis is not closed here; it passes to the InputStreamEntity, which reads it when
                // the response is written.
                FileInputStream fis = new FileInputStream(file);
                fis.skip(startFrom);

                response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
                response.setHeader("Accept-Ranges", "bytes");
                response.setHeader("Content-Range", "bytes "
                        + startFrom + "-" + endAt + "/" + fileLen);
                response.setHeader("ETag", eTag);

                int responseSize = fis.available();
                LogUtils.debugWithTag(TAG, " available  : " + responseSize
                        + " startFrom : " + startFrom + " endAt : "
                        + endAt + " fileLen : " + fileLen);
                InputStreamEntity body = new InputStreamEntity(fis, responseSize);
                body.setContentType("video/mp4");

                response.setEntity(body);
            } catch (IOException e) {
                // A failure opening or skipping the file turns into a 404 response.
                e.printStackTrace();
                LogUtils.debugWithTag(TAG, e.getMessage());
                sendNotFound(response);
            }
        }
    }


    public static String matchUrlMap(List<LocalServerMap.Map> mapArray, String url) {
        if (mapArray != null && mapArray.size() > 0) {

            for (int i = 0; i < mapArray.size(); i++) {

                LocalServerMap.Map entry = mapArray.get(i);
                String rules = entry.from;
                if (rules.indexOf("*") > 0) {
                    rules = rules.replace("*", ".*");
                }
                if (Pattern.matches(rules, url)) {

                    String regex = rules.replace(".*", "");
                    String newUrl = url.replaceFirst(regex, entry.to);
                    LogUtils.debugWithTag(TAG, "  new  url " + newUrl);

                    return newUrl;
                }
            }
        }
        return null;
    }

    /**
     * Counts as text when the main type is 'text' or the subtype is json, xml, html or
     * webviewhtml, so application/json qualifies and image/png does not. It only decides whether
     * forwardRequest logs the body.
     */
    private boolean isTextType(MediaType contentType) {
        return (contentType.type() != null && contentType.type().equals("text"))
                || (contentType.subtype() != null &&
                (contentType.subtype().equals("json")
                        || contentType.subtype().equals("xml")
                        || contentType.subtype().equals("html")
                        || contentType.subtype().equals("webviewhtml")));
    }

    /**
     * Wraps sendErrorResponse and prints its checked exceptions instead of rethrowing them, so
     * branches that do not declare HttpException can call it.
     */
    protected void sendNotFound(HttpResponse response) {
        try {
            sendErrorResponse(response, "The requested resource does not exist.");
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets 404 and a UTF-8 text body with msg. Headers already set on response, such as those
     * copied from a remote reply, are left in place.
     */
    protected void sendErrorResponse(HttpResponse response, String msg) throws HttpException, IOException {
        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        response.setEntity(new StringEntity(msg, "UTF-8"));
    }
}
