package co.drameren.lifetimesms.Models;

/**
 * One cart row of the local database: the package id and the package as JSON.
 */
public class DBPackagesModel {

    private int id;
    private String json;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
