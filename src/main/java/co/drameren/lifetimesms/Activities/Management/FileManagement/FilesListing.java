/*
 * Shows a searchable, paged list of the user's server-side files, with swipe-to-delete, download
 * through the system DownloadManager, and a dialog that creates a template with an optional
 * attached file. `search` loads the first page on start and on every resume, `loadMore` reloads
 * from the search box, and `loadNextPage` appends further pages when the list is scrolled to its
 * end. These methods share `list`, `skip`, `term`, `loading`, the adapter and the layout manager.
 * To attach a file, it is cut into slice files that are uploaded one at a time. Each upload
 * reply's path goes into the next request, and the final path is passed to `createTemplate`.
 */
package co.drameren.lifetimesms.Activities.Management.FileManagement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import co.drameren.lifetimesms.Activities.Management.FileManagement.Adapters.AdapterFilesManagement;
import co.drameren.lifetimesms.Activities.Management.FileManagement.Models.File;
import co.drameren.lifetimesms.Activities.Management.FileManagement.Models.FilesManagementResponse;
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

public class FilesListing extends BaseActivity implements AdapterFilesManagement.ItemClickListeners {

    /**
     * Request code passed with every runtime permission request made here.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    public static final String TAG = "AccountsListing";
    ImageView ivBack, ivCreateAccount;
    RelativeLayout rlProgress;
    RecyclerView rvAccounts;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    /**
     * Items currently shown. `search` and `loadMore` replace it, and `loadNextPage` appends to it.
     * The swipe and download handlers index into it by adapter position, so it must match what the
     * adapter displays.
     */
    ArrayList<File> list;
    AdapterFilesManagement adapterFilesManagement;
    private CustomTextView tvNoResultsFound;
    LinearLayoutManager manager;
    SearchView svMembers;
    CustomTextView tvCounter;
    ProgressDialog pd;
    /**
     * Scratch values written by the paging scroll listener on each downward scroll.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;
    /**
     * Path and Uri of the file picked in the create dialog. Both are reset each time the dialog
     * opens, and an empty `filePath` means no file is attached.
     */
    String filePath = "";
    Uri fileUri = null;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Offset of the next page, as returned by the server on the last successful load. The scroll
     * listener sends it back as a string.
     */
    int skip = 0;
    /**
     * Latest search box text. Paging reuses it so that later pages continue the same query.
     */
    String term = "";
    /**
     * `elapsedRealtime` timestamp, in milliseconds, of the last file-selector tap that was
     * accepted. It is used to drop repeated taps.
     */
    public long mLastClickTime = 0;
    /**
     * True when a next-page request may start. The scroll listener clears it before calling
     * `loadNextPage`, and that call's callbacks set it back to true.
     */
    boolean loading = true;
    private int downloadedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_management);
        getSupportActionBar().hide();
        // `init` must run first, because the listeners and the first `search` use its views and
        // the parsed login data.
        init();
        // The full-screen progress shown here is hidden by the first `search` callback, whatever
        // its outcome.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        search("","");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        Typeface font = Typeface.createFromAsset( getAssets(), "Telenor.otf" );
        list = new ArrayList<>();
        // Every request in this class takes its session id from this object, parsed from the JSON
        // stored under "LoginData".
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Reaches the SearchView's inner text field by walking its child views at fixed indexes.
        // This relies on the appcompat SearchView layout, and the casts fail if that layout
        // differs.
        LinearLayout searchView = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout searchPlate = (LinearLayout) searchView.getChildAt(2);
        LinearLayout searchLayout1 = (LinearLayout) searchPlate.getChildAt(1);
        AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchLayout1.getChildAt(0);
        searchEditText.setTextSize(14);
        searchEditText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchEditText.setTypeface(font);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(),0);
        svMembers.setQueryHint("Search files...");
        // On submit the search box reloads from the first page with the new term. Text changes
        // only reload when the box is cleared, so typing alone sends no requests, but clearing
        // restores the unfiltered list. Returning false lets SearchView run its default handling.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                term = newText;
                Log.e("term",""+term);
                Log.e("click","clicked");
                loadMore(term,"");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                if(term.equals("")){
                    loadMore(term,"");
                }
                return false;
            }
        });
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
                // Hides the keyboard before the create dialog opens over the list.
                hideKeyboard(FilesListing.this,getWindow().getDecorView().findViewById(android.R.id.content));
                dialogCreate(FilesListing.this);
            }
        });
    }

    /**
     * Requests a page of up to 25 files for `term` starting at offset `skip` (empty strings give
     * the first unfiltered page). On status 1 it stores the next offset, replaces `list` and
     * updates the counter. It builds the adapter and swipe handler only the first time; after that
     * it swaps items into the existing adapter. Status -402 opens the session-expired dialog, and
     * other negative statuses show the server messages.
     */
    public void search(String term,String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetFiles(loginResponse.getUser().getApiSessionId(),term,skip,"25")
            .enqueue(new Callback<FilesManagementResponse>() {
                @Override
                public void onResponse(Call<FilesManagementResponse> call, Response<FilesManagementResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                            // The server returns the offset of the next page; loadNextPage sends it
                            // back when the user scrolls to the end.
                            FilesListing.this.skip = response.body().getSkip();
                            list = response.body().getFiles();
                            tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" files");
                            // The adapter is created only once here, so the swipe touch listener
                            // below is attached only once as well.
                            if(adapterFilesManagement == null) {
                                manager = new LinearLayoutManager(FilesListing.this);
                                adapterFilesManagement =
                                        new AdapterFilesManagement(list,FilesListing.this, response.body().getShowing(), FilesListing.this);
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterFilesManagement);

                                rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(FilesListing.this, rvAccounts, manager) {
                                    @Override
                                    public void onItemHiddenClick(final SwipeHolder hold, final int position) {
                                        // `list` is read from the field at click time, so the id
                                        // comes from whatever list is current. `hold.reset()`
                                        // closes the swiped row whether or not the user goes on to
                                        // confirm.
                                        deleteConfirmationDialog(""+list.get(position).getId(),position);
                                        hold.reset();
                                    }
                                    @Override
                                    public void onItemClick(int position) {
                                    }
                                });
                            } else {
                                adapterFilesManagement.setItems(list,response.body().getShowing());
                                adapterFilesManagement.notifyDataSetChanged();

                            }
                            rlProgress.setVisibility(View.GONE);
                        } else if (response.body().getStatus() == -402) {
                            sessionExpiredDialogBox(FilesListing.this, tinyDB);
                            rlProgress.setVisibility(View.GONE);
                        } else if (response.body().getStatus() < 0) {
                            errorsDialog(response.body().getMessage(), FilesListing.this);
                            rlProgress.setVisibility(View.GONE);
                        } else {
                            rlProgress.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(FilesListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        rlProgress.setVisibility(View.GONE);
                    }
                    // Runs for every response outcome. On error paths it reflects the list that
                    // was already loaded.
                    if(list.size()<1){
                        tvNoResultsFound.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResultsFound.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onFailure(Call<FilesManagementResponse> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(FilesListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
            });
        // Called right after the request is queued, not in its callback. The guard inside makes
        // every call after the first do nothing.
        addPagingListener();
    }

    /**
     * Used by the search box: fetches the first page for term and replaces the adapter and layout
     * manager outright. Unlike search, it leaves the full-screen progress untouched.
     */
    public void loadMore(String term,String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetFiles(loginResponse.getUser().getApiSessionId(),term,skip,"25")
                .enqueue(new Callback<FilesManagementResponse>() {
                    @Override
                    public void onResponse(Call<FilesManagementResponse> call, Response<FilesManagementResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                FilesListing.this.skip = response.body().getSkip();
                                tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" files");
                                list = response.body().getFiles();
                                // Replacing the `manager` field also changes what the paging
                                // scroll listener measures, since that listener reads the field on
                                // every scroll.
                                manager = new LinearLayoutManager(FilesListing.this);
                                adapterFilesManagement =
                                        new AdapterFilesManagement(list,FilesListing.this, response.body().getShowing(), FilesListing.this);
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterFilesManagement);                            } else if (response.body().getStatus() == -402) {
                                sessionExpiredDialogBox(FilesListing.this, tinyDB);
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), FilesListing.this);
                            }
                        } else {
                            Toast.makeText(FilesListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                        // `loadMore` never touches `rlProgress`, so search-box reloads show no
                        // blocking spinner.
                        if(list.size()<1){
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(Call<FilesManagementResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(FilesListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                    }
                });
        addPagingListener();
    }

    /**
     * Fetches the page at `skip` for the current `term` and appends it to `list`. If no adapter
     * exists yet, it builds one from that page alone. Every outcome hides the footer spinner and
     * sets `loading` back to true, so the next scroll to the end can request again.
     */
    public void loadNextPage(String term,String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetFiles(loginResponse.getUser().getApiSessionId(),term,skip,"25")
        .enqueue(new Callback<FilesManagementResponse>() {
            @Override
            public void onResponse(Call<FilesManagementResponse> call, Response<FilesManagementResponse> response) {
                // Set on every response, before the status is checked, so that an error page does
                // not block further paging.
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        FilesListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" files");
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if(adapterFilesManagement != null) {
                            // The combined list and the server's "showing" count are passed
                            // together, so the adapter sees the appended items.
                            list.addAll(response.body().getFiles());
                            adapterFilesManagement.setItems(list,response.body().getShowing());
                            adapterFilesManagement.notifyDataSetChanged();
                        } else {
                            list = response.body().getFiles();
                            manager = new LinearLayoutManager(FilesListing.this);
                            adapterFilesManagement =
                                    new AdapterFilesManagement(list,FilesListing.this, response.body().getShowing(), FilesListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterFilesManagement);                        }
                        // Paging is re-armed after a page arrives, and also on errors and failures.
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(FilesListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), FilesListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(FilesListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<FilesManagementResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(FilesListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean scrollListenerAdded = false;

    /**
     * Attaches the paging scroll listener at most once per activity. Without the
     * `scrollListenerAdded` flag, each `search` or `loadMore` call would stack another listener,
     * and one scroll would fire several `loadNextPage` requests.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Upward and sideways scrolls are ignored. Only downward scrolls can trigger
                // paging.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test","reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end","last element ");
                        // Triggers once the last item is on screen. For example, 5 visible rows
                        // starting at position 20 of 25 items gives 20 + 5 = 25 ≥ 25, so the next
                        // page is requested.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            Log.e("end","last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // Cleared before the request so that further scroll events ignore the
                            // end of the list until `loadNextPage` answers.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(FilesListing.this,getWindow().getDecorView().findViewById(android.R.id.content));
                            loadNextPage(term,skip+"");
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the window that holds the given view. Any view in the activity
     * will do.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first unfiltered page each time the activity comes to the foreground.
        // `deleteItem` and `createTemplate` also call this to refresh the list after a change.
        search("","");
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. "Yes" hands the dialog
     * itself to `deleteItem`, which dismisses it once the server answers.
     */
    public void deleteConfirmationDialog(final String id, int selectedPosition) {
        final Dialog dialog = new Dialog(FilesListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_file);
        final CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        final CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(v -> {
            deleteItem(id,dialog,selectedPosition);
        });
        dialog.show();
    }

    /**
     * Deletes the file with the given id on the server. On status 1 it closes both dialogs,
     * reloads the list through `onResume`, and toasts the first server message. On a
     * non-successful HTTP response, only the progress dialog is closed and the confirmation stays
     * open.
     */
    public void deleteItem(String id, final Dialog dialog, final int selectedPosition) {
        final ProgressDialog progress = createProgressDialog(this,"Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveSavedFile(loginResponse.getUser().getApiSessionId(),id)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                progress.dismiss();
                                dialog.dismiss();
                                onResume();
                                Toast.makeText(FilesListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus() == -402) {
                                dialog.dismiss();
                                sessionExpiredDialogBox(FilesListing.this, tinyDB);
                                progress.dismiss();
                            } else if (response.body().getStatus() < 0) {
                                dialog.dismiss();
                                errorsDialog(response.body().getMessage(), FilesListing.this);
                                progress.dismiss();
                            } else {
                                dialog.dismiss();
                                progress.dismiss();
                            }
                        } else {
                            Toast.makeText(FilesListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(FilesListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                });
    }

    private void dialogCreate(final FilesListing mContext) {
        // Clears any earlier pick so that a new dialog starts with no file attached.
        filePath = "";
        fileUri = null;
        ArrayList<String> allowedExtensions = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_template);
        dialog.setCancelable(false);
        CustomTextView tvCreate = dialog.findViewById(R.id.tvCreate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomEditText etTitle = dialog.findViewById(R.id.etTitle);
        CustomEditText etMessage = dialog.findViewById(R.id.etMessage);
        CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);
        // The picker only offers files with these extensions: plain text, spreadsheet and CSV
        // files.
        allowedExtensions.add("txt");
        allowedExtensions.add("xlsx");
        allowedExtensions.add("xls");
        allowedExtensions.add("csv");

        // Builds a single-selection file picker that also allows a custom path, filtered by the
        // extensions above.
        final StorageChooser chooser = new StorageChooser.Builder()
            .withActivity(this)
            .withFragmentManager(getFragmentManager())
            .withMemoryBar(true)
            .allowCustomPath(true)
            .setType(StorageChooser.FILE_PICKER)
            .disableMultiSelect()
                .customFilter(allowedExtensions)
            .build();

       // Stores the chosen path for `uploadFileToServer` and shows only the file name in the
       // dialog.
       chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
        @Override
        public void onSelect(String path) {
            Log.e("SELECTED_PATH", path);
            filePath = path;
            fileUri = Uri.fromFile(new java.io.File(path));;
            Log.e("SELECTED_URI", "" + fileUri);
           tvSelectFile.setText(""+new java.io.File(path).getName());
        }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // From API 23 on, storage access needs runtime permission. In that case the picker
                // opens only when both permissions are already granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionAccess(chooser);
                }
                else {
                    chooser.show();
                }
            }
        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title is checked before message, so only the first missing field is reported.
                if(etTitle.getText().toString().isEmpty()){
                    Toast.makeText(mContext,"Please Enter Title of Template",Toast.LENGTH_SHORT).show();
                } else if(etMessage.getText().toString().isEmpty()){
                    Toast.makeText(mContext,"Please Enter Message",Toast.LENGTH_SHORT).show();
                } else {
                    String title = etTitle.getText().toString();
                    String message = etMessage.getText().toString();
                    // With a picked file, the upload runs first and `createTemplate` is called
                    // from its last chunk. Without one, the template is created right away with an
                    // empty uploaded path.
                    if(filePath != ""){
                        uploadFileToServer(title, message, pd, dialog);
                    } else {
                        pd = BaseActivity.createProgressDialog(mContext,"Creating new template...");
                        createTemplate(title, message,pd,dialog,"");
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
     * Checks read permission before write permission and requests only the first one missing. The
     * picker is not shown on that tap; it opens only when both permissions are already held.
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

    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the permission again, so a request is made only if it is still not granted.
     */
    private void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");

        }

    }

    /**
     * True only for non-empty text that matches the platform's email address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Creates a template from the title, the message and `uploadedPath`, which is either empty or
     * the server path returned for the last uploaded chunk. There is no separate -402 branch, so a
     * session-expired status falls into the negative-status error dialog. On any failure the
     * create dialog stays open so the user can retry.
     */
    public void createTemplate(String title, String message,final ProgressDialog progressDialog,final Dialog dialog, String uploadedPath) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitAddSMSTemplates(loginResponse.getUser().getApiSessionId(),uploadedPath,title,message)
            .enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    if(response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                            Toast.makeText(FilesListing.this, "" + response.body().getMessage().get(0) , Toast.LENGTH_SHORT).show();
                            onResume();
                            progressDialog.dismiss();
                            dialog.dismiss();
                            // After the reload, the stored login data is refreshed using the
                            // current session id.
                            search("","");
                            UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);

                        } else if (response.body().getStatus() < 0) {
                            errorsDialog(response.body().getMessage(), FilesListing.this);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(FilesListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    Toast.makeText(FilesListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    t.printStackTrace();

                }
            });
    }


    /**
     * Copies the file into slice files of at most 1 MiB (1,048,576 bytes) each, placed next to the
     * original. Each slice is named with a zero-padded three-digit index before the original name.
     * For example, a 2.5 MiB "a.csv" typically becomes 001_a.csv, 002_a.csv and 003_a.csv, with
     * the last one holding 0.5 MiB. An empty file yields an empty list.
     */
    public static ArrayList<java.io.File> splitFile(java.io.File f) throws IOException {
        int sliceid = 1;
        ArrayList<java.io.File> arrayList = new ArrayList<java.io.File>();
        byte[] buffer = new byte[1024 * 1024];
        FileInputStream fis = new FileInputStream(f);
        BufferedInputStream bis = new BufferedInputStream(fis);
        String name = f.getName();
        int tmp = 0;
        while ((tmp = bis.read(buffer)) > 0) {
            String dirPath = f.getParent();
            // An existing file with the same slice name in that folder is overwritten.
            java.io.File newFile = new java.io.File(dirPath, String.format("%03d", sliceid++) + "_" + name);
            FileOutputStream out = new FileOutputStream(newFile);
            // tmp is the number of bytes actually read
            out.write(buffer, 0, tmp);
            arrayList.add(newFile);
            out.close();
        }
        bis.close();
        return arrayList;
    }

    /**
     * Splits the picked file and starts the chunk upload chain at index 0. An exception from
     * splitting or from starting the first request lands in the catch block, which closes the
     * progress dialog and shows the read error. With an empty file, `get(0)` in `sendToServer`
     * throws, so it ends there too.
     */
    private void uploadFileToServer(String title, String message, ProgressDialog progressDialog, Dialog Fileuploaderdia) {
        final ProgressDialog pdialog = createUploadingProgressDialog(this, "Uploading file. \nPlease wait...");
        try {
            java.io.File file = new java.io.File(filePath);
            ArrayList<java.io.File> filesList = splitFile(file);
            Log.e("chunksSizes",""+filesList.size());
            // The first chunk goes up with an empty path. Later chunks carry the path the server
            // returned for the previous one.
            RequestBody ss = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            sendToServer(filesList,filesList.size(),0, ss,title,message,pdialog,Fileuploaderdia);
        } catch (Exception e) {
            e.printStackTrace();
            pdialog.dismiss();
            Toast.makeText(FilesListing.this, "Can't read the selected file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads slice `chunkindex` and, only after a status-1 reply, calls itself for the next
     * slice, so at most one upload is in flight. The "first" flag is "1" only at index 0, and
     * "last" is "1" only at `tChunks - 1`. For 3 chunks, the flags go 1/0, 0/0, 0/1; a single
     * chunk sends 1/1.
     */
    private void sendToServer(ArrayList<java.io.File> filelist, int tChunks, int chunkindex, RequestBody path, String title, String message, ProgressDialog progressDialog, Dialog Fileuploaderdia) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", filelist.get(chunkindex).getName(), RequestBody.create(MediaType.parse("file/*"), filelist.get(chunkindex)));
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), filelist.get(chunkindex));
        RequestBody first, last;
        if (chunkindex == 0)   first = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        else                   first = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        if (chunkindex == tChunks - 1)   last = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        else                             last = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody sessid = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitUploadFile(sessid, first, last, path, file)
                .enqueue(new Callback<FileUploaderRespose>() {
                    @Override
                    public void onResponse(Call<FileUploaderRespose> call, Response<FileUploaderRespose> response) {
                        if(response.isSuccessful()){
                            if(response.body().status == 1) {
                                Log.e("connected", "true, "+chunkindex+", "+tChunks);
                                // Moves the shared progress dialog to the number of chunks
                                // finished out of the total.
                                BaseActivity.updateProgressinProgressDialog(tChunks,chunkindex+1);

                                if(chunkindex+1 < tChunks) {
                                    RequestBody pathNew = RequestBody.create(MediaType.parse("multipart/form-data"), response.body().path);
                                    sendToServer(filelist, tChunks, chunkindex + 1, pathNew,title,message,progressDialog,Fileuploaderdia);
                                } else {
                                    // After the final chunk the server's path is handed to
                                    // `createTemplate`, which dismisses the progress dialog when
                                    // it gets its own answer.
                                    createTemplate(title, message,progressDialog,Fileuploaderdia,response.body().path);
                                }

                            } else if(response.body().status == -402) {
                                progressDialog.dismiss();
                                sessionExpiredDialogBox(FilesListing.this,tinyDB);
                            } else if(response.body().status < 0) {
                                progressDialog.dismiss();
                                errorsDialog(response.body().message, FilesListing.this);
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(FilesListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                        }
                        // The slice list goes to `deleteFiles` whenever the chain stops, either
                        // after the final chunk or on any error. Slices are kept only while more
                        // chunks remain to be sent.
                        if (!(response.isSuccessful() && response.body().status == 1 && chunkindex + 1 < tChunks)) deleteFiles(filelist);
                    }
                    @Override
                    public void onFailure(Call<FileUploaderRespose> call, Throwable t) {
                        t.printStackTrace();
                        deleteFiles(filelist);
                        progressDialog.dismiss();
                        Toast.makeText(FilesListing.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Applies the same read-then-write permission steps as `permissionAccess`. Once both are held,
     * it queues a download of the item's file name from the portal imports folder into a subfolder
     * of the public Downloads directory.
     */
    private void permissionAccessNew(int position) {
        if (!checkPermission(readPermission)) {
            Log.e("TAG", readPermission);
            requestPermission(readPermission);
        } else if (!checkPermission(writePermission)) {
            Log.e("TAG", writePermission);
            requestPermission(writePermission);
        } else {
            Log.e("filePath", RetrofitClass.portalUrl("storage/app/asset/imports/") + list.get(position).getFilename());
            String filename = list.get(position).getFilename();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(RetrofitClass.portalUrl("storage/app/asset/imports/")+list.get(position).getFilename()));
            // `setNotificationVisibility` is called twice, and the later value wins. The
            // notification therefore shows during the download and stays after it completes.
            // Metered and roaming networks are both allowed.
            request.setTitle("LifetimeSMS")
                .setDescription("File downloading is in progress...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"/LifetimeSMS/"+filename)
                .setMimeType("*/*")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                 .setAllowedOverRoaming(true);

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
        }

    }

    @Override
    public void onDownloadClick(int position) {
        Log.e("Path",RetrofitClass.portalUrl("storage/app/asset/imports/") + list.get(position).getFilename());
        downloadedPosition = position;
        permissionAccessNew(position);
    }
}
