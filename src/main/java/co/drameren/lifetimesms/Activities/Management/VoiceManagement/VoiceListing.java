/*
 * Lists voices fetched from the server in pages of 25, using the session id from the stored login
 * data. The user can search them, page further by scrolling, delete one by swiping, and get a
 * reload after the create dialog. Three request methods share the fields list, skip, term,
 * adapterVoices and manager: search and loadMore fetch a first page and replace the shown items,
 * while loadNextPage appends the page that starts at the server-given skip. search and loadMore
 * bump requestId and reattach the scroll listener, which calls loadNextPage when the last row
 * comes into view and the loading flag allows it. Every reply branches on the body's status: 1
 * shows data, -402 opens the session-expired dialog, and other negative values show the server's
 * message.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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

import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Adapters.AdapterVoices;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments.CreateVoiceDialog;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.Voice;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.VoicesResponse;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.SwipeHolder;
import co.drameren.lifetimesms.Utils.SwipeOnItemTouchAdapter;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceListing extends BaseActivity {
    ImageView ivBack;
    TinyDB tinyDB;
    RecyclerView rvAccounts;
    CustomTextView tvCounter;
    /**
     * Written by the scroll listener on each downward scroll: rows on screen, total rows in the
     * adapter and the first visible position. Together they decide when the next page is
     * requested.
     */
    int pastVisiblesItems;
    LoginResponse loginResponse;
    int visibleItemCount;
    int totalItemCount;
    RelativeLayout rlProgress;
    LinearLayoutManager manager;
    SearchView svMembers;
    String filePath = "";
    Uri fileUri = null;
    String readStoragePermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int PERMISSION_REQUEST_CODE = 1;


    ArrayList<Voice> list;
    AdapterVoices adapterVoices;
    ImageView ivCreateAccount;
    ProgressDialog pd;
    /**
     * Offset for the next page, taken from the server's reply to every successful request and sent
     * back as a string by the scroll listener; it is never computed locally.
     */
    int skip = 0;
    /**
     * Current search text, updated by both query callbacks, so next pages, post-delete reloads and
     * the onResume reload all use the same filter.
     */
    String term = "";
    public long mLastClickTime = 0;
    /**
     * Acts as a gate so the scroll listener starts at most one page request at a time. Every
     * reply or failure in loadNextPage sets it back to true.
     */
    boolean loading = true;
    /**
     * Counter bumped by search and loadMore. loadNextPage snapshots it, so a page reply that
     * arrives after a newer first-page request is discarded instead of being appended to the new
     * results.
     */
    int requestId = 0;
    /**
     * Kept so addPagingListener can remove the previous listener before adding a new one; without
     * that, each search would stack another listener and one scroll could start several page
     * requests.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Static, so it is shared by all instances of this screen. It is set when the create dialog is
     * opened and cleared by onResume, which then reloads the list.
     */
    public static boolean isFromUpdate = false;
    private CustomTextView tvNoResultsFound;


    private static final String TAG = VoiceListing.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_managemnet);
        getSupportActionBar().hide();
        init();
        // The spinner is shown before the first request; search hides it in every reply and
        // failure path.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();

        // Empty term and empty skip ask for the first page of all voices.
        search("", "");

    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tinyDB = new TinyDB(VoiceListing.this);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        tvNoResultsFound = (CustomTextView) findViewById(R.id.tvNoResultsFound);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // The session id inside this parsed login data is sent with every request in this class,
        // so it must be read before any of them.
        loginResponse = (LoginResponse) new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = (RecyclerView) findViewById(R.id.rvAccounts);
        svMembers = (SearchView) findViewById(R.id.svMembers);
        tvCounter = (CustomTextView) findViewById(R.id.tvCounter);
        // Walks the SearchView's internal view tree by fixed child indexes to reach its text field
        // for styling. The casts depend on that layout and throw ClassCastException or
        // NullPointerException if it differs.
        LinearLayout searchLayout = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout linearLayout1 = (LinearLayout) searchLayout.getChildAt(2);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout2.getChildAt(0);

        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(typeface);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        svMembers.setQueryHint("Search voices...");

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // On submit the typed text becomes the term and the list is replaced by its first
                // page.
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                term = newText;
                // Typing alone does not search; only clearing the field reloads the full list, so
                // results change on submit or on clear.
                if (term.equals("")) {
                    loadMore(term, "");
                }
                return false;
            }
        });

        ivCreateAccount = (ImageView) findViewById(R.id.ivCreateAccount);





    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(VoiceListing.this, getWindow().getDecorView().findViewById(android.R.id.content));

                // Makes the next onResume reload the first page for the current term.
                isFromUpdate = true;
                CreateVoiceDialog.display(getSupportFragmentManager());
            }
        });


    }

    public void search(String newText, String skip) {
        // Invalidates any page request still in flight; see loadNextPage.
        requestId++;
        Call<VoicesResponse> responseCall = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetVoices(loginResponse.getUser().getApiSessionId(), newText, skip, "25");
        responseCall.enqueue(new Callback<VoicesResponse>() {
            @Override
            public void onResponse(@NonNull Call<VoicesResponse> call, @NonNull retrofit2.Response<VoicesResponse> response) {

                if (response.isSuccessful()) {
                    // Status 1 means data. Of the branches below, -402 and other negative values
                    // show dialogs, and any other value only hides the spinner.
                    if (response.body().getStatus() == 1) {
                        VoiceListing.this.skip = response.body().getSkip();
                        list = new ArrayList<>();
                        list = response.body().getVoices();

                        String count = "Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " voices";
                        tvCounter.setText(count);
                        // Only the first successful search builds the adapter and the swipe
                        // handler. Later searches reuse both and just swap the items, so the touch
                        // listener is added once.
                        if (adapterVoices == null) {

                            manager = new LinearLayoutManager(VoiceListing.this);
                            adapterVoices = new AdapterVoices(list, VoiceListing.this, response.body().getShowing());
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterVoices);

                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(VoiceListing.this, rvAccounts, manager) {

                                @Override
                                public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                    // Reads the list field at the moment of the swipe, so the
                                    // position indexes whatever list the latest reply installed.
                                    // The swiped row is reset right away, and the dialog handles
                                    // the rest.
                                    deleteConfirmationDialog(list.get(position).getId() + "", position);
                                    swipeHolder.reset();


                                }

                                @Override
                                public void onItemClick(int position) {

                                }
                            });


                        } else {
                            // setItems receives the new list and the server's showing count;
                            // notifyDataSetChanged then redraws all rows.
                            adapterVoices.setItems(list, response.body().getShowing());
                            adapterVoices.notifyDataSetChanged();

                        }
                        rlProgress.setVisibility(View.GONE);

                    } else if (response.body().getStatus() == -402) {
                        // Session expiry is tested before the generic negative case, so -402 gets
                        // its own dialog instead of the error message.
                        sessionExpiredDialogBox(VoiceListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), VoiceListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(VoiceListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // On a failed status the list field keeps its previous items, so the empty-results
                // label follows the last successful load, not this reply.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VoicesResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(VoiceListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Runs right after the request is queued, not when it returns, so the listener is already
        // active while the first page loads.
        addPagingListener();
    }


    /**
     * Does the same first-page fetch as search but always builds a new adapter and layout manager
     * and never touches the full-screen spinner. The swipe listener added by search stays attached
     * to the list.
     */
    public void loadMore(String text, String skip) {
        requestId++;
        Call<VoicesResponse> responseCall = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetVoices(loginResponse.getUser().getApiSessionId(), text, skip, "25");
        responseCall.enqueue(new Callback<VoicesResponse>() {
            @Override
            public void onResponse(@NonNull Call<VoicesResponse> call, @NonNull retrofit2.Response<VoicesResponse> response) {

                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        VoiceListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " voices");
                        list = new ArrayList<>();
                        list = response.body().getVoices();

                        // Replacing manager also changes what the scroll listener reads, since it
                        // looks the field up on every scroll.
                        manager = new LinearLayoutManager(VoiceListing.this);
                        adapterVoices = new AdapterVoices(list, VoiceListing.this, response.body().getShowing());
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterVoices);

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(VoiceListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), VoiceListing.this);
                    }
                } else {
                    Toast.makeText(VoiceListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // As in search, after a failed status the label follows the earlier list.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VoicesResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(VoiceListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Fetches the page starting at skip and appends it to list. It is started only by the scroll
     * listener, which has already cleared loading and shown the footer spinner; every path here
     * hides that spinner again.
     */
    public void loadNextPage(String text, String skip) {
        // Snapshot of requestId at send time, compared when the reply arrives.
        final int request = requestId;
        Call<VoicesResponse> responseCall = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetVoices(loginResponse.getUser().getApiSessionId(), text, skip, "25");
        responseCall.enqueue(new Callback<VoicesResponse>() {
            @Override
            public void onResponse(@NonNull Call<VoicesResponse> call, @NonNull retrofit2.Response<VoicesResponse> response) {

                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // A newer search or loadMore ran meanwhile, so this page belongs to an old
                        // term or offset and is dropped. Example: a page request sent at requestId
                        // 3, then the user submits a new term (requestId 4); the reply sees 3 != 4
                        // and returns without touching list or skip.
                        if (request != requestId) {
                            findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                            loading = true;
                            return;
                        }
                        VoiceListing.this.skip = response.body().getSkip();
                        String count = "Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " voices";
                        tvCounter.setText(count);
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // An empty page changes only the counter and skip, so scrolling to the end
                        // again asks once more.
                        if ((response.body().getVoices().size() > 0)) {
                            if (adapterVoices != null) {
                                // addAll grows the list field in place, and setItems hands it to
                                // the adapter with the new showing count.
                                list.addAll(response.body().getVoices());
                                adapterVoices.setItems(list, response.body().getShowing());
                                adapterVoices.notifyDataSetChanged();
                            } else {
                                // Reached only if no first-page load has built an adapter yet;
                                // this path adds no swipe handler.
                                list = new ArrayList<>();
                                list = response.body().getVoices();

                                manager = new LinearLayoutManager(VoiceListing.this);
                                adapterVoices = new AdapterVoices(list, VoiceListing.this, response.body().getShowing());
                                rvAccounts.setLayoutManager(manager);
                                rvAccounts.setAdapter(adapterVoices);

                            }
                        }
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(VoiceListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), VoiceListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(VoiceListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                // Also covers the error statuses, which skip the reset at the end of the success
                // branch.
                loading = true;
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VoicesResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(VoiceListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                loading = true;
            }
        });
    }

    /**
     * Detaches the previous listener before attaching a new one, so exactly one paging listener is
     * on the list at a time.
     */
    private void addPagingListener() {

        if (scrollListener != null) {
            rvAccounts.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (negative dy) and layout passes with dy 0 never load.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");

                        // True when the last row is on screen. Example: 6 rows visible starting at
                        // position 19 of 25 gives 6 + 19 = 25 >= 25, so the next page is
                        // requested; starting at position 18 gives 24 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the call, so further scroll events do nothing until
                            // loadNextPage's reply or failure sets it back.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(VoiceListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // Sends the current term with the server-given offset, so the next
                            // page matches the filter of the list on screen.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        };
        rvAccounts.addOnScrollListener(scrollListener);
    }

    /**
     * Needs a view attached to a window, since its window token tells the input method which
     * keyboard to hide.
     */
    public static void hideKeyboard(Activity activity, View viewToTrigger) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewToTrigger.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the reload is queued as the screen returns. It reloads
        // from the first page for the current term.
        if (isFromUpdate) {
            isFromUpdate = false;
            search(term, "");
        }
        super.onResume();
    }

    /**
     * Not cancelable, so only the two buttons close it. Yes leaves it open, and deleteItem
     * dismisses it once the server replies.
     */
    public void deleteConfirmationDialog(String id, int position) {
        Dialog dialog = new Dialog(VoiceListing.this);
        dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_voice);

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
                deleteItem(id, dialog, position);
            }
        });
        dialog.show();
    }

    /**
     * Sends the delete for the voice id behind a progress dialog and, on success, refreshes by
     * reloading the first page rather than removing the row locally.
     */
    public void deleteItem(String id, Dialog dialog, int position) {
        ProgressDialog progressDialog = createProgressDialog(VoiceListing.this, "Deleting...");


        Call<LoginResponse> responseCall = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitRemoveVoice(loginResponse.getUser().getApiSessionId(), id);
        responseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull retrofit2.Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On an HTTP error or a connection failure the confirmation dialog stays open,
                    // so Yes can be tapped again; every path dismisses the progress dialog.
                    if (response.body().getStatus() == 1) {

                        progressDialog.dismiss();
                        dialog.dismiss();
                        // Reloads the first page, so the deleted voice leaves the list.
                        search(term, "");
                        // The reply's message is a list; only its first entry is shown.
                        Toast.makeText(VoiceListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {

                        dialog.dismiss();
                        sessionExpiredDialogBox(VoiceListing.this, tinyDB);
                        progressDialog.dismiss();
                    } else if (response.body().getStatus() < 0) {

                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), VoiceListing.this);
                        progressDialog.dismiss();
                    } else {
                        dialog.dismiss();
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(VoiceListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(VoiceListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        });
    }
    /**
     * Asks for read storage access first, then write. Each call requests at most one permission,
     * so the chooser opens only on a call made after both are granted.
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
     * True only when the permission is already granted.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(VoiceListing.this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rechecks before asking, so a granted permission is not requested again; the result comes
     * back under request code 1.
     */
    private void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);

        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * Null or empty input returns false before the pattern is tried; otherwise the whole text must
     * match the platform's email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
