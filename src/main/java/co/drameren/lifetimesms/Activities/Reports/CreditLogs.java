/*
 * Shows a paged, searchable list of credit logs from the server, filtered by an account type
 * picked in a floating filter dialog. Each request sends the saved login's session id, an offset,
 * a page size of 25, the filter, the search term and the fixed kind "credit". search and loadMore
 * fetch a first page and replace the shown list. loadNextPage appends the next page when a scroll
 * listener, registered once, sees the last row; the skip value from each successful response
 * becomes the offset of that request. term, account_type, skip, list, manager and loading are
 * shared by these callbacks, which Retrofit's enqueue delivers on the main thread.
 */
package co.drameren.lifetimesms.Activities.Reports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Adapters.AdapterCreditLogs;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.MyFabFragmentCreditLogs;
import co.drameren.lifetimesms.Models.CreditLogsModel.CreditLogsResponse;
import co.drameren.lifetimesms.Models.CreditLogsModel.Log;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the filter sheet's Callbacks to get the chosen account type in onResult, and its
 * AnimationListener, whose methods here only log.
 */
public class CreditLogs extends BaseActivity implements AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener {
    RecyclerView rvAccounts;
    RelativeLayout rlProgress;
    AdapterCreditLogs adapterCreditLogs;
    ArrayList<Log> list;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    LinearLayoutManager manager;
    ProgressDialog pd;
    /**
     * skip is the offset for the next page and is overwritten by every successful response. The
     * other three counters are rewritten on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, skip = 0;
    public static final String TAG = "AccountsListing";
    SearchView svMembers;
    ImageView ivBack;
    /**
     * Last search text, reused by the scroll listener for later pages. search overwrites it with
     * its own query, so a filter change or resume clears it.
     */
    String term = "";
    public long mLastClickTime = 0;
    /**
     * Arms the scroll trigger. It is cleared while a page request is in flight and set again
     * when that request completes, whatever its outcome.
     */
    boolean loading = true;
    /**
     * Filter sent with every request; it stays empty until onResult stores a value from the filter
     * dialog.
     */
    String account_type = "";
    FloatingActionButton fab;
    /**
     * Created once in init and reused for every show, including the re-show in
     * onConfigurationChanged.
     */
    MyFabFragmentCreditLogs dialogFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_logs);
        getSupportActionBar().hide();
        init();
        // The spinner stays up until the first search response. Every branch in search hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // Loads the first page with no term and an empty offset. onResume also calls search after
        // this, so a fresh start issues both requests.
        search("","");


    }

    private void init(){
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress =  findViewById(R.id.rlProgress);
        // The font is applied only to the search field's text below.
        Typeface font = Typeface.createFromAsset(getAssets(), "Telenor.otf" );

        list = new ArrayList<>();
        Gson gson = new Gson();
        // The login is stored as JSON under "LoginData". Every request reads the user's api
        // session id from it, so this must run before any search.
        String json = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(json, LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);

        // The search field is nested inside the SearchView's internal layouts
        LinearLayout ll1 = (LinearLayout) svMembers.getChildAt(0);
        // Relies on the SearchView's internal child order (child 0, then its child 2, then child
        // 1, then child 0) to reach the text field. The casts assume that layout.
        LinearLayout ll2db = (LinearLayout) ll1.getChildAt(2);
        LinearLayout ll3db = (LinearLayout) ll2db.getChildAt(1);
        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll3db.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(font);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search credit logs...");

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Storing the term means later scroll pages keep the same search text. Returning
                // false lets SearchView carry out its default submit handling.
                term = query;
                android.util.Log.e("term", ""+term);

                android.util.Log.e("click", "clicked");

                loadMore(term,"");

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                // Only clearing the field reloads; typed text is not sent until it is submitted.
                if (term.equals("")){

                    loadMore(term,"");

                }
                return false;
            }
        });

        fab = findViewById(R.id.fab);
        dialogFrag = MyFabFragmentCreditLogs.newInstance();
        dialogFrag.setParentFab(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
            }
        });

    }

    private void clickListeners(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Loads the first page for query into the list and hides the full-screen spinner in every
     * outcome. It reuses the adapter once one exists, so the RecyclerView keeps its layout
     * manager.
     */
    public void search( String query, String page) {
        term = query;
        Call<CreditLogsResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetCreditLogs(loginResponse.getUser().getApiSessionId(),page,"25", account_type,query,"credit");
        call.enqueue(new Callback<CreditLogsResponse>() {
            @Override
            public void onResponse(Call<CreditLogsResponse> call, Response<CreditLogsResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 is success and -402 means the session expired. Any other negative
                    // value shows the server message. Other values only hide the progress.
                    if (response.body().getStatus()==1) {

                        // The offset the server returns here is what the scroll listener passes as
                        // the page of the next request.
                        skip = response.body().getSkip();
                        // The field list now holds this page; loadNextPage appends later pages to
                        // this same list.
                        list = response.body().getLogs();
                        if (list.size()>0) {
                            rvAccounts.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvNodata).setVisibility(View.GONE);

                            // The adapter and layout manager are built only on the first non-empty
                            // result; later results are handed to setItems.
                            if (adapterCreditLogs == null) {

                                manager = new LinearLayoutManager(CreditLogs.this);
                                adapterCreditLogs = new AdapterCreditLogs(list, CreditLogs.this);
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterCreditLogs);

                            } else {

                                adapterCreditLogs.setItems(list);
                                adapterCreditLogs.notifyDataSetChanged();
                            }
                        }
                        else {
                            rvAccounts.setVisibility(View.GONE);
                            findViewById(R.id.tvNodata).setVisibility(View.VISIBLE);
                        }
                        rlProgress.setVisibility(View.GONE);

                    }else if (response.body().getStatus()==-402)
                    {
                        sessionExpiredDialogBox(CreditLogs.this,tinyDB);
                        rlProgress.setVisibility(View.GONE);

                    }
                    else if (response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),CreditLogs.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                }
                else {
                    Toast.makeText(CreditLogs.this,"Internal server error.",Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CreditLogsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(CreditLogs.this,"Can't connect to server.",Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });

        // Only the first call registers the scroll listener; later calls return at once.
        addPagingListener();

    }

    /**
     * Reloads the first page for query, used when a search is submitted or cleared. Unlike search,
     * it never touches rlProgress and always builds a new adapter and layout manager. That drops
     * any appended pages, and the scroll listener then reads the new manager. A status of 0 or
     * above other than 1 leaves the screen as it was.
     */
    public void loadMore( String query, String page) {

        Call<CreditLogsResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetCreditLogs(loginResponse.getUser().getApiSessionId(),page,"25", account_type,query,"credit");
        call.enqueue(new Callback<CreditLogsResponse>() {
            @Override
            public void onResponse(Call<CreditLogsResponse> call, Response<CreditLogsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus()==1) {

                        skip = response.body().getSkip();
                        list = response.body().getLogs();
                        if (list.size()>0) {
                            rvAccounts.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvNodata).setVisibility(View.GONE);

                            // The scroll listener reads the manager field on each scroll, so
                            // replacing it here keeps paging tied to the current list.
                            manager = new LinearLayoutManager(CreditLogs.this);
                            adapterCreditLogs = new AdapterCreditLogs(list, CreditLogs.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterCreditLogs);
                        }
                        else {
                            rvAccounts.setVisibility(View.GONE);
                            findViewById(R.id.tvNodata).setVisibility(View.VISIBLE);
                        }

                    }else if (response.body().getStatus()==-402)
                    {
                        sessionExpiredDialogBox(CreditLogs.this,tinyDB);

                    }
                    else if (response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),CreditLogs.this);

                    }
                }
                else {
                    Toast.makeText(CreditLogs.this,"Internal server error.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CreditLogsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(CreditLogs.this,"Can't connect to server.",Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();

    }
    /**
     * Fetches the page starting at the offset page and appends it to the shown list. It always
     * hides the small loadMoreProgress indicator that the scroll listener showed.
     */
    public void loadNextPage( String query, String page) {
        Call<CreditLogsResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetCreditLogs(loginResponse.getUser().getApiSessionId(),page,"25",account_type,query,"credit");
        call.enqueue(new Callback<CreditLogsResponse>() {
            @Override
            public void onResponse(Call<CreditLogsResponse> call, Response<CreditLogsResponse> response) {
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus()==1) {

                        // Advancing skip here means the next trigger asks for the following page.
                        skip = response.body().getSkip();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        // A null adapter means no non-empty first page has been shown yet, so this
                        // page becomes the first content instead of being appended.
                        if (adapterCreditLogs != null) {
                            // Example: 25 shown rows plus a page of 25 gives 50 rows. An empty
                            // page leaves the list unchanged, and the no-data view appears only if
                            // the list was already empty.
                            list.addAll(response.body().getLogs());
                            if (list.size()>0) {
                                rvAccounts.setVisibility(View.VISIBLE);
                                findViewById(R.id.tvNodata).setVisibility(View.GONE);
                                adapterCreditLogs.setItems(list);
                                adapterCreditLogs.notifyDataSetChanged();
                            }
                            else {
                                rvAccounts.setVisibility(View.GONE);
                                findViewById(R.id.tvNodata).setVisibility(View.VISIBLE);
                            }

                        } else {

                            list = response.body().getLogs();
                            if (list.size()>0) {
                                rvAccounts.setVisibility(View.VISIBLE);
                                findViewById(R.id.tvNodata).setVisibility(View.GONE);

                                manager = new LinearLayoutManager(CreditLogs.this);
                                adapterCreditLogs = new AdapterCreditLogs(list, CreditLogs.this);
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterCreditLogs);
                            }
                            else {
                                rvAccounts.setVisibility(View.GONE);
                                findViewById(R.id.tvNodata).setVisibility(View.VISIBLE);
                            }

                        }
                        // Every response or failure re-arms the trigger, so a later scroll can
                        // request the page again.
                        loading = true;
                    }else if (response.body().getStatus()==-402)
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        sessionExpiredDialogBox(CreditLogs.this,tinyDB);

                    }
                    else if (response.body().getStatus()<0){
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        errorsDialog(response.body().getMessage(),CreditLogs.this);

                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                }
                else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                    Toast.makeText(CreditLogs.this,"Internal server error.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CreditLogsResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                Toast.makeText(CreditLogs.this,"Can't connect to server.",Toast.LENGTH_LONG).show();
            }
        });

    }

    private boolean scrollListenerAdded = false;

    /**
     * Triggers loadNextPage when the user scrolls down to the last row while loading is set. It is
     * registered once, guarded by scrollListenerAdded, because search and loadMore both call it.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;

        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger a page; upward scrolls and layout
                // passes with dy of 0 are ignored.
                if (dy > 0) { //check for scroll down
                    android.util.Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        android.util.Log.e("end","last element ");
                        // Example: 25 rows with the first visible at position 17 and 8 children on
                        // screen gives 17 + 8 = 25 >= 25, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            android.util.Log.e("end", "last element, " + visibleItemCount +" , "+ pastVisiblesItems +
                                    " , "+ totalItemCount);
                            // Clearing loading blocks further triggers from the same scroll until
                            // loadNextPage's response or failure sets it again.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            // The keyboard is hidden so the page indicator and new rows are not
                            // covered.
                            hideKeyboard(CreditLogs.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // The current term and the last skip from the server form the next
                            // request, so paging stays within the active search and filter.
                            loadNextPage(term, "" + skip);

                        }
                    }
                }
            }
        });
    }


    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the screen resumes, with an empty term and the current
        // account_type.
        search("","");
    }

    /**
     * Null or empty input returns false before the pattern is tried. Otherwise the whole text must
     * match Android's email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {

        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogFrag.isAdded()) {
            dialogFrag.dismiss();
            dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
        }
    }

    @Override
    public void onResult(Object result) {
        android.util.Log.e("k9res", "onResult: " + result.toString());
        // "swiped_down" means the sheet was closed without applying, so the filter and list are
        // left as they are.
        if (result.toString().equalsIgnoreCase("swiped_down")) {
            Toast.makeText(CreditLogs.this, "Applying filters was canceled! ", Toast.LENGTH_SHORT).show();
        } else {
            if(result!=null){
                // Any other result is taken as the new account type string and is sent with every
                // request that follows.
                account_type = (String) result;
            }

            // Reloads from the first page with the new filter. Passing an empty query also resets
            // term.
            search("","");
        }

    }

    /**
     * The four animation callbacks only write debug logs and change no state.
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

}
