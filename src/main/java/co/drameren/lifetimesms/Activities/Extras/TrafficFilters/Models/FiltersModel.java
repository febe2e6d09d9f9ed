/*
 * Holds five filter settings as strings, each starting as an empty string rather than null.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models;

public class FiltersModel {

    public String server_id = "";
    public String daterange = "";
    public String top_masks = "";
    public String mask_type = "";
    public String operator = "";
}
