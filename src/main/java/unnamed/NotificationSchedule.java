package unnamed;

import java.util.Date;

/** When a local notification fires; source is the schedule's JSON. */
public final class NotificationSchedule {
    public Date at;
    public String every;
    public int count;
    public Boolean repeats;
    public ScheduleDate on;
    public boolean allowWhileIdle;
    public JsonObjectBuilder source;
}
