/*
 * Runs the game's full-screen menu: a timed splash, list screens, text pages, a ranking table and
 * per-profile score bars, and keeps the ranking and the profiles in RMS record stores. A thread
 * started by the constructor repaints at a fixed frame rate. paint picks a drawing method from
 * screenState. keyPressed changes screenState and usually pushes the screen it leaves onto the
 * static screenStack, so BACK can pop it. The drawing methods share selection, scroll, marquee and
 * layout fields, which keyPressed clears through resetScroll and resetMenu as screens change. Each
 * record-store method opens its store on demand, reads records through one fixed buffer and closes
 * the store again; edits to existing records delete the whole store and write every record back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import py.com.roshka.j2me.bubble.BubbleCrash;

/**
 * Runnable supplies the repaint loop in run. All menu input reaches keyPressed, which drives a
 * small state machine over the SCREEN_ values.
 */
public final class BubbleMenu extends Canvas implements Runnable, CommandListener
{
    /**
     * Shared instance passed to each drawing method; the text itself is measured and drawn through
     * static TextPainter calls.
     */
    private static TextPainter font=new TextPainter();
    /**
     * Drawn behind every screen by paint. It stays null when the image cannot be loaded, and
     * releaseImage sets it to null.
     */
    private Image splashImage;

    // 5 while a game is running and can be continued from the menu
    public static int gameState;
    /**
     * Holds one of the SCREEN_ constants. paint draws from it and keyPressed branches on it.
     */
    public int screenState;
    /**
     * Holds Integer screen ids. BACK pops the top id and returns to that screen. While the stack
     * is not empty, paint shows the back label. The field is static, so it outlives a single menu
     * instance.
     */
    public static Stack screenStack=new Stack();
    /**
     * Values 0 to 9 are the list screens that UP and DOWN move through in keyPressed. Name entry
     * (10), splash (11) and text (20) lie outside that range.
     */
    private static final int SCREEN_MAIN_MENU=0x0;
    private static final int SCREEN_PROFILE_MENU=0x1;
    private static final int SCREEN_CONFIRM=0x2;
    private static final int SCREEN_PROFILE_LIST=0x3;
    private static final int SCREEN_STATES_MENU=0x4;
    private static final int SCREEN_RANKING=0x6;
    private static final int SCREEN_PROFILE_SCORES=0x5;
    private static final int SCREEN_SOUND=0x7;


    private static final int SCREEN_NAME_ENTRY=0xa;

    private static final int SCREEN_SPLASH=0xb;


    private static final int SCREEN_TEXT=0x14;

    /**
     * paint draws backLabel at the left corner while screenStack has entries, and okLabel at the
     * right corner on the name entry screen.
     */
    public String backLabel="BACK";
    public String okLabel="OK";

    /**
     * These constants are positions in mainMenuItems, and keyPressed compares them with
     * selectedIndex.
     */
    private static final int MAIN_PLAY=0x00;
    private static final int MAIN_SOUND=0x01;
    private static final int MAIN_HELP=0x02;
    private static final int MAIN_STATES=0x03;
    private static final int MAIN_ABOUT=0x04;
    private static final int MAIN_MORE=0x05;
    private static final int MAIN_EXIT=0x06;

    /**
     * The constructor sets the first entry to "Continue" or "Play" from gameState. MAIN_EXIT sets
     * it back to "Play" through currentItems.
     */
    public String[] mainMenuItems = { "Play", "Sound", "Help", "States", "About", "More games", "Exit" };

    public String profileTitle = "PROFILE";
    /**
     * These constants are positions in profileMenuItems.
     */
    private static final int PROFILE_NEW=0x00;
    private static final int PROFILE_SELECT=0x01;
    private static final int PROFILE_DELETE=0x02;
    public String[] profileMenuItems = { "New", "Select", "Delete" };

    public String nameEntryPrompt="ENTER NAME (0: delete)";
    /**
     * Holds one element, which keyPressed keeps equal to nameText, so drawMenu shows the name
     * being typed as the only row of the list.
     */
    public String[] nameInput={""};

    public String confirmQuestion="¿ARE YOU SURE?";
    public String soundQuestion="¿SOUND?";
    /**
     * Both the sound screen and the confirm screen use this array; index 0 means yes. Because it
     * is the same array object, drawMenu keeps one layout for both screens.
     */
    public String[] yesNoItems={ "Yes", "No" };

    public String selectProfileTitle="SELECT PROFILE";
    /**
     * Rebuilt as a new array each time a profile list is opened, which makes drawMenu lay the list
     * out again. selectedProfile indexes it.
     */
    public String[] profileNames;
    /**
     * profileAction holds one of these values and decides what choosing a name on the profile list
     * does: start the game, delete the profile, or show its scores.
     */
    private static final int PROFILE_ACTION_LOAD=0x01;
    private static final int PROFILE_ACTION_DELETE=0x02;
    private static final int PROFILE_ACTION_STATS=0x03;

    public String statesTitle="STATES";

    public String[] statesMenuItems = { "Ranking", "Profile" };

    /**
     * The title and body shown on SCREEN_TEXT. keyPressed fills them with help, about or error
     * text before it switches to that screen.
     */
    public String messageTitle="";
    public String messageText="";

    public String noProfilesMessage="There are any profile";
    public String deleteProfileMessage="Delete a profile before create a new one";
    public String profileExistsMessage="This profile exists";
    public String noScoreMessage="there's no score";
    public String noRankingMessage="there's no score";

    public String helpText="Thousands of bubbles have got stuck to each other obscuring that lovely view from you. To get them out of your way, use your bubble cannon. Your skill and aim will be decisive to shoot, in groups of threes, bubbles of the same colour.";
    public String aboutText="Copyright © 2008\nExample Games Ltd.\nAll rights reserved";

    public BubbleCrash game;

    public long screenStartTime;

    /**
     * Scratch buffers for drawWrappedText. Every call reuses them and clears them at its start.
     */
    public static StringBuffer wordBuffer=new StringBuffer();
    public static StringBuffer lineBuffer=new StringBuffer();

    /**
     * Row of the current list that is highlighted. drawMenu, drawRankingList and drawScoreBars all
     * read it, and it also chooses the scroll position.
     */
    public int selectedIndex=0;
    public int selectedProfile;
    /**
     * Set during layout when the rows are taller than the box. scrollStep is the pixel shift for
     * each row of selection, and scrollPixels is the shift for the current frame.
     */
    public boolean scrollable;
    public int scrollStep;
    public int scrollPixels;

    /**
     * The items array that drawMenu last laid out. drawMenu compares references, so only a
     * different array object triggers a new layout. itemCount is the row count of the current
     * list.
     */
    public String[] currentItems;
    public int itemCount=0;


    /**
     * Marquee state. The timestamps record the last one-character step, and the offsets are the
     * first character shown, for the selected row and for the title respectively.
     */
    public long selectedScrollTime;

    public long titleScrollTime;
    public boolean selectedScrolling;
    public boolean titleScrolling;
    public int selectedScrollOffset;
    public int titleScrollOffset;
    /**
     * Vertical offset of the text page body, 0 or negative, changed by 4 px per UP or DOWN press.
     */
    public int textScrollOffset;
    /**
     * Bottom edge of the last body line drawn by drawTitledText; keyPressed reads it to decide
     * whether DOWN may scroll further.
     */
    public int contentHeight;

    /**
     * One of the PROFILE_ACTION_ values, set by the menu entry that opened the profile list.
     */
    public int profileAction;

    /**
     * Largest value in the ranking or score list, never below 1. drawScoreBars divides by it to
     * scale bar lengths.
     */
    public int maxValue;

    /**
     * Target frame length in milliseconds for run.
     */
    public int frameDelay=100;
    public String nameText="";
    /**
     * While true, keyPressed sends every key to name entry handling and skips normal navigation.
     */
    public boolean nameEntryActive;
    /**
     * Multi-tap state: the letter index within the current key's group, the group of the last key,
     * the name length limit and the time of the last key.
     */
    public byte keyIndex;
    public byte lastKeyGroup;
    public byte maxNameLength;


    public long lastKeyTime;

    /**
     * Row n holds the letters for digit key n+2, so key 2 maps to row 0 and key 9 maps to row 7.
     */
    public static final char[][] keypadLetters={
        {'A', 'B', 'C'},
        {'D', 'E', 'F'},
        {'G', 'H', 'I'},
        {'J', 'K', 'L'},
        {'M', 'N', 'O'},
        {'P', 'Q', 'R', 'S'},
        {'T', 'U', 'V'},
        {'W', 'X', 'Y', 'Z'}
    };

    /**
     * Opened lazily by the record methods and set back to null after each operation, so the next
     * call opens the store again.
     */
    private static RecordStore rankingStore=null;
    private static RecordStore profileStore=null;
    /**
     * run loops only while this field holds its own thread. A new menu replaces the field, which
     * ends the loop of the previous one.
     */
    private static Thread loop;

    public BubbleMenu(BubbleCrash game)
    {
        // A gameState of 5 skips the splash and opens the main menu directly. Otherwise the splash
        // start time is recorded for the 2000 ms timer in paint.
        if(gameState!=0x05)
        {
            screenStartTime=System.currentTimeMillis();
            screenState=SCREEN_SPLASH;
        }
        else
        {
            screenState=SCREEN_MAIN_MENU;
        }

        this.game=game;
        // A running game turns the first main menu entry into "Continue", which MAIN_PLAY uses to
        // call game.continuar.
        if(gameState==0x05)
        {
            mainMenuItems[0]="Continue";
        }
        else
        {
            mainMenuItems[0]="Play";
        }

        setFullScreenMode(true);

        setFullScreenMode(true);

        // If loading throws IOException, splashImage stays null and paint draws only the black
        // background.
        try
        {
            splashImage=Image.createImage("/inicio.png");
            Image.createImage("/no_continua.png");
        }
        catch(IOException e)
        {

        }
        // This starts the repaint loop in run(), which also drives the timed splash and the
        // marquees; the loop of the menu built before this one ends.
        loop=new Thread(this);
        loop.start();
    }

    /**
     * Afterwards, paint draws the screens on plain black.
     */
    public final void releaseImage()
    {
        splashImage=null;
    }

    /**
     * Word-wraps text into lines no wider than width, starting at startY, and returns the y just
     * below the last line. If g is null, lines are only measured. For example, with width 50,
     * letters 10 px wide and a space of 5 px, "AB CD" gives "AB" (20), a space (25) and "CD" (45),
     * which fits on one line, so the method returns startY plus one line height.
     */
    private static int drawWrappedText(Graphics g, String text, int x, int startY, int width, TextPainter font, boolean center)
    {
        int fontHeight=TextPainter.lineHeight();
        // lineEndX is the right edge of the current line in absolute coordinates; it is compared
        // with x+width.
        int lineEndX=x;
        int y=startY;
        int textLength=text.length();

        wordBuffer.setLength(0);
        lineBuffer.setLength(0);

        // Only text that contains a space goes through the wrapping loop. Other text skips it and
        // is drawn whole below as one line.
        if(text.indexOf(' ')!=-1)
        {
            for(int chunkStart=0; chunkStart<textLength; chunkStart++)
            {
                boolean notSpace;
                boolean notNewline;

                // Collects one word into wordBuffer and stops at a space, a newline or the end of
                // the text. chunkStart ends up one past the character that stopped the loop.
                do
                {
                    char ch=text.charAt(chunkStart++);
                    notSpace=ch!=' ';
                    notNewline=ch!='\n';
                    if(notSpace&&notNewline)
                    {
                        wordBuffer.append(ch);
                    }
                }
                while(notSpace&&notNewline&&chunkStart<textLength);

                int wordLength=wordBuffer.length();
                if(wordLength>0)
                {
                    String word=wordBuffer.toString();
                    int wordWidth=TextPainter.textWidth(word);
                    // If the word would pass the right edge, the pending line is drawn first,
                    // trimmed of its trailing space, and the word starts a new line.
                    if(lineEndX+wordWidth>x+width)
                    {
                        lineEndX=x;
                        int drawX=x;
                        String line=lineBuffer.toString().trim();
                        if(center)
                        {
                            int lineWidth=TextPainter.textWidth(line);
                            drawX=(width/2+x)-(lineWidth>>1);
                        }
                        if(g!=null)
                        {
                            TextPainter.drawText(g, drawX, y, line);
                        }
                        y=y+fontHeight;
                        lineBuffer.setLength(0);
                    }
                    lineBuffer.append(wordBuffer);
                    lineEndX=lineEndX+wordWidth;
                }

                // Handles the separator that ended the word. A newline always ends the line. A
                // space ends it only when the space itself would pass the right edge.
                if(!notSpace||!notNewline)
                {
                    int spaceWidth=TextPainter.spaceWidth();
                    if(lineEndX+spaceWidth>width+x||!notNewline)
                    {
                        lineEndX=x;
                        int drawX=x;
                        // This line is not trimmed, unlike the overflow case above, so a line that
                        // ends in a space is measured with that space when centred.
                        String line=lineBuffer.toString();
                        if(center)
                        {
                            int lineWidth=TextPainter.textWidth(line);
                            drawX=(width/2+x)-(lineWidth>>1);
                        }
                        if(g!=null)
                        {
                            TextPainter.drawText(g, drawX, y, line);
                        }
                        y=y+fontHeight;
                        lineBuffer.setLength(0);
                    }
                    // A space is added only after some text on the line, so a new line never
                    // starts with a space.
                    if(lineEndX!=x)
                    {
                        lineEndX=lineEndX+spaceWidth;
                        lineBuffer.append(' ');
                    }
                    // step back so the loop increment lands just after the separator
                    chunkStart--;
                }

                wordBuffer.setLength(0);
            }
        }

        // Draws whatever the loop left in lineBuffer, or the whole text when there was no space.
        // With center set, the line is centred on x+width/2.
        int finalDrawX=x;
        String finalLine;
        if(text.indexOf(' ')!=-1)
        {
            finalLine=lineBuffer.toString();
        }
        else
        {
            finalLine=text;
        }
        if(center)
        {
            int finalWidth=TextPainter.textWidth(finalLine);
            finalDrawX=(width/2+x)-(finalWidth>>1);
        }

        if(g!=null)
        {
            TextPainter.drawText(g, finalDrawX, y, finalLine);
        }
        // Adding one line height gives the bottom edge, which drawTitledText stores as
        // contentHeight.
        return y+fontHeight;
    }

    /**
     * Passes moreGamesUrl to platformRequest, then calls game.salir whether or not the request
     * throws ConnectionNotFoundException.
     */
    private void openMoreGamesSite()
    {
        try
        {
            game.platformRequest(moreGamesUrl);
        }
        catch(ConnectionNotFoundException e)
        {
            game.salir();
        }
        game.salir();
    }

    /**
     * Clears the selected-row marquee and the text page scroll, so a new screen starts unscrolled
     * and shows each label from its first character.
     */
    private void resetScroll()
    {
        selectedScrolling=false;
        selectedScrollOffset=0;
        textScrollOffset=0;
        contentHeight=0;
    }

    /**
     * Moves the selection to the first row, stops the title marquee and sets needsLayout, so the
     * ranking or score view counts its rows again when it is next drawn.
     */
    private void resetMenu()
    {
        selectedIndex=0;
        titleScrolling=false;
        titleScrollOffset=0;
        needsLayout=true;
    }

    /**
     * Draws a text page: an optional title bar, then the body wrapped and centred inside the box,
     * clipped to it and shifted by textScrollOffset.
     */
    private void drawTitledText(Graphics g, String title, String text, TextPainter font, int x, int y, int width, int height)
    {
        // The caller's clip is saved here and restored at the end, because this method narrows the
        // clip twice.
        int clipX=g.getClipX();
        int clipY=g.getClipY();
        int clipW=g.getClipWidth();
        int clipH=g.getClipHeight();

        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x, y, width, height);

        int fontHeight=TextPainter.lineHeight();
        int contentY=y;

        // The title takes the top line height of the box, and the body gets the rest.
        if(title!=null)
        {
            contentY=contentY+fontHeight;
            int contentHeightAvail=height-fontHeight;
            g.setColor(11797765);
            g.fillRect(x, contentY-fontHeight, width-1, TextPainter.lineHeight()-1);
            // A title at least as wide as the box scrolls as a marquee. It advances one character
            // every 600 ms until the rest fits within width-15, then returns to the start.
            if(TextPainter.textWidth(title)>=width-1)
            {
                if(titleScrolling)
                {
                    if(TextPainter.textWidth(title.substring(titleScrollOffset))>=width-15)
                    {
                        if(System.currentTimeMillis()-titleScrollTime>600)
                        {
                            titleScrollOffset++;
                            titleScrollTime=System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        titleScrolling=false;
                        titleScrollTime=System.currentTimeMillis();
                        titleScrollOffset=0;
                    }
                }
                else
                {
                    titleScrolling=true;
                    titleScrollTime=System.currentTimeMillis();
                }
                // A width of 1000 keeps the scrolled title on one line instead of wrapping it. The
                // clip cuts off what extends past the box.
                drawWrappedText(g, title.substring(titleScrollOffset), x+1, contentY-fontHeight, 1000, font, false);
            }
            else
            {
                drawWrappedText(g, title, x, contentY-fontHeight, width, font, true);
            }
            // Clips the body below the title bar, so scrolled text cannot draw over the title.
            g.setClip(x, contentY, width, contentHeightAvail);
        }

        // The body is offset by textScrollOffset for scrolling. Its returned bottom edge is stored
        // so keyPressed knows whether more text lies below.
        contentHeight=drawWrappedText(g, text, x+1, contentY+textScrollOffset, width-1, font, true);

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws the ranking as rows with the name on the left and the score on the right. data holds
     * alternating String names and Integer scores, as returned by loadRanking.
     */
    private void drawRankingList(Graphics g, String title, Object[] data, TextPainter font, int x, int y, int width, int height)
    {
        int clipX=g.getClipX();
        int clipY=g.getClipY();
        int clipW=g.getClipWidth();
        int clipH=g.getClipHeight();

        g.setClip(x, y, width, height);
        int fontHeight=TextPainter.lineHeight();

        // With a title, its line plus 5 px of padding is taken from the top, and the rows use the
        // rest.
        if(title!=null)
        {
            y=y+fontHeight+5;
            height=height-(fontHeight+5);
        }

        // Layout runs only after resetMenu sets needsLayout, not on every frame.
        if(needsLayout)
        {
            itemCount=0;
            int i=0;
            // Counts the pairs that have a name. data.length>>1 is the number of pairs, for
            // example 12 entries give 6 pairs.
            while(i<(data.length>>1))
            {
                if(data[i*2]!=null)
                {
                    itemCount++;
                }
                i++;
            }

            maxValue=(Integer)data[1];
            i=0;
            while(i<itemCount)
            {
                if(maxValue<(Integer)data[i*2+1])
                {
                    maxValue=(Integer)data[i*2+1];
                }
                i++;
            }
            // maxValue is kept at least 1. drawRankingList does not draw with it, but it follows
            // the same rule as in drawScoreBars.
            if(maxValue<=0)
            {
                maxValue=1;
            }

            // Each row takes a line height plus 5. For example, with a line height of 20 and 125
            // px left below the title, 6 rows need 150 px. Then scrollStep is (150-125)/5+1 = 6,
            // and at the last index 5 the list moves up 30 px, which covers the 25 px overflow.
            if(itemCount*(fontHeight+5)>height)
            {
                scrollable=true;
                scrollStep=(itemCount*(fontHeight+5)-height)/(itemCount-1)+1;
            }
            else
            {
                scrollable=false;
            }
            needsLayout=false;
        }

        // Space for a score is measured as seven digits. With scrolling it grows by 5 px, the
        // width of the scrollbar column.
        int scoreWidth=TextPainter.textWidth("9999999");
        int scoreX=width-scoreWidth;
        if(scrollable)
        {
            scoreWidth=scoreWidth+5;
            scrollPixels=selectedIndex*scrollStep;
        }
        else
        {
            scrollPixels=0;
        }

        // Fills and outlines the title bar, then clips to it while the title is drawn, centred or
        // as a marquee.
        if(title!=null)
        {
            g.setColor(11797765);
            g.fillRect(x, y-fontHeight-5, width-1, TextPainter.lineHeight()-1);
            g.setColor(16777215);
            g.drawRect(x, y-fontHeight-5, width-1, TextPainter.lineHeight()-1);
            g.setClip(x, y-fontHeight-5, width-2, height);

            if(TextPainter.textWidth(title)>=width-1)
            {
                if(titleScrolling)
                {
                    if(TextPainter.textWidth(title.substring(titleScrollOffset))>=width-15)
                    {
                        if(System.currentTimeMillis()-titleScrollTime>600)
                        {
                            titleScrollOffset++;
                            titleScrollTime=System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        titleScrolling=false;
                        titleScrollTime=System.currentTimeMillis();
                        titleScrollOffset=0;
                    }
                }
                else
                {
                    titleScrolling=true;
                    titleScrollTime=System.currentTimeMillis();
                }
                drawWrappedText(g, title.substring(titleScrollOffset), x+1, y-fontHeight-5, 1000, font, false);
            }
            else
            {
                drawWrappedText(g, title, x, y-fontHeight-5, width, font, true);
            }
        }

        // Clips to the row area so that rows scrolled above it are hidden.
        g.setClip(x, y, width, height);
        int itemY=y-scrollPixels;

        int i=0;
        while(i<itemCount)
        {
            g.setColor(16711680);
            int value=(Integer)data[i*2+1];
            String label=(String)data[i*2];
            g.setColor(16777215);
            drawWrappedText(g, label, x, itemY, width-scoreWidth, font, false);
            drawWrappedText(g, String.valueOf(value), scoreX, itemY, width, font, false);
            itemY=itemY+TextPainter.lineHeight()+5;
            i++;
        }

        g.setClip(x, y, width, height);
        // Draws a 5 px scrollbar column with a marker. It needs at least two rows, because the
        // marker step divides by itemCount-1.
        if(scrollable&&itemCount>=2)
        {
            g.setColor(255);
            g.fillRect(x+width-5, y, 5, height-1);
            // Integer division runs first. For example, with height 125 and 6 rows the step is 25,
            // so index 5 puts the marker at 125.
            int barHeight=height/(itemCount-1)*selectedIndex;
            g.setColor(0);
            g.fillRect(x+width-5, y+barHeight-2, 5, 5);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws a profile's scores as numbered horizontal bars, each scaled against the highest score,
     * with the value printed just right of its bar. An entry of -1 marks an empty score slot.
     */
    private void drawScoreBars(Graphics g, String title, int[] scores, TextPainter font, int x, int y, int width, int height)
    {
        int clipX=g.getClipX();
        int clipY=g.getClipY();
        int clipW=g.getClipWidth();
        int clipH=g.getClipHeight();

        g.setClip(x, y, width, height);
        int fontHeight=TextPainter.lineHeight();

        if(title!=null)
        {
            y=y+fontHeight+5;
            height=height-(fontHeight+5);
        }

        // Counts the scores that are not -1 and finds the largest, once after each resetMenu.
        if(needsLayout)
        {
            itemCount=0;
            int i=0;
            while(i<scores.length)
            {
                if(scores[i]!=-1)
                {
                    itemCount++;
                }
                i++;
            }

            maxValue=scores[0];
            i=0;
            while(i<itemCount)
            {
                if(maxValue<scores[i])
                {
                    maxValue=scores[i];
                }
                i++;
            }
            if(maxValue<=0)
            {
                maxValue=1;
            }

            if(itemCount*(fontHeight+5)>height)
            {
                scrollable=true;
                scrollStep=(itemCount*(fontHeight+5)-height)/(itemCount-1)+1;
            }
            else
            {
                scrollable=false;
            }
            needsLayout=false;
        }

        int scoreWidth=TextPainter.textWidth("9999999");
        int rankWidth=TextPainter.textWidth("99");
        // Bars use the width left after the rank column and the seven-digit score column.
        int maxBarWidth=width-scoreWidth-rankWidth;
        if(scrollable)
        {
            scoreWidth=scoreWidth+5;
            scrollPixels=selectedIndex*scrollStep;
        }
        else
        {
            scrollPixels=0;
        }

        if(title!=null)
        {
            g.setColor(11797765);
            g.fillRect(x, y-fontHeight-5, width-1, TextPainter.lineHeight()-1);
            g.setColor(16777215);
            g.drawRect(x, y-fontHeight-5, width-1, TextPainter.lineHeight()-1);
            g.setClip(x, y-fontHeight-5, width-2, height);

            if(TextPainter.textWidth(title)>=width-1)
            {
                if(titleScrolling)
                {
                    if(TextPainter.textWidth(title.substring(titleScrollOffset))>=width-15)
                    {
                        if(System.currentTimeMillis()-titleScrollTime>600)
                        {
                            titleScrollOffset++;
                            titleScrollTime=System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        titleScrolling=false;
                        titleScrollTime=System.currentTimeMillis();
                        titleScrollOffset=0;
                    }
                }
                else
                {
                    titleScrolling=true;
                    titleScrollTime=System.currentTimeMillis();
                }
                drawWrappedText(g, title.substring(titleScrollOffset), x+1, y-fontHeight-5, 1000, font, false);
            }
            else
            {
                drawWrappedText(g, title, x, y-fontHeight-5, width, font, true);
            }
        }

        g.setClip(x, y, width, height);
        int itemY=y-scrollPixels;

        int i=0;
        while(i<itemCount)
        {
            g.setColor(16711680);
            // Bars scale against the highest score. For example, with maxBarWidth 150, a maximum of
            // 400 and a score of 200, the bar is 200*149/400 = 74 px.
            int barLen=scores[i]*(maxBarWidth-1)/maxValue;
            // The bar starts after the rank column and is filled before its outline is drawn over
            // it.
            g.fillRect(x+rankWidth, itemY, barLen, TextPainter.lineHeight()-1);
            g.setColor(16777215);
            // Rank numbers start at 1 for the first stored score.
            drawWrappedText(g, String.valueOf(i+1), x, itemY, width-scoreWidth, font, false);
            // The score text starts 1 px right of the bar's end, so it moves with the bar's
            // length.
            drawWrappedText(g, String.valueOf(scores[i]), x+rankWidth+barLen+1, itemY, width, font, false);
            g.drawRect(x+rankWidth, itemY, barLen, TextPainter.lineHeight()-1);
            itemY=itemY+TextPainter.lineHeight()+5;
            i++;
        }

        g.setClip(x, y, width, height);
        if(scrollable&&itemCount>=2)
        {
            g.setColor(255);
            g.fillRect(x+width-5, y, 5, height-1);
            int barHeight=height/(itemCount-1)*selectedIndex;
            g.setColor(0);
            g.fillRect(x+width-5, y+barHeight-2, 5, 5);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws a selectable list with an optional title bar. The selected row is filled with the
     * highlight colour, and a label too wide for the box scrolls as a marquee while it is
     * selected.
     */
    private void drawMenu(Graphics g, String title, String[] items, TextPainter font, int x, int y, int width, int height)
    {
        int clipX=g.getClipX();
        int clipY=g.getClipY();
        int clipW=g.getClipWidth();
        int clipH=g.getClipHeight();

        g.setClip(x, y, width, height);
        int fontHeight=TextPainter.lineHeight();

        // The title takes one line height, and the rows use the rest of the box.
        if(title!=null)
        {
            y=y+fontHeight;
            height=height-fontHeight;
        }

        // Layout runs only when the items array is a different object from the last one. It resets
        // the selection to 0, so returning to a screen with the same array keeps the selection
        // unless resetMenu sets it to 0.
        if(currentItems!=items)
        {
            itemCount=items.length;
            if(itemCount*fontHeight>height)
            {
                scrollable=true;
                // Rows are one line height each. For example, with 7 rows of 25 px in a box 150 px
                // high, scrollStep is (175-150)/6+1 = 5, so the last row moves the list up 30 px.
                scrollStep=(itemCount*fontHeight-height)/(itemCount-1)+1;
            }
            else
            {
                scrollable=false;
            }
            currentItems=items;
            selectedIndex=0;
        }

        // With scrolling, 5 px on the right is kept for the scrollbar, and rows are narrowed by
        // that much.
        int rightMargin=0;
        if(scrollable)
        {
            rightMargin=5;
            scrollPixels=selectedIndex*scrollStep;
        }
        else
        {
            scrollPixels=0;
        }

        if(title!=null)
        {
            g.setColor(11797765);
            g.fillRect(x, y-fontHeight, width-1, TextPainter.lineHeight()-1);
            g.setColor(16777215);
            g.drawRect(x, y-fontHeight, width-1, TextPainter.lineHeight()-1);
            g.setClip(x, y-fontHeight, width-2, height);

            if(TextPainter.textWidth(title)>=width-1)
            {
                if(titleScrolling)
                {
                    if(TextPainter.textWidth(title.substring(titleScrollOffset))>=width-15)
                    {
                        if(System.currentTimeMillis()-titleScrollTime>600)
                        {
                            titleScrollOffset++;
                            titleScrollTime=System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        titleScrolling=false;
                        titleScrollTime=System.currentTimeMillis();
                        titleScrollOffset=0;
                    }
                }
                else
                {
                    titleScrolling=true;
                    titleScrollTime=System.currentTimeMillis();
                }
                drawWrappedText(g, title.substring(titleScrollOffset), x+1, y-fontHeight, 1000, font, false);
            }
            else
            {
                drawWrappedText(g, title, x, y-fontHeight, width, font, true);
            }
        }

        // Clips rows to the list area, excluding the scrollbar column.
        g.setClip(x, y, width-rightMargin, height);
        int itemY=y-scrollPixels;

        int i=0;
        while(i<itemCount)
        {
            if(i==selectedIndex)
            {
                g.setColor(16711680);
                g.fillRect(x, itemY, width-rightMargin-1, TextPainter.lineHeight()-1);
                // The selected label scrolls one character every 400 ms until the rest fits within
                // width-15, then starts again. Labels that fit are centred.
                if(TextPainter.textWidth(items[i])>=width-1)
                {
                    if(selectedScrolling)
                    {
                        if(TextPainter.textWidth(items[i].substring(selectedScrollOffset))>=width-15)
                        {
                            if(System.currentTimeMillis()-selectedScrollTime>400)
                            {
                                selectedScrollOffset++;
                                selectedScrollTime=System.currentTimeMillis();
                            }
                        }
                        else
                        {
                            selectedScrolling=false;
                            selectedScrollTime=System.currentTimeMillis();
                            selectedScrollOffset=0;
                        }
                    }
                    else
                    {
                        selectedScrolling=true;
                        selectedScrollTime=System.currentTimeMillis();
                    }
                    g.setColor(16777215);
                    drawWrappedText(g, items[i].substring(selectedScrollOffset), x+1, itemY, 1000, font, false);
                }
                else
                {
                    g.setColor(16777215);
                    drawWrappedText(g, items[i], x, itemY, width-rightMargin, font, true);
                }
            }
            else
            {
                // Rows that are not selected get a plain fill. A label that is too wide is drawn
                // left-aligned from its first character and cut off by the clip.
                g.setColor(0);
                g.fillRect(x, itemY, width-rightMargin-1, TextPainter.lineHeight()-1);
                if(TextPainter.textWidth(items[i])>=width-1)
                {
                    g.setColor(16777215);
                    drawWrappedText(g, items[i], x+1, itemY, 1000, font, false);
                }
                else
                {
                    g.setColor(16777215);
                    drawWrappedText(g, items[i], x, itemY, width-rightMargin, font, true);
                }
            }
            // Every row gets an outline, whether it is selected or not.
            g.setColor(16777215);
            g.drawRect(x, itemY, width-rightMargin-1, TextPainter.lineHeight()-1);
            itemY=itemY+TextPainter.lineHeight();
            i++;
        }

        // Same scrollbar as in the other list views, placed in the column that rightMargin keeps
        // free.
        g.setClip(x, y, width, height);
        if(scrollable&&itemCount>=2)
        {
            g.setColor(255);
            g.fillRect(x+width-rightMargin+1, y, 5, height-1);
            int barY=height/(itemCount-1)*selectedIndex;
            g.setColor(0);
            g.fillRect(x+width-rightMargin+1, y+barY-2, 5, 5);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Clears the screen, draws the splash image if one is held, draws the current screen inside
     * the 200 by 150 box at (20, 125), then adds the corner labels.
     */
    public final void paint(Graphics g)
    {
        g.setColor(0,0,0);
        g.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);

        if(splashImage!=null)
        {
            g.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        }

        // Each list screen passes its own items array. Because drawMenu compares array references,
        // switching screens also resets the selection.
        switch(screenState)
        {
            case SCREEN_PROFILE_MENU:
                drawMenu(g, profileTitle, profileMenuItems, font, 20, 125, 200, 150);
                break;
            case SCREEN_RANKING:
                drawRankingList(g, "RANKING", rankingEntries, font, 20, 125, 200, 150);
                break;
            case SCREEN_MAIN_MENU:
                drawMenu(g, null, mainMenuItems, font, 20, 125, 200, 150);
                break;
            case SCREEN_SOUND:
                drawMenu(g, soundQuestion, yesNoItems, font, 20, 125, 200, 150);
                break;
            case SCREEN_STATES_MENU:
                drawMenu(g, statesTitle, statesMenuItems, font, 20, 125, 200, 150);
                break;
            case SCREEN_PROFILE_LIST:
                drawMenu(g, selectProfileTitle, profileNames, font, 20, 125, 200, 150);
                break;
            case SCREEN_CONFIRM:
                drawMenu(g, confirmQuestion, yesNoItems, font, 20, 125, 200, 150);
                break;
            case SCREEN_NAME_ENTRY:
                drawMenu(g, nameEntryPrompt, nameInput, font, 20, 125, 200, 150);
                break;
            case SCREEN_PROFILE_SCORES:
                // Uses the scores loaded for the chosen name, with that name as the title.
                drawScoreBars(g, profileNames[selectedProfile], profileScores, font, 20, 125, 200, 150);
                break;
            // The splash screen draws nothing but the image. Once 2000 ms have passed since the
            // constructor, it switches to the main menu. The stack is emptied on every frame, so
            // no back label shows.
            case SCREEN_SPLASH:
                screenStack.removeAllElements();
                if(System.currentTimeMillis()-screenStartTime>2000)
                {
                    screenState=SCREEN_MAIN_MENU;
                }
                break;
            case SCREEN_TEXT:
                drawTitledText(g, messageTitle, messageText, font, 20, 125, 200, 150);
                break;
        }
        // The back label appears exactly when BACK has a screen to return to.
        if(!screenStack.isEmpty())
        {
            drawMessage(g, backLabel, (byte) -1);
        }

        if(screenState==SCREEN_NAME_ENTRY)
        {
            drawMessage(g, okLabel, (byte) 1);
        }
    }

    /**
     * Each pass repaints and then sleeps for the rest of frameDelay. For example, if painting
     * takes 30 ms with frameDelay 100, the thread sleeps 70 ms.
     */
    public final void run()
    {
        while(loop==Thread.currentThread())
        {
            long startTime=System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long elapsed=System.currentTimeMillis()-startTime;
            if(elapsed<frameDelay)
            {
                try
                {
                    Thread.sleep(frameDelay-elapsed);
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    /**
     * Starts name entry with an empty name and a limit of 5 letters. It also clears the displayed
     * row, so a screen reached through BACK starts fresh.
     */
    private void resetNameEntry()
    {
        nameText="";
        nameEntryActive=true;
        if(nameInput[0]!=null)
        {
            nameInput[0]="";
        }
        keyIndex=0;
        lastKeyGroup=0;
        maxNameLength=5;
        lastKeyTime=0;
    }

    /**
     * Ends name entry, which lets keyPressed handle navigation keys normally again.
     */
    private void stopNameEntry()
    {
        nameEntryActive=false;
        nameText="";
    }

    // multi-tap text entry: keys 2-9 cycle through their letters, 0 deletes
    private void handleNameKey(int keyCode)
    {
        // groupIndex stays -1 for the delete key and for keys that are not digits, so the letter
        // logic below is skipped for them.
        long currentTime;
        int groupIndex=-1;
        // Keys '2' to '9' map to the letter groups in keypadLetters. '0' deletes the last letter.
        if(keyCode==KEY_NUM2)
        {
            groupIndex=0;
        }
        else if(keyCode==KEY_NUM3)
        {
            groupIndex=1;
        }
        else if(keyCode==KEY_NUM4)
        {
            groupIndex=2;
        }
        else if(keyCode==KEY_NUM5)
        {
            groupIndex=3;
        }
        else if(keyCode==KEY_NUM6)
        {
            groupIndex=4;
        }
        else if(keyCode==KEY_NUM7)
        {
            groupIndex=5;
        }
        else if(keyCode==KEY_NUM8)
        {
            groupIndex=6;
        }
        else if(keyCode==KEY_NUM9)
        {
            groupIndex=7;
        }
        else if(keyCode==KEY_NUM0||keyCode==2)
        {
            // Delete removes the last letter and leaves the multi-tap state unchanged; an empty
            // name stays empty.
            if(nameText.length()!=0)
            {
                nameText=nameText.substring(0, nameText.length()-1);
            }
        }

        // A letter key either cycles the last letter or adds a new one.
        if(groupIndex!=-1)
        {
            currentTime=System.currentTimeMillis();
            long elapsed=currentTime-lastKeyTime;
            if(lastKeyGroup==groupIndex)
            {
                // The same key pressed within 1000 ms replaces the last letter with the next in
                // its group. For example, key 2 pressed three times quickly gives "A", "B", "C",
                // and a fourth press wraps to "A" because (2+1)%3 is 0.
                if(elapsed<1000l&&nameText.length()!=0)
                {
                    int groupSize=keypadLetters[groupIndex].length;
                    keyIndex=(byte) ((keyIndex+1)%groupSize);
                    nameText=nameText.substring(0, nameText.length()-1).concat(String.valueOf(keypadLetters[groupIndex][keyIndex]));
                }
                else
                {
                    // At the length limit, a new letter replaces the last one instead of being
                    // appended. With a limit of 5, a sixth letter overwrites the fifth.
                    if(nameText.length()==maxNameLength)
                    {
                        nameText=nameText.substring(0, nameText.length()-1);
                    }
                    keyIndex=0;
                    lastKeyGroup=(byte) groupIndex;
                    nameText=nameText.concat(String.valueOf(keypadLetters[groupIndex][keyIndex]));
                }
            }
            else
            {
                if(nameText.length()==maxNameLength)
                {
                    nameText=nameText.substring(0, nameText.length()-1);
                }
                keyIndex=0;
                lastKeyGroup=(byte) groupIndex;
                nameText=nameText.concat(String.valueOf(keypadLetters[groupIndex][keyIndex]));
            }
            // The timestamp is updated only for letter keys, so the 1000 ms window counts from the
            // last letter.
            lastKeyTime=currentTime;
        }
    }

    /**
     * Handles every key for the menu. Name entry takes its own path. BACK pops screenStack. UP and
     * DOWN move the selection or scroll a text page. Select acts on the current screen and usually
     * pushes it onto screenStack first.
     */
    public final void keyPressed(int keyCode)
    {
        int gameAction=0;
        try
        {
            // If getGameAction throws for an unusual key code, gameAction stays 0 and only the raw
            // key code is used.
            gameAction=getGameAction(keyCode);
        }
        catch(Exception e)
        {
        }

        // keyPressed treats an action value of 1 as confirm and -1 as back.
        byte action=GameScreen.mapKey(gameAction, keyCode);

        if(nameEntryActive)
        {
            if(action==1)
            {
                // Confirming on the name entry screen saves the typed name as a new profile with
                // all five score slots set to -1. A name that already exists gives an error page
                // instead.
                if(screenState==SCREEN_NAME_ENTRY)
                {
                    if(profileExists(nameText))
                    {
                        // The name entry screen is pushed before the error page, so BACK from the
                        // error page returns to name entry, which is reset there.
                        screenStack.addElement(new Integer(screenState));
                        messageText=profileExistsMessage;
                        messageTitle="ERROR";
                        screenState=SCREEN_TEXT;
                        stopNameEntry();
                        resetScroll();
                        return;
                    }
                    saveProfile(nameText, -1, -1, -1, -1, -1);
                }
                // After saving, entry ends and the screen that opened name entry comes back.
                int previousScreen=((Integer) screenStack.pop()).intValue();
                stopNameEntry();
                resetScroll();
                screenState=previousScreen;
            }

            if(action==-1)
            {
                if(!screenStack.isEmpty())
                {
                    int previousScreen=((Integer) screenStack.pop()).intValue();
                    stopNameEntry();
                    resetScroll();
                    screenState=previousScreen;
                    return;
                }
            }
            // Other keys edit the name. Copying it into nameInput[0] makes the next frame show it.
            handleNameKey(keyCode);
            nameInput[0]=nameText;
            return;
        }

        if(action==-1)
        {
            if(!screenStack.isEmpty())
            {
                int previousScreen=((Integer) screenStack.pop()).intValue();
                resetScroll();
                screenState=previousScreen;
                // Returning to name entry starts it again with an empty name.
                if(previousScreen==SCREEN_NAME_ENTRY)
                {
                    resetNameEntry();
                }
                return;
            }
        }

        // '5' or the FIRE game action selects. '8' or DOWN and '2' or UP move. Every other key is
        // ignored.
        if(keyCode!=KEY_NUM5&&gameAction!=FIRE)
        {
            if(keyCode==KEY_NUM8||gameAction==DOWN)
            {
                // On a text page, DOWN moves the body up 4 px while its bottom edge is still below
                // the last line position of the box.
                if(screenState==SCREEN_TEXT)
                {
                    // 275 is the bottom edge of the text box
                    if(contentHeight>275-TextPainter.lineHeight())
                    {
                        textScrollOffset=textScrollOffset-4;
                    }
                }
                else if(screenState>=0&&screenState<=9)
                {
                    // On list screens the selection stops at the last row and does not wrap.
                    if(selectedIndex<itemCount-1)
                    {
                        selectedIndex++;
                    }
                    // Moving resets the selected-row marquee, so the newly selected label starts
                    // from its first character.
                    resetScroll();
                }
                return;
            }
            else if(keyCode==KEY_NUM2||gameAction==UP)
            {
                // UP moves the text back toward its start and stops at offset 0.
                if(screenState==SCREEN_TEXT)
                {
                    if(textScrollOffset<0)
                    {
                        textScrollOffset=textScrollOffset+4;
                    }
                    return;
                }
                if(screenState<0||screenState>9)
                {
                    return;
                }
                // The selection stops at row 0. The method then ends at the shared resetScroll
                // call at its end.
                if(selectedIndex>0)
                {
                    selectedIndex--;
                }
            }
            else
            {
                return;
            }
        }
        else
        {
            // The current screen is pushed before any action, so BACK from the next screen returns
            // here. Branches that must not return here pop it again or clear the stack.
            screenStack.addElement(new Integer(screenState));
            if(screenState!=SCREEN_MAIN_MENU)
            {
                if(screenState==SCREEN_PROFILE_LIST)
                {
                    // The list itself is dropped from the stack, so BACK from the confirm page or
                    // score view returns to the menu that opened the list.
                    screenStack.pop();
                    selectedProfile=selectedIndex;
                    if(profileAction==PROFILE_ACTION_DELETE)
                    {
                        screenState=SCREEN_CONFIRM;
                    }
                    else if(profileAction==PROFILE_ACTION_LOAD)
                    {
                        // Loading a profile clears all history, sets game.profile and calls
                        // game.iniciarJuego. The menu then stops handling this key.
                        screenStack.removeAllElements();
                        game.profile=profileNames[selectedProfile];
                        game.iniciarJuego();
                        return;
                    }
                    else if(profileAction==PROFILE_ACTION_STATS)
                    {
                        // A first score slot of -1 means the profile has no scores yet, so an
                        // error page is shown instead of an empty bar view.
                        profileScores=loadProfileScores(profileNames[selectedProfile]);
                        if(profileScores[0]==-1)
                        {
                            messageText=noScoreMessage;
                            messageTitle="ERROR";
                            screenState=SCREEN_TEXT;
                        }
                        else
                        {
                            screenState=SCREEN_PROFILE_SCORES;
                        }
                    }
                    resetScroll();
                    resetMenu();
                    return;
                }
                // The sound choice calls game.setsonido and then starts music or closes the
                // players. It always returns to the main menu with an empty stack.
                if(screenState==SCREEN_SOUND)
                {
                    switch(selectedIndex)
                    {
                    case 0:
                        game.setsonido(true);

                        game.soundManager.playMusic();
                        break;
                    case 1:
                        game.setsonido(false);

                        game.soundManager.closePlayers();
                        break;
                    }
                    screenState=SCREEN_MAIN_MENU;
                    screenStack.removeAllElements();
                    resetScroll();
                    resetMenu();
                    return;
                }
                if(screenState==SCREEN_STATES_MENU)
                {
                    switch(selectedIndex)
                    {
                    case 0:
                        // loadRanking leaves entry 0 null when the store has no records, and that
                        // case shows an error page.
                        rankingEntries=loadRanking();
                        if(rankingEntries[0]==null)
                        {
                            messageTitle="ERROR";
                            messageText=noRankingMessage;
                            screenState=SCREEN_TEXT;
                            resetScroll();
                            return;
                        }
                        screenState=SCREEN_RANKING;
                        // The states menu is popped, so BACK from the ranking goes to the screen
                        // before the states menu.
                        screenStack.pop();
                        resetScroll();
                        resetMenu();
                        break;
                    case 1:
                        profileAction=PROFILE_ACTION_STATS;
                        String[] profiles=loadProfileNames();
                        if(profiles[0]==null)
                        {
                            messageTitle="ERROR";
                            messageText=noProfilesMessage;
                            screenState=SCREEN_TEXT;
                            resetScroll();
                            return;
                        }
                        // loadProfileNames fills names from index 0 without gaps, so the non-null
                        // names are the first validCount entries and keep their indices in
                        // profileNames.
                        int validCount=0;
                        for(int i=0; i<profiles.length; i++)
                        {
                            if(profiles[i]!=null)
                            {
                                validCount++;
                            }
                        }
                        profileNames=null;
                        profileNames=new String[validCount];
                        for(int i=0; i<profiles.length; i++)
                        {
                            if(profiles[i]!=null)
                            {
                                profileNames[i]=new String(profiles[i]);
                            }
                        }
                        screenState=SCREEN_PROFILE_LIST;
                        resetScroll();
                    }
                    return;
                }
                if(screenState==SCREEN_PROFILE_MENU)
                {
                    switch(selectedIndex)
                    {
                    case PROFILE_NEW:
                        // A new profile is refused when the last slot of the six-name array is
                        // taken, that is, when six profiles exist. Otherwise name entry opens.
                        String[] profiles=loadProfileNames();
                        int count=profiles.length;
                        for(int i=0; i<count; i++)
                        {
                            if(profiles[count-1]!=null)
                            {
                                messageTitle="ERROR";
                                messageText=deleteProfileMessage;
                                screenState=SCREEN_TEXT;
                                resetScroll();
                            }
                            else
                            {
                                screenState=SCREEN_NAME_ENTRY;
                                resetNameEntry();
                            }
                        }
                        return;
                    case PROFILE_SELECT:
                        // The list opened here starts a game with the chosen profile.
                        profileAction=PROFILE_ACTION_LOAD;
                        String[] loadedProfiles=loadProfileNames();
                        if(loadedProfiles[0]==null)
                        {
                            messageTitle="ERROR";
                            messageText=noProfilesMessage;
                            screenState=SCREEN_TEXT;
                            resetScroll();
                            return;
                        }
                        int validCount=0;
                        for(int i=0; i<loadedProfiles.length; i++)
                        {
                            if(loadedProfiles[i]!=null)
                            {
                                validCount++;
                            }
                        }
                        profileNames=null;
                        profileNames=new String[validCount];
                        for(int i=0; i<loadedProfiles.length; i++)
                        {
                            if(loadedProfiles[i]!=null)
                            {
                                profileNames[i]=new String(loadedProfiles[i]);
                            }
                        }
                        screenState=SCREEN_PROFILE_LIST;
                        resetScroll();
                        break;
                    case PROFILE_DELETE:
                        // The list opened here goes to the confirm page for the chosen profile.
                        profileAction=PROFILE_ACTION_DELETE;
                        String[] deleteProfiles=loadProfileNames();
                        if(deleteProfiles[0]==null)
                        {
                            messageTitle="ERROR";
                            messageText=noProfilesMessage;
                            screenState=SCREEN_TEXT;
                            resetScroll();
                            return;
                        }
                        int validCount2=0;
                        for(int i=0; i<deleteProfiles.length; i++)
                        {
                            if(deleteProfiles[i]!=null)
                            {
                                validCount2++;
                            }
                        }
                        profileNames=null;
                        profileNames=new String[validCount2];
                        for(int i=0; i<deleteProfiles.length; i++)
                        {
                            if(deleteProfiles[i]!=null)
                            {
                                profileNames[i]=new String(deleteProfiles[i]);
                            }
                        }
                        screenState=SCREEN_PROFILE_LIST;
                        resetScroll();
                    }
                    return;
                }
                if(screenState==SCREEN_CONFIRM)
                {
                    // Only "Yes" at index 0 deletes the profile. Either answer pops the confirm
                    // page's own entry, then pops and shows the screen below it. For example, from
                    // the profile menu through Delete to a name and then the confirm page, the
                    // stack ends empty and the profile menu is shown again.
                    if(selectedIndex==0)
                    {
                        deleteProfile(profileNames[selectedProfile]);
                    }
                    screenStack.pop();
                    screenState=((Integer) screenStack.pop()).intValue();
                    resetScroll();
                    resetMenu();
                    return;
                }
                return;
            }
            // Only the main menu reaches here, using the MAIN_ positions.
            switch(selectedIndex)
            {
            // A gameState of 5 continues the running game through game.continuar; otherwise the
            // profile menu opens.
            case MAIN_PLAY:
                if(gameState==0x05)
                {
                    screenStack.removeAllElements();
                    game.continuar();
                }
                else
                {
                    screenState=SCREEN_PROFILE_MENU;
                }
                break;
            case MAIN_SOUND:
                screenState=SCREEN_SOUND;
                break;
            case MAIN_HELP:
                messageText=helpText;
                messageTitle="HELP";
                screenState=SCREEN_TEXT;
                break;
            case MAIN_STATES:
                screenState=SCREEN_STATES_MENU;
                break;
            case MAIN_ABOUT:
                messageText=aboutText;
                messageTitle="ABOUT";
                screenState=SCREEN_TEXT;
                break;
            case MAIN_MORE:
                openMoreGamesSite();
                break;
            // During a running game, Exit calls game.salejuego and stays in the menu. On the main
            // menu currentItems is mainMenuItems, so the first entry reads "Play" again.
            case MAIN_EXIT:
                if(gameState==0x05)
                {
                    game.salejuego();
                    screenState=SCREEN_MAIN_MENU;
                    currentItems[0]="Play";
                    screenStack.removeAllElements();
                }
                else
                {
                    game.salir();
                }
                break;
            }
            // A new screen starts with row 0 selected.
            resetMenu();
        }
        resetScroll();
    }

    /**
     * Draws a one-line label in a shaded box at the bottom of the screen. position -1 puts it at
     * the left edge with a 4 px margin, 0 centres it, and any other value puts it at the right
     * edge.
     */
    public static void drawMessage(Graphics g, String text, byte position)
    {
        int leftBorderRadius=1;
        int rightBorderRadius=1;
        boolean fillBackground=true;
        boolean drawBorder=true;
        // Each channel fades from startColor at the top to endColor at the bottom. A flag of 1 in
        // fixedColorFlags holds that channel at its start value, so blue stays at 80 here.
        int[] startColor={150, 100, 80};
        int[] endColor={100, 50, 30};
        byte[] fixedColorFlags={0, 0, 1};

        int textWidth=TextPainter.textWidth(text);
        int fontHeight=TextPainter.lineHeight();
        // The label is vertically centred on the last line height of the screen.
        int messageY=SplashCanvas.screenHeight-fontHeight;
        int messageX;

        // messageX is the label's centre. For example, text 40 px wide at the left gives a centre
        // of 24, so the text starts at x 4.
        if(position==-1)
        {
            messageX=(textWidth/2)+4;
        }
        else if(position==0)
        {
            messageX=SplashCanvas.centerX;
        }
        else
        {
            messageX=SplashCanvas.screenWidth-(textWidth/2)-4;
        }

        drawGradientBox(g, messageX-(textWidth/2)-leftBorderRadius, messageY-(fontHeight/2), textWidth, -1, (byte) rightBorderRadius, (byte) leftBorderRadius, fillBackground, drawBorder,
                        startColor, endColor, fixedColorFlags);

        TextPainter.drawText(g, messageX-(textWidth/2), messageY-(fontHeight/2), text);
        g.setColor(16768511);
    }

    /**
     * Fills a box one horizontal line at a time with a vertical colour gradient, then optionally
     * outlines it. cornerWidth and cornerHeight widen the box on every side.
     */
    private static void drawGradientBox(Graphics g, int x, int y, int width, int height, byte cornerWidth, byte cornerHeight, boolean fillBackground, boolean drawBorder,
                                        int[] startColor, int[] endColor, byte[] fixedColors)
    {
        int red;
        int green;
        int blue;

        int boxHeight;
        // A height of -1 sizes the box to one line of text plus cornerHeight above and below.
        if(height==-1)
        {
            boxHeight=TextPainter.lineHeight()+cornerHeight*2;
        }
        else
        {
            boxHeight=height;
        }

        int i=0;

        if(fillBackground)
        {
            // j counts down from boxHeight to 0, which draws boxHeight+1 lines, while percent
            // falls from 100 to 0.
            int j=boxHeight;
            while(j>=0)
            {
                int percent=(j*100)/boxHeight;

                // The interpolation always runs from the smaller value up by percent. For example,
                // red with start 150 and end 100 gives 100+50*percent/100: 150 on the first line
                // and 100 on the last.
                if(endColor[0]-startColor[0]>0)
                {
                    red=startColor[0]+(((endColor[0]-startColor[0])*percent)/100);
                }
                else
                {
                    red=endColor[0]+(((startColor[0]-endColor[0])*percent)/100);
                }
                if(fixedColors[0]==1)
                {
                    red=startColor[0];
                }

                percent=(j*100)/boxHeight;

                if(endColor[1]-startColor[1]>0)
                {
                    green=startColor[1]+(((endColor[1]-startColor[1])*percent)/100);
                }
                else
                {
                    green=endColor[1]+(((startColor[1]-endColor[1])*percent)/100);
                }
                if(fixedColors[1]==1)
                {
                    green=startColor[1];
                }

                percent=(j*100)/boxHeight;

                if(endColor[2]-startColor[2]>0)
                {
                    blue=startColor[2]+(((endColor[2]-startColor[2])*percent)/100);
                }
                else
                {
                    blue=endColor[2]+(((startColor[2]-endColor[2])*percent)/100);
                }
                if(fixedColors[2]==1)
                {
                    blue=startColor[2];
                }

                g.setColor(red, green, blue);

                // Line i is drawn at y+i-cornerHeight and spans the width plus cornerWidth on each
                // side.
                g.drawLine(x-cornerWidth, y+i-cornerHeight, (x+width)+cornerWidth, y+i-cornerHeight);

                i++;
                j--;
            }
        }

        g.setColor(16777215);

        // The outline uses the same extent as the fill.
        if(drawBorder)
        {
            g.drawRect(x-cornerWidth, y-cornerHeight, width+cornerWidth*2, boxHeight);
        }
    }

    /**
     * Opens the ranking store and creates it if it does not exist.
     */
    private static void openRankingStore() throws Exception
    {
        rankingStore=RecordStore.openRecordStore("ranking", true);
    }

    // returns alternating name / score entries
    private static Object[] loadRanking()
    {
        // Twelve entries hold six name and score pairs, one more than the five that
        // addRankingEntry keeps, so a new score can be added before sorting. Unfilled entries stay
        // null, and any read failure returns what was read so far.
        Object[] entries=new Object[12];
        try
        {
            if(rankingStore==null)
            {
                openRankingStore();
            }
            // Each record is copied into this buffer and read from its start, and reset rewinds
            // the stream for the next record.
            byte[] buffer=new byte[50];
            ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
            DataInputStream dataInput=new DataInputStream(byteInput);
            RecordEnumeration records=rankingStore.enumerateRecords(null, null, false);
            int index=0;
            while(records.hasNextElement())
            {
                byte[] record=records.nextRecord();
                for(int i=0; i<record.length; i++)
                {
                    buffer[i]=record[i];
                }
                // A record is a UTF name followed by an int score, the format addRankingEntry
                // writes.
                entries[index++]=new String(dataInput.readUTF());
                entries[index++]=new Integer(dataInput.readInt());
                byteInput.reset();
            }
            byteInput.close();
            dataInput.close();
            // RMS enumerates records in no set order, so the pairs are sorted again here.
            sortRanking(entries, index>>1);
            // The store is closed and the field cleared, so the next caller opens it again.
            rankingStore.closeRecordStore();
            rankingStore=null;
        }
        catch(Exception e)
        {
        }
        return entries;
    }

    // bubble sort of the name / score pairs, highest score first
    private static void sortRanking(Object[] entries, int count)
    {
        // Sorts count name and score pairs in place, highest first. (i+1<<1) is (i+1)*2, because +
        // binds tighter than <<, so it picks the next pair.
        for(int pass=0; pass<count; pass++)
        {
            for(int i=0; i<count-1; i++)
            {
                if(((Integer) entries[(i<<1)+1]).intValue()<((Integer) entries[(i+1<<1)+1]).intValue())
                {
                    Integer score=(Integer) entries[(i<<1)+1];
                    String name=(String) entries[i<<1];
                    entries[(i<<1)+1]=entries[(i+1<<1)+1];
                    entries[i<<1]=entries[i+1<<1];
                    entries[(i+1<<1)+1]=score;
                    entries[i+1<<1]=name;
                }
            }
        }
    }

    /**
     * Adds a score and keeps the best five. For example, with stored scores 900, 700, 500, 300 and
     * 100, adding 400 sorts six pairs to 900, 700, 500, 400, 300, 100, and only the first five are
     * written back, so 100 is dropped.
     */
    public static void addRankingEntry(String name, int score)
    {
        try
        {
            Object[] entries=loadRanking();
            int slot=0;
            int filled=0;
            // Finds the first empty pair among the first five. With five stored entries it stops
            // at slot 10, the sixth pair.
            for(; filled<5&&entries[slot]!=null; slot+=2, filled++)
            {
            }
            entries[slot]=new String(name);
            entries[slot+1]=new Integer(score);
            // (slot>>1)+1 is the number of pairs including the new one.
            sortRanking(entries, (slot>>1)+1);
            // RecordStore.deleteRecordStore fails while the store is open, so it is opened and
            // closed before the whole store is deleted. The ranking is then written again from the
            // sorted entries.
            openRankingStore();
            rankingStore.closeRecordStore();
            RecordStore.deleteRecordStore("ranking");
            rankingStore=null;
            Thread.sleep(10L);
            openRankingStore();
            ByteArrayOutputStream byteOutput=new ByteArrayOutputStream();
            DataOutputStream dataOutput=new DataOutputStream(byteOutput);
            int written=0;
            // Writes at most five pairs in sorted order, one record each. The output buffer is
            // reset so each record holds only its own pair.
            for(int i=0; written<5&&entries[i]!=null; i+=2, written++)
            {
                dataOutput.writeUTF((String) entries[i]);
                dataOutput.writeInt(((Integer) entries[i+1]).intValue());
                dataOutput.flush();
                byte[] record=byteOutput.toByteArray();
                rankingStore.addRecord(record, 0, record.length);
                byteOutput.reset();
            }
            byteOutput.close();
            dataOutput.close();
            rankingStore.closeRecordStore();
            rankingStore=null;
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Opens the profile store and creates it if it does not exist.
     */
    private static void openProfileStore() throws Exception
    {
        profileStore=RecordStore.openRecordStore("profiles", true);
    }

    /**
     * Appends one profile record: a UTF name followed by five int score slots, where -1 marks an
     * empty slot. It never replaces a record. The store is left open for the caller, which is
     * responsible for closing it.
     */
    private static void saveProfile(String name, int score1, int score2, int score3, int score4, int score5)
    {
        try
        {
            if(profileStore==null)
            {
                openProfileStore();
            }
            ByteArrayOutputStream byteOutput=new ByteArrayOutputStream();
            DataOutputStream dataOutput=new DataOutputStream(byteOutput);
            dataOutput.writeUTF(name);
            dataOutput.writeInt(score1);
            dataOutput.writeInt(score2);
            dataOutput.writeInt(score3);
            dataOutput.writeInt(score4);
            dataOutput.writeInt(score5);
            dataOutput.flush();
            byte[] record=byteOutput.toByteArray();
            profileStore.addRecord(record, 0, record.length);
            byteOutput.reset();
            byteOutput.close();
            dataOutput.close();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Records a score for the named profile by reading every profile into memory, updating the
     * match, deleting the store and writing every profile back.
     */
    public static void addProfileScore(String name, int score)
    {
        try
        {
            if(profileStore==null)
            {
                openProfileStore();
            }
            byte[] buffer=new byte[50];
            ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
            DataInputStream dataInput=new DataInputStream(byteInput);
            RecordEnumeration records=profileStore.enumerateRecords(null, null, false);
            // 36 entries hold six profiles of six values each: the name and five scores.
            Object[] profiles=new Object[36];
            int[] scores=new int[5];
            int index=0;
            while(records.hasNextElement())
            {
                byte[] record=records.nextRecord();
                for(int i=0; i<record.length; i++)
                {
                    buffer[i]=record[i];
                }
                String profileName=dataInput.readUTF();
                // Names are matched exactly with compareTo. Profiles that do not match are copied
                // unchanged further down.
                if(profileName.compareTo(name)==0)
                {
                    scores[0]=dataInput.readInt();
                    scores[1]=dataInput.readInt();
                    scores[2]=dataInput.readInt();
                    scores[3]=dataInput.readInt();
                    scores[4]=dataInput.readInt();
                    // The last slot being -1 means there is still room. For example, scores 120,
                    // 80, -1, -1, -1 plus 50 become 120, 80, 50, -1, -1.
                    if(scores[4]==-1)
                    {
                        // store the score in the first free slot
                        int freeSlot=0;
                        for(int i=0; i<5; i++)
                        {
                            if(scores[i]==-1)
                            {
                                freeSlot=i;
                                break;
                            }
                        }
                        scores[freeSlot]=score;
                    }
                    else
                    {
                        // all slots used: drop the oldest score
                        for(int i=0; i<4; i++)
                        {
                            scores[i]=scores[i+1];
                        }
                        scores[4]=score;
                    }
                    profiles[index++]=new String(profileName);
                    profiles[index++]=new Integer(scores[0]);
                    profiles[index++]=new Integer(scores[1]);
                    profiles[index++]=new Integer(scores[2]);
                    profiles[index++]=new Integer(scores[3]);
                    profiles[index++]=new Integer(scores[4]);
                    byteInput.reset();
                    continue;
                }
                int value1=dataInput.readInt();
                int value2=dataInput.readInt();
                int value3=dataInput.readInt();
                int value4=dataInput.readInt();
                int value5=dataInput.readInt();
                profiles[index++]=new String(profileName);
                profiles[index++]=new Integer(value1);
                profiles[index++]=new Integer(value2);
                profiles[index++]=new Integer(value3);
                profiles[index++]=new Integer(value4);
                profiles[index++]=new Integer(value5);
                byteInput.reset();
            }
            byteInput.close();
            dataInput.close();
            records.destroy();
            profileStore.closeRecordStore();
            // The old store is deleted so the rewrite below stores exactly the profiles held in
            // memory.
            RecordStore.deleteRecordStore("profiles");
            profileStore=null;
            Thread.sleep(10L);
            int i=0;
            // Java evaluates arguments from left to right, so each call takes the next six entries
            // as the name and its five scores. saveProfile reopens the store because the field is
            // null at the first call.
            while(i<36&&profiles[i]!=null)
            {
                saveProfile((String) profiles[i++], ((Integer) profiles[i++]).intValue(), ((Integer) profiles[i++]).intValue(),
                        ((Integer) profiles[i++]).intValue(), ((Integer) profiles[i++]).intValue(),
                        ((Integer) profiles[i++]).intValue());
            }
            // saveProfile leaves the store open, so it is closed once after all profiles are
            // written.
            profileStore.closeRecordStore();
            profileStore=null;
            for(int j=0; j<36; j++)
            {
                profiles[j]=null;
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Returns the five score slots of the first profile whose name matches exactly. If none
     * matches or reading fails, the array keeps Java's default zeros.
     */
    private static int[] loadProfileScores(String name)
    {
        int[] scores=new int[5];
        try
        {
            if(profileStore==null)
            {
                openProfileStore();
            }
            byte[] buffer=new byte[50];
            ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
            DataInputStream dataInput=new DataInputStream(byteInput);
            RecordEnumeration records=profileStore.enumerateRecords(null, null, false);
            int found=0;
            // found stops the scan after the first match.
            while(records.hasNextElement()&&found==0)
            {
                byte[] record=records.nextRecord();
                for(int i=0; i<record.length; i++)
                {
                    buffer[i]=record[i];
                }
                if(dataInput.readUTF().compareTo(name)==0)
                {
                    scores[0]=dataInput.readInt();
                    scores[1]=dataInput.readInt();
                    scores[2]=dataInput.readInt();
                    scores[3]=dataInput.readInt();
                    scores[4]=dataInput.readInt();
                    found=1;
                }
                byteInput.reset();
            }
            byteInput.close();
            dataInput.close();
            profileStore.closeRecordStore();
            profileStore=null;
        }
        catch(Exception e)
        {
        }
        return scores;
    }

    /**
     * Returns up to six names in enumeration order, packed from index 0, with null in unused
     * slots. Callers test index 0 for an empty store.
     */
    private static String[] loadProfileNames()
    {
        String[] names=new String[6];
        try
        {
            if(profileStore==null)
            {
                openProfileStore();
            }
            byte[] buffer=new byte[50];
            ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
            DataInputStream dataInput=new DataInputStream(byteInput);
            RecordEnumeration records=profileStore.enumerateRecords(null, null, false);
            int index=0;
            while(records.hasNextElement())
            {
                byte[] record=records.nextRecord();
                for(int i=0; i<record.length; i++)
                {
                    buffer[i]=record[i];
                }
                // Only the name is read; the scores in the record are skipped because the buffer
                // is rewound.
                names[index++]=dataInput.readUTF();
                byteInput.reset();
            }
            byteInput.close();
            dataInput.close();
            profileStore.closeRecordStore();
            profileStore=null;
        }
        catch(Exception e)
        {
        }
        return names;
    }

    /**
     * Scans the profile store for an exact name match and closes the store on both the match and
     * the no-match path. Any exception gives false.
     */
    private static boolean profileExists(String name)
    {
        try
        {
            if(profileStore==null)
            {
                openProfileStore();
            }
            byte[] buffer=new byte[50];
            ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
            DataInputStream dataInput=new DataInputStream(byteInput);
            RecordEnumeration records=profileStore.enumerateRecords(null, null, false);
            while(records.hasNextElement())
            {
                byte[] record=records.nextRecord();
                for(int i=0; i<record.length; i++)
                {
                    buffer[i]=record[i];
                }
                if(dataInput.readUTF().compareTo(name)==0)
                {
                    byteInput.reset();
                    byteInput.close();
                    dataInput.close();
                    profileStore.closeRecordStore();
                    profileStore=null;
                    return true;
                }
                byteInput.reset();
            }
            byteInput.close();
            dataInput.close();
            profileStore.closeRecordStore();
            profileStore=null;
            return false;
        }
        catch(Exception e)
        {
        }
        return false;
    }

    /**
     * Removes a profile by collecting every other record, deleting the store and writing the rest
     * back. Names are compared exactly, so a record that does not match exactly is kept.
     */
    private static void deleteProfile(String name)
    {
        try
        {
            if(profileStore==null)
            {
                openProfileStore();
            }
            byte[] buffer=new byte[50];
            ByteArrayInputStream byteInput=new ByteArrayInputStream(buffer);
            DataInputStream dataInput=new DataInputStream(byteInput);
            RecordEnumeration records=profileStore.enumerateRecords(null, null, false);
            Object[] profiles=new Object[36];
            int index=0;
            while(records.hasNextElement())
            {
                byte[] record=records.nextRecord();
                for(int i=0; i<record.length; i++)
                {
                    buffer[i]=record[i];
                }
                String profileName=dataInput.readUTF();
                // The matching record is skipped without reading its scores; the buffer is simply
                // rewound.
                if(profileName.compareTo(name)==0)
                {
                    byteInput.reset();
                    continue;
                }
                int value1=dataInput.readInt();
                int value2=dataInput.readInt();
                int value3=dataInput.readInt();
                int value4=dataInput.readInt();
                int value5=dataInput.readInt();
                profiles[index++]=new String(profileName);
                profiles[index++]=new Integer(value1);
                profiles[index++]=new Integer(value2);
                profiles[index++]=new Integer(value3);
                profiles[index++]=new Integer(value4);
                profiles[index++]=new Integer(value5);
                byteInput.reset();
            }
            byteInput.close();
            dataInput.close();
            records.destroy();
            profileStore.closeRecordStore();
            RecordStore.deleteRecordStore("profiles");
            profileStore=null;
            Thread.sleep(10L);
            int i=0;
            // Rewrites the kept profiles in groups of six entries, name first, in the same way as
            // addProfileScore.
            while(profiles[i]!=null)
            {
                saveProfile((String) profiles[i++], ((Integer) profiles[i++]).intValue(), ((Integer) profiles[i++]).intValue(),
                        ((Integer) profiles[i++]).intValue(), ((Integer) profiles[i++]).intValue(),
                        ((Integer) profiles[i++]).intValue());
            }
            profileStore.closeRecordStore();
            profileStore=null;
            for(int j=0; j<36; j++)
            {
                profiles[j]=null;
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Set by resetMenu, cleared when drawRankingList or drawScoreBars recomputes its row count,
     * maximum and scroll step.
     */
    public boolean needsLayout;

    /**
     * Passed to game.platformRequest when the "More games" entry is chosen.
     */
    public String moreGamesUrl="http://wap.games.example";
    /**
     * Alternating names and scores from loadRanking, loaded when the ranking is opened from the
     * states menu.
     */
    public Object[] rankingEntries;
    /**
     * Five score slots of the selected profile from loadProfileScores, drawn by drawScoreBars.
     */
    public int[] profileScores;
    public final void commandAction(Command c, Displayable s)
    {
    }
}
