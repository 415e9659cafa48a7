/*
 * A plain holder whose fields are public and set by the parser: object fields start as null and
 * booleans as false until assigned.
 */
package unnamed;

import java.util.ArrayList;

/** One local notification as parsed from a call's options (AppUtils.parseNotificationOptions). */
public final class NotificationData {
    /**
     * Boxed so that an id that was not given stays null instead of 0; badge and foreground are
     * boxed the same way.
     */
    public Integer id;
    public String title;
    public String body;
    public String largeBody;
    public String summaryText;
    public String actionTypeId;
    public String group;
    public String sound;
    public String smallIcon;
    public String largeIcon;
    public String iconColor;
    public String channelId;
    public String rawJson;
    public NotificationSchedule schedule;
    public Object extra;
    public Integer badge;
    public Boolean foreground;
    public boolean groupSummary;
    public boolean ongoing;
    public boolean autoCancel;
    public boolean cancelled;
    public boolean isExactNotification;
    public boolean isExactMandatory;
    public ArrayList inboxList;
    public ArrayList attachments;
}
