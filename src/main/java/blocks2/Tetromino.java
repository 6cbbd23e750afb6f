/*
 * Keeps the falling piece's shape, pose and drop timer, and checks and commits its moves against
 * the board held by GameCanvas, where board[column][row] counts rows up from the bottom. tick()
 * counts frames toward a drop and moves the piece down; when it can't move, it writes the cells
 * into the board and reports the landing. rotate() and move() both test a pose with canPlace()
 * before keeping it. Drawing converts the bottom-up row to top-down screen pixels, and
 * eraseDrawn() paints over the last drawn pose, so the drawn* fields must be kept current by the
 * code that draws.
 */
package blocks2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Active falling piece, plus the pose drawn in the last frame (drawnRotation, drawnRow,
 * drawnColumn), which the next frame erases in the board colour. The board is 10 columns wide and
 * each cell is drawn 10 pixels square.
 */
public class Tetromino {
    private GameCanvas game;
    /**
     * Indexed as [shape][rotation][row][column], with rows listed top-down; each non-zero cell
     * holds shapeType + 1. Shapes have one, two or four poses.
     */
    public static final byte[][][][] shapes = {
        {   //I
            {{1, 1, 1, 1}},
            {{1}, {1}, {1}, {1}},
        },
        {   //O
            {{2, 2},
             {2, 2}}},
        {   //Z
            {{3, 3, 0},
             {0, 3, 3}},
            {{0, 3},
             {3, 3},
             {3, 0}},
        },
        {   //S
            {{0, 4, 4},
             {4, 4, 0}},
            {{4, 0},
             {4, 4},
             {0, 4}},
        },
        {
            {{5, 0, 0},
             {5, 5, 5}},
            {{5, 5},
             {5, 0},
             {5, 0}},
            {{5, 5, 5},
             {0, 0, 5}},
            {{0, 5},
             {0, 5},
             {5, 5}},
        },
        {    //L
            {{0, 0, 6},
             {6, 6, 6}},
            {{6, 0},
             {6, 0},
             {6, 6}},
            {{6, 6, 6},
             {6, 0, 0}},
            {{6, 6},
             {0, 6},
             {0, 6}},
        },
        {    //T
            {{0, 7, 0},
             {7, 7, 7}},
            {{7, 0},
             {7, 7},
             {7, 0}},
            {{7, 7, 7},
             {0, 7, 0}},
            {{0, 7},
             {7, 7},
             {0, 7}}
        }
    };
    
    public int shapeType, rotation;
    private int row, column;
    public int drawnRotation;
    public int drawnRow, drawnColumn;
    
    private int dropDelay, tickCount;
    private boolean active;
    
    /**
     * Goes up by one on each spawn(); drawnSpawnCount is only saved and loaded here.
     */
    public long spawnCount = 0;
    public long drawnSpawnCount = 0;
    
    public Tetromino(GameCanvas game)
    {
        this.game = game;
        deactivate();
    }
    
    /**
     * Writes the fields in the order that load() reads them back, so the two orders must change
     * together. Any exception is swallowed, and the same stream is returned.
     */
    public DataOutputStream save(DataOutputStream os)
    {
        try
        {
            os.writeInt(shapeType);
            os.writeInt(rotation);
            os.writeInt(row);
            os.writeInt(column);
            os.writeInt(drawnRotation);
            os.writeInt(drawnRow);
            os.writeInt(drawnColumn);
            os.writeInt(dropDelay);
            os.writeInt(tickCount);
            os.writeBoolean(active);
            os.writeLong(spawnCount);
            os.writeLong(drawnSpawnCount);
        }
        catch (Exception e) {}
        return os;
    }
    
    public DataInputStream load(DataInputStream is)
    {
        // Clearing active first means that if reading fails before the flag is read, the piece
        // stays inactive; fields not yet read keep their old values.
        deactivate();
        try
        {
            shapeType = is.readInt();
            rotation = is.readInt();
            row = is.readInt();
            column = is.readInt();
            drawnRotation = is.readInt();
            drawnRow = is.readInt();
            drawnColumn = is.readInt();
            dropDelay = is.readInt();
            tickCount = is.readInt();
            active = is.readBoolean();
            spawnCount = is.readLong();
            drawnSpawnCount = is.readLong();
        }
        catch (Exception e) {}
        return is;
    }
    
    public void deactivate()
    {
        active = false;
    }
    
    public int getRow()
    {
        return row;
    }
    
    public int getColumn()
    {
        return column;
    }
    
    public int getHeight()
    {
        return shapes[shapeType][rotation].length * 10;
    }
    
    public int getDrawnHeight()
    {
        return shapes[shapeType][drawnRotation].length * 10;
    }
    
    public void spawn(int shapeType, int rotation, int dropDelay)
    {
        this.shapeType = shapeType;
        this.rotation = rotation;
        this.dropDelay = dropDelay;
        // A negative delay is raised to 0, which makes the piece fall one row on every tick.
        if (this.dropDelay < 0) this.dropDelay = 0;
        tickCount = 0;
        active = true;
        // Row BOARD_HEIGHT is just above the top of the board; canPlace() treats cells outside the
        // array as free, so the piece can enter from there.
        row = GameCanvas.BOARD_HEIGHT;
        column = (GameCanvas.BOARD_WIDTH - (shapes[shapeType][rotation][0].length)) / 2;
        spawnCount++;
    }
    
    public void dropNow()
    {
        if (!active)
            return;
        
        // The delay stays 0 until the next spawn(), so every later tick moves the piece down one
        // row.
        dropDelay = 0;
        game.onSound(0);
    }
    
    public boolean isTickDue()
    {
        // True while the counter has not yet passed the delay.
        return tickCount <= dropDelay;
    }
    
    public synchronized void tick()
    {
        if (!active)
            return;
        
        if (tickCount <= dropDelay)
            tickCount++;
        
        // The piece falls once every dropDelay + 1 ticks: with dropDelay 2, the counter reaches 3
        // on the third tick, and a successful move resets it to 0.
        if (tickCount > dropDelay)
        {
            if (!move(0, -1))
            {
                // can't move down, so block comes to rest
                active = false;
                byte[][] shape = shapes[shapeType][rotation];
                for (int i = 0; i < shape.length; i++)
                {
                    int boardRow = row + i;
                    for (int j = 0; j < shape[i].length; j++)
                    {
                        int boardCol = column + j;
                        // The shape row is mirrored because shape rows run top-down and board rows
                        // run up, so the bottom shape row lands on board row `row`.
                        if (shape[shape.length - i - 1][j] > 0)
                        {
                            try
                            {
                                game.board[boardCol][boardRow] = (byte)(shapeType + 1);
                            }
                            catch (Exception e)
                            {
                                // A cell outside the board array, such as one still above the top
                                // row, ends the game; the loop still goes on and onPieceLanded()
                                // is still called.
                                game.startGameOver();
                            }
                        }
                    }
                }
                game.onPieceLanded();
            }
            else tickCount = 0;
        }
    }
    
    public void rotate(int direction)
    {
        int oldRow = row, oldColumn = column;
        int oldRotation = rotation;
        
        int oldWidth = shapes[shapeType][rotation][0].length;
        int oldHeight = shapes[shapeType][rotation].length;
        
        // Wraps in steps of one: rotation 3 + 1 gives 0 for a four-pose shape, and 0 - 1 gives the
        // last pose. The O piece has one pose, so it stays at 0.
        rotation = rotation + direction;
        if (rotation < 0) rotation = shapes[shapeType].length - 1;
        if (rotation >= shapes[shapeType].length) rotation = 0;
        
        int newWidth = shapes[shapeType][rotation][0].length; 
        int newHeight = shapes[shapeType][rotation].length; 
        
        if (Math.abs(newWidth - oldWidth) > 1)
        {
            if (newWidth < oldWidth)
                column++;
            else column--;
        }

        if (Math.abs(newHeight - oldHeight) > 1)
        {
            if (newHeight < oldHeight)
                row++;
            else row--;
        }
        
        
        // If the new pose collides, the row, column and rotation are all restored and no sound
        // plays.
        if (!canPlace(0, 0))
        {
            row = oldRow;
            column = oldColumn;
            rotation = oldRotation;
        }
        else game.onSound(0);
    }
    
    public boolean move(int dCol, int dRow)
    {
        if (canPlace(dCol, dRow))
        {
            this.row += dRow;
            this.column += dCol;
            return true;
        }
        else return false;
    }
    
    public boolean canPlace(int dCol, int dRow)
    {
        int newRow = this.row + dRow;
        int newColumn = this.column + dCol;
        // Checks the floor and the left and right edges; there is no check on the top, so poses
        // above the board pass.
        if (newRow < 0)
            return false;
        if (newColumn < 0)
            return false;
        
        if (newColumn + shapes[shapeType][rotation][0].length > GameCanvas.BOARD_WIDTH)
            return false;
        
        byte[][] shape = shapes[shapeType][rotation];
        // shape rows run top-down while board rows count up from the bottom
        for (int i = 0; i < shape.length; i++)
        {
            int boardRow = newRow + i;
            for (int j = 0; j < shape[i].length; j++)
            {
                int boardCol = newColumn + j;
                if (shape[shape.length - i - 1][j] > 0)
                {
                    try
                    {
                        // An index outside the board throws, and the empty catch lets that cell
                        // count as free.
                        if (game.board[boardCol][boardRow] != 0)
                            return false;
                    }
                    catch (Exception e) {  }
                }
            }
        }
        return true;
    }
    
    public void drawAt(Graphics g, int x, int y, int rotation)
    {
        drawShape(g, shapeType, rotation, x, y, false, true);
    }
    
    public void draw(Graphics g, int x, int y, boolean erase)
    {
        drawShape(g, shapeType, rotation, x, y, false, erase);
    }
    
    public void drawShape(Graphics g, int shapeType, int rotation, int x, int y, boolean centered, boolean erase)
    {
        byte[][] shape = shapes[shapeType][rotation];
        if (centered)
        {
            // Centring moves the origin back by half the pixel size: a 3×2 T moves 15 left and 10
            // up.
            x -= (shape[0].length * 10) / 2;
            y -= (shape.length * 10) / 2;
        }
        for (int i = 0; i < shape.length; i++)
        {
            for (int j = 0; j < shape[i].length; j++)
            {
                if (shape[i][j] > 0)
                {
                    if (erase)
                    {
                        // Erasing paints the board colour over each filled cell instead of calling
                        // drawBlock.
                        g.setColor(0xffeecc);
                        g.fillRect(x + j * 10, y + i * 10, 10, 10);
                    }
                    else game.drawBlock(g, x + j * 10, y + i * 10, shapeType);
                }
            }
        }
    }
    
    public void eraseDrawn(Graphics g, int xOff, int yOff)
    {
        // Uses the drawn pose, not the current one, so it clears what the previous frame showed
        // even after the piece has moved or rotated.
        byte[][] shape = shapes[shapeType][drawnRotation];
        int x = xOff + drawnColumn * 10;
        // Converts the bottom-up drawnRow to a screen y. For example, drawnRow 0 with a 2-row
        // shape gives yOff + 130.
        int y = yOff + (GameCanvas.BOARD_HEIGHT - drawnRow) * 10 - getDrawnHeight();
        for (int i = 0; i < shape.length; i++)
        {
            for (int j = 0; j < shape[i].length; j++)
            {
                if (shape[i][j] > 0)
                {
                    g.setColor(0xffeecc);
                    g.fillRect(x + j * 10, y + i * 10, 10, 10);
                }
            }
        }
    }
}
