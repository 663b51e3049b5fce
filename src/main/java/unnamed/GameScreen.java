/*
 * Runs the game. startGame builds the sprite layer with ceiling, rope and cannon, lays out the
 * first level and starts a thread whose run calls tick about every frameDelay ms and repaints
 * between frames. tick turns the cannon, fires the loaded bubble, steps the shot until stick snaps
 * it to the grid, pops same-colour groups and drops what no longer hangs. It also lowers the
 * ceiling on a timer and checks for a lost life or a cleared level. The loop lives only while the
 * loop field holds its own thread, so clearing that field pauses or ends play. tick, startGame and
 * releaseResources share the screen's lock.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.bubble.BubbleCrash;

/**
 * The game. Its loop thread turns the cannon, flies the shot bubble, sticks it to the bubbles that
 * hang from the ceiling, pops groups of three or more of one colour, drops what no longer hangs,
 * lowers the ceiling on time and counts lives and levels.
 */
public final class GameScreen extends Canvas implements Runnable {
   // Stuck bubbles sit on a grid of rows ROW_HEIGHT apart, each odd row shifted half a bubble, so
   // that neighbours, and only they, touch by Bubble.overlaps.
   private static final int BUBBLE_SIZE = 10;
   private static final int ROW_HEIGHT = 8;
   private static final int POINTS = 10;
   /**
    * Bubble.move calls per frame for the shot, each followed by a contact check, so a higher count
    * raises its speed without letting a step skip the test.
    */
   private static final int MOVES_PER_FRAME = 3;
   /**
    * Pixels a falling bubble drops each frame; at the 40 ms frameDelay that is up to 200 pixels a
    * second.
    */
   private static final int FALL_STEP = 8;
   /**
    * Milliseconds popped bubbles stay drawn before tick removes them all together.
    */
   private static final long EXPLOSION_TIME = 300L;
   /**
    * Milliseconds the grayed field stays after a lost life, before the level restarts or the game
    * ends.
    */
   private static final long GRAY_TIME = 1500L;
   /**
    * Least milliseconds per frame: run sleeps off whatever the frame's work left over.
    */
   private int frameDelay = 40;
   private BubbleCrash game;
   private Thread loop;
   private Random random = new Random();
   private SpriteLayer spriteLayer;
   private int width;
   private int height;
   /**
    * Set on game over and by releaseResources; resetForNewGame clears it.
    */
   public boolean ended;
   int score;
   int level;
   int lives;
   // ms of play since the ceiling last dropped, and pixels of the current drop still to go
   long playTime;
   int dropLeft;
   /**
    * Milliseconds left before the exploding bubbles are removed; zero means no pop is pending. A
    * new pop restarts it at EXPLOSION_TIME, so bubbles from an earlier pop wait for the later
    * timer.
    */
   long explosionTime;
   /**
    * While above zero, tick only counts it down and skips the rest of the frame.
    */
   long grayTime;
   /**
    * Set by keyPressed and cleared by the next tick whether or not it fired, so a press while a
    * shot is in the air is dropped rather than queued.
    */
   boolean fireRequested;
   Cannon cannon;
   Ceiling ceiling;
   RopeSprite rope;
   /**
    * The bubble sitting in the cannon; shoot hands it to flying and load puts a new one in its
    * place at once.
    */
   Bubble loaded;
   Bubble flying;
   /**
    * Bubbles on the grid, read by snap, occupied, connected and the lost-life check.
    */
   Vector stuck;
   /**
    * Popped bubbles waiting for explosionTime to run out.
    */
   Vector exploding;
   /**
    * Bubbles cut loose by dropUnhung, moved down by tick until they leave the screen.
    */
   Vector falling;

   public GameScreen(BubbleCrash game, SoundManager soundManager) {
      this.game = game;
      this.setFullScreenMode(true);
      // Only score, level and lives are set here; sprites wait for startGame, which needs the
      // canvas size.
      this.resetForNewGame();
   }

   public final void resetForNewGame() {
      this.score = 0;
      this.level = 1;
      this.lives = GameRules.getLives(1);
      this.ended = false;
   }

   public final int getScore() {
      return this.score;
   }

   /**
    * The left soft key is back (-1) and the right soft key confirm (1), as BubbleMenu labels them.
    */
   public static byte mapKey(int gameAction, int keyCode) {
      if (keyCode == -6) {
         return -1;
      } else {
         // Any other key code gives 0, so callers test arrows and fire through the game action or
         // digit keys themselves.
         return (byte)(keyCode == -7 ? 1 : 0);
      }
   }

   public final synchronized void startGame() {
      // Screen size is read here, once per game, and used by the layout, the walls and the
      // off-screen test.
      this.width = this.getWidth();
      this.height = this.getHeight();
      ImageManager.getInstance();
      // A plain filled image the size of the screen is the background layer beneath every sprite.
      Image background = Image.createImage(this.width, this.height);
      Graphics g = background.getGraphics();
      g.setColor(64);
      g.fillRect(0, 0, this.width, this.height);
      this.spriteLayer = new SpriteLayer(new ImageLayer(background, this.height));
      this.ceiling = new Ceiling();
      this.spriteLayer.insert(this.ceiling);
      this.rope = new RopeSprite();
      this.spriteLayer.insert(this.rope);
      this.cannon = new Cannon();
      // Centred at the bottom edge; its y is the line that the lost-life test compares stuck
      // bubbles against.
      this.cannon.setPosition((this.width - this.cannon.width) / 2, this.height - this.cannon.height);
      this.cannon.setPreviousPosition(this.cannon.x, this.cannon.y);
      this.spriteLayer.insert(this.cannon);
      this.stuck = new Vector();
      this.exploding = new Vector();
      this.falling = new Vector();
      // startLevel needs the sprites and vectors made above, so it must come after them and before
      // the loop starts.
      this.startLevel();
      this.startLoop();
   }

   public final void resumeGame() {
      // keyReleased ignores keys while loop is null, so a key let go during the pause would
      // otherwise leave the cannon turning.
      this.cannon.turningLeft = false;
      this.cannon.turningRight = false;
      // Forces a full redraw, so the first frame after the menu repaints the whole field.
      this.spriteLayer.lock();
      this.startLoop();
   }

   public final synchronized void releaseResources() {
      // Clearing loop makes run leave at its next check and tick return without work; being
      // synchronized, this waits for a tick in progress.
      this.loop = null;
      this.ended = true;
      this.spriteLayer = null;
      this.cannon = null;
      this.ceiling = null;
      this.rope = null;
      this.loaded = null;
      this.flying = null;
      this.stuck = null;
      this.exploding = null;
      this.falling = null;
   }

   private void startLoop() {
      this.loop = new Thread(this);
      this.loop.start();
   }

   /**
    * Lays out the level's bubbles under the ceiling at its starting height and loads the cannon.
    */
   private void startLevel() {
      // Sprites of the previous level or attempt leave the layer before their lists are emptied.
      this.removeAll(this.stuck);
      this.removeAll(this.exploding);
      this.removeAll(this.falling);
      if (this.flying != null) {
         this.spriteLayer.remove(this.flying);
         this.flying = null;
      }

      // loaded is only taken off the layer here; load below replaces the field.
      if (this.loaded != null) {
         this.spriteLayer.remove(this.loaded);
      }

      // The ceiling starts one text line down, below the score bar that paint draws, plus the
      // rope's height, so that the rope hangs above it.
      int top = TextPainter.lineHeight() + this.rope.height;
      this.ceiling.setPosition(0, top);
      this.rope.setPosition(this.width - this.rope.width, top - this.rope.height);
      this.rope.animating = false;
      this.rope.reset();
      this.cannon.reset();
      this.playTime = 0L;
      this.dropLeft = 0;
      this.explosionTime = 0L;
      this.grayTime = 0L;
      this.fireRequested = false;
      // Level 1 gets 4 rows and each later level one more, up to 12 from level 9.
      int rows = Math.min(this.level + 3, 12);

      for(int r = 0; r < rows; ++r) {
         // Evaluates as ((r % 2) * BUBBLE_SIZE) / 2: 0 on even rows, 5 on odd ones.
         int offset = r % 2 * BUBBLE_SIZE / 2;

         // Fills a row while a bubble fits: on a 240-pixel screen even rows hold 24 bubbles at x 0
         // to 230, odd rows 23 at x 5 to 225.
         for(int x = offset; x + BUBBLE_SIZE <= this.width; x += BUBBLE_SIZE) {
            // Colours are drawn from 0 to 3.
            Bubble b = new Bubble(this.random.nextInt(4), 12, 12);
            b.setPosition(x, top + r * ROW_HEIGHT);
            b.stuck = true;
            this.stuck.addElement(b);
            this.spriteLayer.insert(b);
         }
      }

      this.load();
      this.spriteLayer.lock();
   }

   /**
    * Takes every bubble in the list off the layer, then empties the caller's list itself.
    */
   private void removeAll(Vector bubbles) {
      for(int i = 0; i < bubbles.size(); ++i) {
         this.spriteLayer.remove((Bubble)bubbles.elementAt(i));
      }

      bubbles.removeAllElements();
   }

   private void load() {
      this.loaded = new Bubble(this.random.nextInt(4), 12, 12);
      // Centred across the screen and in the middle of the cannon's height.
      this.loaded.setPosition((this.width - BUBBLE_SIZE) / 2, this.cannon.y + (this.cannon.height - BUBBLE_SIZE) / 2);
      this.loaded.setPreviousPosition(this.loaded.x, this.loaded.y);
      this.spriteLayer.insert(this.loaded);
   }

   public final void run() {
      // The first frame thus gets a dt near zero.
      long last = System.currentTimeMillis();

      while(this.loop == Thread.currentThread()) {
         long startTime = System.currentTimeMillis();
         // dt spans from the previous frame's start to this one, sleep included, so timers follow
         // real time even when frames run long.
         if (this.tick(startTime - last)) {
            this.game.endOfGame();
            // On game over the thread reports the end, shows the main menu and returns, ending
            // itself.
            this.game.menuGral();
            return;
         }

         last = startTime;
         this.repaint();
         this.serviceRepaints();
         // With frameDelay 40 and 15 ms of work the thread sleeps 25 ms; a frame over 40 ms gets
         // no sleep.
         long elapsed = System.currentTimeMillis() - startTime;
         if (elapsed < this.frameDelay) {
            try {
               Thread.sleep(this.frameDelay - elapsed);
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * One frame of play, dt ms after the last. Returns true once the game is over.
    */
   synchronized boolean tick(long dt) {
      // A thread whose loop was cleared or replaced, for instance by a pause and resume, leaves
      // the state untouched.
      if (this.loop != Thread.currentThread()) {
         return false;
      } else if (this.grayTime > 0L) {
         // After a lost life the grayed field stays a moment, then the level starts again or,
         // with no life left, the game ends.
         this.grayTime -= dt;
         if (this.grayTime > 0L) {
            return false;
         } else if (this.lives > 0) {
            this.startLevel();
            return false;
         } else {
            this.ended = true;
            this.loop = null;
            return true;
         }
      } else {
         // Cannon and loaded bubble are redrawn every frame, the rope only while it turns.
         this.cannon.update(dt);
         this.cannon.dirty = true;
         this.loaded.dirty = true;
         this.rope.update(dt);
         this.rope.dirty = this.rope.animating;
         // Only one shot flies at a time.
         if (this.fireRequested && this.flying == null) {
            this.shoot();
         }

         this.fireRequested = false;
         if (this.flying != null) {
            this.moveFlying();
         }

         if (this.explosionTime > 0L) {
            this.explosionTime -= dt;
            // All exploding bubbles go together, followed by one full redraw.
            if (this.explosionTime <= 0L) {
               this.removeAll(this.exploding);
               this.spriteLayer.lock();
            }
         }

         int fallen = this.falling.size();
         // Walks backward so that removeElementAt does not skip the next bubble.
         for(int i = this.falling.size() - 1; i >= 0; --i) {
            Bubble b = (Bubble)this.falling.elementAt(i);
            b.setPosition(b.x, b.y + FALL_STEP);
            b.dirty = true;
            // A bubble is removed once its top passes the screen's bottom edge.
            if (b.y > this.height) {
               this.spriteLayer.remove(b);
               this.falling.removeElementAt(i);
            }
         }

         // One full redraw clears all the bubbles that fell off the screen in this frame.
         if (this.falling.size() < fallen) {
            this.spriteLayer.lock();
         }

         // The excess over the limit carries over: with a limit of 10000 ms and playTime reaching
         // 10030, 30 ms count toward the next drop. Each drop queues GameRules.getAreaHeight
         // pixels for lowerCeiling to serve one per frame.
         this.playTime += dt;
         long limit = GameRules.getTimeLimit(this.level);
         if (this.playTime >= limit) {
            this.playTime -= limit;
            this.dropLeft += GameRules.getAreaHeight();
         }

         if (this.dropLeft > 0) {
            this.lowerCeiling();
         }

         // A stuck bubble whose bottom edge passes the cannon's top costs a life; the frame ends
         // there, and from the next frame the grayTime branch takes over.
         for(int i = 0; i < this.stuck.size(); ++i) {
            if (((Bubble)this.stuck.elementAt(i)).y + BUBBLE_SIZE > this.cannon.y) {
               this.loseLife();
               return false;
            }
         }

         // A level is cleared only once nothing is stuck, popping, falling or in flight; the
         // loaded bubble does not count. Score and lives carry over.
         if (this.stuck.isEmpty() && this.exploding.isEmpty() && this.falling.isEmpty() && this.flying == null) {
            ++this.level;
            this.startLevel();
         }

         return false;
      }
   }

   private void shoot() {
      this.flying = this.loaded;
      this.flying.setDirectionAndSpeed(this.cannon.angle);
      this.flying.updateSteps();
      this.flying.resetFraction();
      // Horizontal bounds for the shot: on a 240-pixel screen x stays within 0 to 230.
      this.flying.minX = 0;
      this.flying.maxX = this.width - BUBBLE_SIZE;
      this.flying.inFlight = true;
      // A new bubble is loaded at once, so the next one shows while this one flies.
      this.load();
   }

   /**
    * Moves the shot bubble a few steps. It sticks when it touches a stuck bubble, or when its next
    * step would pass the ceiling's bottom edge.
    */
   private void moveFlying() {
      // Start-of-frame position, kept as the previous position if the shot is still flying after
      // its steps.
      int x = this.flying.x;
      int y = this.flying.y;

      for(int i = 0; i < MOVES_PER_FRAME; ++i) {
         // Tested before every step, so the shot stops as soon as its drawn position is above the
         // ceiling's y.
         if (this.flying.getDrawPosition().y < this.ceiling.y) {
            this.stick();
            return;
         }

         this.flying.move();
         // Tested after every step: the first overlap with any stuck bubble ends the flight.
         for(int j = 0; j < this.stuck.size(); ++j) {
            if (this.flying.overlaps((Bubble)this.stuck.elementAt(j))) {
               this.stick();
               return;
            }
         }
      }

      this.flying.setPreviousPosition(x, y);
      this.flying.dirty = true;
   }

   private void stick() {
      Bubble b = this.flying;
      this.flying = null;
      b.inFlight = false;
      b.stuck = true;
      // Not marked dirty, since lock below redraws everything.
      b.dirty = false;
      this.snap(b);
      this.stuck.addElement(b);
      this.spriteLayer.lock();
      Vector seed = new Vector();
      seed.addElement(b);
      // The group starts from the new bubble itself, so a size of three means it plus at least two
      // same-colour bubbles linked to it through each other.
      Vector group = this.connected(seed, b.color);
      if (group.size() >= 3) {
         for(int i = 0; i < group.size(); ++i) {
            Bubble popped = (Bubble)group.elementAt(i);
            this.stuck.removeElement(popped);
            popped.explode();
            this.exploding.addElement(popped);
            // Each popped bubble scores POINTS, and each bubble dropped after the pop scores the
            // same again, so popping 3 and dropping 2 gives 50.
            this.score += POINTS;
         }

         this.explosionTime = EXPLOSION_TIME;
         // Only a pop can cut bubbles loose, so this runs only after one.
         this.dropUnhung();
      }

   }

   /**
    * Places the bubble in the nearest free cell of the grid that hangs from the ceiling.
    */
   private void snap(Bubble b) {
      int bestX = b.x;
      int bestY = b.y;
      int best = Integer.MAX_VALUE;
      // Nearest row index, rounding half up: a bubble 13 pixels below the ceiling gives (13 + 4) /
      // 8 = 2, so rows 1 to 3 are tried.
      int row = (b.y - this.ceiling.y + ROW_HEIGHT / 2) / ROW_HEIGHT;

      for(int r = Math.max(row - 1, 0); r <= row + 1; ++r) {
         int offset = r % 2 * BUBBLE_SIZE / 2;
         // Nearest column in that row's shifted grid: at x 107 on an odd row, (107 - 5 + 5) / 10 =
         // 10, so x 95, 105 and 115 are tried.
         int column = (b.x - offset + BUBBLE_SIZE / 2) / BUBBLE_SIZE;

         for(int c = Math.max(column - 1, 0); c <= column + 1; ++c) {
            int x = offset + c * BUBBLE_SIZE;
            int y = this.ceiling.y + r * ROW_HEIGHT;
            int d = (x - b.x) * (x - b.x) + (y - b.y) * (y - b.y);
            // A cell must fit inside the screen and be free, and among those the smallest squared
            // distance wins. If no cell qualifies, the bubble stays where it hit.
            if (x + BUBBLE_SIZE <= this.width && d < best && !this.occupied(x, y)) {
               best = d;
               bestX = x;
               bestY = y;
            }
         }
      }

      b.setPosition(bestX, bestY);
   }

   /**
    * A cell counts as taken only by a stuck bubble at exactly that position.
    */
   private boolean occupied(int x, int y) {
      for(int i = 0; i < this.stuck.size(); ++i) {
         Bubble b = (Bubble)this.stuck.elementAt(i);
         if (b.x == x && b.y == y) {
            return true;
         }
      }

      return false;
   }

   /**
    * The stuck bubbles that touch the seeds, directly or through each other; a color of -1 takes
    * any colour.
    */
   private Vector connected(Vector seeds, int color) {
      // Seeds added during the loop are reached by it too, since size is read on each pass, so the
      // list grows into the whole connected set; the seeds vector is filled in place and returned.
      for(int i = 0; i < seeds.size(); ++i) {
         Bubble a = (Bubble)seeds.elementAt(i);

         for(int j = 0; j < this.stuck.size(); ++j) {
            Bubble b = (Bubble)this.stuck.elementAt(j);
            if ((color < 0 || b.color == color) && a.overlaps(b) && !seeds.contains(b)) {
               seeds.addElement(b);
            }
         }
      }

      return seeds;
   }

   /**
    * Bubbles that no longer hang from the ceiling through touching bubbles fall away.
    */
   private void dropUnhung() {
      Vector hung = new Vector();

      for(int i = 0; i < this.stuck.size(); ++i) {
         Bubble b = (Bubble)this.stuck.elementAt(i);
         // Only bubbles in the ceiling's top row, exactly at its y, anchor the rest.
         if (b.y == this.ceiling.y) {
            hung.addElement(b);
         }
      }

      hung = this.connected(hung, -1);

      // Walks backward so that removeElementAt keeps the later indexes valid. Cut bubbles stay on
      // the layer, and tick moves them down.
      for(int i = this.stuck.size() - 1; i >= 0; --i) {
         Bubble b = (Bubble)this.stuck.elementAt(i);
         if (!hung.contains(b)) {
            this.stuck.removeElementAt(i);
            b.stuck = false;
            this.falling.addElement(b);
            this.score += POINTS;
         }
      }

   }

   /**
    * Lowers the ceiling, with the stuck bubbles, by a pixel a frame while the rope turns.
    */
   private void lowerCeiling() {
      // Only the ceiling, the rope and the stuck bubbles shift; falling and exploding bubbles do
      // not.
      this.ceiling.shiftDown(1);
      this.rope.setPosition(this.rope.x, this.rope.y + 1);

      for(int i = 0; i < this.stuck.size(); ++i) {
         Bubble b = (Bubble)this.stuck.elementAt(i);
         b.setPosition(b.x, b.y + 1);
      }

      --this.dropLeft;
      // The rope turns until the last pixel of the drop is served.
      this.rope.animating = this.dropLeft > 0;
      this.spriteLayer.lock();
   }

   private void loseLife() {
      for(int i = 0; i < this.stuck.size(); ++i) {
         ((Bubble)this.stuck.elementAt(i)).setGrayed();
      }

      --this.lives;
      // The field stays grayed for GRAY_TIME before tick restarts the level or, at zero lives,
      // ends the game.
      this.grayTime = GRAY_TIME;
      this.spriteLayer.lock();
   }

   public final void paint(Graphics g) {
      // Read once into a local, since releaseResources can null the field from another thread
      // between the test and the draw.
      SpriteLayer layer = this.spriteLayer;
      if (layer != null) {
         layer.draw(g);
         g.setColor(0);
         // The score bar is drawn over the top text line, above the sprites.
         g.fillRect(0, 0, this.width, TextPainter.lineHeight());
         TextPainter.drawText(g, 2, 0, "SCORE " + this.score + "  LEVEL " + this.level + "  LIVES " + this.lives);
      }
   }

   public final void keyPressed(int keyCode) {
      // Keys are ignored while paused or after the game.
      if (this.loop != null) {
         int gameAction = 0;

         try {
            // getGameAction can throw for a key code with no game action; the action then stays 0.
            gameAction = this.getGameAction(keyCode);
         } catch (Exception e) {
         }

         if (mapKey(gameAction, keyCode) == -1) {
            // Pause: the loop stops and the menu offers "Continue".
            this.loop = null;
            this.game.menuGral();
         } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
            // Turning lasts until any key is released.
            this.cannon.turningLeft = true;
         } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            this.cannon.turningRight = true;
         } else if (gameAction == FIRE || keyCode == KEY_NUM5) {
            this.fireRequested = true;
         }
      }
   }

   public final void keyReleased(int keyCode) {
      if (this.loop != null) {
         // Any release stops both turns, whichever key was held.
         this.cannon.turningLeft = false;
         this.cannon.turningRight = false;
      }
   }
}
