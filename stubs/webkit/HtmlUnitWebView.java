/*
 * Stand-in for the WebView's browser engine: a Robolectric shadow of android.webkit.WebView that
 * loads pages and runs their JavaScript in HtmlUnit. It does what the app relies on in Android's
 * WebView: loadUrl returns at once and onPageFinished is posted once per top-level navigation,
 * javascript: URLs are cleaned, percent-decoded and run on the current page, the "android" object
 * calls the @JavascriptInterface methods, script errors and console lines reach
 * WebChromeClient.onConsoleMessage, failed loads reach onReceivedError, and one cookie store serves
 * every WebView (mirrored into CookieManager), kept where Android keeps it, in the app's data folder.
 */
package webkit;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.htmlunit.BrowserVersion;
import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.ScriptException;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebConsole;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.WebWindowEvent;
import org.htmlunit.WebWindowListener;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptErrorListener;
import org.htmlunit.util.NameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HtmlUnitWebView extends ShadowWebView {

    private static final List<WebClient> CLIENTS = new ArrayList<>();

    @RealObject private WebView realView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebClient client;
    private Object bridge;
    private String bridgeName;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            final String code = percentDecode(url.substring("javascript:".length()).replaceAll("[\t\n\r]", ""));
            main.post(() -> runScript(code));
        } else {
            main.post(() -> navigate(url));
        }
    }

    @Implementation
    protected String getUrl() {
        Page page = client == null ? null : client.getCurrentWindow().getEnclosedPage();
        return page == null ? null : page.getUrl().toString();
    }

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        // Only one interface is kept: a second call replaces the first object and name, whereas
        // Android's WebView keeps a separate object under each name.
        bridge = object;
        bridgeName = name;
    }

    /** Ends the session as a restart of the app does: cookies without an expiry are dropped. */
    public static void endSession() {
        List<String[]> jar = loadCookies();
        jar.removeIf(c -> c[4].equals("-1"));
        saveCookies(jar);
    }

    @Resetter
    public static void reset() {
        ShadowWebView.reset();
        for (WebClient c : CLIENTS) {
            c.close();
        }
        CLIENTS.clear();
    }

    private void navigate(String url) {
        try {
            browser().getPage(browser().getCurrentWindow(), new WebRequest(new URL(url)));
        } catch (Exception e) {
            WebViewClient c = getWebViewClient();
            if (c != null) {
                // Every failed load, whatever its cause, is reported as ERROR_CONNECT with the
                // exception text, while Android's WebView picks a code by cause, such as
                // ERROR_HOST_LOOKUP or ERROR_TIMEOUT.
                c.onReceivedError(realView, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
            }
        }
    }

    private void runScript(String code) {
        Page page = browser().getCurrentWindow().getEnclosedPage();
        if (page instanceof HtmlPage) {
            ((HtmlPage) page).executeJavaScript(code);
        }
    }

    private WebClient browser() {
        if (client == null) {
            client = new WebClient(BrowserVersion.CHROME) {
                @Override
                public void initialize(WebWindow window, Page page) {
                    super.initialize(window, page);
                    if (bridge != null && page instanceof HtmlPage && window.getScriptableObject() != null) {
                        ScriptableObject scope = (ScriptableObject) window.getScriptableObject();
                        scope.put(bridgeName, scope, bridgeObject(scope));
                    }
                }
            };
            // CSS and image loading are off, so scripts here see no stylesheet styles or image
            // sizes, unlike in Android's WebView, which applies and loads both.
            client.getOptions().setCssEnabled(false);
            client.getOptions().setDownloadImages(false);
            client.getOptions().setThrowExceptionOnScriptError(false);
            // HTTP error statuses load as ordinary pages, and onReceivedHttpError, which Android's
            // WebView calls for them, is never invoked by this stub.
            client.getOptions().setThrowExceptionOnFailingStatusCode(false);
            client.getOptions().setPrintContentOnFailingStatusCode(false);
            client.setWebConnection(new Connection());
            client.setJavaScriptErrorListener(new Errors());
            client.getWebConsole().setLogger(new Console());
            client.addWebWindowListener(new WebWindowListener() {
                @Override
                public void webWindowOpened(WebWindowEvent event) {
                }

                @Override
                public void webWindowContentChanged(WebWindowEvent event) {
                    if (event.getWebWindow() == client.getCurrentWindow() && event.getNewPage() != null) {
                        final String url = event.getNewPage().getUrl().toString();
                        main.post(() -> {
                            WebViewClient c = getWebViewClient();
                            if (c != null) {
                                // onPageStarted is never called here, unlike Android's WebView,
                                // which calls it before onPageFinished for each navigation.
                                c.onPageFinished(realView, url);
                            }
                        });
                    }
                }

                @Override
                public void webWindowClosed(WebWindowEvent event) {
                }
            });
            CLIENTS.add(client);
        }
        return client;
    }

    /** The page's "android" object: one function per @JavascriptInterface method. */
    private Scriptable bridgeObject(ScriptableObject scope) {
        NativeObject object = new NativeObject();
        object.setParentScope(scope);
        object.setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (final Method method : bridge.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            BaseFunction function = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                    Object[] javaArgs = new Object[method.getParameterCount()];
                    for (int i = 0; i < javaArgs.length; i++) {
                        Object arg = i < args.length ? args[i] : Undefined.instance;
                        Class<?> type = method.getParameterTypes()[i];
                        if (type == int.class) {
                            javaArgs[i] = (int) Context.toNumber(arg);
                        } else if (type == boolean.class) {
                            javaArgs[i] = Context.toBoolean(arg);
                        } else {
                            javaArgs[i] = Undefined.isUndefined(arg) ? null : Context.toString(arg);
                        }
                    }
                    try {
                        Object result = method.invoke(bridge, javaArgs);
                        return result == null ? Undefined.instance : result;
                    } catch (InvocationTargetException e) {
                        throw Context.reportRuntimeError("Java exception was raised during method invocation: " + e.getCause());
                    } catch (IllegalAccessException e) {
                        throw Context.reportRuntimeError(String.valueOf(e));
                    }
                }
            };
            function.setParentScope(scope);
            function.setPrototype(ScriptableObject.getFunctionPrototype(scope));
            object.put(method.getName(), object, function);
        }
        return object;
    }

    private void console(String message, ConsoleMessage.MessageLevel level) {
        // The line number is always 0 and the source is the page URL, unlike Android, where a
        // ConsoleMessage carries the script's own source and line.
        final ConsoleMessage consoleMessage = new ConsoleMessage(message, getUrl(), 0, level);
        main.post(() -> {
            WebChromeClient c = getWebChromeClient();
            if (c != null) {
                c.onConsoleMessage(consoleMessage);
            }
        });
    }

    /** Chromium decodes %XX escapes of a javascript: URL as UTF-8 and keeps anything else. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private class Errors implements JavaScriptErrorListener {
        @Override
        public void scriptException(HtmlPage page, ScriptException e) {
            console("Uncaught " + e.getMessage(), ConsoleMessage.MessageLevel.ERROR);
        }

        @Override
        public void timeoutError(HtmlPage page, long allowed, long executed) {
            console("timeout", ConsoleMessage.MessageLevel.ERROR);
        }

        @Override
        public void malformedScriptURL(HtmlPage page, String url, java.net.MalformedURLException e) {
            console(String.valueOf(e), ConsoleMessage.MessageLevel.ERROR);
        }

        @Override
        public void loadScriptError(HtmlPage page, URL url, Exception e) {
            console(String.valueOf(e), ConsoleMessage.MessageLevel.ERROR);
        }

        @Override
        public void warn(String message, String sourceName, int line, String lineSource, int lineOffset) {
        }
    }

    private class Console implements WebConsole.Logger {
        public boolean isTraceEnabled() { return true; }
        public void trace(Object message) { console(String.valueOf(message), ConsoleMessage.MessageLevel.TIP); }
        public boolean isDebugEnabled() { return true; }
        public void debug(Object message) { console(String.valueOf(message), ConsoleMessage.MessageLevel.DEBUG); }
        public boolean isInfoEnabled() { return true; }
        public void info(Object message) { console(String.valueOf(message), ConsoleMessage.MessageLevel.LOG); }
        public boolean isWarnEnabled() { return true; }
        public void warn(Object message) { console(String.valueOf(message), ConsoleMessage.MessageLevel.WARNING); }
        public boolean isErrorEnabled() { return true; }
        public void error(Object message) { console(String.valueOf(message), ConsoleMessage.MessageLevel.ERROR); }
    }

    /** HTTP over HttpURLConnection, with the shared cookie jar; HtmlUnit follows the redirects. */
    private static class Connection implements WebConnection {
        @Override
        public WebResponse getResponse(WebRequest request) throws IOException {
            long start = System.currentTimeMillis();
            URL url = request.getUrl();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(request.getHttpMethod().name());
            for (Map.Entry<String, String> header : request.getAdditionalHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            String cookies = cookieHeader(url);
            if (!cookies.isEmpty()) {
                conn.setRequestProperty("Cookie", cookies);
            }
            if (request.getHttpMethod() == HttpMethod.POST) {
                String body = request.getRequestBody();
                if (body == null) {
                    StringBuilder form = new StringBuilder();
                    for (NameValuePair pair : request.getRequestParameters()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                    body = form.toString();
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            List<NameValuePair> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    headers.add(new NameValuePair(header.getKey(), value));
                    if (header.getKey().equalsIgnoreCase("Set-Cookie")) {
                        store(url, value);
                    }
                }
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            WebResponseData data = new WebResponseData(body, status, conn.getResponseMessage(), headers);
            return new WebResponse(data, request, System.currentTimeMillis() - start);
        }

        @Override
        public void close() {
        }
    }

    /** The one cookie store of every WebView, in the file where Android keeps it (app_webview/Cookies in
     *  the app's data folder), so that deleting that folder ends the session: a line per cookie with its
     *  name, value, domain, path, expiry (ms, -1 for the session) and the address that set it. */
    private static File cookieFile() {
        return new File(RuntimeEnvironment.getApplication().getDir("webview", 0), "Cookies");
    }

    /** Reads the store, without expired cookies, and mirrors it into CookieManager. */
    private static synchronized List<String[]> loadCookies() {
        List<String[]> jar = new ArrayList<>();
        File file = cookieFile();
        try {
            for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
                String[] c = line.split("\t", -1);
                long expiry = Long.parseLong(c[4]);
                if (expiry < 0 || expiry > System.currentTimeMillis()) {
                    jar.add(c);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mirror(jar);
        return jar;
    }

    private static void mirror(List<String[]> jar) {
        CookieManager.getInstance().removeAllCookies(null);
        for (String[] c : jar) {
            // Only name=value is mirrored, set for the address that set the cookie, so
            // CookieManager loses the domain, path and expiry, unlike Android, where CookieManager
            // and the WebView share one store.
            CookieManager.getInstance().setCookie(c[5], c[0] + "=" + c[1]);
        }
    }

    private static synchronized void saveCookies(List<String[]> jar) {
        StringBuilder out = new StringBuilder();
        for (String[] c : jar) {
            out.append(String.join("\t", c)).append('\n');
        }
        try {
            Files.write(cookieFile().toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mirror(jar);
    }

    private static synchronized void store(URL url, String setCookie) {
        for (HttpCookie cookie : HttpCookie.parse("Set-Cookie: " + setCookie)) {
            String domain = cookie.getDomain() == null ? url.getHost() : cookie.getDomain();
            long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            List<String[]> jar = loadCookies();
            // A new cookie replaces any stored one with the same name and domain whatever its
            // path, whereas browsers keep a separate cookie for each name, domain and path.
            jar.removeIf(c -> c[0].equals(cookie.getName()) && c[2].equalsIgnoreCase(domain));
            if (cookie.getMaxAge() != 0) {
                jar.add(new String[] {cookie.getName(), cookie.getValue(), domain,
                        cookie.getPath() == null ? "/" : cookie.getPath(), String.valueOf(expiry), url.toString()});
            }
            saveCookies(jar);
        }
    }

    private static String cookieHeader(URL url) {
        String host = url.getHost().toLowerCase();
        StringBuilder header = new StringBuilder();
        for (String[] c : loadCookies()) {
            String domain = c[2].toLowerCase().replaceFirst("^\\.", "");
            boolean domainOk = host.equals(domain) || host.endsWith("." + domain);
            String path = url.getPath().isEmpty() ? "/" : url.getPath();
            // Any prefix of the path matches, so a cookie with path /a is also sent to /ab,
            // whereas browsers only match when the prefix ends at a slash.
            if (domainOk && path.startsWith(c[3])) {
                // Secure flags are not kept, so cookies are sent over http as well as https, while
                // browsers send Secure cookies only over https.
                header.append(header.length() > 0 ? "; " : "").append(c[0]).append('=').append(c[1]);
            }
        }
        return header.toString();
    }
}
