/*
 * Creates the display handle and one static game canvas when constructed, shows that canvas each
 * time the platform starts the app, and clears the display before reporting destruction on exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{

	public Display display;
	/**
	 * Static, so the latest constructed MIDlet's canvas is the one held here.
	 */
	static MainCanvas gameCanvas;

	public GameMidlet() {
		display = Display.getDisplay(this);
		gameCanvas = new MainCanvas(this);
	}

	protected final void startApp() {
		display.setCurrent(gameCanvas);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		display.setCurrent(null);
	}

	public final void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
