/*
 * A piece keeps two positions: an inclusive cell box (cellMinX to cellMaxX, cellMinY to cellMaxY)
 * in board image coordinates, and bounds, its place on the board canvas. The difference between
 * them is the piece's displacement. buildImage must run once the box is set. It cuts the piece's
 * pixels out of the board's pixel array, darkens the outline and turns the result into an AWT
 * image that drawPiece paints. Groups are tracked through parentId and childIndices, whose ids
 * also serve as indices into the shared pieces Vector; consolidatePieces prunes the members that
 * have a parent. Dragging, snapping and merging change bounds and repaint the Board.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

class PuzzlePiece extends Canvas
{
     /**
      * Matched against the id decoded from the id map in containsPieceId; joinWith also uses it as
      * this piece's index in the pieces Vector.
      */
     public int                     pieceId;
     /**
      * -1 while the piece leads itself; otherwise the pieceId of its group leader, which is read
      * as that leader's index in pieces.
      */
     public int                     parentId;
     /**
      * Ids of the pieces held by this leader, with childCount of them valid; the array gets 50
      * slots on the first join and does not grow.
      */
     private int[]                  childIndices;
     private int                    childCount;
     public boolean                 hidden = false;
     private Image                  image;
     /**
      * Grab point inside bounds, set by grabAt and kept by dragTo so the piece does not jump under
      * the cursor.
      */
     private int                    grabOffsetX;
     private int                    grabOffsetY;
     private Board                  board;
     /**
      * Inclusive cell box; the 10000 and -1 starting values let the first extendMin and extendMax
      * calls take the given point outright.
      */
     private int                    cellMinX   = 10000;
     private int                    cellMaxX   = -1;
     private int                    cellMinY   = 10000;
     private int                    cellMaxY   = -1;
     /**
      * Pixels of the piece, bounds.width per row; zero counts as transparent in grabAt, overlapsAt
      * and the outline pass.
      */
     private int[]                  pixels;
     private Rectangle              bounds;
     /**
      * Colour of the top-left pixel, moved out of pixels by buildImage and drawn back as a single
      * point by drawPiece.
      */
     private Color                  markColor    = null;
     /**
      * Destination for stepTowardTarget, set by placeRandomly, alignTo and copyTargetFrom.
      */
     private int                    targetX;
     private int                    targetY;

    // Represents one jigsaw piece. Can be a single piece, or a merger
    // of several pieces. Can be set to a random position on the board,
    // given its target position, and then animated to move towards that target.

     public PuzzlePiece(Board board, int pieceId, int hidden)
     {
          parentId = -1;
          childCount = 0;
          this.board = board;
          this.pieceId = pieceId;
          // The piece is hidden when the value has none of the mask bits set, so the value 0 that
          // mergeWith passes gives a hidden piece.
          this.hidden = (hidden & 0xF0F0F0) == 0;
          bounds = new Rectangle();
     }

     public void drawPiece(Graphics g)
     {
          // bounds holds board coordinates, so the view origin is subtracted before drawing.
          Rectangle view = board.view;
          g.drawImage(image, bounds.x - view.x, bounds.y - view.y, board);
          if (markColor != null)
          {
               g.setColor(markColor);
               // A line from a point to the same point paints one pixel, restoring the corner that
               // buildImage made transparent.
               g.drawLine(bounds.x - view.x, bounds.y - view.y, bounds.x - view.x, bounds.y - view.y);
          }
     }

     public void drawIfVisible(Graphics g, Rectangle rect)
     {
          if (bounds.intersects(rect))
               drawPiece(g);
     }

     public int getArea()
     {
          return bounds.width * bounds.height;
     }

     public boolean grabAt(int x, int y)
     {
          if (bounds.contains(x, y))
          {
               // The pixel array is row-major with stride bounds.width. A point inside the box but
               // on a transparent pixel is not a grab.
               if (pixels[(x - bounds.x) + (y - bounds.y) * bounds.width] != 0)
               {
                    grabOffsetX = x - bounds.x;
                    grabOffsetY = y - bounds.y;
                    return true;
               }
               return false;
          }
          return false;
     }

     public final void repaintBounds()
     {
          board.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
     }

     public void moveTo(int x, int y, boolean repaint)
     {
          // Copies the old rectangle before bounds is changed, so the union below covers both the
          // area left behind and the new area in one repaint.
          Rectangle area = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
          bounds.x = x;
          bounds.y = y;
          area = bounds.union(area);
          if (repaint)
               board.repaint(area.x, area.y, area.width, area.height);
     }

     /**
      * Lowers the minimum corner of the cell box only where (x, y) lies beyond it.
      */
     public final void extendMin(int x, int y)
     {
          if (x < cellMinX)
               cellMinX = x;
          if (y < cellMinY)
               cellMinY = y;
     }

     public final void extendMax(int x, int y)
     {
          if (x > cellMaxX)
               cellMaxX = x;
          if (y > cellMaxY)
               cellMaxY = y;
     }

     /**
      * Grows this box to the union of both cell boxes.
      */
     public final void expandBounds(PuzzlePiece piece)
     {
          if (piece.cellMinX < cellMinX)
               cellMinX = piece.cellMinX;
          if (piece.cellMaxY > cellMaxY)
               cellMaxY = piece.cellMaxY;
          if (piece.cellMinY < cellMinY)
               cellMinY = piece.cellMinY;
          if (piece.cellMaxX > cellMaxX)
               cellMaxX = piece.cellMaxX;
     }

     public static void consolidatePieces(Vector pieces)
     {
          boolean toggle = BoardBeanInfo.toggle;
          int noParent = -1;
          int start = pieces.size() - 1;
          // The first pass widens each top-level piece's box to cover all its children.
          for (int index = 0; index < pieces.size(); index++)
          {
               PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(index);
               if (toggle)
               {
                    start = piece.parentId + 1;
                    break;
               }
               if (piece.parentId == noParent)
               {
                    int k = 0;
                    while (k < piece.childCount)
                    {
                         piece.expandBounds((PuzzlePiece)pieces.elementAt(piece.childIndices[k]));
                         ++k;
                    }
               }
          }
          // Walks backward so that each removeElementAt shifts only entries already visited;
          // grouped and hidden pieces are dropped.
          for (int index = start; index >= 0; index--)
          {
               PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(index);
               if (piece.parentId != noParent || piece.hidden)
                    pieces.removeElementAt(index);
               if (toggle)
                    break;
          }
     }

     public final void dragTo(int targetX, int targetY)
     {
          Rectangle view = board.view;
          int newX = targetX - grabOffsetX;
          // If the piece is wider than the view, maxX is below view.x and this later clamp wins.
          // Example: view x 0, width 400, piece width 50, target 390 with grab offset 10 gives
          // newX 380, clamped to 350.
          int maxX = (view.x + view.width) - bounds.width;
          if (newX < view.x)
               newX = view.x;
          if (newX > maxX)
               newX = maxX;
          int newY = targetY - grabOffsetY;
          int maxY = (view.y + view.height) - bounds.height;
          if (newY < view.y)
               newY = view.y;
          if (newY > maxY)
               newY = maxY;
          moveTo(newX, newY, true);
     }

     public void joinWith(PuzzlePiece piece, Vector pieces)
     {
          // Nothing to do when the piece is already a direct child or is this piece itself.
          if (piece.parentId == pieceId || piece.pieceId == pieceId)
               return;
          // Joins always happen at the top leader, so a grouped piece forwards the call to its
          // parent.
          if (parentId != -1)
          {
               ((PuzzlePiece)pieces.elementAt(parentId)).joinWith(piece, pieces);
               return;
          }
          if (childIndices == null)
               childIndices = new int[50];
          // A grouped piece brings its whole group: the leader and all its members come under this
          // piece; a lone piece is absorbed by itself.
          if (piece.parentId != -1)
          {
               absorbGroup((PuzzlePiece)pieces.elementAt(piece.parentId), pieces);
          }
          else
          {
               absorbGroup(piece, pieces);
               if (BoardBeanInfo.toggle)
                    absorbGroup((PuzzlePiece)pieces.elementAt(piece.parentId), pieces);
          }
          piece.parentId = pieceId;
     }

     private void absorbGroup(PuzzlePiece group, Vector pieces)
     {
          boolean toggle = BoardBeanInfo.toggle;
          // Pops ids from the end of the group's list and points each moved piece's parentId here;
          // the group's own id is added last.
          while (group.childCount-- > 0)
          {
               int id = group.childIndices[group.childCount];
               childIndices[childCount++] = id;
               ((PuzzlePiece)pieces.elementAt(id)).parentId = pieceId;
               if (toggle)
                    return;
               if (toggle)
                    break;
          }
          childIndices[childCount++] = group.pieceId;
          group.parentId = pieceId;
     }

     // The piece id is kept in the top byte, with two extra bits stored in bits 0 and 8.
     private final boolean containsPieceId(int value)
     {
          boolean toggle = BoardBeanInfo.toggle;
          // Example: the value 0x05000101 decodes to 5 + 256 + 512 = 773.
          int id = value >>> 24;
          if ((value & 1) == 1)
               id += 256;
          if ((value & 256) == 256)
               id += 512;
          boolean result = false;
          // A match on any child id counts, so a group's image takes the pixels of all its
          // members.
          if (pieceId == id)
          {
               result = true;
          }
          else
          {
               int index = 0;
               while (index < childCount)
               {
                    int childId = childIndices[index];
                    if (toggle)
                    {
                         result = (childId & 1) != 0;
                         break;
                    }
                    if (childId == id)
                    {
                         result = true;
                         break;
                    }
                    else
                    {
                         index++;
                         if (toggle)
                              break;
                    }
               }
          }
          return result;
     }

     private final boolean overlapsAt(PuzzlePiece piece, int x, int y)
     {
          // Maps cell (x, y) of this box into the other piece's box through the difference of
          // their minimum corners. Example: this cellMinX 100, other 120, so xdiff is 20 and x =
          // 25 reads column 5 of that piece.
          int xdiff = piece.cellMinX - cellMinX;
          int ydiff = piece.cellMinY - cellMinY;
          if (x >= xdiff && y >= ydiff && x < xdiff + piece.bounds.width && y < ydiff + piece.bounds.height)
          {
               // The top-left cell counts when markColor is set, because buildImage zeroed that
               // pixel after saving its colour.
               if (x == xdiff && y == ydiff && piece.markColor != null)
                    return true;
               else if (piece.pixels[(x - xdiff) + (y - ydiff) * piece.bounds.width] != 0)
                    return true;
          }
          return false;
     }

     public final void buildImage(int[] boardPixels, int boardWidth, int[] partOfPieceId, PuzzlePiece piece1, PuzzlePiece piece2)
     {
          boolean toggle = BoardBeanInfo.toggle;
          // The box is inclusive, so cellMinX 40 and cellMaxX 79 give a width of 40.
          bounds.width = cellMaxX - cellMinX + 1;
          bounds.height = cellMaxY - cellMinY + 1;
          pixels = new int[bounds.width * bounds.height];
          if (!toggle)
          {
               int y = 0;
               int rowOffset = 0;
               for (; y < bounds.height; rowOffset += bounds.width)
               {
                    int x = 0;
                    int pos = 0;
                    while (x < bounds.width)
                    {
                         // The board arrays are read with stride boardWidth, while the piece's own
                         // pixels use bounds.width.
                         pos = (cellMinY + y) * boardWidth + (cellMinX + x);
                         // With an id map, a pixel is copied when its id belongs to this piece or
                         // group. Without one, as in mergeWith, it is copied when either source
                         // piece covers that cell.
                         if (partOfPieceId != null)
                         {
                              if (!containsPieceId(partOfPieceId[pos]))
                              {
                                   pixels[x + rowOffset] = 0;
                              }
                              else
                              {
                                   pixels[x + rowOffset] = boardPixels[pos];
                              }
                         }
                         else if (overlapsAt(piece1, x, y) || overlapsAt(piece2, x, y))
                         {
                              pixels[x + rowOffset] = boardPixels[pos];
                         }
                         else
                         {
                              pixels[x + rowOffset] = 0;
                         }
                         x++;
                    }
                    y++;
               }
               // Darken the pixels on the outline of the piece
               rowOffset = 0;
               for (y = 0; y < bounds.height; y++)
               {
                    int x = 0;
                    while (x < bounds.width)
                    {
                         // A pixel is on the outline when it lies on the box edge or has a
                         // transparent 4-neighbour. The edge tests come first, so the neighbour
                         // reads never leave the array.
                         if (pixels[x + rowOffset] != 0 && (y == 0 || x == 0 || y == bounds.height - 1 || x == bounds.width - 1 || pixels[(x + rowOffset) - 1] == 0 || pixels[x + rowOffset + 1] == 0 || pixels[(x + rowOffset) - bounds.width] == 0 || pixels[x + rowOffset + bounds.width] == 0))
                         {
                              int pixel = pixels[x + rowOffset];
                              int red = (pixel & 0xFF0000) >> 16;
                              int green = (pixel & 0xFF00) >> 8;
                              int blue = pixel & 0xFF;
                              // Each channel drops by 102 and is clamped at 0, and alpha is set
                              // opaque. Example: red 80 becomes 0 and green 200 becomes 98.
                              // Darkened pixels stay non-zero, so later neighbour tests still see
                              // them as part of the piece.
                              red -= 102;
                              if (red < 0)
                                   red = 0;
                              green -= 102;
                              if (green < 0)
                                   green = 0;
                              blue -= 102;
                              if (blue < 0)
                                   blue = 0;
                              pixels[x + rowOffset] = (0xFF000000 + (red << 16) + (green << 8)) + blue;
                         }
                         x++;
                    }
                    rowOffset += bounds.width;
               }
          }
          // The first pixel's colour moves into markColor and the pixel itself becomes
          // transparent.
          if (pixels[0] != 0)
          {
               markColor = new Color(pixels[0]);
               pixels[0] = 0;
          }
          // MemoryImageSource reads the array with scan width bounds.width and the default ARGB
          // colour model.
          image = board.createImage(new MemoryImageSource(bounds.width, bounds.height, pixels, 0, bounds.width));
     }

     public boolean tryConnect(Vector pieces)
     {
          boolean toggle = BoardBeanInfo.toggle;
          boolean result = false;
          // Starts at index 1, so the first entry is never tested. The loop stops at the first
          // piece that is near, merges with it and reports true only if that merge leaves a single
          // piece.
          for (int index = 1; index < pieces.size(); index++)
          {
               PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(index);
               result = isNear(piece);
               if (toggle)
                    break;
               if (result)
               {
                    mergeWith(piece, pieces);
                    result = pieces.size() == 1;
                    break;
               }
          }
          return result;
     }

     // Snaps this piece to the given one when their offsets are within a reach that depends on the puzzle size.
     private final boolean isNear(PuzzlePiece piece)
     {
          // Reach is 16 for up to 16 pieces, 9 for up to 22 pieces and 5 otherwise.
          int reach = 5;
          if (board.pieceCount <= 16)
               reach += 11;
          else if (board.pieceCount <= 22)
               reach += 4;
          // Displacement is bounds minus the cell corner. Two pieces fit when their displacements
          // differ by less than reach on each axis. Example: with reach 16, a difference of 15
          // passes and 16 fails.
          int ownX = bounds.x - cellMinX;
          int otherX = piece.bounds.x - piece.cellMinX;
          if (otherX >= ownX + reach || otherX <= ownX - reach)
               return false;
          int otherY = piece.bounds.y - piece.cellMinY;
          int ownY = bounds.y - cellMinY;
          if (otherY >= ownY + reach || otherY <= ownY - reach)
               return false;
          // They must also touch within a 2-pixel margin around this piece.
          Rectangle magnet = new Rectangle(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
          if (piece.bounds.intersects(magnet))
          {
               // Shifts this piece so its displacement equals the other's, which the merge then
               // relies on.
               moveTo(bounds.x + otherX - ownX, bounds.y + otherY - ownY, true);
               return true;
          }
          else
          {
               return false;
          }
     }

     public final PuzzlePiece mergeWith(PuzzlePiece piece, Vector pieces)
     {
          // The new piece spans the union of both cell boxes, and its bounds follow this piece's
          // displacement, which isNear has aligned with the other's.
          PuzzlePiece result = new PuzzlePiece(board, 0, 0);
          result.cellMinX = cellMinX < piece.cellMinX ? cellMinX : piece.cellMinX;
          result.cellMaxX = cellMaxX > piece.cellMaxX ? cellMaxX : piece.cellMaxX;
          result.cellMinY = cellMinY < piece.cellMinY ? cellMinY : piece.cellMinY;
          result.cellMaxY = cellMaxY > piece.cellMaxY ? cellMaxY : piece.cellMaxY;
          // Example: bounds.x 150 with cellMinX 100, and the other piece's cellMinX 60. The union
          // starts at 60, so bounds.x becomes 150 - 40 = 110.
          result.bounds.x = bounds.x - (cellMinX - result.cellMinX);
          result.bounds.y = bounds.y - (cellMinY - result.cellMinY);
          // The stride 400 is the board image width the id-free path assumes.
          result.buildImage(board.pixels, 400, null, this, piece);
          pieces.removeElement(piece);
          // indexOf is taken after the removal, so the new piece lands in this piece's current
          // slot; this piece must be in the Vector.
          pieces.setElementAt(result, pieces.indexOf(this));
          board.refreshPieces();
          result.repaintBounds();
          return result;
     }

     public final PuzzlePiece findBestOverlap(Vector pieces)
     {
          boolean toggle = BoardBeanInfo.toggle;
          PuzzlePiece result = null;
          int bestArea = 0;
          for (int index = 0; index < pieces.size(); index++)
          {
               PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(index);
               if (toggle)
                    return piece;
               // Picks the other piece whose cell box overlaps the widened box the most, or null
               // if none overlaps. Ties keep the earlier piece, since only a strictly larger area
               // replaces the choice.
               if (piece == this)
                    continue;
               int area = overlapArea(piece);
               if (area > bestArea)
               {
                    bestArea = area;
                    result = piece;
               }
          }
          return result;
     }

     private final void copyTargetFrom(PuzzlePiece piece)
     {
          // Keeps the same offset between the targets as between the cell boxes, so both arrive
          // aligned. Example: piece target 200 with cellMinX 40, this cellMinX 70, so the target
          // is 230.
          targetX = (piece.targetX + cellMinX) - piece.cellMinX;
          targetY = (piece.targetY + cellMinY) - piece.cellMinY;
     }

     public final void alignTo(PuzzlePiece piece)
     {
          Rectangle view = board.view;
          // The piece is aimed at this piece's current spot, so only it moves.
          targetX = bounds.x;
          targetY = bounds.y;
          piece.copyTargetFrom(this);
          // If that would leave the piece partly outside the view, both pieces are aimed at the
          // spot matching this piece's place in the 400 by 300 image, scaled to the view and
          // centred on the piece.
          if (piece.targetX < view.x || piece.targetX + piece.bounds.width > view.x + view.width || (piece.targetY < view.y || piece.targetY + piece.bounds.height > view.y + view.height))
          {
               int halfWidth = bounds.width / 2;
               int halfHeight = bounds.height / 2;
               // Example: view x 0 and width 800, piece width 40, cellMinX 100. Then (0 - 20) +
               // 120 * 800 / 400 gives 220.
               targetX = (view.x - halfWidth) + (cellMinX + halfWidth) * view.width / 400;
               targetY = (view.y - halfHeight) + (cellMinY + halfHeight) * view.height / 300;
               piece.copyTargetFrom(this);
          }
     }

     private final int overlapArea(PuzzlePiece piece)
     {
          // This box is widened by 2 on every side, so pieces that only touch still score an area.
          Rectangle own = new Rectangle(cellMinX - 2, cellMinY - 2, cellMaxX - cellMinX + 4, cellMaxY - cellMinY + 4);
          Rectangle other = new Rectangle(piece.cellMinX, piece.cellMinY, piece.cellMaxX - piece.cellMinX, piece.cellMaxY - piece.cellMinY);
          if (own.intersects(other))
          {
               Rectangle common = own.intersection(other);
               return common.width * common.height;
          }
          else
          {
               return 0;
          }
     }

     public final boolean stepTowardTarget(boolean aligned)
     {
          boolean result = true;
          int x = targetX - bounds.x;
          int y = targetY - bounds.y;
          // Returns true only when already at the target; each other call moves the piece once and
          // returns false. The flag passed in only decides whether the move repaints.
          if (x != 0 || y != 0)
          {
               result = false;
               int dist = (int)Math.sqrt(x * x + y * y);
               // Within 5 pixels the piece jumps straight to the target.
               if (dist < 5)
               {
                    moveTo(targetX, targetY, aligned);
                    if (!BoardBeanInfo.toggle)
                         return result;
               }
               // Farther off, it moves 5 + dist / 10 pixels along the straight line. Example:
               // offset (30, 40) gives dist 50 and step 10, so it moves (6, 8).
               int step = 5 + dist / 10;
               x = step * x / dist;
               y = step * y / dist;
               moveTo(bounds.x + x, bounds.y + y, aligned);
          }
          return result;
     }

     public void placeRandomly(boolean[] occupation)
     {
          boolean toggle = BoardBeanInfo.toggle;
          int cellSize = board.cellSize;
          // Rounds up to whole grid cells. Example: width 45 with cellSize 20 gives 3 cells.
          int width = (bounds.width + cellSize - 1) / cellSize;
          int height = (bounds.height + cellSize - 1) / cellSize;
          boolean[] partOfPiece = new boolean[width * height];
          // Mark every grid cell that holds at least one pixel of the piece
          for (int x = 0; x < width; x++)
          {
               if (toggle)
                    break;
               for (int y = 0; y < height; y++)
               {
                    boolean inside = false;
                    int startX = x * cellSize;
                    int startY = y * cellSize;
                    // The !inside test ends the x loop once the inner break has found a pixel.
                    for (int pixelX = startX; pixelX < startX + cellSize && pixelX < bounds.width && !inside; pixelX++)
                    {
                         for (int pixelY = startY; pixelY < startY + cellSize && pixelY < bounds.height; pixelY++)
                         {
                              if (pixels[pixelX + pixelY * bounds.width] != 0)
                              {
                                   inside = true;
                                   break;
                              }
                         }
                    }
                    if (inside)
                         partOfPiece[x + y * width] = true;
               }
          }
          int fewestCovered = 9999;
          int bestX = 0;
          int bestY = 0;
          // Counts the slots where the piece fits on each axis; the scan below assumes at least
          // one on each.
          int positionsX = board.columns - width + 1;
          int positionsY = board.rows - height + 1;
          int offsetX = (int)(Math.random() * positionsX);
          int offsetY = (int)(Math.random() * positionsY);
          // Starting at a random spot, find the position where the piece covers the fewest occupied cells
          for (int boardX = 0; boardX < positionsX; boardX++)
          {
               if (toggle)
                    break;
               for (int boardY = 0; boardY < positionsY; boardY++)
               {
                    int cells = 0;
                    // Scans every slot, starting from a random one and wrapping with modulo, so
                    // ties are not always won by the top-left.
                    int atX = (offsetX + boardX) % positionsX;
                    int atY = (offsetY + boardY) % positionsY;
                    for (int x = 0; x < width; x++)
                    {
                         for (int y = 0; y < height; y++)
                         {
                              if (occupation[atX + x + (atY + y) * board.columns])
                              {
                                   if (partOfPiece[x + y * width])
                                   {
                                        cells++;
                                        // Stops counting once this slot is no better than the best
                                        // so far.
                                        if (cells >= fewestCovered)
                                             break;
                                   }
                              }
                         }
                         if (cells >= fewestCovered)
                              break;
                    }
                    if (cells < fewestCovered)
                    {
                         fewestCovered = cells;
                         bestX = atX;
                         bestY = atY;
                         // A slot with no occupied cells under the mask ends the search.
                         if (fewestCovered == 0)
                              break;
                    }
               }
               if (fewestCovered == 0)
                    break;
          }
          if (!toggle || width <= 0)
          {
               for (int x = 0; x < width; x++)
               {
                    for (int y = 0; y < height; y++)
                    {
                         // Writes the mask over the chosen slot, so cells of the box that hold no
                         // pixels are stored as false.
                         occupation[bestX + x + (bestY + y) * board.columns] = partOfPiece[x + y * width];
                    }
               }
               targetX = bestX * cellSize;
               targetY = bestY * cellSize;
               // The target is the chosen slot, while the piece itself starts centred on the grid.
               bounds.x = cellSize * (board.columns - width) / 2;
               bounds.y = cellSize * (board.rows - height) / 2;
          }
          if (Board.mode != 0)
          {
               BoardBeanInfo.toggle = !toggle;
               return;
          }
     }

     // Rescales the x position, keeping pieces near the left edge anchored left,
     // pieces near the right edge anchored right and the others anchored at their center.
     public void rescaleX(Rectangle newView, Rectangle oldView)
     {
          int anchor = bounds.width / 2;
          // Left anchoring scales x itself. Example: x = 90 in a 600-wide view becomes 45 at width
          // 300.
          if (bounds.x < oldView.width / 3)
          {
               anchor = 0;
               if (!BoardBeanInfo.toggle)
               {
                    bounds.x = (((bounds.x + anchor)*newView.width)/oldView.width) - anchor;
                    return;
               }
          }
          // Right anchoring scales the right edge. Example: x = 500 and width 60 in 600 give an
          // edge of 560, which becomes 280 at width 300, so x = 220.
          if ((bounds.x + bounds.width) > oldView.width / 3 * 2)
               anchor = bounds.width;
          // Example: old width 600 and new width 300. A piece at x = 250 with width 40 scales
          // its centre from 270 to 135, giving x = 115.
          bounds.x = (((bounds.x + anchor)*newView.width)/oldView.width) - anchor;
     }
}
