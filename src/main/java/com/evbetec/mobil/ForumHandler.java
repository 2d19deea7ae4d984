/*
 * Turns a topic list page's HTML into a ForumAdapter. getForum reads the rows of the last tbody.
 * For each row where every lookup succeeds, it adds the title, starter, time, last poster, counts,
 * links, icon URL and bold title markup to eleven parallel lists, then passes them on as arrays.
 * Links that jsoup cannot make absolute are rebuilt by regex fallbacks prefixed with the site
 * root. Rows that throw are skipped, while a failure outside the row loop, such as a page with no
 * tbody, returns null.
 */
package com.evbetec.mobil;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ForumHandler {

	/**
	 * Parallel lists refilled by each getForum call; index i of every list describes the same
	 * topic row.
	 */
	private ArrayList tpctitle;
	private ArrayList tpcsender;
	private ArrayList tpctime;
	private ArrayList tpclastsender;
	private ArrayList tpcanswers;
	private ArrayList tpcview;
	private ArrayList tpclink;
	private ArrayList tpcsenderlink;
	private ArrayList tpclastsenderlink;
	private ArrayList tpcstate;
	private ArrayList tpci;
	
	public ForumAdapter getForum(String html, Context context){
		tpctitle = new ArrayList();
		tpcsender = new ArrayList();
		tpctime = new ArrayList();
		tpclastsender = new ArrayList();
		tpcanswers = new ArrayList();
		tpcview = new ArrayList();
		tpclink = new ArrayList();
		tpcsenderlink = new ArrayList();
		tpclastsenderlink = new ArrayList();
		tpcstate = new ArrayList();
		tpci = new ArrayList();
		
		ForumAdapter adapter=null;
		
		try {
			
			String topicState;
			Document doc;
			Elements tpcs;
			// Only the part before the meta marker is the topic list
			if(html.contains("♦meta♦")) doc = Jsoup.parse(html.split("♦meta♦")[0]);
			else doc = Jsoup.parse(html);
			/*
			 * TOPIC INFORMATION STRINGS
			 */
			String topicName;
			String topicLink;
			String sender;
			String time;
			String lastsender;
			String senderLink;
			String lastsenderLink;
			String views;
			String answers;
			/*
			 * END OF TOPIC INFORMATION STRINGS
			 */
			
			tpcs = doc.getElementsByTag("tbody").last().getElementsByTag("tr");
			
			// Each row has its own try, so a row that fails any lookup, such as a header row, is
			// left out of every list.
			for(int a=0;a<=tpcs.size()-1;a++){
				try{
					  // In each row the alt1 cells are read by position: 0 holds the state icon, 1
					  // holds the title and starter divs, and 2 holds the answer count.
					  topicName = tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").first().text();
					  topicLink = tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").first().select("a").get(0).attr("abs:href");
					  // tpci is filled before the remaining lookups. A row that fails after this
					  // point has that entry taken back in the catch below.
					  try{
						  // The bold markup in the title div, which ForumAdapter checks for its
						  // "Önemli" marker; a missing one becomes an empty string.
						  String tpci1 = tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").first().getElementsByTag("b").html();
						  tpci.add(tpci1);
					  } catch(Exception e) { tpci.add(""); }
					  
					  
					  // A length under 2 means abs:href could not resolve the link. The raw href
					  // before id="thread_title" is then prefixed with the site root and suffixed
					  // with "#", so href "showthread.php?t=5" gives the root plus
					  // "showthread.php?t=5#".
					  if(topicLink.length() < 2){
						  String dc = tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").first().html();
						  Pattern dcpat = Pattern.compile("<a href=\"(.+?)\" id=\"thread_title");
						  Matcher match1 = dcpat.matcher(dc);
						  while (match1.find()) {
							  topicLink = "https://www.evbetec.org/" + match1.group().replace("<a href=\"", "").replace("\" id=\"thread_title", "") + "#";
						  
						  }
					  }
					  /*
					   *  END OF TOPICNAME AND TOPIC id
					   */
					  sender = tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").get(1).text();
					  
					  senderLink = "";
					  // The sender link is the last "http…html" span in the starter div's markup,
					  // and it stays empty if none appears.
					  Pattern pat = Pattern.compile("http(.+?).html");
					  Matcher matcher = pat.matcher(tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").get(1).html());
					  while(matcher.find()) senderLink = matcher.group();
					  
					  // Falls back to a quoted 'members/….html' path in the markup, dropping the
					  // quote and prefixing the site root.
					  if(senderLink.length() < 2){
						  String dc = tpcs.get(a).getElementsByClass("alt1").get(1).getElementsByTag("div").get(1).html();
						  Pattern dcpat = Pattern.compile("'members/(.+?).html");
						  Matcher match1 = dcpat.matcher(dc);
						  while (match1.find()) {
							  senderLink = "https://www.evbetec.org/" + match1.group().replace("'", "");
						  
						  }
					  }
					  
					  
					  /* END OF SENDER AND SENDER LINK */
					  
					  answers = tpcs.get(a).getElementsByClass("alt1").get(2).text();
					  
					  // absUrl yields the icon URL only when src is absolute, and an empty result
					  // makes the adapter show its default icon; a row with no image throws and is
					  // skipped.
					  topicState = tpcs.get(a).getElementsByClass("alt1").get(0).select("img").first().absUrl("src");
					  
					  // The second alt2 cell reads like "10:00 yazan X": the part before "yazan"
					  // is the time, and the last poster keeps the word, giving "yazan X".
					  time = tpcs.get(a).getElementsByClass("alt2").get(1).text().split("yazan")[0];
					  lastsender = "yazan" + tpcs.get(a).getElementsByClass("alt2").get(1).text().split("yazan")[1];
					  
					  lastsenderLink = tpcs.get(a).getElementsByClass("alt2").get(1).select("a").get(0).attr("abs:href");
					  
					  // Same fallback as for the sender, except the match has no leading quote to
					  // strip and is kept as found.
					  if(lastsenderLink.length() < 2){
						  String dc = tpcs.get(a).getElementsByClass("alt2").get(1).html();
						  Pattern dcpat = Pattern.compile("members/(.+?).html");
						  Matcher match1 = dcpat.matcher(dc);
						  while (match1.find()) {
							  lastsenderLink = "https://www.evbetec.org/" + match1.group();
						  
						  }
					  }
					  
					  /*
					   * ALT2'DEN SONRAKİ ALT2: GÖRÜNTÜLENME
					   */
					  
					  views = tpcs.get(a).getElementsByClass("alt2").get(2).text();
					  
					  // The ten lists other than tpci are added to only here, after every lookup
					  // in the row has passed.
					  tpctitle.add(topicName);
					  tpcsender.add(sender);
					  tpctime.add(time);
					  tpclastsender.add(lastsender);
					  tpcanswers.add(answers);
					  tpcview.add(views);
					  tpclink.add(topicLink);
					  tpcsenderlink.add(senderLink);
					  tpclastsenderlink.add(lastsenderLink);
					  tpcstate.add(topicState);			
				}
				catch(Exception ex){ex.printStackTrace(); if(tpci.size() > tpctitle.size()) tpci.remove(tpci.size() - 1);}
				
				
			}
			
			adapter = new ForumAdapter(context.getApplicationContext(),
					Arrays.copyOf(tpctitle.toArray(new String[0]), tpctitle.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpcsender.toArray(new String[0]), tpcsender.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpctime.toArray(new String[0]), tpctime.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpclastsender.toArray(new String[0]), tpclastsender.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpcanswers.toArray(new String[0]), tpcanswers.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpcview.toArray(new String[0]), tpcview.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpclink.toArray(new String[0]), tpclink.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpcsenderlink.toArray(new String[0]), tpcsenderlink.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpclastsenderlink.toArray(new String[0]), tpclastsenderlink.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpcstate.toArray(new String[0]), tpcstate.toArray(new String[0]).length,String[].class),
					Arrays.copyOf(tpci.toArray(new String[0]), tpci.toArray(new String[0]).length,String[].class));
			
			
		} catch (Exception e) { e.printStackTrace(); }
		
		// Null when parsing failed outside the row loop.
		return adapter;
	}
	
	/**
	 * True when s parses as an int, so "12" gives true, while "1.5", "3000000000" (beyond int
	 * range) and null give false.
	 */
	private static boolean isInteger(String s) {
	    boolean isInteger = true;
	    try {
	        Integer.parseInt(s);
	    } catch(NumberFormatException e) {
	        isInteger = false;
	    } catch (NullPointerException e) {
	        isInteger = false;
	    }

	    return isInteger;
	}
}
