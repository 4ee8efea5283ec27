import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the canvas and starts its repaint thread.
 */
public final class PuzzleMidlet
  extends MIDlet
{
  private PuzzleCanvas canvas;
  
  protected void startApp()
  {
    // startApp runs again after a pause; the canvas and its thread are made once.
    if (canvas == null)
    {
      canvas = new PuzzleCanvas(this);
      new Thread(canvas).start();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional) {}
}
