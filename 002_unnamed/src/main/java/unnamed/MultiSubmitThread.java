/*
 * A background thread that splits the owner's inputBox text on commas into trimmed entries and
 * submits each one to url through StatusScreen.submit, then clears the box.
 */
package unnamed;

final class MultiSubmitThread extends Thread
{
	private final String url;
	private final StatusScreen owner;
	
	MultiSubmitThread(StatusScreen owner,String ur)
	{
		this.owner=owner;
		
		url=ur;
	}
	
	public final void run()
	{
		Record fields=TextUtil.splitTrimmed(owner.inputBox.getString(),",",false);
		
		if(fields.size()!=0)
		{
			for(int j=0;j<fields.size();j++)
			{
				StatusScreen.submit(fields.get(j).toString(),url);
			}

			owner.inputBox.setString("");
			return;
		}

		// Reached only when splitting gave no entries; the raw text, even if empty, is submitted
		// once.
		String command=owner.inputBox.getString();
		
		StatusScreen.submit(command,url);

		owner.inputBox.setString("");
	}
}
