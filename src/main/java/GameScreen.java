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

    public static int state;
    public static int phase;
    public static int menuIndex;
    public static int frameTimer;
    public static boolean canUseItem;
    public static boolean pendingExit;
    public static int activeCount;
    public static int savedRow;
    public static int savedCol;
    public static String firstBtnLabel = null;
    public static String secondBtnLabel = null;
    public static int updateInterval = 0;

    /** First menu line y, indexed by visible item count - 1 */
    public static final int[] menuStartY;
    public static boolean firstDraw;
    public static boolean firstPass;
    public static final int[] pageTextIds;
    public static final int[] palette;
    public static int[] toggleTextIds;
    public static int[] mainOptionIds;
    public static int[] subOptionIds;
    public static int[] currentMenuOpts;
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
    public static final int[] shortcutTextIds;
    public static String inputBuffer;
    public static boolean shaded;
    public static byte[] inputFlags;
    public static int cursorStep;
    public static boolean alarmTriggered;
    public static int blinkTimer;
    public static int[] rankTextIds;
    public static int pauseTimer;
    public static int[] columnOrder;
    public static final int[] helpTextIds;
    public static final int[] aboutTextIds;
    public static final int[] settingTextIds;
    public static final int[] levelTextIds;
    public static final int[] modeTextIds;
    public static final int[] statTextIds;
    public static String[] dateFields;
    public static int topOffset;
    public static int clockStartOffset;
    public static int bodyMask;
    public static int chosenItemType;
    public static int styleMask;
    public static int progressPosition;
    public static int[] daysInMonth;
    public static int[] yesNoTextIds;
    public static int numConfirmed;
    public static int[] shopTextIds;
    public static int[] tradeTextIds;
    public static int[] backTextIds;
    public static int[] itemMenuTextIds;
    public static String[] nameList;
    public static String[] activatedList;
    public static int[] sortTextIds;
    public static int listOffset;
    public static final int[] directionTextIds;
    public static final int[] directionOrder;
    public static long lastTick;
    public static int[] modeShortTextIds;
    public static int[] alternateLabelIds;
    public static int scrollOffset;
    public static int blinkStep;
    public static int[] animTimers;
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
        dateFields = new String[]{"", "", "1970", "01", "01", "00", "", ""};
        daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        yesNoTextIds = new int[]{328, 329};
        shopTextIds = new int[]{212, 213, 214, 332};
        tradeTextIds = new int[]{333, 334, 335, 336};
        backTextIds = new int[]{533, 337};
        itemMenuTextIds = new int[]{531, 179, 180, 534};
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
        short[] offsets = {10, -5, 12, 5, 16, 8, 18, 0};
        (new int[1])[0] = 384;
        keypadChars = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        tapCount = 0;
        lastKey = 0;
        lastTapTime = System.currentTimeMillis();
        tapPending = false;
        textEditing = false;
    }

    /** Paints the current screen; the bits above the low five of state select the screen. */
    public static void paintScreen() {
        try {


            GameCore.graphics.setClip(0, 0, 128, 112);
            // The low five bits of state pick the column and the rest picks the row; for example
            // state 0x86 gives view 0x80 and column 6.
            int view = state & 0xffffffe0;
            int c3 = state & 0x1f;
            firstBtnLabel = null;
            secondBtnLabel = null;
            int fx = 0;
            // The bands are tested from the highest bits down, so a view with bits in several
            // bands is handled only by the highest one.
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
                        updateTradeState();
                        break;
                    case 8388608:
                        updateMenuState();
                        break;
                }
                // A view of 1048576 (bit 20) yields 20 - 16 + 11 = row 15; the upper band starts
                // at row 11 because log2Index adds shift - 5.
                fx = log2Index(view, 16);
            } else if ((view >> 8) > 0) {
                switch (view) {
                    case 256:
                        handleMainMenu();
                        break;
                    case 512:
                        updateSlotMenu();
                        break;
                    case 2048:
                        handleSetupMenu();
                        break;
                    case 4096:
                        handleStatsMenu();
                        break;
                    case 8192:
                        updateSettingsMenu();
                        break;
                    case 16384:
                        updateOptionsMenu();
                        break;
                }
                // A view of 2048 (bit 11) yields row 11 - 8 + 3 = 6, so the middle band covers
                // rows 3 to 9.
                fx = log2Index(view, 8);
            } else {
                switch (view) {
                    case 32:
                        update();
                        break;
                    case 64:
                        updateScreenMode();
                        break;
                    case 128:
                        runStateMachine();
                        break;
                }
                // A view of 128 yields row 2 and a view of 32 yields row 0; a view of 0 also
                // yields row 0, which drawStatusLine then skips when the column is 0.
                fx = log2Index(view, 5);
            }
            // These states draw no title bar; the row and column computed above are still needed
            // for the soft keys below.
            if ((state != 0x8b)
                    && (32 != state)
                    && (state != 38)
                    && (state != 0)) {
                drawStatusLine(fx, c3);
            }
            // The bottom 16 pixels hold the soft-key bar, so the clip now moves down to that
            // strip.
            GameCore.graphics.setClip(0, 112, 128, 16);
            if (GameCore.framesVisible && state != 38 && (state != 32 || phase != 38 || GameCore.subMode != 5)) {
                GameCore.frameSprite.paintImg(GameCore.graphics, 1, 0, 112, 0);
                drawSoftLabels(fx, c3);
            }
            // The input line is drawn over the middle of the soft-key bar, except on state 0x86
            // and the views 0x100, 0x200 and 0x800000.
            if (((state != 0x86) && ((state & 0xffffffe0) != 0x100)
                    && ((state & 0xffffffe0) != 0x200) && ((state & 0xffffffe0) != 0x800000))
                    && (inputBuffer != null) && (inputBuffer.length() > 0)) {
                GameCore.graphics.setColor(-5789785);
                GameCore.graphics.fillRect(26, 114, 76, 10);
                GameCore.drawTextBox(inputBuffer, 26, 112, 76, 12, 1, false, 1);
            }
            handleRedraw();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Table row for a screen value: position of its highest bit above shift, plus shift - 5 */
    private static int log2Index(int value, int shift) {
        // The loop counts the shifts until c reaches 1, so it finds the position of the highest
        // bit. When value has no bit at or above shift, the result is just shift - 5.
        int c = value >> shift;
        int intValue = shift - 5;
        while ((c >>= 1) > 0) {
            intValue++;
        }
        return intValue;
    }

    /** Fills a full-width band in outerColor with an inset rectangle in innerColor */
    private static void drawFramedRect(int innerColor, int outerColor, int y, int height, int insetX, int insetY) {
        GameCore.graphics.setColor(outerColor);
        GameCore.graphics.fillRect(0, y, 128, height);
        GameCore.graphics.setColor(innerColor);
        // The inner rectangle loses insetX on both sides and insetY on top and bottom; for example
        // insetX 2 and height 11 with insetY 1 give a 124-wide, 9-high inner area.
        GameCore.graphics.fillRect(insetX, y + insetY, 128 - (insetX << 1), height - (insetY << 1));
    }

    private static void drawPanel(int y, int height, int insetX, int insetY) {
        drawFramedRect(palette[20], palette[21], y, height, insetX, insetY);
    }

    private static String textAt(int index) {
        // Text index 1 maps to text id 89, so snap values from 1 upward read ids 89, 90 and so on.
        return GameCore.getText(89 + index - 1);
    }

    /** Draws the title bar for the given screen row and column */
    private static void drawStatusLine(int nr, int nc) {
        // While a menu is shown over a screen (except in phase 139), the title saved from the
        // screen underneath is reused, so it stays on top.
        if (inMenu && phase != 139) {
            nr = savedRow;
            nc = savedCol;
        } else {
            savedRow = nr;
            savedCol = nc;
        }

        // Row 0 and column 0 mean no title, and that is also the result for state 0.
        if (nr == 0 && nc == 0) {
            return;
        }
        try {
            if (GameCore.framesVisible) {


                GameCore.graphics.setClip(0, 0, 128, 128);
                GameCore.frameSprite.paintImg(GameCore.graphics, 0, 0, 0, 0);
                // -1 in screenTitleIds draws an empty title. A column beyond the row's length
                // throws, and the catch below only prints row:column.
                GameCore.drawString(GameCore.graphics, screenTitleIds[nr][nc] == -1 ? ""
                              : GameCore.getText(screenTitleIds[nr][nc]),
                         64, 4, 0, 2, 1);




                if (state >= 43) {
                    GameCore.drawIcon(GameCore.graphics, GameCore.headerIcon, 2, 2);
                    GameCore.graphics.setClip(0, 0, 128, 128);
                }
                if (((state < 32)
                        || (state > 46
                        && (phase != 67
                        || state != 136)))
                        && 2 == nr) {
                    if (6 == nc || 8 == nc) {
                    drawFramedRect(palette[0], palette[1], 15, 11, 0, 1);
                        int snap ;
                        // selectedSlots[0] of -1 gives snap 0, which means no slot is selected, so
                        // no slot label is drawn.
                        if ((snap = GameCore.selectedSlots[0] + 1) != 0) {
                            GameCore.drawString(GameCore.graphics, new StringBuffer().append(GameCore.getText(547)).append(textAt(snap)).toString(), 0, 17, 0, 1, 0);
                        }
                        GameCore.drawString(GameCore.graphics,
                                new StringBuffer().append(GameCore.year).append(".").append((GameCore.monthOffset + 6) % 12 + 1 < 10 ? "0" : "").append((GameCore.monthOffset + 6) % 12 + 1)
                                .append(".").append("0").append(GameCore.periodIndex + 1)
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
            int mask = softKeyMasks[row][column];
            if (firstBtnLabel != null || secondBtnLabel != null) {
                // Once any label has been set, the mask comes only from which labels are set; for
                // example only secondBtnLabel set gives mask 2.
                mask = (firstBtnLabel != null ? 1 : 0) | (secondBtnLabel != null ? 1 : 0) << 1;
            }
            // Labels left null get default texts so they can be drawn; state 134 then overrides
            // both labels, while the mask chosen above still applies.
            if (firstBtnLabel == null) {
                firstBtnLabel = GameCore.getText(195);
            }
            if (secondBtnLabel == null) {
                secondBtnLabel = GameCore.getText(120);
            }
            if (134 == state) {
                firstBtnLabel = GameCore.getText(195);
                secondBtnLabel = GameCore.getText(122);
            }
            GameCore.graphics.setClip(0, 0, 128, 128);
            if ((mask & 1) != 0) {
                GameCore.drawString(GameCore.graphics, firstBtnLabel, 1, 119, 0, 1, 0);
            }
            if ((mask & 2) != 0) {
                GameCore.drawString(GameCore.graphics, secondBtnLabel, 127, 119, 0, 4, 0);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(row).append(":").append(column).toString());
        }
    }

    /** Draws count consecutive menu texts starting at firstTextId, leaving out skipIndex (-1 for none) */
    private static void drawMenuItemsSkipping(int firstTextId, int count, int skipIndex) {
        int row = -1;
        // Views of 8388608 shift the whole menu down 10 pixels.
        int yShift = state == 8388608 ? 10 : 0;
        for (int item = 0; item < count; item++) {
            row++;
            // Decrementing row here makes the items after the skipped one close the gap.
            if (item == skipIndex) {
                row--;
            } else if (count == 8) {
                // Eight-item menus use 11-pixel spacing, which fits them between menuStartY[7] = 9
                // and the soft-key bar.
                drawMenuEntry(GameCore.getText(firstTextId + item), 12,
                        menuStartY[count - 1 - (skipIndex == -1 ? 0 : 1)] + (count == 2 ? 12 : 11) * row + yShift,
                        menuIndex == item);
            } else {
                int textId;
                // Text 444 is replaced according to menuVariant only when accountId is 0;
                // menuVariant values other than 2, 3 and 4 keep 444.
                if ((textId = firstTextId + item) == 444 && GameCore.accountId == 0L) {
                    if (GameCore.menuVariant == 2) {
                        textId = 553;
                    } else if (GameCore.menuVariant == 3) {
                        textId = 625;
                    } else if (GameCore.menuVariant == 4) {
                        textId = 626;
                    }
                }
                drawMenuEntry(GameCore.getText(textId), 12,
                        menuStartY[count - 1 - (skipIndex == -1 ? 0 : 1)] + 12 * row, menuIndex == item);
            }
        }
    }

    /** Draws all count menu texts; the last argument is ignored */
    private static void drawMenuItems(int firstTextId, int count, int ignored) {
        drawMenuItemsSkipping(firstTextId, count, -1);
    }
}
