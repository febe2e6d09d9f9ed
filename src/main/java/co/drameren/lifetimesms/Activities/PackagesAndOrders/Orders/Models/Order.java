/*
 * Holds one order as decoded from JSON: Gson fills the private fields through their
 * @SerializedName keys, and the getters only read them back, so the class neither sets nor checks
 * any value.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one order: who placed it, its amount, and the payment fields the order editor
 * sends back (paid_amount, payment_method, status, paid).
 */
public class Order {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * Amounts arrive as strings rather than numbers, so any sum or comparison needs the caller to
     * parse them first.
     */
    @SerializedName("paid_amount")
    @Expose
    private String paidAmount;
    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("paid")
    @Expose
    private Integer paid;

    /**
     * Each getter returns null when the reply lacked that key, because the boxed fields have no
     * default.
     */
    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getStatus() {
        return status;
    }

    public Integer getPaid() {
        return paid;
    }
}
