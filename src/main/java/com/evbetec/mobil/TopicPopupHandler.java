/*
 * Parses a forum topic page into twenty parallel lists, one entry per post, and shows them in a
 * ListView through TopicMsgsAdapter. TopicShow parses with jsoup the part of the response after
 * the "♦meta♦" marker and walks each post div. For each post it calls UserSepHandle,
 * TopicSepHandle, UsernameHandle, SaltTSHandle and ThankersHandle, which append to the shared list
 * fields, while the loop itself appends the user link, report, avatar, thank id, reply and edit
 * entries. These five Handle methods need the lists that TopicShow creates. Send dates are then
 * read from header cells, and the lists are copied into arrays for the adapter.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class TopicPopupHandler {

    /**
     * One list per post field; index i in every list describes the same post, and TopicShow passes
     * them to the adapter in the constructor's parameter order.
     */
    private ArrayList<String> username; private ArrayList<String> onlinestate; private ArrayList<String> rank;
    private ArrayList<String> regdate; private ArrayList<String> msgcount; private ArrayList<String> topiccount;
    private ArrayList<String> thnk1; private ArrayList<String> thnk2; private ArrayList<String> signature;
    private ArrayList<String> topicmain; private ArrayList<String> userpic; private ArrayList<String> thankers;
    private ArrayList<String> thankid; private ArrayList<String> replylink; private ArrayList<String> senddate;
    private ArrayList<String> topicsalt; private ArrayList<String> sigsalt; private ArrayList<String> userlink;
    private ArrayList<String> reporturl; private ArrayList<String> editurl;

    /**
     * topic and user are overwritten for each post in TopicShow's loop.
     */
    private String topic = "";
    private String user = "";
    private String imageSrc = "";

    private Context context;

    /**
     * The lists are recreated on every call, so a second call on the same handler starts empty
     * instead of appending.
     */
    public void TopicShow(Context context, String response, ListView lst) {
        this.context = context;
        username = new ArrayList<>();
        onlinestate = new ArrayList<>();
        rank = new ArrayList<>();
        regdate = new ArrayList<>();
        msgcount = new ArrayList<>();
        topiccount = new ArrayList<>();
        thnk1 = new ArrayList<>();
        thnk2 = new ArrayList<>();
        signature = new ArrayList<>();
        topicmain = new ArrayList<>();
        userpic = new ArrayList<>();
        thankers = new ArrayList<>();
        thankid = new ArrayList<>();
        replylink = new ArrayList<>();
        senddate = new ArrayList<>();
        topicsalt = new ArrayList<>();
        sigsalt = new ArrayList<>();
        userlink = new ArrayList<>();
        reporturl = new ArrayList<>();
        editurl = new ArrayList<>();

        // The response must contain the "♦meta♦" marker; only the text between the first marker
        // and any second one is parsed, and a response without it throws
        // ArrayIndexOutOfBoundsException out of this method.
        org.jsoup.nodes.Document doc = Jsoup.parse(response.split("♦meta♦")[1]);
        // Each matched div is one post. The code reads the first alt1 as the body and the first
        // alt2 as the author block. It reads the second alt2 for the report link, the second alt1
        // for the thank id and the edit and reply links, and the third alt1 for the thankers.
        org.jsoup.select.Elements info = doc.select("div[class=page");
        for (int i = 0; i < info.size(); i++) {
            topic = info.get(i).getElementsByClass("alt1").get(0).html();
            user = info.get(i).getElementsByClass("alt2").get(0).text().toString();
            // A post whose author block cannot be parsed is skipped before the other lists are
            // touched, and what UserSepHandle itself has already added is taken back.
            try {
                UserSepHandle(user, info.get(i).getElementsByClass("alt2").get(0).getElementsByClass("bigusername").get(0).html());
            } catch (Exception e) {
                // Example: after three kept posts, username holds 3 entries. If "Konular " is
                // missing from the fourth author block, onlinestate, rank, regdate and msgcount
                // hold 4, and subList(3, 4).clear() drops the extra entry. topiccount is the last
                // step that can throw, and it throws before adding, so no other list needs
                // trimming.
                for (ArrayList<String> added : Arrays.asList(onlinestate, rank, regdate, msgcount))
                    added.subList(username.size(), added.size()).clear();
                continue;
            }
            // This is added only after UserSepHandle has succeeded, so a skipped post adds no user
            // link.
            userlink.add( info.get(i).getElementsByClass("alt2").get(0)
                    .getElementsByClass("bigusername").get(0).select("a").get(0).attr("abs:href"));

            try{
                // The first quoted URL containing report.php in the second alt2 block is added,
                // and "" when there is none, so each post adds exactly one.
                Pattern pat = Pattern.compile("\"http(.+?)report.php?(.+?)\"");
                // group() includes the surrounding quotes, which the replace removes; a post
                // without a second alt2 block throws at get(1) and goes to the catch.
                Matcher matcher = pat.matcher(info.get(i).getElementsByClass("alt2").get(1).html());
                reporturl.add(matcher.find() ? matcher.group().replace("\"","") : "");
            }catch(Exception e){
                reporturl.add("");
            }

            // TopicSepHandle, UsernameHandle and SaltTSHandle each add exactly one entry to each
            // list they fill, which keeps those lists in step with userlink and reporturl.
            TopicSepHandle(topic);
            // The markup is passed for the color and <strike> checks, and the text as the name to
            // display.
            UsernameHandle(info.get(i).getElementsByClass("alt2").get(0).getElementsByClass("bigusername").get(0).html(), info.get(i).getElementsByClass("alt2").get(0).getElementsByClass("bigusername").get(0).text());
            // The body's plain text fills topicsalt and sigsalt, while TopicSepHandle above
            // received its markup.
            SaltTSHandle(info.get(i).getElementsByClass("alt1").get(0).text());
            org.jsoup.select.Elements picElement = info.get(i).getElementsByClass("alt2").get(0).select("img");
            // The first image whose absolute src contains "avatar" is added. A post with none
            // gets the default avatar.
            int pics = userpic.size();
            // The size check ends the loop once one URL has been added, either by a match or by
            // the catch.
            for (int p = 0; p < picElement.size() && userpic.size() == pics; p++) {
                try {
                    if (picElement.get(p).absUrl("src").contains("avatar")) {
                        userpic.add(picElement.get(p).absUrl("src"));
                    }
                } catch (Exception e) {
                    userpic.add("https://www.evbetec.org/images/avatars/j326C.png");
                }
            }
            if (userpic.size() == pics) userpic.add("https://www.evbetec.org/images/avatars/j326C.png");
            try{
                ThankersHandle(info.get(i).getElementsByClass("alt1").get(2).html().replaceAll("<a rel=\"nofollow\" href=\"http://www.evbetec.(.+?)>","")
                        .replaceAll("<img src=\"http://www.evbetec.(.+?)/images/buttons/post_thanks(.+?)>",""));
                // The thank id is the id of the first div that has one inside the second alt1
                // block, and it is added only after ThankersHandle has returned.
                thankid.add(info.get(i).getElementsByClass("alt1").get(1).select("div[id").first().id());
            }catch(Exception e){
                e.printStackTrace();
                thankid.add("-");
                // ThankersHandle may have added this post's entry before the id lookup failed.
                if (thankers.size() < thankid.size()) thankers.add("-");
            }

            org.jsoup.select.Elements modurls = info.get(i).getElementsByClass("alt1").get(1).select("a");
            // If the first link is a reply link there is no edit link. Otherwise the first link is
            // edit and the second is reply.
            // A missing link gives "".
            if(modurls.eq(0).attr("abs:href").contains("newreply")){
                replylink.add(modurls.eq(0).attr("abs:href"));
                editurl.add("");
            }else{
                editurl.add(modurls.eq(0).attr("abs:href"));
                replylink.add(modurls.eq(1).attr("abs:href"));
            }
        }

        // Dates come from the thead cells at indexes 0, 3, 6 and so on, read from the whole
        // document after the post loop.
        org.jsoup.select.Elements timeInfo = doc.select("td[class=thead");
        for (int i = 0; i < timeInfo.size(); i += 3) {
            senddate.add(timeInfo.get(i).text());
        }

        // toArray returns Object[], so Arrays.copyOf with String[].class builds typed arrays; the
        // adapter gets the application context rather than the context passed in.
        TopicMsgsAdapter tAdapter = new TopicMsgsAdapter(context.getApplicationContext(),  Arrays.copyOf(username.toArray(), username.toArray().length, String[].class),
                Arrays.copyOf(onlinestate.toArray(), onlinestate.toArray().length, String[].class), Arrays.copyOf(rank.toArray(), rank.toArray().length, String[].class),
                Arrays.copyOf(regdate.toArray(), regdate.toArray().length, String[].class), Arrays.copyOf(msgcount.toArray(), msgcount.toArray().length, String[].class),
                Arrays.copyOf(topiccount.toArray(), topiccount.toArray().length, String[].class), Arrays.copyOf(thnk1.toArray(), thnk1.toArray().length, String[].class),
                Arrays.copyOf(thnk2.toArray(), thnk2.toArray().length, String[].class), Arrays.copyOf(signature.toArray(), signature.toArray().length, String[].class),
                Arrays.copyOf(topicmain.toArray(), topicmain.toArray().length, String[].class), Arrays.copyOf(userpic.toArray(), userpic.toArray().length, String[].class),
                Arrays.copyOf(thankers.toArray(), thankers.toArray().length, String[].class), Arrays.copyOf(thankid.toArray(), thankid.toArray().length, String[].class),
                Arrays.copyOf(replylink.toArray(), replylink.toArray().length, String[].class), Arrays.copyOf(senddate.toArray(), senddate.toArray().length, String[].class),
                Arrays.copyOf(topicsalt.toArray(), topicsalt.toArray().length, String[].class), Arrays.copyOf(sigsalt.toArray(), sigsalt.toArray().length, String[].class),
                Arrays.copyOf(userlink.toArray(), userlink.toArray().length, String[].class), Arrays.copyOf(reporturl.toArray(), reporturl.toArray().length, String[].class),
                Arrays.copyOf(editurl.toArray(), editurl.toArray().length, String[].class));
        lst.setAdapter(tAdapter);

    }

    /**
     * Example: for a body "Hi" + separator + "sig", topicmain gets "Hi" and signature gets the
     * separator, a blank line and "sig". The -1 limit keeps a trailing empty part, so a body that
     * ends in the separator gets an empty signature tail instead of an index error.
     */
    private void TopicSepHandle(String topic) {
        if (topic.contains("__________________")) {
            topicmain.add(EmojiMatcher(topic.split("__________________")[0]));
            signature.add(EmojiMatcher("__________________\n\n" + topic.split("__________________", -1)[1]));
        } else {
            topicmain.add(EmojiMatcher(topic));
            signature.add("");
        }
    }

    /**
     * Does the same split as TopicSepHandle on the post's plain text, without emoji handling,
     * adding one entry each to topicsalt and sigsalt.
     */
    private void SaltTSHandle(String topic) {
        if (topic.contains("__________________")) {
            try {
                topicsalt.add(topic.split("__________________")[0]);
                sigsalt.add("__________________\n\n" + topic.split("__________________")[1]);
            }catch(Exception e){
                topicsalt.add(topic.split("__________________")[0]);
                sigsalt.add("");
            }

        } else {
            topicsalt.add(topic);
            sigsalt.add("");
        }
    }

    /**
     * When uname has no <strike>, a missing "Genel Bilgiler", or a missing "Offline" in the else
     * branch, makes indexOf return -1 and substring throw. A missing "Üyelik tarihi ", "Mesajlar "
     * or "Konular " leaves no [1] after the split. These exceptions reach TopicShow, which skips
     * the post.
     */
    private void UserSepHandle(String userinfo, String uname) {
        if (userinfo.contains("Online")) {
            onlinestate.add("  Online  ");
            if(!uname.contains("<strike>")) {
                // The rank is the text from the status word up to "Genel Bilgiler", with the
                // status word and the space after it removed.
                rank.add(userinfo.substring(userinfo.indexOf("Online"), userinfo.indexOf("Genel Bilgiler")).replace("Online ", "").replace("Online", ""));
            }else{
                rank.add("Forumdan Uzaklaştırıldı");
            }
        } else {
            onlinestate.add("  Offline  ");
            if(!uname.contains("<strike>")) {
                rank.add(userinfo.substring(userinfo.indexOf("Offline"), userinfo.indexOf("Genel Bilgiler")).replace("Offline ", "").replace("Offline", ""));
            }else{
                rank.add("Forumdan Uzaklaştırıldı");
            }
        }
        // Example: if the text after the date label is "A B C", regdate gets "A B", the first two
        // space-separated tokens; "Mesajlar 40 Konular 3" gives msgcount "40" and topiccount "3".
        regdate.add(userinfo.split("Üyelik tarihi ")[1].split(" ")[0] + " " + userinfo.split("Üyelik tarihi ")[1].split(" ")[1]);
        msgcount.add(userinfo.split("Mesajlar ")[1].split(" ")[0]);
        topiccount.add(userinfo.split("Konular ")[1].split(" ")[0]);
        try {
            // The label is used as a regex, so its parentheses are escaped; a missing label goes
            // to the catch, which keeps the label with no count, so thnk1 and thnk2 still gain one
            // entry each.
            thnk1.add("Teşekkür (Etti): " + userinfo.split("Teşekkür \\(Etti\\): ")[1].split(" ")[0]);
        }catch(Exception e){
            thnk1.add("Teşekkür (Etti): ");
        }
        try {
            thnk2.add("Teşekkür (Aldı): " + userinfo.split("Teşekkür \\(Aldı\\): ")[1].split(" ")[0]);
        }catch(Exception e){
            thnk2.add("Teşekkür (Aldı): ");
        }
    }

    /**
     * The last "color:" declaration in the markup wins, with all spaces stripped, and the default
     * applies when there is none. Example: "color: red;" gives "red", which colorMatcher turns
     * into its hex value. The <strike> branch differs only in forcing "banned".
     */
    private void UsernameHandle(String uname, String salt) {
        Pattern pat = Pattern.compile("color:(.+?);");
        Matcher matcher = pat.matcher(uname);
        String color = "#87CEEB";
        while (matcher.find()) {
            color = matcher.group().replace(";", "").replace("color:", "").replace(" ", "");
        }

        if (uname.contains("<strike>")) {
            color = "banned";
            username.add("<font color=\"" + colorMatcher(color) + "\">" + salt + "</font>");
        } else {
            username.add("<font color=\"" + colorMatcher(color) + "\">" + salt + "</font>");
        }
    }

    /**
     * Splits the thanks markup on commas into pieces and colors each piece on its own. Span tags
     * become font tags, so Html.fromHtml in the adapter can color them, and the pieces are joined
     * again with ", ". Each call adds exactly one string.
     */
    private void ThankersHandle(String thanks) {
        String[] tarr = thanks.split(",");
        String allthnk = "";
        for (int i = 0; i < tarr.length; i++) {
            Pattern pat = Pattern.compile("color:(.+?);");
            Matcher matcher = pat.matcher(tarr[i]);
            String color = "#87CEEB";
            while (matcher.find()) {
                // Unlike UsernameHandle, this removes only the "color: " and "color:" prefixes,
                // not every space.
                color = matcher.group().replace(";","").replace("color: ","").replace("color:","");
            }
            if(tarr[i].contains("<strike>")){
                color = "banned";
            }
            String cthnk = tarr[i].replaceAll("<span style=\"color:(.+?)>", "<font color=\"" + colorMatcher(color) + "\">");
            if(i!=tarr.length-1){
                cthnk = cthnk.replaceAll("</span>","</font>") + ", ";
            }else{
                cthnk = cthnk.replaceAll("</span>","</font>");
            }
            allthnk += cthnk;
        }
        thankers.add(allthnk);

    }

    /**
     * The checks run in order with contains, so each name must come before any name it contains:
     * "darkred" before "red", "yellowgreen" before "yellow" and "green", "darkslategray" before
     * "slategray" before "gray". A value that matches no name, such as a hex code, is returned
     * unchanged.
     */
    public String colorMatcher(String col) {
        if(col.contains("black")){
            col = "#000000";
        }else if(col.contains("darkred")){
            col = "#8B0000";
        }else if(col.contains("red")){
            col = "#FF0000";
        }else if(col.contains("magenta")){
            col = "#FF00FF";
        }else if(col.contains("pink")){
            col = "#FFC0CB";
        }else if(col.contains("sienna")){
            col = "#A0522D";
        }else if(col.contains("sandybrown")){
            col = "#F4A460";
        }else if(col.contains("orange")){
            col = "#FFA500";
        }else if(col.contains("wheat")){
            col = "#F5DEB3";
        }else if(col.contains("seagreen")){
            col = "#2E8B57";
        }else if(col.contains("darkolivegreen")){
            col = "#556B2F";
        }else if(col.contains("yellowgreen")){
            col = "#9ACD32";
        }else if(col.contains("yellow")){ // yellow
            col = "#FFFF00";
        }else if(col.contains("lemonchiffon")){
            col = "#FFFACD";
        }else if(col.contains("darkgreen")){
            col = "#006400";
        }else if(col.contains("green")){
            col = "#008000";
        }else if(col.contains("lime")){
            col = "#00FF00";
        }else if(col.contains("darkslateblue")){
            col = "#483D8B";
        }else if(col.contains("teal")){
            col = "#008080";
        }else if(col.contains("mediumturquoise")){
            col = "#48D1CC";
        }else if(col.contains("paleturquoise")){
            col = "#AFEEEE";
        }else if(col.contains("cyan")){
            col = "#00FFFF";
        }else if(col.contains("navy")){
            col = "#000080";
        }else if(col.contains("royalblue")){
            col = "#4169E1";
        }else if(col.contains("deepskyblue")){
            col = "#00BFFF";
        }else if(col.contains("lightblue")){
            col = "#ADD8E6";
        }else if(col.contains("blue")){
            col = "#0000FF";
        }else if(col.contains("indigo")){
            col = "#4B0082";
        }else if(col.contains("darkslategray")){
            col = "#2F4F4F";
        }else if(col.contains("slategray")){
            col = "#708090";
        }else if(col.contains("purple")){
            col = "#800080";
        }else if(col.contains("darkorchid")){
            col = "#9932CC";
        }else if(col.contains("plum")){
            col = "#DDA0DD";
        }else if(col.contains("dimgray")){
            col = "#696969";
        }else if(col.contains("gray")){
            col = "#808080";
        }else if(col.contains("silver")){
            col = "#C0C0C0";
        }else if(col.contains("white")){
            col = "#FFFFFF";
        }else if(col.contains("banned")){
            col = "#505050";
        }

        return col;
    }



    /**
     * Each listed smiley image becomes a text code. The pattern requires at least one more
     * character after the name, so an image file named "smile.gif" matches "smile". replaceAll
     * already replaces every match in a single pass.
     */
    public String EmojiMatcher(String text){

        String emojies[] = {"smile", "troll", "biggrin", "frown"};
        String newemojies[] = {":)", ":trl", ":D", ":("};
        String regex;

        for(int i = 0; i<emojies.length; i++) {
            regex = "<img src=\"([^\"]+?)/smilies/" + emojies[i] + "([^>]+?)class=\"inlineimg\"([^>]*?)>".replace("\n","");
            Pattern pat = Pattern.compile(regex);
            Matcher matcher = pat.matcher(text);
            while (matcher.find()) {
                text = text.replaceAll(regex,newemojies[i]);
            }
        }
        //non-handled emojies
        text = text.replaceAll("<img src=\"([^\"]+?)/smilies/([^>]+?)class=\"inlineimg\"([^>]*?)>","");
        return text;

    }

}
