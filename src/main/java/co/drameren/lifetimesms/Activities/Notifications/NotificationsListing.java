/*
 * Shows the signed-in user's notifications as a paged list fetched from the server, and lets the
 * user delete one notification by swiping it or delete all listed notifications at once. onCreate
 * wires the views, reads the stored login data, and calls search, which loads the first page of up
 * to 25 items and attaches a scroll listener. Scrolling to the end calls loadNextPage with the
 * offset the server last returned and appends the results. The shared loading flag allows one page
 * request at a time. Each delete goes through a confirmation dialog to deleteItem, and a
 * successful delete reloads the list through search.
 */
package co.drameren.lifetimesms.Activities.Notifications;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Notifications.Models.Notification;
import co.drameren.lifetimesms.Activities.Notifications.Models.NotificationsResponse;
import co.drameren.lifetimesms.Adapters.AdapterNotification;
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
 * The progress, session-expired and error dialogs called without a qualifier are inherited from
 * BaseActivity.
 */
public class NotificationsListing extends BaseActivity {
    public static final String TAG = "AccountsListing";
    ProgressDialog pd;
    ImageView ivBack;
    ImageView ivDeleteAll;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    RecyclerView rvNotifications;
    AdapterNotification adapterNotification;
    ArrayList<Notification> list;
    LinearLayoutManager manager;
    RelativeLayout rlProgress;
    CustomTextView tvCounter;
    /**
     * Offset returned by the server with each successful page, sent back as the skip string of the
     * next page request.
     */
    int skip = 0;
    /**
     * Term the scroll listener passes to loadNextPage; the term parameters of search and loadMore
     * shadow it and do not change it.
     */
    String term = "";
    public long mLastClickTime = 0;
    private CustomTextView tvNoResultsFound;

    /**
     * Layout-manager readings refreshed on each downward scroll event to decide whether the end of
     * the list has been reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * True when a next-page request may start; it is cleared when the scroll listener fires one
     * and set again after a successful page or a full reload.
     */
    boolean loading = true;;
    /**
     * Kept so addPagingListener can remove the previous listener before adding a new one, leaving
     * only the latest one attached.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getSupportActionBar().hide();
        init();
        clickListeners();
        // Initial load with empty term and skip strings, which requests the first page.
        search("","");

    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        // The stored login data is JSON under "LoginData"; its session id is sent with every
        // request in this screen.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        ivDeleteAll=findViewById(R.id.ivDeleteAll);
        rvNotifications=findViewById(R.id.rvNotifications);
        tvCounter = findViewById(R.id.tvCounter);
        rlProgress=(RelativeLayout)findViewById(R.id.rlProgress);
    }

    private void clickListeners() {
        // Delete-all is offered only when something is listed; the empty id tells deleteItem to
        // join every listed id.
        ivDeleteAll.setOnClickListener(view -> {
            if(list != null && list.size()>0) {
                deleteConfirmationDialog("",0);
            }
        });
        ivBack.setOnClickListener(view -> finish());
    }
    public void search(String term,String skip){
        pd = createProgressDialog(this, "Loading...");
        // Page size is fixed at "25" for every request here.
        Call<NotificationsResponse>call=  RetrofitClass.getInstance().getWebRequestsInstance().hitGetNotification(loginResponse.getUser().getApiSessionId(),term,skip,
                "25");

        call.enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                if(response.isSuccessful()){
                    // Status 1 is success, -402 is an expired session, and any other negative
                    // value carries error messages. Other values only close the progress.
                    if(response.body().getStatus()==1) {
                        pd.dismiss();

                        // Saving the server's offset makes the next scroll-triggered page continue
                        // from where this page ended.
                        NotificationsListing.this.skip = response.body().getSkip();
                        // A full reload replaces the list wholesale, so pages appended earlier are
                        // dropped and paging starts over.
                        list=response.body().getNotifications();
                        loading = true;
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " notifications");

                        // The adapter, layout manager and swipe listener are created only on the
                        // first successful load; later reloads reuse them through setItems, so the
                        // touch listener is never added twice.
                        if(adapterNotification==null){
                        manager=new LinearLayoutManager(NotificationsListing.this);

                        adapterNotification = new AdapterNotification(list, NotificationsListing.this, response.body().getShowing());
                        rvNotifications.setLayoutManager(manager);
                        rvNotifications.setAdapter(adapterNotification);
                        rvNotifications.addOnItemTouchListener(new SwipeOnItemTouchAdapter(NotificationsListing.this, rvNotifications, manager) {
                            @Override
                            public void onItemClick(int position) {
                            }

                            @Override
                            public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                // Reads the list field at click time, so the id comes from
                                // whatever list is current after reloads or appended pages.
                                deleteConfirmationDialog(list.get(position).getId() + "", position);
                                // Closes the swiped row whether or not the user confirms the
                                // delete.
                                swipeHolder.reset();
                            }
                        });
                    } else{
                            adapterNotification.setItems(list, response.body().getShowing());
                            adapterNotification.notifyDataSetChanged();
                        }

                        rlProgress.setVisibility(View.GONE);

                    }else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(NotificationsListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                        pd.dismiss();

                    }  else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), NotificationsListing.this);
                        rlProgress.setVisibility(View.GONE);
                        pd.dismiss();

                    } else {
                        rlProgress.setVisibility(View.GONE);
                        pd.dismiss();
                    }}else{
                    Toast.makeText(NotificationsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                    pd.dismiss();

                }

                // Runs for every HTTP outcome, so a failed first load with no list yet still shows
                // the empty-state text.
                if (list == null || list.size()<1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(NotificationsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
                pd.dismiss();
            }
        });
        // Attaches the scroll listener that triggers paging through loadNextPage.
        addPagingListener();
    }
    /**
     * Fetches a page and rebuilds the list, layout manager and adapter from that page alone
     * instead of appending; unlike search it does not update skip, the counter or the loading
     * flag.
     */
    public void loadMore(String term,String skip){
        Call<NotificationsResponse>call=  RetrofitClass.getInstance().getWebRequestsInstance().hitGetNotification(loginResponse.getUser().getApiSessionId(),term,skip,
                "25");

        call.enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().getStatus()==1) {
                        list=response.body().getNotifications();
                        // The scroll listener reads the manager field on each event, so it follows
                        // this new layout manager.
                        manager=new LinearLayoutManager(NotificationsListing.this);
                        adapterNotification= new AdapterNotification(list,NotificationsListing.this,response.body().getShowing());
                        rvNotifications.setLayoutManager(manager);
                        rvNotifications.setAdapter(adapterNotification);

                    }else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(NotificationsListing.this, tinyDB);

                    }  else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), NotificationsListing.this);

                    }}else{
                    Toast.makeText(NotificationsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();

                }

                if (list.size()<1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(NotificationsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }
    /**
     * Called by the scroll listener with the saved offset; on success it appends the page to the
     * current list.
     */
    public void loadNextPage(String term,String skip){
        Call<NotificationsResponse>call=  RetrofitClass.getInstance().getWebRequestsInstance().hitGetNotification(loginResponse.getUser().getApiSessionId(),term,skip,
                "25");

        call.enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().getStatus()==1) {
                        NotificationsListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " notifications");
                        // The footer spinner shown by the scroll listener is hidden on every
                        // outcome, including errors and connection failure.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if(adapterNotification!=null){
                            // Appends into the same list the adapter holds; setItems with the new
                            // showing count and notifyDataSetChanged then redraw every row.
                            list.addAll(response.body().getNotifications());
                            adapterNotification.setItems(list,response.body().getShowing());
                            adapterNotification.notifyDataSetChanged();

                        }
                        else {
                            // Used only when no adapter exists yet, in which case this page
                            // becomes the whole list.
                            list = response.body().getNotifications();
                            manager = new LinearLayoutManager(NotificationsListing.this);
                            adapterNotification = new AdapterNotification(list, NotificationsListing.this, response.body().getShowing());
                            rvNotifications.setLayoutManager(manager);
                            rvNotifications.setAdapter(adapterNotification);
                        }
                        // Paging is re-enabled here or by a full reload. After an error or a
                        // connection failure, scrolling does not request another page until then.
                        loading = true;
                    }else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(NotificationsListing.this, tinyDB);

                    }  else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), NotificationsListing.this);

                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }}else{
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(NotificationsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();

                }

                if (list.size()<1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(NotificationsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }
    private void addPagingListener() {
        if (scrollListener != null) {
            rvNotifications.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward and horizontal movement is
                // ignored.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test","reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end","last element ");
                        // With 10 visible rows, the first visible at position 15 and 25 items
                        // loaded, 10 + 15 >= 25 holds, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end","last element, "+visibleItemCount+" , "+pastVisiblesItems+" , "+totalItemCount);
                            // Cleared before the request so that further scroll events during the
                            // same fling do not start duplicate requests.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            NotificationsListing.hideKeyboard(NotificationsListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // Sends the term field and the offset from the last successful page as
                            // a string.
                            loadNextPage(term,""+skip);
                        }
                    }
                }
            }
        };
        rvNotifications.addOnScrollListener(scrollListener);
    }
    /**
     * An empty ids string means delete all listed notifications; position is passed on to
     * deleteItem unchanged.
     */
    public void deleteConfirmationDialog(String ids, int position) {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user must press Yes or No to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_notificaiton);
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
              // The dialog is passed along so deleteItem can dismiss it once the server answers;
              // on an HTTP error or a connection failure it stays open and Yes can be pressed
              // again.
              deleteItem(ids, dialog,position);
            }
        });
        dialog.show();
    }
    public void deleteItem(String id,Dialog dialog,int position) {
        ProgressDialog progress = createProgressDialog(this, "Deleting...");
        // an empty id means "delete all": join every listed notification id
        if (id.isEmpty()){
            ArrayList<String> ids = new ArrayList<>();
            for(int i = 0 ; i<list.size();i++) {
                ids.add(list.get(i).getId());
            }
            // For listed ids "4" and "9" the request carries "4, 9".
            id = TextUtils.join(", ", ids);
        }
        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveNotification(loginResponse.getUser().getApiSessionId(), id);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        // A successful delete reloads from the first page, which resets the list,
                        // the offset and the counter.
                        search("","");
                        // Shows the first server message as the confirmation text.
                        Toast.makeText(NotificationsListing.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(NotificationsListing.this, tinyDB);
                        progress.dismiss();

                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), NotificationsListing.this);
                        progress.dismiss();

                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }
                } else {
                    Toast.makeText(NotificationsListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();

                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(NotificationsListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();

            }
        });

    }



    /**
     * Hides the soft keyboard for the window that holds the given view; the activity is used only
     * to get the input method service.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
