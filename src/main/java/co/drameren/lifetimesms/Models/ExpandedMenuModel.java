package co.drameren.lifetimesms.Models;

/**
 * One header of the drawer menu: its label and icon drawable.
 */
public class ExpandedMenuModel {

    private String iconName;
    private int iconImg;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIconImg() {
        return iconImg;
    }

    public void setIconImg(int iconImg) {
        this.iconImg = iconImg;
    }
}
