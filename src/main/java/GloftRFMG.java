/*
 * MIDlet entry point: on first start it creates the GameCore canvas, shows it and runs it on a
 * thread of its own, and static fields expose the MIDlet and the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRFMG extends MIDlet
{
	public GloftRFMG()
	{
		instance = this;
		seed += 1;
	}
	
	public final void startApp()
	{
		// startApp runs again after each pause, so this guard keeps one canvas and one game
		// thread.
		if(gameCanvas == null)
		{
			gameCanvas = new GameCore();
			Display.getDisplay(this).setCurrent(gameCanvas);
			Thread gameThread = new Thread(gameCanvas);
			gameThread.start();
		}
	}
	
	public final void pauseApp()
	{
		notifyPaused();
	}
	
	public final void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		gameCanvas = null;
	}
	
	public static GloftRFMG instance;
	public static GameCore gameCanvas;
	
	public static long seed = 1161981756646125696L;
}
