/*
 * Gson-mapped entry that pairs a "from" string with an Integer "count", and prints both through
 * ToStringBuilder.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class TrafficFilter {

    /**
     * Boxed Integer, so a missing "count" key stays null after parsing instead of becoming zero.
     */
    @SerializedName("count")
    @Expose
    public Integer count;
    @SerializedName("from")
    @Expose
    public String from;

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("count", count)
                .append("from", from)
                .toString();
    }
}
