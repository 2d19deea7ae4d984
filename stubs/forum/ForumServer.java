/*
 * Stand-in for the forum web site (evbetec.org, www.evbetec.org) and the announcements blog
 * (announcements.example): a small working forum server on 127.0.0.1:80 (http) and :443 (https),
 * reached through the JVM's hosts-file setting. It serves, from the state in Forum, only the
 * pages, elements and form fields that the app reads or fills, and every form it takes changes
 * that state.
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ForumServer {

    private static ForumServer running;

    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> captchas = new ConcurrentHashMap<>();
    private final Random random = new Random();
    public volatile Forum forum = new Forum();

    /** Starts the server once per JVM and gives it a freshly seeded forum. */
    public static synchronized ForumServer start() throws Exception {
        if (running == null) {
            ForumServer server = new ForumServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", server::serve);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", server::serve);
            https.start();
            running = server;
        }
        running.forum = new Forum();
        running.sessions.clear();
        return running;
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** One request as the pages see it. */
    static class Request {
        final HttpExchange exchange;
        final String host;
        final String path;
        final String query;
        final Map<String, String> params = new HashMap<>();
        Forum.Member user;
        String redirect;
        final StringBuilder setCookies = new StringBuilder();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":.*", "");
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            parse(query);
            if ("POST".equals(exchange.getRequestMethod())) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                params.merge(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "", (a, b) -> a + "," + b);
            }
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        boolean post() {
            return "POST".equals(exchange.getRequestMethod());
        }

        String cookie(String name) {
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            if (header != null) {
                for (String part : header.split(";\\s*")) {
                    if (part.startsWith(name + "=")) {
                        return part.substring(name.length() + 1);
                    }
                }
            }
            return null;
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            if (r.path.startsWith("/images/")) {
                // No image type: the JVM's URLConnection.getContent() then answers a stream, as Android's does.
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, IMAGE.length);
                exchange.getResponseBody().write(IMAGE);
                return;
            }
            String token = r.cookie("bbsessionhash");
            if (token != null && sessions.containsKey(token)) {
                r.user = forum.members.get(sessions.get(token));
            }
            String body;
            synchronized (forum) {
                body = route(r);
            }
            if (r.setCookies.length() > 0) {
                exchange.getResponseHeaders().add("Set-Cookie", r.setCookies.toString());
            }
            if (r.redirect != null) {
                exchange.getResponseHeaders().add("Location", r.redirect);
                exchange.sendResponseHeaders(302, -1);
            } else if (body == null) {
                send(exchange, 404, page("Sayfa bulunamadı."));
            } else {
                send(exchange, 200, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, page("Hata."));
        } finally {
            exchange.close();
        }
    }

    /** Every avatar and rank image: a 2x2 GIF, one solid colour. */
    private static final byte[] IMAGE = java.util.Base64.getDecoder().decode("R0lGODlhAgACAIEAAP///xo8bgAAAAAAACwAAAAAAgACAAACA0yYFAA7");

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(Request r) {
        String p = r.path;
        if (r.host.equals("announcements.example")) {
            return p.equals("/search") ? announcements() : null;
        }
        if (p.equals("/") || p.equals("/index.php")) {
            return index(r);
        }
        if (p.equals("/login.php") && r.post()) {
            return login(r);
        }
        if (r.user == null) {
            return page("<p>Bu sayfayı görmek için giriş yapmalısınız.</p>");
        }
        if (p.equals("/private.php")) {
            return privateMessages(r);
        }
        String member = new ProfilePages(forum).route(r);
        return member != null ? member : new ForumPages(forum).route(r);
    }

    /** A whole page: nothing that the parsers look for is put in the head. */
    static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Forum</title></head><body>"
                + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static String memberUrl(int id) {
        return "http://www.evbetec.org/members/" + id + ".html";
    }

    /** The forum's own page script writes to the console, as forum scripts do. */
    private static final String FOOTER = "<p>Evbetec.net/org Security Platform...</p><script>console.log('Evbetec.net/org');</script>";

    /** The announcements blog's search page: one .post-outer per announcement. */
    private String announcements() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < forum.announcements.size(); i++) {
            String[] a = forum.announcements.get(i);
            String link = "https://announcements.example/p/" + (forum.announcements.size() - i);
            b.append("<div class=\"post-outer\"><h3>").append(esc(a[0])).append("</h3><a class=\"timestamp-link\" href=\"")
                    .append(link).append("\">").append(esc(a[1])).append("</a><div class=\"post-snippet\">").append(esc(a[2]))
                    .append("</div><div class=\"jump-link\"><a href=\"").append(link).append("\">Devamı</a></div></div>");
        }
        return page(b.toString());
    }

    private String index(Request r) {
        if (forum.banReason != null) {
            return page("<div class=\"panelsurround\">Bu forumdan yasaklandınız. " + esc(forum.banReason) + "</div>");
        }
        if (forum.ipsCode != 0) {
            if (r.intParam("secure", -1) != forum.ipsCode) {
                return page("<p>ips detection: ön kontrol. <a href=\"/index.php?secure=" + forum.ipsCode + "\">Devam</a></p>");
            }
            forum.ipsCode = 0;
        }
        if (r.user == null) {
            int a = random.nextInt(9) + 1;
            int b = random.nextInt(9) + 1;
            String id = UUID.randomUUID().toString();
            captchas.put(id, a + b);
            return page("<form action=\"/login.php?do=login\" method=\"post\">"
                    + "<input type=\"text\" id=\"navbar_username\" name=\"vb_login_username\">"
                    + "<input type=\"password\" id=\"navbar_password\" name=\"vb_login_password\">"
                    + "<input type=\"text\" id=\"captcha_login\" name=\"humanverify\" placeholder=\"Güvenlik Sorusu: "
                    + a + " + " + b + " = ?\">"
                    + "<input type=\"hidden\" name=\"captcha_id\" value=\"" + id + "\">"
                    + "<input type=\"checkbox\" id=\"cb_cookieuser_navbar\" name=\"cookieuser\" value=\"1\">"
                    + "<input type=\"submit\" class=\"button\" value=\"Giriş\"></form>" + FOOTER);
        }
        Forum.Member u = r.user;
        int pms = forum.unreadPms(u.id);
        int vms = 0;
        for (Forum.VisitorMessage vm : forum.vmsOf(u.id)) {
            vms += vm.read || vm.author == u.id ? 0 : 1;
        }
        int requests = u.friendRequests.size();
        int total = pms + vms + requests;
        StringBuilder b = new StringBuilder("<table class=\"tborder\"><tr><td>Evbetec Forum</td></tr></table><div class=\"tborder\">");
        b.append("<p>Hoşgeldiniz, ").append(esc(u.name)).append(".<br>Son Ziyaretiniz: ")
                .append(date(u.lastVisit, "dd-MM-yyyy HH:mm")).append("</p>");
        if (total > 0) {
            b.append("<p>Bildirimleriniz: ").append(String.format("%03d", total)).append("</p>");
        }
        b.append("<table id=\"notifications_menu\">")
                .append("<tr><td>Okunmamış özel mesajlar</td><td>").append(pms).append("</td></tr>")
                .append("<tr><td>Okunmamış Ziyaretçi Mesajları</td><td>").append(vms).append("</td></tr>")
                .append("<tr><td>Gelen Arkadaşlık İstekleriniz</td><td>").append(requests).append("</td></tr></table>");
        b.append("<p>Özel Mesajlarınız: ").append(pms).append(" Okunmamış, Toplam ")
                .append(forum.inbox(u.id).size()).append(".</p>");
        b.append("<table><tr><td class=\"alt2\"><a href=\"").append(memberUrl(u.id)).append("\">Profilim</a></td></tr></table></div>");
        b.append(new ForumPages(forum).homeBlocks());
        if (forum.maintenance) {
            b.append("<p>Kısa süreli bir bakım çalışması nedeniyle şu an için hizmet veremiyoruz.</p>");
        }
        return page(b + FOOTER);
    }

    private static final String[] WEEKDAYS = {"Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi"};

    /** The inbox's day groups, as the forum heads them. */
    static String dayGroup(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        long days = (startOfDay(today) - startOfDay(then)) / Forum.DAY;
        if (days <= 0) {
            return "Bugün";
        } else if (days == 1) {
            return "Dün";
        } else if (days < 7) {
            return WEEKDAYS[then.get(Calendar.DAY_OF_WEEK) - 1];
        } else if (days < 14) {
            return "son Hafta";
        } else if (days < 21) {
            return "2 Hafta önce";
        } else if (days < 28) {
            return "3 Hafta önce";
        } else if (days < 60) {
            return "son Ay";
        }
        return "Daha yaşlı";
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 12);
        d.set(Calendar.MINUTE, 0);
        return d.getTimeInMillis();
    }

    private String privateMessages(Request r) {
        String action = r.param("do");
        if (action.equals("showpm")) {
            Forum.Pm pm = null;
            for (Forum.Pm p : forum.pms) {
                if (p.id == r.intParam("pmid", -1) && (p.to == r.user.id || p.from == r.user.id)) {
                    pm = p;
                }
            }
            if (pm == null) {
                return page("<p>Geçersiz mesaj.</p>");
            }
            if (pm.to == r.user.id) {
                pm.read = true;
            }
            Forum.Member from = forum.members.get(pm.from);
            return page("<div class=\"pm\">" + esc(from.name) + ": " + esc(pm.title) + "</div>"
                    + "<form action=\"/private.php?do=insertpm&amp;pmid=" + pm.id + "\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"recipient_id\" value=\"" + pm.from + "\">"
                    + "<input type=\"hidden\" name=\"title\" value=\"" + esc("Re: " + pm.title.replaceFirst("^Re: ", "")) + "\">"
                    + "<textarea id=\"vB_Editor_QR_textarea\" name=\"message\">" + esc("[QUOTE=" + from.name + "]" + pm.text + "[/QUOTE]")
                    + "\n</textarea><input type=\"submit\" id=\"qr_submit\" value=\"Gönder\"></form>");
        }
        if (action.equals("newpm")) {
            Forum.Member to = forum.members.get(r.intParam("u", -1));
            return page("<form action=\"/private.php?do=insertpm\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"recipient_id\" value=\"" + (to == null ? "" : to.id) + "\">"
                    + "Alıcı: <input type=\"text\" name=\"recipients\" value=\"" + (to == null ? "" : esc(to.name)) + "\"><br>"
                    + "Başlık: <input type=\"text\" name=\"title\" value=\"\"><br>"
                    + "<textarea id=\"vB_Editor_001_textarea\" name=\"message\"></textarea>"
                    + "<input type=\"submit\" id=\"vB_Editor_001_save\" value=\"Gönder\"></form>");
        }
        if (action.equals("insertpm") && r.post()) {
            Forum.Member to = forum.members.get(r.intParam("recipient_id", -1));
            String text = r.param("message");
            if (to == null || text.trim().isEmpty() || r.param("title").trim().isEmpty()) {
                return page("<p>Lütfen başlık ve mesajınızı yazınız.</p>");
            }
            Forum.Pm last = forum.pms.get(forum.pms.size() - 1);
            boolean repeat = last.from == r.user.id && last.to == to.id && last.text.equals(text)
                    && System.currentTimeMillis() - last.date < 5000;
            if (!repeat) {
                forum.pm(r.user.id, to.id, r.param("title").trim(), text, System.currentTimeMillis());
            }
            for (Forum.Pm p : forum.pms) {
                if (p.id == r.intParam("pmid", -1) && p.to == r.user.id) {
                    p.replied = true;
                }
            }
            return page("<p>Mesajınız gönderildi.</p>");
        }
        List<Forum.Pm> box = forum.inbox(r.user.id);
        int pageNo = Math.max(1, r.intParam("page", 1));
        StringBuilder b = new StringBuilder("<form id=\"pmform\" action=\"/private.php\" method=\"post\">"
                + "<table class=\"tborder\"><tr><td>Özel Mesajlar " + box.size() + "/20<br></td></tr>");
        String group = null;
        for (int i = (pageNo - 1) * 20; i < Math.min(box.size(), pageNo * 20); i++) {
            Forum.Pm pm = box.get(i);
            String g = dayGroup(pm.date);
            if (!g.equals(group)) {
                group = g;
                b.append("<tr><td>Mesajlar: ").append(g).append("<br></td></tr>");
            }
            Forum.Member from = forum.members.get(pm.from);
            b.append("<tr><td><img src=\"images/statusicon/pm_").append(pm.replied ? "replied" : pm.read ? "old" : "new")
                    .append(".gif\" alt=\"\"><span>").append(date(pm.date, "dd-MM-yyyy")).append("</span>")
                    .append("<a href=\"private.php?do=showpm&amp;pmid=").append(pm.id).append("\">").append(esc(pm.title))
                    .append("</a><br>").append(date(pm.date, "HH:mm")).append("<span onclick=\"window.location='members/")
                    .append(from.id).append(".html'\">").append(esc(from.name)).append("</span><br></td></tr>");
        }
        return page(b + "</table></form>");
    }

    private String login(Request r) {
        Forum.Member m = forum.byName(r.param("vb_login_username").trim());
        Integer sum = captchas.remove(r.param("captcha_id"));
        if (m == null || !m.password.equals(r.param("vb_login_password")) || sum == null
                || sum != r.intParam("humanverify", -1)) {
            return index(r);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, m.id);
        r.setCookies.append("bbsessionhash=").append(token).append("; Domain=evbetec.org; Path=/");
        if ("1".equals(r.param("cookieuser"))) {
            r.setCookies.append("; Max-Age=2592000");
        }
        return page("<p>Giriş yaptığınız için Teşekkür ederiz Sayın, " + esc(m.name) + ".</p>");
    }
}
