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
  
  /**
   * The game holds nothing that a pause must give back: the board waits as it is.
   */
  protected void pauseApp() {}
  
  /**
   * Scores are written as they are made, so nothing is left to save.
   */
  protected void destroyApp(boolean unconditional) {}
}
