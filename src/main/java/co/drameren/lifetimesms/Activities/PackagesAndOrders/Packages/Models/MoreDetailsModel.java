package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models;

/**
 * One extra detail line of a package being created or edited, with its row number.
 */
public class MoreDetailsModel {

    private int count;
    private String details;

    public void setCount(int count) {
        this.count = count;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
