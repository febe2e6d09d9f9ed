/*
 * Shows a searchable, paged list of voice message pricing packages fetched from the server, and
 * lets the user delete and edit them, with admins also able to create them. onCreate wires the
 * views, then search loads the first page, and search runs again on each onResume and after a
 * record update. Submitting or clearing the search box goes through loadMore, which rebuilds the
 * adapter, while scrolling to the end calls loadNextPage, which appends to it. All three loaders
 * share the list, adapter, layout manager, term, skip and loading fields, so whichever response
 * lands last decides what is shown. A swipe reveals a hidden strip whose tap leads to a
 * confirmation dialog and then deleteItem, which refreshes the list through onResume.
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
 * The adapter's edit tap and the create and edit package dialogs call back into this activity
 * through the three implemented listener interfaces, so each must be given this instance when it
 * is built.
 */
public class VoiceMessagePricingPackageListing extends BaseActivity implements AdapterPackages.ItemClickListeners , CreatePackageDialog.Listeners ,EditPackageDialog.Listeners  {
    ImageView ivBack;
    CustomTextView tvCounter;
    RelativeLayout rlProgress;
    RecyclerView rvAccounts;
    /**
     * Progress dialog created in the file-chooser dialogs. The list requests use rlProgress and
     * the footer spinner instead.
     */
    ProgressDialog pd;

    /**
     * Backing list shared with the adapter. search and loadMore replace it with a fresh page, and
     * loadNextPage appends to it. Swipe delete and onEditClick index into it by adapter position,
     * so positions must match this list's order.
     */
    ArrayList<Package> list;
    AdapterPackages adapterPackages;
    /**
     * Parsed from stored login data in init. Every request sends its API session id, and onCreate
     * reads its admin flag, so init must run before any of them.
     */
    LoginResponse loginResponse;

    TinyDB tinyDB;
    public static final String TAG = "AccountsListing";
    /**
     * Read by the scroll listener through this field rather than a captured copy, so it keeps
     * working after loadMore or loadNextPage swap in a new manager.
     */
    LinearLayoutManager manager;
    SearchView svMembers;
    ImageView ivCreateAccount;
    /**
     * Offset the server returned with the last first page or appended page; loadNextPage sends it
     * back as a string to fetch the page after it.
     */
    int skip = 0;
    /**
     * Gate for infinite scroll: set false when a next-page request is fired and set true again
     * once that request completes, so one scroll burst triggers one request.
     */
    boolean loading = true;
    /**
     * Recomputed on every downward scroll event and compared in the paging listener.
     */
    int  visibleItemCount,totalItemCount,pastVisiblesItems;


    /**
     * Current search text. loadNextPage is called with it so that later pages stay inside the same
     * filter as the first page.
     */
    String term="";
    private CustomTextView tvNoResultsFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_listing);
        getSupportActionBar().hide();

        // init assigns every view and the login data used below, so it has to come before
        // clickListeners, the admin check and the first search.
        init();
        rlProgress.setVisibility(View.VISIBLE);

        // Method for defining the click listeners
        clickListeners();
        // Only a user whose admin flag is exactly 1 sees the create button, and any other value
        // hides it.
        if (loginResponse.getUser().getIsAdmin()==1){
            ivCreateAccount.setVisibility(View.VISIBLE);

        }else{
            ivCreateAccount.setVisibility(View.GONE);

        }
        // Loads the first page unfiltered. The empty skip string asks for the start of the list.
        search("","");
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so both return false before the email pattern is
     * tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        tvNoResultsFound = (CustomTextView) findViewById(R.id.tvNoResultsFound);
        // Custom font from the app assets, applied only to the search field's text below.
        Typeface face = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);

        // Style the text field nested inside the search view
        LinearLayout ll1 = (LinearLayout) svMembers.getChildAt(0);
        // Reaches the text field by fixed child indices 0, 2, 1 and 0 inside the SearchView's own
        // layout. If that internal hierarchy differs, one of these casts or lookups throws and the
        // activity fails in init.
        LinearLayout ll2 = (LinearLayout) ll1.getChildAt(2);
        LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll3.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(face);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Keeps the soft keyboard closed when the screen opens, even though the search view is
        // present.
        imm.hideSoftInputFromWindow( svMembers.getWindowToken(), 0);

        svMembers.setQueryHint("Voice message pricing packages...");
        // A submit reloads the first page for the query. A text change reloads only when the box
        // becomes empty, so typing fires no request per keystroke but clearing the box restores
        // the full list. Both handlers return false, leaving the SearchView's default handling in
        // place.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term=query;
                Log.e("term",""+term);
                Log.e("click","clicked");
                loadMore(term, "");

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term=newText;
                if(term.equals("")){
                    loadMore(term, "");
                }
                return false;
            }
        });

        // Looked up last, and only used after init returns.
        ivCreateAccount = (ImageView) findViewById(R.id.ivCreateAccount);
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
                // Closes the keyboard first so it does not stay over the create dialog.
                hideKeyboard(VoiceMessagePricingPackageListing.this,
                        VoiceMessagePricingPackageListing.this.getWindow().
                                getDecorView().findViewById(android.R.id.content));
                // This activity is passed as the dialog's listener, so a created record comes back
                // through onRecordUpdate.
                CreatePackageDialog.display(getSupportFragmentManager(),VoiceMessagePricingPackageListing.this);
            }
        });
    }

    /**
     * Fetches one page for term starting at skip and replaces the list with it. It reuses the
     * adapter after the first call. The strings "25" and "4" are sent unchanged by all three list
     * loaders.
     */
    public void search(String term, String skip) {
        // Storing the term here makes later next-page requests use the same filter. A call with ""
        // therefore also clears any earlier filter.
        this.term = term;
        Call<PackagesResponse> call =
                RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(
                        loginResponse.getUser().getApiSessionId(),term,skip,"25","4");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if(response.isSuccessful()){
                    // Status 1 is success and -402 opens the session-expired dialog. Any other
                    // negative value shows the server messages, and remaining statuses only hide
                    // the spinner.
                    if (response.body().getStatus() == 1) {
                        // The server's skip is kept so the next scroll-triggered request continues
                        // from where this page ended.
                        VoiceMessagePricingPackageListing.this.skip = response.body().getSkip();

                        list = response.body().getPackages();
                        // The counter text is built from the server's showing and total counts,
                        // not from the list size.
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");


                        // The layout manager, adapter and swipe listener are created only on the
                        // first successful response. Later responses just hand the new list to the
                        // same adapter.
                        if(adapterPackages==null) {
                            manager = new LinearLayoutManager(VoiceMessagePricingPackageListing.this);
                            adapterPackages = new AdapterPackages(list, VoiceMessagePricingPackageListing.this, response.body().getShowing(),VoiceMessagePricingPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                            // Swipe touch handling is attached, its hidden strip deleting the row, only
                            // when the adapter is first created.
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(VoiceMessagePricingPackageListing.this,rvAccounts,manager) {
                                @Override
                                public void onItemClick(int position) {

                                }

                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int position) {
                                    // Reads the list field at tap time, so the position indexes
                                    // whatever page set is currently shown. The row's id is sent
                                    // as a string, and reset closes the swiped strip.
                                    deleteConfirmationDialog(list.get(position).getId() + "", position);
                                    holder.reset();
                                }
                            });
                        }
                        else
                        {
                            // The adapter receives the new list object, because the field was
                            // reassigned above.
                            adapterPackages.setItems(list, response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);

                    } else if (response.body().getStatus() == -402) {
                            sessionExpiredDialogBox(VoiceMessagePricingPackageListing.this,tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(),VoiceMessagePricingPackageListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(VoiceMessagePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }

                // Runs after every successful-HTTP and error branch alike. After a failed request,
                // the empty label reflects whatever list is still held.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else{
                    tvNoResultsFound.setVisibility(View.GONE);

                }


            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                // A network failure leaves the list, counter and empty label as they were.
                t.printStackTrace();
                Toast.makeText(VoiceMessagePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });

        // Called right after enqueueing, so it does not wait for the response. addPagingListener
        // ignores every call after the first.
        addPagingListener();
    }
    /**
     * Like search, but on success it always builds a new layout manager and adapter, which resets
     * the scroll position. It also leaves rlProgress untouched and does not store the term itself,
     * so callers pass the field.
     */
    public void loadMore(String term, String skip) {
        Call<PackagesResponse> call =
                RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(
                        loginResponse.getUser().getApiSessionId(),term,skip,"25","4");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getStatus() == 1) {
                        VoiceMessagePricingPackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        list = response.body().getPackages();
                        // Replacing the manager field keeps the paging listener reading child and
                        // item counts from the manager now attached.
                        manager = new LinearLayoutManager(VoiceMessagePricingPackageListing.this);
                        adapterPackages = new AdapterPackages(list, VoiceMessagePricingPackageListing.this, response.body().getShowing(),VoiceMessagePricingPackageListing.this);
                        rvAccounts.setLayoutManager(manager);
                        // No swipe listener is added here. The one added by the first search stays
                        // on the RecyclerView and keeps reading the list field.
                        rvAccounts.setAdapter(adapterPackages);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(VoiceMessagePricingPackageListing.this,tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(),VoiceMessagePricingPackageListing.this);
                    }

                } else {
                    Toast.makeText(VoiceMessagePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }

                // Same empty-state check as search, run after every response that arrives.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else{
                    tvNoResultsFound.setVisibility(View.GONE);

                }


            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(VoiceMessagePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });

        addPagingListener();
    }   public void loadNextPage(String term, String skip) {
        Call<PackagesResponse> call =
                RetrofitClass.getInstance().getWebRequestsInstance().hitGetPackages(
                        loginResponse.getUser().getApiSessionId(),term,skip,"25","4");
        call.enqueue(new Callback<PackagesResponse>() {
            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                if(response.isSuccessful()){
                    if (response.body().getStatus() == 1) {
                        // Advancing skip here means the next scroll requests the page after this
                        // one. For example, a server skip of 50 leads to the next call sending
                        // "50".
                        VoiceMessagePricingPackageListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " packages");
                        // The footer spinner shown by the scroll listener is hidden in every
                        // branch of this response.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if(adapterPackages!=null) {
                            // Appends rather than replaces, so the adapter gets the grown list
                            // together with the server's updated showing count.
                            list.addAll(response.body().getPackages());
                            adapterPackages.setItems(list, response.body().getShowing());
                            adapterPackages.notifyDataSetChanged();
                        }else{

                            // Fallback for a next page arriving before any adapter exists. It sets
                            // up the view like loadMore but attaches no swipe listener.
                            list = response.body().getPackages();
                            manager = new LinearLayoutManager(VoiceMessagePricingPackageListing.this);
                            adapterPackages = new AdapterPackages(list, VoiceMessagePricingPackageListing.this, response.body().getShowing(),VoiceMessagePricingPackageListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterPackages);
                        }

                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(VoiceMessagePricingPackageListing.this,tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(),VoiceMessagePricingPackageListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(VoiceMessagePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }

                // Re-arms the scroll trigger whatever the outcome.
                loading = true;




                // Checked against the list after the append, so an empty next page does not show
                // the empty label while earlier rows remain.
                if(list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else{
                    tvNoResultsFound.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                t.printStackTrace();

                // On a network failure the spinner is hidden and loading is re-armed, so the same
                // page can be retried by scrolling again.
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                loading = true;

                Toast.makeText(VoiceMessagePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Set once so the repeated calls from search and loadMore do not stack several scroll
     * listeners, each of which would fire its own next-page request.
     */
    private boolean scrollListenerAdded = false;
    private void addPagingListener() {
        if (scrollListenerAdded) return;
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or sideways scrolls never trigger paging, because only a positive dy is
                // handled.
                if(dy > 0) //check for scroll down
                {
                    Log.e("test","reached the last element of recyclerview");
                    visibleItemCount= manager.getChildCount();
                    totalItemCount= manager.getItemCount();
                    pastVisiblesItems=manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end","last element ");
                        // Fires when the last row is on screen. For example, with 8 visible rows,
                        // the first at position 17 and 25 items, 8 + 17 = 25 >= 25 loads more.
                        // With the first visible row at 10, 18 < 25 does nothing.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end","last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // Cleared before the request so further scroll events do nothing until
                            // loadNextPage succeeds.
                            loading=false;
                            // The footer spinner shown here is hidden by every outcome of
                            // loadNextPage.
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(VoiceMessagePricingPackageListing.this,
                                    VoiceMessagePricingPackageListing.this.getWindow().
                                            getDecorView().findViewById(android.R.id.content));
                            // Sends the current search term and the skip from the last response,
                            // converted to a string.
                            loadNextPage(term, "" + skip);
                        }
                    }


                }
            }
        });


    }
    /**
     * Uses the given view's window token. Callers pass the activity's content view so the keyboard
     * closes for the whole window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page with an empty term, so that term is also cleared for paging, even
        // if the search box still shows earlier text.
        search("","");
    }

    /**
     * Non-cancelable, so only the two buttons close it. templateId is the package id as a string,
     * and the position is passed through to deleteItem.
     */
    public void deleteConfirmationDialog(final String templateId, final int position) {
        final Dialog dialog = new Dialog(VoiceMessagePricingPackageListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_package);
        CustomButton btnContinue = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton btnCancel = (CustomButton) dialog.findViewById(R.id.btnNo);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is handed to deleteItem and stays open until the server responds.
                deleteItem(templateId,dialog,position);
            }
        });
        dialog.show();
    }

    /**
     * Sends the remove request for the given id while a "Deleting..." progress dialog is shown. On
     * status 1 it closes both dialogs, reloads through onResume and toasts the first server
     * message. After an unsuccessful HTTP response or a network failure, only the progress dialog
     * closes, so the confirmation stays open for another try or Cancel.
     */
    public void deleteItem(String templateId, final Dialog dialog, int position) {
        final ProgressDialog dialog1 = BaseActivity.createProgressDialog(VoiceMessagePricingPackageListing.this, "Deleting...");
        Call<LoginResponse> call =
                RetrofitClass.getInstance().getWebRequestsInstance().hitRemovePackage(
                        loginResponse.getUser().getApiSessionId(), templateId);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        dialog1.dismiss();
                        dialog.dismiss();
                        // Calling onResume reruns search with an empty term, which reloads the
                        // first page into the existing adapter without the deleted row.
                        onResume();
                        // The message is a list, and only its first entry is shown.
                        Toast.makeText(VoiceMessagePricingPackageListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(VoiceMessagePricingPackageListing.this,tinyDB);
                        dialog1.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(),VoiceMessagePricingPackageListing.this);
                        dialog1.dismiss();
                    } else {
                        dialog.dismiss();
                        dialog1.dismiss();
                    }

                } else {
                    Toast.makeText(VoiceMessagePricingPackageListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    dialog1.dismiss();

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(VoiceMessagePricingPackageListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

                dialog1.dismiss();
            }
        });

    }

    /**
     * Builds a non-cancelable dialog with a text field and a file picker. Picking a file stores
     * its path and Uri in the shared filePath and fileUri fields and shows its name.
     */
    private void dialogCreate(final VoiceMessagePricingPackageListing mContext) {
        final ArrayList<String> f =new ArrayList<>();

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


        // Extensions passed to the chooser's custom filter.
        f.add("txt");
        f.add("xlsx");
        f.add("csv");
        // Single-selection file picker that allows a custom path and shows a memory bar, built
        // once per dialog.
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(VoiceMessagePricingPackageListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(f)
                .build();
        // Writes into activity fields shared with dialogEdit, so the last pick from either dialog
        // wins.
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String file) {

                Log.e("SELECTED_PATH", file);

                filePath = file;
                fileUri = Uri.fromFile(new File(file));

                Log.e("SELECTED_URI",""+fileUri);

                tvSelectFile.setText(""+new File(file).getName());
            }
        });
        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1000 ms of the last accepted one. For example, a tap at 5000
                // ms and another at 5600 ms give 600 < 1000, so the second is dropped.
                // mLastClickTime is shared by both dialogs.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // From API 23 on, storage permissions are granted at runtime, so they are checked
                // before the chooser opens.
                if(Build.VERSION.SDK_INT >= 23){
                    permissionAccess(chooser);

                }else {
                    chooser.show();

                }

            }
        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(etTitle.getText().toString().isEmpty())
                {

                    Toast.makeText(mContext, "Please Enter Bad Word", Toast.LENGTH_SHORT).show();


                }
                else {
                    etTitle.getText().toString();
                    pd = createProgressDialog(mContext, "Creating new Bad Word...");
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
     * Checks read permission first, then write. It requests only the first missing one and returns
     * without opening the chooser, so the picker opens only on a tap made once both are granted.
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

    private boolean checkPermission(String permission){
        int granted = ContextCompat.checkSelfPermission(this, permission);
        // True only for PERMISSION_GRANTED, and any other result counts as not granted.
        if (granted == PackageManager.PERMISSION_GRANTED) {
            return  true;
        } else {
            return  false;
        }
    }

    private void requestPermission(String permission){
        // Checks again before asking, so an already granted permission only logs.
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String [] {permission},
                    PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }
    /**
     * Request code sent with every permission request from this screen.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Last file picked in either chooser dialog. It stays at "" and null until a pick happens.
     */
    String filePath = "";
    Uri fileUri = null;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Time in elapsedRealtime milliseconds of the last accepted select-file tap, used by both
     * dialogs' 1000 ms debounce.
     */
    public long mLastClickTime = 0;

    /**
     * Adapter callback for a row's edit action. The position must be a valid index into the
     * current list, and the edit dialog reports back through onRecordUpdate.
     */
    @Override
    public void onEditClick(int pos) {
        EditPackageDialog.display(getSupportFragmentManager(),this,list.get(pos));
    }

    /**
     * Edit dialog pre-filled with the item's word. Saving passes the edited text, the item's id as
     * a string and an empty file string to updateBadwords.
     */
    private void dialogEdit(final VoiceMessagePricingPackageListing mContext, final Badword item) {
        final ArrayList<String> f =new ArrayList<>();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_bad_word);
        dialog.setCancelable(false);

        final CustomTextView tvCreate = (CustomTextView) dialog.findViewById(R.id.tvCreate);
        final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        final CustomEditText etNumbers = (CustomEditText) dialog.findViewById(R.id.etNumbers);
        final CustomTextView tvSelectFile = (CustomTextView) dialog.findViewById(R.id.tvSelectFile);
        final CustomTextView tvHeading = (CustomTextView) dialog.findViewById(R.id.tvHeading);


        f.add("txt");
        f.add("xlsx");
        f.add("csv");
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(VoiceMessagePricingPackageListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(f)
                .build();
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String file) {

                Log.e("SELECTED_PATH", file);

                filePath = file;
                fileUri = Uri.fromFile(new File(file));

                Log.e("SELECTED_URI",""+fileUri);

                tvSelectFile.setText(""+new File(file).getName());
            }
        });
        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if(Build.VERSION.SDK_INT >= 23){
                    permissionAccess(chooser);

                }else {
                    chooser.show();

                }

            }
        });
        // Pre-fills the field with the current word, so an unchanged save resends the same text.
        etNumbers.setText(item.getWord().toString());

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trim rejects input made only of whitespace, but the untrimmed text is what
                // gets sent.
                if(etNumbers.getText().toString().trim().isEmpty())
                {

                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();


                }
                else {
                    String input = etNumbers.getText().toString();
                    // The progress dialog is stored in pd and handed to updateBadwords, which
                    // dismisses it on every outcome.
                    pd = createProgressDialog(mContext, "Creating new bad word...");
                    updateBadwords(input, pd, dialog, item.getId()+"", "");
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
     * Wraps each value as a multipart text body and sends the session id, words and word id to the
     * edit endpoint. On status 1 it toasts the first message, reloads through onResume and closes
     * both dialogs. Negative statuses, -402 included, show the error dialog and close only the
     * progress dialog.
     */
    public void updateBadwords(String word, final ProgressDialog pd, final Dialog dialogBad, String wordId, String file) {
        RequestBody w = RequestBody.create(MediaType.parse("multipart/form-data"), wordId);
        RequestBody words = RequestBody.create(MediaType.parse("multipart/form-data"), word);
        RequestBody sessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody f = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitEditBadWords(sessionId, words,w);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // Only this branch closes the edit dialog, so after an error the user can
                    // correct the text and save again.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(VoiceMessagePricingPackageListing.this, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        pd.dismiss();
                        dialogBad.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(),VoiceMessagePricingPackageListing.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(VoiceMessagePricingPackageListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(VoiceMessagePricingPackageListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }



    /**
     * Listener callback from the package dialogs. It reloads the first page unfiltered through
     * search, which reuses the existing adapter.
     */
    @Override
    public void onRecordUpdate() {
        search("","");
    }
}
