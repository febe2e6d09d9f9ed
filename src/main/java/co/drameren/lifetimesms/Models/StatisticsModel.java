package co.drameren.lifetimesms.Models;

/**
 * The statistics filters chosen in the filter sheet: date range, type (sms or voice), stats (my
 * or user) and filters ("1" total traffic, "2" mask-wise, "3" individual mask).
 */
public class StatisticsModel {

    private String dateRange;
    private String type;
    private String stats;
    private String filters;

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}
