/*
 * Shows a searchable, paged list of the members of one group, taken from the launching intent, and
 * lets the user remove or edit a member. search and loadMore fetch a first page of 25 and replace
 * the list, while a single scroll listener calls loadNextPage with the server-returned skip offset
 * and appends the results. The loading flag and pageCall tie these together: resetPaging cancels a
 * pending page request and re-arms loading before each fresh query, and the listener clears
 * loading while a page is in flight. Delete and edit go through dialogs and, on success, reload
 * the first page through onResume.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupMembers;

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

import co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters.AdapterGroupMembers;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.GroupMembersResponse;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.Member;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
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
 * Implements the adapter's ClickListeners so edit taps come back through onEditClicked; deletion
 * instead comes from the swipe touch listener that search installs.
 */
public class GroupMembersActivity extends BaseActivity implements  AdapterGroupMembers.ClickListeners {

    ImageView ivBack, ivCreateAccount;
    RecyclerView rvAccounts;
    RelativeLayout rlProgress;
    ProgressDialog pd;
    TinyDB tinyDB;
    /**
     * Members the adapter shows. search and loadMore replace it, and loadNextPage grows it in
     * place. The swipe listener reads this field at tap time, so it indexes whatever list is
     * current.
     */
    ArrayList<Member> list;
    AdapterGroupMembers adapterGroupMembers;
    public final static String TAG = "AccountsListing";
    LoginResponse loginResponse;
    LinearLayoutManager manager;
    /**
     * Offset for the next page, copied from the server's skip value on each status 1 response
     * rather than counted locally.
     */
    int skip = 0;
    SearchView svMembers;
    CustomTextView tvNoResultsFound;
    public long mLastClickTime = 0;
    /**
     * Scratch values the scroll listener refreshes on each downward scroll from the current layout
     * manager.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for the scroll listener. When true it may request the next page. It is false while a
     * page request is pending, or after one ended without status 1.
     */
    boolean loading = true;
    /**
     * Latest SearchView text, kept so loadNextPage continues the query the user typed.
     */
    String term = "";
    CustomTextView tvCounter;
    /**
     * Group whose members are listed; sent with every list request. getStringExtra gives null if
     * the extra is absent.
     */
    String groupId = "";
    /**
     * Most recent next-page request, held so resetPaging can cancel it when a fresh query replaces
     * the list.
     */
    Call<GroupMembersResponse> pageCall;
    /**
     * Lets addPagingListener register its scroll listener only once, though search and loadMore
     * call it on every query.
     */
    boolean scrollListenerAdded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        getSupportActionBar().hide();
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra(Constants.GroupID);
        }

        init();
        // Shows the full-screen spinner before the first request goes out.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // Loads the first page with no term. Android calls onResume right after onCreate, and
        // onResume runs search("","") again, so a fresh start sends two first-page requests.
        search("","");

    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // The saved login JSON supplies the API session id sent with every request here, so it
        // must be parsed before any request.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = (SearchView) findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // Style the text field nested inside the search view
        AutoCompleteTextView acTV = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) svMembers.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
        acTV.setTextSize(14);
        int textColor = getResources().getColor(R.color.colorPrimaryDark);
        acTV.setTextColor(textColor);
        acTV.setTypeface(typeface);

        InputMethodManager imm = (InputMethodManager) getSystemService(GroupMembersActivity.this.INPUT_METHOD_SERVICE);
        // Hide the soft keyboard
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);

        svMembers.setQueryHint("Search members...");

        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term",""+ term);
                Log.e("click","clicked");
                loadMore(term,"");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only updates term. A request goes out on a text change only when the text
                // is cleared, which reloads the unfiltered first page; a non-empty query waits for
                // submit.
                term = newText;
                if (term.equals("")){
                    loadMore(term,"");

                }
                return false;
            }
        });

        ivCreateAccount = (ImageView) findViewById(R.id.ivCreateAccount);

    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows the full-screen spinner and fetches the first page of 25 for term, replacing the list.
     * The adapter, layout manager and swipe-to-delete listener are created only when no adapter
     * exists yet; later calls just swap the items. Callers pass an empty skip for the first page.
     */
    public void search(String term,String skip) {
        if (rlProgress.getVisibility() == View.GONE) {
            rlProgress.setVisibility(View.VISIBLE);
        }

        // Cancels any pending next-page request so its page is not appended to the new results,
        // and lets scrolling page again.
        resetPaging();
        final Call<GroupMembersResponse> userData = RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroupMembers(loginResponse.getUser().getApiSessionId(),groupId,term,skip,"25");
        userData.enqueue(new Callback<GroupMembersResponse>() {
            public void onResponse(Call<GroupMembersResponse> call, Response<GroupMembersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // The server returns the offset for the next page. The scroll listener
                        // passes it to loadNextPage.
                        GroupMembersActivity.this.skip = response.body().getSkip();
                        list = response.body().getMembers();
                        // Counter text comes straight from the server's showing and total values.
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" members");
                        // The adapter is null only before the first successful load, so the touch
                        // listener below is added once. Adding it on every search would stack
                        // duplicate handlers on the RecyclerView.
                        if (adapterGroupMembers == null) {
                            manager = new LinearLayoutManager(GroupMembersActivity.this);
                            adapterGroupMembers = new AdapterGroupMembers(list, GroupMembersActivity.this,response.body().getShowing(), GroupMembersActivity.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterGroupMembers);
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(GroupMembersActivity.this, rvAccounts, manager) {
                                @Override
                                public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                    deleteConfirmationDialog(list.get(position), position);
                                    swipeHolder.reset();
                                }

                                @Override
                                public void onItemClick(int position) {

                                }
                            });
                        } else {
                            adapterGroupMembers.setItems(list,response.body().getShowing());

                            adapterGroupMembers.notifyDataSetChanged();
                        }

                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(GroupMembersActivity.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), GroupMembersActivity.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        // Any other status, 0 or positive but not 1, only hides the spinner and
                        // leaves the list unchanged.
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(GroupMembersActivity.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // Runs for every outcome. On errors list still holds the previous results, so the
                // empty message matches what stays on screen.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            // A connection failure keeps the current list and counter.
            public void onFailure(Call<GroupMembersResponse> call, Throwable th) {
                th.printStackTrace();
                Toast.makeText(GroupMembersActivity.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Registered when the request is sent, not in the callback, so paging is available as soon
        // as rows exist. The flag stops it being added twice.
        addPagingListener();

    }


    /**
     * Same first-page request as search, used by the SearchView. Unlike search, it never shows the
     * full-screen spinner. It always builds a new LinearLayoutManager and adapter, and it adds no
     * swipe listener.
     */
    public void loadMore(String term,String skip) {
        resetPaging();

        final Call<GroupMembersResponse> userData = RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroupMembers(loginResponse.getUser().getApiSessionId(),groupId,term,skip,"25");
        userData.enqueue(new Callback<GroupMembersResponse>() {
            public void onResponse(Call<GroupMembersResponse> call, Response<GroupMembersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        GroupMembersActivity.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " members");


                        list = response.body().getMembers();
                        // The scroll listener reads the manager field on each scroll, so replacing
                        // it here keeps the paging math on the manager attached to the
                        // RecyclerView.
                        manager = new LinearLayoutManager(GroupMembersActivity.this);
                        adapterGroupMembers = new AdapterGroupMembers(list, GroupMembersActivity.this,response.body().getShowing(), GroupMembersActivity.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterGroupMembers);
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        // The error branches here touch no spinner, since loadMore never shows
                        // one.
                        sessionExpiredDialogBox(GroupMembersActivity.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), GroupMembersActivity.this);
                    }
                } else {
                    Toast.makeText(GroupMembersActivity.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            public void onFailure(Call<GroupMembersResponse> call, Throwable th) {
                th.printStackTrace();
                Toast.makeText(GroupMembersActivity.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();

    }


    /**
     * Fetches the page at skip for term and appends it, keeping the adapter. Only the scroll
     * listener calls it, after clearing loading and showing the footer spinner. Every outcome
     * hides that spinner except a cancelled call, where resetPaging has already hidden it.
     */
    public void loadNextPage(String term,String skip) {

        final Call<GroupMembersResponse> userData = RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroupMembers(loginResponse.getUser().getApiSessionId(),groupId,term,skip,"25");
        // Stored before enqueue so a resetPaging while this request is pending can cancel it.
        pageCall = userData;
        userData.enqueue(new Callback<GroupMembersResponse>() {
            public void onResponse(Call<GroupMembersResponse> call, Response<GroupMembersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        GroupMembersActivity.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing "+response.body().getShowing()+" of "+response.body().getTotal()+" members");
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterGroupMembers != null) {
                            // Adds to the existing list and hands the same list back with the new
                            // showing count, so earlier rows stay in place. Example: a first page
                            // of 25 and a second page of 25 leave 50 items in list.
                            list.addAll(response.body().getMembers());
                            adapterGroupMembers.setItems(list,response.body().getShowing());
                            adapterGroupMembers.notifyDataSetChanged();
                        } else {
                            // Fallback when no adapter exists yet: this page becomes the whole
                            // list.
                            list = response.body().getMembers();
                            manager = new LinearLayoutManager(GroupMembersActivity.this);
                            adapterGroupMembers = new AdapterGroupMembers(list, GroupMembersActivity.this,response.body().getShowing(), GroupMembersActivity.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterGroupMembers);
                        }

                        // Only a status 1 response or a new search re-arms paging. After an error
                        // or failure, loading stays false until the next search or loadMore.
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        // On every non-success path the footer spinner is hidden, but loading
                        // stays false.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(GroupMembersActivity.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), GroupMembersActivity.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(GroupMembersActivity.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            public void onFailure(Call<GroupMembersResponse> call, Throwable th) {
                // A call cancelled by resetPaging lands here. Returning early skips the connection
                // error toast for a request the activity dropped on purpose while a new query
                // loads.
                if (call.isCanceled()) {
                    return;
                }
                th.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(GroupMembersActivity.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Prepares for a fresh first-page query. It stops any pending next-page call, re-arms the
     * scroll listener and hides the footer spinner. skip is not reset here; the next status 1
     * response overwrites it.
     */
    private void resetPaging() {
        if (pageCall != null) {
            pageCall.cancel();
        }
        loading = true;
        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
    }

    /**
     * Installs the one scroll listener that drives paging. It checks loading and the layout
     * manager's counts on each downward scroll and starts loadNextPage near the end of the list.
     */
    private void addPagingListener(){
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;

        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, with positive dy, can trigger a page load.
                if(dy > 0){
                    Log.e("test", "reached the last element of recyclerview");
                    // Reads the manager field each time, so it follows the manager that loadMore
                    // or search last attached.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if(loading)
                    {
                        Log.e("end","last element ");
                        // Triggers once the visible window reaches the last item. Example: with 25
                        // items, first visible position 18 and 7 children on screen, 18 + 7 = 25
                        // >= 25, so the next page loads. At first visible position 10, 17 < 25 and
                        // nothing happens.
                        if (((visibleItemCount) + pastVisiblesItems) >= totalItemCount)
                        {
                            Log.e("end","last element, "+(visibleItemCount)+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // Blocks further page requests until loadNextPage succeeds or a new search
                            // sets this back to true.
                            loading=false;
                            // Footer spinner for the pending page. loadNextPage or resetPaging
                            // hides it again.
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(GroupMembersActivity.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // Uses the skip value stored from the latest search, loadMore or
                            // loadNextPage response, with the current search term.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }
    /**
     * Closes the soft keyboard for the window holding view. It runs before a page load and before
     * the edit dialog opens.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    @Override
    public void onResume() {
        // Reloads the first page on every resume. deleteItem and createTemplate also call onResume
        // directly to refresh the list after a change.
        search("","");
        super.onResume();

    }

    //------------------------------------------------------------------------------------------------------------------
//                                ................Delete Command .................
//------------------------------------------------------------------------------------------------------------------
    public void deleteConfirmationDialog(Member members, int position) {
        // Builds the delete confirmation for one member. The title names the member twice.
        final Dialog dialog = new Dialog(GroupMembersActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable, so back presses and outside taps do not close it; only No, or a server
        // answer after Yes, does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_template);
        final CustomButton btnYes = (CustomButton) dialog.findViewById(R.id.btnYes);
        final CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        CustomTextView tvTitle = (CustomTextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Are you sure you want to remove "+ members.getName()+" permanently from group? You can add "+ members.getName()+" again in group after removing.");

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes leaves the dialog open and passes it to deleteItem, which closes it once the
                // server answers with a body.
                deleteItem(members, dialog, position);

            }
        });
        dialog.show();

    }


    public void deleteItem(Member members, Dialog dialog, int position) {
        // Progress dialog stays up until the remove request finishes, whatever the outcome.
        ProgressDialog progress = createProgressDialog(GroupMembersActivity.this, "Deleting...");

        // Group id and member id both come from the Member object and are sent as strings.
        final Call<LoginResponse> userData = RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveGroupMembers(loginResponse.getUser().getApiSessionId(),""+members.getGroupId(),""+members.getId());
        userData.enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On status 1 both dialogs close, onResume reloads the first page, then the
                    // server's first message is toasted.
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        onResume();
                        Toast.makeText(GroupMembersActivity.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(GroupMembersActivity.this, tinyDB);
                        progress.dismiss();

                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), GroupMembersActivity.this);
                        progress.dismiss();

                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                }
                else {
                    // On an HTTP error only the progress dialog closes. The confirmation stays
                    // open, so Yes can be tapped again.
                    Toast.makeText(GroupMembersActivity.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable th) {
                // A connection failure also leaves the confirmation open for another try.
                th.printStackTrace();
                Toast.makeText(GroupMembersActivity.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Opens a non-cancellable edit form with name and phone fields. Update sends nothing until
     * both are filled in; Cancel just closes the form.
     */
    private void dialogEdit(GroupMembersActivity mContext, Member member) {
        ArrayList<String> list = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_member);
        dialog.setCancelable(false);
        final CustomTextView tvSelectFile = dialog.findViewById(R.id.tvSelectFile);
        final CustomEditText etName,etPhone;
        etName=dialog.findViewById(R.id.etName);
        etPhone=dialog.findViewById(R.id.etPhone);
        final CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        final CustomTextView tvUpdate = dialog.findViewById(R.id.tvUpdate);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name is checked first, so with both fields empty only the name toast shows.
                if (etName.getText().toString().isEmpty()){
                    Toast.makeText(mContext,"Please Enter Name of Member",Toast.LENGTH_SHORT).show();
                }
                else if (etPhone.getText().toString().isEmpty()){
                    Toast.makeText(mContext,"Please Enter Phone Number",Toast.LENGTH_SHORT).show();
                }
                else {
                    String name = etName.getText().toString();
                    String phone = etPhone.getText().toString();
                    // The progress dialog is kept in pd and also passed to createTemplate, which
                    // dismisses it on every outcome.
                    pd = createProgressDialog(mContext, "Updating member details...");
                    createTemplate(name,phone,member,pd,dialog);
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
     * Sends the edited name and phone under the member's id. On success the list reloads through
     * both search and onResume.
     */
    public void createTemplate(String name,String phone,Member member,ProgressDialog pd,Dialog dialog) {
        // Only the member id identifies the record; no group id is sent with the edit.
        final Call<LoginResponse> userData = RetrofitClass.getInstance().getWebRequestsInstance().hitEditMember(loginResponse.getUser().getApiSessionId(),name,phone,""+member.getId() );
        userData.enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()){
                    if (response.body().getStatus()==1){
                        Toast.makeText(GroupMembersActivity.this,""+response.body().getMessage().get(0),Toast.LENGTH_SHORT).show();
                        // Each of these search calls resets paging and requests the first page
                        // with an empty term.
                        search("","");
                        pd.dismiss();
                        dialog.dismiss();
                        onResume();
                    }
                    else if (response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(),GroupMembersActivity.this);
                        pd.dismiss();

                    } else {
                        // Any other status closes only the progress dialog; the edit form stays
                        // open.
                        pd.dismiss();
                    }
                } else {
                    // An HTTP error also keeps the edit form open so the user can retry.
                    Toast.makeText(GroupMembersActivity.this,"Internal Server Error!",Toast.LENGTH_SHORT).show();
                    pd.dismiss();

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(GroupMembersActivity.this,"Can't connect to server!",Toast.LENGTH_SHORT).show();
                pd.dismiss();

                t.printStackTrace();
            }
        });

    }

    @Override
    public void onEditClicked(Member members, int position) {
        // Closes the keyboard before opening the edit form for the tapped member.
        hideKeyboard(this,getWindow().getDecorView().findViewById(android.R.id.content));
        dialogEdit(GroupMembersActivity.this, members);

    }
}
