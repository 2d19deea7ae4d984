/*
 * Shows a topic list from parallel string arrays, one row per index. Each getView call inflates a
 * fresh row and points the adapter's own widget fields at that row's views. It then fills the
 * text, maps the topic's image source string to a bundled icon and stores links as view tags. The
 * link getters return the same per-row links by position.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class UserMsgsAdapter extends BaseAdapter {

    /**
     * These refer only to the most recently built row, because init overwrites them on every
     * getView call.
     */
    private TextView txvFrmTpcTitle, txvFrmTpcInfo, txvFrmTopicForum, txvFrmTpcMainMsg, txvFrmFTTime;
    private TextView txvFrmSubCatList,txvFrmSubCat,txvFrmOnlineCount;
    private ImageView img;

    private LayoutInflater inflater;
    private Context context;

    /**
     * Parallel arrays indexed by row; getCount uses tpctitle's length, so the others need at least
     * that many entries.
     */
    private String[] imgsrc, tpctitle, tpclink, tpcfrm, tpcfrmlink, tpcinfo, tpcmainmsg, tpcmainmsglink,tpci;

    private void init(View v) {
        txvFrmTpcTitle = v.findViewById(R.id.txvFrmCatTitle);
        txvFrmTpcInfo = v.findViewById(R.id.txvFrmFTLastPost);
        txvFrmTopicForum = v.findViewById(R.id.txvFrmInfo);
        txvFrmTpcMainMsg = v.findViewById(R.id.txvFrmFirstTopic);
        img = v.findViewById(R.id.imgFrmCat);
        txvFrmFTTime = v.findViewById(R.id.txvFrmFTTime);
        txvFrmSubCatList = v.findViewById(R.id.txvFrmSubCatList);
        txvFrmSubCat = v.findViewById(R.id.txvFrmSubCat);
        txvFrmOnlineCount = v.findViewById(R.id.txvFrmOnlineCount);

    }

    public UserMsgsAdapter(Context context, String[] imgsrc, String[] tpctitle, String[] tpclink, String[] tpcfrm, String[] tpcfrmlink, String[] tpcinfo, String[] tpcmainmsg, String[] tpcmainmsglink,   String[] tpci) {
        this.context = context;
        this.imgsrc = imgsrc;
        this.tpctitle = tpctitle;
        this.tpclink = tpclink;
        this.tpcfrm = tpcfrm;
        this.tpcfrmlink = tpcfrmlink;
        this.tpcinfo = tpcinfo;
        this.tpcmainmsg = tpcmainmsg;
        this.tpcmainmsglink = tpcmainmsglink;
        this.tpci = tpci;
    }

    @Override
    public int getCount() {
        return tpctitle.length;
    }

    @Override
    public Object getItem(int i) {
        return tpctitle[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * These return the same links that getView stores as tags on the row's text views.
     */
    public String getTpcLink(int i){ return tpclink[i];}

    public String getFrmLink(int i){ return tpcfrmlink[i];}

    public String getMainMsgLink(int i){ return tpcmainmsglink[i];}


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed view is ignored, so no styling
        // carries over between rows; the red title colour below therefore needs no reset.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.list_forumcategories, viewGroup, false);

        init(view);

        // INVISIBLE keeps the layout spacing these fields take.
        txvFrmFTTime.setVisibility(View.INVISIBLE);
        txvFrmSubCatList.setVisibility(View.INVISIBLE);
        txvFrmSubCat.setVisibility(View.INVISIBLE);
        txvFrmOnlineCount.setVisibility(View.INVISIBLE);

        img.setImageResource(topicStateHandle(imgsrc[i]));


        // Highlight important topics in red
        if(tpci[i].contains("\u00d6nemli")||tpci[i].contains("Ouml;nemli")){
            txvFrmTpcTitle.setTextColor(Color.parseColor("#DF0101"));
        }

        txvFrmTpcTitle.setText(tpctitle[i]);
        // Each text view's tag carries the link that matches the text it shows.
        txvFrmTpcTitle.setTag(tpclink[i]);
        txvFrmTopicForum.setText(tpcfrm[i]);
        txvFrmTopicForum.setTag(tpcfrmlink[i]);
        txvFrmTpcInfo.setText(tpcinfo[i]);
        txvFrmTpcMainMsg.setText(tpcmainmsg[i]);
        txvFrmTpcMainMsg.setTag(tpcmainmsglink[i]);

        return view;
    }

    /**
     * Tests run in order and the first match wins; "x/thread_hot_lock.gif" does not contain
     * "thread_hot.gif", so it reaches the third branch. A string matching nothing keeps the
     * thread1 default, which is also what the last branch picks.
     */
    private int topicStateHandle(String imgsrc) {
        int img = R.drawable.thread1;

        if (imgsrc.contains("thread_hot.gif")) {
            img = R.drawable.thread_hot2;
        } else if (imgsrc.contains("thread_dot_hot.gif")) {
            img = R.drawable.thread_dot_hot2;
        } else if (imgsrc.contains("thread_hot_lock.gif")) {
            img = R.drawable.thread_hot_lock2;
        } else if (imgsrc.contains("thread.gif")) {
            img = R.drawable.thread1;
        }
        return img;
    }



}
