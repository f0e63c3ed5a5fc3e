package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SeasonListScreen extends BaseScreen  implements AdLoadListener{

    private int selectedIndex = 0;
    private int yOffset = 5;
    private int rowHeight = AppContext.getInstance().getImageCache().getSelectedRowImage().getHeight()+1;

    private ServerRequestThread listener = null;
    private Pager paging = null;
    
	private Vector items=null;
	private SeasonItem currentItem=null;
	private SeasonItem selectedItem=null;
    
    public final void openScreen() {
    	AppContext.getInstance().mainCanvas.setCommands(
        AppContext.getInstance().selectCommand,
        AppContext.getInstance().backCommand, true);
    }

    public final void paintBackground(Graphics g){}

    protected final void onKeyPressed(int k) {
        if (AppContext.getInstance().mainCanvas.menuVisible
                || AppContext.getInstance().getDialogScreen().showing
                || needsRepaint)
            return;
        switch (AppContext.getInstance().mainCanvas.getGameAction(k)) {
            case Canvas.UP :
                if (selectedIndex > 0){
                    selectedIndex--;
                    if (selectedIndex < paging.offset)
                        paging.scrollUp();
                    needsRepaint = true;
                    getOwner().repaint();
                }
                break;
            case Canvas.DOWN :
                if (selectedIndex < paging.itemCount - 1){
                    selectedIndex++;
                    if (selectedIndex >= paging.endIndex-1
                            && paging.scrollable
                            && selectedIndex >= paging.endIndex) {
                        paging.scrollDown();
                    }
                    needsRepaint = true;
                    getOwner().repaint();
                }
                break;
            case Canvas.FIRE :
                int rows = (getScreenHeight()
                        - (AppContext.getInstance().getBoldFont()
                                .getHeight() + 5
                        + AppContext.getInstance().getTitleFont().getLineHeight()
                        + 3))
                        / (AppContext.getInstance().getBoldFont().getHeight() + 2);
                if (rows < 10) {
                    rows = 10;
                }
                AppContext.getInstance().getAccountScreen().menuId = selectedItem.id;
				
				ApiRequests.requestApplicationSubMenus(
                		AppContext.getInstance().getAccountScreen(),
                		1, rows,selectedItem.id);
                break;
        }
    }
    protected final void onKeyReleased(int k) {}
    protected final void onCommand(Command2 c) {
        if (c == AppContext.getInstance().backCommand) {
        	if(AppContext.getInstance().ticker!=null)
        		AppContext.getInstance().ticker.reset();
        	AppContext.getInstance().mainCanvas.showScreen(
                    AppContext.getInstance().getTicketScreen(),
                    0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            return;
        } else if (c == AppContext.getInstance().selectCommand) {
            int rows = (getScreenHeight() - (AppContext.getInstance().getBoldFont()
                        .getHeight() + 5
                        + AppContext.getInstance().getTitleFont()
                                .getLineHeight() + 3))
                    / (AppContext.getInstance().getBoldFont().getHeight() + 2);
            if (rows < 10) {
                rows = 10;
            }
            AppContext.getInstance().getAccountScreen().menuId = selectedItem.id;
			
			ApiRequests.requestApplicationSubMenus(
            		AppContext.getInstance().getAccountScreen(),
            		1, rows,selectedItem.id);
            return;
        } 
        
        else if(c == AppContext.getInstance().cancelCommand)
        {	
        	if(AppContext.getInstance().mainCanvas.menuVisible)
	        	{
	        		AppContext.getInstance().mainCanvas.menuVisible=false;
	        	}
	        	else
	        	{
	        		onDone();
	        		AppContext.getInstance().getDialogScreen().dismiss();
	        	}
	        	needsRepaint=true;
	        	getOwner().repaint();
        	return;
        }
        else if(c == AppContext.getInstance().okCommand)
        {
        	AppContext.getInstance().mainCanvas.menuVisible=false;
        	getOwner().repaint();
        	return;
        }
        
        AppContext.getInstance().mainCanvas.handleCommand(c);
    }

    protected final Image paintList(Graphics g) {
        if (needsRepaint) {
            try {
               
                if (paging == null) {
                    paging = new Pager(items.size(),
                            getScreenHeight(),
                            getScreenHeight() / rowHeight);
                }
                g.setColor(0x460101);
                g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

                Image icon = AppContext.getInstance()
                                .getImageCache().getBackgroundImage();
                g.drawImage( icon,
                        (getScreenWidth() - icon.getWidth()) / 2,
                        (getScreenHeight() - icon.getHeight()) / 2,
                        0);
                
                try {
                	yOffset = 1;
                	AppContext.getInstance().ticker.reset();
                    for (int i = paging.offset; i < paging.endIndex; i++) {
                        currentItem = (SeasonItem)items.elementAt(i);
                        BitmapFont.current =
                                AppContext.getInstance().getSmallFont();
                        BitmapFont.current.setRow(0);

                        if (i == selectedIndex) {
                        	selectedItem = currentItem;
                        	BitmapFont.current =
                                    AppContext.getInstance().getTitleFont();
                            BitmapFont.current.setRow(0);
                            g.drawImage( AppContext.getInstance()
                                    .getImageCache().getSelectedRowImage(),
                                    0, yOffset, 0);


                            AppContext.getInstance().ticker.reset();
                            TextLabel label = new TextLabel(
								   currentItem.name,
								    getScreenX() + 5,
                                  yOffset + 5 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(),
								    getScreenWidth() - 14,
								    AppContext.getInstance().getTitleFont()
										    .getLineHeight() + 2,
								    BitmapFont.current,
								    0,(byte)0);
							
							AppContext.getInstance().ticker.add(label);
							AppContext.getInstance().ticker.start();
		                    yOffset += rowHeight;
                            
                        } else {
                        	BitmapFont.current =
                                    AppContext.getInstance().getSmallFont();
                            BitmapFont.current.setRow(1);
                            g.drawImage( AppContext.getInstance()
                                    .getImageCache().getRowImage(),
                                    0, yOffset, 0);
                            
                          //draw text
                          g.setClip(getScreenX(), yOffset, getScreenWidth() - 14,
                                  AppContext.getInstance().getImageCache().getRowImage().getHeight());
                          TextUtil.drawText(  currentItem.name,
                              getScreenX() + 5,
                              yOffset + (AppContext.getInstance().getImageCache()
                                      .getRowImage().getHeight() - BitmapFont.current.charHeight) / 2 + 2,
                              g);

                          g.setClip(0, 0, getScreenWidth(), getScreenHeight());
                          yOffset += rowHeight;

                        }
                    }
                } catch (Exception e) {
                }
                if (paging.scrollable) {
                    AppContext.getInstance().drawStripeBackground( g,
                            getScreenWidth() - 4, 0, paging.viewHeight,
                            paging.step, paging.scrollOffset);
                }
            } catch (Exception e) {
            }
            needsRepaint = false;
        }
        return AppContext.getInstance().mainCanvas.offscreen;
    }
    
    public final void readStream(InputStream stream)
	{
    	AppContext.getInstance().ticker.reset();
    	try
    	{
    		StreamCodec stream2=new StreamCodec();
    		int noError=stream2.readInt(stream);
    		if(noError!=0)
    		{
    			int typeCount=stream2.readInt(stream);
    			items=new Vector();
    			
    			for(int i=0;i<typeCount;i++)
    			{
    				currentItem=new SeasonItem(SeasonListScreen.this); 
    				
    				currentItem.id=stream2.readInt(stream);
    				currentItem.name=stream2.readString(stream);
    				items.addElement(currentItem);
    			}
    			AppContext.getInstance().mainCanvas.showScreen(
                        AppContext.getInstance().getSeasonListScreen(),
                        0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    		}
    		else
    		{
    			int code=stream2.readInt(stream);
	            String message=stream2.readString(stream);
	            String uri=stream2.readString(stream);
    			AppContext.getInstance().getMessageBox().show(code, message, uri, true);
                if (listener != null) {
                    listener.running = false;
                    listener = null;
                }
                AppContext.getInstance().mainCanvas.showScreen(
                        AppContext.getInstance().getTicketScreen(),
                        0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                    

               
                System.gc();
                Runtime.getRuntime().gc();
    			return;
    		}
    	}
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	if (listener != null) {
                listener.running = false;
                listener = null;
            }
	    	AppContext.getInstance().getMessageBox().show(5, "Info", "Seasons info is not available. Please retry later.", true);
	    	AppContext.getInstance().mainCanvas.showScreen(
                    AppContext.getInstance().getTicketScreen(),
                    0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            AppContext.getInstance().startTime = 0l;
    	 return;
	    }
	}

	public final void onDone() {
		 if (listener != null) {
             listener.running = false;
             listener = null;
         }
		 AppContext.getInstance().startTime = 0l;
		
	}

	

	public final void onResponse(ServerRequestThread request) {
		listener = request;
	}

}
