import javax.microedition.lcdui.Graphics;

/**
 * The help viewer of state 38: the text is wrapped to the screen and shown a page at a time; up
 * and down scroll a line, left and right turn a page, and select or back close it.
 */
public final class InfoPanel
{
	/**
	 * The page is 7 rows of 12 pixels starting at y 22, so the last row begins at y 94, above the
	 * footer at y 114.
	 */
	private static final int TOP = 22;
	private static final int LINE_HEIGHT = 12;
	private static final int LINES_PER_PAGE = 7;

	private static String[] lines = new String[0];
	public static int firstLine;

	public static void setText(String text)
	{
		// Starting again at the top keeps a shorter text from opening past its end.
		lines = GameCore.splitLines(GameCore.wrapText(text, 6, 122, false));
		firstLine = 0;
	}

	/** Takes the key code the help state hands on; returns true when the viewer is to close. */
	public static boolean handleKey(int key)
	{
		// This is the highest first line that still fills a page, so scrolling never leaves part
		// of the page blank: 10 lines give 3, and fewer than 7 give 0.
		int lastFirst = Math.max(0, lines.length - LINES_PER_PAGE);
		switch (key)
		{
			case 21:
				firstLine = Math.max(0, firstLine - 1);
				break;
			case 32:
				firstLine = Math.min(lastFirst, firstLine + 1);
				break;
			case 23:
				firstLine = Math.max(0, firstLine - LINES_PER_PAGE);
				break;
			case 24:
				firstLine = Math.min(lastFirst, firstLine + LINES_PER_PAGE);
				break;
			case 25:
			case 26:
				return true;
			default:
				break;
		}
		return false;
	}

	public static void draw(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
		g.setColor(0x10304a);
		g.fillRect(0, 0, 128, 128);
		GameCore.drawText(g, GameCore.getText(140), 64, 4, 0, 2, 1);
		// The last page stops where the text ends, so it may show fewer than 7 rows.
		for (int i = 0; i < LINES_PER_PAGE && firstLine + i < lines.length; i++)
		{
			GameCore.drawText(g, lines[firstLine + i], 6, TOP + i * LINE_HEIGHT, 0, 1, 0);
		}
		int pages = (lines.length + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
		int page = (firstLine + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
		GameCore.drawText(g, (Math.min(page, pages - 1) + 1) + "/" + Math.max(1, pages), 64, 114, 0, 2, 0);
		GameCore.drawText(g, GameCore.getText(120), 127, 114, 0, 4, 0);
	}
}
