import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * The jigsaw board and the program's start. The picture is scaled to 400 by 300 and cut into
 * pieces, which fly out from the centre of the board. The player drags them together, and a
 * double-click glides a piece's neighbour over to join it.
 */
public class Board extends Canvas implements Runnable
{
     public static int              mode       = 0;
     public Rectangle               view       = new Rectangle(0, 0, 800, 600);
     public int[]                   pixels     = new int[400 * 300];
     public int                     pieceCount;
     public int                     cellSize   = 10;
     public int                     columns    = view.width / cellSize;
     public int                     rows       = view.height / cellSize;
     Vector                         pieces     = new Vector();
     // The pieces that the board's thread steps toward their targets.
     private Vector                 moving     = new Vector();
     PuzzlePiece                    grabbed;
     // The smaller piece of a hint, joined once both pieces are at their targets.
     private PuzzlePiece            hint;
     boolean                        solved     = false;

     public Board(Image picture, int across)
     {
          setSize(view.width, view.height);
          try
          {
               new PixelGrabber(picture.getScaledInstance(400, 300, Image.SCALE_SMOOTH), 0, 0, 400, 300, pixels, 0, 400).grabPixels();
          }
          catch (InterruptedException e)
          {
          }
          cut(across, across * 3 / 4);
          MouseAdapter mouse = new MouseAdapter()
          {
               public void mousePressed(MouseEvent e)
               {
                    press(e.getX(), e.getY());
               }

               public void mouseDragged(MouseEvent e)
               {
                    drag(e.getX(), e.getY());
               }

               public void mouseReleased(MouseEvent e)
               {
                    release();
               }

               public void mouseClicked(MouseEvent e)
               {
                    if (e.getClickCount() == 2)
                         showHint(e.getX(), e.getY());
               }
          };
          addMouseListener(mouse);
          addMouseMotionListener(mouse);
          addComponentListener(new ComponentAdapter()
          {
               public void componentResized(ComponentEvent e)
               {
                    resize();
               }
          });
     }

     /**
      * Cuts the picture into across by down bodies, with a round knob on the middle of each inner
      * edge. Each knob joins one of its two bodies at random: a tab on one, a blank on the other.
      */
     private void cut(int across, int down)
     {
          int radius = Math.min(400 / across, 300 / down) / 5;
          // Four ints a knob: its centre and its two bodies.
          int[] knobs = new int[4 * ((across - 1) * down + across * (down - 1))];
          int count = 0;
          for (int row = 0; row < down; row++)
          {
               for (int column = 0; column < across; column++)
               {
                    int body = column + row * across;
                    if (column < across - 1)
                    {
                         knobs[count++] = (column + 1) * 400 / across;
                         knobs[count++] = (2 * row + 1) * 150 / down;
                         knobs[count++] = body;
                         knobs[count++] = body + 1;
                    }
                    if (row < down - 1)
                    {
                         knobs[count++] = (2 * column + 1) * 200 / across;
                         knobs[count++] = (row + 1) * 300 / down;
                         knobs[count++] = body;
                         knobs[count++] = body + across;
                    }
               }
          }
          // Bodies come first, so that each body keeps its index once the knobs are dropped.
          int bodies = across * down;
          for (int id = 0; id < bodies + count / 4; id++)
               pieces.addElement(new PuzzlePiece(this, id, 0xF0F0F0));
          int[] map = new int[400 * 300];
          for (int y = 0; y < 300; y++)
          {
               for (int x = 0; x < 400; x++)
               {
                    int id = x * across / 400 + y * down / 300 * across;
                    for (int knob = 0; knob < count; knob += 4)
                    {
                         int dx = x - knobs[knob];
                         int dy = y - knobs[knob + 1];
                         if (dx * dx + dy * dy < radius * radius)
                              id = bodies + knob / 4;
                    }
                    // The id as PuzzlePiece reads it: its low byte on top, bit 8 in bit 0, bit 9
                    // in bit 8.
                    map[x + y * 400] = (id << 24) | ((id >> 8) & 1) | (((id >> 9) & 1) << 8);
                    PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(id);
                    piece.extendMin(x, y);
                    piece.extendMax(x, y);
               }
          }
          for (int knob = 0; knob < count; knob += 4)
          {
               PuzzlePiece body = (PuzzlePiece)pieces.elementAt(knobs[knob + 2 + (int)(Math.random() * 2)]);
               body.joinWith((PuzzlePiece)pieces.elementAt(bodies + knob / 4), pieces);
          }
          PuzzlePiece.consolidatePieces(pieces);
          boolean[] occupation = new boolean[columns * rows];
          for (int index = 0; index < pieces.size(); index++)
          {
               PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(index);
               piece.buildImage(pixels, 400, map, null, null);
               piece.placeRandomly(occupation);
               moving.addElement(piece);
          }
          pieceCount = pieces.size();
     }

     public void refreshPieces()
     {
          pieceCount = pieces.size();
          repaint();
     }

     private PuzzlePiece pieceAt(int x, int y)
     {
          for (int index = 0; index < pieces.size(); index++)
          {
               PuzzlePiece piece = (PuzzlePiece)pieces.elementAt(index);
               if (piece.grabAt(x, y))
                    return piece;
          }
          return null;
     }

     /**
      * Moves the piece to index 0 and joins it to a neighbour within reach of its place. A hint's
      * piece that the player joined while it glided is no longer on the board.
      */
     private void connect(PuzzlePiece piece)
     {
          if (!pieces.removeElement(piece))
               return;
          pieces.insertElementAt(piece, 0);
          if (piece.tryConnect(pieces))
          {
               solved = true;
               repaint();
          }
     }

     synchronized void press(int x, int y)
     {
          grabbed = pieceAt(x, y);
          if (grabbed != null)
          {
               pieces.removeElement(grabbed);
               pieces.insertElementAt(grabbed, 0);
               grabbed.repaintBounds();
          }
     }

     synchronized void drag(int x, int y)
     {
          if (grabbed != null)
               grabbed.dragTo(x, y);
     }

     synchronized void release()
     {
          if (grabbed != null)
               connect(grabbed);
          grabbed = null;
     }

     /**
      * The larger of the piece and its neighbour in the picture stays, and the smaller glides over
      * to join it.
      */
     synchronized void showHint(int x, int y)
     {
          PuzzlePiece piece = pieceAt(x, y);
          PuzzlePiece partner = piece == null ? null : piece.findBestOverlap(pieces);
          if (partner == null)
               return;
          PuzzlePiece larger = piece.getArea() >= partner.getArea() ? piece : partner;
          hint = larger == piece ? partner : piece;
          larger.alignTo(hint);
          moving.removeAllElements();
          moving.addElement(larger);
          moving.addElement(hint);
     }

     /**
      * Steps the moving pieces once. When all are at their targets, a hint's pieces join. Returns
      * true when nothing is left to move.
      */
     synchronized boolean step()
     {
          boolean arrived = true;
          for (int index = 0; index < moving.size(); index++)
          {
               if (!((PuzzlePiece)moving.elementAt(index)).stepTowardTarget(true))
                    arrived = false;
          }
          if (arrived)
          {
               moving.removeAllElements();
               if (hint != null)
                    connect(hint);
               hint = null;
          }
          return arrived;
     }

     public void run()
     {
          while (true)
          {
               step();
               try
               {
                    Thread.sleep(20);
               }
               catch (InterruptedException e)
               {
                    return;
               }
          }
     }

     synchronized void resize()
     {
          Rectangle size = new Rectangle(0, 0, getWidth(), getHeight());
          for (int index = 0; index < pieces.size(); index++)
               ((PuzzlePiece)pieces.elementAt(index)).rescaleX(size, view);
          view = size;
          columns = view.width / cellSize;
          rows = view.height / cellSize;
          repaint();
     }

     public synchronized void paint(Graphics g)
     {
          Rectangle clip = g.getClipBounds();
          for (int index = pieces.size() - 1; index >= 0; index--)
               ((PuzzlePiece)pieces.elementAt(index)).drawIfVisible(g, clip);
          if (solved)
          {
               g.setColor(Color.black);
               g.setFont(new Font("SansSerif", Font.BOLD, 24));
               g.drawString("Solved!", 10, 30);
          }
     }

     public static void main(String[] args)
     {
          if (args.length == 0)
          {
               System.err.println("usage: java -jar jigsaw.jar PICTURE [ACROSS]");
               System.exit(1);
          }
          Image picture = null;
          try
          {
               picture = ImageIO.read(new File(args[0]));
          }
          catch (IOException e)
          {
          }
          if (picture == null)
          {
               System.err.println("cannot read a picture from " + args[0]);
               System.exit(1);
          }
          Board board = new Board(picture, args.length > 1 ? Integer.parseInt(args[1]) : 4);
          Frame frame = new Frame("Jigsaw");
          frame.add(board);
          frame.pack();
          frame.addWindowListener(new WindowAdapter()
          {
               public void windowClosing(WindowEvent e)
               {
                    System.exit(0);
               }
          });
          frame.setVisible(true);
          new Thread(board).start();
     }
}
