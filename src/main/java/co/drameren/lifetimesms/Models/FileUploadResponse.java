/*
 * Carries the JSON reply to a file upload, filled by Gson through the @SerializedName keys and
 * read through getters. Each field has three accessors: a getter, a void setter, and a with method
 * that sets the field and returns this so calls can be chained, as in new
 * FileUploadResponse().withStatus(1).withKey(k). Counts are Integer, while cost, left, key,
 * traffic, price and credit type are kept as strings.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class FileUploadResponse {


    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * Integer rather than int, so an absent key reads back as null, and unboxing it into an int
     * throws NullPointerException.
     */
    @SerializedName("ignore")
    @Expose
    private Integer ignore;
    @SerializedName("recipient")
    @Expose
    private Integer recipient;
    @SerializedName("message_count")
    @Expose
    private Integer messageCount;
    /**
     * Gson reads a JSON number into a String field as its text, so a cost of 0.25 arrives as
     * "0.25". Arithmetic needs an explicit parse, which fails on null or non-numeric text.
     */
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("left")
    @Expose
    private String left;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("traffic")
    @Expose
    private String traffic;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("credit_type")
    @Expose
    private String creditType;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the same instance, not a copy, so a chain of with calls mutates one object.
     */
    public FileUploadResponse withStatus(Integer status) {
        this.status = status;
        return this;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<String> message) {
        this.message = message;
    }

    public FileUploadResponse withMessage(ArrayList<String> message) {
        this.message = message;
        return this;
    }

    public Integer getIgnore() {
        return ignore;
    }

    public void setIgnore(Integer ignore) {
        this.ignore = ignore;
    }

    public FileUploadResponse withIgnore(Integer ignore) {
        this.ignore = ignore;
        return this;
    }

    public Integer getRecipient() {
        return recipient;
    }

    public void setRecipient(Integer recipient) {
        this.recipient = recipient;
    }

    public FileUploadResponse withRecipient(Integer recipient) {
        this.recipient = recipient;
        return this;
    }

    public Integer getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(Integer messageCount) {
        this.messageCount = messageCount;
    }

    public FileUploadResponse withMessageCount(Integer messageCount) {
        this.messageCount = messageCount;
        return this;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public FileUploadResponse withCost(String cost) {
        this.cost = cost;
        return this;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public FileUploadResponse withLeft(String left) {
        this.left = left;
        return this;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public FileUploadResponse withKey(String key) {
        this.key = key;
        return this;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public FileUploadResponse withTraffic(String traffic) {
        this.traffic = traffic;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public FileUploadResponse withPrice(String price) {
        this.price = price;
        return this;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public FileUploadResponse withCreditType(String creditType) {
        this.creditType = creditType;
        return this;
    }

    /**
     * ToStringBuilder's default style prints the class name and identity hash, then each field as
     * name=value in the order appended here. Null fields print as <null>, and the message list
     * prints through its own toString.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", status).append("message", message).append("ignore", ignore).append("recipient", recipient).append("messageCount", messageCount).append("cost", cost).append("left", left).append("key", key).append("traffic", traffic).append("price", price).append("creditType", creditType).toString();
    }

}
