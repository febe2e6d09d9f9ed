/*
 * Shows the user's masks in a list that loads 25 at a time from the server, filters by a search
 * term and deletes a mask after a swipe and a confirmation. Three request methods share the list,
 * adapter, layout manager, skip offset and counters. search loads a first page and reuses the
 * adapter, loadMore replaces the adapter when a query is submitted or cleared, and loadNextPage
 * appends the next page when a scroll reaches the end. A scroll listener, replaced after each
 * first-page request, drives loadNextPage and is gated by the loading flag. Each request sends the
 * session id read from stored login data; status 1 is success, -402 opens the session-expired
 * dialog and other negative statuses show the server's messages.
 */
package co.drameren.lifetimesms.Activities.Management.MaskManagemnet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.CreateMaskDialog;
import co.drameren.lifetimesms.Adapters.AdapterMasks;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Mask;
import co.drameren.lifetimesms.Models.MasksResponse;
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

public class MaskManagement extends BaseActivity {
    ImageView ivBack;
    TinyDB tinyDB;
    RelativeLayout rlProgress;
    RecyclerView rvMasks;
    /**
     * Holds the masks on screen. First-page loads replace it with the list from the response, and
     * loadNextPage appends to it.
     */
    ArrayList<Mask> list ;
    LoginResponse loginResponse;
    LinearLayoutManager manager;
    /**
     * Stays null until the first successful load; search and loadNextPage build it only when it is
     * still null.
     */
    AdapterMasks adapterMasks ;
    public static final String TAG = "GroupManagement";
    public SearchView svMembers;
    /**
     * Offset returned by the last successful response, sent back as a string as the skip of the
     * next page request.
     */
    int skip = 0;
    int showing = 0;
    /**
     * The "Showing x of y" counter text is built from showing and total; loadMore writes that text
     * directly and leaves these two fields unchanged.
     */
    int total = 0;
    /**
     * Current search box text. The paging listener sends it with each next-page request, so later
     * pages keep the same filter.
     */
    String term = "";
    CustomTextView tvCounter;
    /**
     * Scratch values that the scroll listener refills on each downward scroll to decide whether
     * the last row is visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    public long mLastClickTime = 0;
    /**
     * This guards paging. The scroll listener sets it false before it requests the next page, and
     * a successful page load in loadNextPage or the next first-page load sets it true again.
     */
    boolean loading = true ;
    /**
     * Kept in a field so that addPagingListener can remove the previous listener before adding a
     * new one.
     */
    private RecyclerView.OnScrollListener pagingListener;
    ImageView ivCreateAccount ;
    ProgressDialog pd;
    private CustomTextView tvNoResultsFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_management);
        getSupportActionBar().hide();
        init();
        // Shows the full-screen progress view; search hides it once its response or failure
        // arrives.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // Requests the first page with an empty filter and an empty skip.
        search("","");
    }

    /**
     * Must run before clickListeners and search, because both use the views and the login data
     * assigned here.
     */
    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB=new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        Typeface typeface = Typeface.createFromAsset(getAssets(),"Telenor.otf");
        list = new ArrayList<>();
        Gson gson=new Gson();
        // Every request in this class takes its session id from this object, so the stored
        // "LoginData" JSON must be present and parseable.
        loginResponse=gson.fromJson(tinyDB.getString("LoginData"),LoginResponse.class);
        rvMasks = findViewById(R.id.rvMasks);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // style the text field nested inside the SearchView
        LinearLayout llSearchBar= (LinearLayout) svMembers.getChildAt(0);
        LinearLayout llChild1 = (LinearLayout) llSearchBar.getChildAt(2);
        LinearLayout llChild2 = (LinearLayout) llChild1.getChildAt(1);
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) llChild2.getChildAt(0);
        autoCompleteTextView.setTextSize(14.0f);
        autoCompleteTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoCompleteTextView.setTypeface(typeface);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search masks...");
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
               // Submitting loads the first page for the query with an empty skip, replacing the
               // adapter. Returning false leaves the SearchView's default submit handling in
               // place.
               term = query;
                Log.e("term",""+term);
                Log.e("click","clicked");
                loadMore(term,"");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone sends no request. Only an empty box reloads, so typing "abc" does
                // nothing until submit, while clearing the box calls loadMore("", "") and shows
                // all masks.
                term = newText;
                if (term.equals("")){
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
            public void onClick(View view) {
                finish();
            }
        });

        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first, using the content view's window token, so it does not
                // stay over the dialog.
                hideKeyboard(MaskManagement.this, getWindow().getDecorView().findViewById(android.R.id.content));
                CreateMaskDialog.display(getSupportFragmentManager());
            }
        });



    }




    public void search(final String key, String skip) {
        // Page size is fixed at "25". key filters the list and skip is the offset string; an empty
        // skip asks for the first page.
        Call<MasksResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetMasks(loginResponse.getUser().getApiSessionId(),key,skip, "25","");
        call.enqueue(new Callback<MasksResponse>() {
            @Override
            public void onResponse(Call<MasksResponse> call, Response<MasksResponse> response) {
                if (response.isSuccessful()){
                    if (response.body().getStatus()==1){
                        MaskManagement.this.skip = response.body().getSkip();
                        list = response.body().getMasks();
                        showing = response.body().getShowing();
                        total = response.body().getTotal();
                        tvCounter.setText("Showing "+showing+" of "+total+" masks");
                        // The swipe touch listener is added only when the adapter is first
                        // created; adding it on every reload would stack listeners and fire one
                        // delete dialog per listener.
                        if (adapterMasks == null)  {
                            manager = new LinearLayoutManager(MaskManagement.this);
                            adapterMasks = new AdapterMasks(list, MaskManagement.this,response.body().getShowing());
                            rvMasks.setLayoutManager(manager);
                            rvMasks.setAdapter(adapterMasks);
                            rvMasks.addOnItemTouchListener(new SwipeOnItemTouchAdapter(MaskManagement.this,  rvMasks, manager) {
                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int position) {
                                    // Reads the list field at the moment of the tap, not the list
                                    // from this response, so it picks the right mask after
                                    // loadMore or loadNextPage have replaced or extended the list.
                                    deleteConfirmationDialog(""+list.get(position).getId(),position);
                                    // Closes the swiped row so it does not stay open behind the
                                    // dialog.
                                    holder.reset();
                                }

                                @Override
                                public void onItemClick(int position) {

                                }
                            });

                        }else {
                            adapterMasks.setItems(list,response.body().getShowing());
                            adapterMasks.notifyDataSetChanged();
                        }

                        rlProgress.setVisibility(View.GONE);

                    }else if (response.body().getStatus()==-402){
                        sessionExpiredDialogBox(MaskManagement.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);

                    }else if (response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),MaskManagement.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                }else {
                    Toast.makeText(MaskManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);

                }

                // After a failed or non-1 response the list is still the previous one, so the
                // empty-results text reflects whatever was shown before.
                if (list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MasksResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MaskManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);


            }
        });

        // Runs right after the request is queued, not when it returns, so paging is re-armed and
        // the listener replaced before the new first page arrives.
        addPagingListener();
    }


    /**
     * Unlike search, this always creates a new manager and adapter, leaves the progress view alone
     * and adds no swipe listener. The listener added by search stays attached to the same
     * RecyclerView.
     */
    public void loadMore(final String key, String skip) {
        Call<MasksResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetMasks(loginResponse.getUser().getApiSessionId(),key,skip, "25","");
        call.enqueue(new Callback<MasksResponse>() {
            @Override
            public void onResponse(Call<MasksResponse> call, Response<MasksResponse> response) {
                if (response.isSuccessful()){
                    if (response.body().getStatus()==1){
                        MaskManagement.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" masks");
                        list = response.body().getMasks();
                        // The paging listener reads the manager field on each scroll, so swapping
                        // it here keeps the end-of-list check on the layout manager that is
                        // actually attached.
                        manager = new LinearLayoutManager(MaskManagement.this);
                        adapterMasks = new AdapterMasks(list, MaskManagement.this,response.body().getShowing());
                        rvMasks.setLayoutManager(manager);
                        rvMasks.setAdapter(adapterMasks);

                    }else if (response.body().getStatus()==-402){
                        sessionExpiredDialogBox(MaskManagement.this, tinyDB);

                    }else if (response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),MaskManagement.this);
                    }
                }else {
                    Toast.makeText(MaskManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();

                }
                if (list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MasksResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MaskManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();

            }
        });

        addPagingListener();
    }
    /**
     * Called only by the paging listener, with loading already false. loading becomes true again
     * only on status 1, so after an error or failure scrolling fetches nothing more until a
     * first-page load calls addPagingListener.
     */
    public void loadNextPage(final String key, String skip) {
        Call<MasksResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetMasks(loginResponse.getUser().getApiSessionId(),key,skip, "25","");
        call.enqueue(new Callback<MasksResponse>() {
            @Override
            public void onResponse(Call<MasksResponse> call, Response<MasksResponse> response) {
                if (response.isSuccessful()){
                    if (response.body().getStatus()==1){
                        MaskManagement.this.skip = response.body().getSkip();
                        showing = response.body().getShowing();
                        total = response.body().getTotal();
                        tvCounter.setText("Showing "+showing+" of "+total+" masks");
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterMasks!=null){
                            // Adds the new page to the shared list and passes it and the new
                            // showing count back to the adapter before the full refresh.
                            list.addAll(response.body().getMasks());
                            adapterMasks.setItems(list,response.body().getShowing());
                            adapterMasks.notifyDataSetChanged();

                        }else {
                            list = response.body().getMasks();
                            manager = new LinearLayoutManager(MaskManagement.this);
                            adapterMasks = new AdapterMasks(list, MaskManagement.this,response.body().getShowing());
                            rvMasks.setLayoutManager(manager);
                            rvMasks.setAdapter(adapterMasks);                        }
                        // Paging is re-armed after a successful append.
                        loading = true;

                    }else if (response.body().getStatus()==-402){
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(MaskManagement.this, tinyDB);

                    }else if (response.body().getStatus()<0){
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(),MaskManagement.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                }else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(MaskManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();

                }
                if (list.size()<1){
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                }else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MasksResponse> call, Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(MaskManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addPagingListener() {
        // Re-arms paging for the new first page, even if the last next-page request had failed.
        loading = true;
        // Removing the old listener first keeps one listener on the view; otherwise each
        // first-page load would add another, and one scroll would start several page requests.
        rvMasks.removeOnScrollListener(pagingListener);
        pagingListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a page load; upward scrolls and layout passes
                // with dy of 0 are ignored.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");

                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end","last element ");
                        // Example: 25 rows loaded, first visible position 18 and 7 rows on screen
                        // gives 18 + 7 = 25, which is at least 25, so the next page is requested
                        // with the skip from the last response.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end","last element, "+visibleItemCount+" , "+pastVisiblesItems +" , "+totalItemCount);
                            // Cleared before the request so further scroll events during the
                            // request do not send duplicate page requests.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(MaskManagement.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            loadNextPage(term, "" + skip);


                        }
                    }
                }
            }
        };
        rvMasks.addOnScrollListener(pagingListener);
    }

    /**
     * Uses the given view's window token; the view must be attached to a window for the keyboard
     * to close.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume.
        reloadUnfiltered();
    }

    /**
     * Resetting the query fires onQueryTextChange with an empty string, which reloads the first
     * page unfiltered; an empty box fires nothing, so it reloads here.
     */
    private void reloadUnfiltered() {
        // Setting an already empty query would fire no change callback and so load nothing, hence
        // the direct search call in that case.
        if (svMembers.getQuery().length() == 0) {
            search("", "");
        } else {
            svMembers.setQuery("", true);
        }
    }

    public void deleteConfirmationDialog(final String maskID, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it open; only the No button or a
        // delete response closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_mask);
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
                // The dialog stays open while the request runs. deleteItem closes it on any parsed
                // response, but after an HTTP error or connection failure it stays open so Yes can
                // be pressed again.
                deleteItem(maskID,dialog, position);

            }
        });

        dialog.show();
    }



    public void deleteItem(String maskId, final Dialog dialog, final int position) {
        final ProgressDialog progress = createProgressDialog(this, "Deleting mask...");
        // The response is read as a LoginResponse, using only its status and message list.
        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveMask(loginResponse.getUser().getApiSessionId(), maskId);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        // Clears any filter and reloads the first page, so the deleted mask
                        // disappears and the list restarts at the top.
                        reloadUnfiltered();
                        // getMessage returns a list; only its first entry is shown, so an empty
                        // message list would throw here.
                        Toast.makeText(MaskManagement.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();

                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(MaskManagement.this, tinyDB);
                        progress.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        // Passes the whole message list to the shared error dialog rather than
                        // only the first entry.
                        errorsDialog(response.body().getMessage(), MaskManagement.this);
                        progress.dismiss();
                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                } else {
                    Toast.makeText(MaskManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MaskManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }


}
