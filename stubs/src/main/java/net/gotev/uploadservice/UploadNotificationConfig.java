// A stand-in for net.gotev:uploadservice 3.x's UploadNotificationConfig (the library is not served
// here): the type the app passes around; the app calls none of its members.
package net.gotev.uploadservice;

/**
 * Notification settings of an upload.
 */
public class UploadNotificationConfig {
}
