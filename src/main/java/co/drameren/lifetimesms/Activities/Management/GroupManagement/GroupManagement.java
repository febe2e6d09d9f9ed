/*
 * Lists the user's groups from the server 25 at a time, with search, scroll paging,
 * swipe-to-delete, and a file upload that imports members into a chosen group. The session id from
 * the stored login data goes with every request. search, loadMore and loadNextPage all share the
 * fields list, adapterAccounts, manager, skip and term. The server's skip value from each page
 * becomes the offset for the next page request. An upload runs in order: onUploadFileClick, the
 * permission chain, the storage chooser, uploadFileToServer, splitFile, then one sendToServer call
 * per 1 MB part, and finally ImportMembersToGroup. ImportMembersToGroup reads the group id saved
 * when the upload was tapped.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters.AdapterGroups;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.CreateGroupDialog;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupMembers.GroupMembersActivity;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.Group;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.GroupsResponse;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.DeleteAccountResponse;
import co.drameren.lifetimesms.Models.FileUploaderRespose;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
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
 * Acts as the row callback target for AdapterGroups and the result target for CreateGroupDialog,
 * so both can trigger list reloads here.
 */
public class GroupManagement extends BaseActivity implements AdapterGroups.ClickListeners, CreateGroupDialog.ClickListeners {
    RecyclerView rvAccounts;
    LinearLayoutManager manager;
    AdapterGroups adapterAccounts;
    TinyDB tinyDB;
    /**
     * Holds the rows the adapter shows. search and loadMore replace it, and loadNextPage appends
     * to it. The swipe handler reads it by position at tap time, so it always sees the current
     * list.
     */
    ArrayList<Group> list;
    RelativeLayout rlProgress;
    /**
     * skip is the offset the server returned with the last good page; it is sent back as text to
     * fetch the following page. The other three are scratch values for the end-of-list test in the
     * scroll listener.
     */
    int totalItemCount, pastVisiblesItems, visibleItemCount, skip = 0;
    /**
     * Latest search text; scroll paging sends it so that later pages stay within the same search.
     */
    String term = "";
    SearchView svMembers;
    LoginResponse loginResponse;
    CustomTextView tvCounter;
    ImageView ivBack, ivCreateGroup;
    public static final String TAG = "GroupManagement";
    ProgressDialog pd;
    /**
     * Gate for the scroll pager. It is cleared before a next-page request and set back to true
     * when a page arrives with status 1 or the request meets a network or server error, so
     * scrolling never starts a second page request while one is pending.
     */
    boolean loading = true;
    String access_level = "0";
    String group_type = "0";
    /**
     * Set when the upload icon of a row is tapped and read by ImportMembersToGroup after the last
     * part is sent, so the import targets that row's group.
     */
    String selectedGroupID = "";
    /**
     * Matched in onRequestPermissionsResult; both storage permissions are requested under this one
     * code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE,
            writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    StorageChooser chooser;
    /**
     * File extensions the chooser lets the user pick.
     */
    ArrayList<String> formats = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_management);
        getSupportActionBar().hide();
        // init must run before clickListeners, because clickListeners attaches handlers to the
        // views and chooser that init creates.
        init();
        rlProgress.setVisibility(View.VISIBLE);
        clickListeners();
        // An empty term and an empty skip ask for the first page of all groups.
        search("", "");
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        rlProgress = findViewById(R.id.rlProgress);
        Typeface tf = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        list = new ArrayList<>();
        // Every request takes its session id from this object, so the "LoginData" entry must hold
        // valid login JSON before this screen opens.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        rvAccounts = findViewById(R.id.rvAccounts);
        svMembers = (SearchView) findViewById(R.id.svMembers);
        tvCounter = findViewById(R.id.tvCounter);
        // walk the SearchView's internal layout down to its text field
        LinearLayout ll = (LinearLayout) svMembers.getChildAt(0);
        // The indexes follow the appcompat SearchView layout; if that structure differs, these
        // casts throw.
        ll = (LinearLayout) ll.getChildAt(2);
        ll = (LinearLayout) ll.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) ll.getChildAt(0);
        autoComplete.setTextSize(14);
        autoComplete.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        autoComplete.setTypeface(tf);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(svMembers.getWindowToken(), 0);
        svMembers.setQueryHint("Search groups...");
        // Submitting a query reloads from the first page with that term. Typing does not call the
        // server; only clearing the field to empty reloads the full list.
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
            public boolean onQueryTextChange(String termValue) {
                term = termValue;
                if (term.equals("")) {
                    loadMore(term, "");
                }
                return false;
            }
        });
        ivCreateGroup = findViewById(R.id.ivCreateGroup);
        formats.add("txt");
        formats.add("xlsx");
        formats.add("xls");
        formats.add("csv");
        // Configured to pick single files only, filtered to the formats above, with custom paths
        // allowed.
        chooser =
                new StorageChooser.Builder()
                        .withActivity(GroupManagement.this)
                        .withFragmentManager(getFragmentManager())
                        .withMemoryBar(true)
                        .allowCustomPath(true)
                        .setType("file")
                        .disableMultiSelect()
                        .customFilter(formats)
                        .build();
    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the dialog opens. The dialog reports back through
                // onGroupAdded or onDataUpdated, and both reload the first page.
                hideKeyboard(GroupManagement.this, GroupManagement.this.getWindow().getDecorView().findViewById(android.R.id.content));
                CreateGroupDialog.display(getSupportFragmentManager(), GroupManagement.this, GroupManagement.this);
            }
        });
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                // filePath must be set before uploadFileToServer, which reads it to split the
                // file.
                filePath = path;
                fileUri = Uri.fromFile(new File(filePath));
                Log.e("SELECTED_URI", "" + fileUri);
                uploadFileToServer();
            }
        });
    }

    /**
     * Fetches one page of up to 25 groups and replaces the list with it. The adapter and the swipe
     * listener are built only on the first good response; later calls hand the new rows to the
     * same adapter. The progress overlay is hidden in every branch.
     */
    public void search(String term, String skip) {
        if (rlProgress.getVisibility() == View.GONE) {
            rlProgress.setVisibility(View.VISIBLE);
        }
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroups(loginResponse.getUser().getApiSessionId(), term, skip, "25", "").enqueue(new Callback<GroupsResponse>() {
            @Override
            public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 is success, -402 is an expired session, and other negative values
                    // carry messages for errorsDialog. Any other status only hides the overlay.
                    if (response.body().getStatus() == 1) {
                        GroupManagement.this.skip = response.body().getSkip();
                        list = response.body().getGroups();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " groups");
                        if (adapterAccounts == null) {
                            manager = new LinearLayoutManager(GroupManagement.this);
                            adapterAccounts = new AdapterGroups(list, GroupManagement.this, response.body().getShowing(), GroupManagement.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterAccounts);
                            // Because this listener is added only while adapterAccounts is null,
                            // repeated searches never stack a second swipe handler on the list.
                            rvAccounts.addOnItemTouchListener(new SwipeOnItemTouchAdapter(GroupManagement.this, rvAccounts, manager) {
                                @Override
                                public void onItemHiddenClick(SwipeHolder holder, int position) {
                                    // Deletion is offered only when the group's remove flag is
                                    // true; holder.reset closes the swiped row after the
                                    // confirmation opens.
                                    if (list.get(position).getRemove()) {
                                        deleteConfirmationDialog("" + list.get(position).getId(), position);
                                        holder.reset();
                                    } else {
                                        Toast.makeText(GroupManagement.this, "You are not allowed to deleted this group!.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onItemClick(int position) {
                                }
                            });
                        } else {
                            adapterAccounts.setItems(list, response.body().getShowing());
                            adapterAccounts.notifyDataSetChanged();
                        }
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(GroupManagement.this, tinyDB);
                        rlProgress.setVisibility(View.GONE);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), GroupManagement.this);
                        rlProgress.setVisibility(View.GONE);
                    } else {
                        rlProgress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(GroupManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                    rlProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<GroupsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(GroupManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                rlProgress.setVisibility(View.GONE);
            }
        });
        // addPagingListener adds its scroll listener only once, so calling it after every search
        // is harmless.
        addPagingListener();
    }

    /**
     * Replaces the list with a fresh adapter and layout manager, so the view jumps back to the
     * top. The progress overlay is not touched here.
     */
    public void loadMore(String term, String skip) {
        // Used by the search box. Its result callbacks only report errors and never touch
        // rlProgress or loading.
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroups(loginResponse.getUser().getApiSessionId(), term, skip, "25", "").enqueue(new Callback<GroupsResponse>() {
            @Override
            public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        GroupManagement.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " groups");
                        list = response.body().getGroups();
                        // The scroll listener reads the manager field on each scroll, so it
                        // follows this replacement.
                        manager = new LinearLayoutManager(GroupManagement.this);
                        adapterAccounts = new AdapterGroups(list, GroupManagement.this, response.body().getShowing(), GroupManagement.this);
                        rvAccounts.setLayoutManager(manager);
                        rvAccounts.setAdapter(adapterAccounts);
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(GroupManagement.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), GroupManagement.this);
                    }
                } else {
                    Toast.makeText(GroupManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GroupsResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(GroupManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
        addPagingListener();
    }

    /**
     * Appends the next page to the current list and hides the bottom spinner in every branch. If
     * no adapter exists yet, it builds one from this page alone.
     */
    public void loadNextPage(String term, String skip) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitGetGroups(loginResponse.getUser().getApiSessionId(), term, skip, "25", "").enqueue(new Callback<GroupsResponse>() {
            @Override
            public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        GroupManagement.this.skip = response.body().getSkip();
                        tvCounter.setText("Showing " + response.body().getShowing() + " of " + response.body().getTotal() + " groups");
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);

                        if (adapterAccounts != null) {
                            // Adds the new rows to the existing list, then hands the list back
                            // with the server's new showing count so the adapter can refresh.
                            list.addAll(response.body().getGroups());
                            adapterAccounts.setItems(list, response.body().getShowing());
                            adapterAccounts.notifyDataSetChanged();
                        } else {
                            list = response.body().getGroups();
                            manager = new LinearLayoutManager(GroupManagement.this);
                            adapterAccounts = new AdapterGroups(list, GroupManagement.this, response.body().getShowing(), GroupManagement.this);
                            rvAccounts.setLayoutManager(manager);
                            rvAccounts.setAdapter(adapterAccounts);
                        }
                        // Re-arms paging after a page was added.
                        loading = true;
                    } else if (response.body().getStatus() == -402) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        sessionExpiredDialogBox(GroupManagement.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                        errorsDialog(response.body().getMessage(), GroupManagement.this);
                    } else {
                        findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                    loading = true;
                    Toast.makeText(GroupManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GroupsResponse> call, Throwable t) {
                t.printStackTrace();
                findViewById(R.id.loadMoreProgress).setVisibility(View.GONE);
                loading = true;
                Toast.makeText(GroupManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean scrollListenerAdded = false;

    /**
     * The scrollListenerAdded flag keeps one listener on rvAccounts for the life of the activity.
     */
    private void addPagingListener() {
        if (scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        rvAccounts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a page request.
                if (dy > 0) {
                    Log.e("test", "reached the last element of recyclerview");
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        Log.e("end", "last element ");
                        // The test passes once the last row is on screen. For example, 5 visible
                        // rows starting at position 20 of 25 gives 25 >= 25, so the next page is
                        // requested with the stored skip.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.e("end", "last element, " + visibleItemCount + " , " + pastVisiblesItems + " , " + totalItemCount);
                            // The gate closes before the request so that further scroll events
                            // wait for loadNextPage to reopen it.
                            loading = false;
                            findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                            hideKeyboard(GroupManagement.this, GroupManagement.this.getWindow().getDecorView().findViewById(android.R.id.content));
                            loadNextPage(term, skip + "");
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the soft keyboard using the window token of the given view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // Reloads the first page every time the screen returns to the foreground, including right
        // after onCreate.
        search("", "");
        super.onResume();
    }

    /**
     * The dialog cannot be cancelled, so only No or Yes closes it. Yes passes the dialog along so
     * deleteItem can close it after the server replies.
     */
    public void deleteConfirmationDialog(String id, int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_delete_group);
        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnYes.setOnClickListener(view -> {
            deleteItem(id, dialog, position);
        });
        dialog.show();
    }

    /**
     * Deletes one group on the server and, on status 1, reloads the first page and shows the first
     * server message. On an HTTP error or no connection only the progress dialog closes, so the
     * confirmation stays open and Yes can be pressed again.
     */
    public void deleteItem(String id, Dialog dialog, int position) {
        ProgressDialog pd = createProgressDialog(GroupManagement.this, "Deleting...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitDeleteGroups(loginResponse.getUser().getApiSessionId(), id).enqueue(
                new Callback<DeleteAccountResponse>() {
                    @Override
                    public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                pd.dismiss();
                                dialog.dismiss();
                                GroupManagement.this.search("", "");
                                Toast.makeText(GroupManagement.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus() == -402) {
                                dialog.dismiss();
                                sessionExpiredDialogBox(GroupManagement.this, tinyDB);
                                pd.dismiss();
                            } else if (response.body().getStatus() < 0) {
                                dialog.dismiss();
                                errorsDialog(response.body().getMessage(), GroupManagement.this);
                                pd.dismiss();
                            } else {
                                dialog.dismiss();
                                pd.dismiss();
                            }
                        } else {
                            Toast.makeText(GroupManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(GroupManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * Returns false for null or empty input; otherwise it matches against Android's built-in email
     * pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Time of the last accepted upload tap, in elapsedRealtime milliseconds.
     */
    public long mLastClickTime = 0;

    @Override
    public void onItemClick(Group group, int position) {
        // Opens the members screen, passing the group id as a string extra.
        Intent intent = new Intent(this, GroupMembersActivity.class);
        intent.putExtra(Constants.GroupID, group.getId() + "");
        startActivity(intent);
    }


    @Override
    public void onUploadFileClick(Group group, int position) {
        // Ignores taps within one second of the last accepted one. For example, taps at 5000 ms
        // and 5600 ms differ by 600, so the second tap is dropped. elapsedRealtime does not jump
        // when the wall clock changes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        selectedGroupID = group.getId() + "";
        // From API 23 on, storage permissions must be granted at runtime. Below that they are
        // granted at install, so the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionAccess();
        } else {
            chooser.show();
        }
    }

    /**
     * Asks for read access, then write access, one at a time. Each grant comes back through
     * onRequestPermissionsResult, which calls this method again, so the chooser opens only after
     * both are held.
     */
    private void permissionAccess() {
        if (!checkPermission(readPermission)) {
            Log.e("TAG", readPermission);
            requestPermission(readPermission);
        } else {
            if (!checkPermission(writePermission)) {
                Log.e("TAG", writePermission);
                requestPermission(writePermission);
            } else {
                chooser.show();
            }
        }
    }

    private boolean checkPermission(String val) {
        int result = ContextCompat.checkSelfPermission(this, val);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission(String val) {
        // Checks again before asking, so a permission that is already granted is not requested a
        // second time.
        if (ContextCompat.checkSelfPermission(GroupManagement.this, val) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(GroupManagement.this, new String[]{val}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the request is interrupted; that case falls
                // through to the refusal toast.
                if (grantResults.length > 0) {
                    Log.e("TAG", "val " + grantResults[0]);
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {
                    Toast.makeText(GroupManagement.this, "The app was not allowed permission. Hence, it cannot function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDataUpdated() {
        // Called by the create-group dialog; reloads the first page so any change appears.
        search("", "");
    }


    /**
     * Writes the file's bytes into numbered sibling files in the same directory and returns them
     * in order. Each part holds what one read returned, at most 1 MB. When every read fills the
     * buffer, a 2.5 MB file m.csv gives 001_m.csv and 002_m.csv at 1 MB each and 003_m.csv at 0.5
     * MB. An empty file gives an empty list.
     */
    public static ArrayList<File> splitFile(File f) throws IOException {
        int partCounter = 1;
        int sizeOfFiles = 1024 * 1024;// 1MB
        byte[] buffer = new byte[sizeOfFiles];
        ArrayList<File> filesList = new ArrayList<>();
        FileInputStream fis = new FileInputStream(f);
        BufferedInputStream bis = new BufferedInputStream(fis);
        String name = f.getName();
        int tmp = 0;
        while ((tmp = bis.read(buffer)) > 0) {
            //write each chunk of data into separate file with different number in name
            String filePartName = String.format("%03d", partCounter++) + "_" + name;
            File newFile = new File(f.getParent(), filePartName);
            FileOutputStream out = new FileOutputStream(newFile);
            out.write(buffer, 0, tmp);//tmp is chunk size
            out.close();
            filesList.add(newFile);
        }
        bis.close();

        return filesList;
    }

    /**
     * Path chosen in the storage chooser, read when the upload starts.
     */
    String filePath = "";
    Uri fileUri = null;

    /**
     * Keeps the progress dialog in the pd field so that the callbacks of sendToServer can update
     * and close it across all parts.
     */
    private void uploadFileToServer() {
        pd = createUploadingProgressDialog(GroupManagement.this, "Uploading file. " + "\nPlease wait...");
        try {
            // A zero-byte file gives no parts, so chunks.get(0) in sendToServer throws inside this
            // try and the catch shows the read error.
            ArrayList<File> chunks = splitFile(new File(filePath));
            Log.e("chunksSizes", "" + chunks.size());
            // The first part goes with an empty path; each later part carries the path the server
            // returned for the part before it.
            RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            sendToServer(chunks, chunks.size(), 0, path);

        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            Toast.makeText(GroupManagement.this, "Can't read the selected file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one part per request, and the success callback calls this method again for the next
     * index. That keeps the parts strictly in order, with only one request in flight.
     */
    private void sendToServer(final ArrayList<File> chunks, final int tChunks, final int currentChunk, RequestBody path) {

        MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", chunks.get(currentChunk).getName(), RequestBody.create(MediaType.parse("file/*"), chunks.get(currentChunk)));
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), chunks.get(currentChunk));

        RequestBody chunkBegin;
        // The begin flag is "1" only for index 0, and the final flag is "1" only for index tChunks
        // - 1. With 3 parts the flags run 1/0, 0/0, 0/1; a single part gets 1/1.
        if (currentChunk == 0)
            chunkBegin = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        else
            chunkBegin = RequestBody.create(MediaType.parse("multipart/form-data"), "0");

        RequestBody chunkFinal;
        if (currentChunk == tChunks - 1)
            chunkFinal = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        else
            chunkFinal = RequestBody.create(MediaType.parse("multipart/form-data"), "0");

        RequestBody apiSession = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RetrofitClass.getInstance().getWebRequestsInstance().hitUploadFile(apiSession, chunkBegin, chunkFinal, path, uploadFile).enqueue(new Callback<FileUploaderRespose>() {
            @Override
            public void onResponse(Call<FileUploaderRespose> call, Response<FileUploaderRespose> response) {
                if (response.isSuccessful()) {
                    if (response.body().status == 1) {
                        Log.e("connected", "true, " + currentChunk + ", " + tChunks);
                        // Reports the parts finished so far; after index 1 of 3 the dialog shows 2
                        // of 3.
                        updateProgressinProgressDialog(tChunks, currentChunk + 1);
                        if ((currentChunk + 1) < tChunks) {
                            // Sending back the server's path tells the server which partial file
                            // the next part belongs to.
                            RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), response.body().path);
                            sendToServer(chunks, tChunks, currentChunk + 1, path);
                        } else {
                            // After the last part, the upload dialog is handed to the import as
                            // its dialog argument, so the import closes it when it finishes.
                            ImportMembersToGroup(response.body().path, pd, 0);
                        }
                    } else if (response.body().status == -402) {
                        pd.dismiss();
                        sessionExpiredDialogBox(GroupManagement.this, tinyDB);
                    } else if (response.body().status < 0) {
                        pd.dismiss();
                        errorsDialog(response.body().message, GroupManagement.this);
                    } else {
                        pd.dismiss();
                    }
                } else {
                    pd.dismiss();
                    Toast.makeText(GroupManagement.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                }
                // Local parts are removed once the chain ends, whether by the last success or by
                // any error. With 3 parts, successes at indexes 0 and 1 keep the files; the reply
                // for index 2 makes the condition true and deletes them.
                if (!(response.isSuccessful() && response.body().status == 1 && currentChunk + 1 < tChunks)) deleteFiles(chunks);
            }

            @Override
            public void onFailure(Call<FileUploaderRespose> call, Throwable t) {
                t.printStackTrace();
                // A lost connection also ends the chain, so the parts are removed here too.
                deleteFiles(chunks);
                pd.dismiss();
                Toast.makeText(GroupManagement.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to import the uploaded file at importPath into the group saved in
     * selectedGroupID. On status 1 it reloads the first page and shows the first server message.
     * Every branch closes both the upload dialog and its own progress dialog.
     */
    public void ImportMembersToGroup(String importPath, Dialog dialog, int position) {
        // This local pd shadows the field; the upload dialog from the field arrives here as
        // dialog.
        ProgressDialog pd = createProgressDialog(GroupManagement.this, "Processing. " + "Please wait...");
        RetrofitClass.getInstance().getWebRequestsInstance().hitImportMembersFileToGroup(loginResponse.getUser().getApiSessionId(), importPath, selectedGroupID).enqueue(
                new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                pd.dismiss();
                                dialog.dismiss();
                                GroupManagement.this.search("", "");
                                Toast.makeText(GroupManagement.this, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus() == -402) {
                                dialog.dismiss();
                                sessionExpiredDialogBox(GroupManagement.this, tinyDB);
                                pd.dismiss();
                            } else if (response.body().getStatus() < 0) {
                                dialog.dismiss();
                                errorsDialog(response.body().getMessage(), GroupManagement.this);
                                pd.dismiss();
                            } else {
                                dialog.dismiss();
                                pd.dismiss();
                            }
                        } else {
                            Toast.makeText(GroupManagement.this, "Internal server error.", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(GroupManagement.this, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        pd.dismiss();
                    }
                });
    }

    @Override
    public void onGroupAdded() {
        // Called when the create-group dialog adds a group; reloads the first page so the new
        // group appears.
        search("", "");
    }
}
