/*
 * Adapts six parallel string arrays, one entry per message, into rows of the list_message layout
 * for a list view. The constructor only stores the arrays. getCount takes its size from the titles
 * array, so every other array must be at least that long or getView throws when it indexes them.
 * getView recycles rows through a ViewHolder kept in the row's tag and picks the message icon from
 * the read-state text, while the per-field getters return a row's values by position.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The six arrays are parallel: index i of each describes the same message.
	 */
	private String[] msgTitle, sender, time, hour, day, readState;

	static class ViewHolder{
		private ImageView imgMsg;
		private TextView txvTitle, txvSender, txvTime, txvHour, txvDay;
	}

	private void init(View view, ViewHolder v){
		v.imgMsg = view.findViewById(R.id.imgMsg);
		v.txvTitle = view.findViewById(R.id.txvMsgBaslik);
		v.txvSender = view.findViewById(R.id.txvKullanici);
		v.txvTime = view.findViewById(R.id.txvTarih);
		v.txvHour = view.findViewById(R.id.txvSaat);
		v.txvDay = view.findViewById(R.id.txvGun);
	}

	public MessageListAdapter(Context con, String[] msgTitle, String[] sender, String[] time, String[] hour, String[] day, String[] readState) {
		this.context = con;
		this.msgTitle = msgTitle;
		this.sender = sender;
		this.time = time;
		this.hour = hour;
		this.day = day;
		this.readState = readState;
	}

	@Override
	public int getCount() {
		return msgTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return msgTitle[position];
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so the position is the only key into the arrays.
		return 0;
	}

	public String getMsgTitle(int position) {
		return msgTitle[position];
	}
	public String getSender(int position) {
		return sender[position];
	}
	public String getTime(int position) {
		return time[position];
	}
	public String getHour(int position) {
		return hour[position];
	}
	public String getDay(int position) {
		return day[position];
	}
	public String getReadState(int position) {
		return readState[position];
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {

		ViewHolder viewHolder;
		View row = conView;

		// A null conView means there is no row to recycle, so the layout is inflated, its views
		// are looked up once and the holder is cached in the tag; a recycled row reuses the cached
		// holder and skips findViewById.
		if(row == null){

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_message, parent, false);

			viewHolder = new ViewHolder();

			init(row, viewHolder);

			row.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) row.getTag();
		}

		viewHolder.txvTitle.setText(msgTitle[position]);
		viewHolder.txvSender.setText(sender[position]);
		viewHolder.txvTime.setText(time[position]);
		viewHolder.txvHour.setText(hour[position]);
		viewHolder.txvDay.setText(day[position]);
		// The default icon is set on every bind because a recycled row may still show the unread
		// or reply icon of the message it held before.
		viewHolder.imgMsg.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.msg_def1, null));

		// "new" is tested first, so a state such as "new,replied" gets the unread icon, and a
		// state containing neither keeps the default icon; the tag records which icon was chosen.
		if(readState[position].contains("new")){
			viewHolder.imgMsg.setTag("new");
			viewHolder.imgMsg.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.msg_unread5, null));

		}else{
			if(readState[position].contains("replied")){
				viewHolder.imgMsg.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.msg_reply4, null));
				viewHolder.imgMsg.setTag("replied");
			}
		}

		return row;
	}
}
