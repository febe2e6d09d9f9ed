/*
 * Shows the signed-in user's special numbers in a searchable list that loads more rows as the user
 * scrolls, and lets the user add a number or swipe a row to delete it. onCreate builds the views
 * and calls search once. search, loadMore and loadNextPage each send the same listing request with
 * the stored session id, a term, a skip offset and a page size of 25, then write the server's
 * skip, the counter text and the rows into shared fields. The scroll listener, added once by
 * addPagingListener, uses the loading flag and the stored skip to chain loadNextPage calls. Each
 * successful add or delete runs search again to reload the first page.
 */
package co.drameren.lifetimesms.Activities.Extras;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Extras.Adapters.AdapterSpecialNumbersForUser;
import co.drameren.lifetimesms.Activities.Extras.Models.Number;
import co.drameren.lifetimesms.Activities.Extras.Models.SpecialNumbersResponse;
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

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most state lives in fields shared by the three listing callbacks and the scroll listener, so a
 * response handler changes what the next scroll request sends.
 */
public class SpecialNumbersListingForUser extends BaseActivity {

    public static final String TAG = "SpecialNumbersListing";
    private static final int PERMISSION_REQUEST_CODE = 1;
    String filePath = "";
    ImageView ivBack;
    RecyclerView rvAccounts;
    AdapterSpecialNumbersForUser adapterTemplates;
    LinearLayoutManager manager;
    RelativeLayout rlProgress;
    Uri fileUri = null;
    ImageView ivCreateAccount;
    /**
     * Rows bound to the adapter. search and loadMore replace it with the new page and loadNextPage
     * appends to it. The swipe handler reads it at click time to find the id at a position.
     */
    ArrayList<Number> list;
    String readStoragePermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Offset the server returned with the latest successful page, which the scroll listener sends
     * back. It starts at 0, but the first search sends an empty string rather than this value.
     */
    int skip = 0;
    SearchView svMembers;
    CustomTextView tvCounter;
    /**
     * Current query text. The SearchView listener updates it on every keystroke, and the scroll
     * listener reuses it so later pages keep the same filter.
     */
    String term = "";
    public long mLastClickTime = 0;
    /**
     * Progress dialog for the add request. dialogCreate assigns it inside a click lambda and
     * passes it on to createTemplate.
     */
    ProgressDialog pd;
    /**
     * Scroll metrics recomputed on each downward scroll to decide whether the last row is on
     * screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Session data parsed in init from the JSON stored under the LoginData key. Every request in
     * this class reads its API session id, so init must run before any call.
     */
    LoginResponse loginResponse;
    /**
     * Starts true so the first scroll to the bottom can request a page. search and loadMore never
     * change it; only the scroll listener and loadNextPage do.
     */
    boolean loading = true;
    TinyDB tinyDB;
    private CustomTextView tvNoResultsFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_numbers_for_user);
        getSupportActionBar().hide();
        init();
        // The full-screen progress view stays up until search's callback hides it. That callback
        // hides it on every path, including HTTP errors and network failure.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        search("", "");
    }


    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);


        tvCounter = findViewById(R.id.tvCounter);
        // Reaches the SearchView's inner text field by walking its child views at fixed positions
        // so it can be styled. The casts depend on the SearchView's internal hierarchy matching
        // these positions.
        LinearLayout searchLayout = ((LinearLayout) ((LinearLayout) ((LinearLayout) svMembers
                .getChildAt(0)).getChildAt(2)).getChildAt(1));

        AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchLayout.getChildAt(0);
        searchEditText.setTextSize(14);
        searchEditText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchEditText.setTypeface(myTypeface);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search special numbers...");
        // Submitting reloads the list from the start with the query. Clearing the text reloads the
        // unfiltered list. Any other change only updates term, so pages fetched by scrolling
        // already use the typed text before it is submitted.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                term = newText;
                if (term.equals("")) {
                    loadMore(term, "");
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
                // The keyboard is hidden first so it does not cover the add dialog.
                hideKeyboard(SpecialNumbersListingForUser.this, getWindow().getDecorView().findViewById(android.R.id.content));
                dialogCreate(SpecialNumbersListingForUser.this);
            }
        });
    }

    /**
     * Fetches a page and binds it. The first call creates the layout manager, the adapter and the
     * swipe touch listener. Later calls, such as reloads after an add or delete, keep the adapter
     * and only swap its items, so the swipe listener is attached once. The parameters term and
     * skip shadow the fields of the same name.
     */
    public void search(String term, String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSpecialNumbers(
                loginResponse.getUser().getApiSessionId(),
                term,
                skip,
                "25"
        ).enqueue(new Callback<SpecialNumbersResponse>() {
            @Override
            public void onResponse(Call<SpecialNumbersResponse> call, Response<SpecialNumbersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // Keeps the server's offset so the next scroll-triggered page starts after
                        // these rows.
                        SpecialNumbersListingForUser.this.skip = response.body().getSkip();
                        // The whole list is replaced. The swipe handler reads the field when a row
                        // is clicked, so it sees whichever rows are current.
                        list = response.body().getNumbers();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " numbers");

                        if (adapterTemplates == null) {
                            manager = new LinearLayoutManager(SpecialNumbersListingForUser.this);
                            adapterTemplates = new AdapterSpecialNumbersForUser(
                                    list,
                                    SpecialNumbersListingForUser.this,
                                    response.body().getShowing()
                            );
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTemplates);

                            // The touch listener captures the manager created here. Swiped rows
                            // expose a hidden control handled below.
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(SpecialNumbersListingForUser.this, rvAccounts, manager) {
                                @Override
                                public void onItemClick(int position) {

                                }

                                @Override
                                public void onItemHiddenClick(SwipeHolder mSwipeHolder, int mPosition) {
                                    // Clicking the revealed control asks to confirm deleting the
                                    // row at that position, using the id from list, then resets
                                    // the row's swipe.
                                    deleteConfirmationDialog(list.get(mPosition).getId() + "", mPosition);
                                    mSwipeHolder.reset();
                                }
                            });
                        } else {
                            adapterTemplates.setItems(list, response.body().getShowing());
                            adapterTemplates.notifyDataSetChanged();
                        }
                        // The empty-state text shows only when the page has no rows.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(SpecialNumbersListingForUser.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SpecialNumbersListingForUser.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(SpecialNumbersListingForUser.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<SpecialNumbersResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SpecialNumbersListingForUser.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });

        // Runs after every search, but addPagingListener attaches the scroll listener only on its
        // first call.
        addPagingListener();
    }

    /**
     * Sends the same request as search. The SearchView uses it to restart from an empty offset
     * with a new term. Unlike search, it always builds a new layout manager and adapter, so the
     * list returns to the top. It adds no swipe listener and never touches rlProgress.
     */
    public void loadMore(String term, String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSpecialNumbers(
                loginResponse.getUser().getApiSessionId(),
                term,
                skip,
                "25"
        ).enqueue(new Callback<SpecialNumbersResponse>() {
            @Override
            public void onResponse(Call<SpecialNumbersResponse> call, Response<SpecialNumbersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SpecialNumbersListingForUser.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " numbers");
                        list = response.body().getNumbers();
                        // The scroll listener reads the manager field each time it fires, so from
                        // now on it measures this new manager.
                        manager = new LinearLayoutManager(SpecialNumbersListingForUser.this);
                        adapterTemplates = new AdapterSpecialNumbersForUser(
                                list,
                                SpecialNumbersListingForUser.this,
                                response.body().getShowing()
                        );
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterTemplates);
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(SpecialNumbersListingForUser.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SpecialNumbersListingForUser.this);
                    }
                } else {
                    Toast.makeText(SpecialNumbersListingForUser.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<SpecialNumbersResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SpecialNumbersListingForUser.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });

        addPagingListener();

    }

    /**
     * Fetches the rows after the given offset and appends them. loading is set true at the start
     * of every response and in onFailure, so scrolling can trigger again whatever the result.
     * loadMoreProgress, shown by the scroll listener, is hidden on every path.
     */
    public void loadNextPage(String term, String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSpecialNumbers(
                loginResponse.getUser().getApiSessionId(),
                term,
                skip,
                "25"
        ).enqueue(new Callback<SpecialNumbersResponse>() {
            @Override
            public void onResponse(Call<SpecialNumbersResponse> call, Response<SpecialNumbersResponse> response) {
                loading = true;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SpecialNumbersListingForUser.this.skip = response.body().getSkip();

                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " numbers");
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        if (adapterTemplates != null) {
                            // Appends the new rows, then hands the whole list back with the
                            // server's new showing count. For example, a first page of 25 rows
                            // followed by a next page of 25 leaves 50 rows in list.
                            list.addAll(response.body().getNumbers());
                            adapterTemplates.setItems(list, response.body().getShowing());
                            adapterTemplates.notifyDataSetChanged();
                        }
                        else{
                            // Without an adapter, this page becomes the list and a fresh manager
                            // and adapter are bound. No swipe listener is added here.
                            list = response.body().getNumbers();
                            manager = new LinearLayoutManager(SpecialNumbersListingForUser.this);
                            adapterTemplates = new AdapterSpecialNumbersForUser(
                                    list,
                                    SpecialNumbersListingForUser.this,
                                    response.body().getShowing()
                            );
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTemplates);

                        }
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(SpecialNumbersListingForUser.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), SpecialNumbersListingForUser.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(SpecialNumbersListingForUser.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<SpecialNumbersResponse> call, Throwable t) {
                t.printStackTrace();
                loading = true;
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(SpecialNumbersListingForUser.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });


    }

    private boolean scrollListenerAdded = false;

    /**
     * The flag makes repeated calls from search and loadMore attach only one scroll listener.
     * Several listeners would each start a page request for the same scroll.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging. Upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) { //check for scroll down
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        // The last row is on screen when the first visible position plus the
                        // visible count reaches the item count. For example, with 25 rows, the
                        // first visible at 17 and 8 on screen, 17 + 8 = 25 >= 25, so the next page
                        // is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // The flag is cleared so further scroll events cannot queue a second
                            // page request. It is set back to true in loadNextPage when that
                            // request completes.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(SpecialNumbersListingForUser.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // skip is the offset the server returned with the last page that
                            // search or loadNextPage stored. It is sent back as a string to fetch the
                            // rows after it.
                            loadNextPage(term, skip + "");
                        }
                    }
                }
            }
        });

    }

    /**
     * Uses the given view's window token to close the soft keyboard. The view must be attached to
     * a window for the token to be present.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * The dialog cannot be cancelled, so the user must press yes or no. Yes hands the dialog to
     * deleteItem, which dismisses it only once the server returns a body. After an HTTP error or a
     * network failure, it stays open.
     */
    public void deleteConfirmationDialog(String id, int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_special_number);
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
                deleteItem(id, dialog, position);
            }
        });
        dialog.show();
    }

    /**
     * Sends the removal request with the session id and the row id. On status 1 it reloads the
     * first page through search and shows the first string of the response's message list.
     */
    public void deleteItem(String id, Dialog dialog, int position) {
        // This local progress dialog shadows the pd field and is dismissed on every outcome.
        ProgressDialog pd = createProgressDialog(this, "Deleting...");

        RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveSpecialNumber(
                loginResponse.getUser().getApiSessionId(),
                id
        ).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {

                        search("", "");
                        pd.dismiss();
                        dialog.dismiss();
                        Toast.makeText(SpecialNumbersListingForUser.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(SpecialNumbersListingForUser.this, tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), SpecialNumbersListingForUser.this);
                        pd.dismiss();
                    } else {
                        dialog.dismiss();
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(SpecialNumbersListingForUser.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SpecialNumbersListingForUser.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    /**
     * The dialog cannot be cancelled. Empty input shows a toast and keeps the dialog open.
     * Otherwise a progress dialog is stored in pd and the text goes to createTemplate. The entry
     * dialog closes only on status 1 or -402; after other outcomes it stays open with the typed
     * text.
     */
    private void dialogCreate(SpecialNumbersListingForUser activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_create_special_number);
        dialog.setCancelable(false);
        CustomTextView tvCreate, tvCancel;
        tvCreate = dialog.findViewById(R.id.tvCreate);
        tvCancel = dialog.findViewById(R.id.tvCancel);

        CustomEditText etTitle = dialog.findViewById(R.id.etTitle);
        tvCreate.setOnClickListener(view -> {
            // Only emptiness is checked here. Any non-empty text is sent as typed.
            if (etTitle.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Please Enter number.", Toast.LENGTH_SHORT).show();
            } else {
                pd = createProgressDialog(activity, "Adding special number...");

                createTemplate(
                        etTitle.getText().toString(),
                        pd,
                        dialog
                );

            }
        });

        tvCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });


        dialog.show();
    }

    /**
     * True only for non-empty text that fully matches the platform's email address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the typed number as title. The progress dialog passed in is dismissed on every path.
     */
    public void createTemplate(
            String title,
            ProgressDialog pd,
            Dialog dialog
    ) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitAddSpecialNumbeForUser(
                loginResponse.getUser().getApiSessionId(),
                title

        ).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(SpecialNumbersListingForUser.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
                        search("", "");
                        pd.dismiss();
                        dialog.dismiss();
                        // After a successful add, the list reloads and the inherited
                        // UpdateLoginData is called with the session id and tinyDB.
                        UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(SpecialNumbersListingForUser.this, tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SpecialNumbersListingForUser.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(SpecialNumbersListingForUser.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(SpecialNumbersListingForUser.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

}
