/*
 * Wraps the selected part of an EditText in forum-style tags such as [B], [COLOR], [SIZE] or
 * [URL]. stylerShow must run first: it records the selection bounds in start and end, and then
 * show stores the field, the full text and the selected text and opens a grid dialog backed by
 * StyleSelectorAdapter. A grid click passes the chosen name to createNewText, which either returns
 * wrapped text at once or opens a second dialog whose listener writes the field itself. Every
 * listener reads the shared fields when it fires, so a later stylerShow call changes what a
 * pending dialog will write. colorChanger maps color codes back to their names.
 */
package com.evbetec.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

public class StylesHandler {

	private Context con;
	private Activity activity;
	private EditText edtx;
	/**
	 * Holds the last markup built; each sub-dialog listener assigns it and writes it into the
	 * field at once.
	 */
	private String newText = "";
	private String allText, selectedText;
	/**
	 * start is the lower and end the upper selection bound, both at least 0, and only stylerShow
	 * sets them.
	 */
	private int start, end;

	private void show(Context con1, Activity activity1, EditText edtx1, String allText1, String selectedText1){

		con = con1;
		activity = activity1;
		edtx = edtx1;
		allText = allText1;
		selectedText = selectedText1;

		// getColorList and getColorSaltList are parallel, so a grid position maps straight to its
		// style or color name.
		final StyleSelectorAdapter adapter = new StyleSelectorAdapter(con1, getColorList(), getColorSaltList());
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Dialog stylesDialog = new Dialog(activity1);
		// requestFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		stylesDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		stylesDialog.setContentView(inflater.inflate(R.layout.layout_styles, null));

		GridView grid = stylesDialog.findViewById(R.id.gridStyles);

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// The grid dialog closes before the text is built, so any sub-dialog opened by
				// createNewText is the only one showing.
				stylesDialog.dismiss();

				// Only the selection is replaced, so bold on the second "red" in "red red" gives
				// "red [B]red[/B]". For size, link, alignment and font the returned text is
				// unchanged, and the field is rewritten only when a sub-dialog option is picked.
				edtx.setText(new StringBuilder(allText).replace(start, end, createNewText(selectedText, adapter.getColorName(pos), stylesDialog)));	

			}
		}); 

		stylesDialog.show();

	}

	/**
	 * Chooses the markup by substring tests on the style name, in the order bold, italic,
	 * underline, size, link, code, align, font, and falls back to a color tag for every other
	 * name. Example: name "red" on text "hi" returns [COLOR="red"]hi[/COLOR].
	 */
	private String createNewText(String text, String style, final Dialog dialog1){

		if(style.contains("style/bold")){
			newText = "[B]"+text+"[/B]";
			text = newText;
		}else if(style.contains("style/italic")){
			newText = "[I]"+text+"[/I]";
			text = newText;
		}else if(style.contains("style/underline")){
			newText = "[U]"+text+"[/U]";
			text = newText;
		}else if(style.contains("style/textsize")){
			final String[] options = new String[] { "1", "2", "3", "4", "5" }; 
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle("Yazı Boyutunu Seçiniz");
			// The selection is copied into a final local so the listener, which runs after this
			// method has returned, can still use it. Example: picking option "3" on "hi" writes
			// [SIZE="3"]hi[/SIZE].
			final String s = text;
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					newText = "[SIZE=\""+options[which]+"\"]"+s+"[/SIZE]";
					edtx.setText(new StringBuilder(allText).replace(start, end, newText));
				}

			});
			builder.show();

		}else if(style.contains("style/textlink")){

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final Dialog linkDialog = new Dialog(activity);
			linkDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			linkDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));

			final EditText edtxLink = linkDialog.findViewById(R.id.edtxSetPage);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
			params.setMargins(16, 48, 16, 16);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.edtxSetPage);
			params.addRule(RelativeLayout.END_OF);
			edtxLink.setInputType(InputType.TYPE_CLASS_TEXT);
			edtxLink.setLayoutParams(params);
			edtxLink.setText("http://");

			final Button btnUrl = linkDialog.findViewById(R.id.btnSetPage);
			btnUrl.setText("Ekle");
			
			final String s = text;
			btnUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					linkDialog.dismiss();
					dialog1.dismiss();
					// The typed text is placed between the quotes as is, around the selected text.
					newText = "[URL=\""+ edtxLink.getText().toString()+"\"]"+s+"[/URL]";
					edtx.setText(new StringBuilder(allText).replace(start, end, newText));
				}
			});

			linkDialog.show();

		}else if(style.contains("style/textcode")){
			newText = "[CODE]"+text+"[/CODE]";
			text = newText;
		}else if(style.contains("style/textalign")){
			// options holds the labels shown and places the tag names at the same index, so the
			// second option wraps the text in [CENTER] and [/CENTER].
			final String[] options = new String[] { "Soltabanlı", "Ortalanmış", "Sağtabanlı" }; 
			final String[] places = new String[] { "LEFT", "CENTER", "RIGHT" };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle("Yazıyı Ayarla");
			final String s = text;
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					newText = "["+places[which]+"]"+s+"[/"+places[which]+"]";
					edtx.setText(new StringBuilder(allText).replace(start, end, newText));              
				}

			});
			builder.show();

		}else if(style.contains("style/textfont")){
			final String[] options = new String[] { "Arial", "Arial Black", "Arial Narrow", "Book Antiqua", "Century Gothic", "Comic Sans MS", "Courier New", "Fixedsys", "Franklin Gothic Medium", "Garamond", "Georgia", "Impact", "Lucida Console", "Lucida Sans Unicode", "Microsoft Sans Serif", "Palatino Linotype", "System", "Tahoma", "Times New Roman", "Trebuchet MS", "Verdana", "Ubuntu", "Caviar-Dreams", "League-Gothic", "sansation", "Titillium" }; 
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle("Yazı Tipi Seçiniz");
			final String s = text;
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The font name goes inside quotes, so a name with spaces such as "Times New
					// Roman" stays whole.
					newText = "[FONT=\""+options[which]+"\"]"+s+"[/FONT]";
					edtx.setText(new StringBuilder(allText).replace(start, end, newText)); 
				}

			});
			builder.show();

		}else{
			// Of the names the grid supplies, the 36 color names reach this branch.
			newText = "[COLOR=\""+style+"\"]"+text+"[/COLOR]";
			text = newText;
		}

		return text;
	}

	private String[] getColorList(){
		// Entries 0 to 7 are drawable resource ids as decimal text, which StyleSelectorAdapter
		// shows as images, and entries 8 to 43 are hex colors shown as backgrounds. This list and
		// getColorSaltList both hold 44 entries and must stay aligned index by index.
		String[] colors = new String[44];		

		colors[0] = String.valueOf(R.drawable.boldtext1);
		colors[1] = String.valueOf(R.drawable.italictext1);
		colors[2] = String.valueOf(R.drawable.underlinetext1);
		colors[3] = String.valueOf(R.drawable.textsize1);
		colors[4] = String.valueOf(R.drawable.textlink1);
		colors[5] = String.valueOf(R.drawable.textcode1);
		colors[6] = String.valueOf(R.drawable.textalign1);
		colors[7] = String.valueOf(R.drawable.textfont1);

		colors[8] = "#000000";
		colors[9] = "#8B0000";
		colors[10] = "#FF0000";
		colors[11] = "#FF00FF";
		colors[12] = "#FFC0CB";
		colors[13] = "#A0522D";
		colors[14] = "#F4A460";
		colors[15] = "#FFA500";
		colors[16] = "#F5DEB3";
		colors[17] = "#556B2F";
		colors[18] = "#9ACD32";
		colors[19] = "#FFFF00";
		colors[20] = "#FFFACD";
		colors[21] = "#006400";
		colors[22] = "#008000";
		colors[23] = "#00FF00";
		colors[24] = "#483D8B";
		colors[25] = "#008080";
		colors[26] = "#48D1CC";
		colors[27] = "#AFEEEE";
		colors[28] = "#00FFFF";
		colors[29] = "#000080";
		colors[30] = "#0000FF";
		colors[31] = "#4169E1";
		colors[32] = "#00BFFF";
		colors[33] = "#ADD8E6";
		colors[34] = "#4B0082";
		colors[35] = "#708090";
		colors[36] = "#800080";
		colors[37] = "#9932CC";
		colors[38] = "#DDA0DD";
		colors[39] = "#2F4F4F";
		colors[40] = "#696969";
		colors[41] = "#808080";
		colors[42] = "#C0C0C0";
		colors[43] = "#FFFFFF";

		return colors;
	}

	private String[] getColorSaltList(){
		String[] colors = new String[44];		

		colors[0] = "style/bold";
		colors[1] = "style/italic";
		colors[2] = "style/underline";
		colors[3] = "style/textsize";
		colors[4] = "style/textlink";
		colors[5] = "style/textcode";
		colors[6] = "style/textalign";
		colors[7] = "style/textfont";

		colors[8] = "black";
		colors[9] = "darkred";
		colors[10] = "red";
		colors[11] = "magenta";
		colors[12] = "pink";
		colors[13] = "sienna";
		colors[14] = "sandybrown";
		colors[15] = "orange";
		colors[16] = "wheat";
		colors[17] = "darkolivegreen";
		colors[18] = "yellowgreen";
		colors[19] = "yellow";
		colors[20] = "lemonchiffon";
		colors[21] = "darkgreen";
		colors[22] = "green";
		colors[23] = "lime";
		colors[24] = "darkslateblue";
		colors[25] = "teal";
		colors[26] = "mediumturquoise";
		colors[27] = "paleturquoise";
		colors[28] = "cyan";
		colors[29] = "navy";
		colors[30] = "blue";
		colors[31] = "royalblue";
		colors[32] = "deepskyblue";
		colors[33] = "lightblue";
		colors[34] = "indigo";
		colors[35] = "slategray";
		colors[36] = "purple";
		colors[37] = "darkorchid";
		colors[38] = "plum";
		colors[39] = "darkslategray";
		colors[40] = "dimgray";
		colors[41] = "gray";
		colors[42] = "silver";
		colors[43] = "white";

		return colors;
	}

	/**
	 * Replaces every entry of getColorList in text with the name at the same index, in index
	 * order. String.replace is literal and case sensitive, so "#FF0000" becomes "red" but
	 * "#ff0000" is left alone.
	 */
	public String colorChanger(String text){

		String[] colors = getColorList();
		String[] newColors = getColorSaltList();

		for(int i=0;i<colors.length;i++){
			text = text.replace(colors[i], newColors[i]);
		}

		return text;
	}

	public void stylerShow(EditText edtxMsg, Activity activity){
		// A selection made right to left has its start after its end, and no selection gives -1.
		int selectionStart = edtxMsg.getSelectionStart();
		int selectionEnd = edtxMsg.getSelectionEnd();
		// Example: dragging from 7 back to 3 gives start 3 and end 7, and with no selection both
		// values are -1 and clamp to 0, so the substring is empty.
		start = Math.max(0, Math.min(selectionStart, selectionEnd));
		end = Math.max(0, Math.max(selectionStart, selectionEnd));
		String selectedText = edtxMsg.getText().toString().substring(start,end);

		// An empty selection opens nothing; only a non-empty selection reaches show.
		if(selectedText.length()>=1){
			show(activity.getApplicationContext(), activity, edtxMsg, edtxMsg.getText().toString(), selectedText);
		}
	}
}
