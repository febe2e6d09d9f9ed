/*
 * Checks, in order, that Android is Q or later, that USE_BIOMETRIC is granted, and what
 * BiometricManager reports. It stops at the first check that fails and calls the matching
 * BiometricCallback method. Only when every check passes does it show a BiometricPrompt. Its
 * results and its Cancel button are forwarded to the same callback on the activity's main
 * executor.
 */
package co.drameren.lifetimesms.Biometrics;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

/**
 * Runs the platform's biometric prompt (fingerprint) and reports every outcome through a
 * BiometricCallback: first the SDK, the permission, the sensor and the enrolled prints are
 * checked, then the prompt is shown.
 */
public class BiometricHelper {

    public static void authenticate(Activity activity, String title, String description, BiometricCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            callback.onSdkVersionNotSupported();
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        BiometricManager biometricManager = activity.getSystemService(BiometricManager.class);
        // A missing BiometricManager service is handled the same way as missing hardware.
        int canAuthenticate = biometricManager == null ? BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE : biometricManager.canAuthenticate();
        if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            callback.onBiometricAuthenticationNotSupported();
            return;
        }
        // Hardware with no enrolled prints and a sensor that is busy for now both count as not
        // available, not as unsupported.
        if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
            callback.onBiometricAuthenticationNotAvailable();
            return;
        }
        // Any other code that is not success reaches the callback as an internal error with the
        // raw code in its message.
        if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onBiometricAuthenticationInternalError("Biometric check failed (" + canAuthenticate + ")");
            return;
        }

        Executor executor = activity.getMainExecutor();
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(title)
                .setDescription(description)
                .setNegativeButton("Cancel", executor, (dialog, which) -> callback.onAuthenticationCancelled())
                .build();
        // The CancellationSignal is not kept, so this code cannot cancel the prompt once it is
        // shown. onAuthenticationFailed fires when a print is read but not recognised, and the
        // prompt stays open. onAuthenticationError ends it.
        prompt.authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        });
    }
}
