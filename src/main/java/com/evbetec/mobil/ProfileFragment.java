/*
 * Shows a forum member's profile by loading forum pages into a WebView, injecting scripts from
 * JSHandler, and taking the scraped results back through the JavaScript interface registered as
 * android. The field command is the shared state that ties this together. Each user action sets
 * command and loads a URL. onPageFinished then matches command, injects the right script and
 * switches command to an "-ing..." name. WebAppInterface.handle matches that name, splits the
 * ♦meta♦-separated payload, parses it with Jsoup, and fills the profile views or opens a dialog.
 * Forms are submitted by injecting values and clicking page buttons; a "...finished" command then
 * makes onPageFinished report success and usually reload the profile.
 */
package com.evbetec.mobil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dmax.dialog.SpotsDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Expects two arguments: "data", the profile URL, and "who". Any "who" that does not contain
 * "root" hides the account-settings button. The fragment keeps one WebView and one command string,
 * so only one page action can be in flight at a time; starting a new action overwrites the state
 * of the previous one.
 */
public class ProfileFragment extends Fragment {

    /**
     * Adapter for the visitor messages that VmOptionHandler works on. ProfileHandler replaces it,
     * the conversation dialog replaces it, and the main list's item click takes it back from the
     * list. A position passed to VmOptionHandler therefore indexes whichever message list was
     * parsed or clicked last.
     */
    private VmsAdapter vms;
    private UserMsgsAdapter umsgadapter;
    private UserFriendsAdapter ufadapter;
    /**
     * Routes every page load. onPageFinished and handle both test it with contains, so names must
     * not contain one another by accident. For example, "Fetching profile..." does not contain
     * "Fetch profile", so after the script is injected, later page finishes fall through every
     * branch instead of injecting it again.
     */
    private String command = "";
    /**
     * Profile page URL from the "data" argument. The member id is the digits of its last
     * members/<digits> segment; the PM, friends and page-jump URLs are all built from it.
     */
    private String userUrl = "";
    private ListView lstPrfMsgs;
    private ImageView imgPrfPic;
    private ImageView imgPrfRank;
    private SwipeRefreshLayout swp;
    private EditText edtxPrfSendVisitor;
    private ProgressBar pgb;
    private WebView wbProfile;
    private ImageButton btnPrfSendVisitor;
    private OnFragmentInteractionListener mListener;
    /**
     * Page of the user-messages search shown in its dialog. Previous and next re-read it from the
     * &page= tail of msgUrl before changing it.
     */
    private int pagenum = 1;
    /**
     * The URL the WebView actually reached for the user-messages search, captured in
     * onPageFinished. Paging replaces everything from "&page=" to the end of it.
     */
    private String msgUrl = "";
    /**
     * Page of the friends list. It is never reset, so reopening the friends list from the menu
     * starts at the page last viewed.
     */
    private int fpage = 1;
    /**
     * While this still contains "buddylist", the add-friend option is left out of the properties
     * menu. ProfileHandler overwrites it with the profile's edit-friends link when the page has
     * one.
     */
    private String addFriendLink = "https://www.evbetec.org/profile.php?do=buddylist";
    /**
     * The single loading-dialog slot. Each action creates a new dialog here, and completion
     * branches dismiss whatever is stored. It is null until the first action, which is why several
     * dismissal sites sit inside try/catch.
     */
    private AlertDialog pgbDialog;
    private Button btnPrfSendPm;
    private Button btnPrfProperties;
    /**
     * Payload field 7 of the profile scrape, read as "messagesUrl|topicsUrl". It is null until a
     * profile has been parsed; PropertiesHandler's try/catch absorbs that case.
     */
    private String msgTpcs;
    private Button btnPrfProfileSettings;
    private ScrollView scrlPrfMoreInfo;
    /**
     * Page number shown in the conversation dialog. It is reset to 1 when a conversation is opened
     * and set from the page picker.
     */
    private int CbPage = 1;
    /**
     * Link of the conversation that was opened last. Page URLs are always derived from this link,
     * which is itself never rewritten.
     */
    private String CbLink = "";
    private TextView txvPrfName;
    private TextView txvPrfOnlineState;
    private TextView txvPrfRank;
    private TextView txvPrfLastActLbl;
    private TextView txvPrfLastAct;
    private TextView txvPrfRegistrationDateLbl;
    private TextView txvPrfLastVisitorsLbl;
    private TextView txvPrfLastVisitors;
    private TextView txvPrfRegistrationDate;
    private TextView txvPrfMessageCountLbl;
    private TextView txvPrfMessageCount;
    private TextView txvPrfMoreInfo;
    private TextView txvPrfVmPage;
    private RelativeLayout rlMain;
    private View vvEdtxVm;
    /**
     * Set when the options page exposes an invisible-mode checkbox whose value contains "1". It
     * selects the save script that also writes that checkbox, and nothing in this class sets it
     * back to false.
     */
    private Boolean isMod = false;
    private String[] infoArr;
    private ReqAdapter req;
    /**
     * Checkbox element ids the user toggled in the friend-request dialog. It is recreated each
     * time that dialog opens and read when the requests are submitted.
     */
    private ArrayList tmpArrayList;
    private TextView txvPrfSee;
    private TextView txvPrfSeeLbl;
    /**
     * One toggle shared by every editor's touch listener. Each touch event flips it, so a tap
     * (down, then up) shows the style bar on the down event and resets the toggle on the up event.
     */
    private int styleSwitch = 0;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Binds every view field. It must run before any listener or loader touches those fields;
     * onCreateView calls it first.
     */
    private void init(View view) {
        swp = view.findViewById(R.id.swiperefreshProfile);
        pgb = view.findViewById(R.id.pgbProfile);
        wbProfile = view.findViewById(R.id.wvProfile);
        rlMain = view.findViewById(R.id.rlProf);
        txvPrfName = view.findViewById(R.id.txvPrfName);
        txvPrfOnlineState = view.findViewById(R.id.txvPrfOnlineState);
        txvPrfRank = view.findViewById(R.id.txvPrfRank);
        txvPrfLastActLbl = view.findViewById(R.id.txvPrfLastActLbl);
        txvPrfLastAct = view.findViewById(R.id.txvPrfLastAct);
        txvPrfRegistrationDateLbl = view.findViewById(R.id.txvPrfRegistrationDateLbl);
        txvPrfRegistrationDate = view.findViewById(R.id.txvPrfRegistrationDate);
        txvPrfMessageCountLbl = view.findViewById(R.id.txvPrfMessageCountLbl);
        txvPrfMessageCount = view.findViewById(R.id.txvPrfMessageCount);
        txvPrfLastVisitorsLbl = view.findViewById(R.id.txvPrfLastVisitorsLbl);
        txvPrfLastVisitors = view.findViewById(R.id.txvPrfLastVisitors);
        imgPrfRank = view.findViewById(R.id.imgPrfRank);
        imgPrfPic = view.findViewById(R.id.imgPrfPic);
        edtxPrfSendVisitor = view.findViewById(R.id.edtxPrfSendVisitor);
        btnPrfSendVisitor = view.findViewById(R.id.btnPrfSendVisitor);
        lstPrfMsgs = view.findViewById(R.id.lstPrfMsgs);
        btnPrfSendPm = view.findViewById(R.id.btnPrfSendPm);
        btnPrfProperties = view.findViewById(R.id.btnPrfProperties);
        btnPrfProfileSettings = view.findViewById(R.id.btnPrfProfileSettings);
        txvPrfMoreInfo = view.findViewById(R.id.txvPrfMoreInfo);
        txvPrfVmPage = view.findViewById(R.id.txvPrfVmPage);
        scrlPrfMoreInfo = view.findViewById(R.id.scrlPrfMoreInfo);
        vvEdtxVm = view.findViewById(R.id.vvEdtxVm);
        txvPrfSeeLbl = view.findViewById(R.id.txvPrfSeeLbl);
        txvPrfSee = view.findViewById(R.id.txvPrfSee);
    }

    /**
     * Factory used by showProfile. Callers must still attach the arguments bundle before the
     * fragment is created.
     */
    public static ProfileFragment getInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the whole screen. It reads the arguments and starts the profile load, configures the
     * WebView and its two clients, and then attaches list, button and text listeners. The load can
     * start before the clients are installed because WebView callbacks reach the UI thread only
     * after this method returns.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        init(view);
        final JSHandler scripts = new JSHandler();
        try {
            // Missing arguments throw here and are only printed. In that case userUrl stays empty
            // and no load is started.
            userUrl = this.getArguments().getString("data");
            LoadProfile();
            // Visiting another member ("nobody", as sent by showProfile): the properties button is
            // pinned to the bottom-right corner and the own-account settings button is removed.
            if(!this.getArguments().getString("who").contains("root")){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                btnPrfProperties.setLayoutParams(params);
                btnPrfProfileSettings.setVisibility(View.GONE);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // JavaScript must be on for the injected javascript: URLs and for the android interface to
        // work. DOM storage is enabled for the forum pages themselves.
        wbProfile.getSettings().setJavaScriptEnabled(true);
        wbProfile.getSettings().setDomStorageEnabled(true);
        wbProfile.getSettings().setBuiltInZoomControls(true);
        wbProfile.requestFocusFromTouch();
        wbProfile.setWebChromeClient(new WebChromeClient());
        // Exposes WebAppInterface to page scripts under the name android. Its context is the
        // application context, which it uses for toasts.
        wbProfile.addJavascriptInterface(new WebAppInterface(getActivity().getApplicationContext()), "android");

        // Central dispatcher that runs after each page load. Each branch checks command, injects
        // the follow-up script or reports success, and usually renames command so the same step is
        // not repeated on later loads.
        wbProfile.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Profile (or page-jump) load done: any loading dialog is closed, then the profile
                // scrape is injected. Its result reaches handle under "Fetching profile...".
                if (command.contains("Fetch profile")) {
                    try {
                        // pgbDialog is null before the first action. The empty catch absorbs that
                        // case for the plain profile load.
                        if (pgbDialog.isShowing()) {
                            pgbDialog.dismiss();
                        }
                    } catch (Exception cx) {
                    }
                    command = "Fetching profile...";
                    wbProfile.loadUrl(scripts.fetchProfile());
                } else if (command.contains("Navigate to send PM page")) {

                    // Reached once the new-PM form page has loaded, so the title and editor fields
                    // the script fills now exist. The send button, disabled on click, is
                    // re-enabled here.
                    btnPrfSendPm.setEnabled(true);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    final Dialog replyMsgDialog = new Dialog(getActivity());
                    replyMsgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    replyMsgDialog.setContentView(inflater.inflate(R.layout.layout_reply, null));
                    TextView txvRUserMsg = replyMsgDialog.findViewById(R.id.txvRUserMsg);
                    TextView txvRUserToReply = replyMsgDialog.findViewById(R.id.txvRUserToReply);
                    final EditText edtxRRMsg = replyMsgDialog.findViewById(R.id.edtxRRMsg);
                    final EditText edtxRRMsgTitle = replyMsgDialog.findViewById(R.id.edtxRRMsgTitle);
                    // Toggles the style bar on alternate touch events through the shared
                    // styleSwitch. Returning false lets the EditText still handle the touch.
                    edtxRRMsg.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            StylesHandler sh = new StylesHandler();
                            if (styleSwitch != 1) {
                                styleSwitch = 1;
                                sh.stylerShow(edtxRRMsg, getActivity());
                            } else {
                                styleSwitch = 0;
                            }
                            return false;
                        }
                    });
                    Button btnRReplyMsg = replyMsgDialog.findViewById(R.id.btnRReplyMsg);
                    edtxRRMsgTitle.setVisibility(View.VISIBLE);
                    // Forces the preview scroll area to a fixed 75-pixel strip below the recipient
                    // line, which leaves room for the title field made visible just above.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 75);
                    params.setMargins(32, 10, 32, 32);
                    params.addRule(RelativeLayout.BELOW, R.id.txvRUserToReply);
                    ScrollView scr = replyMsgDialog.findViewById(R.id.scrlRumsg);
                    scr.setLayoutParams(params);
                    txvRUserMsg.setText(txvPrfName.getText().toString());
                    txvRUserToReply.setText("Özel Mesaj Gönder > " + txvPrfName.getText().toString());
                    btnRReplyMsg.setText("Gönder");
                    btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both title and body must be non-empty; otherwise the dialog stays
                            // open and a toast asks for both.
                            if (!edtxRRMsg.getText().toString().isEmpty() && !edtxRRMsgTitle.getText().toString().isEmpty()) {
                                replyMsgDialog.dismiss();
                                final String title = edtxRRMsgTitle.getText().toString();
                                final String msgs = edtxRRMsg.getText().toString();
                                // Set before the injected click submits the form. The result page
                                // then goes through the "Fetch profile" branch, which closes the
                                // sending dialog and runs the profile scrape.
                                command = "Fetch profile";

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingSendPm);
                                        pgbDialog.show();
                                        // Fills the PM editor textarea and the title input, then
                                        // clicks the save button. jsEscape keeps quotes,
                                        // backslashes and newlines in the user's text from ending
                                        // the single-quoted literals early.
                                        wbProfile.loadUrl("javascript:document.getElementById('vB_Editor_001_textarea').value = '" + jsEscape(msgs) + "';" +
                                                "document.getElementsByName('title')[0].value = '" + jsEscape(title) + "';" +
                                                "document.getElementById('vB_Editor_001_save').click();");

                                    }
                                });
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Lütfen başlık ve mesajınızı yazınız.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    replyMsgDialog.show();

                } else if (command.contains("Show user messages")) {
                    // Stores the URL the WebView actually reached, including any redirect, as the
                    // base for the messages dialog's page links.
                    msgUrl = wbProfile.getUrl();
                    command = "Showing user messages...";
                    wbProfile.loadUrl(scripts.fetchUserMessages());
                } else if (command.contains("Show friends")) {
                    command = "Showing friends...";
                    wbProfile.loadUrl(scripts.fetchUserFriends());
                } else if (command.contains("Edit signature")) {
                    command = "Editing signature...";
                    wbProfile.loadUrl(scripts.fetchSignature());
                } else if (command.contains("Signature edit finished")) {
                    Toast.makeText(getActivity().getApplicationContext(), "İmzanız kaydedildi.", Toast.LENGTH_LONG).show();
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                    LoadProfile();
                } else if (command.contains("Signature edit refresh")) {
                    command = "Editing signature...";
                    wbProfile.loadUrl(scripts.fetchSignature());
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } else if (command.contains("Edit preferences") && !command.contains("Edit preferences finished")) {
                    command = "Editing preferences...";
                    wbProfile.loadUrl(scripts.fetchPreferences());
                } else if (command.contains("Edit preferences finished")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Değişiklikler kaydedildi.", Toast.LENGTH_LONG).show();
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                    LoadProfile();
                } else if (command.contains("Edit pass/email")) {
                    command = "Editing pass/email...";
                    wbProfile.loadUrl(scripts.fetchPassEmail());
                } else if (command.contains("Editing pass/email finished.")) {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } else if (command.contains("Edit user options")) {
                    command = "Editing user options...";
                    wbProfile.loadUrl(scripts.fetchOptions());
                } else if (command.contains("Options saved.")) {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } else if (command.contains("Add friend")) {
                    wbProfile.loadUrl("javascript:document.getElementsByName('confirm')[0].click();");
                    command = "Adding friend";
                } else if (command.contains("Adding friend")) {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                    command = "";
                    Toast.makeText(getActivity().getApplicationContext(), "Arkadaşlık isteği gönderildi.", Toast.LENGTH_LONG).show();
                } else if (command.contains("Show conversation between")) {
                    command = "Showing conversation between...";
                    wbProfile.loadUrl(scripts.fetchConversationBetween());
                } else if (command.contains("Edit avatar")) {
                    command = "Showing avatar edit page...";
                    wbProfile.loadUrl(scripts.fetchAvatar());
                } else if (command.contains("Avatar edit finished")) {
                    command = "";
                    Toast.makeText(getActivity().getApplicationContext(), "Değişiklikler kaydedildi.", Toast.LENGTH_LONG).show();
                } else if (command.contains("Show buddylist")) {
                    command = "Showing buddylist...";
                    wbProfile.loadUrl(scripts.getPageSource());
                } else if (command.contains("Show edit vm page")) {
                    command = "Showing edit vm page...";
                    wbProfile.loadUrl(scripts.fetchEditVmInfo());
                }
                else if (command.contains("Vm edit finished")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Değişiklikler kaydedildi.", Toast.LENGTH_LONG).show();
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                    LoadProfile();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    Toast.makeText(getActivity().getApplicationContext(), "Hata kodu: " + String.valueOf(errorCode) + "\n" + "Açıklama: " + description, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // This client replaces the plain one set above. Any console output from a page closes the
        // loading dialog, so a page script that logs also ends the spinner.
        wbProfile.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        swp.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Keeps the refresh indicator up for one second, then clears it and
                        // reloads the profile through the normal "Fetch profile" path.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        swp.setRefreshing(false);
                                        LoadProfile();
                                    }
                                }, 1000);
                    }
                }
        );

        // The message list sits inside scrolling parents. Blocking their interception lets the
        // list scroll vertically, and returning false keeps the list's own handling.
        lstPrfMsgs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                //Keep the refresh layout from intercepting touch events.
                swp.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        lstPrfMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(500);
                view.startAnimation(animation1);
                // Takes the adapter from the clicked list so that later VmOptionHandler calls use
                // the same message set as this position.
                vms = (VmsAdapter) parent.getAdapter();
                String[] opts;
                try {
                    // A link shorter than 2 characters counts as absent (the scrape stores "" for
                    // none). Example: no conversation link and a non-empty edit link gives the
                    // five-item menu with "Düzenle". The else branch covers a length of exactly 2.
                    if (vms.getConvLink(position).length() < 2 && vms.getEditLink(position).length() < 2) {
                        opts = new String[]{"Profile Git", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                    } else if (vms.getConvLink(position).length() < 2 && vms.getEditLink(position).length() > 2) {
                        opts = new String[]{"Profile Git", "Düzenle", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                    } else if (vms.getConvLink(position).length() > 2 && vms.getEditLink(position).length() < 2) {
                        opts = new String[]{"Profile Git", "Aralarında Geçen Konuşmalar", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                    } else if (vms.getConvLink(position).length() > 2 && vms.getEditLink(position).length() > 2) {
                        opts = new String[]{"Profile Git", "Düzenle", "Aralarında Geçen Konuşmalar", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                    } else {
                        opts = new String[]{"Profile Git", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    opts = new String[]{"Profile Git", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                }
                final String[] options = opts;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("Yapılacak İşlemi Seçiniz");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatch goes by the option's text, not its index, so the different menu
                        // layouts all reach the right branch.
                        VmOptionHandler(options[which], position, view, vms.getMsg(position),"");
                    }
                });
                builder.show();


            }
        });

        lstPrfMsgs.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Top edge of the first visible row, or 0 when there are no rows. Example: first
                // item visible but scrolled up by 12 pixels gives -12, which keeps pull-to-refresh
                // disabled.
                int topRowVerticalPosition =
                        (lstPrfMsgs == null || lstPrfMsgs.getChildCount() == 0) ?
                                0 : lstPrfMsgs.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only when the list is fully at its top, so a downward
                // scroll inside the list is not taken as a refresh.
                swp.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
            }
        });

        btnPrfSendVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(500);
                v.startAnimation(animation1);
                // Needs at least 6 characters. The text goes into the quick-reply box of the
                // profile page currently loaded in the WebView, and the box's submit button is
                // clicked.
                if (edtxPrfSendVisitor.getText().toString().length() > 5) {

                    wbProfile.loadUrl("javascript:document.getElementById('vB_Editor_QR_textarea').value = '" + jsEscape(edtxPrfSendVisitor.getText().toString()) + "';" +
                            "document.getElementById('qr_submit').click();");
                    edtxPrfSendVisitor.setText("");
                    // Half a second later the profile is reloaded, giving the submission time to
                    // go out before the page is replaced.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    LoadProfile();
                                }
                            }, 500);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Yazmış olduğunuz Mesaj öngörülenden az karakter içeriyor. Öngörülen en az karakter 5 adettir.", Toast.LENGTH_LONG).show();
                }
            }
        });

        edtxPrfSendVisitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                StylesHandler sh = new StylesHandler();
                if (styleSwitch != 1) {
                    styleSwitch = 1;
                    sh.stylerShow(edtxPrfSendVisitor, getActivity());
                } else {
                    styleSwitch = 0;
                }
                return false;
            }
        });

        txvPrfLastVisitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds "name1|name2|♦meta♦link1|link2|". The part before the marker,
                // split on "|", gives the menu entries; String.split drops the trailing empty
                // entry.
                String[] options = txvPrfLastVisitors.getTag().toString().split("♦meta♦")[0].split("[|]");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("Profil Seçiniz");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index picks the link at the same position, so names and links
                        // must have been collected in the same order and number.
                        String[] profileLinks = txvPrfLastVisitors.getTag().toString().split("♦meta♦")[1].split("[|]");
                        showProfile(profileLinks[which]);

                    }
                });
                builder.show();
            }
        });

        btnPrfSendPm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(500);
                v.startAnimation(animation1);
                // Disabled until the new-PM page finishes loading and the compose dialog opens,
                // which stops a second click from starting another load.
                btnPrfSendPm.setEnabled(false);
                // The last members/<digits> match wins. Example: ".../members/1234-name.html"
                // gives the id "1234" for the new-PM URL.
                Pattern pattern = Pattern.compile("members/[0-9]+");
                Matcher match = pattern.matcher(userUrl);
                String userId = "";
                while (match.find()) {
                    userId = match.group().replace("members/", "");
                }
                command = "Navigate to send PM page";
                wbProfile.loadUrl("https://www.evbetec.org/private.php?do=newpm&u=" + userId);
            }
        });

        btnPrfProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] options;
                // The add-friend entry is offered only once ProfileHandler has found a real
                // edit-friends link on the profile.
                if (addFriendLink.contains("buddylist")) {
                    options = new String[]{"Konularını Göster", "Mesajlarını Göster", "Arkadaşlarını Göster"};
                } else {
                    options = new String[]{"Konularını Göster", "Mesajlarını Göster", "Arkadaşlarını Göster", "Arkadaş Ekle"};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("Yapılacak İşlemi Seçiniz");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PropertiesHandler(options[which]);
                    }
                });
                builder.show();
            }
        });

        btnPrfProfileSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every option sets command and opens the matching account page; the page's scrape
                // then opens the matching dialog from handle.
                String[] options = new String[]{"Seçenekleri Düzenle", "İmzayı Düzenle", "Görüşülenler & Arkadaşlar", "E-Posta/Şifre Değiştir",
                        "Ayarları Değiştir", "Üye Resmini Değiştir"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("Yapılacak İşlemi Seçiniz");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProfileSettingsHandler(options[which]);
                    }
                });
                builder.show();
            }
        });

        txvPrfMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the info panel to the message list and its quick-reply controls.
                // The global layout listener below may switch back if the list is empty.
                lstPrfMsgs.setVisibility(View.VISIBLE);
                edtxPrfSendVisitor.setVisibility(View.VISIBLE);
                btnPrfSendVisitor.setVisibility(View.VISIBLE);
                txvPrfVmPage.setVisibility(View.VISIBLE);
                vvEdtxVm.setVisibility(View.VISIBLE);
                scrlPrfMoreInfo.setVisibility(View.GONE);

            }
        });

        imgPrfPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture and the registration and message-count labels all switch to the info
                // panel, hiding the list and the quick-reply controls.
                lstPrfMsgs.setVisibility(View.INVISIBLE);
                edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                btnPrfSendVisitor.setVisibility(View.GONE);
                txvPrfVmPage.setVisibility(View.GONE);
                vvEdtxVm.setVisibility(View.INVISIBLE);
                scrlPrfMoreInfo.setVisibility(View.VISIBLE);

            }
        });

        txvPrfRegistrationDateLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstPrfMsgs.setVisibility(View.INVISIBLE);
                edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                btnPrfSendVisitor.setVisibility(View.GONE);
                txvPrfVmPage.setVisibility(View.GONE);
                vvEdtxVm.setVisibility(View.INVISIBLE);
                scrlPrfMoreInfo.setVisibility(View.VISIBLE);

            }
        });

        txvPrfRegistrationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstPrfMsgs.setVisibility(View.INVISIBLE);
                edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                btnPrfSendVisitor.setVisibility(View.GONE);
                vvEdtxVm.setVisibility(View.INVISIBLE);
                txvPrfVmPage.setVisibility(View.GONE);
                scrlPrfMoreInfo.setVisibility(View.VISIBLE);

            }
        });

        txvPrfMessageCountLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstPrfMsgs.setVisibility(View.INVISIBLE);
                edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                btnPrfSendVisitor.setVisibility(View.GONE);
                txvPrfVmPage.setVisibility(View.GONE);
                vvEdtxVm.setVisibility(View.INVISIBLE);
                scrlPrfMoreInfo.setVisibility(View.VISIBLE);

            }
        });

        txvPrfMessageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstPrfMsgs.setVisibility(View.INVISIBLE);
                edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                btnPrfSendVisitor.setVisibility(View.GONE);
                txvPrfVmPage.setVisibility(View.GONE);
                vvEdtxVm.setVisibility(View.INVISIBLE);
                scrlPrfMoreInfo.setVisibility(View.VISIBLE);

            }
        });

        txvPrfVmPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog numPickerDialog = new Dialog(getActivity());
                numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                Button btnSetPage = numPickerDialog.findViewById(R.id.btnSetPage);
                btnSetPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepts 1 to 3 digits with a value from 1 to 499; anything else only
                        // shows a toast and keeps the picker open.
                        if (np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 500) {
                            numPickerDialog.cancel();
                            pgb.setVisibility(View.VISIBLE);
                            rlMain.setVisibility(View.GONE);
                            command = "Fetch profile";
                            // Finds the last members/<digits> part of the profile URL; the page
                            // number is inserted right after it.
                            Pattern pat = Pattern.compile("members/[0-9]{1,}");
                            Matcher matchh = pat.matcher(userUrl);

                            String uno = "";
                            while (matchh.find()) {
                                uno = matchh.group();
                            }
                            // Example: ".../members/1234-name.html" with page 3 becomes
                            // ".../members/1234-3-name.html". The load goes through "Fetch
                            // profile", so the profile is parsed again with that message page.
                            wbProfile.loadUrl(userUrl.replace(uno, uno + "-" + np.getText().toString()));
                            txvPrfVmPage.setText(np.getText().toString()+"  ");
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), "Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                numPickerDialog.show();
            }
        });

        // The tag stores the last visibility seen, so the layout listener can react only to
        // changes.
        lstPrfMsgs.setTag(lstPrfMsgs.getVisibility());
        lstPrfMsgs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newVis = lstPrfMsgs.getVisibility();
                // Global layout fires on every layout pass. The comparison with the stored
                // visibility keeps the empty-list check to moments when the visibility actually
                // changed.
                if ((int) lstPrfMsgs.getTag() != newVis) { // If the visibility has changed
                    lstPrfMsgs.setTag(lstPrfMsgs.getVisibility());
                    // When the info tag holds the page's "no messages written yet" text, an empty
                    // list stays visible. A missing tag becomes the string "null", which lets the
                    // check go ahead.
                    if (lstPrfMsgs.getVisibility() == View.VISIBLE && !String.valueOf(scrlPrfMoreInfo.getTag()).contains("henüz mesaj yazılmamış.")) {
                        // Becoming visible with no rows sends the screen back to the info panel.
                        // The tag is updated again so the change this makes does not trigger a
                        // second pass.
                        if (lstPrfMsgs.getCount() == 0) {
                            lstPrfMsgs.setVisibility(View.INVISIBLE);
                            edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                            btnPrfSendVisitor.setVisibility(View.GONE);
                            txvPrfVmPage.setVisibility(View.GONE);
                            vvEdtxVm.setVisibility(View.INVISIBLE);
                            scrlPrfMoreInfo.setVisibility(View.VISIBLE);
                            lstPrfMsgs.setTag(lstPrfMsgs.getVisibility());
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Starts a full profile load: spinner on, content hidden, and command set before the URL is
     * loaded, so that onPageFinished takes the "Fetch profile" branch.
     */
    private void LoadProfile() {
        pgb.setVisibility(View.VISIBLE);
        rlMain.setVisibility(View.GONE);
        command = "Fetch profile";
        wbProfile.loadUrl(userUrl);
    }

    /**
     * Fills the profile screen from the scrape payload. It runs its work through runOnUiThread
     * because JavaScript interface calls arrive on a background thread. The payload is split on
     * ♦meta♦ into fields 0 to 7, and their order is fixed by the script that produces them.
     */
    private void ProfileHandler(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Field 0 holds the name header: the h1 with the online state appended, and the
                // bold elements, the last of which is the rank.
                String usernameBox = data.split("♦meta♦")[0];
                Document doc = Jsoup.parse(usernameBox);
                // Two forms of the name: the HTML keeps the style color and strike tags for
                // UsernameHandle, the plain text becomes the displayed name.
                String htmlUname = doc.select("h1").html().replace("Online", "").replace("Offline", "");
                String saltUname = doc.select("h1").text().replace("Online", "").replace("Offline", "");
                txvPrfName.setText(Html.fromHtml(UsernameHandle(htmlUname, saltUname)));
                if (doc.select("h1").text().contains("Online")) {
                    txvPrfOnlineState.setText("Online");
                } else {
                    txvPrfOnlineState.setText("Offline");
                }

                // If the document has no b element, last() yields nothing and this throws, which
                // ends the whole UI update.
                txvPrfRank.setText(doc.select("b").last().text());
                // A rank text that also appears in the name, together with a strike tag, marks a
                // banned member. The rank is replaced with the banned text and the name is struck
                // through.
                if (txvPrfName.getText().toString().contains(txvPrfRank.getText().toString()) && htmlUname.contains("<strike>")) {
                    txvPrfRank.setText("Forumdan Uzaklaştırıldı");
                    txvPrfName.setPaintFlags(txvPrfName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Field 1 holds the activity block. Missing elements throw, and the catch blocks
                // hide the related rows instead.
                Document lodc = Jsoup.parse(data.split("♦meta♦")[1]);
                try {
                    String lastOnline = lodc.getElementById("last_online").text().replace("Son Aktivitesi: ", "");
                    txvPrfLastAct.setText(lastOnline);

                } catch (Exception ex) {
                    txvPrfLastAct.setText("-");
                    txvPrfLastAct.setVisibility(View.GONE);
                    txvPrfLastActLbl.setVisibility(View.GONE);
                }
                try {
                    String actinfo = lodc.getElementById("activity_info").text();
                    // Only the text after "Son Gördüğü Yer:" is shown, and the rows stay hidden
                    // when the marker is absent.
                    if (actinfo.contains("Son Gördüğü Yer:")) {
                        txvPrfSee.setVisibility(View.VISIBLE);
                        txvPrfSeeLbl.setVisibility(View.VISIBLE);
                        txvPrfSee.setText(actinfo.split("Son Gördüğü Yer:")[1]);
                    }
                } catch (Exception ex) {
                }

                String[] shortPr = data.split("♦meta♦")[2].split("\n");
                txvPrfRegistrationDate.setText(data.split("♦meta♦")[2].split("Üyelik tarihi")[1].split("\n")[1]);
                txvPrfMessageCount.setText(shortPr[shortPr.length - 1]);

                try {
                    // The rank image is loaded through Glide as an animated GIF; the member avatar
                    // below is fetched with GetImageFromNet.
                    GetImageWithGlide(doc.getElementById("rank").select("img").first().absUrl("src"), imgPrfRank);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Document doc2 = Jsoup.parse(data.split("♦meta♦")[3]);
                    String userPicUrl = doc2.getElementById("user_avatar").select("img").first().absUrl("src");
                    GetImageFromNet ggif = new GetImageFromNet(userPicUrl, imgPrfPic);
                    ggif.execute();
                } catch (Exception eg) {
                    eg.printStackTrace();
                }

                // Field 4 holds the last visitors. Opening link tags to the forum and the
                // "Profilinizi ziyaret eden son … üye." heading are removed before the names are
                // colored.
                String visitors = data.split("♦meta♦")[4].replaceAll("<a href=\"http://www.evbetec.(.+?)>", "")
                        .replaceAll("Profilinizi ziyaret eden son(.+?)üye.", "");
                txvPrfLastVisitors.setText(Html.fromHtml(visitorsHandle(visitors)));

                // Profile URLs are collected from the same field with only the heading removed, in
                // page order, so they line up with the names gathered next.
                Pattern pattern = Pattern.compile("http://www.evbetec.org/members/(.+?).html");
                Matcher matcher = pattern.matcher(data.split("♦meta♦")[4].replaceAll("Profilinizi ziyaret eden son(.+?)üye.", ""));
                String profileLinks = "";
                String profiles = "";
                while (matcher.find()) {
                    profileLinks += matcher.group() + "|";
                }
                // Each smallfont list item is one visitor. Chunks whose text is 2 characters or
                // shorter, such as the part before the first item, are skipped, so names and links
                // keep the same count.
                String[] tarr = visitors.split("<li class=\"smallfont\">");
                for (int p = 0; p < tarr.length; p++) {
                    Document dc = Jsoup.parse(tarr[p]);
                    if (dc.text().length() > 2) {
                        profiles += dc.text() + "|";
                    }
                }
                // Stores names and links in the tag that the last-visitors click listener splits
                // again.
                txvPrfLastVisitors.setTag(profiles + "♦meta♦" + profileLinks);

                // Field 5 holds the visitor message list; the edit-friends link is also read from
                // it below.
                Document document = Jsoup.parse(data.split("♦meta♦")[5]);
                try {
                    final TopicPopupHandler handler = new TopicPopupHandler();
                    ArrayList imglink = new ArrayList();
                    ArrayList sender = new ArrayList();
                    ArrayList senderlink = new ArrayList();
                    ArrayList msg = new ArrayList();
                    ArrayList msgsalt = new ArrayList();
                    ArrayList time = new ArrayList();
                    ArrayList convlink = new ArrayList();
                    ArrayList editlink = new ArrayList();
                    // Every floatcontainer inside message_list is one message. If message_list is
                    // missing, this throws, and the catch below shows the info panel.
                    Elements els = document.getElementById("message_list").getElementsByClass("floatcontainer");
                    for (int i = 0; i < els.size(); i++) {
                        try {
                            // Any missing part throws before anything is added, so a broken
                            // message is skipped as a whole and the eight lists stay index-aligned
                            // for VmsAdapter.
                            String senderLink = els.get(i).getElementsByClass("fixed_width_avatar").first().select("a").first().attr("abs:href");
                            String avatarUrl = els.get(i).getElementsByClass("fixed_width_avatar").first().select("img").first().absUrl("src");
                            String sender1 = els.get(i).getElementsByClass("username").first().html();
                            String msg1 = els.get(i).getElementsByClass("visitor_message_body").first().text();
                            // Keeps the body HTML with emoji handled by TopicPopupHandler next to
                            // the plain text; the link finder in VmOptionHandler searches both.
                            String msgsalt1 = handler.EmojiMatcher(els.get(i).getElementsByClass("visitor_message_body").first().html());
                            // The date text has its permalink suffix removed, in both spellings,
                            // and is trimmed.
                            String time1 = els.get(i).getElementsByClass("visitor_message_date").first().text().replace("- permalink", "").replace("permalik", "").trim();
                            senderlink.add(senderLink);
                            imglink.add(avatarUrl);
                            sender.add(UsernameHandle(sender1, els.get(i).getElementsByClass("username").first().text()));
                            msg.add(msg1);
                            msgsalt.add(msgsalt1);
                            time.add(time1);
                            // The conversation-between link has the form
                            // members/<id>-with-<id>.html, and the last one in the message is
                            // kept. An empty string means none and hides the conversation option.
                            Pattern pattern2 = Pattern.compile("http://(.+?)members/[0-9]+-with-[0-9]+.html");
                            Matcher matcher2 = pattern2.matcher(els.get(i).html());
                            String convl = "";
                            while (matcher2.find()) {
                                convl = matcher2.group();
                            }
                            convlink.add(convl);
                            // The edit link is the visitormessage.php do=message URL with vmid,
                            // and its HTML-escaped &amp; is turned back into &. It is present only
                            // when the page offers editing.
                            Pattern pattern3 = Pattern.compile("http://(.+?)visitormessage.php(.+?)u=[0-9]+(.+?)do=message(.+?)vmid=[0-9]+");
                            Matcher matcher3 = pattern3.matcher(els.get(i).html());
                            String editl = "";
                            while (matcher3.find()) {
                                editl = matcher3.group().replace("&amp;", "&");
                            }
                            editlink.add(editl);
                        } catch (Exception ex) {

                        }
                    }
                    // Each list is turned into a String[] of its own length. "Main" selects this
                    // adapter's layout for the profile list, as opposed to "" in the conversation
                    // dialog.
                    vms = new VmsAdapter(getActivity().getApplicationContext(),
                            Arrays.copyOf(imglink.toArray(new String[0]), imglink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(sender.toArray(new String[0]), sender.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(senderlink.toArray(new String[0]), senderlink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(msg.toArray(new String[0]), msg.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(msgsalt.toArray(new String[0]), msgsalt.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(time.toArray(new String[0]), time.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(convlink.toArray(new String[0]), convlink.toArray(new String[0]).length, String[].class),
                            "Main",
                            Arrays.copyOf(editlink.toArray(new String[0]), editlink.toArray(new String[0]).length, String[].class));
                    lstPrfMsgs.setAdapter(vms);
                    // If nothing was parsed and field 6 does not carry the "no messages written
                    // yet" text, the info panel is shown in place of an empty list, and field 6 is
                    // kept as the tag the layout listener checks.
                    if (!data.split("♦meta♦")[6].contains("henüz mesaj yazılmamış.") && vms.getCount() == 0) {
                        scrlPrfMoreInfo.setTag(data.split("♦meta♦")[6]);
                        lstPrfMsgs.setVisibility(View.INVISIBLE);
                        scrlPrfMoreInfo.setVisibility(View.VISIBLE);
                        vvEdtxVm.setVisibility(View.INVISIBLE);
                        edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                        btnPrfSendVisitor.setVisibility(View.GONE);
                        txvPrfVmPage.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    scrlPrfMoreInfo.setTag(data.split("♦meta♦")[6]);
                    lstPrfMsgs.setVisibility(View.INVISIBLE);
                    scrlPrfMoreInfo.setVisibility(View.VISIBLE);
                    vvEdtxVm.setVisibility(View.INVISIBLE);
                    edtxPrfSendVisitor.setVisibility(View.INVISIBLE);
                    btnPrfSendVisitor.setVisibility(View.GONE);
                    txvPrfVmPage.setVisibility(View.GONE);
                    ex.printStackTrace();
                }
                try {
                    // The first link inside edit_friends_link becomes the add-friend target. If
                    // the element is missing, the previous value, by default the buddylist page,
                    // stays.
                    addFriendLink = document.getElementsByClass("edit_friends_link").get(0).select("a").get(0).attr("abs:href");
                } catch (Exception ex) {

                }

                try {
                    // Field 6 holds the about-me HTML. Its section labels become bold grey
                    // headings and the "show to everyone" text is dropped; StylesHandler then
                    // rewrites colors before the text is rendered as HTML.
                    Document midc = Jsoup.parse(data.split("♦meta♦")[6]);
                    String min = midc.getElementById("collapseobj_aboutme").text();
                    String minfo = min.replace("Biyografi", "<br><b><font size=\"32\" color=\"#666666\"> Biyografi</font></b><br>")
                            .replace("Şehir", "<br><b><font size=\"32\" color=\"#666666\"> Şehir</font></b><br>")
                            .replace("İlgi Alanınız", "<br><b><font size=\"32\" color=\"#777777\"> İlgi Alanınız</font></b><br>")
                            .replace("Mesleğiniz", "<br><b><font size=\"32\" color=\"#666666\"> Mesleğiniz</font></b><br>")
                            .replace("Signatürü", "<br><br><b><font size=\"32\" color=\"#666666\"> Signatürü</font></b><br>")
                            .replace("Hakkımda kısmını herkesin gözünden gör", "");
                    StylesHandler sh = new StylesHandler();
                    txvPrfMoreInfo.setText(Html.fromHtml(sh.colorChanger(minfo)));
                    // Read from field 7 only after the about-me step succeeds. If that step
                    // throws, msgTpcs keeps its old value.
                    msgTpcs = data.split("♦meta♦")[7];

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The content appears only after all fields are set, even when some optional parts
                // failed.
                pgb.setVisibility(View.GONE);
                rlMain.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads any URL as an animated GIF into the given view. Glide manages the request and keys it
     * to the application context.
     */
    private void GetImageWithGlide(String url, ImageView img) {
        Glide.with(getActivity().getApplicationContext()).load(url).asGif().into(img);
    }

    /**
     * Downloads one image off the UI thread and sets it on the view afterwards. Any failure leaves
     * drawable null, so the view is set to no image.
     */
    public class GetImageFromNet extends AsyncTask<Void, Void, Void> {

        private String url;
        private ImageView img;
        private Drawable drawable;

        public GetImageFromNet(String url, ImageView img) {
            this.url = url;
            this.img = img;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // URL.getContent is cast to an InputStream and closed by try-with-resources after
            // decoding. The second argument only names the source of the drawable.
            try (InputStream stream = (InputStream) new URL(url).getContent()) {
                drawable = Drawable.createFromStream(stream, "imgsrc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // onPostExecute already runs on the UI thread; the inner catch covers a view or
                // activity that is gone. getActivity() returning null throws into the outer catch.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            img.setImageDrawable(drawable);
                        } catch (Exception ex) {

                        }
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Wraps the plain name in a font tag whose color comes from the last "color:…;" style in the
     * name HTML, with spaces removed. Example: "color: #FF0000;" gives "#FF0000". The default is
     * "#87CEEB", and any strike tag selects the "banned" color. TopicPopupHandler.colorMatcher
     * maps the value in all cases.
     */
    private String UsernameHandle(String uname, String salt) {
        final TopicPopupHandler handler = new TopicPopupHandler();
        Pattern pat = Pattern.compile("color:(.+?);");
        Matcher matcher = pat.matcher(uname);
        String color = "#87CEEB";
        while (matcher.find()) {
            color = matcher.group().replace(";", "").replace("color:", "").replace(" ", "");
        }
        if (uname.contains("<strike>")) {
            return "<font color=\"" + handler.colorMatcher("banned") + "\">" + salt + "</font>";
        } else {
            return "<font color=\"" + handler.colorMatcher(color) + "\">" + salt + "</font>";
        }
    }

    /**
     * Recolors each visitor chunk on its own. Every span with a color style becomes a font tag
     * with the mapped color, the closing span becomes a closing font tag, and the chunks are
     * joined with spaces.
     */
    private String visitorsHandle(String visitors) {
        final TopicPopupHandler handler = new TopicPopupHandler();
        String[] tarr = visitors.split("<li class=\"smallfont\">");
        String allthnk = "";
        for (int i = 0; i < tarr.length; i++) {
            Pattern pat = Pattern.compile("color:(.+?);");
            Matcher matcher = pat.matcher(tarr[i]);
            String color = "#87CEEB";
            // The last color in the chunk wins; "color: " and "color:" are both stripped so the
            // value has no leading space.
            while (matcher.find()) {
                color = matcher.group().replace(";", "").replace("color: ", "").replace("color:", "");
            }
            if (tarr[i].contains("<strike>")) {
                color = "banned";
            }
            // The mapped color is placed in the replacement string of replaceAll, so every colored
            // span in this chunk gets the same color.
            String cthnk = tarr[i].replaceAll("<span style=\"color:(.+?)>", "<font color=\"" + handler.colorMatcher(color) + "\">");
            cthnk = cthnk.replaceAll("</span>", "</font>");
            allthnk += cthnk + " ";
        }
        return allthnk;
    }

    /**
     * Runs one menu choice for a visitor message. It matches the option by text, and the checks
     * are ordered so that "Mesajı Göster" is tested only after "Mesajdaki Linkleri Göster".
     * position indexes the current vms; extra "ShowToast" shows the message as a toast instead of
     * a snackbar.
     */
    private void VmOptionHandler(final String option, final int position, View view, final String message,final String extra) {
        if (option.contains("Profile Git")) {
            showProfile(vms.getSenderLink(position));
        } else if (option.contains("Mesajı Kopyala")) {
            copyToClipBoard(vms.getMsg(position));
        } else if (option.contains("Mesajdaki Linkleri Göster")) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final Dialog numPickerDialog = new Dialog(getActivity());
            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
            EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
            Button btnSetPage = numPickerDialog.findViewById(R.id.btnSetPage);
            ListView tmpLst = numPickerDialog.findViewById(R.id.lstTmpPicker);
            // Plain text and HTML body are searched together, so links found only in the markup
            // are listed as well.
            final String msg = vms.getMsg(position) + vms.getSaltMsg(position);
            np.setVisibility(View.GONE);
            btnSetPage.setVisibility(View.GONE);
            tmpLst.setVisibility(View.VISIBLE);
            ArrayList tmpArr = new ArrayList();
            JSHandler scripts = new JSHandler();
            // The pattern comes from JSHandler. Each match has quotes and popup-script leftovers
            // removed, and doubled extensions such as ".pngp" are repaired.
            final Pattern pat = Pattern.compile(scripts.getLinkRegex());
            final Matcher matcher = pat.matcher(msg);
            String links = "";
            String link = "";
            while (matcher.find()) {
                link = matcher.group().replaceAll("\"", "").replace("p','500');", "").replace(".pngp", ".png")
                        .replace(".jpgp", ".jpg").replace("<a href", ".");
                // A link whose text already appears anywhere in the collected string is skipped.
                // This drops exact repeats, and also any link contained inside an earlier one.
                if (!links.contains(link)) {
                    tmpArr.add(link);
                    links += link;
                }
            }
            // The adapter draws rows in white so the links stay readable on the picker layout's
            // background.
            ArrayAdapter<String> urlsAdapter =
                    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, tmpArr) {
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
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    final String[] options = new String[]{"Kopyala", "Linki Aç"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle("Yapılacak İşlemi Seçiniz");

                    builder.setItems(options, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The inner position is the clicked link row, and the chosen action
                            // gets that row's text.
                            LinkOptionHandler(options[which], tmpLst.getItemAtPosition(position).toString());
                        }
                    });
                    builder.show();
                }
            });
            numPickerDialog.show();

        } else if (option.contains("Mesajı Göster")) {
            // The conversation dialog passes "ShowToast". Otherwise the message appears as a
            // snackbar on the clicked row, allowing up to 25 lines of text.
            if(extra.contains("ShowToast")){
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }else{
                Snackbar snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                View snackbarView = snack.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setMaxLines(25);
                snack.show();
            }

        } else if (option.contains("Aralarında Geçen Konuşmalar")) {
            // command is set before loading so the page finish injects the conversation scrape.
            // CbLink and CbPage are kept for the dialog's page picker.
            command = "Show conversation between";
            wbProfile.loadUrl(vms.getConvLink(position));
            CbLink = vms.getConvLink(position);
            CbPage = 1;
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();
        } else if (option.contains("Düzenle")) {
            // Loads the message's edit page; onPageFinished then injects the edit-message scrape,
            // and handle opens the editor.
            command = "Show edit vm page";
            wbProfile.loadUrl(vms.getEditLink(position));
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();
        }
    }

    /**
     * Runs the chosen action on one link from the links dialog: copy it or open it.
     */
    private void LinkOptionHandler(final String option, final String item) {
        if (option.contains("Kopyala")) {
            copyToClipBoard(item);
        } else if (option.contains("Linki Aç")) {
            openInBrowser(item);
        }

    }

    /**
     * Runs a properties-menu choice. Topics open a ForumFragment, while messages, friends and
     * add-friend load a page and wait for onPageFinished. The whole body is in try/catch, which
     * covers a msgTpcs that is still null or lacks a "|" part.
     */
    private void PropertiesHandler(String option) {
        try {
            if (option.contains("Konularını Göster")) {

                String url = msgTpcs.split("[|]")[1];
                showTopics(url);

            } else if (option.contains("Mesajlarını Göster")) {
                String url = msgTpcs.split("[|]")[0];
                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                pgbDialog.show();
                command = "Show user messages";
                wbProfile.loadUrl(url);

            } else if (option.contains("Arkadaşlarını Göster")) {
                command = "Show friends";
                Pattern pattern = Pattern.compile("members/[0-9]+");
                Matcher match = pattern.matcher(userUrl);
                String userId = "";
                while (match.find()) {
                    userId = match.group().replace("members/", "");
                }
                // The regex removes everything from the first digit up to ".html". Example:
                // ".../members/1234-name.html" with fpage 1 becomes
                // ".../members/1234-friends-1.html".
                String fUrl = userUrl.replaceAll("[0-9](.+?).html", "") + userId + "-friends-" + String.valueOf(fpage) + ".html";
                wbProfile.loadUrl(fUrl);
                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                pgbDialog.show();

            } else if (option.contains("Arkadaş Ekle")) {
                command = "Add friend";
                // Goes to the stored add-friend page; onPageFinished clicks its confirm button and
                // then reports the request.
                wbProfile.loadUrl(addFriendLink);
                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbPleaseWait);
                pgbDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each setting opens a fixed account page, with command set before the load and a loading
     * dialog shown. An unknown option does nothing.
     */
    private void ProfileSettingsHandler(String option) {
        if (option.contains("Seçenekleri Düzenle")) {
            command = "Edit preferences";
            wbProfile.loadUrl("https://www.evbetec.org/profile.php?do=editprofile");
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();

        } else if (option.contains("İmzayı Düzenle")) {
            command = "Edit signature";
            wbProfile.loadUrl("https://www.evbetec.org/profile.php?do=editsignature");
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();

        } else if (option.contains("E-Posta/Şifre Değiştir")) {
            command = "Edit pass/email";
            wbProfile.loadUrl("https://www.evbetec.org/profile.php?do=editpassword");
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();

        } else if (option.contains("Ayarları Değiştir")) {
            command = "Edit user options";
            wbProfile.loadUrl("https://www.evbetec.org/profile.php?do=editoptions");
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();

        } else if (option.contains("Üye Resmini Değiştir")) {
            command = "Edit avatar";
            wbProfile.loadUrl("https://www.evbetec.org/profile.php?do=editavatar");
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();

        } else if (option.contains("Görüşülenler & Arkadaşlar")) {
            command = "Show buddylist";
            wbProfile.loadUrl("https://www.evbetec.org/profile.php?do=buddylist");
            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
            pgbDialog.show();

        }
    }

    /**
     * Follows a choice from the user-messages dialog. Topic and message targets go to
     * ForumFragment as "link♦meta♦item"; the forum target opens a topic list. The messages dialog
     * is closed in every case.
     */
    private void MsgsOptionHandler(String option, int position, Dialog dialog) {
        if (option.contains("Konuya Git")) {
            showTpc(umsgadapter.getTpcLink(position) + "♦meta♦" + umsgadapter.getItem(position));
        } else if (option.contains("Mesaja Git")) {
            showTpc(umsgadapter.getMainMsgLink(position) + "♦meta♦" + umsgadapter.getItem(position));
        } else if (option.contains("Kategoriye Git")) {
            showTopics(umsgadapter.getFrmLink(position));
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Receives the results of injected page scripts. mContext is the application context and is
     * used for toasts that do not depend on the fragment.
     */
    public class WebAppInterface {
        final JSHandler scripts = new JSHandler();
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from page JavaScript on a background thread with the scrape result. It acts only
         * when command holds one of the "-ing..." or result names set in onPageFinished; any other
         * state ignores the call.
         */
        @JavascriptInterface
        public void handle(String html) {
            if (command.contains("Fetching profile...")) {
                ProfileHandler(html);
            } else if (command.contains("Showing user messages...")) {
                // The nine lists become UserMsgsAdapter columns. Each .tborder block of the search
                // result page is one post.
                ArrayList imgsrc = new ArrayList();
                ArrayList tpctitle = new ArrayList();
                ArrayList tpclink = new ArrayList();
                ArrayList tpcfrm = new ArrayList();
                ArrayList tpcfrmlink = new ArrayList();
                ArrayList tpcinfo = new ArrayList();
                ArrayList tpcmainmsg = new ArrayList();
                ArrayList tpcmainmsglink = new ArrayList();
                ArrayList tpci = new ArrayList();
                try {
                    Document msgDoc = Jsoup.parse(html);
                    Elements msgEls = msgDoc.getElementsByClass("tborder");
                    Pattern hrefPattern = Pattern.compile("<a href=\"(.+?)\"");
                    Pattern imgSrcPattern = Pattern.compile("src=\"images/statusicon(.+?)\"");
                    for (int i = 0; i < msgEls.size(); i++) {
                        try {
                            // The title is the text of the second div in the first alt1 cell. A
                            // block without it throws and is skipped with its remaining fields.
                            String tpcTitle = msgEls.get(i).getElementsByClass("alt1").get(0).getElementsByTag("div").get(1).text();
                            tpctitle.add(tpcTitle);

                            String tpcLink = "";
                            Matcher match = hrefPattern.matcher(msgEls.get(i).getElementsByClass("alt1").get(0).html());
                            if (match.find()) {
                                // Relative hrefs are made absolute by prefixing the site root. The
                                // first link in the cell is taken as the topic link.
                                tpcLink = "https://www.evbetec.org/" + match.group().replace("<a href=", "").replace("\"", "");
                            }
                            tpclink.add(tpcLink);

                            // The forum name is whatever follows "Forum:" in the thead text, and
                            // the first link in the thead is its URL.
                            String tpcFrm = msgEls.get(i).getElementsByClass("thead").get(0).text().split("Forum:")[1];
                            tpcfrm.add(tpcFrm);

                            String tpcFrmLink = "";
                            Matcher match2 = hrefPattern.matcher(msgEls.get(i).getElementsByClass("thead").get(0).html());
                            if (match2.find()) {
                                tpcFrmLink = "https://www.evbetec.org/" + match2.group().replace("<a href=", "").replace("\"", "");
                            }
                            tpcfrmlink.add(tpcFrmLink);

                            String tpcInfo = " " + msgEls.get(i).getElementsByClass("smallfont").get(0).text() + " " +
                                    msgEls.get(i).getElementsByClass("alt1").first().getElementsByTag("div").get(2).text();
                            tpcinfo.add(tpcInfo);

                            // Links are removed from the excerpt HTML before extracting its text,
                            // so only the quoted post body remains.
                            String tpcMainM = msgEls.get(i).getElementsByClass("alt2").first().html().replaceAll("<a href=(.+?)</a>", "");
                            String tpcMainMsg = Jsoup.parse(tpcMainM).text();
                            tpcmainmsg.add(tpcMainMsg);

                            String tpcMainLink = "";
                            Matcher match3 = hrefPattern.matcher(msgEls.get(i).getElementsByClass("alt2").first().html());
                            if (match3.find()) {
                                tpcMainLink = "https://www.evbetec.org/" + match3.group().replace("<a href=", "").replace("\"", "");
                            }
                            tpcmainmsglink.add(tpcMainLink);

                            // The last statusicon src in the block is kept as the raw attribute
                            // text, including the src= prefix.
                            String imgSrc = "";
                            Matcher match4 = imgSrcPattern.matcher(msgEls.get(i).html());
                            while (match4.find()) {
                                imgSrc = match4.group();
                            }
                            imgsrc.add(imgSrc);

                            // The bold part of the title, often a prefix, is optional; a missing
                            // one is stored as "" so the column still has an entry.
                            try {
                                String tpci1 = msgEls.get(i).getElementsByClass("alt1").get(0).getElementsByTag("div").get(1).getElementsByTag("b").get(0).html();
                                tpci.add(tpci1);
                            } catch (Exception gx) {
                                tpci.add("");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    umsgadapter = new UserMsgsAdapter(getActivity().getApplicationContext(),
                            Arrays.copyOf(imgsrc.toArray(new String[0]), imgsrc.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpctitle.toArray(new String[0]), tpctitle.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpclink.toArray(new String[0]), tpclink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpcfrm.toArray(new String[0]), tpcfrm.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpcfrmlink.toArray(new String[0]), tpcfrmlink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpcinfo.toArray(new String[0]), tpcinfo.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpcmainmsg.toArray(new String[0]), tpcmainmsg.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpcmainmsglink.toArray(new String[0]), tpcmainmsglink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(tpci.toArray(new String[0]), tpci.toArray(new String[0]).length, String[].class));

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    final Dialog msgsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    msgsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    msgsDialog.setContentView(inflater.inflate(R.layout.layout_curtopic, null));
                    // The loading dialog is closed and the list filled on the UI thread, since
                    // this method runs on the JavaScript thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pgbDialog.isShowing()) {
                                    pgbDialog.cancel();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            ListView lstMsgs = msgsDialog.findViewById(R.id.lstTopicMsgs);
                            lstMsgs.setAdapter(umsgadapter);
                        }
                    });

                    // Reuses the topic-view layout with its reply box and button hidden; the page
                    // label shows pagenum.
                    TextView txvFrmPage = msgsDialog.findViewById(R.id.txvTopicPage);
                    txvFrmPage.setText(String.valueOf(pagenum));
                    final TextView txvTpcCat = msgsDialog.findViewById(R.id.txvTopicCategory);
                    txvTpcCat.setText("Mesajları bulunan üye: " + txvPrfName.getText().toString());
                    TextView txvTpcTitle = msgsDialog.findViewById(R.id.txvTopicTitle);
                    txvTpcTitle.setText("");
                    EditText edtxFrmReplyMsg = msgsDialog.findViewById(R.id.edtxFrmReplyMsg);
                    edtxFrmReplyMsg.setVisibility(View.GONE);
                    ImageButton btnFrmReply = msgsDialog.findViewById(R.id.btnFrmReply);
                    btnFrmReply.setVisibility(View.GONE);

                    ListView lstMsgs = msgsDialog.findViewById(R.id.lstTopicMsgs);
                    lstMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            final String[] options = new String[]{"Konuya Git", "Mesaja Git", "Kategoriye Git"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                            builder.setTitle("Yapılacak İşlemi Seçiniz");
                            builder.setItems(options, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MsgsOptionHandler(options[which], position, msgsDialog);
                                }
                            });
                            builder.show();

                        }
                    });

                    Button btnPrev = msgsDialog.findViewById(R.id.btnTopicPrev);
                    btnPrev.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The regex matches from "&page=" to the end of the URL. Example:
                            // "...&page=4" gives pagenum 4. Without a match pagenum stays as it
                            // was.
                            Pattern pat = Pattern.compile("&page=(.+?)*");
                            Matcher matchr = pat.matcher(msgUrl);
                            while (matchr.find()) {
                                pagenum = Integer.parseInt(matchr.group().replace("&page=", ""));
                            }
                            // Page 1 has no previous page. Otherwise the tail is replaced, so
                            // "...&page=4" becomes "...&page=3", and the search is reloaded
                            // through "Show user messages".
                            if (pagenum != 1) {
                                msgsDialog.dismiss();
                                msgUrl = msgUrl.replaceAll("&page=(.+?)*", "") + "&page=" + String.valueOf(pagenum - 1);
                                pagenum = pagenum - 1;
                                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                pgbDialog.show();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        command = "Show user messages";
                                        wbProfile.loadUrl(msgUrl);
                                    }
                                });

                            }
                        }
                    });

                    Button btnNext = msgsDialog.findViewById(R.id.btnTopicNext);
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pattern pat = Pattern.compile("&page=(.+?)*");
                            Matcher matchr = pat.matcher(msgUrl);
                            while (matchr.find()) {
                                pagenum = Integer.parseInt(matchr.group().replace("&page=", ""));
                            }
                            // Next has no upper bound: "...&page=4" becomes "...&page=5" whatever
                            // the page count.
                            msgsDialog.dismiss();
                            msgUrl = msgUrl.replaceAll("&page=(.+?)*", "") + "&page=" + String.valueOf(pagenum + 1);
                            pagenum = pagenum + 1;
                            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                            pgbDialog.show();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    command = "Show user messages";
                                    wbProfile.loadUrl(msgUrl);
                                }
                            });

                        }
                    });

                    final TextView txvNmPage = msgsDialog.findViewById(R.id.txvTopicPage);
                    txvNmPage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            final Dialog numPickerDialog = new Dialog(getActivity());
                            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                            final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                            Button btnSetPage = numPickerDialog.findViewById(R.id.btnSetPage);
                            btnSetPage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The page picker here accepts 1 to 249; the chosen page
                                    // replaces the URL's &page= tail and is stored in pagenum.
                                    if (np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 250) {
                                        msgsDialog.dismiss();
                                        numPickerDialog.dismiss();
                                        pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                        pgbDialog.show();
                                        msgUrl = msgUrl.replaceAll("&page=(.+?)*", "") + "&page="
                                                + Integer.valueOf(np.getText().toString());
                                        pagenum = Integer.valueOf(np.getText().toString());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                command = "Show user messages";
                                                wbProfile.loadUrl(msgUrl);
                                            }
                                        });

                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getActivity().getApplicationContext(), "Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                }
                            });
                            numPickerDialog.show();
                        }
                    });

                    msgsDialog.show();


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (command.contains("Showing friends...")) {
                // Five lists for UserFriendsAdapter, one entry per memberinfo_small block of the
                // friends page.
                ArrayList userimg = new ArrayList();
                ArrayList username = new ArrayList();
                ArrayList rank = new ArrayList();
                ArrayList onlinestate = new ArrayList();
                ArrayList userlink = new ArrayList();
                try {
                    Document doc = Jsoup.parse(html);
                    Elements els = doc.getElementsByClass("memberinfo_small");
                    for (int i = 0; i < els.size(); i++) {
                        try {
                            String avatar = els.get(i).getElementsByClass("fixed_width_avatar").get(0).select("img").first().absUrl("src");
                            userimg.add(avatar);
                            String htmlUname = els.get(i).select("li").get(0).html();
                            String saltUname = els.get(i).select("b").get(0).text();
                            // The name HTML for coloring comes from the first li, the plain name
                            // from the first b.
                            username.add(UsernameHandle(htmlUname, saltUname));
                            try {
                                // The rank is the third b element when present, otherwise "".
                                String rnk = els.get(i).select("b").get(2).text();
                                rank.add(rnk);
                            } catch (Exception exx) {
                                rank.add("");
                            }
                            // Any block whose text contains "Offline" is offline; every other
                            // block is shown as online.
                            String ostate = els.get(i).text();
                            if (ostate.contains("Offline")) {
                                onlinestate.add("Offline");
                            } else {
                                onlinestate.add("Online");
                            }
                            String ulink = els.get(i).getElementsByClass("fixed_width_avatar").get(0).select("a").get(0).attr("abs:href");
                            userlink.add(ulink);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Built even when parsing failed, in which case the dialog opens with an empty
                // list.
                ufadapter = new UserFriendsAdapter(getActivity().getApplicationContext(),
                        Arrays.copyOf(userimg.toArray(new String[0]), userimg.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(username.toArray(new String[0]), username.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(rank.toArray(new String[0]), rank.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(onlinestate.toArray(new String[0]), onlinestate.toArray(new String[0]).length, String[].class),
                        Arrays.copyOf(userlink.toArray(new String[0]), userlink.toArray(new String[0]).length, String[].class));

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog friendsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                friendsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                friendsDialog.setContentView(inflater.inflate(R.layout.layout_curtopic, null));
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
                ListView lstMsgs = friendsDialog.findViewById(R.id.lstTopicMsgs);
                lstMsgs.setAdapter(ufadapter);

                TextView txvFrmPage = friendsDialog.findViewById(R.id.txvTopicPage);
                txvFrmPage.setText(String.valueOf(fpage));
                TextView txvTpcCat = friendsDialog.findViewById(R.id.txvTopicCategory);
                txvTpcCat.setText("Arkadaş Listesi: " + txvPrfName.getText().toString());
                TextView txvTpcTitle = friendsDialog.findViewById(R.id.txvTopicTitle);
                txvTpcTitle.setText("");
                EditText edtxFrmReplyMsg = friendsDialog.findViewById(R.id.edtxFrmReplyMsg);
                edtxFrmReplyMsg.setVisibility(View.GONE);
                ImageButton btnFrmReply = friendsDialog.findViewById(R.id.btnFrmReply);
                btnFrmReply.setVisibility(View.GONE);

                lstMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        friendsDialog.dismiss();
                        // Tapping a friend closes the dialog and opens that member's profile in a
                        // new fragment on the back stack.
                        showProfile(ufadapter.getUserUrl(position));

                    }
                });

                Button btnNext = friendsDialog.findViewById(R.id.btnTopicNext);
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        command = "Show friends";
                        Pattern pattern = Pattern.compile("members/[0-9]+");
                        Matcher match = pattern.matcher(userUrl);
                        String userId = "";
                        while (match.find()) {
                            userId = match.group().replace("members/", "");
                        }
                        // Advances fpage first; the URL then uses it. Example: page 1 to
                        // ".../members/1234-friends-2.html". command is reset so the new page is
                        // scraped again.
                        fpage++;
                        final String fUrl = userUrl.replaceAll("[0-9](.+?).html", "") + userId + "-friends-" + String.valueOf(fpage) + ".html";
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wbProfile.loadUrl(fUrl);
                            }
                        });
                        friendsDialog.dismiss();
                        pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                        pgbDialog.show();
                    }
                });

                Button btnPrev = friendsDialog.findViewById(R.id.btnTopicPrev);
                btnPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only pages above 1 can go back; fpage is decreased before the URL is
                        // built from it.
                        if (fpage > 1) {
                            command = "Show friends";
                            Pattern pattern = Pattern.compile("members/[0-9]+");
                            Matcher match = pattern.matcher(userUrl);
                            String userId = "";
                            while (match.find()) {
                                userId = match.group().replace("members/", "");
                            }
                            fpage--;
                            final String fUrl = userUrl.replaceAll("[0-9](.+?).html", "") + userId + "-friends-" + String.valueOf(fpage) + ".html";
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wbProfile.loadUrl(fUrl);
                                }
                            });
                            friendsDialog.dismiss();
                            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                            pgbDialog.show();

                        }
                    }
                });

                txvFrmPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        final Dialog numPickerDialog = new Dialog(getActivity());
                        numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                        final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                        Button btnSetPage = numPickerDialog.findViewById(R.id.btnSetPage);
                        btnSetPage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accepts pages 1 to 249; fpage is set to the chosen page so later
                                // previous and next steps continue from there.
                                if (np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 250) {
                                    friendsDialog.dismiss();
                                    numPickerDialog.dismiss();
                                    command = "Show friends";
                                    Pattern pattern = Pattern.compile("members/[0-9]+");
                                    Matcher match = pattern.matcher(userUrl);
                                    String userId = "";
                                    while (match.find()) {
                                        userId = match.group().replace("members/", "");
                                    }
                                    fpage = Integer.valueOf(np.getText().toString());
                                    final String fUrl = userUrl.replaceAll("[0-9](.+?).html", "") + userId + "-friends-" + np.getText().toString() + ".html";
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wbProfile.loadUrl(fUrl);
                                        }
                                    });
                                    pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                    pgbDialog.show();

                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getActivity().getApplicationContext(), "Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }
                        });
                        numPickerDialog.show();
                    }
                });

                friendsDialog.show();

            } else if (command.contains("Editing signature...")) {
                // The signature page was scraped: field 0 is the preview block and field 1 the
                // current signature source.
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final StylesHandler sh = new StylesHandler();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog editSigDialog = new Dialog(getActivity());
                editSigDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                editSigDialog.setContentView(inflater.inflate(R.layout.layout_reply, null));
                TextView txvRUserMsg = editSigDialog.findViewById(R.id.txvRUserToReply);
                TextView txvRUserMsg2 = editSigDialog.findViewById(R.id.txvRUserMsg);
                // A preview is shown only when field 0 contains "Önizleme". The exact
                // whitespace-and-title block around that word is removed before rendering, and
                // colors are rewritten by StylesHandler.
                if (html.split("♦meta♦")[0].contains("Önizleme")) {
                    txvRUserMsg2.setText(Html.fromHtml(sh.colorChanger(html.split("♦meta♦")[0]).replace("\n" +
                            "\t\t\n" +
                            "\t\t\tÖnizleme\n" +
                            "\t\t\n" +
                            "\t", "")));
                } else {
                    txvRUserMsg2.setText("");
                }
                final EditText edtxRRMsg = editSigDialog.findViewById(R.id.edtxRRMsg);
                edtxRRMsg.setText(html.split("♦meta♦")[1]);
                Button btnRReplyMsg = editSigDialog.findViewById(R.id.btnRReplyMsg);
                // Places the save button under the editor at the left, leaving room for the
                // preview button that is made visible next to it.
                RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llparams.setMargins(16, 10, 16, 10);
                llparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                llparams.addRule(RelativeLayout.BELOW, R.id.edtxRRMsg);
                btnRReplyMsg.setLayoutParams(llparams);
                Button btnRRex = editSigDialog.findViewById(R.id.btnRReplyMsgExtra);
                btnRReplyMsg.setText("Kaydet");
                btnRRex.setVisibility(View.VISIBLE);
                txvRUserMsg.setText("İmzayı Düzenle");

                btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editSigDialog.dismiss();
                        final String msgs = edtxRRMsg.getText().toString();
                        // Save clicks the page's third element with class "button". On the next
                        // page finish this command reports success and reloads the profile.
                        command = "Signature edit finished";
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingSave);
                                pgbDialog.show();
                                wbProfile.loadUrl("javascript:document.getElementById('vB_Editor_001_textarea').value = '" + jsEscape(msgs) + "';" +
                                        "document.getElementsByClassName('button')[2].click();");

                            }
                        });
                    }
                });

                edtxRRMsg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        StylesHandler sh = new StylesHandler();
                        if (styleSwitch != 1) {
                            styleSwitch = 1;
                            sh.stylerShow(edtxRRMsg, getActivity());
                        } else {
                            styleSwitch = 0;
                        }
                        return false;
                    }
                });

                btnRRex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editSigDialog.dismiss();
                        final String msgs = edtxRRMsg.getText().toString();
                        // Preview clicks the fourth element with class "button". The page finish
                        // then re-scrapes the signature page and this dialog opens again with the
                        // preview.
                        command = "Signature edit refresh";
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingPreview);
                                pgbDialog.show();
                                wbProfile.loadUrl("javascript:document.getElementById('vB_Editor_001_textarea').value = '" + jsEscape(msgs) + "';" +
                                        "document.getElementsByClassName('button')[3].click();");

                            }
                        });
                    }
                });
                editSigDialog.show();

            } else if (command.contains("Editing preferences...")) {
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog prefDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                prefDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                prefDialog.setContentView(inflater.inflate(R.layout.layout_profilesettings, null));
                final Spinner spnPrefMonth = prefDialog.findViewById(R.id.spnPrefMonth);
                final EditText edtxPrefDays = prefDialog.findViewById(R.id.edtxPrefDay);
                final Spinner spnPrefBD = prefDialog.findViewById(R.id.spnPrefBD);
                final EditText edtxPrefYear = prefDialog.findViewById(R.id.edtxPrefYear);
                final EditText edtxPrefSite = prefDialog.findViewById(R.id.edtxPrfWebsite);
                final EditText edtxPrefBio = prefDialog.findViewById(R.id.edtxPrefBio);
                final EditText edtxPrefCity = prefDialog.findViewById(R.id.edtxPrefCity);
                final EditText edtxPrefHobbies = prefDialog.findViewById(R.id.edtxPrefHobbies);
                final EditText edtxPrefJob = prefDialog.findViewById(R.id.edtxPrefJob);
                Button btnPrefSave = prefDialog.findViewById(R.id.btnPrefSave);
                TextView txvPrfsLbl = prefDialog.findViewById(R.id.txvPrefMainLbl);
                txvPrfsLbl.setText("Seçenekleri Düzenle");
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Both spinners take their entries from string arrays, so the indexes in fields 0
                // and 8 must match those arrays' order.
                String[] monthArr = getResources().getStringArray(R.array.months);
                ArrayAdapter<String> monthAdapter =
                        new ArrayAdapter<String>(getActivity(),
                                R.layout.layout_spinner_item,
                                monthArr);
                spnPrefMonth.setAdapter(monthAdapter);

                String[] prefArr = getResources().getStringArray(R.array.bdprefs);
                ArrayAdapter<String> prefAdapter =
                        new ArrayAdapter<String>(getActivity(),
                                R.layout.layout_spinner_item,
                                prefArr);
                spnPrefBD.setAdapter(prefAdapter);

                // Field layout: 0 month index, 1 day, 2 year, 3 website, 4 bio, 5 city, 6 hobbies,
                // 7 job, 8 birthday-visibility index. Fields 0 and 8 must be integer text;
                // anything else throws out of handle before the dialog is shown.
                spnPrefMonth.setSelection(Integer.valueOf(html.split("♦meta♦")[0].trim()));
                edtxPrefDays.setText(html.split("♦meta♦")[1].trim());
                spnPrefBD.setSelection(Integer.valueOf(html.split("♦meta♦")[8].trim()));
                edtxPrefYear.setText(html.split("♦meta♦")[2]);
                edtxPrefSite.setText(html.split("♦meta♦")[3]);
                edtxPrefBio.setText(html.split("♦meta♦")[4]);
                edtxPrefCity.setText(html.split("♦meta♦")[5]);
                edtxPrefHobbies.setText(html.split("♦meta♦")[6]);
                edtxPrefJob.setText(html.split("♦meta♦")[7]);

                btnPrefSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prefDialog.dismiss();
                                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                pgbDialog.show();
                                // Set before submitting, so the result page matches the "Edit
                                // preferences finished" branch, which reports success and reloads
                                // the profile.
                                command = "Edit preferences finished.";
                                // Writes each dialog value into the page form and then clicks the
                                // fifth "button" element. The month and visibility selects take
                                // the spinner positions directly, and the typed day is used as the
                                // day select's selectedIndex.
                                wbProfile.loadUrl("javascript:" +
                                        "document.getElementById('bd_month').selectedIndex="
                                        + String.valueOf(spnPrefMonth.getSelectedItemPosition()) + ";" +
                                        "document.getElementById('bd_day').selectedIndex='"
                                        + jsEscape(edtxPrefDays.getText().toString()) + "';" +
                                        "document.getElementsByName('year')[0].value='" + jsEscape(edtxPrefYear.getText().toString()) + "';" +
                                        "document.getElementById('tb_homepage').value='" + jsEscape(edtxPrefSite.getText().toString()) + "';" +
                                        "document.getElementsByName('userfield[field1]')[0].value='" + jsEscape(edtxPrefBio.getText().toString()) + "';" +
                                        "document.getElementsByName('userfield[field2]')[0].value='" + jsEscape(edtxPrefCity.getText().toString()) + "';" +
                                        "document.getElementsByName('userfield[field3]')[0].value='" + jsEscape(edtxPrefHobbies.getText().toString()) + "';" +
                                        "document.getElementsByName('userfield[field4]')[0].value='" + jsEscape(edtxPrefJob.getText().toString()) + "';" +
                                        "document.getElementsByName('showbirthday')[0].selectedIndex="
                                        + String.valueOf(spnPrefBD.getSelectedItemPosition()) + ";" +
                                        "document.getElementsByClassName('button')[4].click();");
                                // Closes the loading dialog after 1.2 seconds even if the page
                                // finish has not handled it yet.
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                try {
                                                    if (pgbDialog.isShowing()) {
                                                        pgbDialog.dismiss();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }, 1200);
                            }
                        });
                    }
                });

                prefDialog.show();
            } else if (command.contains("Editing pass/email...")) {
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog passEmailDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                passEmailDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                passEmailDialog.setContentView(inflater.inflate(R.layout.layout_profilesettings, null));
                ScrollView scrlPrefs = passEmailDialog.findViewById(R.id.scrlUserPreferences);
                scrlPrefs.setVisibility(View.GONE);
                ScrollView scrlMailPass = passEmailDialog.findViewById(R.id.scrlUserMailPass);
                scrlMailPass.setVisibility(View.VISIBLE);
                TextView txvPrfsLbl = passEmailDialog.findViewById(R.id.txvPrefMainLbl);
                txvPrfsLbl.setText("E-Mail & Şifre Düzenle");
                final EditText edtxPPCurrentPass = passEmailDialog.findViewById(R.id.edtxPPCurrentPass);
                final EditText edtxPPNewPass1 = passEmailDialog.findViewById(R.id.edtxPPNewPass1);
                final EditText edtxPPNewPass2 = passEmailDialog.findViewById(R.id.edtxPPNewPass2);
                final EditText edtxPPNewEmail1 = passEmailDialog.findViewById(R.id.edtxPPNewEmail1);
                final EditText edtxPPNewEmail2 = passEmailDialog.findViewById(R.id.edtxPPNewEmail2);
                Button btnPPSave = passEmailDialog.findViewById(R.id.btnPPSave);
                // Fields 0 and 1 prefill the two e-mail boxes; the password boxes start empty.
                edtxPPNewEmail1.setText(html.split("♦meta♦")[0]);
                edtxPPNewEmail2.setText(html.split("♦meta♦")[1]);
                btnPPSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The current password needs more than 2 characters. Two empty new
                                // passwords also count as matching, which allows an e-mail-only
                                // change.
                                if (edtxPPCurrentPass.getText().toString().length() > 2) {
                                    if (edtxPPNewPass1.getText().toString().equals(edtxPPNewPass2.getText().toString())) {
                                        if (edtxPPNewEmail1.getText().toString().equals(edtxPPNewEmail2.getText().toString())) {
                                            passEmailDialog.dismiss();
                                            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                            pgbDialog.show();
                                            // On the page finish this state only closes the
                                            // loading dialog; no success message is shown.
                                            command = "Editing pass/email finished.";
                                            // Fills the current password, both new passwords and
                                            // both e-mail addresses, then clicks the third
                                            // "button" element of the page.
                                            wbProfile.loadUrl("javascript:document.getElementsByName('currentpassword')[0].value='" +
                                                    jsEscape(edtxPPCurrentPass.getText().toString()) + "';document.getElementsByName('newpassword')[0].value='"
                                                    + jsEscape(edtxPPNewPass1.getText().toString()) + "';document.getElementsByName('newpasswordconfirm')[0].value='"
                                                    + jsEscape(edtxPPNewPass2.getText().toString()) + "';document.getElementsByName('email')[0].value='"
                                                    + jsEscape(edtxPPNewEmail1.getText().toString()) + "';document.getElementsByName('emailconfirm')[0].value='"
                                                    + jsEscape(edtxPPNewEmail2.getText().toString()) + "';document.getElementsByClassName('button')[2].click();");

                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            try {
                                                                if (pgbDialog.isShowing()) {
                                                                    pgbDialog.dismiss();
                                                                }
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }, 1200);
                                        } else {
                                            Toast.makeText(mContext, "Girdiğiniz E-Mailler uyuşmuyor.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "Girdiğiniz şifreler uyuşmuyor.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "Lütfen geçerli bir şifre giriniz.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                passEmailDialog.show();
            } else if (command.contains("Editing user options...")) {

                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog optionsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                optionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                optionsDialog.setContentView(inflater.inflate(R.layout.layout_profilesettings, null));
                ScrollView scrlPrefs = optionsDialog.findViewById(R.id.scrlUserPreferences);
                scrlPrefs.setVisibility(View.GONE);
                ScrollView scrlSettings = optionsDialog.findViewById(R.id.scrlUserSettings);
                scrlSettings.setVisibility(View.VISIBLE);
                TextView txvPrfsLbl = optionsDialog.findViewById(R.id.txvPrefMainLbl);
                txvPrfsLbl.setText("Ayarları Değiştir");

                final CheckBox cbxUsInfoMails = optionsDialog.findViewById(R.id.cbxUsInfoMails);
                final CheckBox cbxUsUserMails = optionsDialog.findViewById(R.id.cbxUsUserMails);
                final CheckBox cbxUsUserPmSystem = optionsDialog.findViewById(R.id.cbxUsUserPmSystem);
                final CheckBox cbxUsPmFilter = optionsDialog.findViewById(R.id.cbxUsPmFilter);
                final CheckBox cbxUsPmNotifyWithEmail = optionsDialog.findViewById(R.id.cbxUsPmNotifyWithEmail);
                final CheckBox cbxUsPmNotifyWithPopup = optionsDialog.findViewById(R.id.cbxUsPmNotifyWithPopup);
                final CheckBox cbxUsPmCopyBackup = optionsDialog.findViewById(R.id.cbxUsPmCopyBackup);
                final CheckBox cbxUsVmUse = optionsDialog.findViewById(R.id.cbxUsVmUse);
                final CheckBox cbxUsVmFilter = optionsDialog.findViewById(R.id.cbxUsVmFilter);
                Button btnUsSave = optionsDialog.findViewById(R.id.btnUsSave);
                final CheckBox cbxUsInvisible = optionsDialog.findViewById(R.id.cbxUsInvisible);
                // Fields 0 to 8 are the nine checkbox states as text. Boolean.parseBoolean turns
                // anything other than "true" (any case) into false.
                cbxUsInfoMails.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[0]));
                cbxUsUserMails.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[1]));
                cbxUsUserPmSystem.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[2]));
                cbxUsPmFilter.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[3]));
                cbxUsPmNotifyWithEmail.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[4]));
                cbxUsPmNotifyWithPopup.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[5]));
                cbxUsPmCopyBackup.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[6]));
                cbxUsVmUse.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[7]));
                cbxUsVmFilter.setChecked(Boolean.parseBoolean(html.split("♦meta♦")[8]));
                // Field 9 is HTML for the invisible-mode checkbox. It is shown only when its value
                // contains "1", and then starts checked if the page's input has the checked
                // attribute.
                try {
                    Document docm = Jsoup.parse(html.split("♦meta♦")[9]);
                    String sts = docm.getElementById("cb_invisible").val();
                    if (sts.contains("1")) {
                        cbxUsInvisible.setVisibility(View.VISIBLE);
                        isMod = true;
                        cbxUsInvisible.setChecked(docm.getElementById("cb_invisible").hasAttr("checked"));
                    }
                } catch (Exception ex) {

                }
                btnUsSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                optionsDialog.dismiss();
                                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                pgbDialog.show();
                                // On the page finish this state only closes the loading dialog.
                                command = "Options saved.";
                                // Both scripts copy the nine checkboxes and click the third
                                // "button" element; the isMod version also writes the invisible
                                // checkbox, which exists only for those accounts.
                                if (!isMod) {
                                    wbProfile.loadUrl("javascript:document.getElementById('cb_adminemail').checked="
                                            + String.valueOf(cbxUsInfoMails.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_receivefriendemailrequest').checked="
                                            + String.valueOf(cbxUsUserMails.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_receivepm').checked="
                                            + String.valueOf(cbxUsUserPmSystem.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_receivepmbuddies').checked="
                                            + String.valueOf(cbxUsPmFilter.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_emailonpm').checked="
                                            + String.valueOf(cbxUsPmNotifyWithEmail.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_pmpopup').checked="
                                            + String.valueOf(cbxUsPmNotifyWithPopup.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_pmdefaultsavecopy').checked="
                                            + String.valueOf(cbxUsPmCopyBackup.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_vm_enable').checked="
                                            + String.valueOf(cbxUsVmUse.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_vm_contactonly').checked="
                                            + String.valueOf(cbxUsVmFilter.isChecked()).toLowerCase() + ";" +
                                            "document.getElementsByClassName('button')[2].click();");
                                } else {
                                    wbProfile.loadUrl("javascript:document.getElementById('cb_adminemail').checked="
                                            + String.valueOf(cbxUsInfoMails.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_receivefriendemailrequest').checked="
                                            + String.valueOf(cbxUsUserMails.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_receivepm').checked="
                                            + String.valueOf(cbxUsUserPmSystem.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_receivepmbuddies').checked="
                                            + String.valueOf(cbxUsPmFilter.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_emailonpm').checked="
                                            + String.valueOf(cbxUsPmNotifyWithEmail.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_pmpopup').checked="
                                            + String.valueOf(cbxUsPmNotifyWithPopup.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_pmdefaultsavecopy').checked="
                                            + String.valueOf(cbxUsPmCopyBackup.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_vm_enable').checked="
                                            + String.valueOf(cbxUsVmUse.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_vm_contactonly').checked="
                                            + String.valueOf(cbxUsVmFilter.isChecked()).toLowerCase() + ";" +
                                            "document.getElementById('cb_invisible').checked="
                                            + String.valueOf(cbxUsInvisible.isChecked()).toLowerCase() + ";" +
                                            "document.getElementsByClassName('button')[2].click();");
                                }

                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                try {
                                                    if (pgbDialog.isShowing()) {
                                                        pgbDialog.dismiss();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }, 1200);
                            }
                        });


                    }
                });
                optionsDialog.show();
            } else if (command.contains("Showing conversation between...")) {
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Reuses the number-picker layout as a list dialog: the picker field and button
                // are hidden and its list shows the conversation. The page label shows CbPage.
                final Dialog convDialog = new Dialog(getActivity());
                convDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                convDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                EditText np = convDialog.findViewById(R.id.edtxSetPage);
                Button btnSetPage = convDialog.findViewById(R.id.btnSetPage);
                np.setVisibility(View.GONE);
                btnSetPage.setVisibility(View.GONE);

                ListView tmpLst = convDialog.findViewById(R.id.lstTmpPicker);
                tmpLst.setVisibility(View.VISIBLE);

                TextView txvNmPage = convDialog.findViewById(R.id.txvNmPage);
                txvNmPage.setText(String.valueOf(CbPage));
                txvNmPage.setVisibility(View.VISIBLE);
                Document document = Jsoup.parse(html);
                try {
                    final TopicPopupHandler handler = new TopicPopupHandler();
                    ArrayList imglink = new ArrayList();
                    ArrayList sender = new ArrayList();
                    ArrayList senderlink = new ArrayList();
                    ArrayList msg = new ArrayList();
                    ArrayList msgsalt = new ArrayList();
                    ArrayList time = new ArrayList();
                    ArrayList convlink = new ArrayList();
                    ArrayList editlink = new ArrayList();
                    // Parsed like the profile's message list, and a message with a missing part is
                    // skipped whole. Here the edit link must contain a literal &, and it is not
                    // unescaped.
                    Elements els = document.getElementById("message_list").getElementsByClass("floatcontainer");
                    for (int i = 0; i < els.size(); i++) {
                        try {
                            String senderLink = els.get(i).getElementsByClass("fixed_width_avatar").first().select("a").first().attr("abs:href");
                            String avatarUrl = els.get(i).getElementsByClass("fixed_width_avatar").first().select("img").first().absUrl("src");
                            String sender1 = els.get(i).getElementsByClass("username").first().html();
                            String msg1 = els.get(i).getElementsByClass("visitor_message_body").first().text();
                            String msgsalt1 = handler.EmojiMatcher(els.get(i).getElementsByClass("visitor_message_body").first().html());
                            String time1 = els.get(i).getElementsByClass("visitor_message_date").first().text().replace("- permalink", "").replace("permalik", "").trim();
                            senderlink.add(senderLink);
                            imglink.add(avatarUrl);
                            sender.add(UsernameHandle(sender1, els.get(i).getElementsByClass("username").first().text()));
                            msg.add(msg1);
                            msgsalt.add(msgsalt1);
                            time.add(time1);
                            Pattern pattern2 = Pattern.compile("http://(.+?)members/[0-9]+-with-[0-9]+.html");
                            Matcher matcher2 = pattern2.matcher(els.get(i).html());
                            String convl = "";
                            while (matcher2.find()) {
                                convl = matcher2.group();
                            }
                            convlink.add(convl);
                            Pattern pattern3 = Pattern.compile("http://(.+?)visitormessage.php\\?u=[0-9]+&do=message&vmid=[0-9]+");
                            Matcher matcher3 = pattern3.matcher(els.get(i).html());
                            String editl = "";
                            while (matcher3.find()) {
                                editl = matcher3.group();
                            }
                            editlink.add(editl);
                        } catch (Exception ex) {

                        }
                    }

                    // Replaces vms with the conversation, so VmOptionHandler positions chosen in
                    // this dialog index these messages. "" picks the adapter's non-profile layout.
                    vms = new VmsAdapter(getActivity().getApplicationContext(),
                            Arrays.copyOf(imglink.toArray(new String[0]), imglink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(sender.toArray(new String[0]), sender.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(senderlink.toArray(new String[0]), senderlink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(msg.toArray(new String[0]), msg.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(msgsalt.toArray(new String[0]), msgsalt.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(time.toArray(new String[0]), time.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(convlink.toArray(new String[0]), convlink.toArray(new String[0]).length, String[].class),
                            "",
                           Arrays.copyOf(editlink.toArray(new String[0]), editlink.toArray(new String[0]).length, String[].class));
                    tmpLst.setAdapter(vms);
                    tmpLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                final int position, long id) {
                            Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                            animation1.setDuration(500);
                            view.startAnimation(animation1);
                            String[] opts;
                            // This menu has no edit entry; the conversation link alone decides the
                            // extra option, with under 2 characters meaning none.
                            if (vms.getConvLink(position).length() < 2) {
                                opts = new String[]{"Profile Git", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                            } else {
                                opts = new String[]{"Profile Git", "Aralarında Geçen Konuşmalar", "Mesajı Göster", "Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                            builder.setTitle("Yapılacak İşlemi Seçiniz");
                            builder.setItems(opts, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    convDialog.dismiss();
                                    // The dialog is closed before acting, and "ShowToast" makes
                                    // "Mesajı Göster" use a toast because the row belongs to the
                                    // closed dialog.
                                    VmOptionHandler(opts[which], position, view, vms.getMsg(position),"ShowToast");
                                }
                            });
                            builder.show();
                        }
                    });
                    txvNmPage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            final Dialog numPickerDialog = new Dialog(getActivity());
                            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                            final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                            Button btnSetPage = numPickerDialog.findViewById(R.id.btnSetPage);
                            btnSetPage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The page picker accepts 1 to 499 and sets CbPage before
                                    // loading.
                                    if (np.getText().toString().matches("[0-9]{1,3}") && Integer.valueOf(np.getText().toString()) > 0 && Integer.valueOf(np.getText().toString()) < 500) {
                                        numPickerDialog.cancel();
                                        convDialog.dismiss();
                                        command = "Show conversation between";
                                        CbPage = Integer.valueOf(np.getText().toString());
                                        String url;
                                        // Tests for an existing "-page<N>.html" by replacing it
                                        // with a marker. If present, N is swapped; otherwise
                                        // "-page<N>" is inserted before ".html". Example:
                                        // ".../members/12-with-34.html" with page 2 becomes
                                        // ".../members/12-with-34-page2.html".
                                        if(CbLink.replaceAll("-page[0-9]+.html","RegexReplaced").contains("RegexReplaced")){
                                            url = CbLink.replaceAll("-page[0-9]+.html","-page"+np.getText().toString()+".html");
                                        }else{
                                            url = CbLink.replace(".html","-page"+np.getText().toString()+".html");
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                wbProfile.loadUrl(url);
                                            }
                                        });

                                        pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                                        pgbDialog.show();
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getActivity().getApplicationContext(), "Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                }
                            });
                            numPickerDialog.show();
                        }
                    });
                    convDialog.show();
                } catch (Exception ex) {

                }
            } else if (command.contains("Showing avatar edit page...")) {
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog optionsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                optionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                optionsDialog.setContentView(inflater.inflate(R.layout.layout_profilesettings, null));
                ScrollView scrlPrefs = optionsDialog.findViewById(R.id.scrlUserPreferences);
                scrlPrefs.setVisibility(View.GONE);
                ScrollView scrlAvatar = optionsDialog.findViewById(R.id.scrlAvatar);
                scrlAvatar.setVisibility(View.VISIBLE);
                TextView txvPrfsLbl = optionsDialog.findViewById(R.id.txvPrefMainLbl);
                txvPrfsLbl.setText("Üye Resmini Değiştir");
                ImageView currentImg = optionsDialog.findViewById(R.id.imgCurrentAvatar);
                ImageView altImg = optionsDialog.findViewById(R.id.imgAlternativeAvatar);
                final RadioButton rdbNoAvatar = optionsDialog.findViewById(R.id.rdbNoAvatar);
                final RadioButton rdbAltAvatar = optionsDialog.findViewById(R.id.rdbAlternativeAvatar);
                final EditText edtxAvatar = optionsDialog.findViewById(R.id.edtxAvatar);
                Button btnSelectAvatar = optionsDialog.findViewById(R.id.btnSelectAvatar);
                Button btnSaveAvatar = optionsDialog.findViewById(R.id.btnAvatarDone);
                // Field 0 is the current avatar URL and field 1 the alternative one; each is
                // downloaded by its own GetImageFromNet task.
                GetImageFromNet ggif = new GetImageFromNet(html.split("♦meta♦")[0], currentImg);
                ggif.execute();
                GetImageFromNet ga = new GetImageFromNet(html.split("♦meta♦")[1], altImg);
                ga.execute();

                btnSelectAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clicks the page's own upload control, so any file selection
                                // happens in the WebView page rather than in this dialog.
                                wbProfile.loadUrl("javascript:document.getElementsByName('upload')[0].click();");
                            }
                        });
                    }
                });

                btnSaveAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsDialog.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the no-avatar and alternative radio inputs from the dialog,
                                // fills the avatar URL, and clicks the third "button" element.
                                wbProfile.loadUrl("javascript:document.getElementsByName('avatarid')[0].checked="+ String.valueOf(rdbNoAvatar.isChecked()).toLowerCase()+";" +
                                "document.getElementsByName('avatarid')[1].checked="+ String.valueOf(rdbAltAvatar.isChecked()).toLowerCase()+";" +
                                "document.getElementsByName('avatarurl')[0].value='" + jsEscape(edtxAvatar.getText().toString()) + "';" +
                                "document.getElementsByClassName('button')[2].click();");
                                // The command is changed in the same UI-thread run as the injected
                                // click, before the resulting page finishes, which then shows the
                                // saved message.
                                command = "Avatar edit finished";
                            }
                        });
                    }
                });
                optionsDialog.show();
            } else if (command.contains("Showing buddylist...")) {
                try {
                    if (pgbDialog.isShowing()) {
                        pgbDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog optionsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                optionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                optionsDialog.setContentView(inflater.inflate(R.layout.layout_profilesettings, null));
                ScrollView scrlPrefs = optionsDialog.findViewById(R.id.scrlUserPreferences);
                scrlPrefs.setVisibility(View.GONE);
                ScrollView scrlReqs = optionsDialog.findViewById(R.id.scrlReqs);
                scrlReqs.setVisibility(View.VISIBLE);
                TextView txvPrfsLbl = optionsDialog.findViewById(R.id.txvPrefMainLbl);
                txvPrfsLbl.setText("Görüşülenler & Arkadaşlar");
                final ListView lstReqs = optionsDialog.findViewById(R.id.lstReqs);
                final RadioButton rdbAccept = optionsDialog.findViewById(R.id.rdbAcceptReqs);
                final RadioButton rdbReject = optionsDialog.findViewById(R.id.rdbRejectReqs);
                Button btnReqDone = optionsDialog.findViewById(R.id.btnReqsDone);
                // A new selection list per dialog, so ids from a previous visit are not submitted
                // again.
                tmpArrayList = new ArrayList();

                try {
                    Document document = Jsoup.parse(html);
                    // Each .username element inside the incoming-requests form is one request; its
                    // first input's value is the request id.
                    Elements elements = document.getElementById("incomingreqs_change_form").getElementsByClass("username");
                    ArrayList imglink = new ArrayList();
                    ArrayList username = new ArrayList();
                    ArrayList ids = new ArrayList();
                    ArrayList userlink = new ArrayList();
                    for (int i = 0; i < elements.size(); i++) {
                        try {
                            String id = elements.get(i).getElementsByTag("input").get(0).val();
                            String imagelink = "";
                            Pattern pattern1 = Pattern.compile("<img src=\"(.+?)\"");
                            Matcher match1 = pattern1.matcher(elements.get(i).html());
                            while (match1.find()) {
                                // The last img src is kept; a src without the forum host is made
                                // absolute by prefixing the site root. The profile link below is
                                // handled the same way.
                                if (!match1.group().contains("evbetec.org")) {
                                    imagelink = "https://www.evbetec.org/" + match1.group().replace("<img src=", "").replace("\"", "");
                                } else {
                                    imagelink = match1.group().replace("<img src=", "").replace("\"", "");
                                }
                            }
                            String usr = elements.get(i).getElementsByTag("a").last().text();
                            // The element id of the page's checkbox for this request, later
                            // checked by the submit script.
                            String cbxid = "incomingreqs_usercheck_" + id;
                            String usrlink = "";
                            Pattern pattern2 = Pattern.compile("<a href=\"(.+?)html");
                            Matcher match2 = pattern2.matcher(elements.get(i).html());
                            while (match2.find()) {
                                if (!match2.group().contains("evbetec.org")) {
                                    usrlink = "https://www.evbetec.org/" + match2.group().replace("<a href=", "").replace("\"", "");
                                } else {
                                    usrlink = match2.group().replace("<a href=", "").replace("\"", "");
                                }
                            }
                            imglink.add(imagelink);
                            username.add(usr);
                            ids.add(cbxid);
                            userlink.add(usrlink);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    req = new ReqAdapter(getActivity().getApplicationContext(),
                            Arrays.copyOf(imglink.toArray(new String[0]), imglink.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(username.toArray(new String[0]), username.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(ids.toArray(new String[0]), ids.toArray(new String[0]).length, String[].class),
                            Arrays.copyOf(userlink.toArray(new String[0]), userlink.toArray(new String[0]).length, String[].class));
                    lstReqs.setAdapter(req);
                    lstReqs.setItemsCanFocus(true);

                    lstReqs.setItemsCanFocus(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                lstReqs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        CheckBox cbx = view.findViewById(R.id.cbxReq);
                        if (cbx.isChecked()) {
                            cbx.setChecked(false);
                            // Each tap toggles both the row's checkbox and the id's presence in
                            // tmpArrayList; remove works by equality, so one entry is removed per
                            // untick.
                            tmpArrayList.remove(req.getId(position));
                        } else {
                            cbx.setChecked(true);
                            tmpArrayList.add(req.getId(position));
                        }

                    }
                });

                lstReqs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            // A long press opens the requester's profile and closes the dialog.
                            final String url = req.getUserLink(position);
                            optionsDialog.dismiss();
                            showProfile(url);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        return false;
                    }
                });

                btnReqDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Selects accept or reject on the page. If neither radio is checked,
                            // the page's own default action is submitted.
                            if (rdbAccept.isChecked()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wbProfile.loadUrl("javascript:document.getElementById('incomingaction_accept').checked=true;");
                                    }
                                });

                            } else if (rdbReject.isChecked()) {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        wbProfile.loadUrl("javascript:document.getElementById('incomingaction_reject').checked=true;");
                                    }
                                });

                            }
                            // One statement per selected request; the scripts are queued in order,
                            // so the action radio is set before the checkboxes and the submit
                            // click.
                            String checkCommands = "";
                            for (int i = 0; i < tmpArrayList.size(); i++) {
                                checkCommands += "document.getElementById('" + tmpArrayList.get(i).toString() + "').checked=true;";
                            }

                            final String commands = checkCommands;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wbProfile.loadUrl("javascript:" + commands + "document.getElementById('incoming_submit').click();");

                                }
                            });

                            optionsDialog.dismiss();

                            // The saved message appears after 600 ms without waiting for the page
                            // result.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            Toast.makeText(mContext, "Değişiklikler kaydedildi.", Toast.LENGTH_SHORT).show();
                                        }
                                    }, 600);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                optionsDialog.show();
            } else if (command.contains("Showing edit vm page...")) {

                // The closing of the loading dialog is posted to the UI thread; the edit dialog
                // itself is built right here.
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
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final Dialog editMsgDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                editMsgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                editMsgDialog.setContentView(inflater.inflate(R.layout.layout_reply, null));
                ScrollView scrlRumsg = editMsgDialog.findViewById(R.id.scrlRumsg);
                TextView txvRUserMsg = editMsgDialog.findViewById(R.id.txvRUserMsg);
                txvRUserMsg.setText("");
                scrlRumsg.setVisibility(View.GONE);
                TextView txvRUserToReply = editMsgDialog.findViewById(R.id.txvRUserToReply);
                txvRUserToReply.setText("Mesaj Düzenle");
                final EditText edtxRRMsgTitle = editMsgDialog.findViewById(R.id.edtxRRMsgTitle);
                edtxRRMsgTitle.setVisibility(View.GONE);
                final EditText edtxRRMsg = editMsgDialog.findViewById(R.id.edtxRRMsg);
                Button btnRReplyMsg = editMsgDialog.findViewById(R.id.btnRReplyMsg);
                final EditText edtxRRMsgReason = editMsgDialog.findViewById(R.id.edtxRRMsgReason);
                edtxRRMsgReason.setVisibility(View.VISIBLE);
                // Field 0 is the edit reason and field 1 the message text. The editor height is
                // set to 600 pixels and the save button is moved under it.
                edtxRRMsgReason.setText(html.split("♦meta♦")[0]);
                edtxRRMsg.setText(html.split("♦meta♦")[1]);
                edtxRRMsg.getLayoutParams().height = 600;
                RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llparams.setMargins(16, 10, 16, 10);
                llparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                llparams.addRule(RelativeLayout.BELOW, R.id.edtxRRMsg);
                btnRReplyMsg.setLayoutParams(llparams);
                Button btnRRex = editMsgDialog.findViewById(R.id.btnRReplyMsgExtra);
                btnRRex.setVisibility(View.GONE);
                Button btnRRex2 = editMsgDialog.findViewById(R.id.btnRReplyMsgExtra2);
                btnRRex2.setVisibility(View.GONE);
                ImageView imgIco = editMsgDialog.findViewById(R.id.imgNewTopicIco);
                imgIco.setVisibility(View.GONE);
                Button btnDelMsg = editMsgDialog.findViewById(R.id.btnRReplyMsgDelete);
                btnDelMsg.setVisibility(View.VISIBLE);

                edtxRRMsg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        StylesHandler sh = new StylesHandler();
                        if (styleSwitch != 1) {
                            styleSwitch = 1;
                            sh.stylerShow(edtxRRMsg, getActivity());
                        } else {
                            styleSwitch = 0;
                        }
                        return false;
                    }
                });

                btnRReplyMsg.setText("Kaydet");
                btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = edtxRRMsgTitle.getText().toString();
                        final String msg = edtxRRMsg.getText().toString();
                        final String reason = edtxRRMsgReason.getText().toString();
                        // The edited text needs more than 5 characters. On save, the text and
                        // reason are written into the page and its save button is clicked, and "Vm
                        // edit finished" then reports success and reloads the profile.
                        if (msg.length() > 5) {
                            editMsgDialog.dismiss();
                            command = "Vm edit finished";
                            pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingSave);
                            pgbDialog.show();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wbProfile.loadUrl("javascript:document.getElementById('vB_Editor_001_textarea').value='" + jsEscape(msg) + "';" +
                                            "document.getElementsByName('reason')[0].value='" + jsEscape(reason) + "';document.getElementById('vB_Editor_001_save').click();");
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
                        // Delete closes the editor and asks for confirmation; the answer is
                        // handled by dialogClickListener.
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                                .setMessage("Silmek istediğinizden emin misiniz?")
                                .setPositiveButton("Evet", dialogClickListener)
                                .setNegativeButton("Hayır", dialogClickListener).show();
                    }
                });
                editMsgDialog.show();
            }
        }
    }

    /**
     * Confirmation handler for deleting a visitor message. Only the positive button acts.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Selects the page's soft-delete radio and clicks the third "button" element;
                    // the result goes through "Vm edit finished", which reloads the profile.
                    command = "Vm edit finished";
                    pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoading);
                    pgbDialog.show();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wbProfile.loadUrl("javascript:document.getElementById('rb_del_soft').checked=true;document.getElementsByClassName('button')[2].click();");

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
     * Opens another member in a new ProfileFragment that replaces the drawer content and can be
     * undone with Back. "nobody" makes the new fragment hide the own-account settings.
     */
    private void showProfile(String link) {
        Fragment nextFrag = ProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("data", link);
        bundle.putString("who", "nobody");
        nextFrag.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }

    /**
     * Opens a topic list for the given forum URL in ForumFragment, passed under "url".
     */
    private void showTopics(String link) {
        Fragment nextFrag = ForumFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("url", link);
        nextFrag.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }

    /**
     * Opens a topic in ForumFragment, passed under "topicurl" as "link♦meta♦item" by
     * MsgsOptionHandler.
     */
    private void showTpc(String link) {
        Fragment nextFrag = ForumFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("topicurl", link);
        nextFrag.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }

    /**
     * Puts the text on the clipboard as plain text and confirms with a short toast; a detached
     * fragment only prints the error.
     */
    private void copyToClipBoard(String message) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("THT Mobil", message);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity().getApplicationContext(), "Kopyalandı.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hands the link to any app that can view it. Errors, such as no app being able to handle the
     * URI, are printed rather than shown.
     */
    private void openInBrowser(String link) {
        try {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String jsEscape(String text) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again.
        // Example: It's becomes It\'s. A percent sign becomes %25, so percent-decoding of the
        // javascript: URL gives back a literal percent sign.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    /**
     * Forwards a URI to the attached listener; nothing happens while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * Callback contract for a host that wants to receive the URIs sent by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }

}
