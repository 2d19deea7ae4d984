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

/**
 * Answers member-page requests from Forum's in-memory state. route tries the three member URL
 * patterns first, then the fixed script names. It returns page HTML, or an empty string with
 * r.redirect set, or null when no route matches or the requested member, section, post or thread
 * is missing. Some handlers change that state while answering: viewing a profile records a visit
 * or marks messages read, and the settings and visitor-message actions edit member and message
 * records directly.
 */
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
            case "/profile.php":
                return settings(r);
            case "/visitormessage.php":
                return visitorMessage(r);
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
            if (r != null && r.user.id == vm.author) {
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

    private static final String[] OPTIONS = {"adminemail", "receivefriendemailrequest", "receivepm", "receivepmbuddies",
        "emailonpm", "pmpopup", "pmdefaultsavecopy", "vm_enable", "vm_contactonly"};

    private static String buttons(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append("<input type=\"button\" class=\"button\" value=\"").append(i + 1).append("\">");
        }
        return b.toString();
    }

    private static String select(String attributes, int options, int selected, String... labels) {
        StringBuilder b = new StringBuilder("<select ").append(attributes).append(">");
        for (int i = 0; i < options; i++) {
            b.append("<option value=\"").append(i).append("\"").append(i == selected ? " selected" : "").append(">")
                    .append(i < labels.length ? labels[i] : String.valueOf(i)).append("</option>");
        }
        return b.append("</select>").toString();
    }

    /** The user's own control panel: profile fields, signature, friend requests, password, options, avatar. */
    private String settings(ForumServer.Request r) {
        Forum.Member u = r.user;
        switch (r.param("do")) {
            case "editprofile":
                return page(buttons(4) + "<form action=\"" + HOST + "profile.php?do=updateprofile\" method=\"post\">"
                        + select("id=\"bd_month\" name=\"month\"", 13, u.birthMonth, "")
                        + select("id=\"bd_day\" name=\"day\"", 32, u.birthDay, "")
                        + "<input type=\"text\" name=\"year\" value=\"" + esc(u.birthYear) + "\">"
                        + "<input type=\"text\" id=\"tb_homepage\" name=\"homepage\" value=\"" + esc(u.homepage) + "\">"
                        + "<textarea name=\"userfield[field1]\">" + esc(u.fields[0]) + "</textarea>"
                        + "<input type=\"text\" name=\"userfield[field2]\" value=\"" + esc(u.fields[1]) + "\">"
                        + "<input type=\"text\" name=\"userfield[field3]\" value=\"" + esc(u.fields[2]) + "\">"
                        + "<input type=\"text\" name=\"userfield[field4]\" value=\"" + esc(u.fields[3]) + "\">"
                        + select("name=\"showbirthday\"", 4, u.showBirthday, "Gizle", "Yaş", "Gün ve ay", "Tam tarih")
                        + "<input type=\"submit\" class=\"button\" value=\"Kaydet\"></form>");
            case "updateprofile":
                u.birthMonth = r.intParam("month", 0);
                u.birthDay = r.intParam("day", 0);
                u.birthYear = r.param("year").trim();
                u.homepage = r.param("homepage").trim();
                for (int i = 0; i < 4; i++) {
                    u.fields[i] = r.param("userfield[field" + (i + 1) + "]").trim();
                }
                u.showBirthday = r.intParam("showbirthday", 0);
                return page("<p>Profiliniz güncellendi.</p>");
            case "editsignature":
            case "updatesignature":
                String text = u.signature;
                String preview = Bbcode.html(u.signature);
                if (r.param("do").equals("updatesignature")) {
                    text = r.param("message").trim();
                    preview = Bbcode.html(text);
                    if (!r.params.containsKey("preview")) {
                        u.signature = text;
                        return page("<p>İmzanız kaydedildi.</p>");
                    }
                }
                return page("<table class=\"tborder\"><tr><td>Kontrol Paneli</td></tr></table><table class=\"tborder\"><tr><td>Menü</td></tr></table>"
                        + "<table class=\"tborder\"><tr><td>İmza kuralları</td></tr></table><table class=\"tborder\"><tr><td class=\"tcat\">"
                        + "Önizleme</td></tr><tr><td class=\"alt1\">" + preview + "</td></tr></table>" + buttons(2)
                        + "<form action=\"" + HOST + "profile.php?do=updatesignature\" method=\"post\">"
                        + "<textarea id=\"vB_Editor_001_textarea\" name=\"message\">" + esc(text) + "</textarea>"
                        + "<input type=\"submit\" class=\"button\" name=\"save\" value=\"Kaydet\">"
                        + "<input type=\"submit\" class=\"button\" name=\"preview\" value=\"Önizleme\"></form>");
            case "buddylist":
                StringBuilder b = new StringBuilder("<form id=\"incomingreqs_change_form\" action=\"").append(HOST)
                        .append("profile.php?do=updatelist&amp;userlist=incoming\" method=\"post\"><ul>");
                for (int id : u.friendRequests) {
                    Forum.Member f = forum.members.get(id);
                    b.append("<li class=\"username\"><input type=\"checkbox\" id=\"incomingreqs_usercheck_").append(id)
                            .append("\" name=\"incomingreqs[]\" value=\"").append(id).append("\"><img src=\"").append(avatar(f))
                            .append("\" alt=\"\"> <a href=\"members/").append(id).append(".html\">").append(esc(f.name)).append("</a></li>");
                }
                return page(b + "</ul><input type=\"radio\" id=\"incomingaction_accept\" name=\"incomingaction\" value=\"accept\" checked>"
                        + "<input type=\"radio\" id=\"incomingaction_reject\" name=\"incomingaction\" value=\"reject\">"
                        + "<input type=\"submit\" id=\"incoming_submit\" value=\"Tamam\"></form>");
            case "updatelist":
                for (String v : r.params.getOrDefault("incomingreqs[]", "").split(",")) {
                    if (!v.isEmpty() && u.friendRequests.remove(Integer.valueOf(v)) && r.param("incomingaction").equals("accept")) {
                        u.friends.add(Integer.valueOf(v));
                        forum.members.get(Integer.valueOf(v)).friends.add(u.id);
                    }
                }
                return page("<p>Değişiklikler kaydedildi.</p>");
            case "editpassword":
                return page(buttons(2) + "<form action=\"" + HOST + "profile.php?do=updatepassword\" method=\"post\">"
                        + "<input type=\"password\" name=\"currentpassword\"><input type=\"password\" name=\"newpassword\">"
                        + "<input type=\"password\" name=\"newpasswordconfirm\"><input type=\"text\" name=\"email\" value=\""
                        + esc(u.email) + "\"><input type=\"text\" name=\"emailconfirm\" value=\"" + esc(u.email) + "\">"
                        + "<input type=\"submit\" class=\"button\" value=\"Kaydet\"></form>");
            case "updatepassword":
                if (!u.password.equals(r.param("currentpassword"))) {
                    return page("<p>Şu anki şifreniz yanlış.</p>");
                }
                if (!r.param("newpassword").isEmpty() && r.param("newpassword").equals(r.param("newpasswordconfirm"))) {
                    u.password = r.param("newpassword");
                }
                if (!r.param("email").trim().isEmpty() && r.param("email").trim().equals(r.param("emailconfirm").trim())) {
                    u.email = r.param("email").trim();
                }
                return page("<p>Değişiklikler kaydedildi.</p>");
            case "editoptions":
                StringBuilder o = new StringBuilder(buttons(2)).append("<form action=\"").append(HOST)
                        .append("profile.php?do=updateoptions\" method=\"post\"><div id=\"collapseobj_uopt_login\">");
                if (u.moderator) {
                    o.append("<input type=\"checkbox\" id=\"cb_invisible\" name=\"options[invisible]\" value=\"1\"")
                            .append(u.invisible ? " checked" : "").append(">");
                }
                o.append("</div>");
                for (int i = 0; i < OPTIONS.length; i++) {
                    o.append("<input type=\"checkbox\" id=\"cb_").append(OPTIONS[i]).append("\" name=\"options[").append(OPTIONS[i])
                            .append("]\" value=\"1\"").append(u.options[i] ? " checked" : "").append(">");
                }
                return page(o + "<input type=\"submit\" class=\"button\" value=\"Kaydet\"></form>");
            case "updateoptions":
                for (int i = 0; i < OPTIONS.length; i++) {
                    u.options[i] = r.params.containsKey("options[" + OPTIONS[i] + "]");
                }
                u.invisible = u.moderator && r.params.containsKey("options[invisible]");
                return page("<p>Değişiklikler kaydedildi.</p>");
            case "editavatar":
                StringBuilder a = new StringBuilder();
                for (int i = 0; i < 11; i++) {
                    a.append("<img src=\"").append(HOST).append("images/misc/").append(i).append(".gif\" alt=\"\">");
                }
                return page(a + "<img src=\"" + avatar(u) + "\" alt=\"current\"> <img src=\"" + HOST
                        + "images/avatars/alt5.gif\" alt=\"alt\">" + buttons(2) + "<form action=\"" + HOST
                        + "profile.php?do=updateavatar\" method=\"post\"><input type=\"radio\" name=\"avatarid\" value=\"-1\">"
                        + " <input type=\"radio\" name=\"avatarid\" value=\"5\"> <input type=\"text\" name=\"avatarurl\" value=\"\">"
                        + " <input type=\"file\" name=\"upload\"> <input type=\"submit\" class=\"button\" value=\"Kaydet\"></form>");
            case "updateavatar":
                if (!r.param("avatarurl").trim().isEmpty()) {
                    u.avatar = r.param("avatarurl").trim();
                } else if (r.param("avatarid").equals("5")) {
                    u.avatar = HOST + "images/avatars/alt5.gif";
                } else if (r.param("avatarid").equals("-1")) {
                    u.avatar = "";
                }
                return page("<p>Değişiklikler kaydedildi.</p>");
            case "addlist":
                Forum.Member to = forum.members.get(r.intParam("u", -1));
                return to == null ? null : page("<form action=\"" + HOST + "profile.php?do=doaddlist\" method=\"post\">"
                        + "<input type=\"hidden\" name=\"userlist\" value=\"friend\"><input type=\"hidden\" name=\"u\" value=\""
                        + to.id + "\">" + esc(to.name) + " arkadaş listenize eklensin mi? <input type=\"submit\" name=\"confirm\" value=\"Evet\"></form>");
            case "doaddlist":
                Forum.Member friend = forum.members.get(r.intParam("u", -1));
                if (friend == null || friend.id == u.id) {
                    return page("<p>Geçersiz üye.</p>");
                }
                if (u.friendRequests.remove(friend.id)) {
                    u.friends.add(friend.id);
                    friend.friends.add(u.id);
                } else if (!friend.friends.contains(u.id)) {
                    friend.friendRequests.add(u.id);
                }
                return page("<p>Arkadaşlık isteğiniz gönderildi.</p>");
            default:
                return null;
        }
    }

    /** A new visitor message (POST from the profile), or the editor of one, with its save and delete forms. */
    private String visitorMessage(ForumServer.Request r) {
        Forum.VisitorMessage vm = null;
        for (Forum.VisitorMessage v : forum.vms) {
            vm = v.id == r.intParam("vmid", -1) ? v : vm;
        }
        if (vm == null) {
            Forum.Member owner = forum.members.get(r.intParam("u", -1));
            String text = r.param("message").trim();
            boolean allowed = owner != null && owner.options[7] && (!owner.options[8] || owner.friends.contains(r.user.id));
            if (!r.post() || !allowed || text.isEmpty()) {
                return page("<p>Mesajınız gönderilemedi.</p>");
            }
            forum.vm(owner.id, r.user.id, text, System.currentTimeMillis());
            r.redirect = memberUrl(owner.id);
            return "";
        }
        if (r.user.id != vm.author) {
            return page("<p>Bu mesajı düzenleme yetkiniz yok.</p>");
        }
        if (r.param("do").equals("updatemessage") && !r.param("message").trim().isEmpty()) {
            vm.text = r.param("message").trim();
            vm.editReason = r.param("reason").trim();
            return page("<p>Değişiklikler kaydedildi.</p>");
        }
        if (r.param("do").equals("deletemessage") && r.param("deletetype").equals("soft")) {
            forum.vms.remove(vm);
            return page("<p>Mesaj silindi.</p>");
        }
        return page("<form action=\"" + HOST + "visitormessage.php?do=updatemessage\" method=\"post\">"
                + "<input type=\"hidden\" name=\"vmid\" value=\"" + vm.id + "\">"
                + "<textarea id=\"vB_Editor_001_textarea\" name=\"message\">" + esc(vm.text) + "</textarea>"
                + "<input type=\"text\" name=\"reason\" value=\"" + esc(vm.editReason) + "\">"
                + "<input type=\"submit\" class=\"button\" id=\"vB_Editor_001_save\" name=\"save\" value=\"Kaydet\">"
                + "<input type=\"reset\" class=\"button\" value=\"Sıfırla\"></form>"
                + "<form action=\"" + HOST + "visitormessage.php?do=deletemessage\" method=\"post\">"
                + "<input type=\"hidden\" name=\"vmid\" value=\"" + vm.id + "\">"
                + "<input type=\"radio\" name=\"deletetype\" id=\"rb_del_none\" value=\"none\" checked>"
                + "<input type=\"radio\" name=\"deletetype\" id=\"rb_del_soft\" value=\"soft\">"
                + "<input type=\"submit\" class=\"button\" name=\"delete\" value=\"Sil\"></form>");
    }
}
