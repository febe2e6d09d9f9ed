/*
 * Lists the packages fetched from the server for the logged-in user. The user can filter them by a
 * search term, load more pages by scrolling, delete one by swiping its row, and open create or
 * edit dialogs. init and clickListeners wire up the views. search, loadMore and loadNextPage each
 * enqueue the same packages request, and each updates the shared list, adapter, layout manager,
 * counter text and skip offset from its response. One scroll listener, attached once, calls
 * loadNextPage with the stored term and skip while the loading flag is true. Deleting a package,
 * and the update callbacks, reload the first page through search.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters.AdapterPackages;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments.CreatePackageDialog;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments.EditPackageDialog;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.Package;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.PackagesResponse;
import co.drameren.lifetimesms.Activities.Security.BadWords.Models.Badword;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.SwipeHolder;
import co.drameren.lifetimesms.Utils.SwipeOnItemTouchAdapter;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity implements the adapter and dialog listener interfaces so those components call back
 * here. onEditClick comes from the adapter's row actions, and onRecordUpdate reloads the list
 * after a record changes.
 */
public class BrandedPackageListing extends BaseActivity implements AdapterPackages.ItemClickListeners, CreatePackageDialog.Listeners, EditPackageDialog.Listeners {
    public static final String TAG = "AccountsListing";
    ImageView ivCreateAccount, ivBack;
    RecyclerView rvAccounts;
    AdapterPackages adapterPackages;
    SearchView svMembers;
    LoginResponse loginResponse;
    /**
     * Holds the rows currently shown. search and loadMore replace it with a whole page, and
     * loadNextPage appends to it in place. The swipe-delete handler and onEditClick index it by
     * adapter position, so it has to match what the adapter displays.
     */
    ArrayList<Package> list;
    TinyDB tinyDB;
    RelativeLayout rlProgress;
    LinearLayoutManager manager;
    ProgressDialog pd;
    /**
     * These are scratch values, filled from the layout manager on each downward scroll and read
     * only by the bottom-of-list check in addPagingListener.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    CustomTextView tvCounter;
    String filePath = "";
    private CustomTextView tvNoResultsFound;
    Uri fileUri = null;
    /**
     * permissionAccess checks these in order, read first and then write, so a single tap requests
     * at most one of them.
     */
    String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
    String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * This is the request code passed to ActivityCompat.requestPermissions for either storage
     * permission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Holds the offset returned by the server with each successful page. loadNextPage sends it as
     * the string argument so the next request starts after the rows already shown. The starting 0
     * is overwritten by the first successful response.
     */
    int skip=0;
    /**
     * Holds the last search text. search and the SearchView listener write it, and the scroll
     * listener reuses it so appended pages match the current filter.
     */
    String term = "";


    /**
     * Records the SystemClock.elapsedRealtime value of the last accepted file-picker tap. The file
     * pickers in dialogCreate and dialogEdit share it for their 1000 ms debounce.
     */
    public long mLastClickTime = 0;
    /**
     * Gates the scroll listener: true means no next-page request is in flight, so reaching the
     * bottom may start one.
     */
    boolean loading = true;
    /**
     * True once the paging scroll listener has been attached to the list.
     */
    boolean scrollListenerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_listing);

        // The action bar is hidden. The layout's ivBack view handles navigation instead, and
        // clickListeners wires it to finish.
        getSupportActionBar().hide();

        // init must run before the following lines, because it loads loginResponse and finds
        // rlProgress and ivCreateAccount, which they use.
        init();
        // The full-screen spinner stays visible until search's callback hides it on one of its
        // outcomes.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();

        // Only a user whose isAdmin value equals 1 sees the create button; any other value hides
        // it.
        if(loginResponse.getUser().getIsAdmin()==1){
            ivCreateAccount.setVisibility(View.VISIBLE);
        }else {
            ivCreateAccount.setVisibility(View.GONE);
        }

        // Loads the first page with an empty term and an empty offset string, so the list is
        // unfiltered.
        search("","");

    }

    private void init(){
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);


        // This typeface is loaded from the app's assets and applied below to the search field's
        // text.
        Typeface openSensRegular=Typeface.createFromAsset(getAssets(),"Telenor.otf");

        list=new ArrayList<>();

        // The session is restored from JSON saved in TinyDB under the LoginData key. Its user
        // provides the API session id for every request and the admin flag checked in onCreate.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);

        tvCounter = findViewById(R.id.tvCounter);

        // To style the search text, the code walks the SearchView's internal children: child 0,
        // then its child 2, then child 1, then child 0. The casts assume exactly that hierarchy.
        LinearLayout searchView=(LinearLayout)svMembers.getChildAt(0);
        LinearLayout lnr1=(LinearLayout)searchView.getChildAt(2);
        LinearLayout lnr2=(LinearLayout)lnr1.getChildAt(1);
        AutoCompleteTextView autoComplete=(AutoCompleteTextView)lnr2.getChildAt(0);

        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(openSensRegular);

        // Hides the soft keyboard for the search view's window, so the screen opens without the
        // keyboard showing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);


        svMembers.setQueryHint("Search branded packages...");

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // On submit the term is stored and the list is reloaded, filtered by it, from no
                // offset.
                term = query;

                Log.e("term",""+term);

                Log.e("click", "clicked");
                loadMore(term, "");

                // Returning false lets SearchView carry out its default submit handling after this
                // listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only updates term. The list reloads here only when the field becomes
                // empty, which brings back the unfiltered list; any other text waits for submit.
                term = newText;

                if (term.equals("")) {
                    loadMore(term, "");

                }

                return false;
            }

        });

        // ivCreateAccount is looked up here, so clickListeners and the admin check in onCreate
        // depend on init having run.
        ivCreateAccount = findViewById(R.id.ivCreateAccount);
    }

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
                // The keyboard is hidden before the create dialog fragment opens. This activity is
                // passed as the dialog's listener.
                hideKeyboard(BrandedPackageListing.this, getWindow().getDecorView().findViewById(android.R.id.content));

                CreatePackageDialog.display(getSupportFragmentManager(),BrandedPackageListing.this);

            }
        });

    }

    /**
     * Loads the first page for term t at offset s and replaces list. It reuses an existing
     * adapter, so the swipe touch listener is attached only when the adapter is first created
     * here. It hides rlProgress on every response and on failure.
     */
    public void search(final String t, String s) {
        term = t;

        // The last two arguments are fixed strings for all three fetch methods. t is the search
        // term, and s is the offset string, which is empty for the first page.
        Call<PackagesResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(),t,s,"25","1");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if(response.isSuccessful()){
                    // Status 1 means success and -402 means an expired session. Other negative
                    // codes carry messages for errorsDialog, and any other value only hides the
                    // spinner.
                    if(response.body().getStatus()==1){
                        // The offset is kept from the first page so addPagingListener's scroll paging
                        // continues after it.
                        BrandedPackageListing.this.skip = response.body().getSkip();
                        list=response.body().getPackages();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" packages");

                        if(adapterPackages==null){
                            manager = new LinearLayoutManager(BrandedPackageListing.this);
                            // The adapter receives the list object itself along with the showing
                            // count from the response.
                            adapterPackages = new AdapterPackages(list,BrandedPackageListing.this,response.body().getShowing(),BrandedPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);

                            // Swipe Listeners
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(BrandedPackageListing.this,rvAccounts,manager) {
                                @Override
                                public void onItemHiddenClick(SwipeHolder itemHolder, int position) {
                                    // The swipe-revealed action asks for confirmation before
                                    // deleting the package in that row, using its id, and reset
                                    // closes the swiped row again. list is the field, read at
                                    // swipe time, so it reflects whichever page replaced it since.
                                    deleteConfirmationDialog(list.get(position).getId() + "", position);
                                    itemHolder.reset();
                                }

                                @Override
                                public void onItemClick(int position) {

                                }
                            });
                        }
                        else{
                            // An existing adapter receives the new list and showing count, and a
                            // full notify redraws every row.
                            adapterPackages.setItems(list,response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);
                    }else if(response.body().getStatus()==-402){
                        sessionExpiredDialogBox(BrandedPackageListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    }else if(response.body().getStatus()<0){

                        errorsDialog(response.body().getMessage(), BrandedPackageListing.this);

                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                }else{
                    Toast.makeText(BrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // This runs after every response, including error statuses. On an error list keeps
                // its earlier contents, so the empty message reflects the previous data.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else{
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                // On a network failure the list, counter and empty message all stay as they were,
                // and only the spinner is hidden.
                t.printStackTrace();
                Toast.makeText(BrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // The listener is attached right after enqueueing, before any response arrives. The guard
        // in addPagingListener turns repeated calls into no-ops.
        addPagingListener();
    }

    /**
     * Called from the SearchView listener to reload from the first page for term t. It neither
     * sets term nor touches rlProgress; the listener stores term before calling.
     */
    public void loadMore(final String t, String s) {

        Call<PackagesResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(),t,s,"25","1");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().getStatus()==1){
                        BrandedPackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        list=response.body().getPackages();

                            // Unlike search, this builds a new adapter and layout manager on every
                            // success.
                            manager = new LinearLayoutManager(BrandedPackageListing.this);
                            // The swipe listener attached in search stays on rvAccounts, and it
                            // reads the list field, which now points to this page.
                            adapterPackages = new AdapterPackages(list,BrandedPackageListing.this,response.body().getShowing(),BrandedPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                    }else if(response.body().getStatus()==-402){
                        sessionExpiredDialogBox(BrandedPackageListing.this, tinyDB);
                    }else if(response.body().getStatus()<0){

                        errorsDialog(response.body().getMessage(), BrandedPackageListing.this);

                    }
                }else{
                    Toast.makeText(BrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // As in search, the empty message is recomputed from list even after an error
                // status, so it may describe the previous page.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else{
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                // On failure only a toast is shown, and the current list stays on screen.
                t.printStackTrace();
                Toast.makeText(BrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();

    }

    /**
     * Fetches the page at offset s for term t and appends it. Only the scroll listener calls this,
     * after setting loading to false and showing loadMoreProgress. Every path here hides that view
     * and sets loading back to true, so the next bottom scroll can start another request.
     */
    public void loadNextPage(String t, final String s) {

        Call<PackagesResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(),t,s,"25","1");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().getStatus()==1){
                        // The offset from this response is kept for the following page. If the
                        // server returns skip 50, the next bottom scroll sends "50".
                        skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" packages");
                        BrandedPackageListing.this.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if(adapterPackages!=null){
                            // The new page is appended to the same list object the adapter holds,
                            // which is then passed again with the updated showing count.
                            list.addAll(response.body().getPackages());
                            adapterPackages.setItems(list,response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        }
                        else{
                            // When no adapter exists yet, the page becomes the list, and the
                            // adapter and layout manager are built as search does.
                            list=response.body().getPackages();


                            manager = new LinearLayoutManager(BrandedPackageListing.this);
                            adapterPackages = new AdapterPackages(list,BrandedPackageListing.this,response.body().getShowing(),BrandedPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                        }
                        loading = true;
                    }else if(response.body().getStatus()==-402){
                        BrandedPackageListing.this.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(BrandedPackageListing.this, tinyDB);
                    }else if(response.body().getStatus()<0){
                        BrandedPackageListing.this.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            errorsDialog(response.body().getMessage(), BrandedPackageListing.this);
                    } else {
                        BrandedPackageListing.this.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                }else{
                    BrandedPackageListing.this.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(BrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Reset after every response, whatever the status, so a failed page never leaves
                // paging blocked.
                loading = true;
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else{
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                t.printStackTrace();
                BrandedPackageListing.this.findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(BrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                loading = true;
            }
        });
    }

    /**
     * Adds the scroll listener once per activity instance. Without the flag, each search or
     * loadMore call would stack another listener, and each would start its own page request.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                // Only downward scrolls, where dy is positive, are checked. Upward scrolls and
                // layout passes with dy 0 are ignored.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    // The manager field is read at scroll time, so the check sees the layout
                    // manager installed by the latest search, loadMore or loadNextPage.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end", "last element ");
                        // The bottom test: the number of visible rows plus the index of the first
                        // visible row reaches the item count. With 25 items, first visible 18 and
                        // 7 on screen, 25 >= 25 starts a request; with first visible 10 the sum is
                        // 17 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // The flag blocks further page requests while this one is in flight.
                            // loadNextPage sets it back to true once the request completes.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(BrandedPackageListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // Sends the stored term and the last skip offset converted to a
                            // string.
                            loadNextPage(term, ""+skip);
                        }
                    }
                }
            }
        });
    }
    /**
     * Hides the soft keyboard using the window token of the given view. Being static, it works for
     * any activity passed in.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads the first unfiltered page each time the activity returns to the foreground, and on
     * first start right after onCreate's own call. deleteItem and updateBadwords call it directly
     * to refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        search("", "");

    }

    public void deleteConfirmationDialog(String iD, int i) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, Back and outside touches leave it open; only No or
        // a handled delete response closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_package);
        CustomButton btnYes = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the package id, this dialog and the row position to deleteItem. deleteItem
                // dismisses the dialog once the server returns a parsed status.
                BrandedPackageListing.this.deleteItem(iD,dialog,i);
            }
        });
        dialog.show();
    }
    /**
     * Removes the package by id on the server. On success it refreshes by reloading the first page
     * through onResume rather than removing the row locally. The progress dialog is dismissed on
     * every outcome.
     */
    public void deleteItem(final String iD, final Dialog dialog, final int i) {
        final ProgressDialog progress = BaseActivity.createProgressDialog(this,"Deleting...");
        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitRemovePackage(
                loginResponse.getUser().getApiSessionId(),
                iD
        );
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if(response.isSuccessful()){

                    if(response.body().getStatus()==1){
                        progress.dismiss();
                        dialog.dismiss();
                        // onResume is called directly to reload the first unfiltered page. The
                        // term field is reset by search, so later scroll pages stay unfiltered.
                        onResume();
                        // The toast shows the first entry of the response's message list.
                        Toast.makeText(BrandedPackageListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    }else if(response.body().getStatus()==-402){
                        dialog.dismiss();
                        sessionExpiredDialogBox(BrandedPackageListing.this, tinyDB);
                        progress.dismiss();
                    }else if(response.body().getStatus()<0){
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), BrandedPackageListing.this);
                        progress.dismiss();
                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                }
                else{
                    // For a non-2xx HTTP response the confirmation dialog stays open, so Yes can
                    // be tapped again.
                    Toast.makeText(BrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(BrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    private void dialogCreate(final BrandedPackageListing mContext) {

        ArrayList<String> list = new ArrayList<>();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_bad_word);
        dialog.setCancelable(false);
        final CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);

        final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);

        final CustomEditText etTitle = (CustomEditText) dialog.findViewById(R.id.etNumbers);
        final CustomEditText etMessage = (CustomEditText) dialog.findViewById(R.id.etMessage);
        final CustomTextView tvSelectFile = (CustomTextView) dialog.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading = (CustomTextView) dialog.findViewById(R.id.tvHeading);

        // The chooser lists only files with these three extensions, passed through customFilter.
        list.add("txt");
        list.add("xlsx");
        list.add("csv");

        // Builds a StorageChooser for picking a single file, limited by the extension list, with
        // custom paths allowed.
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(list)
                .build();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {

                Log.e("SELECTED_PATH", path);
                // The chosen path goes into the activity fields filePath and fileUri, which
                // dialogEdit's chooser shares, so the latest pick from either dialog replaces the
                // other. The label shows only the file name.
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", "" + fileUri);
                tvSelectFile.setText("" + new File(path).getName());

            }
        });
        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // From API 23 (Android 6.0) storage permissions are granted at runtime, so
                // permissionAccess checks them before opening the chooser. Older versions open it
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }

        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etTitle.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Bad Word", Toast.LENGTH_SHORT).show();
                } else {


                    String s=etTitle.getText().toString();

                    pd = BaseActivity.createProgressDialog(mContext, "Creating new Bad Word...");

                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Requests the first missing storage permission and returns without showing the chooser. The
     * chooser opens only when both permissions are already granted at the time of the tap.
     */
    private void permissionAccess(StorageChooser chooser) {
        // Check if we have read or write permission
        if (!checkPermission(readStoragePermission)) {
            Log.e("TAG", readStoragePermission);
            requestPermission(readStoragePermission);
        } else if (!checkPermission(writeStoragePermission)) {
            Log.e("TAG", writeStoragePermission);
            requestPermission(writeStoragePermission);
        } else {
            chooser.show();
        }
    }

    /**
     * Returns true only when ContextCompat reports PERMISSION_GRANTED for the given permission.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission(String permission) {
        // Checks the grant again before requesting and only logs when the permission is already
        // granted.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * Returns false for null or empty input. Otherwise it returns true only when the whole text
     * matches Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Called by the adapter for a row's edit action. It opens EditPackageDialog for the package at
     * that position, with this activity as its listener.
     */
    @Override
    public void onEditClick(int position) {
        // list is the same object passed to the adapter in search and loadNextPage, so the adapter
        // position indexes it directly.
        EditPackageDialog.display(getSupportFragmentManager(),BrandedPackageListing.this,list.get(position));
    }

    /**
     * Sets up the same picker, debounce and permission flow as dialogCreate. It prefills the text
     * field with the item's word and sends the edited text with the item's id to updateBadwords.
     */
    private void dialogEdit(final BrandedPackageListing mContext, final Badword item) {
        ArrayList<String> list = new ArrayList<>();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_edit_bad_word);
        dialog.setCancelable(false);
        final CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);

        final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);

        final CustomEditText etNumbers = (CustomEditText) dialog.findViewById(R.id.etNumbers);
        final CustomTextView tvSelectFile = (CustomTextView) dialog.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading= (CustomTextView) dialog.findViewById(R.id.tvHeading);

        list.add("txt");
        list.add("xlsx");
        list.add("csv");

        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(list)
                .build();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {

                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", "" + fileUri);
                tvSelectFile.setText("" + new File(path).getName());

            }
        });
        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }

        });


        // The field starts with the current word, so saving without changes sends the same value
        // back.
        etNumbers.setText(item.getWord().toString());


        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed before the emptiness check, so whitespace-only input is
                // rejected; the untrimmed text is what gets sent.
                if (etNumbers.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();
                } else {

                        String s=etNumbers.getText().toString();

                        pd = BaseActivity.createProgressDialog(mContext, "Creating new bad word...");
                        // The item's id is sent as a string, with an empty string as the last
                        // argument.
                        updateBadwords(s, pd, dialog,""+item.getId(),"");
                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Wraps the session id, the word and the id as multipart/form-data text parts and sends them
     * through hitEditBadWords. On status 1 it shows the first message, reloads through onResume
     * and closes both dialogs. Any other outcome closes only the progress dialog, leaving the edit
     * dialog open.
     */
    public void updateBadwords(final String t, final ProgressDialog pdd, final Dialog dialog, String id, final String uri) {

            RequestBody badwordId = RequestBody.create(MediaType.parse("multipart/form-data"), id);
            RequestBody word = RequestBody.create(MediaType.parse("multipart/form-data"), t);
            RequestBody apiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
            RequestBody phoneNumbers = RequestBody.create(MediaType.parse("multipart/form-data"), uri);

            Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitEditBadWords(
                    apiSessionId,
                    word,
                    badwordId
            );

            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                            Toast.makeText(BrandedPackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            // The list is reloaded before the dialogs close, so the refresh
                            // request is already queued when the user sees the list again.
                            onResume();
                            pdd.dismiss();

                            dialog.dismiss();
                        } else if (response.body().getStatus() < 0) {

                            errorsDialog(response.body().getMessage(), BrandedPackageListing.this);

                            pdd.dismiss();
                        } else {
                            pdd.dismiss();
                        }
                    } else {
                        Toast.makeText(BrandedPackageListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                        pdd.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {

                    Toast.makeText(BrandedPackageListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                    pdd.dismiss();
                    t.printStackTrace();

                }
            });
    }

    /**
     * Reloads the first unfiltered page after a record changes. Because search sets term to the
     * empty string, later scroll pages are unfiltered too.
     */
    @Override
    public void onRecordUpdate() {
        search("","");
    }
}
