/*
 * Builds `javascript:` URLs whose scripts hand pieces of a page's DOM to a `handle` callback as
 * one string, and parses the text that comes back. Many scripts join several values with '♦meta♦'
 * markers, and fetchForumTop15 also puts '♣void♣' between sections, so a single callback carries a
 * whole record. The text parsers cut counts, a name and message lists out of page text by
 * searching for fixed Turkish marker phrases. getPms and getReadState turn a message list into
 * parallel lists, and getConv splits a quoted thread into alternating turns. No fields are kept,
 * so the methods can be called in any order.
 */
package com.evbetec.mobil;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class JSHandler {
	
	/**
	 * Returns the script that passes the whole page markup, from the root element down, as one
	 * string.
	 */
	public String getPageSource() {
		return "javascript:window.android.handle(document.documentElement.outerHTML)";
		
	}
	
	public String getLoginScript(){
		return "javascript:window:android.handle(document.documentElement.innerText+'♦meta♦'+document.documentElement.outerHTML);";
	}
	
	/**
	 * Takes the text between 'Hoşgeldiniz,' and 'Son Ziyaretiniz:', drops the greeting and any one
	 * trailing period. If either marker is absent, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String fetchUserName(String inf,Context con){
		
		String username = inf.substring(inf.indexOf("Hoşgeldiniz,"),inf.indexOf("Son Ziyaretiniz:")).trim().replace("Hoşgeldiniz,","");
		if (username.endsWith(".")){
		username = username.substring(0, username.length() - 1);	
		}
		return username;
	}
	
	public String getLinkRegex(){
		// Matches an http or https URL up to and including the next double quote. The lazy (.+?)
		// stops at the first quote after the path.
		return "http(s)?://([\\w-]+\\.)+[\\w-]+(/[/?%&=]*)+(.+?)\"";
	}
	
	public String getAPPSig(){
		// Leading whitespace, then the mark from getAPPSigText inside a BBCode colour tag. getConv
		// strips only the bare mark, not the tag around it.
		return "      \n\r\t[COLOR=\"Black\"]\u2121[/COLOR]";
	}
	public String getAPPSigText(){
		return "\u2121";
	}
	
	/**
	 * Traced on the sample: the text from 'Toplam' is split on '.', so piece 0 is 'Toplam 12',
	 * which leaves '12' and returns 12. A missing 'Toplam' throws in substring, and a piece that
	 * is not a number throws NumberFormatException.
	 */
	public int fetchMessageCount(String inf){
		// "Toplam 12. Sayfa: (1,2)"
		String pagecounts = inf.substring(inf.indexOf("Toplam"),inf.length()).trim();
		pagecounts = pagecounts.split("[.]")[0].replace("Toplam","").trim();
		return Integer.parseInt(pagecounts);
	}
	public int fetchUnreadMessages(String inf){
		// For 'Özel Mesajlarınız: 3 Okunmamış,' the text between the two markers is trimmed to
		// '3', giving 3.
		String messagecount = inf.substring(inf.indexOf("Özel Mesajlarınız:"),inf.indexOf("Okunmamış,")).replace("Özel Mesajlarınız:","").trim();
		return Integer.parseInt(messagecount);
	}
	public int fetchNotifications(String inf){
		// Takes exactly 20 characters from the 15-character marker, so the text must run at least
		// 20 characters past the marker start or substring throws. After the split on ':', the
		// number must fill the at most four characters left, with only surrounding spaces, or
		// parseInt throws.
		String notescount = inf.substring(inf.indexOf("Bildirimleriniz"),inf.indexOf("Bildirimleriniz")+20);
		notescount = notescount.split("[:]")[1].replace("Bildirimleriniz","").trim();
		return Integer.parseInt(notescount);
	}
	public String fetchCaptcha(){
		return "javascript:window.android.handle(document.getElementById('captcha_login').placeholder);";
	}
	public String fetchPMAll(){
		// Uses the last element with class 'tborder' inside pmform. Its href-bearing elements are
		// joined with '|', and because an anchor converts to its href, the first field becomes a
		// '|'-separated URL list for getPmIds.
		return "javascript:window.android.handle(Array.prototype.slice.call(document.getElementById('pmform').getElementsByClassName('tborder')[document.getElementById('pmform').getElementsByClassName('tborder').length - 1].querySelectorAll('[href]')).join('|')+'♦meta♦'+document.getElementById('pmform').getElementsByClassName('tborder')[document.getElementById('pmform').getElementsByClassName('tborder').length - 1].innerText+'♦meta♦'+document.getElementById('pmform').getElementsByClassName('tborder')[document.getElementById('pmform').getElementsByClassName('tborder').length - 1].outerHTML);";
	}
	public String[] getPmIds(String pms){
		ArrayList<String> arraylist = new ArrayList<String>();
		// Keeps, in their original order, only the entries that are private-message links. Other
		// links, such as navigation links, are dropped.
		String[] pmsarr = pms.split("[|]");
		for (int i=0;i<pmsarr.length;i++){
			if (pmsarr[i].contains("private.php?do=showpm&pmid=")){
				arraylist.add(pmsarr[i]);
			}
		}		
		return arraylist.toArray(new String[0]);
	}
	/**
	 * Returns a raw list of six entries: the title, sender, date, hour and days lists, then the
	 * allMessages string. title, date and days grow together; sender and hour grow together.
	 */
	public ArrayList getPms(String pms,Context con){
		ArrayList PMS = new ArrayList();
		String allMessages = "";
		ArrayList<String> days = new ArrayList<String>();
		ArrayList<String> title = new ArrayList<String>();
		ArrayList<String> sender = new ArrayList<String>();
		ArrayList<String> date = new ArrayList<String>();
		ArrayList<String> hour = new ArrayList<String>();
		
		String day = "";
		   // Only lines holding the current calendar year are read as date lines. A line with
		   // another year and a colon falls through to the hour rule.
		   final Calendar calendar = Calendar.getInstance();
		   String year = String.valueOf(calendar.get(Calendar.YEAR));
			ArrayList<String> flags = new ArrayList<String>();			
			String sdate = "";
			String stitle = "";
			String shour = ""; 
			String ssender = "";
			String[] spm = pms.split("\n");
			for (int i=0;i<spm.length;i++){
				String line = spm[i];
				// The first line is not skipped after this step, so it is also tested by the rules
				// below.
				if (i==0){
				allMessages = line.split("[/]")[0].replace("Özel Mesajlar","").trim();	
				}
				if (line.contains("Mesajlar: ")){
					day = findDay(line);
					continue;
				}
				// This test runs before the colon test, so a line with a dash, the year and a
				// colon counts as a date line. Each date line is tagged with the last group
				// heading seen, or "" before any heading.
				if (line.length() > 5 && line.contains("-") && line.contains(year)){					
					sdate = line.split(year)[0] + year ;
					stitle = line.split(year)[1];					
					date.add(sdate);
					title.add(stitle);
					days.add(day);
					continue;
				}		
				if (line.length() > 5 && line.contains(":")){									
					// The hour ends two characters after the first colon, and the sender is the
					// rest of the line. For '14:35Ali' this gives '14:35' and 'Ali'.
					shour = line.substring(0,line.indexOf(":")+3);
					ssender = line.substring(line.indexOf(":")+3,line.length());
					
					hour.add(shour);
					sender.add(ssender);
					continue;									
				}				 
			}				  
		
		
		PMS.add(title);
		PMS.add(sender);
		PMS.add(date);
		PMS.add(hour);
		PMS.add(days);
		PMS.add(allMessages);

		return PMS; 
	}
	
	public ArrayList getReadState(String imgsrc){
		ArrayList<String> states = new ArrayList<String>();
		// One entry per status icon, in document order. Any icon name other than new or replied
		// counts as 'old'.
		Pattern pat = Pattern.compile("img src=\"images/statusicon/pm_(.+?)\"");
		   Matcher matcher = pat.matcher(imgsrc);
		   while (matcher.find()){
			   if (matcher.group().contains("images/statusicon/pm_new.gif")){
				   states.add("new");
			   }else if (matcher.group().contains("images/statusicon/pm_replied.gif")){
				   states.add("replied");
			   }else{
				   states.add("old");
			   }			   
		   }
		return states;
	}
	
	/**
	 * "Pazartesi" is tested before "Pazar" and "Cumartesi" before "Cuma", because each contains the other.
	 */
	private String findDay(String text){		
		    // Weekday names are tested before 'Bugün' and 'Dün', so a heading holding both gets
		    // the weekday.
		    if (text.contains("Pazartesi")){
		    	return "Pazartesi";
		    }else if (text.contains("Salı")){
		    	return "Salı";
		    }else if (text.contains("Çarşamba")){
		    	return "Çarşamba";
		    }else if (text.contains("Perşembe")){
		    	return "Perşembe";
		    }else if (text.contains("Cumartesi")){
		    	return "Cumartesi";
		    }else if (text.contains("Cuma")){
		    	return "Cuma";
		    }else if (text.contains("Pazar")){
		    	return "Pazar";
		    }else if (text.contains("Bugün")){
		    	return "Bugün";
		    }else if (text.contains("Dün")){
		    	return "Dün";
		    }else if (text.contains("son Hafta")){
		    	return "Son Hafta";
		    }else if (text.contains("2 Hafta önce")){
		    	return "2 Hafta Önce";
		    }else if (text.contains("3 Hafta önce")){
		    	return "3 Hafta Önce";
		    }else if (text.contains("son Ay")){
		    	return "Son Ay";
		    }else if (text.contains("Old Messages")){
		    	return "Eski";
		    }else if (text.contains("Daha yaşlı")){
		    	return "Eski";
		    }else{
		    	return "-";
		    }    
	}
	
	public String fetchPM(){
		return "javascript:window.android.handle(document.getElementsByName('message')[0].value);";
	}
	public String[] getConv(String str,String sender,String me,String newMsg,Context con){
		ArrayList<String> msgs = new ArrayList<String>();
		
		// Splitting on the closing quote tag turns each nested quote level into its own piece.
		// Pieces of one character or less are skipped.
		String[] quotes = str.split("\\[/QUOTE\\]");
		
		Boolean s = false;
		Boolean r = true;		
		
		for (int i=0;i<quotes.length;i++){
			if (quotes[i].length()>1){
				String item=quotes[i];
			if (item.contains("[QUOTE=")){
				item=item.replace("[QUOTE="+sender+"]","");
				item=item.replace("[QUOTE="+me+"]","");				
			}			
		
			String finalItem="";	
			String[] lines = item.split("\n");
			for (int ll=0;ll<lines.length;ll++){
				// Drops lines that are empty or only up to nine spaces, plus a few newline-only
				// forms. A piece whose lines are all dropped is still added as "".
				if (lines[ll].equals("") ||	lines[ll].equals(" ") || lines[ll].equals("  ")	|| lines[ll].equals("   ") || 
					lines[ll].equals("    ") || lines[ll].equals("     ") || lines[ll].equals("      ") || lines[ll].equals("       ") || 						
					lines[ll].equals("        ") || lines[ll].equals("         ") || lines[ll].equals("\n")||
					lines[ll].equals("\r") || lines[ll].equals("\n\r") || lines[ll].equals("\n\n")){
					
				}else{
					// Every line loses the short signature mark. Only the last line gets no
					// trailing newline.
					if (ll == lines.length-1){
						finalItem = finalItem + lines[ll].replace(this.getAPPSigText(), "");
					}else{
						finalItem = finalItem + lines[ll].replace(this.getAPPSigText(), "") +"\n";						
					}
					
				}
			}
			// The pattern stops at the first ']' and '.' does not cross newlines, so each tag on a
			// line is removed separately.
			item = finalItem.replaceAll("\\[(.*?)\\]",""); // tag temizliği
			
			msgs.add(item);	
			}
		}
	
		
		
		// Walks from the newest piece back: the last piece stays bare, the one before gets
		// 'Sender:', and so on in turn. For [a,b,c] this gives a, 'Sender:b', c.
		for (int cr=msgs.size()-1;cr>=0;cr--){
			if (r){
				msgs.set(cr, msgs.get(cr));
				s=true;
				r=false;
			}else if (s){
				msgs.set(cr, "Sender:"+msgs.get(cr));
				s=false;
				r=true;
			}			
		}
		// A non-empty new message is always added last with the 'Sender:' prefix, after the
		// alternation.
		if (!newMsg.equals("")){
			msgs.add("Sender:"+newMsg);
		}
		
		return msgs.toArray(new String[0]);
		
	}
	public String fetchForumTop15(){
		// Builds four sections split by '♣void♣': two stats columns, each as text plus '♦meta♦'
		// plus its '|'-joined links, then the fourth and fifth 'tborder' elements as markup.
		return "javascript:"+
			   "window.android.handle("+
				"document.getElementById('dbtech_topxstats_column1').innerText+'♦meta♦'+"+				
				"Array.prototype.slice.call(document.getElementById('dbtech_topxstats_column1').querySelectorAll('[href]')).join('|')"+
				"+'♣void♣'"+				
				"+document.getElementById('dbtech_topxstats_column3').innerText+'♦meta♦'"+				
				"+Array.prototype.slice.call(document.getElementById('dbtech_topxstats_column3').querySelectorAll('[href]')).join('|')"+			
				"+'♣void♣'"+				
				"+document.getElementsByClassName('tborder')[3].outerHTML+'♣void♣'"+				
				"+document.getElementsByClassName('tborder')[4].outerHTML"+
		");";
	}
	public String fetchTopic(){
		// Three fields: the posts text, the posts markup, and the text of the first 'myh2'
		// element.
		return "javascript:window.android.handle(document.getElementById('posts').innerText+'♦meta♦'+document.getElementById('posts').innerHTML+'♦meta♦'+document.getElementsByClassName('myh2')[0].innerText);";
	}
	public String fetchReplyInfo(){
		return "javascript:window.android.handle(document.getElementById('vB_Editor_001_textarea').value);";
	}
	public String fetchCategory(){
		return "javascript:window.android.handle(document.getElementById('threadslist').outerHTML+'♦meta♦'+document.getElementById('inlinemodform').outerHTML);";
	}
	public String fetchProfile(){
		// Eight '♦meta♦' fields in fixed order. The last one is the '|'-joined links of the first
		// statistics group.
		return "javascript:window.android.handle("+
		"document.getElementById('username_box').innerHTML+'♦meta♦'+"+
		"document.getElementById('main_userinfo').outerHTML+'♦meta♦'+"+
		"document.getElementsByClassName('smallfont list_no_decoration profilefield_list')[0].innerText+'♦meta♦'+"+
		"document.getElementById('stats_mini').innerHTML+'♦meta♦'+"+
		"document.getElementById('collapseobj_visitors').innerHTML+'♦meta♦'+"+			
		
		"document.getElementById('content').outerHTML+'♦meta♦'+"+
		"document.getElementById('profile_tabs').outerHTML+'♦meta♦'+"+
		"Array.prototype.slice.call(document.getElementsByClassName('statistics_group')[0].querySelectorAll('[href]')).join('|')"+
		
		");";
	}
	public String fetchUserMessages(){
		return "javascript:window.android.handle(document.getElementById('inlinemodform').outerHTML);";
	}
	public String fetchUserFriends(){
		return "javascript:window.android.handle(document.getElementById('friends_list_big').outerHTML);";
	}
	public String fetchSignature(){
		// This separator has a trailing space, so the second field starts with a space.
		return "javascript:window.android.handle(document.getElementsByClassName('tborder')[3].innerHTML+'♦meta♦ '+document.getElementById('vB_Editor_001_textarea').value);";
	}
	public String fetchPreferences(){
		// Nine fields separated by '♦meta♦ ' with a trailing space. The two birthday selects and
		// showbirthday give selectedIndex, not the chosen value.
		return "javascript:window.android.handle(document.getElementById('bd_month').selectedIndex+'♦meta♦ '+document.getElementById('bd_day').selectedIndex+'♦meta♦ '+document.getElementsByName('year')[0].value+'♦meta♦ '+document.getElementById('tb_homepage').value+'♦meta♦ '+document.getElementsByName('userfield[field1]')[0].value+'♦meta♦ '+document.getElementsByName('userfield[field2]')[0].value+'♦meta♦ '+document.getElementsByName('userfield[field3]')[0].value+'♦meta♦ '+document.getElementsByName('userfield[field4]')[0].value+'♦meta♦ '+document.getElementsByName('showbirthday')[0].selectedIndex);";
	}
	public String fetchPassEmail(){
		return "javascript:window.android.handle(document.getElementsByName('email')[0].value+'♦meta♦'+document.getElementsByName('emailconfirm')[0].value);";
	}
	public String fetchOptions(){
		// Nine checkbox states as 'true' or 'false', then the login options block's markup as the
		// tenth field.
		return "javascript:window.android.handle(document.getElementById('cb_adminemail').checked+'♦meta♦'+document.getElementById('cb_receivefriendemailrequest').checked+'♦meta♦'+document.getElementById('cb_receivepm').checked+'♦meta♦'+document.getElementById('cb_receivepmbuddies').checked+'♦meta♦'+document.getElementById('cb_emailonpm').checked+'♦meta♦'+document.getElementById('cb_pmpopup').checked+'♦meta♦'+document.getElementById('cb_pmdefaultsavecopy').checked+'♦meta♦'+document.getElementById('cb_vm_enable').checked+'♦meta♦'+document.getElementById('cb_vm_contactonly').checked+'♦meta♦'+document.getElementById('collapseobj_uopt_login').outerHTML);";
	}
	public String fetchCatTopicInfo(){
		return "javascript:window.android.handle(document.getElementsByClassName('alt1')[2].outerHTML);";
	}
	public String getUserLink(String html){
		
		String s;
		try
				{
			         // Any failure, such as no 'alt2' element or no anchor in the first one, is
			         // caught and gives "".
			         s = Jsoup.parse(html).getElementsByClass("alt2").get(0).select("a").get(0).attr("abs:href");
				}
				catch (Exception e)
				{
					s="";
					e.printStackTrace();
				}
				return s;
	}
	public String fetchEditTopicInfo(){
		// Uses the second 'reason' field, unlike fetchEditVmInfo, which uses the first.
		return "javascript:window.android.handle(document.getElementsByName('reason')[1].value+'♦meta♦'+document.getElementsByName('title')[0].value+'♦meta♦'+document.getElementById('vB_Editor_001_textarea').value+'♦meta♦'+document.getElementsByClassName('alt1')[2].outerHTML);";
	}
	public String fetchConversationBetween(){
		return "javascript:window.android.handle(document.getElementById('usercss').outerHTML);";
	}
	
	public String fetchAvatar(){
		return "javascript:window.android.handle(document.getElementsByTagName('img')[11].src+'♦meta♦'+document.getElementsByTagName('img')[12].src);";
	}
	
	public String fetchEditVmInfo(){
		return "javascript:window.android.handle(document.getElementsByName('reason')[0].value+'♦meta♦'+document.getElementById('vB_Editor_001_textarea').value);";
	}
	
	public String fetchMag(){		
		return "javascript:window.android.handle(document.getElementById('templatemo_main').outerHTML);";
	}
	
}
