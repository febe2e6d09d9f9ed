/*
 * Backs the navigation drawer's ExpandableListView. Headers come from mListDataHeader, and each
 * header's child labels come from mListDataChild, keyed by the header object itself. The
 * constructor registers both click listeners on the view, so the adapter routes taps as well as
 * drawing rows. A tapped label goes to screenFor, which maps the exact text to an activity class;
 * open then starts that class and closes the drawer found in the hosting activity. Positions serve
 * as ids, and rows reuse convertView when the list offers one.
 */
package co.drameren.lifetimesms.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import co.drameren.lifetimesms.Activities.APISettings.APISettingsActivity;
import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.DownloadSection.DowanloadsListing;
import co.drameren.lifetimesms.Activities.Extras.SpecialNumbersListing;
import co.drameren.lifetimesms.Activities.Extras.SpecialNumbersListingForUser;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.TrafficFiltersListing;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.TemplateListing;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Audios;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.AllPackagesActivity;
import co.drameren.lifetimesms.Activities.Profile.Profile;
import co.drameren.lifetimesms.Activities.Reports.SMSLogs;
import co.drameren.lifetimesms.Activities.Reports.Statistics;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.BulkSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.FileToSms;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.GroupedSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SingleSMS;
import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsToContacts;
import co.drameren.lifetimesms.Activities.Security.BadWords.BadWordsListing;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.BlackListNumbersListing;
import co.drameren.lifetimesms.Models.ExpandedMenuModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer's expandable menu: headers with their icons, and child rows. A tap on a child, or on
 * a header without children, opens the screen its label names and closes the drawer; labels with
 * no screen do nothing.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ExpandedMenuModel> mListDataHeader;
    /**
     * Lookups depend on ExpandedMenuModel's equals and hashCode, because the header object is the
     * key. A header with no entry has no children.
     */
    private HashMap<ExpandedMenuModel, List<String>> mListDataChild;

    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                 HashMap<ExpandedMenuModel, List<String>> listChildData, ExpandableListView mView) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
        // A child tap returns what open returns, so a label with no screen is reported as not
        // handled.
        mView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
                open((String) getChild(groupPosition, childPosition)));
        // Only a header with zero children is opened; && skips open for the rest. Returning true
        // consumes the tap, while false lets the list expand or collapse the header as usual.
        mView.setOnGroupClickListener((parent, v, groupPosition, id) ->
                getChildrenCount(groupPosition) == 0 && open(mListDataHeader.get(groupPosition).getIconName()));
    }

    /**
     * Starts the screen for the label; returns whether there was one.
     */
    private boolean open(String label) {
        Class<?> screen = screenFor(label);
        // An unknown label returns false without starting anything or closing the drawer.
        if (screen == null) {
            return false;
        }
        mContext.startActivity(new Intent(mContext, screen));
        // Casts the context to Activity to find the drawer, so the adapter must be built with an
        // activity whose layout holds drawer_layout.
        DrawerLayout drawer = ((Activity) mContext).findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    private Class<?> screenFor(String label) {
        // Matches the exact visible text, case and spacing included. A null label throws
        // NullPointerException from the String switch.
        switch (label) {
            case "Single SMS":
                return SingleSMS.class;
            case "Bulk SMS":
                return BulkSMS.class;
            case "File to SMS":
                return FileToSms.class;
            case "SMS To Contacts":
                return SmsToContacts.class;
            case "Grouped SMS":
                return GroupedSMS.class;
            case "Group Management":
                return GroupManagement.class;
            case "Mask Management":
                return MaskManagement.class;
            case "Template Management":
                return TemplateListing.class;
            case "Voice Management":
                return Audios.class;
            case "Accounts":
                return AccountsListing.class;
            case "Logs":
                return SMSLogs.class;
            case "Statistics":
                return Statistics.class;
            case "Packages":
                return AllPackagesActivity.class;
            case "Orders":
                return OrdersListing.class;
            case "Download Section":
                return DowanloadsListing.class;
            case "My Profile":
                return Profile.class;
            case "API Settings":
                return APISettingsActivity.class;
            case "Blacklist Numbers":
                return BlackListNumbersListing.class;
            case "Bad Words":
                return BadWordsListing.class;
            case "Special Numbers":
                // As on the Extras screen: admins manage all special numbers, users their own.
                LoginResponse loginResponse = new Gson().fromJson(new TinyDB(mContext).getString("LoginData"), LoginResponse.class);
                // Reads the stored login JSON on each tap: an isAdmin of 1 picks the admin
                // listing, and any other value picks the user listing.
                return loginResponse.getUser().getIsAdmin() == 1 ? SpecialNumbersListing.class : SpecialNumbersListingForUser.class;
            case "Traffic Filters":
                return TrafficFiltersListing.class;
            default:
                // Any label not listed above lands here and opens nothing.
                return null;
        }
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = mListDataChild.get(mListDataHeader.get(groupPosition));
        // A header missing from the map counts as childless, which is what lets a tap on that
        // header open a screen.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the header has a child list. The click path and the view path only ask for
        // children that the count said exist.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a recycled row is refilled below
        // with this header's text and icon.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_header, parent, false);
        }
        ExpandedMenuModel header = mListDataHeader.get(groupPosition);
        ((CustomTextView) convertView.findViewById(R.id.submenu)).setText(header.getIconName());
        ((ImageView) convertView.findViewById(R.id.iconimage)).setImageResource(header.getIconImg());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses rows the same way headers do. The child's text is its label, the same string the
        // child click listener looks up.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_child, parent, false);
        }
        ((CustomTextView) convertView.findViewById(R.id.submenu)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True keeps child rows enabled, so their taps reach the child click listener.
        return true;
    }
}
