/*
 * Shows the signed-in user's traffic filters in a searchable list, and from the same screen lets
 * the user change the query filters, export or edit a row, and create or delete SMS templates. The
 * session id from the stored login data and five filter fields (server_id, daterange, top_masks,
 * mask_type, operator) go into every hitGetTrafficFilters request made by search, loadMore and
 * loadNextPage. Each successful response replaces the list shown and updates skip and the counter.
 * init must run before any fetch, because it loads loginResponse, finds the views and builds the
 * default daterange. The create, delete and export paths call onResume on success, and onResume
 * runs search again to refresh the list.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters;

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

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Adapters.AdapterTrafficFilters;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Fragments.UpdateTrafficFilters;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.FiltersModel;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.TrafficFilter;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.TrafficFiltersResponse;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.MyFabFragmentTrafficFilters;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrafficFiltersListing extends BaseActivity implements AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener, AdapterTrafficFilters.onClick {
    /**
     * Log tag string, kept as it stands.
     */
    public static final String TAG = "AccountsListing";
    /**
     * Request code passed to ActivityCompat.requestPermissions for both storage permissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    TinyDB tinyDB;
    SearchView svMembers;
    /**
     * Holds the rows from the latest successful fetch. Each fetch assigns a new list rather than
     * appending to this one.
     */
    ArrayList<TrafficFilter> list;
    AdapterTrafficFilters adapterTrafficFilters;
    ImageView ivBack, ivCreateAccount;
    CustomTextView tvCounter;
    /**
     * Set only by a successful search, not by loadMore or loadNextPage. exportTrafficFilter
     * appends it to the export payload.
     */
    String details;
    LoginResponse loginResponse;
    RecyclerView rvAccounts;
    LinearLayoutManager manager;
    ProgressDialog pd;
    RelativeLayout rlProgress;
    MyFabFragmentTrafficFilters dialogFrag;
    FloatingActionButton fab;
    /**
     * Path and Uri of the file picked in the create-template dialog. They stay as they were after
     * the dialog closes.
     */
    String filePath = "";
    Uri fileUri = null;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * skip holds the offset from the last response. It is passed as text to loadNextPage and starts
     * at 0.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, skip = 0;
    /**
     * Query text from the SearchView. The scroll listener passes it to loadNextPage, so paging
     * keeps the current search.
     */
    String term = "";
    public long mLastClickTime = 0;
    /**
     * While true, the scroll listener may start loadNextPage. The listener sets it to false when
     * it fires, and loadNextPage's callbacks set it back, so only one page request is in flight at
     * a time.
     */
    boolean loading = true;
    /**
     * Guards addPagingListener. Every fetch calls that method, and without this flag each fetch
     * would stack another scroll listener on rvAccounts.
     */
    private boolean scrollListenerAdded = false;
    private CustomTextView tvNoResultsFound;

    /**
     * Default request filters. init replaces daterange with a three-month window, and onResult
     * replaces all five with the values chosen in the filter sheet.
     */
    String server_id = "0",daterange="",top_masks="10",mask_type="all",operator = "jazz";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_filters_listing);
        getSupportActionBar().hide();
        init();
        // Shows the full-screen progress before the first fetch. Each response path in search
        // hides it again.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // onResume also calls search("", ""), so on first launch two identical requests are sent.
        search("", "");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);

        // The font must exist in assets under this exact name. Otherwise createFromAsset throws
        // and the screen never opens.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        fab = findViewById(R.id.fab);

        list = new ArrayList<>();
        // Reads the login JSON saved under "LoginData". Every request below needs
        // loginResponse.getUser().getApiSessionId(), so this must run before any fetch.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Style the text field nested inside the SearchView
        LinearLayout ll = (LinearLayout) svMembers.getChildAt(0);
        // Walks the SearchView's inner layout by child index (0, then 2, then 1, then 0) and casts
        // each child. If that library layout changes, these casts fail and onCreate crashes.
        LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
        LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll3.getChildAt(0);
        autoComplete.setTextSize(14f);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(typeface);


        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        // currentDate is a Date snapshot taken before calendar.add, so it keeps today's date while
        // calendar itself moves back three months.
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DATE);

        Log.e("currentDate", year + ", " + month + ", " + day);
        // Calendar clamps the day of the month. Starting from the 31st, the result lands on the
        // last day of the target month.
        calendar.add(Calendar.MONTH, -3);

        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH);
        day = Calendar.getInstance().get(Calendar.DATE);
        Log.e("threeMonthsAgoDate", year + ", " + month + ", " + day);

        Date threeMonthsAgoDate = calendar.getTime();

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // Builds the default range as "start - end", each part in yyyy-MM-dd form, covering the
        // last three months up to today.
        daterange = format1.format(threeMonthsAgoDate) + " - " + format1.format(currentDate);

        svMembers.setQueryHint("Search filters...");

        // One filter sheet is built here and reused on every FAB tap. Its result comes back
        // through onResult.
        dialogFrag = MyFabFragmentTrafficFilters.newInstance();
        dialogFrag.setParentFab(fab);

        fab.setOnClickListener(v -> {
            dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
        });

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submitted query goes to loadMore, which rebuilds the adapter from scratch for
                // the new term.
                term = s;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                term = s;
                // Fetches only when the box is cleared, which restores the unfiltered list. Typing
                // itself sends no request until the user submits.
                if (term.equals("")) {
                    loadMore(term, "");
                }
                return false;
            }
        });
        ivCreateAccount = findViewById(R.id.ivCreateAccount);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(view -> {
            finish();
        });

        // Hides the keyboard first so the dialog is not drawn under it.
        ivCreateAccount.setOnClickListener(v -> {
            hideKeyboard(this, getWindow().getDecorView().findViewById(android.R.id.content));
            dialogCreate(this);
        });
    }

    /**
     * Neither argument reaches the request: the term sent is this parameter, which hides the
     * field, and the skip parameter is unused. Status 1 fills the list, -402 shows the
     * session-expired dialog, any other negative status shows the server messages, and any other
     * status only hides the progress.
     */
    public void search(String term, String skip) {
        // enqueue runs the request asynchronously, and Retrofit delivers these callbacks on the
        // Android main thread, which is why they can touch views directly.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetTrafficFilters(loginResponse.getUser().getApiSessionId(),mask_type,operator,top_masks,daterange,server_id,term).enqueue(new Callback<TrafficFiltersResponse>() {
            @Override
            public void onResponse(Call<TrafficFiltersResponse> call, Response<TrafficFiltersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // The server returns skip as the offset for the next page. The scroll
                        // listener reads this field when it calls loadNextPage.
                        TrafficFiltersListing.this.skip = response.body().getSkip();
                        list = response.body().getTrafficFilter();
                        // exportTrafficFilter sends the details of the last fetch.
                        details = response.body().getDetails();
                        // For example, "Showing 20 of 135 masks" means 20 rows are loaded and
                        // 135 exist.
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " masks");
                        // The adapter is built only on the first success. Later calls swap in the
                        // new items and keep the scroll position's layout manager.
                        if (adapterTrafficFilters == null) {
                            manager = new LinearLayoutManager(TrafficFiltersListing.this);
                            adapterTrafficFilters = new AdapterTrafficFilters(list, TrafficFiltersListing.this, response.body().getShowing(),TrafficFiltersListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTrafficFilters);
                        } else {
                            adapterTrafficFilters.setItems(list, response.body().getShowing());
                            adapterTrafficFilters.notifyDataSetChanged();
                        }

                        // An empty result shows the "no results" view, and any rows hide it again.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        rlProgress.setVisibility(View.GONE);

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(TrafficFiltersListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), TrafficFiltersListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(TrafficFiltersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<TrafficFiltersResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TrafficFiltersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Runs straight after enqueue, before the response arrives. The flag inside makes repeat
        // calls no-ops.
        addPagingListener();
    }

    /**
     * Fetches with the current term and always builds a new layout manager and adapter. The
     * previous list and any appended pages are replaced by this response. The full-screen progress
     * is left as it was.
     */
    public void loadMore(String term, String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetTrafficFilters(loginResponse.getUser().getApiSessionId(),mask_type,operator,top_masks,daterange,server_id,term).enqueue(new Callback<TrafficFiltersResponse>() {
            @Override
            public void onResponse(Call<TrafficFiltersResponse> call, Response<TrafficFiltersResponse> response) {
                if (response.isSuccessful()) {
                    // Unlike search, no branch here touches rlProgress, so a search submitted
                    // while it is shown leaves it as it was.
                    if (response.body().getStatus() == 1) {
                        TrafficFiltersListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " masks");
                        list = response.body().getTrafficFilter();
                        // A new adapter and layout manager reset the scroll to the top for the new
                        // result set.
                        manager = new LinearLayoutManager(TrafficFiltersListing.this);
                        adapterTrafficFilters = new AdapterTrafficFilters(list, TrafficFiltersListing.this, response.body().getShowing(),TrafficFiltersListing.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterTrafficFilters);
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(TrafficFiltersListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), TrafficFiltersListing.this);
                    }
                } else {
                    Toast.makeText(TrafficFiltersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<TrafficFiltersResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TrafficFiltersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Fetches the list again (the request takes no offset) in place of the rows shown. The counter
     * and skip come from this response. Every branch hides the bottom load-more spinner.
     */
    public void loadNextPage(String term, String skip) {
        // Sends the same request as search for the current term and filters. The skip argument is
        // not part of it.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetTrafficFilters(loginResponse.getUser().getApiSessionId(),mask_type,operator,top_masks,daterange,server_id,term).enqueue(new Callback<TrafficFiltersResponse>() {
            @Override
            public void onResponse(Call<TrafficFiltersResponse> call, Response<TrafficFiltersResponse> response) {
                // Set back to true at the start of every response so a later scroll can page
                // again. The failure callback does the same.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        TrafficFiltersListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " masks");
                        // Hides the bottom spinner that the scroll listener showed before calling
                        // here.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // If this runs before any fetch has built the adapter, the else branch
                        // builds it, much as search does.
                        if (adapterTrafficFilters != null) {
                            list = response.body().getTrafficFilter();
                            adapterTrafficFilters.setItems(list, response.body().getShowing());
                            adapterTrafficFilters.notifyDataSetChanged();
                        } else {
                            list = response.body().getTrafficFilter();
                            manager = new LinearLayoutManager(TrafficFiltersListing.this);
                            adapterTrafficFilters = new AdapterTrafficFilters(list, TrafficFiltersListing.this, response.body().getShowing(),TrafficFiltersListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTrafficFilters);
                        }
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        // loading is set back to true on every outcome, so the scroll listener
                        // may request a further page.
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(TrafficFiltersListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), TrafficFiltersListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(TrafficFiltersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<TrafficFiltersResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(TrafficFiltersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Installs a single scroll listener that asks for another page once the user scrolls down to
     * the end of the list.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) are checked, so scrolling up never triggers a
                // fetch.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    // Reads the counts from manager, the LinearLayoutManager that the fetch
                    // methods attach to rvAccounts.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end", "last element ");
                        // The end is reached when the first visible position plus the visible
                        // count covers the item count. For example, with 10 items, first visible 4
                        // and 6 visible, 4 + 6 = 10 >= 10 triggers a load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request so further scroll events do not start a
                            // second page while this one is pending.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(TrafficFiltersListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // skip is turned into text here. loadNextPage receives it but does not
                            // send it.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the soft keyboard for the window that view belongs to.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen and after each successful create, delete or export,
        // reloading with an empty term and the current filters.
        search("", "");
    }


    /**
     * Builds a modal confirm dialog. "No" only closes it, and "Yes" hands the id to deleteItem,
     * which closes it on most outcomes.
     */
    public void deleteConfirmationDialog(final String templateId, int position) {
        final Dialog dialog = new Dialog(TrafficFiltersListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot close it while a delete may be pending.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_template);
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
                deleteItem(templateId, dialog, position);
            }
        });
        dialog.show();
    }

    /**
     * Removes the template by id on the server. The position argument is not used.
     */
    public void deleteItem(String templateId, Dialog dialog, int position) {
        ProgressDialog progress = createProgressDialog(TrafficFiltersListing.this, "Deleting...");
        // The progress dialog is dismissed in every callback branch.
        RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveTemplate(loginResponse.getUser().getApiSessionId(), templateId).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        // Refreshes the list through onResume, which calls search.
                        onResume();
                        Toast.makeText(TrafficFiltersListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(TrafficFiltersListing.this, tinyDB);
                        progress.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), TrafficFiltersListing.this);
                        progress.dismiss();
                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                } else {
                    // On an HTTP error or a failed connection the confirm dialog stays open, so
                    // the user can tap Yes again or No.
                    Toast.makeText(TrafficFiltersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TrafficFiltersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Builds the create-template dialog with a title, a message and a file picker. Create
     * validates both fields and then calls createTemplate.
     */
    private void dialogCreate(TrafficFiltersListing activity) {
        // Local extension filter for the storage chooser. It hides the activity's list field of
        // the same name.
        ArrayList<String> list = new ArrayList<String>();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_template);
        dialog.setCancelable(false);
        CustomTextView btnCreate = dialog.findViewById(R.id.tvCreate);
        CustomTextView btnCancel = dialog.findViewById(R.id.tvCancel);
        CustomEditText etTitle = dialog.findViewById(R.id.etTitle);
        CustomEditText etMessage = dialog.findViewById(R.id.etMessage);
        CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);

        list.add("txt");
        list.add("xlsx");
        list.add("csv");
        // Single-file picker limited to the extensions above. It is built once per dialog and
        // shown from the file row.
        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(TrafficFiltersListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file").disableMultiSelect()
                .customFilter(list)
                .build();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                // The path is stored both as text and as a file Uri, and the row shows only the
                // file name.
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", "" + fileUri);
                tvSelectFile.setText("" + new File(path).getName());
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // For example, a tap at 5000 ms followed by one at 5600 ms is ignored, because 600
                // < 1000.
                mLastClickTime = SystemClock.elapsedRealtime();
                // Runtime permissions exist only from API 23 (M). Older devices grant storage at
                // install, so the chooser opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }
            }
        });

        btnCreate.setOnClickListener(view -> {
            // The title is checked before the message, so with both empty only the title toast
            // appears.
            if (etTitle.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Please Enter Title of Template", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etMessage.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Please Enter Message", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reuses the activity-wide pd field, which createTemplate dismisses on each outcome.
            pd = createProgressDialog(activity, "Creating new template...");
            createTemplate(etTitle.getText().toString(), etMessage.getText().toString(), pd, dialog);
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks read first and then write, and requests at most one missing permission per tap. The
     * chooser opens only on a tap where both are already granted.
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
     * True only for PERMISSION_GRANTED. A denied permission yields false.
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

        // Checks again before asking, so a permission that is already granted only logs.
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
     * Null or empty input returns false before the pattern runs. Otherwise the whole text must
     * match Android's email address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The filter sheet's animation callbacks need no action here.
     */
    @Override
    public void onOpenAnimationStart() {

    }

    @Override
    public void onOpenAnimationEnd() {

    }

    @Override
    public void onCloseAnimationStart() {

    }

    @Override
    public void onCloseAnimationEnd() {

    }

    /**
     * Called when the filter sheet closes. Its result is either the text "swiped_down" or a
     * FiltersModel.
     */
    @Override
    public void onResult(Object result) {
        Log.e("k9res", "onResult: " + result.toString());
        // A swipe-down cancel keeps the current filters and skips the refetch.
        if (result.toString().equalsIgnoreCase("swiped_down")) {
            Toast.makeText(this, "Applying filters was canceled! ", Toast.LENGTH_SHORT).show();
        } else {
            if(result!=null){
                // Copies all five filter fields, then search sends them with an empty term.
                FiltersModel filtersModel = (FiltersModel) result;
                server_id = filtersModel.server_id;
                daterange = filtersModel.daterange;
                top_masks = filtersModel.top_masks;
                mask_type = filtersModel.mask_type;
                operator = filtersModel.operator;
            }
            search("", "");

        }
    }

    /**
     * Adds a template through hitAddSMSTemplates with an empty second argument. The file chosen in
     * the dialog is not part of this request.
     */
    public void createTemplate(String title, String message, ProgressDialog pd, Dialog dialog) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitAddSMSTemplates(loginResponse.getUser().getApiSessionId(), "", title, message).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On success it shows the first server message, refreshes through onResume,
                    // closes both dialogs, and then refreshes the stored login data.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(TrafficFiltersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        pd.dismiss();
                        dialog.dismiss();
                        UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), TrafficFiltersListing.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(TrafficFiltersListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(TrafficFiltersListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Opens the update screen for the tapped row. The position is not used.
     */
    @Override
    public void onEditClick(int position, TrafficFilter extra) {
        UpdateTrafficFilters.display(getSupportFragmentManager(),extra);
    }

    /**
     * The progress text names the row's sender (extra.from). exportTrafficFilter dismisses it on
     * each outcome.
     */
    @Override
    public void onExportClick(int position, TrafficFilter extra) {
        pd = createProgressDialog(this, "Exporting "+extra.from+"'s  traffic filters...");
        exportTrafficFilter(position,extra, pd);
    }

    public void exportTrafficFilter(int position, TrafficFilter extra,ProgressDialog progressDialog) {
        // Export payload: count, sender and listing details joined by "!!!"
        String post_data = extra.count+"!!!"+extra.from+"!!!"+details;
        RetrofitClass.getInstance().getWebRequestsInstance().exportTrafficFilter(loginResponse.getUser().getApiSessionId(),post_data).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(TrafficFiltersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        // A successful export also reloads the list through onResume and refreshes
                        // the stored login data.
                        onResume();
                        progressDialog.dismiss();
                        UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), TrafficFiltersListing.this);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(TrafficFiltersListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(TrafficFiltersListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }
}
