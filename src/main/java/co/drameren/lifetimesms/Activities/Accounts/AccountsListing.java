/*
 * Shows a searchable, paged list of accounts fetched from the server, and lets the user create and
 * delete accounts and open add-credit and remove-credit dialogs. search, loadMore and loadNextPage
 * all send the same accounts request with the stored session id, the current term and a skip
 * offset. search and loadMore load a first page and replace the list, while loadNextPage appends
 * the next page once the scroll listener sees the end of the list. The fields term, skip, list,
 * manager and adapterAccounts are shared by these callbacks, and the loading flag lets only one
 * page request run at a time. Creating or deleting an account reloads the first page through
 * onResume.
 */
package co.drameren.lifetimesms.Activities.Accounts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.Fragments.AddCreditDialog;
import co.drameren.lifetimesms.Activities.Accounts.Fragments.RemoveCreditDialog;
import co.drameren.lifetimesms.Adapters.AdapterAccounts;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SensorSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.Models.AccountUpdateResponse;
import co.drameren.lifetimesms.Models.AccountsResponse;
import co.drameren.lifetimesms.Models.DeleteAccountResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.SwipeHolder;
import co.drameren.lifetimesms.Utils.SwipeOnItemTouchAdapter;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's click listener for the credit buttons on each row, and as the listener for
 * both credit dialogs, whose onRecordUpdate callback reloads the list.
 */
public class AccountsListing extends BaseActivity implements AdapterAccounts.OnClickListeners,
        RemoveCreditDialog.Listeners, AddCreditDialog.Listeners {

    public static final String TAG = "AccountsListing";

    ImageView ivBack, ivCreateAccount;
    /**
     * Holds the accounts now shown. search and loadMore replace it with the server's list,
     * loadNextPage appends to it, and the swipe handler indexes into it by row position.
     */
    ArrayList<Account> list;
    RecyclerView rvAccounts;
    AdapterAccounts adapterAccounts;
    RelativeLayout ll, rlProgress;
    TinyDB tinyDB;
    /**
     * Parsed from stored JSON in init. Every request reads the API session id from it, and
     * dialogCreate reads its admin flag.
     */
    LoginResponse loginResponse;
    /**
     * Progress dialog for account creation, set just before createAccount is called and dismissed
     * in each of that request's callbacks.
     */
    ProgressDialog pd;
    SearchView svMembers;
    LinearLayoutManager manager;
    CustomTextView tvCounter;
    private CustomTextView tvNoResultsFound;
    /**
     * Offset returned by the server in each successful answer, converted to text and sent with the
     * next page request.
     */
    int skip = 0;
    /**
     * Current search text. The query listener sets it, and both paging and onResume send it so
     * that later pages and reloads keep the same filter.
     */
    String term = "";
    public long mLastClickTime = 0;
    /**
     * True while a new page may be requested. The scroll listener clears it, and loadNextPage sets
     * it again when it gets an answer.
     */
    boolean loading = true;
    /**
     * Guards addPagingListener so the scroll listener is attached only once, even though search
     * and loadMore call it on every request.
     */
    boolean scrollListenerAdded = false;
    /**
     * These three are scratch values that the scroll listener refills from the layout manager on
     * each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Set from the sensor spinner to "", "1", "0" or "2", and read by createAccount when it builds
     * the request.
     */
    String selectedSensorState = "";
    /**
     * Set from the notifications spinner to "" for the first entry, or otherwise to the entry's
     * label text, and sent unchanged with a new account.
     */
    String selectedNotificationState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_listing);
        // getSupportActionBar returns null when the theme has no action bar, so this line needs a
        // theme that provides one.
        getSupportActionBar().hide();

        init();
        // The progress overlay is shown before the first request, and search's callbacks hide it
        // on every outcome.
        rlProgress.setVisibility(View.VISIBLE);

        clickListeners();
        // onResume also runs after onCreate and calls search, so two first-page requests go out
        // when the screen opens. Whichever answer arrives last sets the list.
        search("", "");
    }

    /**
     * Binds the views, reads the saved login data and wires the search box. It must run before any
     * request, because those requests read loginResponse and the bound views.
     */
    private void init() {

        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        ll = findViewById(R.id.ll);

        // The stored "LoginData" JSON must parse to a response with a user, because every request
        // calls getUser().getApiSessionId() on it.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);

        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);

        // These lines walk the SearchView's internal layout by child index to reach its text field
        // so the font, size and color can be set. If that internal layout differs, one of the
        // casts or getChildAt calls fails here at startup.
        LinearLayout searchView = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout searchLinearLayout1 = (LinearLayout) searchView.getChildAt(2);
        LinearLayout searchLinearLayout2 = (LinearLayout) searchLinearLayout1.getChildAt(1);
        AutoCompleteTextView grepTextView = (AutoCompleteTextView) searchLinearLayout2.getChildAt(0);
        grepTextView.setTextSize(14f);
        grepTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        grepTextView.setTypeface(typeface);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flags value 0 asks for the keyboard to be hidden unconditionally, so the search box
        // does not open with the keyboard up.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search accounts...");
        // Submitting a query replaces the list with that query's first page. Editing only triggers
        // a request when the box becomes empty, which restores the unfiltered first page. Both
        // methods return false, so the SearchView still performs its default handling.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                term = query;

                Log.e("term", "" + term);
                Log.e("click", "clicked");

                // The empty skip asks for the first page. loadMore builds a fresh adapter, so the
                // list never mixes results from the old and new terms.
                loadMore(term, "");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                term = newText;

                // Only clearing the text reloads, so typing each letter sends no request.
                if (term.equals("")) {
                    loadMore(term, "");
                }

                return false;
            }
        });

        ivCreateAccount = findViewById(R.id.ivCreateAccount);

    }

    /**
     * The back icon closes the screen. The create icon hides the keyboard first so it does not
     * stay over the creation dialog.
     */
    private void clickListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(AccountsListing.this, AccountsListing.this.getWindow().getDecorView().findViewById(android.R.id.content));
                dialogCreate(AccountsListing.this);
            }
        });
    }

    /**
     * Requests a first page for text and hands the answer to the shared adapter. On the first
     * success it creates the layout manager, adapter and swipe listener, and on later successes it
     * swaps the items into the existing adapter. It is called from onCreate, onResume and
     * onRecordUpdate.
     */
    public void search(String text, String skip) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetAccounts(loginResponse.getUser().getApiSessionId(),
                text, skip, "25", "")
                .enqueue(new Callback<AccountsResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<AccountsResponse> call, @NotNull Response<AccountsResponse> response) {
                        if (response.isSuccessful()) {
                            // The status codes are 1 for success, -402 for an expired session, and
                            // any other negative value for server messages. A non-negative status
                            // other than 1 only hides rlProgress. The
                            // body is assumed non-null whenever the HTTP call succeeded.
                            if (response.body().getStatus() == 1) {

                                // Storing the server's skip lets the scroll listener ask for the
                                // page that follows this one.
                                AccountsListing.this.skip = response.body().getSkip();
                                list = response.body().getAccounts();
                                tvCounter.setText("Showing " + response.body().getShowing() + " of " +
                                        response.body().getTotal() + " accounts");

                                // Only the first successful answer reaches this branch, so the
                                // item touch listener is added a single time.
                                if (adapterAccounts == null) {
                                    manager = new LinearLayoutManager(AccountsListing.this);
                                    adapterAccounts = new AdapterAccounts(list, AccountsListing.this,
                                            response.body().getShowing(), AccountsListing.this);
                                    rvAccounts.setLayoutManager(manager);
                                    rvAccounts.setAdapter(adapterAccounts);

                                    // A swipe that reveals a row's hidden action, followed by a
                                    // click on it, opens the delete confirmation for that row.
                                    // Plain row taps do nothing.
                                    rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(AccountsListing.this, rvAccounts, manager) {

                                        @Override
                                        public void onItemHiddenClick(SwipeHolder holder, int position) {

                                            // The position indexes the list field as it is at
                                            // click time, which search and loadNextPage reassign or
                                            // extend. The id is sent as text.
                                            deleteConfirmationDialog(list.get(position).getId() + "", position);
                                            holder.reset();
                                        }

                                        @Override
                                        public void onItemClick(int position) {

                                        }
                                    });

                                } else {
                                    // The adapter gets the new list and the server's showing
                                    // count, and notifyDataSetChanged then redraws every row.
                                    adapterAccounts.setItems(list, response.body().getShowing());
                                    adapterAccounts.notifyDataSetChanged();
                                }

                                // rlProgress is hidden in every branch.
                                rlProgress.setVisibility(View.GONE);

                                // An empty page shows the "no results" label in place of the list.
                                if (list.size() < 1) {

                                    tvNoResultsFound.setVisibility(View.VISIBLE);
                                } else {

                                    tvNoResultsFound.setVisibility(View.GONE);
                                }

                            } else if (response.body().getStatus() == -402) {

                                // Status -402 passes the stored data to the base activity's
                                // expired-session dialog.
                                sessionExpiredDialogBox(AccountsListing.this, tinyDB);
                                rlProgress.setVisibility(View.GONE);

                            } else if (response.body().getStatus() < 0) {

                                errorsDialog(response.body().getMessage(), AccountsListing.this);
                                rlProgress.setVisibility(View.GONE);

                            } else {
                                rlProgress.setVisibility(View.GONE);
                            }
                        } else {
                            // This branch handles an HTTP answer outside the success range. The
                            // body is not read here.
                            Toast.makeText(AccountsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            rlProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AccountsResponse> call, @NotNull Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(AccountsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        rlProgress.setVisibility(View.GONE);
                    }
                });

        // This is called right after the request is queued, before any answer. The guard inside
        // attaches the scroll listener only once.
        addPagingListener();
    }

    /**
     * Loads the first page for text like search does, but always builds a new layout manager and
     * adapter. The query listener calls it when a query is submitted or the search box is cleared.
     */
    public void loadMore(String text, String skip) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetAccounts(loginResponse.getUser().getApiSessionId(),
                text, skip, "25", "")
                .enqueue(new Callback<AccountsResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<AccountsResponse> call, @NotNull Response<AccountsResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {

                                // This replaces the whole list with a fresh adapter and layout
                                // manager instead of appending. Unlike search, it does not update
                                // rlProgress.
                                AccountsListing.this.skip = response.body().getSkip();
                                tvCounter.setText("Showing " + response.body().getShowing() + " of " +
                                        response.body().getTotal() + " accounts");
                                list = response.body().getAccounts();

                                manager = new LinearLayoutManager(AccountsListing.this);
                                adapterAccounts = new AdapterAccounts(list, AccountsListing.this, response.body().getShowing(),
                                        AccountsListing.this);

                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterAccounts);

                                // The empty-result label follows the size of the new list, as in
                                // search.
                                if (list.size() < 1) {

                                    tvNoResultsFound.setVisibility(View.VISIBLE);
                                } else {

                                    tvNoResultsFound.setVisibility(View.GONE);
                                }

                            } else if (response.body().getStatus() == -402) {

                                // Because loadMore never shows rlProgress, an expired session or
                                // an error only needs the dialog here.
                                sessionExpiredDialogBox(AccountsListing.this, tinyDB);

                            } else if (response.body().getStatus() < 0) {

                                errorsDialog(response.body().getMessage(), AccountsListing.this);
                            }
                        } else {
                            Toast.makeText(AccountsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AccountsResponse> call, @NotNull Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(AccountsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                    }
                });

        // The listener reads the manager field on every scroll, so it keeps working with the
        // layout manager that loadMore just created.
        addPagingListener();
    }

    /**
     * Requests the page at skip and appends it to the list. Only the scroll listener calls it,
     * after clearing loading and showing the footer spinner. Each branch of both callbacks hides
     * that spinner again.
     */
    public void loadNextPage(String text, String skip) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetAccounts(loginResponse.getUser().getApiSessionId(),
                text, skip, "25", "")
                .enqueue(new Callback<AccountsResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<AccountsResponse> call, @NotNull Response<AccountsResponse> response) {
                        // Setting loading at the start of onResponse means any HTTP answer, even a
                        // failed one, allows the next page request.
                        loading = true;
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {

                                AccountsListing.this.skip = response.body().getSkip();

                                tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " accounts");

                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                                if (adapterAccounts != null) {
                                    // Appending mutates the list that the last response supplied.
                                    // With 25 rows shown and 25 more received, the adapter gets 50
                                    // rows plus the server's new showing count for the counter.
                                    list.addAll(response.body().getAccounts());

                                    adapterAccounts.setItems(list, response.body().getShowing());
                                    adapterAccounts.notifyDataSetChanged();
                                } else {
                                    list = response.body().getAccounts();

                                    manager = new LinearLayoutManager(AccountsListing.this);
                                    adapterAccounts = new AdapterAccounts(list, AccountsListing.this, response.body().getShowing(),
                                            AccountsListing.this);

                                    rvAccounts.setLayoutManager(manager);
                                    rvAccounts.setAdapter(adapterAccounts);
                                }

                                // Paging is re-enabled once any answer arrives.
                                loading = true;

                                if (list.size() < 1) {

                                    tvNoResultsFound.setVisibility(View.VISIBLE);
                                } else {

                                    tvNoResultsFound.setVisibility(View.GONE);
                                }

                            } else if (response.body().getStatus() == -402) {

                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                                sessionExpiredDialogBox(AccountsListing.this, tinyDB);

                            } else if (response.body().getStatus() < 0) {

                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                                errorsDialog(response.body().getMessage(), AccountsListing.this);
                            } else {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                            Toast.makeText(AccountsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AccountsResponse> call, @NotNull Throwable t) {
                        t.printStackTrace();
                        loading = true;
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        Toast.makeText(AccountsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Attaches one scroll listener that watches for the end of the list and then requests the next
     * page with the current term and skip.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a page request, so scrolling back up never
                // triggers one.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();


                    // The loading flag lets only one page request run at a time. It is cleared
                    // when a page is requested and set back to true when loadNextPage gets any answer
                    // or fails.
                    if (loading) {
                        Log.e("end", "last element ");
                        // The end is reached when the first visible position plus the count of
                        // visible children reaches the item count. For example, 10 visible rows
                        // starting at position 15 of 25 items gives 25 >= 25, so the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Clearing the flag before queuing the request stops further scroll
                            // events from sending duplicate page requests while this one is in
                            // flight.
                            loading = false;

                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);

                            hideKeyboard(AccountsListing.this, AccountsListing.this.getWindow().getDecorView().findViewById(android.R.id.content));
                            // The int skip is turned into text because the request takes its
                            // offset as a string.
                            loadNextPage(term, skip + "");
                        }
                    }
                }
            }
        });
    }

    /**
     * Static so other screens can call it. It uses the given view's window token, so the view must
     * be attached to a window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each return to this screen reloads the first page for the current search term.
        search(term, "");
    }

    /**
     * Non-cancelable, so only Yes or No closes it. Yes passes the dialog itself to deleteItem, so
     * the dialog stays open until the server answers.
     */
    public void deleteConfirmationDialog(String accountId, int pos) {
        Dialog dialog = new Dialog(AccountsListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete);

        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(view -> dialog.dismiss());

        btnYes.setOnClickListener(view -> deleteItem(accountId, dialog, pos));

        dialog.show();
    }

    /**
     * Sends the delete request for accountId under a blocking progress dialog. On success it
     * closes both dialogs and reloads the first page through onResume. pos is not read here.
     */
    public void deleteItem(String accountId, Dialog dialog, int pos) {

        final ProgressDialog progress = createProgressDialog(AccountsListing.this, "Deleting...");
        RetrofitClass.getInstance().
                getWebRequestsInstance()
                .hitDeleteAccount(loginResponse.getUser().getApiSessionId(), accountId)
                .enqueue(new Callback<DeleteAccountResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<DeleteAccountResponse> call, @NotNull Response<DeleteAccountResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                progress.dismiss();
                                dialog.dismiss();
                                // onResume calls search with the current term, so the deleted
                                // account drops out of the reloaded first page.
                                onResume();

                                // The message field is a list, and only its first entry is shown.
                                Toast.makeText(AccountsListing.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();

                            } else if (response.body().getStatus() == -402) {
                                dialog.dismiss();
                                sessionExpiredDialogBox(AccountsListing.this, tinyDB);
                                progress.dismiss();
                            } else if (response.body().getStatus() < 0) { // API Errors
                                dialog.dismiss();
                                errorsDialog(response.body().getMessage(), AccountsListing.this);
                                progress.dismiss();
                            } else {
                                dialog.dismiss();
                                progress.dismiss();
                            }
                        } else {
                            // On an HTTP failure, or in onFailure, the confirmation dialog stays
                            // open, so the user can press Yes again or close it with No.
                            Toast.makeText(AccountsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<DeleteAccountResponse> call, @NotNull Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(AccountsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                });
    }

    /**
     * Builds the non-cancelable account creation dialog. Its spinners write the selection fields,
     * and its update button validates the input and calls createAccount, which closes the dialog
     * only when the server returns success.
     */
    private void dialogCreate(AccountsListing context) {

        final Dialog dialog = new Dialog(context);
        ArrayList<String> sensorList = new ArrayList<>();
        // The first entry acts as a placeholder and maps to an empty sensor state. The remaining
        // entries map to "1", "0" and "2" in the listener below.
        sensorList.add("Sensor State");
        sensorList.add("ON");
        sensorList.add("OFF");
        sensorList.add("Replace with stars");

        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_account);
        dialog.setCancelable(false);
        LinearLayout smsCreditType = dialog.findViewById(R.id.llSmsCreditType);

        CustomTextView tvUpdate = (CustomTextView) dialog.findViewById(R.id.tvUpdate);
        CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        RelativeLayout rlCustomizedServer = (RelativeLayout) dialog.findViewById(R.id.rlCustomizedServer);

        // A user whose admin flag is 0 does not see the custom server and SMS credit fields. Their
        // values are still read on submit, as the switch state and the edit text's text.
        if (loginResponse.getUser().getIsAdmin() == 0) {
            rlCustomizedServer.setVisibility(View.GONE);
            smsCreditType.setVisibility(View.GONE);
        } else {
            smsCreditType.setVisibility(View.VISIBLE);
            rlCustomizedServer.setVisibility(View.VISIBLE);
        }

        CustomEditText etName = (CustomEditText) dialog.findViewById(R.id.etName);
        CustomEditText etUsername = (CustomEditText) dialog.findViewById(R.id.etUsername);
        CustomEditText etPhone = (CustomEditText) dialog.findViewById(R.id.etPhone);
        CustomEditText etEmail = (CustomEditText) dialog.findViewById(R.id.etEmail);
        CustomEditText etPassword = (CustomEditText) dialog.findViewById(R.id.etPassword);
        CustomEditText etSmsCreditType = (CustomEditText) dialog.findViewById(R.id.etSmsCreditType);
        CustomTextView tvHeading = (CustomTextView) dialog.findViewById(R.id.tvHeading);

        SwitchCompat switchApprove = dialog.findViewById(R.id.switchApprove);
        SwitchCompat switchVoiceMessages = dialog.findViewById(R.id.switchVoiceMessages);
        SwitchCompat switchSandbox = dialog.findViewById(R.id.switchSandbox);
        SwitchCompat switchUseCustomizeServer = dialog.findViewById(R.id.switchUseCustomizeServer);
        AppCompatSpinner spinnerSensor = dialog.findViewById(R.id.spinnerSensor);
        AppCompatSpinner spinnerNotifications = dialog.findViewById(R.id.spinnerNotifications);

        spinnerSensor.setAdapter(new SensorSpinnerAdapter(context, R.layout.custom_spinner_item, sensorList));
        spinnerSensor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Labels are compared without regard to case. A label outside these four leaves
                // the previous sensor value unchanged.
                if (sensorList.get(i).equalsIgnoreCase("Sensor State")) {
                    selectedSensorState = "";
                } else if (sensorList.get(i).equalsIgnoreCase("ON"))
                    selectedSensorState = "1";
                else if (sensorList.get(i).equalsIgnoreCase("OFF"))
                    selectedSensorState = "0";
                else if (sensorList.get(i).equalsIgnoreCase("Replace with stars"))
                    selectedSensorState = "2";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedSensorState = "";
            }
        });

        spinnerNotifications.setAdapter(new NotificationsSpinnerAdapter(context, R.layout.custom_spinner_item, notificationsList));
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (notificationsList.get(i).equalsIgnoreCase("None")) {
                    selectedNotificationState = "";
                } else {
                    // The label itself, such as "SMS" or "Both", is the value sent to the server.
                    selectedNotificationState = notificationsList.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedNotificationState = "";
            }
        });

        tvUpdate.setOnClickListener(view -> {

            // The checks run in order, and the first failure shows a toast and stops. Password and
            // SMS credit are not checked, so they may be sent empty.
            if (etName.getText().toString().isEmpty()) {
                Toast.makeText(context, "Please Enter Name", Toast.LENGTH_SHORT).show();
            } else if (etUsername.getText().toString().isEmpty()) {
                Toast.makeText(context, "Please Enter Username", Toast.LENGTH_SHORT).show();
            } else if (etPhone.getText().toString().isEmpty()) {
                Toast.makeText(context, "Please Enter Phone", Toast.LENGTH_SHORT).show();
            } else if (!isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().isEmpty()) {
                Toast.makeText(context, "Please Enter valid Email", Toast.LENGTH_SHORT).show();
            } else {

                String name = etName.getText().toString();
                String username = etUsername.getText().toString();
                String phone = etPhone.getText().toString();
                String email = etEmail.getText().toString();
                String password = etPassword.getText().toString();
                String smsCredit = etSmsCreditType.getText().toString();
                String approve;
                String voiceMessages;
                String sandbox;
                String customServer;

                // Each switch maps to "1" when on and to an empty string when off, never to "0".
                if (switchApprove.isChecked())
                    approve = "1";
                else
                    approve = "";

                if (switchSandbox.isChecked())
                    sandbox = "1";
                else
                    sandbox = "";

                if (switchVoiceMessages.isChecked())
                    voiceMessages = "1";
                else
                    voiceMessages = "";

                if (switchUseCustomizeServer.isChecked())
                    customServer = "1";
                else
                    customServer = "";

                // The progress dialog is stored in the pd field and also passed to createAccount,
                // whose callbacks dismiss it.
                pd = createProgressDialog(context, "Creating new account...");

                createAccount(name, username, phone, email, password, smsCredit, approve, voiceMessages, sandbox,
                        customServer, pd, dialog);
            }

        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false for null or empty input. Otherwise it uses matches(), so the whole string must
     * fit the pattern, not just a part of it.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends the account fields together with the spinner states, which are read from the activity
     * fields when this call runs. On success it reloads the list and closes both dialogs. On any
     * other outcome only the progress dialog closes, so the form stays open for correction.
     */
    public void createAccount(String name, String username, String phone, String email, String password,
                              String smsCreditType, String approve, String voiceMessages, String sandbox,
                              String customServer, ProgressDialog pd, Dialog dialog) {

        RetrofitClass.getInstance()
                .getWebRequestsInstance()
                .hitCreateAccount(loginResponse.getUser().getApiSessionId(), name,
                        username, phone, email, password, smsCreditType, approve,
                        voiceMessages, sandbox, customServer, selectedSensorState,
                        selectedNotificationState)
                .enqueue(new Callback<AccountUpdateResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<AccountUpdateResponse> call, @NotNull Response<AccountUpdateResponse> response) {
                        if (response.isSuccessful()) {
                            // There is no -402 branch here, so an expired session shows up through
                            // the negative-status error dialog.
                            if (response.body().getStatus() == 1) {

                                Toast.makeText(AccountsListing.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();

                                // Reloading through onResume re-runs search for the current term,
                                // so the new account shows if it falls in the first page.
                                onResume();
                                pd.dismiss();
                                dialog.dismiss();

                            } else if (response.body().getStatus() < 0) {

                                errorsDialog(response.body().getMessage(), AccountsListing.this);

                                pd.dismiss();
                            } else {
                                pd.dismiss();
                            }
                        } else {
                            Toast.makeText(AccountsListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AccountUpdateResponse> call, @NotNull Throwable t) {
                        Toast.makeText(AccountsListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });


    }


    public void addCreditAPI(String accountId, Dialog dialog, int pos) {

        final ProgressDialog progress = createProgressDialog(AccountsListing.this, "Deleting...");
        RetrofitClass.getInstance().
                getWebRequestsInstance()
                .hitDeleteAccount(loginResponse.getUser().getApiSessionId(), accountId)
                .enqueue(new Callback<DeleteAccountResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<DeleteAccountResponse> call, @NotNull Response<DeleteAccountResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                progress.dismiss();
                                dialog.dismiss();
                                onResume();

                                Toast.makeText(AccountsListing.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();

                            } else if (response.body().getStatus() == -402) {
                                dialog.dismiss();
                                sessionExpiredDialogBox(AccountsListing.this, tinyDB);
                                progress.dismiss();
                            } else if (response.body().getStatus() < 0) { // API Errors
                                dialog.dismiss();
                                errorsDialog(response.body().getMessage(), AccountsListing.this);
                                progress.dismiss();
                            } else {
                                dialog.dismiss();
                                progress.dismiss();
                            }
                        } else {
                            Toast.makeText(AccountsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<DeleteAccountResponse> call, @NotNull Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(AccountsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                });
    }

    // Listener <------------------------------------------------------------------------------------------>

    @Override
    public void onClickAddCredit(Account account) {
        // The add-credit dialog gets the account id and this activity as its listener, so a
        // completed update calls onRecordUpdate.
        AddCreditDialog.display(getSupportFragmentManager(), account.getId(), this);
    }

    @Override
    public void onClickRemoveCredit(Account account) {
        // Same as add credit, but opens the remove-credit dialog.
        RemoveCreditDialog.display(getSupportFragmentManager(), account.getId(), this);
    }

    @Override
    public void onRecordUpdate() {
        // Reloads the first page with empty search text and no skip. The term field is not
        // changed.
        search("", "");
    }
}
