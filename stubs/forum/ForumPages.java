/*
 * Stand-in for the forum web site: the forum's own pages (home blocks, forum and thread pages,
 * groups) and the forms that write to them, computed from Forum's state.
 */
package forum;

import static forum.ForumServer.date;
import static forum.ForumServer.esc;
import static forum.ForumServer.memberUrl;
import static forum.ForumServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ForumPages {

    static final String HOST = "http://www.evbetec.org/";
    static final int THREADS_PER_PAGE = 20;
    static final int POSTS_PER_PAGE = 10;
    private static final Pattern THREAD_URL = Pattern.compile("^/([a-z0-9-]+)/([0-9]+)-([a-z0-9-]*?)(?:-([0-9]+))?\\.html$");
    private static final Pattern FORUM_URL = Pattern.compile("^/([a-z0-9-]+)/(?:index([0-9]+)\\.html|&page=([0-9]+))?$");

    private final Forum forum;

    ForumPages(Forum forum) {
        this.forum = forum;
    }

    /** The home page's forum blocks: the top lists, the forums table and the who's-online table. */
    String homeBlocks() {
        StringBuilder b = new StringBuilder("<div class=\"tborder\"><div id=\"dbtech_topxstats_column1\">Son Mesajlar");
        int n = 0;
        for (Forum.Thread t : forum.latestThreads()) {
            if (n++ < 15) {
                b.append("<br><a href=\"").append(t.url()).append("\">").append(esc(t.title)).append("</a>");
            }
        }
        b.append("</div><div id=\"dbtech_topxstats_column3\">Yardım Merkezi");
        for (Forum.Thread t : forum.threadsIn(forum.sections.get(3))) {
            b.append("<br><a href=\"").append(t.url()).append("\">").append(esc(t.title)).append("</a>");
        }
        b.append("</div></div><table class=\"tborder\"><thead><tr><td class=\"tcat\" colspan=\"3\">Forumlar</td></tr></thead><tbody>");
        for (Forum.Section s : forum.sections.values()) {
            if (s.parent != 0) {
                continue;
            }
            b.append("<tr><td class=\"alt1Active\"><div><a href=\"").append(HOST).append(s.slug).append("/\"><strong>")
                    .append(esc(s.name)).append("</strong></a>");
            if (s.viewers > 0) {
                b.append(" <span class=\"smallfont\">(").append(s.viewers).append(" Kişi İçerde)</span>");
            }
            b.append("</div><div class=\"smallfont\">").append(esc(s.description)).append("</div>");
            List<Forum.Section> subs = children(s);
            if (!subs.isEmpty()) {
                b.append("<div class=\"smallfont\"><strong>Alt Forum:</strong> ");
                for (int i = 0; i < subs.size(); i++) {
                    b.append(i > 0 ? ", " : "").append("<a href=\"").append(HOST).append(subs.get(i).slug).append("/\">")
                            .append(esc(subs.get(i).name)).append("</a>");
                }
                b.append("</div>");
            }
            Forum.Thread last = lastThread(s);
            b.append("</td><td class=\"alt2\"><div class=\"smallfont\"><div><a href=\"").append(last.url()).append("\">")
                    .append(esc(last.title)).append("</a></div><div>yazan <a href=\"").append(memberUrl(last.last().author))
                    .append("\">").append(esc(forum.members.get(last.last().author).name)).append("</a></div><div align=\"right\">")
                    .append(when(last.last().date)).append("</div></div></td><td class=\"alt1\">").append(threadsOf(s).size())
                    .append("</td></tr>");
        }
        b.append("</tbody></table>");
        int online = 0;
        StringBuilder users = new StringBuilder();
        Forum.Member newest = null;
        for (Forum.Member m : forum.members.values()) {
            newest = newest == null || m.joined > newest.joined ? m : newest;
            if (m.online && !m.invisible) {
                online++;
                users.append(", <a href=\"").append(memberUrl(m.id)).append("\">").append(coloured(m)).append("</a>");
            }
        }
        b.append("<table class=\"tborder\"><tr><td class=\"thead\">Forum İstatistikleri: ").append(forum.threads.size())
                .append(" konu, ").append(forum.posts.size()).append(" mesaj, ").append(forum.members.size())
                .append(" üye</td></tr><tr><td class=\"alt1\"><div>Şu an ").append(online)
                .append(" üye çevrimiçi</div><div>Gruplar</div><div><center><span style=\"color:#FF0000;\">*Yönetici</span></center>"
                        + "<center><span style=\"color:#008000;\">*Moderatör</span></center>Son üye: <a href=\"")
                .append(memberUrl(newest.id)).append("\">").append(esc(newest.name)).append("</a>").append(users)
                .append("</div></td></tr></table>");
        return b.toString();
    }

    static String coloured(Forum.Member m) {
        String name = m.banned ? "<strike>" + esc(m.name) + "</strike>" : esc(m.name);
        return "<span style=\"color:" + (m.banned ? "#505050" : m.colour) + ";\">" + name + "</span>";
    }

    static String when(long time) {
        return date(time, "dd-MM-yyyy HH:mm");
    }

    List<Forum.Section> children(Forum.Section s) {
        List<Forum.Section> list = new ArrayList<>();
        for (Forum.Section c : forum.sections.values()) {
            if (c.parent == s.id) {
                list.add(c);
            }
        }
        return list;
    }

    /** The threads of a forum and of its sub-forums. */
    List<Forum.Thread> threadsOf(Forum.Section s) {
        List<Forum.Thread> list = new ArrayList<>(forum.threadsIn(s));
        for (Forum.Section c : children(s)) {
            list.addAll(forum.threadsIn(c));
        }
        return list;
    }

    Forum.Thread lastThread(Forum.Section s) {
        Forum.Thread last = null;
        for (Forum.Thread t : threadsOf(s)) {
            last = last == null || t.last().date > last.last().date ? t : last;
        }
        return last;
    }

    /** Routes the forum's own paths; null when the path is not one of them. */
    String route(ForumServer.Request r) {
        Matcher m = THREAD_URL.matcher(r.path);
        if (m.matches()) {
            return thread(r, forum.threads.get(Integer.parseInt(m.group(2))), m.group(4) == null ? 1 : Integer.parseInt(m.group(4)));
        }
        m = FORUM_URL.matcher(r.path);
        if (m.matches()) {
            for (Forum.Section s : forum.sections.values()) {
                if (s.slug.equals(m.group(1))) {
                    String n = m.group(2) != null ? m.group(2) : m.group(3);
                    return threadList(r, s.name, forum.threadsIn(s), n == null ? 1 : Integer.parseInt(n), s);
                }
            }
        }
        if (r.path.equals("/showgroups.php")) {
            return groups();
        }
        Forum.Post p = forum.posts.get(r.intParam("p", -1));
        switch (r.path) {
            case "/post_thanks.php":
                if (p != null && !p.thanks.remove(r.user.id)) {
                    p.thanks.add(r.user.id);
                }
                return "ok";
            case "/newreply.php":
                return r.param("do").equals("postreply") ? postReply(r) : p == null ? null : replyForm(p);
            case "/report.php":
                return r.param("do").equals("sendreport") ? sendReport(r) : p == null ? null : reportForm(p);
            case "/editpost.php":
                return p == null ? null : editPost(r, p);
            case "/newthread.php":
                return newThread(r, forum.sections.get(r.intParam("f", -1)));
            default:
                return null;
        }
    }

    /** A page that goes on by itself to the url, as the forum's "thank you" pages do. */
    static String interstitial(String url) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"1; URL=" + url
                + "\"><title>Forum</title></head><body><p>Teşekkürler, yönlendiriliyorsunuz…</p></body></html>";
    }

    static String postUrl(Forum.Post p) {
        return pageUrl(p.thread, p.thread.posts.indexOf(p) / POSTS_PER_PAGE + 1) + "#post" + p.id;
    }

    private String replyForm(Forum.Post p) {
        return page("<form method=\"post\" action=\"" + HOST + "newreply.php?do=postreply&amp;t=" + p.thread.id + "\">"
                + "<textarea id=\"vB_Editor_001_textarea\" name=\"message\">" + esc("[QUOTE=" + forum.members.get(p.author).name
                + ";" + p.id + "]" + p.text + "[/QUOTE]") + "\n</textarea><input type=\"submit\" class=\"button\" "
                + "id=\"vB_Editor_001_save\" value=\"Cevabı Gönder\"></form>");
    }

    private String postReply(ForumServer.Request r) {
        Forum.Thread t = forum.threads.get(r.intParam("t", -1));
        String text = r.param("message").trim();
        if (t == null || text.isEmpty()) {
            return page("<p>Mesajınız boş olamaz.</p>");
        }
        Forum.Post last = t.last();
        if (!(last.author == r.user.id && last.text.equals(text))) {
            last = forum.reply(t, r.user.id, text, System.currentTimeMillis());
        }
        if (r.param("quick").equals("1")) {
            r.redirect = postUrl(last);
            return "";
        }
        return interstitial(postUrl(last));
    }

    private String reportForm(Forum.Post p) {
        return page("<form method=\"post\" action=\"" + HOST + "report.php?do=sendreport\">"
                + "<input type=\"hidden\" name=\"p\" value=\"" + p.id + "\"><textarea name=\"reason\"></textarea>"
                + "<input type=\"reset\" class=\"button\" value=\"Temizle\"><input type=\"button\" class=\"button\" value=\"Vazgeç\">"
                + "<input type=\"submit\" class=\"button\" value=\"İhbar Et\"></form>");
    }

    private String sendReport(ForumServer.Request r) {
        Forum.Post p = forum.posts.get(r.intParam("p", -1));
        if (p == null || r.param("reason").trim().isEmpty()) {
            return page("<p>Lütfen bir sebep yazınız.</p>");
        }
        p.reports.add(r.user.name + ": " + r.param("reason").trim());
        return interstitial(postUrl(p));
    }

    private static String icons(int chosen) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            b.append("<input type=\"radio\" name=\"iconid\" value=\"").append(i).append("\"").append(i == chosen ? " checked" : "")
                    .append(">");
        }
        return b.toString();
    }

    /** The editor of one's own post: save, preview, and the delete form at .button[2]. */
    private String editPost(ForumServer.Request r, Forum.Post p) {
        if (p.author != r.user.id) {
            return page("<p>Bu mesajı düzenleme yetkiniz yok.</p>");
        }
        String action = r.param("do");
        if (action.equals("deletepost") && r.param("deletepost").equals("soft")) {
            Forum.Thread t = p.thread;
            if (t.posts.indexOf(p) > 0) {
                t.posts.remove(p);
                forum.posts.remove(p.id);
                r.redirect = pageUrl(t, lastPage(t));
            } else {
                p.text = "Bu mesaj silinmiştir.";
                r.redirect = postUrl(p);
            }
            return "";
        }
        String title = p.title;
        String text = p.text;
        String reason = p.editReason;
        int icon = p.icon;
        String preview = "";
        if (action.equals("updatepost") && r.post()) {
            title = r.param("title").trim();
            text = r.param("message").trim();
            reason = r.param("reason").trim();
            icon = r.intParam("iconid", icon);
            if (r.params.containsKey("preview")) {
                preview = Bbcode.html(text);
            } else {
                p.title = title;
                p.text = text;
                p.editReason = reason;
                p.icon = icon;
                if (p.thread.posts.indexOf(p) == 0 && !title.isEmpty()) {
                    p.thread.title = title;
                }
                r.redirect = postUrl(p);
                return "";
            }
        }
        return page("<form id=\"deleteform\" method=\"post\" action=\"" + HOST + "editpost.php?do=deletepost&amp;p=" + p.id + "\">"
                + "<input type=\"radio\" name=\"deletepost\" id=\"rb_del_soft\" value=\"soft\"> Sil "
                + "<input type=\"text\" name=\"reason\" value=\"\"></form>"
                + "<form method=\"post\" action=\"" + HOST + "editpost.php?do=updatepost&amp;p=" + p.id + "\"><table>"
                + "<tr><td class=\"alt1\">Başlık <input type=\"text\" name=\"title\" value=\"" + esc(title) + "\"></td></tr>"
                + "<tr><td class=\"alt1\"><textarea id=\"vB_Editor_001_textarea\" name=\"message\">" + esc(text) + "</textarea></td></tr>"
                + "<tr><td class=\"alt1\"><a name=\"preview\"></a>" + preview + "</td></tr></table>" + icons(icon)
                + "<input type=\"text\" name=\"reason\" value=\"" + esc(reason) + "\">"
                + "<input type=\"submit\" class=\"button\" id=\"vB_Editor_001_save\" name=\"sbutton\" value=\"Kaydet\">"
                + "<input type=\"submit\" class=\"button\" name=\"preview\" value=\"Önizle\"></form>"
                + "<input type=\"button\" class=\"button\" value=\"Mesajı Sil\" onclick=\"document.getElementById('deleteform').submit();\">");
    }

    /** The new-thread form of a forum; its preview answers with the form again. */
    private String newThread(ForumServer.Request r, Forum.Section s) {
        if (s == null || s.closed) {
            return page("<p>Buraya konu açılamıyor.</p>");
        }
        String subject = r.param("subject").trim();
        String text = r.param("message").trim();
        int icon = r.intParam("iconid", 0);
        String preview = "";
        if (r.param("do").equals("postthread") && r.post()) {
            if (r.params.containsKey("preview")) {
                preview = Bbcode.html(text);
            } else if (!subject.isEmpty() && !text.isEmpty()) {
                Forum.Thread t = forum.thread(s, r.user.id, subject, text, System.currentTimeMillis());
                t.posts.get(0).icon = icon;
                r.redirect = t.url();
                return "";
            }
        }
        return page("<form method=\"post\" action=\"" + HOST + "newthread.php?do=postthread&amp;f=" + s.id + "\"><table>"
                + "<tr><td class=\"alt1\">Başlık <input type=\"text\" name=\"subject\" value=\"" + esc(subject) + "\"></td></tr>"
                + "<tr><td class=\"alt1\"><textarea id=\"vB_Editor_001_textarea\" name=\"message\">" + esc(text) + "</textarea></td></tr>"
                + "<tr><td class=\"alt1\">" + preview + "</td></tr></table>" + icons(icon)
                + "<input type=\"submit\" class=\"button\" id=\"vB_Editor_001_save\" name=\"sbutton\" value=\"Konuyu Gönder\">"
                + "<input type=\"submit\" class=\"button\" name=\"preview\" value=\"Önizle\"></form>");
    }

    /** A forum's thread list, THREADS_PER_PAGE a page; a page past the last is empty. */
    String threadList(ForumServer.Request r, String title, List<Forum.Thread> threads, int pageNo, Forum.Section newThreadIn) {
        StringBuilder b = new StringBuilder("<h2 class=\"myh2\">").append(esc(title)).append("</h2>")
                .append("<form id=\"inlinemodform\" method=\"post\" action=\"").append(HOST).append("inlinemod.php\">");
        if (newThreadIn != null && !newThreadIn.closed) {
            b.append("<a href=\"newthread.php?do=newthread&amp;f=").append(newThreadIn.id).append("\">Yeni Konu</a>");
        }
        b.append("<table id=\"threadslist\"><thead><tr><td class=\"thead\">Durum</td><td class=\"thead\">Konu</td>"
                + "<td class=\"thead\">Son Mesaj</td></tr></thead><tbody>");
        for (int i = (pageNo - 1) * THREADS_PER_PAGE; i < Math.min(threads.size(), pageNo * THREADS_PER_PAGE); i++) {
            Forum.Thread t = threads.get(i);
            Forum.Member starter = forum.members.get(t.starter);
            Forum.Member lastPoster = forum.members.get(t.last().author);
            String status = t.section.closed ? "thread_hot_lock" : t.posts.size() > 2 ? "thread_hot" : "thread";
            b.append("<tr><td class=\"alt1\"><img src=\"").append(HOST).append("images/statusicon/").append(status)
                    .append(".gif\" alt=\"\"></td><td class=\"alt2\"><img src=\"").append(HOST).append("images/icons/icon")
                    .append(t.posts.get(0).icon).append(".png\" alt=\"\"></td><td class=\"alt1\"><div>")
                    .append(t.sticky ? "<b>Önemli:</b> " : "").append("<a href=\"").append(t.url()).append("\" id=\"thread_title_")
                    .append(t.id).append("\">").append(esc(t.title)).append("</a></div><div class=\"smallfont\"><a href=\"")
                    .append(memberUrl(starter.id)).append("\">").append(esc(starter.name)).append("</a></div></td>")
                    .append("<td class=\"alt2\"><div class=\"smallfont\">").append(when(t.last().date)).append(" yazan <a href=\"")
                    .append(memberUrl(lastPoster.id)).append("\">").append(esc(lastPoster.name)).append("</a></div></td>")
                    .append("<td class=\"alt1\">").append(t.posts.size() - 1).append("</td><td class=\"alt2\">").append(t.views)
                    .append("</td></tr>");
        }
        return page(b + "</tbody></table></form>");
    }

    static int lastPage(Forum.Thread t) {
        return Math.max(1, (t.posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE);
    }

    static String pageUrl(Forum.Thread t, int pageNo) {
        return pageNo <= 1 ? t.url() : t.url().replace(".html", "-" + pageNo + ".html");
    }

    /** A thread page, POSTS_PER_PAGE posts a page; a page past the last redirects to the last. */
    private String thread(ForumServer.Request r, Forum.Thread t, int pageNo) {
        if (t == null) {
            return null;
        }
        if (pageNo > lastPage(t)) {
            r.redirect = pageUrl(t, lastPage(t));
            return "";
        }
        t.views++;
        StringBuilder b = new StringBuilder("<h2 class=\"myh2\">").append(esc(t.section.name)).append("</h2><div id=\"posts\">");
        for (int i = (pageNo - 1) * POSTS_PER_PAGE; i < Math.min(t.posts.size(), pageNo * POSTS_PER_PAGE); i++) {
            b.append(post(r, t.posts.get(i), i + 1));
        }
        b.append("</div>");
        b.append("<form method=\"post\" action=\"").append(HOST).append("newreply.php?do=postreply&amp;quick=1&amp;t=").append(t.id)
                .append("\"><textarea id=\"vB_Editor_QR_textarea\" name=\"message\"></textarea>")
                .append("<input type=\"submit\" id=\"qr_submit\" value=\"Hızlı Cevap\"></form>");
        b.append("<script>function thank(p){var x=new XMLHttpRequest();x.open('POST','").append(HOST)
                .append("post_thanks.php?do=toggle&p='+p,false);x.send(null);return false;}</script>");
        return page(b.toString());
    }

    private String post(ForumServer.Request r, Forum.Post p, int number) {
        Forum.Member a = forum.members.get(p.author);
        int thanked = 0;
        int received = 0;
        int threadsStarted = 0;
        for (Forum.Post q : forum.posts.values()) {
            thanked += q.thanks.contains(a.id) ? 1 : 0;
            received += q.author == a.id ? q.thanks.size() : 0;
        }
        for (Forum.Thread t : forum.threads.values()) {
            threadsStarted += t.starter == a.id ? 1 : 0;
        }
        StringBuilder b = new StringBuilder("<div class=\"page\"><table id=\"post").append(p.id).append("\"><tr><td class=\"thead\">")
                .append(when(p.date)).append("</td><td class=\"thead\">#").append(number).append("</td></tr><tr><td class=\"alt2\">")
                .append("<div class=\"bigusername\"><a href=\"").append(memberUrl(a.id)).append("\">").append(coloured(a))
                .append("</a></div><div>").append(a.online ? "Online" : "Offline").append("</div><div>").append(esc(a.rank))
                .append("</div><div><img src=\"").append(avatar(a)).append("\" alt=\"\"></div><div>Genel Bilgiler</div>")
                .append("<div>Üyelik tarihi ").append(date(a.joined, "MMM yyyy")).append("</div><div>Mesajlar ")
                .append(forum.postCount(a.id)).append("</div><div>Konular ").append(threadsStarted)
                .append("</div><div>Teşekkür (Etti): ").append(thanked).append("</div><div>Teşekkür (Aldı): ").append(received)
                .append("</div></td><td class=\"alt1\">").append(Bbcode.html(p.text))
                .append(a.signature.isEmpty() ? "" : "<br>__________________<br>" + Bbcode.html(a.signature)).append("</td></tr><tr><td class=\"alt2\"><a href=\"").append(HOST)
                .append("report.php?p=").append(p.id).append("\">İhbar</a></td><td class=\"alt1\">");
        if (r.user.id == p.author) {
            b.append("<a href=\"").append(HOST).append("editpost.php?do=editpost&amp;p=").append(p.id).append("\">Değiştir</a> ");
        }
        b.append("<a href=\"").append(HOST).append("newreply.php?do=newreply&amp;p=").append(p.id).append("\">Alıntı</a>")
                .append("<div id=\"thanks_btn_").append(p.id).append("\"><a href=\"").append(HOST).append("post_thanks.php?p=")
                .append(p.id).append("\" onclick=\"return thank(").append(p.id).append(");\">Teşekkür et</a></div></td></tr>")
                .append("<tr><td class=\"thead\" colspan=\"2\">Teşekkür edenler</td></tr><tr><td class=\"alt1\" colspan=\"2\">");
        int i = 0;
        for (int id : p.thanks) {
            Forum.Member m = forum.members.get(id);
            b.append(i++ > 0 ? ", " : "").append("<a rel=\"nofollow\" href=\"").append(memberUrl(id)).append("\">")
                    .append(coloured(m)).append("</a>");
        }
        return b.append("</td></tr></table></div>").toString();
    }

    static String avatar(Forum.Member m) {
        return m.avatar.isEmpty() ? HOST + "images/avatars/default.gif" : m.avatar;
    }

    /** The groups page: administrators, then moderators. */
    private String groups() {
        StringBuilder b = new StringBuilder();
        String[] names = {"Yöneticiler", "Moderatörler"};
        for (int g = 0; g < 2; g++) {
            List<Forum.Member> list = new ArrayList<>();
            for (Forum.Member m : forum.members.values()) {
                if (g == 0 ? m.rank.equals("Yönetici") : m.moderator) {
                    list.add(m);
                }
            }
            b.append("<table class=\"tborder\"><tr><td class=\"tcat\" colspan=\"2\">").append(names[g]).append(" (")
                    .append(list.size()).append(")</td></tr><tr><td class=\"thead\">Durum</td><td class=\"thead\">Üye</td></tr>");
            for (int i = 0; i < list.size(); i++) {
                Forum.Member m = list.get(i);
                String cls = i % 2 == 0 ? "alt1" : "alt2";
                b.append("<tr><td class=\"").append(cls).append("\">").append(m.online ? "Online" : "Offline")
                        .append("</td><td class=\"").append(cls).append("\"><a href=\"").append(memberUrl(m.id)).append("\"><b>")
                        .append(coloured(m)).append("</b></a> <b>").append(esc(m.rank)).append("</b> <b>")
                        .append(esc(m.fields[1].isEmpty() ? "-" : m.fields[1])).append("</b></td></tr>");
            }
            b.append("</table>");
        }
        return page(b.toString());
    }
}
