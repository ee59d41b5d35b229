/*
 * Each test builds its own Board from a generated picture, runs step until the opening scatter
 * ends, then places pieces with moveTo and sends AWT events so the board's own listeners handle
 * them. PuzzlePiece's private fields are read by reflection to check where picture pixels and
 * bounds end up. The checks cover cutting and scattering, joining by drag, the double-click hint,
 * and rescaling on resize.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.lang.reflect.Field;
import org.junit.Test;

public class BoardTest
{
     // A 200 by 150 picture, so the board scales it to 400 by 300.
     private static Board board(int across)
     {
          // The index stays below 30000, which fits under the alpha byte, so every pixel is opaque
          // and has its own colour.
          int[] picture = new int[200 * 150];
          for (int index = 0; index < picture.length; index++)
               picture[index] = 0xFF000000 | index;
          return new Board(Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(200, 150, picture, 0, 200)), across);
     }

     private static Object field(PuzzlePiece piece, String name) throws Exception
     {
          // The names must match PuzzlePiece's declared fields, or getDeclaredField throws and the
          // test fails.
          Field field = PuzzlePiece.class.getDeclaredField(name);
          field.setAccessible(true);
          return field.get(piece);
     }

     private static PuzzlePiece piece(Board board, int index)
     {
          return (PuzzlePiece)board.pieces.elementAt(index);
     }

     // Where the picture's origin is on the board, as the piece is placed.
     private static int originX(PuzzlePiece piece) throws Exception
     {
          return ((Rectangle)field(piece, "bounds")).x - (int)field(piece, "cellMinX");
     }

     private static void mouse(Board board, int id, int x, int y, int clicks)
     {
          // Going through dispatchEvent runs the board's mouse listeners, so press, drag, release
          // and showHint are reached as a real mouse would reach them.
          board.dispatchEvent(new MouseEvent(board, id, 0, 0, x, y, clicks, false));
     }

     private static void drag(Board board, int fromX, int fromY, int toX, int toY)
     {
          mouse(board, MouseEvent.MOUSE_PRESSED, fromX, fromY, 1);
          mouse(board, MouseEvent.MOUSE_DRAGGED, toX, toY, 1);
          mouse(board, MouseEvent.MOUSE_RELEASED, toX, toY, 1);
     }

     private static void settle(Board board)
     {
          // The limit of 1000 steps fails the test rather than letting it loop forever if a piece
          // never reaches its target.
          for (int steps = 0; !board.step(); steps++)
               assertTrue(steps < 1000);
     }

     // Every picture pixel is in exactly one piece's image; the top-left one may be the mark.
     private static void assertCoversPictureOnce(Board board) throws Exception
     {
          int[] covered = new int[400 * 300];
          for (int index = 0; index < board.pieces.size(); index++)
          {
               PuzzlePiece piece = piece(board, index);
               int[] pixels = (int[])field(piece, "pixels");
               int width = ((Rectangle)field(piece, "bounds")).width;
               for (int at = 0; at < pixels.length; at++)
               {
                    if (pixels[at] != 0 || (at == 0 && field(piece, "markColor") != null))
                         covered[(int)field(piece, "cellMinX") + at % width + ((int)field(piece, "cellMinY") + at / width) * 400]++;
               }
          }
          for (int at = 0; at < covered.length; at++)
               assertEquals("pixel " + at, 1, covered[at]);
     }

     @Test
     public void cutsThePictureAndScattersThePiecesInsideTheView() throws Exception
     {
          Board board = board(5);
          // With 5 across, cut makes 5 by 3 bodies of 80 by 100 pixels, and each of its 22 knobs
          // joins a body, which leaves 15 pieces.
          assertEquals(15, board.pieces.size());
          assertEquals(15, board.pieceCount);
          assertCoversPictureOnce(board);
          boolean knobs = false;
          for (int index = 0; index < 15; index++)
               knobs |= piece(board, index).getArea() > 80 * 100;
          assertTrue("some piece has a tab", knobs);
          settle(board);
          // The pieces settle apart, inside the view: no board pixel is in two pieces.
          int[] covered = new int[800 * 600];
          for (int index = 0; index < 15; index++)
          {
               Rectangle bounds = (Rectangle)field(piece(board, index), "bounds");
               assertTrue(board.view.contains(bounds));
               int[] pixels = (int[])field(piece(board, index), "pixels");
               for (int at = 0; at < pixels.length; at++)
               {
                    if (pixels[at] != 0)
                         assertEquals(1, ++covered[bounds.x + at % bounds.width + (bounds.y + at / bounds.width) * 800]);
               }
          }
     }

     @Test
     public void dropsBesideTheNeighbourJoinAndSolve() throws Exception
     {
          Board board = board(2);
          settle(board);
          PuzzlePiece left = piece(board, 0);
          PuzzlePiece right = piece(board, 1);
          // With 2 across the only knob sits at (200, 150) with radius 40, so a piece holding the
          // tab spans 240 of the 400 columns instead of 200.
          boolean leftHasTab = left.getArea() == 240 * 300;
          // The right piece reaches column 400, so its width, the area over its 300 rows, gives
          // its left edge: 160 with the tab, 200 without.
          int rightMinX = 400 - right.getArea() / 300;
          // The left picture's origin goes to (0, 0) on the board, the right's to (350, 300).
          left.moveTo(0, 0, false);
          right.moveTo(350 + rightMinX, 300, false);
          // A press inside the blank of the piece that has one grabs nothing.
          mouse(board, MouseEvent.MOUSE_PRESSED, leftHasTab ? 350 + 210 : 190, leftHasTab ? 450 : 150, 1);
          assertNull(board.grabbed);
          mouse(board, MouseEvent.MOUSE_RELEASED, 0, 0, 1);
          // The drag moves the left origin to (0, 300), still 350 from the right origin, so
          // nothing joins.
          drag(board, 100, 150, 100, 450);
          assertEquals(2, board.pieces.size());
          assertFalse(board.solved);
          // The left origin lands at (353, 298), 3 right of and 2 above the right origin, and the
          // join is expected at that offset.
          drag(board, 100, 450, 350 + 100 + 3, 300 + 150 - 2);
          assertEquals(1, board.pieces.size());
          assertEquals(1, board.pieceCount);
          assertTrue(board.solved);
     }

     @Test
     public void doubleClickGlidesTheNeighbourOverAndJoinsIt() throws Exception
     {
          // Three across gives 3 by 2 bodies and six pieces, so one hint join leaves the five
          // checked below.
          Board board = board(3);
          settle(board);
          PuzzlePiece clicked = piece(board, 0);
          clicked.moveTo(0, 0, false);
          PuzzlePiece partner = clicked.findBestOverlap(board.pieces);
          // The picture's origin at (200, 150) for the partner, so that both targets are in view.
          partner.moveTo(200 + (int)field(partner, "cellMinX"), 150 + (int)field(partner, "cellMinY"), false);
          PuzzlePiece larger = partner.getArea() > clicked.getArea() ? partner : clicked;
          // The larger piece's origin is read before the hint, because the hint moves only the
          // smaller piece.
          int largerX = originX(larger);
          mouse(board, MouseEvent.MOUSE_CLICKED, 60, 60, 2);
          settle(board);
          assertEquals(5, board.pieces.size());
          assertFalse(board.solved);
          assertCoversPictureOnce(board);
          // The larger piece stayed where it was, and the joined piece is on top.
          assertEquals(largerX, originX(piece(board, 0)));
     }

     @Test
     public void piecesFollowTheBoardWhenItShrinks() throws Exception
     {
          Board board = board(2);
          settle(board);
          PuzzlePiece left = piece(board, 0);
          PuzzlePiece right = piece(board, 1);
          Rectangle leftBounds = (Rectangle)field(left, "bounds");
          Rectangle rightBounds = (Rectangle)field(right, "bounds");
          left.moveTo(0, 0, false);
          right.moveTo(800 - rightBounds.width, 300, false);
          board.setSize(400, 600);
          board.dispatchEvent(new ComponentEvent(board, ComponentEvent.COMPONENT_RESIZED));
          assertEquals(0, leftBounds.x);
          assertEquals(400, rightBounds.x + rightBounds.width);
          // The drag asks for far more than the 400-wide view allows, and the left piece stops
          // with its right edge at the view's edge.
          drag(board, 100, 150, 790, 150);
          assertEquals(400, leftBounds.x + leftBounds.width);
     }
}
