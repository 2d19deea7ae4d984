/*
 * Turns a forum index page's HTML into a CategoryAdapter. getCategories walks every tbody. Each
 * alt1Active cell adds one category's title, online count, description, subforum names and links.
 * Each alt2 cell with a smallfont adds that category's last post and its topic and poster links.
 * All eleven lists are rebuilt on each call, and any exception, such as a cell with too few
 * anchors, makes the method return null instead of a partial adapter.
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

public class CategoryHandler {
	
	/**
	 * The six category lists gain one entry per alt1Active cell, and the five last-post lists gain
	 * one entry per alt2 cell with a smallfont; the adapter reads all of them by the same index.
	 */
	private ArrayList cattitle;
	private ArrayList catonline;
	private ArrayList catinfo;
	private ArrayList lasttopic;
	private ArrayList ltsender;
	private ArrayList lttime;
	private ArrayList subforums;
	private ArrayList lasttopiclink;
	private ArrayList ltsenderlink;
	private ArrayList frmlinks;
	private ArrayList subfrmlinks;
	
	public CategoryAdapter getCategories(String html, Context context){
		cattitle = new ArrayList();
		catonline = new ArrayList();
		catinfo = new ArrayList();
		lasttopic = new ArrayList();
		ltsender = new ArrayList();
		lttime = new ArrayList();
		subforums = new ArrayList();
		frmlinks = new ArrayList();
		subfrmlinks = new ArrayList();
		lasttopiclink = new ArrayList();
		ltsenderlink = new ArrayList();
		
		CategoryAdapter adapter = null;
		
		try {
			String catname;
			String catonlinestr;
			String lastTopic;
			String ltSender;
			String catlink;
			String ltTLink;
			String ltULink;
			String sf;
			String sflink;
			String catinfostr;
			String ltTime;
			// Parsed with no base URI, so abs:href gives an empty string for relative links and
			// only links already absolute in the page come through.
			Document doc = Jsoup.parse(html);
			
			Elements cats = doc.getElementsByTag("tbody");
			
			for(int i = 0; i<=cats.size()-1;i++)
			{
				for(int a=0;a<=cats.get(i).getElementsByClass("alt1Active").size()-1;a++)
				{
					// Reset for each cell so that a category without an online count or subforums
					// stores empty strings.
					catonlinestr = "";
					sflink = "";
				 	
					if(cats.get(i).getElementsByClass("alt1Active").get(a).text().contains("Alt Forum:") == true){
						// The smallfont text is split on the "Alt Forum:" label, so "Desc Alt
						// Forum: A, B" gives the description "Desc " and the subforum names " A,
						// B".
						catinfostr = cats.get(i).getElementsByClass("alt1Active").get(a).getElementsByClass("smallfont").text().split("Alt Forum:")[0];
						sf = cats.get(i).getElementsByClass("alt1Active").get(a).getElementsByClass("smallfont").text().split("Alt Forum:")[1];
						
						// Links come from the anchors of the cell's last smallfont, each followed
						// by "|", so two links give "u1|u2|".
						Elements sfl = cats.get(i).getElementsByClass("alt1Active").get(a).getElementsByClass("smallfont").get(
								cats.get(i).getElementsByClass("alt1Active").get(a).getElementsByClass("smallfont").size()-1).select("a");
						
						for(int l=0; l<=sfl.size()-1; l++){
							sflink = sflink + sfl.get(l).attr("abs:href") + "|";
						}
					}
					else{ catinfostr = cats.get(i).getElementsByClass("alt1Active").get(a).getElementsByClass("smallfont").text(); sf = "None"; }
					
					// group() is the whole match, parentheses included, so "(12 Kişi İçerde)"
					// yields "(12)"; when there are several matches, the last one is kept.
					Pattern pat = Pattern.compile("\\((.+?) Kişi İçerde\\)");
					Matcher matcher = pat.matcher(catinfostr);
					while (matcher.find()) {
						catonlinestr = matcher.group().replaceAll(" Kişi İçerde", "");
					
					}
					catinfostr = catinfostr.replaceAll("\\((.+?) Kişi İçerde\\)", "");
					// The title is the full cell text with the description, the subforum text, the
					// "Alt Forum:" label and the count removed; with no subforums sf is "None", so
					// that word is removed from the text too.
					catname = cats.get(i).getElementsByClass("alt1Active").get(a).text().replace(catinfostr, "")
							.replace(sf, "").replace("Alt Forum:", "").replaceAll("\\((.+?) Kişi İçerde\\)", "");
					
					catlink = cats.get(i).getElementsByClass("alt1Active").get(a).select("a").get(0).attr("abs:href");
					
					cattitle.add(catname);
					catonline.add(catonlinestr);
					catinfo.add(catinfostr);
					subforums.add(sf);
					frmlinks.add(catlink);
					subfrmlinks.add(sflink);
				}
				
				for(int a=0;a<=cats.get(i).getElementsByClass("alt2").size()-1;a++){
					
				  // Cells whose smallfont text is 2 characters or fewer hold no last post. Those
				  // with a smallfont add empty entries, so the lists keep in step with the
				  // categories. Cells without one, such as the count cells, add nothing.
				  if(cats.get(i).getElementsByClass("alt2").get(a).getElementsByClass("smallfont").text().length() > 2)
				  {
					  // Text before the first "yazan" is the topic title; text after it, minus the
					  // right-aligned time, is the poster.
					  lastTopic = cats.get(i).getElementsByClass("alt2").get(a).getElementsByClass("smallfont").text().split("yazan")[0].replace("yazan", "");
					  ltTime = cats.get(i).getElementsByClass("alt2").get(a).getElementsByClass("smallfont").select("div[align=right]").text();
					  ltSender = cats.get(i).getElementsByClass("alt2").get(a).getElementsByClass("smallfont").text().split("yazan")[1].replace("yazan", "").replace(ltTime, "");
					  // The first anchor is the topic link and the second is the poster link; a
					  // cell with fewer than two anchors throws and ends the whole parse with
					  // null.
					  ltTLink = cats.get(i).getElementsByClass("alt2").get(a).select("a").get(0).attr("abs:href");
					  ltULink = cats.get(i).getElementsByClass("alt2").get(a).select("a").get(1).attr("abs:href");
					  
					  lasttopic.add(lastTopic);
					  lttime.add(ltTime);
					  ltsender.add(ltSender);
					  lasttopiclink.add(ltTLink);
					  ltsenderlink.add(ltULink);
				  }
				  else if(cats.get(i).getElementsByClass("alt2").get(a).getElementsByClass("smallfont").size() > 0)
				  {
					  lasttopic.add(""); lttime.add(""); ltsender.add(""); lasttopiclink.add(""); ltsenderlink.add("");
				  }
				  
				}
			}
			
			// Each list becomes a String[] in insertion order and is passed by position, so this
			// order must match CategoryAdapter's constructor.
			adapter = new CategoryAdapter(context.getApplicationContext(), 
	    			Arrays.copyOf(cattitle.toArray(new String[0]), cattitle.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(catonline.toArray(new String[0]), catonline.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(catinfo.toArray(new String[0]), catinfo.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(lasttopic.toArray(new String[0]), lasttopic.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(ltsender.toArray(new String[0]), ltsender.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(lttime.toArray(new String[0]), lttime.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(subforums.toArray(new String[0]), subforums.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(frmlinks.toArray(new String[0]), frmlinks.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(subfrmlinks.toArray(new String[0]), subfrmlinks.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(lasttopiclink.toArray(new String[0]), lasttopiclink.toArray(new String[0]).length,String[].class),
	    			Arrays.copyOf(ltsenderlink.toArray(new String[0]), ltsenderlink.toArray(new String[0]).length,String[].class));
			
			
		} catch (Exception e) { e.printStackTrace(); }
		
		return adapter;
	}
	
	
	
	
}
