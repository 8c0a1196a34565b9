import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and thread: the frame loop, the keys, the texts, the drawing helpers, the art
 * and sound, the settings, and the career data that the screens of GameScreen read and change.
 */
public class GameCore extends Canvas implements Runnable
{
	// ---- frame loop -------------------------------------------------------------------------

	/** Milliseconds a frame lasts at most. */
	public static final int FRAME_TIME = 80;

	public static Image screenImage;
	public static Graphics graphics;
	public static boolean running;
	public static boolean repaintNeeded = true;
	public static boolean screenChanged;
	public static int frameTick;
	public static int animTick;
	public static int frameCount;
	public static int blinkTick;
	public static long currentTime;
	public static long startTime;
	public static int timerTicks;
	public static boolean framesVisible = true;
	public static int subMode;
	public static int scrollY;

	public GameCore()
	{
		setFullScreenMode(true);
		screenImage = Image.createImage(128, 128);
		graphics = screenImage.getGraphics();
		loadTexts();
		readGameData();
		loadArt();
		loadSounds();
		new SoundPlayer();
		loadSettings();
	}

	public void run()
	{
		running = true;
		GameScreen.setMode(32);
		while (running)
		{
			long frameStart = System.currentTimeMillis();
			currentTime = frameStart;
			// Keys are read before the screen runs, so the screen sees this frame's presses.
			readKeys();
			GameScreen.paintScreen();
			GameScreen.updateRedrawFlag();
			repaint();
			serviceRepaints();
			frameTick++;
			animTick++;
			frameCount++;
			blinkTick++;
			timerTicks++;
			// A frame lasts FRAME_TIME in all: work of 30 ms gives a sleep of 50. A frame whose
			// work ran longer still sleeps 5 ms, so the event thread gets to run.
			long rest = FRAME_TIME - (System.currentTimeMillis() - frameStart);
			try
			{
				Thread.sleep(rest > 5 ? rest : 5);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected void paint(Graphics g)
	{
		// The clip covers the whole canvas before the 128 by 128 back buffer is copied to its top
		// left corner.
		g.setClip(0, 0, getWidth(), getHeight());
		g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void showNotify()
	{
		screenChanged = true;
	}

	protected void sizeChanged(int w, int h)
	{
		screenChanged = true;
	}

	/** True once after the canvas was shown again or resized, so the screen is redrawn whole. */
	public static boolean checkRepaint()
	{
		// The flag is read and cleared together, so one show or resize asks for exactly one whole
		// redraw.
		boolean changed = screenChanged;
		screenChanged = false;
		return changed;
	}

	public static boolean isScreenChanged()
	{
		return GameScreen.stateChanged;
	}

	/** Runs after each screen: the first frame of a new screen is drawn whole. */
	public static void handleRedraw()
	{
		if (GameScreen.stateChanged)
		{
			// stateChanged is cleared here, so only the first frame of a screen is forced whole.
			GameScreen.stateChanged = false;
			GameScreen.forceRedraw = true;
		}
	}

	public static void exitGame()
	{
		running = false;
		// Sound is stopped before the app is destroyed.
		SoundPlayer.requestStop();
		if (GloftRFMG.instance != null)
		{
			GloftRFMG.instance.destroyApp(true);
		}
	}

	// ---- keys -------------------------------------------------------------------------------

	public static final int KEY_UP = 1;
	public static final int KEY_RIGHT = 4;
	public static final int KEY_DOWN = 16;
	public static final int KEY_LEFT = 64;
	public static final int KEY_FIRE = 256;
	public static final int KEY_SOFT_RIGHT = 4096;
	public static final int KEY_SOFT_LEFT = 8192;
	public static final int KEY_CLEAR = 0x8000000;
	/** Frames a key is held before it repeats, and frames between repeats. */
	public static final int REPEAT_DELAY = 6;
	public static final int REPEAT_RATE = 2;

	/** Keys pressed since the last frame, gathered by the event thread. */
	private static int pendingKeys;
	/** Keys down now. */
	public static int heldKeys;
	/** Keys pressed this frame. */
	public static int keyState;
	/** Keys that repeat this frame because they are held. */
	public static int repeatKeys;
	/** Frames the held keys have been down. */
	public static long keyHeldFrames;
	public static int repeatDelay;
	public static int inputDelay;
	private static final Object keyLock = new Object();

	/** The bit mask of a phone key code: the digits, star, pound and clear, the soft keys, the arrows. */
	public final int keyBits(int keyCode)
	{
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			// KEY_NUM0 takes 0x400 and KEY_NUM1 to KEY_NUM9 the bits 0x40000 to 0x4000000. All of
			// these stay apart from the other key bits and below KEY_CLEAR.
			return keyCode == KEY_NUM0 ? 0x400 : 0x40000 << (keyCode - KEY_NUM1);
		}
		switch (keyCode)
		{
			case KEY_STAR:
				return 2048;
			case KEY_POUND:
				return 512;
			// The soft keys and clear are mapped before getGameAction, so its answer for these
			// codes is never used.
			case -6:
			case -21:
				return KEY_SOFT_LEFT;
			case -7:
			case -22:
				return KEY_SOFT_RIGHT;
			case -8:
				return KEY_CLEAR;
			default:
				break;
		}
		int action = 0;
		try
		{
			// getGameAction throws IllegalArgumentException for a code that is not a key. The
			// action then stays 0, and the key gives no bits.
			action = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		switch (action)
		{
			case UP:
				return KEY_UP;
			case DOWN:
				return KEY_DOWN;
			case LEFT:
				return KEY_LEFT;
			case RIGHT:
				return KEY_RIGHT;
			case FIRE:
				return KEY_FIRE;
			default:
				return 0;
		}
	}

	protected void keyPressed(int keyCode)
	{
		int bits = keyBits(keyCode);
		synchronized (keyLock)
		{
			// The event thread and the frame thread both touch these masks, so every change to
			// pendingKeys and heldKeys goes through keyLock.
			pendingKeys |= bits;
			heldKeys |= bits;
		}
	}

	protected void keyReleased(int keyCode)
	{
		int bits = keyBits(keyCode);
		synchronized (keyLock)
		{
			// A release clears only the held keys, so a press and release within one frame still
			// shows as a press in the next readKeys.
			heldKeys &= ~bits;
		}
	}

	/** Adds the keys pressed since the frame began to this frame's keys. */
	public static void pollInput()
	{
		synchronized (keyLock)
		{
			keyState |= pendingKeys;
			pendingKeys = 0;
		}
	}

	/** At the start of a frame: the keys pressed since the last frame, and the repeats of the keys still held. */
	public static void readKeys()
	{
		synchronized (keyLock)
		{
			// This frame's keys replace the last frame's; pollInput adds to them instead.
			keyState = pendingKeys;
			pendingKeys = 0;
		}
		// A new press restarts the count, so the repeat delay runs again from each press.
		if (heldKeys == 0 || keyState != 0)
		{
			keyHeldFrames = 0;
		}
		else
		{
			keyHeldFrames++;
		}
		// Repeats start on the sixth frame a key stays down without a new press and come every
		// second frame after: frames 6, 8, 10 and so on. At 80 ms frames that is about 480 ms,
		// then every 160 ms.
		repeatKeys = keyHeldFrames >= REPEAT_DELAY && (keyHeldFrames - REPEAT_DELAY) % REPEAT_RATE == 0 ? heldKeys : 0;
		// A frame with a key is drawn whole, and so is the next one, which shows what it changed.
		if (keyState != 0 || repeatKeys != 0)
		{
			repaintNeeded = true;
			GameScreen.forceRedraw = true;
		}
	}

	public static void clearInput()
	{
		// Clearing the held keys as well keeps a key held across a screen change from repeating
		// into the next screen.
		synchronized (keyLock)
		{
			pendingKeys = 0;
			heldKeys = 0;
		}
		keyState = 0;
		repeatKeys = 0;
		keyHeldFrames = 0;
	}

	/** True when a key of the mask was pressed this frame. */
	public static boolean isKeyPressed(int mask)
	{
		return (keyState & mask) != 0;
	}

	/** True when a key of the mask was pressed this frame, or repeats because it is held. */
	public static boolean isKeyHeld(int mask)
	{
		return ((keyState | repeatKeys) & mask) != 0;
	}

	/** True while a key of the mask is down. */
	public static boolean isKeyDown(int mask)
	{
		return (heldKeys & mask) != 0;
	}

	public static boolean hasKeyPress()
	{
		return keyState != 0;
	}

	public static boolean hasKeyRepeat()
	{
		return repeatKeys != 0;
	}

	/**
	 * Moves value down with the keys of back and up with those of forward, over count values;
	 * wrap goes round at the ends, otherwise the value stops there.
	 */
	public static int navigate(int back, int forward, int value, int count, boolean wrap)
	{
		// With nothing to choose from, the value comes back unchanged.
		if (count <= 0)
		{
			return value;
		}
		// Back wins when both directions are held. Value 0 of 5 going back gives 4 with wrap and 0
		// without.
		if (isKeyHeld(back))
		{
			value--;
			if (value < 0)
			{
				value = wrap ? count - 1 : 0;
			}
		}
		else if (isKeyHeld(forward))
		{
			value++;
			if (value >= count)
			{
				value = wrap ? 0 : count - 1;
			}
		}
		return value;
	}

	public static int softKeys;

	public static void setSoftKeys(int keys)
	{
		softKeys = keys;
	}

	// ---- texts ------------------------------------------------------------------------------

	public static String[] texts = new String[0];
	public static final String lineBreak = "^";
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int charSpacing = 0;
	public static int[] fontHeights = {12};
	/** Colours of the text styles: plain, highlighted, marked. */
	public static final int[] textColors = {0xFFFFFF, 0xFFE040, 0xFF7040};

	/** Reads /texts.txt: one text a line, its id, a tab and the text. */
	public static void loadTexts()
	{
		try
		{
			InputStream in = GameCore.class.getResourceAsStream("/texts.txt");
			byte[] data = readAll(in);
			String all = new String(data, "UTF-8");
			Vector ids = new Vector();
			Vector values = new Vector();
			int max = -1;
			int start = 0;
			while (start < all.length())
			{
				int end = all.indexOf('\n', start);
				if (end == -1)
				{
					end = all.length();
				}
				String line = all.substring(start, end);
				start = end + 1;
				// Lines ending in CR LF lose the CR.
				if (line.endsWith("\r"))
				{
					line = line.substring(0, line.length() - 1);
				}
				int tab = line.indexOf('\t');
				// Lines without a tab, or with the tab first, have no id and are skipped, as are
				// blank lines.
				if (tab <= 0)
				{
					continue;
				}
				int id = Integer.parseInt(line.substring(0, tab).trim());
				ids.addElement(new Integer(id));
				values.addElement(line.substring(tab + 1));
				max = Math.max(max, id);
			}
			// The table is built only after every line has parsed, so a line with a bad id leaves
			// the earlier table whole. Of two lines with the same id, the later one wins.
			texts = new String[max + 1];
			for (int i = 0; i < ids.size(); i++)
			{
				texts[((Integer) ids.elementAt(i)).intValue()] = (String) values.elementAt(i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Reading stops at the first read that returns no bytes, and the stream is closed here.
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static String getText(int id)
	{
		// Ids past the file's highest, gaps between ids and negative ids all give "".
		if (id < 0 || id >= texts.length || texts[id] == null)
		{
			return "";
		}
		return texts[id];
	}

	public static int textWidth(String text, int fontIndex)
	{
		return text == null ? 0 : font.stringWidth(text) + charSpacing * text.length();
	}

	/**
	 * Draws text at x, y in a style (0 plain, 1 highlighted, 2 marked); align 1 is left, 2 centre,
	 * 4 right. Returns the width drawn.
	 */
	public static int drawText(Graphics g, String text, int x, int y, int unused, int align, int style)
	{
		if (text == null)
		{
			return 0;
		}
		int width = textWidth(text, 0);
		if ((align & 2) != 0)
		{
			// Centred text starts half its width, rounded down, to the left of x.
			x -= width >> 1;
		}
		else if ((align & 4) != 0)
		{
			x -= width;
		}
		g.setFont(font);
		// A style outside the colours draws plain.
		g.setColor(textColors[style < 0 || style >= textColors.length ? 0 : style]);
		// The texts are placed by the top of an 8-pixel-high line, so the baseline sits 8 below y.
		g.drawString(text, x, y + 8, Graphics.BASELINE | Graphics.LEFT);
		return width;
	}

	/**
	 * Wraps text into lines that fit between x and right, breaking at spaces and at the line
	 * break marks; the lines are joined with '\n'.
	 */
	public static String wrapText(String text, int x, int right, boolean keepMarks)
	{
		// The width is at least 8, so text still wraps when the right edge lies left of x.
		int width = Math.max(8, right - x);
		StringBuffer out = new StringBuffer();
		StringBuffer line = new StringBuffer();
		int i = 0;
		// The loop runs up to the length itself, so the text after the last separator, even an
		// empty one, is still placed.
		while (i <= text.length())
		{
			int end = i;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '^' && text.charAt(end) != '\n')
			{
				end++;
			}
			String word = text.substring(i, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			// A word wider than the width still goes alone on its own line; only a line that
			// already holds words breaks.
			if (line.length() > 0 && textWidth(joined, 0) > width)
			{
				out.append(line).append('\n');
				line.setLength(0);
				line.append(word);
			}
			else
			{
				line.setLength(0);
				line.append(joined);
			}
			// '^' and '\n' close the line: "a^^b" gives "a", an empty line and "b", the paragraph
			// gap that joinTexts leaves with "^^".
			if (end < text.length() && text.charAt(end) != ' ')
			{
				out.append(line).append('\n');
				line.setLength(0);
			}
			i = end + 1;
		}
		out.append(line);
		return out.toString();
	}

	public static String[] splitLines(String wrapped)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			int end = wrapped.indexOf('\n', start);
			if (end == -1)
			{
				// The part after the last '\n' is always added, so "" gives one empty line and a
				// trailing '\n' gives an empty last line.
				lines.addElement(wrapped.substring(start));
				break;
			}
			lines.addElement(wrapped.substring(start, end));
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The texts of ids joined as paragraphs, as the help viewer shows them. */
	public static String joinTexts(int[] ids)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < ids.length; i++)
		{
			text.append(i > 0 ? "^^" : "").append(getText(ids[i]));
		}
		return text.toString();
	}

	/** The number of lines of a wrapped text. */
	public static int countLines(String wrapped)
	{
		return splitLines(wrapped).length;
	}

	/** Wraps text between x and right and draws at most maxLines lines from y. */
	public static void drawWrappedText(String text, int x, int right, int y, int lineHeight, int maxLines, int style)
	{
		String[] lines = splitLines(wrapText(text, x, right, false));
		graphics.setClip(0, 0, 128, 128);
		for (int i = 0; i < lines.length && i < maxLines; i++)
		{
			drawText(graphics, lines[i], x, y + i * lineHeight, 0, 1, style);
		}
	}

	/**
	 * Draws a wrapped block of text: x and y place it, align is that of drawText, at most maxLines
	 * lines (-1 for all), right is the right edge of the lines.
	 */
	public static void drawTextBlock(String text, int x, int y, int lineHeight, int align, int style, int maxLines, boolean unused, int right, boolean clear)
	{
		// Centred text is wrapped to twice the distance from x to right: x 64 and right 120 give
		// 56 each side, so lines up to 112 wide.
		int left = (align & 2) != 0 ? x - (right - x) : x;
		String[] lines = splitLines(wrapText(text, left, right, false));
		graphics.setClip(0, 0, 128, 128);
		for (int i = 0; i < lines.length && (maxLines < 0 || i < maxLines); i++)
		{
			drawText(graphics, lines[i], x, y + i * lineHeight, 0, align, style);
		}
	}

	/** Draws text clipped to a box; a text wider than the box scrolls through it. With clear the box is first filled with the info panel's colour, so the shifted text does not lie over the last frame's. */
	public static void drawScrollingText(String text, int x, int y, int width, int height, int style, boolean clear, int speed)
	{
		int textW = textWidth(text, 0);
		int shift = 0;
		if (textW > width)
		{
			int range = textW - width + 8;
			// The shift runs from 0 to range and back, one period every 2 * range units. Text 150
			// wide in a 118-wide box gives a range of 40, and at speed 2 a full back-and-forth
			// takes 40 frames. The extra 8 pixels bring the text's end 8 pixels inside the box's
			// right edge before it turns.
			shift = frameCount * Math.max(1, speed) % (range * 2);
			shift = shift > range ? range * 2 - shift : shift;
		}
		graphics.setClip(x, y, width, height);
		if (clear)
		{
			graphics.setColor(GameScreen.palette[20]);
			graphics.fillRect(x, y, width, height);
		}
		drawText(graphics, text, x - shift, y, 0, 1, style);
		// The clip goes back to the whole screen, as the other drawing helpers expect.
		graphics.setClip(0, 0, 128, 128);
	}

	/** Shows a line of information in the panel at the bottom of the screen, scrolling if long. */
	public static void showInfo(String text)
	{
		drawScrollingText(replaceChar(text, '`', ""), 5, 100, 118, 11, 0, true, 2);
	}

	public static void showMessage(String text)
	{
		drawScrollingText(text, 5, 100, 118, 11, 1, true, 2);
	}

	public static String replaceToken(String text, String token, String value)
	{
		int at = text.indexOf(token);
		if (at == -1)
		{
			return text;
		}
		return text.substring(0, at) + value + replaceToken(text.substring(at + token.length()), token, value);
	}

	public static String replaceChar(String text, char c, String value)
	{
		return replaceToken(text, String.valueOf(c), value);
	}

	/** A number with a space between each group of three digits. */
	public static String formatNumber(int value)
	{
		String digits = String.valueOf(Math.abs(value));
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < digits.length(); i++)
		{
			// A space goes before each group of three digits counted from the right: 1234567 gives
			// "1 234 567", and -1500 gives "-1 500".
			if (i > 0 && (digits.length() - i) % 3 == 0)
			{
				out.append(' ');
			}
			out.append(digits.charAt(i));
		}
		return (value < 0 ? "-" : "") + out.toString();
	}

	/** A money value, in thousands, marked K. */
	public static String formatValue(int value)
	{
		return formatNumber(value) + "K";
	}

	/** A place as 1st, 2nd, 3rd, 4th... */
	public static String formatRank(int rank)
	{
		int tens = rank % 100;
		// 11 to 13 take "th" whatever their last digit, giving 11th and 112th, but 21st, 102nd and
		// 23rd.
		String suffix = tens >= 11 && tens <= 13 ? "th" : rank % 10 == 1 ? "st" : rank % 10 == 2 ? "nd" : rank % 10 == 3 ? "rd" : "th";
		return rank + suffix;
	}

	public static String formatDate(String month, String day, String year)
	{
		// Day first, then month, then year, joined by dots.
		return day + "." + month + "." + year;
	}

	// ---- drawing ----------------------------------------------------------------------------

	public static SpriteSheet background;
	public static SpriteSheet uiSprites;
	public static SpriteSheet frameSprite;
	public static SpriteSheet iconSprite;
	public static SpriteSheet panelSprite;
	public static SpriteSheet arrowSprite;
	public static SpriteSheet borderDrawer;
	public static Image backgroundImage;
	public static Image splashImage;
	public static Image iconImage;
	public static Image panelImage;
	public static Graphics panelGraphics;
	public static int headerIcon = 0;
	/** Top of the message box, by its number of text lines. */
	public static final int[] boxTopY = {40, 36, 30, 24, 18};
	public static final int[] layoutHeights = {12};

	public static SpriteSheet loadSheet(String path)
	{
		SpriteSheet sheet = new SpriteSheet();
		sheet.load(path);
		return sheet;
	}

	public static void loadArt()
	{
		background = loadSheet("/f6bg.bin");
		uiSprites = loadSheet("/ui.bin");
		frameSprite = loadSheet("/frame.bin");
		iconSprite = loadSheet("/icon.bin");
		panelSprite = loadSheet("/f6panel.bin");
		arrowSprite = loadSheet("/arrow.bin");
		borderDrawer = loadSheet("/border.bin");
		try
		{
			backgroundImage = Image.createImage("/bg.png");
			iconImage = Image.createImage("/stars.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void drawBackground(Graphics g)
	{
		g.drawImage(backgroundImage, 0, 15, 0);
	}

	/** The soft-key bar at the bottom of the screen. */
	public static void drawSoftKeys(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
		frameSprite.drawFrame(g, 1, 0, 112, 0);
	}

	public static void drawIcon(Graphics g, int icon, int x, int y)
	{
		uiSprites.drawFrame(g, icon, x, y, 0);
	}

	public static void drawSprite(int frame, int x, int y, int flags)
	{
		// Any frame number wraps round the sheet's frames.
		iconSprite.drawFrame(graphics, frame % iconSprite.frameCount, x, y, flags);
	}

	/** A pair of arrows left and right of x, half apart, as beside a page counter or a value. */
	public static void drawArrows(int x, int y, int half, int style, int frame)
	{
		graphics.setClip(0, 0, 128, 128);
		arrowSprite.drawFrame(graphics, 2, x - half - 4, y, 0);
		arrowSprite.drawFrame(graphics, 3, x + half, y, 0);
	}

	public static void drawBorder(int x, int y, int w, int h)
	{
		graphics.setColor(0x204070);
		graphics.drawRect(x, y, w - 1, h - 1);
	}

	/** The message box: a panel from x down to fit lines of text and its buttons. */
	public static void drawMessageBox(Graphics g, int x, int y, int lines)
	{
		g.setClip(0, 0, 128, 128);
		g.setColor(0x102850);
		// The box grows 12 pixels per text line on a base of 33. The outline is drawn one smaller,
		// since drawRect covers one pixel more than its size. With x 8 and two lines the box is
		// 112 by 57.
		g.fillRect(x, y, 128 - 2 * x, 33 + 12 * lines);
		g.setColor(0xA0C0FF);
		g.drawRect(x, y, 127 - 2 * x, 32 + 12 * lines);
	}

	/** A bar w wide at x, y, filled value parts of max. */
	public static void drawProgressBar(int x, int y, int w, int value, int max)
	{
		graphics.setClip(0, 0, 128, 128);
		graphics.setColor(0x204070);
		graphics.drawRect(x, y, w, 6);
		graphics.setColor(0xFFE040);
		// The fill is at most w - 1, so it stays inside the outline: with w 50, a value of 3 of 4
		// gives 49 * 3 / 4 = 36. A max of 0 or less, or a negative value, gives no fill.
		int fill = max <= 0 ? 0 : Math.min(w - 1, (w - 1) * Math.max(0, value) / max);
		graphics.fillRect(x + 1, y + 1, fill, 5);
	}

	/** A club as a flag, by its global id: a box in its kit colour. */
	public static void drawFlag(Graphics g, int club, int x, int y)
	{
		g.setClip(0, 0, 128, 128);
		// A club below 0 draws a grey flag.
		g.setColor(club < 0 ? 0x808080 : clubKits[club]);
		g.fillRect(x, y, 12, 7);
		g.setColor(0);
		g.drawRect(x, y, 11, 6);
	}

	// ---- sound ------------------------------------------------------------------------------

	public static Object[] soundData;
	public static int soundCount = 8;
	public static boolean soundMuted;
	public static boolean soundOn = true;
	public static int volume = 2;

	public static void loadSounds()
	{
		soundData = new Object[soundCount];
		for (int i = 0; i < soundCount; i++)
		{
			try
			{
				soundData[i] = readAll(GameCore.class.getResourceAsStream("/s" + i + ".ott"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void playSound(int index)
	{
		// soundMuted always mirrors soundOn after a play.
		soundMuted = !soundOn;
		if (soundOn)
		{
			SoundPlayer.requestPlay(index, false);
		}
	}

	public static void stopSound()
	{
		SoundPlayer.requestStop();
	}

	/** Stops the sound when it was switched off. */
	public static void refreshSound()
	{
		soundMuted = !soundOn;
		if (!soundOn)
		{
			stopSound();
		}
	}

	public static void setVolume(int value)
	{
		volume = value;
	}

	/** The music preview of the club screen. */
	public static void startTrack(int team, int length)
	{
		// The tracks repeat every eight clubs.
		playSound(team % soundCount);
	}

	// ---- settings ---------------------------------------------------------------------------

	public static final String settingsStoreName = "rfm_settings";
	public static final int[] currencyTextIds = {354, 355, 356};
	public static int currencyIndex;
	public static byte difficulty = 1;
	public static boolean helpViewed;
	public static boolean helpEnabled = true;
	public static int saveFrequency = 0;

	public static void setCurrency(int index)
	{
		currencyIndex = index;
	}

	/**
	 * Writes the settings: sound, currency, difficulty, whether help was read, and the saved team;
	 * with the team, once a season has begun (from state 43 on), the career is written as well.
	 */
	public static void saveSettings(boolean withTeam)
	{
		// Six bytes in a fixed order, all of which loadSettings needs. selectedTeam fits in a byte
		// as a division (0 to 9) or -1.
		byte[] data = {(byte) (soundOn ? 1 : 0), (byte) currencyIndex, difficulty, (byte) (helpViewed ? 1 : 0), (byte) selectedTeam, (byte) saveFrequency};
		writeRecord(settingsStoreName, data);
		soundMuted = !soundOn;
		if (withTeam && GameScreen.state >= 43)
		{
			saveOrLoadCareer(true);
			saveOrLoadLineup(true);
			saveOrLoadSquads(true);
			saveOrLoadSeasonTables(true);
		}
	}

	/** Reads the settings back, as at the start; without a store the defaults stay. */
	public static void loadSettings()
	{
		byte[] data = readRecord(settingsStoreName);
		// A record shorter than six bytes is left unread, and the defaults stay.
		if (data != null && data.length >= 6)
		{
			soundOn = data[0] != 0;
			currencyIndex = data[1];
			difficulty = data[2];
			helpViewed = data[3] != 0;
			// A team counts as saved only with its career record: a career left before its
			// season started has none, and Continue stays closed.
			byte[] career = readRecord(saveStoreName);
			hasSavedTeam = data[4] != -1 && career != null && career.length > 0;
			selectedTeam = hasSavedTeam ? data[4] : -1;
			league = selectedTeam;
			savedTeam = selectedTeam;
			saveFrequency = data[5];
		}
		soundMuted = !soundOn;
	}

	/** Writes data as record 1 of a record store, creating the store when needed. */
	public static void writeRecord(String store, byte[] data)
	{
		RecordStore rs = null;
		try
		{
			// A new store's first record gets id 1, so the data always stays in record 1 and is
			// replaced in place.
			rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The store is closed even after a failed write.
		closeStore(rs);
	}

	/** Record 1 of a record store, or null when the store or the record is missing. */
	public static byte[] readRecord(String store)
	{
		RecordStore rs = null;
		byte[] data = null;
		try
		{
			// Opened without create, a missing store throws, which gives null here.
			rs = RecordStore.openRecordStore(store, false);
			if (rs.getNumRecords() > 0)
			{
				data = rs.getRecord(1);
			}
		}
		catch (Exception e)
		{
			data = null;
		}
		closeStore(rs);
		return data;
	}

	private static void closeStore(RecordStore rs)
	{
		try
		{
			if (rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}

	// ---- random and array helpers -----------------------------------------------------------

	public static Random random = new Random(GloftRFMG.seed);
	public static long seed;

	/** A random number from low to high, both included. */
	public static int randomRange(int low, int high)
	{
		if (high <= low)
		{
			return low;
		}
		// Shifting out the sign bit keeps the remainder from being negative, so randomRange(0, 99)
		// gives 0 to 99. With high at or below low, low is the only answer.
		return low + (random.nextInt() >>> 1) % (high - low + 1);
	}

	public static int power(int base, int exponent)
	{
		int result = 1;
		for (int i = 0; i < exponent; i++)
		{
			result *= base;
		}
		return result;
	}

	public static void fill(byte[] array, byte value)
	{
		for (int i = 0; i < array.length; i++)
		{
			array[i] = value;
		}
	}

	public static void fillShorts(short[] array, short value)
	{
		for (int i = 0; i < array.length; i++)
		{
			array[i] = value;
		}
	}

	public static short readShort(byte[] data, int offset)
	{
		// The short is big-endian and comes back signed. An empty slot stored as -1 reads back as
		// -1, and values read as money are masked with 0xFFFF.
		return (short) (((data[offset] & 255) << 8) | (data[offset + 1] & 255));
	}

	public static void putShort(byte[] data, int offset, short value)
	{
		data[offset] = (byte) (value >> 8);
		data[offset + 1] = (byte) value;
	}

	// ---- career ------------------------------------------------------------------------------

	public static int[] selectedSlots = {-1};
	public static int year = 2007;
	public static long accountId;
	public static int menuVariant;
	public static int selectedTeam = -1;
	public static int savedTeam = -1;
	public static boolean hasSavedTeam;
	public static int startBudget;
	public static int budget;
	public static int income;
	public static int expenses;
	public static int currentLeague;
	public static String[] divisionNames = new String[0];
	public static final String saveStoreName = "rfm_save";
	public static int playerStoreCount = 4;
	public static boolean dataLoaded;
	public static boolean gameCompleted;
	public static boolean careerOver;
	public static int previousTeam;
	public static int currentTeam;
	public static int playerTeam = -1;
	public static short playerId;
	public static int league = -1;
	public static int leagueType;
	public static int division;
	public static int shownDivision;
	public static int[] divisionSizes = new int[0];
	public static int levelIndex;
	public static int teamCount;
	public static int teamIndex;
	public static int startTeamIndex;
	public static short[] teams = new short[32];
	public static short[] teamIds = new short[32];
	public static short[] teamList = new short[64];
	public static String[] teamShortNames = new String[0];
	public static byte[] teamRegions = new byte[0];
	public static byte[] teamTactics = new byte[0];
	public static int[] kitColorTable;
	public static int[] kitColors = new int[2];
	public static int tactic;
	public static int valueGain;
	public static int valueLoss;

	// ---- season and calendar -----------------------------------------------------------------

	public static int month;
	public static int week;
	public static int round;
	public static int roundIndex;
	public static int currentMonth;
	public static int currentDay;
	public static int calendarCursor;
	public static int stage;
	public static int competition;
	public static int nextCompetition;
	public static int nextStage;
	public static int opponent;
	public static int opponentTeam;
	public static boolean playerIsHome;
	public static boolean matchPlayed;
	public static boolean quickSim;
	public static boolean tournamentMode;
	public static boolean showResults;
	public static boolean roundPlayed;
	public static byte[] schedule = new byte[384];
	public static short[] weekRecords = new short[96];
	public static long playTime;
	public static int matchDay;
	public static int savedSelection;
	public static int savedCursor;
	public static int selection;
	public static int altCursor;
	public static byte[] savedRounds = new byte[3];
	public static byte[] savedStages = new byte[3];
	public static byte[] competitionDone = new byte[3];
	public static byte[] competitionRounds = new byte[3];
	public static byte[] competitionStatus = new byte[3];
	public static byte[] stageProgress = new byte[3];
	public static byte[] modeStarted = new byte[5];
	public static byte[] modeResults = new byte[5];
	public static int leagueProgress;
	public static int savedMode;
	public static int savedRound;
	public static int matchPhase;
	public static int roundsPerHalf;
	public static boolean hasSavedProgress;
	public static boolean modeOneSaved;
	public static boolean modeTwoSaved;
	public static boolean modeThreeSaved;
	public static boolean exhibitionOver;
	public static boolean debugMode;
	public static boolean cheatsEnabled;
	public static int simSpeed = 1;
	public static int screenId;

	// ---- tables, cups and results ------------------------------------------------------------

	public static byte[][] standings = new byte[64][9];
	public static byte[] leagueTable = new byte[64];
	public static byte[] results = new byte[64];
	public static byte[] resultsBackup = new byte[64];
	public static int resultSlots;
	public static int resultRows;
	public static int resultsPage;
	public static int cursorIndex;
	public static int tableMode;
	public static int tablePage;
	public static int rowY;
	public static byte[][] fixtureTable;
	/** The matches of the round a competition view shows: home, away, their goals; -1 ends them. */
	public static byte[] fixtures = new byte[128];
	/** The league's season: each round's matches as league slots and goals (-1 before the match), -1 at the end. */
	public static byte[] leagueFixtures = new byte[1];
	/** The rounds of a round robin that buildSchedule makes: eight matches a round, home and away positions in four bits each. */
	public static byte[][] scheduleRows = new byte[32][8];
	public static byte[] pairings = new byte[32];
	public static byte[] pairs = new byte[32];
	public static short[] roundTeams = new short[32];
	public static byte[] markers = new byte[8];
	public static int entryCount;
	public static int leagueRank = -1;
	public static int nationLeagueRank;
	public static int championRank;
	public static boolean hasNationLeague;
	public static boolean hasChampionRank;
	public static int leaguePlace = -1;
	public static int cupNationRank;
	public static int cupChampionRank;
	public static boolean cupActive;
	public static boolean playoffActive;
	public static boolean knockoutActive;
	public static boolean knockedOut;
	public static boolean cupDrawPending;
	public static boolean tournamentDrawPending;
	public static boolean roundAdvanced;
	public static boolean stepDone;
	public static int cupLevel;
	public static int cupEntrants = 16;
	public static int cupIndex;
	public static byte[] cupWinners = new byte[16];
	public static byte[] cupScores = new byte[6];
	public static byte[] finalScore = new byte[2];
	/** The season's entrants: the cup's 16 clubs, then the continental cup's 32 (global ids). */
	public static byte[] qualifiedTeams = new byte[48];
	public static byte[] bracketSlots = new byte[64];
	/** The first slot of the clubs of each knockout level, 3 to 6, in bracketSlots; the winner goes to 0 and the runner-up to 1. */
	public static int[] bracketStarts = {16, 8, 4, 2};
	/** The cups' results, 2 the cup and 3 the continental cup: each round's ties as home and away goals, -1 before they are played. */
	public static byte[][] cupResults = new byte[2][13 * 32];
	/** The continental cup's group tables, by a club's place in its list: four clubs a group. */
	public static byte[][] groupStandings = new byte[32][9];
	/** The present country's clubs by global id, each division in its table's order: getGroup fills it. */
	public static byte[] groupMembers = new byte[GameCore.TEAMS_PER_COUNTRY];
	public static int[] medalFlags = new int[64];
	public static int bracketFlags;
	public static byte[] stateTable = new byte[64];
	public static byte[] stateBackup = new byte[64];
	public static int matchType;
	public static int matchSlot;
	public static int homeIndex;
	public static int awayIndex;
	public static int[] scoreValues = new int[64];
	public static short[] order = new short[32];
	public static int scheduleKey;
	public static byte[] saveBlocks = new byte[1014];
	public static byte[] eventBytes = new byte[16];
	public static byte[] statusBytes = new byte[16];
	public static boolean needsSave;

	// ---- the match ---------------------------------------------------------------------------

	public static int matchClock;
	public static int[] score = new int[2];
	public static int homeScore;
	public static int awayScore;
	public static boolean matchOver;
	public static boolean matchPaused;
	public static boolean quickMatch;
	public static boolean fullTimePause;
	public static int resultCode;
	public static int totalScore;
	public static short[] scoreTable = new short[15];
	public static int[] bonusTable = new int[13];
	public static int[] rankThresholds = {-1000, 100, 300, 600, 1000};
	public static byte rankLevel;
	public static short[] resultCounts = new short[9];
	public static short[] trophyCounts = new short[8];
	public static byte[] roundRanks = new byte[64];
	public static int[] matchdays = new int[5];
	public static boolean titleWon;
	public static int lastPoints;
	public static int weekPoints;
	public static int[] lineup = new int[5];
	public static int[] lineupBackup = new int[5];
	public static int previousTotal;
	public static int currentTotal;
	public static Vector eventQueue = new Vector();
	public static Vector effectQueue = new Vector();
	public static int fullTimeFrames;
	public static boolean eventActive;
	public static int selectedEvent;
	public static boolean pendingEvent;
	public static boolean pendingBonus;
	public static boolean pendingWarning;
	public static boolean pendingUnlock;
	public static boolean notified;
	public static int medalIndex;
	public static byte[] levels = new byte[3];
	public static byte[] levelProgress = new byte[3];
	public static byte[] targets = new byte[3];
	public static boolean inPairGroup;
	public static boolean inFirstGroup;
	public static boolean inSecondGroup;
	public static int level;
	public static int prevLevel;
	public static int powerRank;
	public static int prevPowerRank;
	public static int timeRank;
	public static int prevTimeRank;
	/** The board's league target from the club's rating, five bounds for a first division, five for a second: the first bound at or above the rating is the target, 5 above them all. */
	public static int[] levelThresholds = {0, 65, 69, 72, 75, 0, 50, 54, 57, 60};
	/** The same for the cup target, 1 (last 16) to 4 (final), 4 above them all. */
	public static int[] timeThresholds = {0, 56, 64, 71, 99};
	/** The same for the continental cup target, 1 (last 16) to 5 (champions). */
	public static int[] powerThresholds = {0, 65, 69, 72, 75};

	// ---- squads and transfers ----------------------------------------------------------------

	public static byte[][] formation = new byte[5][18];
	public static byte[][] formationBackup = new byte[2][18];
	public static byte[][] savedFormation = new byte[5][];
	public static byte[][] playerOrder = new byte[2][18];
	public static byte[][] teamOrder = new byte[2][18];
	/** The rows of the player panel: the same order as teamOrder. */
	public static byte[][] teamSlots = teamOrder;
	public static byte[][] savedTeamOrder = new byte[2][18];
	public static int[] teamSizes = {18, 18};
	public static String[][] teamPlayerNames = new String[2][18];
	public static String[][] names = teamPlayerNames;
	public static byte[] teamData = new byte[0];
	public static byte[] playerStats = new byte[0];
	public static byte[] playerInfo = new byte[0];
	public static int[][] fieldPositions = new int[11][2];
	public static int defenderCount = 4;
	public static int midfielderCount = 4;
	public static int forwardCount = 2;
	public static int teamOffset;
	public static int otherTeam;
	public static int selectedCell;
	public static int otherCell = -1;
	public static int markedRow = -1;
	public static int entryIndex;
	public static int scrollRow;
	public static int scrollTop;
	public static int cursor;
	public static int cursorPos;
	public static int storedCursor;
	public static int recordCount = 18;
	public static int selectedRecord;
	public static byte[] recordData = new byte[67 * 18];

	/**
	 * The formations of the formation picker, three variants of each of six shapes: a record
	 * is 67 bytes, bytes 1 to 3 the shape's digits, 4 the variant letter, and from 7 the eleven
	 * field positions (depth, side). Byte 441 is the chosen tactic.
	 */
	static
	{
		String shapes = "442433352451532343";
		for (int r = 0; r < 18; r++)
		{
			int at = r * 67;
			// Six shapes of three variants each: records 0 to 2 are the shape 442, 3 to 5 the
			// shape 433, and so on, with variants A, B and C in turn.
			int variant = r % 3;
			for (int k = 0; k < 3; k++)
			{
				recordData[at + 1 + k] = (byte) shapes.charAt(r / 3 * 3 + k);
			}
			recordData[at + 4] = (byte) ('A' + variant);
			// Player 0, the goalkeeper, keeps position (0, 0) in bytes 5 and 6; the outfield
			// players start at 1.
			int player = 1;
			for (int line = 0; line < 3; line++)
			{
				int count = recordData[at + 1 + line] - '0';
				// Lines of five are spread wider, 10 either side, and variant B keeps its other
				// lines narrow at 6.
				int spread = count == 5 ? 10 : variant == 1 ? 6 : 9;
				for (int i = 0; i < count; i++, player++)
				{
					// Depth goes by line, defence 0 to attack 2: variant A sets -8, 2 and 12, B
					// one step further back, C two steps forward.
					recordData[at + 5 + player * 2] = (byte) (line * 10 - 8 + (variant == 2 ? 2 : -variant));
					// The players of a line stand evenly from -spread to spread. Four defenders at
					// spread 9 stand at -9, -3, 3 and 9; a lone player stands at 0.
					recordData[at + 6 + player * 2] = (byte) (count == 1 ? 0 : -spread + 2 * spread * i / (count - 1));
				}
			}
		}
		// Byte 441 is 6 * 67 + 39, past the last position byte (26) of record 6, so the tactic
		// overwrites no position.
		recordData[441] = 2;
	}
	public static int dataSlot;
	public static int totalValue;
	public static int bonusValue;
	public static int deduction;
	public static int baseValue;
	public static int rankValue;
	public static int costValue;
	public static int chosenMode;
	public static int chosenTeam;
	public static int ownTeam;
	public static int gridIndex;
	public static short[] tradeList = new short[64];
	public static boolean remoteTrade;
	public static int[] modeLimits = {2, 4, 8};
	public static int tradeColumn;
	public static int tradeItemCount;
	public static int tradeStatus;
	public static int peerMode;
	public static int tradeAmount;
	public static int listSize;
	public static int[] stepSizes = {1, 12, 5, 12, 10, 12, 50, 12, 100, 12};
	public static int maxValue = 60000;

	// ---- menus and records -------------------------------------------------------------------

	public static boolean menuVisible;
	public static int menuScroll;
	public static int menuOffset;
	public static int menuCursor;
	public static int menuTimer;
	public static int selectionTimer;
	public static int frame;
	public static int listLength;
	public static boolean textMode;
	public static boolean textEntryActive;
	public static boolean textDirty;
	public static boolean inputFull;
	public static int firstNameBytes;
	public static int secondNameBytes;
	public static boolean screenDirty;
	public static String statusText = "";
	public static int ticketIncome;
	public static int sponsorIncome;
	public static int wageCosts;

	// ---- the game data of data.txt ----------------------------------------------------------

	public static final int COUNTRIES = 5;
	public static final int TEAMS_PER_COUNTRY = 32;
	public static final int SQUAD_SIZE = 18;
	public static String[] countryNames = new String[COUNTRIES];
	public static int[] countryBudgets = new int[COUNTRIES];
	/** Every club of every country, by global team id (country * 32 + tier * 16 + i). */
	public static String[] clubNames = new String[COUNTRIES * TEAMS_PER_COUNTRY];
	public static String[] clubShortNames = new String[COUNTRIES * TEAMS_PER_COUNTRY];
	public static byte[] clubRegions = new byte[COUNTRIES * TEAMS_PER_COUNTRY];
	public static byte[] clubTactics = new byte[COUNTRIES * TEAMS_PER_COUNTRY];
	public static short[] clubValues = new short[COUNTRIES * TEAMS_PER_COUNTRY];
	public static int[] clubKits = new int[COUNTRIES * TEAMS_PER_COUNTRY];
	/** Every player: name, and per player 10 info bytes (attack, defence, speed, stamina, star level in the high nibble, age) and 9 stat bytes (position bits at 4). */
	public static String[] playerNames = new String[COUNTRIES * TEAMS_PER_COUNTRY * SQUAD_SIZE];
	/** The league's table; `standings` is the table of the competition being played. */
	public static byte[][] leagueStandings = standings;
	/** The cup's own table of its matches, so that they stay out of the league's. */
	public static byte[][] cupStandings = new byte[64][9];
	/** A cup opponent (a club of the cup or the continental cup) takes this number in the country for the week of the tie. */
	public static final int VISITOR = TEAMS_PER_COUNTRY;
	/** The global id of that club. */
	public static int visitorClub;





	/**
	 * The league list of state 35 chose a division: its country becomes the present one, and the
	 * team grid lists the division's clubs by their number in the country.
	 */
	public static void selectTeam(int index, boolean fromMenu, boolean keep)
	{
		division = selectedTeam;
		league = division;
		leagueType = division;
		levelIndex = division;
		currentLeague = division >> 1;
		shownDivision = division & 1;
		// Division d is country d >> 1: an even d is its first division, whose clubs are numbers 0
		// to 15 in the country, and an odd d its second, with numbers 16 to 31. Division 5 is
		// country 2's second division, global ids 80 to 95.
		int first = (division & 1) * (TEAMS_PER_COUNTRY / 2);
		int clubs = flagBase(currentLeague);
		// These tables have one place more than the country's clubs: slot VISITOR is the cup
		// guest's.
		teamRegions = new byte[TEAMS_PER_COUNTRY + 1];
		teamTactics = new byte[TEAMS_PER_COUNTRY + 1];
		kitColorTable = new int[TEAMS_PER_COUNTRY + 1];
		for (int i = 0; i < TEAMS_PER_COUNTRY; i++)
		{
			teamRegions[i] = clubRegions[clubs + i];
			teamTactics[i] = clubTactics[clubs + i];
			kitColorTable[i] = clubKits[clubs + i];
		}
		teams = new short[divisionSizes[division]];
		for (int i = 0; i < teams.length; i++)
		{
			teams[i] = (short) (first + i);
		}
		cursor = 0;
		tactic = teamTactics[teams[0]];
	}

	/**
	 * The transfer screens chose a club of the present country (0 to 31): it becomes side 1 and
	 * otherTeam; the offer's money is the manager's, as updateClubValue counts it.
	 */
	public static void selectTeam(int side, int team)
	{
		otherTeam = flagBase(currentLeague) + (team & 31);
		refreshTeam();
		sortTeam(side, otherTeam);
		GameScreen.updateClubValue(playerId);
	}

	/** A new career: the calendar, the tables and the divisions start again. */
	public static void resetGame()
	{
		year = 2007;
		month = 0;
		week = 0;
		gameCompleted = false;
		careerOver = false;
		matchPlayed = false;
		income = 0;
		expenses = 0;
		totalScore = 0;
		rankLevel = 0;
		fill(schedule, (byte) 0);
		fill(results, (byte) -1);
		standings = leagueStandings;
		for (int i = 0; i < standings.length; i++)
		{
			fill(standings[i], (byte) 0);
		}
		fillShorts(resultCounts, (short) 0);
		fillShorts(trophyCounts, (short) 0);
		// Both divisions of the country hold their clubs in the order of the data.
		for (int i = 0; i < TEAMS_PER_COUNTRY; i++)
		{
			leagueTable[i] = (byte) i;
		}
		resetRosters();
		// The first season's entrants: the cup is the player's division's; the continental cup
		// takes the eight most valuable clubs of the country's first division and six of each other's.
		for (int i = 0; i < 16; i++)
		{
			// The cup's 16 are the player's division's clubs, in their data order.
			qualifiedTeams[i] = (byte) (flagBase(currentLeague) + (division & 1) * 16 + i);
		}
		int entrants = 16;
		for (int c = 0; c < COUNTRIES; c++)
		{
			boolean[] taken = new boolean[16];
			// The continental cup's 32 come after the cup's 16: eight clubs from the present
			// country's first division and six from each of the four others. That makes 48 entries
			// in all, the length of qualifiedTeams.
			for (int pick = 0; pick < (c == currentLeague ? 8 : 6); pick++)
			{
				int best = -1;
				for (int i = 0; i < 16; i++)
				{
					// The strict > keeps the lower number among clubs of equal value, and taken
					// keeps a club from being picked twice.
					if (!taken[i] && (best == -1 || clubValues[c * TEAMS_PER_COUNTRY + i] > clubValues[c * TEAMS_PER_COUNTRY + best]))
					{
						best = i;
					}
				}
				taken[best] = true;
				qualifiedTeams[entrants++] = (byte) (c * TEAMS_PER_COUNTRY + best);
			}
		}
	}

	/** The league of the player's division: its clubs by slot, as numbers in the country. */
	public static void initLeague(boolean fresh)
	{
		int first = (division & 1) * (TEAMS_PER_COUNTRY / 2);
		teamIds = new short[divisionSizes[division]];
		for (int i = 0; i < teamIds.length; i++)
		{
			teamIds[i] = leagueTable[first + i];
		}
		teamCount = teamIds.length;
		if (fresh)
		{
			for (int i = 0; i < standings.length; i++)
			{
				fill(standings[i], (byte) 0);
			}
		}
	}

	/** The league again after a saved career is loaded: its clubs come with the saved tables, and the league list shows its country. */
	public static void initLeague(int side, int leagueIndex)
	{
		selectTeam(0, false, true);
		teamCount = teamIds.length;
		GameScreen.leaguePage = currentLeague;
	}

	/**
	 * The board's targets for the season follow the club's rating (GameScreen.updateLevel,
	 * updateTimeRank, updatePowerRank); which cups the club is in, resetState finds.
	 */
	public static void initSeason(boolean fresh)
	{
		GameScreen.updateLevel();
		GameScreen.updateTimeRank();
		GameScreen.updatePowerRank();
		leagueRank = level;
		nationLeagueRank = timeRank;
		championRank = powerRank;
	}

	/** The player takes charge of a club: its slot in the league and its global id. */
	public static void assignPlayerTeam(int side, int team)
	{
		for (int i = 0; i < teamIds.length; i++)
		{
			if (teamIds[i] == team)
			{
				playerTeam = i;
			}
		}
		currentTeam = flagBase(currentLeague) + team;
		playerId = (short) currentTeam;
		savedTeam = selectedTeam;
		hasSavedTeam = true;
	}

	/**
	 * The season's competitions: resetState draws them into their saved blocks; the league's
	 * fixtures follow its round robin (scheduleRows over its order of slots), each round on its date,
	 * and the player's league matches and cup ties go into the schedule.
	 */
	public static void prepareFixtures()
	{
		// The cup guest is dropped first, so n counts only the league's own clubs.
		dropVisitor();
		playerId = (short) currentTeam;
		GameScreen.resetState();
		int n = teamIds.length;
		int rounds = (n - 1) * 2;
		// A round robin of n clubs has 2(n - 1) rounds of n / 2 matches, four bytes each, with a
		// -1 after them. Sixteen clubs give 30 rounds and 961 bytes.
		leagueFixtures = new byte[rounds * (n / 2) * 4 + 1];
		fill(schedule, (byte) 0);
		int at = 0;
		for (int r = 0; r < rounds; r++)
		{
			for (int m = 0; m < n / 2; m++)
			{
				// The round robin holds positions, and order turns a position into a league slot.
				int home = order[scheduleRows[r][m] >> 4 & 15];
				int away = order[scheduleRows[r][m] & 15];
				leagueFixtures[at] = (byte) home;
				leagueFixtures[at + 1] = (byte) away;
				leagueFixtures[at + 2] = -1;
				leagueFixtures[at + 3] = -1;
				at += 4;
				if (home == playerTeam || away == playerTeam)
				{
					// Each month has 32 bytes of schedule, four per week: competition, round,
					// opponent, and 1 when at home. Round 4 falls in month 2, week 3, at entry 2 *
					// 32 + 4 * 3 = 76. leagueMonth and leagueWeek must keep matching
					// dateCompetition.
					int entry = (leagueMonth(r) << 5) + 4 * leagueWeek(r);
					schedule[entry] = 1;
					schedule[entry + 1] = (byte) r;
					// For the league the opponent is a league slot; scheduleRound stores a global
					// club id there instead.
					schedule[entry + 2] = (byte) (home == playerTeam ? away : home);
					schedule[entry + 3] = (byte) (home == playerTeam ? 1 : 0);
				}
			}
		}
		leagueFixtures[at] = -1;
		matchdays[0] = -1;
		selectedSlots[0] = -1;
		for (int i = 0; i < groupStandings.length; i++)
		{
			fill(groupStandings[i], (byte) 0);
		}
		fill(cupResults[0], (byte) -1);
		fill(cupResults[1], (byte) -1);
		modeTwoSaved = true;
		modeThreeSaved = true;
		scheduleRound(3, true, teamIds);
		scheduleRound(0, false, teamIds);
		cupDrawPending = inFirstGroup;
		tournamentDrawPending = inSecondGroup;
		updateRankings();
	}

	/** Every squad of the league is set in its order of the roster. */
	public static void prepareSquads()
	{
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			teamOrder[0][s] = (byte) s;
		}
		teamSizes[0] = SQUAD_SIZE;
	}

	/** The table starts empty: played, points, wins, draws, losses, goals for and against. */
	public static void prepareStandings()
	{
		for (int i = 0; i < standings.length; i++)
		{
			fill(standings[i], (byte) 0);
		}
	}

	/** The season's money: ticket income a home match and sponsors a week follow the club's value, the weekly wages its squad. */
	public static void prepareFinances()
	{
		int value = getTeamValue(teamIds[playerTeam]);
		// A value of 3000 gives 20 a home match and 2 a week. Eighteen players rated 60 give wages
		// of 1080 / 400 = 2.
		ticketIncome = 5 + value / 200;
		sponsorIncome = 1 + value / 2000;
		int wages = 0;
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			wages += playerRating(findPlayer(currentTeam, (byte) s));
		}
		wageCosts = wages / 400;
	}

	/** The other clubs' transfers of the summer: two clubs of each other division trade a player of the same position. */
	public static void prepareTransfers()
	{
		int clubs = COUNTRIES * TEAMS_PER_COUNTRY;
		for (int d = 0; d < COUNTRIES * 2; d++)
		{
			// Global ids d * 16 to d * 16 + 15 are the sixteen clubs of division d, over the ten
			// divisions.
			int a = d * 16 + randomRange(0, 15);
			int b = d * 16 + randomRange(0, 15);
			int slot = randomRange(0, SQUAD_SIZE - 1);
			// Drawing the same club twice, or the player's club, gives no transfer that turn.
			if (a == b || a == currentTeam || b == currentTeam || a >= clubs || b >= clubs)
			{
				continue;
			}
			// The same slot of both squads is swapped.
			short player = readShort(teamData, a * 38 + slot * 2);
			putShort(teamData, a * 38 + slot * 2, readShort(teamData, b * 38 + slot * 2));
			putShort(teamData, b * 38 + slot * 2, player);
		}
	}

	/** Contracts end with age: a player of 35 or more leaves, and a youth of 18 of his position takes his place. */
	public static void prepareContracts()
	{
		for (int p = 0; p < playerNames.length; p++)
		{
			if (playerInfo[p * 10 + 5] >= 35)
			{
				playerInfo[p * 10 + 5] = 18;
				for (int k = 0; k < 4; k++)
				{
					playerInfo[p * 10 + k] = (byte) randomRange(40, 60);
				}
				playerInfo[p * 10 + 4] = 0;
			}
		}
	}

	/** A year on: every player is a year older, and the young ones (under 24) improve a little. */
	public static void prepareYouth()
	{
		for (int p = 0; p < playerNames.length; p++)
		{
			int age = playerInfo[p * 10 + 5]++;
			for (int k = 0; age < 24 && k < 4; k++)
			{
				playerInfo[p * 10 + k] = (byte) Math.min(99, playerInfo[p * 10 + k] + randomRange(0, 3));
			}
		}
	}

	/** The career record: with write the present career, without an empty one. */
	public static void saveProgress(boolean write)
	{
		if (!write)
		{
			// An empty record marks no career: loadSettings then keeps Continue closed, and
			// loadProgress returns false.
			writeRecord(saveStoreName, new byte[0]);
			return;
		}
		try
		{
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
			int[] values = {selectedTeam, division, currentLeague, playerTeam, currentTeam, year, month, week, budget, startBudget, income, expenses,
					ticketIncome, sponsorIncome, wageCosts, leagueRank, nationLeagueRank, championRank, hasNationLeague ? 1 : 0, hasChampionRank ? 1 : 0,
					matchPlayed ? 1 : 0, competition, opponentTeam, totalScore, rankLevel};
			// The count comes first and the values keep their order. loadProgress reads them by
			// position, so new values go at the end.
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++)
			{
				out.writeInt(values[i]);
			}
			writeRecord(saveStoreName, bytes.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The squads are written: the player stores hold the players' ratings, split over
	 * playerStoreCount stores, and rfm_db_team the squads. At the first start the ratings are still
	 * those of the data, so write makes no difference.
	 */
	public static void saveRoster(boolean write)
	{
		// The player data is split into playerStoreCount equal parts, rounded up: 28 800 bytes
		// over four stores give 7 200 each. loadRoster must use the same split.
		int per = (playerInfo.length + playerStoreCount - 1) / playerStoreCount;
		for (int i = 0; i < playerStoreCount; i++)
		{
			int from = i * per;
			byte[] part = new byte[Math.max(0, Math.min(per, playerInfo.length - from))];
			System.arraycopy(playerInfo, from, part, 0, part.length);
			writeRecord("rfm_db_player" + i, part);
		}
		writeRecord("rfm_db_team", teamData);
	}

	/** The board's targets for the new season, and every club's value a year on. */
	public static void updateRanking()
	{
		initSeason(false);
		for (int club = 0; club < COUNTRIES * TEAMS_PER_COUNTRY; club++)
		{
			GameScreen.updateClubValue((short) club);
		}
	}

	/** The new season starts in its first month and week. */
	public static void startSeason()
	{
		month = 0;
		week = 0;
	}

	/** The season's ranks at its end: the league place reached and the stage reached in the cups; setupCups takes next season's entrants. */
	public static void resetSeason()
	{
		leagueRank = tablePlace(playerTeam);
		nationLeagueRank = cupNationRank;
		championRank = cupChampionRank;
		cupIndex = division & 1;
		GameScreen.setupCups();
		competitionStatus[1] = -2;
		sortTable();
		// After 48 seasons from 2007 the game counts as completed.
		if (year - 2007 >= 48)
		{
			gameCompleted = true;
		}
	}

	/** The quick simulation plays the player's matches too: the clubs of league slots first to last, the player's among them, field their best eleven. */
	public static void resetTeams(int first, int last)
	{
		for (int slot = first; slot <= last && slot < teamIds.length; slot++)
		{
			pickBestEleven(1, teamIds[slot]);
		}
	}

	/** The player's division in the country's table follows the league's order. */
	public static void sortTable()
	{
		if (standings != leagueStandings)
		{
			return;
		}
		byte[] order = GameScreen.rankOrder(teamIds.length, 0);
		int first = (division & 1) * (TEAMS_PER_COUNTRY / 2);
		for (int i = 0; i < order.length; i++)
		{
			leagueTable[first + i] = (byte) teamIds[order[i]];
		}
	}

	/** The rest of the round of the player's tie, in the cup (cup) or the continental cup: his tie takes the goals of his match just played. */
	public static void playRound(boolean cup, boolean all)
	{
		playCupRound(cup ? 2 : 3, roundIndex, true);
	}

	/**
	 * After a round of a cup: once all the ties of its stage are played, the stage's winners take
	 * the next level's slots in its bracket (the winner of the final slot 0, the runner-up slot 1)
	 * and the cup's level moves on; after the continental cup's group stage, each group's winner
	 * meets the runner-up of the next group. Over two legs the goals add up, and a draw goes to
	 * the stronger club.
	 */
	public static void advanceCup(boolean played, int cup)
	{
		// Each competition has a 338-byte block in saveBlocks: the league at 0, the cup at 338,
		// the continental cup at 676. Byte 0 is the level, byte 2 the entrant count, byte 3 the
		// round after the one last played, the 32 bracket slots start at 260 and the entrants at
		// 292.
		int at = (cup - 1) * 338;
		// The cup starts at level 3, the last 16, and the continental cup at level 2, its groups,
		// even before its block sets a level.
		int level = Math.max(saveBlocks[at], cup == 2 ? 3 : 2);
		// The last round of the level being finished. The cup's level L ends with round 2L - 2
		// (level 3 with round 4). The continental cup's groups end with round 5 and its level L
		// with round 2L + 1, and its final, level 6, is the single round 12.
		int last = cup == 2 ? 2 * level - 2 : level == 2 ? 5 : Math.min(12, 2 * level + 1);
		// Past level 6 the cup is over and nothing moves. Otherwise the stage moves on only when
		// every tie of its last round has its home goals, so a call after a partly played round
		// returns here.
		for (int t = 0; t < (level > 6 ? 1 : roundTies(cup, last)); t++)
		{
			if (level > 6 || cupResults[cup - 2][last * 32 + 2 * t] == -1)
			{
				return;
			}
		}
		if (level == 2)
		{
			// rankOrder reads the tables through standings, so the group tables are put there for
			// the ranking and the table in play is put back after.
			byte[][] table = standings;
			standings = groupStandings;
			for (int g = 0; g < 8; g++)
			{
				byte[] order = GameScreen.rankOrder(4, g);
				// A group's winner takes the first entry of pair g and its runner-up the second
				// entry of the neighbour pair g ^ 1. Group 0's winner thus meets group 1's
				// runner-up, and group 1's winner meets group 0's runner-up. The values are places
				// in the cup's list: 4 * group plus the place within the group.
				saveBlocks[at + 260 + 16 + 2 * g] = (byte) (4 * g + order[0]);
				saveBlocks[at + 260 + 16 + 2 * (g ^ 1) + 1] = (byte) (4 * g + order[1]);
			}
			standings = table;
		}
		// Level L has 1 << (6 - L) ties: eight at the last 16 (level 3), down to one at the final.
		// The group stage (level 2) has no bracket pairs to settle.
		for (int t = 0; level > 2 && t < 1 << (6 - level); t++)
		{
			int first = saveBlocks[at + 260 + bracketStarts[level - 3] + 2 * t];
			int second = saveBlocks[at + 260 + bracketStarts[level - 3] + 2 * t + 1];
			int goals = 0;
			// The two legs of a tie add up, except in the continental final, which is a single
			// match.
			for (int round = last - (level == 6 && cup == 3 ? 0 : 1); round <= last; round++)
			{
				int home = cupTie(cup, round, t, 0);
				// goals is the aggregate from the first entry's side: a leg where first is at home
				// adds its goals minus the opponent's, and an away leg subtracts them. First
				// winning 2-1 at home and drawing 1-1 away gives +1, and first goes through.
				goals += (home == first ? 1 : -1) * (cupResults[cup - 2][round * 32 + 2 * t] - cupResults[cup - 2][round * 32 + 2 * t + 1]);
			}
			// A level aggregate goes to the stronger club, and an equal strength to the first
			// entry.
			boolean firstWins = goals > 0 || goals == 0 && clubStrength(cupClub(cup, first)) >= clubStrength(cupClub(cup, second));
			// The winner of tie t takes slot t of the next level's pairs. At level 4, tie 1 reads
			// slots 10 and 11 and its winner goes to slot 5. The final's winner goes to slot 0.
			saveBlocks[at + 260 + (level == 6 ? 0 : bracketStarts[level - 2] + t)] = (byte) (firstWins ? first : second);
			if (level == 6)
			{
				saveBlocks[at + 261] = (byte) (firstWins ? second : first);
			}
		}
		// The level moves up only here, after all ties are settled, and a level past 6 marks the
		// cup as finished. The loaded cup and the draw flags then follow the new level.
		saveBlocks[at] = (byte) (level + 1);
		roundAdvanced = true;
		stageProgress[cup - 1] = (byte) level;
		loadCompetition(played, cup);
		cupDrawPending = cup == 2 ? !knockedOut : cupDrawPending;
		tournamentDrawPending = cup == 3 ? !knockedOut : tournamentDrawPending;
	}

	/** The other matches of the league round being played, with their points. */
	public static void updateLeague(boolean played, boolean all)
	{
		int perRound = teamIds.length / 2;
		int first = roundIndex * perRound * 4;
		for (int m = 0; m < perRound && first + m * 4 + 3 < leagueFixtures.length; m++)
		{
			int at = first + m * 4;
			int home = leagueFixtures[at];
			int away = leagueFixtures[at + 1];
			// Played matches, and the player's own unless all is set, are skipped, so only the
			// rest of the round is simulated.
			if (leagueFixtures[at + 2] != -1 || (!all && (home == playerTeam || away == playerTeam)))
			{
				continue;
			}
			simulateMatch(home, away, true, false, false, false, 0, false);
			addResult(home, away, score[0], score[1], true);
		}
		matchdays[0] = roundIndex;
		sortTable();
		// The hub's place counts from 0.
		selectedSlots[0] = tablePlace(playerTeam) - 1;
	}

	public static byte simulateMatch(int home, int away, boolean record, boolean table, boolean events, boolean player, int cup, boolean extra)
	{
		int homeStrength = teamStrength(home);
		int awayStrength = teamStrength(away);
		int homeGoals = goals(homeStrength, awayStrength, 2);
		int awayGoals = goals(awayStrength, homeStrength, 0);
		score[0] = homeGoals;
		score[1] = awayGoals;
		if (table)
		{
			addResult(home, away, homeGoals, awayGoals, false);
		}
		if (record)
		{
			recordScore(home, away, homeGoals, awayGoals);
		}
		int outcome = homeGoals > awayGoals ? 3 : homeGoals == awayGoals ? 2 : 1;
		// The result byte holds the total goals, at most 15, in the high four bits and the outcome
		// in the low ones: 3 a home win, 2 a draw, 1 an away win. A 2-1 home win gives 0x33.
		return (byte) ((Math.min(15, homeGoals + awayGoals) << 4) | outcome);
	}

	/** Four rows of the player's fixtures from scrollOffset. */
	public static void drawFixtureTable(boolean full, boolean scroll)
	{
		graphics.setClip(0, 0, 128, 128);
		graphics.drawImage(backgroundImage, 0, 15, 0);
		drawText(graphics, getText(263), 64, 18, 0, 2, 1);
		for (int row = 0; row < 4 && GameScreen.scrollOffset + row < fixtureTable.length; row++)
		{
			byte[] f = fixtureTable[GameScreen.scrollOffset + row];
			int y = 32 + row * 14;
			drawText(graphics, (GameScreen.scrollOffset + row + 1) + ".", 14, y, 0, 4, 0);
			drawText(graphics, getTeamName(teamIds[f[0]]) + (f[1] == 1 ? "" : " *"), 17, y, 0, 1, 0);
			drawText(graphics, f[2] == -1 ? "-" : f[1] == 1 ? f[2] + ":" + f[3] : f[3] + ":" + f[2], 124, y, 0, 4, 1);
		}
	}

	/** How the next bracket is drawn: 16 shows its first level, the last 16. */
	public static void setBracketFlags(int flags)
	{
		bracketFlags = flags;
	}

	/** The trophy of the competition played is the player's club's medal of the season. */
	public static void awardTrophy()
	{
		setMedalFlag(playerTeam, competition, competition + 6, true);
	}

	/** The match's record: the outcome counted for the manager, then the club's progress kept. */
	public static void recordResult(int outcome)
	{
		// The week's match is played: a reload of this week does not offer it again.
		schedule[(month << 5) + 4 * week] = -2;
		GameScreen.recordMove(outcome);
		GameScreen.commitMove();
	}

	/**
	 * After each of the player's matches: the season so far, the league place (targets[0]) and the
	 * stage reached in each cup (targets[1] and targets[2]: 1 the cup won, else the stage's text + 2,
	 * -2 outside it), which the Season page shows as cupNationRank and cupChampionRank (0 the first
	 * round or the groups, 1 the last 16 to 4 the final, 5 won).
	 */
	public static void updateRankings()
	{
		targets[0] = (byte) (tablePlace(playerTeam) - 1);
		for (int cup = 2; cup <= 3; cup++)
		{
			int at = (cup - 1) * 338;
			int own = -1;
			int reached = 0;
			for (int i = 0; i < 32; i++)
			{
				own = cupClub(cup, i) == currentTeam ? i : own;
			}
			// The bracket is searched level by level up to the cup's present one. The last level
			// where the club still stands is the stage reached: 1 for the last 16, up to 4 for the
			// final.
			for (int level = 3; own >= 0 && level <= Math.min(6, Math.max(saveBlocks[at], cup == 2 ? 3 : 2)); level++)
			{
				for (int i = 0; i < 16 >> (level - 3); i++)
				{
					reached = saveBlocks[at + 260 + bracketStarts[level - 3] + i] == own ? level - 2 : reached;
				}
			}
			// A finished cup (level past 6) with the club in slot 0 counts as won, 5.
			reached = saveBlocks[at] > 6 && saveBlocks[at + 260] == own ? 5 : reached;
			// A club that is not an entrant gives -2, a cup won gives 1, and another stage gives
			// its number + 2, so reaching the final gives 6.
			targets[cup - 1] = (byte) (own < 0 ? -2 : reached == 5 ? 1 : reached + 2);
			if (cup == 2)
			{
				cupNationRank = reached;
			}
			else
			{
				cupChampionRank = reached;
			}
		}
	}

	/** After each of the player's matches, whatever the outcome: a home match brings the season's ticket income into the funds. */
	public static void applyResult(int outcome)
	{
		if (playerIsHome)
		{
			// A home match's ticket income counts toward the season's income as well as the
			// budget.
			budget += ticketIncome;
			income += ticketIncome;
		}
	}

	public static void startMatch()
	{
		matchClock = 0;
		fullTimePause = false;
		homeScore = 0;
		awayScore = 0;
		eventQueue.removeAllElements();
		for (int side = 0; side < 2; side++)
		{
			for (int g = 0; g < score[side]; g++)
			{
				// The goals of score, from simulateMatch, get random minutes from 1 to 90 and a
				// side, 0 being home. score must hold the result before this runs.
				eventQueue.addElement(new int[] {randomRange(1, 90), side});
			}
		}
		fullTimeFrames = 0;
	}

	/** The view of a competition in the competitions menu: 1 the league, 2 the cup, 3 the continental cup. */
	public static void prepareMode(boolean load, int mode)
	{
		GameScreen.tradeMode = mode;
		GameScreen.listScroll = 0;
		if (!load && mode >= 2)
		{
			// The table view shows a cup's bracket from its stage on (stage 6), the continental
			// cup's groups before (stage 0).
			loadCompetition(true, mode);
			stage = cupLevel < 3 ? 0 : 6;
			GameScreen.step = 0;
		}
	}

	/** A cup that is not set up shows no bracket. */
	public static void clearBracket()
	{
		fill(bracketSlots, (byte) -1);
		cupLevel = 0;
	}

	/** An event of the competitions waits to be shown. */
	public static void raiseEvent(int event)
	{
		selectedEvent = event;
		pendingEvent = true;
	}

	/**
	 * The season hub's menu is shown again, whole when fresh; its cursor is the entry last chosen
	 * there, or with keep the one it shows. The week's match is the one in play again: the
	 * competition views looked through other competitions, stages and rounds.
	 */
	public static void loadMenu(int page, boolean fresh, boolean keep)
	{
		repaintNeeded |= fresh;
		menuCursor = keep ? GameScreen.menuSelection : GameScreen.lastSelection;
		competition = nextCompetition;
		stage = nextStage;
		round = roundIndex;
	}

	/** The frame timer starts again: timerTicks counts on from ticks, startTime is the time given. */
	public static void startTimer(int ticks, long time)
	{
		timerTicks = ticks;
		startTime = time;
	}

	/** Saves, or without save reads back, the settings. */
	public static void saveOrLoadSettings(boolean save)
	{
		if (save)
		{
			// The other save steps write the career; this one the settings alone.
			saveSettings(false);
		}
		else
		{
			loadSettings();
		}
	}

	/** Saves, or without save reads back, the career record. */
	public static void saveOrLoadCareer(boolean save)
	{
		if (save)
		{
			saveProgress(true);
		}
		else
		{
			hasSavedTeam = loadProgress();
			// As after a start, the week screen sets up the loaded month before a week passes.
			GameScreen.monthReady = false;
		}
	}

	/** Saves, or without save reads back, the player's squad order, formation and tactic. */
	public static void saveOrLoadLineup(boolean save)
	{
		if (save)
		{
			byte[] data = new byte[SQUAD_SIZE * 2 + 2];
			// The layout is 18 bytes of order, 18 of formation, then the formation record and the
			// tactic. A record of another length is not read.
			System.arraycopy(teamOrder[0], 0, data, 0, SQUAD_SIZE);
			System.arraycopy(formation[0], 0, data, SQUAD_SIZE, SQUAD_SIZE);
			data[SQUAD_SIZE * 2] = (byte) selectedRecord;
			data[SQUAD_SIZE * 2 + 1] = recordData[441];
			writeRecord("rfm_db_userteam", data);
		}
		else
		{
			byte[] data = readRecord("rfm_db_userteam");
			if (data != null && data.length == SQUAD_SIZE * 2 + 2)
			{
				System.arraycopy(data, 0, teamOrder[0], 0, SQUAD_SIZE);
				System.arraycopy(data, SQUAD_SIZE, formation[0], 0, SQUAD_SIZE);
				selectedRecord = data[SQUAD_SIZE * 2];
				recordData[441] = data[SQUAD_SIZE * 2 + 1];
			}
		}
	}

	/** Saves, or without save reads back, the squads. */
	public static void saveOrLoadSquads(boolean save)
	{
		if (save)
		{
			saveRoster(true);
		}
		else
		{
			loadRoster();
		}
	}

	/** Saves, or without save reads back, the season's tables: standings, schedule, results, fixtures, the divisions and the cups. */
	public static void saveOrLoadSeasonTables(boolean save)
	{
		try
		{
			if (save)
			{
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
				for (int i = 0; i < leagueStandings.length; i++)
				{
					out.write(leagueStandings[i]);
				}
				out.write(schedule);
				out.write(results);
				out.write(leagueTable);
				// The lengths of leagueFixtures and teamIds are written ahead of them, since they
				// vary; the other arrays have fixed sizes. The read follows the same order field
				// by field, so both sides change together.
				out.writeShort(leagueFixtures.length);
				out.write(leagueFixtures);
				// Only teamCount clubs are written, so a cup guest in teamIds is never saved.
				out.writeShort(teamCount);
				for (int i = 0; i < teamCount; i++)
				{
					out.writeShort(teamIds[i]);
				}
				out.writeShort(matchdays[0]);
				out.write(saveBlocks);
				out.write(cupResults[0]);
				out.write(cupResults[1]);
				for (int i = 0; i < groupStandings.length; i++)
				{
					out.write(groupStandings[i]);
				}
				out.write(qualifiedTeams);
				out.write(cupWinners);
				out.write(competitionDone);
				out.writeBoolean(cupDrawPending);
				out.writeBoolean(tournamentDrawPending);
				writeRecord("ct", bytes.toByteArray());
				return;
			}
			byte[] data = readRecord("ct");
			if (data == null || data.length == 0)
			{
				return;
			}
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
			for (int i = 0; i < leagueStandings.length; i++)
			{
				in.readFully(leagueStandings[i]);
			}
			standings = leagueStandings;
			in.readFully(schedule);
			in.readFully(results);
			in.readFully(leagueTable);
			leagueFixtures = new byte[in.readShort()];
			in.readFully(leagueFixtures);
			teamIds = new short[in.readShort()];
			for (int i = 0; i < teamIds.length; i++)
			{
				teamIds[i] = in.readShort();
			}
			matchdays[0] = in.readShort();
			in.readFully(saveBlocks);
			in.readFully(cupResults[0]);
			in.readFully(cupResults[1]);
			for (int i = 0; i < groupStandings.length; i++)
			{
				in.readFully(groupStandings[i]);
			}
			in.readFully(qualifiedTeams);
			in.readFully(cupWinners);
			in.readFully(competitionDone);
			cupDrawPending = in.readBoolean();
			tournamentDrawPending = in.readBoolean();
			teamCount = teamIds.length;
			roundsPerHalf = teamCount - 1;
			modeTwoSaved = true;
			modeThreeSaved = true;
			// The hub's league place, as a played league round sets it; none before the first.
			selectedSlots[0] = matchdays[0] == -1 ? -1 : tablePlace(playerTeam) - 1;
			updateRankings();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** The line-up is stored in the club's squad: its players in the order of teamOrder[0], which starts again from the first. */
	public static void commitTeam()
	{
		// The squad is read whole before any slot is written, since the writes go to the same 38
		// bytes that findPlayer reads.
		short[] squad = new short[SQUAD_SIZE];
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			squad[s] = (short) findPlayer(currentTeam, teamOrder[0][s]);
		}
		teamOffset = currentTeam * 38;
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			addPlayer(squad[s]);
		}
		sortTeam(0, currentTeam);
		refreshTeam();
	}

	/** Writes a player into the next slot of the squad being written at teamOffset. */
	public static void addPlayer(short player)
	{
		putShort(teamData, teamOffset, player);
		teamOffset += 2;
	}

	/** The player's squad as the team screens show it: names, the club as playerId, no row chosen. */
	public static void refreshTeam()
	{
		playerId = (short) currentTeam;
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			teamPlayerNames[0][s] = nameOf(findPlayer(currentTeam, (byte) s));
		}
		teamSizes[0] = SQUAD_SIZE;
		selectedCell = 0;
		scrollRow = 0;
		otherCell = -1;
		markedRow = -1;
	}

	public static String nameOf(int player)
	{
		// A number out of range, such as -1 for an empty slot, gives an empty name.
		return player >= 0 && player < playerNames.length ? playerNames[player] : "";
	}

	/** Before a match: the chosen formation and the squad, whose first eleven of teamOrder[0] play. */
	public static void initMatch()
	{
		loadRecord(selectedRecord);
		refreshTeam();
	}

	/** The team is ready: back to the season hub, on Continue, which plays the week. */
	public static void returnToHub()
	{
		GameScreen.lastSelection = 1;
		GameScreen.setMode(134);
	}

	/** The global player id at a slot of a club of the present country (0 to 31), or -1. */
	public static int playerId(int team, int slot)
	{
		return slot < 0 || slot >= SQUAD_SIZE ? -1 : findPlayer(flagBase(currentLeague) + (team & 31), (byte) slot);
	}

	public static void updateMatchClock()
	{
		if (matchOver)
		{
			return;
		}
		if (matchClock < 90)
		{
			// The clock moves one minute a frame up to 90, about 7 seconds of play at 80 ms
			// frames, then pauses 12 frames at full time before the match ends.
			matchClock++;
		}
		else if (++fullTimeFrames > 12)
		{
			matchOver = true;
			fullTimePause = false;
			GameScreen.runMatch();
			return;
		}
		else
		{
			fullTimePause = true;
		}
		// The score is counted again each frame from the goals whose minute has come, so it never
		// runs ahead of the clock.
		homeScore = 0;
		awayScore = 0;
		String last = "";
		for (int i = 0; i < eventQueue.size(); i++)
		{
			int[] goal = (int[]) eventQueue.elementAt(i);
			if (goal[0] <= matchClock)
			{
				if (goal[1] == 0)
				{
					homeScore++;
				}
				else
				{
					awayScore++;
				}
				// A goal from the last ten minutes is named under the score.
				if (matchClock - goal[0] < 10)
				{
					last = getTeamName(teamIds[goal[1] == 0 ? (playerIsHome ? playerTeam : opponentTeam) : (playerIsHome ? opponentTeam : playerTeam)]) + " " + goal[0] + "'";
				}
			}
		}
		int home = playerIsHome ? playerTeam : opponentTeam;
		int away = playerIsHome ? opponentTeam : playerTeam;
		graphics.setClip(0, 0, 128, 128);
		drawFlag(graphics, clubOf(teamIds[home]), 8, 30);
		drawFlag(graphics, clubOf(teamIds[away]), 108, 30);
		drawText(graphics, teamShortNames[clubOf(teamIds[home])], 22, 30, 0, 1, 0);
		drawText(graphics, teamShortNames[clubOf(teamIds[away])], 106, 30, 0, 4, 0);
		drawText(graphics, homeScore + " : " + awayScore, 64, 44, 0, 2, 1);
		drawText(graphics, matchClock + "'", 64, 60, 0, 2, 0);
		if (last.length() > 0)
		{
			drawText(graphics, last, 64, 76, 0, 2, 2);
		}
	}

	/** The name of a club of the present country, by its number in the country (0 to 31). */
	public static String getTeamName(short team)
	{
		return clubNames[clubOf(team)];
	}

	/** A club's value, by its number in the present country. */
	public static int getTeamValue(int team)
	{
		return readShort(teamData, clubOf(team) * 38 + 36) & 0xFFFF;
	}

	/**
	 * A date of the calendar. With play, only a look: competition and round take the date's. Else
	 * the date is played: a round of a cup that the player has no tie in is played without him, and
	 * the player's match of the date, if any, is made ready (nextCompetition, nextStage, the
	 * opponent and the side); a cup's opponent joins the league's slots as the guest.
	 */
	public static void playMatch(int day, boolean play, int monthIndex, int mode, int slot)
	{
		// date holds the competition in its low four bits and the round above them: month 2, day 7
		// gives 3 << 4 | 2, the cup's round 3.
		int date = dateCompetition(monthIndex, day);
		if (play)
		{
			competition = date & 15;
			round = date >> 4;
			return;
		}
		int entry = (monthIndex << 5) + 4 * day;
		// Only 1 to 3 count as a match; -2 (a week already played) and 0 give none.
		int cup = schedule[entry] > 0 ? schedule[entry] : 0;
		fill(results, (byte) -1);
		// Any guest of an earlier week goes before the week's competition is set up.
		dropVisitor();
		standings = cup >= 2 ? cupStandings : leagueStandings;
		// A cup round on this date without the player's tie is played here; his own tie waits for
		// his match.
		if ((date & 15) >= 2 && cup != (date & 15))
		{
			playCupRound(date & 15, date >> 4, false);
		}
		if ((date & 15) != 0)
		{
			updateCompetition(date & 15, true, date >> 4);
		}
		nextCompetition = cup;
		nextStage = schedule[entry + 1];
		// A league or cup match takes its round from the schedule; a week without a match keeps
		// the round index.
		roundIndex = cup != 0 ? nextStage : roundIndex;
		round = roundIndex;
		opponentTeam = schedule[entry + 2];
		// The cup opponent becomes the guest at slot teamCount, which clubOf maps to visitorClub.
		if (cup >= 2)
		{
			addVisitor(schedule[entry + 2] & 0xFF);
			opponentTeam = teamCount;
		}
		playerIsHome = schedule[entry + 3] == 1;
		tournamentMode = cup != 0;
	}

	/** The schedule entry of the date of a cup's round, as dateCompetition sets them out. */
	public static int cupEntry(int cup, int round)
	{
		// This is the inverse of dateCompetition, and the two must change together. The cup's
		// round r falls on day 7 of month r - 1. The continental cup's group rounds fall on day 2
		// (even) or 6 (odd) of month 1 + r / 2, and its later rounds on day 6 of month r - 2.
		// Continental round 8 gives month 6, day 6, entry 6 * 32 + 24 = 216.
		int monthIndex = cup == 2 ? round - 1 : round <= 5 ? 1 + round / 2 : round - 2;
		int day = cup == 2 ? 7 : round <= 5 && (round & 1) == 0 ? 2 : 6;
		return (monthIndex << 5) + 4 * day;
	}

	/**
	 * Plays the ties of a round of a cup not played yet: the player's with the goals of his match
	 * just played (score) when withPlayer, the others from the clubs' strength. A group tie counts
	 * in its group's table. Then the cup moves on once its stage is over.
	 */
	public static void playCupRound(int cup, int round, boolean withPlayer)
	{
		roundAdvanced = false;
		byte[] played = cupResults[cup - 2];
		for (int t = 0; t < roundTies(cup, round); t++)
		{
			int home = cupTie(cup, round, t, 0);
			int away = cupTie(cup, round, t, 1);
			int at = round * 32 + 2 * t;
			if (home < 0 || away < 0 || played[at] != -1)
			{
				continue;
			}
			boolean player = cupClub(cup, home) == currentTeam || cupClub(cup, away) == currentTeam;
			if (player && !withPlayer)
			{
				continue;
			}
			int homeStrength = clubStrength(cupClub(cup, home));
			int awayStrength = clubStrength(cupClub(cup, away));
			// The player's tie takes the goals of his match from score. The other ties are drawn
			// from strength, home with a bonus of 2.
			played[at] = (byte) (player ? score[0] : goals(homeStrength, awayStrength, 2));
			played[at + 1] = (byte) (player ? score[1] : goals(awayStrength, homeStrength, 0));
			if (cup == 3 && round <= 5)
			{
				byte[][] table = standings;
				standings = groupStandings;
				addResult(home, away, played[at], played[at + 1], true);
				standings = table;
				// The week's results show the group of the player's tie.
				tablePage = player ? home >> 2 : tablePage;
			}
		}
		advanceCup(true, cup);
	}

	/**
	 * A side (0 home, 1 away) of a tie of a cup's round, as a place in the cup's list, or -1 when
	 * not yet drawn: in the group stage two ties a group of four, each club meeting the others at
	 * home and away over rounds 0 to 5; else the pairs of the round's level in the bracket, the
	 * second entry at home but in the rounds that fillBracket shows the other way round.
	 */
	public static int cupTie(int cup, int round, int tie, int side)
	{
		if (cup == 3 && round <= 5)
		{
			// The group stage's six rounds pair the four clubs of a group so that round k and
			// round 5 - k hold the same two matches with home and away reversed; r folds rounds 3
			// to 5 back onto 0 to 2. With places 0 to 3 the rounds give 0-1 and 2-3, then 2-0 and
			// 3-1, 0-3 and 1-2, 3-0 and 2-1, 0-2 and 1-3, and last 1-0 and 3-2.
			int r = round >= 3 ? 5 - round : round;
			boolean even = (round & 1) == 0;
			int first = (tie & 1) == 0 ? (even ? 0 : r + 1) : (even ? 4 - r >> 1 : 3 - (r >> 1));
			int second = (tie & 1) == 0 ? (even ? r + 1 : 0) : (even ? 3 - (r >> 1) : 4 - r >> 1);
			// The group is tie >> 1 and its four places start at 4 * group, so ties 6 and 7 are
			// the two matches of group 3, among places 12 to 15.
			return (tie >> 1 << 2) + (side == 0 ? first : second);
		}
		// The two rounds of a knockout level always put opposite entries at home: in the cup round
		// 3 has the second entry at home and round 4 the first; from round 5 on, an odd round has
		// the first entry at home.
		boolean swap = cup == 2 && round <= 4 ? round != 3 : round % 2 == 1;
		// The pairs of a level sit side by side in the cup's bracket from bracketStarts[level -
		// 3], so tie t reads the two slots 2t and 2t + 1 there; a slot still -1 means the tie is
		// not drawn.
		return saveBlocks[(cup - 1) * 338 + 260 + bracketStarts[roundLevel(cup, round) - 3] + 2 * tie + (swap == (side == 0) ? 0 : 1)];
	}

	/** A club of a cup's list of entrants in its saved block, by its place, as a global id; -1 past the entrants. */
	public static int cupClub(int cup, int place)
	{
		int at = (cup - 1) * 338;
		// The entrants' list starts at byte 292 of the block, and byte 2 holds its length. Global
		// ids go up to 159, past a signed byte, so they are read with & 0xFF.
		return place < 0 || place >= saveBlocks[at + 2] ? -1 : saveBlocks[at + 292 + place] & 0xFF;
	}

	/** The number of ties of a cup's round: 16 in the group stage, else the pairs of its level. */
	public static int roundTies(int cup, int round)
	{
		return cup == 3 && round <= 5 ? 16 : 1 << (6 - roundLevel(cup, round));
	}

	/** The knockout level of a cup's round, 3 (the last 16) to 6 (the final); the continental cup's rounds 0 to 5, below 3, are its group stage. */
	public static int roundLevel(int cup, int round)
	{
		return cup == 2 ? (round + 1 >> 1) + 1 : round >> 1;
	}

	/**
	 * The competition of a date, month 0 to 11 and day 0 to 7, with its round in the bits above the
	 * low four, or 0: the league's 30 rounds on days 1, 3 and 5 of months 1 to 10, the cup's rounds
	 * 3 to 10 on day 7 of months 2 to 9, the continental cup's group rounds 0 to 5 on days 2 and 6
	 * of months 1 to 3 and its rounds 6 to 12 on day 6 of months 4 to 10.
	 */
	public static int dateCompetition(int monthIndex, int day)
	{
		// The odd days 1, 3 and 5 are the league's and day 7 is the cup's, so a day holds one
		// competition at most. Month 3, day 5 is league round 2 * 3 + 2 = 8, returned as 8 << 4 |
		// 1 = 129.
		if ((day & 1) == 1 && day < 7 && monthIndex >= 1 && monthIndex <= 10)
		{
			return ((monthIndex - 1) * 3 + day / 2) << 4 | 1;
		}
		if (day == 7 && monthIndex >= 2 && monthIndex <= 9)
		{
			// Month 2 gives cup round 3 and month 9 round 10: the cup's levels 3 to 6 at two
			// rounds each.
			return (monthIndex + 1) << 4 | 2;
		}
		if ((day == 2 || day == 6) && monthIndex >= 1 && monthIndex <= 3)
		{
			// Months 1 to 3 hold the six group rounds, day 2 the even one and day 6 the odd one:
			// month 2, day 6 is round 3.
			return ((monthIndex - 1) * 2 + day / 6) << 4 | 3;
		}
		// Months 4 to 10 hold rounds 6 to 12, the knockout levels 3 to 6, with the single final
		// last.
		return day == 6 && monthIndex >= 4 && monthIndex <= 10 ? (monthIndex + 2) << 4 | 3 : 0;
	}

	/**
	 * A cup's clubs and progress become the ones in play: teams its clubs (1 the league's, by
	 * slot), and for a cup bracketSlots, cupLevel and competitionRounds from its saved block, and
	 * knockedOut whether the player's club, an entrant, is out of it.
	 */
	public static void loadCompetition(boolean played, int cup)
	{
		int at = (cup - 1) * 338;
		teams = new short[32];
		int own = -1;
		for (int i = 0; i < 32; i++)
		{
			teams[i] = (short) (cup == 1 ? (i < teamCount ? clubOf(teamIds[i]) : -1) : cupClub(cup, i));
			own = teams[i] == currentTeam ? i : own;
		}
		// A cup's entrant count is byte 2 of its block; the league's count is its number of clubs.
		cupEntrants = cup == 1 ? teamCount : saveBlocks[at + 2];
		if (cup == 1)
		{
			return;
		}
		System.arraycopy(saveBlocks, at + 260, bracketSlots, 0, 32);
		cupLevel = saveBlocks[at];
		competitionRounds[cup - 1] = (byte) cupLevel;
		knockedOut = own >= 0 && cupLevel >= 3;
		// Past level 6 only the winner in slot 0 counts. Otherwise the club is out when none of
		// its level's slots holds it. Before level 3, in the groups, no club counts as out.
		for (int i = 0; knockedOut && i < (cupLevel > 6 ? 1 : 16 >> (cupLevel - 3)); i++)
		{
			knockedOut = bracketSlots[cupLevel > 6 ? 0 : bracketStarts[cupLevel - 3] + i] != own;
		}
	}

	/** A cup's list of clubs, group 5 the continental cup's and another the present country's cup, as global ids; the cup becomes the one in play. */
	public static void fillCupList(short[] list, int cup, boolean all)
	{
		loadCompetition(true, cup == 5 ? 3 : 2);
		System.arraycopy(teams, 0, list, 0, Math.min(list.length, 32));
	}

	/** A medal flag of a club set or cleared: bits 7 to 9 are the season's trophies of the league and the cups. */
	public static void setMedalFlag(int team, int mode, int flag, boolean set)
	{
		medalFlags[team] = set ? medalFlags[team] | 1 << flag : medalFlags[team] & ~(1 << flag);
	}

	/**
	 * The season's results start again: none yet in each competition, and -2 in a cup the club is
	 * not in (updateCupEntries found which); the objectives and the Season page show the cups it is in.
	 */
	public static void resetSeasonResults()
	{
		fill(modeResults, (byte) 0);
		modeResults[1] = (byte) (inFirstGroup ? 0 : -2);
		modeResults[2] = (byte) (inSecondGroup ? 0 : -2);
		competitionStatus[1] = modeResults[1];
		competitionStatus[2] = modeResults[2];
		hasNationLeague = inFirstGroup;
		hasChampionRank = inSecondGroup;
	}

	/** A cup's first bracket: the first count places of its list meet in pairs at the first knockout level (the last 16); the later levels wait for their winners. */
	public static void fillPairs(int count)
	{
		fill(pairs, (byte) -1);
		for (int i = 0; i < count; i++)
		{
			pairs[bracketStarts[0] + i] = (byte) i;
		}
	}

	/** The points a result brings the manager (scoreTable): five competitions a row, for a win, a draw and a loss. */
	public static void initStats()
	{
		// Three rows of five competitions: a win gives 20 to 50, a draw 5 to 20, a loss nothing.
		short[] points = {20, 30, 40, 50, 20, 5, 10, 15, 20, 5, 0, 0, 0, 0, 0};
		System.arraycopy(points, 0, scoreTable, 0, points.length);
	}

	/** Loads a formation record; -1 keeps the chosen one. The team screens then show the player's squad. */
	public static void setFormation(int formationIndex)
	{
		if (formationIndex >= 0)
		{
			selectedRecord = formationIndex;
		}
		loadRecord(selectedRecord);
		refreshTeam();
	}

	/** The club screen opens: the league place so far (none before a match) and the targets' summary are taken anew. */
	public static void updateLeaguePlace()
	{
		leaguePlace = -1;
		byte[] own = standings[playerTeam];
		// Won, drawn and lost together are the matches counted; before the first, the place stays
		// -1. leaguePlace counts from 0.
		if (own[2] + own[3] + own[4] > 0)
		{
			byte[] order = GameScreen.rankOrder(teamCount, 0);
			for (int i = 0; i < order.length; i++)
			{
				if (order[i] == playerTeam)
				{
					leaguePlace = i;
				}
			}
		}
		GameScreen.rankSummary = null;
	}

	/** A player's transfer value in thousands: his rating's value, a quarter more when young, a quarter less when old. */
	public static int getValue(int player)
	{
		if (player < 0)
		{
			return 0;
		}
		// A rating of 75 gives 40 * 40 / 4 = 400: 500 at 23 or younger, 300 at 31 or older. Any
		// rating up to 39 gives the least, 5.
		int above = Math.max(0, playerRating(player) - 35);
		int value = Math.max(5, above * above / 4);
		int age = playerInfo[player * 10 + 5];
		return age <= 23 ? value * 5 / 4 : age >= 31 ? value * 3 / 4 : value;
	}

	/** The global id of the club whose squad holds the player, or -1. */
	public static int getOwner(int player)
	{
		for (int t = 0; t < teamData.length / 38; t++)
		{
			for (int s = 0; s < SQUAD_SIZE; s++)
			{
				if (findPlayer(t, (byte) s) == player)
				{
					return t;
				}
			}
		}
		return -1;
	}

	/** A club's rating, by global id: the mean rating of the first eleven of its squad. */
	public static byte getRating(short club, boolean current)
	{
		int sum = 0;
		for (int i = 0; i < 11; i++)
		{
			sum += playerRating(findPlayer(club, (byte) i));
		}
		return (byte) (sum / 11);
	}

	/**
	 * A club's division in the present country, 0 the first and 1 the second, by global id;
	 * groupMembers is filled from the country's table first.
	 */
	public static int getGroup(short club)
	{
		int group = 0;
		for (int i = 0; i < TEAMS_PER_COUNTRY; i++)
		{
			groupMembers[i] = (byte) (flagBase(currentLeague) + leagueTable[i]);
			// The first 16 entries of the country's table are the first division.
			group = (groupMembers[i] & 0xFF) == club ? i / (TEAMS_PER_COUNTRY / 2) : group;
		}
		return group;
	}

	/** A club's money, by global id, in thousands: the budget of the player's club, the stored value of another. */
	public static int getBaseValue(int club)
	{
		return club == currentTeam ? budget : getStoredValue((short) club);
	}

	/** A club's value, by global id, kept with its squad as an unsigned short. */
	public static int getStoredValue(short club)
	{
		return readShort(teamData, club * 38 + 36) & 0xFFFF;
	}

	/** Keeps a club's value, by global id. */
	public static void setStoredValue(short club, short value)
	{
		putShort(teamData, club * 38 + 36, value);
	}

	/** A country's base budget, in thousands. */
	public static int baseBudget(int leagueIndex)
	{
		return countryBudgets[leagueIndex];
	}

	/** The name of a country, whose two divisions the league list of state 35 shows. */
	public static String leagueName(int leagueIndex)
	{
		return leagueIndex >= 0 && leagueIndex < countryNames.length && countryNames[leagueIndex] != null ? countryNames[leagueIndex] : "";
	}

	/** The global id of the first club of a country: a club's flag is its global id. */
	public static int flagBase(int country)
	{
		return country * TEAMS_PER_COUNTRY;
	}

	/** The saved career's data: with fresh, the squads of the data; else those stored. */
	public static void loadTeam(int team, boolean fresh, boolean keep)
	{
		if (fresh)
		{
			resetRosters();
		}
		else
		{
			loadRoster();
		}
	}

	/** A side of the match: the names of a club's squad (by its number in the country), in its order. */
	public static void loadTeam(int side, short team)
	{
		int club = clubOf(team);
		for (int i = 0; i < SQUAD_SIZE; i++)
		{
			teamPlayerNames[side][i] = nameOf(findPlayer(club, (byte) i));
			if (side == 1)
			{
				teamOrder[1][i] = (byte) i;
			}
		}
		teamSizes[side] = SQUAD_SIZE;
		if (side == 1)
		{
			otherTeam = club;
		}
	}

	/** The match menu's Line-up and Formation show the player's squad and chosen formation, the line-up panel on its first page. */
	public static void loadData(int slot)
	{
		setFormation(-1);
		GameScreen.detailMode = 0;
	}

	/** A formation record of recordData: the counts of defenders, midfielders and forwards and the field positions. */
	public static void loadRecord(int record)
	{
		// A record number out of range reads record 0. The counts are the shape's ASCII digits.
		int at = (record < 0 || record >= recordCount ? 0 : record) * 67;
		defenderCount = recordData[at + 1] - '0';
		midfielderCount = recordData[at + 2] - '0';
		forwardCount = recordData[at + 3] - '0';
		for (int i = 0; i < 11; i++)
		{
			fieldPositions[i][0] = recordData[at + 5 + i * 2];
			fieldPositions[i][1] = recordData[at + 6 + i * 2];
		}
	}

	/** The days of a month that hold a round of a competition (markers, one a day: 1 the league, 2 the cup, 3 the continental cup, 0 none). */
	public static void loadMonth(int monthIndex, int leagueIndex)
	{
		for (int day = 0; day < 8; day++)
		{
			markers[day] = (byte) (dateCompetition(monthIndex, day) & 15);
		}
	}

	public static void applyLeagueRules(int leagueIndex)
	{
		int own = currentTeam - flagBase(currentLeague);
		playerTeam = own;
		GameScreen.swapDivisionTeams();
		selectedTeam = division;
		league = division;
		leagueType = division;
		levelIndex = division;
		initLeague(true);
		assignPlayerTeam(0, own);
	}

	/**
	 * The season starts again after the months played before it: with fixtures its draw and
	 * schedule anew (prepareFixtures) and its first month's days, with squads every squad in its
	 * order and the player's as the team screens show it, and the table empty.
	 */
	public static void prepareSeason(int leagueIndex, boolean fixtures, boolean squads)
	{
		if (fixtures)
		{
			prepareFixtures();
			loadMonth(0, leagueIndex);
		}
		if (squads)
		{
			prepareSquads();
			refreshTeam();
		}
		prepareStandings();
	}

	/** Before the week's match the line-up is saved, so that the week's end (endTurn) restores it. */
	public static void prepareRound(boolean tournament)
	{
		System.arraycopy(lineup, 0, lineupBackup, 0, lineup.length);
	}

	/**
	 * The ties of a round already played, into fixtures for the round view: home and away as places
	 * in the competition's list (the league's slots), and their goals.
	 */
	public static void prepareRound(int cup, boolean played, int roundNumber)
	{
		int ties = cup == 1 ? teamIds.length / 2 : roundTies(cup, roundNumber);
		fixtures = new byte[ties * 4 + 1];
		for (int t = 0; t < ties; t++)
		{
			// League fixtures lie at (round * ties + t) * 4, and a cup's results at round * 32 +
			// 2t, two goals per tie.
			int at = cup == 1 ? (roundNumber * ties + t) * 4 : roundNumber * 32 + 2 * t;
			fixtures[4 * t] = (byte) (cup == 1 ? leagueFixtures[at] : cupTie(cup, roundNumber, t, 0));
			fixtures[4 * t + 1] = (byte) (cup == 1 ? leagueFixtures[at + 1] : cupTie(cup, roundNumber, t, 1));
			fixtures[4 * t + 2] = cup == 1 ? leagueFixtures[at + 2] : cupResults[cup - 2][at];
			fixtures[4 * t + 3] = cup == 1 ? leagueFixtures[at + 3] : cupResults[cup - 2][at + 1];
		}
		// The -1 after the ties ends the list for the round view.
		fixtures[ties * 4] = -1;
	}

	/** Once a week the club gets its sponsors' money and pays its wages; the week screen's first pass after a start or a load only sets up the month and moves nothing. */
	public static void updateWeekStats(int weekIndex)
	{
		if (!GameScreen.monthReady)
		{
			return;
		}
		// Sponsors and wages move the budget together once a week, while income and expenses are
		// kept apart.
		budget += sponsorIncome - wageCosts;
		income += sponsorIncome;
		expenses += wageCosts;
	}

	/** The week's news on the hub (bit 2 of menuFlags, cleared when the entry is chosen): a match this week on Continue, an open transfer window on Transfers. */
	public static void updateWeekEvents(int weekIndex)
	{
		if (schedule[(month << 5) + 4 * weekIndex] > 0)
		{
			GameScreen.menuFlags[0] |= 2;
		}
		if (month == 0 || month == 1 || month == 6)
		{
			GameScreen.menuFlags[2] |= 2;
		}
	}

	/** Keeps a time in the record of the week it falls in: slot 0 is the week being played, a later slot that many weeks on. */
	public static void storeTime(int slot, long time)
	{
		int at = (month << 3) + week + slot;
		if (at < weekRecords.length)
		{
			// The index is month * 8 + week + slot, within the 96 of twelve eight-week months; a
			// slot past the end is dropped. The time is kept in tens.
			weekRecords[at] = (short) ((int) time / 10);
		}
	}

	/** A club of the country fields its best eleven for the weeks ahead: in its squad in teamData the goalkeeper stays first and the ten best rated of the others follow him. */
	public static void pickBestEleven(int weeks, short team)
	{
		int club = clubOf(team);
		// A selection sort over slots 1 to 10: each takes the best rated of the slots after it.
		// Slot 0, the goalkeeper, never moves, and the rest of the squad sits on the bench in
		// whatever order the swaps leave.
		for (int s = 1; s < 11; s++)
		{
			int best = s;
			for (int t = s + 1; t < SQUAD_SIZE; t++)
			{
				int player = findPlayer(club, (byte) t);
				// A slot holding -1 loses to any player.
				if (player >= 0 && (findPlayer(club, (byte) best) < 0 || playerRating(player) > playerRating(findPlayer(club, (byte) best))))
				{
					best = t;
				}
			}
			short benched = readShort(teamData, club * 38 + (s << 1));
			putShort(teamData, club * 38 + (s << 1), readShort(teamData, club * 38 + (best << 1)));
			putShort(teamData, club * 38 + (best << 1), benched);
		}
	}

	/** Today's round of a competition is played, or not, as competitionDone holds it. */
	public static void updateCompetition(int cup, boolean played, int stageIndex)
	{
		competitionDone[cup - 1] = (byte) (played ? 1 : 0);
	}

	/** The player's leagueFixtures of the season: opponent, home or away, and the score once played. */
	public static void buildFixtureTable(boolean full, int cup)
	{
		int rows = 0;
		// The first pass counts the player's matches so that fixtureTable is made to size; both
		// passes stop at the -1 after the last round.
		for (int f = 0; f + 4 <= leagueFixtures.length && leagueFixtures[f] != -1; f += 4)
		{
			if (leagueFixtures[f] == playerTeam || leagueFixtures[f + 1] == playerTeam)
			{
				rows++;
			}
		}
		fixtureTable = new byte[rows][4];
		int row = 0;
		for (int f = 0; f + 4 <= leagueFixtures.length && leagueFixtures[f] != -1; f += 4)
		{
			boolean home = leagueFixtures[f] == playerTeam;
			if (home || leagueFixtures[f + 1] == playerTeam)
			{
				fixtureTable[row][0] = leagueFixtures[home ? f + 1 : f];
				fixtureTable[row][1] = (byte) (home ? 1 : 0);
				fixtureTable[row][2] = leagueFixtures[f + 2];
				fixtureTable[row][3] = leagueFixtures[f + 3];
				row++;
			}
		}
	}

	/**
	 * A cup's bracket under its title, the cup of the competitions view or of the week's results:
	 * the ties of its present level (the last 16 after setBracketFlags(16)), the winners marked and
	 * the player's club; the continental cup shows its group table while its group stage lasts.
	 */
	public static void drawCupBracket(boolean full, short[] list, boolean remote, int limit)
	{
		int cup = GameScreen.state == 137 ? competition : GameScreen.tradeMode;
		loadCompetition(true, cup);
		if (cup == 3 && cupLevel < 3)
		{
			drawStandings(3, full, GameScreen.state == 137);
			return;
		}
		graphics.setClip(0, 0, 128, 128);
		graphics.drawImage(backgroundImage, 0, 15, 0);
		drawText(graphics, getText(cup == 3 ? 197 : 532), 64, 18, 0, 2, 1);
		// The flag asks for the last 16 once, since it is cleared after each draw. Otherwise the
		// level shown is the present one, kept within 3 to 6.
		int level = (bracketFlags & 16) != 0 ? 3 : Math.min(6, Math.max(cupLevel, 3));
		bracketFlags = 0;
		for (int t = 0; t < 1 << (6 - level); t++)
		{
			int first = bracketSlots[bracketStarts[level - 3] + 2 * t];
			int second = bracketSlots[bracketStarts[level - 3] + 2 * t + 1];
			int winner = bracketSlots[level == 6 ? 0 : bracketStarts[level - 2] + t];
			int y = 30 + t * 10;
			// A pair still -1 is not drawn and shows only its dash.
			for (int side = 0; first >= 0 && side < 2; side++)
			{
				int place = side == 0 ? first : second;
				// A winner is marked only once its level is over.
				int style = place == winner && cupLevel > level ? 1 : cupClub(cup, place) == currentTeam ? 2 : 0;
				drawText(graphics, clubShortNames[cupClub(cup, place)], side == 0 ? 60 : 68, y, 0, side == 0 ? 4 : 1, style);
			}
			drawText(graphics, "-", 64, y, 0, 2, 0);
		}
		if (cupLevel > 6)
		{
			drawText(graphics, clubNames[cupClub(cup, bracketSlots[0])], 64, 74, 0, 2, 2);
		}
	}

	/**
	 * A table: the league's (place, club, played and points, seven rows from the scroll), or a
	 * group of the continental cup (its four clubs, the group of the results' page or of the
	 * view's column); the domestic cup shows its bracket.
	 */
	public static void drawStandings(int cup, boolean full, boolean scroll)
	{
		if (cup == 2)
		{
			drawCupBracket(full, tradeList, false, 0);
			return;
		}
		int group = scroll ? GameScreen.tablePage : GameScreen.tradeColumn;
		int first = cup == 3 ? 0 : scroll ? GameScreen.scrollOffset : Math.max(0, GameScreen.listScroll);
		byte[][] table = standings;
		// rankOrder reads through standings, so the table drawn is put there and the one in play
		// is put back at the end.
		standings = cup == 3 ? groupStandings : leagueStandings;
		graphics.setClip(0, 0, 128, 128);
		graphics.drawImage(backgroundImage, 0, 15, 0);
		byte[] order = GameScreen.rankOrder(cup == 3 ? 4 : teamCount, cup == 3 ? group : 0);
		drawText(graphics, cup == 3 ? getText(197) + " " + (char) ('A' + group) : divisionNames[division], 64, 18, 0, 2, 1);
		for (int row = 0; row < 7 && first + row < order.length; row++)
		{
			int place = first + row;
			int slot = cup == 3 ? 4 * group + order[place] : order[place];
			int club = cup == 3 ? cupClub(3, slot) : clubOf(teamIds[slot]);
			int y = 30 + row * 11;
			int style = club == currentTeam ? 1 : 0;
			drawText(graphics, (place + 1) + ".", 14, y, 0, 4, style);
			drawText(graphics, clubNames[club], 17, y, 0, 1, style);
			drawText(graphics, String.valueOf(standings[slot][0]), 102, y, 0, 4, style);
			drawText(graphics, String.valueOf(standings[slot][1]), 124, y, 0, 4, style);
		}
		standings = table;
	}

	/**
	 * The player's ties of a stage of a cup into the schedule, with the opponent's global id: cup
	 * the domestic cup's level stageIndex, else the continental cup's, its group stage below 3.
	 */
	public static void scheduleRound(int stageIndex, boolean cup, short[] list)
	{
		int c = cup ? 2 : 3;
		// The cup's level L is its rounds 2L - 3 and 2L - 2 (level 3: rounds 3 and 4). The
		// continental cup's group stage is rounds 0 to 5, its level L rounds 2L and 2L + 1, and
		// its final round 12 alone.
		int first = cup ? 2 * stageIndex - 3 : stageIndex < 3 ? 0 : 2 * stageIndex;
		int last = cup ? first + 1 : stageIndex < 3 ? 5 : Math.min(12, first + 1);
		for (int r = first; r <= last; r++)
		{
			for (int t = 0; t < roundTies(c, r); t++)
			{
				int home = cupClub(c, cupTie(c, r, t, 0));
				int away = cupClub(c, cupTie(c, r, t, 1));
				if (home == currentTeam || away == currentTeam)
				{
					int entry = cupEntry(c, r);
					schedule[entry] = (byte) c;
					schedule[entry + 1] = (byte) r;
					// A cup opponent is kept as a global id, which is read back with & 0xFF.
					schedule[entry + 2] = (byte) (home == currentTeam ? away : home);
					schedule[entry + 3] = (byte) (home == currentTeam ? 1 : 0);
				}
			}
		}
	}

	public static short goalDifference(byte[] row, int column)
	{
		return (short) (row[column] - row[column + 1]);
	}

	/** The competition views show the player's league. */
	public static void setupLeague(int team, int leagueIndex)
	{
		loadCompetition(true, 1);
	}

	/** The league's block is in play again: its order of slots back in order, and the rounds of each half of its season. */
	public static void setupLeague(int leagueIndex, boolean fresh, boolean keep)
	{
		for (int j = 0; j < order.length; j++)
		{
			// The league's block keeps its order of slots from byte 292, where the cups keep their
			// entrants.
			order[j] = saveBlocks[292 + j];
		}
		roundsPerHalf = teamCount - 1;
	}

	/** The league's table is kept in the country's order of clubs. */
	public static void arrangeTeams(short[] list, int leagueIndex, boolean all)
	{
		sortTable();
	}

	/** The competitions menu lists a cup's clubs: pool 5 is the continental cup's, else the country's cup. */
	public static void selectCupView(short[] list, int pool, boolean all)
	{
		GameScreen.tradeMode = pool == 5 ? 3 : 2;
		GameScreen.listScroll = 0;
	}

	/** The clubs a competition view lists: the set entries of list, up to count, which the table pages through. */
	public static void prepareFixtures(int count, short[] list)
	{
		tradeItemCount = 0;
		while (tradeItemCount < Math.min(count, list.length) && list[tradeItemCount] != -1)
		{
			tradeItemCount++;
		}
	}

	/** A competition's progress is kept in its block: with write, the round the player has just played. */
	public static void saveProgress(int mode, boolean write, int roundNumber)
	{
		if (write)
		{
			saveBlocks[(mode - 1) * 338 + 3] = (byte) (roundNumber + 1);
		}
	}

	/** The view's competition is loaded from its saved block: mode 0 the league, 1 the cup, 2 the continental cup. */
	public static void loadMode(boolean saved, int mode)
	{
		loadCompetition(saved, mode + 1);
	}

	/** The competition views start from today: the month and the day of the season. */
	public static void initViewDate(int leagueIndex, boolean fresh, boolean keep)
	{
		currentMonth = month;
		currentDay = week;
	}

	/** The season hub's highlighted entry becomes cursorIndex (1 to 8). */
	public static void bindCursor(int cursorIndex, int page)
	{
		GameScreen.menuSelection = cursorIndex;
	}

	/** A menu's cursor on an entry: its animation frame, and a blink that starts again when asked. */
	public static void setCursor(int frameIndex, boolean blink, int cursorIndex, int row, int slot)
	{
		menuCursor = cursorIndex;
		frame = frameIndex;
		if (blink)
		{
			blinkTick = 0;
		}
	}

	/** The player's squad in data is emptied, to be written again with addPlayer. */
	public static void clearPlayerSquad(byte[] data)
	{
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			putShort(data, currentTeam * 38 + (s << 1), (short) -1);
		}
	}

	/** A side (0 the player's, 1 the other club) shows a club's squad, by global id, in the order of its slots. */
	public static void sortTeam(int side, int team)
	{
		for (int s = 0; s < SQUAD_SIZE; s++)
		{
			teamOrder[side][s] = (byte) s;
			teamPlayerNames[side][s] = nameOf(findPlayer(team, (byte) s));
		}
		teamSizes[side] = SQUAD_SIZE;
	}

	/** The global player id at a slot of a club's squad. */
	public static int findPlayer(int team, byte slot)
	{
		return readShort(teamData, team * 38 + (slot << 1));
	}

	public static int wrapIndex(int value, int count)
	{
		return (value % count + count) % count;
	}

	/** Group 5 lists all 32 clubs of the present country, another group the 16 of a first division. */
	public static void fillGroupList(short[] list, int group, boolean all)
	{
		int count = group == 5 ? TEAMS_PER_COUNTRY : TEAMS_PER_COUNTRY / 2;
		for (int i = 0; i < count; i++)
		{
			list[i] = (short) i;
		}
		shownDivision = group == 5 ? 2 : 0;
		ownTeam = teamIds[playerTeam];
	}

	/** The clubs of a division (0 or 1) of the present country, by their number in the country. */
	public static void fillList(short[] list, int mode, boolean all)
	{
		int count = TEAMS_PER_COUNTRY / 2;
		for (int i = 0; i < count; i++)
		{
			list[i] = (short) ((mode & 1) * count + i);
		}
		shownDivision = mode & 1;
		ownTeam = teamIds[playerTeam];
	}

	/** The competition's results: the league's latest round, or the cup's latest ties. */
	public static void drawLatestResults(boolean accepted, boolean remote)
	{
		if (GameScreen.tradeMode != 1)
		{
			drawCupBracket(true, tradeList, remote, 0);
			return;
		}
		graphics.setClip(0, 0, 128, 128);
		graphics.drawImage(backgroundImage, 0, 15, 0);
		drawText(graphics, getText(262), 64, 18, 0, 2, 1);
		int round = Math.max(0, matchdays[0]);
		int perRound = teamIds.length / 2;
		listSize = perRound;
		int first = Math.max(0, GameScreen.listScroll);
		for (int row = 0; row < 4 && first + row < perRound; row++)
		{
			int at = (round * perRound + first + row) * 4;
			if (at + 3 >= leagueFixtures.length || leagueFixtures[at + 2] == -1)
			{
				continue;
			}
			int y = 32 + row * 14;
			drawText(graphics, teamShortNames[clubOf(teamIds[leagueFixtures[at]])], 52, y, 0, 4, leagueFixtures[at] == playerTeam ? 1 : 0);
			drawText(graphics, leagueFixtures[at + 2] + ":" + leagueFixtures[at + 3], 64, y, 0, 2, 0);
			drawText(graphics, teamShortNames[clubOf(teamIds[leagueFixtures[at + 1]])], 76, y, 0, 1, leagueFixtures[at + 1] == playerTeam ? 1 : 0);
		}
	}

	/** The list that a view received is the one it pages through. */
	public static void setListSize(int count, short[] list)
	{
		listSize = count;
	}

	/** The calendar: a month's eight weeks in two columns, with the player's match of each week. */
	public static void drawCalendar(int cursorIndex, boolean full, int monthIndex)
	{
		graphics.setClip(0, 0, 128, 128);
		graphics.drawImage(backgroundImage, 0, 15, 0);
		// A viewed month from 6 on shows the next year while the season is still before month 6.
		drawText(graphics, getText(473 + monthIndex) + " " + (monthIndex < 6 ? year : year + (month < 6 ? 1 : 0)), 64, 18, 0, 2, 1);
		for (int day = 0; day < 8; day++)
		{
			int entry = (monthIndex << 5) + 4 * day;
			int x = (day & 1) == 0 ? 3 : 66;
			int y = 31 + (day >> 1) * 16;
			String text = (day + 1) + ". ";
			if (schedule[entry] == 1)
			{
				text += teamShortNames[clubOf(teamIds[schedule[entry + 2]])] + (schedule[entry + 3] == 1 ? "" : "*");
			}
			else if (schedule[entry] >= 2)
			{
				text += (schedule[entry] == 2 ? getText(532) + " " : "(") + clubShortNames[schedule[entry + 2] & 0xFF] + (schedule[entry] == 2 ? "" : ")") + (schedule[entry + 3] == 1 ? "" : "*");
			}
			else if (schedule[entry] == -2)
			{
				text += "-";
			}
			else if (markers[day] >= 2 && monthIndex == currentMonth)
			{
				// The other competitions' days, in a word that fits the column.
				text += "(" + (markers[day] == 2 ? getText(532) : getText(533).substring(0, Math.min(5, getText(533).length()))) + ")";
			}
			if (day == cursorIndex)
			{
				graphics.setColor(0x3060A0);
				graphics.fillRect(x - 1, y - 1, 60, 12);
			}
			drawText(graphics, text, x, y, 0, 1, monthIndex == month && day == week ? 1 : 0);
		}
	}

	/**
	 * A league round still to come, into pairings for the round view: at the first club of each
	 * match, the other's slot, with 0x40 when that first club plays away; the rounds from
	 * roundsPerHalf on are the first half's again, the other way round.
	 */
	public static void buildLeaguePairings(int roundNumber, boolean secondHalf)
	{
		fill(pairings, (byte) -1);
		int ties = teamIds.length / 2;
		// A second-half round reads first-half round roundNumber - roundsPerHalf, with home and
		// away read the other way.
		int first = (secondHalf ? roundNumber - roundsPerHalf : roundNumber) * ties * 4;
		for (int t = 0; t < ties; t++)
		{
			int home = leagueFixtures[first + 4 * t + (secondHalf ? 1 : 0)];
			int away = leagueFixtures[first + 4 * t + (secondHalf ? 0 : 1)];
			// The entry is indexed by the lower slot, and 0x40 marks that the lower slot plays
			// away; slots stay below 0x40.
			pairings[Math.min(home, away)] = (byte) (Math.max(home, away) | (home < away ? 0 : 0x40));
		}
	}

	/** The league's clubs by slot, as global ids; with all, the list is the division's ranking in groupMembers instead. */
	public static void fillTeamList(short[] list, int division, boolean all)
	{
		loadCompetition(true, 1);
		for (int i = 0; i < teamCount; i++)
		{
			if (all)
			{
				groupMembers[(division & 1) * 16 + i] = (byte) list[i];
			}
			else
			{
				list[i] = teams[i];
			}
		}
	}

	/** The clubs of a list move up over the empty (-1) places, in their order. */
	public static void compactTeams(int count, short[] list)
	{
		int to = 0;
		for (int i = 0; i < count; i++)
		{
			short club = list[i];
			list[i] = -1;
			if (club != -1)
			{
				list[to++] = club;
			}
		}
	}

	/** The league's slots in random order at the head of list, -1 after them. */
	public static void shuffleLeague(short[] list, int leagueIndex, boolean all)
	{
		fillShorts(list, (short) -1);
		for (int i = 0; i < divisionSizes[leagueIndex]; i++)
		{
			list[i] = (short) i;
		}
		shuffleList(list, divisionSizes[leagueIndex]);
	}

	/** A cup's entrants (qualifiedTeams) in random order at the head of list, as global ids: group 5 the continental cup's 32, another the country's cup's 16; -1 after them. */
	public static void shuffle(short[] list, int group, boolean all)
	{
		fillShorts(list, (short) -1);
		int size = group == 5 ? 32 : 16;
		for (int i = 0; i < size; i++)
		{
			list[i] = (short) (qualifiedTeams[(group == 5 ? 16 : 0) + i] & 0xFF);
		}
		shuffleList(list, size);
	}

	/** The first count entries of a list in random order. */
	public static void shuffleList(short[] list, int count)
	{
		// Fisher–Yates: each place from the end swaps with a random one at or before it. A count
		// of 0 or 1 changes nothing.
		for (int i = count - 1; i > 0; i--)
		{
			int j = randomRange(0, i);
			short swap = list[i];
			list[i] = list[j];
			list[j] = swap;
		}
	}

	/**
	 * The round robin of a list's first entries (up to count, at most sixteen) into scheduleRows,
	 * by the circle method from a random turn (scheduleKey): one place stays and the others turn
	 * round it; each pairing comes twice, the second half the other way round.
	 */
	public static void buildSchedule(int count, short[] list)
	{
		int n = 0;
		while (n < Math.min(count, 16) && list[n] != -1)
		{
			n++;
		}
		// An odd count drops its last entry, since every club of a round needs an opponent.
		// Positions are kept in four bits, which is why at most sixteen are taken.
		n &= ~1;
		// The random start only changes which turn comes first; the set of pairings stays the
		// same. With n = 16 it is 0 to 14.
		scheduleKey = randomRange(0, Math.max(0, n - 2));
		for (int r = 0; r < scheduleRows.length; r++)
		{
			fill(scheduleRows[r], (byte) -1);
		}
		// With fewer than two entries no round is built and the rows stay -1, which also keeps the
		// modulo by n - 1 away from zero.
		for (int r = 0; n > 1 && r < 2 * (n - 1); r++)
		{
			int turn = (r + scheduleKey) % (n - 1);
			for (int m = 0; m < n / 2; m++)
			{
				// Circle method: position n - 1 stays fixed and meets the turning position, and
				// the others pair up symmetrically round it, so over n - 1 turns each pair meets
				// once. With n = 4 and scheduleKey 0 the first three rounds are 3-0 and 1-2, then
				// 1-3 and 2-0, then 3-2 and 0-1.
				int home = m == 0 ? n - 1 : (turn + m) % (n - 1);
				int away = (turn + n - 1 - m) % (n - 1);
				// The rounds from n - 1 on repeat the first n - 1 turns with home and away
				// reversed; the fixed position's match is also reversed on odd turns, so that
				// position does not play every first-half match at home.
				boolean swap = (r >= n - 1) != (m == 0 && (turn & 1) == 1);
				scheduleRows[r][m] = (byte) (swap ? away << 4 | home : home << 4 | away);
			}
		}
	}

	/** The calendar opens on the season's month. */
	public static void openCalendar(int item, int leagueIndex)
	{
		currentMonth = month;
		loadMonth(month, leagueIndex);
	}

	/** The global player id at a slot of a club, by global id, or -1. */
	public static int playerAt(short team, int slot)
	{
		return slot < 0 || slot >= SQUAD_SIZE ? -1 : findPlayer(team, (byte) slot);
	}

	/**
	 * A swap: the player goes from club from to club to, in the slot of the player given, who
	 * goes the other way; the budget pays amount (a negative amount is money received).
	 */
	public static void makeTrade(int from, int player, int to, int given, int amount)
	{
		int fromSlot = -1;
		int toSlot = -1;
		// Both slots are found before anything is written, and nothing changes unless both players
		// are found and the clubs differ.
		for (int s = 0; from >= 0 && to >= 0 && s < SQUAD_SIZE; s++)
		{
			fromSlot = findPlayer(from, (byte) s) == player ? s : fromSlot;
			toSlot = findPlayer(to, (byte) s) == given ? s : toSlot;
		}
		if (fromSlot < 0 || toSlot < 0 || from == to)
		{
			return;
		}
		putShort(teamData, from * 38 + (fromSlot << 1), (short) given);
		putShort(teamData, to * 38 + (toSlot << 1), (short) player);
		// A negative amount adds to the budget.
		budget -= amount;
		GameScreen.inputBuffer.setLength(0);
		refreshTeam();
	}

	/** The player's star level, 0 to 4. */
	public static int getPower(int player)
	{
		return (playerInfo[player * 10 + 4] & 240) >> 4;
	}

	/** The name of a star level: rookie to legend. */
	public static String powerName(int power)
	{
		return getText(236 + Math.max(0, Math.min(4, power)));
	}


	/** Reads /data.txt: countries, divisions, clubs and their squads. */
	public static void readGameData()
	{
		int clubs = COUNTRIES * TEAMS_PER_COUNTRY;
		playerInfo = new byte[clubs * SQUAD_SIZE * 10];
		playerStats = new byte[clubs * SQUAD_SIZE * 9];
		divisionNames = new String[COUNTRIES * 2];
		divisionSizes = new int[COUNTRIES * 2];
		try
		{
			String[] lines = splitLines(new String(readAll(GameCore.class.getResourceAsStream("/data.txt")), "UTF-8"));
			for (int i = 0; i < lines.length; i++)
			{
				String[] f = split(lines[i], '\t');
				// Only one-letter record types are read; other lines are skipped.
				switch (f[0].length() == 1 ? f[0].charAt(0) : ' ')
				{
					case 'C':
						countryNames[Integer.parseInt(f[1])] = f[2];
						countryBudgets[Integer.parseInt(f[1])] = Integer.parseInt(f[3]);
						break;
					case 'D':
						int d = Integer.parseInt(f[1]);
						divisionNames[d] = f[2];
						divisionSizes[d] = TEAMS_PER_COUNTRY / 2;
						break;
					case 'T':
						int t = Integer.parseInt(f[1]);
						clubNames[t] = f[2];
						clubShortNames[t] = f[3];
						clubRegions[t] = (byte) Integer.parseInt(f[4]);
						clubTactics[t] = (byte) Integer.parseInt(f[5]);
						clubValues[t] = (short) Integer.parseInt(f[6]);
						clubKits[t] = Integer.parseInt(f[7], 16);
						break;
					case 'P':
						// A player's number is club * 18 + slot, matching the squads that
						// resetRosters builds.
						int p = Integer.parseInt(f[1]) * SQUAD_SIZE + Integer.parseInt(f[2]);
						playerNames[p] = f[3];
						playerStats[p * 9 + 4] = (byte) Integer.parseInt(f[4]);
						for (int k = 0; k < 4; k++)
						{
							playerInfo[p * 10 + k] = (byte) Integer.parseInt(f[5 + k]);
						}
						playerInfo[p * 10 + 5] = (byte) Integer.parseInt(f[9]);
						break;
					default:
						break;
				}
			}
			// The star level of a player, 0 to 4, follows the mean of the four ratings.
			for (int p = 0; p < playerNames.length; p++)
			{
				// A mean rating of 65 gives level 2, and anything under 55 gives level 0; a
				// negative difference rounds toward zero and is clamped to 0.
				int level = Math.max(0, Math.min(4, (playerRating(p) - 45) / 10));
				// The level fills byte 4 whole, so only its high four bits are set.
				playerInfo[p * 10 + 4] = (byte) (level << 4);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		teamShortNames = clubShortNames;
		// The squads are built even when the data loaded only in part.
		resetRosters();
	}

	public static String[] split(String line, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i <= line.length(); i++)
		{
			// Empty fields are kept: "a\t\tb" gives three fields, and a trailing tab gives an
			// empty last one.
			if (i == line.length() || line.charAt(i) == separator)
			{
				parts.addElement(line.substring(start, i));
				start = i + 1;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** The mean of a player's four ratings. */
	public static int playerRating(int player)
	{
		int sum = 0;
		for (int k = 0; k < 4; k++)
		{
			// Each rating is taken as 0 to 127.
			sum += playerInfo[player * 10 + k] & 127;
		}
		return sum / 4;
	}

	/** Every club gets the squad of the data again: its 18 players in order, and its value. */
	public static void resetRosters()
	{
		int clubs = COUNTRIES * TEAMS_PER_COUNTRY;
		teamData = new byte[clubs * 38];
		for (int t = 0; t < clubs; t++)
		{
			for (int s = 0; s < SQUAD_SIZE; s++)
			{
				// A club's 38 bytes hold the global ids of its 18 players as shorts, then its
				// value at byte 36. In the data, club t's squad holds players t * 18 to t * 18 +
				// 17.
				putShort(teamData, t * 38 + (s << 1), (short) (t * SQUAD_SIZE + s));
			}
			putShort(teamData, t * 38 + 36, clubValues[t]);
		}
	}

	/** Reads the career record back; false when there is none. */
	public static boolean loadProgress()
	{
		byte[] data = readRecord(saveStoreName);
		if (data == null || data.length < 4)
		{
			return false;
		}
		try
		{
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
			// The record starts with its count of values. A record shorter than 25 values throws
			// at the first missing index, and the load returns false.
			int[] v = new int[in.readInt()];
			for (int i = 0; i < v.length; i++)
			{
				v[i] = in.readInt();
			}
			selectedTeam = v[0];
			division = v[1];
			currentLeague = v[2];
			playerTeam = v[3];
			currentTeam = v[4];
			year = v[5];
			month = v[6];
			week = v[7];
			budget = v[8];
			startBudget = v[9];
			income = v[10];
			expenses = v[11];
			ticketIncome = v[12];
			sponsorIncome = v[13];
			wageCosts = v[14];
			leagueRank = v[15];
			nationLeagueRank = v[16];
			championRank = v[17];
			hasNationLeague = v[18] != 0;
			hasChampionRank = v[19] != 0;
			matchPlayed = v[20] != 0;
			competition = v[21];
			opponentTeam = v[22];
			totalScore = v[23];
			rankLevel = (byte) v[24];
			initStats();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** Reads the squads and the rosters back from their stores. */
	public static void loadRoster()
	{
		int per = (playerInfo.length + playerStoreCount - 1) / playerStoreCount;
		for (int i = 0; i < playerStoreCount; i++)
		{
			byte[] part = readRecord("rfm_db_player" + i);
			if (part != null)
			{
				System.arraycopy(part, 0, playerInfo, i * per, Math.min(part.length, playerInfo.length - i * per));
			}
		}
		byte[] rosters = readRecord("rfm_db_team");
		// A team record of another size is ignored, and the squads stay as they are.
		if (rosters != null && rosters.length == teamData.length)
		{
			teamData = rosters;
		}
	}

	public static int leagueMonth(int round)
	{
		// Three league rounds a month from month 1: rounds 0 to 2 fall in month 1 and round 29 in
		// month 10.
		return 1 + round / 3;
	}

	public static int leagueWeek(int round)
	{
		// The league plays on weeks 1, 3 and 5, the odd days that dateCompetition gives it.
		return 1 + 2 * (round % 3);
	}

	/** The table columns: played, points, won, drawn, lost, goals for, against, and for again as the last key. */
	public static void addResult(int home, int away, int homeGoals, int awayGoals, boolean points)
	{
		byte[] h = standings[home];
		byte[] a = standings[away];
		h[0]++;
		a[0]++;
		h[5] += homeGoals;
		h[6] += awayGoals;
		h[7] += homeGoals;
		a[5] += awayGoals;
		a[6] += homeGoals;
		a[7] += awayGoals;
		// Without points, only played and goals change.
		if (!points)
		{
			return;
		}
		// The outcome (3 a home win, 2 a draw, 1 an away win) picks the columns. A home win counts
		// won (2) for home and lost (4) for away. A draw counts drawn (3) for both. An away win
		// counts lost for home and won for away.
		int outcome = homeGoals > awayGoals ? 3 : homeGoals == awayGoals ? 2 : 1;
		h[5 - outcome]++;
		a[1 + outcome]++;
		if (outcome == 3)
		{
			h[1] += 3;
		}
		else if (outcome == 2)
		{
			h[1]++;
			a[1]++;
		}
		else
		{
			a[1] += 3;
		}
	}

	/** The strength of a league slot's club: the mean rating of its first eleven. */
	public static int teamStrength(int slot)
	{
		return clubStrength(clubOf(teamIds[slot]));
	}

	/** Goals from a chance: ten tries, each scoring with the share of the strength to the sixth power. */
	public static int goals(int own, int other, int bonus)
	{
		// Raising each strength to the sixth power makes a small edge count for much. At 70
		// against 60 the share is about 0.72, a chance of 18 per cent before the bonus, against 13
		// at equal strength. The powers go up to 99^6, so they are taken as long.
		long ownPower = (long) own * own * own * own * own * own;
		long otherPower = (long) other * other * other * other * other * other;
		// chance is in per cent per try, and the ten tries cap a side at ten goals. Equal sides
		// give the home side 15 and the away side 13, about 1.5 and 1.3 goals on average. When
		// both strengths are zero, the sum is kept from dividing by zero.
		int chance = (int) (26 * ownPower / Math.max(1, ownPower + otherPower)) + bonus;
		int scored = 0;
		for (int i = 0; i < 10; i++)
		{
			if (randomRange(0, 99) < chance)
			{
				scored++;
			}
		}
		return scored;
	}

	/** Adds a result to the week's result list and to the league's fixtures. */
	public static void recordScore(int home, int away, int homeGoals, int awayGoals)
	{
		int i = 0;
		while (i + 4 <= results.length && results[i] != -1)
		{
			i += 4;
		}
		// When the list is full the result is dropped from it, but the fixtures still take it.
		if (i + 4 <= results.length)
		{
			results[i] = (byte) home;
			results[i + 1] = (byte) away;
			results[i + 2] = (byte) homeGoals;
			results[i + 3] = (byte) awayGoals;
		}
		resultSlots = results.length >> 1;
		// A result also fills the league's fixtures only while the league's table is in play, and
		// it fills the first unplayed match with the same home and away slots.
		for (int f = 0; standings == leagueStandings && f + 4 <= leagueFixtures.length && leagueFixtures[f] != -1; f += 4)
		{
			if (leagueFixtures[f] == home && leagueFixtures[f + 1] == away && leagueFixtures[f + 2] == -1)
			{
				leagueFixtures[f + 2] = (byte) homeGoals;
				leagueFixtures[f + 3] = (byte) awayGoals;
				break;
			}
		}
	}

	/** The place of a league slot in the table, from 1. */
	public static int tablePlace(int slot)
	{
		byte[] order = GameScreen.rankOrder(teamIds.length, 0);
		for (int i = 0; i < order.length; i++)
		{
			if (order[i] == slot)
			{
				return i + 1;
			}
		}
		// A slot not found in the ranking counts as last.
		return order.length;
	}

	/** The global id of a club by its number in the present country; the visitor is a cup opponent, the guest of the week of the tie. */
	public static int clubOf(int team)
	{
		// VISITOR stands for the guest only while teamIds holds it past the league's clubs.
		// Otherwise the number is masked to the country's 32 clubs.
		return team == VISITOR && teamIds.length > teamCount ? visitorClub : flagBase(currentLeague) + (team & 31);
	}

	/** The strength of a club by its global id: the mean rating of its first eleven. */
	public static int clubStrength(int club)
	{
		int sum = 0;
		for (int i = 0; i < 11; i++)
		{
			// The player's club counts the eleven he chose in teamOrder[0]; other clubs count
			// their first eleven slots.
			sum += playerRating(findPlayer(club, (byte) (club == currentTeam ? teamOrder[0][i] : i)));
		}
		return sum / 11;
	}

	/** The league's clubs again, without the cup opponent who was their guest. */
	public static void dropVisitor()
	{
		if (teamIds.length > teamCount)
		{
			short[] league = new short[teamCount];
			System.arraycopy(teamIds, 0, league, 0, teamCount);
			teamIds = league;
		}
	}

	/** A cup opponent joins the league's slots as the guest, for the week of the tie. */
	public static void addVisitor(int club)
	{
		// The last guest is dropped first, so teamIds is never more than one longer than
		// teamCount.
		dropVisitor();
		visitorClub = club;
		short[] withGuest = new short[teamCount + 1];
		System.arraycopy(teamIds, 0, withGuest, 0, teamCount);
		withGuest[teamCount] = VISITOR;
		teamIds = withGuest;
		// The guest's region, tactic and kit go into slot 32 of the country's tables, which
		// selectTeam sizes at 33 to hold it.
		teamRegions[VISITOR] = clubRegions[club];
		teamTactics[VISITOR] = clubTactics[club];
		kitColorTable[VISITOR] = clubKits[club];
	}

}
