/*
 * Plain holder for the four text choices of an export request, with no Gson annotations and no
 * checks. Every field starts null and stays so until its setter runs, so readers must handle null.
 */
package co.drameren.lifetimesms.Models;

public class ExportModel {
    private String sender;
    private String dateRang;
    private String accountType;
    private String fileType;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDateRang() {
        return dateRang;
    }

    public void setDateRang(String dateRang) {
        this.dateRang = dateRang;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
