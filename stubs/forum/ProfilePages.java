/*
 * Stand-in for the forum web site: the member pages (profiles with their visitor messages,
 * conversations, posts, threads and friends) computed from Forum's state.
 */
package forum;

import static forum.ForumPages.HOST;
import static forum.ForumPages.avatar;
import static forum.ForumPages.coloured;
import static forum.ForumPages.when;
import static forum.ForumServer.date;
import static forum.ForumServer.esc;
import static forum.ForumServer.memberUrl;
import static forum.ForumServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProfilePages {

    static final int VMS_PER_PAGE = 10;
    static final int FRIENDS_PER_PAGE = 10;
    static final int RESULTS_PER_PAGE = 10;
    private static final Pattern PROFILE = Pattern.compile("^/members/([0-9]+)(?:-([0-9]+))?\\.html$");
    private static final Pattern BETWEEN = Pattern.compile("^/members/([0-9]+)-with-([0-9]+)(?:-page([0-9]+))?\\.html$");
    private static final Pattern FRIENDS = Pattern.compile("^/members/([0-9]+)-friends-([0-9]+)\\.html$");

    private final Forum forum;

    ProfilePages(Forum forum) {
        this.forum = forum;
    }

    String route(ForumServer.Request r) {
        Matcher m = PROFILE.matcher(r.path);
        if (m.matches()) {
            Forum.Member member = forum.members.get(Integer.parseInt(m.group(1)));
            return member == null ? null : profile(r, member, m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
        }
        m = BETWEEN.matcher(r.path);
        if (m.matches()) {
            return between(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        }
        m = FRIENDS.matcher(r.path);
        if (m.matches()) {
            return friends(forum.members.get(Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)));
        }
        int pageNo = Math.max(1, r.intParam("page", 1));
        switch (r.path) {
            case "/search.php":
                Forum.Member member = forum.members.get(r.intParam("u", -1));
                if (member == null) {
                    return null;
                }
                return r.param("starteronly").equals("1") ? threadsBy(r, member, pageNo) : postsBy(member, pageNo);
            case "/forumdisplay.php":
                Forum.Section s = forum.sections.get(r.intParam("f", -1));
                return s == null ? null : new ForumPages(forum).threadList(r, s.name, forum.threadsIn(s), pageNo, s);
            case "/showthread.php":
                Forum.Post p = forum.posts.get(r.intParam("p", -1));
                Forum.Thread t = forum.threads.get(r.intParam("t", -1));
                r.redirect = p != null ? ForumPages.postUrl(p) : t != null ? t.url() : null;
                return r.redirect == null ? null : "";
            default:
                return null;
        }
    }

    /** A profile with visitor-message page pageNo; viewing another's profile counts as a visit. */
    private String profile(ForumServer.Request r, Forum.Member m, int pageNo) {
        if (r.user.id != m.id) {
            m.visitors.remove((Integer) r.user.id);
            m.visitors.add(0, r.user.id);
        } else {
            for (Forum.VisitorMessage vm : forum.vmsOf(m.id)) {
                vm.read = true;
            }
        }
        StringBuilder b = new StringBuilder("<div id=\"username_box\"><h1>").append(coloured(m)).append(" <span>")
                .append(m.online ? "Online" : "Offline").append("</span></h1><div id=\"rank\"><img src=\"").append(HOST)
                .append("images/ranks/").append(m.id).append(".gif\" alt=\"\"></div><div><b>")
                .append(m.banned ? esc(m.name) : esc(m.rank)).append("</b></div></div>");
        b.append("<div id=\"main_userinfo\"><div id=\"last_online\">Son Aktivitesi: ").append(when(m.lastVisit))
                .append("</div><div id=\"activity_info\">Son Gördüğü Yer: Forum Ana Sayfası</div></div>");
        b.append("<div class=\"smallfont list_no_decoration profilefield_list\">Üyelik tarihi<br>").append(date(m.joined, "dd-MM-yyyy"))
                .append("<br>Mesajlar<br>").append(forum.postCount(m.id)).append("</div>");
        b.append("<div id=\"stats_mini\"><div id=\"user_avatar\"><img src=\"").append(avatar(m)).append("\" alt=\"\"></div></div>");
        b.append("<div id=\"collapseobj_visitors\"><div>Profilinizi ziyaret eden son ").append(m.visitors.size()).append(" üye.</div><ol>");
        for (int id : m.visitors) {
            b.append("<li class=\"smallfont\"><a href=\"").append(memberUrl(id)).append("\">").append(coloured(forum.members.get(id)))
                    .append("</a></li>");
        }
        b.append("</ol></div><div id=\"content\">");
        boolean pending = forum.members.get(m.id).friendRequests.contains(r.user.id) || r.user.friendRequests.contains(m.id);
        if (m.id != r.user.id && !m.friends.contains(r.user.id) && !pending) {
            b.append("<div class=\"edit_friends_link\"><a href=\"").append(HOST).append("profile.php?do=addlist&amp;userlist=friend&amp;u=")
                    .append(m.id).append("\">Arkadaş olarak ekle</a></div>");
        }
        List<Forum.VisitorMessage> vms = forum.vmsOf(m.id);
        b.append("<div id=\"profile_tabs\">");
        if (vms.isEmpty()) {
            b.append("<div>").append(esc(m.name)).append(" için henüz mesaj yazılmamış.</div>");
        }
        b.append("<div id=\"collapseobj_aboutme\"><div>Biyografi</div><div>").append(esc(m.fields[0])).append("</div><div>Şehir</div><div>")
                .append(esc(m.fields[1])).append("</div><div>İlgi Alanınız</div><div>").append(esc(m.fields[2]))
                .append("</div><div>Mesleğiniz</div><div>").append(esc(m.fields[3])).append("</div><div>Signatürü</div><div>")
                .append(Bbcode.html(m.signature)).append("</div></div><div class=\"statistics_group\"><a href=\"").append(HOST)
                .append("search.php?do=finduser&amp;u=").append(m.id).append("\">Tüm mesajları</a> <a href=\"").append(HOST)
                .append("search.php?do=finduser&amp;u=").append(m.id).append("&amp;starteronly=1\">Tüm konuları</a></div>");
        b.append(messageList(r, vms, pageNo)).append("</div>");
        b.append("<form action=\"").append(HOST).append("visitormessage.php?do=message\" method=\"post\">")
                .append("<input type=\"hidden\" name=\"u\" value=\"").append(m.id).append("\">")
                .append("<textarea id=\"vB_Editor_QR_textarea\" name=\"message\"></textarea>")
                .append("<input type=\"submit\" id=\"qr_submit\" value=\"Gönder\"></form></div>");
        return page(b.toString());
    }

    /** Page pageNo of the visitor messages; each item ends with its conversation and edit links. */
    private String messageList(ForumServer.Request r, List<Forum.VisitorMessage> vms, int pageNo) {
        StringBuilder b = new StringBuilder("<ol id=\"message_list\">");
        for (int i = (pageNo - 1) * VMS_PER_PAGE; i < Math.min(vms.size(), pageNo * VMS_PER_PAGE); i++) {
            Forum.VisitorMessage vm = vms.get(i);
            Forum.Member a = forum.members.get(vm.author);
            b.append("<li class=\"floatcontainer\"><div class=\"fixed_width_avatar\"><a href=\"").append(memberUrl(a.id))
                    .append("\"><img src=\"").append(avatar(a)).append("\" alt=\"\"></a></div><div class=\"visitor_message_date\">")
                    .append(date(vm.date, "dd-MM-yyyy, HH:mm")).append("</div><div><a class=\"username\" href=\"")
                    .append(memberUrl(a.id)).append("\">").append(coloured(a)).append("</a></div><div class=\"visitor_message_body\">")
                    .append(Bbcode.html(vm.text)).append("</div>");
            if (r != null && vm.author != vm.owner) {
                b.append("<div><a href=\"").append(HOST).append("members/").append(vm.owner).append("-with-").append(vm.author)
                        .append(".html\">Aralarında Geçen Konuşmalar</a></div>");
            }
            if (r != null && (r.user.id == vm.author || r.user.id == vm.owner)) {
                b.append("<div><a href=\"").append(HOST).append("visitormessage.php?u=").append(vm.owner)
                        .append("&amp;do=message&amp;vmid=").append(vm.id).append("\">Düzenle</a></div>");
            }
            b.append("</li>");
        }
        return b.append("</ol>").toString();
    }

    private String between(int a, int b, int pageNo) {
        List<Forum.VisitorMessage> list = new ArrayList<>();
        for (Forum.VisitorMessage vm : forum.vms) {
            if ((vm.owner == a && vm.author == b) || (vm.owner == b && vm.author == a)) {
                list.add(vm);
            }
        }
        list.sort((x, y) -> Long.compare(y.date, x.date));
        return page("<div id=\"usercss\">" + messageList(null, list, pageNo) + "</div>");
    }

    private String friends(Forum.Member m, int pageNo) {
        if (m == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<>(m.friends);
        StringBuilder b = new StringBuilder("<div id=\"friends_list_big\">");
        for (int i = (pageNo - 1) * FRIENDS_PER_PAGE; i < Math.min(ids.size(), pageNo * FRIENDS_PER_PAGE); i++) {
            Forum.Member f = forum.members.get(ids.get(i));
            b.append("<div class=\"memberinfo_small\"><div class=\"fixed_width_avatar\"><a href=\"").append(memberUrl(f.id))
                    .append("\"><img src=\"").append(avatar(f)).append("\" alt=\"\"></a></div><ul><li><b><a href=\"")
                    .append(memberUrl(f.id)).append("\">").append(coloured(f)).append("</a></b></li><li><b>")
                    .append(f.online ? "Online" : "Offline").append("</b></li><li><b>").append(esc(f.rank)).append("</b></li></ul></div>");
        }
        return page(b + "</div>");
    }

    /** The member's posts, newest first, as the forum's search answers them. */
    private String postsBy(Forum.Member m, int pageNo) {
        List<Forum.Post> list = new ArrayList<>();
        for (Forum.Post p : forum.posts.values()) {
            if (p.author == m.id) {
                list.add(p);
            }
        }
        list.sort((x, y) -> Long.compare(y.date, x.date));
        StringBuilder b = new StringBuilder("<form id=\"inlinemodform\" action=\"").append(HOST).append("inlinemod.php\" method=\"post\">");
        for (int i = (pageNo - 1) * RESULTS_PER_PAGE; i < Math.min(list.size(), pageNo * RESULTS_PER_PAGE); i++) {
            Forum.Post p = list.get(i);
            Forum.Thread t = p.thread;
            b.append("<table class=\"tborder\"><tr><td class=\"thead\"><span class=\"smallfont\">").append(when(p.date))
                    .append("</span> Forum: <a href=\"forumdisplay.php?f=").append(t.section.id).append("\">").append(esc(t.section.name))
                    .append("</a></td></tr><tr><td class=\"alt1\"><div><img src=\"images/statusicon/")
                    .append(t.posts.size() > 2 ? "thread_hot" : "thread").append(".gif\" alt=\"\"></div><div>")
                    .append(t.sticky ? "<b>Önemli:</b> " : "").append("<a href=\"showthread.php?t=").append(t.id).append("\">")
                    .append(esc(t.title)).append("</a></div><div>Cevaplar: ").append(t.posts.size() - 1).append(", Gösterim: ")
                    .append(t.views).append("</div></td></tr><tr><td class=\"alt2\"><a href=\"showthread.php?p=").append(p.id)
                    .append("#post").append(p.id).append("\">Mesaja git</a> ").append(esc(p.text)).append("</td></tr></table>");
        }
        return page(b + "</form>");
    }

    private String threadsBy(ForumServer.Request r, Forum.Member m, int pageNo) {
        List<Forum.Thread> list = new ArrayList<>();
        for (Forum.Thread t : forum.latestThreads()) {
            if (t.starter == m.id) {
                list.add(t);
            }
        }
        return new ForumPages(forum).threadList(r, m.name + " konuları", list, pageNo, null);
    }
}
