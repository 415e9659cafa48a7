package unnamed;

/** The calendar fields of a schedule's "on"; null where not given. */
public final class ScheduleDate {
    public Integer year;
    public Integer month;
    public Integer day;
    public Integer weekday;
    public Integer hour;
    public Integer minute;
    public Integer second;
}
