/*
 * Runs the main screen after login: it sets up the toolbar, navigation drawer and an expandable
 * drawer menu, and fills the profile, credit and header views from the login JSON cached in TinyDB
 * under "LoginData". Most taps start another activity, and many of them share one 500 ms time
 * stamp so that a quick second tap does nothing. Each time the screen resumes it asks the server
 * for the current user, which refreshes the notification badge, the texts and the cached
 * "UserData". It also recounts the local cart. Logout clears the local login flags first, opens
 * Login, sends the server logout and closes the task's activities. init must run before
 * clickListeners and prepareListData before the adapter is built, because each later step reads
 * fields that the earlier one assigns.
 */
package co.drameren.lifetimesms.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.drameren.lifetimesms.Activities.APISettings.APISettingsActivity;
import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.DownloadSection.DowanloadsListing;
import co.drameren.lifetimesms.Activities.Extras.Extras;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.Management;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Audios;
import co.drameren.lifetimesms.Activities.Notifications.NotificationsListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.PackagesAndOrdersActivity;
import co.drameren.lifetimesms.Activities.Profile.Profile;
import co.drameren.lifetimesms.Activities.Reports.Reports;
import co.drameren.lifetimesms.Activities.Reports.Statistics;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SingleSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsMenu;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsToContacts;
import co.drameren.lifetimesms.Activities.Security.SecurityActivity;
import co.drameren.lifetimesms.Adapters.ExpandableListAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.DatabaseHandler.DatabaseHandler;
import co.drameren.lifetimesms.Models.CurrentUserResponse;
import co.drameren.lifetimesms.Models.ExpandedMenuModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.CustomTypefaceSpan;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    DatabaseHandler databaseHandler;
    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by every listener that checks it and
     * by validateClick. A tap on one control within 500 ms of an accepted tap on any other checked
     * control is therefore ignored as well. It starts at 0, so the first tap passes once the
     * device has been up for more than 500 ms.
     */
    public long mLastClickTime = 0L;
    DrawerLayout drawer;
    RoundedImageView navProfileImage;
    TinyDB tinyDB;
    CustomTextView tvCartNotificationsCount, tvNotificationsCount, tvPackagesAndOrders, tvUsername, tvSmsCredit, tvMinutesCredit;
    CircleImageView civProfile;
    RelativeLayout rlCart, rlNotifications, rlLogout;
    RelativeLayout rlCartNotifications;
    LinearLayout navShare;
    ExpandableListView expandableList;
    ExpandableListAdapter mMenuAdapter;
    FloatingActionButton fab;
    LinearLayout ll1, ll2, ll3, ll4, llPackgesAndOrders, llDownloadSection, llApiSettings, llExtras, llSmsMenu, llAccounts, llReports, llSecurity, llManagement, llLogout;
    LinearLayout navProfileView;
    /**
     * Drawer menu headers in display order, built by prepareListData; their list positions are the
     * indexes that prepareListData uses to attach child lists.
     */
    List<ExpandedMenuModel> listDataHeader;
    /**
     * Child item titles keyed by the same header objects held in listDataHeader; headers with no
     * entry here have no children.
     */
    HashMap<ExpandedMenuModel, List<String>> listDataChild;

    /**
     * Parsed once in init from the "LoginData" string and used for the first fill of the profile
     * views and for the session id sent on logout; updateUserAccounts does not replace it.
     */
    private LoginResponse loginResponse;

    private LinearLayout navSMSToContacts, navPurchaseCredit, navApiSettings, navAccounts, navMyOrders, navExtras, navGroupManagement;
    ImageView ivLogout, ivCart, ivNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, because every lookup in init and
        // clickListeners searches this content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Links the toolbar's navigation icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Assigns the view fields, including expandableList and the header views, that
        // clickListeners and the adapter line below dereference, so the call order here is
        // required.
        init(navigationView);
        clickListeners();

        // Fills listDataHeader and listDataChild before they are passed to the adapter, which
        // receives the lists themselves.
        prepareListData();
        mMenuAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, expandableList);

        // setting list adapter
        expandableList.setAdapter(mMenuAdapter);
    }

    /**
     * Replaces the item's title with a SpannableString that carries a CustomTypefaceSpan from
     * index 0 to the full length, so the whole title is drawn in the asset font. The font file is
     * loaded from assets again on each call.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "dosis_light.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Finds the screen and drawer-header views, parses the cached login data and shows the user's
     * avatar, name, email and credits. It expects a login JSON stored under "LoginData", because
     * every getUser call below dereferences the parsed result.
     */
    private void init(final NavigationView navigationView) {
        tinyDB = new TinyDB(this);
        expandableList = findViewById(R.id.navigationmenu);
        rlCart = findViewById(R.id.rlCart);
        fab = findViewById(R.id.fab);
        // Time-checked like the other listeners: a tap within 500 ms of the last accepted tap
        // returns early, and otherwise the stamp is updated before SingleSMS starts.
        fab.setOnClickListener((View view) -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, SingleSMS.class));
        });
        tvPackagesAndOrders = findViewById(R.id.tvPackagesAndOrders);
        Gson gson = new Gson();
        // Gson turns the stored JSON string into a LoginResponse whose user holds the avatar name,
        // username, email, credits and session id read below.
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        databaseHandler = new DatabaseHandler(this);
        rlNotifications = findViewById(R.id.rlNotifications);
        rlLogout = findViewById(R.id.rlLogout);
        ivLogout = findViewById(R.id.ivLogout);
        ivCart = findViewById(R.id.ivCart);
        ivNotification = findViewById(R.id.ivNotification);

        rlCartNotifications = findViewById(R.id.rlCartNotifications);
        tvCartNotificationsCount = findViewById(R.id.tvCartNotificationsCount);

        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        ll3 = findViewById(R.id.ll3);
        ll4 = findViewById(R.id.ll4);
        llPackgesAndOrders = findViewById(R.id.llPackgesAndOrders);
        llDownloadSection = findViewById(R.id.llDownloadSection);
        tvNotificationsCount = findViewById(R.id.tvNotificationsCount);
        navShare = findViewById(R.id.navShare);
        llApiSettings = findViewById(R.id.llApiSettings);
        navSMSToContacts = findViewById(R.id.navSMSToContacts);
        navPurchaseCredit = findViewById(R.id.navPurchaseCredit);
        navApiSettings = findViewById(R.id.navApiSettings);
        navAccounts = findViewById(R.id.navAccounts);
        navMyOrders = findViewById(R.id.navMyOrders);
        navExtras = findViewById(R.id.navExtras);

        llExtras = findViewById(R.id.llExtras);

        navGroupManagement = findViewById(R.id.navGroupManagement);
        llSmsMenu = findViewById(R.id.llSmsMenu);
        civProfile = findViewById(R.id.civProfile);
        tvUsername = findViewById(R.id.tvUsername);
        tvSmsCredit = findViewById(R.id.tvSmsCredit);
        tvMinutesCredit = findViewById(R.id.tvMinutesCredit);
        llSecurity = findViewById(R.id.llSecurity);
        Log.e("avatarCreate", RetrofitClass.portalUrl("public/asset/files/avatars/") + loginResponse.getUser().getAvatar());
        // The avatar URL is the portal's avatar folder path followed by the stored avatar file
        // name. Glide fetches it in the background and sets it into civProfile when it arrives.
        Glide.with(this).load(RetrofitClass.portalUrl("public/asset/files/avatars/") + loginResponse.getUser().getAvatar()).into(civProfile);
        tvUsername.setText(loginResponse.getUser().getUsername());
        // The SMS credit shows the number, a space and the credit type; the minutes line below
        // shows the number followed by the word Minutes.
        tvSmsCredit.setText(loginResponse.getUser().getSms() + " " + loginResponse.getUser().getSmsCreditType());
        tvMinutesCredit.setText(loginResponse.getUser().getMinutes() + " " + "Minutes");
        // Index 0 is the navigation view's first header, which holds the drawer's avatar, name and
        // email views.
        View headerView = navigationView.getHeaderView(0);
        navProfileImage = headerView.findViewById(R.id.navProfileImage);
        navProfileView = headerView.findViewById(R.id.navProfileView);
        // The same avatar URL is loaded a second time, into the drawer header image.
        Glide.with(this).load(RetrofitClass.portalUrl("public/asset/files/avatars/") + loginResponse.getUser().getAvatar()).into(navProfileImage);
        CustomTextView tvHeaderUsername = headerView.findViewById(R.id.tvHeaderUsername);
        CustomTextView tvHeaderEmail = headerView.findViewById(R.id.tvHeaderEmail);
        tvHeaderUsername.setText(loginResponse.getUser().getUsername());
        tvHeaderEmail.setText(loginResponse.getUser().getEmail());
        llLogout = findViewById(R.id.llLogout);
        llAccounts = findViewById(R.id.llAccounts);
        llReports = findViewById(R.id.llReports);
        llManagement = findViewById(R.id.llManagement);

    }

    /**
     * Attaches the tap handlers. Most of them either check the 500 ms window inline or call
     * validateClick, and both ways read and write the same mLastClickTime. Handlers for views
     * inside the drawer also close the drawer after starting their target.
     */
    private void clickListeners() {
        llLogout.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // The confirmation dialog is shown first and the drawer is closed behind it; nothing
            // is logged out until Yes is pressed.
            logoutConfirmDialogBox();
            drawer.closeDrawers();
        });
        // Both rlCart and ivCart open Cart, each through the shared time check, so tapping either
        // one twice quickly opens Cart once.
        rlCart.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, Cart.class));
        });
        ivCart.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, Cart.class));
        });

        navShare.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            shareApp();
            drawer.closeDrawers();
        });
        // ll1 to ll4 are shortcuts that open mask management, voice audios, statistics and contact
        // us.
        ll1.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, MaskManagement.class));
        });
        ll2.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, Audios.class));
        });

        ll3.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, Statistics.class));
        });
        ll4.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, ContactUs.class));
        });

        llApiSettings.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, APISettingsActivity.class));
        });

        // The two notification entry points have no time check, so each tap starts
        // NotificationsListing.
        rlNotifications.setOnClickListener(view -> {
            startActivity(new Intent(Home.this, NotificationsListing.class));
        });

        ivNotification.setOnClickListener(view -> {
            startActivity(new Intent(Home.this, NotificationsListing.class));
        });

        // validateClick does the same 500 ms check and stamp as the inline blocks, so these
        // handlers share the one window with the others.
        rlLogout.setOnClickListener(view -> {
            if (!validateClick()) {
                return;
            }
            logoutConfirmDialogBox();
        });
        ivLogout.setOnClickListener(view -> {
            if (!validateClick()) {
                return;
            }
            logoutConfirmDialogBox();
        });

        llSmsMenu.setOnClickListener(view -> {
            if (!validateClick()) {
                return;
            }
            startActivity(new Intent(Home.this, SmsMenu.class));
        });

        llAccounts.setOnClickListener(view -> {
            if (!validateClick()) {
                return;
            }
            startActivity(new Intent(Home.this, AccountsListing.class));
        });
        llReports.setOnClickListener(view -> {
            if (!validateClick()) {
                return;
            }
            startActivity(new Intent(Home.this, Reports.class));
        });

        llSecurity.setOnClickListener(view -> {
            if (!validateClick()) {
                return;
            }
            startActivity(new Intent(Home.this, SecurityActivity.class));
        });
        // The profile screen can be reached from three places: the main avatar, the drawer header
        // image and the drawer header view. All three use the shared time check and close the
        // drawer.
        civProfile.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, Profile.class));
            drawer.closeDrawers();
        });
        navProfileImage.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, Profile.class));
            drawer.closeDrawers();
        });
        navProfileView.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, Profile.class));
            drawer.closeDrawers();
        });
        llManagement.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, Management.class));
        });
        llPackgesAndOrders.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, PackagesAndOrdersActivity.class));
        });

        llExtras.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, Extras.class));
        });

        llDownloadSection.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(Home.this, DowanloadsListing.class));
        });

        navSMSToContacts.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            startActivity(new Intent(this, SmsToContacts.class));
            drawer.closeDrawers();
        });

        // The purchase-credit drawer entry opens the same Cart activity as the cart icons.
        navPurchaseCredit.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, Cart.class);
            startActivity(intent);
            drawer.closeDrawers();
        });

        navApiSettings.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, APISettingsActivity.class);
            startActivity(intent);
            drawer.closeDrawers();
        });

        navAccounts.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, AccountsListing.class);
            startActivity(intent);
            drawer.closeDrawers();
        });

        navMyOrders.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, OrdersListing.class);
            startActivity(intent);
            drawer.closeDrawers();
        });

        navExtras.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, Extras.class);
            startActivity(intent);
            drawer.closeDrawers();
        });

        navGroupManagement.setOnClickListener(view -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(this, GroupManagement.class);
            startActivity(intent);
            drawer.closeDrawers();
        });
    }

    /**
     * Shows a title-less confirmation dialog. No just dismisses it. Yes does the local logout: it
     * sets "LoggedIn" to false and removes "UserData" unless the fingerprint flag is set, starts
     * Login, dismisses the dialog, sends the server logout and then closes every activity in this
     * task. Any exception while building the dialog is only printed.
     */
    public void logoutConfirmDialogBox() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_logout);
            CustomButton btnYes = dialog.findViewById(R.id.btnYes);
            CustomButton btnNo = dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> dialog.dismiss());
            btnYes.setOnClickListener(v -> {
                // The progress dialog is dismissed a few lines later in the same click handler,
                // before any server reply is received.
                ProgressDialog progressDialog = createProgressDialog(this, "Logging out. Please wait...");
                tinyDB.putBoolean("LoggedIn", false);
                // "UserData" is kept when fingerprint login is enabled; otherwise it is removed so
                // no user data stays cached.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }

                progressDialog.dismiss();
                Intent intent = new Intent(this, Login.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Login instance
                // in the back stack instead of placing a second Login on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                // The server logout is sent before finishAffinity, so the request is queued while
                // this activity still exists; its reply is handled by the callback below.
                logoutUserFromServer();
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity.
                finishAffinity();
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the logout for the session id in loginResponse, without waiting. With status 1 the
     * reply repeats the local clearing of "LoggedIn" and "UserData". A negative status shows the
     * server message through the inherited errorsDialog, while status 0 or any other positive
     * status does nothing. A non-2xx reply and a network failure each show a toast.
     */
    public void logoutUserFromServer() {
        Call<LoginResponse> logoutResponse;
        logoutResponse = RetrofitClass.getInstance().getWebRequestsInstance().logout(loginResponse.getUser().getApiSessionId());
        logoutResponse.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        tinyDB.putBoolean("LoggedIn", false);
                        if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                            tinyDB.remove("UserData");
                        }
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), Home.this);
                    }
                } else {
                    Toast.makeText(Home.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(Home.this, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open drawer; only when the drawer is already closed does
        // the default back action run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds an ACTION_SEND intent of type text/plain with a subject and a body, then wraps it in
     * a chooser titled by the share_using string so the user picks the app that sends it.
     */
    void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        String shareBody = "Please find Textcast Android APK from blah blah blah " + "URL";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the server user refresh and the cart recount
        // happen on the first display and on every return to this screen.
        updateUserAccounts();
        updateCartCounts();
        super.onResume();
    }

    /**
     * Counts the packages held by the local DatabaseHandler and shows that count on the cart
     * badge. For example, 3 packages set the text to "3" and show the badge, while 0 packages set
     * "0" and hide it. Unlike the notification count, this number is not capped.
     */
    public void updateCartCounts() {
        int PackagesCount = databaseHandler.getAllPackages().size();
        if (PackagesCount > 0) {
            tvCartNotificationsCount.setText(PackagesCount + "");
            rlCartNotifications.setVisibility(View.VISIBLE);
        } else {
            tvCartNotificationsCount.setText("0");
            rlCartNotifications.setVisibility(View.GONE);
        }


    }

    /**
     * Re-reads "LoginData" for the session id and asks the server for the current user, without
     * waiting. Only a 2xx reply with status 1 updates the screen and the cache, and status -402
     * opens the inherited session-expired dialog. Any other status, a non-2xx reply or a network
     * failure leaves every view with its earlier value.
     */
    public void updateUserAccounts() {
        Gson gson = new Gson();
        LoginResponse savedLogin = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Call<CurrentUserResponse> call = null;
        call = RetrofitClass.getInstance().getWebRequestsInstance().hitGetCurrentUser(savedLogin.getUser().getApiSessionId());
        call.enqueue(new Callback<CurrentUserResponse>() {
            @Override
            public void onResponse(Call<CurrentUserResponse> call, Response<CurrentUserResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // The badge is visible only for a positive unread count. For example, 0
                        // hides it, 42 shows "42", and 150 shows "99+" because any count above 99
                        // is capped in the text below.
                        if (response.body().getTotalUnreadNotifications() > 0) {
                            findViewById(R.id.rlNewNotifications).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.rlNewNotifications).setVisibility(View.GONE);
                        }
                        if (response.body().getTotalUnreadNotifications() > 99) {
                            tvNotificationsCount.setText("99+");
                        } else {
                            tvNotificationsCount.setText(response.body().getTotalUnreadNotifications() + "");
                        }
                        Gson gson = new Gson();
                        // The fresh user object replaces the cached "UserData" JSON; the logout
                        // paths remove this same key unless fingerprint login is enabled.
                        String userData = gson.toJson(response.body().getUser());
                        tinyDB.putString("UserData", userData);

                        Log.e("avatar", RetrofitClass.portalUrl("public/asset/files/avatars/") + response.body().getUser().getAvatar());
                        // Glide.with can throw when the activity has already been destroyed by the
                        // time the reply arrives. The catch lets the text updates below still run.
                        try {
                            Glide.with(Home.this).load(RetrofitClass.portalUrl("public/asset/files/avatars/") + response.body().getUser().getAvatar()).into(civProfile);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        tvUsername.setText(response.body().getUser().getUsername());
                        tvSmsCredit.setText(response.body().getUser().getSms() + " " + response.body().getUser().getSmsCreditType());
                        tvMinutesCredit.setText(response.body().getUser().getMinutes() + " " + "Minutes");
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(Home.this, tinyDB);
                    }
                }

            }

            @Override
            public void onFailure(Call<CurrentUserResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds nine drawer headers. Each child list is attached through listDataHeader.get(index)
     * right after its header is added. Accounts at index 2 and Download Section at index 5 get no
     * child list, so the later indexes skip over them. Moving or adding a header means changing
     * these get indexes to match.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        //Adding data header
        ExpandedMenuModel item1 = new ExpandedMenuModel();
        item1.setIconName("SMS Menu");
        item1.setIconImg(R.drawable.ic_chat);
        listDataHeader.add(item1);

        List<String> group1 = new ArrayList<>();
        group1.add("Single SMS");
        group1.add("Bulk SMS");
        group1.add("File to SMS");
        group1.add("SMS To Contacts");
        group1.add("Grouped SMS");
        group1.add("Personalized SMS");
        listDataChild.put(listDataHeader.get(0), group1);

        ExpandedMenuModel item2 = new ExpandedMenuModel();
        item2.setIconName("Management");
        item2.setIconImg(R.drawable.ic_management_new);
        listDataHeader.add(item2);

        List<String> group2 = new ArrayList<>();
        group2.add("Group Management");
        group2.add("Mask Management");
        group2.add("Template Management");
        group2.add("Voice Management");
        listDataChild.put(listDataHeader.get(1), group2);

        ExpandedMenuModel item3 = new ExpandedMenuModel();
        item3.setIconName("Accounts");
        item3.setIconImg(R.drawable.ic_users);
        listDataHeader.add(item3);

        ExpandedMenuModel item5 = new ExpandedMenuModel();
        item5.setIconName("Reports");
        item5.setIconImg(R.drawable.ic_reports);
        listDataHeader.add(item5);

        List<String> group3 = new ArrayList<>();
        group3.add("Logs");
        group3.add("Statistics");
        // Reports is at index 3 because Accounts, at index 2, has no child list and uses no map
        // entry.
        listDataChild.put(listDataHeader.get(3), group3);


        ExpandedMenuModel item6 = new ExpandedMenuModel();
        item6.setIconName(getResources().getString(R.string.package_n_orders));
        item6.setIconImg(R.drawable.ic_packages);
        listDataHeader.add(item6);

        List<String> group4 = new ArrayList<>();
        group4.add("Packages");
        group4.add("Orders");
        // Packages and Orders is at index 4, the fifth header added.
        listDataChild.put(listDataHeader.get(4), group4);

        ExpandedMenuModel item7 = new ExpandedMenuModel();
        item7.setIconName("Download Section");
        item7.setIconImg(R.drawable.ic_download_new);
        listDataHeader.add(item7);

        ExpandedMenuModel item8 = new ExpandedMenuModel();
        item8.setIconName("Settings");
        item8.setIconImg(R.drawable.ic_settings);
        listDataHeader.add(item8);
        List<String> group6 = new ArrayList<>();
        group6.add("My Profile");
        group6.add("API Settings");
        // Settings is at index 6 because Download Section sits at index 5 with no children.
        listDataChild.put(listDataHeader.get(6), group6);

        ExpandedMenuModel item9 = new ExpandedMenuModel();
        item9.setIconName("Security");
        item9.setIconImg(R.drawable.ic_shield);
        listDataHeader.add(item9);

        List<String> group7 = new ArrayList<>();
        group7.add("Blacklist Numbers");
        group7.add("Bad Words");
        // Security is at index 7, so its blacklist and bad words items are attached here.
        listDataChild.put(listDataHeader.get(7), group7);

        ExpandedMenuModel item10 = new ExpandedMenuModel();
        item10.setIconName("Extras");
        item10.setIconImg(R.drawable.ic_shield);
        listDataHeader.add(item10);

        List<String> group8 = new ArrayList<>();
        group8.add("Promotions");
        group8.add("Special Numbers");
        group8.add("Traffic Filters");
        group8.add("NTN Info");
        // Extras is the last header at index 8; it reuses the shield icon that Security also uses.
        listDataChild.put(listDataHeader.get(8), group8);

    }

    /**
     * Stamps mLastClickTime only when at least 500 ms have passed since the last stamp, and tells
     * whether it did, so a second tap within 500 ms is ignored.
     */
    public boolean validateClick() {
        // Example: with the stamp at 1000 ms, a tap at 1300 gives 300, which is less than 500, so
        // it returns false and the stamp stays at 1000. A tap at 1600 gives 600, so it passes and
        // moves the stamp to 1600.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }
}
