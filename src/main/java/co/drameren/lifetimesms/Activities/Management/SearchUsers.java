/*
 * Shows a searchable, paged list of user accounts fetched from the server, and holds dialogs for
 * deleting and creating accounts. search loads the first page on create and on every resume.
 * loadMore reloads the first page for a submitted or cleared query with a fresh adapter, and
 * loadNextPage appends the following page when the scroll listener reaches the end of the list.
 * These three share the list, the server-returned skip offset, the loading flag and listVersion,
 * which lets a late next-page reply be dropped once a reload has replaced the list. Every request
 * carries the session id from the stored login data, and in the list replies status 1 means
 * success, -402 an expired session and other negatives errors.
 */
package co.drameren.lifetimesms.Activities.Management;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters.AdapterSearchUsers;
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
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, which supplies the sessionExpiredDialogBox, errorsDialog,
 * createProgressDialog and one-argument hideKeyboard helpers that the callbacks below rely on.
 */
public class SearchUsers extends BaseActivity {
    public static final String TAG = "AccountsListing";
    ImageView ivBack,ivSelectedUsers,ivUnselectedUsers;
    TinyDB tinyDB;
    ProgressDialog pd;
    CustomTextView tvCounter;
    /**
     * Deserialized from the stored login data in init. Every request reads its session id through
     * getUser(), so init must run before any request is sent.
     */
    LoginResponse loginResponse;
    AdapterSearchUsers adapterSearchUsers;

    LinearLayoutManager manager;
    SearchView svMembers;

    RecyclerView rvAccounts;
    /**
     * Current page data. search and loadMore replace it with the reply's accounts, while
     * loadNextPage appends to it and hands it back to the adapter through setItems.
     */
    ArrayList<Account> list;
    RelativeLayout rlProgress;
    private CustomTextView tvNoResultsFound;

    /**
     * skip is the offset the server returned with the last successful reply, and it is sent back
     * as the start of the next page. The other three are scratch values refreshed on each downward
     * scroll.
     */
    int skip = 0 ,pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Query text kept by the SearchView listener. The scroll listener reads it so that appended
     * pages match the current filter.
     */
    String term = "";
    public long mLastClickTime = 0;
    /**
     * True while a next-page request may be started. The scroll listener clears it before sending
     * one.
     */
    boolean loading = true;
    /**
     * Incremented whenever search or loadMore replaces the list. loadNextPage compares it with the
     * value it captured at send time. For example, a page requested at version 3 is dropped if a
     * submitted query has moved it to 4 before the reply arrives.
     */
    int listVersion = 0;
    /**
     * Guards addPagingListener so the scroll listener is attached once, even though search and
     * loadMore call it on every request.
     */
    boolean scrollListenerAdded = false;

    /**
     * Set by the sensor spinner in the create-account dialog. It is empty for the placeholder or
     * no selection, otherwise 1, 0 or 2, and createAccount sends it as is.
     */
    String selectedSensorState = "";
    /**
     * Set by the notifications spinner: empty for None, otherwise the chosen label text.
     */
    String selectedNotificationState = "";
    /**
     * Read from the launching intent, defaulting to false, and passed to every AdapterSearchUsers
     * built here.
     */
    Boolean fromSpecialNumbers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_users);
        // Hides the support action bar; ivBack in the layout serves as the way out of the screen.
        this.getSupportActionBar().hide();
        hideKeyboard(this);
        if(getIntent()!=null){
            fromSpecialNumbers = getIntent().getBooleanExtra("fromSpecialNumbers",false);
        }
        // init must come before the progress overlay and listeners are touched, since it looks up
        // those views and loads the session that search uses.
        init();
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // Loads the first page with no filter and no offset. Every reply branch and the failure
        // path hide the overlay shown just above.
        search("","");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        // Loaded from assets and applied only to the search field's text.
        Typeface font = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // getUser() is dereferenced on every request, so a stored LoginData JSON that contains a
        // user is a precondition of this screen.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);

        // Walks the SearchView's internal child layout by fixed positions (child 0, then 2, then
        // 1, then 0) to reach its text field and restyle it. These casts depend on the appcompat
        // SearchView layout and throw if that structure differs.
        LinearLayout ll2 = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout ll21 = (LinearLayout) ll2.getChildAt(2);
        LinearLayout ll211 = (LinearLayout) ll21.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll211.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(font);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed on entry.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        svMembers.setQueryHint("Search users...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting stores the query and reloads from the first page with a fresh
                // adapter, so any earlier pages are dropped.
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only stores the text. A request is sent here only when the field becomes
                // empty, which reloads the unfiltered first page.
                term = newText;

                if (term.equals("")) {
                    loadMore(term, "");
                }

                return false;
            }
        });
        // Both selection icons are handed to every adapter built below; only the unselected one
        // gets a click handler in this class.
        ivSelectedUsers = findViewById(R.id.ivSelectedUsers);
        ivUnselectedUsers = findViewById(R.id.ivUnselectedUsers);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivUnselectedUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon for the no-selection state only shows a prompt.
                Toast.makeText(SearchUsers.this,"Please select any user", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests up to 25 accounts matching term, starting at offset skip. The parameters shadow the
     * term and skip fields, so calling this with empty strings leaves the stored query unchanged,
     * while the skip field is updated from the reply.
     */
    public void search(String term,String skip){
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetAccounts(loginResponse.getUser().getApiSessionId(),term,skip,"25","").enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                if (response.isSuccessful()){
                    if(response.body().getStatus()==1){
                        // The reply's skip becomes the offset for the next page request.
                        SearchUsers.this.skip = response.body().getSkip();
                        list = response.body().getAccounts();
                        // Invalidates any next-page request already in flight.
                        listVersion++;
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" users");

                        // The adapter and layout manager are created on the first success only.
                        // Later calls reuse them and only swap the items, so the manager read by
                        // the scroll listener stays the one attached to the view.
                        if(adapterSearchUsers==null){
                            manager = new LinearLayoutManager(SearchUsers.this);
                            adapterSearchUsers = new AdapterSearchUsers(list,SearchUsers.this ,response.body().getShowing(),ivSelectedUsers,ivUnselectedUsers,fromSpecialNumbers);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterSearchUsers);
                        }else{
                            adapterSearchUsers.setItems(list,response.body().getShowing());
                            adapterSearchUsers.notifyDataSetChanged();
                        }
                          rlProgress.setVisibility(View.GONE);
                    }
                    else  if(response.body().getStatus()==-402){
                        // Status -402 is handled as an expired session. Any other negative status
                        // shows the server's messages. Non-negative statuses other than 1 only hide
                        // the progress.
                        sessionExpiredDialogBox(SearchUsers.this,tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    }
                    else  if(response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),SearchUsers.this);
                         rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }

                }
                else {
                    Toast.makeText(SearchUsers.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // Runs after every reply, successful or not, so the empty label reflects whatever
                // list is current. That includes the previous list when the server rejects the
                // request.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else  {
                    tvNoResultsFound.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SearchUsers.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                // Without a reply the current list and counter stay as they were; only the overlay
                // is hidden.
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Called right after enqueueing, before any reply arrives; the guard flag makes repeat
        // calls do nothing.
        addPagingListener();
    }
    /**
     * Reloads the first page for a submitted or cleared query. Unlike search, it leaves the
     * progress overlay alone and always builds a new adapter on success.
     */
    public void loadMore(String term, String skip){
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetAccounts(loginResponse.getUser().getApiSessionId(),term,skip,"25","").enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                if (response.isSuccessful()){
                    if(response.body().getStatus()==1){

                        // This path replaces the list and builds a new adapter and layout manager,
                        // so the view restarts at the top.
                        SearchUsers.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" users");
                        list = response.body().getAccounts();
                        listVersion++;
                        manager = new LinearLayoutManager(SearchUsers.this);
                        adapterSearchUsers = new AdapterSearchUsers(list,SearchUsers.this,response.body().getShowing(),ivSelectedUsers,ivUnselectedUsers,fromSpecialNumbers);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterSearchUsers);
                    }
                    else  if(response.body().getStatus()==-402){
                        sessionExpiredDialogBox(SearchUsers.this,tinyDB);
                    }
                    else  if(response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),SearchUsers.this);
                    }

                }
                else {
                    Toast.makeText(SearchUsers.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // The empty label is still updated from the current list on every reply.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else  {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                t.printStackTrace();
                // On failure the screen keeps showing the previous result set.
                Toast.makeText(SearchUsers.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Appends the page that starts at offset skip to the current list. version captures
     * listVersion at send time so that a reply arriving after a reload can be recognised.
     */
    public void loadNextPage(String term, String skip){
        final int version = listVersion;
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetAccounts(loginResponse.getUser().getApiSessionId(),term,skip,"25","").enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                loading = true;
                // The list was replaced after this request was sent, so appending this page would
                // mix an older result set into the new list. Only the footer spinner is cleared.
                if (version != listVersion) {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    return;
                }
                if (response.isSuccessful()){
                    if(response.body().getStatus()==1){
                        SearchUsers.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" users");
                        // The footer spinner is hidden on every outcome of loadNextPage, including
                        // failure.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if(adapterSearchUsers!=null){
                            // Appends to the list the adapter was given, then passes it back with
                            // the new showing count. For example, 25 accounts plus a second page
                            // of 25 gives 50 rows.
                            list.addAll(response.body().getAccounts());
                            adapterSearchUsers.setItems(list,response.body().getShowing());
                            adapterSearchUsers.notifyDataSetChanged();
                        }
                        else{
                            // Reached only if no adapter exists yet, in which case this page
                            // becomes the whole list.
                            list = response.body().getAccounts();
                            manager = new LinearLayoutManager(SearchUsers.this);
                            adapterSearchUsers = new AdapterSearchUsers(list,SearchUsers.this,response.body().getShowing(),ivSelectedUsers,ivUnselectedUsers,fromSpecialNumbers);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterSearchUsers);
                        }
                        // Paging is also re-enabled at the start of every reply and on failure,
                        // so scrolling keeps requesting pages.
                        loading = true;
                    }
                    else  if(response.body().getStatus()==-402){
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(SearchUsers.this,tinyDB);
                    }
                    else  if(response.body().getStatus()<0){
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(),SearchUsers.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                }
                else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(SearchUsers.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else  {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(SearchUsers.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This attaches the infinite-scroll listener that calls loadNextPage when the list is scrolled to
     * its end.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) return;
        scrollListenerAdded = true;
        // The listener reads the manager field at scroll time, so it uses whichever layout manager
        // search, loadMore or loadNextPage most recently created.
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a page.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end", "last element ");
                        // The end is reached when the first visible position plus the visible
                        // child count covers the item count. For example, with 25 items, first
                        // visible 18 and 7 children, 18 + 7 = 25 and a page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Clearing the flag stops further scroll events from requesting the
                            // same page again while this request is in flight. Any reply or
                            // failure in loadNextPage sets it back to true.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            // Closes any open soft keyboard while the next page loads.
                            hideKeyboard(SearchUsers.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // The offset is the skip value from the last search or loadNextPage
                            // reply, sent as a string. The term is the current query text, so
                            // later pages stay filtered the same way.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the given view; the activity is used only
     * to reach the input method service.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the unfiltered first page and keeps the existing
        // adapter. deleteItem and createAccount also call this method directly after a successful
        // change.
        search("","");
    }

    /**
     * Shows a non-cancelable yes/no dialog for account accId. Yes leaves the dialog open until
     * deleteItem's reply dismisses it, and position is forwarded to deleteItem.
     */
    public void deleteConfirmationDialog(String accId , int position){
        Dialog dialog = new Dialog(SearchUsers.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete);
        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if clicked yes, delete the account
                deleteItem(accId,dialog,position);
            }
        });
        dialog.show();
    }

    public void deleteItem(String accId, Dialog dialog, int position){
        // Every reply branch and the failure path below dismiss this progress dialog.
        ProgressDialog progress = createProgressDialog(SearchUsers.this,"Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitDeleteAccount(loginResponse.getUser().getApiSessionId(),accId).enqueue(new Callback<DeleteAccountResponse>() {
            @Override
            public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        // Refreshes by reloading the first page through onResume.
                        onResume();
                        // Shows the first server message, so a successful reply must carry at
                        // least one message.
                        Toast.makeText(SearchUsers.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(SearchUsers.this, tinyDB);
                        progress.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), SearchUsers.this);
                        progress.dismiss();
                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                } else {
                    // On an HTTP error the confirmation dialog stays open, so the user can tap Yes
                    // again or No.
                    Toast.makeText(SearchUsers.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SearchUsers.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }


    /**
     * Builds the create-account form. The two spinner lists map display labels to the values
     * stored in selectedSensorState and selectedNotificationState, which createAccount reads when
     * it sends the request.
     */
    private void dialogCreate(SearchUsers mContext) {
        Dialog dialog = new Dialog(mContext);
        ArrayList<String> sensorList = new ArrayList<>();
        // Index 0 is a placeholder and maps to an empty value.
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
        CustomTextView tvUpdate = dialog.findViewById(R.id.tvUpdate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomEditText etName = dialog.findViewById(R.id.etName);
        CustomEditText etUsername = dialog.findViewById(R.id.etUsername);
        CustomEditText etPhone = dialog.findViewById(R.id.etPhone);
        CustomEditText etEmail = dialog.findViewById(R.id.etEmail);
        CustomEditText etPassword = dialog.findViewById(R.id.etPassword);
        CustomEditText etSmsCreditType = dialog.findViewById(R.id.etSmsCreditType);
        CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);
        SwitchCompat switchApprove = dialog.findViewById(R.id.switchApprove);
        SwitchCompat switchVoiceMessages = dialog.findViewById(R.id.switchVoiceMessages);
        SwitchCompat switchSandbox = dialog.findViewById(R.id.switchSandbox);
        SwitchCompat switchUseCustomizeServer = dialog.findViewById(R.id.switchUseCustomizeServer);

        AppCompatSpinner spinnerSensor = dialog.findViewById(R.id.spinnerSensor);
        AppCompatSpinner spinnerNotifications = dialog.findViewById(R.id.spinnerNotifications);

        SensorSpinnerAdapter dataAdapterSensor = new SensorSpinnerAdapter(mContext, R.layout.custom_spinner_item, sensorList);
        spinnerSensor.setAdapter(dataAdapterSensor);
        spinnerSensor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Matches by label, ignoring case, so the labels above and these branches must
                // stay in sync. A label that matches no branch keeps the previous value.
                if (sensorList.get(i).equalsIgnoreCase("Sensor State")) {
                    selectedSensorState = "";
                } else if (sensorList.get(i).equalsIgnoreCase("ON")) {
                    selectedSensorState = "1";
                } else if (sensorList.get(i).equalsIgnoreCase("OFF")) {
                    selectedSensorState = "0";
                } else if (sensorList.get(i).equalsIgnoreCase("Replace with stars")) {
                    selectedSensorState = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedSensorState = "";
            }
        });

        NotificationsSpinnerAdapter notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(mContext, R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (notificationsList.get(i).equalsIgnoreCase("None")) {
                    selectedNotificationState = "";
                } else {
                    // The label itself is sent, such as SMS.
                    selectedNotificationState = notificationsList.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedNotificationState = "";
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first problem: name, username, phone, then
                // email. Password and SMS credit type may be empty.
                if (etName.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Name", Toast.LENGTH_SHORT).show();
                } else if (etUsername.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Username", Toast.LENGTH_SHORT).show();
                } else if (etPhone.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Phone", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter valid Email", Toast.LENGTH_SHORT).show();
                } else {

                    String name = etName.getText().toString();
                    String username = etUsername.getText().toString();
                    String phone = etPhone.getText().toString();
                    String email = etEmail.getText().toString();
                    String password = etPassword.getText().toString();
                    String smsCreditType = etSmsCreditType.getText().toString();
                    // Each switch becomes 1 when on and an empty string when off.
                    String approve = "";
                    String sandbox = "";
                    String voiceMessages = "";
                    String useCustomizeServer = "";

                    if (switchApprove.isChecked())
                        approve = "1";
                    if (switchSandbox.isChecked())
                        sandbox = "1";
                    if (switchVoiceMessages.isChecked())
                        voiceMessages = "1";
                    if (switchUseCustomizeServer.isChecked())
                        useCustomizeServer = "1";

                    // The progress dialog is kept in the pd field and handed to createAccount,
                    // which dismisses it on every outcome.
                    pd = createProgressDialog(mContext, "Creating new account...");
                    createAccount(name, username, phone, email, password, smsCreditType, approve, voiceMessages, sandbox, useCustomizeServer, pd, dialog);
                }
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
     * TextUtils.isEmpty is true for null or zero length, so null and empty input return false
     * before the pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Sends the new account fields plus the current spinner selections. On status 1 it reloads the
     * list and closes both dialogs. On an error status or an HTTP error only the progress dialog
     * is closed, so the form stays filled in for correction.
     */
    public void createAccount(String name, String username, String phone, String email, String password, String smsCreditType, String approve, String voiceMessages, String sandbox, String useCustomizeServer, ProgressDialog progressDialog, Dialog dialog) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitCreateAccount(loginResponse.getUser().getApiSessionId(), name, username, phone, email, password, smsCreditType, approve, voiceMessages, sandbox, useCustomizeServer, selectedSensorState,selectedNotificationState).enqueue(new Callback<AccountUpdateResponse>() {
            @Override
            public void onResponse(Call<AccountUpdateResponse> call, Response<AccountUpdateResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(SearchUsers.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        progressDialog.dismiss();
                        dialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SearchUsers.this);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(SearchUsers.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AccountUpdateResponse> call, Throwable t) {
                Toast.makeText(SearchUsers.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }
}
