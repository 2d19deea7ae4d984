/*
 * Shows a message list from parallel string arrays, recycling rows through a ViewHolder kept in
 * each row's tag. For every row, getView clears the image and starts a GetImageFromNet task that
 * downloads the avatar in the background. The task sets the image only if the row's tag still
 * holds the task's URL. Getters expose each row's message, excerpt and links by position.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class VmsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Parallel arrays indexed by row; getCount uses msg's length, so the others need at least as
     * many entries.
     */
    private String[] imglink, sender, senderlink, msg, msgsalt, time, convlink,editlink;

    private String threadName;


    static class ViewHolder{
        private ImageView imgMsg;
        private TextView txvTitle, txvSender, txvTime, txvHour, txvDay;
    }

    private void init(View v, ViewHolder holder) {
        holder.imgMsg = v.findViewById(R.id.imgMsg);
        holder.txvTitle = v.findViewById(R.id.txvMsgBaslik);
        holder.txvSender = v.findViewById(R.id.txvKullanici);
        holder.txvTime = v.findViewById(R.id.txvTarih);
        holder.txvHour = v.findViewById(R.id.txvSaat);
        holder.txvDay = v.findViewById(R.id.txvGun);
    }

    public VmsAdapter(Context context, String[] imglink, String[] sender, String[] senderlink, String[] msg, String[] msgsalt, String[] time, String[] convlink, String threadName, String[] editlink){
        this.context = context;
        this.imglink = imglink;
        this.sender = sender;
        this.senderlink = senderlink;
        this.msg = msg;
        this.msgsalt = msgsalt;
        this.time = time;
        this.convlink = convlink;
        this.threadName = threadName;
        this.editlink = editlink;
    }


    @Override
    public int getCount() {
        return msg.length;
    }

    @Override
    public Object getItem(int i) {
        return msg[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns the same value as getItem; note that the row displays msgsalt, while the full msg is
     * kept only in the sender view's tag.
     */
    public String getMsg(int i){
        return msg[i];
    }

    public String getSaltMsg(int i){
        return msgsalt[i];
    }

    public String getSenderLink(int i){
        return senderlink[i];
    }

    public String getConvLink(int i){
        return convlink[i];
    }

    public String getEditLink(int i){
        return editlink[i];
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // Inflate and attach a holder only when there is no row to recycle; otherwise reuse the
        // holder from the tag.
        if(view==null){
            viewHolder = new ViewHolder();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_message, viewGroup, false);

            init(view, viewHolder);

            view.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) view.getTag();


        // The tag is set before the task starts, so a task that finishes late for a reused row
        // sees a different URL and does nothing.
        viewHolder.imgMsg.setTag(imglink[i]);
        new GetImageFromNet(imglink[i], viewHolder.imgMsg).execute();
        // Resource 0 clears the image, so the row stays blank until its download arrives; the
        // 60x60 pixel size plus requestLayout applies the new dimensions.
        viewHolder.imgMsg.setImageResource(0);
        viewHolder.imgMsg.getLayoutParams().height=60;
        viewHolder.imgMsg.getLayoutParams().width=60;
        viewHolder.imgMsg.requestLayout();

        // The sender is parsed as HTML, and the sender link rides in the title's tag.
        viewHolder.txvTitle.setText(Html.fromHtml(sender[i]));
        viewHolder.txvTitle.setTag(senderlink[i]);

        viewHolder.txvSender.setTextSize(14);
        // BOLD is applied on top of the view's current typeface, and reapplied on every bind.
        viewHolder.txvSender.setTypeface(viewHolder.txvSender.getTypeface(), Typeface.BOLD);
        // Concatenating the Spanned with "\n" converts it to a plain String, so HTML styling is
        // dropped and a trailing blank line is added.
        viewHolder.txvSender.setText(Html.fromHtml(msgsalt[i])+"\n");
        viewHolder.txvSender.setTag(msg[i]);

        viewHolder.txvTime.setText(time[i]);

        // GONE removes these fields from the layout entirely, so they take no space.
        viewHolder.txvHour.setVisibility(View.GONE);
        viewHolder.txvDay.setVisibility(View.GONE);

        // Strike through senders rendered in the grey colour. The flag is cleared for the others,
        // because a recycled view keeps the paint flags of the row it last showed.
        if(sender[i].contains("#585858")){
            viewHolder.txvTitle.setPaintFlags(viewHolder.txvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            viewHolder.txvTitle.setPaintFlags(viewHolder.txvTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }


        return view;
    }

    /**
     * Loads one avatar off the UI thread; drawable stays null if the download fails, and setting
     * null in onPostExecute leaves the row blank.
     */
    private class GetImageFromNet extends AsyncTask<Void, Void, Void> {

        private Drawable drawable;

        private String url;
        private ImageView img;

        public GetImageFromNet(String url, ImageView img){
            this.url = url;
            this.img = img;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Exceptions are printed and leave drawable null.
            try (InputStream sourceStream = (InputStream) new URL(url).getContent()) {
                drawable = Drawable.createFromStream(sourceStream, "imgsrc" );
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Exceptions here are printed, and the row keeps whatever image it had. A row
                // recycled for another message meanwhile carries another URL in its tag.
                if (url.equals(img.getTag())) img.setImageDrawable(drawable);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void GetImageFromNetw(String url, ImageView img) {

        try {
            InputStream sourceStream = (InputStream) new URL(url).getContent();
            Drawable drawable = Drawable.createFromStream(sourceStream, "imgsrc");
            img.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
