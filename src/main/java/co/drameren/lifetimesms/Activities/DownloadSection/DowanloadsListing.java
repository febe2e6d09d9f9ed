/*
 * Shows a searchable list of downloadable files fetched from a server in pages of 25, lets the
 * user save a file through the system DownloadManager, and lets admin users delete an entry by
 * swiping its row. A first page comes from search (on create and on every resume) or from loadMore
 * (from the search box), and each of them resets paging first. A scroll listener, added once, then
 * calls loadNextPage to append further pages from the offset the server last returned. The fields
 * list, skip, term, loading and pageCall are shared by these paths, and pageCall marks the one
 * next-page request whose result is still accepted. A download first passes a read, then a write,
 * storage permission check, and the permission result callback re-enters that check with the
 * remembered row position.
 */
package co.drameren.lifetimesms.Activities.DownloadSection;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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

import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.SwipeHolder;
import co.drameren.lifetimesms.Utils.SwipeOnItemTouchAdapter;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives onDownloadClick from the adapter rows through AdapterDownloads.ItemClickListeners.
 */
public class DowanloadsListing extends BaseActivity implements AdapterDownloads.ItemClickListeners {

    public static final String TAG = "AccountsListing";
    /**
     * One request code serves both the read and the write request, so the result callback cannot
     * tell them apart and just re-runs permissionAccess, which asks for whichever permission is
     * still missing.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    RecyclerView rvAccounts;
    /**
     * Rows currently shown; the adapter and the swipe handler both index into it by position, so
     * it must stay in step with what the adapter was last given.
     */
    ArrayList<Download> list;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    LinearLayoutManager manager;
    ProgressDialog pd;
    AdapterDownloads adapterDownloads;

    ImageView ivBack, ivCreateAccount;
    private CustomTextView tvNoResultsFound;

    RelativeLayout rlProgress;

    /**
     * Row whose download is waiting on a permission dialog, used again once the permission result
     * arrives.
     */
    private int downloadedPosition;
    /**
     * Written by the scroll listener on each downward scroll and read only there.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;
    /**
     * True when scrolling may start a next-page request.
     */
    boolean loading;
    /**
     * search and loadMore call addPagingListener on every call; this flag keeps it to a single
     * scroll listener.
     */
    boolean scrollListenerAdded;
    /**
     * The next-page request that is still wanted; set by loadNextPage and cleared by resetPaging.
     */
    Call<DownloadsResponse> pageCall;

    String readPermission = "android.permission.READ_EXTERNAL_STORAGE";
    String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

    SearchView svMembers;
    /**
     * Offset returned by the server in the last successful response, sent as a string with the
     * next page request.
     */
    int skip = 0;
    /**
     * Current search text; kept so onResume and paging reuse the active filter.
     */
    String term = "";
    public long mLastClickTime = 0;
    CustomTextView tvCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_listing);
        getSupportActionBar().hide();
        // Starts armed so the first scroll to the end can request page two.
        loading = true;

        init();
        // Stays visible until the first search response or failure hides it.
        rlProgress.setVisibility(View.VISIBLE);

        clickListeners();
        // First page with no term and no offset.
        search("", "");

    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(DowanloadsListing.this);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);

        tvNoResultsFound = (CustomTextView) findViewById(R.id.tvNoResultsFound);
        // Typeface from the app assets, applied to the search field below.
        Typeface font = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();

        // Login data is stored as JSON; the parsed user gives the session id that every request
        // sends and the admin flag that enables swipe-to-delete.
        String data = tinyDB.getString("LoginData");
        loginResponse = new Gson().fromJson(data, LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Style the text field nested inside the SearchView
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) svMembers.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
        searchTextView.setTextSize(14);
        searchTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchTextView.setTypeface(font);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens.
        mgr.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search downloads...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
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

        ivCreateAccount = findViewById(R.id.ivCreateAccount);
    }

    private void clickListeners() {
        // Back closes the screen.
        ivBack.setOnClickListener(v -> finish());

    }

    /**
     * Loads a first page and keeps an existing adapter, updating it in place, so the admin swipe
     * listener is only attached when no adapter exists yet.
     */
    public void search(String term, String skip) {
        // Done before the request so a next page still on its way cannot append onto these
        // results.
        resetPaging();

        // Sends the session id, the term, the offset and a page size of 25.
        Call<DownloadsResponse> dataCall = RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitGetDownloads(loginResponse.getUser().getApiSessionId(), term, skip, "25");

        dataCall.enqueue(new Callback<DownloadsResponse>() {
            @Override
            public void onResponse(Call<DownloadsResponse> call, Response<DownloadsResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 means success and -402 means the session expired. Any other
                    // negative value shows the server's messages. Status 0 or any positive value
                    // other than 1 only hides the full-screen progress.
                    if (response.body().getStatus() == 1) {

                        // Offset for the next page, as the server reports it.
                        DowanloadsListing.this.skip = response.body().getSkip();
                        // The server's list replaces the old rows; the adapter is given the same
                        // reference below.
                        list = response.body().getDownloads();

                        // For example, a first page of 25 out of 60 reads "Showing 25 of 60
                        // downloads".
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " downloads");

                        if (adapterDownloads == null) {
                            manager = new LinearLayoutManager(DowanloadsListing.this);
                            adapterDownloads = new AdapterDownloads(list, DowanloadsListing.this, response.body().getShowing(), DowanloadsListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterDownloads);

                            // Only admins get swipe-to-delete.
                            if (loginResponse.getUser().getIsAdmin() == 1) {
                                rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(DowanloadsListing.this, rvAccounts, manager) {
                                    @Override
                                    public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                        // list is read at click time, so the position indexes the
                                        // rows current at that moment, not the first page.
                                        deleteConfirmationDialog("" + list.get(position).getId(), position);
                                        swipeHolder.reset();
                                    }

                                    @Override
                                    public void onItemClick(int position) {

                                    }
                                });
                            }

                        } else {
                            adapterDownloads.setItems(list, response.body().getShowing());
                            adapterDownloads.notifyDataSetChanged();
                        }
                        // An empty result shows the no-results label instead of a blank list.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }

                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(DowanloadsListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), DowanloadsListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(DowanloadsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<DownloadsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(DowanloadsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Runs after enqueue; the listener is added on the first call only.
        addPagingListener();
    }


    /**
     * Used by the search box; unlike search it always builds a new adapter and layout manager and
     * leaves the full-screen progress alone.
     */
    public void loadMore(String term, String skip) {
        resetPaging();

        Call<DownloadsResponse> dataCall = RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitGetDownloads(loginResponse.getUser().getApiSessionId(), term, skip, "25");

        dataCall.enqueue(new Callback<DownloadsResponse>() {
            @Override
            public void onResponse(Call<DownloadsResponse> call, Response<DownloadsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // The adapter is rebuilt from scratch so results for a new term replace
                        // the old rows.
                        DowanloadsListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " downloads");
                        list = response.body().getDownloads();
                        manager = new LinearLayoutManager(DowanloadsListing.this);
                        adapterDownloads = new AdapterDownloads(list, DowanloadsListing.this, response.body().getShowing(), DowanloadsListing.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterDownloads);

                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(DowanloadsListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), DowanloadsListing.this);
                    }
                } else {
                    Toast.makeText(DowanloadsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DownloadsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(DowanloadsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Appends a page to the current rows without resetting paging; the term and offset come from
     * the scroll listener.
     */
    public void loadNextPage(String term, String skip) {

        Call<DownloadsResponse> dataCall = RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitGetDownloads(loginResponse.getUser().getApiSessionId(), term, skip, "25");
        // Remembered so a later resetPaging, which nulls this field, makes the callbacks below
        // ignore this call.
        pageCall = dataCall;

        dataCall.enqueue(new Callback<DownloadsResponse>() {
            @Override
            public void onResponse(Call<DownloadsResponse> call, Response<DownloadsResponse> response) {
                // A stale page is dropped: if the user submits a new search while page two is
                // loading, resetPaging has nulled pageCall, so page two returns here without
                // touching list or the counter.
                if (call != pageCall) {
                    return;
                }
                // Set before any status check so error and non-success responses also re-arm
                // scrolling.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {

                        DowanloadsListing.this.skip = response.body().getSkip();

                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " downloads");

                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterDownloads != null) {
                            // Appends the new page to the same list the adapter holds, then hands
                            // it back with the new shown count.
                            list.addAll(response.body().getDownloads());
                            adapterDownloads.setItems(list, response.body().getShowing());
                            adapterDownloads.notifyDataSetChanged();
                        } else {
                            // Covers a next page that arrives before any adapter exists: the page
                            // becomes the whole list.
                            list = response.body().getDownloads();
                            manager = new LinearLayoutManager(DowanloadsListing.this);
                            adapterDownloads = new AdapterDownloads(list, DowanloadsListing.this, response.body().getShowing(), DowanloadsListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterDownloads);
                        }
                        // Every response or failure of this request re-arms the scroll trigger.
                        loading = true;

                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        // Each non-success branch still hides the footer spinner shown when the
                        // request started.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(DowanloadsListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), DowanloadsListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(DowanloadsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DownloadsResponse> call, Throwable t) {
                // Same stale-call check as in onResponse, so a failure of a dropped page shows no
                // toast.
                if (call != pageCall) {
                    return;
                }
                loading = true;
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(DowanloadsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * A new first page drops any next page still on its way and lets scrolling request again.
     */
    private void resetPaging() {
        pageCall = null;
        loading = true;
        // Hides the footer spinner that a next-page request may have shown.
        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
    }

    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    // The loading flag lets only one page request run at a time. It is cleared
                    // before the request and set back when loadNextPage gets a result or a new first
                    // page is requested.
                    if (loading) {
                        Log.e("end", "last element ");
                        // Triggers when the last item is on screen: with 8 visible rows starting
                        // at position 17 and 25 items, 8 + 17 = 25 is at least 25, so page two is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request so further scroll events don't start a
                            // second one.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            // Closes the keyboard so it does not cover the list while the next
                            // page loads.
                            hideKeyboard(DowanloadsListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // The next page uses the offset the server returned in the last search
                            // or loadNextPage response. It also uses the current search term, so
                            // paging keeps the active filter.
                            loadNextPage(term, skip + "");
                        }
                    }
                }
            }
        });

    }

    public static void hideKeyboard(Activity activity, View view) {
        // Uses the given view's window token, so any view attached to the activity's window works.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // Reloads the first page with the current term; this runs right after onCreate as well,
        // and deleteItem calls it directly to refresh after a deletion.
        super.onResume();
        search(term, "");
    }

    private void permissionAccess(int position) {
        // Read permission is asked for first and write second, one per call; each grant re-enters
        // this method through the result callback until both are held.
        if (!checkPermission(readPermission)) {
            Log.e("TAG", readPermission);
            requestPermission(readPermission);
        } else if (!checkPermission(writePermission)) {
            Log.e("TAG", writePermission);
            requestPermission(writePermission);
        } else {

            Log.e("filePath", list.get(position).getFilePath());

            // The file name is the last segment after "/": a path ending in "files/report.pdf"
            // gives "report.pdf", and since split drops trailing empty strings, a path ending in
            // "/" gives the segment before it.
            String[] split = list.get(position).getFilePath().split("/");

            String nameOfFile = split[split.length - 1];

            // The stored file path is used as the download URI, so it has to be a full URL the
            // DownloadManager can fetch.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(list.get(position).getFilePath()));
            // Saves into a subfolder of the public Downloads directory under the derived file
            // name.
            request.setTitle("LifetimeSMS")
                    .setDescription("File downloading is in progress...")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/LifetimeSMS/" + nameOfFile)
                    .setMimeType("*/*")
                    .setNotificationVisibility(1)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);

            // This local DownloadManager shadows the layout manager field of the same name.
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            //Run download.
            manager.enqueue(request);
        }
    }

    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission) {

        // Checks again before asking; when already granted it only logs.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }

    }


    /**
     * The dialog cannot be cancelled by touching outside it, so only No or Yes closes it, and Yes
     * leaves it open until the delete response arrives.
     */
    public void deleteConfirmationDialog(String download_id, int position) {
        Dialog dialog = new Dialog(DowanloadsListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_download);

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
                deleteItem(download_id, dialog, position);
            }
        });
        dialog.show();
    }

    /**
     * Sends the session id and the download id, with a blocking progress dialog shown until the
     * response or failure.
     */
    public void deleteItem(String id, Dialog dialog, int position) {
        ProgressDialog progressDialog = createProgressDialog(DowanloadsListing.this, "Deleting...");
        Call<LoginResponse> dataCall = RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitRemoveDownload(loginResponse.getUser().getApiSessionId(), id);

        dataCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On success both dialogs close, onResume reloads the first page for the
                    // current term, and the first server message is shown as a toast.
                    if (response.body().getStatus() == 1) {
                        progressDialog.dismiss();
                        dialog.dismiss();
                        onResume();
                        Toast.makeText(DowanloadsListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(DowanloadsListing.this, tinyDB);
                        progressDialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), DowanloadsListing.this);
                        progressDialog.dismiss();
                    } else {
                        dialog.dismiss();
                        progressDialog.dismiss();
                    }
                } else {
                    // On an HTTP error or a connection failure only the progress dialog closes;
                    // the confirmation dialog stays up, so the user can choose Yes again or No.
                    Toast.makeText(DowanloadsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(DowanloadsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onDownloadClick(int position) {
        // Called by the adapter when a row's download is tapped; the position is remembered before
        // permissions are checked.
        Log.e("Path", list.get(position).getFilePath());
        downloadedPosition = position;
        permissionAccess(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is read, because each request asks for a single
                // permission.
                if (grantResults.length > 0) {
                    Log.e("TAG", "val " + grantResults[0]);
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-running the check continues where it stopped: after read is granted it
                    // now asks for write, and after write it starts the download.
                    permissionAccess(downloadedPosition);
                } else {
                    Toast.makeText(this, "The app was not allowed permissions. Hence, it cannot function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onDonwloadComplete() {
    }
}
