package co.drameren.lifetimesms.Models;

import android.net.Uri;
import java.io.File;

/**
 * One picked document image of a mask: its uri and its file.
 */
public class SelectImagesModel {

    private Uri tempUri;
    private File finalImage;

    public Uri getTempUri() {
        return tempUri;
    }

    public void setTempUri(Uri tempUri) {
        this.tempUri = tempUri;
    }

    public File getFinalImage() {
        return finalImage;
    }

    public void setFinalImage(File finalImage) {
        this.finalImage = finalImage;
    }
}
