package co.drameren.lifetimesms.Activities.APISettings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import co.drameren.lifetimesms.Activities.Home;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.PortalTest;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class APISettingsActivityTest extends PortalTest {

    private static String secret(APISettingsActivity screen) {
        return ((EditText) screen.findViewById(R.id.etApiSecret)).getText().toString();
    }

    @Test
    public void showsAndChangesTheApiSecret() {
        api.store().find("users", 1).put("api_secret", "first-secret");
        Home home = signInHome("admin", "admin123");
        APISettingsActivity screen = follow(home, R.id.llApiSettings, APISettingsActivity.class);
        assertEquals("first-secret", secret(screen));

        ((EditText) screen.findViewById(R.id.etApiSecret)).setText("second-secret");
        screen.findViewById(R.id.btnSave).performClick();
        TinyDB tinyDB = new TinyDB(screen);
        idleUntil(() -> "second-secret".equals(new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class)
                .getUser().getApiSecret()));
        assertEquals("API settings updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("second-secret", api.store().find("users", 1).get("api_secret"));
        assertEquals("second-secret", secret(follow(home, R.id.llApiSettings, APISettingsActivity.class)));
    }

    @Test
    public void emptySecretIsRefused() {
        APISettingsActivity screen = follow(signInHome("admin", "admin123"), R.id.llApiSettings, APISettingsActivity.class);
        ((EditText) screen.findViewById(R.id.etApiSecret)).setText(" ");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter API secret.", ShadowToast.getTextOfLatestToast());
    }
}
