/*
 * Holds one order's payment request data as a plain Gson model. Each field is bound to a JSON key
 * through @SerializedName, so Gson fills the fields from a response or writes them out under those
 * keys, and callers read or change them through the getter and setter pairs. Every field also
 * carries @Expose, so all of them are kept even by a Gson instance built to skip fields without
 * that annotation. The class makes no checks: any field may be null when its key is missing.
 * toString renders the whole object as one string.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class OrderAdditionalClass {

    @SerializedName("pp_Version")
    @Expose
    private String ppVersion;
    @SerializedName("pp_TxnType")
    @Expose
    private String ppTxnType;
    @SerializedName("pp_Language")
    @Expose
    private String ppLanguage;
    @SerializedName("pp_MerchantID")
    @Expose
    private String ppMerchantID;
    @SerializedName("pp_SubMerchantID")
    @Expose
    private String ppSubMerchantID;
    @SerializedName("pp_Password")
    @Expose
    private String ppPassword;
    @SerializedName("pp_TxnRefNo")
    @Expose
    private String ppTxnRefNo;
    /**
     * This is a boxed Integer rather than an int, so a missing key leaves null instead of 0. A
     * JSON value with a fraction, or text that is not a whole number, makes Gson throw while
     * parsing the whole object.
     */
    @SerializedName("pp_Amount")
    @Expose
    private Integer ppAmount;
    @SerializedName("pp_TxnCurrency")
    @Expose
    private String ppTxnCurrency;
    @SerializedName("pp_TxnDateTime")
    @Expose
    private String ppTxnDateTime;
    /**
     * This is also a boxed Integer, so callers must check for null before unboxing. The discounted
     * amount below is kept as a String and passed through exactly as received.
     */
    @SerializedName("pp_BillReference")
    @Expose
    private Integer ppBillReference;
    @SerializedName("pp_Description")
    @Expose
    private String ppDescription;
    @SerializedName("pp_DiscountedAmount")
    @Expose
    private String ppDiscountedAmount;
    @SerializedName("pp_DiscountBank")
    @Expose
    private String ppDiscountBank;
    @SerializedName("pp_TxnExpiryDateTime")
    @Expose
    private String ppTxnExpiryDateTime;
    @SerializedName("pp_ReturnURL")
    @Expose
    private String ppReturnURL;
    @SerializedName("pp_SecureHash")
    @Expose
    private String ppSecureHash;
    @SerializedName("ppmpf_1")
    @Expose
    private String ppmpf1;
    @SerializedName("ppmpf_2")
    @Expose
    private String ppmpf2;
    @SerializedName("ppmpf_3")
    @Expose
    private String ppmpf3;
    @SerializedName("ppmpf_4")
    @Expose
    private String ppmpf4;
    @SerializedName("ppmpf_5")
    @Expose
    private String ppmpf5;
    /**
     * This starts as null and stays null when the products_data key is absent. A present but empty
     * JSON array gives an empty list instead, so callers must check for both.
     */
    @SerializedName("products_data")
    @Expose
    private ArrayList<ProductsDatum> productsData = null;
    @SerializedName("purchased_items_details")
    @Expose
    private String purchasedItemsDetails;

    /**
     * These getters and setters only read and write the matching field, with no conversion or
     * validation; null is accepted and returned as is.
     */
    public String getPpVersion() {
        return ppVersion;
    }

    public void setPpVersion(String ppVersion) {
        this.ppVersion = ppVersion;
    }

    public String getPpTxnType() {
        return ppTxnType;
    }

    public void setPpTxnType(String ppTxnType) {
        this.ppTxnType = ppTxnType;
    }

    public String getPpLanguage() {
        return ppLanguage;
    }

    public void setPpLanguage(String ppLanguage) {
        this.ppLanguage = ppLanguage;
    }

    public String getPpMerchantID() {
        return ppMerchantID;
    }

    public void setPpMerchantID(String ppMerchantID) {
        this.ppMerchantID = ppMerchantID;
    }

    public String getPpSubMerchantID() {
        return ppSubMerchantID;
    }

    public void setPpSubMerchantID(String ppSubMerchantID) {
        this.ppSubMerchantID = ppSubMerchantID;
    }

    public String getPpPassword() {
        return ppPassword;
    }

    public void setPpPassword(String ppPassword) {
        this.ppPassword = ppPassword;
    }

    public String getPpTxnRefNo() {
        return ppTxnRefNo;
    }

    public void setPpTxnRefNo(String ppTxnRefNo) {
        this.ppTxnRefNo = ppTxnRefNo;
    }

    /**
     * Unboxing this into an int, for example in arithmetic, throws NullPointerException when the
     * pp_Amount key was missing.
     */
    public Integer getPpAmount() {
        return ppAmount;
    }

    public void setPpAmount(Integer ppAmount) {
        this.ppAmount = ppAmount;
    }

    public String getPpTxnCurrency() {
        return ppTxnCurrency;
    }

    public void setPpTxnCurrency(String ppTxnCurrency) {
        this.ppTxnCurrency = ppTxnCurrency;
    }

    public String getPpTxnDateTime() {
        return ppTxnDateTime;
    }

    public void setPpTxnDateTime(String ppTxnDateTime) {
        this.ppTxnDateTime = ppTxnDateTime;
    }

    public Integer getPpBillReference() {
        return ppBillReference;
    }

    public void setPpBillReference(Integer ppBillReference) {
        this.ppBillReference = ppBillReference;
    }

    public String getPpDescription() {
        return ppDescription;
    }

    public void setPpDescription(String ppDescription) {
        this.ppDescription = ppDescription;
    }

    public String getPpDiscountedAmount() {
        return ppDiscountedAmount;
    }

    public void setPpDiscountedAmount(String ppDiscountedAmount) {
        this.ppDiscountedAmount = ppDiscountedAmount;
    }

    public String getPpDiscountBank() {
        return ppDiscountBank;
    }

    public void setPpDiscountBank(String ppDiscountBank) {
        this.ppDiscountBank = ppDiscountBank;
    }

    public String getPpTxnExpiryDateTime() {
        return ppTxnExpiryDateTime;
    }

    public void setPpTxnExpiryDateTime(String ppTxnExpiryDateTime) {
        this.ppTxnExpiryDateTime = ppTxnExpiryDateTime;
    }

    public String getPpReturnURL() {
        return ppReturnURL;
    }

    public void setPpReturnURL(String ppReturnURL) {
        this.ppReturnURL = ppReturnURL;
    }

    public String getPpSecureHash() {
        return ppSecureHash;
    }

    public void setPpSecureHash(String ppSecureHash) {
        this.ppSecureHash = ppSecureHash;
    }

    public String getPpmpf1() {
        return ppmpf1;
    }

    public void setPpmpf1(String ppmpf1) {
        this.ppmpf1 = ppmpf1;
    }

    public String getPpmpf2() {
        return ppmpf2;
    }

    public void setPpmpf2(String ppmpf2) {
        this.ppmpf2 = ppmpf2;
    }

    public String getPpmpf3() {
        return ppmpf3;
    }

    public void setPpmpf3(String ppmpf3) {
        this.ppmpf3 = ppmpf3;
    }

    public String getPpmpf4() {
        return ppmpf4;
    }

    public void setPpmpf4(String ppmpf4) {
        this.ppmpf4 = ppmpf4;
    }

    public String getPpmpf5() {
        return ppmpf5;
    }

    public void setPpmpf5(String ppmpf5) {
        this.ppmpf5 = ppmpf5;
    }

    public ArrayList<ProductsDatum> getProductsData() {
        return productsData;
    }

    /**
     * This stores the caller's list itself, so later changes the caller makes to that list show up
     * in this object and in its JSON output.
     */
    public void setProductsData(ArrayList<ProductsDatum> productsData) {
        this.productsData = productsData;
    }

    public String getPurchasedItemsDetails() {
        return purchasedItemsDetails;
    }

    public void setPurchasedItemsDetails(String purchasedItemsDetails) {
        this.purchasedItemsDetails = purchasedItemsDetails;
    }

    /**
     * This uses the default ToStringBuilder style: the class name and identity hash, then
     * name=value pairs in brackets, with <null> for unset fields. Every field is appended,
     * including ppPassword and ppSecureHash, so their values appear in the result.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("ppVersion", ppVersion).append("ppTxnType", ppTxnType).append("ppLanguage", ppLanguage).append("ppMerchantID", ppMerchantID).append("ppSubMerchantID", ppSubMerchantID).append("ppPassword", ppPassword).append("ppTxnRefNo", ppTxnRefNo).append("ppAmount", ppAmount).append("ppTxnCurrency", ppTxnCurrency).append("ppTxnDateTime", ppTxnDateTime).append("ppBillReference", ppBillReference).append("ppDescription", ppDescription).append("ppDiscountedAmount", ppDiscountedAmount).append("ppDiscountBank", ppDiscountBank).append("ppTxnExpiryDateTime", ppTxnExpiryDateTime).append("ppReturnURL", ppReturnURL).append("ppSecureHash", ppSecureHash).append("ppmpf1", ppmpf1).append("ppmpf2", ppmpf2).append("ppmpf3", ppmpf3).append("ppmpf4", ppmpf4).append("ppmpf5", ppmpf5).append("productsData", productsData).append("purchasedItemsDetails", purchasedItemsDetails).toString();
    }

}
