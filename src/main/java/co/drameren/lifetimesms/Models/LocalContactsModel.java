/*
 * Plain holder filled through its setters, with no Gson annotations.
 */
package co.drameren.lifetimesms.Models;

/**
 * One contact of the phone book; selected is the row state.
 */
public class LocalContactsModel {

    private String name;
    private String number;
    /**
     * Defaults to false, so each new contact starts unticked until setSelected(true) is called.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
