/*
 * A MIDlet that drives a two-player card game. It shows a splash screen, then one reusable
 * ItemListCanvas menu whose items depend on state, with InfoScreen text pages and a LoadingScreen
 * that builds or reloads CardGameCanvas. Settings and progress live in one record store, in
 * records 1 (level), 2 (high score), 3 (sound), 4 (vibrate) and 5 (saved game). commandAction
 * reads state and the selected index, changes state and calls refreshMenu to rebuild the list.
 * Every store helper opens and closes the store on each call and swallows exceptions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainClass extends MIDlet implements CommandListener{
	public Display display;
	public Alert alert;
	public CardGameCanvas game;
	public LoadingScreen loadingScreen;
	SplashScreen splashScreen;
	Player player;
	
	ItemListCanvas menu = null;
	/**
	 * Menu states: 1 main menu, 2 level list, 3 info, 4 settings, 5 on/off choice for one setting,
	 * 6 help.
	 */
	int state;
	/**
	 * Level that the next game load uses; destroyApp stores it in record 1 when it exceeds the
	 * stored value.
	 */
	int maxLevel;
	private Image showAllImage ;
	
	boolean soundEnabled = true; 
	boolean resumeGame = false;
	boolean wasPaused = false;
	public RecordStore recordStore;
	
	Command okCommand = new Command("Ok",Command.OK,2);
	Command backCommand = new Command("Back",Command.BACK,1);
	Command selectCommand = new Command("Select",Command.OK,1);
	Command exitCommand = new Command("Exit",Command.EXIT,1);
	
	/**
	 * Guards against starting a second load from repeated selects; openScreen(2) clears it.
	 */
	boolean busy = false;
	/**
	 * Built in a field initializer, so it exists before the constructor body runs.
	 */
	InfoScreen infoScreen = new InfoScreen("InforMation",this);
	/**
	 * Record ID of the setting being edited: 3 for sound, 4 for vibration.
	 */
	byte settingType;

	public MainClass() {
		try {
			Image.createImage("/back.png");
			Image.createImage("/sc4.png");
			showAllImage = Image.createImage("/showAll.png");
			// Opened with create=true so the first run gets an empty store, whose record count
			// then signals that defaults are needed.
			recordStore = RecordStore.openRecordStore("Mr420",true);
			int count=recordStore.getNumRecords();
			recordStore.closeRecordStore();
			// In a new store, records added in sequence get IDs 1 to 5, which is the numbering
			// every read and write below assumes.
			if(count<=0)
			{
				byte b[]={(byte)0};
				writeString("1",1,true);//level
				writeString("0",2,true);//high score
				writeString("0",3,true);//sound
				writeString("0",4,true);//vibrate
				// A one-byte record 5 means "no saved game". refreshMenu and commandAction treat a
				// length of 1 or less that way.
				writeRecord(b,5,true);//resume
			}

			try
			{
				Manager.createPlayer(this.getClass().getResourceAsStream("/sound/start.mid"), "audio/midi");
				Manager.createPlayer(this.getClass().getResourceAsStream("/sound/end.mid"), "audio/midi");
			}
			catch (Throwable p)
			{
				
			}

			maxLevel=Integer.parseInt(readString(1));
			display = Display.getDisplay(this);
			loadingScreen = new LoadingScreen(this);
			// A stored "0" means on, so the seeded default enables sound.
			soundEnabled=Integer.parseInt(readString(3))==0?true:false;
			Integer.parseInt(readString(4));
			splashScreen=new SplashScreen(this);
			// The splash screen's thread later calls openScreen(1) to show the menu.
			display.setCurrent(splashScreen);
		}catch(Exception e)
		{
			System.out.println("in cons");
		}
	}

	protected final void startApp() {
		try
		{
			// wasPaused is set only when the game was showing at pause or destroy time, so a
			// normal start skips the reload.
			if(wasPaused)
			{
				wasPaused=false;
				resumeGame=true;
				// maxLevel is taken from byte 37 of record 5, the saved game's level.
				maxLevel=readRecord(5)[37];
				openScreen(2);//load game to start again
			}
		}
		catch(Exception e)
		{
			System.out.println("in start app");
		}
	}

	protected final void pauseApp() {
		// Saves only while the game canvas is on screen; wasPaused lets startApp reload that
		// state.
		if ( display.getCurrent() == game )
		{
			wasPaused = true;
			writeRecord( game.saveState(),5,false);
		}
	}

	public final void showAlert(String msg)
	{
		alert = new Alert("Message", msg, null, AlertType.WARNING);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	protected final void destroyApp(boolean c) {
		try{
			// Records 1 and 2 keep the larger of the stored value and this session's value.
			if(maxLevel>Integer.parseInt(readString(1)))
				writeString(String.valueOf(maxLevel),1,false);
			if(CardGameCanvas.scoreP1>Integer.parseInt(readString(2)))
				writeString(String.valueOf(CardGameCanvas.scoreP1),2,false);
		}
		catch(Exception e)
		{
			;
		}
		// Also saves when an alert covers the game, but only for an unfinished game.
		if ( game != null && game.finished == false && ( display.getCurrent() == game || display.getCurrent() == alert ))
		{
			wasPaused = true;
			writeRecord(game.saveState(),5,false);
		}
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	final void setFullScreen(Canvas c)
	{
		c.setFullScreenMode(true);
	}
	
	/**
	 * s==1 shows the main menu; s==2 starts loading a game at maxLevel.
	 */
	public final void openScreen(int s) 
	{
		if ( s == 1 )
		{
			try
			{
				// The menu canvas is created once and reused by every state.
				if(menu==null)
					menu = new ItemListCanvas(this,null,showAllImage,"/sc4.png",this);
				state=1;
				menu.setSelectedIndex(0, true);
				refreshMenu();
			}
			catch(Exception e)
			{
				
			}
		}
	if ( s == 2 )
	{
			CardGameCanvas.scoreP1=0;
			// The sound setting is reread from record 3 so a change made in Settings applies to
			// the new game.
			soundEnabled=Integer.parseInt(readString(3))==0?true:false;
			Integer.parseInt(readString(4));
			loadingScreen.startLoading();

		// busy is cleared as soon as startLoading returns, since that call only starts or wakes
		// the loader threads.
		busy = false;
		
	}
		
		
	}

	public final void refreshMenu() 
	{
		// Clearing first keeps items from piling up across states.
		clearMenu();
		if (  state == 1 )
		{
			menu.setTitle( "Menu" );
			try
			{
				// Resume is offered only when record 5 holds more than the one-byte "no save"
				// marker.
				if(readRecord(5).length>1)
					menu.addItem("Resume",null);
				menu.addItem("New Game",null);
				menu.addItem("Levels",null);
				menu.addItem("Info",null);
				menu.addItem("Settings",null);
				
				
			}
			catch( Exception e )
			{
				System.out.println("here");
			}
			menu.removeCommand(backCommand);
			menu.setSoftKeyCommand( exitCommand, 1 );
			menu.setSoftKeyCommand( selectCommand, 0 );
		}
		if (  state == 2 )
		{
			menu.setTitle( "Levels" );
			for( int i = 1 ; i <= 5 ; i++ )
				menu.addItem("Level"+i,null);

			menu.setSoftKeyCommand( backCommand, 1 );
			menu.removeCommand(exitCommand);
		}
		if ( state == 3 )
		{
			menu.setTitle( "Info");
			try
			{
				menu.addItem("High Score",null);
				menu.addItem("Help",null);
				menu.addItem("About Us",null);
				menu.addItem("Disclaimer",null);
				
			}
			catch( Exception e ){}
			menu.removeCommand(exitCommand);
			menu.setSoftKeyCommand( backCommand, 1 );
		}
		if (state==4)
		{
			menu.setTitle( "Settings");
			try
			{
				menu.addItem("Sound",null);
				menu.addItem("Vibration",null);
			}
			catch( Exception e ){}
			menu.removeCommand(exitCommand);
			menu.setSoftKeyCommand( backCommand, 1 );

		}
		if (state==5)
		{
			// settingType 3 is sound; any other value is treated as vibration.
			menu.setTitle((settingType==3?"Sound":"Vibration"));
			try{
				if(settingType==3)
				{
					menu.addItem("On",null);
					menu.addItem("Off",null);
				}
				if(settingType!=3)
				{
					menu.addItem("On",null);
					menu.addItem("Off",null);
				}
			}
			catch(Exception e){}
		}
	
		if(state==6)
		{
				menu.setTitle( "Help");
				try
				{
					menu.addItem("How To Play",null);
					menu.addItem("Rules",null);
					menu.addItem("Scoring Criteria",null);
				}
				catch( Exception e ){}
				menu.setSoftKeyCommand( backCommand, 1 );
				menu.removeCommand(exitCommand);

				
		}
		display.setCurrent( menu );
	}
	
	public final void clearMenu() 
	{
		// The count is taken once, and index 0 is removed that many times, so shifting indexes do
		// not matter.
		int cnt = menu.getItemCount();
		for(int i = 0 ; i < cnt ; i++)
			menu.removeItem(0);
	}
	
	public final void commandAction(Command c, Displayable d) 
	{
		if ( c == List.SELECT_COMMAND || c==selectCommand ) 
		{
			int index=menu.getSelectedIndex();
			switch( state )
			{
			case 1:
				{
					
					// Without a Resume item, the index shifts up one so the cases match the full
					// list. For example, with no save, "New Game" at index 0 becomes case 1.
					if(readRecord(5).length<=1)
						++index;
					switch( index )
					{
					case 0: if(!busy)
							{
								busy = true;
								display.setCurrent( loadingScreen );
								resumeGame=true;
								// The level is taken from byte 37 of the saved state, as in
								// startApp.
								maxLevel=readRecord(5)[37];
								openScreen(2);
							}
		            		break;
					case 1: if(!busy)
							{
								busy = true;
								display.setCurrent( loadingScreen );
								// Overwriting record 5 with one byte discards any saved game
								// before a fresh start at level 1.
								writeRecord(new byte[]{(byte)0},5,false);
								maxLevel=1;
								openScreen(2);
							}
				    		break;
					case 2:
                    		state = 2;
                    		menu.setSelectedIndex(0, true);
                    		refreshMenu();
						break;
					case 3:
                    		state = 3;
                    		menu.setSelectedIndex(0, true);
                    		refreshMenu();
						break;
					case 4:
						
	                		state = 4;
	                		menu.setSelectedIndex(0, true);
	                		refreshMenu();
						break;
					}
				}	
				break;
			case 2:
				{
					if ( !busy )
					{
					busy = true;
					display.setCurrent( loadingScreen );
					// List index 0 is Level1, so the level is index + 1.
					maxLevel=index+1;
					writeRecord(new byte[]{(byte)0},5,false);
					openScreen(2);
					}
				}
				break;
			case 3:
				int i=-1;
				infoScreen.setBackground(showAllImage);
				infoScreen.setTextColor(0,0,0);
				int hs;
				switch(index)
				{
				case 0:
					hs=Integer.parseInt(readString(2));
					// Shows the higher of the stored high score and this session's scoreP1.
					i=(CardGameCanvas.scoreP1>hs)?CardGameCanvas.scoreP1:hs;
					infoScreen.setHeading("High Score", true);
					// Each leading newline becomes its own wrapped line in setText, and the spaces
					// indent the number.
					infoScreen.setText("\n\n\n\n        "+String.valueOf(i));
					infoScreen.setBackIconVisible(true);
					display.setCurrent(infoScreen);
					break;
				case 1:state=6;
					menu.setSelectedIndex(0, true);
					refreshMenu();
					break;
				case 2:
					infoScreen.setHeading("About Us",true);
					infoScreen.setText("Copyright 2007. Example Games Ltd. Sampletown.");
					infoScreen.setBackIconVisible(true);
					display.setCurrent(infoScreen);
					break;
				case 3:
					infoScreen.setHeading("Disclaimer",true);
					infoScreen.setText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
					infoScreen.setBackIconVisible(true);
					display.setCurrent(infoScreen);
					break;
			}
		break;
		case 4:
			// Settings index 0 maps to record 3 (sound) and index 1 to record 4 (vibration).
			settingType=(byte)(3+index);
			state=5;
			refreshMenu();
			// refreshMenu runs first so the On/Off items exist; the stored value "0" or "1" then
			// preselects On or Off by position.
			menu.setSelectedIndex(Integer.parseInt(readString(settingType)), true);
			break;
		case 5:
			// Stores the chosen position as text: "0" for On, "1" for Off, matching how the
			// constructor reads record 3.
			writeString(String.valueOf(index),settingType,false);
			state=4;
			menu.setSelectedIndex(0,true);
			refreshMenu();
			break;
		case 6:
			if(index==0)
			{
				infoScreen.setHeading("How To Play",true);
				infoScreen.setText("   This game is based on a very popular card game- BLUFF, that is 420. You and your opponent"+
						" are given equal number of cards. A move is made  by both to fool each other and get rid of their pile of cards."+
						" \n\n To Pick the card, use left/right or 4/6 keys & then press 'Pick' button or 5 key." +
						" To show, press 'Options' & then 'Show'. To announce the card, select by up/down or 2/8 key & then press Ok. " +
						" To edit your choice of cards, press 'Back'. To doubt on the opponent's chance, press options & select " +
						"'Doubt'. To see all the cards, press options & then 'Show All'. " +
						" If you want say pass, press options & select 'Pass'. ");
				infoScreen.setBackIconVisible(true);
				display.setCurrent(infoScreen);
			}
			else if(index==1)
			{
				infoScreen.setHeading("Rules",true);
				infoScreen.setText("\n 1)  The player begins the game & is free to show any card. He cannot pick more than 8 cards at one time.\n" +
						"\n 2)  If it is the turn of, say card 'king', then only 'king' cards can be showed by both the player & opponent. In case, both the players say 'Pass', then player with next turn can show any card.\n" +
						"\n 3)  In each turn the player has 3 options- to 'Show' cards, say 'Pass' or 'Doubt' the opponent's cards.\n" +
						"\n 4)  If both the players say 'Pass' the cards on desk will be removed. Turn will go to the opponent of the one who said 'Pass' last.\n" +
						"\n 5)  On 'Doubt', the loser has to pick the cards on desk & he loses his turn. The winner can now play any cards.\n" +
						"\n 6) \tIf the opponent says 'Pass' the player cannot 'doubt'.\n" +
						"\n 7)  On picking the card, player has 2 options- 'Show' to present the cards on desk or  'Back' option to change his choice of cards.\n" +
						"\n 8)  The person who finishes his cards first is the winner.");
				infoScreen.setBackIconVisible(true);
				display.setCurrent(infoScreen);
				
			}
			else if(index==2)
			{
				infoScreen.setHeading("Scoring Criteria",true);
				infoScreen.setText("   In this game, the person who finishes his cards first, is the winner. This game has 5 Levels." +
						" If you win in Level 1, you get 5000 points. If opponent wins in next level, he wins 5000 points. The player," +
						" who wins in more levels, ultimately wins the game. If both players win at equal number of Levels, it is a tie. If you " +
						"lose 3 Levels constantly you lose the game. At every Level, the game will become more complicated as the number " +
						"of cards also increase. The person who finishes his cards first is the winner. ");
				infoScreen.setBackIconVisible(true);
				display.setCurrent(infoScreen);
			}
			break;
			
		
		}
			
		}
		// Back goes from the choice list (5) to Settings (4), from Help (6) to Info (3), and from
		// anything else to the main menu.
		if ( c == backCommand )
		{
			if(state==5)
				state=4;
			else if(state==6)
				state=3;
			else
				state=1;
			menu.setSelectedIndex(0,true);
			refreshMenu();
		}
		if ( c == exitCommand )
			quit();
		if(c==okCommand)
		 display.setCurrent(menu);
		
	}
				
		//store methods
		final void writeRecord(byte dataArray[], int ID, boolean add)
		{
			// With add, a new record is appended and ID is ignored; otherwise record ID is
			// overwritten. On any exception nothing is reported.
			try
			{
				recordStore = RecordStore.openRecordStore("Mr420",true);
				if(add)
					recordStore.addRecord(dataArray,0,dataArray.length);
				else
					recordStore.setRecord(ID,dataArray,0,dataArray.length);
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}

		public final byte[] readRecord(int ID)
		{
			// Returns null if the store or record cannot be read.
			byte[] b=null;
			try
			{
				recordStore = RecordStore.openRecordStore("Mr420",false);
				b = recordStore.getRecord(ID);
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
			return b;
		}

		final void writeString(String str,int recordID,boolean append)
		{
			try
			{
				// writeUTF writes a two-byte length followed by the string bytes; readString reads
				// them back with readUTF.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream daos=new DataOutputStream(baos);
				daos.writeUTF(str);
				daos.flush();

				byte[] data=baos.toByteArray();
				recordStore = RecordStore.openRecordStore("Mr420",true);
				if(append)
					recordStore.addRecord(data,0,data.length);
				else
					recordStore.setRecord(recordID,data,0,data.length);
				daos.flush();
				daos.close();
				baos.close();
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}

		final String readString(int recordID)
		{
			// Returns the empty string when the read fails.
			String str="";
			try
			{
				recordStore = RecordStore.openRecordStore("Mr420",false);
				byte[] data=recordStore.getRecord(recordID);
				ByteArrayInputStream bais=new ByteArrayInputStream(data);
				DataInputStream dais=new DataInputStream(bais);
				str=dais.readUTF();

				dais.close();
				bais.close();
				
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
			return str;
		}

		public final void playSound( int soundIndex ) 
		{
			System.out.println("in sound ");
		// With sound disabled, the method plays nothing.
		if ( soundEnabled )
			{
				try 
				{
				   // Releases the previous player before a new one is created for this sound.
				   if ( player != null )
					{
						player.deallocate();
						player.close();
						player = null;
						System.gc();
					}
				} 
				catch ( Exception e ) 
				{
					System.out.println("2new1" + e);
					e.printStackTrace();
				}
				

				// Index 0 plays start.mid and index 1 plays end.mid; other values only release the
				// old player.
				switch (  soundIndex  )
				{
					case 0:
					{
						System.out.println("in sound 1 ");
						try 
						{
							if ( player == null )
								player = Manager.createPlayer( this.getClass().getResourceAsStream("/sound/start.mid"), "audio/midi");
								if ( player != null )
									player.start();
						} 
						catch(Exception e)
						{ 
							
						}
						break;
					}
					case 1:
					{
						System.out.println("in sound 2 ");
						try 
						{
							if ( player == null )
								player = Manager.createPlayer( this.getClass().getResourceAsStream("/sound/end.mid"), "audio/midi");
								if ( player != null )
									player.start();
						}
							catch(Exception e)
						{ 
							
						}
						break;
					}
				}
				try
				{
					if ( player != null )
						player.start();
				} 
				catch (Exception e)
				{
					System.out.println("2new" + e);
					e.printStackTrace();
				}
			}
		}
	
	/**
	 * The loading canvas has two threads that run the same run method: an animation thread that
	 * repaints about every 100 ms while loading, and a load thread that builds or reloads the
	 * game, shows it and then waits. The first startLoading creates both threads; later calls wake
	 * them with notifyAll.
	 */
	public final class LoadingScreen extends Canvas implements Runnable
	{
		int width = 176;	// screen width
		int height = 220;	// screen height
		int pos;			// graphical element, position of the small block within the loading bar	
		int margin;			// left and right pixels outside of the loading bar
		int maxPos;			// maximum block position
		boolean gameShown = false;
		boolean direction = true;
		MainClass owner;
		Thread animThread;
		Thread loadThread;
		
		
		public LoadingScreen( MainClass m )
		{
			 this.owner =  m;	
			 if ( width >= 100 )
				 margin = 20;
			 else
				 margin = 10;
			// On the 176-pixel width, margin becomes 20 + 6 = 26 and maxPos becomes (176 − 26)/10
			// − 2 = 13.
			margin += width %10;
			maxPos = (width - margin )/10 - 2;
			owner.setFullScreen(this);
		}
		
		public final void showNotify()
		{
			owner.setFullScreen(this);
		}
		
		public final void paint(Graphics g)
		{
			// With margin 26, the bar starts 13 pixels from the left edge.
			int halfMargin = margin >> 1;
			int mid = height >> 1;
			g.setColor( 65, 89, 189 );
			g.fillRect( 0, 0, width, height );
			g.setColor( 255, 255, 255 );
			g.drawRect( halfMargin-10, height/2-20, width-10, 60);
			
			g.drawString("Please Wait...", halfMargin, mid+15, Graphics.TOP|Graphics.LEFT);
			g.drawRect( halfMargin, height/2, width-margin, 10 );
			g.setColor( 255, 255, 255 );
			// Draws two adjacent 10-pixel blocks at slots pos and pos+1.
			for( int i = pos ; i<= pos+1  ; i++)
				g.fillRect( halfMargin + i*10, mid, 10, 10 );
			
			// The blocks bounce between slot 0 and maxPos, moving one slot per paint.
			if ( pos == maxPos ) 
				direction = false;
			else if ( pos == 0 ) 
				direction = true;
			pos = direction ?  pos + 1 : pos - 1;
		}
		
		/**
		 * Synchronized because both threads wait on this object; each wait releases the monitor so
		 * the other thread and startLoading can enter.
		 */
		public final synchronized void run()
		{
			Thread me = Thread.currentThread();
			if ( me == animThread )
			{
				while ( me == animThread )
				{
					try 
					{ 
						// Once the game is shown, the animation thread stops repainting until
						// startLoading calls notifyAll.
						if ( !gameShown )
							wait(100); 
						else 
							wait();
					} 
					catch (InterruptedException ie) {}
					this.repaint();
				}
			}
			else	if ( loadThread == me )
			{
				while ( loadThread == me )
				{
					try 
					{ 
						if(!gameShown) 
						{   
							
							// The half-second wait gives the animation thread the monitor so the
							// bar moves before the game is built.
							wait(500);  

							// The first load constructs the game; later loads reuse it through
							// loadState.
							if(owner.game==null)
								owner.game = new CardGameCanvas(owner,owner.maxLevel);
							else
								owner.game.loadState(owner.maxLevel);
							
							display.setCurrent(game);
							gameShown = true;
							pos = 0;
							// Waits here until the next startLoading call wakes it.
							wait();//to wait for notification
						}
					} 
					catch (InterruptedException ie) {}
				}
			}
		}		
	
		public final synchronized void startLoading()
		{
			if(animThread == null)
			{
				animThread = new Thread(this);
				// The animation thread gets above-normal priority.
				animThread.setPriority(Thread.NORM_PRIORITY + 2);
				animThread.start();

				loadThread = new Thread(this);
				loadThread.start();
			}
			else
				notifyAll();

			// These resets run while the monitor is still held, so woken threads see gameShown
			// false when they resume.
			gameShown = false;
			pos = 0;
		}

	}
}
