/*
 * Stand-in for the forum web site: the state of the small forum that ForumServer serves, kept in
 * memory. Every page is computed from it and every form the app submits changes it.
 */
package forum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Forum {

    public static class Member {
        public final int id;
        public String name;
        public String password;
        public String email;
        public String rank = "Üye";
        public String colour = "#000000";
        public boolean moderator;
        public boolean banned;
        public boolean online = true;
        public long joined;
        public long lastVisit;
        public String signature = "";
        public String aboutMe = "";
        public String avatar = "";
        public String homepage = "";
        public final String[] fields = {"", "", "", ""};
        public int birthMonth;
        public int birthDay;
        public String birthYear = "";
        public int showBirthday;
        /** adminemail, receivefriendemailrequest, receivepm, receivepmbuddies, emailonpm, pmpopup,
         *  pmdefaultsavecopy, vm_enable, vm_contactonly */
        public final boolean[] options = {true, false, true, false, false, false, true, true, false};
        public boolean invisible;
        public final Set<Integer> friends = new LinkedHashSet<>();
        public final Set<Integer> friendRequests = new LinkedHashSet<>();
        public final List<Integer> visitors = new ArrayList<>();

        Member(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.email = name + "@evbetec.org";
        }
    }

    public static class Pm {
        public final int id;
        public final int from;
        public final int to;
        public final String title;
        public final String text;
        public final long date;
        public boolean read;
        public boolean replied;

        Pm(int id, int from, int to, String title, String text, long date) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.title = title;
            this.text = text;
            this.date = date;
        }
    }

    public static class Section {
        public final int id;
        public final String slug;
        public final String name;
        public final String description;
        public final int parent;
        public int viewers;
        public boolean closed;

        Section(int id, String slug, String name, String description, int parent) {
            this.id = id;
            this.slug = slug;
            this.name = name;
            this.description = description;
            this.parent = parent;
        }
    }

    public static class Thread {
        public final int id;
        public final Section section;
        public String title;
        public final String slug;
        public final int starter;
        public boolean sticky;
        public int views;
        public final List<Post> posts = new ArrayList<>();

        Thread(int id, Section section, String title, int starter) {
            this.id = id;
            this.section = section;
            this.title = title;
            this.starter = starter;
            String s = title.toLowerCase(new java.util.Locale("tr")).replace('ı', 'i').replace('ş', 's').replace('ğ', 'g')
                    .replace('ü', 'u').replace('ö', 'o').replace('ç', 'c').replaceAll("[^a-z0-9]+", "-")
                    .replaceAll("[-0-9]+$", "").replaceAll("^-+", "");
            this.slug = s.isEmpty() ? "konu" : s;
        }

        public Post last() {
            return posts.get(posts.size() - 1);
        }

        public String url() {
            return "http://www.evbetec.org/" + section.slug + "/" + id + "-" + slug + ".html";
        }
    }

    public static class Post {
        public final int id;
        public final Thread thread;
        public final int author;
        public String title = "";
        public String text;
        public final long date;
        public int icon;
        public String editReason = "";
        public final Set<Integer> thanks = new LinkedHashSet<>();
        public final List<String> reports = new ArrayList<>();

        Post(int id, Thread thread, int author, String text, long date) {
            this.id = id;
            this.thread = thread;
            this.author = author;
            this.text = text;
            this.date = date;
        }
    }

    public static class VisitorMessage {
        public final int id;
        public final int owner;
        public final int author;
        public String text;
        public final long date;
        public String editReason = "";
        public boolean read;

        VisitorMessage(int id, int owner, int author, String text, long date) {
            this.id = id;
            this.owner = owner;
            this.author = author;
            this.text = text;
            this.date = date;
        }
    }

    public final List<VisitorMessage> vms = new ArrayList<>();
    public final Map<Integer, Member> members = new LinkedHashMap<>();
    public final Map<Integer, Section> sections = new LinkedHashMap<>();
    public final Map<Integer, Thread> threads = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final List<Pm> pms = new ArrayList<>();
    public boolean maintenance;
    /** Blocked access: the "ips detection" check while non-zero (cleared by its secure link), a ban while non-null. */
    public int ipsCode;
    public String banReason;
    /** The announcements blog: title, time, text, each newest first. */
    public final List<String[]> announcements = new ArrayList<>();
    private int nextId = 1000;

    public Forum() {
        long now = System.currentTimeMillis();
        Member mehmet = member(40, "mehmet", "gizli%123");
        mehmet.joined = now - 400L * DAY;
        Member ahmet = member(12, "ahmet", "parola12");
        ahmet.joined = now - 900L * DAY;
        ahmet.moderator = true;
        ahmet.colour = "#008000";
        ahmet.rank = "Moderatör";
        Member zeynep = member(57, "zeynep", "sifre57");
        zeynep.joined = now - 100L * DAY;
        Member team = member(100001, "EvbetecTeam", "team100001");
        team.joined = now - 2000L * DAY;
        team.rank = "Yönetici";
        team.colour = "#FF0000";
        mehmet.lastVisit = now - DAY;
        mehmet.signature = "Evbetec ile her gün.";
        zeynep.online = false;
        mehmet.fields[0] = "Kitap okumayı severim.";
        mehmet.fields[1] = "İzmir";
        mehmet.fields[2] = "Müzik";
        mehmet.fields[3] = "Öğretmen";
        mehmet.friends.add(ahmet.id);
        ahmet.friends.add(mehmet.id);
        mehmet.visitors.add(ahmet.id);
        mehmet.visitors.add(zeynep.id);
        ahmet.visitors.add(mehmet.id);
        zeynep.visitors.add(ahmet.id);
        team.visitors.add(ahmet.id);
        vm(mehmet.id, ahmet.id, "Merhaba mehmet, hoş geldin! http://www.evbetec.org/genel-sohbet/ bölümüne bak.", now - 2 * DAY).read = true;
        vm(ahmet.id, mehmet.id, "Teşekkürler ahmet.", now - DAY).read = true;
        vm(mehmet.id, zeynep.id, "Selam!", now - DAY / 2);
        announcements.add(new String[] {"Bakım duyurusu", "12 Aralık", "Cumartesi 02:00-04:00 arası bakım yapılacaktır."});
        announcements.add(new String[] {"Yeni sürüm", "1 Aralık", "Mobil uygulamanın yeni sürümü yayında."});
        Section chat = section(2, "genel-sohbet", "Genel Sohbet", "Her konuda sohbet", 0);
        Section help = section(3, "yardim-merkezi", "Yardım Merkezi", "Sorular ve cevaplar", 0);
        Section games = section(5, "oyunlar", "Oyunlar", "Oyun sohbetleri", 2);
        Section films = section(6, "filmler", "Filmler", "Film ve dizi önerileri", 2);
        chat.viewers = 3;
        thread(chat, team.id, "Forum kuralları", "Lütfen kurallara uyunuz.", now - 30 * DAY).sticky = true;
        Thread hello = thread(chat, ahmet.id, "Hoş geldiniz", "Foruma hoş geldiniz! Ayrıntılar için http://www.evbetec.org/yardim-merkezi/ sayfasına bakınız.", now - 3 * DAY);
        reply(hello, mehmet.id, "Teşekkürler, burada olmak güzel.", now - 2 * DAY);
        reply(hello, zeynep.id, "[B]Merhaba[/B] herkese.", now - DAY).thanks.add(ahmet.id);
        thread(help, zeynep.id, "Nasıl konu açılır", "Forumda yeni konu nasıl açılır?", now - 5 * DAY);
        thread(games, mehmet.id, "En sevdiğiniz oyun", "Hangi oyunları seviyorsunuz?", now - 4 * DAY);
        thread(films, ahmet.id, "Film önerileri", "Bu hafta ne izlediniz?", now - 6 * DAY);
        pm(ahmet.id, mehmet.id, "Selam", "Merhaba mehmet, nasılsın?", today(9, 30));
        pm(zeynep.id, mehmet.id, "Proje", "Projeye bakabildin mi? [URL=\"http://www.evbetec.org/proje/plan.html\"]Plan[/URL] burada.", today(8, 5)).read = true;
        pm(ahmet.id, mehmet.id, "Soru", "Bir sorum olacak.", today(7, 15) - DAY).read = true;
    }

    public static final long DAY = 24L * 60 * 60 * 1000;

    /** A time of today, not later than now (a later one is scaled into the part of today gone by, so that
     *  the seeded times keep their order), and so that every seeded date lies in the current year. */
    static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long midnight = c.getTimeInMillis();
        long now = System.currentTimeMillis();
        long t = midnight + (hour * 60 + minute) * 60000L;
        if (t > now) {
            t = midnight + (now - midnight) * (hour * 60 + minute) / (24 * 60);
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_YEAR, 2);
        return Math.max(t, start.getTimeInMillis() + hour * 3600000L);
    }

    public synchronized Member member(int id, String name, String password) {
        Member m = new Member(id, name, password);
        members.put(id, m);
        return m;
    }

    public synchronized Section section(int id, String slug, String name, String description, int parent) {
        Section s = new Section(id, slug, name, description, parent);
        sections.put(id, s);
        return s;
    }

    public synchronized Thread thread(Section section, int starter, String title, String text, long date) {
        Thread t = new Thread(newId(), section, title, starter);
        threads.put(t.id, t);
        reply(t, starter, text, date).title = title;
        return t;
    }

    public synchronized Post reply(Thread thread, int author, String text, long date) {
        Post p = new Post(newId(), thread, author, text, date);
        thread.posts.add(p);
        posts.put(p.id, p);
        return p;
    }

    /** Threads of a section, the sticky ones first, then by their last post, newest first. */
    public synchronized List<Thread> threadsIn(Section section) {
        List<Thread> list = new ArrayList<>();
        for (Thread t : threads.values()) {
            if (t.section == section) {
                list.add(t);
            }
        }
        list.sort((a, b) -> a.sticky != b.sticky ? (a.sticky ? -1 : 1) : Long.compare(b.last().date, a.last().date));
        return list;
    }

    /** Every thread, the one with the newest post first. */
    public synchronized List<Thread> latestThreads() {
        List<Thread> list = new ArrayList<>(threads.values());
        list.sort((a, b) -> Long.compare(b.last().date, a.last().date));
        return list;
    }

    public synchronized int postCount(int member) {
        int n = 0;
        for (Post p : posts.values()) {
            n += p.author == member ? 1 : 0;
        }
        return n;
    }

    public synchronized VisitorMessage vm(int owner, int author, String text, long date) {
        VisitorMessage vm = new VisitorMessage(newId(), owner, author, text, date);
        vms.add(vm);
        return vm;
    }

    /** The visitor messages on a member's profile, newest first. */
    public synchronized List<VisitorMessage> vmsOf(int owner) {
        List<VisitorMessage> list = new ArrayList<>();
        for (VisitorMessage vm : vms) {
            if (vm.owner == owner) {
                list.add(vm);
            }
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        return list;
    }

    public synchronized Member byName(String name) {
        for (Member m : members.values()) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Pm pm(int from, int to, String title, String text, long date) {
        Pm pm = new Pm(nextId++, from, to, title, text, date);
        pms.add(pm);
        return pm;
    }

    /** The member's inbox, newest first. */
    public synchronized List<Pm> inbox(int member) {
        List<Pm> box = new ArrayList<>();
        for (Pm pm : pms) {
            if (pm.to == member) {
                box.add(pm);
            }
        }
        box.sort((a, b) -> Long.compare(b.date, a.date));
        return box;
    }

    public synchronized int unreadPms(int member) {
        int n = 0;
        for (Pm pm : inbox(member)) {
            n += pm.read ? 0 : 1;
        }
        return n;
    }

    public synchronized int newId() {
        return nextId++;
    }
}
