package unnamed;

/**
 * This is a handy struct to store info about each shown label.
 */
public final class LabelInfo
{
	/**
	 * Text starts null here, unlike the empty strings in CellInfo.
	 */
	public String text = null;
	public int index = 0;

	public LabelInfo(LeaderboardScreen owner)
	{
	}
}
