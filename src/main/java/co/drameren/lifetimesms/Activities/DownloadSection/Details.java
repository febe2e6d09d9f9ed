/*
 * Gson model for the details block of one download entry. Each field is mapped to a JSON key that
 * contains spaces or punctuation, such as "Download Type". Which fields are present depends on the
 * download type: AdapterDownloads reads only the fields for that type and hides the rest. Counts
 * are Integer, so a key missing from the JSON leaves the field null, and toString lists all
 * fourteen fields.
 */
package co.drameren.lifetimesms.Activities.DownloadSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Details {

    @SerializedName("Download Type")
    @Expose
    private String downloadType;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Date Range")
    @Expose
    private String dateRange;
    @SerializedName("Mask Type")
    @Expose
    private String maskType;
    /**
     * Integer instead of int, so an absent key stays null rather than becoming 0; callers that
     * call toString() on it need the key to be present.
     */
    @SerializedName("No. Of Records")
    @Expose
    private Integer noOfRecords;
    @SerializedName("Server ID")
    @Expose
    private String serverID;
    @SerializedName("Total Words")
    @Expose
    private Integer totalWords;
    @SerializedName("Total Numbers")
    @Expose
    private Integer totalNumbers;
    @SerializedName("Total Templates")
    @Expose
    private Integer totalTemplates;
    @SerializedName("Groups")
    @Expose
    private String groups;
    @SerializedName("Total Members")
    @Expose
    private Integer totalMembers;
    @SerializedName("Filter")
    @Expose
    private String filter;
    @SerializedName("Total Logs")
    @Expose
    private Integer totalLogs;
    @SerializedName("Type")
    @Expose
    private String type;

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getMaskType() {
        return maskType;
    }

    public void setMaskType(String maskType) {
        this.maskType = maskType;
    }

    public Integer getNoOfRecords() {
        return noOfRecords;
    }

    public void setNoOfRecords(Integer noOfRecords) {
        this.noOfRecords = noOfRecords;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public Integer getTotalWords() {
        return totalWords;
    }

    public void setTotalWords(Integer totalWords) {
        this.totalWords = totalWords;
    }

    public Integer getTotalNumbers() {
        return totalNumbers;
    }

    public void setTotalNumbers(Integer totalNumbers) {
        this.totalNumbers = totalNumbers;
    }

    public Integer getTotalTemplates() {
        return totalTemplates;
    }

    public void setTotalTemplates(Integer totalTemplates) {
        this.totalTemplates = totalTemplates;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public Integer getTotalMembers() {
        return totalMembers;
    }

    public void setTotalMembers(Integer totalMembers) {
        this.totalMembers = totalMembers;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Integer getTotalLogs() {
        return totalLogs;
    }

    public void setTotalLogs(Integer totalLogs) {
        this.totalLogs = totalLogs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Uses Apache Commons ToStringBuilder to print every field as a name=value pair, including
     * null ones, which helps when logging a parsed response.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("downloadType", downloadType).append("title", title).append("dateRange", dateRange).append("maskType", maskType).append("noOfRecords", noOfRecords).append("serverID", serverID).append("totalWords", totalWords).append("totalNumbers", totalNumbers).append("totalTemplates", totalTemplates).append("groups", groups).append("totalMembers", totalMembers).append("filter", filter).append("totalLogs", totalLogs).append("type", type).toString();
    }

}
