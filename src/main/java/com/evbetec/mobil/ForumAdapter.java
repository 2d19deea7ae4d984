/*
 * Shows one topic per row using the list_forumcategories layout. Its online-count and subforum
 * views are hidden, and its other views are restyled for a topic's title, starter, start time,
 * last poster and reply and view counts. The eleven constructor arrays are read at the same
 * position, and the link getters and view tags expose each row's URLs. The icon comes from
 * topicStateHandle, and the title turns red when the row's tpci text holds "Önemli" or
 * "Ouml;nemli".
 */
package com.evbetec.mobil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ForumAdapter extends BaseAdapter {

	/**
	 * Views of the row last inflated; init rebinds them on each getView call, so they only refer
	 * to the row being built.
	 */
	private TextView txvTpcTitle;
	private TextView txvFrmOnlineCount;
	private TextView txvTpcSender;
	private TextView txvTpcTime; // First Topic
	private TextView txvTpcLastSender; // FT Time
	private TextView txvTpcAnswersAndView; // FT LastPost
	private TextView txvFrmSubCatList;
	private TextView txvFrmSubCat;
	
	private ImageView imgTopic;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Parallel arrays indexed by row; getCount uses tpctitle, so each of the others needs at least
	 * as many entries.
	 */
	private String[] tpctitle;
	private String[] tpcsender;
	private String[] tpctime;
	private String[] tpclastsender;
	private String[] tpcanswers;
	private String[] tpcview;
	private String[] tpclink;
	private String[] tpcsenderlink;
	private String[] tpclastsenderlink;
	private String[] tpcstate;
	private String[] tpci;
	
	private void init(View view){
		
		txvTpcTitle = view.findViewById(R.id.txvFrmCatTitle);
		txvFrmOnlineCount = view.findViewById(R.id.txvFrmOnlineCount);
		txvTpcSender = view.findViewById(R.id.txvFrmInfo);
		txvTpcTime = view.findViewById(R.id.txvFrmFirstTopic);
		txvTpcLastSender = view.findViewById(R.id.txvFrmFTTime);
		txvTpcAnswersAndView = view.findViewById(R.id.txvFrmFTLastPost);
		txvFrmSubCatList = view.findViewById(R.id.txvFrmSubCatList);
		txvFrmSubCat = view.findViewById(R.id.txvFrmSubCat);
		imgTopic = view.findViewById(R.id.imgFrmCat);
		
	}
	
	public ForumAdapter(Context context, String[] tpctitle, String[] tpcsender, String[] tpctime, String[] tpclastsender,
			String[] tpcanswers, String[] tpcview, String[] tpclink, String[] tpcsenderlink, String[] tpclastsenderlink,
			String[] tpcstate, String[] tpci){
		
		this.context = context;
		this.tpctitle = tpctitle;
		this.tpcsender = tpcsender;
		this.tpctime = tpctime;
		this.tpclastsender = tpclastsender;
		this.tpcanswers = tpcanswers;
		this.tpcview = tpcview;
		this.tpclink = tpclink;
		this.tpcsenderlink = tpcsenderlink;
		this.tpclastsenderlink = tpclastsenderlink;
		this.tpcstate = tpcstate;
		this.tpci = tpci;
		
	}

	@Override
	public int getCount() { return tpctitle.length; }

	@Override
	public Object getItem(int position) { return tpctitle[position]; }

	@Override
	public long getItemId(int position) { return 0; }
	public String getTopicLink(int position) { return tpclink[position]; }
	public String getTopicName(int position) { return tpctitle[position]; }
	public String getSenderLink(int position) { return tpcsenderlink[position]; }
	public String getLastSenderLink(int position) { return tpclastsenderlink[position]; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call rather than reusing convertView, so a style set on
		// one row, such as the red title, never carries over to another.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_forumcategories, parent, false);
		
		init(view);
		
		// Any failure, such as a null or short array, is printed, and the partly filled row is
		// still returned.
		try{
			txvFrmOnlineCount.setVisibility(View.GONE);
			txvFrmSubCatList.setVisibility(View.GONE);
			txvFrmSubCat.setVisibility(View.GONE);
			txvTpcTime.setTextSize(12);
			txvTpcTime.setTypeface(txvTpcTime.getTypeface(), Typeface.ITALIC);
			txvTpcLastSender.setTextSize(13);
			txvTpcLastSender.setTypeface(txvTpcLastSender.getTypeface(), Typeface.BOLD);
			imgTopic.setImageResource(topicStateHandle(tpcstate[position]));
			
			// No else branch is needed because each row is freshly inflated with the layout's
			// default color.
			if(tpci[position].contains("Önemli") || tpci[position].contains("Ouml;nemli")) txvTpcTitle.setTextColor(Color.parseColor("#DF0101"));
			txvTpcTitle.setText(tpctitle[position]);
			txvTpcTitle.setTag(tpclink[position]);
			
			txvTpcSender.setText(tpcsender[position]);
			txvTpcSender.setTag(tpcsenderlink[position]);
			
			txvTpcTime.setText(tpctime[position]);
			
			txvTpcLastSender.setText(tpclastsender[position]);
			txvTpcLastSender.setTag(tpclastsenderlink[position]);
			
			txvTpcAnswersAndView.setText("Cevaplar: " + tpcanswers[position] + " Görüntülenme: " + tpcview[position]);
			
		}
		
		catch(Exception ex){
			ex.printStackTrace();
		}
		return view;
	}
	
	/**
	 * Maps the icon URL to a drawable by substring. None of the four names contains another, so
	 * for a src naming one of them the order of checks does not matter. Anything unmatched, such
	 * as an empty src, keeps thread1.
	 */
	private int topicStateHandle(String state){
		
		int drw = R.drawable.thread1;
		
		if(state.contains("thread_hot.gif") == true){
			drw = R.drawable.thread_hot2;
		}
		else if(state.contains("thread_dot_hot.gif") == true){
			drw = R.drawable.thread_dot_hot2;
		}
		else if(state.contains("thread_hot_lock.gif") == true){
			drw = R.drawable.thread_hot_lock2;
		}
		else if(state.contains("thread.gif") == true){
			drw = R.drawable.thread1;
		}
		
		return drw;
	}
	
	
	
	
}
