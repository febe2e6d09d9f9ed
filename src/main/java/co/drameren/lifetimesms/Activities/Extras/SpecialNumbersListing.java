/*
 * Shows the logged-in user's special numbers as a searchable, paged list, and lets the user delete
 * an entry by swiping to its hidden action and confirming. search() loads the first page and
 * builds or refreshes the adapter, loadMore() replaces the list with a fresh adapter for a
 * submitted or cleared query, and loadNextPage() appends the following page. All three store the
 * server's skip offset and re-enable the loading flag that the single scroll listener checks
 * before asking for more. onResume() reruns the unfiltered first-page search, and deleteItem() and
 * createTemplate() call it to reload after a change.
 */
package co.drameren.lifetimesms.Activities.Extras;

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

import co.drameren.lifetimesms.Activities.Extras.Adapters.AdapterSpecialNumbers;
import co.drameren.lifetimesms.Activities.Extras.Fragments.CreateSpecialNumberForAdminDialog;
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

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the paging state shared by the three loaders and the scroll listener: list, skip, term and
 * loading are written in Retrofit callbacks and read in onScrolled. Retrofit delivers these
 * callbacks on the Android main thread, so they do not race with scroll events.
 */
public class SpecialNumbersListing extends BaseActivity {
    public static final String TAG = "SpecialNumbersListing";
    /**
     * Request code sent with each storage permission request made by requestPermission().
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    AdapterSpecialNumbers adapterTemplates;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    ImageView ivBack;
    ImageView ivCreateAccount;
    LoginResponse loginResponse;
    LinearLayoutManager manager;
    RecyclerView rvAccounts;
    RelativeLayout rlProgress;
    TinyDB tinyDB;
    ProgressDialog pd;
    SearchView svMembers;
    CustomTextView tvCounter;
    private CustomTextView tvNoResultsFound;
    String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set together with fileUri by the storage chooser's select callback in dialogCreate().
     */
    String filePath = "";
    Uri fileUri = null;

    /**
     * Backing data of the adapter: search() and loadMore() replace it with the response's list,
     * and loadNextPage() appends to it. The swipe delete action looks up ids in it by adapter
     * position, so its order must match what the adapter shows.
     */
    ArrayList<Number> list;
    /**
     * Offset for the next page as returned by the server; the scroll listener sends it as a
     * string.
     */
    int skip = 0;
    /**
     * Recomputed from the layout manager on each downward scroll to detect the end of the list.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Current search text; loadNextPage() requests further pages for this term, so paging stays
     * within the active search.
     */
    String term = "";
    /**
     * True when a next-page request may be sent; the scroll listener clears it before sending one,
     * so repeated scroll events cannot start duplicate requests.
     */
    boolean loading = true;
    /**
     * search() and loadMore() both call addPagingListener() every time, and this flag keeps the
     * RecyclerView to a single scroll listener.
     */
    private boolean scrollListenerAdded = false;
    /**
     * Time of the last accepted tap on the file selector, in elapsedRealtime milliseconds.
     */
    public long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_numbers);
        // Requires the activity theme to supply a support action bar, because
        // getSupportActionBar() returns null otherwise.
        getSupportActionBar().hide();
        // init() must run before clickListeners() and search(): it finds ivCreateAccount and
        // parses loginResponse, which every request reads its session id from. The Android
        // lifecycle calls onResume() right after this, and onResume() calls search("", "") again,
        // so two first-page requests go out at startup.
        init();
        // The full-screen progress view stays up until a search() callback hides it in every
        // branch.
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        search("", "");
    }


    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        tvNoResultsFound = findViewById(R.id.tvNoResultsFound);

        // Loaded from assets and applied below only to the SearchView's text field.
        Typeface telenorTypeFace = Typeface.createFromAsset(getAssets(), "Telenor.otf");

        list = new ArrayList<>();

        // Precondition: a login must already have saved this JSON under "LoginData". Gson returns
        // null for a null string, and every request below dereferences loginResponse.getUser().
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);

        // Walks the appcompat SearchView's internal children by index (0, then 2, then 1, then 0)
        // to reach its AutoCompleteTextView. This depends on that library's layout: if the layout
        // changes, the casts or lookups fail.
        LinearLayout ll = (LinearLayout) svMembers.getChildAt(0);
        LinearLayout llda = (LinearLayout) ll.getChildAt(2);
        LinearLayout lllo = (LinearLayout) llda.getChildAt(1);
        AutoCompleteTextView etSearch = (AutoCompleteTextView) lllo.getChildAt(0);
        etSearch.setTextSize(14);// set text size to mysearchview search  field
        etSearch.setTextColor(getResources().getColor(R.color.colorPrimaryDark)); // set text color
        etSearch.setTypeface(telenorTypeFace); // set text typeface

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0); // hide keyboard at start.

        svMembers.setQueryHint("Search special numbers...");
        // Submitting runs loadMore() from the first page with the typed term. Text changes reload
        // only when the field becomes empty, so typing sends no request per keystroke, and
        // clearing the field brings back the full list. Returning false keeps SearchView's default
        // handling, such as closing the keyboard on submit.
        svMembers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                term = query;
                Log.e("term", "" + term);
                Log.e("click", "clicked");
                loadMore(term, "");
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
                // Hides the keyboard first so it does not stay over the dialog fragment.
                hideKeyboard(SpecialNumbersListing.this, getWindow().getDecorView().findViewById(android.R.id.content));

                CreateSpecialNumberForAdminDialog.display(getSupportFragmentManager());


            }
        });
    }

    /**
     * Loads the first page for term; callers pass "" for skip. The adapter, layout manager and
     * swipe listener are created only when no adapter exists yet. Later calls keep the same
     * adapter and swap its items, so the swipe listener is attached once.
     */
    public void search(String term, String skip) {
        // Qualified because the parameter shadows the field. The field must be updated so that
        // later pages use this term.
        SpecialNumbersListing.this.term = term;

        // "25" is the page size for this call, loadMore() and loadNextPage().
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSpecialNumbers(loginResponse.getUser().getApiSessionId(),
                term, skip, "25").enqueue(new Callback<SpecialNumbersResponse>() {
            @Override
            public void onResponse(Call<SpecialNumbersResponse> call, Response<SpecialNumbersResponse> response) {
                if (response.isSuccessful()) {
                    // Status codes: 1 is success; -402 opens the session-expired dialog; other
                    // negative values show the server's messages; any other value just hides the
                    // progress. A successful HTTP response is assumed to carry a body.
                    if (response.body().getStatus() == 1) {
                        // The server returns the offset for the next page. loadNextPage() sends it
                        // back when the user scrolls to the end.
                        SpecialNumbersListing.this.skip = response.body().getSkip();
                        loading = true;
                        list = response.body().getNumbers();
                        // For example, a showing of 25 and a total of 130 gives "Showing 25 of 130
                        // numbers".
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " numbers");
                        if (adapterTemplates == null) {
                            manager = new LinearLayoutManager(SpecialNumbersListing.this);
                            // The adapter also receives the server's showing count alongside the
                            // list.
                            adapterTemplates = new AdapterSpecialNumbers(list, SpecialNumbersListing.this, response.body().getShowing());
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTemplates);


                            // Tapping a row does nothing. Tapping the swiped-open hidden action
                            // asks to delete that row's number and then closes the swipe. The
                            // listener reads the list field at tap time, so it uses the current
                            // list even after loadMore() or loadNextPage() have replaced or
                            // extended it.
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(SpecialNumbersListing.this, rvAccounts, manager) {
                                @Override
                                public void onItemClick(int position) {


                                }

                                @Override
                                public void onItemHiddenClick(SwipeHolder swipeHolder, int position) {
                                    deleteConfirmationDialog("" + list.get(position).getId(), position);
                                    swipeHolder.reset();
                                }
                            });


                        } else {
                            // Reuses the existing adapter so the RecyclerView keeps its adapter
                            // and listeners; notifyDataSetChanged() redraws all rows.
                            adapterTemplates.setItems(list, response.body().getShowing());
                            adapterTemplates.notifyDataSetChanged();
                        }

                        // Shows the empty-state text when the server returned no numbers.
                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(SpecialNumbersListing.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SpecialNumbersListing.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(SpecialNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SpecialNumbersResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SpecialNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });

        // Runs right after enqueueing, before any response arrives. The listener reads manager,
        // which a response creates, and a list with no items gives nothing to scroll.
        addPagingListener();

    }


    /**
     * Reloads the first page for a submitted or cleared search. Unlike search(), it always builds
     * a new adapter and layout manager, so the list jumps back to the top. It leaves the
     * full-screen progress view alone, and the swipe listener already on rvAccounts stays
     * attached. The caller sets the term field before calling.
     */
    public void loadMore(String term, String skip) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSpecialNumbers(loginResponse.getUser().getApiSessionId(),
                term, skip, "25").enqueue(new Callback<SpecialNumbersResponse>() {
            @Override
            public void onResponse(Call<SpecialNumbersResponse> call, Response<SpecialNumbersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // Resets paging state the same way as search(), so scrolling continues
                        // from this new first page.
                        SpecialNumbersListing.this.skip = response.body().getSkip();
                        loading = true;
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " numbers");
                        list = response.body().getNumbers();
                        manager = new LinearLayoutManager(SpecialNumbersListing.this);
                        adapterTemplates = new AdapterSpecialNumbers(list, SpecialNumbersListing.this, response.body().getShowing());
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterTemplates);


                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }

                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(SpecialNumbersListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SpecialNumbersListing.this);
                    }

                } else {
                    Toast.makeText(SpecialNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SpecialNumbersResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SpecialNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });

        addPagingListener();

    }

    /**
     * Requested only by the scroll listener, with the stored term and skip. It appends results to
     * list instead of replacing them.
     */
    public void loadNextPage(String term, String skip) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitGetSpecialNumbers(loginResponse.getUser().getApiSessionId(),
                term, skip, "25").enqueue(new Callback<SpecialNumbersResponse>() {
            @Override
            public void onResponse(Call<SpecialNumbersResponse> call, Response<SpecialNumbersResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        SpecialNumbersListing.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " numbers");
                        // Hides the footer spinner that the scroll listener showed; every branch
                        // below does the same.
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        if (adapterTemplates != null) {
                            // Appends to the same list object held by the adapter, then passes it
                            // back with the new showing count and redraws.
                            list.addAll(response.body().getNumbers());
                            adapterTemplates.setItems(list, response.body().getShowing());
                            adapterTemplates.notifyDataSetChanged();
                        } else {
                            // Fallback for the case where no adapter exists yet: builds one from
                            // this page alone.
                            list = response.body().getNumbers();
                            manager = new LinearLayoutManager(SpecialNumbersListing.this);
                            adapterTemplates = new AdapterSpecialNumbers(list, SpecialNumbersListing.this, response.body().getShowing());
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterTemplates);
                        }

                        if (list.size() < 1) {
                            tvNoResultsFound.setVisibility(View.VISIBLE);
                        } else {
                            tvNoResultsFound.setVisibility(View.GONE);
                        }
                        // Paging is allowed again only after a successful page. On error or
                        // failure loading stays false until the next first-page load, and until
                        // then scrolling sends no further page requests.
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(SpecialNumbersListing.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), SpecialNumbersListing.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    Toast.makeText(SpecialNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SpecialNumbersResponse> call, Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                Toast.makeText(SpecialNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });


    }


    /**
     * Adds, once, a scroll listener that requests the next page once the last item comes into view
     * while scrolling down.
     */
    private void addPagingListener() {
        // Guard that keeps this method idempotent across repeated calls from search() and
        // loadMore().
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger a page request.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        Log.e("end", "last element ");
                        // Fires when the last item is in view. For example, 10 visible children, a
                        // first visible position of 15 and 25 items give 25 >= 25, so a request
                        // goes out; with the first visible position at 14 the sum is 24 and
                        // nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // Cleared before the request so that scroll events arriving while it
                            // is in flight are ignored; the loaders set it back to true on
                            // success.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(SpecialNumbersListing.this, getWindow().getDecorView().findViewById(android.R.id.content));
                            // skip is sent as a decimal string, and "" + skip turns 25 into "25".
                            loadNextPage(term, "" + skip);
                            // do pagination.. i.e. fetch new data
                        }
                    }

                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the given view's window token; a view in the focused window is
     * needed for this to take effect.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads the unfiltered first page each time the activity returns to the foreground. It also
     * resets the stored term to "", so later pages are for the full list.
     */
    @Override
    public void onResume() {
        search("", "");
        super.onResume();
    }


    /**
     * Non-cancelable dialog: No only dismisses it, and Yes starts deleteItem(). The dialog stays
     * open until the delete response arrives, and deleteItem() closes it.
     */
    public void deleteConfirmationDialog(String id, int position) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_special_number);
        CustomButton btnDelete = dialog.findViewById(R.id.btnYes);
        CustomButton btnCancel = dialog.findViewById(R.id.btnNo);

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        btnDelete.setOnClickListener(v -> {
            deleteItem(id, dialog, position);
        });

        dialog.show();


    }

    /**
     * Deletes the number by id with a progress dialog showing. On status 1 it closes both dialogs,
     * reloads the list through onResume() and shows the server's first message. On an HTTP error
     * or connection failure only the progress closes, and the confirmation stays open so the user
     * can retry or cancel.
     */
    public void deleteItem(String id, Dialog dialog, int position) {

        ProgressDialog progress = createProgressDialog(this, "Deleting...");

        RetrofitClass.getInstance().getWebRequestsInstance().hitRemoveSpecialNumber(loginResponse.getUser().getApiSessionId(),
                id).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        progress.dismiss();
                        dialog.dismiss();
                        onResume();
                        // getMessage() returns a list; only its first entry is shown here.
                        Toast.makeText(SpecialNumbersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();

                    } else if (response.body().getStatus() == -402) {
                        dialog.dismiss();
                        sessionExpiredDialogBox(SpecialNumbersListing.this, tinyDB);
                        progress.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        dialog.dismiss();
                        errorsDialog(response.body().getMessage(), SpecialNumbersListing.this);
                        progress.dismiss();
                    } else {
                        dialog.dismiss();
                        progress.dismiss();
                    }

                } else {
                    Toast.makeText(SpecialNumbersListing.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SpecialNumbersListing.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog for creating a template, with title and message fields and a
     * file selector. Create requires both fields to be non-empty, then shows a progress dialog and
     * calls createTemplate(), which closes this dialog on success.
     */
    private void dialogCreate(SpecialNumbersListing mContext) {

        ArrayList<String> fileExtensions = new ArrayList<>();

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

        fileExtensions.add("txt");
        fileExtensions.add("xlsx");
        fileExtensions.add("csv");

        // The file chooser is limited to files with the txt, xlsx or csv extensions, allows a
        // custom path and returns a single selection.
        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(SpecialNumbersListing.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(fileExtensions)
                .build();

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
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();


                // Runtime permission checks apply from API 23 (M); older versions grant storage
                // permissions at install, so the chooser opens directly.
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
                    return;
                }
                if (etMessage.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Message", Toast.LENGTH_SHORT).show();
                    return;
                }
                String title = etTitle.getText().toString();
                String msg = etMessage.getText().toString();
                pd = createProgressDialog(mContext, "Creating new template...");
                createTemplate(title, msg, pd, dialog);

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
     * Requests only the first missing permission (read before write) and returns without opening
     * the chooser, so the user taps again after granting. With both permissions missing, the
     * chooser opens on the third tap, after two grants.
     */
    private void permissionAccess(StorageChooser chooser) {
        if (!checkPermission(readPermission)) {
            Log.e("TAG", "" + readPermission);
            requestPermission(readPermission);

        } else if (!checkPermission(writePermission)) {
            Log.e("TAG", "" + writePermission);
            requestPermission(writePermission);

        } else {
            // Show the Dialog
            chooser.show();
        }
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks again before requesting so that an already granted permission is not requested a
     * second time.
     */
    private void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }


    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the title and message with the session id and an empty string as the second argument.
     * On status 1 it shows the first server message, reloads through onResume(), closes both
     * dialogs and calls UpdateLoginData with the session id. This method has no separate -402
     * branch: every negative status, -402 included, goes to errorsDialog(), and the creation
     * dialog stays open.
     */
    public void createTemplate(String title, String message, ProgressDialog pd, Dialog dialog) {

        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitAddSMSTemplates(loginResponse.getUser()
                        .getApiSessionId(), "", title, message).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(SpecialNumbersListing.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        onResume();
                        pd.dismiss();
                        dialog.dismiss();
                        UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), SpecialNumbersListing.this);
                        // Only the progress closes here, so the user can correct the input in the
                        // still-open creation dialog.
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(SpecialNumbersListing.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(SpecialNumbersListing.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

}
