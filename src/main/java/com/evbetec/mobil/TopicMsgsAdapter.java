/*
 * Binds one forum post per ListView row from twenty parallel string arrays, all indexed by row
 * position. getView reuses recycled rows through a ViewHolder kept as the row's tag. It fills the
 * text, parsing some of it as HTML, stores per-row links and ids as view tags, and shows or hides
 * optional parts based on sentinel values. The avatar loads in GetImageFromNet on a background
 * AsyncTask and is applied only if the ImageView's tag still holds the same URL. The getters
 * return a row's name, thank id, reply, report and edit values by position.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.graphics.Paint;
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

public class TopicMsgsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Parallel arrays with one entry per post. getCount takes its size from username, and getView
     * reads every array at the same position, so each array read outside a try block must hold at
     * least username.length entries.
     */
    private String[] username; private String[] onlinestate; private String[] rank; private String[] regdate;
    private String[] msgcount; private String[] topiccount; private String[] thnk1; private String[] thnk2;
    private String[] signature; private String[] topicmain; private String[] userpic; private String[] thankers;
    private String[] thankid; private String[] replylink; private String[] senddate; private String[] topicsalt;
    private String[] sigsalt; private String[] userlink; private String[] reporturl; private String[] editurl;

    /**
     * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups;
     * one holder is created per inflation and stored as that row's tag.
     */
    static class ViewHolder {

        private ImageView imgUserPic;
        private TextView txvUserName;
        private TextView txvUserOnlineState;
        private TextView txvUserRank;
        private TextView txvUserRegDate;
        private TextView txvUserMsgCount;
        private TextView txvUserTopicCount;
        private TextView txvUserThnk1;
        private TextView txvUserThnk2;
        private TextView txvUserSignature;
        private TextView txvTopicMain;

        private TextView txvThankers;
        private ImageView btnThnkMsg;
        private ImageView btnReplyMsg;
        private TextView txvSendDate;

        private ImageView btnReportMsg;
        private ImageView btnEditMsg;
    }

    /**
     * Must run on a freshly inflated list_curtopic layout before the holder is stored as the tag,
     * since getView later uses these fields without null checks.
     */
    private void init(View view, ViewHolder viewHolder) {
        viewHolder.imgUserPic = view.findViewById(R.id.imgUserPic);
        viewHolder.txvUserName = view.findViewById(R.id.txvUserName);
        viewHolder.txvUserOnlineState = view.findViewById(R.id.txvUserOnlineState);
        viewHolder.txvUserRank = view.findViewById(R.id.txvUserRank);
        viewHolder.txvUserRegDate = view.findViewById(R.id.txvUserRegDate);
        viewHolder.txvUserMsgCount = view.findViewById(R.id.txvUserMsgCount);
        viewHolder.txvUserTopicCount = view.findViewById(R.id.txvUserTopicCount);
        viewHolder.txvUserThnk1 = view.findViewById(R.id.txvUserThnk1);
        viewHolder.txvUserThnk2 = view.findViewById(R.id.txvUserThnk2);
        viewHolder.txvUserSignature = view.findViewById(R.id.txvUserSignature);
        viewHolder.txvTopicMain = view.findViewById(R.id.txvTopicMain);
        viewHolder.txvThankers = view.findViewById(R.id.txvThankers);
        viewHolder.btnThnkMsg = view.findViewById(R.id.btnThnkMsg);
        viewHolder.btnReplyMsg = view.findViewById(R.id.btnReplyMsg);
        viewHolder.txvSendDate = view.findViewById(R.id.txvUserSendDate);
        viewHolder.btnReportMsg = view.findViewById(R.id.btnReportMsg);
        viewHolder.btnEditMsg = view.findViewById(R.id.btnEditMsg);
    }

    public TopicMsgsAdapter(Context context, String[] username, String[] onlinestate, String[] rank, String[] regdate,
                            String[] msgcount, String[] topiccount, String[] thnk1, String[] thnk2,
                            String[] signature, String[] topicmain, String[] userpic, String[] thankers,
                            String[] thankid, String[] replylink, String[] senddate, String[] topicsalt,
                            String[] sigsalt, String[] userlink, String[] reporturl, String[] editurl) {
        this.context = context;
        this.username = username;
        this.onlinestate = onlinestate;
        this.rank = rank;
        this.regdate = regdate;
        this.msgcount = msgcount;
        this.topiccount = topiccount;
        this.thnk1 = thnk1;
        this.thnk2 = thnk2;
        this.signature = signature;
        this.topicmain = topicmain;
        this.userpic = userpic;
        this.thankers = thankers;
        this.thankid = thankid;
        this.replylink = replylink;
        this.senddate = senddate;
        this.topicsalt = topicsalt;
        this.sigsalt = sigsalt;
        this.userlink = userlink;
        this.reporturl = reporturl;
        this.editurl = editurl;
    }

    @Override
    public int getCount() {
        return username.length;
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its post body markup, the same string getView renders in
        // txvTopicMain.
        return topicmain[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers tell rows apart by position, as the getters below do.
        return 0;
    }

    /**
     * These accessors read the arrays directly, so callers get a row's values without its view; a
     * position past an array's end throws.
     */
    public String getUserName(int position){
        return username[position];
    }

    public String getThankId(int position){
        return thankid[position];
    }

    public String getReplyLink(int position){
        return replylink[position];
    }

    public String getReportUrl(int position){ return reporturl[position]; }

    public String getEditUrl(int position){ return editurl[position]; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // inflate the layout
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false: the parent supplies the layout parameters, and the ListView
            // adds the row itself.
            convertView   = inflater.inflate(R.layout.list_curtopic, parent, false);
            viewHolder = new ViewHolder();
            // well set up the ViewHolder
            init(convertView, viewHolder);
            // store the holder with the view
            convertView.setTag(viewHolder);
        }
        else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so every view below is set on every call; a value left unset would
        // still show the previous post's data.
        viewHolder.txvUserName.setText(Html.fromHtml(username[position]));
        // The user link is kept in the name view's tag; txvUserThnk1, txvTopicMain and
        // txvUserSignature likewise hold the post markup and the plain-text body and signature in
        // their tags.
        viewHolder.txvUserName.setTag(userlink[position]);
        viewHolder.txvUserOnlineState.setText(onlinestate[position]);
        viewHolder.txvUserRank.setText(rank[position]);
        viewHolder.txvUserRegDate.setText(regdate[position]);
        viewHolder.txvUserMsgCount.setText(msgcount[position]);
        viewHolder.txvUserTopicCount.setText(topiccount[position]);
        viewHolder.txvUserThnk1.setText(thnk1[position]);
        viewHolder.txvUserThnk1.setTag(topicmain[position]);
        viewHolder.txvUserThnk2.setText(thnk2[position]);
        viewHolder.txvUserSignature.setText(Html.fromHtml(signature[position]));
        viewHolder.txvTopicMain.setText(Html.fromHtml(topicmain[position]));
        viewHolder.txvTopicMain.setTag(topicsalt[position]);
        viewHolder.txvUserSignature.setTag(sigsalt[position]);

        // reporturl holds one entry per post, "" when the post has no report link.
        try {
            viewHolder.btnReportMsg.setTag(reporturl[position]);
        }catch(Exception e){}

        // The strike-through is set or cleared every time because a recycled row keeps its paint
        // flags. The rank text is the fixed string UserSepHandle stores for names marked with
        // <strike>. The color test catches name markup that kept that raw value, since
        // colorMatcher returns unknown colors unchanged.
        if(rank[position].contains("Forumdan Uzaklaştırıldı") || username[position].contains("#585858")){
            viewHolder.txvUserName.setPaintFlags(viewHolder.txvUserName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            viewHolder.txvUserName.setPaintFlags(viewHolder.txvUserName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // "-" is the value TopicPopupHandler stores when a post has no thanks; it hides the view,
        // and any other value, including "", shows it.
        if(!thankers[position].equals("-")) {
            viewHolder.txvThankers.setVisibility(View.VISIBLE);
            viewHolder.txvThankers.setText(Html.fromHtml(thankers[position]));
        }else{
            viewHolder.txvThankers.setVisibility(View.GONE);
        }

        // The thank button appears only for a real thank id and holds that id in its tag.
        if(!thankid[position].equals("-")) {
            viewHolder.btnThnkMsg.setVisibility(View.VISIBLE);
            viewHolder.btnThnkMsg.setTag(thankid[position]);
        }else{
            viewHolder.btnThnkMsg.setVisibility(View.GONE);
        }

        viewHolder.btnReplyMsg.setTag(replylink[position]);

        // GetImageFromNet handles download failures on its own thread; this catch covers
        // exceptions raised here before the task starts, so the fields below are still bound.
        try{
            GetImageFromNet(userpic[position], viewHolder.imgUserPic);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        viewHolder.txvSendDate.setText(senddate[position]);

        // The test is a length above one, not merely non-empty, so "" and any one-character entry
        // both hide the button; the tag is reset to "" so a recycled row never keeps another
        // post's edit URL.
        if(editurl[position].length()>1){
            viewHolder.btnEditMsg.setVisibility(View.VISIBLE);
            viewHolder.btnEditMsg.setTag(editurl[position]);
        }else{
            viewHolder.btnEditMsg.setVisibility(View.GONE);
            viewHolder.btnEditMsg.setTag("");
        }

        return convertView;

    }

    /**
     * The picture is fetched off the UI thread. The row is cleared first, and stays empty if the
     * download fails.
     */
    static void GetImageFromNet(final String url, final ImageView img){
        // The tag is set before the download starts and is the value onPostExecute compares
        // against, so a later call on the same ImageView makes any earlier pending result be
        // dropped; two calls with the same URL both pass, and whichever finishes last is shown.
        img.setTag(url);
        img.setImageDrawable(null);
        // No task is cancelled when a row is recycled; stale results are only filtered out in
        // onPostExecute.
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... voids) {
                // The cast expects getContent to return a stream, and try-with-resources closes
                // it. Any exception, such as a malformed URL or a failed cast, yields null, which
                // onPostExecute sets as an empty image.
                try (InputStream stream = (InputStream) new URL(url).getContent()) {
                    return Drawable.createFromStream(stream, "imgsrc");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // A row recycled for another entry meanwhile carries another URL in its tag.
                if (url.equals(img.getTag())) img.setImageDrawable(drawable);
            }
        }.execute();
    }

}
