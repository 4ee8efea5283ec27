/*
 * Runs a sliding-picture puzzle on a full-screen MIDP canvas and shows an advert fetched over HTTP
 * at start and at exit. The static GameState.state picks which screen paint draws and where input
 * goes. This class handles the main menu (6), the ad screens (14, 15) and keys on states 2, 3, 5
 * and 11; everything else goes to GameRenderer, which reads and writes this object's fields
 * directly. The constructor loads images and best scores, then fetches the ad. After that, run
 * repaints every 50 ms, and paint itself advances timed states and detects a solved board, so
 * screen changes depend on that loop running.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class PuzzleCanvas
  extends Canvas
  implements Runnable
{
  MIDlet midlet;
  private GameRenderer screen = null;
  private Random random = new Random();
  /**
   * Canvas size in pixels as floats, read once in the constructor; the board and wall layouts
   * divide image sizes by these.
   */
  float viewWidth;
  float viewHeight;
  Image fontImage;
  Image[] tiles;
  Image[] wallImages;
  Image icon3x3;
  Image icon4x4;
  Image icon5x5;
  Image aboutIcon;
  Image backButton;
  Image backIcon;
  Image buttonNormal;
  Image aboutButton;
  Image buttonSelected;
  Image continueButton;
  Image easyButton;
  Image exitIcon;
  Image exitButton;
  Image hardButton;
  Image helpImage;
  Image helpIcon;
  Image mediumButton;
  Image menuButton;
  Image menuIcon;
  Image playIcon;
  Image previewImage;
  Image previewIcon;
  Image puzzleButton;
  Image puzzleIcon;
  Image resetButton;
  Image resetIcon;
  Image scoreButton;
  Image scoreBox;
  Image scoreIcon;
  Image skipButton;
  Image splashImage;
  Image backgroundImage;
  Image promoImage;
  Image handImage;
  Image pictureImage;
  Image pauseImage;
  Image smallButton;
  Image movesImage;
  Image aboutText;
  Image helpText;
  Image frameImage;
  /**
   * Board contents by cell: tileOrder[cell] is the number of the tile shown there, and the value
   * gridSize*gridSize-1 marks the gap. Sized for the largest 5x5 grid; only the first
   * gridSize*gridSize entries are played.
   */
  int[] tileOrder = new int[25];
  /**
   * The renderer's name for tileOrder: the same array.
   */
  int[] board = tileOrder;
  /**
   * Tiles per side; the best-score logic handles 3, 4 and 5. shuffleTiles and splitPicture both
   * read it, so it must be set before they are called.
   */
  int gridSize = 2;
  /**
   * Highlighted button, counted from 1; 0 means none, as left by a touch press or drag. On the
   * wall screen (12) it is instead the picture index 0 to 8 that gets the blinking frame.
   */
  int selection = 1;
  /**
   * Tile number of the gap; shuffleTiles recomputes it, so the initial value only holds until the
   * first shuffle.
   */
  int emptyTile = gridSize * gridSize;
  /**
   * Fewest moves per grid size: slot 0 for 3x3, 1 for 4x4, 2 for 5x5; 0 means no record yet. Each
   * slot is mirrored in ScoreStore under the same index.
   */
  int[] bestScores = new int[3];
  /**
   * The renderer's name for bestScores: the same array.
   */
  int[] counts = bestScores;
  /**
   * Number shown on the game and solved screens, and compared with bestScores when the board is
   * solved; a lower value wins.
   */
  int score;
  /**
   * The size button pressed on the size screen (1 to 3, 5 for back), and the in-game menu button
   * pressed (1 to 4); the touch release acts on them.
   */
  int levelChoice;
  int menuChoice;
  ScoreStore scores;
  /**
   * Fixed size used only by the ad screens, unlike viewWidth and viewHeight, which come from the
   * device.
   */
  int canvasWidth = 320;
  int canvasHeight = 480;
  
  private String adZone = "100";
  private String adRequestUrl;
  private String adImageUrl;
  private String adClickUrl;
  private Image adImage;
  private Image defaultAd;
  /**
   * Last six hex digits of the clock, appended to the ad request so that each request URL differs.
   */
  private String cacheBuster;
  Image downloadIcon;
  Image skipIcon;
  private Image exitAdImage;
  
  public PuzzleCanvas(MIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    viewWidth = getWidth();
    viewHeight = getHeight();
    // State 0 is the opening timed screen; paint moves it on.
    GameState.state = 0;
    try
    {
      // The renderer is built before the images so both exist before the first paint. If either
      // step throws, the rest of this block is skipped silently and the canvas is left partly set
      // up.
      this.screen = new GameRenderer(this);
      loadImages();
    }
    catch (Exception e) {}
    // The ad fetch runs here on the caller's thread, so construction waits for the network request
    // to finish or fail.
    loadAd();
  }
  
  private void loadImages()
  {
    try
    {
      fontImage = loadImage("fontstrip.png");
      // Room for up to 25 tiles, the 5x5 maximum; splitPicture fills them.
      tiles = new Image[25];
      
      // Nine slots for the 3x3 wall of pictures; loadWallImages fills them on demand.
      wallImages = new Image[9];
      
      handImage = loadImage("mano.png");
      pauseImage = loadImage("pause.png");
      splashImage = loadImage("splash.jpg");
      promoImage = loadImage("zuluxadd.jpg");
      skipButton = loadImage("skip.png");
      backgroundImage = loadImage("uibg.jpg");
      buttonNormal = loadImage("buttonde.png");
      buttonSelected = loadImage("buttonse.png");
      puzzleButton = loadImage("puzzle.png");
      puzzleIcon = loadImage("puzzleicon.png");
      helpImage = loadImage("help.png");
      helpIcon = loadImage("helpicon.png");
      aboutButton = loadImage("buttons_25.png");
      aboutIcon = loadImage("abouticon.png");
      scoreButton = loadImage("score.png");
      scoreIcon = loadImage("scoreicon.png");
      exitButton = loadImage("exit.png");
      exitIcon = loadImage("exiticon.png");
      icon3x3 = loadImage("3x3icon.png");
      icon4x4 = loadImage("4x4icon.png");
      icon5x5 = loadImage("5x5icon.png");
      easyButton = loadImage("easy.png");
      mediumButton = loadImage("medium.png");
      hardButton = loadImage("hard.png");
      backButton = loadImage("back.png");
      backIcon = loadImage("backicon.png");
      scoreBox = loadImage("scorebox.png");
      continueButton = loadImage("continue.png");
      playIcon = loadImage("palyicon.png");
      resetButton = loadImage("reset.png");
      resetIcon = loadImage("reseticon.png");
      previewImage = loadImage("preview.png");
      previewIcon = loadImage("previewicon.png");
      menuButton = loadImage("menu.png");
      menuIcon = loadImage("menuicon.png");
      smallButton = loadImage("smallbutton.png");
      movesImage = loadImage("moves.png");
      frameImage = loadImage("fram.png");
      aboutText = loadImage("abouttext.png");
      helpText = loadImage("helptext.png");
      // Unlike loadImage, these calls throw when a resource is missing, and the catch below then
      // skips the score setup that follows.
      downloadIcon = Image.createImage("/download.png");
      skipIcon = Image.createImage("/skip.png");
      exitAdImage = Image.createImage("/exitadd.png");
      defaultAd = Image.createImage("/add0.jpg");
      // A store with no records is seeded with one record and three zero scores before the reads
      // below.
      scores = new ScoreStore();
      if (scores.count() == 0)
      {
        scores.write("1");
        scores.save(new int[3]);
      }
      // The board is shuffled for the initial gridSize before any picture is chosen.
      shuffleTiles();
      for (int i = 0; i < bestScores.length; i++) {
        bestScores[i] = scores.read(i);
      }
      GameState.state = 0;
    }
    catch (Exception e) {}
  }
  
  /**
   * Resets the board to solved, then makes 100 random attempts to slide the gap. Every change is a
   * legal slide from the solved layout, so the result can always be solved again. An attempt that
   * would push the gap off the grid does nothing, so fewer than 100 moves may happen.
   */
  final void shuffleTiles()
  {
    emptyTile = (gridSize * gridSize - 1);
    // Resets all 25 entries, so cells beyond the current grid keep their own numbers.
    for (int i = 0; i < tileOrder.length; i++) {
      tileOrder[i] = i;
    }
    for (int i = 0; i < 100; i++)
    {
      // Finds the cell holding the gap; it lies within the first gridSize*gridSize cells because
      // only those are ever swapped.
      int j = 0;
      for (j = 0; j < gridSize * gridSize; j++) {
        if (tileOrder[j] == emptyTile) {
          break;
        }
      }
      // Cases 0 to 3 swap the gap with the cell a row before, the next column, the previous column
      // or a row after. For gridSize 3 with the gap at cell 8, case 0 swaps with cell 5, while
      // cases 1 and 3 do nothing because cell 8 ends the last row.
      switch (random.nextInt(4))
      {
      case 0: 
        if (j >= gridSize) {
          tileOrder[j] = tileOrder[(j - gridSize)];
          tileOrder[(j - gridSize)] = emptyTile;
        }
        break;
      case 1: 
        if ((j + 1) % gridSize != 0)
        {
          tileOrder[j] = tileOrder[(j + 1)];
          tileOrder[(j + 1)] = emptyTile;
        }
        break;
      case 2: 
        if (j % gridSize != 0)
        {
          tileOrder[j] = tileOrder[(j - 1)];
          tileOrder[(j - 1)] = emptyTile;
        }
        break;
      case 3: 
        if (j < gridSize * gridSize - gridSize)
        {
          tileOrder[j] = tileOrder[(j + gridSize)];
          tileOrder[(j + gridSize)] = emptyTile;
        }
        break;
      }
    }
  }
  
  /**
   * Loads the chosen picture, keeps it for the preview and solved screens, and cuts it into
   * gridSize*gridSize tiles in row order. Each tile is 2 px narrower and shorter than its cell,
   * which leaves a gap between drawn tiles. A 300x300 picture at gridSize 3 gives 98x98 tiles
   * taken at x and y 0, 100 and 200. Slots above the current count keep any earlier images.
   */
  final void splitPicture(String pictureName)
  {
    Image source = loadImage(pictureName);
    pictureImage = source;
    int tileWidth = source.getWidth() / gridSize;
    int tileHeight = source.getHeight() / gridSize;
    int index = 0;
    for (int row = 0; row < gridSize; row++) {
      for (int col = 0; col < gridSize; col++)
      {
        tiles[index] = Image.createImage(source, col * tileWidth, 
          row * tileHeight, tileWidth - 2, tileHeight - 2, 0);
        
        index++;
      }
    }
  }
  
  /**
   * Loads each of wall0.jpg to wall8.jpg once, skipping slots already filled, and shrinks it to a
   * third of its size less 2 px. A 300x300 image gives a scale of 98/300 in each direction and a
   * 98x98 thumbnail.
   */
  final void loadWallImages()
  {
    for (int i = 0; i < wallImages.length; i++) {
      if (wallImages[i] == null)
      {
        Image loaded = loadImage("wall" + i + ".jpg");
        int cellW = loaded.getWidth() / 3;
        int cellH = loaded.getHeight() / 3;
        
        wallImages[i] = scaleImage(loaded, (cellW-2.0F)/loaded.getWidth(), (cellH-2.0F)/loaded.getHeight());
      }
    }
  }
  
  /**
   * Touch events use type 0 for press and 2 for release, with x and y passed in place of game
   * action and key code.
   */
  public final void pointerPressed(int x, int y)
  {
    // The main menu (6) is handled by this class; other states go to the renderer.
    if (GameState.state == 6) {
      handleInput(0, x, y);
    } else {
      screen.handleEvent(0, x, y);
    }
  }
  
  protected final void pointerDragged(int x, int y)
  {
    // A drag clears the highlight, so the following release on the main menu acts only if it lands
    // on a button.
    selection = 0;
  }
  
  public final void pointerReleased(int x, int y)
  {
    if (GameState.state == 6) {
      handleInput(2, x, y);
    } else {
      screen.handleEvent(2, x, y);
    }
  }
  
  /**
   * Key actions fire on release, with type 4, since keyPressed does nothing.
   */
  protected final void keyReleased(int keyCode)
  {
    int action = getGameAction(keyCode);
    switch (GameState.state)
    {
    case 1: 
      screen.handleIntro(4, action, keyCode);
      break;
    case 2: 
    case 3: 
    case 5: 
    case 11: 
      onEvent(4, action, keyCode);
      break;
    case 4: 
      screen.keyMenu(4, action, keyCode);
      break;
    case 6: 
      handleInput(4, action, keyCode);
      break;
    case 8: 
      screen.handleGame(4, action, keyCode);
      // After the renderer has seen the key, the right soft key (-7) leaves the game for the
      // in-game menu with its first button highlighted.
      if (keyCode == -7)
      {
        GameState.state = 4;
        selection = 1;
      }
      break;
    // Keys are ignored during the timed state 9.
    case 9: 
      break;
    case 10: 
      screen.keyPuzzle(4, action, keyCode);
      break;
    case 12: 
      screen.keyLevelSelect(4, action, keyCode);
      break;
    case 13: 
      screen.keyOptions(4, action, keyCode);
      break;
    case 14: 
    case 15: 
      keyPressedAd(action, keyCode);
      break;
    default: 
      return;
    }
  }
  
  // Soft keys on the ad screens: left opens the ad link, right skips or exits
  private void keyPressedAd(int action, int keyCode)
  {
    if (keyCode == -6) {
      openStoreLink();
    }
    // State 14 becomes 1 before the second check, so skipping the opening ad never falls through
    // to exiting.
    if (keyCode == -7)
    {
      if (GameState.state == 14) {
        GameState.state = 1;
      }
      if (GameState.state == 15) {
        midlet.notifyDestroyed();
      }
    }
  }
  
  protected final void keyPressed(int keyCode) {}
  
  public final void paint(Graphics g)
  {
    // Ad screens paint their own fixed area and skip the black clear and the renderer below.
    if ((GameState.state == 14) || (GameState.state == 15))
    {
      paintAd(g);
      return;
    }

    g.setColor(0, 0, 0);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (screen != null)
    {
      GameRenderer flow = screen;
      switch (GameState.state)
      {
      // Each paint adds one to the shared counter. After 50 paints, about two and a half seconds
      // at the run loop's 50 ms pace, the opening ad screen (14) follows.
      case 0: 
        flow.counter += 1;
        g.drawImage(flow.canvas.handImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | 
          Graphics.VCENTER);
        if (flow.counter <= 50) {
          break;
        }
        GameState.state = 14;
        

        break;
      case 1: 
        g.drawImage(flow.canvas.splashImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | 
          Graphics.VCENTER);
        break;
      case 2: 
        // Solved screen: the picture, the score and a menu button. scoreWidth treats the font
        // strip as ten equal digit cells and comes to half the text width. For score 123 and a 100
        // px strip it is 3*100/10/2=15, so the number starts 7 px left of its anchor.
        String scoreText = flow.canvas.score + "";
        int scoreWidth = scoreText.length() * flow.canvas.fontImage.getWidth() / 10 / 2;
        if (flow.canvas.pictureImage != null) {
          g.drawImage(flow.canvas.pictureImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.VCENTER | Graphics.HCENTER);
        }
        g.drawImage(flow.canvas.movesImage, flow.screenX(0.0F), flow.screenY(-0.3F), Graphics.VCENTER | 
          Graphics.HCENTER);
        
        flow.drawNumber(g, flow.canvas.score, flow.screenX(-0.35F) - scoreWidth / 2, flow.screenY(-0.235F));
        
        g.drawImage(flow.canvas.smallButton, flow.screenX(0.6F), flow.screenY(-0.9F), Graphics.VCENTER | Graphics.HCENTER);
        
        g.drawImage(flow.canvas.menuIcon, flow.screenX(0.4F), flow.screenY(-0.9F), Graphics.VCENTER | Graphics.HCENTER);
        
        g.drawImage(flow.canvas.menuButton, flow.screenX(0.7F), flow.screenY(-0.9F), Graphics.VCENTER | 
          Graphics.HCENTER);
        
        break;
      case 3: 
        flow.paintBoard(g);
        break;
      case 4: 
        flow.paintMenu(g);
        break;
      case 5: 
        g.drawImage(flow.canvas.backgroundImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | 
          Graphics.VCENTER);
        
        g.drawImage(flow.canvas.helpText, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(flow.canvas.smallButton, flow.screenX(0.6F), flow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g.drawImage(flow.canvas.backIcon, flow.screenX(0.4F), flow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g.drawImage(flow.canvas.backButton, flow.screenX(0.7F), flow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        break;
      // Main menu: four rows at y 0.33, 0.04, -0.25 and -0.54 (0.33 less 0.29 per row), with the
      // row equal to selection drawn over buttonSelected, and an exit button at the bottom. These
      // positions must match the hit tests in handleInput.
      case 6: 
      {
        GameRenderer this_ = flow;
        Graphics g2 = g;
        
        g2.drawImage(this_.canvas.backgroundImage, this_.screenX(0.0F), this_.screenY(0.0F), 
          Graphics.HCENTER | Graphics.VCENTER);
        

        for (int i = 0; i < 4; i++)
        {
          g2.drawImage(this_.canvas.buttonNormal, 
            this_.screenX(0.0F), this_.screenY(0.33F - i * 0.29F), Graphics.VCENTER | Graphics.HCENTER);
          switch (i)
          {
          case 0: 
            if (this_.canvas.selection == 1) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), this_.screenY(0.33F), 
                Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.puzzleIcon, this_.screenX(-0.5F), this_.screenY(0.33F), Graphics.VCENTER | Graphics.HCENTER);
            
            g2.drawImage(this_.canvas.puzzleButton, this_.screenX(0.3F), this_.screenY(0.33F), 
              Graphics.VCENTER | Graphics.HCENTER);
            break;
          case 1: 
            if (this_.canvas.selection == 2) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), 
                this_.screenY(0.04000002F), Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.helpIcon, this_.screenX(-0.5F), 
              this_.screenY(0.04000002F), Graphics.VCENTER | Graphics.HCENTER);
            g2.drawImage(this_.canvas.helpImage, this_.screenX(0.3F), 
              this_.screenY(0.04000002F), Graphics.VCENTER | Graphics.HCENTER);
            break;
          case 2: 
            if (this_.canvas.selection == 3) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), 
                this_.screenY(-0.24999997F), Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.aboutIcon, this_.screenX(-0.5F), 
              this_.screenY(-0.24999997F), Graphics.VCENTER | Graphics.HCENTER);
            
            g2.drawImage(this_.canvas.aboutButton, this_.screenX(0.3F), 
              this_.screenY(-0.24999997F), Graphics.VCENTER | Graphics.HCENTER);
            break;
          default: 
            if (this_.canvas.selection == 4) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), 
                this_.screenY(-0.53999996F), Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.scoreIcon, this_.screenX(-0.5F), 
              this_.screenY(-0.53999996F), Graphics.VCENTER | Graphics.HCENTER);
            
            g2.drawImage(this_.canvas.scoreButton, this_.screenX(0.3F), 
              this_.screenY(-0.53999996F), Graphics.VCENTER | Graphics.HCENTER);
          }
        }
        g2.drawImage(this_.canvas.smallButton, this_.screenX(0.6F), this_.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g2.drawImage(this_.canvas.exitIcon, this_.screenX(0.42F), this_.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g2.drawImage(this_.canvas.exitButton, this_.screenX(0.7F), this_.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        

        break;
      }
      case 7: 
        g.drawImage(flow.canvas.promoImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | Graphics.VCENTER);
        break;
      case 8: 
      {
        GameRenderer gameflow = flow;
        Graphics graphics = g;
        // unsolved becomes true when any drawn tile sits in a cell other than its own number; the
        // gap and tiles with no image are not checked.
        boolean unsolved = false;
        
        int tileIndex = 0;
        for (int row = 0; row < gameflow.canvas.gridSize; row++) {
          for (int col = 0; col < gameflow.canvas.gridSize; col++)
          {
            if ((gameflow.canvas.tileOrder[tileIndex] != gameflow.canvas.emptyTile) && 
              (gameflow.canvas.tiles[gameflow.canvas.tileOrder[tileIndex]] != null))
            {
              // Every tile is placed from tiles[0]'s size. The first column is offset by its width
              // over viewWidth, and each further column adds twice that plus 0.02; rows subtract
              // in the same way from 1.0, with 0.015 spacing.
              graphics.drawImage(gameflow.canvas.tiles[gameflow.canvas.tileOrder[tileIndex]], gameflow
                .screenX(-1.0F + gameflow.canvas.tiles[0].getWidth() / gameflow.canvas.viewWidth + (gameflow.canvas.tiles[0].getWidth() / (0.5F * gameflow.canvas.viewWidth) + 0.02F) * col), 
                
                gameflow.screenY(1.0F - gameflow.canvas.tiles[0].getHeight() / gameflow.canvas.viewHeight - (gameflow.canvas.tiles[0].getHeight() / (0.5F * gameflow.canvas.viewHeight) + 0.015F) * row), Graphics.HCENTER | Graphics.VCENTER);
              
              if (gameflow.canvas.tileOrder[tileIndex] != tileIndex) {
                unsolved = true;
              }
            }
            tileIndex++;
          }
        }
        // On solving, the state switches to 2, so the check stops after this paint. The score is
        // kept for grid sizes 3, 4 and 5 when that slot is empty (0) or the score is lower. With a
        // best of 40 and a score of 35 on a 4x4 board, slot 1 becomes 35 and is written to the
        // store.
        if (!unsolved)
        {
          GameRenderer renderer = gameflow;
          
          GameState.state = 2;
          GameRenderer flowHandler_ = renderer;
          if ((flowHandler_.canvas.gridSize == 3) && 
            ((flowHandler_.canvas.bestScores[0] > flowHandler_.canvas.score) || (flowHandler_.canvas.bestScores[0] == 0)))
          {
            flowHandler_.canvas.bestScores[0] = flowHandler_.canvas.score;
            flowHandler_.canvas.scores.write(flowHandler_.canvas.score, 0);
          }
          if ((flowHandler_.canvas.gridSize == 4) && 
            ((flowHandler_.canvas.bestScores[1] > flowHandler_.canvas.score) || (flowHandler_.canvas.bestScores[1] == 0)))
          {
            flowHandler_.canvas.bestScores[1] = flowHandler_.canvas.score;
            flowHandler_.canvas.scores.write(flowHandler_.canvas.score, 1);
          }
          if ((flowHandler_.canvas.gridSize == 5) && 
            ((flowHandler_.canvas.bestScores[2] > flowHandler_.canvas.score) || (flowHandler_.canvas.bestScores[2] == 0)))
          {
            flowHandler_.canvas.bestScores[2] = flowHandler_.canvas.score;
            flowHandler_.canvas.scores.write(flowHandler_.canvas.score, 2);
          }
        }
        g.drawImage(gameflow.canvas.pauseImage, gameflow.screenX(0.9F), gameflow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        gameflow.drawNumber(g, gameflow.canvas.score, gameflow.screenX(-0.9F), gameflow.screenY(0.9F));
        break;
      }
      // Waits until the shared counter passes 50, then starts the game (8); nothing but the black
      // clear is drawn meanwhile.
      case 9: 
        flow.counter += 1;
        if (flow.counter <= 50) {
          break;
        }
        GameState.state = 8;
        
        break;
      // Size screen: three rows at the main menu's first three positions, plus a back button.
      case 10: 
      {
        GameRenderer this_ = flow;
        Graphics g2 = g;
        
        g2.drawImage(this_.canvas.backgroundImage, this_.screenX(0.0F), this_.screenY(0.0F), 
          Graphics.HCENTER | Graphics.VCENTER);
        

        for (int i = 0; i < 3; i++)
        {
          g2.drawImage(this_.canvas.buttonNormal, 
            this_.screenX(0.0F), this_.screenY(0.33F - i * 0.29F), Graphics.VCENTER | Graphics.HCENTER);
          switch (i)
          {
          case 0: 
            if (this_.canvas.selection == 1) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), this_.screenY(0.33F), 
                Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.icon3x3, this_.screenX(-0.5F), this_.screenY(0.33F), Graphics.VCENTER | Graphics.HCENTER);
            
            g2.drawImage(this_.canvas.easyButton, this_.screenX(0.3F), this_.screenY(0.33F), 
              Graphics.VCENTER | Graphics.HCENTER);
            break;
          case 1: 
            if (this_.canvas.selection == 2) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), 
                this_.screenY(0.04000002F), Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.icon4x4, this_.screenX(-0.5F), 
              this_.screenY(0.04000002F), Graphics.VCENTER | Graphics.HCENTER);
            g2.drawImage(this_.canvas.mediumButton, this_.screenX(0.3F), 
              this_.screenY(0.04000002F), Graphics.VCENTER | Graphics.HCENTER);
            break;
          default: 
            if (this_.canvas.selection == 3) {
              g2.drawImage(this_.canvas.buttonSelected, this_.screenX(0.0F), 
                this_.screenY(-0.24999997F), Graphics.VCENTER | Graphics.HCENTER);
            }
            g2.drawImage(this_.canvas.icon5x5, this_.screenX(-0.5F), 
              this_.screenY(-0.24999997F), Graphics.VCENTER | Graphics.HCENTER);
            
            g2.drawImage(this_.canvas.hardButton, this_.screenX(0.3F), 
              this_.screenY(-0.24999997F), Graphics.VCENTER | Graphics.HCENTER);
          }
        }
        g2.drawImage(this_.canvas.smallButton, this_.screenX(0.6F), this_.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g2.drawImage(this_.canvas.backIcon, this_.screenX(0.4F), this_.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g2.drawImage(this_.canvas.backButton, this_.screenX(0.7F), this_.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        

        break;
      }
      case 13: 
        g.drawImage(flow.canvas.pictureImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.VCENTER | Graphics.HCENTER);
        

        g.drawImage(flow.canvas.smallButton, flow.screenX(0.85F), flow.screenY(-0.9F), Graphics.VCENTER | Graphics.HCENTER);
        
        g.drawImage(flow.canvas.backButton, flow.screenX(0.7F), flow.screenY(-0.9F), Graphics.VCENTER | Graphics.HCENTER);
        break;
      case 11: 
        g.drawImage(flow.canvas.backgroundImage, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | Graphics.VCENTER);
        
        g.drawImage(flow.canvas.aboutText, flow.screenX(0.0F), flow.screenY(0.0F), Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(flow.canvas.smallButton, flow.screenX(0.6F), flow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g.drawImage(flow.canvas.backIcon, flow.screenX(0.4F), flow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        g.drawImage(flow.canvas.backButton, flow.screenX(0.7F), flow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
        
        break;
      // Wall screen: the nine thumbnails in a 3x3 grid, placed as game tiles are but from
      // wallImages[0]'s size. The frame over the selected thumbnail is drawn only on even counter
      // values, so it blinks on alternate paints.
      case 12: 
      {
        GameRenderer gameflow = flow;
        Graphics graphics = g;
        
        flow.counter += 1;
        int wallIndex = 0;
        for (int row = 0; row < 3; row++) {
          for (int col = 0; col < 3; col++)
          {
            if (gameflow.canvas.wallImages[wallIndex] != null)
            {
              graphics.drawImage(gameflow.canvas.wallImages[wallIndex], 
              
                gameflow.screenX(-1.0F + gameflow.canvas.wallImages[0].getWidth() / gameflow.canvas.viewWidth + (gameflow.canvas.wallImages[0].getWidth() / (0.5F * gameflow.canvas.viewWidth) + 0.02F) * col), 
                
                gameflow.screenY(1.0F - gameflow.canvas.wallImages[0].getHeight() / gameflow.canvas.viewHeight - (gameflow.canvas.wallImages[0].getHeight() / (0.5F * gameflow.canvas.viewHeight) + 0.015F) * row), Graphics.HCENTER | Graphics.VCENTER);
              
              if ((wallIndex == gameflow.canvas.selection) && (flow.counter % 2 == 0)) {
                graphics.drawImage(gameflow.canvas.frameImage, 
                
                  gameflow.screenX(-1.0F + gameflow.canvas.wallImages[0].getWidth() / gameflow.canvas.viewWidth + (gameflow.canvas.wallImages[0].getWidth() / (0.5F * gameflow.canvas.viewWidth) + 0.02F) * col), 
                  
                  gameflow.screenY(1.0F - gameflow.canvas.wallImages[0].getHeight() / gameflow.canvas.viewHeight - (gameflow.canvas.wallImages[0].getHeight() / (0.5F * gameflow.canvas.viewHeight) + 0.015F) * row), Graphics.HCENTER | Graphics.VCENTER);
              }
            }
            wallIndex++;
          }
        }
        g.drawImage(gameflow.canvas.backIcon, gameflow.screenX(0.8F), gameflow.screenY(-0.9F), Graphics.HCENTER | Graphics.VCENTER);
      }
      }
    }
  }
  
  /**
   * Draws the fetched ad, or the bundled default when the fetch failed, centred on a fixed 320x480
   * area. The download icon goes bottom left. Bottom right shows the skip icon before the game
   * (14) or the exit image on leaving (15); both right-hand images are positioned from the skip
   * icon's size.
   */
  private void paintAd(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    
    if (this.adImage != null) {
      drawCentered(g, this.adImage, this.canvasWidth / 2, this.canvasHeight / 2);
    } else {
      drawCentered(g, this.defaultAd, this.canvasWidth / 2, this.canvasHeight / 2);
    }
    drawAtTopLeft(g, this.downloadIcon, 0, this.canvasHeight - this.downloadIcon.getHeight());
    if (GameState.state != 14) {
      drawAtTopLeft(g, this.exitAdImage, this.canvasWidth - this.skipIcon.getWidth(), this.canvasHeight - this.skipIcon.getHeight());
    } else {
      drawAtTopLeft(g, this.skipIcon, this.canvasWidth - this.skipIcon.getWidth(), this.canvasHeight - this.skipIcon.getHeight());
    }
  }
  
  private static void drawCentered(Graphics g, Image img, int x, int y)
  {
    g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
  
  private static void drawAtTopLeft(Graphics g, Image img, int x, int y)
  {
    g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * Repaint loop that never returns, so it must run on its own thread. Its 50 ms pace sets the
   * speed of the counters advanced in paint.
   */
  public final void run()
  {
    while (true) {
      try
      {
        Thread.sleep(50L);
        repaint();
      }
      catch (InterruptedException e) {}
    }
  }
  
  /**
   * Reads a resource by absolute path, prefixing '/'. Any failure gives null instead of an
   * exception, so a missing file leaves the receiving field null.
   */
  private static Image loadImage(String name)
  {
    try
    {
      return Image.createImage("/" + name);
    }
    catch (Exception e) {}
    return null;
  }
  
  /**
   * Nearest-neighbour resize that steps through the source pixels in whole steps plus carried
   * remainders, keeping alpha. Both scales must give at least 1 px, since destw and desth are used
   * as divisors.
   */
  private static Image scaleImage(Image src, double scaleX, double scaleY)
  {
    System.out.println(scaleX + " ~~~~~~~~~~~~~~~ " + scaleY);
    int srcw = src.getWidth();
    int srch = src.getHeight();
    // Rounded, since a float scale such as 98/300 falls just short of the whole size
    int destw = (int)(scaleX * srcw + 0.5);
    int desth = (int)(scaleY * srch + 0.5);
    int[] srcrgb = new int[srcw * srch];
    src.getRGB(srcrgb, 0, srcw, 0, 0, srcw, srch);
    int[] destrgb = new int[destw * desth];
    int srcInc = (srch / desth - 1) * srcw;
    int srcMod = srch % desth;
    // Each output pixel moves srcw/destw pixels, and hc carries srcw%destw so that an extra pixel
    // is taken whenever hc reaches destw; a row therefore advances exactly srcw. From 300 to 98
    // that is steps of 3 with 6 carried: 98*3+6=300.
    int srcVend = srcw / destw;
    int srcHend = srcw % destw;
    int s = 0;int d = 0;int vc = 0;
    for (int v = desth; v > 0; v--)
    {
      int hc = 0;
      for (int h = destw; h > 0; h--)
      {
        destrgb[(d++)] = srcrgb[s];
        s += srcVend;
        if ((hc += srcHend) >= destw)
        {
          hc -= destw;
          s++;
        }
      }
      // After a row, s sits at the next source row. srcInc skips srch/desth-1 more rows, and vc
      // adds one more when its carry reaches desth. When enlarging, srcInc is negative and rows
      // repeat.
      s += srcInc;
      if ((vc += srcMod) >= desth)
      {
        vc -= desth;
        s += srcw;
      }
    }
    return Image.createRGBImage(destrgb, destw, desth, true);
  }
  
  /**
   * Main-menu input. keyType 0 and 2 are a touch press and release with x and y in gameAction and
   * keyCode; 4 is a key with its game action and code. selection runs 1 to 4 for the rows and 5
   * for the exit button.
   */
  private boolean handleInput(int keyType, int gameAction, int keyCode)
  {
    if (keyType != 4)
    {
      // A press first clears the highlight. A release sets it only when it lands on a button,
      // otherwise keeping what the press or drag left.
      if (keyType == 0) {
        selection = 0;
      }
      for (int i = 0; i < 4; i++) {
        // Same centres and half sizes as the rows drawn in paint for state 6.
        if (GameRenderer.isHit(screen.screenX(0.0F), 
          screen.screenY(0.33F - i * 0.29F), 
          buttonNormal
          .getWidth() / 2, 
          buttonNormal.getHeight() / 2, gameAction, 
          keyCode, 4.0F)) {
          selection = i + 1;
        }
      }
      if (GameRenderer.isHit(screen.screenX(0.6F), 
        screen.screenY(-0.9F), 
        smallButton
        .getWidth() / 2, 
        smallButton.getHeight() / 2, gameAction, 
        keyCode, 4.0F)) {
        selection = 5;
      }
    }
    if (keyType == 4)
    {
      // Up and down wrap around 1 to 4, so the exit button (5) is reached by touch only; by key,
      // the right soft key (-7) leads to the exit ad.
      if ((gameAction == DOWN) || (gameAction == KEY_NUM8))
      {
        if (selection < 4) {
          selection += 1;
        } else {
          selection = 1;
        }
      }
      if ((gameAction == UP) || (gameAction == KEY_NUM2))
      {
        if (selection > 1) {
          selection -= 1;
        } else {
          selection = 4;
        }
      }
      if (keyCode == -7)
      {
        screen.counter = 0;
        GameState.state = 15;
      }
    }
    // A touch release or fire acts on selection: 1 opens the size screen (10), 2 help (5), 3 about
    // (11), 4 scores (3) and 5 the exit ad (15). Only key input resets the highlight to 1, because
    // the next touch press sets it anyway.
    if ((keyType == 2) || ((keyType == 4) && ((gameAction == FIRE) || (gameAction == KEY_NUM5)))) {
      switch (selection)
      {
      case 1: 
        GameState.state = 10;
        if (keyType == 4) {
          selection = 1;
        }
        break;
      case 2: 
        GameState.state = 5;
        if (keyType == 4) {
          selection = 1;
        }
        break;
      case 3: 
        GameState.state = 11;
        if (keyType == 4) {
          selection = 1;
        }
        break;
      case 4: 
        GameState.state = 3;
        if (keyType == 4) {
          selection = 1;
        }
        break;
      case 5: 
        screen.counter = 0;
        GameState.state = 15;
        break;
      }
    }
    return true;
  }
  
  /**
   * The solved, scores, help and about screens: a touch release on their bottom button, or the
   * fire key, goes back to the main menu. Arguments as in handleInput.
   */
  final boolean onEvent(int keyType, int gameAction, int keyCode)
  {
    // The hit box is the small bottom button drawn at 0.6, -0.9 on these screens.
    if (((keyType == 2) && GameRenderer.isHit(screen.screenX(0.6F), screen.screenY(-0.9F), 
      smallButton.getWidth() / 2, smallButton.getHeight() / 2, gameAction, keyCode, 4.0F)) || 
      ((keyType == 4) && ((gameAction == FIRE) || (gameAction == KEY_NUM5))))
    {
      GameState.state = 6;
      selection = 1;
    }
    return true;
  }
  
  /**
   * Strict bounds exclude the edges. For a rectangle at x 10 with width 20, px 11 to 29 hit while
   * 10 and 30 miss.
   */
  public static boolean hitTest(int px, int py, int rcX, int rcY, int rcWidth, int rcHeight)
  {
    if ((px > rcX) && (px < rcX + rcWidth)) {
      if ((py > rcY) && (py < rcY + rcHeight)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Opens the fetched click link only when the ad image also loaded, matching what paintAd shows;
   * otherwise it opens a fixed fallback link. Failures of platformRequest are ignored.
   */
  public final void openStoreLink()
  {
    try
    {
      if (adImage != null) {
        midlet.platformRequest(adClickUrl);
      } else {
        midlet.platformRequest("http://store.ovi.com/content/273111");
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Builds the request URL and fetches it as text. It splits the text on single quotes and takes
   * the first two pieces that start with the ad server prefix as the click link and the image
   * link, then downloads the image. Any exception is printed and leaves adImage null, so paintAd
   * falls back to defaultAd.
   */
  private void loadAd()
  {
    cacheBuster = Long.toString(System.currentTimeMillis(), 16);
    if (cacheBuster.length() > 6) {
      cacheBuster = cacheBuster.substring(cacheBuster.length() - 6);
    }
    adRequestUrl = ("http://" + adZone + "&n=" + cacheBuster);
    try
    {
      String rawData = fetchText(adRequestUrl);
      
      String[] parts = splitString(rawData, "'");
      int attempt = 0;
      for (int i = 0; i < parts.length; i++) {
        if (parts[i].startsWith("http://www.aditute.com/openx-server/www/"))
        {
          if (attempt == 0) {
            adClickUrl = parts[i];
          }
          if (attempt == 1) {
            adImageUrl = parts[i];
          }
          attempt++;
        }
      }
      adImage = fetchImage(adImageUrl);
    }
    catch (Exception ex)
    {
      System.out.println("image fully load    errro     --- " + 
        ex);
    }
  }
  
  /**
   * Returns the text after each delimiter up to the next one, dropping anything before the first;
   * the first loop counts delimiters to size the array. For "a'b'c" with "'" it gives b and c.
   */
  private static String[] splitString(String target, String delimiter)
  {
    int delLen = delimiter.length();
    int count = 0;
    String remainder = target;
    int index;
    while ((index = remainder.indexOf(delimiter)) != -1)
    {
      remainder = remainder.substring(index + delLen);
      count++;
    }
    String[] parts = new String[count];
    
    count = 0;
    remainder = target;
    while ((index = remainder.indexOf(delimiter)) != -1)
    {
      int second;
      if ((second = remainder.indexOf(delimiter, index + 1)) != -1)
      {
        parts[(count++)] = remainder.substring(index + delLen, second);
        // remainder keeps the closing delimiter at its start, so the next pass treats it as the
        // opening one.
        remainder = remainder.substring(second);
      }
      else
      {
        parts[(count++)] = remainder.substring(index + delLen);
        remainder = remainder.substring(index + 1);
      }
    }
    return parts;
  }
  
  /**
   * Reads the body in chunks of up to 1 KB, up to the declared length when the server gives one
   * and to end of stream otherwise, then decodes the bytes as an image. A declared 2500 bytes is
   * read as at most 1024, 1024 and 452.
   */
  private static Image fetchImage(String url)
    throws IOException
  {
    HttpConnection conn = null;
    DataInputStream s = null;
    try
    {
      conn = (HttpConnection)Connector.open(url);
      
      long declared = conn.getLength();
      s = new DataInputStream(conn.openInputStream());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      long total = 0L;
      int n;
      while ((declared < 0L || total < declared) && (n = s.read(buffer, 0, 
        declared < 0L ? buffer.length : (int)Math.min(buffer.length, declared - total))) != -1)
      {
        out.write(buffer, 0, n);
        total += n;
      }
      byte[] imageData = out.toByteArray();
      return Image.createImage(imageData, 0, imageData.length);
    }
    finally
    {
      if (conn != null) {
        conn.close();
      }
      if (s != null) {
        s.close();
      }
    }
  }
  
  /**
   * Reads the body one byte at a time, turning each byte into one char, so only single-byte text
   * comes through unchanged. A status other than 200 throws IOException. With a known length it
   * makes that many reads; otherwise it reads to end of stream. The stream and then the connection
   * are closed.
   */
  private static String fetchText(String url)
    throws IOException
  {
    StringBuffer b = new StringBuffer();
    HttpConnection c = (HttpConnection)Connector.open(url);
    InputStream is = null;
    try
    {
      is = c.openInputStream();
      long len = c.getLength();
    

      int rc = c.getResponseCode();
      if (rc != 200) {
        throw new IOException("HTTP response code: " + rc);
      }
      if (len != -1L)
      {
        for (int i = 0; i < len; i++) {
          if ((rc = is.read()) != -1) {
            b.append((char)rc);
          }
        }
      }
      else
      {
        while ((rc = is.read()) != -1) {
          is.available();
          b.append((char)rc);
        }
      }
      return b.toString();
    }
    finally
    {
      if (is != null) {
        is.close();
      }
      c.close();
    }
  }
}
