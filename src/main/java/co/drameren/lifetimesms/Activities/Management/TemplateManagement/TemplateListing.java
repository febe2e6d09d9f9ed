/*
 * Shows the signed-in user's SMS templates in a searchable, endlessly scrolling list, and lets the
 * user delete a template by swiping or create one, optionally with an attached txt, xlsx, xls or
 * csv file. Every request sends the session id taken from login data stored in TinyDB. search and
 * loadMore fetch a first page and replace the list, keeping the server's next offset in skip and
 * the request's term in pageTerm. The scroll listener installed by addPagingListener then calls
 * loadNextPage with those two fields, guarded by the loading flag. Creating with a file splits it
 * into 1 MiB parts beside the original and uploads them one after another, each carrying the path
 * the server returned for the previous part, and finally calls createTemplate with the last path.
 */
package co.drameren.lifetimesms.Activities.Management.TemplateManagement;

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

import co.drameren.lifetimesms.Activities.Management.TemplateManagement.Adapters.AdapterTemplates;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.Models.SMSTemplatesResponse;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.Models.SmsTemplate;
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
 * The dialog and upload helpers called here without a qualifier, such as createProgressDialog,
 * errorsDialog, sessionExpiredDialogBox, deleteFiles and updateProgressinProgressDialog, are
 * inherited rather than declared in this class.
 */
public class TemplateListing extends BaseActivity {
    SearchView svMembers;
    public static final String TAG = "AccountsListing";
    RecyclerView rvAccounts;
    AdapterTemplates adapterTemplates;
    /**
     * Items the adapter shows. search and loadMore replace the reference with each first page, and
     * loadNextPage appends to it. The swipe handler reads this field at click time, so it always
     * indexes whichever list is current.
     */
    ArrayList<SmsTemplate> list;
    ImageView ivBack;
    TinyDB tinyDB;
    RelativeLayout rlProgress;
    LoginResponse loginResponse;
    /**
     * The scroll listener reads this field on every event instead of capturing it, so the manager
     * that loadMore swaps in is the one used for the next-page check.
     */
    LinearLayoutManager manager;
    ImageView ivCreateAccount;
    /**
     * True while no next-page request is pending. The scroll listener clears it just before
     * calling loadNextPage, and every outcome of that request sets it back.
     */
    boolean loading=true;
    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Holds a progress dialog only on the create-without-file path; uploadFileToServer reassigns
     * its own parameter, so the upload dialog never lands in this field.
     */
    ProgressDialog pd;
    /**
     * Path picked in the file chooser. dialogCreate resets it each time the dialog opens, so an
     * earlier pick is not attached to a new template.
     */
    String filePath = "";
    Uri fileUri = null;
    /**
     * Request code sent with each runtime permission request made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String readExternalStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeExternalStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    CustomTextView tvCounter;
    private CustomTextView tvNoResultsFound;

    /**
     * Offset for the next page, copied from the server's reply on every successful load instead of
     * being counted on the device.
     */
    int skip=0;
    /**
     * Text last submitted in the search view or left there when it was cleared.
     */
    String term="";
    /**
     * Term of the latest successful first page; endless scroll pages with it.
     */
    String pageTerm="";
    RecyclerView.OnScrollListener scrollListener;
    /**
     * Time of the last accepted tap on the file selector, in SystemClock.elapsedRealtime
     * milliseconds, used to drop taps less than a second apart.
     */
    public long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_management);
        getSupportActionBar().hide();
        init();

        // The full-screen spinner stays up until the first search reply; only search hides it, and
        // loadMore never touches it.
        rlProgress.setVisibility(View.VISIBLE);

        clickListeners();
        // onResume also calls search with empty arguments, so a fresh start sends two first-page
        // requests.
        search("","");
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivBack);

        tinyDB = new TinyDB(this);
        rlProgress=(RelativeLayout)findViewById(R.id.rlProgress);
        tvNoResultsFound=(CustomTextView)findViewById(R.id.tvNoResultsFound);


        // The asset font is applied to the search field's text further down.
        Typeface textFont = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // The stored login JSON supplies the session id that every request below reads through
        // loginResponse.getUser().
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers=findViewById(R.id.svMembers);
        tvCounter=findViewById(R.id.tvCounter);

        //customized searchview: walk the SearchView's children down to its text field
        LinearLayout linearLayout1 = (LinearLayout) svMembers.getChildAt(0);
        // Each cast expects the child at that index to have the named type; the chain ends at the
        // SearchView's text field, which is styled next.
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
         AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(textFont);
        // Hides any soft keyboard open on the search view's window while the screen is being
        // built.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        svMembers.setQueryHint("Search templates...");
        // Submitting runs loadMore with the typed term and an empty offset. Typing alone does not
        // search; only a change that leaves the field empty reloads the unfiltered first page.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                term=newText;
                Log.e("term",""+term);
                Log.e("click","clicked");
                loadMore(term,"");
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term=newText;
                if(term.equals("")){
                    loadMore(term,"");
                }
                return false;
            }
        });

        ivCreateAccount = findViewById(R.id.ivCreateAccount);

    }

    /**
     * Back closes the screen; the plus icon hides the keyboard and opens the create dialog.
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
            public void onClick(View v) {


                hideKeyboard(TemplateListing.this,getWindow().getDecorView().findViewById(android.R.id.content));
                dialogCreate(TemplateListing.this);
            }
        });
    }



    /**
     * Loads the first page for term. The adapter, layout manager and swipe listener are built only
     * when no adapter exists yet; later calls refresh the existing adapter through setItems, so
     * the swipe listener is attached once.
     */
    public void search(String term,String skip) {


        // The session id, search term, offset string and the constant "25" go to the template
        // listing endpoint; onCreate, onResume and createTemplate pass empty strings for both term
        // and offset.
        Call<SMSTemplatesResponse> callSearch = RetrofitClass.getInstance().getWebRequestsInstance().hitGetTemplates(loginResponse.getUser().getApiSessionId(),term,skip, "25");
        callSearch.enqueue(new Callback<SMSTemplatesResponse>() {
            @Override
            public void onResponse(Call<SMSTemplatesResponse> call, Response<SMSTemplatesResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 is success; -402 opens the session-expired dialog, any other
                    // negative status shows the server's messages, and remaining statuses only
                    // hide the spinner.
                    if (response.body().getStatus() == 1) {
                        // The next offset comes from the server rather than being counted here.
                        // loadNextPage sends it back as a string.
                        TemplateListing.this.skip=response.body().getSkip();
                        // Inside the callback term is this method's parameter, so pageTerm records
                        // the term the request was actually sent with, even if the search view
                        // changed in the meantime. The parameter skip shadows the field, hence the
                        // qualified assignment above.
                        pageTerm=term;
                     list=response.body().getSmsTemplates();

                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" templates");
                        // all response are stored in list object
                        if (adapterTemplates == null) {
                            manager = new LinearLayoutManager(TemplateListing.this);
                            adapterTemplates = new AdapterTemplates(list, TemplateListing.this,response.body().getShowing());
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTemplates);
                            // The touch listener is attached to the RecyclerView, not the adapter,
                            // so it stays in place when loadMore installs a new adapter. Tapping a
                            // row does nothing; tapping the hidden swipe action asks to delete
                            // that row's template and closes the swipe.
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(TemplateListing.this,rvAccounts,manager) {
                                @Override
                                public void onItemClick(int position) {
                                }

                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int position) {
                                    // list.get(position) reads the current field, so position must
                                    // index the list the adapter is showing.
                                    deleteConfirmationDialog(list.get(position).getId() + "",position);
                                    holder.reset();
                                }
                            });
                        } else {
                            adapterTemplates.setItems(list, response.body().getShowing());
                            adapterTemplates.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);

                    } else if (response.body().getStatus() == -402) {
                        rlProgress.setVisibility(View.GONE);
                        sessionExpiredDialogBox(TemplateListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        rlProgress.setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), TemplateListing.this);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    rlProgress.setVisibility(View.GONE);
                    Toast.makeText(TemplateListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Runs for every outcome, so after an error the empty-state text reflects the list
                // still held from the previous load.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<SMSTemplatesResponse> call, Throwable t) {
                t.printStackTrace();
                rlProgress.setVisibility(View.GONE);
                Toast.makeText(TemplateListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

            }
        });


        // Runs right after the request is queued, not in the callback, so the scroll listener is
        // replaced before the reply arrives.
        addPagingListener();
    }

    /**
     * Replaces the list with a new result and always builds a new adapter and layout manager.
     */
    public void loadMore(String term,String skip) {

        // Unlike search, this never shows or hides the full-screen spinner and has no branch for
        // positive statuses other than 1; the session-expired and error dialogs appear as in
        // search.
        Call<SMSTemplatesResponse> callSearch = RetrofitClass.getInstance().getWebRequestsInstance().hitGetTemplates(loginResponse.getUser().getApiSessionId(),term,skip, "25");
        callSearch.enqueue(new Callback<SMSTemplatesResponse>() {
            @Override
            public void onResponse(Call<SMSTemplatesResponse> call, Response<SMSTemplatesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        TemplateListing.this.skip=response.body().getSkip();
                        // As in search, term here is the parameter the request was sent with.
                        pageTerm=term;
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" templates");
                        list=response.body().getSmsTemplates();
                        // all response are stored in list object
                        manager = new LinearLayoutManager(TemplateListing.this);
                        adapterTemplates = new AdapterTemplates(list, TemplateListing.this,response.body().getShowing());
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterTemplates);

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(TemplateListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {

                        errorsDialog(response.body().getMessage(), TemplateListing.this);
                    }
                } else {
                    Toast.makeText(TemplateListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<SMSTemplatesResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TemplateListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

            }
        });
        addPagingListener();
    }

    /**
     * Fetches the page after the current offset and appends it. Only the scroll listener calls it,
     * passing pageTerm and skip, and it leaves pageTerm unchanged, so every following page keeps
     * the term of the first page. Example: if the last reply carried skip 25, this sends "25", and
     * the new reply's skip replaces it.
     */
    public void loadNextPage(String term, String skip) {

            Call<SMSTemplatesResponse> callSearch = RetrofitClass.getInstance().getWebRequestsInstance().hitGetTemplates(loginResponse.getUser().getApiSessionId(),term,skip, "25");
            callSearch.enqueue(new Callback<SMSTemplatesResponse>() {
                @Override
                public void onResponse(Call<SMSTemplatesResponse> call, Response<SMSTemplatesResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                           TemplateListing.this.skip=response.body().getSkip();

                            tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" templates");
                            // Hides the footer spinner that the scroll listener showed before
                            // calling this method.
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            // With no adapter yet, the page becomes the whole list instead of
                            // being appended.
                            if (adapterTemplates != null) {
                                // Appending changes the list the adapter already holds, then hands
                                // it back through setItems together with the server's showing
                                // count.
                                list.addAll(response.body().getSmsTemplates());
                                adapterTemplates.setItems(list, response.body().getShowing());
                                adapterTemplates.notifyDataSetChanged();
                            } else {
                                list = response.body().getSmsTemplates();
                                manager = new LinearLayoutManager(TemplateListing.this);
                                adapterTemplates = new AdapterTemplates(list, TemplateListing.this,response.body().getShowing());
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterTemplates);
                            }

                                loading = true;

                        } else if (response.body().getStatus() == -402) {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            sessionExpiredDialogBox(TemplateListing.this, tinyDB);
                        } else if (response.body().getStatus() < 0) {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            errorsDialog(response.body().getMessage(), TemplateListing.this);
                        } else {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        Toast.makeText(TemplateListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    }

                    // Set again for every HTTP outcome, so a rejected page does not block later
                    // scroll-triggered loads; onFailure does the same.
                    loading = true;
                    if (list.size() < 1) {
                        tvNoResultsFound.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResultsFound.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<SMSTemplatesResponse> call, Throwable t) {
                    t.printStackTrace();
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    loading = true;
                    Toast.makeText(TemplateListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

                }
            });
    }
   /**
    * Keeps at most one paging listener on the RecyclerView by removing the previous one first,
    * since search and loadMore both call this on every load.
    */
   private void addPagingListener(){
        if (scrollListener != null) {
            rvAccounts.removeOnScrollListener(scrollListener);
        }
        rvAccounts.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls are checked; dy is positive when the list moves toward
                // later items.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();


                    if (loading)
                    {
                        Log.e("end","last element ");
                        // The last row is on screen when the first visible position plus the
                        // number of attached rows reaches the item count. Example: 25 items, first
                        // visible position 19 and 6 rows attached gives 25 >= 25, so the next page
                        // is requested; with first position 10, 16 < 25 and nothing happens. The
                        // trigger depends only on position and the flag.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            Log.e("end","last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);

                            // Cleared before the request so further scroll events can't send the
                            // same page again. loadNextPage sets it back to true once the request
                            // finishes.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(TemplateListing.this,getWindow().getDecorView().findViewById(android.R.id.content));

                            // pageTerm rather than term is sent, so text typed but not submitted
                            // does not change which result set is being paged.
                            loadNextPage(pageTerm,skip+"");

                        }
                    }
                }
            }
        });

    }
    /**
     * Hides the soft keyboard attached to view's window; callers here pass the activity's content
     * view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }
    /**
     * Every return to this screen reloads the first page with no search term, replacing any
     * filtered list and appended pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        search("","");
    }
    /**
     * Shows a confirmation that cannot be cancelled by tapping outside or pressing back. Yes
     * starts the delete but leaves this dialog open; deleteItem closes it once the server answers.
     */
    public void deleteConfirmationDialog(String id, int pos) {
        final Dialog dialog = new Dialog(TemplateListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                deleteItem(id, dialog, pos);
            }
        });

        dialog.show();
    }

    /**
     * Removes the template with the given id and, on success, reloads the first page through
     * onResume. On an HTTP error or connection failure only the progress dialog closes, so the
     * confirmation stays up and Yes can be tapped again; any status reply closes both dialogs.
     */
    public void deleteItem(String id, Dialog dialogMain, int pos) {
        final ProgressDialog progressDialog = createProgressDialog(TemplateListing.this, "Deleting...");

        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveTemplate(loginResponse.getUser().getApiSessionId(), id);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progressDialog.dismiss();
                        dialogMain.dismiss();
                        onResume();
                        // getMessage returns a list here, and only its first entry is shown.
                        Toast.makeText(TemplateListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialogMain.dismiss();
                        sessionExpiredDialogBox(TemplateListing.this, tinyDB);
                        progressDialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialogMain.dismiss();
                        errorsDialog(response.body().getMessage(), TemplateListing.this);
                        progressDialog.dismiss();
                    } else {
                        dialogMain.dismiss();
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(TemplateListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TemplateListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds the create-template dialog. Title and message are required; a file is optional, and
     * when one is chosen it is uploaded in parts before the template is created with the server's
     * path for the upload.
     */
    private void dialogCreate(TemplateListing mContext) {
        // Clearing the previous pick means pressing Create without choosing a file goes straight
        // to createTemplate.
        filePath = "";
        fileUri = null;
        ArrayList<String> allowedExtension = new ArrayList<>();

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

        // The chooser's custom filter offers only files with these extensions.
        allowedExtension.add("txt");
        allowedExtension.add("xlsx");
        allowedExtension.add("xls");
        allowedExtension.add("csv");

        StorageChooser chooser =
                new StorageChooser.Builder()
                        .withActivity(TemplateListing.this)
                        .withFragmentManager(getFragmentManager())
                        .withMemoryBar(true)
                        .allowCustomPath(true)
                        .setType(StorageChooser.FILE_PICKER)
                        .disableMultiSelect()
                        .customFilter(allowedExtension)
                        .build();

        // The chosen path goes into the activity fields rather than the dialog, so tvCreate reads
        // it later; the selector only displays the file name.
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
                // Taps within 1000 ms of the last accepted one are ignored. Example: a tap at 5000
                // ms is accepted, one at 5600 ms is dropped, and one at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Runtime permissions exist from API 23 (M); on older versions storage access is
                // granted at install, so the chooser opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }
        });


        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etTitle.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Title of Template", Toast.LENGTH_SHORT).show();
                } else if (etMessage.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Message", Toast.LENGTH_SHORT).show();
                }
                else {
                    String title = etTitle.getText().toString();
                    String message = etMessage.getText().toString();


                    // This compares references: filePath still refers to the literal assigned when
                    // the dialog opened unless onSelect replaced it with the chosen path.
                    if (filePath != "") {
                        // The field pd is passed, but uploadFileToServer creates its own progress
                        // dialog.
                        uploadFileToServer(title, message, pd, dialog);

                    } else {
                        pd = createProgressDialog(mContext, "Creating new template...");
                        // The empty fifth argument means no uploaded file path is attached to the
                        // template.
                        createTemplate(title, message, pd, dialog, "");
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
     * Asks for read access first, then write access, one permission per tap. The chooser opens
     * only when both are already granted; a tap that triggers a request does not open it, so the
     * user taps again after granting.
     */
    private void permissionAccess(StorageChooser chooser) {
        if (!checkPermission(readExternalStoragePermission)) {
            Log.e("TAG", readExternalStoragePermission);
            requestPermission(readExternalStoragePermission);

        } else if (!checkPermission(writeExternalStoragePermission)) {
            Log.e("TAG", writeExternalStoragePermission);
            requestPermission(writeExternalStoragePermission);

        } else {
            chooser.show();
        }
    }

    /**
     * True only when the permission is currently granted to this activity.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(TemplateListing.this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    /**
     * Checks again and requests only a missing permission; the answer returns to the activity
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(TemplateListing.this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TemplateListing.this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }

    }

    /**
     * Returns false for null or empty input; otherwise reports whether the whole text matches
     * Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Adds a template with title and message; s is the server path from the last uploaded part, or
     * empty when no file was chosen. dialog is whichever progress dialog the caller opened,
     * including the upload one, and closes on every outcome. dialogMain, the create dialog, closes
     * only on success, so the user can correct input after an error.
     */
    public void createTemplate(String title, String message, ProgressDialog dialog, Dialog dialogMain, String s) {

        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitAddSMSTemplates(loginResponse.getUser().getApiSessionId(), s, title, message);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // There is no separate -402 branch here; that status is negative, so it gets
                    // the error dialog like the other negative statuses.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(TemplateListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        // onResume and the explicit search both request the first page, and
                        // UpdateLoginData then runs with the current session id.
                        onResume();
                        dialog.dismiss();
                        dialogMain.dismiss();
                        search("","");
                        BaseActivity.UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), TemplateListing.this);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(TemplateListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(TemplateListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies f into numbered parts of at most 1 MiB each, written in f's parent folder, and
     * returns them in order. Each read of up to 1,048,576 bytes becomes one part: a 2.5 MiB file
     * named list.csv normally gives 001_list.csv and 002_list.csv of 1 MiB and 003_list.csv
     * holding the last 0.5 MiB. An empty file gives an empty list.
     */
    public static ArrayList<File> splitFile(File f) throws IOException {
        int partCounter = 1;
        int sizeOfFiles = 1024 * 1024;
        byte[] buffer = new byte[sizeOfFiles];
        ArrayList<File> chunks = new ArrayList<>();
        try (FileInputStream input = new FileInputStream(f);
             BufferedInputStream b = new BufferedInputStream(input)) {
            String fileName = f.getName();
            int bytesAmount = 0;
            while ((bytesAmount = b.read(buffer)) > 0) {
                // %03d pads the counter to three digits, so names sort in order up to part 999; a
                // thousandth part gets four digits.
                String filePartName = String.format("%03d", partCounter++) + "_" + fileName;
                File newFile = new File(f.getParent(), filePartName);
                // Only the first bytesAmount bytes are written, because the final read usually
                // fills the buffer only partly.
                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    out.write(buffer, 0, bytesAmount);
                }
                chunks.add(newFile);
            }
        }
        return chunks;
    }

    /**
     * Splits the chosen file and sends the first part. A failure to read the file or write the
     * parts lands in the catch and closes the progress dialog. So does an empty file: its part
     * list is empty, so sendToServer's chunks.get(0) throws inside the try.
     */
    private void uploadFileToServer(String title, String message, ProgressDialog pd, Dialog dialog) {
        pd = createUploadingProgressDialog(TemplateListing.this, "Uploading file. \nPlease wait...");
        final File SourceFile = new File(filePath);
        try {
            ArrayList<File> chunks = splitFile(SourceFile);
            Log.e("chunksSizes", "" + chunks.size());
            // The first part carries an empty path field; later parts carry the path the server
            // returned for the previous one.
            RequestBody fileSizeReq = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            sendToServer(chunks, chunks.size(), 0, fileSizeReq, title, message, pd, dialog);

        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            Toast.makeText(TemplateListing.this, "Can't read the selected file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the part at currentChunk and, from the reply, either sends the next part or creates
     * the template, so parts go strictly one at a time and in order. isFirst is "1" only for index
     * 0 and isLast only for index tChunks - 1. With three parts: index 0 sends 1/0 with an empty
     * path, index 1 sends 0/0 with reply 0's path, and index 2 sends 0/1, its reply's path going
     * to createTemplate.
     */
    private void sendToServer(final ArrayList<File> chunks, final int tChunks, final int currentChunk, RequestBody filePathBody, String title, String message, ProgressDialog pdialog, Dialog dialog) {
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("file", chunks.get(currentChunk).getName(), RequestBody.create(MediaType.parse("file/*"), chunks.get(currentChunk)));

        RequestBody requestBody_tChunks = RequestBody.create(MediaType.parse("multipart/form-data"), chunks.get(currentChunk));

        RequestBody requestBody_tIsFirst;
        if (currentChunk == 0) {
            requestBody_tIsFirst = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        } else {
            requestBody_tIsFirst = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }

        RequestBody requestBody_tIsLast;
        if (currentChunk == tChunks - 1) {
            requestBody_tIsLast = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        } else {
            requestBody_tIsLast = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }

        RequestBody apiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());


        Call<FileUploaderRespose> call = RetrofitClass.getInstance().getWebRequestsInstance().hitUploadFile(apiSessionId, requestBody_tIsFirst, requestBody_tIsLast, filePathBody, multipartBody);

        call.enqueue(new Callback<FileUploaderRespose>() {
            @Override
            public void onResponse(Call<FileUploaderRespose> call, Response<FileUploaderRespose> response) {
                if (response.isSuccessful()) {
                    if (response.body().status == 1) {
                        Log.e("connected", "true, " + currentChunk + ", " + tChunks);
                        // Reports currentChunk + 1 of tChunks parts done, for example 2 of 3 after
                        // index 1.
                        updateProgressinProgressDialog(tChunks, currentChunk + 1);
                        if (currentChunk + 1 < tChunks) {
                            RequestBody fileSizeReq = RequestBody.create(MediaType.parse("multipart/form-data"), response.body().path);
                            sendToServer(chunks, tChunks, currentChunk + 1, fileSizeReq, title, message, pdialog, dialog);

                        } else {
                            // The upload progress dialog is handed on, so createTemplate closes it
                            // when the template request finishes.
                            createTemplate(title, message, pdialog, dialog, response.body().path);
                        }

                    } else if (response.body().status == -402) {
                        pdialog.dismiss();
                        sessionExpiredDialogBox(TemplateListing.this, tinyDB);
                    } else if (response.body().status < 0) {
                        pdialog.dismiss();
                        errorsDialog(response.body().message, TemplateListing.this);
                    } else {
                        pdialog.dismiss();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(TemplateListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                }
                // Deletes the part files unless another part is about to be sent, that is after
                // the last part succeeds or on any rejected reply. Short-circuiting keeps
                // response.body() from being read after an HTTP error. With three parts, replies
                // for indexes 0 and 1 keep the files and the reply for index 2 removes them.
                if (!(response.isSuccessful() && response.body().status == 1 && currentChunk + 1 < tChunks)) deleteFiles(chunks);
            }

            @Override
            public void onFailure(Call<FileUploaderRespose> call, Throwable t) {
                t.printStackTrace();
                // A connection failure also removes the part files and ends the chain, so no later
                // part is sent.
                deleteFiles(chunks);
                pdialog.dismiss();
                Toast.makeText(TemplateListing.this, "Can't connect to server", Toast.LENGTH_SHORT).show();

            }
        });

    }

}
