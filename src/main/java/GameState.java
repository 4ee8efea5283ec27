/**
 * The screen shown now; every class reads and sets it. The values are listed in PuzzleCanvas.paint.
 */
public final class GameState
{
  static int state;
}
