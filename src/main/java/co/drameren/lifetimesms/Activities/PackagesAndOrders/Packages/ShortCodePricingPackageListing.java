/*
 * Shows short code pricing packages from the server in a RecyclerView, with search, paging on
 * scroll, swipe-to-delete and create and edit dialogs. search, loadMore and loadNextPage all send
 * hitGetPackages with the session id from the stored login data, then write the reply into the
 * shared list, adapterPackages, manager, skip and tvCounter fields. The query listener sets term
 * and calls loadMore, while a single scroll listener calls loadNextPage with term and the last
 * skip, guarded by the loading flag. init must run before anything reads loginResponse or the
 * views. A successful delete or bad word update calls onResume, which queues a fresh unfiltered
 * first page.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages;

import android.Manifest;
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

public class ShortCodePricingPackageListing extends BaseActivity implements AdapterPackages.ItemClickListeners, CreatePackageDialog.Listeners, EditPackageDialog.Listeners{
    /**
     * Set by the file chooser select listeners in dialogCreate and dialogEdit, together with
     * fileUri, whenever a file is picked.
     */
    String filePath = "";
    Uri fileUri = null;
    ImageView ivBack;
    ImageView ivCreateAccount;
    /**
     * Progress dialog created by the create and edit dialog buttons; the edit path passes it to
     * updateBadwords, which dismisses it on every outcome.
     */
    ProgressDialog pd;
    SearchView svMembers;
    AdapterPackages adapterPackages;
    /**
     * Rows behind adapterPackages and the index space for every row position in this class. search
     * and loadMore replace it with the reply's packages, while loadNextPage appends to it. It
     * starts empty in init, so the empty-result check works before any reply.
     */
    ArrayList<Package> list;
    RecyclerView rvAccounts;
    TinyDB tinyDB;
    /**
     * Parsed in init from the "LoginData" entry in TinyDB; each request reads the session id from
     * it, and onCreate reads the admin flag from it.
     */
    LoginResponse loginResponse;
    /**
     * Offset returned by the server with the last search or loadNextPage reply. addPagingListener sends it as
     * the start of the next page. loadMore does not update it.
     */
    int skip = 0;
    /**
     * Current search text, written by the query listener and cleared by onResume; the scroll
     * listener passes it as the filter of every next-page request.
     */
    String term = "";
    /**
     * One timestamp shared by both file picker click handlers, so the 1000 ms guard also spans
     * taps across the create and edit dialogs.
     */
    public long mLastClickTime = 0;
    CustomTextView tvCounter;
    RelativeLayout rlProgress;
    LinearLayoutManager manager;
    private CustomTextView tvNoResultsFound;
    /**
     * Scratch values that the scroll listener refills on each downward scroll event before it
     * tests for the end of the list.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for scroll paging: true means another page may be requested. It is cleared when a page
     * request starts, and any reply or failure in loadNextPage sets it back to true.
     */
    boolean loading = true;
    public static final String TAG = "AccountsListing";
    /**
     * Storage permissions checked in order by permissionAccess before the file chooser may open on
     * API 23 and later.
     */
    String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code passed with every runtime permission request made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_listing);
        getSupportActionBar().hide();
        init();
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();

        // Only a user whose admin flag equals 1 sees the create button. For anyone else it is
        // GONE, so CreatePackageDialog cannot be opened from this screen.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            ivCreateAccount.setVisibility(View.VISIBLE);
        } else {
            ivCreateAccount.setVisibility(View.GONE);
        }

        // An empty filter and an empty skip ask for the first unfiltered page.
        search("", "");
    }

    /**
     * Finds the views, loads the login data and wires the search box. It runs once, from onCreate.
     */
    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // Must be set before any request is built, because every hitGetPackages and delete call
        // reads the session id from this object.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);

        // Walks the SearchView's child views by the fixed indexes 0, 2, 1 and 0 to reach its inner
        // AutoCompleteTextView for text size, color and font. Each cast depends on that exact view
        // layout and throws ClassCastException if a child there is of another type.
        LinearLayout lnr2 = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout lnr3 = (LinearLayout) lnr2.getChildAt(2);
        LinearLayout lnr4 = (LinearLayout) lnr3.getChildAt(1);
        AutoCompleteTextView editText = (AutoCompleteTextView) lnr4.getChildAt(0);
        editText.setTextSize(14);
        editText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        editText.setTypeface(typeface);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search short code pricing packages...");

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit reloads from the first page with the typed filter through loadMore.
                // Returning false leaves SearchView to do its default handling as well.
                term = query;
                Log.e("term", term + "");
                Log.e("click", "clicked");
                loadMore(term, "");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each edit updates term, but a request is sent only when the box becomes empty,
                // which restores the unfiltered first page; other typing waits for a submit.
                term = newText;
                if (term.equals("")) {
                    loadMore(term, "");
                }
                return false;
            }
        });
        // Looked up at the end of init; onCreate's admin check and clickListeners both run after
        // init, so it is set by the time they use it.
        ivCreateAccount = findViewById(R.id.ivCreateAccount);
    }

    /**
     * Wires the back button, which finishes the activity, and the create button, which opens the
     * package creation dialog.
     */
    private void clickListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the soft keyboard against the content view's window before the create
                // dialog appears over the list.
                hideKeyboard(ShortCodePricingPackageListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                CreatePackageDialog.display(getSupportFragmentManager(), ShortCodePricingPackageListing.this);
            }
        });
    }

    /**
     * First-page loader used by onCreate, onResume and onRecordUpdate. Unlike loadMore, it reuses
     * an existing adapter through setItems and hides rlProgress on every server outcome. The
     * strings "25" and "3" are always sent as the last two arguments.
     */
    public void search(final String filter, String skip) {
        retrofit2.Call<PackagesResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetPackages(loginResponse.getUser().getApiSessionId(), filter, skip,
                        "25", "3");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 is success, -402 opens the session-expired dialog, and any other
                    // negative value shows the server's messages. A positive status other than 1
                    // only hides rlProgress.
                    if (response.body().getStatus() == 1) {
                        // Stores the offset the server returns; the scroll listener later sends it
                        // as the start of the next page.
                        ShortCodePricingPackageListing.this.skip = response.body().getSkip();
                        // Replaces the list, so rows appended by earlier next-page requests are
                        // dropped on every refresh.
                        list = response.body().getPackages();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        // Only the first successful reply builds the layout manager, the adapter
                        // and the swipe touch listener. Later replies just swap the items, so the
                        // touch listener is added once per adapter creation in this branch.
                        if (adapterPackages == null) {
                            manager = new LinearLayoutManager(ShortCodePricingPackageListing.this);
                            adapterPackages = new AdapterPackages(
                                    list,
                                    ShortCodePricingPackageListing.this,
                                    response.body().getShowing(), ShortCodePricingPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(
                                    ShortCodePricingPackageListing.this, rvAccounts, manager) {
                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int position) {
                                    // Swiping a row and tapping its hidden action asks to delete
                                    // the package at that position. holder.reset closes the swiped
                                    // row whatever the user then chooses.
                                    deleteConfirmationDialog(list.get(position).getId() + "", position);
                                    holder.reset();
                                }

                                @Override
                                public void onItemClick(int position) {

                                }
                            });
                        } else {
                            adapterPackages.setItems(list, response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(ShortCodePricingPackageListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), ShortCodePricingPackageListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ShortCodePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);

                }

                // Runs after every server outcome. On an error status the check still reads the
                // list kept from the last successful reply.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                // A network failure hides rlProgress but leaves the list and the empty-result
                // label as they were.
                t.printStackTrace();
                Toast.makeText(ShortCodePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Registers the scroll listener that drives paging through loadNextPage. Registration happens
        // right after the request is queued, not when the reply arrives.
        addPagingListener();
    }

    /**
     * Used for search submits and for clearing the query. It always builds a new adapter and
     * layout manager from the first page. Unlike search, it leaves rlProgress as it was.
     */
    public void loadMore(final String filter, String skip) {
        retrofit2.Call<PackagesResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetPackages(loginResponse.getUser().getApiSessionId(), filter,
                        skip, "25", "3");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // The server's offset is stored here as well, so a scroll after a
                        // submitted search continues from the filtered result's offset.
                        ShortCodePricingPackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        list = response.body().getPackages();
                        // A new layout manager replaces the field that the scroll listener reads
                        // on every event, so paging follows the manager installed here. The swipe
                        // touch listener is not attached in this path.
                        manager = new LinearLayoutManager(ShortCodePricingPackageListing.this);
                        adapterPackages = new AdapterPackages(
                                list,
                                ShortCodePricingPackageListing.this,
                                response.body().getShowing(), ShortCodePricingPackageListing.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterPackages);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(ShortCodePricingPackageListing.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), ShortCodePricingPackageListing.this);
                    }
                } else {
                    Toast.makeText(ShortCodePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();

                }
                // On error outcomes this reads the list from the last successful load.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ShortCodePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        // Does nothing after the first call, because the scroll listener is registered only once.
        addPagingListener();
    }

    /**
     * Fetches the page that starts at the given offset and appends it to list. It is called only
     * from the scroll listener, which has already cleared loading and shown loadMoreProgress.
     */
    public void loadNextPage(final String filter, String skip) {
        retrofit2.Call<PackagesResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetPackages(loginResponse.getUser().getApiSessionId(), filter, skip, "25", "3");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                // Set at the very start of the reply, so every outcome, including error statuses
                // and HTTP errors, allows the next scroll to request a page again.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        ShortCodePricingPackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        // loadMoreProgress, shown by the scroll listener, is hidden on each
                        // outcome below.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        // Normally an adapter exists from an earlier first-page load. Otherwise
                        // this page alone builds a new adapter and manager, without the swipe
                        // touch listener.
                        if (adapterPackages != null) {
                            // Appends to the same list object the adapter holds. For example, 10
                            // rows plus a reply of 10 give 20 rows, while the showing value passed
                            // on comes from the reply rather than from the list size.
                            list.addAll(response.body().getPackages());
                            adapterPackages.setItems(list, response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        } else {
                            list = response.body().getPackages();
                            manager = new LinearLayoutManager(ShortCodePricingPackageListing.this);
                            adapterPackages = new AdapterPackages(
                                    list,
                                    ShortCodePricingPackageListing.this,
                                    response.body().getShowing(), ShortCodePricingPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                        }

                        // Paging is re-armed once the page has arrived, so a slow reply cannot
                        // be requested twice by repeated scroll events.
                        loading = true;

                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(ShortCodePricingPackageListing.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), ShortCodePricingPackageListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(ShortCodePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Evaluated for every server outcome; after an append the list can only grow, so
                // the label stays hidden once rows exist.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                t.printStackTrace();
                // A failure re-arms paging and leaves skip unchanged, so the next scroll to the
                // bottom retries the same offset.
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(ShortCodePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Prevents duplicate scroll listeners, since search and loadMore call addPagingListener on
     * every load, including each onResume.
     */
    private boolean scrollListenerAdded = false;

    /**
     * Registers one scroll listener that asks for the next page when a downward scroll reaches the
     * end of the list while loading is true.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //check for scroll down
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    // Reads the manager field at each event, so the counts come from whichever
                    // layout manager search, loadMore or loadNextPage installed last.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end", "last element ");
                        // The end is reached when the visible children plus the first visible
                        // position cover all items. For example, 5 visible rows starting at
                        // position 20 out of 25 items gives 25 >= 25, so a page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);

                            // no further loads until the current request finishes
                            loading = false;

                            // show the progress bar while the next page loads
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getSystemService(ShortCodePricingPackageListing.this.INPUT_METHOD_SERVICE);
                            View view = ShortCodePricingPackageListing.this.getWindow().getDecorView().findViewById(android.R.id.content);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            // Sends the current search text and the last server offset, turned
                            // into a string.
                            loadNextPage(term, skip + "");
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Besides the lifecycle, deleteItem and updateBadwords call this directly after a successful
     * server change. On first launch it queues another first-page request after the one onCreate
     * queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first unfiltered page each time the activity comes to the foreground. The
        // term field is cleared to match.
        term = "";
        search("", "");
    }

    /**
     * The dialog cannot be cancelled, so only No, which closes it, or Yes, which starts the
     * delete, leaves it. templateId receives the package id from the swipe handler as a string.
     */
    public void deleteConfirmationDialog(final String templateId, final int pos) {
        final Dialog dialog = new Dialog(ShortCodePricingPackageListing.this);
        dialog.requestWindowFeature(1);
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
                deleteItem(templateId, dialog, pos);
            }
        });
        dialog.show();
    }

    /**
     * Sends the removal request for the given id while a "Deleting..." progress dialog is up.
     * Every outcome dismisses the progress dialog, and each server reply with a status also closes
     * the confirmation dialog.
     */
    public void deleteItem(String templateId, final Dialog dialog, final int pos) {
        final ProgressDialog progressDialog = createProgressDialog(ShortCodePricingPackageListing.this, "Deleting...");

        retrofit2.Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitRemovePackage(loginResponse.getUser().getApiSessionId(), templateId);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {

                        progressDialog.dismiss();
                        dialog.dismiss();
                        // Rather than removing the row locally, this reloads the first unfiltered
                        // page, which drops the deleted package and any appended pages.
                        onResume();
                        // The toast shows the first entry of the server's message list.
                        Toast.makeText(ShortCodePricingPackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();

                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(ShortCodePricingPackageListing.this, tinyDB);
                        progressDialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), ShortCodePricingPackageListing.this);
                        progressDialog.dismiss();
                    } else {
                        dialog.dismiss();
                        progressDialog.dismiss();
                    }
                } else {
                    // On an HTTP error or a network failure the confirmation dialog stays open, so
                    // the user can tap Yes again or choose No.
                    Toast.makeText(ShortCodePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ShortCodePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds a non-cancellable dialog with a text field and a file picker limited to txt, xlsx and
     * csv files. The create button refuses an empty title with a toast before creating the
     * progress dialog.
     */
    private void dialogCreate(ShortCodePricingPackageListing mContext) {
        final ArrayList<String> list = new ArrayList<>();
        final Dialog dialogCreate = new Dialog(mContext);
        dialogCreate.requestWindowFeature(1);
        dialogCreate.setContentView(R.layout.dialog_create_bad_word);
        dialogCreate.setCancelable(false);

        final CustomTextView btnCreate = (CustomTextView) dialogCreate.findViewById(R.id.tvCreate);
        CustomTextView btnCancel = (CustomTextView) dialogCreate.findViewById(R.id.tvCancel);
        final CustomEditText etTitle = (CustomEditText) dialogCreate.findViewById(R.id.etNumbers);
        final CustomEditText etMessage = (CustomEditText) dialogCreate.findViewById(R.id.etMessage);
        final CustomTextView tvSelectFile = (CustomTextView) dialogCreate.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading = (CustomTextView) dialogCreate.findViewById(R.id.tvHeading);
        // Extensions the chooser's custom filter accepts.
        list.add("txt");
        list.add("xlsx");
        list.add("csv");
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType(StorageChooser.FILE_PICKER)
                .disableMultiSelect()
                .customFilter(list)
                .build();

        // A picked path is stored in the shared filePath and fileUri fields, and only its file
        // name is shown in the dialog.
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(filePath));
                Log.e("SELECTED_URI", fileUri + "");
                tvSelectFile.setText("" + new File(path).getName());
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // On API 23 and later the chooser opens only once both storage permissions are
                // held; otherwise permissionAccess asks for one of them instead of opening it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etTitle.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Bad Word", Toast.LENGTH_SHORT).show();
                    return;
                }
                String first = etTitle.getText().toString();
                pd = createProgressDialog(mContext, "Creating new Bad Word...");

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCreate.dismiss();
            }
        });
        dialogCreate.show();

    }

    /**
     * Read access is checked before write access, so one tap asks for at most one missing
     * permission. The chooser is shown only when both are granted.
     */
    private void permissionAccess(StorageChooser chooser) {
        {
            // Checking the permission
            if (!checkPermission(readStoragePermission)) {
                Log.e("TAG", readStoragePermission);
                requestPermission(readStoragePermission);
            } else if (!checkPermission(writeStoragePermission)) {
                Log.e("TAG", writeStoragePermission);
                requestPermission(writeStoragePermission);
            } else
                chooser.show();
        }
    }

    /**
     * True only when the given permission is currently granted to this activity.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(ShortCodePricingPackageListing.this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks again and asks for the single permission with PERMISSION_REQUEST_CODE; if it is
     * already granted it only logs.
     */
    private void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(ShortCodePricingPackageListing.this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            final String[] permissions = new String[1];
            permissions[0] = permission;

            ActivityCompat.requestPermissions(ShortCodePricingPackageListing.this,
                    permissions,
                    PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * False for null or empty input; otherwise the whole text must match Android's EMAIL_ADDRESS
     * pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onEditClick(int position) {
        EditPackageDialog.display(getSupportFragmentManager(), this, list.get(position));
    }

    /**
     * Same picker setup as dialogCreate, but prefilled with the given Badword's word. Submitting
     * sends its id to updateBadwords together with an empty third value.
     */
    private void dialogEdit(ShortCodePricingPackageListing mContext, final Badword item) {
        final ArrayList<String> list = new ArrayList<>();
        final Dialog dialogEdit = new Dialog(mContext);
        dialogEdit.requestWindowFeature(1);
        dialogEdit.setContentView(R.layout.dialog_edit_bad_word);
        dialogEdit.setCancelable(false);

        final CustomTextView btnCreate = (CustomTextView) dialogEdit.findViewById(R.id.tvCreate);
        final CustomTextView btnCancel = (CustomTextView) dialogEdit.findViewById(R.id.tvCancel);
        final CustomEditText etNumbers = (CustomEditText) dialogEdit.findViewById(R.id.etNumbers);
        final CustomTextView tvSelectFile = (CustomTextView) dialogEdit.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading = (CustomTextView) dialogEdit.findViewById(R.id.tvHeading);
        list.add("txt");
        list.add("xlsx");
        list.add("csv");
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType(StorageChooser.FILE_PICKER)
                .disableMultiSelect()
                .customFilter(list)
                .build();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(filePath));
                Log.e("SELECTED_URI", fileUri + "");
                tvSelectFile.setText("" + new File(path).getName());
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        etNumbers.setText(item.getWord().toString());
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The emptiness check trims the text, but the untrimmed text is what is sent.
                if (etNumbers.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String first = etNumbers.getText().toString();
                String last = "";
                pd = createProgressDialog(mContext, "Creating new bad word...");
                updateBadwords(first, pd, dialogEdit, "" + item.getId(), last);
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEdit.dismiss();
            }
        });
        dialogEdit.show();

    }


    /**
     * Wraps each value as a multipart form-data body. hitEditBadWords receives three of them in
     * this order: the session id, the filename text and the id.
     */
    public void updateBadwords(final String filename, final ProgressDialog pd, final Dialog dialogEdit,
                               String id, String third) {

        RequestBody apiSessionID = RequestBody.create(MediaType.parse("multipart/form-data"), id);
        RequestBody badWord = RequestBody.create(MediaType.parse("multipart/form-data"), filename);
        RequestBody apiSessionID2 = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), third);

        Call<LoginResponse> editCall = RetrofitClass.getInstance().getWebRequestsInstance().hitEditBadWords(apiSessionID2, badWord, apiSessionID);

        editCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 shows the first server message, reloads the list through onResume
                    // and closes both dialogs. For a negative status, -402 included, the errors
                    // dialog is shown and the edit dialog stays open.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(ShortCodePricingPackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        pd.dismiss();
                        dialogEdit.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), ShortCodePricingPackageListing.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(ShortCodePricingPackageListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(ShortCodePricingPackageListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onRecordUpdate() {
        search("", "");
    }
}
