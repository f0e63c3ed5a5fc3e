/*
 * Plain record for one scheduled match. ScheduleScreen.loadData fills id, date, title, the two
 * version parts, venue, time and groupKey from the stream and builds versionLabel as "major v
 * minor"; the screen reads date as a millisecond count.
 */
package unnamed;

/**
 * created for ScheduleScreen form.
 */
public final class ScheduleItem {

    public int id;
    public String category;
    public String title;
    public String majorVersion;
    public String minorVersion;
    public String venue;
    public String time;
    public String date;
    public int duration;
    public int startHour;
    public int endHour;
    public int sortOrder;
    public int rank = 0;
    public boolean selected = false;
    public String status = "-1";
    public String remark = null;
    public String notes = null;
    public String imageUrl;
    public String groupKey;
    public int count = 0;
    public String versionLabel;
    public String location;
}
