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
        public final boolean[] options = new boolean[9];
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

    public final Map<Integer, Member> members = new LinkedHashMap<>();
    public final List<Pm> pms = new ArrayList<>();
    public boolean maintenance;
    private int nextId = 1000;

    public Forum() {
        long now = System.currentTimeMillis();
        Member mehmet = member(40, "mehmet", "gizli123");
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
        pm(ahmet.id, mehmet.id, "Selam", "Merhaba mehmet, nasılsın?", today(9, 30));
        pm(zeynep.id, mehmet.id, "Proje", "Projeye bakabildin mi? http://www.evbetec.org/proje/plan.html\" burada.", today(8, 5)).read = true;
        pm(ahmet.id, mehmet.id, "Soru", "Bir sorum olacak.", today(7, 15) - DAY).read = true;
    }

    public static final long DAY = 24L * 60 * 60 * 1000;

    /** A time of today, not later than now, so that every seeded date lies in the current year. */
    static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        long t = c.getTimeInMillis();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_YEAR, 2);
        return Math.max(Math.min(t, System.currentTimeMillis()), start.getTimeInMillis() + hour * 3600000L);
    }

    public synchronized Member member(int id, String name, String password) {
        Member m = new Member(id, name, password);
        members.put(id, m);
        return m;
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
