/*
 * A full-screen canvas that paints a splash image on black. The first time it is shown, it starts
 * a thread that plays the start sound if enabled, waits three seconds and then asks the owner to
 * open the main menu. threadStarted stops repeated showNotify calls from starting extra threads;
 * hideNotify resets it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends Canvas implements Runnable {

	private MainClass owner;
	private boolean threadStarted = false;
	private Image splashImage = null;

	public SplashScreen(MainClass m) 
	{	
		owner = m;
		try
		{
			splashImage = Image.createImage("/fronskin.png");
		}
		catch(IOException e)
		{
			
		}
		catch(Exception s)
		{
			
		}
			
		
		
		
		owner.setFullScreen(this);
	}

	
	public final void run() {
		try 
		{
			if(owner.soundEnabled)
			owner.playSound(0);
			// The menu opens even if this sleep is interrupted.
			Thread.sleep(3000);
		}
		catch(InterruptedException e ) {}
		owner.openScreen(1);
	}

	public final void paint(Graphics g)
	{
		g.setColor(0,0,0);
		g.fillRect(0,0,this.getWidth(),this.getHeight());
		System.out.println("getWidth : "+getWidth()+" getHeight() : "+getHeight());
		if(splashImage!=null)
		 g.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);

	}
	
	public final void showNotify() {
		owner.setFullScreen(this);
		// hideNotify clears the flag, so showing the screen again starts a new countdown.
		if (!threadStarted) {
			threadStarted = true;
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	public final void hideNotify()
	{
		threadStarted = false;
	}
	
}
