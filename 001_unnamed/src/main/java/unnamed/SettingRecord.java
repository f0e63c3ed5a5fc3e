package unnamed;

/**
 * Holds a name/value pair with a priority.
 */
public final class SettingRecord
{
    public int priority;
    public String name;
    public String value;

    public SettingRecord()
    {
        priority = 0;
        name = null;
        value = null;
    }
}
