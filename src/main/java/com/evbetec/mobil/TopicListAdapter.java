/*
 * Binds two parallel arrays, topic titles and their links, to rows of the list_topics layout.
 * getCount follows the titles array. Each row's link is stored as the tag of its title view, so it
 * can be read from the view itself or through getLink by position. Rows are recycled through a
 * ViewHolder kept in the row's tag.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class TopicListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] topics = null;
	private String[] links = null;

	static class ViewHolder{
		private ImageView imgTopic;
		private TextView txvTopic;
	}

	private void init(View view, ViewHolder v){	
		v.imgTopic= view.findViewById(R.id.imgKonu);
		v.txvTopic = view.findViewById(R.id.txvKonuBaslik);
	}

	public TopicListAdapter(Context con, String[] topics, String[] links) {
		this.context = con;
		this.topics = topics;
		this.links = links;
	}

	@Override
	public int getCount() {
		return topics.length;
	}

	@Override
	public Object getItem(int position) {
		return topics[position];
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so rows are told apart only by position.
		return 0;
	}

	public String getTopic(int position){
		return topics[position];
	}
	public String getLink(int position){
		return links[position];
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {

		View row = conView;

		// Any exception while binding is printed and swallowed, and whatever row holds at that
		// point is returned.
		try{
			ViewHolder viewHolder;

			if(row == null){

				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.list_topics, parent, false);

				viewHolder = new ViewHolder();

				init(row, viewHolder);

				row.setTag(viewHolder);

			}else{
				viewHolder = (ViewHolder) row.getTag();
			}
			viewHolder.txvTopic.setText(topics[position]);
			// The inner try keeps the title set even when storing the link fails, for example when
			// links is null or shorter than topics.
			try{
				viewHolder.txvTopic.setTag(links[position]);
			}catch(Exception e){
				e.printStackTrace();
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return row;
	}
}
