package unnamed;

/**
 * This is a handy struct to store info about each shown label.
 */
public final class CardInfo
{
	public String text = null;
	public int index = 0;

	public CardInfo(CardView owner)
	{
	}
}
