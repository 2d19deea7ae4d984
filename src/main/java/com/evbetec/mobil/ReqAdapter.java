/*
 * Binds four parallel string arrays, one entry per request user, to rows of the list_reqs layout
 * that show a user name and a picture. getCount takes its size from the name array, so the image,
 * id and link arrays must be at least as long. Rows are recycled through a ViewHolder kept in the
 * row's tag, and the picture is loaded from the image link by TopicMsgsAdapter.GetImageFromNet.
 * getId and getUserLink return the per-row values that are not displayed, looked up by position.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ReqAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] imglink, username, ids, userlink;

	static class ViewHolder{
		private ImageView imgReq;
		private TextView txtReq;
	}

	private void init(View view, ViewHolder v){
		v.imgReq= view.findViewById(R.id.imgReqUser);
		v.txtReq = view.findViewById(R.id.txvReqUsername);
	}

	public ReqAdapter(Context con, String[] img, String[] kadi, String[] id, String[] ul) {
		this.context = con;
		this.imglink = img;
		this.username = kadi;
		this.ids = id;
		this.userlink = ul;
	}

	@Override
	public int getCount() {
		return username.length;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public Object getItem(int position) {
		return username[position];
	}
	
	public String getId(int position){
		return  ids[position];
	}
	public String getUserLink(int position){
		return  userlink[position];
	}
	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		View row = conView;
		
		// Only a new row is inflated and has its two views looked up; a recycled row takes its
		// holder from the tag.
		if(row == null){
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_reqs, parent, false);

			viewHolder = new ViewHolder();

			init(row, viewHolder);

			row.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) row.getTag();
		}

		viewHolder.txtReq.setText(username[position]);
		// Any exception from loading the picture is printed and swallowed, so the row is still
		// returned with its name set.
		try{
			GetImageFromNet(imglink[position], viewHolder.imgReq);
		}catch(Exception e){
			e.printStackTrace();
		}

		return row;
	}

	/**
	 * The image is fetched off the UI thread, the same way TopicMsgsAdapter fetches its pictures.
	 */
	private void GetImageFromNet(String url, ImageView img) {
		TopicMsgsAdapter.GetImageFromNet(url, img);
	}
}
