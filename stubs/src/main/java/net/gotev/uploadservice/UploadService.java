// A stand-in for net.gotev:uploadservice 3.x's UploadService (the library is not served here):
// only the NAMESPACE setting the app assigns.
package net.gotev.uploadservice;

/**
 * Upload service settings. NAMESPACE names the app's upload intents and broadcasts.
 */
public final class UploadService {

    public static String NAMESPACE = "net.gotev";

    private UploadService() {
    }
}
