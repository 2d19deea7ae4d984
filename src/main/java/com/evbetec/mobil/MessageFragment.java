/*
 * Shows a paged private-message inbox from a forum by driving a WebView. Scripts are injected into
 * the loaded pages, and their output comes back through a JavaScript bridge. The string field
 * command is the shared state: LoadMsgBox sets it, onPageFinished advances it and injects the
 * matching script, and WebAppInterface.handle parses the returned source according to its value.
 * Parsed rows fill a ListView. Tapping a row loads that message's page and opens a full-screen
 * conversation dialog, where a reply is written into the page's quick-reply form by FillMsg before
 * the inbox reloads. Paging buttons, a page picker and pull-to-refresh all reload through
 * LoadMsgBox.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ProgressBar pgbPm;
    private AlertDialog pgbDialog;

    private ListView lstMsg;
    private WebView wbPm;
    /**
     * Step marker shared by the WebViewClient, FillMsg and the bridge; each reader matches it with
     * contains, so the exact phrases set elsewhere in this class must stay in sync.
     */
    private String command = "", pageSource = "";
    /**
     * Inbox page currently requested, starting at 1; it goes into the page query parameter in
     * LoadMsgBox.
     */
    private int sayfaNum = 1;
    private Button btnGeri, btnIleri;
    private TextView txvSayfa;
    private String sender = "", title = "", hour = "", date = "";
    private int msgindex = 0;
    private ConversationAdapter Cadapter;
    private MessageListAdapter MLadapater;
    /**
     * False while a page is loading and set true once handle has parsed the inbox; the page-number
     * picker only opens when it is true.
     */
    private Boolean isLoaded = false;
    /**
     * Message page URLs indexed like the rows of lstMsg, so row i loads pmids[i].
     */
    private String[] pmids;
    /**
     * Profile URLs collected from the inbox source, cleared on every LoadMsgBox and read by the
     * position of the tapped row.
     */
    private ArrayList<String> userLinks;
    private SwipeRefreshLayout swp;
    /**
     * Row position of the message last opened; used to pick the sender's profile link from
     * userLinks.
     */
    private int lstPos = 0;
    /**
     * Toggle for the reply box: 0 means the style toolbar shows on the next touch, 1 means the
     * next touch only resets it.
     */
    private int styleSwitch = 0;
    private String fulldate;


    public MessageFragment() {

    }

    /**
     * Binds every view field from the inflated layout; onCreateView calls it before any field is
     * used.
     */
    private void init(View root) {
        pgbPm = root.findViewById(R.id.pgbPm);
        wbPm = root.findViewById(R.id.wvPm);
        lstMsg = root.findViewById(R.id.lstMsg);
        btnGeri = root.findViewById(R.id.btnOnceki);
        btnIleri = root.findViewById(R.id.btnSonraki);
        txvSayfa = root.findViewById(R.id.txvSayfaNum);
        swp = root.findViewById(R.id.swiperefreshMsg);
    }

    /**
     * Both factories return a fresh instance with no arguments; param1 and param2 are not stored.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        return new MessageFragment();
    }

    public static MessageFragment getInstance() {
        return new MessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wiring order matters: views are bound and userLinks is created before LoadMsgBox runs,
        // since LoadMsgBox clears userLinks and touches the bound views.
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        init(view);
        userLinks = new ArrayList<String>();
        final JSHandler scripts = new JSHandler();
        wbPm.getSettings().setJavaScriptEnabled(true);
        wbPm.getSettings().setDomStorageEnabled(true);
        // Exposes WebAppInterface to page scripts as the global object android, which is how
        // parsed page source reaches handle.
        wbPm.addJavascriptInterface(new WebAppInterface(getActivity().getApplicationContext()), "android");
        // The first page load starts here, before the WebViewClient is attached. Its finish event
        // can only reach the client if the load completes after setWebViewClient has run.
        LoadMsgBox();
        wbPm.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Advances the step machine on each finished load. An inbox page gets the
                // list-extraction script, and a message page gets the single-message script. After
                // a reply submit, the inbox reloads with a 500 ms delay.
                if (command.contains("Redirect to messagebox")) {
                    command = "Fetching private messages...";
                    wbPm.loadUrl(scripts.fetchPMAll());
                } else if (command.contains("Load PM page")) {
                    command = "Showing PM in popup...";
                    wbPm.loadUrl(scripts.fetchPM());
                } else if (command.contains("Sending message")) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LoadMsgBox();
                        }
                    }, 500);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error code and description as a long toast; the command step
                // is left unchanged, so no further script is injected.
                Toast.makeText((getActivity().getApplicationContext()), "Hata kodu: " + String.valueOf(errorCode) + "\nAçıklama: " + description, Toast.LENGTH_LONG).show();

            }
        });

        wbPm.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Any console output from the page closes the loading dialog. Before the first row
                // tap pgbDialog is still null, and the catch absorbs the resulting exception.
                try {
                    if (pgbDialog.isShowing())
                        pgbDialog.dismiss();
                } catch (Exception ex) {
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        lstMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Fades the tapped row back in from 30% opacity over 500 ms, and swaps a
                // new-message icon (tag containing "new") for the default one.
                Animation alpha = new AlphaAnimation(0.3f, 1.0f);
                alpha.setDuration(500);
                view.startAnimation(alpha);
                ImageView tmpImg = view.findViewById(R.id.imgMsg);
                if (tmpImg.getTag().toString().contains("new")) {
                    tmpImg.setImageResource(R.drawable.msg_def1);
                }
                // Header values for the conversation dialog are captured now because handle reads
                // these fields later, when the message page has been parsed.
                sender = MLadapater.getSender(i);
                title = MLadapater.getMsgTitle(i);
                date = MLadapater.getDay(i);
                hour = MLadapater.getHour(i);
                fulldate = MLadapater.getTime(i);
                lstPos = i;
                command = "Load PM page";
                // Setting command before the load lets onPageFinished recognise the message page
                // and inject the single-message script. The spinner dialog stays up until a
                // console message or handle dismisses it.
                wbPm.loadUrl(pmids[i]);
                msgindex = i;
                pgbDialog = new SpotsDialog(getActivity(), R.style.AppPgbLoadingMsg);
                pgbDialog.show();
            }
        });

        lstMsg.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the list sits at its very top. For example,
                // firstVisibleItem 0 with the first child's top at -12 means partly scrolled, so
                // swiping stays off.
                int currentPosition = 0;
                if (lstMsg != null && lstMsg.getChildCount() != 0)
                    currentPosition = lstMsg.getChildAt(0).getTop();
                swp.setEnabled((firstVisibleItem == 0 && currentPosition >= 0));
            }
        });

        btnGeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 has no previous page. Both buttons are disabled until LoadMsgBox
                // re-enables them, so repeated taps cannot queue overlapping loads.
                if (sayfaNum > 1) {
                    btnGeri.setEnabled(false);
                    btnIleri.setEnabled(false);
                    sayfaNum--;
                    LoadMsgBox();
                }
            }
        });

        btnIleri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is checked here; the page number simply grows by one.
                btnGeri.setEnabled(false);
                btnIleri.setEnabled(false);
                sayfaNum++;
                LoadMsgBox();
            }
        });

        // sayfa numarasını değiştir
        txvSayfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker only opens after the current page has been parsed, so a page change
                // cannot start while handle is still working.
                if (isLoaded) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final Dialog numPickerDialog = new Dialog(getActivity());
                    numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                    final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
                    Button numSet = numPickerDialog.findViewById(R.id.btnSetPage);

                    numSet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int page;
                            try {
                                // Non-numeric input such as "abc" becomes 0 and is rejected by the
                                // range check below.
                                page = Integer.parseInt(np.getText().toString());
                            } catch (NumberFormatException ex) {
                                page = 0;
                            }
                            // Accepts pages 1 through 249. For example, 250 or 0 shows the toast
                            // and leaves the dialog open.
                            if (page > 0 && page < 250) {
                                numPickerDialog.cancel();
                                btnGeri.setEnabled(false);
                                btnIleri.setEnabled(false);
                                sayfaNum = page;
                                LoadMsgBox();
                            } else
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText((getActivity().getApplicationContext()), "Lütfen geçerli bir sayfa numarası giriniz.", Toast.LENGTH_LONG).show();
                                    }
                                });
                        }
                    });
                    numPickerDialog.show();
                }
            }
        });
        // SwipeRefresh effect
        swp.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is shown for one second, then hidden, and the current page reloads.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swp.setRefreshing(false);
                        LoadMsgBox();
                    }
                }, 1000);
            }
        });

        return view;
    }

    /**
     * Resets the list state and shows the progress bar while hiding the list. It then requests the
     * inbox page for sayfaNum with 20 messages per page, sorted by date.
     */
    public void LoadMsgBox() {
        userLinks.clear();
        isLoaded = false;
        pgbPm.setVisibility(View.VISIBLE);
        lstMsg.setVisibility(View.GONE);
        wbPm.loadUrl("https://www.evbetec.org/private.php?folderid=0&pp=20&sort=date&page=" + String.valueOf(sayfaNum));
        // Assigned after loadUrl, which is fine because loadUrl returns before the page finishes.
        // onPageFinished therefore always sees this value.
        command = "Redirect to messagebox";
        txvSayfa.setText(String.valueOf(sayfaNum) + ".sayfa yükleniyor...");
        // Both buttons are re-enabled, then the previous-page button is turned off again on page
        // 1.
        btnGeri.setEnabled(true);
        btnIleri.setEnabled(true);
        if (sayfaNum == 1)
            btnGeri.setEnabled(false);
        else
            btnGeri.setEnabled(true);
    }

    /**
     * Handles the two actions offered for a conversation entry. Copy puts the entry text on the
     * clipboard. The links option scans msg, the whole message page source, and not only the
     * tapped entry.
     */
    private void MsgOptionsHandler(String option, Dialog dialog, String item, String msg) {
        if (option.contains("Mesajı Kopyala")) {
            copyToClipBoard(item);
        } else if (option.contains("Mesajdaki Linkleri Göster")) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog numPickerDialog = new Dialog(getActivity());
            numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
            final EditText np = numPickerDialog.findViewById(R.id.edtxSetPage);
            // Reuses the page-picker layout as a link list by hiding its input and button and
            // showing its list view instead.
            np.setVisibility(View.GONE);
            Button numSet = numPickerDialog.findViewById(R.id.btnSetPage);
            numSet.setVisibility(View.GONE);
            final ListView tmpLst = numPickerDialog.findViewById(R.id.lstTmpPicker);
            tmpLst.setVisibility(View.VISIBLE);
            ArrayList tmpArr = new ArrayList<String>();
            JSHandler scripts = new JSHandler();

            // The link pattern comes from JSHandler. Each match is cleaned by removing double
            // quotes and script fragments, repairing image extensions and replacing "<a href" with
            // a dot.
            Pattern pat = Pattern.compile(scripts.getLinkRegex());
            Matcher matcher = pat.matcher(msg);
            String links = "";
            while (matcher.find()) {
                String link = matcher.group().replaceAll("\"", "").replace("p','500');", "").replace(".pngp", ".png").replace(".jpgp", ".jpg").replace("<a href", ".");
                // A match is skipped when its text already occurs anywhere in the concatenation of
                // earlier kept links. Exact duplicates and substrings of earlier links are both
                // left out.
                if (!links.contains(link)) {
                    tmpArr.add(link);
                    links += link;
                }
            }
            // Overrides getView only to draw each row's text in white.
            ArrayAdapter<String> urlsAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, tmpArr) {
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
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    // Each link offers copy or open; the tapped row's text is passed on to
                    // LinkOptionHandler.
                    final String[] options = {"Kopyala", "Linki Aç"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle("Yapılacak İşlemi Seçiniz");
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int ix) {
                            LinkOptionHandler(options[ix], tmpLst.getItemAtPosition(i).toString());
                        }
                    });
                    builder.show();
                }
            });
            numPickerDialog.show();
        }
    }

    private void showProfile(String url) {
        // Replaces the whole drawer layout with ProfileFragment, passing the profile URL under
        // "data". Adding to the back stack lets Back return here.
        ProfileFragment nextFrag = ProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("data", url);
        bundle.putString("who", "nobody");
        nextFrag.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }

    /**
     * Copies data as plain text and shows a short toast. Any failure, such as a detached fragment
     * with no activity, is printed and otherwise ignored.
     */
    private void copyToClipBoard(String data) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Forum App", data);
            clipboard.setPrimaryClip(clip);
            Toast.makeText((getActivity().getApplicationContext()), "Kopyalandı.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Option labels are matched with contains. The copy label is tested first, so an option
     * containing both texts would copy.
     */
    private void LinkOptionHandler(String option, String item) {
        if (option.contains("Kopyala")) {
            copyToClipBoard(item);
        } else if (option.contains("Linki Aç")) {
            openInBrowser(item);
        }
    }

    /**
     * Opens the link with ACTION_VIEW. If no app can handle it, startActivity throws and the
     * exception is only printed.
     */
    private void openInBrowser(String item) {
        try {
            Uri uri = Uri.parse(item);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the URI to the host listener when one is set. Nothing in this class assigns
     * mListener, so the call does nothing unless it is set elsewhere.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Setting command to the sending step makes the page load that follows the submit trigger an
     * inbox reload.
     */
    public void FillMsg(final String msgs) {
        command = "Sending message";
        // escape the text so it stays inside the JavaScript string literal
        final String escaped = msgs.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fills the quick-reply textarea and clicks the submit element twice, run on the
                // UI thread because WebView calls must happen there.
                wbPm.loadUrl("javascript:document.getElementById('vB_Editor_QR_textarea').value = '" + escaped + "';document.getElementById('qr_submit').click();document.getElementById('qr_submit').click();");
            }
        });
    }

//-----------------------------------------------JAVASCRIPT HANDLER----------------------------------------------------------------------//

    public class WebAppInterface {
        /**
         * Application context from onCreateView, used for toasts and passed to JSHandler parsing.
         */
        Context mContext;
        final JSHandler scripts = new JSHandler();

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called by page scripts through the android bridge. Bridge calls arrive off the UI
         * thread, so view updates are posted with runOnUiThread. The source string is interpreted
         * according to the current command step.
         */
        @JavascriptInterface
        public void handle(final String source) {
            // The inbox source is split on a marker into three parts. Part 0 gives message URLs,
            // part 1 the row texts and part 2 read states and profile links. Fewer than three
            // parts throws an index exception.
            if (command.contains("Fetching private messages...")) {
                // getPms returns five parallel lists in this order: title, sender, time, hour and
                // day. Each is converted to a String array for MessageListAdapter.
                pmids = scripts.getPmIds(source.split("♦meta♦")[0]);
                ArrayList arraylist = scripts.getPms(source.split("♦meta♦")[1], mContext);
                final ArrayList mesajBasligi = (ArrayList) arraylist.get(0);
                final ArrayList gonderen = (ArrayList) arraylist.get(1);
                final ArrayList zaman = (ArrayList) arraylist.get(2);
                final ArrayList saat = (ArrayList) arraylist.get(3);
                final ArrayList gun = (ArrayList) arraylist.get(4);
                final ArrayList okunduDurum = scripts.getReadState(source.split("♦meta♦")[2]);
                MLadapater = new MessageListAdapter(getActivity(), Arrays.copyOf(mesajBasligi.toArray(new String[0]), mesajBasligi.toArray(new String[0]).length, String[].class), Arrays.copyOf(gonderen.toArray(new String[0]), gonderen.toArray(new String[0]).length, String[].class), Arrays.copyOf(zaman.toArray(new String[0]), zaman.toArray(new String[0]).length, String[].class), Arrays.copyOf(saat.toArray(new String[0]), saat.toArray(new String[0]).length, String[].class), Arrays.copyOf(gun.toArray(new String[0]), gun.toArray(new String[0]).length, String[].class), Arrays.copyOf(okunduDurum.toArray(new String[0]), okunduDurum.toArray(new String[0]).length, String[].class));

                String lsrc = source.split("♦meta♦")[2];
                // Profile links are taken from window.location assignments to members pages and
                // made absolute by prefixing the site root, in the order they appear.
                Pattern pattern = Pattern.compile("window.location='members/(.+?).html");
                Matcher matcher = pattern.matcher(lsrc);
                while (matcher.find()) {
                    if (matcher.group().length() > 1)
                        userLinks.add("https://www.evbetec.org/" + matcher.group().replace("window.location='", ""));
                }


                // The adapter is already built on this bridge thread; only attaching it and
                // switching visibility are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pgbPm.setVisibility(View.GONE);
                        txvSayfa.setText(String.valueOf(sayfaNum));
                        lstMsg.setVisibility(View.VISIBLE);
                        lstMsg.setAdapter(MLadapater);
                    }
                });
                // Set after posting the UI work, so the picker may open just before the list is
                // actually shown.
                isLoaded = true;
            } else if (command.contains("Showing PM in popup...")) {
                // Closes the loading spinner started by the row tap; a missing or detached dialog
                // is printed and ignored.
                try {
                    if (pgbDialog.isShowing())
                        pgbDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Full-screen conversation dialog whose header shows the sender, title and dates
                // captured when the row was tapped.
                final Dialog msgDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                msgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                msgDialog.setContentView(inflater.inflate(R.layout.layout_conversation, null));

                final ListView lstConv = msgDialog.findViewById(R.id.lstConv);
                TextView txvSnd = msgDialog.findViewById(R.id.txvMsgSnd);
                txvSnd.setText(" " + sender);
                TextView txvTtl = msgDialog.findViewById(R.id.txvMsgTtl);
                txvTtl.setText(" " + title);
                TextView txvDt = msgDialog.findViewById(R.id.txvMsgDt);
                txvDt.setText(fulldate + " ");
                TextView txvHr = msgDialog.findViewById(R.id.txvMsgHr);
                txvHr.setText(date + " " + hour + " ");

                final EditText edtxMsg = msgDialog.findViewById(R.id.edtxMsg);
                // A long-press listener returning false leaves the default long-press behaviour in
                // place.
                edtxMsg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
                edtxMsg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The style toolbar appears on every other touch: the first touch switches
                        // to 1 and shows it, the next resets to 0, and the third shows it again.
                        StylesHandler sh = new StylesHandler ();
                        if (styleSwitch != 1) {
                            styleSwitch = 1;
                            sh.stylerShow(edtxMsg, getActivity());
                        }
                        else
                            styleSwitch = 0;
                        return false;
                    }
                });

                // The initial conversation is built from the page source with an empty reply text.
                Cadapter = new ConversationAdapter(getActivity(), scripts.getConv(source, sender, getActivity().getTitle().toString(), "", mContext), sender);
                lstConv.setAdapter(Cadapter);

                lstConv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        final String[] options = {"Mesajı Kopyala", "Mesajdaki Linkleri Göster"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Yapılacak İşlemi Seçiniz");
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int ix) {
                                MsgOptionsHandler(options[ix], msgDialog, ((TextView) view.findViewById(R.id.txvConvMsg)).getText().toString(), source);
                            }
                        });
                        builder.show();
                    }
                });

                ImageButton btnSend = msgDialog.findViewById(R.id.btnSendMsg);
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation alpha = new AlphaAnimation(0.3f, 1.0f);
                        alpha.setDuration(500);
                        view.startAnimation(alpha);
                        // Requires at least two characters. A single character shows the toast
                        // instead, and nothing is sent.
                        if (edtxMsg.getText().toString().length() > 1) {
                            lstConv.setAdapter(null);
                            // Rebuilds the conversation with the typed reply passed to getConv, so
                            // it shows in the list before the page submit finishes.
                            Cadapter = new ConversationAdapter(getActivity(), scripts.getConv(source, sender, getActivity().getTitle().toString(), edtxMsg.getText().toString(), mContext), sender);
                            lstConv.setAdapter(Cadapter);
                            String signature = scripts.getAPPSig();
                            // The text written into the reply form is the page source, then the
                            // typed reply, then the app signature. The box is then cleared, and
                            // the dialog closes after 500 ms.
                            FillMsg(source + edtxMsg.getText().toString() + signature);
                            edtxMsg.setText("");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    msgDialog.dismiss();
                                }
                            }, 500);
                        } else
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "Lütfen geçerli bir mesaj giriniz.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                    }
                });

                // Same sender view as txvSnd. Tapping it closes the dialog and opens the profile
                // stored at the tapped row's position in userLinks.
                TextView txvUSnd = msgDialog.findViewById(R.id.txvMsgSnd);
                txvUSnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        msgDialog.dismiss();
                        showProfile(userLinks.get(lstPos));
                    }
                });
                msgDialog.show();
            }
        }
    }

    /**
     * Callback a host can implement to receive a URI from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
