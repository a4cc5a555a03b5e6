/*
 * Acts out what the script of the on-screen page would do, because Robolectric's WebView runs none
 * of it. act finds the first visible WebView under the window and chooses a path by the shape of
 * the request: a GET resolved against the last loaded URL, a call on an interface registered on
 * the WebView, or a Cordova exec. The Cordova path first opens the bridge with gap_init from the
 * page's origin and stores the returned secret for that WebView. poll reuses that stored secret to
 * drain queued plugin messages, so it prints nothing until act has opened the bridge for the
 * WebView. Every script step runs through offMain, which keeps the phone clock moving while
 * another thread waits on the app.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the page in the WebView on screen does through its script, which Robolectric's WebView
 * doesn't run: a request of its own to its server, or a call of the app's Cordova bridge as the
 * page's cordova.js makes it (the bridge opened with "gap_init" from the page's origin, then exec
 * on the bridge's JavaScript interface), or a call of an interface the app added to the WebView.
 * What comes back is printed, as the page would receive it.
 */
final class Page {
    /**
     * A running count that makes each Cordova callbackId unique across all pages; it only grows,
     * so a service X called twice gets X1, then X2.
     */
    private static int callbacks;
    /** The bridge secret each page got when it opened the bridge. */
    private static final Map<WebView, Integer> secrets = new WeakHashMap<>();

    private Page() {
    }

    /**
     * {@code GET <path>} (relative to the page), {@code <Interface>.<method>=<JSON arguments>} for an
     * interface the app added to the WebView, or else {@code <Service>.<action>=<JSON arguments>}.
     */
    static void act(View window, String what) throws Exception {
        // Only the first WebView in view order counts, and with none the step cannot be acted at
        // all.
        WebView web = webView(window);
        if (web == null) {
            throw new IllegalStateException("no page on the screen");
        }
        // The last URL the app asked to load serves both as the base for relative paths and as the
        // origin shown to the bridge.
        String page = shadowOf(web).getLastLoadedUrl();
        if (what.startsWith("GET ")) {
            URL url = new URL(new URL(page), what.substring(4).trim());
            System.out.println("  page GET " + url + ": " + offMain(() -> get(url)));
            return;
        }
        // Splits on the first '=' only, since JSON arguments may contain '='; the name is then cut
        // at its last dot, so "A.b.c=[1]" names interface "A.b" and method "c".
        String[] call = what.split("=", 2);
        int dot = call[0].lastIndexOf('.');
        Object object = shadowOf(web).getJavascriptInterface(call[0].substring(0, dot));
        // An interface the app registered under that name wins over a Cordova service of the same
        // name.
        if (object != null) {
            // Missing arguments count as an empty array, so only a method without parameters
            // matches; a null result prints as an empty string.
            JSONArray args = new JSONArray(call.length > 1 ? call[1] : "[]");
            System.out.println("  page " + call[0] + ": " + offMain(() -> Objects.toString(invoke(object, call[0].substring(dot + 1), args), "")));
            return;
        }
        // Otherwise the call goes through Cordova: the ExposedJsApi registered as _cordovaNative
        // holds the CordovaBridge in its private field bridge, read here by reflection.
        ExposedJsApi api = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        CordovaBridge bridge = ReflectionHelpers.getField(api, "bridge");
        Uri origin = Uri.parse(page);
        String secret = bridge.promptOnJsPrompt(origin.getScheme() + "://" + origin.getAuthority(), "", "gap_init:0");
        if (secret == null || secret.isEmpty()) {
            throw new IllegalStateException("the app's bridge refuses the page " + page);
        }
        // The bridge is opened again on every call, and the latest secret replaces the earlier
        // one, which poll then uses.
        secrets.put(web, Integer.parseInt(secret));
        String callbackId = call[0].substring(0, dot) + (++callbacks);
        // The messages exec returns are what the bridge has queued for the page by then; null
        // prints as nothing.
        String messages = offMain(() -> api.exec(secrets.get(web), call[0].substring(0, dot), call[0].substring(dot + 1),
                callbackId, call.length > 1 ? call[1] : "[]"));
        System.out.println("  page " + callbackId + " " + call[0] + ": " + (messages == null ? "" : messages));
    }

    /**
     * Calls the method the app exposed on an interface it added to the WebView, as the page's
     * {@code window.<Interface>.<method>(...)} does on the WebView's own thread: a method marked
     * {@code @JavascriptInterface}, its arguments converted to its parameter types.
     */
    private static Object invoke(Object object, String name, JSONArray args) throws Exception {
        // Takes the first public method, in getMethods order, whose name, @JavascriptInterface
        // mark and parameter count fit; overloads with the same count are not told apart by their
        // types.
        for (Method method : object.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class) && types.length == args.length()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // A String parameter takes JSON null as null; boolean, int and long use the
                    // JSONArray getters, which throw on values they can't convert; every other
                    // parameter type is passed a boxed double.
                    values[i] = types[i] == String.class ? (args.isNull(i) ? null : args.getString(i))
                            : types[i] == boolean.class ? args.getBoolean(i)
                            : types[i] == int.class ? args.getInt(i)
                            : types[i] == long.class ? args.getLong(i) : (Object) args.getDouble(i);
                }
                return method.invoke(object, values);
            }
        }
        // A missing method stops the step with an error rather than giving the page undefined.
        throw new IllegalArgumentException("the page's " + object.getClass().getSimpleName() + " has no method " + name + " for " + args);
    }

    /** Polls the bridge, as the page's cordova.js does, for what the app has sent the page since (later plugin results). */
    static void poll(View window) throws Exception {
        WebView web = webView(window);
        // Without a stored secret, no bridge was opened for this WebView, so there is nothing to
        // poll.
        if (web != null && secrets.containsKey(web)) {
            String messages = ((ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative")).retrieveJsMessages(secrets.get(web), false);
            if (messages != null && !messages.isEmpty()) {
                System.out.println("  page received: " + messages);
            }
        }
    }

    /** Runs what the page's script does on a thread of its own (as the WebView's), while the app's main thread goes on. */
    private static String offMain(Callable<String> script) throws Exception {
        // supplyAsync runs the script on the common fork-join pool; checked exceptions are wrapped
        // in CompletionException, so get below rethrows them as an ExecutionException carrying the
        // original cause.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return script.call();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
        // The main thread must not simply block, because the script often waits for work the app
        // posts to the main looper: each round moves the phone clock 50 ms and runs what is due,
        // then sleeps 20 ms of real time.
        while (!answer.isDone()) {
            PhoneClock.pass(50);
            Thread.sleep(20);
        }
        return answer.get();
    }

    /**
     * For status 400 and up the body comes from the error stream; the result is "<status> <body>"
     * with the body cut to 600 characters plus an ellipsis, and any failure is returned as
     * "failed: <exception>" instead of being thrown.
     */
    private static String get(URL url) {
        try {
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return http.getResponseCode() + " " + (body.length() > 600 ? body.substring(0, 600) + "…" : body);
            }
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    /**
     * Uses the same depth-first walk as Touches, so a WebView that is hidden, or inside a hidden
     * parent, is never found.
     */
    private static WebView webView(View window) {
        List<View> found = new ArrayList<>();
        Touches.collect(window, v -> v instanceof WebView, found);
        return found.isEmpty() ? null : (WebView) found.get(0);
    }
}
