/*
 * Shows the server's blacklisted phone numbers in a paged, searchable list and lets the user add,
 * edit and delete entries. search and loadMore fetch a first page and replace the shared list. A
 * scroll listener then calls loadNextPage with the skip offset the server returned, and that page
 * is appended. New numbers are either typed and sent straight to createTemplate, or taken from a
 * chosen file. The file is split into 1 MB parts, which sendToServer uploads one after another
 * before createTemplate receives the final server path. Every request carries the API session id
 * parsed from stored login data in init, so init must run before any call.
 */
package co.drameren.lifetimesms.Activities.Security.BlacklistNumbers;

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

import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Adapters.AdapterBlacklistNumebrs;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Models.BlacklistNumber;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Models.BlcaklistNumbersResponse;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.FileUploaderRespose;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity acting as the adapter's click listener: onEditClick opens the edit dialog for the
 * tapped row.
 */
public class BlackListNumbersListing extends BaseActivity implements AdapterBlacklistNumebrs.ItemClickListeners {

    public static final String TAG="AccountsListing";

    private CustomTextView tvNoResultsFound;
    ImageView ivBack,ivCreateAccount;
    RecyclerView rvAccounts;
    AdapterBlacklistNumebrs adapterBlacklistNumebrs;
    /**
     * Rows currently shown. First-page loads replace it and loadNextPage appends to it. The swipe
     * and edit handlers index into it by adapter position, so it must match what the adapter
     * holds.
     */
    ArrayList<BlacklistNumber> list;
    private static final int PERMISSION_REQUEST_CODE = 1;
    TinyDB tinyDB;
    /**
     * Path picked in the file chooser; empty means no file is chosen. dialogCreate resets it and
     * the chooser's onSelect sets it.
     */
    String filePath = "";
    Uri fileUri = null;
    /**
     * Parsed in init from the TinyDB key "LoginData". Every network method reads the session id
     * from it.
     */
    LoginResponse loginResponse;
    CustomTextView tvCounter;
    LinearLayoutManager manager;
    /**
     * Snapshot taken from manager on each downward scroll to decide whether the end of the list is
     * visible.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    String storageReadPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String storageWritePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    SearchView svMembers;
    /**
     * Offset from the last successful response, sent as a string when the next page is requested.
     */
    int skip = 0;
    /**
     * Current search text, kept so that scroll-triggered pages use the same filter as the first
     * page.
     */
    String term = "";
    /**
     * Elapsed-realtime stamp of the last accepted file-select tap, used to ignore taps less than
     * 1000 ms apart.
     */
    public long mLastClickTime = 0;
    /**
     * True when the scroll listener may request another page. It is cleared while a page request
     * is in flight.
     */
    boolean loading = true;
    /**
     * Ensures the scroll listener is attached to rvAccounts once, although search and loadMore
     * both call addPagingListener.
     */
    private boolean scrollListenerAdded = false;
    /**
     * Progress dialog of the latest add or edit request, shared between the dialog handlers and
     * the request callbacks.
     */
    ProgressDialog pd;
    /**
     * Full-screen progress overlay. It is shown before the first load and hidden by search's
     * callbacks on every outcome.
     */
    RelativeLayout rlProgress;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist_listing);
        getSupportActionBar().hide();
        init();

        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // Empty term and empty skip ask for the first unfiltered page. The page size is fixed at
        // "25" in every request.
        search("","");



    }



    /**
     * Finds views, restores login data and styles and wires the search box. It must run before any
     * request because those read loginResponse.
     */
    private void init() {
        ivBack=findViewById(R.id.ivBack);
        tinyDB=new TinyDB(this);
        rlProgress=findViewById(R.id.rlProgress);

tvNoResultsFound=findViewById(R.id.tvNoResultsFound);
        Typeface tf = Typeface.createFromAsset(getAssets(), "Telenor.otf");

        list=new ArrayList();
        loginResponse=new Gson().fromJson(tinyDB.getString("LoginData"),LoginResponse.class);
        rvAccounts=findViewById(R.id.rvAccounts);
        svMembers=findViewById(R.id.svMembers);
        tvCounter=findViewById(R.id.tvCounter);
        // style the SearchView's inner text field
        LinearLayout ll = (LinearLayout) svMembers.getChildAt(0);
        // Walks the SearchView's child hierarchy by fixed indexes (0, then 2, then 1, then 0) to
        // reach its text field. If the hierarchy differs, the casts throw ClassCastException.
        LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
        LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll3.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(tf);

        InputMethodManager inManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the screen opens without it.
        inManager.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        svMembers.setQueryHint("Search black list numbers...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Only an emptied box reloads, which restores the full list when the user clears the
            // search. Typing alone doesn't query until submit. Returning false keeps the
            // SearchView's default handling.
            public boolean onQueryTextChange(String newText) {
                    term = newText;
                    if (term.equals("")) {
                       loadMore(term, "");
                    }
                return false;
            }

            // Submitting fetches the first page filtered by the query. loadMore replaces the list
            // rather than appending to it.
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");

                return false;
            }
        });

        ivCreateAccount=findViewById(R.id.ivCreateAccount);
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
            public void onClick(View view) {

                // Hides the keyboard before the create dialog opens so it doesn't cover the
                // dialog.
                hideKeyboard(BlackListNumbersListing.this,
                        BlackListNumbersListing.this.getWindow().getDecorView()
                                .findViewById(android.R.id.content));
                dialogCreate(BlackListNumbersListing.this);
            }

        });

    }

    /**
     * First-page load used at start, on resume and after a successful add. On success it replaces
     * list and updates the counter. The adapter, manager and swipe handler are built only on the
     * first success; later calls just swap the adapter's items.
     */
    public void search(String term,String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().
                hitGetBlacklistNumbers(loginResponse.getUser().getApiSessionId(),term, skip, "25").
                enqueue(new Callback<BlcaklistNumbersResponse>() {
                    @Override
                    public void onResponse(Call<BlcaklistNumbersResponse> call, Response<BlcaklistNumbersResponse> response) {

                        if (response.isSuccessful()) {
                            // Status 1 is success and -402 means the session expired. Any other
                            // negative status is shown through errorsDialog. Other values only
                            // hide the progress.
                            if (response.body().getStatus() == 1) {
                                // Stores the server's offset so the next scroll-triggered page
                                // continues from it.
                                BlackListNumbersListing.this.skip = response.body().getSkip();
                                // Re-arms paging, because the scroll listener may have cleared it
                                // before this refresh.
                                loading = true;
                                    // Replaces the list rather than appending, since this response
                                    // is a first page.
                                    list = (ArrayList<BlacklistNumber>) response.body().getBlacklistNumbers();
                                    tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " Black list numbers");



                                // The first success creates the layout manager, adapter and swipe
                                // touch listener. Reusing them afterwards keeps the touch listener
                                // from being added repeatedly.
                                if (adapterBlacklistNumebrs == null) {

                                    manager = new LinearLayoutManager(BlackListNumbersListing.this);
                                    adapterBlacklistNumebrs = new AdapterBlacklistNumebrs(list, BlackListNumbersListing.this, response.body().getShowing(), BlackListNumbersListing.this);
                                    rvAccounts.setLayoutManager(manager);
                                    rvAccounts.setAdapter(adapterBlacklistNumebrs);
                                    rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(BlackListNumbersListing.this, rvAccounts, manager) {
                                        @Override
                                        public void onItemClick(int position) {


                                        }

                                        @Override
                                        public void onItemHiddenClick(SwipeHolder viewHolder, int position) {
                                            // The swipe's hidden button asks to delete the entry
                                            // whose id is at this position in list. reset closes
                                            // the swiped row whether or not the user confirms.
                                            deleteConfirmationDialog("" + list.get(position).getId(), position);
                                            viewHolder.reset();
                                        }
                                    });

                                } else {
                                    // Passes the server's showing count along with the rows, then
                                    // forces a full redraw.
                                    adapterBlacklistNumebrs.setItems(list, response.body().getShowing());
                                    adapterBlacklistNumebrs.notifyDataSetChanged();
                                }



                                rlProgress.setVisibility(View.GONE);

                            } else if (response.body().getStatus() == -402) {

                                sessionExpiredDialogBox(BlackListNumbersListing.this, tinyDB);
                                rlProgress.setVisibility(View.GONE);

                            } else if (response.body().getStatus() < 0) {

                                errorsDialog(response.body().getMessage(), BlackListNumbersListing.this);
                                rlProgress.setVisibility(View.GONE);


                            } else {
                                rlProgress.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(BlackListNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            rlProgress.setVisibility(View.GONE);
                        }
                        // Runs after every response, errors included, and judges only what list
                        // holds at that point. On an error the previous rows stay and so does
                        // their empty-state decision.
                        if (list.size() < 1) {

                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    }


                    @Override
                    public void onFailure(Call<BlcaklistNumbersResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(BlackListNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        rlProgress.setVisibility(View.GONE);

                    }
                });

        // Called on each search; the scrollListenerAdded flag turns repeat calls into no-ops.
        addPagingListener();
    }

    /**
     * First-page load driven by the search box. On success it always builds a new manager and
     * adapter rather than reusing them. Unlike search, it never touches rlProgress.
     */
    public void loadMore(String term,String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().
                hitGetBlacklistNumbers(loginResponse.getUser().getApiSessionId(),term, skip, "25").
                enqueue(new Callback<BlcaklistNumbersResponse>() {
                    @Override
                    public void onResponse(Call<BlcaklistNumbersResponse> call, Response<BlcaklistNumbersResponse> response) {

                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                BlackListNumbersListing.this.skip = response.body().getSkip();
                                loading = true;
                                tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " Black list numbers");
                                list = (ArrayList<BlacklistNumber>) response.body().getBlacklistNumbers();

                                // The new manager is stored in the field because the scroll
                                // listener reads positions from manager.
                                manager = new LinearLayoutManager(BlackListNumbersListing.this);
                                adapterBlacklistNumebrs = new AdapterBlacklistNumebrs(list, BlackListNumbersListing.this, response.body().getShowing(), BlackListNumbersListing.this);
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterBlacklistNumebrs);

                            } else if (response.body().getStatus() == -402) {

                                sessionExpiredDialogBox(BlackListNumbersListing.this, tinyDB);

                            } else if (response.body().getStatus() < 0) {

                                errorsDialog(response.body().getMessage(), BlackListNumbersListing.this);

                            }

                        } else {
                            Toast.makeText(BlackListNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                        if (list.size() < 1) {

                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    }


                    @Override
                    public void onFailure(Call<BlcaklistNumbersResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(BlackListNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

                    }
                });

        addPagingListener();
    }
    /**
     * Fetches the page after skip for the current term and appends it to list. Each outcome hides
     * the footer spinner that the scroll listener showed. Only a successful page sets loading back
     * to true.
     */
    public void loadNextPage(String term, final String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().
                hitGetBlacklistNumbers(loginResponse.getUser().getApiSessionId(),term, skip, "25").
                enqueue(new Callback<BlcaklistNumbersResponse>() {
                    @Override
                    public void onResponse(Call<BlcaklistNumbersResponse> call, Response<BlcaklistNumbersResponse> response) {

                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {

                                BlackListNumbersListing.this.skip = response.body().getSkip();


                                tvCounter.setText("Showing "+ response.body().getShowing()+" of " + response.body().getTotal()+" Black list numbers");
                                // Hides the footer spinner shown by the scroll listener when this
                                // request started.
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                                // Normal path: the rows are added after the existing ones. For
                                // example, 25 shown rows plus a 25-row page give 50, and the
                                // adapter gets the whole list with the new showing count.
                                if (adapterBlacklistNumebrs != null) {
                                    list.addAll(response.body().getBlacklistNumbers());

                                    adapterBlacklistNumebrs.setItems(list, response.body().getShowing());
                                    adapterBlacklistNumebrs.notifyDataSetChanged();
                                } else {

                                    // If no adapter exists yet, the page is treated as a first
                                    // page and the adapter is created here.
                                    list = (ArrayList<BlacklistNumber>) response.body().getBlacklistNumbers();

                                    manager = new LinearLayoutManager(BlackListNumbersListing.this);
                                    adapterBlacklistNumebrs = new AdapterBlacklistNumebrs(list, BlackListNumbersListing.this, response.body().getShowing(), BlackListNumbersListing.this);
                                    rvAccounts.setLayoutManager(manager);
                                    rvAccounts.setAdapter(adapterBlacklistNumebrs);

                                }
                                // Re-arms scroll paging after a successful page; the error
                                // and failure paths leave it false until the next refresh.
                                loading = true;
                            } else if (response.body().getStatus() == -402) {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                                sessionExpiredDialogBox(BlackListNumbersListing.this, tinyDB);

                            } else if (response.body().getStatus() < 0) {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                                errorsDialog(response.body().getMessage(), BlackListNumbersListing.this);

                            } else {
                                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            }

                        } else {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            Toast.makeText(BlackListNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                        if (list.size() < 1) {

                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    }


                    @Override
                    public void onFailure(Call<BlcaklistNumbersResponse> call, Throwable t) {
                        t.printStackTrace();
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        Toast.makeText(BlackListNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

                    }
                });


    }
    /**
     * Attaches the scroll listener that triggers loadNextPage once the last row comes into view
     * while scrolling down.
     */
    private void addPagingListener(){
        // One listener serves every load, since it reads the current fields.
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;

        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");

                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {

                        Log.e("end", "last element ");
                        // The end is reached when the visible rows plus the index of the first
                        // visible row cover the item count. For example, 8 visible rows, first
                        // visible index 17 and 25 items give 8+17=25, which is at least 25, so the
                        // next page loads.
                        if ((visibleItemCount + pastVisiblesItems >= totalItemCount)  ){
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request so further scroll events don't send
                            // duplicate page requests. It becomes true again when loadNextPage
                            // gets a successful page or the list is refreshed.
                            loading = false;

                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(BlackListNumbersListing.this,
                                    BlackListNumbersListing.this.getWindow().getDecorView()
                                            .findViewById(android.R.id.content));
                        // skip is an int field, so it is turned into the string the API takes.
                        // term keeps the active filter.
                        loadNextPage(term,skip+"");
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
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads the first page each time the activity comes to the foreground. deleteItem and
     * updateBlackListNumber also call it directly to refresh after a change.
     */
    @Override
    public void onResume() {
        super.onResume();
        search("","");

    }

    /**
     * Non-cancelable confirmation. templateId holds the blacklist entry's id, and position is
     * passed on to deleteItem.
     */
    public void deleteConfirmationDialog(final String templateId, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_blacklist_number);


        CustomButton btnYes = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) dialog.findViewById(R.id.btnNo);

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
     * Sends the removal request with a progress dialog. On status 1 it closes both dialogs,
     * reloads through onResume and toasts the first server message. On an HTTP error only the
     * progress closes, leaving the confirmation open.
     */
    public void deleteItem(final String id, final Dialog dialog, final int position) {

        final ProgressDialog progress = createProgressDialog(this, "Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().
                hitRemoveBlacklistNumbers(loginResponse.getUser().getApiSessionId(),id).
                enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                progress.dismiss();
                                dialog.dismiss();
                                onResume();
                                // The message is a list, and only its first entry is shown.
                                Toast.makeText(BlackListNumbersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();

                            } else if (response.body().getStatus() == -402) {
                                dialog.dismiss();
                                sessionExpiredDialogBox(BlackListNumbersListing.this, tinyDB);
                                progress.dismiss();

                            } else if (response.body().getStatus() < 0) {
                                dialog.dismiss();
                                errorsDialog(response.body().getMessage(), BlackListNumbersListing.this);
                                progress.dismiss();

                            } else {
                                dialog.dismiss();
                                progress.dismiss();
                            }

                        } else {
                            Toast.makeText(BlackListNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }
                    }


                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(BlackListNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        progress.dismiss();

                    }
                });

    }

    /**
     * Builds the add dialog. The user either types numbers or picks a txt, xlsx, xls or csv file,
     * and submission goes to the upload chain or to createTemplate.
     */
    private void dialogCreate(final BlackListNumbersListing mContext) {
        // Clears any earlier selection so a previous file is not sent with this dialog.
        filePath = "";
        ArrayList<String> extensions = new ArrayList();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_blacklist_number);
        dialog.setCancelable(false);
        final CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);
        final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        final CustomEditText etNumbers =  dialog.findViewById(R.id.etNumbers);
        final CustomTextView tvSelectFile = (CustomTextView) dialog.findViewById(R.id.tvSelectFile);
        CustomTextView tvHeading = (CustomTextView) dialog.findViewById(R.id.tvHeading);


        extensions.add("txt");
        extensions.add("xlsx");
        extensions.add("xls");
        extensions.add("csv");
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(extensions)
                .build();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                // Stores the selection in fields that the Create handler reads. The label shows
                // just the file name.
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", "" + fileUri);
                tvSelectFile.setText(""+new File(path).getName());

            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within 1000 ms of the last accepted one is ignored. For
                // example, a tap 600 ms later returns here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // On API 23 and above, storage permissions are checked at run time before the
                // chooser opens.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }
        });
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At least one of typed numbers or a selected file is required.
                if (etNumbers.getText().toString().trim().isEmpty()&&filePath.isEmpty()) {
                    Toast.makeText(mContext, "Please Enter atleast one number or select file!", Toast.LENGTH_SHORT).show();
                }
                else {

                    String numbers = etNumbers.getText().toString();
                    // With a file, the typed numbers travel through the upload chain and are sent
                    // alongside the final uploaded path. Without one, they are added directly with
                    // an empty file name.
                    if(!(filePath=="")){
                        uploadFileToServer(numbers,pd,dialog);
                    }
                    else {
                        pd = createProgressDialog(mContext, "Adding new blacklist number...");
                        createTemplate(numbers,pd,dialog,"");
                    }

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
     * Splits f into files of at most 1 MB each, created next to it and named with a zero-padded
     * counter before the original name. For example, a 2.5 MB list.csv gives 001_list.csv and
     * 002_list.csv at 1 MB each and 003_list.csv at 0.5 MB. An empty file gives an empty list.
     */
    public static ArrayList<File> splitFile(File f) throws IOException {
        int partCounter = 1;// parts are named 001, 002, 003, ...

        int sizeOfFiles = 1024 * 1024;// 1 MB per part
        byte[] buffer = new byte[sizeOfFiles];

        ArrayList<File> arrayList = new ArrayList<>();
        FileInputStream fis = new FileInputStream(f);
        BufferedInputStream bis = new BufferedInputStream(fis);

        String name = f.getName();

        int tmp = 0;
        try {
            // read returns -1 at the end of the stream, which ends the loop. Each pass fills up to
            // one buffer.
            while ((tmp = bis.read(buffer)) > 0) {
                //write each chunk of data into separate file with different number in name
                String parent = f.getParent();
                File newFile = new File(parent, String.format("%03d", partCounter++) + "_" + name);


                FileOutputStream out = new FileOutputStream(newFile);

                try {
                    // Writes only the tmp bytes actually read, since the last read may fill the
                    // buffer only partly.
                    out.write(buffer, 0, tmp);
                } finally {
                    // Closes each part in finally so a failed write doesn't leave the stream open.
                    out.close();
                }
                arrayList.add(newFile);
            }
        } finally {
            bis.close();
        }

        return arrayList;
    }
    /**
     * title carries the dialog's typed numbers and is passed through to createTemplate once every
     * chunk is uploaded. A failure while splitting closes the progress dialog and shows a message.
     */
    private void uploadFileToServer(String title, ProgressDialog pd, Dialog dialog) {
       // Separate upload dialog, which updateProgressinProgressDialog advances as each part
       // finishes.
       ProgressDialog pdialog = createUploadingProgressDialog(this,"Uploading file. \nPlease wait...");




        try {
            // An empty file gives no parts. sendToServer's chunks.get(0) then throws
            // IndexOutOfBoundsException, which the catch below handles by closing the dialog and
            // showing the message.
            ArrayList<File> chunks = splitFile(new File(filePath));
            Log.e("chunksSizes",""+chunks.size());
            // The first part is sent with an empty path. Each response's path is sent with the
            // next part.
            RequestBody path=RequestBody.create(MediaType.parse("multipart/form-data"), "");
            sendToServer(chunks,chunks.size(),0,path,title,pdialog,dialog);
        }catch (Exception e){
            e.printStackTrace();
            pdialog.dismiss();
            Toast.makeText(BlackListNumbersListing.this,"Can't read the selected file.",Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Uploads part number chunk, and only when the server accepts it does it call itself for the
     * next part, so parts go strictly in order. first and last flag the ends of the sequence. The
     * final path is handed to createTemplate.
     */
    private void sendToServer(final ArrayList<File> chunks, final int tChunks, int chunk, final RequestBody path, final String title, final ProgressDialog pdialog, final Dialog dialog) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", chunks.get(chunk).getName(), RequestBody.create(MediaType.parse("file/*"), chunks.get(chunk)));
        RequestBody.create(MediaType.parse("multipart/form-data"), chunks.get(chunk));
        RequestBody last;
        RequestBody first;
        // With 3 parts the flags are first=1,last=0 for part 0, then 0,0 for part 1 and 0,1 for
        // part 2. A single part sends 1,1.
        if(chunk==0){
            first= RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        }
        else {
            first= RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }

        if(chunk==tChunks-1){
            last = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        }
        else {
            last = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }



        // The form field passed first carries the session id.
        RequestBody templateName = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());


        RetrofitClass.getInstance().getWebRequestsInstance().hitUploadFile(templateName,first,last,path,part).enqueue(new Callback<FileUploaderRespose>() {
            @Override
            public void onResponse(Call<FileUploaderRespose> call, Response<FileUploaderRespose> response) {

                if (response.isSuccessful()) {
                    if (response.body().status == 1) {

                        Log.e("connected", "true, " + chunk + ", " + tChunks);
                        // Reports parts done against the total, for example 2 of 3 after part
                        // index 1 succeeds.
                        updateProgressinProgressDialog(tChunks,chunk+1);

                        // More parts remain, so the next one goes out with the path the server
                        // just returned. After the last part, createTemplate receives that path as
                        // the file name and reuses the same progress dialog.
                        if(chunk+1<tChunks){
                            RequestBody pathReq=RequestBody.create(MediaType.parse("multipart/form-data"), response.body().path);
                            sendToServer(chunks,tChunks,(chunk+1),pathReq,title,pdialog,dialog);
                        }
                        else {
                            createTemplate(title,pdialog,dialog,response.body().path);
                        }

                    } else if (response.body().status == -402) {
                        pdialog.dismiss();
                        sessionExpiredDialogBox(BlackListNumbersListing.this, tinyDB);
                    } else if (response.body().status < 0) {
                        pdialog.dismiss();
                        errorsDialog(response.body().message, BlackListNumbersListing.this);
                    } else {
                        pdialog.dismiss();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(BlackListNumbersListing.this,"Internal Server Error!",Toast.LENGTH_SHORT).show();
                }
                // The part files are deleted once the chain stops, either after the final
                // successful part or on any error. They are kept only while further parts still
                // have to be read.
                if (!(response.isSuccessful() && response.body().status == 1 && chunk + 1 < tChunks)) deleteFiles(chunks);
            }

            @Override
            public void onFailure(Call<FileUploaderRespose> call, Throwable t) {
                t.printStackTrace();
                // A transport failure also stops the chain, so the parts are removed here too.
                deleteFiles(chunks);
                pdialog.dismiss();
                Toast.makeText(BlackListNumbersListing.this,"Can't connect to server",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Edit dialog pre-filled with the item's phone value. Only the typed text and the item's id
     * are sent to updateBlackListNumber; a chosen file is not part of this request.
     */
    private void dialogEdit(final BlackListNumbersListing mContext, BlacklistNumber item) {

        ArrayList<String> extensions = new ArrayList();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_blacklist_number);
        dialog.setCancelable(false);
        final CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);
        final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        final CustomEditText etNumbers =  dialog.findViewById(R.id.etNumbers);
        final CustomTextView tvSelectFile = (CustomTextView) dialog.findViewById(R.id.tvSelectFile);
        CustomTextView tvHeading = (CustomTextView) dialog.findViewById(R.id.tvHeading);


        extensions.add("txt");
        extensions.add("xlsx");
        extensions.add("csv");
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(extensions)
                .build();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", "" + fileUri);
                tvSelectFile.setText(""+new File(path).getName());

            }
        });


        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }
        });

        // Pre-fills the field so the user edits the current value.
        etNumbers.setText(item.getPhone().toString());
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving is refused when the field is blank after trimming.
                if (etNumbers.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter atleast one number!", Toast.LENGTH_SHORT).show();
                }
                else {

                   String numbers = etNumbers.getText().toString();


                       pd = createProgressDialog(mContext, "Creating new template...");
                       // The entry's id is turned into a string for the multipart field.
                       updateBlackListNumber(numbers,pd,dialog,item.getId()+"");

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
     * Asks for read permission first, then write permission on a later tap, and opens the chooser
     * only when both are granted. A call that requests a permission does not open the chooser; the
     * user taps again.
     */
    private void permissionAccess(StorageChooser chooser) {


        if (!checkPermission(storageReadPermission)) {
            Log.e("TAG", storageReadPermission);
            requestPermission(storageReadPermission);
        } else if (!checkPermission(storageWritePermission)) {
            Log.e("TAG", storageWritePermission);
            requestPermission(storageWritePermission);
        } else {
            chooser.show();
        }
    }

    /**
     * Returns true only when the permission is currently granted.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the single permission with request code 1, but only if it is not already granted.
     */
    private void requestPermission(String permission) {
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
     * True only for non-empty text that matches Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the edited numbers, session id and entry id as multipart fields. On status 1 it
     * toasts, reloads through onResume and closes both dialogs. A negative status, including -402,
     * goes to errorsDialog and leaves the edit dialog open.
     */
    public void updateBlackListNumber(String numbers, final ProgressDialog pd, final Dialog dialog, String id) {

        RequestBody Id = RequestBody.create(MediaType.parse("multipart/form-data"), id);
        RequestBody phoneNumbers = RequestBody.create(MediaType.parse("multipart/form-data"), numbers);
        RequestBody apiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());


        RetrofitClass.getInstance().getWebRequestsInstance().
                hitEditBlacklistNumber(apiSessionId, phoneNumbers, Id).
                enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {


                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                if (response.body().getStatus() == 1) {
                                    Toast.makeText(BlackListNumbersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                    onResume();
                                    pd.dismiss();
                                    dialog.dismiss();
                                }
                            } else {
                                if (response.body().getStatus() < 0) {
                                    errorsDialog(response.body().getMessage(), BlackListNumbersListing.this);
                                    pd.dismiss();
                                } else {
                                    pd.dismiss();
                                }
                            }
                        } else {
                            Toast.makeText(BlackListNumbersListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Toast.makeText(BlackListNumbersListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });
    }


    /**
     * Adds typed numbers and/or an uploaded file. file_name is empty for typed numbers only, or
     * the server path from the last upload. On status 1 the list reloads through search and both
     * dialogs close. Other outcomes close only the progress dialog.
     */
    public void createTemplate(String numbers, ProgressDialog pd, Dialog dialog, String file_name) {

        RequestBody phoneNumbers = RequestBody.create(MediaType.parse("multipart/form-data"), numbers);
        RequestBody apiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody fileName = RequestBody.create(MediaType.parse("multipart/form-data"), file_name);

        RetrofitClass.getInstance().getWebRequestsInstance().hitAddBlacklistNumber(apiSessionId,phoneNumbers,fileName)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                if (response.body().getStatus() == 1) {
                                    Toast.makeText(BlackListNumbersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                    search("","");
                                    pd.dismiss();
                                   dialog.dismiss();
                                }
                            } else {
                                if (response.body().getStatus() < 0) {
                                    errorsDialog(response.body().getMessage(), BlackListNumbersListing.this);
                                    pd.dismiss();
                                } else {
                                    pd.dismiss();
                                }
                            }
                        } else {
                            Toast.makeText(BlackListNumbersListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Toast.makeText(BlackListNumbersListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });

    }


    @Override
    public void onEditClick(int position) {
        dialogEdit(BlackListNumbersListing.this,list.get(position));
    }

}
