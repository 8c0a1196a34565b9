/*
 * Draws and drives the menus, loaders and info screens of a football management game on a 128 by
 * 128 display, keyed on the int state. The single bit of state from bit 5 up picks a screen group
 * and the low five bits an entry, and the same pair indexes the title and soft-key tables.
 * paintScreen runs once per frame: it calls the group's handler, which both draws and reads keys,
 * then draws the title bar, the soft-key labels and any typed text. state is only assigned in
 * setMode, which also resets the cursor, menuIndex, inputIndex and edit fields that all handlers
 * share. Long jobs such as resets, season setup and turns run one numbered step per frame, counted
 * in inputIndex. Many public arrays are second names bound in the static initializer, so a write
 * under one name shows under the other.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCore
{

    /** Title text id per screen row and column, -1 for no title */
    public static final int[][] screenTitleIds = {
        {
            17, 18, 19, 20, 21, 22, 140, 60, 142, 25, 20, 22, 22
        },
        {
            26, 27, 28, 29, -1, 30, -1, 32, 33
        },
        {
            27, 33, 20, 21, -1, -1, 615, -1, 615, 37, 20
        },
        {
            38, 445, 446, -1, -1, 40, -1
        },
        {
            41, 445, 446, 42, -1, -1
        },
        {
            44, 43
        },
        {
            46, 47, 48, 49, 67, 47, 50, 51, -1
        },
        {
            52, 19, 55
        },
        {
            22, 56, 57, 59
        },
        {
            60, 38, -1
        },
        new int[0],
        {
            448, 27, 62, -1, -1
        },
        {
            44, 33
        },
        {
            33
        },
        {
            47, 50, 43, -1, -1, 33, -1, -1, -1, -1
        },
        {
            45, -1, 47, 50, 43, -1, -1, 614, -1, 33, 43, 43, -1, -1, -1, -1, -1, -1, -1, -1, -1
        },
        {
            -1, 64, -1, 64, -1
        },
        {
            65, 66, 67, 68
        },
        {
            69, 42, -1, -1, 449, 70, 71, 445, -1, -1, -1, 604
        }
    };

    /** Soft-key labels shown per screen row and column:
     *  0=none 1=left 2=right 3=both */
    public static final byte[][] softKeyMasks = {
        {
            1, 1, 1, 3, 3, 3, 1, 1, 2, 2, 1, 3, 3
        },
        {
            3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 2
        },
        {
            3, 3, 1, 3, 3, 1, 3, 1, 0, 1, 3, 1
        },
        {
            3, 0, 0, 0, 0, 1, 1, 2, 1, 0
        },
        {
            3, 3, 0, 1, 0, 0
        },
        {
            3, 3, 2
        },
        {
            3, 3, 3, 2, 2, 3, 2, 3, 3
        },
        {
            3, 2, 2, 0, 2
        },
        {
            3, 2, 2
        },
        {
            1, 3, 2, 2
        },
        new byte[0],
        {
            3, 2, 3, 3, 1
        },
        {
            3, 3, 3, 2
        },
        {
            3, 3, 1, 3
        },
        {
            3, 3, 1, 2, 3, 1, 2, 3, 3, 3
        },
        {
            3, 3, 3, 3, 3, 2, 3, 3, 3, 1, 3, 3, 1, 3, 3, 3, 1, 0, 0, 3, 0, 3, 3
        },
        {
            3, 1, 2, 1, 2
        },
        {
            2, 2, 2, 2
        },
        {
            3, 1, 0, 0, 1, 0, 0, 0, 0, 1, 3, 3
        }
    };

    /**
     * Current screen. The highest set bit from bit 5 up is the group and the low five bits the
     * entry within it, so 1048578 is entry 2 of group 1048576. It is assigned only in setMode,
     * which first copies the old value into prevState.
     */
    public static int state;
    public static int phase;
    /**
     * Highlighted row of the current menu. setMode resets it to 0 and some modes then preset it;
     * for example, returning to state 32 from state 40 highlights row 4.
     */
    public static int menuIndex;
    public static int frameTimer;
    /**
     * Set in state 2055 when saved progress exists and the saved flag for the mode in activeCount
     * is set. Only then is loadMode called for the saved data.
     */
    public static boolean canUseItem;
    /**
     * On the title screen (state 32) this makes each frame run one step of runResetStep (menuIndex
     * 0) or runSplashStep instead of reading menu keys. The last step of each clears it again.
     */
    public static boolean pendingExit;
    /**
     * Competition picked in state 2048, taken from difficultyValues, which is the columnOrder
     * array {1, 3, 2}. Rows 1, 2 and 3 therefore give 1, 3 and 2. With -1, Back goes to state 134
     * directly instead of through exitToHub.
     */
    public static int activeCount;
    /**
     * Title-table row and column that drawStatusLine last drew. While inMenu is set and phase is
     * not 139, the title is drawn from these instead of from the current state.
     */
    public static int savedRow;
    public static int savedCol;
    /**
     * Soft-key label overrides. paintScreen clears both every frame before the handler runs. If
     * either one is set, drawSoftLabels shows only the set sides and ignores the table mask.
     */
    public static String firstBtnLabel = null;
    public static String secondBtnLabel = null;
    public static int updateInterval = 0;

    /** First menu line y, indexed by visible item count - 1 */
    public static final int[] menuStartY;
    public static boolean firstDraw;
    public static boolean firstPass;
    /**
     * Also bound as pairIds. drawTitle uses entry 0, 101, as the y coordinate of titles.
     */
    public static final int[] pageTextIds;
    /**
     * Colors as packed RGB ints. Entries 20 and 21 are the inner and outer colors of the framed
     * panels, and 0 and 1 those of the date strip in the title bar.
     */
    public static final int[] palette;
    /**
     * Also bound as labelIds2. drawMenuPage(page) titles itself with labelIds2[page], so pages 0
     * and 2 use texts 155 and 156.
     */
    public static int[] toggleTextIds;
    /**
     * Also bound as leagueRankTexts. drawRankLines shows entry leagueRank - 1 (entry 0 when
     * leagueRank is below 1) while bit 0 of leagueType is clear.
     */
    public static int[] mainOptionIds;
    /**
     * Also bound as altLeagueRankTexts. It takes the place of leagueRankTexts when bit 0 of
     * leagueType is set.
     */
    public static int[] subOptionIds;
    /**
     * Also bound as championRankTexts. drawRankLines indexes it directly by championRank, or by
     * cupChampionRank on the season page.
     */
    public static int[] currentMenuOpts;
    /**
     * Also bound as nationLeagueTexts. Outside mode 2, drawRankLines never reads entry 0, because
     * ranks below 1 are shown as 1.
     */
    public static int[] bootIds;
    public static String entryMode;
    public static int teleportLevel;
    public static boolean needsScroll;
    public static boolean needsRepaint;
    public static boolean loggedIn;
    public static boolean dirty;
    public static boolean onSavePage;
    public static boolean headerVisible;
    public static int fontSize;
    public static int itemCount;
    /**
     * Also bound as menuTexts: the eight entries that runMenu draws. Entry n is the one
     * highlighted when menuSelection is n + 1.
     */
    public static final int[] shortcutTextIds;
    /**
     * Text typed or stepped by handleTextInput. On most screens paintScreen also prints it over
     * the soft-key strip while it is not empty, so a finished entry must empty it.
     */
    public static StringBuffer inputBuffer = new StringBuffer();
    public static boolean shaded;
    /**
     * Also bound as menuFlags: one byte per runMenu entry. The bits 2 and 4 are flags that are
     * cleared when their entry is opened. The cheat toggle writes 1 into all eight bytes.
     */
    public static byte[] inputFlags;
    public static int cursorStep;
    public static boolean alarmTriggered;
    public static int blinkTimer;
    public static int[] rankTextIds;
    public static int pauseTimer;
    /**
     * Also bound as difficultyValues. Row r of state 2048 maps to entry r - 1 as activeCount.
     */
    public static int[] columnOrder;
    /**
     * GameCore.joinTexts joins these into the help text that state 38 shows in InfoPanel.
     */
    public static final int[] helpTextIds;
    public static final int[] aboutTextIds;
    /**
     * Also bound as menuItemIds: the labels of the profile rows. handleInputMenu edits rows 0 to 6
     * and drawProfile also lists only rows 0 to 6.
     */
    public static final int[] settingTextIds;
    /**
     * Also bound as labelTextIds. Entry 0 labels the rank line on records page 0.
     */
    public static final int[] levelTextIds;
    /**
     * Also bound as modeLabelIds. cursorRow indexes it for profile row 6.
     */
    public static final int[] modeTextIds;
    /**
     * Also bound as categoryIds. categoryIndex indexes it for profile row 5; the random profile
     * picks from 0 to 13 across its 14 entries.
     */
    public static final int[] statTextIds;
    /**
     * Bound both as defaultDateParts and as profileFields, so the profile editor and
     * persistSettings work on the same strings. Entries 0 and 1 are the names, 2 to 4 the year,
     * month and day strings, and 5 and 6 the category and mode texts.
     */
    public static String[] dateFields;
    public static int topOffset;
    public static int clockStartOffset;
    public static int bodyMask;
    public static int chosenItemType;
    public static int styleMask;
    public static int progressPosition;
    /**
     * Day counts by month index. handleInputMenu rewrites entry 1 to 28 or 29 for the chosen year
     * before it clamps dayIndex.
     */
    public static int[] daysInMonth;
    public static int[] yesNoTextIds;
    public static int numConfirmed;
    /**
     * Also bound as rowLabelIds and passed to drawGrid as its seventh argument on records page 1,
     * where its first four entries head the four value columns.
     */
    public static int[] shopTextIds;
    /**
     * Also bound as colLabelIds, drawGrid's eighth argument on records page 1: its four entries
     * label the rows down the left.
     */
    public static int[] tradeTextIds;
    /**
     * Also bound as altRowIds: the two column headings of the trophy grid on records page 2.
     */
    public static int[] backTextIds;
    /**
     * Also bound as altColIds: the four row labels of the trophy grid on records page 2.
     */
    public static int[] itemMenuTextIds;
    /**
     * Also bound as labelTexts: the 16 cell strings of the 4 by 4 results grid, filled by
     * handleStatsMenu before it opens state 4098.
     */
    public static String[] nameList;
    /**
     * Also bound as altRowTexts: the eight trophy counts as strings, drawn as a 4 by 2 grid on
     * records page 2.
     */
    public static String[] activatedList;
    /**
     * Also bound as iconIds. Difficulty is shown as getText(iconIds[difficulty]), and every shown
     * screen cycles difficulty from 0 to 3.
     */
    public static int[] sortTextIds;
    public static int listOffset;
    /**
     * Also bound as colorIds: the four attribute labels on page 1 of showDetailPanel. For a
     * keeper, entry 0 is replaced by text 510.
     */
    public static final int[] directionTextIds;
    /**
     * Also bound as cellIndex: the order in which showDetailPanel lists the four attributes; this
     * array keeps it as it is.
     */
    public static final int[] directionOrder;
    public static long lastTick;
    /**
     * Bound both as tacticNames and as valueTextIds. pickTactic offers its three entries, and
     * drawMenuItem and updateTeamGrid show the chosen one.
     */
    public static int[] modeShortTextIds;
    /**
     * Bound both as altIds and as swapPairs. swapSlots writes up to three pairs into entries 0 to
     * 5, each the first-eleven slot followed by the other slot. So altIds[1], [3] and [5] are the
     * non-starting slots already swapped: showDetailPanel will not mark them again and
     * drawItemList draws them in style 2.
     */
    public static int[] alternateLabelIds;
    public static int scrollOffset;
    public static int blinkStep;
    /**
     * Also bound as itemIds. Its 500 entries are the limit that collectItems stops at.
     */
    public static int[] animTimers;
    /**
     * Step counter shared by many screens: the current step of the loaders, the page of paged
     * screens and the row of handleTextInput's step table. setMode resets it to 0.
     */
    public static int inputIndex;
    public static int entryCount;
    public static int[] rankLabelIds;
    private static String cachedText;
    public static int editPosition;
    public static int editStep;
    public static int gridColumns;
    public static int gridRows;
    public static int gridCursor;
    public static final int[] bitRanges;
    public static final int[] bitFlags;
    /**
     * While set (and phase is not 139), drawStatusLine repeats the title of savedRow and savedCol.
     */
    public static boolean inMenu;
    public static int lastKeyCode;

    /** Characters cycled through by each keypad digit */
    public static final char[][] keypadChars;
    public static int tapCount;
    public static int lastKey;
    public static long lastTapTime;
    public static boolean tapPending;
    public static boolean textEditing;

    static {
        int[] extraTextIds = {123, 124, 125, 126, 127};
        // The y values fall by about 6 pixels per extra item, so longer lists start higher; three
        // items start at 39.
        menuStartY = new int[]{51, 45, 39, 33, 32, 21, 15, 9, 3};
        pageTextIds = new int[]{101, 113};
        palette = new int[]{10428929, 14438493, 8741376, 11437056, 8619520, 10989312, 4554240, 9286455, 1863516, 7449209,
                23919, 3650475, 21660, 2864340, 6685087, 8409308, 21660, 12945614, 8519787, 12529607, 7381210, 11591905};
        int[] gradientColors = {16369852, 16242588, 15921049, 13952676, 12116904, 11591905, 10668520, 11380963, 14791401, 16230855};
        toggleTextIds = new int[]{155, -1, 156, -1, 156};
        mainOptionIds = new int[]{163, 164, 165, 166, 533};
        subOptionIds = new int[]{167, 164, 165, 168};
        currentMenuOpts = new int[]{548, 170, 171, 172, 174, 533};
        bootIds = new int[]{549, 170, 171, 172, 174, 533};
        loggedIn = true;
        fontSize = 1;
        itemCount = 0;
        shortcutTextIds = new int[]{206, 220, 45, 46, 52, 22, 60, 208};
        inputFlags = new byte[8];
        int[] slotOrder = {6, 2, 3, 4};
        cursorStep = 1;
        rankTextIds = new int[]{236, 237, 238, 239, 240};
        int[] confirmTextIds = {532, 197, 534};
        byte[] itemSizes = {2, 2, 5};
        columnOrder = new int[]{1, 3, 2};
        helpTextIds = new int[]{294, 295, 296, 297, 298};
        aboutTextIds = new int[]{299, 300, 301, 302, 303};
        settingTextIds = new int[]{305, 306, 307, 600, 600, 308, 309, 310, 600};
        levelTextIds = new int[]{311, 312, 313};
        modeTextIds = new int[]{314, 315, 316, 317};
        statTextIds = new int[]{126, 124, 125, 318, 123, 127, 319, 320, 321, 322, 324, 325, 326, 327};
        int[] thresholds = {500, 400, 300, 200, 150, 100, 10, 50};
        // Entries 2 to 5 start as 1970, 01, 01 and 00. The names and entry 6 start empty, so they
        // must be filled before the profile can be confirmed.
        dateFields = new String[]{"", "", "1970", "01", "01", "00", "", ""};
        daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        yesNoTextIds = new int[]{328, 329};
        shopTextIds = new int[]{212, 213, 214, 332};
        tradeTextIds = new int[]{333, 334, 335, 336};
        backTextIds = new int[]{533, 337};
        itemMenuTextIds = new int[]{531, 179, 180, 534};
        // 16 strings, one per cell of the 4 by 4 results grid.
        nameList = new String[16];
        activatedList = new String[8];
        int[] fieldOrder = {1, 15, 0, 2};
        sortTextIds = new int[]{341, 342, 343, 344};
        listOffset = 0;
        directionTextIds = new int[]{509, 506, 508, 507};
        directionOrder = new int[]{0, 1, 2, 3};
        int[] infoTextIds = {364, 365, 366, 367, 368, 167};
        int[] iconIds = {20, 179, 197};
        int[] stepValues = {1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40};
        int[] columnX = {11, 90, 115, 140, 180, 205};
        int[] columnWidths = {78, 24, 24, 39, 24, 24};
        modeShortTextIds = new int[]{314, 315, 452};
        alternateLabelIds = new int[]{-1, -1, -1, -1, -1, -1};
        scrollOffset = 0;
        blinkStep = -1;
        int[] tabTextIds = {363, 384};
        int[] tabIndices = {0, 1};
        animTimers = new int[500];
        int[] headerIds = {17, 52, 70, 22};
        entryCount = 0;
        rankLabelIds = new int[]{457, 237, 238, 239, 458};
        editStep = 1;
        gridColumns = 4;
        gridRows = 5;
        gridCursor = 0;
        bitRanges = new int[]{31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
        bitFlags = new int[]{1, 2, 4, 8, 16};
        offsets = new int[]{10, -5, 12, 5, 16, 8, 18, 0};
        (new int[1])[0] = 384;
        // Row n lists the letters for key n followed by the digit itself. Multi-tap cycles only
        // through the letters, and numeric text mode takes the last entry.
        keypadChars = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        tapCount = 0;
        lastKey = 0;
        lastTapTime = System.currentTimeMillis();
        tapPending = false;
        textEditing = false;
        // From here the static block binds the names used elsewhere to the arrays built above.
        // Several names share one array, so a write under one name is seen under the other:
        // defaultDateParts and profileFields, altIds and swapPairs, tacticNames and valueTextIds.
        GameScreen.iconIds = sortTextIds;
        pairIds = pageTextIds;
        labelIds2 = toggleTextIds;
        leagueRankTexts = mainOptionIds;
        altLeagueRankTexts = subOptionIds;
        championRankTexts = currentMenuOpts;
        nationLeagueTexts = bootIds;
        menuTexts = shortcutTextIds;
        menuFlags = inputFlags;
        difficultyValues = columnOrder;
        firstNameTextIds = new int[]{463, 464, 465, 466, 467};
        surnameTextIds = new int[]{468, 469, 470, 471, 472};
        menuItemIds = settingTextIds;
        modeLabelIds = modeTextIds;
        categoryIds = statTextIds;
        defaultDateParts = dateFields;
        profileFields = dateFields;
        inputHintIds = new int[]{338, 339};
        labelTextIds = levelTextIds;
        clockIds = rankTextIds;
        rowLabelIds = shopTextIds;
        colLabelIds = tradeTextIds;
        altRowIds = backTextIds;
        altColIds = itemMenuTextIds;
        labelTexts = nameList;
        altRowTexts = activatedList;
        altIds = alternateLabelIds;
        swapPairs = alternateLabelIds;
        itemIds = animTimers;
        colorIds = directionTextIds;
        cellIndex = directionOrder;
        tacticNames = modeShortTextIds;
        valueTextIds = modeShortTextIds;
        regionNames = rankLabelIds;
        // Pairs of inclusive slot ranges (0-1, 2-3, 4-7, 8-15, 16-31) that collectQualifiers walks
        // in this order.
        bracketRanges = new int[]{0, 1, 2, 3, 4, 7, 8, 15, 16, 31};
        // For each range, how many of the already collected entries collectQualifiers searches for
        // a duplicate; the first range searches none.
        checkCounts = new int[]{0, 2, 4, 8, 16};
        // y of the warning line that updateOfferScreen draws while an offer costs more than the
        // budget.
        layoutY = new int[]{86};
    }

    /** Paints the current screen; the bits above the low five of state select the screen. */
    public static void paintScreen() {
        try {


            // The top 112 rows hold the screen body. The strip from y 112 down is clipped
            // separately below for the frame, the soft keys and the input line.
            GameCore.graphics.setClip(0, 0, 128, 112);
            // view keeps the group bit and c3 the entry; state 2055, for example, gives view 2048
            // and c3 7.
            int view = state & 0xffffffe0;
            int c3 = state & 0x1f;
            // Cleared every frame, so labels set by an earlier screen never carry over.
            firstBtnLabel = null;
            secondBtnLabel = null;
            int fx = 0;
            // Groups at bit 16 and above are tried first, then bits 8 to 15, then bits 5 to 7.
            // Each branch calls its group's handler and then turns the group bit into a
            // title-table row with log2Index.
            if ((view >> 16) > 0) {
                switch (view) {
                    case 1048576:
                        updateStateMachine();
                        break;
                    case 65536:
                        handleResultState();
                        break;
                    case 4194304:
                        firstPass = true;
                        updateCompetitionScreen();
                        break;
                    case 8388608:
                        updateMenuState();
                        break;
                }
                // These groups map to rows 11 and up; 1048576, for example, maps to row 15.
                fx = log2Index(view, 16);
            } else if ((view >> 8) > 0) {
                switch (view) {
                    case 256:
                        handleMatchMenu();
                        break;
                    case 512:
                        updateSlotMenu();
                        break;
                    case 2048:
                        handleCompetitionsMenu();
                        break;
                    case 4096:
                        handleStatsMenu();
                        break;
                    case 8192:
                        updateClubMenu();
                        break;
                    case 16384:
                        updateOptionsMenu();
                        break;
                }
                // These groups map to rows 3 to 9; 256 gives row 3 and 2048 row 6.
                fx = log2Index(view, 8);
            } else {
                switch (view) {
                    case 32:
                        updateMainMenu();
                        break;
                    case 64:
                        updateScreenMode();
                        break;
                    case 128:
                        runStateMachine();
                        break;
                }
                // 32 maps to row 0, 64 to row 1 and 128 to row 2.
                fx = log2Index(view, 5);
            }
            // State 32 paints its background from y 0 and state 38 hands the screen to InfoPanel,
            // so neither gets a title bar; 139 and 0 are left out as well.
            if ((state != 0x8b)
                    && (32 != state)
                    && (state != 38)
                    && (state != 0)) {
                drawStatusLine(fx, c3);
            }
            GameCore.graphics.setClip(0, 112, 128, 16);
            // The frame and soft labels are skipped in state 38, and on the title screen while
            // phase is 38 and subMode is 5.
            if (GameCore.framesVisible && state != 38 && (state != 32 || phase != 38 || GameCore.subMode != 5)) {
                GameCore.frameSprite.drawFrame(GameCore.graphics, 1, 0, 112, 0);
                drawSoftLabels(fx, c3);
            }
            // Typed text is shown in the soft-key strip on a gray box, except in state 134 and in
            // the groups 256, 512 and 8388608.
            if (((state != 0x86) && ((state & 0xffffffe0) != 0x100)
                    && ((state & 0xffffffe0) != 0x200) && ((state & 0xffffffe0) != 0x800000))
                    && (inputBuffer != null) && (inputBuffer.length() > 0)) {
                GameCore.graphics.setColor(-5789785);
                GameCore.graphics.fillRect(26, 114, 76, 10);
                GameCore.drawScrollingText(inputBuffer.toString(), 26, 112, 76, 12, 1, false, 1);
            }
            handleRedraw();
        } catch (Exception ex) {
            // Any exception thrown while painting is printed and stops the rest of this frame, so
            // it never leaves paintScreen.
            ex.printStackTrace();
        }
    }

    /** Table row for a screen value: position of its highest bit above shift, plus shift - 5 */
    private static int log2Index(int value, int shift) {
        // The result is one less than the bit length of value >> shift, plus shift - 5. For
        // 8388608 with shift 16, c is 128, which halves seven times before reaching 0, so the
        // result is 11 + 7 = 18.
        int c = value >> shift;
        int intValue = shift - 5;
        while ((c >>= 1) > 0) {
            intValue++;
        }
        return intValue;
    }

    /** Fills a full-width band in outerColor with an inset rectangle in innerColor */
    private static void drawFramedRect(int innerColor, int outerColor, int y, int height, int insetX, int insetY) {
        // The outer fill spans the full width. The inner rectangle is shrunk by insetX on both
        // sides and by insetY top and bottom, so insetX 1 gives an inner band from x 1 to 126.
        GameCore.graphics.setColor(outerColor);
        GameCore.graphics.fillRect(0, y, 128, height);
        GameCore.graphics.setColor(innerColor);
        GameCore.graphics.fillRect(insetX, y + insetY, 128 - (insetX << 1), height - (insetY << 1));
    }

    /**
     * Uses the standard pair, palette 20 inside and 21 outside. The two-argument drawPanel(int,
     * boolean) draws a different white box.
     */
    private static void drawPanel(int y, int height, int insetX, int insetY) {
        drawFramedRect(palette[20], palette[21], y, height, insetX, insetY);
    }

    private static String textAt(int index) {
        // Maps a 1-based index to text id 88 + index, so 1 gives 89. drawStatusLine passes
        // selectedSlots[0] + 1.
        return GameCore.getText(89 + index - 1);
    }

    /** Draws the title bar for the given screen row and column */
    private static void drawStatusLine(int nr, int nc) {
        if (inMenu && phase != 139) {
            nr = savedRow;
            nc = savedCol;
        } else {
            savedRow = nr;
            savedCol = nc;
        }

        // Row 0, column 0 has no title; state 32 maps there.
        if (nr == 0 && nc == 0) {
            return;
        }
        // An exception, such as a column past the end of its table row, is caught and the row and
        // column are printed.
        try {
            if (GameCore.framesVisible) {


                GameCore.graphics.setClip(0, 0, 128, 128);
                GameCore.frameSprite.drawFrame(GameCore.graphics, 0, 0, 0, 0);
                GameCore.drawText(GameCore.graphics, screenTitleIds[nr][nc] == -1 ? ""
                              : GameCore.getText(screenTitleIds[nr][nc]),
                         64, 4, 0, 2, 1);




                // From state 43 upward a header icon is drawn as well, and the clip is then reset
                // to the full screen.
                if (state >= 43) {
                    GameCore.drawIcon(GameCore.graphics, GameCore.headerIcon, 2, 2);
                    GameCore.graphics.setClip(0, 0, 128, 128);
                }
                // The date strip appears only in title row 2, columns 6 and 8 (states 134 and
                // 136). It also needs state below 32 or above 46, and it is left out in state 136
                // during phase 67.
                if (((state < 32)
                        || (state > 46
                        && (phase != 67
                        || state != 136)))
                        && 2 == nr) {
                    if (6 == nc || 8 == nc) {
                    drawFramedRect(palette[0], palette[1], 15, 11, 0, 1);
                        int snap ;
                        // selectedSlots[0] + 1 is 0 only when the slot is -1, and then no slot
                        // text is added.
                        if ((snap = GameCore.selectedSlots[0] + 1) != 0) {
                            GameCore.drawText(GameCore.graphics, new StringBuffer().append(GameCore.getText(547)).append(textAt(snap)).toString(), 0, 17, 0, 1, 0);
                        }
                        // The month is shifted by six for display, so month 0 prints as 07 and
                        // month 6 as 01, padded with a leading zero below 10. The week prints as 0
                        // followed by week + 1.
                        GameCore.drawText(GameCore.graphics,
                                new StringBuffer().append(GameCore.year).append(".").append((GameCore.month + 6) % 12 + 1 < 10 ? "0" : "").append((GameCore.month + 6) % 12 + 1)
                                .append(".").append("0").append(GameCore.week + 1)
                                .toString(),
                                128, 17, 0, 4, 0);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(nr).append(":").append(nc).toString());
        }
    }

    /** Draws the left and right soft-key labels; set labels override the table's mask */
    private static void drawSoftLabels(int row, int column) {
        try {
            // If a handler set either label, the table mask is replaced: the first label alone
            // gives 1, the second alone 2, and both give 3.
            int mask = softKeyMasks[row][column];
            if (firstBtnLabel != null || secondBtnLabel != null) {
                mask = (firstBtnLabel != null ? 1 : 0) | (secondBtnLabel != null ? 1 : 0) << 1;
            }
            // Missing labels fall back to texts 195 and 120, so a side switched on by the table
            // mask still has a string to draw.
            if (firstBtnLabel == null) {
                firstBtnLabel = GameCore.getText(195);
            }
            if (secondBtnLabel == null) {
                secondBtnLabel = GameCore.getText(120);
            }
            // State 134 always uses texts 195 and 122, after the mask has been chosen.
            if (134 == state) {
                firstBtnLabel = GameCore.getText(195);
                secondBtnLabel = GameCore.getText(122);
            }
            GameCore.graphics.setClip(0, 0, 128, 128);
            // Bit 1 draws the left label from x 1 and bit 2 draws the right label aligned to x
            // 127.
            if ((mask & 1) != 0) {
                GameCore.drawText(GameCore.graphics, firstBtnLabel, 1, 119, 0, 1, 0);
            }
            if ((mask & 2) != 0) {
                GameCore.drawText(GameCore.graphics, secondBtnLabel, 127, 119, 0, 4, 0);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(row).append(":").append(column).toString());
        }
    }

    /** Draws count consecutive menu texts starting at firstTextId, leaving out skipIndex (-1 for none) */
    private static void drawMenuItemsSkipping(int firstTextId, int count, int skipIndex) {
        // row starts at -1, rises for every item and drops back for the skipped one, so the items
        // after it close the gap.
        int row = -1;
        // Lists in state 8388608 start 10 pixels lower.
        int yShift = state == 8388608 ? 10 : 0;
        for (int item = 0; item < count; item++) {
            row++;
            if (item == skipIndex) {
                row--;
            } else if (count == 8) {
                drawMenuItem(GameCore.getText(firstTextId + item), 12,
                        menuStartY[count - 1 - (skipIndex == -1 ? 0 : 1)] + (count == 2 ? 12 : 11) * row + yShift,
                        menuIndex == item);
            } else {
                int textId;
                // Text 444 is replaced by 553, 625 or 626 when accountId is 0 and menuVariant is
                // 2, 3 or 4.
                if ((textId = firstTextId + item) == 444 && GameCore.accountId == 0L) {
                    if (GameCore.menuVariant == 2) {
                        textId = 553;
                    } else if (GameCore.menuVariant == 3) {
                        textId = 625;
                    } else if (GameCore.menuVariant == 4) {
                        textId = 626;
                    }
                }
                // Other lists are spaced 12 pixels apart; three items start at menuStartY[2] = 39
                // and sit at 39, 51 and 63.
                drawMenuItem(GameCore.getText(textId), 12,
                        menuStartY[count - 1 - (skipIndex == -1 ? 0 : 1)] + 12 * row, menuIndex == item);
            }
        }
    }

    /** Draws all count menu texts; the last argument is ignored */
    private static void drawMenuItems(int firstTextId, int count, int ignored) {
        // Passes -1, so no row is left out and every item gets its own line.
        drawMenuItemsSkipping(firstTextId, count, -1);
    }

    public static int panelX;
    public static int panelY;
    public static int panelStep;
    /**
     * Left soft-key text that several screens set, such as state 67 and runSlotMenu; the title
     * screen empties it before loading.
     */
    public static String headerText = null;
    public static String footerText = null;
    /**
     * Page of the two-per-page division list in state 35 and drawMenuPage; row r on page p is
     * division p * 2 + r.
     */
    public static int leaguePage = 0;
    /**
     * Read by updateRedrawFlag, which turns it into a repaint for the next frame and clears it.
     */
    public static boolean forceRedraw;
    public static final int[] pairIds;
    public static int[] labelIds2;
    public static boolean needsReset;
    /**
     * Notice box on the title screen. While it is up, the menu below it reads no other keys.
     */
    public static boolean showNotice;
    /**
     * Exit prompt on the title screen. Like the notice, it blocks the menu until it is answered.
     */
    public static boolean confirmPending;
    public static boolean panelVisible;
    public static byte[] byteBuffer;
    public static String[] defaultDateParts;
    public static int yearOffset;
    public static int monthIndex;
    public static int dayIndex;
    /**
     * When set, updateRedrawFlag leaves repaintNeeded untouched for one call and clears this flag.
     */
    public static boolean skipRedraw;

    private static void updateMainMenu() {
        // States 32, 36, 38, 40 and 43 paint their own backgrounds, so they skip the shared frame.
        if (state != 36 && state != 43 && 32 != state && state != 40 && (inputIndex != 1 || state != 35) && state != 38) {
            GameScreen.refreshScreen(0, false);
        }
        switch (state) {
            case 32: {
                // repaintNeeded is forced on, so the title art, the bobbing arrows and the current
                // entry are redrawn every frame.
                GameCore.repaintNeeded = true;
                if (GameCore.repaintNeeded) {
                    GameCore.background.setPalette(1);
                    GameCore.background.drawFrame(GameCore.graphics, 0, 0, 0, 0);
                    GameCore.graphics.setColor(4362913);
                    // blinking offset for the menu arrows
                    int offset = GameCore.frameTick % 5 > 2 ? 2 : 0;
                    GameCore.uiSprites.drawFrame(GameCore.graphics, 4, 128 - GameCore.uiSprites.widths[4] >> 1, 80 - offset, 0);
                    GameCore.uiSprites.drawFrame(GameCore.graphics, 5, 128 - GameCore.uiSprites.widths[4] >> 1, 100 + offset, 0);
                    // Entries show texts 138 to 143 by menuIndex; entry 2 uses text style 2.
                    GameCore.drawText(GameCore.graphics, GameCore.getText(138 + menuIndex), 64, 90, 0, 18, menuIndex == 2 ? 2 : 1);
                    // Until the help has been viewed, entry 2 flashes an extra icon beside its
                    // text, and forceRedraw keeps the next frame repainting.
                    if (menuIndex == 2 && !GameCore.helpViewed && GameCore.animTick % 4 < 2) {
                        forceRedraw = true;
                        GameCore.uiSprites.drawFrame(GameCore.graphics, 16, 132 + GameCore.textWidth(GameCore.getText(140), 0) >> 1, 87, 0);
                    }
                }
                if (showNotice) {
                    GameScreen.drawOption(GameCore.getText(16), 4, 2, false);
                    if (GameCore.isKeyPressed(256)) {
                        showNotice = false;
                        // Only a notice opened with confirmChoice 0 goes on to loading; otherwise it
                        // closes and the menu stays.
                        if (confirmChoice == 0) {
                            pendingExit = true;
                        }
                    }
                    // Without pendingExit the notice stays modal, and nothing below it runs this
                    // frame.
                    if (!pendingExit) {
                        return;
                    }
                }
                if (confirmPending) {
                    GameScreen.drawOption(GameCore.getText(216), 2, 2, true);
                    if (!GameCore.isKeyPressed(256)) {
                        return;
                    }
                    GameCore.scrollY = 0;
                    // A nonzero confirmChoice closes the exit prompt and returns to the menu; with
                    // confirmChoice 0 the game exits.
                    if (confirmChoice != 0) {
                        confirmPending = false;
                        return;
                    }
                    GameCore.exitGame();
                }
                // Loading: each frame draws the progress bar and runs one step, of runResetStep
                // when entry 0 started a new game and of runSplashStep otherwise. The step
                // functions clear pendingExit at their last step.
                if (pendingExit) {
                    GameCore.stopSound();
                    headerText = "";
                    footerText = "";
                    GameScreen.drawPanel(64, true);
                    GameCore.drawText(GameCore.graphics, GameCore.getText(13), 64, 72, 0, 18, 0);
                    // A value of -1 is drawn as 0; the steps count up to 8.
                    GameCore.drawProgressBar(34, 88, 60, inputIndex == -1 ? 0 : inputIndex, 8);
                    if (menuIndex == 0) {
                        GameScreen.runResetStep();
                        return;
                    }
                    GameScreen.runSplashStep();
                    return;
                }
                // Key mask 17 moves the cursor across six entries. Entry 1 is passed over while
                // selectedTeam is -1 and entry 2 while helpEnabled is false; the skip calls
                // navigate again, so it goes the way the key went.
                if (GameCore.isKeyPressed(17)) {
                    menuIndex = GameCore.navigate(1, 16, menuIndex, 6, true);
                    if (menuIndex == 1 && GameCore.selectedTeam == -1) {
                        menuIndex = GameCore.navigate(1, 16, menuIndex, 6, true);
                    }
                    if (!GameCore.helpEnabled && menuIndex == 2) {
                        menuIndex = GameCore.navigate(1, 16, menuIndex, 6, true);
                        if (menuIndex == 1 && GameCore.selectedTeam == -1) {
                            menuIndex = GameCore.navigate(1, 16, menuIndex, 6, true);
                            return;
                        }
                    }
                    break;
                }
                // Confirming: entry 0 starts a new game, asking first with the notice when a team
                // is already selected. Entry 2 opens help, 3 settings, 4 state 40 and 5 the exit
                // prompt. Any other entry, in practice entry 1, starts loading only when a team
                // exists.
                if (GameCore.isKeyPressed(8448)) {
                    if (menuIndex == 0) {
                        if (GameCore.selectedTeam != -1 && !pendingExit) {
                            // The notice opens with confirmChoice 1, so confirming without moving
                            // the choice closes it and does not start the reset.
                            confirmChoice = 1;
                            showNotice = true;
                            return;
                        }
                        pendingExit = true;
                        return;
                    }
                    if (menuIndex == 4) {
                        GameScreen.setMode(40);
                        GameCore.scrollY = -69;
                        GameCore.timerTicks = 0;
                        GameCore.startTime = System.currentTimeMillis();
                        return;
                    }
                    if (menuIndex == 2) {
                        GameCore.setSoftKeys(1);
                        GameScreen.setMode(38);
                        InfoPanel.setText(GameCore.joinTexts(helpTextIds));
                        GameCore.stopSound();
                        // The first viewing is stored: saveSettings runs with false, helpViewed is
                        // set, and saveSettings runs again with true.
                        if (!GameCore.helpViewed) {
                            GameCore.saveSettings(false);
                            GameCore.helpViewed = true;
                            GameCore.saveSettings(true);
                            return;
                        }
                        break;
                    }
                    if (menuIndex == 3) {
                        GameScreen.setMode(39);
                        return;
                    }
                    if (menuIndex == 5) {
                        confirmChoice = 1;
                        confirmPending = true;
                        return;
                    }
                    if (GameCore.selectedTeam != -1) {
                        pendingExit = true;
                        return;
                    }
                }
                break;
            }
            case 34: {
                GameScreen.handleInputMenu();
                return;
            }
            case 35: {
                // navigate with masks 64 and 4 steps leaguePage across divisionNames.length / 2
                // pages of two divisions each.
                leaguePage = GameCore.navigate(64, 4, leaguePage, GameCore.divisionNames.length >> 1, true);
                GameScreen.drawMenuPage(0);
                if (GameCore.isKeyPressed(8448)) {
                    // The division is the row plus twice the page, so row 1 on page 2 selects 5;
                    // it is also stored as savedTeam and saved at once.
                    GameCore.selectedTeam = menuIndex + (leaguePage << 1);
                    GameCore.savedTeam = GameCore.selectedTeam;
                    GameCore.saveSettings(true);
                    GameCore.selectTeam(menuIndex, true, false);
                    GameScreen.setMode(36);
                    return;
                }
                if (GameCore.isKeyPressed(4096)) {
                    GameScreen.setMode(34);
                    return;
                }
                break;
            }
            case 36: {
                GameScreen.updateTeamSelect();
                return;
            }
            case 38: {
                // Keys are turned into InfoPanel's own codes (25, 21, 32, 23, 24, 26). When
                // handleKey returns true, the panel closes back to the title screen.
                int key = 0;
                if (GameCore.isKeyPressed(8448)) {
                    key = 25;
                } else if (GameCore.isKeyPressed(1)) {
                    key = 21;
                } else if (GameCore.isKeyPressed(16)) {
                    key = 32;
                } else if (GameCore.isKeyPressed(64)) {
                    key = 23;
                } else if (GameCore.isKeyPressed(4)) {
                    key = 24;
                } else if (GameCore.isKeyPressed(4096)) {
                    key = 26;
                }
                if (InfoPanel.handleKey(key)) {
                    GameScreen.setMode(32);
                    GameCore.repaintNeeded = false;
                }
                InfoPanel.draw(GameCore.graphics);
                return;
            }
            case 39: {
                // The three settings are rows 2 to 4 of a five-row range, so a cursor that lands
                // on row 0 or 1 is moved to row 2.
                if (menuIndex == 0 || menuIndex == 1) {
                    menuIndex = 2;
                }
                // Title 255 is meant for rows below 2; because of the push to row 2 above, this
                // screen always shows 256.
                GameScreen.drawTitle(GameCore.getText(255 + (menuIndex < 2 ? 0 : 1)));
                GameScreen.drawLabeledValue(GameCore.getText(347), GameCore.soundOn ? GameCore.getText(9) : GameCore.getText(10), 9, 38, 98, menuIndex == 2, false, menuIndex == 2);
                GameScreen.drawLabeledValue(new StringBuffer().append(GameCore.getText(349)).append(" ").toString(),
                        new StringBuffer().append(GameCore.getText(GameCore.currencyTextIds[GameCore.currencyIndex])).append(" $").toString(), 9, 50, 98, menuIndex == 3,
                        false, menuIndex == 3);
                GameScreen.drawLabeledValue(GameCore.getText(348), GameCore.getText(iconIds[GameCore.difficulty]), 9, 62, 90, menuIndex == 4, true, menuIndex == 4);
                if (menuIndex == 3) {
                    GameCore.isKeyPressed(68);
                }
                menuIndex = GameCore.navigate(1, 16, menuIndex, 5, true);
                // Row 4 cycles difficulty from 0 to 3, row 3 cycles the currency from 0 to 2, and
                // on row 2 a held key mask 68 toggles sound, starting or stopping it at once.
                if (menuIndex == 4) {
                    GameCore.difficulty = (byte) GameCore.navigate(64, 4, GameCore.difficulty, 4, true);
                } else if (menuIndex == 3) {
                    GameCore.setCurrency(GameCore.navigate(64, 4, GameCore.currencyIndex, 3, true));
                } else if (menuIndex == 2 && GameCore.isKeyHeld(68)) {
                    GameCore.soundOn = !GameCore.soundOn;
                    try {
                        if (GameCore.soundOn) {
                            GameCore.playSound(6);
                        } else {
                            GameCore.stopSound();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                if (GameCore.isKeyPressed(8192)) {
                    GameScreen.setMode(32);
                    // Set after setMode so it overrides the row chosen there, and the title screen
                    // comes back with settings (row 3) highlighted.
                    menuIndex = 3;
                    return;
                }
                break;
            }
            case 40: {
                if (GameCore.repaintNeeded) {
                    GameScreen.drawFrame(true, false, false);
                }
                GameCore.drawWrappedText(GameCore.getText(144), 5, 123, 24, 12, 7, 0);
                GameCore.drawArrows(64, 62, 46, 0, 3);
                if (GameCore.isKeyPressed(4096)) {
                    GameScreen.setMode(32);
                    return;
                }
                break;
            }
            // Season start: inputIndex 0 waits for confirm. From 1 on, each frame shows progress
            // and takes one step; steps 5, 7 and 9 do the work, and step 9 saves and moves to
            // state 67.
            case 43: {
                try {
                    if (GameCore.repaintNeeded) {
                        GameCore.background.setPalette(1);
                        GameCore.background.drawFrame(GameCore.graphics, 0, 0, 15, 0);
                        if (inputIndex == 0) {
                            GameCore.graphics.setColor(4362913);
                            GameCore.drawSoftKeys(GameCore.graphics);
                            GameScreen.drawPanel(96, 16, 1, 1);
                            GameScreen.drawSeasonInfo(true);
                        }
                    }
                    if (inputIndex == 0) {
                        GameScreen.drawTitle(GameCore.getText(151));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (inputIndex >= 1) {
                    GameScreen.drawPanel(64, true);
                    GameCore.drawText(GameCore.graphics, GameCore.getText(13), 64, 72, 0, 18, 0);
                    GameCore.drawProgressBar(34, 88, 60, inputIndex - 1, 8);
                    switch (inputIndex++) {
                        case 5:
                            GameScreen.prepareFixtures();
                            GameScreen.prepareSquads();
                            GameScreen.prepareStandings();
                            break;
                        case 7:
                            // The starting budget is ten times the league's base budget, and
                            // income and expenses restart at 0.
                            GameCore.startBudget = GameCore.budget = GameCore.baseBudget(GameCore.currentLeague) * 10;
                            GameCore.income = 0;
                            GameCore.expenses = 0;
                            GameScreen.prepareFinances();
                            break;
                        case 9:
                            GameCore.saveSettings(true);
                            GameScreen.setMode(67);
                            break;
                        default:
                            break;
                    }
                }
                if (GameCore.isKeyPressed(8448) && inputIndex == 0) {
                    inputIndex = 1;
                    return;
                }
                if (GameCore.isKeyPressed(4096)) {
                    GameScreen.setMode(36);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called once per frame: a repaint requested last frame is dropped, then forceRedraw or
     * GameCore.checkRepaint requests one for this frame.
     */
    public static void updateRedrawFlag() {
        if (!skipRedraw) {
            if (GameCore.repaintNeeded) {
                GameCore.repaintNeeded = false;
            }
            if (forceRedraw) {
                GameCore.repaintNeeded = true;
                forceRedraw = false;
            }
            if (GameCore.checkRepaint()) {
                GameCore.repaintNeeded = true;
                return;
            }
        } else {
            skipRedraw = false;
        }
    }

    public static void drawTitle(String text) {
        // The text is wrapped to x 5..123 only to count its lines. A single line goes through
        // drawTextBlock at y pairIds[0], which is 101; longer text is drawn wrapped from y 101 in
        // palette color 20.
        int lineCount = GameCore.countLines(GameCore.wrapText(text, 5, 123, false));
        if (lineCount <= 1) {
            GameCore.drawTextBlock(text, 5, pairIds[0], 12, 1, 0, -1, false, 123, false);
        } else {
            GameCore.graphics.setColor(palette[20]);
            GameCore.drawWrappedText(text, 5, 123, 101, 12, 1, 0);
        }
    }

    public static void drawFrame(boolean drawBackground, boolean drawSoftKeys, boolean drawBorder) {
        if (drawBackground) {
            GameCore.graphics.drawImage(GameCore.backgroundImage, 0, 15, 0);
        }
        if (drawSoftKeys) {
            GameCore.drawSoftKeys(GameCore.graphics);
        }
        if (drawBorder) {
            GameScreen.drawFramedRect(palette[20], palette[21], 96, 16, 1, 1);
        }
    }

    /**
     * Neither argument is read. The frame is repainted only when a repaint is pending or on frame
     * tick 1.
     */
    public static void refreshScreen(int variant, boolean partial) {
        if (GameCore.repaintNeeded || GameCore.frameTick == 1) {
            GameScreen.drawFrame(true, true, true);
        }
    }

    private static void drawMenuPage(int page) {
        GameScreen.drawTitle(GameCore.getText(labelIds2[page]));
        if (GameCore.repaintNeeded) {
            // The two division names and their sizes are drawn only on repaint, each taking two
            // 12-pixel lines: the names at y 28 and 52, the sizes at 40 and 64.
            for (int row = 0; row < 2; ++row) {
                GameScreen.drawMenuItem(GameCore.divisionNames[row + (leaguePage << 1)], 20, 28 + 12 * (row << 1), menuIndex == row);
                GameCore.drawText(GameCore.graphics,
                        new StringBuffer().append("( ").append(GameCore.divisionSizes[row + (leaguePage << 1)]).append(" ").append(GameCore.getText(157))
                        .toString(), 60, 28 + 12 * ((row << 1) + 1), 0, 1, menuIndex == row ? 1 : 0);
            }
        }
        // State 1048578 adds a third row at y 76, so the cursor range grows from 2 to 3.
        if (state == 1048578) {
            GameScreen.drawMenuItem(GameCore.getText(197), 20, 76, menuIndex == 2);
        }
        menuIndex = GameCore.navigate(1, 16, menuIndex, state == 1048578 ? 3 : 2, true);
    }

    private static void deleteAllRecords() {
        // listRecordStores returns null when the suite has no stores. In that case each known
        // store name, including one per player store index, is deleted and any failure ignored;
        // otherwise every listed store is deleted.
        String[] storeNames = RecordStore.listRecordStores();
        if (storeNames == null) {
            try {
                RecordStore.deleteRecordStore(GameCore.settingsStoreName);
            }
            catch (Exception exception) {}
            try {
                RecordStore.deleteRecordStore(GameCore.saveStoreName);
            }
            catch (Exception exception) {}
            try {
                RecordStore.deleteRecordStore("ct");
            }
            catch (Exception exception) {}
            try {
                RecordStore.deleteRecordStore("rfm_db_team");
            }
            catch (Exception exception) {}
            for (int index = 0; index < GameCore.playerStoreCount; ++index) {
                try {
                    RecordStore.deleteRecordStore(new StringBuffer().append("rfm_db_player").append(index).toString());
                }
                catch (Exception exception) {}
            }
            try {
                RecordStore.deleteRecordStore("rfm_db_userteam");
            }
            catch (Exception exception) {}
            try {
                RecordStore.deleteRecordStore("minfo");
            }
            catch (Exception exception) {}
        } else {
            for (int index = 0; index < storeNames.length; ++index) {
                try {
                    RecordStore.deleteRecordStore(storeNames[index]);
                }
                catch (Exception exception) {}
            }
        }
    }

    /**
     * Each call runs one step and then advances inputIndex. Steps 0, 2, 6 and 8 do work, step 4
     * does nothing, and odd steps run the garbage collector and sleep 10 ms, so the ninth call
     * reaches step 8, which moves to state 136.
     */
    private static void runSplashStep() {
        try {
            switch (inputIndex++) {
                case 0: {
                    GameScreen.applyOptions(false);
                    pendingExit = true;
                    break;
                }
                case 2: {
                    // The splash image is loaded from the resource path given by text 620.
                    GameCore.splashImage = Image.createImage(GameCore.getText(620));
                    break;
                }
                case 4: {
                    break;
                }
                case 6: {
                    // Loads the chosen team, from scratch when there is no saved team, and then
                    // sets up the current league.
                    GameCore.loadTeam(GameCore.selectedTeam, !GameCore.hasSavedTeam, false);
                    GameCore.initLeague(0, GameCore.currentLeague);
                    break;
                }
                case 8: {
                    GameScreen.setMode(136);
                    pendingExit = false;
                    needsReset = true;
                    break;
                }
                default: {
                    System.gc();
                    Thread.sleep(10L);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Paced like runSplashStep. Step 0 clears the profile names, date indices and money, 2 deletes
     * the record stores, 4 and 6 write settings, progress and roster, and 8 opens the profile
     * editor, state 34.
     */
    private static void runResetStep() {
        try {
            switch (inputIndex++) {
                case 0: {
                    defaultDateParts[1] = "";
                    defaultDateParts[0] = "";
                    GameCore.expenses = 0;
                    GameCore.budget = 0;
                    dayIndex = 0;
                    monthIndex = 0;
                    yearOffset = 0;
                    GameCore.dataLoaded = false;
                    break;
                }
                case 2: {
                    GameScreen.deleteAllRecords();
                    break;
                }
                case 4: {
                    GameCore.saveSettings(false);
                    GameCore.saveProgress(false);
                    break;
                }
                case 6: {
                    GameCore.saveRoster(false);
                    break;
                }
                case 8: {
                    if (GameCore.splashImage == null) {
                        GameCore.splashImage = Image.createImage(GameCore.getText(620));
                    }
                    GameScreen.setMode(34);
                    pendingExit = false;
                    // yearOffset 30 starts the profile's birth year at 1977, which is 1947 + 30.
                    yearOffset = 30;
                    break;
                }
                default: {
                    System.gc();
                    Thread.sleep(10L);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void updateScreenMode() {
        if (state == 69) {
            GameCore.repaintNeeded = true;
        }
        if (68 != state && 72 != state && state != 75) {
            GameScreen.refreshScreen(74 == state ? -1 : 0, false);
        }
        switch (state) {
            case 66: {
                // One season-change step per frame; see runStageTick.
                GameScreen.runStageTick();
                // Continuing is allowed only after every season step, 0 to 11, has run.
                if (GameCore.isKeyPressed(8448) && inputIndex > 11) {
                    GameScreen.setMode(67);
                    return;
                }
                break;
            }
            case 67: {
                // Two pages: confirm on page 0 turns to page 1, which shows text 195 as
                // headerText, and confirm on page 1 enters state 136.
                GameScreen.drawRankLines(0, inputIndex);
                headerText = inputIndex == 1 ? GameCore.getText(195) : null;
                if (GameCore.isKeyPressed(8448)) {
                    if (inputIndex == 0) {
                        inputIndex = 1;
                        return;
                    }
                    GameScreen.setMode(136);
                    return;
                }
                break;
            }
            case 69: {
                // Two pages flipped with navigate, each flip resetting timerTicks. Confirm leads
                // to state 71 when gameCompleted is set and to state 66 for a new season
                // otherwise.
                GameScreen.drawRankLines(2, inputIndex);
                GameCore.drawArrows(104, 83, 12, 1, 3);
                GameCore.drawText(GameCore.graphics, new StringBuffer().append(inputIndex + 1).append("/2").toString(), 105, 85, 0, 18, 0);
                if (GameCore.isKeyPressed(68)) {
                    inputIndex = GameCore.navigate(64, 4, inputIndex, 2, true);
                    GameCore.timerTicks = 0;
                }
                if (GameCore.isKeyPressed(8448)) {
                    if (GameCore.gameCompleted) {
                        GameScreen.setMode(71);
                        return;
                    }
                    GameScreen.setMode(66);
                    return;
                }
                break;
            }
            case 71: {
                // Closing text; confirm returns to the title screen and clears pendingExit.
                GameCore.drawTextBlock(GameCore.getText(603), 8, 25, GameCore.layoutHeights[0], 1, 0, -1, false, 123, false);
                if (GameCore.isKeyPressed(8448)) {
                    GameScreen.setMode(32);
                    pendingExit = false;
                }
                break;
            }
            default:
                break;
        }
    }

    static void simulateMonth() {
        // Called from state 136 after state 67 for months 0 to 4, one month per call.
        GameCore.loadMonth(GameCore.month, GameCore.selectedTeam);
        // All eight days of the month are played; cup and playoff results are stored as bytes,
        // masked to the low eight bits.
        for (int match = 0; match < 8; match++) {
            GameCore.playMatch(match, false, GameCore.month, 3, 3);
            // A cup match in slots 0 to 2 keeps its home and away scores at slot * 2 and slot * 2
            // + 1, so slot 2 uses entries 4 and 5.
            if (GameCore.matchType == 3 && GameCore.matchSlot < 3 && GameCore.cupActive) {
                GameCore.cupScores[GameCore.matchSlot << 1] = (byte)(GameCore.scoreValues[GameCore.homeIndex] & 255);
                GameCore.cupScores[(GameCore.matchSlot << 1) + 1] = (byte)(GameCore.scoreValues[GameCore.awayIndex] & 255);
            } else if (GameCore.matchType == 2 && GameCore.playoffActive && GameCore.matchSlot == 3) {
                GameCore.playMatch(match, false, GameCore.month, 3, 2);
                GameCore.finalScore[0] = (byte)(GameCore.scoreValues[GameCore.homeIndex] & 255);
                GameCore.finalScore[1] = (byte)(GameCore.scoreValues[GameCore.awayIndex] & 255);
            }
        }
        // Months 0 to 3 only play matches; from month 4 the round is closed, the week's results
        // are cleared and play starts again at month 0, week 0.
        if (GameCore.month < 4) {
            return;
        }
        GameCore.sortTable();
        GameCore.fill(GameCore.results, (byte)-1);
        GameCore.month = 0;
        GameCore.week = 0;
        GameCore.loadMonth(GameCore.month, GameCore.selectedTeam);
        GameCore.playMatch(GameCore.week % 8, false, GameCore.month, 0, -1);
    }

    private static void runStageTick() {
        // Below step 11 a progress bar of 10 steps shows; from 11 the team and season lines are
        // shown, 36 pixels higher than in drawSeasonInfo(true).
        if (inputIndex >= 11) {
            GameScreen.drawSeasonInfo(false);
        } else if (inputIndex < 11) {
            GameScreen.drawPanel(64, true);
            GameCore.drawText(GameCore.graphics, GameCore.getText(13), 64, 72, 0, 18, 0);
            GameCore.drawProgressBar(34, 88, 60, inputIndex == -1 ? 0 : inputIndex, 10);
        }
        switch (inputIndex) {
            case 0:
                GameCore.previousTeam = GameCore.selectedTeam;
                break;
            case 2:
                // Steps 2, 9, 10 and 11 do their yearly work only after the year 2007; step 8 and
                // the fixtures of step 10 run every time.
                if (GameCore.year > 2007) {
                    GameScreen.prepareTransfers();
                }
                break;
            case 8:
                GameScreen.prepareSquads();
                GameScreen.prepareStandings();
                break;
            case 9:
                if (GameCore.year > 2007) {
                    GameScreen.applyLeagueRules(GameCore.currentLeague);
                }
                break;
            case 10:
                if (GameCore.year > 2007) {
                    GameScreen.prepareContracts();
                    GameCore.updateRanking();
                }
                GameScreen.prepareFixtures();
                break;
            case 11:
                if (GameCore.year > 2007) {
                    GameScreen.prepareYouth();
                }
                forceRedraw = true;
                break;
            default:
                break;
        }
        // Advances on every call, so each step runs once; updateScreenMode waits until it passes
        // 11 before it lets the player leave.
        inputIndex++;
    }

    private static void drawSeasonInfo(boolean withHeader) {
        // withHeader adds the league title line and keeps the team and season lines at y 72 and
        // 84; without it they move up to 36 and 48.
        if (withHeader) {
            GameCore.drawTextBlock(new StringBuffer().append(GameCore.getText(150)).append(" ^^").append(GameCore.leagueName(GameCore.currentLeague)).toString(), 64, 24, 10, 2, 1,
                    -1, false, 123, false);
        }
        GameCore.drawText(GameCore.graphics, GameCore.divisionNames[GameCore.selectedTeam], 64, 72 - (withHeader ? 0 : 36), 0, 18, 1);
        GameCore.drawText(GameCore.graphics,
                new StringBuffer().append(GameCore.year).append("-").append(GameCore.year + 1).append("  ").append(GameCore.getText(162)).toString(),
                64, 84 - (withHeader ? 0 : 36), 0, 18, 1);
    }


    /**
     * 1-based row of runMenu's eight entries; setMode(134) restores it from lastSelection.
     */
    public static int menuSelection;
    public static int lastCompetition;
    /**
     * Progress counter: handleMatchMenu moves it from 1 to 2, and updateSlotMenu moves it from 8
     * to 9.
     */
    public static int counter;
    public static int timer = 0;
    /**
     * Set by processStep step 3 after it loads the month. While it is set, step 2 advances the
     * week at once after a played match.
     */
    public static boolean monthReady;
    public static boolean progressShown;
    public static int[] leagueRankTexts;
    public static int[] altLeagueRankTexts;
    public static int[] championRankTexts;
    public static int[] nationLeagueTexts;
    public static String rankSummary;
    public static int step;
    /**
     * Set when entry 1 of runMenu was chosen with key mask 8448. After the turn, processStep then
     * goes to state 136 instead of 134, and tickIfDue skips saving at frequency 0.
     */
    public static boolean auto;
    /**
     * While set, endTurn leaves the standings alone; processStep step 6 clears it.
     */
    public static boolean skipStandings;
    public static boolean fixturePlayed;
    /**
     * Shown when entry 3 of runMenu is chosen outside months 0, 1 and 6.
     */
    public static boolean showLockedNotice;
    public static boolean confirmQuit;
    public static boolean active;
    public static int[] menuTexts;
    public static byte[] menuFlags;
    public static int lastSelection = 1;
    /**
     * Set around the match that endTurn runs, so that updateLeagueStandings first calls
     * resetTeams(0, 15), except in competition 4.
     */
    public static boolean locked;
    /**
     * Outcome code of the last match: 3 and 2 as in startNewGame, any other value the remaining
     * case.
     */
    public static int matchResult;
    /**
     * Years after 1947; processStep ends the career once year - (1947 + this) reaches 70.
     */
    public static int birthYearOffset;
    public static int slot;

    /**
     * Page 0 shows competition places, page 1 finances and page 3 season places; each page passes
     * a summary line to showInfo. mode picks the title texts and how the ranks are read, with mode
     * 2 using the stored final ranks directly.
     */
    private static void drawRankLines(int mode, int page)
    {
        switch(page)
        {
        case 0:
            if(repaintNeeded)
            {
                drawText(graphics, mode != 2 ? getText(175) : getText(176), 64, 25, 0, 2, 1);
                drawText(graphics, getText(177), 6, 37, 0, 1, 0);
                // A leagueRank of -1 shows text 178. Modes 1 and 2 print formatRank, and mode 0
                // takes a text from the alternate or normal table by bit 0 of leagueType, at
                // leagueRank - 1 with 0 as the floor.
                drawText(graphics, leagueRank == -1 ? getText(178) : mode != 0 ? formatRank(leagueRank) : (leagueType & 1) != 0 ? getText(altLeagueRankTexts[leagueRank >= 1 ? leagueRank - 1 : 0]) : getText(leagueRankTexts[leagueRank >= 1 ? leagueRank - 1 : 0]), 6, 49, 0, 1, 1);
                if(hasNationLeague || mode == 2 && competitionStatus[1] != -2)
                {
                    drawText(graphics, getText(179), 6, 61, 0, 1, 0);
                    // Outside mode 2, a nation rank below 1 is shown as 1.
                    drawText(graphics, getText(nationLeagueTexts[mode == 2 ? nationLeagueRank : nationLeagueRank >= 1 ? nationLeagueRank : 1]), 122, 61, 0, 4, 1);
                }
                if(hasChampionRank || mode == 2 && competitionStatus[2] != -2)
                {
                    drawText(graphics, getText(180), 6, 73, 0, 1, 0);
                    drawText(graphics, getText(championRankTexts[championRank]), 122, 73, 0, 4, 1);
                }
            }
            if(mode != 2)
            {
                // The summary text is built once and then reused
                if(rankSummary == null)
                {
                    rankSummary = getText(181);
                    // Each rank text goes through replaceChar with ' ' and "``", then replaceToken
                    // of "``" with "` `", and is wrapped in backquotes before it replaces its
                    // token in text 181.
                    rankSummary = replaceToken(rankSummary, "LEAGUE_RANK", new StringBuffer().append("`").append(replaceToken(replaceChar((leagueType & 1) != 0 ? getText(altLeagueRankTexts[leagueRank >= 1 ? leagueRank - 1 : 0]) : getText(leagueRankTexts[leagueRank >= 1 ? leagueRank - 1 : 0]), ' ', "``"), "``", "` `")).append("`").toString());
                    if(hasNationLeague)
                    {
                        rankSummary = new StringBuffer().append(rankSummary).append(" ").append(getText(182)).toString();
                        rankSummary = replaceToken(rankSummary, "NATION_LEAGUE", new StringBuffer().append("`").append(replaceToken(replaceChar(getText(nationLeagueTexts[nationLeagueRank >= 1 ? nationLeagueRank : 1]), ' ', "``"), "``", "` `")).append("`").toString());
                    }
                    if(hasChampionRank)
                    {
                        rankSummary = new StringBuffer().append(rankSummary).append(" ").append(getText(183)).toString();
                        rankSummary = replaceToken(rankSummary, "CHAMPION_RANK", new StringBuffer().append("`").append(replaceToken(replaceChar(getText(championRankTexts[championRank]), ' ', "``"), "``", "` `")).append("`").toString());
                    }
                }
                showInfo(rankSummary);
                return;
            }
            break;

        // Finance page. All modes show the budget on the first line. Mode 0 then lists the ticket,
        // sponsor and wage figures, and the other modes list expenses, income and their
        // difference.
        case 1:
            if(repaintNeeded)
            {
                drawText(graphics, getText(184), 6, 37, 0, 1, 0);
                drawText(graphics, formatNumber(budget), 122, 37, 0, 4, 1);
                if(mode != 0)
                {
                    drawText(graphics, mode == 2 ? getText(185) : getText(186), 64, 25, 0, 2, 1);
                    drawText(graphics, getText(187), 6, 49, 0, 1, 0);
                    drawText(graphics, formatNumber(expenses), 122, 49, 0, 4, 1);
                    drawText(graphics, getText(188), 6, 61, 0, 1, 0);
                    drawText(graphics, formatNumber(income), 122, 61, 0, 4, 1);
                    drawText(graphics, getText(189), 6, 73, 0, 1, 0);
                    drawText(graphics, formatNumber(income - expenses), 122, 73, 0, 4, 1);
                } else
                {
                    drawText(graphics, getText(186), 64, 25, 0, 18, 1);
                    drawText(graphics, getText(190), 6, 49, 0, 1, 0);
                    drawText(graphics, formatNumber(ticketIncome), 122, 49, 0, 4, 1);
                    drawText(graphics, getText(191), 6, 61, 0, 1, 0);
                    drawText(graphics, formatNumber(sponsorIncome), 122, 61, 0, 4, 1);
                    drawText(graphics, getText(192), 6, 73, 0, 1, 0);
                    drawText(graphics, formatNumber(wageCosts), 122, 73, 0, 4, 1);
                }
            }
            // The budget figure, treated the same way as the rank texts above, replaces the token
            // $-K in text 196.
            showInfo(replaceToken(getText(196), "$-K", new StringBuffer().append("`").append(replaceChar(formatNumber(budget), ' ', "``")).append("`").toString()));
            return;

        // Season places page. leaguePlace is 0-based, so 0 prints formatRank(1), and each cup row
        // shows only while its competitionStatus is not -2.
        case 3:
            if(repaintNeeded)
            {
                drawText(graphics, getText(194), 64, 25, 0, 2, 1);
                drawText(graphics, getText(177), 6, 37, 0, 1, 0);
                drawText(graphics, leaguePlace == -1 ? getText(178) : new StringBuffer().append(formatRank(leaguePlace + 1)).append("").toString(), 6, 49, 0, 1, 1);
                if(competitionStatus[1] != -2)
                {
                    drawText(graphics, getText(179), 6, 61, 0, 1, 0);
                    drawText(graphics, getText(nationLeagueTexts[cupNationRank]), 122, 61, 0, 4, 1);
                }
                if(competitionStatus[2] != -2)
                {
                    drawText(graphics, getText(180), 6, 73, 0, 1, 0);
                    drawText(graphics, getText(championRankTexts[cupChampionRank]), 122, 73, 0, 4, 1);
                }
            }
            showInfo(getText(274));
            break;

        default:
            break;
        }
    }

    private static void runStateMachine()
    {
        // States 132, 134, 136, 137 and 139 skip the shared frame; 134 and 136 draw the background
        // themselves.
        if(132 != state && state != 134 && state != 134 && 136 != state && 139 != state && 137 != state && repaintNeeded)
            refreshScreen(state == 129 ? -1 : 0, false);
        switch(state)
        {
        case 134:
            runMenu();
            break;

        case 137:
            // Results pages: page 0 lists scores, pages 1 and 2 the tables. Page 0 resets
            // scrolling, the cursor and the fixture table every frame, so page 2 builds the table
            // again.
            if(resultsPage == 0)
            {
                drawFrame(true, false, false);
                drawMatchList();
                scrollOffset = 0;
                cursorIndex = 0;
                fixtureTable = null;
                screenDirty = true;
            } else
            if(resultsPage == 1 || resultsPage == 2)
            {
                repaintNeeded = true;
                screenDirty = true;
                scrollList();
            }
            // Confirm steps through the pages and returns to state 136 after page 2, or straight
            // after page 0 in competition 2 while stage is at most 2.
            if(isKeyPressed(8448))
            {
                scrollOffset = 0;
                resultsPage++;
                if(competition == 2 && stage <= 2 || resultsPage == 3)
                {
                    resultsPage = 0;

                    setMode(136);
                }
            }
            break;

        case 136:
            // Turn processing: one step per frame behind a waiting panel. The progress bar counts
            // 13 steps when coming from state 67 and 6 otherwise.
            background.setPalette(1);
            background.drawFrame(graphics, 0, 0, 0, 0);
            progressShown = true;
            drawPanel(64, false);
            drawTextBlock(getText(36), 64, 68, 10, 2, 0, -1, false, 95, true);
            // Mode 67 first runs extra steps that simulate each month before the regular steps
            if(prevState == 67)
            {
                // Steps 1 to 5 set month to 0 to 4 and simulate it; at month 4 simulateMonth also
                // closes the round. Step 6 prepares and starts the season.
                if(inputIndex < 7)
                {
                    if(inputIndex > 0 && inputIndex < 6)
                    {
                        month = inputIndex - 1;
                        simulateMonth();
                    }
                    if(inputIndex == 6)
                    {
                        prepareSeason(leagueType, true, true);
                        startSeason();
                    }
                    inputIndex++;
                } else
                {
                    // Regular steps run with inputIndex lowered by 7, because processStep switches
                    // on it. The real count is then restored plus one, as long as prevState is
                    // still 67.
                    int savedStep = inputIndex;
                    inputIndex -= 7;
                    processStep();
                    if(prevState == 67)
                    {
                        savedStep++;
                        inputIndex = savedStep;
                    }
                }
            } else
            {
                processStep();
            }
            drawProgressBar(34, 89, 60, inputIndex == -1 ? 0 : inputIndex, prevState == 67 ? 13 : 6);
            // Key mask 1024 turns quick simulation off.
            if(isKeyPressed(1024))
                quickSim = false;
            break;
        }
    }

    private static void storeResults()
    {
        // Clears the played flag and list positions. For competitions 1 to 3 it also saves round
        // and stage in slot competition - 1 and marks that slot not done.
        matchPlayed = false;
        cursorIndex = 0;
        scrollOffset = 0;
        if(competition >= 1 && competition <= 3)
        {
            savedRounds[competition - 1] = (byte)roundIndex;
            savedStages[competition - 1] = (byte)stage;
            competitionDone[competition - 1] = 0;
        }
    }

    private static void drawPanel(int y, boolean highlighted)
    {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(16777215);
        graphics.fillRect(28, y, 74, 33);
        drawBorder(27, y - 1, 76, 36);
        drawBorder(26, y - 2, 78, 36);
    }

    private static void updateTimer()
    {
        // Stores playTime / 10 as a short in the week's slot, eight slots per month, so week 3 of
        // month 2 is slot 19.
        weekRecords[week + (month << 3)] = (short)((int)playTime / 10);
    }

    private static void advanceWeek()
    {
        // Weeks run from 0 to 7. Week 8 starts the next month and loads it, and reaching month 6
        // also increments year. The timer is then recorded for the new week.
        week++;
        if(week == 8)
        {
            week = 0;
            month++;
            if(month == 6)
                year++;
            loadMonth(month, leagueType);
        }
        updateTimer();
    }

    private static void tickIfDue()
    {
        // applyOptions(true) runs on every call at frequency 0 unless auto is set, on odd weeks at
        // frequency 1, and in week 7 at frequency 2.
        if(saveFrequency == 0 && !auto || saveFrequency == 1 && (week & 1) != 0 || saveFrequency == 2 && week % 8 == 7)
            applyOptions(true);
    }

    private static void processStep()
    {
        // Runs the step that inputIndex names and advances it, so state 136 moves through cases 0
        // to 6 one frame at a time.
        switch(inputIndex++)
        {
        case 0:
            // After a played match in month 11, weeks 3, 6 and 7 close the season: week 3
            // continues or ends the career, week 6 turns quick simulation off and returns to state
            // 134, and week 7 resets the season and shows state 69.
            if(matchPlayed && month == 11)
            {
                if(week == 3)
                {
                    // The career goes on while fewer than 49 years have passed since 2007 and the
                    // manager is younger than 70, with the birth year 1947 + birthYearOffset. Born
                    // in 1977, the career ends in 2047.
                    if(year - 2007 < 49 && year - (birthYearOffset + 1947) < 70)
                    {
                        setMode(134);
                        tickIfDue();
                        advanceWeek();
                        return;
                    }
                    careerOver = true;
                    tickIfDue();
                    setMode(71);
                    return;
                }
                if(week == 7)
                {
                    resetSeason();
                    tickIfDue();
                    setMode(69);
                    return;
                }
                if(week == 6)
                {
                    quickSim = false;
                    tickIfDue();
                    advanceWeek();
                    setMode(134);
                    return;
                }
            }
            break;

        case 1:
            if(matchPlayed)
            {
                tickIfDue();
                if(monthReady && month >= 1 && month <= 10)
                    return;
            }
            break;

        case 2:
            prepareRound(tournamentMode);
            if(matchPlayed && monthReady)
            {
                advanceWeek();
                return;
            }
            break;

        case 3:
            // The first pass of a turn loads the month and sets monthReady; later passes go on to
            // play.
            updateWeekStats(week);
            updateWeekEvents(week);
            if(!monthReady)
            {
                monthReady = true;
                loadMonth(month, leagueType);
                return;
            }
            break;

        case 4:
            // Plays the day's fixtures, copies the next competition, stage and opponent into the
            // current ones, and saves round state through storeResults.
            playMatch(week, false, month, 0, -1);
            fixturePlayed = true;
            competition = nextCompetition;
            stage = nextStage;
            opponent = opponentTeam;
            storeResults();
            return;

        case 5:
            return;

        case 6:
            // In tournament mode without quick simulation the turn waits in state 134. Otherwise
            // endTurn runs and auto chooses between state 136 and state 134.
            if(tournamentMode)
            {
                if(!quickSim)
                {
                    if(saveFrequency == 0 && auto)
                        applyOptions(true);
                    auto = false;
                    setMode(134);
                } else
                {
                    endTurn();
                    setMode(136);
                }
            } else
            {
                endTurn();
                if(!auto)
                    setMode(134);
                else
                    setMode(136);
            }
            skipStandings = false;
            break;

        default:
            break;
        }
    }

    private static void runMenu()
    {
        if(repaintNeeded)
        {
            background.setPalette(1);
            background.drawFrame(graphics, 0, 0, 0, 0);
            // The cheat display shows quickSim and simSpeed beside the menu.
            if(debugMode)
            {
                drawText(graphics, quickSim ? getText(210) : getText(211), 2, 50, 0, 1, 2);
                drawText(graphics, simSpeed == 3 ? getText(212) : simSpeed == 2 ? getText(213) : getText(214), 90, 50, 0, 1, 1);
            }
            // Entry n is highlighted when menuSelection is n + 1.
            for(int item = 0; item < 8; item++)
                drawText(graphics, getText(menuTexts[item]), 64, 30 + item * 10, 0, 2, item == menuSelection - 1 ? 1 : 0);
        }
        if(showLockedNotice)
        {
            drawOption(getText(443), -1, 1, true);
            if(isKeyPressed(256))
                showLockedNotice = false;
            return;
        }
        // Confirming with choice 0 returns to the title screen and resets monthReady, screenId and
        // lastSelection; any other choice only closes the prompt.
        if(confirmQuit)
        {
            drawOption(getText(217), 2, 2, false);
            if(isKeyPressed(256))
            {
                listScroll = 0;
                if(confirmChoice == 0)
                {
                    setMode(32);
                    confirmQuit = false;
                    monthReady = false;
                    screenId = 5;
                    lastSelection = 1;
                    return;
                }
                confirmQuit = false;
            }
            return;
        }
        pollInput();
        // Key mask 1 moves to the previous entry and mask 16 to the next, both wrapping between 1
        // and 8.
        if(isKeyPressed(1))
        {
            if(menuSelection > 1)
                menuSelection--;
            else
            if(menuSelection == 1)
                menuSelection = 8;
        } else
        if(isKeyPressed(16))
        {
            if(menuSelection < 8)
                menuSelection++;
            else
            if(menuSelection == 8)
                menuSelection = 1;
        } else
        if(isKeyHeld(12544))
        {
            playSound(6);
            int choice = menuSelection;
            lastSelection = menuSelection;
            // Holding key mask 4096 while confirming always acts as entry 1.
            if(isKeyHeld(4096))
                choice = 1;
            switch(choice)
            {
            case 1:
                // Entry 1 clears its flag bit 2. In tournament mode without quick simulation it
                // opens state 256; otherwise it ends the turn, with auto set when key mask 8448
                // was pressed.
                if((menuFlags[0] & 2) != 0)
                    menuFlags[0] &= ~2;
                if(tournamentMode && !quickSim)
                {
                    setMode(256);
                    break;
                }
                auto = false;
                if(isKeyPressed(8448))
                    auto = true;
                if(tournamentMode && !quickSim)
                    break;
                endTurn();
                break;

            case 2:
                if((menuFlags[1] & 2) != 0)
                {
                    // When entry 2 still has bit 2, the byte is replaced by 1, and menuFlags[3]
                    // gets 3 unless menuFlags[2] still has bit 2.
                    menuFlags[1] = 1;
                    if((menuFlags[2] & 2) == 0)
                        menuFlags[3] = 3;
                }
                storeTime(0, playTime);
                setMode(512);
                break;

            case 3:
                // Entry 3 opens only in months 0, 1 and 6; in other months the locked notice
                // shows.
                if(month != 0 && month != 1 && month != 6)
                {
                    showLockedNotice = true;
                    break;
                }
                if((menuFlags[2] & 2) != 0)
                {
                    menuFlags[2] &= ~2;
                    if((menuFlags[1] & 2) == 0)
                        menuFlags[3] = 3;
                }
                if((menuFlags[2] & 4) != 0)
                    menuFlags[2] &= ~4;
                setMode(1048578);
                break;

            case 4:
                if((menuFlags[3] & 2) != 0)
                    menuFlags[3] &= ~2;
                setMode(2048);
                break;

            case 5:
                if((menuFlags[4] & 2) != 0)
                    menuFlags[4] &= ~2;
                setMode(4096);
                break;

            case 6:
                // If menuFlags[1] is still 0, menuFlags[1] and menuFlags[2] both get 3 on the
                // first visit to entry 6.
                if(menuFlags[1] == 0)
                {
                    menuFlags[1] = 3;
                    menuFlags[2] = 3;
                }
                if((menuFlags[5] & 4) != 0)
                    menuFlags[5] &= ~4;
                if((menuFlags[5] & 2) != 0)
                    menuFlags[5] &= ~2;
                setMode(8192);
                break;

            case 7:
                if((menuFlags[6] & 2) != 0)
                    menuFlags[6] &= ~2;
                setMode(16384);
                break;

            case 8:
                // confirmChoice 1 preselects the answer that keeps the game running; only 0 quits.
                confirmChoice = 1;
                confirmQuit = true;
                break;

            default:
                break;
            }
        } else
        if(isKeyPressed(2048) && cheatsEnabled)
        {
            debugMode = !debugMode;
            for(int item = 0; item < 8; item++)
                menuFlags[item] = 1;

        } else
        if(isKeyPressed(512) && cheatsEnabled)
        {
            // simSpeed cycles 1, 2, 3 and back to 1; 0 is never kept.
            simSpeed++;
            simSpeed %= 4;
            if(simSpeed == 0)
                simSpeed = 1;
        } else
        if(debugMode && isKeyPressed(1024) && cheatsEnabled)
        {
            quickSim = !quickSim;
        }
        if(isKeyPressed(85))
        {
            listScroll = 0;
            showLockedNotice = false;
        }
    }

    private static void endTurn()
    {
        // Round state is saved now under quick simulation, or in competition 2 while nextStage is
        // at most 2.
        if(quickSim || competition == 2 && nextStage <= 2)
            storeResults();
        // Marks this week's first schedule entry -2. Each month has 32 entries, four per week, so
        // week 2 of month 1 is entry 40.
        schedule[(month << 5) + 4 * week] = -2;
        matchPlayed = true;
        // With quick simulation in tournament mode the player's match is played at once, with
        // locked set so the other teams are reset first; otherwise the standings are updated
        // unless skipped.
        if(quickSim && tournamentMode)
        {
            showResults = false;
            if(playerTeam != -1)
            {
                locked = true;
                runMatch();
                locked = false;
            }
        } else
        if(!skipStandings)
            updateLeagueStandings(true);
        setMode(136);
        // For competitions 1 to 3 the competition is marked done, the lineup is restored from
        // lineupBackup, and weekPoints moves to lastPoints.
        if(competition != 0 && competition != 4 && competition != 5)
        {
            competitionDone[competition - 1] = 1;
            for(int i = 0; i < 5; i++)
                lineup[i] = lineupBackup[i];

            lastPoints = weekPoints;
            weekPoints = 0;
        }
    }

    private static void updateLeagueStandings(boolean flag)
    {
        // flag clears the shown results first and lets the cups advance after the round.
        if(flag)
            fill(results, (byte)-1);
        if(locked && competition != 4)
            resetTeams(0, 15);
        if(competition == 3)
        {
            // Competitions 2 and 3 cover 16 teams and 1 covers the division's size. Every team
            // except playerTeam and opponent picks its best eleven, then the table is sorted and
            // the round played.
            for(int i = 0; i < 16; i++)
                if(i != playerTeam && i != opponent)
                    pickBestEleven(1, teamIds[i]);

            sortTable();
            playRound(false, true);
            if(flag)
            {
                advanceCup(true, 3);
                updateCompetition(competition, true, stage);
            }
        } else
        if(competition == 2)
        {
            for(int j = 0; j < 16; j++)
                if(j != playerTeam && j != opponent)
                    pickBestEleven(1, teamIds[j]);

            sortTable();
            playRound(true, true);
            if(flag)
            {
                advanceCup(true, 2);
                updateCompetition(competition, true, stage);
            }
        } else
        if(competition == 1)
        {
            for(int k = 0; k < divisionSizes[leagueType]; k++)
                if(k != playerTeam && k != opponent)
                    pickBestEleven(1, teamIds[k]);

            sortTable();
            updateLeague(true, false);
        } else
        if(competition == 4 && !exhibitionOver)
        {
            matchClock = 0;
            simulateMatch(0, 1, false, false, false, false, -1, false);
        }
    }

    private static void scrollList()
    {
        // i is the scroll step and j the limit: 7 rows over resultSlots by default, and 4 over the
        // fixture table's length on page 2.
        int i = 7, j = resultSlots;
        if(resultsPage == 2 && (roundIndex >= 0 || knockoutActive))
        {
            // fixtureTable is built once and kept until page 0 clears it.
            if(fixtureTable == null)
                buildFixtureTable(true, competition - 1);
            tableMode = 1;
            drawFixtureTable(true, true);
            i = 4;
            j = fixtureTable.length;
        } else
        if(roundIndex >= 3 && (competition == 2 || competition == 3))
        {
            if(stage == 3 && competition == 2)
                setBracketFlags(16);
            drawCupBracket(true, teamIds, true, roundIndex);
        } else
        {
            lastCompetition = competition;
            drawStandings(competition, true, true);
        }
        // Competition 3 below round 3, on pages other than 2, pages sideways through 8 table pages
        // instead of scrolling.
        if(resultsPage == 2 || roundIndex >= 3 || competition != 3)
        {
            if(isKeyPressed(1))
            {
                scrollOffset -= i;
                if(scrollOffset <= 0)
                    scrollOffset = 0;
            } else
            if(isKeyPressed(16))
            {
                // A step that would pass j is undone, so the offset stays on the last full page:
                // with i 7 and j 20, 14 + 7 = 21 falls back to 14.
                scrollOffset += i;
                if(scrollOffset >= j)
                    scrollOffset -= i;
            }
        } else
        {
            scrollOffset = 0;
            tablePage = navigate(64, 4, tablePage, 8, false);
        }
    }

    private static void drawMatchList()
    {
        drawText(graphics, getText(226), 64, 22, 0, 18, 1);
        // Counts the leading result rows that are not empty, four bytes each (two team indices in
        // the low six bits, then two scores), up to resultSlots / 2.
        resultRows = 0;
        for(int i = 0; i < resultSlots >> 1 && results[resultRows * 4] != -1; i++)
            resultRows++;

        // listScroll is a pixel y: rows sit 12 pixels apart below it, and only those between y 29
        // and 91 are drawn.
        rowY = listScroll;
        for(int j = 0; j < resultRows; j++)
        {
            rowY += 12;
            if(rowY > 29 && rowY < 91)
            {
                // The flag of playerTeam blinks, hidden for half of every 10 frames.
                if((results[j * 4] & 0x3f) != playerTeam || frameCount % 10 < 5)
                    drawFlag(graphics, clubOf(teamIds[results[j * 4] & 0x3f]), 2, rowY + 2);
                drawText(graphics, teamShortNames[clubOf(teamIds[results[j * 4] & 0x3f])], 16, rowY + 3, 0, 1, 0);
                if((results[j * 4 + 1] & 0x3f) != playerTeam || frameCount % 10 < 5)
                    drawFlag(graphics, clubOf(teamIds[results[j * 4 + 1] & 0x3f]), 114, rowY + 2);
                drawText(graphics, teamShortNames[clubOf(teamIds[results[j * 4 + 1] & 0x3f])], 112, rowY + 3, 0, 4, 0);
                drawText(graphics, new StringBuffer().append(results[j * 4 + 2]).append(" : ").append(results[j * 4 + 3]).toString(), 64, rowY + 3, 0, 2, 0);
            }
        }

        // Scrolls up 2 pixels a frame and restarts at 107 once the last row has passed y 34; with
        // 4 rows that happens when listScroll drops below -14.
        listScroll -= 2;
        if(listScroll + resultRows * 12 < 34)
            listScroll = 107;
    }

    public static void runMatch()
    {
        matchPlayed = true;
        if(quickSim)
        {
            // Quick result from the home side: outcome 3 gives home a win in column 2 and 3
            // points, and away a loss in column 4. A draw puts column 3 and one point on both;
            // otherwise away gets the 3 points.
            int i = playerIsHome ? playerTeam : opponentTeam;
            int k = playerIsHome ? opponentTeam : playerTeam;
            int outcome = simulateMatch(i, k, true, true, true, true, competition - 1, false) & 0xf;
            standings[i][5 - outcome]++;
            standings[k][1 + outcome]++;
            if(outcome == 3)
                standings[i][1] += 3;
            else
            if(outcome == 2)
            {
                standings[i][1]++;
                standings[k][1]++;
            } else
            {
                standings[k][1] += 3;
            }
            matchResult = outcome;
        }
        updateLeagueStandings(false);

        if(competition == 3 && stage == 5 && knockoutActive)
            awardTrophy();

        recordResult(matchResult);
        updateRankings();
        // results are copied out before updateTurnState and back afterwards, so any change it
        // makes to them is undone.
        System.arraycopy(results, 0, resultsBackup, 0, 64);
        updateTurnState();
        System.arraycopy(resultsBackup, 0, results, 0, 64);
        // Competitions 4 and 5 skip the results screen 137 and go straight to 136; for the others
        // the list restarts at y 107.
        showResults = competition != 5 && competition != 4;
        if(showResults)
        {
            setMode(137);
            listScroll = 107;
        } else
        {
            setMode(136);
        }
    }






    public static boolean firstEdit;



    public static boolean redrawNeeded;


    public static boolean finished;

    /**
     * Modal flag: the missing-field notice in the profile editor, the confirmation box in options.
     * setMode clears it.
     */
    public static boolean editing;


    /**
     * The 60-byte profile record while persistSettings works on it.
     */
    public static byte[] buffer;

    public static int count;


    public static int[] difficultyValues;

    /**
     * Five first names and five surnames that the random-profile key in handleInputMenu picks
     * from.
     */
    public static final int[] firstNameTextIds;

    public static final int[] surnameTextIds;

    public static final int[] menuItemIds;

    public static final int[] modeLabelIds;

    public static final int[] categoryIds;


    /**
     * Index into modeLabelIds for profile row 6; persistSettings stores it as the fourth byte
     * after the names.
     */
    public static int cursorRow;

    public static int cursorCol;

    /**
     * Index into categoryIds for profile row 5; stored as the fifth byte after the names.
     */
    public static int categoryIndex;





    /**
     * Title hints: entry 0 on the name rows, entry 1 on the other profile rows.
     */
    public static int[] inputHintIds;

    public static int extraRows;

    public static String[] labelTexts;

    public static String[] altRowTexts;

    public static int[] iconIds;

    public static int[] colorIds;



    private static void initOrder() {
        // count becomes the group of four that holds playerTeam, playerTeam >> 2.
        count = GameCore.playerTeam >> 2;
        byte[] order = rankOrder(4, count);
        for (int i = 0; i < 4; i++) {
            order[i] = (byte) i;
        }
    }

    private static void updateTurnState() {
        // Works on a copy: the 64 bytes of stateTable are saved first and restored at the end, so
        // any change scheduleRound makes to them does not last.
        System.arraycopy(GameCore.stateTable, 0, GameCore.stateBackup, 0, 64);
        // Only competition 2 in rounds 0 to 9 and competition 3 in rounds 5 to 11 schedule a round
        // here.
        if ((GameCore.competition == 2 && GameCore.roundIndex < 10 && GameCore.roundIndex >= 0) || (GameCore.competition == 3 && GameCore.roundIndex >= 5 && GameCore.roundIndex < 12)) {
            if (GameCore.competition == 2) {
                if (GameCore.cupDrawPending && GameCore.roundAdvanced) {
                    GameCore.scheduleRound(GameCore.stageProgress[1] + 1, true, GameCore.teamIds);
                }
            } else if (GameCore.tournamentDrawPending) {
                // In competition 3, round 5 schedules level 3; later rounds schedule the stage
                // after stageProgress[2] once roundAdvanced is set.
                if (GameCore.roundIndex == 5) {
                    GameCore.scheduleRound(3, false, GameCore.teamIds);
                } else if (GameCore.roundAdvanced) {
                    GameCore.scheduleRound(GameCore.stageProgress[2] + 1, false, GameCore.teamIds);
                } else if (GameCore.roundIndex < 5) {
                    initOrder();
                }
            }
        }
        System.arraycopy(GameCore.stateBackup, 0, GameCore.stateTable, 0, 64);
    }

    static void recordMove(int place) {
        // Away results are mirrored: place and seat both become 4 - value, so place 1 away counts
        // as 3. Slot 0 is used at home and 1 away, and slot 2 in competition 4, in competition 2
        // up to matchPhase 2 and in round 12 of competition 3.
        int slot = 1;
        int seat = GameCore.resultCode;
        if (GameCore.playerIsHome) {
            slot = 0;
        } else {
            place = 3 - place + 1;
            seat = 3 - GameCore.resultCode + 1;
        }
        if (GameCore.competition == 4 || (GameCore.competition == 2 && GameCore.matchPhase <= 2) || (GameCore.competition == 3 && GameCore.roundIndex == 12)) {
            slot = 2;
        }
        // resultCounts holds three counters per slot at slot * 3 + 3 - place: mirrored place 3 at
        // home is entry 0, and place 1 in slot 2 is entry 8.
        GameCore.resultCounts[slot * 3 + 3 - place]++;

        // scoreTable has five columns per place. Competition 5, and competition 1 with an odd
        // levelIndex, score in column 0.
        int mode = GameCore.competition;
        if (GameCore.competition == 1 && (GameCore.levelIndex & 1) != 0) {
            mode = 0;
        }
        if (mode == 5) {
            mode = 0;
        }
        GameCore.totalScore += GameCore.scoreTable[mode + (3 - place) * 5];
        // In the league the 0-based position of playerTeam is taken from rankOrder and stored. On
        // the last matchday, (size - 1) * 2 - 1 (33 for 18 teams), first place adds a title count
        // and second place the next counter.
        if (GameCore.competition == 1) {
            byte[] order = rankOrder(GameCore.teamCount, 0);
            for (int idx = 0; idx < order.length; idx++) {
                if (order[idx] == GameCore.playerTeam) {
                    GameCore.modeResults[0] = (byte) idx;
                    GameCore.roundRanks[GameCore.roundIndex] = (byte) idx;
                    break;
                }
            }
            if (GameCore.matchdays[0] == ((GameCore.divisionSizes[GameCore.levelIndex] - 1) << 1) - 1) {
                if (GameCore.roundRanks[GameCore.roundIndex] == 0) {
                    GameCore.titleWon = true;
                    GameCore.trophyCounts[(GameCore.competition - 1) << 1]++;
                } else if (GameCore.roundRanks[GameCore.roundIndex] == 1) {
                    GameCore.trophyCounts[((GameCore.competition - 1) << 1) + 1]++;
                }
            }
        } else if ((GameCore.competition == 2 && GameCore.roundIndex == 10) || GameCore.competition == 4 || (GameCore.competition == 3 && GameCore.roundIndex == 12)) {
            int idx = 0;

            if (place == 3) {
                GameCore.modeResults[GameCore.competition - 1] = 1;
                GameCore.totalScore += GameCore.bonusTable[mode + 8];
                GameCore.trophyCounts[(GameCore.competition - 1) << 1]++;
                menuFlags[5] |= 4;
            } else {
                GameCore.trophyCounts[((GameCore.competition - 1) << 1) + 1]++;
            }
        }
        GameCore.applyResult(seat);
        // rankLevel becomes the highest index, from 4 down to 0, whose threshold totalScore
        // exceeds; when none is exceeded it keeps its value.
        for (int idx = 4; idx >= 0; idx--) {
            if (GameCore.totalScore > GameCore.rankThresholds[idx]) {
                GameCore.rankLevel = (byte) idx;
                return;
            }
        }
    }

    // Orders the teams of one group, best first: by points, then goal difference, then table column 7.
    public static byte[] rankOrder(int count, int group) {
        // Reads standings rows group * count to group * count + count - 1. Each pass moves the
        // best of the remaining rows to position i, so with count 4 and group 1 rows 4 to 7 are
        // compared and the result holds 0-based positions within the group.
        byte[] order = new byte[count];
        for (int i = 0; i < count; i++) {
            order[i] = (byte) i;
        }
        short[] keyA = new short[count];
        short[] keyB = new short[count];
        short[] keyC = new short[count];
        for (int i = 0; i < count; i++) {
            keyA[i] = (short) (GameCore.standings[group * count + i][1] & 0xff);
            keyB[i] = GameCore.goalDifference(GameCore.standings[group * count + i], 5);
            keyC[i] = (short) (GameCore.standings[group * count + i][7] & 0xff);
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (keyA[i] < keyA[j] || (keyA[i] == keyA[j] && keyB[i] < keyB[j]) || (keyA[i] == keyA[j] && keyB[i] == keyB[j] && keyC[i] < keyC[j])) {
                    short tmpA = keyA[i];
                    keyA[i] = keyA[j];
                    keyA[j] = (short) ((byte) tmpA);

                    byte tmpO = order[i];
                    order[i] = order[j];
                    order[j] = tmpO;

                    short tmpB = keyB[i];
                    keyB[i] = keyB[j];
                    keyB[j] = tmpB;

                    short tmpC = keyC[i];
                    keyC[i] = keyC[j];
                    keyC[j] = (short) ((byte) tmpC);
                }
            }
        }
        return order;
    }

    static void commitMove() {
        // For competitions other than 4 and 5 the mode is prepared and marked started. Mode and
        // round are then stored, with round 0 for competition 4, and written through saveProgress
        // only for competitions 1 to 3.
        if (GameCore.competition != 5 && GameCore.competition != 4) {
            GameCore.prepareMode(true, GameCore.competition);
            GameCore.modeStarted[GameCore.competition - 1] = 1;
        }
        if (GameCore.competition == 1 && GameCore.leagueProgress == 0) {
            GameCore.leagueProgress = 1;
        }
        GameCore.savedMode = GameCore.competition;
        GameCore.savedRound = GameCore.roundIndex;
        if (GameCore.competition == 4) {
            GameCore.savedRound = 0;
        }
        if (GameCore.competition != 0 && GameCore.competition != 5 && GameCore.competition != 4) {
            GameCore.saveProgress(GameCore.savedMode, true, GameCore.savedRound);
        }
    }

    private static void startNewGame() {
        // Plays the player's next fixture: the result is simulated first and written into
        // standings. Then both teams are loaded and either runMatch shows the result at once
        // (quickMatch) or state 8388619 plays the match out.
        System.gc();
        finished = false;
        if (GameCore.competition != 4) {
            // Except in competition 4, the formation is backed up and the running total moves to
            // previousTotal.
            for (int i = 0; i < 5; i++) {
                GameCore.savedFormation[i] = GameCore.formation[i];
            }
            GameCore.previousTotal = GameCore.currentTotal;
            GameCore.currentTotal = 0;
        }
        GameCore.eventQueue.removeAllElements();
        GameCore.effectQueue.removeAllElements();
        GameCore.fullTimeFrames = 0;
        GameCore.matchOver = false;
        GameCore.score[1] = 0;
        GameCore.score[0] = 0;
        int first = GameCore.playerIsHome ? GameCore.playerTeam : GameCore.opponentTeam;
        int second = GameCore.playerIsHome ? GameCore.opponentTeam : GameCore.playerTeam;
        byte result;
        // High nibble: result code, low nibble: outcome (3 win, 2 draw, otherwise loss) for the first team.
        GameCore.resultCode = ((result = GameCore.simulateMatch(first, second, true, true, GameCore.competition != 4, false, GameCore.competition - 1, false)) & 0xF0) >> 4;
        int outcome = result & 0xF;
        // Same standings update as in runMatch: a win gives the first team 3 points, a draw 1 to
        // each, anything else 3 to the second.
        GameCore.standings[first][5 - outcome]++;
        GameCore.standings[second][1 + outcome]++;
        if (outcome == 3) {
            GameCore.standings[first][1] += 3;
        } else if (outcome == 2) {
            GameCore.standings[first][1]++;
            GameCore.standings[second][1]++;
        } else {
            GameCore.standings[second][1] += 3;
        }
        matchResult = outcome;
        // Both teams' player orders are reset to 0, 1, 2 and so on before loading.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < GameCore.playerOrder[i].length; j++) {
                GameCore.playerOrder[i][j] = (byte) j;
            }
        }
        GameCore.loadTeam(0, GameCore.teamIds[GameCore.playerTeam]);
        GameCore.loadTeam(1, GameCore.teamIds[GameCore.opponentTeam]);
        GameCore.kitColors[0] = GameCore.kitColorTable[GameCore.teamIds[GameCore.playerTeam]];
        GameCore.kitColors[1] = GameCore.kitColorTable[GameCore.teamIds[GameCore.opponentTeam]];
        // The 29 by 24 panel image is created on first use and cleared to black for every match.
        if (GameCore.panelImage == null) {
            GameCore.panelImage = Image.createImage(29, 24);
            GameCore.panelGraphics = GameCore.panelImage.getGraphics();
        }
        GameCore.panelGraphics.setClip(0, 0, 29, 24);
        GameCore.panelGraphics.setColor(0);
        GameCore.panelGraphics.fillRect(0, 0, 29, 24);
        if (GameCore.quickMatch) {
            GameCore.loadTeam(1, GameCore.teamIds[GameCore.opponentTeam]);
            runMatch();
        } else {
            setMode(8388619);
            GameCore.matchClock = 0;
            GameCore.startMatch();
        }
        GameCore.clearInput();
    }

    private static void handleMatchMenu() {
        if (state == 263 || state == 256) {
            refreshScreen(7, false);
        }
        switch (state) {
            case 256:
                redrawNeeded = true;
                // Title text 275 + row follows the highlighted entry.
                drawTitle(GameCore.getText(275 + menuIndex));
                drawMenuItem((GameCore.getText(246)), 12, 38, menuIndex == 0);
                drawMenuItem((GameCore.getText(445)), 12, 50, menuIndex == 1);
                drawMenuItem((GameCore.getText(446)), 12, 62, menuIndex == 2);
                menuIndex = GameCore.navigate(1, 16, menuIndex, 3, true);
                if (GameCore.isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            // Starting the match while counter is 1 and entry 1 still has its flag
                            // clears the flag and moves counter to 2.
                            if (counter == 1 && (menuFlags[0] & 2) != 0) {
                                menuFlags[0] &= ~2;
                                counter = 2;
                            }
                            startNewGame();
                            break;
                        case 1:
                            // Both other entries load the data slot before opening their
                            // sub-screen, which returns to state 256 when closed.
                            GameCore.loadData(GameCore.dataSlot);
                            setMode(257);
                            break;
                        case 2:
                            GameCore.loadData(GameCore.dataSlot);
                            setMode(258);
                            break;
                    }
                } else if (GameCore.isKeyPressed(4096)) {
                    setMode(134);
                }
                break;
            case 257:
                if (showDetailPanel(0)) {
                    setMode(256);
                }
                break;
            case 258:
                if (runSlotMenu(0)) {
                    setMode(256);
                }
                break;
            case 263:
                break;
        }
    }

    private static void handleCompetitionsMenu() {
        if (GameCore.isScreenChanged()) {
            GameCore.repaintNeeded = true;
        }
        refreshScreen(1, false);
        redrawNeeded = true;
        switch (state) {
            // Rows: 0 opens the calendar (state 2051), 1 the league division and 2 and 3 the cups.
            // Rows 1 to 3 each set activeCount before going to state 2055.
            case 2048:
                if (GameCore.repaintNeeded) {
                    drawMenuItem((GameCore.getText(254)), 12, menuStartY[4], menuIndex == 0);
                    drawMenuItem(GameCore.divisionNames[GameCore.levelIndex], 12, menuStartY[4] + 12, menuIndex == 1);
                    for (int i = 1; i < 3; i++) {
                        drawMenuItem((GameCore.getText(534 - i)), 12, menuStartY[4] + 12 * (i + 1), menuIndex == 1 + i);
                    }
                    menuIndex = GameCore.navigate(1, 16, menuIndex, 4, true);
                }
                drawTitle(GameCore.getText(257 + menuIndex));
                if (GameCore.isKeyPressed(8448)) {
                    if (menuIndex >= 1) {
                        activeCount = difficultyValues[menuIndex - 1];
                    }
                    switch (menuIndex) {
                        case 0:
                            GameCore.setupLeague(0, GameCore.levelIndex);
                            GameCore.arrangeTeams(GameCore.teamIds, GameCore.levelIndex, false);
                            GameCore.prepareFixtures(32, GameCore.teamIds);
                            setMode(2051);
                            break;
                        case 1:
                            GameCore.prepareMode(false, 1);
                            GameCore.arrangeTeams(GameCore.teamIds, GameCore.levelIndex, false);
                            GameCore.prepareFixtures(32, GameCore.teamIds);
                            GameCore.hasSavedProgress = true;
                            setMode(2055);
                            break;
                        case 2:
                            // hasSavedProgress tells state 2055 whether to offer its third row;
                            // for the cups it depends on modeResults not being -2.
                            GameCore.hasSavedProgress = GameCore.modeResults[2] != -2;
                            if (GameCore.modeThreeSaved) {
                                GameCore.prepareMode(false, 3);
                            } else {
                                GameCore.clearBracket();
                                GameCore.selectCupView(GameCore.teamIds, 5, false);
                            }
                            GameCore.prepareFixtures(32, GameCore.teamIds);
                            setMode(2055);
                            break;
                        case 3:
                            GameCore.hasSavedProgress = GameCore.modeResults[1] != -2;
                            if (GameCore.modeTwoSaved) {
                                GameCore.prepareMode(false, 2);
                            } else {
                                GameCore.clearBracket();
                                GameCore.selectCupView(GameCore.teamIds, GameCore.levelIndex >> 1, false);
                            }
                            setMode(2055);
                            break;
                    }
                } else if (GameCore.isKeyPressed(4096)) {
                    if (activeCount != -1) {
                        exitToHub();
                    } else {
                        setMode(134);
                    }
                    GameCore.menuScroll = 0;
                    GameCore.menuOffset = 0;
                }
                break;
            case 2051:
                updateCalendar();
                break;
            case 2055:
                if (GameCore.repaintNeeded) {
                    drawMenuItems(65, 3, GameCore.hasSavedProgress ? -1 : 2);
                    drawTitle(GameCore.getText(261 + menuIndex));
                }
                // Without saved progress row 2 is skipped in both directions: from row 0 the key
                // mask 1 lands on row 1, and from row 1 the key mask 16 lands on row 0.
                if (GameCore.isKeyPressed(1)) {
                    menuIndex += 2;
                    if (!GameCore.hasSavedProgress && menuIndex % 3 == 2) {
                        menuIndex--;
                    }
                    menuIndex %= 3;
                    break;
                }
                if (GameCore.isKeyPressed(16)) {
                    menuIndex++;
                    if (!GameCore.hasSavedProgress && menuIndex == 2) {
                        menuIndex++;
                    }
                    menuIndex %= 3;
                    break;
                }
                if (GameCore.isKeyPressed(8448)) {
                    canUseItem = GameCore.hasSavedProgress && ((activeCount == 1 && GameCore.modeOneSaved) || (activeCount == 3 && GameCore.modeThreeSaved) || (activeCount == 2 && GameCore.modeTwoSaved));
                    GameCore.selectionTimer = 0;
                    if (menuIndex > 0 && menuIndex < 4 && ((GameCore.hasSavedProgress && canUseItem) || !GameCore.hasSavedProgress)) {
                        GameCore.loadMode(GameCore.hasSavedProgress, activeCount - 1);
                    }
                    GameCore.menuOffset = 0;
                    switch (menuIndex) {
                        case 0:
                            GameCore.menuScroll = 0;
                            setMode(4194304);
                            // A cup past its group threshold (stageProgress 1 when levelIndex / 2
                            // is above 2, else 2) sets matchPhase 2, raising event 16 at exactly
                            // that threshold. Below it the cup view and fixtures are rebuilt
                            // first.
                            if ((activeCount == 3 && GameCore.stageProgress[activeCount - 1] > 3) || (activeCount == 2 && GameCore.stageProgress[activeCount - 1] >= ((GameCore.levelIndex >> 1) > 2 ? 1 : 2))) {
                                if (activeCount == 2 && GameCore.stageProgress[activeCount - 1] == ((GameCore.levelIndex >> 1) > 2 ? 1 : 2)) {
                                    GameCore.raiseEvent(16);
                                }
                                GameCore.matchPhase = 2;
                            } else if (activeCount == 2 && (GameCore.stageProgress[activeCount - 1] < ((GameCore.levelIndex >> 1) > 2 ? 1 : 2) || (GameCore.stageProgress[activeCount - 1] == 2 && GameCore.modeStarted[activeCount - 1] == 0))) {
                                GameCore.selectCupView(GameCore.teamIds, GameCore.levelIndex >> 1, false);
                                GameCore.prepareFixtures(32, GameCore.teamIds);
                                GameCore.matchPhase = 2;
                            }
                            if (GameCore.hasSavedProgress) {
                                GameCore.prepareFixtures(32, GameCore.teamIds);
                            }
                            break;
                        case 1:
                            setMode(4194305);
                            break;
                        case 2:
                            // Row 2 moves the calendar to the next day of this competition,
                            // counted from the current date month * 8 + week.
                            if (GameCore.hasSavedProgress) {
                                GameCore.initViewDate(GameCore.levelIndex, true, true);
                                GameCore.setupLeague(GameCore.selectedTeam, GameCore.levelIndex);
                                setMode(4194306);
                                GameCore.cursorPos = 0;
                                stepToCompetition(true, (GameCore.month << 3) + GameCore.week, activeCount, true);
                                firstEdit = false;
                            }
                            break;
                    }
                } else if (GameCore.isKeyPressed(4096)) {
                    setMode(2048);
                }
                break;
        }
    }

    private static void handleStatsMenu() {
        refreshScreen(2, false);
        switch (state) {
            case 4096:
                drawMenuItems(76, 2, 0);
                drawTitle(GameCore.getText(280 + menuIndex));
                menuIndex = GameCore.navigate(1, 16, menuIndex, 2, true);
                if (GameCore.isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            persistSettings(false, false);
                            setMode(4097);
                            break;
                        case 1:
                            // Builds the records grid: the nine result counters go into a 4 by 4
                            // layout, three slots by three places, with column 3 holding a
                            // percentage.
                            short[] ss = new short[16];
                            for (int i = 0; i < GameCore.trophyCounts.length; i++) {
                                // One string per trophy counter, for the trophy grid on page 2.
                                altRowTexts[i] = new StringBuffer().append(GameCore.trophyCounts[i]).append("").toString();
                            }
                            for (int i = 0; i < 9; i++) {
                                // i + i / 3 leaves out every fourth cell: counters 0 to 2 go to
                                // cells 0 to 2, 3 to 5 to cells 4 to 6, and 6 to 8 to cells 8 to
                                // 10.
                                ss[i + i / 3] = GameCore.resultCounts[i];
                            }
                            for (int i = 0; i < labelTexts.length; i++) {
                                // Column 3 is the first counter's share of its row, so 3, 1 and 1
                                // give 60%; an empty row shows 0%.
                                if (i % 4 == 3) {
                                    int total;
                                    if ((total = ss[i - 3] + ss[i - 2] + ss[i - 1]) == 0) {
                                        labelTexts[i] = "0%";
                                    } else {
                                        labelTexts[i] = new StringBuffer().append(ss[i - 3] * 100 / total).append("%").toString();
                                    }
                                } else {
                                    // Cells 12 to 14 total each column over the three rows above,
                                    // and cell 15 is the same percentage for that total row.
                                    if (i >= 12 && i <= 14) {
                                        ss[i] = (short) (ss[i - 4] + ss[i - 8] + ss[i - 12]);
                                        labelTexts[i] = new StringBuffer().append(ss[i]).append("").toString();
                                    } else {
                                        labelTexts[i] = new StringBuffer().append(ss[i]).append("").toString();
                                    }
                                }
                            }
                            setMode(4098);
                            break;
                    }
                } else if (GameCore.isKeyPressed(4096)) {
                    setMode(134);
                }
                break;
            case 4097:
                drawProfile();
                if (GameCore.isKeyPressed(4096)) {
                    setMode(4096);
                }
                break;
            case 4098:
                refreshScreen(2, false);
                if (GameCore.repaintNeeded) {
                    drawRecordsPage();
                    GameCore.drawArrows(104, 83, 12, 1, 3);
                    // Page number out of 3, beside the page arrows.
                    GameCore.drawText(GameCore.graphics, new StringBuffer().append(inputIndex + 1).append("/3").toString(), 105, 85, 0, 18, 0);
                }
                inputIndex = GameCore.navigate(64, 4, inputIndex, 3, true);
                if (GameCore.isKeyPressed(4096)) {
                    setMode(4096);
                }
                break;
        }
    }

    private static void handleInputMenu() {
        // Profile editor, state 34: rows 0 and 1 are names typed through handleTextInput, 2 to 4
        // the birth date on one line, 5 the category and 6 the mode. Key mask 8192 saves and opens
        // state 35 once the fields are filled.
        int i;
        for (i = 0; i < menuItemIds.length - 2; i++) {
            // Without a full repaint only the current row is redrawn, and while the missing-field
            // notice is up no row is redrawn.
            if ((i != menuIndex || editing) && !GameCore.repaintNeeded) {
                continue;
            }
            if (i < 2) {
                drawField(GameCore.getText(menuItemIds[i]), defaultDateParts[i], 5, 27 + 12 * i, 35, i == menuIndex, false, true);
            } else if (i == 6) {
                drawLabeledValue(GameCore.getText(menuItemIds[i]), GameCore.getText(modeLabelIds[cursorRow]), 5, 75, 99, i == menuIndex, false, i == menuIndex);
            } else if (i >= 2 && i <= 4) {
                // Month, day and year share one row; each label starts where the previous one ended.
                int monthX = drawLabeledValue(GameCore.getText(menuItemIds[2]), new StringBuffer().append((monthIndex < 9) ? "0" : "").append(monthIndex + 1).append("").toString(), 5, 51, 74, menuIndex == 2, false, menuIndex >= 2 && menuIndex <= 4);
                int dayX = drawLabeledValue(GameCore.getText(menuItemIds[3]), new StringBuffer().append((dayIndex < 9) ? "0" : "").append(dayIndex + 1).append("").toString(), monthX, 51, 96, 3 == menuIndex, false, false);
                // i jumps to 4, so the shared date line is drawn once per pass.
                i = 4;
                drawLabeledValue(GameCore.getText(menuItemIds[4]), new StringBuffer().append(yearOffset + 1947).append("").toString(), dayX, 51, 113, 4 == menuIndex, false, false);
            } else {
                drawLabeledValue(GameCore.getText(menuItemIds[i]), GameCore.getText(categoryIds[categoryIndex]), 5, 27 + 12 * (i - 2), 92, i == menuIndex, false, i == menuIndex);
            }
        }
        if (menuIndex < 2) {
            handleTextInput(menuIndex <= 1, false);
            // The typed text is copied back into the field every frame.
            defaultDateParts[menuIndex] = inputBuffer.toString();
        } else if (menuIndex == 4) {
            // Years run from 1947 to 2006. February's length is set for the chosen year and the
            // day clamped, so 29 February 1948 becomes the 28th when the year moves to 1949.
            yearOffset = GameCore.navigate(64, 4, yearOffset, 60, true);
            if (isLeapYear(yearOffset + 1947)) {
                daysInMonth[1] = 29;
            } else {
                daysInMonth[1] = 28;
            }
            if (dayIndex > daysInMonth[monthIndex] - 1) {
                dayIndex = daysInMonth[monthIndex] - 1;
            }
        } else if (menuIndex == 2) {
            monthIndex = GameCore.navigate(64, 4, monthIndex, 12, true);
            if (dayIndex > daysInMonth[monthIndex] - 1) {
                dayIndex = daysInMonth[monthIndex] - 1;
            }
        } else if (menuIndex == 3) {
            dayIndex = GameCore.navigate(64, 4, dayIndex, daysInMonth[monthIndex], true);
        } else if (menuIndex == 6) {
            cursorRow = GameCore.navigate(64, 4, cursorRow, modeLabelIds.length, true);
            defaultDateParts[6] = GameCore.getText(modeLabelIds[cursorRow]);
        } else {
            categoryIndex = GameCore.navigate(64, 4, categoryIndex, categoryIds.length, true);
            defaultDateParts[5] = GameCore.getText(categoryIds[categoryIndex]);
        }
        if (editing) {
            GameCore.textEntryActive = false;
            drawOptionRow(GameCore.getText(304), -1, 1, true);
            if (GameCore.isKeyPressed(256)) {
                editing = false;
            }
            return;
        } else {
            menuIndex = GameCore.navigate(1, 16, menuIndex, menuItemIds.length - 2, true);
            // When the cursor enters a name row, inputBuffer is loaded from that field, so typing
            // continues the stored text.
            if (GameCore.repaintNeeded && menuIndex < 2) {
                inputBuffer.setLength(0);
                inputBuffer.append(defaultDateParts[menuIndex]);
                GameCore.textDirty = false;
            }
            if (GameCore.isKeyPressed(8192)) {
                // Entries 0 to 6 of defaultDateParts must all be non-empty; entry 7 is not
                // checked.
                for (i = 0; i < defaultDateParts.length - 1; i++) {
                    if (defaultDateParts[i].equals("")) {
                        editing = true;
                        return;
                    }
                }
                // The input line is emptied so that paintScreen stops showing it, and the profile
                // is written before moving on.
                inputBuffer.setLength(0);
                inputBuffer.append("");
                GameCore.textEntryActive = false;
                GameCore.textDirty = false;
                persistSettings(true, true);
                setMode(35);
            } else if (GameCore.isKeyPressed(2048)) {
                // Key mask 2048 fills a random profile: names from the five-name lists, yearOffset
                // from randomRange(0, 30), a month, a day clamped to that month, a mode and a
                // category.
                i = GameCore.randomRange(0, 4);
                defaultDateParts[0] = GameCore.getText(firstNameTextIds[i]);
                i = GameCore.randomRange(0, 4);
                defaultDateParts[1] = GameCore.getText(surnameTextIds[i]);
                // The buffer of the name row being edited is replaced, so the new name shows at
                // once.
                if (menuIndex == 0) {
                    inputBuffer = new StringBuffer(defaultDateParts[0]);
                } else if (menuIndex == 1) {
                    inputBuffer = new StringBuffer(defaultDateParts[1]);
                }
                yearOffset = GameCore.randomRange(0, 30);
                daysInMonth[1] = isLeapYear(yearOffset + 1947) ? 29 : 28;
                monthIndex = GameCore.randomRange(0, 11);
                dayIndex = GameCore.randomRange(0, 30);
                if (dayIndex > daysInMonth[monthIndex] - 1) {
                    dayIndex = daysInMonth[monthIndex] - 1;
                }
                cursorRow = GameCore.randomRange(0, 3);
                defaultDateParts[6] = GameCore.getText(modeLabelIds[cursorRow]);
                categoryIndex = GameCore.randomRange(0, 13);
                defaultDateParts[5] = GameCore.getText(categoryIds[categoryIndex]);
            }
        }
        if (menuIndex < 2) {
            drawTitle((new StringBuffer().append(GameCore.getText(inputHintIds[0])).append("^").append(GameCore.getText(330))).toString());
        } else {
            drawTitle((new StringBuffer().append(GameCore.getText(inputHintIds[1])).append("^").append(GameCore.getText(330))).toString());
        }
    }

    /** The Gregorian leap rule. */
    private static boolean isLeapYear(int year) {
        // So 1948 and 2000 are leap years, while 1900 and 1949 are not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private static void drawProfile() {
        if (state != 70) {
            drawTitle(GameCore.getText(280));
        }
        // Rows sit 12 pixels apart from y 26, with the date of rows 2 to 4 on one line at y 50.
        // Rows 7 and 8 move 12 pixels down when cursorCol is not -1 but are not drawn, and only
        // rows between y 24 and 86 are drawn.
        GameCore.rowY = 26;
        for (int i = 0; i < menuItemIds.length; i++) {
            if (i == 2) {
                GameCore.rowY = 50;
            } else {
                GameCore.rowY = 26 + 12 * (i > 2 ? (i - 2) : i);
            }
            if ((i == 8 || i == 7) && cursorCol != -1) {
                GameCore.rowY += 12;
            }
            if ((GameCore.rowY > 24 && i != 8 && GameCore.rowY < 86) || (i == 8 && GameCore.rowY + (extraRows - 1) * 12 > 24 && GameCore.rowY < 86)) {
                if (i >= 2 && i <= 4) {
                    if (i == 2) {
                        // The date is formatted from the month, day and year strings, entries 3, 4
                        // and 2.
                        drawLabelRow(GameCore.getText(menuItemIds[i]), GameCore.formatDate(defaultDateParts[3], defaultDateParts[4], defaultDateParts[2]), 7, GameCore.rowY, false);
                    }
                } else {
                    if (i == 8 || i == 7) {
                        continue;
                    }
                    drawLabelRow(GameCore.getText(menuItemIds[i]), defaultDateParts[i], 7, GameCore.rowY, false);
                }
            }
        }
    }


    public static int maxScore;
    public static int scoreValue;
    public static String rightSoftkey = null;
    public static String leftSoftkey = null;
    public static boolean g_selectable;
    public static boolean menuLocked;
    /**
     * Answer chosen in two-button boxes: drawOption highlights text 351 for 0 and 350 for 1 and
     * steps the value with navigate. Handlers act when it is 0.
     */
    public static int confirmChoice;
    public static int[] clockIds;
    public static final int[] labelTextIds;
    public static String[] profileFields;
    public static int[] rowLabelIds;
    public static int[] colLabelIds;
    public static int[] altRowIds;
    public static int[] altColIds;
    /**
     * Page of showDetailPanel: 0 the position map, 1 the attributes, 2 the rating and power.
     */
    public static int detailMode;
    public static final int[] cellIndex;
    public static int[] valueTextIds;
    public static int[] altIds;
    /**
     * -1 makes updateSlotMenu take the cell from entryIndex / 3; any other value takes entryIndex
     * % 3.
     */
    public static int columnIndex;

    private static void drawRecordsPage() {
        drawTitle(getText(283));
        // Page 0 shows the rank title, page 1 the 4 by 4 results grid, and page 2 the 4 by 2
        // trophy grid.
        switch (inputIndex) {
            case 0:
                drawLabelRow(getText(labelTextIds[0]), getText(clockIds[rankLevel]), 11, 46, true);
                return;
            case 1:
                drawGrid(2, 26, 135, 60, 5, 5, rowLabelIds, colLabelIds, labelTexts);
                return;
            case 2:
                drawGrid(6, 26, 140, 60, 5, 3, altRowIds, altColIds, altRowTexts);
                break;
            default:
                break;
        }
    }

    private static void drawGrid(int x, int y, int w, int h, int cols, int rows, int[] colLabelStrIds, int[] rowLabelStrIds, String[] values) {
        graphics.setClip(0, 0, 128, 128);
        // Cell height is h / cols and column width w / rows, and columns are right-aligned
        // leftward from x 122. Page 1 (w 135, h 60, 5 by 5) gives 12-pixel rows and 27-pixel
        // columns. Cell (r, c) shows values[(r - 1) * (rows - 1) + c - 1].
        int colW = h / cols;
        int rowH = w / rows;
        for (int r = 1; r < cols; r++) {
            drawText(graphics, getText(rowLabelStrIds[r - 1]), x, y + (colW * r), 0, 1, 0);
        }
        for (int c = 1; c < rows; c++) {
            drawText(graphics, getText(colLabelStrIds[c - 1]), 122 - ((rows - c - 1) * rowH), y, 0, 4, 1);
        }
        for (int r2 = 1; r2 < cols; r2++) {
            for (int c2 = 1; c2 < rows; c2++) {
                drawText(graphics, values[((r2 - 1) * (rows - 1)) + (c2 - 1)], 122 - ((rows - 1 - c2) * rowH), y + (colW * r2), 0, 4, 2);
            }
        }
    }

    // Record layout: two name lengths, both names as UTF-16 byte pairs, then year, month, day, mode and category.
    private static void persistSettings(boolean save, boolean withDefaults) {
        RecordStore rs = null;
        try {
            Object name = null;
            rs = RecordStore.openRecordStore("minfo", true);
            // Each char is written high byte first, so a name of n chars takes 2n bytes and shifts
            // the fields after it. Names of 2 and 3 chars put the year at byte 12 and the category
            // at byte 16.
            if (save) {
                firstNameBytes = profileFields[0].toCharArray().length << 1;
                secondNameBytes = profileFields[1].toCharArray().length << 1;
                buffer = new byte[60];
                buffer[0] = (byte) firstNameBytes;
                buffer[1] = (byte) secondNameBytes;
                for (int i = 0; i < firstNameBytes >> 1; i++) {
                    buffer[(i << 1) + 2] = (byte) ((profileFields[0].charAt(i) >> 8) & 0xff);
                    buffer[((i << 1) + 2) + 1] = (byte) (profileFields[0].charAt(i) & 0xff);
                }
                for (int j = 0; j < secondNameBytes >> 1; j++) {
                    buffer[(j << 1) + 2 + firstNameBytes] = (byte) ((profileFields[1].charAt(j) >> 8) & 0xff);
                    buffer[(((j << 1) + 2) + 1) + firstNameBytes] = (byte) (profileFields[1].charAt(j) & 0xff);
                }
                buffer[2 + firstNameBytes + secondNameBytes] = (byte) yearOffset;
                buffer[2 + firstNameBytes + secondNameBytes + 1] = (byte) monthIndex;
                buffer[2 + firstNameBytes + secondNameBytes + 2] = (byte) dayIndex;
                buffer[2 + firstNameBytes + secondNameBytes + 3] = (byte) cursorRow;
                buffer[2 + firstNameBytes + secondNameBytes + 4] = (byte) categoryIndex;
                // The record is added once while the store is empty, then always overwritten as
                // record 1.
                if (rs.getNumRecords() <= 0) {
                    rs.addRecord(buffer, 0, 60);
                }
                rs.setRecord(1, buffer, 0, 60);
            } else if (!withDefaults) {
                buffer = new byte[60];
                rs.getRecord(1, buffer, 0);
                firstNameBytes = buffer[0];
                secondNameBytes = buffer[1];
                char[] c = new char[firstNameBytes >> 1];
                for (int i2 = 0; i2 < firstNameBytes >> 1; i2++) {
                    c[i2] = (char) (((buffer[(i2 << 1) + 2] & 0xff) << 8) | (buffer[((i2 << 1) + 2) + 1] & 0xff));
                }
                profileFields[0] = new String(c);
                char[] c2 = new char[secondNameBytes >> 1];
                for (int i3 = 0; i3 < secondNameBytes >> 1; i3++) {
                    c2[i3] = (char) (((buffer[(i3 << 1) + 2 + firstNameBytes] & 0xff) << 8) | (buffer[(((i3 << 1) + 2) + 1) + firstNameBytes] & 0xff));
                }
                profileFields[1] = new String(c2);
                profileFields[2] = new StringBuffer().append(1947 + buffer[2 + firstNameBytes + secondNameBytes]).append("").toString();
                String stringBuffer = new StringBuffer().append(buffer[2 + firstNameBytes + secondNameBytes + 1] + 1).append("").toString();
                if (stringBuffer.length() == 1) {
                    stringBuffer = new StringBuffer().append("0").append(stringBuffer).toString();
                }
                profileFields[3] = stringBuffer;
                String stringBuffer2 = new StringBuffer().append(buffer[2 + firstNameBytes + secondNameBytes + 2] + 1).append("").toString();
                if (stringBuffer2.length() == 1) {
                    stringBuffer2 = new StringBuffer().append("0").append(stringBuffer2).toString();
                }
                profileFields[4] = stringBuffer2;
                profileFields[6] = getText(modeLabelIds[buffer[2 + firstNameBytes + secondNameBytes + 3]]);
                profileFields[5] = getText(categoryIds[buffer[2 + firstNameBytes + secondNameBytes + 4]]);
                // The raw indices are also restored, so the editor reopens on the same date, mode
                // and category.
                yearOffset = buffer[2 + firstNameBytes + secondNameBytes];
                monthIndex = buffer[2 + firstNameBytes + secondNameBytes + 1];
                dayIndex = buffer[2 + firstNameBytes + secondNameBytes + 2];
                cursorRow = buffer[2 + firstNameBytes + secondNameBytes + 3];
                categoryIndex = buffer[2 + firstNameBytes + secondNameBytes + 4];
            }
            rs.closeRecordStore();
            // The buffer is dropped once the record is written or read. If an exception is caught,
            // the store is closed and the buffer is kept.
            buffer = null;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("Manager").toString();
            ex.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    private static void updateClubMenu() {
        refreshScreen(8, false);
        switch (state) {
            case 8192:
                g_selectable = true;
                drawMenuItems(56, 2, 0);
                drawTitle(getText(270 + menuIndex));
                menuIndex = navigate(1, 16, menuIndex, 2, true);
                if (isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            setMode(8193);
                            return;
                        case 1:
                            setMode(8194);
                            return;
                        default:
                            return;
                    }
                }
                if (isKeyPressed(4096)) {
                    exitToHub();
                    return;
                }
                return;
            // Finance page. Key mask 2048 with sound on starts a track for currentTeam.
            case 8193:
                drawRankLines(1, 1);
                if (isKeyPressed(4096)) {
                    setMode(8192);
                }
                if (isKeyPressed(2048) && soundOn) {
                    startTrack(currentTeam, 320000);
                    return;
                }
                return;
            case 8194:
                // Two pages: page 0 draws drawRankLines(1, 3), the season places, and page 1 draws
                // drawRankLines(0, 0), the competition places.
                drawRankLines(inputIndex == 0 ? 1 : 0, inputIndex == 1 ? 0 : inputIndex == 0 ? 3 : 2);
                drawArrows(104, 83, 12, 1, 3);
                drawText(graphics, new StringBuffer().append(inputIndex + 1).append("/").append(2).toString(), 105, 85, 0, 18, 0);
                inputIndex = navigate(64, 4, inputIndex, 2, true);
                if (isKeyPressed(4096)) {
                    setMode(8192);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static void exitToHub() {
        // Returns to state 134 and rebuilds that menu's list, cursor and timer from pageIndex,
        // menuCursor and lastTick.
        setMode(134);
        loadMenu(pageIndex, true, false);
        bindCursor(menuCursor, pageIndex);
        setCursor(frameCount % 8, false, menuCursor, 0, -1);
        startTimer(32, lastTick);
    }

    private static void updateOptionsMenu() {
        // In-season options, state 16384. Rows 0 and 1 ask for confirmation first; rows 2 to 4 are
        // sound, currency and difficulty, handled as on the title-screen settings.
        refreshScreen(9, false);
        switch (state) {
            case 16384:
                drawTitle(getText(255 + (menuIndex < 2 ? 0 : 1)));
                if (repaintNeeded) {
                    drawMenuItem(getText(345), 9, 26, menuIndex == 0);
                    drawMenuItem(getText(346), 9, 38, menuIndex == 1);
                    drawLabeledValue(getText(347), soundOn ? getText(9) : getText(10), 9, 50, 90, menuIndex == 2, false, menuIndex == 2);
                    drawLabeledValue(getText(348), getText(iconIds[difficulty]), 9, 74, 90, menuIndex == 4, false, menuIndex == 4);
                    drawLabeledValue(new StringBuffer().append(getText(349)).append(" ").toString(), new StringBuffer().append(getText(currencyTextIds[currencyIndex])).append(" $").toString(), 9, 62, 90, menuIndex == 3, false, menuIndex == 3);
                }
                // While the box is up, choice 0 on row 0 calls applyOptions(true) and returns to
                // state 134, and on row 1 calls applyOptions(false) and goes to state 136. Choice
                // 1 closes the box.
                if (editing) {
                    drawOptionRow(getText(353), 3, 2, true);
                    if (isKeyPressed(256)) {
                        if (confirmChoice == 0) {
                            if (menuIndex == 0) {
                                applyOptions(true);
                                setMode(134);
                                return;
                            } else if (menuIndex == 1) {
                                applyOptions(false);
                                setMode(136);
                                return;
                            } else {
                                return;
                            }
                        }
                        editing = false;
                        return;
                    }
                    return;
                }
                menuIndex = navigate(1, 16, menuIndex, 5, true);
                if (menuIndex == 4) {
                    difficulty = (byte) navigate(64, 4, difficulty, 4, true);
                } else if (menuIndex == 3) {
                    setCurrency(navigate(64, 4, currencyIndex, 3, true));
                } else if (menuIndex == 2 && isKeyHeld(68)) {
                    soundOn = !soundOn;
                    try {
                        if (soundOn) {
                            playSound(6);
                        } else {
                            stopSound();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isKeyPressed(256)) {
                    switch (menuIndex) {
                        case 0:
                            // Row 0 opens the box with choice 0 preselected, row 1 with choice 1.
                            confirmChoice = 0;
                            editing = true;
                            return;
                        case 1:
                            confirmChoice = 1;
                            editing = true;
                            return;
                        default:
                            return;
                    }
                }
                if (isKeyPressed(8192)) {
                    stopSound();
                    setMode(134);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static void applyOptions(boolean apply) {
        // apply is passed to each save-or-load routine in a fixed order, and false also clears
        // pendingExit. persistSettings reads the profile back only when apply is false; with true
        // it only opens and closes its store.
        if (!apply) {
            pendingExit = false;
        }
        saveOrLoadSettings(apply);
        saveOrLoadCareer(apply);
        saveOrLoadLineup(apply);
        persistSettings(false, apply);
        saveOrLoadSquads(apply);
        saveOrLoadSeasonTables(apply);
    }

    public static void drawOption(String text, int type, int buttonMode, boolean active) {
        int y;
        // The box's line count is the wrapped text's lines capped at 4, or type when the text is
        // empty. Buttons sit 17 + 12 * lines below boxTopY for that count; active is not read.
        String line = wrapText(text, 20, 110, false);
        if (text.equals("")) {
            y = type;
        } else {
            y = Math.min(countLines(line), 4);
        }
        if (repaintNeeded) {
            drawMessageBox(graphics, 14, boxTopY[y], y);
            borderDrawer.drawFrame(graphics, 0, 16, boxTopY[y] + 2, 0);
            drawText(graphics, getText(609), 64, boxTopY[y] + 4, 0, 2, 0);
            // Two buttons show texts 351 and 350 with the chosen one highlighted; one button shows
            // text 195, blinking.
            if (buttonMode == 2) {
                borderDrawer.drawFrame(graphics, 1, 27, boxTopY[y] + 17 + (12 * y) + 1, 0);
                borderDrawer.drawFrame(graphics, 1, 72, boxTopY[y] + 17 + (12 * y) + 1, 0);
                drawText(graphics, getText(351), 39, boxTopY[y] + 17 + (12 * y) + 4, 0, 2, confirmChoice == 0 ? 1 : 0);
                drawText(graphics, getText(350), 84, boxTopY[y] + 17 + (12 * y) + 4, 0, 2, confirmChoice != 1 ? 0 : 1);
            } else {
                borderDrawer.drawFrame(graphics, 1, 52, boxTopY[y] + 17 + (12 * y) + 1, 0);
                drawText(graphics, getText(195), 64, boxTopY[y] + 17 + (12 * y) + 4, 0, 2, animTick % 9 < 5 ? 2 : 1);
            }
        }
        // A single line is drawn only on repaint; wrapped text is redrawn every call in a fixed
        // color.
        if (y == 1) {
            if (repaintNeeded) {
                drawText(graphics, text, 20, boxTopY[y] + 17, 0, 1, 0);
            }
        } else {
            graphics.setColor(11591905);
            drawWrappedText(text, 20, 110, boxTopY[y] + 17, 12, y, 0);
        }
        // Only the two-button form changes confirmChoice, once per call.
        if (buttonMode == 2) {
            confirmChoice = navigate(64, 4, confirmChoice, 2, false);
        }
    }

    public static void drawOptionRow(String text, int type, int buttonMode, boolean active) {
        drawOption(text, type, buttonMode, active);
    }

    private static boolean pickTactic() {
        // Shows the three choices from valueTextIds under title 371 and returns true once one is
        // confirmed.
        refreshScreen(3, false);
        drawTitle(getText(371));
        drawLabeledValue(new StringBuffer().append(getText(399)).append(":").toString(), getText(valueTextIds[menuIndex]), 20, 45, 0, true, true, true);
        menuIndex = navigate(64, 4, menuIndex, 3, true);
        if (isKeyPressed(8448)) {
            // The chosen value is kept in recordData at 441, and menuIndex is reset so the slot
            // menu opens on its first row.
            recordData[441] = (byte) menuIndex;
            menuIndex = 0;
            return true;
        }
        return false;
    }

    private static void updateSlotMenu() {
        switch (state) {
            case 512:
                // Squad menu with rows 0 to 3, redrawn only on repaint.
                if (repaintNeeded) {
                    refreshScreen(3, false);
                    drawMenuItems(445, 4, 0);
                    drawTitle(getText(276 + menuIndex));
                }
                menuIndex = navigate(1, 16, menuIndex, 4, true);
                if (isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            detailMode = 0;
                            setMode(513);
                            return;
                        case 1:
                            setMode(514);
                            // The list opens on the cell taken from entryIndex, scrolled so that a
                            // cell of 6 or more is in view: cell 8 gives scrollRow 3.
                            if (columnIndex == -1) {
                                selectedCell = entryIndex / 3;
                            } else {
                                selectedCell = entryIndex % 3;
                            }
                            if (selectedCell >= 6) {
                                scrollRow = selectedCell - 6 + 1;
                                return;
                            }
                            return;
                        case 2:
                            setMode(515);
                            return;
                        case 3:
                            // Confirming row 3 commits the team and goes to the waiting state
                            // 65538.
                            if (counter == 8) {
                                counter = 9;
                            }
                            commitTeam();
                            setMode(65538);
                            return;
                        default:
                            return;
                    }
                } else if (isKeyPressed(4096)) {
                    setMode(134);
                    return;
                } else {
                    return;
                }
            case 513:
                // When the detail panel closes, the squad is rebuilt in the shown order. Player
                // ids are read as shorts from teamData at currentTeam * 38 + order * 2, the order
                // is reset to 0, 1, 2 and so on, the squad cleared, and the players added back in
                // that sequence and sorted.
                if (showDetailPanel(0)) {
                    short[] info = new short[18];
                    for (int i = 0; i < teamSizes[0]; i++) {
                        info[i] = readShort(teamData, (currentTeam * 38) + (teamOrder[0][i] << 1));
                    }
                    for (int i2 = 0; i2 < teamSizes[0]; i2++) {
                        teamSlots[0][i2] = teamOrder[0][i2] = (byte) i2;
                    }
                    clearPlayerSquad(teamData);
                    teamOffset = currentTeam * 38;
                    for (int i3 = 0; i3 < teamSizes[0]; i3++) {
                        addPlayer(info[i3]);
                    }
                    sortTeam(0, currentTeam);
                    setMode(512);
                    refreshTeam();
                    return;
                }
                return;
            case 514:
                if (runSlotMenu(0)) {
                    // The chosen entry is stored in recordData at 407 before returning to the
                    // slot menu.
                    recordData[407] = (byte) entryIndex;
                    setMode(512);
                    return;
                }
                return;
            case 515:
                if (pickTactic()) {
                    setMode(512);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static boolean showDetailPanel(int id) {
        // Detail screen for team id 0 or 1: four names on the left, a page picked by detailMode on
        // the right, position and star icon below. It also handles moving, marking and swapping,
        // and returns true when key mask 8192 closes it.
        drawFrame(true, false, false);
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 17, 125, 64, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 18, 123, 62, 15, 15);
        drawFramedRect(palette[20], palette[21], 84, 28, 1, 1);
        drawSprite(30, 48, 29, 0);
        drawItemList(id, 4);
        drawArrows(95, 51, 27, 1, 3);
        int teamIdx = id == 0 ? currentTeam : otherTeam;
        int base = findPlayer(teamIdx, teamSlots[id][selectedCell]);
        // base indexes playerStats with 9 bytes per player and playerInfo with 10 bytes per
        // player.
        int statBase = base * 9;
        int infoBase = base * 10;
        // The low three bits of stat byte 4 are position bits; 0 marks the player as keeper.
        int pos = playerStats[statBase + 4] & 7;
        boolean isKeeper = pos == 0;
        graphics.setColor(5415167);
        graphics.drawLine(67, 18, 67, 79);
        // The star level is the high nibble of info byte 4. The icon strip is shifted up 8 pixels
        // per level inside an 8 by 8 clip, so level 2 draws it at y 72.
        int starId = (playerInfo[infoBase + 4] & 240) >> 4;
        graphics.setClip(55, 88, 8, 8);
        graphics.setColor(0);
        graphics.fillRect(55, 88, 8, 8);
        if (starId <= 4 && starId >= 0) {
            graphics.drawImage(iconImage, 55, 88 - (8 * starId), 20);
        }
        graphics.setClip(0, 0, 128, 128);
        drawText(graphics, getText(372), 6, 88, 0, 1, 0);
        String text = "";
        // A keeper shows text 1. Otherwise each set bit b adds text 2 + b, separated by spaces;
        // for i = 0 the mask 1 << -1 is the sign bit, which pos never has.
        for (int i = 0; i < 4; i++) {
            if (pos == 0 && i == 0) {
                text = new StringBuffer().append(text).append(getText(1)).toString();
            } else if ((pos & (1 << (i - 1))) != 0) {
                if (text != getText(593) && text != "") {
                    text = new StringBuffer().append(text).append(' ').toString();
                }
                text = new StringBuffer().append(text).append(getText(1 + i)).toString();
            }
        }
        drawText(graphics, new StringBuffer().append(getText(373)).append(text).toString(), 6, 100, 0, 1, 0);
        switch (detailMode) {
            case 0:
                drawPositionMap(id, true);
                break;
            case 1:
                // Page 1 lists four attributes, the low seven bits of info bytes 0 to 3, for this
                // player and, when a cell is marked, for the marked player beside them.
                byte[][] attrs = new byte[2][];
                attrs[0] = new byte[4];
                for (int c = 0; c < 4; c++) {
                    attrs[0][c] = (byte) (playerInfo[infoBase + c] & Byte.MAX_VALUE);
                }
                if (otherCell != -1) {
                    int base2 = findPlayer(teamIdx, teamSlots[id][otherCell]);
                    int base22 = base2 * 10;
                    attrs[1] = new byte[4];
                    for (int c2 = 0; c2 < 4; c2++) {
                        attrs[1][c2] = (byte) (playerInfo[base22 + c2] & Byte.MAX_VALUE);
                    }
                }
                for (int c3 = 0; c3 < 4; c3++) {
                    drawText(graphics, ((c3 == 0 ? 1 : 0) & (isKeeper ? 1 : 0)) != 0 ? getText(510) : getText(colorIds[c3]), 74, 26 + (12 * c3), 0, 1, 0);
                    // Values above 79 use style 2, above 69 style 1, and the rest style 0.
                    drawText(graphics, new StringBuffer().append(attrs[0][cellIndex[c3]]).append("").toString(), otherCell != -1 ? 94 : 107, 26 + (12 * c3), 0, 1, attrs[0][cellIndex[c3]] > 89 ? 2 : attrs[0][cellIndex[c3]] > 79 ? 2 : attrs[0][cellIndex[c3]] > 69 ? 1 : 0);
                    if (otherCell != -1) {
                        drawText(graphics, new StringBuffer().append(attrs[1][cellIndex[c3]]).append("").toString(), 107, 26 + (12 * c3), 0, 1, attrs[1][cellIndex[c3]] > 89 ? 2 : attrs[1][cellIndex[c3]] > 79 ? 2 : attrs[1][cellIndex[c3]] > 69 ? 1 : 0);
                    }
                }
                break;
            case 2:
                drawText(graphics, getText(380), 74, 32, 0, 1, 0);
                drawText(graphics, new StringBuffer().append("").append(playerRating(findPlayer(teamIdx, teamSlots[id][selectedCell]))).toString(), 117, 44, 0, 4, 1);
                drawText(graphics, getText(442), 74, 56, 0, 1, 0);
                drawText(graphics, powerName(getPower(findPlayer(teamIdx, teamSlots[id][selectedCell]))), 117, 68, 0, 4, 1);
                break;
            default:
                break;
        }
        if (state != 1048580) {
            rightSoftkey = " ";
            leftSoftkey = getText(120);
        }
        // Key mask 16, pressed or held every other frame, moves down through 18 cells. A four-row
        // window follows the cursor, and scrollRow wraps from 14 back to 0.
        if (isKeyPressed(16) || (isKeyDown(16) && (keyHeldFrames & 1L) == 1L)) {
            if (selectedCell == scrollRow + 4 - 1) {
                if (scrollRow == 14) {
                    scrollRow = 0;
                } else {
                    scrollRow++;
                }
            }
            cursor = selectedCell = wrapIndex(++selectedCell, 18); scrollTop = scrollRow;
            g_selectable = true;
        } else if (isKeyPressed(1) || (isKeyDown(1) && (keyHeldFrames & 1L) == 1L)) {
            if (selectedCell == scrollRow) {
                if (scrollRow == 0) {
                    scrollRow = 14;
                } else {
                    scrollRow--;
                }
                if (scrollRow < 0) {
                    scrollRow = 0;
                }
            }
            cursor = selectedCell = wrapIndex(--selectedCell, 18); scrollTop = scrollRow;
            g_selectable = true;
        } else if (isKeyPressed(256) && id == 0 && state != 65536 && state != 1025
                && selectedCell != altIds[1] && selectedCell != altIds[3] && selectedCell != altIds[5]) {
            if (otherCell == -1) {
                markedRow = otherCell = selectedCell;
            } else if (otherCell != selectedCell) {
                swapSlots(0, otherCell, selectedCell);
                markedRow = otherCell = -1;
            } else if (otherCell == selectedCell) {
                markedRow = otherCell = -1;
            }
            g_selectable = true;
        }
        // detailMode cycles through the three pages.
        detailMode = navigate(64, 4, detailMode, 3, true);
        rightSoftkey = getText(195);
        leftSoftkey = statusText;
        if (isKeyPressed(8192)) {
            otherCell = -1;
            return true;
        }
        return false;
    }

    public static int tradeMode;
    public static boolean tradeReady;
    public static boolean receiving;
    public static int storedValue;
    public static String hintValue = null;
    public static boolean quitPromptShown;
    public static boolean busy;
    public static int stepCount;
    public static int rowIndex;
    public static int pageIndex;
    public static long scrollStartTime;
    public static int[] swapPairs;
    public static int swapCount;
    public static int selectedGroup;
    public static int[] itemIds;
    public static int resultItem;

    private static boolean swapSlots(int team, int first, int second) {
        // in state 8388615 up to three swaps between the first 11 slots and the rest are recorded
        if (state == 8388615) {
            // Two slots of 11 or more are never swapped here. A starter paired with another slot
            // is stored starter first, so first 13 with second 4 stores 4 and 13. After three
            // pairs, further swaps are refused.
            if (first >= 11 && second >= 11) {
                return false;
            }

            if (first < 11 || second < 11) {
                if (first >= 11 && second < 11 && swapCount < 3) {
                    swapPairs[swapCount << 1] = second;
                    swapPairs[(swapCount << 1) + 1] = first;
                    swapCount++;
                } else if (first < 11 && second >= 11 && swapCount < 3) {
                    swapPairs[swapCount << 1] = first;
                    swapPairs[(swapCount << 1) + 1] = second;
                    swapCount++;
                } else {
                    return false;
                }
            }
        }

        // The swap itself. In competition 2, while the menu is hidden, the new order is also
        // copied to savedTeamOrder.
        byte saved = teamOrder[team][first];
        teamOrder[team][first] = teamOrder[team][second];
        teamOrder[team][second] = saved;

        if (competition == 2 && !menuVisible) {
            System.arraycopy(teamOrder[team], 0, savedTeamOrder[team], 0, teamOrder[team].length);
        }

        return true;
    }

    private static boolean runSlotMenu(int slot) {
        final int VISIBLE_ROWS = 6;
        final int ITEM_HEIGHT = 10;
        final int START_Y = 27;

        // Two-level picker over 67-byte records grouped in threes. Key mask 260 opens a group, 64
        // goes back, 17 loads the record under the cursor, and 256 in a group or 8192 returns
        // true.
        refreshScreen(3, false);
        drawPositionMap(slot, false);
        drawTitle(getText(370));

        if (selectedGroup == -1) {
            byte[] nameBuffer = new byte[5];

            // Six rows from scrollTop. Even positions of nameBuffer take bytes 1 to 3 of the
            // group's first record and odd positions '-', giving a-b-c.
            for (int row = scrollTop, y = 0; row < VISIBLE_ROWS + scrollTop; row++, y++) {

                for (int i = 0; i < nameBuffer.length; i++) {
                    boolean isSeparatorPos = (i & 1) == 1;
                    if (isSeparatorPos) {
                        nameBuffer[i] = '-';
                        continue;
                    }

                    int idPos = 1 + i / 2;
                    int offset = 67 * (row * 3);
                    byte charCode = recordData[offset + idPos];

                    nameBuffer[i] = charCode;
                }

                String itemName = new String(nameBuffer);
                boolean highlight = cursor == row;
                int posY = START_Y + ITEM_HEIGHT * y;
                drawText(graphics, itemName, 35, posY, 0, 2, highlight ? 1 : 0);

                if (cursor == row) {
                    iconSprite.drawFrame(graphics, 3, 52 - (animTick % 5 > 2 ? 1 : 0), posY + 1, 0);
                }
            }

            // The cursor covers recordCount / 3 groups, and the window follows so that the cursor
            // stays among the six rows.
            cursor = navigate(1, 16, cursor, recordCount / 3, true);

            if (cursor >= scrollTop + VISIBLE_ROWS) {
                scrollTop = cursor - VISIBLE_ROWS + 1;
            }
            if (cursor < scrollTop) {
                scrollTop = cursor;
            }

            if (isKeyPressed(260)) {
                selectedGroup = cursor;
                // Opening a group puts the inner cursor on the selected record's place in it,
                // selectedRecord % 3.
                cursor = selectedRecord % 3;
            } else if (isKeyPressed(17)) {
                selectedRecord = cursor * 3;
                loadRecord(selectedRecord);
            }
        } else {
            // Inside a group each of the three records shows bytes 1 to 4 joined with '-'.
            byte[] nameBuffer = new byte[7];
            final int slotBase = selectedGroup * 3;

            for (int row = 0; row < 3; row++) {
                for (int i = 0; i < nameBuffer.length; i++) {
                    boolean isSeparatorPos = (i & 1) == 1;
                    if (isSeparatorPos) {
                        nameBuffer[i] = '-';
                        continue;
                    }

                    final int idPos = 1 + i / 2;
                    final int baseStride = 67 * (slotBase + row);
                    final byte charCode = recordData[baseStride + idPos];
                    nameBuffer[i] = charCode;
                }

                String label = new String(nameBuffer);
                drawText(graphics, label, 35, 36 + 15 * row, 0, 2, cursor == row ? 1 : 0);

                if (cursor == row) {
                    iconSprite.drawFrame(graphics, 2, 13 - (animTick % 5 > 2 ? 1 : 0), 36 + 15 * row + 1, 0);
                }
            }

            cursor = navigate(1, 16, cursor, 3, true);

            if (isKeyPressed(64)) {
                cursor = selectedGroup;
                selectedGroup = -1;

                // Going back restores the group cursor and scrolls it into view: group 7 gives
                // scrollTop 2.
                if (cursor >= 6) {
                    scrollTop = cursor - 6 + 1;
                }
            } else if (isKeyPressed(17)) {
                selectedRecord = selectedGroup * 3 + cursor;
                loadRecord(selectedRecord);
            } else if (isKeyPressed(256)) {
                return true;
            }
        }

        graphics.setColor(5415167);
        graphics.drawLine(67, 18, 67, 91);
        headerText = getText(195);
        hintValue = footerText;

        if (isKeyPressed(8192)) {
            cursor = 0;
            return true;
        }

        return false;
    }

    private static void drawPositionMap(int team, boolean blink) {
        iconSprite.drawParts(graphics, 0, 79, 30, 0, 0, 0);

        if (team == -1) {
            return;
        }

        for (int index = 0; index < 11; index++) {
            int offsetY;
            int offsetX;
            if (index == 0) {
                offsetY = 27;
                offsetX = 0;
            } else {
                // Field positions are scaled, y * 32 * 50 / 1056 upward and x * 32 * 35 / 672
                // rightward, so y 33 lands 44 pixels up (50 less the 6 offset) and x 21 lands 35
                // pixels right. Index 0 stays 27 pixels below.
                offsetY = -(fieldPositions[index][0] << 5) * 50 / 1056 + 6;
                offsetX = (fieldPositions[index][1] << 5) * 35 / 672;
            }
            // Index 0 has role 0, the next defenderCount role 1, then midfielderCount role 2, and
            // the rest role 3; the sprite frame is 6 + role.
            int role = index == 0 ? 0 : index <= defenderCount ? 1 : index <= defenderCount + midfielderCount ? 2 : 3;
            if (cursor != index || blinkTick % 7 > 3 || !blink) {
                iconSprite.drawFrame(graphics, 6 + role, 96 + offsetX, 47 + offsetY, 0);
            }
        }
        // Only state 513 labels the map with the selected record's bytes 1 to 4.
        if (selectedRecord < 0 || state != 513) {
            return;
        }

        final String prefix = " (";
        byte[] nameBuffer = new byte[7];
        for (int i = 0; i < nameBuffer.length; i++) {
            if ((i & 1) == 1) {
                nameBuffer[i] = '-';
            } else {
                int base = 67 * selectedRecord;
                nameBuffer[i] = recordData[base + 1 + i / 2];
            }
        }

        String s = new String(nameBuffer);
        drawText(graphics, prefix + s + ")", 97, 21, 0, 2, 0);
    }

    private static void drawItemList(int team, int rows) {
        for (int row = 0; row < rows; row++) {
            // With team -1 the rows are item names from itemIds, numbered 1 to 11 and repeating.
            // Otherwise they are the team's players in teamOrder, with a label chosen by row: 0,
            // defenders, midfielders, forwards, and the rest up to row 17.
            int index = team == -1 ? row + scrollTop : (int) teamOrder[team][row + scrollTop];
            String s = team == -1 ? nameOf(itemIds[index]) : teamPlayerNames[team][index];
            if (markedRow == scrollTop + row) {
                graphics.setColor(10066329);
                graphics.fillRect(7, 25 + 12 * row, 58, 11);
            }
            if (team == -1) {
                String str = (row + scrollTop + 1) % 11 != 0 ? (row + scrollTop + 1) % 11 + ""
                        : 11 + "";
                drawText(graphics, str, 8, 27 + 12 * row, 0, 1,
                        cursor == scrollTop + row ? 1 : 0);
            } else if (row + scrollTop == 0) {
                drawText(graphics, getText(395), 8, 27 + 12 * row, 0, 1,
                        cursor == scrollTop + row ? 1 : 0);
            } else if (row + scrollTop < defenderCount + 1) {
                drawText(graphics, getText(396), 8, 27 + 12 * row, 0, 1,
                        cursor == scrollTop + row ? 1 : 0);
            } else if (row + scrollTop < defenderCount + midfielderCount + 1) {
                drawText(graphics, getText(397), 8, 27 + 12 * row, 0, 1,
                        cursor == scrollTop + row ? 1 : 0);
            } else if (row + scrollTop < defenderCount + midfielderCount + forwardCount + 1) {
                drawText(graphics, getText(398), 8, 27 + 12 * row, 0, 1,
                        cursor == scrollTop + row ? 1 : 0);
            } else if (row + scrollTop < 18) {
                drawText(graphics, getText(394), 8, 27 + 12 * row, 0, 1,
                        cursor == scrollTop + row ? 1 : 0);
            }

            // Names longer than 8 chars are cut except on the cursor row. There, once currentTime
            // is more than 5 past scrollStartTime, the name scrolls inside a 42-pixel clip with
            // its background repainted first.
            s = s == null ? "" : s.length() > 8 && cursor != scrollTop + row ? s.substring(0, 8)
                    : s;
            if (s.length() > 8 && currentTime - scrollStartTime > 5L) {
                graphics.setClip(23, 27 + 12 * row, 42, 7);

                if (markedRow == scrollTop + row) {
                    graphics.setColor(10066329);
                    graphics.fillRect(7, 25 + 12 * row, 58, 11);
                } else {
                    graphics.drawImage(backgroundImage, 0, 15, 0);
                }

                // Rows recorded at the odd entries of swapPairs are drawn in style 2.
                if (swapPairs[1] == row + scrollTop || swapPairs[3] == row + scrollTop
                        || swapPairs[5] == row + scrollTop) {
                    drawScrollingText(s, 23, 27 + 12 * row, 40, 8, 2, false, 2);
                } else {
                    drawScrollingText(s, 23, 27 + 12 * row, 40, 8, 1, false, 2);
                }
            } else {
                s = s.length() > 8 ? s.substring(0, 8) : s;

                if (swapPairs[1] == row + scrollTop || swapPairs[3] == row + scrollTop
                        || swapPairs[5] == row + scrollTop) {
                    drawText(graphics, s, 23, 27 + 12 * row, 0, 1, 2);
                } else {
                    drawText(graphics, s, 23, 27 + 12 * row, 0, 1,
                            cursor == scrollTop + row ? 1 : 0);
                }
            }
        }

        // Key mask 17 sets repeatDelay and restarts the scroll delay for the new cursor row.
        if (isKeyPressed(17)) {
            repeatDelay = 32;
            scrollStartTime = currentTime;
        }

    }

    private static void handleResultState() {
        switch (state) {
            // Waiting state 65538: key mask 8192, when not busy, clears the scores, cursor and
            // pause, starts a match, returns to state 512 and calls returnToHub.
            case 65538:
                headerText = getText(195);
                hintValue = getText(120);

                if (isKeyPressed(8192) && !busy) {
                    homeScore = 0;
                    awayScore = 0;
                    cursor = 0;
                    scrollTop = 0;
                    matchPaused = false;
                    initMatch();
                    setMode(512);
                    returnToHub();
                }
                break;
            default:
                break;
        }
    }

    private static void updateStateMachine() {
        // States 1048579 and 1048586 skip the common repaint. The listed states force a menu repaint
        // before it.
        if (state != 1048579 && state != 1048586) {
            if ((state == 1048583) || (state == 1048588) || (state == 1048595) ||
                    (state == 1048582) || (state == 1048590)) {
                repaintNeeded = true;
            }

            refreshScreen(0, false);
        }

        switch (state) {
            // Sequence of states: 1048578 picks a division, 1048579 a team from the grid, 1048580
            // a player in the detail panel, and 1048583 is the offer screen that calls makeTrade;
            // 1048585 reports the result.
            case 1048578:
                drawMenuPage(2);
                if (isKeyPressed(8448)) {
                    chosenMode = menuIndex;
                    if (menuIndex == 2) {
                        // Row 2 lists group 5 through fillGroupList; the other rows list their
                        // division's teams.
                        fillGroupList(teamList, 5, false);
                    } else {
                        fillList(teamList, chosenMode, false);
                    }
                    setMode(1048579);
                    return;
                }
                if (isKeyPressed(4096)) {
                    setMode(134);
                    return;
                }
                break;

            case 1048579:
                updateTeamGrid(teamList);
                drawTitle(getText(459));

                // The team equal to ownTeam cannot be picked.
                if (isKeyPressed(8448) && ownTeam != teamList[gridIndex = cursor]) {
                    chosenTeam = teamList[gridIndex];
                    selectTeam(1, chosenTeam);
                    collectItems(teamList[gridIndex]);
                    setMode(1048580);
                    return;
                }

                if (isKeyPressed(4096)) {
                    setMode(1048578);
                    gridIndex = 0;
                    return;
                }
                break;

            case 1048580:
                showDetailPanel(1);
                hintValue = getText(120);
                if (isKeyPressed(8448)) {
                    selectedPlayer = resultItem = playerId(chosenTeam, teamOrder[1][cursor]);
                    setMode(1048583);
                    return;
                }
                if (isKeyPressed(4096)) {
                    setMode(1048579);
                    return;
                }
                break;

            case 1048583:
            case 1048588:
                updateOfferScreen();
                return;

            case 1048585:
                drawText(graphics, getText(428), 64, 34, 0, 2, 0);
                drawText(graphics, nameOf(resultItem), 64, 46, 0, 2, 1);
                drawText(graphics, getText(429), 64, 72, 0, 2, 2);
                if (isKeyPressed(8448)) {
                    setMode(134);
                }
                break;

            default:
                break;
        }

    }

    private static void collectItems(int team) {
        // Copies the ids of the team's 18 slots into itemIds in slot order and stops at 500
        // entries.
        int found = 0;
        for (int slot = 0; slot < 18; slot++) {
            int id;
            // skip empty slots and entries flagged with 0x8000
            if ((id = playerId(team, slot)) != -1 && (id & 0x8000) == 0) {
                itemIds[found] = id;
                if (++found >= 500) {
                    return;
                }
            }
        }
    }

    private static void updateCompetitionScreen() {
        // 4194304 shows a table or bracket chosen by tradeMode and progress, 4194305 the latest
        // results, and 4194306 the match lists with calendar stepping. Key mask 4096 returns to
        // state 2055, or to 2051 from 4194306 while receiving.
        switch (state) {
            case 4194304:
                // Progress is stage * 8 + step. Mode 3 shows the bracket past 40, or at 40 once
                // stepDone is set; mode 2 shows it past 9, and at 9 once the step is done.
                if (tradeMode == 3 && ((stage << 3) + step > 40 || (stage << 3) + step == 40 && stepDone)
                        || tradeMode == 2 && ((stage << 3) + step == 9 && stepDone || (stage << 3) + step > 9)) {
                    if (tradeMode == 2 && (stage << 3) + step < 33) {
                        setBracketFlags(16);
                        drawCupBracket(true, tradeList, remoteTrade, 2);
                    } else {
                        drawCupBracket(true, tradeList, remoteTrade, modeLimits[tradeMode - 1]);
                    }
                } else if (tradeMode == 2 && (stage << 3) + step <= 9) {
                    setBracketFlags(16);
                    drawCupBracket(true, tradeList, remoteTrade, 0);
                } else {
                    drawStandings(tradeMode, true, remoteTrade);
                    if (tradeMode == 3) {
                        tradeColumn = navigate(64, 4, tradeColumn, 8, false);
                    } else if (isKeyPressed(1)) {
                        listScroll -= 7;
                        if (listScroll <= 0) {
                            listScroll = 0;
                        }
                    } else if (isKeyPressed(16)) {
                        listScroll += 7;
                        if (listScroll >= tradeItemCount) {
                            listScroll -= 7;
                        }
                    }
                }
                if (tradeMode != 1 && tradeMode != 2
                        && (tradeMode != 3 || (stage << 3) + step <= 40 && ((stage << 3) + step != 40 || !stepDone))) {
                    drawTitle(getText(261));
                }
                break;

            case 4194305:
                tradeStatus = 1;
                drawLatestResults(remoteTrade && tradeReady || !remoteTrade, remoteTrade);
                break;

            case 4194306:
                refreshScreen(1, false);
                if (!receiving) {
                    updateCompetitionView(tradeMode);
                } else {
                    updateCompetitionView(peerMode);
                }
                if (isKeyHeld(4096)) {
                    if (!receiving) {
                        switch (tradeMode) {
                            case 1:
                                fillList(tradeList, tradeAmount, false);
                                break;
                            case 2:
                                fillGroupList(tradeList, tradeAmount >> 1, false);
                                break;
                            case 3:
                                fillGroupList(tradeList, 5, false);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    fillList(tradeList, tradeAmount, false);
                    setListSize(tradeItemCount, tradeList);
                }
                break;

            default:
                break;
        }

        if (state == 4194305) {
            if (isKeyPressed(1)) {
                listScroll = listScroll <= 0 ? 0 : --listScroll;
            } else if (isKeyPressed(16)) {
                // Scrolling stops so that four rows stay visible: with listSize 10 the offset
                // stops at 6.
                listScroll = listScroll >= listSize - 4 ? listSize - 4 : ++listScroll;
            }
        }

        if (isKeyPressed(4096)) {
            if (receiving && state == 4194306) {
                setMode(2051);
                return;
            }
            cursor = 0;
            setMode(2055);
        }
    }

    private static void updateMenuState() {
        // Menu during a match: seven rows, with row 4 passed over by the keys, a quit prompt, and
        // tactic, slot and option sub-screens. 8388619 is the running match.
        switch (state) {
            case 8388608:
                if (repaintNeeded) {
                    drawFrame(true, false, false);
                    drawMenuItems(444, 7, 4); // main menu item list
                }

                if (quitPromptShown) {
                    drawOption(getText(217), -1, 2, false);

                    if (isKeyPressed(256)) {
                        menuTimer = 0;
                        if (confirmChoice == 0) {
                            setMode(32);
                            pendingExit = false;
                            // Quitting returns to the title screen, clears pendingExit and sets
                            // competition 5.
                            competition = 5;
                        } else {
                            quitPromptShown = false;
                        }
                    }
                } else if (isKeyPressed(1)) { // go up
                    menuIndex += 6;
                    menuIndex %= 7;
                    // entry 4 is skipped
                    if (menuIndex == 4) {
                        menuIndex--;
                    }
                } else if (isKeyPressed(16)) { // go down
                    menuIndex++;
                    // entry 4 is skipped
                    if (menuIndex == 4) {
                        menuIndex++;
                    }
                    menuIndex %= 7;
                } else if (isKeyPressed(8448)) { // select
                    switch (menuIndex) {
                        // Row 0, like the back key, resumes the match in 8388619 with the menu
                        // hidden; rows 1 and 2 load the selected record first.
                        case 0:
                            setMode(8388619);
                            menuVisible = false;
                            break;

                        case 1:
                            loadRecord(selectedRecord);
                            setMode(8388615);
                            break;

                        case 2:
                            loadRecord(selectedRecord);
                            setMode(8388611);
                            break;

                        case 3:
                            setMode(8388609);
                            break;

                        case 5:
                            setMode(8388612);
                            break;

                        case 6:
                            quitPromptShown = true;
                            confirmChoice = 1;
                            break;
                        default:
                            break;
                    }
                } else if (isKeyPressed(4096)) { // return
                    setMode(8388619);
                    menuVisible = false;
                }
                break;

            case 8388609:
                if (pickTactic()) {
                    setMode(8388608);
                }
                break;

            case 8388611:
                if (runSlotMenu(0)) {
                    setMode(8388608);
                }
                break;

            case 8388612:
                // Options during a match: sound on row 0 and difficulty on row 1; the cursor
                // covers rows 0 and 1.
                refreshScreen(7, true);
                drawLabeledValue(getText(347), soundOn ? getText(9) : getText(10), 9, 38, 90,
                        menuIndex == 0, false, menuIndex == 0);
                drawLabeledValue(getText(348), getText(iconIds[difficulty]), 9, 70, 90,
                        menuIndex == 1, false, menuIndex == 1);
                if (isKeyHeld(68) && menuIndex == 0) {
                    soundOn = !soundOn;
                    if (soundOn) {
                        playSound(6);
                    } else {
                        refreshSound();
                    }
                }

                if (menuIndex == 3) {
                    setVolume(navigate(64, 4, volume, 3, true));
                }

                if (menuIndex == 1) {
                    // difficulty cycles 0..3 and indexes iconIds to pick its label text.
                    difficulty = (byte) navigate(64, 4, difficulty, 4, true);
                }

                menuIndex = (byte) navigate(1, 16, menuIndex, 2, true);
                if (isKeyPressed(8192)) {
                    refreshSound();
                    setMode(8388608);
                }
                break;

            case 8388613:
                if (isKeyPressed(4096)) {
                    setMode(8388608);
                }
                break;

            case 8388615:
                if (showDetailPanel(0)) {
                    setMode(8388608);
                }
                break;

            case 8388619:
                drawFrame(true, false, false);

                // The full-time pause is read before updateMatchClock, so leaving with key 8192 is
                // allowed only if the pause was not running at the start of this frame.
                boolean idle = !fullTimePause;

                updateMatchClock();
                headerText = getText(idle ? 121 : 160);
                if (isKeyPressed(8192) && idle) {
                    setMode(8388608);
                    menuVisible = true;
                }
                break;

            default:
                break;
        }

    }


/**
 * Team picker, calendar and match list screens, plus the setup of cup
 * entrants and the exchange of teams between divisions.
 */
    public static int subState;
    /**
     * Team-pick confirmation box. While it is set, updateTeamGrid draws no grid and reads no keys.
     */
    public static boolean optionSet;
    public static boolean calendarShown;
    public static boolean confirmShown;
    public static byte[] dataBuffer;
    public static int[] menuValues;
    public static int[] tacticNames;
    /**
     * Index of the first flag shown, always a multiple of 6.
     */
    public static int gridScroll;
    public static int[] regionNames;
    private static String confirmText;
    /**
     * Shared scroll offset: the first row in drawMatchList(short[], int, int), the pixel y in the
     * no-argument drawMatchList, and the table offset in updateCompetitionScreen.
     */
    public static int listScroll;
    /**
     * drawMatchList compares its mode argument with these three; fixtureListMode starts at 0.
     * updateCompetitionView passes competition itself after a played round, so 1 gives the pairing
     * layout, 2 the knockout layout and 3 the group rounds.
     */
    public static int pairingListMode = 1;
    public static int knockoutListMode = 2;
    public static int fixtureListMode;
    public static int listTop;
    public static final int[] bracketRanges;
    public static final int[] checkCounts;

    private static void updateTeamGrid(short[] teamList) {
        // Team picker used by state 1048579 and updateTeamSelect. It shows the cursor team's
        // details, a grid of 12 flags in two rows of six with arrows when more exist, and moves
        // the cursor. Division 2 always counts 32 teams.
        if (GameCore.repaintNeeded && !confirmShown) {
            GameCore.panelSprite.setPalette(1);
            GameCore.panelSprite.drawFrame(GameCore.graphics, 0, 0, 15, 0);
            GameCore.drawBackground(GameCore.graphics);
            GameScreen.drawPanel(96, 16, 1, 1);
            GameCore.drawText(GameCore.graphics, new StringBuffer().append(GameCore.getText(453)).append(" ").toString(), 6, 20, 0, 1, 0);
            GameCore.drawText(GameCore.graphics, GameCore.getTeamName(teamList[GameCore.cursor]), 122, 20, 0, 4, 1);
            GameCore.drawText(GameCore.graphics, GameCore.getText(454), 6, 32, 0, 1, 0);
            // The playerTeam value adds valueGain minus valueLoss, and the sum is masked to 16
            // bits.
            GameCore.drawText(GameCore.graphics, GameCore.formatValue(GameCore.getTeamValue(teamList[GameCore.cursor]) + (teamList[GameCore.cursor] == GameCore.playerTeam ? GameCore.valueGain - GameCore.valueLoss : 0) & 0xFFFF), 122, 32, 0, 4, 1);
            GameCore.drawText(GameCore.graphics, GameCore.getText(455), 6, 44, 0, 1, 0);
            GameCore.drawText(GameCore.graphics, new StringBuffer().append("").append(GameCore.getText(tacticNames[GameCore.tactic])).toString(), 122, 44, 0, 4, 1);
            GameCore.drawText(GameCore.graphics, GameCore.getText(456), 6, 56, 0, 1, 0);
            GameCore.drawText(GameCore.graphics, GameCore.getText(regionNames[GameCore.teamRegions[teamList[GameCore.cursor]]]), 122, 56, 0, 4, 1);
            // two rows of six flags starting at the scroll position
            for (int index = gridScroll; index < gridScroll + 12 && index < (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision]); index++) {
                int flag = teamList[index] + GameCore.flagBase(GameCore.division >> 1);
                int column = (index - gridScroll) % 6;
                int row = (index - gridScroll) / 6;
                GameCore.drawFlag(GameCore.graphics, flag, 12 + column * 18, 72 + 10 * row);
            }
            GameCore.graphics.setClip(0, 0, 128, 128);
            // Arrows show only while more rows exist above or below the window.
            if (gridScroll > 0) {
                GameCore.iconSprite.drawFrame(GameCore.graphics, 4, 117, 74 + (GameCore.frameCount % 5 > 2 ? 1 : 0), 0);
            }
            if (gridScroll + 12 < (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision])) {
                GameCore.iconSprite.drawFrame(GameCore.graphics, 5, 117, 86 - (GameCore.frameCount % 5 > 2 ? 1 : 0), 0);
            }
        }
        int cursorColumn = GameCore.cursor % 6;
        int cursorRow = (GameCore.cursor - gridScroll) / 6;
        GameCore.graphics.setClip(0, 0, 128, 128);
        if (!confirmShown) {
            GameCore.graphics.setColor(GameCore.frameCount % 9 > 5 ? 0xFF0000 : 0xFF9933);
            // The highlight frame sits at 12 + column * 18 - 1 and 10 pixels per row, and changes
            // color every few frames.
            GameCore.graphics.drawRect(12 + cursorColumn % 8 * 18 - 1, 72 + 10 * cursorRow - 1, 14, 9);
            GameScreen.drawTitle(GameCore.getText(459));
        }
        if (confirmShown) {
            return;
        }
        // Key mask 4 steps forward and wraps to 0. Mask 64 steps back and wraps to the last team,
        // with the window on the last full page: 20 teams give gridScroll (25 / 6) * 6 - 12 = 12.
        if (GameCore.isKeyPressed(4)) {
            GameCore.cursor++;
            if (GameCore.cursor >= (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision])) {
                GameCore.cursor = 0;
                gridScroll = 0;
            }
        } else if (GameCore.isKeyPressed(64)) {
            GameCore.cursor--;
            if (GameCore.cursor < 0) {
                GameCore.cursor = (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision]) - 1;
                int teamCount = GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision];
                gridScroll = teamCount <= 12 ? 0 : (teamCount + 6 - 1) / 6 * 6 - 12;
            }
        } else if (GameCore.isKeyPressed(1)) {
            // Moves of a whole row do not wrap; moving down past the end stops on the last team.
            GameCore.cursor -= 6;
            if (GameCore.cursor < 0) {
                GameCore.cursor += 6;
            }
        } else if (GameCore.isKeyPressed(16)) {
            GameCore.cursor += 6;
            if (GameCore.cursor >= (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision])) {
                GameCore.cursor = (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision]) - 1;
            }
        }
        // Scrolling one row per frame keeps the cursor within the 12 visible flags.
        if (GameCore.cursor - gridScroll >= 12) {
            gridScroll += 6;
        }
        if (GameCore.cursor < gridScroll) {
            gridScroll -= 6;
        }
        // Any key press shows the tactic of the team under the cursor.
        if (GameCore.hasKeyPress() || GameCore.hasKeyRepeat()) {
            GameCore.tactic = GameCore.teamTactics[teamList[GameCore.cursor]];
        }
    }

    private static void updateTeamSelect() {
        // Start-of-game team choice. The first confirm opens the box, and a later frame with both
        // masks 8448 and 256 answers it. Choice 0 resets the game, sets playerTeam and the league
        // and goes to state 43; mask 4096 goes back to state 35.
        GameScreen.updateTeamGrid(GameCore.teams);
        if (confirmShown) {
            // The box text is built once per opening and cleared when answered.
            if (confirmText == null) {
                confirmText = new StringBuffer().append(GameCore.getText(460)).append(GameCore.lineBreak).append(GameCore.getTeamName(GameCore.teams[GameCore.cursor])).append(GameCore.lineBreak).append(GameCore.getText(461)).toString();
            }
            GameScreen.drawOptionRow(confirmText, -1, 2, false);
        }
        if (GameCore.isKeyPressed(8448)) {
            if (!confirmShown) {
                confirmShown = true;
                return;
            }
            if (GameCore.isKeyPressed(256) && confirmShown) {
                confirmShown = false;
                confirmText = null;
                if (confirmChoice == 0) {
                    GameCore.resetGame();
                    GameCore.teamIndex = GameCore.cursor;
                    GameCore.startTeamIndex = GameCore.teamIndex;
                    GameCore.playerTeam = GameCore.teams[GameCore.teamIndex];
                    GameCore.initLeague(true);
                    GameCore.prepareFixtures();
                    GameCore.assignPlayerTeam(competition != 0x100003 ? 0 : 1, GameCore.teams[GameCore.cursor]);
                    GameCore.initSeason(true);
                    GameScreen.setMode(43);
                    return;
                }
                confirmShown = false;
            }
        } else if (GameCore.isKeyPressed(4096) && !confirmShown) {
            GameScreen.setMode(35);
        }
    }

    private static void drawMenuItem(String label, int x, int y, boolean selected) {
        // Labels equal to text 39 or 447, compared without case, get the selected record or the
        // stored choice appended; the selected row also gets the cursor icon.
        if (label.toUpperCase().equals(GameCore.getText(39).toUpperCase()) && GameCore.selectedRecord >= 0) {
            // four bytes of the save record, joined as "a-b-c d"
            byte[] suffix = new byte[7];
            int index = 0;
            while (index < suffix.length) {
                suffix[index] = (index & 1) == 1 ? (index == 5 ? (byte)32 : 45) : GameCore.recordData[67 * GameCore.selectedRecord + 1 + index / 2];
                ++index;
            }
            label = new StringBuffer().append(label).append(" (").append(new String(suffix)).append(")").toString();
        } else if (label.toUpperCase().equals(GameCore.getText(447).toUpperCase()) && GameCore.recordData[441] >= 0) {
            label = new StringBuffer().append(label).append(" (").append(GameCore.getText(tacticNames[GameCore.recordData[441]])).append(")").toString();
        }
        GameCore.drawText(GameCore.graphics, label, x, y, 0, 1, selected ? 1 : 0);
        if (selected) {
            GameCore.iconSprite.drawFrame(GameCore.graphics, 3, x - 5, y + 1, 0);
        }
    }

    private static void updateCalendar() {
        // The cursor runs 0 to 7 in two columns of four rows. Masks 1 and 16 move a row with wrap
        // (±2 mod 8). Masks 64 and 4 move a column, and from the edge column change and load the
        // month instead, landing in the other column except at month 0 or 11.
        GameCore.drawCalendar(GameCore.calendarCursor, true, GameCore.currentMonth);
        if (GameCore.isKeyPressed(1)) {
            GameCore.inputDelay = 64;
            // Cursor 1 moved up gives (1 - 2 + 8) % 8 = 7.
            GameCore.calendarCursor = (GameCore.calendarCursor - 2 + 8) % 8;
        } else if (GameCore.isKeyPressed(16)) {
            GameCore.inputDelay = 64;
            GameCore.calendarCursor = (GameCore.calendarCursor + 2) % 8;
        }
        if (GameCore.isKeyPressed(64)) {
            GameCore.inputDelay = 64;
            if ((GameCore.calendarCursor & 1) == 0) {
                if (GameCore.currentMonth != 0) {
                    ++GameCore.calendarCursor;
                }
                GameCore.currentMonth = GameCore.navigate(64, 4, GameCore.currentMonth, 12, true);
                GameCore.loadMonth(GameCore.currentMonth, GameCore.division);
                return;
            }
            --GameCore.calendarCursor;
            return;
        }
        if (GameCore.isKeyPressed(4)) {
            GameCore.inputDelay = 64;
            if ((GameCore.calendarCursor & 1) != 0) {
                if (GameCore.currentMonth != 11) {
                    --GameCore.calendarCursor;
                }
                GameCore.currentMonth = GameCore.navigate(64, 4, GameCore.currentMonth, 12, true);
                GameCore.loadMonth(GameCore.currentMonth, GameCore.division);
                return;
            }
            ++GameCore.calendarCursor;
            return;
        }
        if (GameCore.isKeyPressed(8448)) {
            return;
        }
        if (GameCore.isKeyPressed(4096)) {
            // Back clears the calendar flag and cursor and returns to state 2048.
            calendarShown = false;
            GameScreen.setMode(2048);
            GameCore.calendarCursor = 0;
        }
    }

    private static void drawMatchList(short[] teamList, int count, int mode) {
        // Draws up to five rows of pairings in one of four layouts picked by mode, and scrolls
        // when count exceeds 5.
        if (GameCore.repaintNeeded) {
            // Short lists are centered: three rows start 12 pixels lower.
            if (count < 5) {
                listTop = (5 - count) * 6;
            } else {
                listTop = 0;
            }
            GameScreen.drawTitle(GameCore.getText(263));
            int row = listScroll;
            int pairing = listScroll;
            while (row < listScroll + 5) {
                if (fixtureListMode == mode) {
                    // Fixtures take four entries per row: home index, away index and the two
                    // scores. A home index of -1 ends the list.
                    if (row >= GameCore.fixtures.length >> 2 || GameCore.fixtures[4 * row] == -1 || row > count) break;
                    GameCore.drawFlag(GameCore.graphics, teamList[GameCore.fixtures[4 * row]], 30, listTop + 23 + (row - listScroll) * 12);
                    GameCore.drawFlag(GameCore.graphics, teamList[GameCore.fixtures[4 * row + 1]], 85, listTop + 23 + (row - listScroll) * 12);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[GameCore.fixtures[4 * row + 1]]], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[GameCore.fixtures[4 * row]]], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                    GameCore.drawText(GameCore.graphics, new StringBuffer().append(GameCore.fixtures[4 * row + 2]).append(" - ").append(GameCore.fixtures[4 * row + 3]).toString(), 64, listTop + 23 + (row - listScroll) * 12, 0, 2, 1);
                    ++row;
                    continue;
                }
                if (pairingListMode == mode) {
                    if (pairing > GameCore.pairings.length - 1) break;
                    // Empty entries are passed over without using a screen row.
                    if (GameCore.pairings[pairing] == -1) {
                        ++pairing;
                        continue;
                    }
                    // bit 0x40 tells which side of the pair this entry is on
                    boolean listedFirst = (GameCore.pairings[pairing] & 0x40) == 0;
                    // With bit 0x40 clear this entry's own index is home and the low six bits the
                    // away index; with it set the sides swap.
                    int home = listedFirst ? pairing : GameCore.pairings[pairing] & 0x3F;
                    int away = listedFirst ? GameCore.pairings[pairing] & 0x3F : pairing;
                    GameCore.drawFlag(GameCore.graphics, teamList[home], 30, listTop + 23 + (row - listScroll) * 12);
                    GameCore.drawFlag(GameCore.graphics, teamList[away], 85, listTop + 23 + (row - listScroll) * 12);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[home]], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[away]], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    GameCore.drawText(GameCore.graphics, "-", 61, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    ++row;
                    ++pairing;
                    continue;
                }
                if (knockoutListMode == mode) {
                    // Knockout pairs are the consecutive teams 2r and 2r + 1, and -1 shows text
                    // 462.
                    if (row >= count) break;
                    GameCore.drawFlag(GameCore.graphics, teamList[row << 1], 30, listTop + 23 + (row - listScroll) * 12);
                    GameCore.drawFlag(GameCore.graphics, teamList[(row << 1) + 1], 85, listTop + 23 + (row - listScroll) * 12);
                    GameCore.drawText(GameCore.graphics, teamList[row << 1] == -1 ? GameCore.getText(462) : GameCore.teamShortNames[teamList[row << 1]], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                    GameCore.drawText(GameCore.graphics, teamList[(row << 1) + 1] == -1 ? GameCore.getText(462) : GameCore.teamShortNames[teamList[(row << 1) + 1]], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    GameCore.drawText(GameCore.graphics, "-", 61, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    ++row;
                    continue;
                }
                // Round robin over groups of four, two matches per group per round, with rounds 3
                // and up mirroring round 5 - round. Within a group, round 0 pairs 0-1 and 2-3,
                // round 1 pairs 2-0 and 3-1, and round 2 pairs 0-3 and 1-2, so three rounds cover
                // all six pairs.
                boolean evenRound = (GameCore.round & 1) == 0;
                int group = row >> 1;
                int match = row & 1;
                int roundInGroup = GameCore.round;
                if (GameCore.round >= 3) {
                    roundInGroup = 5 - GameCore.round;
                }
                short first = match == 0 ? (evenRound ? GameCore.roundTeams[4 * group] : GameCore.roundTeams[4 * group + roundInGroup + 1]) : (evenRound ? GameCore.roundTeams[4 * group + (4 - roundInGroup >> 1)] : GameCore.roundTeams[4 * group + 3 - (roundInGroup >> 1)]);
                short second = match == 0 ? (evenRound ? GameCore.roundTeams[4 * group + roundInGroup + 1] : GameCore.roundTeams[4 * group]) : (evenRound ? GameCore.roundTeams[4 * group + 3 - (roundInGroup >> 1)] : GameCore.roundTeams[4 * group + (4 - roundInGroup >> 1)]);
                GameCore.drawFlag(GameCore.graphics, first, 30, listTop + 23 + (row - listScroll) * 12);
                GameCore.drawFlag(GameCore.graphics, second, 85, listTop + 23 + (row - listScroll) * 12);
                GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[first], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[second], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                GameCore.drawText(GameCore.graphics, "-", 61, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                ++row;
            }
        }
        if (count > 5) {
            GameCore.drawArrows(61, 53, 34, 0, 3);
            // The scroll range is count - 4 rows. In the pairing layout the offset then moves past
            // empty entries in the direction of the key.
            listScroll = GameCore.navigate(1, 16, listScroll, count - 5 + 1, true);
            if (pairingListMode == mode) {
                if (GameCore.isKeyPressed(1)) {
                    while (GameCore.pairings[listScroll] == -1) {
                        --listScroll;
                    }
                } else if (GameCore.isKeyPressed(16)) {
                    while (GameCore.pairings[listScroll] == -1) {
                        ++listScroll;
                    }
                }
            }
        }
    }

    private static void updateCompetitionView(int target) {
        // Picks the list layout: fixtures before the round is played; afterwards knockout for
        // competition 2 past round 2 or competition 3 past round 5, and otherwise the layout
        // numbered by competition. Mask 68 with 64 or 4 jumps to the previous or next day of
        // target.
        if (GameCore.competition == 1 || GameCore.competition == 3 && GameCore.round <= 5) {
            GameScreen.drawTitle(GameCore.getText(263));
        }
        if (GameCore.roundPlayed) {
            if (target == 2 && GameCore.round > 2 || target == 3 && GameCore.round > 5) {
                GameScreen.drawMatchList(GameCore.roundTeams, GameCore.entryCount >> 1, knockoutListMode);
            } else {
                GameScreen.drawMatchList(GameCore.roundTeams, GameCore.entryCount >> 1, GameCore.competition);
            }
        } else {
            GameScreen.drawMatchList(GameCore.roundTeams, GameCore.entryCount >> 1, fixtureListMode);
        }
        if (GameCore.isKeyPressed(68)) {
            if (GameCore.isKeyPressed(64)) {
                GameScreen.stepToCompetition(true, GameCore.calendarCursor, target, false);
            } else if (GameCore.isKeyPressed(4)) {
                GameScreen.stepToCompetition(false, GameCore.calendarCursor, target, false);
            }
        }
        GameCore.drawArrows(63, 44, 61, 1, 3);
    }

    private static void stepToCompetition(boolean backwards, int date, int target, boolean stayIfCurrent) {
        // Moves the calendar from date to the next (or, backwards, the previous) day on which
        // target is played, turning at days 0 and 95. With stayIfCurrent it stays if target is
        // already current. Then it sets roundPlayed and rebuilds roundTeams and entryCount.
        listScroll = 0;
        if (GameCore.competition != target || !stayIfCurrent) {
            // walk the 96 calendar slots, turning at either end, until the target competition is reached
            do {
                if (backwards) {
                    if (--date < 0) {
                        date = 0;
                        backwards = false;
                    }
                } else if (++date > 95) {
                    date = 95;
                    backwards = true;
                }
                // A month is loaded on entering it, at day 0 of a month going forward and at day 7
                // going back; stepping from 23 to 24 loads month 3.
                if (!backwards && date % 8 == 0 || backwards && date % 8 == 7) {
                    GameCore.loadMonth(date >> 3, GameCore.division);
                }
                GameCore.playMatch(date % 8, true, date >> 3, 2, -1);
            } while (GameCore.competition != target);
            GameCore.calendarCursor = date;
        }
        // roundPlayed is true for days after the current one, and for the current day while its
        // competition is not marked done.
        GameCore.roundPlayed = date > (GameCore.currentMonth << 3) + GameCore.currentDay || date == (GameCore.currentMonth << 3) + GameCore.currentDay && GameCore.competitionDone[GameCore.competition - 1] == 0;
        if (!GameCore.roundPlayed) {
            GameCore.prepareRound(GameCore.competition, false, GameCore.round);
        } else if (GameCore.competition == 1) {
            GameCore.buildLeaguePairings(GameCore.round, GameCore.round >= GameCore.roundsPerHalf);
        } else if (GameCore.competition == 3) {
            if (GameCore.round > 5) {
                GameCore.loadCompetition(true, 3);
            }
        } else if (GameCore.competition == 2 && GameCore.round > 2) {
            GameCore.loadCompetition(true, 2);
        }
        // roundTeams (32 entries) and markers (8 entries) are cleared to -1 before they are
        // filled.
        int index = 0;
        while (index < 32) {
            GameCore.roundTeams[index] = -1;
            ++index;
        }
        index = 0;
        while (index < 8) {
            GameCore.markers[index] = -1;
            ++index;
        }
        switch (GameCore.competition) {
            case 1: {
                GameCore.fillTeamList(GameCore.roundTeams, GameCore.division, false);
                GameCore.entryCount = GameCore.divisionSizes[GameCore.division];
                break;
            }
            case 2: {
                if (!GameCore.roundPlayed) {
                    GameCore.fillCupList(GameCore.roundTeams, GameCore.division >> 1, false);
                    // Cup entries halve every two rounds, 16 >> ((round - 3) >> 1), so round 5
                    // gives 8 and round 7 gives 4.
                    GameCore.entryCount = 16 >> (GameCore.round - 2 - 1 >> 1);
                } else {
                    short[] cupTeams = new short[32];
                    if (GameCore.round == 3 || GameCore.round == 4) {
                        GameCore.entryCount = 16;
                        GameScreen.fillBracket(cupTeams, GameCore.division >> 1, GameCore.round != 3);
                    } else {
                        // The bracket is filled only when cupLevel equals (round + 1) / 2 + 1 and
                        // knockedOut is false.
                        if (GameCore.cupLevel == (GameCore.round + 1 >> 1) + 1 && !GameCore.knockedOut) {
                            GameScreen.fillBracket(cupTeams, GameCore.division >> 1, GameCore.round % 2 == 1);
                        }
                        GameCore.entryCount = 16 >> (GameCore.round - 2 - 1 >> 1);
                    }
                }
                GameCore.compactTeams(32, GameCore.roundTeams);
                break;
            }
            case 3: {
                if (GameCore.round <= 5) {
                    GameCore.fillCupList(GameCore.roundTeams, 5, false);
                    GameCore.entryCount = 32;
                } else {
                    if (GameCore.roundPlayed) {
                        if (GameCore.competitionRounds[GameCore.competition - 1] == GameCore.round >> 1 && !GameCore.knockedOut) {
                            short[] cupTeams;
                            cupTeams = new short[32];
                            GameScreen.fillBracket(cupTeams, 5, GameCore.round % 2 == 1);
                        }
                    } else {
                        GameCore.fillCupList(GameCore.roundTeams, 5, false);
                    }
                    // After the group rounds this is 16 >> ((round - 6) >> 1), so round 6 gives 16
                    // and round 8 gives 8.
                    GameCore.entryCount = 16 >> (GameCore.round - 5 - 1 >> 1);
                }
                GameCore.compactTeams(32, GameCore.roundTeams);
            }
        }
    }

    private static void fillBracket(short[] cupTeams, int cup, boolean swapSides) {
        // Fills roundTeams pair by pair through bracketSlots, from bracketStarts[level - 3] with
        // level at least 3, for power(2, 6 - level) pairs. Without swapSides each pair is written
        // reversed, bracket entry 2p + 1 first.
        GameCore.fillCupList(cupTeams, cup, false);
        int level = GameCore.cupLevel;
        if (GameCore.cupLevel < 3) {
            level = 3;
        }
        int pair = 0;
        while (pair < GameCore.power(2, 6 - level)) {
            GameCore.roundTeams[(pair << 1) + (swapSides ? 1 : 0)] = cupTeams[GameCore.bracketSlots[GameCore.bracketStarts[level - 3] + pair * 2 + 1]];
            GameCore.roundTeams[(pair << 1) + (swapSides ? 0 : 1)] = cupTeams[GameCore.bracketSlots[GameCore.bracketStarts[level - 3] + pair * 2]];
            ++pair;
        }
    }

    static void setupCups() {
        // From the final league table, the top two entrants fill the cupWinners pair at cupIndex &
        // 0xFE. The second is replaced by competition 2's first qualifier when that differs from
        // the first. Competition 3's qualifiers then get every remaining team appended.
        GameCore.loadCompetition(false, 1);
        byte[] order = GameScreen.rankOrder(GameCore.cupEntrants, 0);
        short[] entrants = new short[GameCore.cupEntrants];
        int index = 0;
        while (index < order.length) {
            entrants[index] = GameCore.teams[order[index]];
            ++index;
        }
        // cupIndex & 0xFE rounds down to an even index, so cupIndex 4 and 5 share entries 4 and 5.
        GameCore.cupWinners[GameCore.cupIndex & 0xFE] = (byte)(entrants[0] & 0xFF);
        GameCore.cupWinners[(GameCore.cupIndex & 0xFE) + 1] = (byte)(entrants[1] & 0xFF);
        GameCore.fillTeamList(entrants, GameCore.cupIndex, true);
        GameCore.loadCompetition(false, 2);
        GameScreen.collectQualifiers(GameCore.cupIndex >> 1 << 4);
        byte qualifier;
        if ((qualifier = GameCore.qualifiedTeams[GameCore.cupIndex >> 1 << 4]) != GameCore.cupWinners[GameCore.cupIndex & 0xFE]) {
            GameCore.cupWinners[(GameCore.cupIndex & 0xFE) + 1] = qualifier;
        }
        GameCore.loadCompetition(false, 3);
        GameScreen.collectQualifiers(16);
        // Entries 32 to 47 are cleared, then each team not yet among entries 16 onward is appended
        // from entry 32 on. The search covers the 16 qualifiers plus those already appended, up to
        // 32 checks.
        index = 16;
        while (index < 32) {
            GameCore.qualifiedTeams[index + 16] = -1;
            ++index;
        }
        // append every team not yet listed after the qualifiers
        int added = 0;
        int team = 0;
        while (team < 32) {
            int found = 0;
            int check = 0;
            while (check < 16 + added && check < 32) {
                if (GameCore.teams[team] == (short)(GameCore.qualifiedTeams[check + 16] & 0xFF)) {
                    found = 1;
                    break;
                }
                ++check;
            }
            if (found == 0) {
                GameCore.qualifiedTeams[32 + added] = (byte)(GameCore.teams[team] & 0xFF);
                ++added;
            }
            ++team;
        }
    }

    private static void collectQualifiers(int base) {
        // Gathers up to 16 distinct teams from qualifiedTeams[base] onward by walking the bracket
        // ranges in order. Slots below 0 are passed over, and within range r only the first
        // checkCounts[r] collected entries are searched for a duplicate.
        int count = 0;
        int index = 0;
        while (index < 16) {
            GameCore.qualifiedTeams[base + index] = -1;
            ++index;
        }
        int range = 0;
        while (range <= 4) {
            int slot = bracketRanges[range << 1];
            while (slot <= bracketRanges[(range << 1) + 1]) {
                if (GameCore.bracketSlots[slot] >= 0) {
                    short team = GameCore.teams[GameCore.bracketSlots[slot]];
                    int found = 0;
                    int check = 0;
                    while (check < checkCounts[range]) {
                        if (team == (short)(GameCore.qualifiedTeams[base + check] & 0xFF)) {
                            found = 1;
                            break;
                        }
                        ++check;
                    }
                    if (found == 0) {
                        GameCore.qualifiedTeams[base + count] = (byte)(team & 0xFF);
                        ++count;
                    }
                }
                ++slot;
            }
            ++range;
        }
    }

    static void swapDivisionTeams() {
        // Exchanges three teams between the division of size S = divisionSizes[division rounded
        // down to even] and the slots after it in leagueTable. For an odd division, slots S to S +
        // 2 swap with three distinct random slots from S - 7 to S - 1. For an even division, the
        // last slots S - 3 to S - 1 swap with three distinct random slots from S up.
        int candidate = 0;
        byte[] lowerSlots = new byte[3];
        byte[] upperSlots = new byte[3];
        GameCore.fill(lowerSlots, (byte)-1);
        GameCore.fill(upperSlots, (byte)-1);
        int index = 0;
        if ((GameCore.division & 1) == 1) {
            index = 0;
            while (index < 3) {
                lowerSlots[index] = (byte)(index + GameCore.divisionSizes[GameCore.division >> 1 << 1]);
                ++index;
            }
            index = 0;
            while (index < 3) {
                candidate = GameCore.randomRange(GameCore.divisionSizes[GameCore.division >> 1 << 1] - 6 - 1, GameCore.divisionSizes[GameCore.division >> 1 << 1] - 1);
                int found = 0;
                int check = 0;
                while (check < 3) {
                    if (upperSlots[check] == candidate) {
                        found = 1;
                        break;
                    }
                    ++check;
                }
                if (found == 0) {
                    upperSlots[index] = (byte)candidate;
                    ++index;
                }
            }
        } else {
            index = 0;
            while (index < 3) {
                upperSlots[index] = (byte)(GameCore.divisionSizes[GameCore.division >> 1 << 1] - (2 - index) - 1);
                ++index;
            }
            index = 0;
            while (index < 3) {
                candidate = GameCore.randomRange(0, 6) + GameCore.divisionSizes[GameCore.division >> 1 << 1];
                int found = 0;
                int check = 0;
                while (check < 3) {
                    if (lowerSlots[check] == candidate) {
                        found = 1;
                        break;
                    }
                    ++check;
                }
                if (found == 0) {
                    lowerSlots[index] = (byte)candidate;
                    ++index;
                }
            }
        }
        // exchange the chosen teams, moving the player's division along with their team
        index = 0;
        while (index < 3) {
            byte upperTeam;
            // When playerTeam leaves an upper slot, division goes up by one; when it leaves a
            // lower slot, division goes down by one.
            if ((upperTeam = GameCore.leagueTable[upperSlots[index]]) == GameCore.playerTeam) {
                ++GameCore.division;
            }
            GameCore.leagueTable[upperSlots[index]] = GameCore.leagueTable[lowerSlots[index]];
            if (GameCore.leagueTable[lowerSlots[index]] == GameCore.playerTeam) {
                --GameCore.division;
            }
            GameCore.leagueTable[lowerSlots[index]] = upperTeam;
            ++index;
        }
    }

	/**
	 * State before the last setMode, except that leaving 1048582 keeps the earlier value.
	 * updateOfferScreen returns to it, and state 136 checks it for 67.
	 */
	public static int prevState;
	/**
	 * One-shot flag: the next setMode(2051) takes cursor and selection from the saved values.
	 */
	public static boolean useSavedCursor;
	public static int selectedSlot;
	public static String primaryLabel = null;
	public static String secondaryLabel = null;
	public static boolean stateChanged;
	public static final int[] layoutY;
	public static String pendingMessage;
	public static int stateTimer;
	public static boolean newSeasonFlag;
	public static boolean actionPending;
	public static boolean returnRequested;
	public static String inputText;
	public static int defaultMode;
	public static String[] textLines;
	public static long timestamp;
	public static int selectedPlayer;
	public static int[] rowData;
	public static int extraCount;
	public static final int[] offsets;
	public static boolean stateDirty;
	/**
	 * Trade amount. setMode preloads inputBuffer with the selected player's value, and
	 * updateOfferScreen sets this to the price difference.
	 */
	public static int amount;
	// characters cycled through by repeated presses of keys 0-9
	public static int keyCharIndex;
	/**
	 * Time of the last digit key. handleTextInput uses it for tap timing and drawField for whether
	 * the entry has settled.
	 */
	public static long lastKeyTime;
	/**
	 * Set by a delete and cleared 1200 ms after the last key; drawField treats it as a settled
	 * entry.
	 */
	public static boolean inputCommitted;
	public static boolean drawingInput;

	static void resetState() {
			// Starts a new career: clears medal and event flags, works out cup targets, then
			// builds three 338-byte save blocks, one for the league and one each for cups of 16
			// and 32 teams. Each block holds a schedule, pairs and team order, and the league is
			// set up again at the end.
			for (int i = 0; i < entryCount; i ++) {
					for (int j = 0; j < 3; j ++) {
							// Flags 7, 8 and 9 of every entry are cleared.
							setMedalFlag(i, 0, j + 7, false);
					}
			}
			matchDay = 0;
			savedSelection = 0;
			savedCursor = 0;
			pendingEvent = false;
			pendingBonus = false;
			pendingWarning = false;
			pendingUnlock = false;
			inSecondGroup = false;
			updateCupEntries();
			fillShorts(scoreTable, (short) -1);
			fill(statusBytes, (byte) 0);
			fill(statusBytes, (byte) 0);
			resetSeasonResults();
			fill(levels, (byte) -1);
			// levels start at -1 except entry 1, which starts at 2.
			levels[1] = 2;
			fill(levelProgress, (byte) -1);
			fill(targets, (byte) -1);
			eventActive = false;
			selectedEvent = -1;
			busy = false;
			notified = false;
			medalIndex = randomRange(0, 16);
			newSeasonFlag = false;
			savedSelection = 0;
			savedCursor = 0;
			int i = 1;
			try {
				// three save blocks of 338 bytes each
				for (; i <= 3; i ++) {
					// Block layout: byte 0 level, 1 schedule key, 2 team count, 4 to 259 the 32
					// schedule rows of 8 bytes, 260 to 291 pairs, 292 to 323 team order, and 327
					// to 336 five shorts of -1.
					int index = (i - 1) * 338;
					saveBlocks[index] = levels[i - 1];
					int size = 0;
					switch (i) {
						case 1:
							shuffleLeague(order, league, false);
							size = divisionSizes[league];
							break;
						case 2:
							shuffle(order, league >> 1, false);
							size = 16;
							break;
						case 3:
							shuffle(order, 5, false);
							size = 32;
							break;
						default:
							break;
					}
					buildSchedule(32, order);
					saveBlocks[index + 1] = (byte) scheduleKey;
					saveBlocks[index + 2] = (byte) size;
					saveBlocks[index + 3] = 0;
					for (int j = 0; j < 32; j++) System.arraycopy(scheduleRows[j], 0, saveBlocks, index + 4 + j * 8, 8);
					fillPairs(16);
					System.arraycopy(pairs, 0, saveBlocks, index + 260, 32);
					for (int j = 0; j < 32; j++) saveBlocks[index + 292 + j] = (byte) order[j];
					saveBlocks[index + 324] = 0;
					for (int j = 0; j < 5; j ++) putShort(saveBlocks, index + 327 + (j << 1), (short) -1);
					saveBlocks[index + 337] = 0;
				}
				fill(eventBytes, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setupLeague(league, true, false);
			// This last buildSchedule makes scheduleKey, and so seed, come from the league rather
			// than from the last cup block.
			buildSchedule(32, order);
			seed = scheduleKey;
			initStats();
			needsSave = false;
    }

	private static void updateCupEntries() {
			// Sets the three membership flags for playerId: in the cupWinners pair, in
			// qualifiedTeams 0 to 15 (else targets[1] becomes -2), and in 16 to 47 (else
			// targets[2] becomes -2).
			inPairGroup = false;
			for (int i = 0; i < 2; i ++) {
					// The pair of the cup winners of the player's country (cupIndex & 0xFE, as
					// setupCups writes them).
					if (playerId == (cupWinners[i + (cupIndex & 0xFE)] & 0xFF)) {
							inPairGroup = true;
							break;
					}
			}
			inFirstGroup = false;
			for (int i = 0; i < 16; i ++) {
					if ((short) (qualifiedTeams[i] & 0xFF) == playerId) {
							inFirstGroup = true;
							break;
					}
			}
			if (!inFirstGroup) targets[1] = -2;
			inSecondGroup = false;
			for (int i = 0; i < 32; i ++) {
					if ((short) (qualifiedTeams[i + 16] & 0xFF) == playerId) {
							inSecondGroup = true;
							break;
					}
			}
			if (!inSecondGroup) targets[2] = -2;
	}

	private static void updateTargets() {
			// Saves the previous ranks, then derives new ones: level is targets[0] + 1. A target
			// of 1 gives rank 5, -1 or -2 give 0, and other values give target - 2 with 0 as the
			// floor, so 4 gives 2.
			prevLevel = level;
			prevPowerRank = powerRank;
			prevTimeRank = timeRank;
			level = targets[0] + 1;
			byte key1, key2;
            if ((key1 = targets[1]) != -1 && key1 != -2) {
					if (key1 == 1) {
							timeRank = 5;
					} else {
							timeRank = Math.max(0, key1 - 2);
					}
			} else {
					timeRank = 0;
			}
            if ((key2 = targets[2]) != -1 && key2 != -2) {
					if (key2 == 1) {
							powerRank = 5;
							return;
					}
					powerRank = Math.max(0, key2 - 2);
					return;
			}
			powerRank = 0;
	}

	public static void setMode(int mode) {
			// Every screen change passes here: it records prevState, resets the shared cursor,
			// menu, input and edit fields and the repaint flags, and then the switch presets
			// fields that the new screen expects.
			pendingMessage = null;
			scrollOffset = 0;
			repaintNeeded = true;
			// Entering 264 again while already in it is ignored.
			if (264 == mode && state == 264) return;
			stateDirty = true;
			// 1048582 is never kept as prevState, so returning through prevState skips past it.
			if (state != 1048582) prevState = state;
			if (mode == 134) setFormation(-1);
			if (mode != 8388619 && state != 8388619) blinkTick = 0;
			// Cursor and scroll survive changes to or from 1048582 and 131072.
			if (state != 1048582 && mode != 1048582 && state != 131072 && mode != 131072) {
					cursor = 0;
					scrollTop = 0;
			}
			state = mode;
			menuIndex = 0;
			stateChanged = true;
			repaintNeeded = true;
			stateTimer = 0;
			inputIndex = 0;
			frame = 0;
			actionPending = false;
			returnRequested = false;
			inputText = "";
			editing = false;
			textMode = false;
			listLength = 0;
			switch (mode) {
				case 32:
					// The title screen highlights row 1 when league is set (unless coming from
					// 39), row 4 when coming from 40, and row 2 when coming from 38.
					if (league != -1 && prevState != 39) menuIndex = 1;
					if (prevState == 40) menuIndex = 4;
					if (prevState == 38) {
							menuIndex = 2;
							return;
					}
					break;

				case 36:
				case 524291:
				case 1048579:
					listOffset = 0;
					listScroll = 0;
					return;

				case 69:
					updateTargets();
					return;

				case 70:
				case 4097:
					listLength = 26;
					return;

				case 134:
					menuSelection = lastSelection;
					// Entering 134 resets both formations and their backups to 0, 1, ..., 17.
					for (int i = 0; i < 2; i ++) for (int j = 0; j < 18; j ++) formation[i][j] = formationBackup[i][j] = (byte) j;
					listLength = 0;
					return;

				case 258:
				case 514:
				case 8388611:
					// Record pickers open on the stored cursor's group and row: 7 gives group 2,
					// row 1.
					pageIndex = storedCursor / 3;
					cursor = storedCursor % 3;
					return;

				case 515:
				case 8388609:
					// Tactic pickers open on the stored choice, or on 0 when the stored byte is
					// below 0.
					menuIndex = recordData[441];
					if (menuIndex < 0) menuIndex = 0;
					break;

				case 2051:
					if (useSavedCursor) {
							cursor = savedCursor;
							selection = savedSelection;
							useSavedCursor = false;
					} else {
							cursor = altCursor;
					}
					openCalendar(selection, league);
					return;

				case 8192:
					updateLeaguePlace();
					return;

				case 8194:
					{
						// Previous ranks for this page. In the second cup the power rank is
						// levels[2] less 2 once levelProgress[2] is 5 or more, else 0; outside it,
						// target - 2. The time rank works the same way from levels[1], and 0
						// becomes 1.
						prevLevel = targets[0];
						int adjust = 0;
						byte powerTarget = targets[2];
						if (inSecondGroup) {
							prevPowerRank = levels[2];
							if (5 <= levelProgress[2]) prevPowerRank -= 2;
							else prevPowerRank = 0;
						} else {
							prevPowerRank = powerTarget - 2;
						}
						// Targets of -1 or -2 and of 1 override the value computed above, with the
						// same meaning as in updateTargets.
						if (powerTarget < 0) prevPowerRank = 0;
						else if (powerTarget == 1) prevPowerRank = 5;
						byte timeTarget = targets[1];
						if (inFirstGroup) {
							prevTimeRank = levels[1];
							if (2 <= levelProgress[1]) prevTimeRank --;
							if (prevTimeRank == -1) prevTimeRank = 1;
						} else {
							prevTimeRank = timeTarget - 2;
						}
						if (prevTimeRank == 0) prevTimeRank = 1;
						if (timeTarget < 0) {
							prevTimeRank = 0;
							return;
						}
						if (timeTarget == 1) {
							prevTimeRank = 5;
							return;
						}
						break;
					}

				case 1048583:
				case 1048588:
					{
						// The offer starts with the selected player's value already typed in.
						amount = getValue(selectedPlayer);
						inputBuffer.setLength(0);
						inputBuffer.append(amount);
						return;
					}

				default: break;

			}
	}

	private static void updateOfferScreen() {
			// Shows the budget (totalValue + bonusValue - deduction), the own slot to give in
			// exchange and the price difference of the two players. Confirm is refused while the
			// difference exceeds the budget.
			drawText(graphics, new StringBuffer().append(getText(487)).append(formatNumber(totalValue + bonusValue - deduction)).toString(), 64, 26, 0, 2, 0);
			primaryLabel = getText(195);
			secondaryLabel = getText(120);
			drawText(graphics, getText(607), 64, 38, 0, 2, 0);
			drawText(graphics, getText(608), 64, 50, 0, 2, 0);
			drawField("", names[0][selectedSlot] == null ? " " : names[0][selectedSlot], 11, 62, 64, true, true, false);
			int slotPlayer = playerAt(playerId, selectedSlot);
			// A negative difference shows text 610, any other text 611, followed by the absolute
			// value.
			int difference = getValue(selectedPlayer) - getValue(slotPlayer);
			drawText(graphics,
					new StringBuffer().append(difference < 0 ? getText(610) : getText(611)).append(" ").append(formatNumber(Math.abs(difference)))
					.toString(), 64, 74, 0, 2, 0);
			selectedSlot = navigate(64, 4, selectedSlot, 18, true);
			boolean tooExpensive = difference > totalValue + bonusValue - deduction;
			if (tooExpensive) {
					if (blinkTick % 3 != 0) {
							drawText(graphics, getText(491), 5, layoutY[0], 0, 1, 2);
					}
			} else {
					showMessage(getText(268));
			}
			// A confirmed trade passes the difference as amount. From 1048583 it reports in
			// 1048585; from 1048588 it returns to state 134.
			if (isKeyPressed(8448) && !tooExpensive) {
					amount = difference;
					editing = false;
					inputFull = false;
					makeTrade(getOwner(selectedPlayer), selectedPlayer, playerId, playerAt(playerId, selectedSlot), amount);
					if (state == 1048583) {
							setMode(1048585);
							return;
					}
					setMode(134);
					return;
			}
			if (isKeyPressed(4096)) {
					// Back only raises returnRequested when the previous state was 134; otherwise
					// it returns to prevState and clears the input.
					if (prevState == 134) {
							returnRequested = true;
							return;
					}
					setMode(prevState);
					inputBuffer.setLength(0);
					editing = false;
					inputFull = false;
			}
	}

	private static byte getLevel(short value) {
			// The level is the first of the five thresholds in the value's group row that rating
			// does not exceed, or 5 when there is none; an odd league caps it at 4.
			byte rating = getRating(value, false);
			byte lvl = 5;
			int group = getGroup(value);
			for (int i = 0; i < 5; i ++) if (rating <= levelThresholds[i + group * 5]) {
					lvl = (byte) i;
					break;
			}
			if (((league & 1) == 1) && (lvl >= 5)) {
					lvl = 4;
			}
			if (lvl < 0) return 0;
			return lvl;
	}

	static void updateLevel() {
			level = getLevel(playerId);
	}

	private static short findPosition(short value, int group) {
			// 1-based place of value in its division's part of groupMembers, found after summing
			// the earlier division sizes; 0 when it is not there. With sizes 18 and 20, group 1
			// starts at offset 18.
			short offset = 0;
			short pos = -1;
			for (int i = 0; i < group; i ++) offset += divisionSizes[i];
			for (int i = 0; i < divisionSizes[group]; i ++) {
					if ((short) (groupMembers[offset + i] & 0xFF) == value) {
							pos = (short) i;
							break;
					}
			}
			return (short) (pos + 1);
	}

	private static int getRankScore(short value) {
			// Ratings up to 66 score 100. From 67 to 75 the score rises by 100 per point to 1000,
			// so 70 gives 500. Above 75 it rises by 2000 per point to 50000 at 100, so 90 gives
			// 30000.
			byte rank;
			int rankScore;
			if ((rank = getRating(value, false)) <= 66) {
					rankScore = 100;
			} else if (rank <= 75) {
					rankScore = (short) (1000 - (75 - rank) * 100);
			} else {
					rankScore = 50000 - (100 - rank) * 2000;
			}
			return rankScore;
	}

	private static short getCostBonus(short value) {
			// Place p between 2 and 17 earns 5 + 5 * (18 - p) in odd groups and ten times that in
			// even groups, so p 10 gives 45 or 450. Place 18 and beyond earns 5 or 50; place 1 and
			// below earns 150 or 1500.
			int group = getGroup(value);
			short pos = findPosition(value, group);
			short bonus;
			if ((group & 1) != 0) {
					if (pos >= 18) {
							bonus = 5;
					} else if (pos > 1) {
							bonus = (short) (5 + 5 * (18 - pos));
					} else {
							bonus = 150;
					}
			} else if (pos >= 18) {
					bonus = 50;
			} else if (pos > 1) {
					bonus = (short) (50 + 50 * (18 - pos));
			} else {
					bonus = 1500;
			}
			return bonus;
	}

	static void updateTimeRank() {
			// Clamps the time rank to the range 1 to 5.
			timeRank = getTimeRank(playerId);
			if (timeRank <= 0) {
					timeRank = 1;
					return;
			}
			if (timeRank > 5) timeRank = 5;
	}

	static void updatePowerRank() {
			// Clamps the power rank to 1 to 5; 0 becomes 1.
			powerRank = getPowerRank(playerId);
			if (powerRank == 0) {
					powerRank = 1;
					return;
			}
			if (powerRank > 5) powerRank = 5;
	}

	static void updateClubValue(short id) {
			// For playerId the total is rebuilt, and a base value above 60000 drops the rank and
			// cost parts. Other clubs add a tenth of their rank score to the stored value, so
			// rating 90 adds 3000.
			if (id == playerId) {
					baseValue = getBaseValue(id);
					if (baseValue > 60000) {
							rankValue = 0;
							costValue = 0;
					} else {
							rankValue = getRankScore(id);
							costValue = getCostBonus(id) * 10;
					}
					totalValue = rankValue + baseValue + costValue;
					bonusValue = 0;
					deduction = 0;
					return;
			}
			// stored as an unsigned short, capped at 60000
			int value = getStoredValue(id) + getRankScore(id) / 10;
			if (value > 60000) value = 60000;
			setStoredValue(id, (short) value);
	}

	private static byte getTimeRank(short value) {
			// Rank is the first of five thresholds that rating does not exceed, or 4 when there is
			// none.
			byte rating = getRating(value, false);
			byte rank = 4;
			for (int i = 0; i < 5; i ++) if (rating <= timeThresholds[i]) {
					rank = (byte) i;
					break;
			}
			return rank;
	}

	private static byte getPowerRank(short value) {
			// Rank is the first threshold that rating does not exceed, or 5 when there is none.
			byte rating = getRating(value, false);
			byte rank = 5;
			for (int i = 0; i < powerThresholds.length; i ++) if (rating <= powerThresholds[i]) {
					rank = (byte) i;
					break;
			}
			return rank;
	}

	// multiTap: letters typed by repeated key presses; otherwise a number stepped up and down
	private static void handleTextInput(boolean multiTap, boolean roundToDozen) {
			// Key mask 512 switches numeric fields between stepping and typing digits.
			if (isKeyPressed(512)) {
					textMode = !textMode;
			}
			if (!multiTap && !textMode) {
					textEntryActive = false;
			} else {
					textEntryActive = true;
			}
			// Names take up to 10 chars and numbers 6; the length is checked before a key is
			// added.
			int maxLength = multiTap ? 10 : 6;
			int current = 0;
			// Stepping: masks 32772 and 131136 add or subtract stepSizes[inputIndex * 2], or the
			// odd entry rounded down to dozens. Going over maxValue wraps to 0 and going below 0
			// wraps to maxValue. With a step of 12 and rounding, 30 becomes 36.
			if (!multiTap && !textMode) {
					if (inputBuffer.length() > 0) {
							current = Integer.parseInt(inputBuffer.toString());
					}
					if (keyState != 0) {
							if (isKeyHeld(32772)) {
									int next;
									if (roundToDozen) {
											next = (current + stepSizes[inputIndex * 2 + 1]) / 12 * 12;
									} else {
											next = current + stepSizes[inputIndex * 2];
									}
									if (next > maxValue) next = 0;
									inputBuffer.setLength(0);
									inputBuffer.append(next);
							} else if (isKeyHeld(131136)) {
									int next;
									if (roundToDozen) {
											next = (current - stepSizes[inputIndex * 2 + 1]) / 12 * 12;
									} else {
											next = current - stepSizes[inputIndex * 2];
									}
									if (next < 0) next = maxValue;
									inputBuffer.setLength(0);
									inputBuffer.append(next);
							}
					}
			} else if (keyState != 0 && inputBuffer.length() <= maxLength) {
					int digit = keyToDigit(keyState);
					long elapsed = System.currentTimeMillis() - lastKeyTime;
					lastKeyTime = System.currentTimeMillis();
					if ((digit >= 0 && digit <= 9 && !multiTap && textMode || digit >= 2 && digit <= 9 && multiTap) && !inputFull) {
							// The same key again within 200 ms counts as the earlier press, and
							// the clock is rolled back. From 200 to 1200 ms it cycles the last
							// char through the letters only, A, B, C, A. After 1200 ms it starts a
							// new char, or marks the buffer full at maxLength.
							if (keyState == lastKey && multiTap) {
									if (keyState == lastKey && elapsed > 200L) {
											if (elapsed < 1200L) {
													if (multiTap) {
															keyCharIndex = ++keyCharIndex % (keypadChars[digit].length - 1);
															int length = inputBuffer.length();
															inputBuffer.setCharAt(length == 0 ? 0 : length - 1, keypadChars[digit][keyCharIndex]);
													}
											} else if (inputBuffer.length() == maxLength) {
													inputFull = true;
											} else {
													keyCharIndex = 0;
													if (multiTap) {
															inputBuffer.append(keypadChars[digit][0]);
													} else {
															// Numeric text mode appends the last char of the
															// key's row, the digit itself.
															inputBuffer.append(keypadChars[digit][keypadChars[digit].length - 1]);
													}
											}
									} else {
											lastKeyTime -= elapsed;
											keyState = lastKey;
									}
							} else if (inputBuffer.length() < maxLength) {
									keyCharIndex = 0;
									if (multiTap) {
											inputBuffer.append(keypadChars[digit][0]);
									} else {
											inputBuffer.append(keypadChars[digit][keypadChars[digit].length - 1]);
									}
							} else {
									inputFull = true;
							}
							lastKey = keyState;
					} else {
							// Any other key breaks a tap sequence, so the next press starts a new
							// char.
							lastKey = -1;
					}
			}
			// Mask 134217792 deletes the last char and clears the full flag.
			if ((!multiTap && textMode || multiTap) && isKeyPressed(134217792) && inputBuffer.length() > 0) {
					inputFull = false;
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					inputCommitted = true;
					return;
			}
			if (System.currentTimeMillis() - lastKeyTime > 1200L) {
					inputCommitted = false;
			}
	}

	// maps a key bit to the digit 0-9, or -2 for any other key
	private static int keyToDigit(int keys) {
			if ((keys & 0x400) != 0) return 0;
			if ((keys & 0x40000) != 0) return 1;
			if ((keys & 0x80000) != 0) return 2;
			if ((keys & 0x100000) != 0) return 3;
			if ((keys & 0x200000) != 0) return 4;
			if ((keys & 0x400000) != 0) return 5;
			if ((keys & 0x800000) != 0) return 6;
			if ((keys & 0x1000000) != 0) return 7;
			if ((keys & 0x2000000) != 0) return 8;
			if ((keys & 0x4000000) != 0) return 9;
			return -2;
	}

	private static void drawField(String label, String value, int labelX, int y, int valueX, boolean highlight, boolean centered, boolean afterLabel) {
			// centered puts arrows either side of the value at valueX, and afterLabel starts the
			// value 5 pixels after the label. A highlighted text field underlines each empty
			// character cell, 6 pixels apart, with the next cell blinking.
			drawText(graphics, label, labelX, y, 0, 1, highlight ? 1 : 0);
			if (centered) {
					int width = textWidth(value, 0);
					graphics.setColor(6842729);
					arrowSprite.drawFrame(graphics, 2, valueX - (width >> 1) - 5, y + 1, 0);
					arrowSprite.drawFrame(graphics, 3, valueX + (width >> 1) + 2, y + 1, 0);
					int arrowOffset = 0;
			} else {
					int width = textWidth(label, 0);
					if (afterLabel) {
							valueX = labelX + width + 5;
					}
					graphics.setColor(16711680);
					if (highlight) {
							long elapsed = System.currentTimeMillis() - lastKeyTime;
							// The entry has settled once 1200 ms have passed since the last key or
							// after a delete; until then the cell being cycled counts as filled.
							boolean settled = elapsed > 1200L || inputCommitted;
							int length = value.length();
							graphics.setClip(3, 0, 121, 128);
							// underline the empty character cells, the cursor cell blinking
							for (int cell = 0; cell <= 10; cell ++) {
									boolean filled = false;
									if (!settled) {
											filled = cell <= length;
									} else if (length == 10) {
											filled = true;
									} else if (cell <= length && length != 0) {
											filled = true;
									}
									if (!filled) {
											graphics.setColor(cell == (length == 0 ? -1 : length) + 1 && frame % 9 <= 5 ? 16776960 : 16711680);
											graphics.drawLine(valueX + (length == 0 ? 0 : textWidth(value.substring(0, length - 1), 0) - charSpacing)
													+ (cell - value.length()) * 6, y + 7,
													valueX + (length == 0 ? 0 : textWidth(value.substring(0, length - 1), 0) - charSpacing)
													+ (cell - value.length()) * 6 + 4, y + 7);
									}
							}
							drawingInput = true;
							drawText(graphics, value, valueX, y, 0, centered ? 2 : 1, 1);
							drawingInput = false;
							return;
					}
			}
			drawText(graphics, value, valueX, y, 0, centered ? 2 : 1, highlight ? 1 : 0);
	}

	private static int drawLabeledValue(String label, String value, int x, int y, int valueX, boolean selected, boolean centered, boolean highlightLabel) {
			// labelWidth is the value drawText returns. The value is centered 7 pixels plus half
			// its width after the label, and the return value is the value's right edge: x 5,
			// label 30 and value 11 center at 48 and return 54.
			int labelWidth = drawText(graphics, label, x, y, 0, 1, highlightLabel ? 1 : 0);
			int valueWidth = textWidth(value, 0);
			graphics.setColor(6842729);
			int center = x + labelWidth + (valueWidth + 1) / 2 + 5 + 2;
			drawText(graphics, value, center, y, 0, 2, selected ? 2 : 0);
			if (selected) {
					drawArrows(center - 1, y + 1, (valueWidth >> 1) + 4, 1, 3);
			}
			return center + (valueWidth + 1) / 2;
	}

	private static void drawLabelRow(String label, String value, int x, int y, boolean nextLine) {
			// The label is drawn at x and the value right-aligned at 121, on the same line or one
			// font height plus 2 lower.
			drawText(graphics, label, x, y, 0, 1, 0);
			if (nextLine) {
					y += fontHeights[0] + 2;
			}
			drawText(graphics, value, 121, y, 0, 4, 1);
	}

}
