/*
 * Shows the server's bad-word list in a RecyclerView, 25 rows per request, and lets the user
 * search it, add words by typing or by uploading a file, edit a word, and delete one by swiping.
 * search builds the adapter and the swipe handler on its first success. loadMore replaces the list
 * for a search term. A scroll listener, added once, calls loadNextPage with the offset the server
 * returned last, and the result is appended. The list, adapter, layout manager, offset, current
 * term and loading flag are shared fields that all three loaders write. Uploads are split into 1
 * MB chunk files and sent one after another, and the path the server returns for the last chunk is
 * passed to createTemplate. A successful add, edit or delete calls onResume, which reloads the
 * first page.
 */
package co.drameren.lifetimesms.Activities.Security.BadWords;

import android.annotation.SuppressLint;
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

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Security.BadWords.Adapters.AdapterBadWords;
import co.drameren.lifetimesms.Activities.Security.BadWords.Models.Badword;
import co.drameren.lifetimesms.Activities.Security.BadWords.Models.BadwordsResponse;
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
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own adapter callback: the adapter calls onEditClick with a row position,
 * which is looked up in the list field.
 */
public class BadWordsListing extends BaseActivity implements AdapterBadWords.ItemClickListeners {
    RecyclerView rvAccounts;
    AdapterBadWords adapterBadWords;
    /**
     * Rows currently shown. search and loadMore replace this reference with the server's list, and
     * loadNextPage appends to it. The swipe-delete and edit handlers index into it by adapter
     * position, so it has to stay in step with what the adapter displays.
     */
    ArrayList<Badword> list;
    SearchView svMembers;
    TinyDB tinyDB;
    ImageView ivBack;
    LoginResponse loginResponse;
    public static final String TAG = "AccountsListing";
    ImageView ivCreateAccount;
    private CustomTextView tvNoResultsFound;
    RelativeLayout rlProgress;
    /**
     * Request code passed with each single-permission request made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE =1;
    /**
     * Empty means no file has been chosen. Each create or edit dialog resets it, and the file
     * chooser sets it. The create button uses it to pick between a chunked upload and a plain
     * request.
     */
    String filePath = "";
    Uri fileUri = null;
    /**
     * Read and write storage permissions, checked in this order by permissionAccess.
     */
    String p1 = "android.permission.READ_EXTERNAL_STORAGE";
    String p2 = "android.permission.WRITE_EXTERNAL_STORAGE";
    ProgressDialog pd;
    /**
     * Offset for the next page, taken from the last successful list response. The scroll listener
     * sends it back as a string.
     */
    int skip = 0;
    /**
     * Latest search text. Next-page requests send it so that further pages continue the same
     * search.
     */
    String  term ="";
    /**
     * Time of the last accepted tap on a file-picker button, from SystemClock.elapsedRealtime. It
     * is used for a one-second debounce.
     */
    public long mLastClickTime = 0;
    LinearLayoutManager manager;
    CustomTextView tvCounter;
    /**
     * Scroll metrics filled by the paging listener on each downward scroll.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;
    /**
     * True means a next-page request may start. The scroll listener clears it before requesting,
     * and loadNextPage sets it again on any reply or failure.
     */
    boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_words_listing);
        getSupportActionBar().hide();
        init();
        // The full-screen progress view is shown before the first request. Every response path in
        // search hides it again.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        search("","");
    }
    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);

        // The font loaded from the assets is applied to the search box text below.
        Typeface type = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // The login data stored as JSON in TinyDB under "LoginData" is parsed here. Its session id
        // is sent with every request this screen makes.
        loginResponse = (new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class));
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Reaches the SearchView's inner text field by fixed child indexes: child 0, then 2, then
        // 1, then 0. It relies on the SearchView's internal layout; if that layout differs, a cast
        // or a later call fails here.
        LinearLayout linearLayout1 = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(type);
        // Hides any soft keyboard, using the search view's window token, while the screen is set
        // up.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search bad words...");
        // Submitting a query replaces the list with that term's first page. Typing only triggers a
        // reload when the box becomes empty, so clearing the search restores the unfiltered list
        // without a request per keystroke.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
                // Returning false lets the SearchView also run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                term = newText;
                if(term.equals("")) {
                    loadMore(term, "");
                }
                return false;
            }
        });
        // Tapping this view opens the create dialog, which is wired in clickListeners.
        ivCreateAccount = findViewById(R.id.ivCreateAccount);
    }

    private void clickListeners()
    {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The keyboard is hidden first so that it does not cover the create dialog.
        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(BadWordsListing.this,getWindow().getDecorView().findViewById(android.R.id.content));
                dialogCreate(BadWordsListing.this);
            }
        });
    }

    /**
     * Loads the first page, or reloads it, and keeps the existing adapter when there is one. skip
     * is sent as given, and the callers shown pass "" for the first page. Every branch of the
     * reply hides the full-screen progress view.
     */
    public void search(String term, String skip)
    {
        // The arguments are session id, search term, offset and page size. The page size is fixed
        // at 25.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetBadWords(loginResponse.getUser().getApiSessionId(), term, skip, "25").enqueue(new Callback<BadwordsResponse>() {
            @Override
            public void onResponse(Call<BadwordsResponse> call, Response<BadwordsResponse> response) {
               if (response.isSuccessful())
               {
                   if (response.body().getStatus() == 1)
                   {
                       // The server returns the offset for the next page, and loadNextPage sends it
                       // back.
                       BadWordsListing.this.skip = response.body().getSkip();
                       // Replaces the list reference with the page just received, so earlier pages
                       // are dropped.
                       list =  response.body().getBadwords();
                       // The counter uses the server's own showing and total figures, for example
                       // "Showing 25 of 130 bad words".
                       tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" bad words");
                       // The adapter is null only before the first successful load. The swipe
                       // touch listener is therefore added to the RecyclerView once, and repeated
                       // reloads do not stack handlers.
                       if (adapterBadWords==null) {
                           manager=new LinearLayoutManager(BadWordsListing.this);
                           adapterBadWords = new AdapterBadWords(list, BadWordsListing.this, response.body().getShowing(), BadWordsListing.this);
                           rvAccounts.setLayoutManager(manager);
                           rvAccounts.setAdapter(adapterBadWords);
                           rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(BadWordsListing.this, rvAccounts, manager) {
                               @Override
                               public void onItemClick(int position) {

                               }

                               @Override
                               public void onItemHiddenClick(SwipeHolder item, final int position) {
                                   deleteConfirmationDialog(""+list.get(position).getId(), position);
                                   item.reset();
                               }
                           });
                       }
                       else {
                           // Later reloads pass the new list and count to the same adapter instead
                           // of rebuilding it.
                           adapterBadWords.setItems(list,response.body().getShowing());
                           adapterBadWords.notifyDataSetChanged();
                       }
                   rlProgress.setVisibility(View.GONE);
               }
               else if (response.body().getStatus() == -402)
               {

                   sessionExpiredDialogBox(BadWordsListing.this, tinyDB);
                   rlProgress.setVisibility(View.GONE);
               }
             else   if ( response.body().getStatus() < 0)
                   {
                       errorsDialog(response.body().getMessage(), BadWordsListing.this);
                       rlProgress.setVisibility(View.GONE);
                   }
                   else
                   {
                       rlProgress.setVisibility(View.GONE);
                   }
               }
               else
               {
                   Toast.makeText(BadWordsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                   rlProgress.setVisibility(View.GONE);
               }
               // This runs after every reply, including failed statuses. When the request did not
               // succeed, list keeps its previous content, so the empty message reflects what is
               // still shown.
               if (list.size()<1){
                   tvNoResultsFound.setVisibility(View.VISIBLE);
               }
               else {
                   tvNoResultsFound.setVisibility(View.GONE);
               }

            }

            @Override
            public void onFailure(Call<BadwordsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(BadWordsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Called as soon as the request is queued, whatever its result. addPagingListener adds its
        // listener only once.
        addPagingListener();
    }
    /**
     * Replaces the list with a fresh adapter for a search term. It leaves rlProgress as it is.
     */
    public void loadMore(String term, String skip)
    {
        // Same request as search, and the term is sent unchanged with the given offset.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetBadWords(loginResponse.getUser().getApiSessionId(), term, skip, "25").enqueue(new Callback<BadwordsResponse>() {
            @Override
            public void onResponse(Call<BadwordsResponse> call, Response<BadwordsResponse> response) {
                if (response.isSuccessful())
                {
                    if (response.body().getStatus() == 1)
                    {
                        // The offset is reset from this reply, so the next scroll continues this
                        // term's results.
                        BadWordsListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " bad words");
                        // A new list, layout manager and adapter are set each time, which also
                        // scrolls the view back to the top. The swipe listener added by search
                        // stays attached to the RecyclerView.
                        list =  response.body().getBadwords();
                        manager=new LinearLayoutManager(BadWordsListing.this);
                        adapterBadWords = new AdapterBadWords(list, BadWordsListing.this, response.body().getShowing(),BadWordsListing.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterBadWords);
                    }
                    else if (response.body().getStatus() == -402)
                    {

                        sessionExpiredDialogBox(BadWordsListing.this, tinyDB);
                    }
                    else   if ( response.body().getStatus() < 0)
                    {
                        errorsDialog(response.body().getMessage(), BadWordsListing.this);
                    }
                }
                else
                {
                    Toast.makeText(BadWordsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Empty-state toggle. An empty result for a term shows the no-results text.
                if (list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<BadwordsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(BadWordsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Fetches the page at skip for term and appends it to the current list. It is only called from
     * the paging scroll listener, which has already cleared loading and shown the bottom spinner.
     */
    public void loadNextPage(String term, String skip)
    {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetBadWords(loginResponse.getUser().getApiSessionId(), term, skip, "25").enqueue(new Callback<BadwordsResponse>() {
            @Override
            public void onResponse(Call<BadwordsResponse> call, Response<BadwordsResponse> response) {
                // The flag is re-enabled at the start of any reply, so a failed page can be
                // retried by scrolling again.
                loading = true;
                if (response.isSuccessful())
                {
                    if (response.body().getStatus() == 1)
                    {
                        BadWordsListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" bad words");
                        // The bottom spinner is hidden on every reply path.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // If nothing has loaded yet, there is no adapter, and the first page
                        // received is used as the whole list.
                        if (adapterBadWords!=null) {
                            // Appended rows keep their order after the existing ones. The adapter
                            // then gets the grown list and the server's showing count.
                            list.addAll(response.body().getBadwords());
                            adapterBadWords.setItems(list,response.body().getShowing());
                            adapterBadWords.notifyDataSetChanged();
                        }
                        else {
                            list =  response.body().getBadwords();
                            manager=new LinearLayoutManager(BadWordsListing.this);
                            adapterBadWords = new AdapterBadWords(list, BadWordsListing.this, response.body().getShowing(),BadWordsListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterBadWords);
                        }
                        loading = true;
                    }
                    else if (response.body().getStatus() == -402)
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(BadWordsListing.this, tinyDB);
                    }
                    else   if ( response.body().getStatus() < 0)
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), BadWordsListing.this);
                    }
                    else
                    {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                }
                else
                {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(BadWordsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Same empty-state rule as in search, judged on the list after appending.
                if (list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }
                else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<BadwordsResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(BadWordsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Guard field for addPagingListener. search and loadMore both call that method on every load.
     */
    private boolean scrollListenerAdded = false;

    private void addPagingListener()
    {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        // Only the first call adds the listener to the RecyclerView.
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test", "reached the last element of recyclerview");
                    // Example: 8 rows are visible, the first visible position is 17 and 25 rows
                    // are loaded. 8 + 17 = 25 >= 25, so the next page is requested.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    // While a page request is in flight, loading is false and the end-of-list
                    // check is skipped.
                    if (loading) {
                        Log.e("end", "last element ");
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // Cleared before the request so further scrolling cannot ask for the
                            // next page twice. Any reply or failure in loadNextPage sets it back to
                            // true.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(BadWordsListing.this,getWindow().getDecorView().findViewById(android.R.id.content));
                            // Uses the current term and the offset saved from the last reply, for
                            // example skip 25 is sent as "25".
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }
    /**
     * Hides the soft keyboard attached to the given view's window. It is static, so any activity
     * can call it.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hide the keyboard
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads the unfiltered first page whenever the screen returns. Successful create, edit and
     * delete handlers call this directly to refresh the list.
     */
    @Override
    public void onResume(){
        super.onResume();
        search("","");
    }

    /**
     * templateId is the bad word's id as a string. The dialog cannot be cancelled, so only No or
     * Yes closes it. Yes hands the dialog to deleteItem, which dismisses it once the server
     * replies.
     */
    public void deleteConfirmationDialog(final  String templateId, int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_bad_word);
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
     * Sends the delete request behind a "Deleting..." progress dialog. On status 1 it closes both
     * dialogs, reloads through onResume and shows the server's first message. On an HTTP error or
     * a network failure the confirmation dialog stays open, so Yes can be pressed again.
     */
    public void deleteItem(String badWordId, final Dialog dialog, final  int position)
    {
        final ProgressDialog progress  = createProgressDialog(BadWordsListing.this, "Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveBadWords(loginResponse.getUser().getApiSessionId(), badWordId).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful())
                {
                    if (response.body().getStatus() == 1)
                    {
                        progress.dismiss();
                        dialog.dismiss();
                        onResume();
                        // getMessage returns a list, and only its first entry is shown.
                        Toast.makeText(BadWordsListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    }
                    else if (response.body().getStatus() ==-402)
                    {
                        dialog.dismiss();
                        sessionExpiredDialogBox(BadWordsListing.this, tinyDB);
                        progress.dismiss();
                    }
                    else if (response.body().getStatus() < 0)
                    {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), BadWordsListing.this);
                        progress.dismiss();
                    }
                    else
                    {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                }
                else {
                    Toast.makeText(BadWordsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(BadWordsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }
    /**
     * Opens the add dialog. A typed word is sent directly. A chosen file is uploaded in chunks
     * first, and the typed text goes along as the title.
     */
    private void dialogCreate(final BadWordsListing mContext) {
        // Cleared so that a file chosen in an earlier dialog is not reused.
        filePath  = "";
        // This local list shadows the list field. It holds only the file extensions the chooser
        // accepts.
        ArrayList<String> list = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_bad_word);
        dialog.setCancelable(false);
        CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        final CustomEditText etTitle = (CustomEditText) dialog.findViewById(R.id.etNumbers);
        final CustomEditText etMessage = (CustomEditText) dialog.findViewById(R.id.etMessage);
        final CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);
        list.add("txt");
        list.add("xlsx");
        list.add("xls");
        list.add("csv");
        // Single-file picker from the storage-chooser library, limited to the extensions above and
        // allowing a custom path.
        final  StorageChooser chooser= new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType(StorageChooser.FILE_PICKER)
                .disableMultiSelect()
                .customFilter(list)
                .build();
        // Keeps the chosen absolute path in the shared filePath field and shows only the file's
        // name in the dialog.
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath =  path;
                fileUri = Uri.fromFile(new File(filePath));
                Log.e("SELECTED_URI", ""+fileUri);
                tvSelectFile.setText(""+(new File(filePath).getName()));
            }
        });
        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Debounce: a tap less than 1000 ms after the last accepted one is ignored. For
                // example, taps at 5000 ms and 5600 ms differ by 600, so the second does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // From API 23 storage permissions are granted at runtime, so they are checked
                // before the picker opens. Older versions open it directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionAccess( chooser);
                }else {
                    chooser.show();
                }

            }
        });
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog accepts a typed word, a file, or both. It rejects only the case where
                // both are missing, and the check uses the trimmed text.
                if (etTitle.getText().toString().trim().isEmpty()&&filePath.isEmpty())
                {
                    Toast.makeText(mContext, "Please Enter Bad Word or select any bad words file", Toast.LENGTH_SHORT).show();

                }
                else {
                    String title = etTitle.getText().toString();
                    // When a file was chosen, it takes precedence. The upload ends in
                    // createTemplate with the server path of the uploaded file.
                    if (filePath!="")
                    {
                        uploadFileToServer(title, pd, dialog);
                    }
                    else {
                        // Without a file, the word is sent with an empty file path.
                        pd = createProgressDialog(mContext, "Creating new Bad Word(s)...");
                        createTemplate(title, pd, dialog,"");
                    }

                }}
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
     * Each call asks for at most one missing permission, read before write. The picker opens only
     * when both are already granted, so granting a permission does not open it from here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void permissionAccess(StorageChooser chooser)
    {
        if(!checkPermission(p1)) {
            Log.e("TAG", p1);
            requestPermission(p1);
        }
        else if(!checkPermission(p2)) {
            Log.e("TAG", p2);
            requestPermission(p2);
        }
        else{
            chooser.show();
        }
    }
    /**
     * True only for PERMISSION_GRANTED, checked against this activity.
     */
    private boolean checkPermission(String permission){
        int result = ContextCompat.checkSelfPermission(BadWordsListing.this, permission);
        if(result == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        } else{
            return false;
        }
    }

    /**
     * Asks for the single permission only when it is not yet granted. The request uses
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission (String permission){
        if( ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }else {
            Log.e("TAG","Not say request");
        }
    }


    /**
     * False for null or empty input, otherwise the result of matching the whole text against the
     * platform email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the add request as three multipart text parts: session id, title and file path. The
     * file path is "" for a typed word, or the path the server returned for the last uploaded
     * chunk. On status 1 it shows the first message, reloads and closes both dialogs. On other
     * statuses it closes only the progress dialog, so the form stays open.
     */
    public void createTemplate(final String title, final ProgressDialog pd, final Dialog Dialog, final String filePath)
    {
        RequestBody titleBody = RequestBody.create(MediaType.parse("multipart/form-data"), title);
        RequestBody sessionIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody filePathBody = RequestBody.create(MediaType.parse("multipart/form-data"), filePath);

        RetrofitClass.getInstance().getWebRequestsInstance().hitAddBadWords(sessionIdBody,titleBody, filePathBody).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful())
                {
                    if (response.body().getStatus() == 1)
                    {
                            Toast.makeText(BadWordsListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            onResume();
                            pd.dismiss();
                            Dialog.dismiss();
                    }
                    else   if (response.body().getStatus() < 0)
                    {
                        errorsDialog(response.body().getMessage(), BadWordsListing.this);
                        pd.dismiss();
                    }
                    else
                    {
                        pd.dismiss();
                    }

                }
                else   {
                    Toast.makeText(BadWordsListing.this,  "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(BadWordsListing.this,  "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * The adapter calls this with a row position, and the matching item from the list field fills
     * the edit dialog.
     */
    @Override
    public void onEditClick(int position) {
        dialogEdit(BadWordsListing.this, list.get(position));
    }
    /**
     * Edit dialog prefilled with the item's word. Its file filter accepts txt, xlsx and csv. A
     * chosen file goes through the same chunked upload as adding, which ends in createTemplate and
     * does not send this item's id.
     */
    private void dialogEdit(final BadWordsListing mContext, final Badword item) {
        // Resets the shared file path for the same reason as in dialogCreate.
        filePath = "";
        ArrayList<String> list = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_bad_word);
        dialog.setCancelable(false);
        CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        final CustomEditText etNumbers = (CustomEditText) dialog.findViewById(R.id.etNumbers);
        final CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);
        list.add("txt");
        list.add("xlsx");
        list.add("csv");
        final  StorageChooser chooser= new StorageChooser.Builder()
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
                filePath =  path;
                fileUri = Uri.fromFile(new File(filePath));
                Log.e("SELECTED_URI", ""+fileUri);
                tvSelectFile.setText(""+(new File(filePath).getName()));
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
                    permissionAccess( chooser);
                }else {
                    chooser.show();
                }

            }
        });
        etNumbers.setText(item.getWord().toString());
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the add dialog, an empty word is rejected here even if a file was chosen.
                if (etNumbers.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();
                }
                else {
                    String word = etNumbers.getText().toString();
                    if (filePath!="")
                    {
                        uploadFileToServer(word, pd, dialog);
                    }
                    else {
                        // A plain edit sends the text together with this item's id.
                        pd = createProgressDialog(mContext, "Updating Bad Word(s)...");
                        updateBadwords(word, pd, dialog, ""+item.getId());
                    }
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
     * Sends the edited word, the session id and the item id as multipart text parts. Reply
     * handling matches createTemplate: on success it reloads and closes both dialogs, and
     * otherwise only the progress dialog is dismissed.
     */
    public void updateBadwords(final String word, final ProgressDialog pd, final Dialog Dialog, String id)
    {

        RequestBody idBody = RequestBody.create(MediaType.parse("multipart/form-data"), id);
        RequestBody wordBody = RequestBody.create(MediaType.parse("multipart/form-data"), word);
        RequestBody sessionIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RetrofitClass.getInstance().getWebRequestsInstance().hitEditBadWords(sessionIdBody,wordBody, idBody).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful())
                {
                    if (response.body().getStatus() == 1)
                    {
                            Toast.makeText(BadWordsListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            onResume();
                            pd.dismiss();
                            Dialog.dismiss();
                    }
                    else   if (response.body().getStatus() < 0)
                    {
                        errorsDialog(response.body().getMessage(), BadWordsListing.this);
                        pd.dismiss();
                    }
                    else
                    {
                        pd.dismiss();
                    }
                }
                else   {
                    Toast.makeText(BadWordsListing.this,  "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(BadWordsListing.this,  "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    // Splits the file into 1 MB chunks written next to it as 001_name, 002_name, ...
    public static ArrayList<File> splitFile(File file) throws IOException {
        // Example: when each read fills the buffer, a 2,621,440-byte file gives 001_name and
        // 002_name with 1,048,576 bytes each, and 003_name with 524,288. An empty file gives an
        // empty list.
        ArrayList<File> parts = new ArrayList<>();
        final int partSize = 1024 * 1024;
        byte[] buffer = new byte[partSize];
        InputStream in = new FileInputStream(file);
        BufferedInputStream bufIn = new BufferedInputStream(in);
        int readBytes;
        int count = 1;
        String originalFileName = file.getName();
        // Each part holds what one read returned, at most partSize bytes. The loop ends when read
        // returns -1.
        while ((readBytes = bufIn.read(buffer)) > 0) {
            File partFile = new File(file.getParent(),
                    String.format("%03d", count) + "_" + originalFileName);
            FileOutputStream out = new FileOutputStream(partFile);
            out.write(buffer, 0, readBytes);
            parts.add(partFile);
            count++;
        }
        return parts;
    } //split




    /**
     * Splits the chosen file into chunk files and starts sending them from index 0. The upload
     * shows its own progress dialog, and that dialog is handed through to the final createTemplate
     * call.
     */
    @SuppressLint("SdCardPath")
    private void uploadFileToServer(final String title, final ProgressDialog pd, final Dialog dialog) {

        final ProgressDialog progressFileDialog = BaseActivity.createUploadingProgressDialog(this, "Uploading file. \nPlease wait...");

        ArrayList<File> chunksSizes;

        try {
            // Any exception from splitting, or from building the first request (for example get(0)
            // on an empty chunk list), is caught below and only printed.
            chunksSizes = splitFile(new File(filePath));
            Log.e("chunksSizes", ""+chunksSizes.size());

            // The first chunk is sent with an empty path. Each later chunk sends the path the
            // server returned for the previous one.
            RequestBody filepath = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            sendToServer(chunksSizes, chunksSizes.size(), 0, filepath, title, progressFileDialog, dialog);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Uploads chunk presentNumber out of chunkLength, then calls itself for the next chunk only
     * after a status-1 reply. Chunks therefore go one at a time and in order. After the last
     * chunk, it calls createTemplate with the server's final path and the title.
     */
    private void sendToServer(final ArrayList<File> chunksSizes, final int chunkLength, final int presentNumber, RequestBody filepath, final String title, final ProgressDialog progressDialog , final Dialog dialog) {

        // The chunk is sent as the multipart part "file", under the chunk's own file name, for
        // example 002_words.csv.
        MultipartBody.Part body=MultipartBody.Part.createFormData("file",chunksSizes.get(presentNumber).getName(), RequestBody.create(MediaType.parse("file/*"), chunksSizes.get(presentNumber)));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), chunksSizes.get(presentNumber));

        // flag1 marks the first chunk, flag2 the last one
        RequestBody flag1, flag2;
        // Example with 3 chunks: index 0 sends flags 1 and 0, index 1 sends 0 and 0, and index 2
        // sends 0 and 1. A single chunk sends 1 and 1.
        if (presentNumber == 0)
        {
            flag1 = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        }else
        {
            flag1 = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }
        if (presentNumber == chunkLength-1)
        {
            flag2 = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        }else
        {
            flag2 = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }
        RequestBody sessionIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RetrofitClass.getInstance().getWebRequestsInstance().hitUploadFile(sessionIdBody,flag1, flag2, filepath, body).enqueue(new Callback<FileUploaderRespose>() {
            @Override
            public void onResponse(Call<FileUploaderRespose> call, Response<FileUploaderRespose> response) {
                if (response.isSuccessful()){
                    if (response.body().status == 1){

                        Log.e("connected", "true, "+presentNumber+", "+chunkLength);

                        // Progress is reported as chunks done out of total, so after index 1 of 3
                        // it reports 2 of 3.
                        BaseActivity.updateProgressinProgressDialog(chunkLength, presentNumber+1);

                        if (presentNumber+1 < chunkLength)
                        {
                            RequestBody filepath = RequestBody.create(MediaType.parse("multipart/form-data"), response.body().path);
                          sendToServer(chunksSizes, chunkLength, presentNumber+1, filepath, title, progressDialog, dialog);
                        }
                        else
                        {
                            // The upload progress dialog becomes createTemplate's pd, so the add
                            // request's reply dismisses it.
                            createTemplate( title, progressDialog, dialog, response.body().path);
                        }
                    }
                    else if (response.body().status == -402)
                    {
                        progressDialog.dismiss();
                        sessionExpiredDialogBox(BadWordsListing.this, tinyDB);
                    }
                    else if (response.body().status < 0)
                    {
                        progressDialog.dismiss();
                        errorsDialog(response.body().message, BadWordsListing.this);
                    }
                    else
                    {
                        progressDialog.dismiss();
                    }
                }else {
                    progressDialog.dismiss();
                    Toast.makeText(BadWordsListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();

                }
                // The chunk list is handed to deleteFiles in every case except when another chunk
                // is about to be sent. The parts therefore stay on disk until the last reply or
                // the first error.
                if (!(response.isSuccessful() && response.body().status == 1 && presentNumber + 1 < chunkLength)) deleteFiles(chunksSizes);
            }

            @Override
            public void onFailure(Call<FileUploaderRespose> call, Throwable t) {
                t.printStackTrace();
                // A network failure stops the chain and also hands the chunks to deleteFiles
                // before the dialog is closed.
                deleteFiles(chunksSizes);
                progressDialog.dismiss();
                Toast.makeText(BadWordsListing.this, "Can't connect to server", Toast.LENGTH_SHORT).show();

            }
        });

    }
}
