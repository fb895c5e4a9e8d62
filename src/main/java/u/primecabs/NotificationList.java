/*
 * Holds one notification's id, title, image and description as strings, filled by setters and read
 * back by getters; the id can only be set here, never read.
 */
package u.primecabs;

public class NotificationList {

    private String notificationId;

    private String notificationTitle;

    private String notificationImage;

    private String notificationDescription;

    /**
     * Every field stays null until its setter runs, so a getter called first returns null.
     */
    public NotificationList(){

    }

    public void setNotificationId (String notificationId)
    {
        this.notificationId = notificationId;
    }

    public String getNotificationTitle ()
    {
        return notificationTitle;
    }

    public void setNotificationTitle (String notificationTitle)
    {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationImage ()
    {
        return notificationImage;
    }

    public void setNotificationImage (String notificationImage)
    {
        this.notificationImage = notificationImage;
    }

    public String getNotificationDescription ()
    {
        return notificationDescription;
    }

    public void setNotificationDescription (String notificationDescription)
    {
        this.notificationDescription = notificationDescription;
    }

}
