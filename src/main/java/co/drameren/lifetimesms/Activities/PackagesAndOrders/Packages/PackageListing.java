/*
 * Shows the server's package list in a RecyclerView 25 items at a time, with search, scroll
 * paging, swipe to delete and create/edit dialogs. search() fetches the first page on create, on
 * resume and after a dialog reports a change, and it replaces the shared list. The search box goes
 * through loadMore(), which rebuilds the adapter. Scrolling to the end calls loadNextPage(), which
 * appends to the list. The three fetch methods share the fields list, skip, term, loading, manager
 * and adapterPackages, and every request carries the session id parsed from the stored login data.
 * The class also builds bad-word create and edit dialogs, each with a storage file chooser that is
 * gated by runtime read and write permission checks.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
 * The edit clicks from the adapter and the change callbacks from CreatePackageDialog and
 * EditPackageDialog all come back to this activity, and onRecordUpdate reloads the first page when
 * a dialog reports a change.
 */
public class PackageListing extends BaseActivity implements AdapterPackages.ItemClickListeners, CreatePackageDialog.Listeners, EditPackageDialog.Listeners {

    public static final String TAG = "AccountsListing";
    ImageView ivBack;
    RelativeLayout rlProgress;
    /**
     * The list is held by both this activity and the adapter: search and loadMore replace it,
     * loadNextPage appends to it, and the swipe-delete and edit handlers read items from it by
     * adapter position.
     */
    ArrayList<Package> list;
    /**
     * Parsed in init from the "LoginData" JSON in TinyDB; it supplies the admin flag and the API
     * session id that every request in this class sends.
     */
    LoginResponse loginResponse;
    TinyDB tinyDB;
    RecyclerView rvAccounts;
    SearchView svMembers;
    CustomTextView tvCounter;
    ImageView ivCreateAccount;
    AdapterPackages adapterPackages;
    private CustomTextView tvNoResultsFound;
    LinearLayoutManager manager;
    /**
     * This field and the next two are written by the scroll listener on each downward scroll, then
     * compared to decide whether the last row is on screen.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Progress dialog shared by the two bad-word dialogs; deleteItem creates its own local dialog
     * instead of using this one.
     */
    ProgressDialog pd;
    /**
     * Timestamp of the last accepted tap on a file picker; taps within 1000 ms of it are ignored
     * in both bad-word dialogs.
     */
    public long mLastClickTime = 0;

    /**
     * Set together with fileUri by the chooser's select listener, so they hold the most recent
     * file picked in either dialog.
     */
    String filePath = "";
    Uri fileUri = null;
    /**
     * Passed to requestPermissions so the permission result can be matched to this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Offset for the next page, always taken from the server's response rather than counted
     * locally; the scroll listener sends it as a string.
     */
    int skip = 0;
    /**
     * Acts as a gate for the next page: true means the scroll listener may request another page,
     * and it is false while a loadNextPage request is in flight.
     */
    boolean loading = true;
    /**
     * The current search text; the scroll listener sends it with each next-page request, so
     * appended pages keep the same filter.
     */
    String term = "";
    /**
     * Kept so that addPagingListener can remove the previous listener before adding a new one;
     * without this, each fetch would stack another listener and one scroll could start several
     * page loads.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_listing);
        getSupportActionBar().hide();
        // init must run first because it looks up the views and parses loginResponse, and the
        // listener setup and admin check below use both.
        init();

        // The full-screen overlay stays visible until a search response (or failure) hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();

        // Only a user whose isAdmin flag equals 1 sees the create button; any other value hides
        // it.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            ivCreateAccount.setVisibility(View.VISIBLE);
        } else {
            ivCreateAccount.setVisibility(View.GONE);
        }
        // Android calls onResume right after onCreate, and onResume also calls search, so a first
        // launch sends this first-page request twice.
        search("", "");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        // Loads the font from the app's assets; it is applied to the search field's text below.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // The stored login JSON is turned back into a LoginResponse with Gson; the user data read
        // from it throughout the class comes from this parse.
        String loginDataString = tinyDB.getString("LoginData");
        Gson gson = new Gson();
        loginResponse = gson.fromJson(loginDataString, LoginResponse.class);

        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);


        // Walks the SearchView's internal view tree (child 0, then its child 2, its child 1 and
        // its child 0) to reach the text field. These indices must match the appcompat SearchView
        // layout; any other layout makes a cast or a null child fail here at startup.
        LinearLayout linearLayout1 = (LinearLayout) svMembers.getChildAt(0);
        //inner LinearLayout
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        //inner LinearLayout
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(14f);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(myFont);
        // Keeps the soft keyboard closed when the screen opens, even though the search field
        // exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search packages...");
        // On submit, the list is fetched with the typed term. On change, a fetch happens only when
        // the text becomes empty, so typing sends no requests, and clearing the box brings back
        // the unfiltered list.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // term is set before loadMore runs because loadMore does not store q itself, and
                // later pages read the filter from term.
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");

                loadMore(term, "");

                // Returning false lets the SearchView carry out its default handling of the
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                if (term.equals("")) {
                    loadMore(term, "");
                }

                return false;
            }
        });

        // Looked up last in init, but onCreate and clickListeners use it only after init returns,
        // so it is already set by then.
        ivCreateAccount = findViewById(R.id.ivCreateAccount);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageListing activity = PackageListing.this;
                // Closes the keyboard the search field may have opened, so it does not sit over
                // the create dialog.
                hideKeyboard(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content));
                // The dialog gets this activity as its listener; when it reports a saved package,
                // onRecordUpdate reloads the list.
                CreatePackageDialog.display(getSupportFragmentManager(), PackageListing.this);
            }
        });
    }

    /**
     * Fetches the first page, with an empty skip and a page size of 25, and replaces the list with
     * it. It also stores q in term so that scroll paging continues under the same filter.
     */
    public void search(String q, String skip) {
        term = q;
        Call<PackagesResponse> loginResponseCall = RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(), q, skip, "25", "");

        loginResponseCall.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<PackagesResponse> call, @NonNull Response<PackagesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals(1)) {
                        // The server's skip value is stored as the offset that loadNextPage sends for
                        // the next page.
                        PackageListing.this.skip = response.body().getSkip();

                        list = response.body().getPackages();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");

                        // The layout manager, adapter and swipe listener are created only on the
                        // first successful response. Later calls keep the adapter and swap its
                        // items, so the scroll listener's manager reference stays valid.
                        if (adapterPackages == null) {
                            manager = new LinearLayoutManager(PackageListing.this);
                            adapterPackages = new AdapterPackages(list, PackageListing.this, response.body().getShowing(), PackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);

                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(PackageListing.this, rvAccounts, manager) {
                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int adapterPosition) {
                                    // The hidden swipe action reads the package id at that
                                    // position from the current list and asks for confirmation;
                                    // reset closes the swiped row again.
                                    deleteConfirmationDialog(list.get(adapterPosition).getId() + "", adapterPosition);
                                    holder.reset();
                                }

                                @Override
                                public void onItemClick(int position) {

                                }
                            });
                        } else {
                            // The showing count from the server is passed to the adapter along
                            // with the new list.
                            adapterPackages.setItems(list, response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        }

                        rlProgress.setVisibility(View.GONE);

                    } else if (response.body().getStatus().equals(-402)) {
                        sessionExpiredDialogBox(PackageListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), PackageListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(PackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }

                // This check runs after every response, so when a call fails the label reflects
                // whatever the list held before.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PackagesResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(PackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Called after each request is queued; it replaces the old scroll listener instead of
        // adding another.
        addPagingListener();
    }

    /**
     * Reloads for a search term from the search box.
     */
    public void loadMore(String q, String skip) {
        // This sends the same request as search, but on success it always builds a new layout
        // manager and adapter, which puts the list back at the top. It does not change rlProgress.
        Call<PackagesResponse> loginResponseCall = RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(), q, skip, "25", "");

        loginResponseCall.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<PackagesResponse> call, @NonNull Response<PackagesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals(1)) {
                        // skip is reset from this response, so paging after a new search starts
                        // from the server's offset for that search.
                        PackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");

                        list = response.body().getPackages();

                        // The manager field is replaced here; the scroll listener reads the field
                        // on each event, so it measures the new layout.
                        manager = new LinearLayoutManager(PackageListing.this);
                        adapterPackages = new AdapterPackages(list, PackageListing.this, response.body().getShowing(), PackageListing.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterPackages);
                    } else if (response.body().getStatus().equals(-402)) {
                        sessionExpiredDialogBox(PackageListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), PackageListing.this);
                    }
                } else {
                    Toast.makeText(PackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }

                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PackagesResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(PackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

            }
        });
        addPagingListener();
    }


    /**
     * Called only from the scroll listener, with the current term and the skip offset from the
     * previous response.
     */
    public void loadNextPage(String q, String skip) {
        Call<PackagesResponse> loginResponseCall = RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(), q, skip, "25", "");

        loginResponseCall.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<PackagesResponse> call, @NonNull Response<PackagesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals(1)) {
                        PackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        // Hides the footer spinner that the scroll listener showed before starting
                        // this request.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterPackages != null) {
                            // New items are appended to the same list, and that list is handed
                            // back to the adapter. For example, 25 existing items plus 25 new ones
                            // gives the adapter 50.
                            list.addAll(response.body().getPackages());
                            adapterPackages.setItems(list, response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        } else {
                            // This fallback runs only when no adapter exists yet; it builds the
                            // adapter the same way search does.
                            list = response.body().getPackages();
                            manager = new LinearLayoutManager(PackageListing.this);
                            adapterPackages = new AdapterPackages(list, PackageListing.this, response.body().getShowing(), PackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                        }
                        // A successful page sets loading back to true here. The error, session and
                        // connection-failure paths also set it back to true.
                        loading = true;

                    } else if (response.body().getStatus().equals(-402)) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(PackageListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), PackageListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(PackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                loading = true;

                // The empty label depends on the whole appended list, so it shows only when no
                // packages have been loaded at all.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PackagesResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(PackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                loading = true;

            }
        });
    }

    /**
     * Removing the stored listener first keeps at most one paging listener on the RecyclerView,
     * however many fetches run.
     */
    private void addPagingListener() {
        rvAccounts.removeOnScrollListener(scrollListener);
        rvAccounts.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling (dy > 0) can start a page load; scrolling up or sideways
                // is ignored.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        // This checks whether the last item is visible. For example, with 6 rows
                        // visible and the first one at position 19, 6 + 19 = 25, which is at least
                        // 25 total items, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);

                            // loading is cleared before the request, so further scroll events do
                            // nothing until loadNextPage sets it back in its callback.
                            loading = false;

                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);

                            hideKeyboard(PackageListing.this, getWindow().getDecorView().findViewById(android.R.id.content));

                            // skip is sent as a string because the request takes every paging
                            // argument as text.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the given view; the view must be attached
     * to a window for its token to be valid.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page with an empty term whenever the screen comes back to the front.
        // Because of that, an active search filter is dropped from the list.
        search("", "");
    }

    /**
     * templateId is the package id as a string. The dialog cannot be cancelled, so only Yes or No
     * closes it.
     */
    public void deleteConfirmationDialog(String templateId, int pos) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_package);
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
                // The dialog is passed on, so it stays open until the server replies and closes
                // only on a non-HTTP-error reply.
                PackageListing.this.deleteItem(templateId, dialog, pos);
            }
        });

        dialog.show();
    }

    public void deleteItem(String item, Dialog dialog, int pos) {
        // A local progress dialog is used here, separate from the pd field the bad-word dialogs
        // use.
        ProgressDialog pd = createProgressDialog(this, "Deleting...");
        Call<LoginResponse> loginResponseCall = RetrofitClass.getInstance().getWebRequestsInstance().hitRemovePackage(loginResponse.getUser().getApiSessionId(), item);

        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals(1)) {
                        pd.dismiss();
                        dialog.dismiss();
                        // Calls onResume directly, which runs search with an empty term and
                        // refreshes the list after the delete.
                        onResume();
                        // The server message is a list, and only its first entry is shown.
                        Toast.makeText(PackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus().equals(-402)) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(PackageListing.this, tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), PackageListing.this);
                        pd.dismiss();
                    } else {
                        dialog.dismiss();
                        pd.dismiss();
                    }
                } else {
                    // On an HTTP error or a connection failure, the confirmation dialog stays open
                    // and only the progress dialog closes.
                    Toast.makeText(PackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(PackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    /**
     * Builds the bad-word create dialog. Its file chooser allows one file with a txt, xlsx or csv
     * extension, and the chosen file goes into the shared filePath and fileUri fields.
     */
    private void dialogCreate(PackageListing mContext) {
        ArrayList<String> extra = new ArrayList<>();
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_bad_word);
        dialog.setCancelable(false);
        CustomTextView tvCreate = dialog.findViewById(R.id.tvCreate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomEditText etTitle = dialog.findViewById(R.id.etNumbers);
        CustomEditText etMessage = dialog.findViewById(R.id.etMessage);
        CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);

        CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        extra.add("txt");
        extra.add("xlsx");
        extra.add("csv");


        // The chooser is set up for single-file selection with the extension filter and custom
        // paths enabled.
        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(PackageListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(extra)
                .build();

        // Listener receiving the selected file path
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                // The path and its file Uri are stored on the activity, not on the dialog, so a
                // later pick in either dialog overwrites them.
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", fileUri + "");
                tvSelectFile.setText("" + new File(path).getName());
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within one second of the last accepted tap returns at
                // once, so the chooser cannot open twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // From Android 6.0 (API 23) permissions are granted at runtime, so they are
                // checked first; older versions open the chooser directly.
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
                // An empty title is rejected with a toast; unlike the edit dialog, this check does
                // not trim whitespace.
                if (etTitle.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Bad Word", Toast.LENGTH_SHORT).show();
                } else {
                    String title = etTitle.getText().toString();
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
     * Read permission is checked before write, and each call requests only the first one missing.
     * This method opens the chooser only when both are already granted; a call that sends a
     * request returns without showing it.
     */
    private void permissionAccess(StorageChooser chooser) {
        if (!checkPermission(readPermission)) {
            Log.e("TAG", readPermission);
            requestPermission(readPermission);
        } else if (!checkPermission(writePermission)) {
            Log.e("TAG", writePermission);
            requestPermission(writePermission);
        } else {
            chooser.show();
        }
    }

    /**
     * Returns true only when the permission is already granted; any other result returns false.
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
        // Checks again before asking, so a permission that is already granted is never requested.
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * Returns false for null or empty input; any other text is true only when it fully matches
     * Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onEditClick(int position) {
        // The position indexes into the current list; the edit dialog reports back through
        // onRecordUpdate.
        EditPackageDialog.display(getSupportFragmentManager(), this, list.get(position));
    }

    /**
     * Builds the bad-word edit dialog, prefilled with the item's word, using the same chooser
     * setup as dialogCreate.
     */
    private void dialogEdit(PackageListing mContext, Badword item) {
        ArrayList<String> extra = new ArrayList<>();
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_bad_word);
        dialog.setCancelable(false);
        CustomTextView tvCreate = dialog.findViewById(R.id.tvCreate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomEditText etTitle = dialog.findViewById(R.id.etNumbers);
        CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);
        extra.add("txt");
        extra.add("xlsx");
        extra.add("csv");

        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(PackageListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(extra)
                .build();

        // Listener receiving the selected file path
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", fileUri + "");
                tvSelectFile.setText("" + new File(path).getName());
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        etTitle.setText(item.getWord().toString());
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed only for the empty check, so input made only of spaces is
                // rejected while the untrimmed text is what gets sent.
                if (etTitle.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();
                } else {
                    String title = etTitle.getText().toString();

                    pd = BaseActivity.createProgressDialog(mContext, "Creating new bad word...");
                    // The item id is sent as a string, and an empty extra value is passed.
                    updateBadwords(title, pd, dialog, item.getId() + "", "");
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

    public void updateBadwords(String title, ProgressDialog pd, Dialog dialog, String id, String extra) {
        // Each field is wrapped as its own multipart/form-data request body for the multipart edit
        // call.
        RequestBody requestBodyId = RequestBody.create(MediaType.parse("multipart/form-data"), id + "");
        RequestBody requestBodyTitle = RequestBody.create(MediaType.parse("multipart/form-data"), title);
        RequestBody sessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody meta_data = RequestBody.create(MediaType.parse("multipart/form-data"), extra);
        Call<LoginResponse> loginResponseCall = RetrofitClass.getInstance().getWebRequestsInstance().hitEditBadWords(sessionId, requestBodyTitle, requestBodyId);

        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On success the first server message is shown, the list reloads through
                    // onResume, and then both dialogs close.
                    if (response.body().getStatus().equals(1)) {
                        Toast.makeText(PackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        pd.dismiss();
                        dialog.dismiss();

                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), PackageListing.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(PackageListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                Toast.makeText(PackageListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onRecordUpdate() {
        // Called by the package create and edit dialogs after a change; it reloads the first page
        // with an empty term, which also resets any search.
        search("", "");
    }
}
