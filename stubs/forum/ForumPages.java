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
        return null;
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
        b.append("<form method=\"post\" action=\"").append(HOST).append("newreply.php?do=postreply&amp;t=").append(t.id)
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
                .append("</div></td><td class=\"alt1\">").append(Bbcode.html(p.text)).append("<br>__________________<br>")
                .append(Bbcode.html(a.signature)).append("</td></tr><tr><td class=\"alt2\"><a href=\"").append(HOST)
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
                        .append(esc(m.fields[0].isEmpty() ? "-" : m.fields[0])).append("</b></td></tr>");
            }
            b.append("</table>");
        }
        return page(b.toString());
    }
}
