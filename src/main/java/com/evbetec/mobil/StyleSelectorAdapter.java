/*
 * Feeds a grid of style cells, where each entry in colors is either a color such as "#FF0000" or a
 * drawable resource id written as decimal text, and colorsalt holds the matching name at the same
 * index. getView recycles cells through a ViewHolder and paints each one from colors, while
 * getColorName returns the name that a click handler turns into markup.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class StyleSelectorAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] colors;
	private String[] colorsalt;

	static class ViewHolder{
		private ImageView imgStyles;
	}

	private void init(View view, ViewHolder v){	
		v.imgStyles = view.findViewById(R.id.imgStyle);
	}

	public StyleSelectorAdapter(Context con, String[] clrs, String[] clrsalt) {
		this.context = con;
		this.colors = clrs;
		this.colorsalt = clrsalt;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0; callers go by position.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	public String getColorName(int position) {
		return colorsalt[position];
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {

		ViewHolder viewHolder;
		View row = conView;

		if(row == null){

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_styles, parent, false);

			viewHolder = new ViewHolder();

			init(row, viewHolder);

			row.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) row.getTag();
		}

		// A "#" marks a color, shown as the cell's background through Color.parseColor. Anything
		// else must be integer text, since Integer.parseInt throws otherwise, and is shown as an
		// image resource.
		if(colors[position].contains("#")){
			viewHolder.imgStyles.setBackgroundColor(Color.parseColor(colors[position]));
		}else{
			viewHolder.imgStyles.setImageResource(Integer.parseInt(colors[position]));
		}
		return row;
	}
}
