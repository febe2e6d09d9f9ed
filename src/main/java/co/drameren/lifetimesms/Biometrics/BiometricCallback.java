package co.drameren.lifetimesms.Biometrics;

/**
 * Callback that returns the events that are emitted from the Fingerprint based authentication process.
 */

public interface BiometricCallback {

    /**
     * Called when the authentication is successful.
     */
    void onAuthenticationSuccessful();

    /**
     * Called when the authentication helps along the way.
     */
    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /**
     * Called when the authentication process shows an error.
     */
    void onAuthenticationError(int errorCode, CharSequence errString);

    /**
     * Called when the authentication process failed. The scan was successful but the fingerprint was
     * not recognized.
     */
    void onAuthenticationFailed();

    /**
     * Called when an unrecoverable error has been encountered and the operation is complete.
     * No further callbacks will be made on this object.
     */
    void onAuthenticationCancelled();

    /**
     * Called when Biometric authentication is not supported by the current device.
     */
    void onBiometricAuthenticationNotSupported();

    /**
     * Called when the Fingerprint scanner exist but is not available right now.
     * Try again later.
     */
    void onBiometricAuthenticationNotAvailable();

    /**
     * Called when the Fingerprint permission is not granted for the app.
     * While the device may have a fingerprint scanning device,
     * the app does not have permission to use it.
     */
    void onBiometricAuthenticationPermissionNotGranted();

    /**
     * Called when a lower internal error has occured.
     * @param error A message indicating what the error was.
     */
    void onBiometricAuthenticationInternalError(String error);

    /**
     * Called when the device's SDK version is not supported.
     */
    void onSdkVersionNotSupported();
}
