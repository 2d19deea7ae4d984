package com.evbetec.mobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter over parallel arrays indexed by position. Every array must be at least as long as
 * cattitle, because getCount uses its length.
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private String[] frmlinks,
            cattitle,
            catonline,
            catinfo,
            lasttopic,
            ltsender,
            lttime,
            lasttopiclink,
            ltsenderlink,
            subforums,
            subfrmlinks;
    private LayoutInflater inflater;
    private TextView
            txvFrmCatTitle,
            txvFrmOnlineCount,
            txvFrmInfo,
            txvFrmFirstTopic,
            txvFrmFTLastPost,
            txvFrmFTTime,
            txvFrmSubCatList,
            txvFrmSubCat;
    private void init(View view) {
        txvFrmCatTitle = view.findViewById(R.id.txvFrmCatTitle);
        txvFrmOnlineCount = view.findViewById(R.id.txvFrmOnlineCount);
        txvFrmInfo = view.findViewById(R.id.txvFrmInfo);
        txvFrmFirstTopic = view.findViewById(R.id.txvFrmFirstTopic);
        txvFrmFTLastPost = view.findViewById(R.id.txvFrmFTLastPost);
        txvFrmFTTime = view.findViewById(R.id.txvFrmFTTime);
        txvFrmSubCatList = view.findViewById(R.id.txvFrmSubCatList);
        txvFrmSubCat = view.findViewById(R.id.txvFrmSubCat);
    }
    /**
     * Parameter order differs from field order, and callers must follow this signature.
     */
    public CategoryAdapter(Context ctx, String[] cattitle, String[] catonline, String[] catinfo, String[] lasttopic, String[] ltsender, String[] lttime, String[] subforums, String[] frmlinks, String[] subfrmlinks, String[] lasttopiclink, String[] ltsenderlink) {
        this.context = ctx;
        this.cattitle = cattitle;
        this.catonline = catonline;
        this.catinfo = catinfo;
        this.lasttopic = lasttopic;
        this.ltsender = ltsender;
        this.lttime = lttime;
        this.subforums = subforums;
        this.frmlinks = frmlinks;
        this.subfrmlinks = subfrmlinks;
        this.lasttopiclink = lasttopiclink;
        this.ltsenderlink = ltsenderlink;
    }
    @Override
    public int getCount() {
        return cattitle.length;
    }
    @Override
    public Object getItem(int i) {
        return cattitle[i];
    }
    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    public String getFrmName(int i) {
        return cattitle[i];
    }
    public String getFrmLink(int i) {
        return frmlinks[i];
    }
    public String getSubFrm(int i) {
        return subforums[i];
    }
    public String getSubFrmLink(int i) {
        return subfrmlinks[i];
    }
    public String getLastTopicLink(int i) {
        return lasttopiclink[i];
    }
    public String getLastTopic(int i) {
        return lasttopic[i];
    }
    public String getLastSenderLink(int i) {
        return ltsenderlink[i];
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the recycled view is ignored. The TextView
        // fields therefore always point at the most recently built row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.list_forumcategories, viewGroup, false);
        init(view);
        try {
            txvFrmCatTitle.setText(cattitle[i]);
            // Titles that arrive without spaces are replaced with display text. "International
            // Forum" keeps its own text.
            if(cattitle[i].contains("WebTabanlıUygulamalar")) {
                txvFrmCatTitle.setText("Web Tabanlı Uygulamalar");
            }
            else if(cattitle[i].contains("GrafikTasarımProgramları")) {
                txvFrmCatTitle.setText("Grafik Tasarım Programları");
            }
            else if(cattitle[i].contains("DiğerProgramlamaDilleriveDatabaseler")) {
                txvFrmCatTitle.setText("Diğer Programlama Dilleri ve Databaseler");
            }
            else if(cattitle[i].contains("International Forum")) {
                ;
            }
            txvFrmOnlineCount.setText(catonline[i]);
            txvFrmInfo.setText(catinfo[i]);
            txvFrmFirstTopic.setText(lasttopic[i]);
            txvFrmFirstTopic.setTag(lasttopiclink[i]);
            txvFrmFTLastPost.setText("yazan " + ltsender[i]);
            txvFrmFTLastPost.setTag(ltsenderlink[i]);
            txvFrmFTTime.setText(lttime[i]);
            // "None" marks a category without subforums. INVISIBLE keeps the row layout height
            // unchanged.
            if(!subforums[i].contains("None")) {
                txvFrmSubCatList.setText(subforums[i]);
                txvFrmSubCatList.setTag(subfrmlinks[i]);
                txvFrmSubCat.setVisibility(View.VISIBLE);
                txvFrmSubCat.setText("Alt Forum: ");
            }
            else {
                txvFrmSubCatList.setVisibility(View.INVISIBLE);
                txvFrmSubCat.setVisibility(View.INVISIBLE);
            }
            txvFrmCatTitle.setTag(frmlinks[i]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Fields set before the failure keep their values. Only the subforum label is blanked.
            txvFrmSubCat.setText("");
        }
        return view;
    }
}
