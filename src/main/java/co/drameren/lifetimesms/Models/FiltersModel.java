/*
 * Holds six filter values as plain Strings, set and read through setters and getters; it has no
 * Gson annotations, so code fills it rather than a parsed reply.
 */
package co.drameren.lifetimesms.Models;

/**
 * The log filters chosen in the filter sheet. Each stays null until set.
 */
public class FiltersModel {

    private String sender;
    private String recepient;
    private String messageId;
    /**
     * The date range is one String, not a start and an end, so any splitting is left to whoever
     * reads it.
     */
    private String dateRang;
    /**
     * A String here, unlike the Integer status of a parsed Log, so matching the two needs a
     * conversion.
     */
    private String status;
    private String accountType;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecepient() {
        return recepient;
    }

    public void setRecepient(String recepient) {
        this.recepient = recepient;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDateRang() {
        return dateRang;
    }

    public void setDateRang(String dateRang) {
        this.dateRang = dateRang;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
