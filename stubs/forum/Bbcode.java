/*
 * Stand-in for the forum web site: renders the BBCode of posts, signatures and visitor messages
 * (the tags that the app's StylesHandler writes, quotes, links and the smilie ":)") to HTML.
 */
package forum;

class Bbcode {

    private static final String[][] RULES = {
        {"(?is)\\[B\\](.*?)\\[/B\\]", "<b>$1</b>"},
        {"(?is)\\[I\\](.*?)\\[/I\\]", "<i>$1</i>"},
        {"(?is)\\[U\\](.*?)\\[/U\\]", "<u>$1</u>"},
        {"(?is)\\[SIZE=&quot;?([1-7])&quot;?\\](.*?)\\[/SIZE\\]", "<font size=\"$1\">$2</font>"},
        {"(?is)\\[COLOR=&quot;?([#a-z0-9]+)&quot;?\\](.*?)\\[/COLOR\\]", "<font color=\"$1\">$2</font>"},
        {"(?is)\\[FONT=&quot;?([^\\]]+?)&quot;?\\](.*?)\\[/FONT\\]", "<font face=\"$1\">$2</font>"},
        {"(?is)\\[(LEFT|CENTER|RIGHT)\\](.*?)\\[/\\1\\]", "<div align=\"$1\">$2</div>"},
        {"(?is)\\[CODE\\](.*?)\\[/CODE\\]", "<pre class=\"bbcode_code\">$1</pre>"},
        {"(?is)\\[IMG\\](.*?)\\[/IMG\\]", "<img src=\"$1\" alt=\"\">"},
        {"(?is)\\[URL=&quot;?([^\\]]+?)&quot;?\\](.*?)\\[/URL\\]", "<a href=\"$1\">$2</a>"},
        {"(?is)\\[URL\\](.*?)\\[/URL\\]", "<a href=\"$1\">$1</a>"},
        {":\\)", "<img src=\"" + ForumPages.HOST + "images/smilies/smile.gif\" border=\"0\" alt=\"\" class=\"inlineimg\">"},
    };

    static String html(String bbcode) {
        String s = ForumServer.esc(bbcode.replace("\r\n", "\n"));
        s = s.replaceAll("(?i)(?<![=;\"\\]>])(https?://[^\\s<\\[]+)", "[URL]$1[/URL]");
        for (String[] rule : RULES) {
            String before;
            do {
                before = s;
                s = s.replaceAll(rule[0], rule[1]);
            } while (!s.equals(before));
        }
        String quote;
        do {
            quote = s;
            s = s.replaceAll("(?is)\\[QUOTE(?:=([^\\];]*)[^\\]]*)?\\]((?:(?!\\[QUOTE).)*?)\\[/QUOTE\\]",
                    "<div class=\"bbcode_quote\">$1: $2</div>");
        } while (!s.equals(quote));
        return s.replace("\n", "<br>");
    }
}
