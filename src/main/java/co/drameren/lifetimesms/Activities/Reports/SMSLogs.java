/*
 * Shows the signed-in user's SMS log entries in a paged list, fetched from the server with filter
 * values held in fields. onCreate seeds those filters with the last three months, account type
 * "my" and status "mixed", then calls search, which replaces the whole list. Choosing filters in
 * the floating-button sheet calls search again through onResult. search registers a scroll
 * listener, at most once, that calls loadNextPage at the last row to append the next page, using
 * the skip offset the server returned. The loading flag and the searchGeneration counter, shared
 * by these methods, keep one page request in flight and drop page results that arrive after a
 * newer search.
 */
package co.drameren.lifetimesms.Activities.Reports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Adapters.AdapterSMSLogs;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.ExportDialog;
import co.drameren.lifetimesms.Fragments.MyFabFragment;
import co.drameren.lifetimesms.Models.FiltersModel;
import co.drameren.lifetimesms.Models.Log;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.SMSLogsResponse;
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
 * Receives the filter sheet's result through onResult and its open and close animation callbacks,
 * which only log.
 */
public class SMSLogs extends BaseActivity implements AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener {

    public static final String TAG = "SMSLogs";
    RecyclerView rvSmsLogs;
    AdapterSMSLogs adapterSMSLogs;
    LinearLayoutManager manager;
    ArrayList<Log> list;
    ProgressDialog pd;
    /**
     * skip is the offset for the next page, taken from getSkip of each successful search or page
     * response; the other three ints are scratch values written by the scroll listener.
     */
    int skip = 0, visibleItemCount, totalItemCount, pastVisiblesItems;
    String term = "";
    public long mLastClickTime = 0;
    /**
     * Cleared while a next-page request is pending and set again when loadNextPage finishes or a new
     * search starts, so the scroll listener starts at most one page request at a time.
     */
    boolean loading = true;
    /**
     * Incremented by every search; loadNextPage compares it with the value captured when its
     * request started to tell whether a newer search has replaced the list since.
     */
    int searchGeneration = 0;
    TinyDB tinyDB;
    ImageView ivBack, ivExport;
    LoginResponse loginResponse;
    MyFabFragment dialogFrag;
    FloatingActionButton fab;
    /**
     * Filter values sent with every request from search, loadMore and loadNextPage; onCreate and
     * onResult overwrite them before searching.
     */
    String sender = "", date = "", recepient = "", messageID = "", account_type = "", status = "mixed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smslogs);
        getSupportActionBar().hide();
        list = new ArrayList<>();
        init();
        clickListeners();

        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        android.util.Log.e("currentDate", Calendar.getInstance().get(Calendar.YEAR) + ", " + Calendar.getInstance().get(Calendar.MONTH) + ", " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Shifting the copy back three months makes the range start three months before today;
        // Calendar clamps a day the target month lacks, so the 31st lands on the last day of that
        // month.
        cal.add(Calendar.MONTH, -3);
        android.util.Log.e("threeMonthsAgoDate", Calendar.getInstance().get(Calendar.YEAR) + ", " + Calendar.getInstance().get(Calendar.MONTH) + ", " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Date threeMonthsAgoDate = cal.getTime();

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        String fromDate = date_format.format(threeMonthsAgoDate);
        String toDate = date_format.format(currentDate);

        sender = "";
        // The range is the two yyyy-MM-dd dates joined by " - ", earlier date first, the same
        // field onResult fills from the filter sheet's date range.
        date = fromDate + " - " + toDate;
        recepient = "";
        messageID = "";
        account_type = "my";
        status = "mixed";
        // Passes an empty skip value to the first request rather than the skip field.
        search("");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        // Parses the login data stored as JSON; its API session id goes with every request in this
        // class.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvSmsLogs = findViewById(R.id.rvSmsLogs);
        fab = findViewById(R.id.fab);
        ivExport = findViewById(R.id.ivExport);

        // One sheet instance is kept for the activity's life and attached to the fab that opens
        // it.
        dialogFrag = MyFabFragment.newInstance();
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
            public void onClick(View view) {
                finish();
            }
        });
        ivExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportDialog.display(getSupportFragmentManager());
            }
        });
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismissing and showing again rebuilds a sheet that is open, so it is laid out for the
        // new configuration.
        if (dialogFrag.isAdded()) {
            dialogFrag.dismiss();
            dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
        }
    }


    @Override
    public void onResult(Object result) {
        android.util.Log.e("k9res", "onResult: " + result.toString());
        // A "swiped_down" result means the user closed the sheet without applying; the filters
        // stay as they were and no search runs.
        if (result.toString().equalsIgnoreCase("swiped_down")) {
            Toast.makeText(this, "Applying filters was canceled! ", Toast.LENGTH_SHORT).show();

        } else {
            // Any other result is cast to FiltersModel; all six filter fields are replaced before
            // the new search.
            if (result != null) {
                FiltersModel filtersModel = (FiltersModel) result;
                sender = filtersModel.getSender();
                date = filtersModel.getDateRang();
                recepient = filtersModel.getRecepient();
                messageID = filtersModel.getMessageId();
                account_type = filtersModel.getAccountType();
                status = filtersModel.getStatus();
            }
            search("");

        }
    }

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
     * Runs a fresh query for the current filters and, on success, replaces the shown list with the
     * returned page; the adapter is created on the first non-empty result and reused afterwards.
     */
    public void search(String skip) {
        pd = createProgressDialog(this, "Finding Logs...");
        // Bumping the generation makes any page request still in flight discard its result, and
        // resetting loading lets the scroll listener fetch pages for the new list.
        searchGeneration++;
        loading = true;
        // Hides the footer spinner that a discarded page request would otherwise leave showing.
        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSmsLogs(loginResponse.getUser().getApiSessionId(), status, skip, "25", "text", account_type, sender, date, recepient, messageID).enqueue(new Callback<SMSLogsResponse>() {
            @Override
            public void onResponse(Call<SMSLogsResponse> call, Response<SMSLogsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        // Later pages continue from this offset, so loadNextPage asks for the
                        // entries after this result rather than after the old list.
                        SMSLogs.this.skip = response.body().getSkip();
                        list = response.body().getLogs();
                        // Only a non-empty result builds or refreshes the adapter; an empty one
                        // hides the list and shows the no-data view.
                        if (list.size() > 0) {

                            rvSmsLogs.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvNoData).setVisibility(View.GONE);
                            if (adapterSMSLogs == null) {
                                manager = new LinearLayoutManager(SMSLogs.this);
                                adapterSMSLogs = new AdapterSMSLogs(list, SMSLogs.this, "");
                                rvSmsLogs.setLayoutManager(manager);
                                rvSmsLogs.setAdapter(adapterSMSLogs);

                            } else {

                                adapterSMSLogs.setItems(list, "");
                                adapterSMSLogs.notifyDataSetChanged();
                            }

                        } else {
                            rvSmsLogs.setVisibility(View.GONE);
                            findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(SMSLogs.this, tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SMSLogs.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    pd.dismiss();
                    Toast.makeText(SMSLogs.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SMSLogsResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(SMSLogs.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        // Called on each search, but the flag inside addPagingListener registers the listener only
        // the first time.
        addPagingListener();
    }

    /**
     * Builds a new layout manager and adapter from the returned page alone, so it replaces the
     * list instead of appending, and it leaves skip, pd, loading and searchGeneration untouched.
     */
    public void loadMore(String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSmsLogs(loginResponse.getUser().getApiSessionId(), status, skip, "25", "text", account_type, sender, date, recepient, messageID).enqueue(new Callback<SMSLogsResponse>() {
            @Override
            public void onResponse(Call<SMSLogsResponse> call, Response<SMSLogsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        list = response.body().getLogs();
                        manager = new LinearLayoutManager(SMSLogs.this);
                        adapterSMSLogs = new AdapterSMSLogs(list, SMSLogs.this, "");
                        rvSmsLogs.setLayoutManager(manager);
                        rvSmsLogs.setAdapter(adapterSMSLogs);

                    } else if (response.body().getStatus() == -402) {

                        sessionExpiredDialogBox(SMSLogs.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SMSLogs.this);
                    }
                } else {

                    Toast.makeText(SMSLogs.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SMSLogsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SMSLogs.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Fetches the page starting at the given offset and appends it to the shown list; called from
     * the scroll listener after it has cleared loading.
     */
    public void loadNextPage(String skip) {
        findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
        // Captured so the callbacks can tell whether search ran again while this request was
        // pending.
        final int generation = searchGeneration;
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSmsLogs(loginResponse.getUser().getApiSessionId(), status, skip, "25", "text", account_type, sender, date, recepient, messageID).enqueue(new Callback<SMSLogsResponse>() {
            @Override
            public void onResponse(Call<SMSLogsResponse> call, Response<SMSLogsResponse> response) {
                // A stale page belongs to the previous filters and must not be appended to the new
                // list; returning early also leaves loading as search set it.
                if (generation != searchGeneration) {
                    return;
                }
                // Re-arms the scroll listener whatever the outcome, so a failed or empty page can
                // be retried by scrolling again.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // Advances the offset so the next request continues after this page.
                        SMSLogs.this.skip = response.body().getSkip();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // Appends to the same list object the adapter holds and re-sets it,
                        // keeping earlier pages on screen.
                        if (adapterSMSLogs != null) {
                            list.addAll(response.body().getLogs());
                            adapterSMSLogs.setItems(list, "");
                            adapterSMSLogs.notifyDataSetChanged();
                        } else {
                            // With no adapter yet, this page becomes the whole list.
                            list = response.body().getLogs();
                            manager = new LinearLayoutManager(SMSLogs.this);
                            adapterSMSLogs = new AdapterSMSLogs(list, SMSLogs.this, "");
                            rvSmsLogs.setLayoutManager(manager);
                            rvSmsLogs.setAdapter(adapterSMSLogs);
                        }
                    } else if (response.body().getStatus() == -402) {
                        // pd is the dialog created by the latest search.
                        pd.dismiss();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(SMSLogs.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), SMSLogs.this);
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(SMSLogs.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SMSLogsResponse> call, Throwable t) {
                t.printStackTrace();
                // The same stale check as in onResponse applies to network failures.
                if (generation != searchGeneration) {
                    return;
                }
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(SMSLogs.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });

    }

    // Requests the next page once the list is scrolled down to its end
    private boolean scrollListenerAdded = false;

    /**
     * Registers the end-of-list listener; the flag prevents stacking listeners because search
     * calls this every time.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvSmsLogs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward ones are ignored.
                if (dy > 0) {
                    android.util.Log.e("test", "reached the last element of recyclerview");

                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        android.util.Log.e("end", "last element ");
                        // The end is reached when the visible rows plus the index of the first
                        // visible row cover the item count: with 25 items, 8 visible and the first
                        // at index 17, 8 + 17 = 25 triggers a fetch.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            android.util.Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request starts so further scroll events cannot
                            // send the same page again until loadNextPage sets it back.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(SMSLogs.this, SMSLogs.this.getWindow().getDecorView().findViewById(android.R.id.content));
                            // Uses the skip field from the last successful response as the offset.
                            loadNextPage("" + skip);
                        }
                    }

                }
            }


        });
    }

    /**
     * Closes the soft keyboard using the window token of the given view, which must be attached to
     * the activity's window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only calls the superclass; the list is not refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
