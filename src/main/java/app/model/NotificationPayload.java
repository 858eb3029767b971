package app.model;

/**
 * What a received message shows as a notification; id is the notification id.
 */
public class NotificationPayload {
    private String title;
    private int id;
    private String body;
    private String bodyHtml;
    private String imageUrl;

    public NotificationPayload(String title, int id, String body, String bodyHtml, String imageUrl) {
        this.title = title;
        this.id = id;
        this.body = body;
        this.bodyHtml = bodyHtml;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }
    public int getId() {
        return id;
    }
    public String getBody() {
        return body;
    }
}
