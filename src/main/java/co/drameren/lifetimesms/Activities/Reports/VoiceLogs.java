/*
 * Shows a paged list of voice logs fetched from the server, filtered by sender, date range,
 * recipient, message ID, account type and status. onCreate sets default filters and calls search,
 * which shows a progress dialog, replaces the list with the first page and installs a scroll
 * listener. Scrolling to the end calls loadNextPage with the stored skip offset and appends the
 * results. The filter dialog opened from the floating button returns a FiltersModel through
 * onResult, which overwrites the filter fields and runs search again. The filter strings, skip,
 * loading, list, adapter and layout manager are shared by all these callbacks.
 */
package co.drameren.lifetimesms.Activities.Reports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Adapters.AdapterVoiceLogs;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.MyFabFragment;
import co.drameren.lifetimesms.Models.FiltersModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.VoiceLogsModels.Log;
import co.drameren.lifetimesms.Models.VoiceLogsModels.VoiceLogsResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that also receives the filter dialog's result and animation events through the
 * library's callback interfaces.
 */
public class VoiceLogs extends BaseActivity implements
        AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener {
    public static final String TAG = "SMSLogs";
    FloatingActionButton fab;
    MyFabFragment dialogFrag;
    RecyclerView rvSmsLogs;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    /**
     * Rows handed to the adapter. search and loadMore replace it with the response's logs, while
     * loadNextPage appends to it.
     */
    ArrayList<Log> list;
    LinearLayoutManager manager;
    AdapterVoiceLogs adapterVoiceLogs;
    ProgressDialog pd;
    /**
     * Paging offset from the last successful search or loadNextPage response. The scroll listener
     * sends it as the term argument of the next request. loadMore does not change it.
     */
    int skip = 0;
    String term = "";
    ImageView ivBack;
    public long mLastClickTime = 0;
    /**
     * Scratch values written by the scroll listener on each downward scroll to test whether the
     * last row is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True while a scroll to the end may start the next page request; it is cleared before that
     * request and set again on success or when a new search succeeds.
     */
    boolean loading = true;
    /**
     * Filter values sent with every request. onCreate sets their defaults and onResult overwrites
     * them all from the dialog's model.
     */
    String sender = "", date = "", recepient = "", messageID = "", account_type = "", status = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_logs);
        getSupportActionBar().hide();
        list = new ArrayList<>();
        init();
        clickListeners();
        /**
         * Set Defaults
         */
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        android.util.Log.e("currentDate", "" + Calendar.getInstance().get(Calendar.YEAR) + ", " + Calendar.getInstance().get(Calendar.MONTH) + ", " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // c now points three months back, while currentDate keeps the moment read before the
        // shift.
        c.add(Calendar.MONTH, -3);
        android.util.Log.e("threeMonthsAgoDate", "" + Calendar.getInstance().get(Calendar.YEAR) + ", " + Calendar.getInstance().get(Calendar.MONTH) + ", " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Date threeMonthsAgoDate = c.getTime();
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");

        // currentDate_String holds the earlier date and threeMonthsAgoDate_String holds today, so
        // the range below reads earliest first in the form yyyy-MM-dd - yyyy-MM-dd.
        String currentDate_String = formattedDate.format(threeMonthsAgoDate);
        String threeMonthsAgoDate_String = formattedDate.format(currentDate);

        sender = "";
        date = currentDate_String + " - " + threeMonthsAgoDate_String;
        recepient = "";
        messageID = "";
        account_type = "my";
        status = "mixed";

        // An empty term requests the first page.
        search("");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        String lgnStr = tinyDB.getString("LoginData");
        // Each request sends the session ID from this stored login data, so a missing "LoginData"
        // entry would leave loginResponse unusable for search.
        loginResponse = new Gson().fromJson(lgnStr, LoginResponse.class);
        rvSmsLogs = findViewById(R.id.rvSmsLogs);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        dialogFrag = MyFabFragment.newInstance();
        // Links the filter dialog to the button that opens it before the click handler can show
        // it.
        dialogFrag.setParentFab(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
            }
        });
    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the change itself. The open filter
        // dialog is dismissed and shown again so it is rebuilt for the new configuration.
        if (dialogFrag.isAdded()) {
            dialogFrag.dismiss();
            dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
        }
    }


    /**
     * get results from filters dialog fragment
     */
    @Override
    public void onResult(Object o) {
        android.util.Log.e("k9res", "onResult: " + o.toString());
        // The dialog reports a swipe-down as this text instead of a model. In that case the
        // filters are left unchanged and no request is made.
        if (o.toString().equalsIgnoreCase("swiped_down")) {
            Toast.makeText(this, "Applying filters was canceled! ", Toast.LENGTH_SHORT).show();
        } else {
            if (o != null) {
                // Every filter field is replaced, including any the user left empty in the dialog.
                FiltersModel model = (FiltersModel) o;
                sender = model.getSender();
                date = model.getDateRang();
                recepient = model.getRecepient();
                messageID = model.getMessageId();
                account_type = model.getAccountType();
                status = model.getStatus();
            }

            // Starts from the first page again with the new filters and resets skip from the
            // response.
            search("");
        }
    }

    /**
     * The four animation callbacks only write debug log lines.
     */
    @Override
    public void onOpenAnimationStart() {
        android.util.Log.d("aah_animation", "onOpenAnimationStart: ");

    }

    @Override
    public void onOpenAnimationEnd() {
        android.util.Log.d("aah_animation", "onOpenAnimationEnd: ");

    }

    @Override
    public void onCloseAnimationStart() {
        android.util.Log.d("aah_animation", "onCloseAnimationStart: ");

    }

    @Override
    public void onCloseAnimationEnd() {
        android.util.Log.d("aah_animation", "onCloseAnimationEnd: ");

    }


    /**
     * Loads the first page for the current filters behind a progress dialog. Every response branch
     * and the failure path dismiss that dialog.
     */
    public void search(String term) {
        pd = createProgressDialog(VoiceLogs.this, "Finding Logs...");
        Call<VoiceLogsResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetVoiceLogs(
                loginResponse.getUser().getApiSessionId(),
                status, term, "25", "voice",
                account_type, sender, date, recepient, messageID);
        call.enqueue(new Callback<VoiceLogsResponse>() {
            @Override
            public void onResponse(Call<VoiceLogsResponse> call, Response<VoiceLogsResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 is success, -402 shows the session-expired dialog, any other
                    // negative value shows the server's message, and other values only close the
                    // progress dialog.
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        skip = response.body().getSkip();
                        // Re-enables paging for the new result set, even if an earlier next-page
                        // request left it off.
                        loading = true;
                        list = response.body().getLogs();
                        // For an empty result only the visibility changes. The adapter keeps its
                        // old rows while the RecyclerView is hidden behind the no-data text.
                        if (list.size() > 0) {
                            rvSmsLogs.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvNoData).setVisibility(View.GONE);
                            // The adapter and layout manager are created once. Later searches swap
                            // the items in place so the RecyclerView keeps the same adapter.
                            if (adapterVoiceLogs == null) {
                                manager = new LinearLayoutManager(VoiceLogs.this);
                                adapterVoiceLogs = new AdapterVoiceLogs(list, VoiceLogs.this, "");
                                rvSmsLogs.setLayoutManager(manager);
                                rvSmsLogs.setAdapter(adapterVoiceLogs);
                            } else {
                                adapterVoiceLogs.setItems(list, "");
                                adapterVoiceLogs.notifyDataSetChanged();
                            }
                        } else {
                            rvSmsLogs.setVisibility(View.GONE);
                            findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(VoiceLogs.this, tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), VoiceLogs.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    pd.dismiss();
                    Toast.makeText(VoiceLogs.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<VoiceLogsResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(VoiceLogs.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        // Runs as soon as the request is queued, not after it answers. Because the helper clears
        // old listeners first, repeated searches never stack scroll listeners.
        addPagingListener();
    }


    /**
     * Fetches with the given term and replaces the list with a newly built adapter and layout
     * manager instead of appending. It does not touch skip, loading or any progress indicator.
     */
    public void loadMore(String term) {
        Call<VoiceLogsResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetVoiceLogs(
                loginResponse.getUser().getApiSessionId(),
                status, term, "25", "voice",
                account_type, sender, date, recepient, messageID);
        call.enqueue(new Callback<VoiceLogsResponse>() {
            @Override
            public void onResponse(Call<VoiceLogsResponse> call, Response<VoiceLogsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        list = response.body().getLogs();
                        manager = new LinearLayoutManager(VoiceLogs.this);
                        adapterVoiceLogs = new AdapterVoiceLogs(list, VoiceLogs.this, "");
                        rvSmsLogs.setLayoutManager(manager);
                        rvSmsLogs.setAdapter(adapterVoiceLogs);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(VoiceLogs.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), VoiceLogs.this);
                    }
                } else {
                    Toast.makeText(VoiceLogs.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<VoiceLogsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(VoiceLogs.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }


    public void loadNextPage(String term) {
        // Shown here as well as by the scroll listener so direct callers also get the footer
        // spinner. Every response and failure branch hides it again.
        findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
        Call<VoiceLogsResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetVoiceLogs(
                loginResponse.getUser().getApiSessionId(),
                status, term, "25", "voice",
                account_type, sender, date, recepient, messageID);
        call.enqueue(new Callback<VoiceLogsResponse>() {
            @Override
            public void onResponse(Call<VoiceLogsResponse> call, Response<VoiceLogsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // The next request resumes from the offset the server returns, not from
                        // the number of rows held locally.
                        skip = response.body().getSkip();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterVoiceLogs != null) {
                            // Appends to the rows already shown. If search has not created an
                            // adapter yet, the else branch builds one from this page alone.
                            list.addAll(response.body().getLogs());
                            adapterVoiceLogs.setItems(list, "");
                            adapterVoiceLogs.notifyDataSetChanged();
                        } else {
                            list = response.body().getLogs();
                            manager = new LinearLayoutManager(VoiceLogs.this);
                            adapterVoiceLogs = new AdapterVoiceLogs(list, VoiceLogs.this, "");
                            rvSmsLogs.setLayoutManager(manager);
                            rvSmsLogs.setAdapter(adapterVoiceLogs);
                        }
                        // Only success re-arms the trigger here; after an error or a failed call,
                        // loading stays false until a new search succeeds.
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        // Closes the dialog left by search, which is normally already dismissed at
                        // this point.
                        pd.dismiss();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(VoiceLogs.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), VoiceLogs.this);
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(VoiceLogs.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<VoiceLogsResponse> call, Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(VoiceLogs.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Replaces any earlier scroll listener with one that requests the next page when the user
     * scrolls down to the last row.
     */
    private void addPagingListener() {
        rvSmsLogs.clearOnScrollListeners();
        rvSmsLogs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with dy of 0 never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    android.util.Log.e("test", "reached the last element of recyclerview");
                    // The layout manager set by search is read here, so this listener depends on
                    // search having created it.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();


                    if (loading) {
                        android.util.Log.e("end", "last element ");
                        // The end is reached when the first visible position plus the visible row
                        // count covers the total. For example, with 25 rows, first visible 18 and
                        // 7 visible, 18 + 7 = 25 >= 25 triggers a load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            android.util.Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // onScrolled fires many times while the finger moves. Clearing the
                            // flag first makes sure only one next-page request is sent until a
                            // success sets it again.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            // The content root's window token is used, so the keyboard closes
                            // whichever field has focus.
                            hideKeyboard(VoiceLogs.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // The stored offset is passed as the term argument, which is the same
                            // slot search fills with an empty string for the first page.
                            loadNextPage(skip + "");
                        }
                    }
                }
            }
        });
    }

    public static void hideKeyboard(Activity activity, View view) {
        // Asks the input method service to hide the soft keyboard attached to the given view's
        // window. A flag of 0 means no extra hide conditions.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Adds nothing beyond the base class. The list is not reloaded when the activity returns to
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


}
