/*
 * Shows a searchable, paged list of orders from the server and lets admins delete orders and any
 * user open an order for editing. Every list request goes through hitGetOrders with the stored
 * session id, the search term, a skip value and a page size of 25. search loads the first page and
 * reuses the adapter, loadMore replaces the adapter when a search is submitted or cleared, and
 * loadNextPage appends a page when the scroll listener sees the end of the list. These share list,
 * adapterOrders, manager, skip, term and loading. Deleting or editing ends by reloading the first
 * page through onResume or onRecordUpdate.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders;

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

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Adapters.AdapterOrders;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Fragements.UpdateOrder;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models.Order;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models.OrderResponse;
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
 * The two listener interfaces are how the list rows and the UpdateOrder fragment call back into
 * this screen: a row edit tap arrives in onEditClick, and a saved change arrives in
 * onRecordUpdate.
 */
public class OrdersListing extends BaseActivity implements AdapterOrders.ItemClickListeners, UpdateOrder.Listeners {
    public static final String TAG = "AccountsListing";
    ImageView ivBack, ivCreateAccount;

    /**
     * The scroll listener overwrites these on each downward scroll, reading them from manager.
     * They are kept as fields but only used inside that one check.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    TinyDB tinyDB;
    RecyclerView rvAccounts;
    LinearLayoutManager manager;
    SearchView svMembers;
    CustomTextView tvCounter;
    RelativeLayout rlProgress;
    AdapterOrders adapterOrders;
    LoginResponse loginResponse;
    /**
     * Holds the orders the adapter shows. A first-page response from search or loadMore replaces
     * it, and loadNextPage appends to it. The swipe handler and onEditClick index into it by
     * adapter position, so it must stay in step with the adapter.
     */
    ArrayList<Order> list;
    ProgressDialog pd;
    /**
     * Both file chooser dialogs set filePath and fileUri when the user picks a file.
     */
    String filePath = "";
    Uri fileUri = null;
    String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private CustomTextView tvNoResultsFound;
    /**
     * Holds the skip value from the last successful list response. The scroll listener turns it
     * into a string for the next page request, so the server's number is sent back unchanged.
     */
    int skip = 0;
    /**
     * Holds the current search text. The SearchView listener sets it, onResume clears it, and the
     * scroll listener sends it with each next-page request.
     */
    String term = "";
    /**
     * Both file chooser click handlers share this one timestamp, so a tap in either dialog blocks
     * a second tap in either for one second.
     */
    public long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_listing);
        getSupportActionBar().hide();
        init();
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        search("", "");

    }

    /**
     * Finds the views, loads the saved login and sets up the search box. loginResponse must be set
     * here, before any request, because every call reads the session id from it.
     */
    private void init() {

        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);

        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);

        Typeface typefaceTelenorMedium = Typeface.createFromAsset(getAssets(), "Telenor.otf");

        list = new ArrayList<>();
        // TinyDB stores the login as a JSON string under "LoginData". Gson turns it back into a
        // LoginResponse, and later requests take the user's API session id from that object.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);

        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);

        // Reaches the search text field by walking the SearchView's children by index: child 0,
        // then its child 2, then that view's child 1, then child 0. The casts fail at runtime if
        // the SearchView's internal layout is ever different.
        LinearLayout ll1 = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout ll2 = (LinearLayout) (((LinearLayout) ll1.getChildAt(2)).getChildAt(1));
        AutoCompleteTextView searchPlate = (AutoCompleteTextView) ll2.getChildAt(0);
        searchPlate.setTextSize(14);
        searchPlate.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchPlate.setTypeface(typefaceTelenorMedium);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search orders...");

        // Submitting a search reloads through loadMore. While typing, a reload happens only when
        // the text becomes empty, so clearing the box brings the full list back without sending a
        // request for every key. Both methods return false, which lets SearchView run its default
        // handling.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                term = s;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                term = s;
                if (term.equals("")) {
                    loadMore(term, "");
                }
                return false;
            }
        });

        ivCreateAccount = findViewById(R.id.ivCreateAccount);

    }

    private void clickListeners() {

        // The back icon just closes the activity.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the soft keyboard before the dialog opens so it does not stay over the
                // dialog.
                hideKeyboard(OrdersListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                dialogCreate(OrdersListing.this);
            }
        });
    }


    /**
     * Gets a page and shows it in the existing adapter, or builds the adapter the first time. It
     * then sets the scroll listener again right after sending the request, without waiting for the
     * reply. A skip of "" is passed unchanged to the request.
     */
    public void search(String searchQuery, String skip) {
        Call<OrderResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetOrders(loginResponse.getUser().getApiSessionId(), searchQuery, skip, "25");
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 is success, -402 is an expired session and any other negative value
                    // is an error with messages. Other values only hide the progress.
                    if (response.body().getStatus() == 1) {
                        OrdersListing.this.skip = response.body().getSkip();
                        list = response.body().getOrders();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " orders");
                        // adapterOrders is null only before the first successful list response. So
                        // the layout manager, the adapter and the admin swipe listener are set up
                        // once here, and later pages only swap the items through setItems.
                        if (adapterOrders == null) {
                            manager = new LinearLayoutManager(OrdersListing.this);
                            adapterOrders = new AdapterOrders(list, OrdersListing.this, response.body().getShowing(), OrdersListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterOrders);

                            // Only users whose isAdmin flag is 1 get the swipe action. Its
                            // hidden-button tap opens the delete confirmation for that row.
                            if (loginResponse.getUser().getIsAdmin() == 1) {
                                rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(OrdersListing.this, rvAccounts, manager) {
                                    @Override
                                    public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                        // Reads list when the tap happens, not when the listener
                                        // was made, so it uses whichever list the last response
                                        // put in place. The order id is sent on as a string.
                                        deleteConfirmationDialog(list.get(position).getId() + "", position);
                                        // Closes the swiped row again so it does not stay open
                                        // behind the dialog.
                                        swipeHolder.reset();
                                    }

                                    @Override
                                    public void onItemClick(int position) {

                                    }
                                });
                            }
                        } else {
                            adapterOrders.setItems(list, response.body().getShowing());
                            adapterOrders.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(OrdersListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), OrdersListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(OrdersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
                // Runs after every response, including server errors. In those cases list is
                // unchanged, so the no-results label keeps showing whatever the previous data
                // gave.
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(OrdersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // Each call swaps in a fresh scroll listener through addPagingListener, which removes the
        // old one first.
        addPagingListener();
    }

    /**
     * Reloads the list for a search term. Unlike search, it always builds a new adapter and layout
     * manager.
     */
    public void loadMore(String searchQuery, String skip) {

        Call<OrderResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetOrders(loginResponse.getUser().getApiSessionId(), searchQuery, skip, "25");
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        OrdersListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " orders");
                        list = response.body().getOrders();
                        // A new layout manager goes with each new adapter, so the search results
                        // start from their first item and the scroll listener reads counts from
                        // the new manager.
                        manager = new LinearLayoutManager(OrdersListing.this);
                        adapterOrders = new AdapterOrders(list, OrdersListing.this, response.body().getShowing(), OrdersListing.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterOrders);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(OrdersListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), OrdersListing.this);
                    }
                } else {
                    Toast.makeText(OrdersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(OrdersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        // The paging listener is set again here too, so next pages after a search use the term
        // this request sent.
        addPagingListener();
    }

    /**
     * Starts as true so the first scroll to the bottom can ask for a page.
     */
    boolean loading = true;
    RecyclerView.OnScrollListener scrollListener;

    /**
     * Gets the page at the given skip and appends it to list. Unlike the other two loaders, it
     * sets loading back to true at the top of onResponse and in onFailure, so every kind of answer
     * allows the next scroll to try again.
     */
    public void loadNextPage(String searchQuery, String skip) {

        Call<OrderResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetOrders(loginResponse.getUser().getApiSessionId(), searchQuery, skip, "25");
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        OrdersListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " orders");
                        // Hides the footer spinner that the scroll listener showed before sending
                        // this request.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        // Adds the new orders to the existing list and hands the same list to
                        // setItems with the server's "showing" count. If there is no adapter yet,
                        // the page is shown as a first page, and the admin swipe listener is not
                        // added.
                        if (adapterOrders != null) {
                            list.addAll(response.body().getOrders());
                            adapterOrders.setItems(list, response.body().getShowing());
                            adapterOrders.notifyDataSetChanged();
                        } else {
                            list = response.body().getOrders();
                            manager = new LinearLayoutManager(OrdersListing.this);
                            adapterOrders = new AdapterOrders(list, OrdersListing.this, response.body().getShowing(), OrdersListing.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterOrders);
                        }
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(OrdersListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), OrdersListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(OrdersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
                if (list.size() < 1) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(OrdersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * RecyclerView keeps every scroll listener added to it. Removing the stored one first means
     * repeated calls from search and loadMore leave only one listener, so one scroll cannot send
     * more than one page request.
     */
    private void addPagingListener() {
        rvAccounts.removeOnScrollListener(scrollListener);
        rvAccounts.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward and sideways
                // scrolls are ignored.
                if (dy > 0) //check for scroll down
                {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end", "last element ");
                        // Fires when the last item is on screen. For example, with 10 visible rows
                        // starting at position 15 and 25 items in total, 10 + 15 = 25 >= 25, so a
                        // page is requested. The check reads manager at scroll time, so it sees
                        // the manager that search or loadMore set last.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // loading lets only one page request run at a time. It is cleared here
                            // and set again when loadNextPage gets any response or fails, so a
                            // later scroll can ask for the page again.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(OrdersListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // Sends the current term and the last stored skip, so the next page
                            // matches the search now in the box.
                            loadNextPage(term, "" + skip);
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs a view attached to the window, because the keyboard is closed by that view's window
     * token.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Clears the stored term and reloads the first page. deleteItem and updateBadwords call this
     * directly after a success to refresh the list, not only Android's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        term = "";
        search("", "");
    }


    /**
     * The dialog cannot be cancelled by tapping outside it, so only No or a server answer to Yes
     * closes it. Yes does not close it; deleteItem does that once the server replies.
     */
    public void deleteConfirmationDialog(String id, int position) {
        final Dialog dialog = new Dialog(OrdersListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false); //Optional
        dialog.setContentView(R.layout.dialog_confirm_delete_orders);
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
                deleteItem(id, dialog, position);
            }
        });
        dialog.show();
    }

    /**
     * Sends the delete request with a progress dialog up. On status 1 it closes both dialogs,
     * reloads through onResume and shows the first server message. On an HTTP error or a
     * connection failure only the progress dialog closes, so the confirmation stays open for
     * another Yes or for No.
     */
    public void deleteItem(String id, Dialog dialog, int position) {


        ProgressDialog pd = createProgressDialog(OrdersListing.this, "Deleting...");

        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitRemoveOrders(loginResponse.getUser().getApiSessionId(), id);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {

                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        dialog.dismiss();
                        onResume();
                        Toast.makeText(OrdersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(OrdersListing.this, tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), OrdersListing.this);
                        pd.dismiss();
                    } else {
                        dialog.dismiss();
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(OrdersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(OrdersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }


    /**
     * Builds a dialog with a text field and a file picker. The picker allows a single file and
     * lists only txt, xlsx and csv files. The chosen path is stored in filePath and fileUri, and
     * the file name is shown on the picker label.
     */
    private void dialogCreate(OrdersListing mContext) {
        ArrayList<String> arrayList = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_bad_word);
        dialog.setCancelable(false);
        CustomTextView tvCreate;
        CustomEditText etNumbers;
        CustomTextView tvCancel;
        CustomTextView tvSelectFile;
        CustomTextView tvHeading;
        tvHeading = dialog.findViewById(R.id.tvHeading);
        etNumbers = dialog.findViewById(R.id.etNumbers);
        tvCreate = dialog.findViewById(R.id.tvCreate);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        tvSelectFile = dialog.findViewById(R.id.tvSelectFile);

        arrayList.add("txt");
        arrayList.add("xlsx");
        arrayList.add("csv");

        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(OrdersListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(arrayList)
                .build();
        // define a listener
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", fileUri + "");
                String filename = "";
                filename = new File(path).getName();
                tvSelectFile.setText(filename + "");
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // From Android 6.0 (API 23) storage access is granted at run time, so the picker
                // opens through permissionAccess. On older versions it opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }
        });

        tvCreate.setOnClickListener(view -> {

            // The empty check does not trim, so text made only of spaces passes, unlike the
            // trimmed check in dialogEdit.
            if (etNumbers.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please Enter Bad Word", Toast.LENGTH_SHORT).show();
            } else {
                String numbers = etNumbers.getText().toString();
                pd = createProgressDialog(mContext, "Creating new Bad Word...");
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

    ////////////////////////////////////////////////Upload feature
    private void permissionAccess(StorageChooser chooser) {
        // Asks for one permission per tap, read before write. The picker opens only on a tap when
        // both are already granted.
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
     * Compares the current grant state with PERMISSION_GRANTED, so the result is true only when
     * the permission is granted.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(OrdersListing.this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the permission again before asking. Each request uses PERMISSION_REQUEST_CODE, 1, as
     * its request code.
     */
    private void requestPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(OrdersListing.this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(OrdersListing.this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * Returns false for null or empty input, because TextUtils.isEmpty accepts null. Otherwise it
     * returns whether the whole text matches Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onEditClick(int position) {
        // Passes the order at the tapped position and this activity as the listener, so a saved
        // update comes back through onRecordUpdate.
        UpdateOrder.display(getSupportFragmentManager(), list.get(position),   this);
    }

    /**
     * Same dialog and file picker as dialogCreate, filled in with the item's word. Saving checks
     * the trimmed text for emptiness but sends the untrimmed text, together with the item's id as
     * a string, to updateBadwords.
     */
    private void dialogEdit(OrdersListing mContext, Badword item) {
        ArrayList<String> arrayList = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_bad_word);
        dialog.setCancelable(false);
        CustomTextView tvCreate;
        CustomEditText etNumbers;
        CustomTextView tvCancel;
        CustomTextView tvSelectFile;
        CustomTextView tvHeading;
        tvHeading = dialog.findViewById(R.id.tvHeading);
        etNumbers = dialog.findViewById(R.id.etNumbers);
        tvCreate = dialog.findViewById(R.id.tvCreate);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        tvSelectFile = dialog.findViewById(R.id.tvSelectFile);

        arrayList.add("txt");
        arrayList.add("xlsx");
        arrayList.add("csv");

        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(OrdersListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(arrayList)
                .build();
        // define a listener
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", fileUri + "");
                String filename = "";
                filename = new File(path).getName();
                tvSelectFile.setText(filename + "");
            }
        });

        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess(chooser);
                } else {
                    chooser.show();
                }

            }
        });
        etNumbers.setText(item.getWord().toString());

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etNumbers.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter at least one bad word!", Toast.LENGTH_SHORT).show();
                } else {
                    String word = etNumbers.getText().toString();
                    pd = createProgressDialog(mContext, "Creating new bad word...");
                    updateBadwords(word, pd, dialog, item.getId() + "");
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

    public void updateBadwords(String word, ProgressDialog pd, Dialog dialog, String id) {
        // Each value is sent as its own multipart/form-data part carrying the plain string: the
        // session id, the word and the record id.
        RequestBody requestId = RequestBody.create(MediaType.parse("multipart/form-data"), id);
        RequestBody requestBadword = RequestBody.create(MediaType.parse("multipart/form-data"), word);
        RequestBody requestApiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());

        Call<LoginResponse> call = RetrofitClass.getInstance()
                .getWebRequestsInstance().hitEditBadWords(requestApiSessionId, requestBadword, requestId);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 shows the first server message, reloads through onResume and closes
                    // both dialogs. A negative status, including -402, goes to errorsDialog and
                    // leaves the edit dialog open for another try.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(OrdersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        pd.dismiss();
                        dialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), OrdersListing.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(OrdersListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(OrdersListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onRecordUpdate() {
        search("", "");
    }
}
