/*
 * Shows the forum home screen and runs forum navigation and posting through a WebView that loads
 * the site's real pages. A user action writes a step name into the shared command field and loads
 * a page. onPageFinished reads command, usually advances it to a follow-up step and injects a
 * JSHandler script. handle in WebAppInterface, reachable from page JavaScript as "android",
 * branches on that step to parse the string it receives into lists and full-screen dialogs. Forms
 * are sent by injecting JavaScript that fills the page's fields and clicks its buttons. The "url"
 * or "topicurl" argument starts the fragment directly in a category or a topic.
 */
package com.evbetec.mobil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A simple {@link Fragment} subclass for "Forum" Tab
 */
public class ForumFragment extends Fragment {
    //webview and components start here!
    private WebView wbForum;
    private ListView lstLastMsgs, lstHelpCenter, lstForum;
    private TextView txvLastMsgs, txvHelpCenter, txvForum,txvForumInfo,txvForumMods,txvForumOnlineUsers;
    private ImageView imgForum;
    private ProgressBar pgbForum,pgbForumLoad;
    private RelativeLayout rlForumInfo;
    /**
     * currentPageNum is the number shown in the category dialog's page label. The paging handlers
     * set it together with the URL they load, and opening a category or sub-forum resets it to 1.
     * It is only used for display and for the next button in &page form, which increments it.
     */
    private int currentPage,currentPageNum=1;
    /**
     * Visibility flags for the three home lists. Tapping a list's header or its divider view flips
     * the flag and hides or shows the list.
     */
    private Boolean lastMsgsHidden = false,helpCenterHidden = false,forumHidden = false;
    /**
     * The topic dialog currently built by handle. It is a field because onPageFinished,
     * OptionHandle and the paging code close it from flows that start elsewhere.
     */
    private Dialog msgDialog;
    private ScrollView scrollForum;
    /**
     * Member profile links from the online-users block, in page order, with the first one dropped.
     * userFinder turns a name's position in the displayed list into an index here.
     */
    private ArrayList onlinelist;
    /**
     * command is the only state of the page-load state machine. onPageFinished and handle test it
     * with contains in a fixed order, so a new step name must not contain an earlier-tested one.
     * urlfr and urlfr2 hold the "url" and "topicurl" arguments, or empty strings when they are
     * absent. currentUrl is the URL of the last finished load, and topic paging rewrites it.
     */
    private String userToReply,command,topicName,currentUrl,currentCatName,urlfr="",urlfr2="";
    /**
     * The adapters are fields because click handlers created elsewhere read topic names, links and
     * profile links from them by row position.
     */
    private CategoryAdapter categoryAdapter;
    private ForumAdapter forumAdapter;
    private UserFriendsAdapter ufadapter;
    private TopicListAdapter lastMsgsAdapter,helpCenterAdapter;
    /**
     * isPreview is true while a new-topic or edit dialog is rebuilt from a preview page. In that
     * case the dialog shows the preview text above the editor. Submitting resets it, and the
     * new-topic button clears it.
     */
    private Boolean isPreview=false;
    /**
     * Title and body typed into the new-topic dialog. They are stored before submit or preview, so
     * the dialog rebuilt after a preview shows the same text. Pressing the new-topic button clears
     * both.
     */
    private String NewTopicTitle="",NewTopicMsg="";
    /**
     * Index of the chosen topic icon. It indexes signs to find the drawable and also the page's
     * iconid inputs when a form is filled.
     */
    private int topicSign=0;
    /**
     * The one loading dialog in use. Each action replaces it with a new SpotsDialog. Steps close
     * it through isShowing checks inside try blocks, so a null value before the first loader is
     * printed instead of crashing.
     */
    private AlertDialog pgbDialog;
    /**
     * Drawable names of the selectable topic icons, resolved at runtime with getIdentifier.
     * topicSign indexes both this array and the page's iconid inputs, so the two must list the
     * icons in the same order.
     */
    private String[] signs = {"ntpc_icon0","ntpc_icon1","ntpc_icon2","ntpc_icon3","ntpc_icon4","ntpc_icon5","ntpc_icon6","ntpc_icon7","ntpc_icon8","ntpc_icon9","ntpc_icon10","ntpc_icon11","ntpc_icon12","ntpc_icon13","ntpc_icon14"};;
    private String AppSig="";
    /**
     * True when the home scroll view is away from its top. It decides which direction the floating
     * button scrolls and which arrow it shows.
     */
    private Boolean scrolledDown = false;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swp;
    private View sp1,sp2,sp3;
    /**
     * Handles the yes/no answer for deleting a message from the edit dialog. Yes sets command so
     * that the next finished load closes the topic dialog, fetches the topic again and shows a
     * toast. The injected script ticks the soft-delete radio and clicks the third element with
     * class "button" on the loaded edit page. No does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    command="Message edit finished";
                    pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                    pgbDialog.show();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wbForum.loadUrl("javascript:document.getElementById('rb_del_soft').checked=true;document.getElementsByClassName('button')[2].click();");
                        }
                    });
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    //No button clicked
                    break;
            }
        }
    };
    /**
     * Shared by every message editor in this fragment. Each motion event an editor's touch
     * listener receives flips it, not once per tap. Only a flip from 0 to 1 opens the styler, and
     * the value carries over from one dialog to the next.
     */
    private int styleSwitch = 0;

    private OnFragmentInteractionListener mListener;
    /**
     * Binds the view fields from the inflated fragment layout. It must run before the listener
     * setup in onCreateView, because that setup dereferences these fields.
     */
    private void init(View v){
        wbForum = v.findViewById(R.id.wvForum);
        lstLastMsgs = v.findViewById(R.id.lstTop15);
        lstHelpCenter = v.findViewById(R.id.lstHelpCenter);
        lstForum = v.findViewById(R.id.lstForum);
        txvLastMsgs = v.findViewById(R.id.txvLastMsgs);
        txvHelpCenter = v.findViewById(R.id.txvHelpCenter);
        txvForum = v.findViewById(R.id.txvForum);
        imgForum = v.findViewById(R.id.imgThtForum);
        pgbForum = v.findViewById(R.id.pgbForum);
        pgbForumLoad = v.findViewById(R.id.pgbForumLoad);
        sp1 = v.findViewById(R.id.vvSplit1);
        sp2 = v.findViewById(R.id.vvSplit2);
        sp3 = v.findViewById(R.id.vvSplit3);
        swp = v.findViewById(R.id.swiperefreshForum);
        fab = v.findViewById(R.id.fabScroll);
        scrollForum = v.findViewById(R.id.scrollForum);
        txvForumInfo = v.findViewById(R.id.txvForumInfo);
        txvForumMods = v.findViewById(R.id.txvForumMods);
        txvForumOnlineUsers = v.findViewById(R.id.txvForumOnlineUsers);
        rlForumInfo = v.findViewById(R.id.rlFrmInfo);
    }
    public ForumFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fresh instance with no arguments. onCreateView treats missing arguments as the
     * home-screen start.
     */
    public static ForumFragment getInstance() {
        return new ForumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the home screen and wires the whole state machine. A non-empty "url" opens that
     * category page. Otherwise a non-empty "topicurl" opens a topic. Otherwise the forum home page
     * is fetched. In the first two cases the home scroll view is hidden and a loader dialog stays
     * up until handle shows its dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() returns null when no Bundle was set. The resulting exception and an
        // absent key both fall back to the empty string that means the home-screen start.
        try{
            urlfr = getArguments().getString("url");
            if(urlfr == null){
                urlfr = "";
            }
        }catch(Exception ex){
            urlfr = "";
        }
        try{
            urlfr2 = getArguments().getString("topicurl");
            if(urlfr2 == null){
                urlfr2 = "";
            }
        }catch(Exception ex){
            urlfr2 = "";
        }
        View v =  inflater.inflate(R.layout.fragment_forum, container, false);
        init(v);
        // Hides the home components and shows the small loader until the home data arrives. The
        // home branch of handle reverses this with ForumLoaded(true).
        ForumLoaded(false);//hide components
        // One JSHandler supplies the scripts that onPageFinished injects. The page client below
        // captures it, so every later page load uses the same instance.
        final JSHandler scripts = new JSHandler();
        AppSig = scripts.getAPPSig();
        // JavaScript must be enabled for both the javascript: URLs loaded throughout this class
        // and the JSHandler scripts to run.
        wbForum.getSettings().setJavaScriptEnabled(true);
        wbForum.getSettings().setDomStorageEnabled(true);//HTML LocalStorage enabled for working properly
        wbForum.addJavascriptInterface(new WebAppInterface(getActivity().getApplicationContext()), "android");//Java - JavaScript Interface started. Used for getting html.
        // url takes precedence over topicurl, which is only read when url is empty.
        if(!(urlfr.equals("")) || !(urlfr2.equals(""))){
            if(!urlfr.equals("")){
                ScrollView scr = v.findViewById(R.id.scrollForum);
                scr.setVisibility(View.GONE);
                pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                pgbDialog.show();
                // Used as the category dialog's header for a category opened from an argument,
                // since no forum name is known at this point.
                currentCatName = "Konuları";
                command="Load category";
                wbForum.loadUrl(urlfr);
            }
            else if(!urlfr2.equals("")){
                ScrollView scr = v.findViewById(R.id.scrollForum);
                scr.setVisibility(View.GONE);
                command="Redirect to topic page";
                // topicurl must hold the page URL and the topic title joined by ♦meta♦. For
                // example, "a.html♦meta♦Title" loads a.html and titles the dialog "Title". Without
                // the separator, index 1 is out of range and this line throws.
                topicName=urlfr2.split("♦meta♦")[1];
                wbForum.loadUrl(urlfr2.split("♦meta♦")[0]);
                pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingTpc);
                pgbDialog.show();
            }

        }else{
            // Home start. Once the page finishes, onPageFinished injects the top-15 script, and
            // handle fills the two topic lists, the categories and the forum info. The floating
            // button is made visible only in this branch.
            command="Fetch top15 and categories";
            wbForum.loadUrl("https://www.evbetec.org");
            fab.setVisibility(View.VISIBLE);
        }
        // One button serves both directions. scrolledDown, kept up to date by the scroll listener
        // below, chooses between jumping to the top and to the bottom.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scrolledDown){
                    scrollForum.fullScroll(ScrollView.FOCUS_UP);
                }else{
                    scrollForum.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });
        scrollForum.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollForum.getScrollY();
                // getTop() is the scroll view's position inside its parent, not a scroll offset.
                // So "at the top" means the offset equals that position, which is 0 when the view
                // sits at the top of its parent. Any other offset shows the up arrow.
                if (scrollY == scrollForum.getTop()){
                    fab.setImageResource(R.drawable.arrow_down2);
                    scrolledDown = false;
                }
                else{
                    fab.setImageResource(R.drawable.arrow_up2);
                    scrolledDown = true;
                }
            }
        });
        wbForum.setWebViewClient(new WebViewClient() {
            // Every finished page load arrives here on the main thread. The first step name
            // contained in command picks the branch. Most branches advance command to an "...ing"
            // step and inject a JSHandler script, and handle then acts on that step. Steps without
            // a branch here, such as "Fetching topic...", make any later load do nothing.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stored before dispatch because topic paging and the topic page label are built
                // from the URL of the last finished load.
                currentUrl = url;
                super.onPageFinished(view, url);
                // Home flow: the page has loaded, so the top-15 script can run against it.
                if (command.contains("Fetch top15 and categories")) {
                    command = "Fetching top15...";
                    wbForum.loadUrl(scripts.fetchForumTop15());
                } else if (command.contains("Redirect to topic page")) {
                    // Topic flow, used by list taps, paging, the last-topic options and the
                    // topicurl start. Next, handle builds the full-screen topic dialog.
                    command = "Fetching topic...";
                    wbForum.loadUrl(scripts.fetchTopic());
                } else if (command.contains("Redirect to reply page")) {
                    // Quote flow: the reply page has loaded, and the string handle receives in the
                    // next step opens the reply dialog through ShowReplyTopic.
                    command = "Showing popup for reply...";
                    wbForum.loadUrl(scripts.fetchReplyInfo());
                } else if (command.contains("Posting reply")) {
                    // Finishes a posted reply by closing the topic and loader dialogs. command is
                    // only switched, with no new load, so it is the next finished load that runs
                    // the topic fetch.
                    if(msgDialog.isShowing()) {
                        msgDialog.dismiss();
                    }
                    try {
                        if(pgbDialog.isShowing()) {
                            pgbDialog.dismiss();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    command = "Redirect to topic page";

                }
                else if (command.contains("Posting fast reply")) {
                    // A quick reply is posted from the topic page itself, so the page that has
                    // just finished is fetched again straight away.
                    if(msgDialog.isShowing()) {
                        msgDialog.dismiss();
                    }
                    try {
                        if(pgbDialog.isShowing()) {
                            pgbDialog.dismiss();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    command = "Fetching topic...";
                    wbForum.loadUrl(scripts.fetchTopic());

                }
                else if (command.contains("Load category")) {
                    // Category flow: handle builds the topic-list dialog for whichever category
                    // page just loaded, including paged ones.
                    command = "Fetching category-forum...";
                    wbForum.loadUrl(scripts.fetchCategory());

                }
                else if (command.contains("Show report screen")) {
                    // Report flow: the report page has loaded, so the reason dialog is shown.
                    // command is left unchanged here, and the submit inside ShowReportPage
                    // advances it.
                    ShowReportPage();
                }
                else if (command.contains("Report message")) {
                    // After a report is submitted, the dialogs close, command switches to the
                    // topic step for the next load, and a confirmation toast appears.
                    if(msgDialog.isShowing()) {
                        msgDialog.dismiss();
                    }
                    try {
                        if(pgbDialog.isShowing()) {
                            pgbDialog.dismiss();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    command = "Redirect to topic page";
                    Toast.makeText(getActivity().getApplicationContext(),"Mesaj/Konu ihbar edildi.",Toast.LENGTH_LONG).show();
                }
                else if (command.contains("Load new topic page")) {
                    // New-topic flow. It is also re-entered after a preview, because the preview
                    // button sets this step again.
                    command = "Showing new topic page...";
                    wbForum.loadUrl(scripts.fetchCatTopicInfo());
                } else if (command.contains("Topic sent")) {
                    // After a new topic is submitted, this branch only closes the loader and shows
                    // a toast. command keeps this value.
                    try {
                        if(pgbDialog.isShowing()) {
                            pgbDialog.dismiss();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    Toast.makeText(getActivity().getApplicationContext(),"Konunuz açıldı.",Toast.LENGTH_LONG).show();
                }
                else if (command.contains("Redirect to edit message page")) {
                    // Edit flow. Like the new-topic flow, it is re-entered after a preview so that
                    // the dialog is rebuilt with the preview.
                    command = "Showing edit message page...";
                    wbForum.loadUrl(scripts.fetchEditTopicInfo());
                }
                else if (command.contains("Message edit finished")) {
                    // Reached after saving an edit or confirming a delete. The open topic dialog
                    // closes, the topic script runs on the page just loaded, and a toast confirms
                    // the change.
                    if(msgDialog.isShowing()) {
                        msgDialog.dismiss();
                    }
                    try {
                        if(pgbDialog.isShowing()) {
                            pgbDialog.dismiss();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    command = "Fetching topic...";
                    wbForum.loadUrl(scripts.fetchTopic());
                    Toast.makeText(getActivity().getApplicationContext(),"Değişiklikler kaydedildi.",Toast.LENGTH_LONG).show();
                }
                else if (command.contains("Show forum groups")) {
                    // Groups page: the page-source script is injected, and handle's groups branch
                    // parses the string it receives with Jsoup.
                    wbForum.loadUrl(scripts.getPageSource());
                    command = "Showing forum groups...";
                }
            }
            // Load errors only show a toast with the code and description. command is left
            // unchanged, so the current flow stops there. The catch also covers getActivity()
            // returning null after the fragment is detached.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try{
                    Toast.makeText(getActivity().getApplicationContext(),"Hata kodu: "+String.valueOf(errorCode) + "\nAçıklama: " + description,Toast.LENGTH_LONG).show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        wbForum.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return super.onConsoleMessage(consoleMessage);
            }


        });
        // Tapping a latest-messages row blinks it and opens that topic. topicName is set before
        // loading because the topic dialog takes its title from it.
        lstLastMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(500); //You can manage the time of the blink with this parameter
                view.startAnimation(anim);

                { //last msgs touch
                    command = "Redirect to topic page";
                    topicName = lastMsgsAdapter.getTopic(position);
                    wbForum.loadUrl(lastMsgsAdapter.getLink(position));
                    pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingTpc);
                    pgbDialog.show();
                }
            }
        });
        // Same as the latest-messages list, but reading the help-center adapter.
        lstHelpCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(500); //You can manage the time of the blink with this parameter
                view.startAnimation(anim);

                {
                    command = "Redirect to topic page";
                    topicName=helpCenterAdapter.getTopic(position);
                    wbForum.loadUrl(helpCenterAdapter.getLink(position));
                    pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingTpc);
                    pgbDialog.show();
                }
            }
        });
        lstForum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(500); //You can manage the time of the blink with this parameter
                view.startAnimation(anim);

                {
                    String[] options;
                    // A sub-forum string containing "None" means the forum has no sub-forums. Only
                    // in the other case is the sub-forum option offered.
                    if(!categoryAdapter.getSubFrm(position).contains("None")){
                        options = new String[] {
                                "Kategoriye Git",
                                "Alt Forum(lar)a Git",
                                "Son Konuya Git",
                                "Son Yazan Üyenin Profiline Git"
                        };
                    }else{
                        options = new String[] {
                                "Kategoriye Git",
                                "Son Konuya Git",
                                "Son Yazan Üyenin Profiline Git"
                        };
                    }
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle("Yapılacak İşlemi Seçiniz");
                    // The chosen label, not its index, goes to categoryOptionHandler, because the
                    // two option arrays put different items at the same index.
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //member options ship here
                            categoryOptionHandler(options[which], position);
                        }
                    });
                    builder.show();
                }
            }
        });
        imgForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo doubles as a reload. The components are hidden, the adapters are
                // dropped so old rows disappear, and the home fetch restarts from its first step.
                ForumLoaded(false);
                lstLastMsgs.setAdapter(null);
                lstForum.setAdapter(null);
                lstHelpCenter.setAdapter(null);
                command = "Fetch top15 and categories";
                wbForum.loadUrl("https://www.evbetec.org");
            }
        });
        lstLastMsgs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing ScrollView from intercepting the gesture so the nested list
                // can scroll on its own. Returning false leaves normal list handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        lstLastMsgs.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pull-to-refresh is enabled only when row 0 is visible and not scrolled above the
                // top. For example, first item 0 with top 0 enables it, and top -12 disables it.
                // An empty list counts as top 0. All three lists set the same SwipeRefreshLayout,
                // so the list scrolled last decides.
                int topRowVerticalPosition = (lstLastMsgs == null || lstLastMsgs.getChildCount() == 0) ?
                        0 : lstLastMsgs.getChildAt(0).getTop();
                swp.setEnabled(
                        (firstVisibleItem == 0 && topRowVerticalPosition >= 0));
            }
        });
        lstHelpCenter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        lstHelpCenter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                int topRowVerticalPosition = (lstHelpCenter == null || lstHelpCenter.getChildCount() == 0) ?
                        0 : lstHelpCenter.getChildAt(0).getTop();
                swp.setEnabled(
                        (firstVisibleItem == 0 && topRowVerticalPosition >= 0));
            }
        });
        lstForum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        lstForum.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                int topRowVerticalPosition = (lstForum == null || lstForum.getChildCount() == 0) ?
                        0 : lstForum.getChildAt(0).getTop();
                swp.setEnabled(
                        (firstVisibleItem == 0 && topRowVerticalPosition >= 0));
            }
        });
        swp.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second the spinner is stopped, and the refresh is handed to the logo's
                // click handler, which reloads the home page.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swp.setRefreshing(false);
                        imgForum.performClick();
                    }
                }, 1000);
            }
        });
        txvLastMsgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header tap toggles its list. The divider views below forward their taps
                // here, so tapping a header and tapping its divider act the same.
                if(!lastMsgsHidden){
                    lastMsgsHidden = true;
                    lstLastMsgs.setVisibility(View.GONE);
                }else{
                    lastMsgsHidden = false;
                    lstLastMsgs.setVisibility(View.VISIBLE);
                }
            }
        });
        txvHelpCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!helpCenterHidden){
                    helpCenterHidden = true;
                    lstHelpCenter.setVisibility(View.GONE);
                }else{
                    helpCenterHidden = false;
                    lstHelpCenter.setVisibility(View.VISIBLE);
                }
            }
        });
        txvForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!forumHidden){
                    forumHidden = true;
                    lstForum.setVisibility(View.GONE);
                }else{
                    forumHidden = false;
                    lstForum.setVisibility(View.VISIBLE);
                }
            }
        });
        txvForumMods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the moderators line loads the staff groups page. onPageFinished and
                // handle then show it as a member list.
                command = "Show forum groups";
                wbForum.loadUrl("https://www.evbetec.org/showgroups.php");
                pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                pgbDialog.show();
            }
        });
        sp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txvLastMsgs.performClick();
            }
        });
        sp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txvHelpCenter.performClick();
            }
        });
        sp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txvForum.performClick();
            }
        });
        final ScrollView scrl = v.findViewById(R.id.scrollForum);
        scrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment only when it was opened with a url or topicurl argument. On
                // the home screen the tap does nothing.
                if(!urlfr.equals("") || !urlfr2.equals("")){
                    getFragmentManager().popBackStack();
                }
            }
        });
        txvForumOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the names exactly as split here. userFinder later splits the
                // same text the same way, so a chosen name, including its leading space, matches
                // its position.
                final String[] plainusers = txvForumOnlineUsers.getText().toString().split("[,]");
                ListDialog selector = new ListDialog(getActivity(), plainusers);
                selector.show();
            }
        });
        return v;
    }

    /**
     * Turns the moderators HTML into colored text for Html.fromHtml. The string is cut at every
     * '*', and each piece gets a "* " prefix and has its span turned into a font tag colored
     * through colorMatcher. For example, "*a*b" splits into "", "a", "b" and gives "* * a* b". A
     * piece with "<span style=\"color:Red;\">" gets a font tag with colorMatcher("Red").
     */
    private String ModsHandle(String str){
        String[] tarr = str.split("[*]");
        String finalstr = "";
        for(int i = 0; i < tarr.length;i++) {
            Pattern pat = Pattern.compile("color:(.+?);");
            Matcher matcher = pat.matcher(tarr[i]);
            String color = "#FFFFFF";
            while (matcher.find()) {
                // The last color declaration in a piece wins. "color: Red;" and "color:Red;" both
                // reduce to "Red". Without a match, the piece keeps white.
                color = matcher.group().replace(";", "").replace("color: ", "").replace("color:", "");
            }
            String curr;
            TopicPopupHandler tpc = new TopicPopupHandler();
            // The lazy group stops at the first '>', so only the opening span tag is replaced,
            // whatever its style says.
            curr = tarr[i].replaceAll("<span style=\"color:(.+?)>", "<font color=\"" + tpc.colorMatcher(color) + "\">");
            curr = "* " + curr.replaceAll("</span>", "</font>");
            finalstr = finalstr + curr;
        }
        return finalstr;
    }
    /**
     * Colors the comma-separated online list in the same way, with sky blue as the default and
     * struck-through entries mapped to "banned". Pieces are rejoined with ", " except after the
     * last one. A piece without a span is only rejoined, so "a,b" becomes "a, b".
     */
    private String onlineListHandler(String list){
        String[] tarr = list.split(",");
        String finalstr = "";
        for(int i = 0; i < tarr.length;i++) {
            Pattern pat = Pattern.compile("color:(.+?);");
            Matcher matcher = pat.matcher(tarr[i]);
            String color = "#87CEEB";
            while (matcher.find()) {
                color = matcher.group().replace(";", "").replace("color: ", "").replace("color:", "");
            }
            if(tarr[i].contains("<strike>")){
                color = "banned";
            }
            String currentitem;
            TopicPopupHandler tpc = new TopicPopupHandler();
            currentitem = tarr[i].replaceAll("<span style=\"color:(.+?)>", "<font color=\"" + tpc.colorMatcher(color) + "\">");
            if (i != tarr.length - 1) {
                currentitem = currentitem.replaceAll("</span>", "</font>") + ", ";
            } else {
                currentitem = currentitem.replaceAll("</span>", "</font>");
            }
            finalstr = finalstr + currentitem;
        }
        return finalstr;
    }
    /**
     * Maps a displayed online name to its profile link by position. The name's index in the comma
     * split of the shown text is the index into onlinelist. A name that is not found falls back to
     * index 0. An empty onlinelist makes get throw.
     */
    private String userFinder(String userName){
        String[] plainusers = txvForumOnlineUsers.getText().toString().split("[,]");
        int order = 0;
        for(int i=0;i<plainusers.length;i++){
            if(plainusers[i].equals(userName)){
                order = i;
                break;
            }
        }
        return onlinelist.get(order).toString();
    }
    /**
     * Builds a font tag around salt, the plain text of the name. The color is taken from the last
     * color declaration in uname with every space removed, so "color: #FF0000;" gives "#FF0000"
     * before colorMatcher. The default is sky blue.
     */
    private String UsernameHandle(final String uname,String salt){
        //banned (struck-through) names get the "banned" color, others their span color
        TopicPopupHandler handler = new TopicPopupHandler();
        Pattern pat = Pattern.compile("color:(.+?);");
        Matcher matcher = pat.matcher(uname);
        String color = "#87CEEB";
        while (matcher.find()) {
            color = matcher.group().replace(";", "").replace("color:", "").replace(" ", "");
        }
        if(uname.contains("<strike>")){
            return "<font color=\"" + handler.colorMatcher("banned") + "\">" + salt + "</font>";
        }else{
            return "<font color=\"" + handler.colorMatcher(color) + "\">" + salt + "</font>";
        }
    }
    /**
     * After a 100 ms delay, builds the category adapter from the categories HTML. It then hides
     * the small loader and attaches the adapter on the main thread. A parsing error is only
     * printed, which leaves the forum list empty and the small loader visible.
     */
    private void LoadCategories(final String str){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    CategoryHandler cat = new CategoryHandler();
                    categoryAdapter = cat.getCategories(str,getActivity().getApplicationContext());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pgbForumLoad.setVisibility(View.GONE);
                            lstForum.setAdapter(categoryAdapter);
                        }
                    });
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);
    }
    /**
     * Parses the forum-info HTML. The first thead element gives the info line, and the first two
     * center blocks give the moderators line. Member links and names come from the third div of
     * the first alt1 element. Any absent element throws and is printed, leaving all three lines as
     * they were, while onlinelist has already been reset.
     */
    private void LoadOnlineList(final String str){
        try {
            // A new list on each call, so links from an earlier home load never mix with this one.
            onlinelist = new ArrayList();
            onlinelist.clear();
            final Document frmInfo = Jsoup.parse(str);
            String mods = frmInfo.select("center").get(0).html() +"\n"+frmInfo.select("center").get(1).html();
            // From that div, removes the first center block entirely and the inner HTML of the
            // second one, so that mainly the online-user markup is left.
            String onlinehtml = frmInfo.getElementsByClass("alt1").get(0).select("div").get(2).html().replace(frmInfo.getElementsByClass("alt1").get(0).select("div").get(2).select("center").get(0).outerHtml(),"").replace(frmInfo.getElementsByClass("alt1").get(0).select("div").get(2).select("center").get(1).html(),"");
            // Only http member links shaped like members/<digits>.html are collected. Their order
            // is the order in which the names appear in the text.
            Pattern onlinepattern = Pattern.compile("http://www.evbetec.org/members/[0-9]+.html");
            final Matcher matcher = onlinepattern.matcher(onlinehtml);
            while (matcher.find()) {
                onlinelist.add(matcher.group());
            }
            try{
                // The first link is dropped here and the first comma-separated name below, so that
                // names and links line up by position. When no link was found, the removal throws
                // and is printed.
                onlinelist.remove(0);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Anchor tags are stripped so only colored names remain. split with limit 2 keeps
            // everything after the first comma, so "X, a, b" becomes " a, b". Without any comma,
            // index 1 does not exist and the outer catch handles the failure.
            String plainonlinen = onlineListHandler(onlinehtml.replaceAll("<a href=\"http://www.evbetec.org/members/[0-9]+.html\">", "").replace("</a>", "")).split("[,]",2)[1];
            // The texts are set on the main thread because this method runs inside handle, which
            // JavaScript calls on a WebView background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txvForumInfo.setText(frmInfo.getElementsByClass("thead").get(0).text());
                    txvForumMods.setText(Html.fromHtml(ModsHandle(mods.replace("<span style=\"color:Olive;\">", "").replace("*Ar-Ge", "<font color=\"Olive\">*Ar-Ge</font>"))));
                    txvForumOnlineUsers.setText(Html.fromHtml(plainonlinen));
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * true hides the big progress bar and shows the home components. false shows the small loader
     * and hides the components. Neither case touches the other bar: LoadCategories hides the small
     * loader, and the home branch of handle shows the big bar just before calling this.
     */
    private void ForumLoaded(Boolean state){
        int v;
        if(state){
            pgbForum.setVisibility(View.GONE);
            v = View.VISIBLE;
        }else{
            pgbForumLoad.setVisibility(View.VISIBLE);
            v = View.GONE;
        }
        imgForum.setVisibility(v);
        txvLastMsgs.setVisibility(v);
        lstLastMsgs.setVisibility(v);
        txvHelpCenter.setVisibility(v);
        lstHelpCenter.setVisibility(v);
        txvForum.setVisibility(v);
        lstForum.setVisibility(v);
        sp1.setVisibility(v);
        sp2.setVisibility(v);
        sp3.setVisibility(v);
        rlForumInfo.setVisibility(v);
    }
    /**
     * Runs the action picked in a topic message's menu. v is the tapped message row, whose views
     * carry the needed URLs and texts in their tags. dialog is the topic dialog, and pageNum is
     * its current page. Labels are matched with contains in order, so the first branch that fits
     * wins.
     */
    private void OptionHandle(String option,final View v,final Dialog dialog,final int pageNum){
        if(option.contains("Teşekkür Et/Geri Al")) {
            // The thanks button's tag is the id of the page element that holds the thanks link.
            // ThankPost clicks that link by id.
            final String thnkId = ((ImageView) v.findViewById(R.id.btnThnkMsg)).getTag().toString();
            ThankPost(thnkId,dialog,pageNum);
        }else if(option.contains("Alıntı Yap")){
            // Remembered so that the reply dialog can show whose message the quote answers.
            userToReply = ((TextView)v.findViewById(R.id.txvUserName)).getText().toString();
            command = "Redirect to reply page";
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wbForum.loadUrl(((ImageView)v.findViewById(R.id.btnReplyMsg)).getTag().toString());
                }
            });
            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
            pgbDialog.show();
            // Stored when quoting, and read from the topic dialog's page label through topicPage.
            currentPage = topicPage(dialog);
        }else if(option.contains("Üye Profiline Git")){
            dialog.dismiss();
            String profLink = ((TextView)v.findViewById(R.id.txvUserName)).getTag().toString();
            showProfile(profLink);
        } else if (option.contains("Mesajdaki Linkleri Göster")) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Dialog numPickerDialog = new Dialog(getActivity());
            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            numPickerDialog.setContentView(inflater.inflate(
                    R.layout.layout_numberpicker, null));
            final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
            np.setVisibility(View.GONE);
            Button btn = numPickerDialog.findViewById(R.id.btnSetPage);
            btn.setVisibility(View.GONE);
            final ListView tmpLst = numPickerDialog.findViewById(R.id.lstTmpPicker);
            // The tag of txvUserThnk1 is the text searched for links. The link list reuses the
            // page-picker layout with its number field and button hidden.
            String msg = ((TextView)v.findViewById(R.id.txvUserThnk1)).getTag().toString();
            tmpLst.setVisibility(View.VISIBLE);
            ArrayList tmpArr = new ArrayList();

            Matcher matcher;
            Pattern pattern = Pattern.compile(new JSHandler().getLinkRegex());
            matcher = pattern.matcher(msg);
            String links = "";
            String link = "";
            while (matcher.find()) {
                // Each match is cleaned up: quotes are removed, the literal p','500'); is cut,
                // doubled ".pngp" and ".jpgp" endings go back to ".png" and ".jpg", and "<a href"
                // becomes a dot.
                link = matcher.group().replaceAll("\"", "").replace("p','500');", "").replace(".pngp", ".png").replace(".jpgp", ".jpg").replace("<a href",".");
                if (linkFilter(link)) {
                    // The duplicate check is a substring test on all links kept so far. So a link
                    // contained in an earlier one is skipped as well. For example, after
                    // "a.com/x.png", both "a.com/x.png" and "a.com/x" are dropped.
                    if(!links.contains(link)) {
                        tmpArr.add(link);
                        links = links + link;
                    }
                }
            }

            // Same default list row, with the text forced to white. A tapped row offers copying or
            // opening its link.
            ArrayAdapter<String> urlsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, tmpArr) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = view.findViewById(android.R.id.text1);
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    return view;
                }
            };
            tmpLst.setAdapter(urlsAdapter);
            tmpLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final String[] options = new String[] {
                            "Kopyala",
                            "Linki Aç"
                    };
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle("Yapılacak İşlemi Seçiniz");
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //member options ship here
                            LinkOptionHandler(options[which],tmpLst.getItemAtPosition(position).toString());
                        }
                    });
                    builder.show();

                }
            });
            numPickerDialog.show();
        } else if (option.contains("Mesajı Kopyala")) {
            // The tag of the main message view holds the full message text that is copied.
            String usrMsg = ((TextView)v.findViewById(R.id.txvTopicMain)).getTag().toString();
            copyToClipBoard(usrMsg);
        }else if (option.contains("İmzayı Kopyala")) {
            // Copies the signature tag text with the line of underscores removed.
            String usrMsg = ((TextView)v.findViewById(R.id.txvUserSignature)).getTag().toString().replace("__________________","");
            copyToClipBoard(usrMsg);
        }else if (option.contains("İhbar Et")){
            // The report page URL is in the report button's tag. When it loads, onPageFinished
            // opens ShowReportPage.
            command = "Show report screen";
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wbForum.loadUrl(((ImageView)v.findViewById(R.id.btnReportMsg)).getTag().toString());
                }
            });
        }
        else if (option.contains("Değiştir")){
            // The edit URL comes from the edit button's tag. This option is only offered for rows
            // whose edit button is visible.
            final String url = v.findViewById(R.id.btnEditMsg).getTag().toString();
            command = "Redirect to edit message page";
            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
            pgbDialog.show();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wbForum.loadUrl(url);
                }
            });
        }
    }
    private void LinkOptionHandler(String option,String item){
        if (option.contains("Kopyala")) {
            copyToClipBoard(item);
        } else if (option.contains("Linki Aç")) {
            openInBrowser(item);
        }
    }
    /**
     * Runs the option picked for a forum row. Opening the category or a sub-forum records the
     * forum name for the dialog header and resets the page to 1. The last-topic option opens the
     * topic dialog, and the last-poster option opens a profile.
     */
    private void categoryOptionHandler(String option,final int position){

        if (option.contains("Kategoriye Git")) {
            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
            pgbDialog.show();
            currentCatName = categoryAdapter.getFrmName(position);
            currentPageNum = 1;
            command = "Load category";
            wbForum.loadUrl(categoryAdapter.getFrmLink(position));
            //sub forums handle start
        }else if (option.contains("Alt Forum(lar)a Git")) {
            // Names split on ',' and links split on '|' are read by the same index. So getSubFrm
            // and getSubFrmLink must list the sub-forums in the same order and number. For
            // example, names "A,B" with links "u1|u2" send B to u2.
            String[] options = categoryAdapter.getSubFrm(position).split("[,]");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Alt Forum Seçiniz");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] subFrms = categoryAdapter.getSubFrmLink(position).split("[|]");
                    pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                    pgbDialog.show();
                    currentCatName = categoryAdapter.getFrmName(position);
                    currentPageNum = 1;
                    command = "Load category";
                    wbForum.loadUrl(subFrms[which]);
                }
            });
            builder.show();
            //sub forums handle end here
            } else if (option.contains("Son Konuya Git")) {
                // topicName is set before loading so that the topic dialog shows the last topic's
                // title.
                topicName = categoryAdapter.getLastTopic(position);
                command="Redirect to topic page";
                wbForum.loadUrl(categoryAdapter.getLastTopicLink(position));
                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingTpc);
                pgbDialog.show();

            } else if (option.contains("Son Yazan Üyenin Profiline Git")) {
                showProfile(categoryAdapter.getLastSenderLink(position));
            }

    }
    /**
     * Runs the option picked for a topic row inside the category dialog, closing that dialog
     * first. "Konuya Git" is tested first. The other two labels do not contain it, so they reach
     * their own branches.
     */
    private void categoryTopicOptionHandler(final String option,final int position,final Dialog dialog){

        if(option.contains("Konuya Git")){
            if (dialog.isShowing()){
            dialog.dismiss();
            }
            command = "Redirect to topic page";
            topicName = forumAdapter.getTopicName(position);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wbForum.loadUrl(forumAdapter.getTopicLink(position));
                }
            });
            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingTpc);
            pgbDialog.show();

        }else if(option.contains("Konuyu Açan Üyenin Profiline Git")) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            showProfile(forumAdapter.getSenderLink(position));
        }else if (option.contains("Son Yazan Üyenin Profiline Git")) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                showProfile(forumAdapter.getLastSenderLink(position));
            }

    }
    /**
     * Returns false for links containing either of two literal substrings, which leaves them out
     * of the link list. Any other link passes.
     */
    private Boolean linkFilter(String link){

        if(link.contains("kitabinabak")){
            return false;
        } else if(link.contains("kitapadv")){
            return false;
        }else{
            return true;
        }

    }
    /**
     * Injects a click on the first link inside the element with id thnkId. 500 ms later it reloads
     * the current topic page through LoadTopicPage, which also closes the topic dialog and shows a
     * loader.
     */
    private void ThankPost(final String thnkId,final Dialog msgDialog,final int pageNum){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wbForum.loadUrl("javascript:document.getElementById('"+ thnkId +"').getElementsByTagName('a')[0].click();");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LoadTopicPage(pageNum,msgDialog);
                    }
                }, 500);

            }
        });
    }
    /**
     * Loads the given page of the current topic, built from currentUrl, and shows the topic
     * loader. The topic branch of onPageFinished then fetches that page. The topic dialog is
     * closed first, and a failing dismiss is printed and ignored.
     */
    private void LoadTopicPage(final int page,Dialog msgDialog){
        try{
            msgDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            command = "Redirect to topic page";
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // True when currentUrl has digits, any one character and then "html", meaning
                    // it already names a page. For example, ".../t-3.html" with page 4 becomes
                    // ".../t-4.html", and any "#post..." tail is cut. A URL without such a number,
                    // ".../t.html", becomes ".../t-4.html".
                    if(currentUrl.replaceAll("[0-9]{1,}.html", "RegexReplaced").contains("RegexReplaced")){
                        String url = currentUrl.replaceAll("[0-9]{1,}.html", String.valueOf(page) + ".html").replaceAll("#post(.+?)$", "");
                        wbForum.loadUrl(url);
                    }else{
                        String url = currentUrl.replace(".html", "-" + String.valueOf(page) + ".html");
                        wbForum.loadUrl(url);
                    }
                }
            });
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingTpc);
            pgbDialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Opens the reply dialog for a quote. msg is the string handle received for the reply page.
     * Bracketed tags are removed only for display, while sending posts msg unchanged with the
     * typed text appended. For example, "[QUOTE=x]hi[/QUOTE]" shows as "hi" and is sent as
     * "[QUOTE=x]hi[/QUOTE]" followed by the user's text.
     */
    private void ShowReplyTopic(final String msg){
        //reply start here!
        //first remove quotes:)
        String userMsg = msg.replaceAll("\\[(.*?)\\]","");
        try{
            if(pgbDialog.isShowing()) {
                pgbDialog.dismiss();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog replyMsgDialog = new Dialog(getActivity());
        replyMsgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        replyMsgDialog.setContentView(inflater.inflate(
                R.layout.layout_reply, null));
        TextView txvRUserMsg = replyMsgDialog.findViewById(R.id.txvRUserMsg);
        TextView txvRUserToReply = replyMsgDialog.findViewById(R.id.txvRUserToReply);
        final EditText edtxRRMsg = replyMsgDialog.findViewById(R.id.edtxRRMsg);
        Button btnRReplyMsg = replyMsgDialog.findViewById(R.id.btnRReplyMsg);
        txvRUserMsg.setText(userMsg);
        txvRUserToReply.setText("Yanıtla > " + userToReply);
        btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text longer than five characters is accepted, so at least six. Shorter
                // input only shows a toast and keeps the dialog open.
                if(edtxRRMsg.getText().toString().length() > 5) {
                    replyMsgDialog.dismiss();
                    final String msgs = msg + edtxRRMsg.getText().toString();
                    command = "Posting reply";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingReplySending);
                            pgbDialog.show();
                            // Fills the page's editor textarea and clicks its save element. On the
                            // next finished load, the "Posting reply" step closes the dialogs.
                            wbForum.loadUrl("javascript:document.getElementById('vB_Editor_001_textarea').value = '"+ escapeJs(msgs) +"';document.getElementById('vB_Editor_001_save').click();");
                        }
                    });
                }else {
                    Toast.makeText(getActivity().getApplicationContext(),"Yazmış olduğunuz mesaj öngörülenden az karakter içeriyor. Öngörülem en az karakter 5 adettir.",Toast.LENGTH_LONG).show();
                }
            }
        });
        edtxRRMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final StylesHandler sh = new StylesHandler();
                //every other touch opens the styler
                if(styleSwitch != 1){
                    styleSwitch = 1;
                    sh.stylerShow(edtxRRMsg,getActivity());
                }else{
                    styleSwitch = 0;
                }
                return false;
            }
        });
        replyMsgDialog.show();
    }
    /**
     * Opens a reason dialog for reporting, reusing the reply layout with the quoted-message area
     * hidden and the labels changed. Reasons of five characters or fewer are refused with a toast.
     */
    private void ShowReportPage(){
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog reportMsgDialog = new Dialog(getActivity());
        reportMsgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        reportMsgDialog.setContentView(inflater.inflate(
                R.layout.layout_reply, null));
        TextView txvRUserMsg = reportMsgDialog.findViewById(R.id.txvRUserToReply);
        ScrollView srlUsrMsg = reportMsgDialog.findViewById(R.id.scrlRumsg);
        srlUsrMsg.setVisibility(View.GONE);
        final EditText edtxRRMsg = reportMsgDialog.findViewById(R.id.edtxRRMsg);
        Button btnRReplyMsg = reportMsgDialog.findViewById(R.id.btnRReplyMsg);
        btnRReplyMsg.setText("İhbar Et");
        txvRUserMsg.setText("Mesajınız: ");
        btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edtxRRMsg.getText().toString().length() > 5) {

                    reportMsgDialog.dismiss();
                    final String msgs = edtxRRMsg.getText().toString();
                    command = "Report message";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingReport);
                            pgbDialog.show();
                            // The reason goes into the page's first "reason" field, and the third
                            // element with class "button" is clicked. The "Report message" step
                            // then closes the dialogs and shows a toast.
                            wbForum.loadUrl("javascript:document.getElementsByName('reason')[0].value = '"+ escapeJs(msgs) +"';document.getElementsByClassName('button')[2].click();");
                        }
                    });
                }else {
                    Toast.makeText(getActivity().getApplicationContext(),"Yazmış olduğunuz mesaj öngörülenden az karakter içeriyor. Öngörülem en az karakter 5 adettir.",Toast.LENGTH_LONG).show();
                }
            }
        });
        reportMsgDialog.show();

    }
    /**
     * The page that a thread dialog shows. "Son" stands for the last page, which the forum opens as
     * page 99999.
     */
    private int topicPage(Dialog dialog){
        // A label that is neither a plain number nor "Son", for example an empty label, makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(((TextView)dialog.findViewById(R.id.txvTopicPage)).getText().toString().replace("Son", "99999"));
    }
    //makes user text safe inside a single-quoted JavaScript string
    private String escapeJs(String text){
        // Backslashes are doubled first so that the backslashes added later for quotes and line
        // breaks are not doubled again. For example, it's becomes it\'s, and a newline becomes the
        // two characters \n. A percent sign becomes %25 because a javascript: URL passed to
        // loadUrl is percent-decoded before it runs.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }
    private void copyToClipBoard(String data){
        try{
            // Places the text on the system clipboard as a plain-text clip and confirms with a
            // short toast. Failures, such as a detached fragment, are only printed.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("THT Mobil", data);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity().getApplicationContext(),"Kopyalandı.",Toast.LENGTH_SHORT).show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private void openInBrowser(String url){
        try {
            // If no app can handle the URI, startActivity throws, and the exception is only
            // printed.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void showProfile(String url){
        // Replaces the drawer layout's content with a profile screen for url and adds the
        // transaction to the back stack, so Back returns here. "who" is always passed as "nobody".
        ProfileFragment nextFrag =ProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("data",url);
        bundle.putString("who","nobody");
        nextFrag.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Searchable dialog over the online user names. Typing filters the list, and a tap closes the
     * dialog and opens the profile that userFinder finds for the tapped name. getItem reads the
     * filtered rows and the lookup goes by name, so filtering does not shift which profile opens.
     */
    public class ListDialog extends Dialog implements View.OnClickListener{
        private Context context;
        private ListView list;
        private EditText filterText = null;
        ArrayAdapter<String> adapter = null;

        private TextWatcher filterTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Uses ArrayAdapter's built-in filter, which keeps rows whose text, or one of
                // whose words, starts with the typed text.
                adapter.getFilter().filter(s);
            }

        };
        public ListDialog(Context context,String[] userList){
            super(context,R.style.AppDialog);
            this.context=context;
            setContentView(R.layout.list_alertdialogrow);
            setTitle("Üye Seçiniz");
            ImageView ico = findViewById(R.id.icon);
            ico.setVisibility(View.GONE);
            filterText = findViewById(R.id.edtxSearchUser);
            filterText.setVisibility(View.VISIBLE);
            filterText.addTextChangedListener(filterTextWatcher);
            list = findViewById(R.id.lstSearchUser);
            list.setVisibility(View.VISIBLE);
            adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, userList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = view.findViewById(android.R.id.text1);
                    text.setTextColor(Color.WHITE);
                    return view;
                }
            };
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    dismiss();
                    // userFinder searches by the tapped name, so the result does not depend on the
                    // row's position in the filtered list.
                    showProfile(userFinder(adapter.getItem(position)));
                }
            });
        }
        public void onClick(View v){

        }
        /**
         * Removes the watcher that the constructor registered once the dialog stops.
         */
        public void onStop(){
            filterText.removeTextChangedListener(filterTextWatcher);
        }
    }
    public class WebAppInterface {
        final JSHandler scripts = new JSHandler();

        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
        /**
         * Dispatches on command and parses str for the step that injected the script. For the home
         * step, str holds four parts separated by ♣void♣: latest messages, help center, categories
         * HTML and forum-info HTML. The topic, reply, category, new-topic, edit and groups steps
         * each build their own dialog from str. Any other step ignores str.
         */
        @JavascriptInterface
        public void handle(final String str){
            if (command.contains("Fetching top15...")) {
                try {
                    //---------Top 15 ve jetyardım listesi tespit etme işlemleri---------
                    String lastmsg = str.split("♣void♣")[0];
                    String helpctr = str.split("♣void♣")[1];
                    ArrayList lastMsgs = new ArrayList();
                    // Each of the first two parts is a newline list before ♦meta♦ and a '|' list
                    // of links after it, and the first line is skipped. For example,
                    // "h\nA\nB♦meta♦u1|u2" gives titles A, B and links u1, u2.
                    String[] lstml = lastmsg.split("♦meta♦")[0].split("\n");
                    for (int i = 0; i < lstml.length; i++) {
                        if(i != 0){
                            lastMsgs.add(lstml[i]);
                        }
                    }
                    String[] links1 = lastmsg.split("♦meta♦")[1].split("[|]");
                    // Titles and links are read by the same position, so row i opens the i-th link
                    // after ♦meta♦.
                    lastMsgsAdapter = new TopicListAdapter(getActivity(), Arrays.copyOf(lastMsgs.toArray(new String[0]), lastMsgs.toArray(new String[0]).length, String[].class), links1);
                    ArrayList helpctrs = new ArrayList();
                    String[] helpln = helpctr.split("♦meta♦")[0].split("\n");
                    for (int i = 0; i < helpln.length; i++) {
                        if(i != 0){
                            helpctrs.add(helpln[i]);
                        }
                    }
                    String[] links2 = helpctr.split("♦meta♦")[1].split("[|]");
                    helpCenterAdapter = new TopicListAdapter(getActivity(), Arrays.copyOf(helpctrs.toArray(new String[0]), helpctrs.toArray(new String[0]).length, String[].class), links2);

                    // Categories and the online list fill their own views. Only the two topic
                    // lists are attached in the block below.
                    LoadCategories(str.split("♣void♣")[2]);

                    LoadOnlineList(str.split("♣void♣")[3]);
                    // Attaches both topic adapters and reveals the home components on the main
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lstLastMsgs.setAdapter(lastMsgsAdapter);//şeyleri listelere ata!
                            lstHelpCenter.setAdapter(helpCenterAdapter);
                            pgbForum.setVisibility(View.VISIBLE);
                            ForumLoaded(true);
                        }
                    });
                    //---------/Top 15 ve jetyardım listesi tespit etme işlemleri & ata ---------
                }catch(Exception ex){
                    // A failure here, such as fewer than four ♣void♣ parts, resets the home step
                    // and reloads the home page after 500 ms. Each failed parse schedules another
                    // retry.
                    ex.printStackTrace();
                    try {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                command = "Fetch top15 and categories";
                                try{
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wbForum.loadUrl("https://www.evbetec.org");
                                        }
                                    });

                                } catch (final Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 500);
                    }catch (Exception ex1){
                        ex1.printStackTrace();
                    }
                }
            } else if (command.contains("Fetching topic...")) { //modal added to topic!
                //begin here --------topic start!---------
                TopicPopupHandler newTopic = new TopicPopupHandler();
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Full-screen topic dialog, stored in msgDialog so that later steps can close it.
                // The ♦meta♦ part at index 2 of str is its category line.
                msgDialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                msgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                msgDialog.setContentView(inflater.inflate(
                        R.layout.layout_curtopic, null));
                ((TextView)msgDialog.findViewById(R.id.txvTopicTitle)).setText(topicName);
                ((TextView)msgDialog.findViewById(R.id.txvTopicCategory)).setText(str.split("♦meta♦")[2]);
                // The page label comes from the last "-<digits>.html" in currentUrl. For example,
                // ".../t-3.html" gives 3, and ".../t-99999.html" gives 99999, which is then shown
                // as "Son". Without such a match, the label is not set here.
                Pattern pat = Pattern.compile("-[0-9]{1,}.html");
                Matcher matcher = pat.matcher(currentUrl);
                while (matcher.find()) {
                    ((TextView) msgDialog.findViewById(R.id.txvTopicPage)).setText(matcher.group().replace(".html", "").replace("-", ""));
                }
                if (((TextView) msgDialog.findViewById(R.id.txvTopicPage)).getText().toString().contains("99999")) {
                    ((TextView) msgDialog.findViewById(R.id.txvTopicPage)).setText("Son");
                }
                //handle Prev And Next Button List!
                final Button prevBtnList = msgDialog.findViewById(R.id.btnTopicPrev);
                prevBtnList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Previous stops at page 1. On "Son" the value is 99999, so previous
                        // requests 99998.
                        int pageNum = topicPage(msgDialog);
                        if(pageNum != 1) {
                            LoadTopicPage(pageNum - 1,msgDialog);
                        }
                    }
                });
                final Button nextBtnList = msgDialog.findViewById(R.id.btnTopicNext);
                nextBtnList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Next always adds one to the current value. No last-page check is made
                        // here.
                        int pageNum = topicPage(msgDialog);
                        LoadTopicPage(pageNum + 1,msgDialog);
                    }
                });
                //end handle Prev And Next!
                ((ListView)msgDialog.findViewById(R.id.lstTopicMsgs)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view, int i, long l) {
                        //view is userInfo!
                        String[] options;
                        // The edit option is added only for rows whose edit button is visible, so
                        // the two option arrays differ in length and order.
                        if(view.findViewById(R.id.btnEditMsg).getVisibility() == View.VISIBLE){
                            options = new String[] {
                                    "Teşekkür Et/Geri Al",
                                    "Alıntı Yap",
                                    "Değiştir",
                                    "Üye Profiline Git",
                                    "Mesajdaki Linkleri Göster",
                                    "Mesajı Kopyala",
                                    "İmzayı Kopyala",
                                    "İhbar Et"
                            };
                        }else{
                            options = new String[] {
                                    "Teşekkür Et/Geri Al",
                                    "Alıntı Yap",
                                    "Üye Profiline Git",
                                    "Mesajdaki Linkleri Göster",
                                    "Mesajı Kopyala",
                                    "İmzayı Kopyala",
                                    "İhbar Et"
                            };
                        }
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Yapılacak İşlemi Seçiniz");
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //member options ship here
                                OptionHandle(options[which],view,msgDialog,topicPage(msgDialog));
                            }
                        });

                        builder.show();

                    }
                });
                ((TextView)msgDialog.findViewById(R.id.txvTopicPage)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        final Dialog numPickerDialog = new Dialog(getActivity());
                        numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        numPickerDialog.setContentView(inflater.inflate(
                                R.layout.layout_numberpicker, null));
                        final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                        Button btn = numPickerDialog.findViewById(R.id.btnSetPage);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accepts one to three digits with a value from 1 to 249. For
                                // example, "7" and "249" pass, while "0", "250" and "12a" only
                                // show a toast.
                                if(np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 250) {
                                    msgDialog.dismiss();
                                    command = "Redirect to topic page";
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same URL rewrite as LoadTopicPage, using the typed
                                            // number instead of a computed page.
                                            if(currentUrl.replaceAll("[0-9]{1,}.html", "RegexReplaced").contains("RegexReplaced")){
                                                String url = currentUrl.replaceAll("[0-9]{1,}.html", np.getText().toString() + ".html").replaceAll("#post(.+?)$", "");
                                                wbForum.loadUrl(url);
                                            }else{
                                                String url = currentUrl.replace(".html", "-" + np.getText().toString() + ".html");
                                                wbForum.loadUrl(url);
                                            }

                                        }
                                    });
                                    numPickerDialog.cancel();
                                    pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingTpc);
                                    pgbDialog.show();
                                }else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity().getApplicationContext(),"Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }

                            }
                        });
                        // The last-page button is only made visible in the topic picker. It
                        // requests page 99999, which the topic branch then labels "Son".
                        Button btnLastPage = numPickerDialog.findViewById(R.id.btnSetLastPage);
                        btnLastPage.setVisibility(View.VISIBLE);
                        btnLastPage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                msgDialog.dismiss();
                                command = "Redirect to topic page";
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(currentUrl.replaceAll("[0-9]{1,}.html", "RegexReplaced").contains("RegexReplaced")){
                                            String url = currentUrl.replaceAll("[0-9]{1,}.html", "99999.html").replaceAll("#post(.+?)$", "");
                                            wbForum.loadUrl(url);
                                        }else{
                                            String url = currentUrl.replace(".html", "-99999.html");
                                            wbForum.loadUrl(url);
                                        }
                                    }
                                });
                                numPickerDialog.cancel();
                                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingTpc);
                                pgbDialog.show();
                            }
                        });
                        numPickerDialog.show();
                    }
                });

                final ImageButton frmReplyBtn = msgDialog.findViewById(R.id.btnFrmReply);
                frmReplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation anim = new AlphaAnimation(0.3f, 1.0f);
                        anim.setDuration(500); //You can manage the time of the blink with this parameter
                        v.startAnimation(anim);
                        EditText edtxmsg = msgDialog.findViewById(R.id.edtxFrmReplyMsg);
                        // Quick replies also need more than five characters. The typed text goes
                        // into the page's quick-reply textarea.
                        if(edtxmsg.getText().toString().length() > 5) {
                            msgDialog.dismiss();
                            final String msgs = edtxmsg.getText().toString();
                            command = "Posting fast reply";
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingReplySending);
                                    pgbDialog.show();
                                    // Fills the quick-reply textarea and clicks its submit element
                                    // on the topic page that is still loaded in the WebView.
                                    wbForum.loadUrl("javascript:document.getElementById('vB_Editor_QR_textarea').value = '" + escapeJs(msgs) + "';document.getElementById('qr_submit').click();");
                                }
                            });
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(),"Yazmış olduğunuz mesaj öngörülenden az karakter içeriyor. Öngörülem en az karakter 5 adettir.",Toast.LENGTH_LONG).show();
                        }
                    }
                });
                final EditText edtx = msgDialog.findViewById(R.id.edtxFrmReplyMsg);
                edtx.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        final StylesHandler sh = new StylesHandler();
                        //every other touch opens the styler
                        if(styleSwitch != 1){
                            styleSwitch = 1;
                            sh.stylerShow((EditText) msgDialog.findViewById(R.id.edtxFrmReplyMsg),getActivity());
                        }else{
                            styleSwitch = 0;
                        }
                        return false;
                    }
                });
                // TopicPopupHandler fills the message list from str. OptionHandle later reads URLs
                // and texts from the tags of the row views this list shows.
                newTopic.TopicShow(getActivity(), str, msgDialog.findViewById(R.id.lstTopicMsgs));
                //turn on the popup!
                msgDialog.show();
                // The topic loader is closed only after the dialog is shown, so no gap without a
                // dialog is visible.
                try{
                    if(pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Cancelling the topic dialog closes the whole fragment only when it was opened
                // through topicurl.
                msgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if(!urlfr2.equals("")){
                            getFragmentManager().popBackStack();
                        }
                    }
                });
                //---------topic finish!-------------
                //----------FORUM SHOW!-------
            } else if(command.contains("Showing popup for reply...")){
                //handle reply here!
                ShowReplyTopic(str);
            } else if(command.contains("Fetching category-forum...")){
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Full-screen list of a category's topics. It reuses the topic layout with the
                // title and quick-reply bar hidden, the page bar moved to the bottom and the
                // new-topic button shown.
                final Dialog catDialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                catDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                catDialog.setContentView(inflater.inflate(
                        R.layout.layout_curtopic, null));
                ((TextView)catDialog.findViewById(R.id.txvTopicTitle)).setVisibility(View.INVISIBLE);
                ((LinearLayout)catDialog.findViewById(R.id.rlReplyTopic)).setVisibility(View.INVISIBLE);
                ((TextView)catDialog.findViewById(R.id.txvTopicCategory)).setText(currentCatName);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                // Align the topic bar to the bottom of its parent
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                ((RelativeLayout)catDialog.findViewById(R.id.rlTopic)).setLayoutParams(params);
                ImageButton btnNewTopic = catDialog.findViewById(R.id.btnNewTopic);
                btnNewTopic.setVisibility(View.VISIBLE);
                ForumHandler fhandler = new ForumHandler();
                // forumAdapter is a field so that categoryTopicOptionHandler can read topic names
                // and links by position.
                forumAdapter = fhandler.getForum(str,getActivity().getApplicationContext());
                ((ListView)catDialog.findViewById(R.id.lstTopicMsgs)).setAdapter(forumAdapter);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(pgbDialog.isShowing()) {
                                pgbDialog.dismiss();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                ((TextView)catDialog.findViewById(R.id.txvTopicPage)).setText(String.valueOf(currentPageNum));

                btnNewTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPreview = false; //if the screen showed after the preview button clicked, it will be false again
                        NewTopicTitle = "";
                        NewTopicMsg = "";
                        topicSign = 0;
                        String newTopiclink = "";
                        try {
                            // Takes the last new-thread link in the ♦meta♦ part at index 1 of str
                            // and decodes &amp;. For example, a match of
                            // newthread.php?do=newthread&amp;f=5" becomes
                            // newthread.php?do=newthread&f=5, which is appended to the site root.
                            // If the part or the link is absent, the link stays empty.
                            Pattern pattern = Pattern.compile("newthread.php\\?do=newthread(.+?)\"");
                            Matcher matcher = pattern.matcher(str.split("♦meta♦")[1]);
                            String url = "";
                            while (matcher.find()) {
                                url = matcher.group().replace("\"", "").replace("&amp;", "&");
                            }
                            newTopiclink = url;
                        } catch (Exception ex) {

                        }
                        final String ntl = "https://www.evbetec.org/" + newTopiclink;
                        // An empty link means the page offered no new-thread link, so the user
                        // only gets a toast and the dialog stays open.
                        if (!newTopiclink.equals("")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    catDialog.dismiss();
                                    pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                    pgbDialog.show();
                                    command = "Load new topic page";
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wbForum.loadUrl(ntl);
                                        }
                                    });
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Buraya konu açılamıyor.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                ((TextView)catDialog.findViewById(R.id.txvTopicPage)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Categories opened from the home list are paged through index<N>.html
                        // URLs, while those opened from the url argument are paged through a
                        // &page=N parameter. The picker rewrites the URL in the matching form.
                        if(urlfr.equals("")) {
                            LayoutInflater inflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            final Dialog numPickerDialog = new Dialog(getActivity());
                            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            numPickerDialog.setContentView(inflater.inflate(
                                    R.layout.layout_numberpicker, null));
                            final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                            Button btn = numPickerDialog.findViewById(R.id.btnSetPage);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 250) {

                                        if(numPickerDialog.isShowing()){
                                            numPickerDialog.dismiss();
                                        }
                                        if(catDialog.isShowing()) {
                                            catDialog.dismiss();
                                        }
                                        pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                                        pgbDialog.show();
                                        command = "Load category";
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For example, ".../forum/index3.html" with 5 typed
                                                // becomes ".../forum/index5.html". A URL without an
                                                // index part just gets "index5.html" appended.
                                                wbForum.loadUrl(wbForum.getUrl().replaceAll("index(.+?).html", "") + "index"+np.getText().toString() + ".html");
                                                currentPageNum = Integer.parseInt(np.getText().toString());
                                            }
                                        });
                                    }else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity().getApplicationContext(),"Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();

                                            }
                                        });

                                    }

                                }
                            });
                            numPickerDialog.show();
                        }else {
                            LayoutInflater inflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            final Dialog numPickerDialog = new Dialog(getActivity());
                            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            numPickerDialog.setContentView(inflater.inflate(
                                    R.layout.layout_numberpicker, null));
                            final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                            Button btn = numPickerDialog.findViewById(R.id.btnSetPage);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 250) {

                                        if(numPickerDialog.isShowing()){
                                            numPickerDialog.dismiss();
                                        }
                                        if(catDialog.isShowing()) {
                                            catDialog.dismiss();
                                        }
                                        pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                                        pgbDialog.show();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Everything from "&page=" to the end is removed,
                                                // and the new value is appended. For example,
                                                // "...?f=12&page=3" with 5 typed becomes
                                                // "...?f=12&page=5".
                                                String msgUrl = wbForum.getUrl().replaceAll("&page=(.+?)*","") + "&page="+Integer.valueOf(np.getText().toString());
                                                currentPageNum = Integer.valueOf(np.getText().toString());
                                                command = "Load category";
                                                wbForum.loadUrl(msgUrl);
                                            }
                                        });
                                    }else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity().getApplicationContext(),"Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();

                                            }
                                        });

                                    }

                                }
                            });
                            numPickerDialog.show();
                        }
                    }
                });
                ((ListView)catDialog.findViewById(R.id.lstTopicMsgs)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        Animation anim = new AlphaAnimation(0.3f, 1.0f);
                        anim.setDuration(500); //You can manage the time of the blink with this parameter
                        view.startAnimation(anim);

                        {
                            final String[] options = new String[] {
                                    "Konuya Git",
                                    "Konuyu Açan Üyenin Profiline Git",
                                    "Son Yazan Üyenin Profiline Git"
                            };
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                            builder.setTitle("Yapılacak İşlemi Seçiniz");
                            builder.setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //member options ship here
                                    categoryTopicOptionHandler(options[which], position,catDialog);
                                }
                            });
                            builder.show();
                        }
                    }
                });
                final Button nextBtn = catDialog.findViewById(R.id.btnTopicNext);
                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(catDialog.isShowing()){
                            catDialog.dismiss();
                        }
                        pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                        pgbDialog.show();
                        command = "Load category";
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(urlfr.equals("")) {
                                    int pageNum=0;
                                    // The last "index<digits>" in the URL is the current page. No
                                    // match counts as 0, and next then goes to index2. For
                                    // example, ".../index3.html" loads ".../index4.html" and sets
                                    // the page value to 4.
                                    Pattern pat = Pattern.compile("index(0|[1-9][0-9]*)");
                                    Matcher matcher = pat.matcher(wbForum.getUrl());
                                    while (matcher.find()) {
                                        pageNum = Integer.parseInt(matcher.group().replace("index",""));
                                    }
                                    if (pageNum == 0) {
                                        wbForum.loadUrl(wbForum.getUrl().replaceAll("index(.+?).html", "") + "index2.html");
                                        currentPageNum = 2;
                                    } else {
                                        wbForum.loadUrl(wbForum.getUrl().replaceAll("index(.+?).html", "") + "index" + String.valueOf(pageNum + 1) + ".html");
                                        currentPageNum = pageNum + 1;
                                    }
                                }else {
                                    int pageNum = 1;
                                    // The repeated group makes the match run from "&page=" to the
                                    // end of the URL, so parseInt only succeeds when digits alone
                                    // follow it. For example, "...&page=3" gives 3 and loads
                                    // "...&page=4". Without the parameter, pageNum stays 1 and
                                    // "&page=2" is appended.
                                    Pattern pat = Pattern.compile("&page=(.+?)*");
                                    Matcher matchr = pat.matcher(wbForum.getUrl());
                                    while (matchr.find()) {
                                        pageNum = Integer.parseInt(matchr.group().replace("&page=", ""));
                                    }
                                    final String msgUrl = wbForum.getUrl().replaceAll("&page=(.+?)*", "") + "&page=" + String.valueOf((pageNum + 1));
                                    // In this form the label value is incremented rather than read
                                    // from the URL.
                                    currentPageNum++;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wbForum.loadUrl(msgUrl);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                final Button prevBtn = catDialog.findViewById(R.id.btnTopicPrev);
                prevBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(urlfr.equals("")) {
                                    int pageNum = 0;
                                    Pattern pat = Pattern.compile("index(0|[1-9][0-9]*)");
                                    Matcher matcher = pat.matcher(wbForum.getUrl());
                                    while (matcher.find()) {
                                        pageNum = Integer.parseInt(matcher.group().replace("index", ""));
                                    }
                                    // Previous in index form only loads for pages 2 and above. So
                                    // on index1, or on a URL without an index part, nothing loads
                                    // and the dialog stays open. For example, index3 loads index2
                                    // and sets the page value to 2.
                                    if (pageNum != 0) {
                                        if (pageNum != 1) {
                                            if(catDialog.isShowing()){
                                                catDialog.dismiss();
                                            }
                                            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                                            pgbDialog.show();
                                            command = "Load category";
                                            wbForum.loadUrl(wbForum.getUrl().replaceAll("index(.+?).html", "") + "index" + String.valueOf(pageNum - 1) + ".html");
                                        }
                                    }
                                    if (pageNum > 1) currentPageNum = pageNum - 1;
                                }else {
                                    int pageNum = 1;
                                    if(catDialog.isShowing()){
                                        catDialog.dismiss();
                                    }
                                    Pattern pat = Pattern.compile("&page=(.+?)*");
                                    Matcher matchr = pat.matcher(wbForum.getUrl());
                                    while (matchr.find()) {
                                        pageNum = Integer.parseInt(matchr.group().replace("&page=", ""));
                                    }
                                    // Clamped so that the lowest page requested is 1. Without a
                                    // parameter, or on page 1, pageNum becomes 2 and "&page=1" is
                                    // loaded.
                                    if(pageNum <= 1){
                                        pageNum = 2;
                                    }
                                    String msgUrl = wbForum.getUrl().replaceAll("&page=(.+?)*","") + "&page="+String.valueOf(pageNum-1);
                                    currentPageNum = pageNum - 1;
                                    pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoading);
                                    pgbDialog.show();
                                    command = "Load category";
                                    wbForum.loadUrl(msgUrl);
                                }
                            }
                        });

                    }
                });
                catDialog.show();
                // Cancelling closes the fragment only when it was opened straight into a category
                // through url.
                catDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if(!urlfr.equals("")){
                            getFragmentManager().popBackStack();
                        }
                    }
                });
                } else if(command.contains("Showing new topic page...")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(pgbDialog.isShowing()) {
                                pgbDialog.dismiss();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // New-topic dialog built on the reply layout. It adds a title field, an icon, an
                // icon picker, a preview button and a submit button placed below the enlarged
                // message box.
                final Dialog newTopicDialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                newTopicDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                newTopicDialog.setContentView(inflater.inflate(
                        R.layout.layout_reply, null));
                final ScrollView scrlRumsg = newTopicDialog.findViewById(R.id.scrlRumsg);
                TextView txvRUserMsg = newTopicDialog.findViewById(R.id.txvRUserMsg);
                txvRUserMsg.setText("");
                // After a preview, str is the preview HTML, and it is shown above the editor
                // through colorChanger. On a first open, the preview area is hidden.
                if (!isPreview) {
                    scrlRumsg.setVisibility(View.GONE);
                } else {
                    final StylesHandler sh = new StylesHandler();
                    txvRUserMsg.setText(Html.fromHtml(sh.colorChanger(str)));
                }
                TextView txvRUserToReply = newTopicDialog.findViewById(R.id.txvRUserToReply);
                txvRUserToReply.setText("Konu Aç"+ " > " +currentCatName);
                final EditText edtxRRMsgTitle = newTopicDialog.findViewById(R.id.edtxRRMsgTitle);
                edtxRRMsgTitle.setVisibility(View.VISIBLE);
                final EditText edtxRRMsg = newTopicDialog.findViewById(R.id.edtxRRMsg);
                final Button btnRReplyMsg = newTopicDialog.findViewById(R.id.btnRReplyMsg);
                // Refills what was typed before a preview. The new-topic button clears both
                // fields, so a fresh open starts empty.
                edtxRRMsgTitle.setText(NewTopicTitle);
                edtxRRMsg.setText(NewTopicMsg);
                //set big!
                edtxRRMsg.getLayoutParams().height = 600;
                //place the button below the message box
                RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                llparams.setMargins(16,10,16,10);
                llparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                llparams.addRule(RelativeLayout.BELOW,R.id.edtxRRMsg);
                btnRReplyMsg.setLayoutParams(llparams);
                //button init
                final Button btnRRex = newTopicDialog.findViewById(R.id.btnRReplyMsgExtra);
                btnRRex.setVisibility(View.VISIBLE);
                final Button btnRRex2 = newTopicDialog.findViewById(R.id.btnRReplyMsgExtra2);
                btnRRex2.setVisibility(View.VISIBLE);
                final ImageView imgIco = newTopicDialog.findViewById(R.id.imgNewTopicIco);
                Resources resources = getActivity().getApplicationContext().getResources();
                // The shown icon follows topicSign, which keeps its value across a preview round
                // trip.
                final int resourceId = resources.getIdentifier(signs[topicSign], "drawable",
                        getActivity().getApplicationContext().getPackageName());
                imgIco.setImageResource(resourceId);
                imgIco.setVisibility(View.VISIBLE);
                //pick the edtx and start the styler!
                edtxRRMsg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        final StylesHandler sh = new StylesHandler();
                        //every other touch opens the styler
                        if(styleSwitch != 1){
                            styleSwitch = 1;
                            sh.stylerShow(edtxRRMsg,getActivity());
                        }else{
                            styleSwitch = 0;
                        }
                        return false;
                    }
                });
                // Icon picker. Each row shows the drawable named in signs at that position.
                btnRRex2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListAdapter adapter = new ArrayAdapter<String>(
                                getActivity().getApplicationContext(),
                                R.layout.list_alertdialogrow,signs){
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                ViewHolder holder;
                                LayoutInflater inflater =
                                        (LayoutInflater) getActivity().getApplicationContext()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // A recycled row keeps its holder in its tag, so only the icon is
                                // set again.
                                if (convertView == null) {
                                    convertView = inflater.inflate(R.layout.list_alertdialogrow, null);
                                    holder = new ViewHolder();
                                    holder.icon = convertView.findViewById(R.id.icon);
                                    convertView.setTag(holder);
                                } else {
                                    holder = (ViewHolder) convertView.getTag();
                                }
                                Resources resources = getActivity().getApplicationContext().getResources();
                                int resourceId = resources.getIdentifier(signs[position], "drawable", getActivity().getApplicationContext().getPackageName());
                                holder.icon.setImageResource(resourceId);
                                return convertView;
                            }

                            class ViewHolder {
                                ImageView icon;
                            }
                        };

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Simge Seçiniz");
                        builder.setAdapter(adapter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {

                                        Toast.makeText(getActivity(), "Simge seçildi.", Toast.LENGTH_SHORT).show();
                                        // The picked position becomes topicSign, and the preview
                                        // image is updated at once.
                                        topicSign = item;
                                        Resources resources = getActivity().getApplicationContext().getResources();
                                        int resourceId = resources.getIdentifier(signs[item], "drawable", getActivity().getApplicationContext().getPackageName());
                                        imgIco.setImageResource(resourceId);
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                btnRReplyMsg.setText("Konuyu Aç");
                btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String title = edtxRRMsgTitle.getText().toString();
                        final String msg = edtxRRMsg.getText().toString();
                        // The title must be longer than three characters and the body longer than
                        // five. Each check has its own toast.
                        if(title.length() > 3) {
                            if (msg.length() > 5) {
                                newTopicDialog.dismiss();
                                NewTopicTitle = title;
                                NewTopicMsg = msg;
                                // Stored before submitting. On the next finished load, the "Topic
                                // sent" step closes the loader and shows a toast.
                                command = "Topic sent";
                                pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingNewTopic);
                                pgbDialog.show();
                                isPreview = false;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Fills the subject, the editor text and the iconid radio
                                        // at index topicSign, then clicks the save element.
                                        wbForum.loadUrl("javascript:document.getElementsByName('subject')[0].value='" + escapeJs(title) + "';document.getElementById('vB_Editor_001_textarea').value='" + escapeJs(msg) + "';document.getElementsByName('iconid')[" + String.valueOf(topicSign) + "].checked = true;document.getElementById('vB_Editor_001_save').click();");
                                    }
                                });
                            } else {
                                Toast.makeText(mContext, "Lütfen geçerli bir konu içeriği giriniz.", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(mContext, "Lütfen geçerli bir başlık giriniz.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                btnRRex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String title = edtxRRMsgTitle.getText().toString();
                        final String msg = edtxRRMsg.getText().toString();
                        if(title.length() > 3) {
                            if (msg.length() > 5) {
                                newTopicDialog.dismiss();
                                NewTopicTitle = title;
                                NewTopicMsg = msg;
                                // Preview fills the same fields and clicks the first preview
                                // element. Setting command back to the new-topic step brings the
                                // preview page through fetchCatTopicInfo into this dialog again,
                                // with isPreview on.
                                command = "Load new topic page";
                                pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingPreview);
                                pgbDialog.show();
                                isPreview = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wbForum.loadUrl("javascript:document.getElementsByName('subject')[0].value='" + escapeJs(title) + "';document.getElementById('vB_Editor_001_textarea').value='" + escapeJs(msg) + "';document.getElementsByName('iconid')[" + String.valueOf(topicSign) + "].checked = true;document.getElementsByName('preview')[0].click();");
                                    }
                                });
                            } else {
                                Toast.makeText(mContext, "Lütfen geçerli bir konu içeriği giriniz.", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(mContext, "Lütfen geçerli bir başlık giriniz.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                newTopicDialog.show();
            } else if(command.contains("Showing edit message page...")) {
                //edit message dialog!
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pgbDialog.isShowing()) {
                                pgbDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Edit dialog, built like the new-topic one plus a reason field and a delete
                // button. The ♦meta♦ parts of str are 0 reason, 1 title and 2 message text, plus 3
                // the preview HTML after a preview.
                final Dialog editMsgDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                editMsgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                editMsgDialog.setContentView(inflater.inflate(
                        R.layout.layout_reply, null));
                final ScrollView scrlRumsg = editMsgDialog.findViewById(R.id.scrlRumsg);
                TextView txvRUserMsg = editMsgDialog.findViewById(R.id.txvRUserMsg);
                txvRUserMsg.setText("");
                if (!isPreview) {
                    scrlRumsg.setVisibility(View.GONE);
                } else {
                    final StylesHandler sh = new StylesHandler();
                    txvRUserMsg.setText(Html.fromHtml(sh.colorChanger(str.split("♦meta♦")[3])));
                }
                TextView txvRUserToReply = editMsgDialog.findViewById(R.id.txvRUserToReply);
                txvRUserToReply.setText("Mesaj Düzenle");
                final EditText edtxRRMsgTitle = editMsgDialog.findViewById(R.id.edtxRRMsgTitle);
                edtxRRMsgTitle.setVisibility(View.VISIBLE);
                final EditText edtxRRMsg = editMsgDialog.findViewById(R.id.edtxRRMsg);
                final Button btnRReplyMsg = editMsgDialog.findViewById(R.id.btnRReplyMsg);
                final EditText edtxRRMsgReason = editMsgDialog.findViewById(R.id.edtxRRMsgReason);
                edtxRRMsgReason.setVisibility(View.VISIBLE);
                // These fields are filled from the page's current values, so an unchanged save
                // sends them back as they were.
                edtxRRMsgReason.setText(str.split("♦meta♦")[0]);
                edtxRRMsgTitle.setText(str.split("♦meta♦")[1]);
                edtxRRMsg.setText(str.split("♦meta♦")[2]);
                //set big!
                edtxRRMsg.getLayoutParams().height = 600;
                //place the button below the message box
                RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                llparams.setMargins(16, 10, 16, 10);
                llparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                llparams.addRule(RelativeLayout.BELOW, R.id.edtxRRMsg);
                btnRReplyMsg.setLayoutParams(llparams);
                //button init
                final Button btnRRex = editMsgDialog.findViewById(R.id.btnRReplyMsgExtra);
                btnRRex.setVisibility(View.VISIBLE);
                final Button btnRRex2 = editMsgDialog.findViewById(R.id.btnRReplyMsgExtra2);
                btnRRex2.setVisibility(View.VISIBLE);
                final ImageView imgIco = editMsgDialog.findViewById(R.id.imgNewTopicIco);
                Resources resources = getActivity().getApplicationContext().getResources();
                final int resourceId = resources.getIdentifier(signs[topicSign], "drawable",
                        getActivity().getApplicationContext().getPackageName());
                imgIco.setImageResource(resourceId);
                imgIco.setVisibility(View.VISIBLE);
                final Button btnDelMsg = editMsgDialog.findViewById(R.id.btnRReplyMsgDelete);
                btnDelMsg.setVisibility(View.VISIBLE);

                //pick the edtx and start the styler!
                edtxRRMsg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        final StylesHandler sh = new StylesHandler();
                        //every other touch opens the styler
                        if (styleSwitch != 1) {
                            styleSwitch = 1;
                            sh.stylerShow(edtxRRMsg, getActivity());
                        } else {
                            styleSwitch = 0;
                        }
                        return false;
                    }
                });
                btnRRex2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListAdapter adapter = new ArrayAdapter<String>(
                                getActivity().getApplicationContext(),
                                R.layout.list_alertdialogrow, signs) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                ViewHolder holder;
                                LayoutInflater inflater =
                                        (LayoutInflater) getActivity().getApplicationContext()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                if (convertView == null) {
                                    convertView = inflater.inflate(R.layout.list_alertdialogrow, null);
                                    holder = new ViewHolder();
                                    holder.icon = convertView.findViewById(R.id.icon);
                                    convertView.setTag(holder);
                                } else {
                                    holder = (ViewHolder) convertView.getTag();
                                }
                                Resources resources = getActivity().getApplicationContext().getResources();
                                int resourceId = resources.getIdentifier(signs[position], "drawable", getActivity().getApplicationContext().getPackageName());
                                holder.icon.setImageResource(resourceId);
                                return convertView;
                            }

                            class ViewHolder {
                                ImageView icon;
                            }
                        };

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Simge Seçiniz");
                        builder.setAdapter(adapter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {

                                        Toast.makeText(getActivity(), "Simge seçildi.", Toast.LENGTH_SHORT).show();
                                        topicSign = item;
                                        Resources resources = getActivity().getApplicationContext().getResources();
                                        int resourceId = resources.getIdentifier(signs[item], "drawable", getActivity().getApplicationContext().getPackageName());
                                        imgIco.setImageResource(resourceId);
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                btnRReplyMsg.setText("Kaydet");
                btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String title = edtxRRMsgTitle.getText().toString();
                        final String msg = edtxRRMsg.getText().toString();
                        final String reason = edtxRRMsgReason.getText().toString();
                        // Only the message length is checked here, so the title and reason may be
                        // empty.
                        if (msg.length() > 5) {
                            editMsgDialog.dismiss();
                            command = "Message edit finished";
                            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingSave);
                            pgbDialog.show();
                            isPreview = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Edit pages use the second "reason" input, at index 1. The
                                    // title, text and icon are filled as for a new topic before
                                    // saving.
                                    wbForum.loadUrl("javascript:document.getElementsByName('title')[0].value='" + escapeJs(title) + "';document.getElementById('vB_Editor_001_textarea').value='" + escapeJs(msg) + "';document.getElementsByName('iconid')[" + String.valueOf(topicSign) + "].checked = true;document.getElementsByName('reason')[1].value='" + escapeJs(reason) + "';document.getElementById('vB_Editor_001_save').click();");
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Lütfen geçerli bir mesaj içeriği giriniz.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                btnRRex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String title = edtxRRMsgTitle.getText().toString();
                        final String msg = edtxRRMsg.getText().toString();
                        final String reason = edtxRRMsgReason.getText().toString();
                        if (msg.length() > 5) {
                            editMsgDialog.dismiss();
                            // Preview clicks the second preview element. The edit step brings the
                            // result back into this dialog with the preview shown.
                            command = "Redirect to edit message page";
                            pgbDialog = new SpotsDialog(getActivity(),R.style.AppPgbLoadingPreview);
                            pgbDialog.show();
                            isPreview = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wbForum.loadUrl("javascript:document.getElementsByName('title')[0].value='" + escapeJs(title) + "';document.getElementById('vB_Editor_001_textarea').value='" + escapeJs(msg) + "';document.getElementsByName('iconid')[" + String.valueOf(topicSign) + "].checked = true;document.getElementsByName('reason')[1].value='" + escapeJs(reason) + "';document.getElementsByName('preview')[1].click();");
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Lütfen geçerli bir mesaj içeriği giriniz.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                btnDelMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editMsgDialog.dismiss();
                        // The edit dialog closes before the question is asked. The answer is
                        // handled by dialogClickListener.
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setMessage("Silmek istediğinizden emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                                .setNegativeButton("Hayır", dialogClickListener).show();
                    }
                });
                editMsgDialog.show();
                //--------End Edit Message Handle-----------
                //---------START FORUM GROUPS (FORUM INFO DIALOG)---------
            }else if(command.contains("Showing forum groups...")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pgbDialog.isShowing()) {
                                pgbDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                LayoutInflater inflater1 = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                // Member list of the staff groups page. It reuses the page-picker layout with its
                // number field and button hidden.
                final Dialog groupsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                groupsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                groupsDialog.setContentView(inflater1.inflate(
                        R.layout.layout_numberpicker, null));
                EditText edtx = groupsDialog.findViewById(R.id.edtxSetPage);
                edtx.setVisibility(View.GONE);
                Button btn = groupsDialog.findViewById(R.id.btnSetPage);
                btn.setVisibility(View.GONE);
                final ListView tmpLst = groupsDialog.findViewById(R.id.lstTmpPicker);
                tmpLst.setVisibility(View.VISIBLE);
                // Five parallel lists with one entry per parsed member. They are kept in step so
                // that the adapter reads them by the same index.
                ArrayList<String> userimg = new ArrayList();
                ArrayList<String> username = new ArrayList();
                ArrayList<String> rank = new ArrayList();
                ArrayList<String> onlinestate = new ArrayList();
                ArrayList<String> userlink = new ArrayList();

                final Document doc2 = Jsoup.parse(str);
                final Elements doc = doc2.getElementsByClass("tborder");
                // Each element with class tborder is treated as one group, named by its first tcat
                // element.
                for (int i = 0; i < doc.size();i++){
                    for(int a=0;a<doc.get(i).getElementsByTag("tr").size();a++){
                        //rows with three cells of either class are skipped
                        try{
                            if(doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt1").size() == 3){
                                continue;
                            }
                            if(doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt2").size() == 3){
                                continue;
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            continue;
                        }
                        //Failed with two pivot,so two try/catch operation used.
                        //---1-- first pivot!
                        try{
                            // In a member row, the first alt1 cell holds the online state. In the
                            // second cell, the first bold element gives the colored name, and the
                            // third, when present, gives rankw, which otherwise stays "-".
                            String online = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt1").get(0).text();
                            String usernhtml = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt1").get(1).select("b").get(0).html();
                            String usersalt = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt1").get(1).select("b").get(0).text();
                            String usern,rankw;
                            rankw = "-";
                            usern =  UsernameHandle(usernhtml, usersalt);
                            try{
                                rankw = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt1").get(1).select("b").get(2).text();
                            }catch (Exception ex){

                            }
                            String userhtml = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt1").get(1).html();
                            String useri,userlnk,group;
                            userlnk = "";
                            // The last members/<digits>.html in the cell becomes the profile link.
                            // Without one, the link stays empty.
                            Pattern pat = Pattern.compile("members/[0-9]+.html");
                            Matcher match = pat.matcher(userhtml);
                            while (match.find()) {
                                userlnk = "https://www.evbetec.org/"+match.group();
                            }
                            useri = "none";
                            // Counts in parentheses are removed from the group name, so "Staff
                            // (4)" becomes "Staff ".
                            group = doc.get(i).getElementsByClass("tcat").get(0).text().replaceAll("\\([0-9]+\\)","");
                            username.add(usern);
                            userimg.add(useri);
                            rank.add(group + " | Nereden: " + rankw);
                            onlinestate.add(online);
                            userlink.add(userlnk);
                        }catch (Exception ex){
                            //first exception
                        }
                        //---2--second pivot!
                        try{
                            // Same reading for rows whose cells use alt2. An attempt that fails
                            // adds nothing for that class, and a row that succeeds with both
                            // classes adds two entries.
                            String online = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt2").get(0).text();
                            String usernhtml = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt2").get(1).select("b").get(0).html();
                            String usersalt = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt2").get(1).select("b").get(0).text();
                            String usern,rankw;
                            rankw = "-";
                            usern =  UsernameHandle(usernhtml, usersalt);
                            try{
                                rankw = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt2").get(1).select("b").get(2).text();
                            }catch (Exception ex){

                            }
                            String userhtml = doc.get(i).getElementsByTag("tr").get(a).getElementsByClass("alt2").get(1).html();
                            String useri,userlnk,group;
                            userlnk = "";
                            Pattern pat = Pattern.compile("members/[0-9]+.html");
                            Matcher match = pat.matcher(userhtml);
                            while (match.find()) {
                                userlnk = "https://www.evbetec.org/"+match.group();
                            }

                            useri = "none";
                            group = doc.get(i).getElementsByClass("tcat").get(0).text().replaceAll("\\([0-9]+\\)","");
                            username.add(usern);
                            userimg.add(useri);
                            rank.add(group + " | Nereden: " + rankw);
                            onlinestate.add(online);
                            userlink.add(userlnk);
                        }catch (Exception ex) {
                            //second exception

                        }

                    }
                }
                // Every userimg entry is "none". The arrays keep the per-member order in which
                // rows were read.
                ufadapter = new UserFriendsAdapter(
                        getActivity().getApplicationContext(),
                        Arrays.copyOf(userimg.toArray(new String[0]), userimg.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(username.toArray(new String[0]), username.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(rank.toArray(new String[0]), rank.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(onlinestate.toArray(new String[0]), onlinestate.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(userlink.toArray(new String[0]), userlink.toArray(new String[0]).length, String[].class)
                );

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tmpLst.setAdapter(ufadapter);
                    }
                });
                // Tapping a member closes the list and opens the profile link stored for that row.
                tmpLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        groupsDialog.dismiss();
                        //go profile!
                        showProfile(ufadapter.getUserUrl(position));
                    }
                });
                groupsDialog.show();
            }
            }
        }
}
