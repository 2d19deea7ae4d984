/*
 * Shows each message string as a chat bubble in a list row. Text containing "Sender:" goes in a
 * right-aligned bubble2 with the marker removed, and anything else goes in a left-aligned bubble1
 * with leading blank lines trimmed. Row views are cached in a ViewHolder kept as the recycled
 * row's tag.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationAdapter extends BaseAdapter {

	private Context context;
	private String[] msgs;
	private LayoutInflater inflater;
	private String sender;
	
	static class ViewHolder {
		private TextView txvMsg;
		private LinearLayout lytBbbl;
		private LinearLayout lytBblP;
	}
	
	private void init(View v, ViewHolder holder){
		holder.txvMsg = v.findViewById(R.id.txvConvMsg);
		holder.lytBbbl = v.findViewById(R.id.lytBubble);
		holder.lytBblP = v.findViewById(R.id.lytBubble_parent);
	}
	
	public ConversationAdapter(Context context, String[] msgs, String sender){
		this.context = context;
		this.msgs = msgs;
		this.sender = sender;
	}
	
	@Override
	public int getCount() { return msgs.length; }
	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) { return 0; }
	public String getMsg(int pos) { return msgs[pos]; }
	public String getSent(int pos) { return msgs[pos]; }
	public String getReceived(int pos) { return msgs[pos]; }
	@Override
	public Object getItem(int position) { return msgs[position]; }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		View view = convertView;
		
		// Only a new row is inflated and given a holder; a recycled row brings its holder back
		// through getTag.
		if(view==null){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_conv_messages, parent, false);
				holder = new ViewHolder();
				init(view,holder);
				view.setTag(holder);
			}
			else holder = (ViewHolder) view.getTag();
		
		if(msgs[position].contains("Sender:") == true) {
			holder.lytBbbl.setBackgroundResource(R.drawable.bubble2);
			holder.lytBblP.setGravity(Gravity.END);
			// "Sender:\n" is removed before the bare marker, so the newline after the marker goes
			// too.
			holder.txvMsg.setText(msgs[position].replace("Sender:\n", "").replace("Sender:", ""));
			}
			else {
				holder.lytBbbl.setBackgroundResource(R.drawable.bubble1);	
				holder.lytBblP.setGravity(Gravity.START);
				try{
					// substring(0,4) throws for messages under four characters, and the catch then
					// shows them unchanged, e.g. "Hi". When a newline lies in the first four
					// characters, every "\n\n" in the message is removed, so "\n\nA\n\nB" shows as
					// "AB".
					if(msgs[position].substring(0,4).contains("\n") == true){
						String changed = msgs[position].replace("\n\n", "");
						// A newline still left at the start is dropped. "\nHello" becomes "Hello".
						if(changed.startsWith("\n") == true){
							changed = changed.substring(1, changed.length());
						}
						holder.txvMsg.setText(changed);
					} else holder.txvMsg.setText(msgs[position]);
				} catch(Exception e){
					e.printStackTrace();
					holder.txvMsg.setText(msgs[position]);
				}
			}
		
		return view;
	}

}
