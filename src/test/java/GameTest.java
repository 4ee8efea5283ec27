/*
 * Starts PuzzleMidlet headless in MicroEmulator on a 320x480 device with the record store kept in
 * memory, then plays it by sending pointer and key events to the PuzzleCanvas and checking
 * GameState.state, the board, the score and the stored bests. The MIDlet, the canvas and the
 * game's static state are shared by every test, and methods run in name order, so the play tests
 * walk the screens in sequence, the rule tests follow, and the exit test runs last. The helpers sx
 * and sy repeat GameRenderer's toScreenX and toScreenY for this screen, so taps land where the hit
 * tests look.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the MIDlet in MicroEmulator with no display and plays it through the canvas: first
 * the screens in the order a player meets them, then the rules they rest on, and the exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
  static PuzzleMidlet midlet;
  static PuzzleCanvas canvas;
  /**
   * Collects the text of every MicroEmulator message; the exit test looks here for the store link
   * being opened.
   */
  static final Vector messages = new Vector();

  @BeforeClass
  public static void start() throws Exception
  {
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        messages.addElement(text);
      }
    });
    Headless.main(new String[] {"--resizableDevice", "320", "480", "--rms", "memory",
      "--appclassloader", "system", "PuzzleMidlet"});
    midlet = (PuzzleMidlet) MIDletBridge.getCurrentMIDlet();
    // Polls up to 200 times 25 ms, five seconds, until the canvas is current; it stays null if
    // that never happens.
    for (int i = 0; i < 200 && canvas == null; i++)
    {
      Thread.sleep(25);
      canvas = (PuzzleCanvas) MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
    }
  }

  /**
   * With viewWidth 320 and viewHeight 480, 0.75 gives 1.75*160 = 280 and 0.33 gives 0.67*240 =
   * 160.
   */
  static int sx(float x) { return (int) ((x + 1) * 160); }
  static int sy(float y) { return (int) ((1 - y) * 240); }

  /**
   * A press then a release at one point, as GameRenderer records the choice on press and acts on
   * release.
   */
  static void tap(int x, int y)
  {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
  }

  static void tap(float x, float y) { tap(sx(x), sy(y)); }

  /** The menu's i-th button, 0 at the top, as paint lays them out. */
  static void tapButton(int i) { tap(0.0F, 0.33F - i * 0.29F); }

  /**
   * Turns a game action into this device's key code and sends only the release.
   */
  static void key(int gameAction) { canvas.keyReleased(canvas.getKeyCode(gameAction)); }

  /**
   * Polls for up to five seconds, then fails if the state has not arrived.
   */
  static void waitFor(int state) throws InterruptedException
  {
    for (int i = 0; i < 200 && GameState.state != state; i++) {
      Thread.sleep(25);
    }
    assertEquals(state, GameState.state);
  }

  /** Centre of board cell i, as paint draws the tiles. */
  static void tapCell(int i)
  {
    int g = canvas.gridSize;
    float w = canvas.tiles[0].getWidth(), h = canvas.tiles[0].getHeight();
    // Column i % g and row i / g, with the layout handleGame tests. For 98-pixel tiles, cell 8 of
    // a 3x3 board has x = -1 + 0.30625 + 0.6325*2 = 0.57125, which is pixel 251.
    tap(-1.0F + w / 320 + (w / 160 + 0.02F) * (i % g), 1.0F - h / 480 - (h / 240 + 0.015F) * (i / g));
  }

  static int gap()
  {
    int i = 0;
    while (canvas.tileOrder[i] != canvas.emptyTile) i++;
    return i;
  }

  static void setBoard(int size, int[] order)
  {
    canvas.gridSize = size;
    // The last value, n - 1, stands for the gap, as in a solved order.
    canvas.emptyTile = size * size - 1;
    System.arraycopy(order, 0, canvas.tileOrder, 0, order.length);
  }

  static int[] solved(int size)
  {
    int[] order = new int[size * size];
    for (int i = 0; i < order.length; i++) order[i] = i;
    return order;
  }

  @Test
  public void play1StartShowsFirstScreenAdIntroThenMenu() throws Exception
  {
    assertEquals(0, GameState.state);
    // The first screen is the ad in state 14; its right-corner skip leads to state 1.
    waitFor(14);
    // The right bottom corner skips the ad
    tap(320 - canvas.skipIcon.getWidth() / 2, 480 - canvas.skipIcon.getHeight() / 2);
    assertEquals(1, GameState.state);
    tap(160, 400);
    assertEquals(6, GameState.state);
  }

  @Test
  public void play2MainMenuByKeysAndTouch() throws Exception
  {
    key(Canvas.DOWN);
    assertEquals(2, canvas.selection);
    key(Canvas.FIRE);
    assertEquals(5, GameState.state);
    key(Canvas.FIRE);
    assertEquals(6, GameState.state);
    key(Canvas.UP);
    assertEquals(4, canvas.selection);
    tapButton(2);
    // Button 2 leads to state 11, and the tap at (0.6, -0.9) goes back to state 6.
    assertEquals(11, GameState.state);
    tap(0.6F, -0.9F);
    assertEquals(6, GameState.state);
  }

  @Test
  public void play3NewGameCutsPictureAndShuffles() throws Exception
  {
    tapButton(0);
    assertEquals(10, GameState.state);
    // The top button on the size screen is size 3: a press sets levelChoice 1, and the release
    // loads the wall images and enters state 12.
    tapButton(0);
    assertEquals(12, GameState.state);
    assertEquals(3, canvas.gridSize);
    // 300 px wall pictures become thumbnails of a third less 2 px
    assertEquals(98, canvas.wallImages[8].getWidth());
    assertEquals(98, canvas.wallImages[8].getHeight());
    // Taps thumbnail 8, row 2 and column 2, which splits wall8.jpg, zeroes the score and shuffles.
    tap(-1.0F + 98F / 320 + (98F / 160 + 0.02F) * 2, 1.0F - 98F / 480 - (98F / 240 + 0.015F) * 2);
    assertEquals(8, GameState.state);
    assertEquals(98, canvas.tiles[8].getWidth());
    assertEquals(0, canvas.score);
    assertEquals(8, canvas.emptyTile);
  }

  @Test
  public void play4SlideByTapAndKeys() throws Exception
  {
    // The gap is at index 0, so cell 1 slides left into it. Then UP pulls the tile below the gap
    // at index 1, which is index 4, upwards.
    setBoard(3, new int[] {8, 1, 2, 3, 4, 5, 6, 7, 0});
    canvas.score = 0;
    tapCell(1);
    assertEquals(1, canvas.score);
    assertEquals(1, gap());
    assertEquals(1, canvas.tileOrder[0]);
    key(Canvas.UP);
    assertEquals(2, canvas.score);
    assertEquals(4, gap());
    assertEquals(4, canvas.tileOrder[1]);
  }

  @Test
  public void play5SolvingStoresBestScore() throws Exception
  {
    canvas.bestScores[0] = 0;
    // One move from solved: LEFT with the gap at 7 moves tile 7 from index 8, since (7+1)%3 is not
    // 0.
    setBoard(3, new int[] {0, 1, 2, 3, 4, 5, 6, 8, 7});
    canvas.score = 41;
    GameState.state = 8;
    key(Canvas.LEFT);
    // Solving is detected outside the event, so the test waits for state 2.
    waitFor(2);
    assertEquals(42, canvas.bestScores[0]);
    assertEquals(42, canvas.scores.read(0));
    tap(0.6F, -0.9F);
    assertEquals(6, GameState.state);
  }

  @Test
  public void play6InGameMenu() throws Exception
  {
    setBoard(3, new int[] {8, 1, 2, 3, 4, 5, 6, 7, 0});
    GameState.state = 8;
    canvas.score = 5;
    // (0.9, -0.9) is the in-game back button, which leads to the menu in state 4.
    tap(0.9F, -0.9F);
    assertEquals(4, GameState.state);
    tapButton(0);
    assertEquals(8, GameState.state);
    canvas.keyReleased(-7);
    assertEquals(4, GameState.state);
    key(Canvas.DOWN);
    // The test expects this to pick the second button, Reset, which zeroes the score and shuffles
    // the board.
    key(Canvas.FIRE);
    assertEquals(8, GameState.state);
    assertEquals(0, canvas.score);
    assertFalse(java.util.Arrays.equals(new int[] {8, 1, 2, 3, 4, 5, 6, 7, 0}, copy(9)));
    canvas.keyReleased(-7);
    tapButton(2);
    assertEquals(13, GameState.state);
    key(Canvas.FIRE);
    assertEquals(4, GameState.state);
    // handleOptions leaves selection at 0, so UP wraps it to 4, the last button, which leads to
    // state 6.
    key(Canvas.UP);
    key(Canvas.FIRE);
    assertEquals(6, GameState.state);
  }

  @Test
  public void play7ScoresScreenShowsStoredBestsAfterRestart() throws Exception
  {
    canvas.scores.write(77, 2);
    tapButton(3);
    assertEquals(3, GameState.state);
    // paintBoard re-reads counts from the store on each paint, so a short wait lets the written 77
    // appear.
    Thread.sleep(200);
    assertEquals(77, canvas.counts[2]);
    // A new canvas, as a restart makes, reads the bests back from the record store
    PuzzleCanvas restarted = new PuzzleCanvas(midlet);
    // The 42 comes from play5, so this test relies on the run order.
    assertEquals(42, restarted.bestScores[0]);
    assertEquals(77, restarted.bestScores[2]);
    GameState.state = 3;
    key(Canvas.FIRE);
    assertEquals(6, GameState.state);
  }

  @Test
  public void ruleTapsCountOnlyTilesBesideTheGap() throws Exception
  {
    setBoard(3, new int[] {8, 1, 2, 3, 4, 5, 6, 7, 0});
    GameState.state = 8;
    canvas.score = 3;
    tapCell(0);
    tapCell(8);
    // Taps on the gap, on a tile not beside it and off the board all leave the board and the score
    // as they were.
    tap(160, 400);
    assertEquals(3, canvas.score);
    assertArrayEquals(new int[] {8, 1, 2, 3, 4, 5, 6, 7, 0}, copy(9));
    // Cell 3 lies below the gap at 0, so it slides up.
    tapCell(3);
    assertEquals(4, canvas.score);
    assertEquals(3, gap());
  }

  @Test
  public void ruleKeySlidesStopAtTheEdges() throws Exception
  {
    setBoard(3, new int[] {8, 1, 2, 3, 4, 5, 6, 7, 0});
    GameState.state = 8;
    canvas.score = 0;
    // With the gap at 0, DOWN needs index >= 3 and RIGHT needs index % 3 != 0, so neither moves.
    key(Canvas.DOWN);
    key(Canvas.RIGHT);
    assertEquals(0, gap());
    setBoard(3, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
    // Swapping tiles 0 and 1 keeps this board out of solved order.
    canvas.tileOrder[0] = 1;
    canvas.tileOrder[1] = 0;
    key(Canvas.UP);
    // With the gap at 8, UP needs index < 6 and LEFT needs (8+1) % 3 != 0, so neither moves; DOWN
    // then pulls tile 5 down.
    key(Canvas.LEFT);
    assertEquals(8, gap());
    assertEquals(0, canvas.score);
    key(Canvas.DOWN);
    assertEquals(5, gap());
    assertEquals(1, canvas.score);
  }

  @Test
  public void ruleKeysWalkTheSizeAndPictureScreens() throws Exception
  {
    GameState.state = 10;
    canvas.selection = 3;
    // From 3 of 3, DOWN wraps to 1, and UP from 1 wraps back to 3, size 5.
    key(Canvas.DOWN);
    assertEquals(1, canvas.selection);
    key(Canvas.UP);
    key(Canvas.FIRE);
    assertEquals(12, GameState.state);
    assertEquals(5, canvas.gridSize);
    // The frame stops at the edges of the 3x3 thumbnails
    key(Canvas.UP);
    key(Canvas.LEFT);
    assertEquals(0, canvas.selection);
    key(Canvas.DOWN);
    key(Canvas.DOWN);
    key(Canvas.DOWN);
    // Three DOWNs take 0 to 3, then 6, and stop there; three RIGHTs take 6 to 8.
    key(Canvas.RIGHT);
    key(Canvas.RIGHT);
    key(Canvas.RIGHT);
    assertEquals(8, canvas.selection);
    key(Canvas.FIRE);
    assertEquals(8, GameState.state);
    assertEquals(24, canvas.emptyTile);
    // A 300-pixel picture cut into 5 columns gives 60 less 2, so 58 pixels.
    assertEquals(58, canvas.tiles[24].getWidth());
  }

  @Test
  public void ruleShuffleLeavesASolvableBoard()
  {
    for (int size = 3; size <= 5; size++)
    {
      canvas.gridSize = size;
      canvas.shuffleTiles();
      int n = size * size;
      // Solvable when the permutation's parity equals the parity of the gap's distance home
      int swaps = 0;
      int[] order = copy(n);
      boolean[] seen = new boolean[n];
      for (int i = 0; i < n; i++) {
        assertTrue(order[i] >= 0 && order[i] < n && !seen[order[i]]);
        seen[order[i]] = true;
        for (int j = i + 1; j < n; j++) if (order[j] < order[i]) swaps++;
      }
      int g = gap();
      assertEquals(n - 1, canvas.emptyTile);
      assertEquals((size - 1 - g / size + size - 1 - g % size) % 2, swaps % 2);
    }
  }

  @Test
  public void ruleBestScoreIsKeptPerGridSize() throws Exception
  {
    int[] scores = {30, 20, 25};
    int[] bests = {30, 20, 20};
    canvas.gridSize = 4;
    canvas.splitPicture("wall0.jpg");
    // Clearing the slot shows 0 counts as no best, since the first score 30 is then stored.
    canvas.bestScores[1] = 0;
    int other = canvas.bestScores[0];
    // Scores 30, 20 and 25 give bests 30, 20 and 20, as a lower count replaces the best and a
    // higher one does not.
    for (int i = 0; i < 3; i++)
    {
      setBoard(4, solved(4));
      canvas.score = scores[i];
      GameState.state = 8;
      waitFor(2);
      assertEquals(bests[i], canvas.bestScores[1]);
      assertEquals(bests[i], canvas.scores.read(1));
    }
    // Slot 1 is the 4x4 size; the 3x3 best in slot 0 must not change.
    assertEquals(other, canvas.bestScores[0]);
    setBoard(4, solved(4));
    canvas.tileOrder[0] = 1;
    canvas.tileOrder[1] = 0;
    GameState.state = 8;
    // With two tiles swapped, the board is not solved, so after 200 ms the game is still in state
    // 8.
    Thread.sleep(200);
    assertEquals(8, GameState.state);
  }

  @Test
  public void ruleScoreStoreFirstRunAndSlots() throws Exception
  {
    ScoreStore store = new ScoreStore();
    // The first run wrote the marker and three slots
    assertEquals(4, store.count());
    int first = store.read(0);
    store.write(9, 1);
    assertEquals(9, store.read(1));
    assertEquals(first, store.read(0));
    // Slot 3 would be record 5, which does not exist, so read gives 0.
    assertEquals(0, store.read(3));
  }

  @Test
  public void ruleHitTestEdges()
  {
    // The margin is always 4 whatever pad is: 14 is within 10 + 4, but 15 is not.
    assertTrue(GameRenderer.isHit(100, 100, 10, 10, 114, 86, 0));
    assertFalse(GameRenderer.isHit(100, 100, 10, 10, 115, 100, 0));
    assertFalse(GameRenderer.isHit(100, 100, 10, 10, 100, 85, 0));
    // hitTest takes the point, then the left, the top, the width and the height; x 11 and y 19
    // hit, while x 10 and y 20 miss.
    assertTrue(PuzzleCanvas.hitTest(11, 19, 10, 10, 10, 10));
    assertFalse(PuzzleCanvas.hitTest(10, 15, 10, 10, 10, 10));
    assertFalse(PuzzleCanvas.hitTest(15, 20, 10, 10, 10, 10));
  }

  @Test
  public void ruleSplitStringAndScaleImage() throws Exception
  {
    Method split = PuzzleCanvas.class.getDeclaredMethod("splitString", String.class, String.class);
    split.setAccessible(true);
    // The text before the first delimiter is dropped, the text after the last is kept even when
    // empty, and a string with no delimiter gives no parts.
    assertArrayEquals(new String[] {"b", "c"}, (String[]) split.invoke(null, "a'b'c", "'"));
    assertArrayEquals(new String[] {"x", " y=", "z", ""}, (String[]) split.invoke(null, "v='x' y='z'", "'"));
    assertArrayEquals(new String[0], (String[]) split.invoke(null, "abc", "'"));
    Method scale = PuzzleCanvas.class.getDeclaredMethod("scaleImage", Image.class, double.class, double.class);
    scale.setAccessible(true);
    // Width and height scale on their own: 10 by 2 gives 20, and 10 by 0.5 gives 5.
    Image scaled = (Image) scale.invoke(null, Image.createImage(10, 10), 2.0, 0.5);
    assertEquals(20, scaled.getWidth());
    assertEquals(5, scaled.getHeight());
  }

  /** Runs last, since it ends the MIDlet. */
  @Test
  public void zExitAdOpensLinkThenEnds() throws Exception
  {
    GameState.state = 6;
    canvas.keyReleased(-7);
    assertEquals(15, GameState.state);
    canvas.keyReleased(-6);
    // Waits up to one second for the message that opening the link produces.
    for (int i = 0; i < 40 && messages.isEmpty(); i++) Thread.sleep(25);
    assertTrue(messages.toString().indexOf("http://") > 0);
    tap(320 - canvas.skipIcon.getWidth() / 2, 480 - canvas.skipIcon.getHeight() / 2);
    // The skip in state 15 calls notifyDestroyed, so this MIDlet is no longer current.
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  static int[] copy(int n)
  {
    int[] order = new int[n];
    // A snapshot, so later moves do not change the array being compared.
    System.arraycopy(canvas.tileOrder, 0, order, 0, n);
    return order;
  }
}
