/*
 * Shows the server's non-branded packages in a searchable list that pages as the user scrolls,
 * using the session id from login data saved in TinyDB. Three request methods share the list, the
 * skip offset and the term. search rebuilds the first page and hides the progress overlay,
 * loadMore reloads from the search view, and loadNextPage appends the next page when the scroll
 * listener reaches the bottom, guarded by the loading flag. Swiping a row and confirming calls the
 * remove endpoint, then reloads through onResume. The create and edit dialog fragments report back
 * through onRecordUpdate. Dialog builders with a file chooser and runtime storage-permission
 * checks also live here and edit records through a separate endpoint.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Registered as the listener for the adapter and for both package dialog fragments, so row edits
 * and saved changes come back through onEditClick and onRecordUpdate.
 */
public class NonBrandedPackageListing extends BaseActivity implements AdapterPackages.ItemClickListeners, CreatePackageDialog.Listeners, EditPackageDialog.Listeners {
    public static final String TAG = "AccountsListing";
    /**
     * Parsed from TinyDB in init. It supplies the session id for every request and the admin flag
     * checked in onCreate.
     */
    LoginResponse loginResponse;
    TinyDB tinyDB;
    /**
     * Backs the adapter and the swipe-delete lookups. search and loadMore replace it with the
     * reply's page, while loadNextPage appends to it.
     */
    ArrayList<Package> list;
    RecyclerView rvAccounts;
    LinearLayoutManager manager;
    AdapterPackages adapterPackages;
    SearchView svMembers;
    ImageView ivCreateAccount, ivBack;
    RelativeLayout rlProgress;
    private CustomTextView tvNoResultsFound;
    ProgressDialog pd;
    CustomTextView tvCounter;
    /**
     * Filled by the scroll listener from the current layout manager on each downward scroll, and
     * used only to test whether the last row is in view.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Set together with fileUri by the chooser's select listeners in both file dialogs.
     */
    String filePath = "";
    Uri fileUri = null;
    private static final int PERMISSION_REQUEST_CODE = 1;
    String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
    String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Offset for the next page, taken from the skip field of the last successful reply and sent as
     * text by the scroll listener.
     */
    int skip = 0;
    /**
     * The search term that paging reuses. It is updated only when the user submits a query or
     * clears the search box.
     */
    String term = "";
    /**
     * Time of the last accepted file-picker tap, on the elapsedRealtime clock, used to drop taps
     * less than 1000 ms apart.
     */
    public long mLastClickTime = 0;
    /**
     * True when a new page may be requested. The scroll listener clears it before calling
     * loadNextPage, and each reply or failure sets it back.
     */
    boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_listing);
        getSupportActionBar().hide();
        // Must run first: it loads loginResponse and finds the views that the admin check and
        // clickListeners use, and they would be null without it.
        init();
        // Stays visible until search's reply or failure hides it.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // Only an admin flag of exactly 1 shows the create button; any other value hides it.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            ivCreateAccount.setVisibility(View.VISIBLE);
        } else {
            ivCreateAccount.setVisibility(View.GONE);
        }
        // Empty term and empty skip ask for the first unfiltered page.
        search("", "");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        // Loaded from the app assets and applied below to the search field's text.
        Typeface externalFont = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Walks the SearchView's own children to reach its text field: child 0, then its child 2,
        // then that child's child 1, then child 0. The casts hold only while the SearchView's
        // internal layout keeps this nesting.
        LinearLayout ll = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
        ll2 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll2.getChildAt(0);

        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(externalFont);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens.
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search non branded packages...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored so the scroll listener pages within the submitted query. Returning false
                // below leaves the SearchView's default submit handling in place.
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                // Empty skip requests the first page of matches rather than continuing from the
                // current offset.
                loadMore(term, "");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box reloads the unfiltered list at once. Any other text change is
                // ignored until the query is submitted.
                if (newText.equals("")) {
                    term = newText;
                    loadMore(term, "");
                }
                return false;
            }
        });
        // Found last, but still before onCreate sets its visibility and clickListeners attaches
        // its handler.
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
                // Closes the keyboard before the dialog opens and passes this activity as the
                // dialog's listener.
                hideKeyboard(NonBrandedPackageListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                CreatePackageDialog.display(getSupportFragmentManager(), NonBrandedPackageListing.this);
            }
        });
    }

    public void search(String term, String skip) {
        // Every request in this class passes the same two trailing arguments, "25" and "2"; only
        // the term and skip vary.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(), term, skip, "25", "2")
                .enqueue(new Callback<PackagesResponse>() {
                    @Override
                    public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                        // A successful HTTP reply is then split by its body status: 1 means data,
                        // -402 shows the session-expired dialog, other negatives show the server
                        // messages, and any other value only hides the overlay.
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                // The server returns the offset for the next page, and loadNextPage
                                // sends it back as the skip parameter.
                                NonBrandedPackageListing.this.skip = response.body().getSkip();
                                // Replaces the list outright, so pages appended by loadNextPage are
                                // dropped and paging restarts from the returned skip.
                                list = response.body().getPackages();
                                tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                                // Only the first reply builds the layout manager, adapter and
                                // swipe listener. Later replies reuse the adapter so the touch
                                // listener is not added again.
                                if (adapterPackages == null) {
                                    manager = new LinearLayoutManager(NonBrandedPackageListing.this);
                                    adapterPackages = new AdapterPackages(list, NonBrandedPackageListing.this, response.body().getShowing(), NonBrandedPackageListing.this);
                                    rvAccounts.setLayoutManager(manager);
                                    rvAccounts.setAdapter(adapterPackages);
                                    rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(NonBrandedPackageListing.this, rvAccounts, manager) {
                                        @Override
                                        public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                            // Position indexes the current list, so the id sent
                                            // for deletion comes from whatever page set is loaded
                                            // when the row is swiped.
                                            deleteConfirmationDialog(list.get(position).getId() + "", position);
                                            // Closes the swiped row so it does not stay open
                                            // behind the confirmation dialog.
                                            swipeHolder.reset();
                                        }

                                        @Override
                                        public void onItemClick(int position) {
                                            //do nothing
                                        }
                                    });

                                } else {
                                    // Passes the reply's showing count along with the items, the
                                    // same value shown in the counter text.
                                    adapterPackages.setItems(list, response.body().getShowing());
                                    adapterPackages.notifyDataSetChanged();
                                }
                                rlProgress.setVisibility(View.GONE);
                            } else if (response.body().getStatus() == -402) {
                                sessionExpiredDialogBox(NonBrandedPackageListing.this, tinyDB);
                                rlProgress.setVisibility(View.GONE);
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), NonBrandedPackageListing.this);
                                rlProgress.setVisibility(View.GONE);
                            } else {
                                rlProgress.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(NonBrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            rlProgress.setVisibility(View.GONE);
                        }
                        // Also runs after a failed HTTP reply, when the list still holds the
                        // previous results and the empty message reflects them.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<PackagesResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(NonBrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        rlProgress.setVisibility(View.GONE);
                    }
                });
        // Safe to call on every search because addPagingListener attaches its listener only once.
        addPagingListener();
    }

    /**
     * Reloads the list for a term from the search view, and the reply replaces the list. Unlike
     * search, it leaves the progress overlay as it was.
     */
    public void loadMore(String term, String skip) {
        // Same request as search. Passing an empty skip restarts paging for the new term.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(), term, skip, "25", "2")
                .enqueue(new Callback<PackagesResponse>() {
                    @Override
                    public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                NonBrandedPackageListing.this.skip = response.body().getSkip();
                                tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                                // The adapter and manager are rebuilt on every reply, and the
                                // manager field is reassigned so the scroll listener measures the
                                // new layout.
                                list = response.body().getPackages();
                                manager = new LinearLayoutManager(NonBrandedPackageListing.this);
                                adapterPackages = new AdapterPackages(list, NonBrandedPackageListing.this, response.body().getShowing(), NonBrandedPackageListing.this);
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterPackages);

                            } else if (response.body().getStatus() == -402) {
                                sessionExpiredDialogBox(NonBrandedPackageListing.this, tinyDB);
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), NonBrandedPackageListing.this);
                            }
                        } else {
                            Toast.makeText(NonBrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                        // On a failed reply the list from before the request decides whether the
                        // empty message shows.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Call<PackagesResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(NonBrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                    }
                });
        // A no-op after the first call because of the scrollListenerAdded guard.
        addPagingListener();
    }

    // loads the next page for the given search term and appends it to the list
    public void loadNextPage(String term, String skip) {
        // Sends the skip the scroll listener took from the last reply, so the server returns the
        // rows after those already shown.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(loginResponse.getUser().getApiSessionId(), term, skip, "25", "2")
                .enqueue(new Callback<PackagesResponse>() {
                    @Override
                    public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                // Saving the new offset here makes the next scroll to the bottom
                                // continue from this page.
                                NonBrandedPackageListing.this.skip = response.body().getSkip();
                                tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                                // Hides the bottom spinner that the scroll listener showed before
                                // calling this method.
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                                if (adapterPackages != null) {
                                    // Appends rather than replaces, then hands the whole list back
                                    // to the adapter with the new showing count.
                                    list.addAll(response.body().getPackages());
                                    adapterPackages.setItems(list, response.body().getShowing());
                                    adapterPackages.notifyDataSetChanged();
                                } else {
                                    list = response.body().getPackages();
                                    manager = new LinearLayoutManager(NonBrandedPackageListing.this);
                                    adapterPackages = new AdapterPackages(list, NonBrandedPackageListing.this, response.body().getShowing(), NonBrandedPackageListing.this);
                                    rvAccounts.setLayoutManager(manager);
                                    rvAccounts.setAdapter(adapterPackages);
                                }
                                loading = true;
                            } else if (response.body().getStatus() == -402) {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                                sessionExpiredDialogBox(NonBrandedPackageListing.this, tinyDB);
                            } else if (response.body().getStatus() < 0) {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                                errorsDialog(response.body().getMessage(), NonBrandedPackageListing.this);
                            } else {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            Toast.makeText(NonBrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                        // Reached after every onResponse branch, so the next page can be requested
                        // even when this one failed or returned a non-success status.
                        loading = true;
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<PackagesResponse> call, Throwable t) {
                        t.printStackTrace();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // Re-enables paging after a network failure, so the next downward scroll
                        // at the bottom retries with the same skip.
                        loading = true;
                        Toast.makeText(NonBrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Prevents a second scroll listener, which would issue duplicate page requests for one scroll.
     */
    private boolean scrollListenerAdded = false;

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
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        // True once the last row is on screen. For example, 8 rows visible
                        // starting at position 17 out of 25 gives 8 + 17 = 25 >= 25, so the next
                        // page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared here and set back to true once loadNextPage's request
                            // completes, so one page request is in flight at a time.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(NonBrandedPackageListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // skip holds the offset from the last search, loadMore or loadNextPage reply, and
                            // term is the last text submitted or cleared, so paging stays within the
                            // current search.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static so any activity can call it. It closes the keyboard attached to the given view's
     * window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first page is requested twice on launch. It
        // reloads the first page for the current term.
        search(term, "");
    }

    /**
     * Not cancelable, so only the two buttons close it. templateId is the package id taken from
     * the swiped row.
     */
    public void deleteConfirmationDialog(final String templateId, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_package);

        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed on so deleteItem can close it once the server answers.
                deleteItem(templateId, dialog, position);
            }
        });
        dialog.show();

    }

    public void deleteItem(String templateId, final Dialog dialog, final int position) {
        // The progress dialog is dismissed in every callback branch, including network failure.
        final ProgressDialog progress = createProgressDialog(this, "Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitRemovePackage(loginResponse.getUser().getApiSessionId(), templateId).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On success the first page for the current term is reloaded through onResume,
                    // and the first server message is shown as a toast.
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        onResume();
                        Toast.makeText(NonBrandedPackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(NonBrandedPackageListing.this, tinyDB);
                        progress.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), NonBrandedPackageListing.this);
                        progress.dismiss();
                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                } else {
                    // An HTTP error closes only the progress dialog, so the confirmation stays
                    // open for another try.
                    Toast.makeText(NonBrandedPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(NonBrandedPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Builds a create dialog from the bad-word layout, with a file chooser for txt, xlsx or csv
     * and a title check on create.
     */
    private void dialogCreate(NonBrandedPackageListing mContext) {

        final ArrayList<String> list = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_bad_word);
        dialog.setCancelable(false);
        final CustomTextView tvCreate, tvCancel, tvSelectFile, tvHeading;
        tvCreate = dialog.findViewById(R.id.tvCreate);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        final CustomEditText etTitle = dialog.findViewById(R.id.etNumbers);
        final CustomEditText etMessage = dialog.findViewById(R.id.etMessage);
        tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        tvHeading = dialog.findViewById(R.id.tvHeading);
        // Extension filter handed to the chooser, so only these file types are listed.
        list.add("txt");
        list.add("xlsx");
        list.add("csv");
        //Creating new instance
        final StorageChooser chooser = new StorageChooser.Builder().withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(list)
                .build();

        // Remember the picked file and show its name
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
            public void onClick(View v) {

                // Drops repeated taps. For example, a tap at 5000 ms after one at 4400 ms gives a
                // 600 ms gap, which is under 1000, so it is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // From Android M on, storage permissions are granted at runtime and checked before
                // the chooser opens; older versions grant them at install.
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
                // Only an empty field is rejected, so text made only of spaces passes.
                if (etTitle.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Bad Word", Toast.LENGTH_SHORT).show();
                } else {
                    etTitle.getText().toString();

                    // The progress dialog is stored in the activity field pd.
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
     * Requests the first missing permission, read before write, and returns. The chooser opens
     * only when both are already granted at call time, so after a grant it opens on the next tap.
     */
    private void permissionAccess(StorageChooser chooser) {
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
     * True only for PERMISSION_GRANTED.
     */
    private boolean checkPermission(String permission) {
        int permissionState = ContextCompat.checkSelfPermission(this, permission);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {

            return false;

        }

    }


    /**
     * Checks again before asking, so a permission already granted only logs. Any grant result
     * arrives with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission(String permission) {
        int permissionState = ContextCompat.checkSelfPermission(this, permission);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {

            Log.e("TAG", "Not say request");
        }

    }

    /**
     * False for null or empty input, otherwise true only when the whole text matches the platform
     * email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Position indexes the current list, and this activity receives the dialog's update callback.
     */
    @Override
    public void onEditClick(int position) {
        EditPackageDialog.display(getSupportFragmentManager(), this, list.get(position));

    }

    /**
     * Pre-fills the word from the item and sends its id to updateBadwords when the user confirms.
     */
    private void dialogEdit(NonBrandedPackageListing mContext, final Badword item) {

        final ArrayList<String> list = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_bad_word);
        dialog.setCancelable(false);
        final CustomTextView tvCreate, tvCancel, tvSelectFile, tvHeading;
        tvCreate = dialog.findViewById(R.id.tvCreate);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        final CustomEditText etNumbers = dialog.findViewById(R.id.etNumbers);
        tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        tvHeading = dialog.findViewById(R.id.tvHeading);

        list.add("txt");
        list.add("xlsx");
        list.add("csv");
        //Creating new instance
        final StorageChooser chooser = new StorageChooser.Builder().withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(list)
                .build();

        // Remember the picked file and show its name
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

        etNumbers.setText(item.getWord().toString());

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims only for the emptiness check; the text sent keeps any surrounding spaces.
                if (etNumbers.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();
                } else {
                    final String badword = etNumbers.getText().toString();
                    pd = BaseActivity.createProgressDialog(mContext, "Creating new bad word...");
                    updateBadwords(badword, pd, dialog, "" + item.getId(), "");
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
     * Wraps each value as a multipart form part, then sends the session id, word and record id to
     * the edit endpoint.
     */
    public void updateBadwords(String badword, final ProgressDialog progressDialog, final Dialog dialog, String id, String length) {

        RequestBody recordId = RequestBody.create(MediaType.parse("multipart/form-data"), id);
        RequestBody subjectData = RequestBody.create(MediaType.parse("multipart/form-data"), badword);
        RequestBody sessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody.create(MediaType.parse("multipart/form-data"), length);

        RetrofitClass.getInstance().getWebRequestsInstance().hitEditBadWords(sessionId, subjectData, recordId).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                if (response.isSuccessful()) {
                    // On success it shows the first server message, reloads the list through
                    // onResume and closes both dialogs. A negative status closes only the progress
                    // dialog, so the edit dialog stays open.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(NonBrandedPackageListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        progressDialog.dismiss();
                        dialog.dismiss();

                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), NonBrandedPackageListing.this);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(NonBrandedPackageListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(NonBrandedPackageListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });

    }

    /**
     * Called back when a dialog fragment reports a change. It reloads the first unfiltered page,
     * and search reuses the existing adapter.
     */
    @Override
    public void onRecordUpdate() {
        search("", "");
    }
}
