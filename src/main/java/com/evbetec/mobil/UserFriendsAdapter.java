/*
 * Shows a friend list as rows built from parallel string arrays, where row i reads entry i of
 * every array. Rows are recycled: a ViewHolder kept in the row's tag caches its child views. For
 * each row, getView shows a placeholder and starts a GetImageFromNet task that downloads the
 * avatar in the background. That task sets the image only if the ImageView's tag still holds the
 * URL it was started with.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class UserFriendsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Parallel arrays indexed by row position; since getCount uses only username's length, each
     * other array needs at least that many entries or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] userimg, username, rank,onlinestate,userlink;


    /**
     * Caches one inflated row's child views so a recycled row skips findViewById; it is attached
     * to the row through setTag.
     */
    static class ViewHolder {
        private ImageView imgMsg;
        private TextView txvTitle, txvSender, txvTime, txvHour, txvDay;
        private View split;
    }

    private void init(View v, ViewHolder holder) {
        holder.imgMsg = v.findViewById(R.id.imgMsg);
        holder.txvTitle = v.findViewById(R.id.txvMsgBaslik);
        holder.txvSender = v.findViewById(R.id.txvKullanici);
        holder.txvTime = v.findViewById(R.id.txvTarih);
        holder.txvHour = v.findViewById(R.id.txvSaat);
        holder.txvDay = v.findViewById(R.id.txvGun);
        holder.split = v.findViewById(R.id.groupSplit);

    }

    public UserFriendsAdapter(Context context, String[] userimg, String[] username, String[] rank, String[] onlinestate, String[] userlink) {
        this.context = context;
        this.userimg = userimg;
        this.username = username;
        this.rank = rank;
        this.onlinestate = onlinestate;
        this.userlink = userlink;

    }

    @Override
    public int getCount() {
        // Row count comes from username alone.
        return username.length;
    }

    @Override
    public Object getItem(int i) {
        return username[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public String getUserUrl(int i){
        return userlink[i];
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;

        // A null view means there is nothing to recycle, so a row is inflated and its holder is
        // stored in the tag; otherwise the holder made at inflation time is read back.
        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_message, viewGroup, false);
            viewHolder = new ViewHolder();
            init(view, viewHolder);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();


        // Sizes and margins are raw pixels: 64 wide, 80 high. They are applied only in the avatar
        // branch, restoring a row that the no-avatar branch shrank to 1x1.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(64,80);
        imgParams.setMargins(5, 10, 10, 0);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        // INVISIBLE keeps the space these fields take in the layout, unlike GONE.
        viewHolder.txvDay.setVisibility(View.INVISIBLE);
        viewHolder.txvHour.setVisibility(View.INVISIBLE);

        // The placeholder shows until a download lands, and the tag records which URL this row now
        // expects, checked in onPostExecute.
        viewHolder.imgMsg.setImageResource(R.drawable.evbetec);
        viewHolder.imgMsg.setTag(userimg[i]);
        try {
            // A download starts for every row, including "none" entries; any exception from
            // creating or starting the task is ignored and the placeholder stays.
            new GetImageFromNet(userimg[i], viewHolder.imgMsg).execute();
        }catch (Exception e){}

        // Users without an avatar: collapse the image and show the split view instead
        if(userimg[i].contains("none")){
            viewHolder.imgMsg.setVisibility(View.INVISIBLE);
            viewHolder.imgMsg.getLayoutParams().height = 1;
            viewHolder.imgMsg.getLayoutParams().width = 1;
            viewHolder.split.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may come from a user without an avatar.
            viewHolder.imgMsg.setVisibility(View.VISIBLE);
            viewHolder.imgMsg.setLayoutParams(imgParams);
            viewHolder.split.setVisibility(View.GONE);
        }

        // The username is parsed as HTML, so markup in it renders as styled text rather than tags.
        viewHolder.txvTitle.setText(Html.fromHtml(username[i]));
        viewHolder.txvSender.setText(rank[i]);
        viewHolder.txvTime.setText(onlinestate[i]);

        return view;
    }


    /**
     * Loads one avatar off the UI thread; the drawable starts as the placeholder, so a failed
     * download leaves the placeholder in place.
     */
    private class GetImageFromNet extends AsyncTask<Void, Void, Void> {
        private String url;
        private Drawable drawable;
        private ImageView img;

        public GetImageFromNet(String url, ImageView img){
            this.drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.evbetec,  null);
            this.url = url;
            this.img = img;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Any exception while opening or decoding the stream is ignored, which keeps the
            // preloaded placeholder as the result.
            try (InputStream sourceStream = (InputStream) new URL(url).getContent()) {
                drawable = Drawable.createFromStream(sourceStream, "imgsrc" );
            }
            catch(Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after doInBackground finishes. A row recycled for another
            // user meanwhile carries another URL in its tag.
            if (url.equals(img.getTag())) img.setImageDrawable(drawable);
        }
    }

    private void GetImageFromNetw(String url, ImageView img) {
        try {
            InputStream sourceStream = (InputStream) new URL(url).getContent();
            Drawable drawable = Drawable.createFromStream(sourceStream, "imgsrc");
            img.setImageDrawable(drawable);
        } catch (Exception e) {
        }
    }




}
