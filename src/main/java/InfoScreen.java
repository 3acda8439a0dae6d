/*
 * A full-screen canvas that shows an optional heading and a block of word-wrapped text that
 * scrolls with the up and down keys. setText breaks the text into the lines array using the small
 * font's pixel widths and resets scrolling. paint then draws rows from firstLine until the
 * vertical space runs out, and records in visibleEnd where it stopped. keyPressed reads visibleEnd
 * to decide whether scrolling down is allowed, so it relies on at least one paint having run after
 * setText. In owner state 3 or 6, soft key code -7 returns to the owner's menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen extends Canvas
{
	String message=" ";
	/**
	 * Starts with five slots; ensureCapacity grows the array by five whenever setText reaches its
	 * end.
	 */
	String[] lines={null,null,null,null,null};
	Image backgroundImage;
	String title;

	MainClass owner;
	boolean  showBackIcon,showTitle;
	/**
	 * lineCount is the number of wrapped lines, firstLine is the index of the top row drawn, and
	 * lastLine is a copy of lineCount that keyPressed compares against.
	 */
	int lineCount,firstLine,lastLine;
	/**
	 * visibleEnd is one past the index of the last line drawn by the most recent paint.
	 */
	int visibleEnd,width,height;
	int lineHeight;
	int padding=6;
	int[] backgroundColor=new int[] {255,255,255};
	int[] textColor=new int[] {0,0,0};
	Image backIcon;
	Font smallFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
	Font largeFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);
	
	Image upArrow,downArrow;

	public InfoScreen(String title,MainClass h)
	{
		this.owner=h;
	
		width=getWidth();
		height=220;
		// Vertical step between text rows: the small font's height plus the 6-pixel padding.
		lineHeight=smallFont.getHeight()+padding;
		try
		{
			backIcon=Image.createImage("/back.png");
		}
		catch(Exception e)
		{
			System.out.println("here1");
		}
		try
		{
			upArrow=Image.createImage("/upArrow.png");
			downArrow=Image.createImage("/downArrow.png");
		}
		catch(IOException e)
		{
			System.out.println("here2");
		}
		h.setFullScreen(this);
		
	}

	public final void setBackground(Image img)
	{
		this.backgroundImage=img;
	}

	public final void setHeading(String title,boolean showTitle)
	{
		this.title=title;
		this.showTitle=showTitle;
	}

	public final void setBackIconVisible(boolean b)
	{
		this.showBackIcon=b;
	}

	public final void paint(Graphics g)
	{
		int y=30;
		g.setFont(smallFont);
		g.setColor(255,255,255);
		g.fillRect(0,0,176,220);
		if(backgroundImage!=null)

			g.drawImage(backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
		else
		{
			g.setColor(backgroundColor[0],backgroundColor[1],backgroundColor[2]);// bg color
			g.fillRect(0,30,width,height);
		}
		g.setFont(largeFont);
		if(title!=null && showTitle)							// title
		{
			g.setColor(255,255,255);//color
		
			g.drawString(title,(width-g.getFont().stringWidth(title))/2+1,2,0);
			g.drawLine(0,24,width,24);
		}

		g.setFont(smallFont);
		if(showBackIcon)
			g.drawImage(backIcon,width-backIcon.getWidth(),height-backIcon.getHeight()-1,0);

		int currY=30;
		// Before any setText call, lineCount is 0 and the single message string is drawn centred.
		// After setText, lineCount is at least 1, because even empty text leaves currW at 5.
		if(lineCount==0)										// text and color
		{
			g.setColor(textColor[0],textColor[1],textColor[2]);
			g.drawString(message,(width-smallFont.stringWidth(message))/2,y+padding/2,Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			g.setColor(textColor[0],textColor[1],textColor[2]);
			int i=firstLine;
			// Stops at the last line or when the next row would reach height 220. For example,
			// with a lineHeight of 20 the rows start at 30, 50 … 190; the row at 210 is skipped
			// because 230 is not below 220, so nine rows fit.
			while(i<lineCount && currY+lineHeight<height)
			{
				g.drawString(lines[i],2,currY,Graphics.TOP|Graphics.LEFT);
				currY+=lineHeight;
				i++;
			}
			// keyPressed and the down-arrow test below read this value.
			visibleEnd=i;										// text and color
		}

		g.setColor(255,255,255);// arrow color
		// The up arrow shows whenever the view is scrolled. The down arrow shows when lines remain
		// below the last row drawn.
		if(firstLine>0)
			g.drawImage(upArrow,width/2-6,height,Graphics.BOTTOM|Graphics.LEFT);
		if(visibleEnd<lineCount)
			g.drawImage(downArrow,width/2-12,height,Graphics.BOTTOM|Graphics.LEFT);
	}

	public final void setTextColor(int r,int g,int b)
	{
		textColor[0]=r;
		textColor[1]=g;
		textColor[2]=b;
	}

	/**
	 * Wraps text into lines and counts them in lineCount.
	 */
	public final void setText(String text)
	{
		int c=0,currW=0;
		int i=0;
		firstLine=0;
		lineCount=0;
		lines[lineCount]="";
		int w;
		// The appended space makes the final word end at a delimiter, so the loop flushes it like
		// every other word.
		char[] b=(text+" ").toCharArray();
		for(i=0;i<b.length;i++)
		{
			if(b[i]==' '||b[i]=='\n')
			{
				// c counts the characters since the last delimiter, so this takes the word that
				// ends just before position i.
				String temp=String.valueOf(b,i-c,c);
				// Starts a new line when the word is wider than the pixels left on the current
				// line.
				if((w=smallFont.stringWidth(temp))>width-currW)
				{
					currW=0;
					lineCount++;
					ensureCapacity(lineCount);
					lines[lineCount]="";
				}
				lines[lineCount]+=temp+" ";
				// The 5 pixels stand in for the space appended after the word.
				currW+=w+5;
				// A newline also forces a new line, after the word before it has been placed.
				if(b[i]=='\n')
				{
					currW=0;
					lineCount++;
					ensureCapacity(lineCount);
					lines[lineCount]="";
				}
				
				c=0;
			}
			else
				c++;
		}
		// The last line counts only if something was placed on it since the last break.
		if(currW>0)
			lineCount++;
		ensureCapacity(lineCount);
		lastLine=lineCount;
	}

	public final void ensureCapacity(int pos)
	{
		// Growing only on equality is enough, because setText raises lineCount by one at a time
		// before each call.
		if(pos==lines.length)
		{
			String[] more=new String[lines.length+5];
			System.arraycopy(lines,0,more,0,lines.length);
			lines=more;
			System.gc();
		}
	}

	public final void keyPressed(int keyCode)
	{
		if(getGameAction(keyCode)==DOWN)					// scroll down
		{
			// Scrolls down only while lines remain beyond the last row drawn.
			if(lastLine>visibleEnd)
				firstLine++;
		}
		else if(getGameAction(keyCode)==UP)					// scroll up
		{
			if(firstLine>0)
				--firstLine;
		}
		else if(keyCode==-7 && (owner.state==3 || owner.state==6) )
			owner.display.setCurrent(owner.menu);




		// Repainting after any key redraws the view and refreshes visibleEnd for the next key
		// press.
		repaint();
	}

	public final void showNotify()
	{
		// Full-screen mode is reapplied each time the canvas becomes visible.
		owner.setFullScreen(this);
		repaint();
	}
}
