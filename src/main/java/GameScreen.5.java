import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCore {
    public static int state;
    public static int menuIndex;
    public static int maxScore;
    public static int scoreValue;
    public static String rightSoftkey = null;
    public static String leftSoftkey = null;
    public static final int[] REMATCH_ACTIONS;
    public static boolean pendingExit;
    public static boolean g_selectable;
    public static final int[] palette;
    public static int inputIndex;
    public static boolean editing;
    public static boolean menuLocked;
    public static int confirmChoice;
    public static int counter;
    public static byte[] recordData;
    public static int[] clockIds;
    public static final int[] labelTextIds;
    public static final int[] modeLabelIds;
    public static final int[] categoryIds;
    public static String[] profileFields;
    public static int cursorRow;
    public static int categoryIndex;
    public static int yearOffset;
    public static int monthIndex;
    public static int dayIndex;
    public static int[] rowLabelIds;
    public static int[] colLabelIds;
    public static int[] altRowIds;
    public static int[] altColIds;
    public static String[] labelTexts;
    public static String[] altRowTexts;
    public static int[] iconIds;
    public static int detailMode;
    public static final int[] colorIds;
    public static final int[] cellIndex;
    public static int[] valueTextIds;
    public static int[] altIds;
    public static int columnIndex;
    public static final char[][] charTable;

    private static void drawMainMenu() {
        drawTitle(getText(283));
        switch (inputIndex) {
            case 0:
                drawRightLabel(getText(labelTextIds[0]), getText(clockIds[selectedSlot]), 11, 46, true);
                return;
            case 1:
                drawGrid(6, 26, 116, 60, 5, 5, rowLabelIds, colLabelIds, labelTexts);
                return;
            case 2:
                drawGrid(6, 26, 140, 60, 5, 3, altRowIds, altColIds, altRowTexts);
                break;
            default:
                break;
        }
    }

    /**
     * Parameter names don't match their use: the first id array labels the header row across the
     * top, and the second labels the row headers down the left. The cols argument sets the number
     * of rows, and rows sets the number of columns.
     */
    private static void drawGrid(int x, int y, int w, int h, int cols, int rows, int[] colLabelStrIds, int[] rowLabelStrIds, String[] values) {
        graphics.setClip(0, 0, 128, 128);
        // Row height comes from h and column width from w, despite the names. Example: h 60 with
        // cols 5 gives a row step of 12, and w 116 with rows 5 gives a column step of 23.
        int colW = h / cols;
        int rowH = w / rows;
        // Index 0 is the header line, so data rows start at 1 and each label array is read at r -
        // 1.
        for (int r = 1; r < cols; r++) {
            drawText(graphics, getText(rowLabelStrIds[r - 1]), x, y + 0 + (colW * r), 0, 1, 0);
        }
        for (int c = 1; c < rows; c++) {
            // Columns are right-aligned and placed leftward from x 122, so the last column always
            // ends at 122 whatever x is.
            drawText(graphics, getText(colLabelStrIds[c - 1]), 122 - ((rows - c - 1) * rowH), y + 0, 0, 4, 1);
        }
        for (int r2 = 1; r2 < cols; r2++) {
            for (int c2 = 1; c2 < rows; c2++) {
                // values is row-major with (rows - 1) entries per row. With rows 5 and cols 5 it
                // needs 16 entries, and with rows 3 and cols 5 it needs 8.
                drawText(graphics, values[((r2 - 1) * (rows - 1)) + (c2 - 1)], 122 - ((rows - 1 - c2) * rowH), y + 0 + (colW * r2), 0, 4, 2);
            }
        }
    }

    // Record layout: two name lengths, both names as UTF-16 byte pairs, then year, month, day, mode and category.
    private static void persistSettings(boolean save, boolean withDefaults) {
        try {
            Object name = null;
            RecordStore rs = RecordStore.openRecordStore("minfo", true);
            if (save) {
                // Each name takes two bytes per char. The length is stored in one signed byte, so
                // a name must stay under 64 chars or the stored length wraps.
                firstNameBytes = profileFields[0].toCharArray().length << 1;
                secondNameBytes = profileFields[1].toCharArray().length << 1;
                // The record is always a fixed 60 bytes. Both names together may use at most 53
                // bytes, leaving room for 2 length bytes and 5 trailing fields, or the writes
                // below go out of bounds.
                buffer = new byte[60];
                buffer[0] = (byte) firstNameBytes;
                buffer[1] = (byte) secondNameBytes;
                for (int i = 0; i < firstNameBytes >> 1; i++) {
                    // The high byte goes first, so the chars are stored big-endian.
                    buffer[(i << 1) + 2] = (byte) ((profileFields[0].charAt(i) >> 8) & 0xff);
                    buffer[((i << 1) + 2) + 1] = (byte) (profileFields[0].charAt(i) & 0xff);
                }
                for (int j = 0; j < secondNameBytes >> 1; j++) {
                    buffer[(j << 1) + 2 + firstNameBytes] = (byte) ((profileFields[1].charAt(j) >> 8) & 0xff);
                    buffer[(((j << 1) + 2) + 1) + firstNameBytes] = (byte) (profileFields[1].charAt(j) & 0xff);
                }
                // The five trailing fields start right after the second name, so their offset
                // moves with the two name lengths.
                buffer[2 + firstNameBytes + secondNameBytes] = (byte) yearOffset;
                buffer[2 + firstNameBytes + secondNameBytes + 1] = (byte) monthIndex;
                buffer[2 + firstNameBytes + secondNameBytes + 2] = (byte) dayIndex;
                buffer[2 + firstNameBytes + secondNameBytes + 3] = (byte) cursorRow;
                buffer[2 + firstNameBytes + secondNameBytes + 4] = (byte) categoryIndex;
                // Record 1 has to exist before setRecord. On first save it is added, then written
                // again with the same bytes.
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
                    // The & 0xff masks undo sign extension of the stored bytes before they are
                    // recombined into a char.
                    c[i2] = (char) (((buffer[(i2 << 1) + 2] & 0xff) << 8) | (buffer[((i2 << 1) + 2) + 1] & 0xff));
                }
                profileFields[0] = new String(c);
                char[] c2 = new char[secondNameBytes >> 1];
                for (int i3 = 0; i3 < secondNameBytes >> 1; i3++) {
                    c2[i3] = (char) (((buffer[(i3 << 1) + 2 + firstNameBytes] & 0xff) << 8) | (buffer[(((i3 << 1) + 2) + 1) + firstNameBytes] & 0xff));
                }
                profileFields[1] = new String(c2);
                // The year is stored as an offset from 1947. Example: stored 40 shows as "1987".
                // Because the byte is signed, offsets above 127 come back negative.
                profileFields[2] = new StringBuffer().append(1947 + buffer[2 + firstNameBytes + secondNameBytes]).append("").toString();
                // Month and day are stored zero-based and shown one-based, padded to two digits.
                // Example: stored 2 shows as "03".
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
                // The stored mode and category bytes index the label arrays directly. A corrupt
                // record can therefore throw here, and that exception is caught below.
                profileFields[6] = getText(modeLabelIds[buffer[2 + firstNameBytes + secondNameBytes + 3]]);
                profileFields[5] = getText(categoryIds[buffer[2 + firstNameBytes + secondNameBytes + 4]]);
                yearOffset = buffer[2 + firstNameBytes + secondNameBytes];
                monthIndex = buffer[2 + firstNameBytes + secondNameBytes + 1];
                dayIndex = buffer[2 + firstNameBytes + secondNameBytes + 2];
                cursorRow = buffer[2 + firstNameBytes + secondNameBytes + 3];
                categoryIndex = buffer[2 + firstNameBytes + secondNameBytes + 4];
            }
            rs.closeRecordStore();
            // The buffer is dropped once the record is written or read. If an exception is caught,
            // the store stays open and the buffer is kept.
            buffer = null;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("Manager").toString();
            ex.printStackTrace();
        }
    }

    private static void updateSettingsMenu() {
        refreshScreen(8, false);
        switch (state) {
            case 8192:
                g_selectable = true;
                drawMenuRow(56, 2, 0);
                drawTitle(getText(270 + menuIndex));
                // Keeps menuIndex within 0..1, matching the two entries handled on select.
                menuIndex = chooseIndex(1, 16, menuIndex, 2, true);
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
                    exitSettingsToGame();
                    return;
                }
                return;
            case 8193:
                drawRankLines(1, 1);
                if (isKeyPressed(4096)) {
                    setMode(8192);
                }
                // Preview music plays only when sound is on.
                if (isKeyPressed(2048) && soundOn) {
                    startTrack(currentTeam, 320000);
                    return;
                }
                return;
            case 8194:
                // Page 0 shows rank lines (1, 3), and page 1 shows (0, 0).
                drawRankLines(inputIndex == 0 ? 1 : 0, inputIndex == 1 ? 0 : inputIndex == 0 ? 3 : 2);
                drawBox(104, 83, 12, 1, 3);
                drawText(graphics, new StringBuffer().append(inputIndex + 1).append("/").append(2).toString(), 105, 85, 0, 18, 0);
                // The page counter shows inputIndex + 1 of 2, so inputIndex stays within 0..1.
                inputIndex = chooseIndex(64, 4, inputIndex, 2, true);
                if (isKeyPressed(4096)) {
                    setMode(8192);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static void exitSettingsToGame() {
        setMode(134);
        loadMenu(pageIndex, true, false);
        bindCursor(menuCursor, pageIndex);
        // The cursor frame is taken from frameCount mod 8, which keeps it within 0..7.
        setCursor(frameCount % 8, false, menuCursor, 0, -1);
        startTimer(32, lastTick);
    }

    private static void updateOptionsMenu() {
        refreshScreen(9, false);
        switch (state) {
            case 16384:
                // Rows 0 and 1 use title text 255, and the other rows use 256.
                drawTitle(getText(255 + (menuIndex < 2 ? 0 : 1)));
                if (showOptions) {
                    drawLabel(getText(345), 9, 26, menuIndex == 0);
                    drawLabel(getText(346), 9, 38, menuIndex == 1);
                    drawCenteredLabel(getText(347), soundEnabled ? getText(9) : getText(10), 9, 50, 90, menuIndex == 2, false, menuIndex == 2);
                    drawCenteredLabel(getText(348), getText(iconIds[difficulty]), 9, 74, 90, menuIndex == 4, false, menuIndex == 4);
                    drawCenteredLabel(new StringBuffer().append(getText(349)).append(" ").toString(), new StringBuffer().append(getText(teamNames[teamIndex])).append(" $").toString(), 9, 62, 90, menuIndex == 3, false, menuIndex == 3);
                }
                // While the confirm box is open, all other option input is skipped. Confirming
                // with choice 0 acts on the row the box was opened from. Choice 1 only closes the
                // box.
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
                menuIndex = chooseIndex(1, 16, menuIndex, 5, true);
                // Left and right change the value of the highlighted row. Difficulty has 4 values
                // and team has 3.
                if (menuIndex == 4) {
                    difficulty = (byte) chooseIndex(64, 4, difficulty, 4, true);
                } else if (menuIndex == 3) {
                    setTeam(chooseIndex(64, 4, teamIndex, 3, true));
                } else if (menuIndex == 2 && isLatched(68)) {
                    soundEnabled = !soundEnabled;
                    try {
                        if (soundEnabled) {
                            startSound(6);
                        } else {
                            stopSound();
                        }
                    } catch (Exception e) {
                        Exception e2 = e;
                        e2.printStackTrace();
                    }
                }
                if (isKeyPressed(256)) {
                    switch (menuIndex) {
                        case 0:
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
        // The pending exit flag is cleared only on the cancel path.
        if (!apply) {
            pendingExit = false;
        }
        applySound(apply);
        applyDisplay(apply);
        applyInput(apply);
        // Passing apply as withDefaults means apply skips both reading and writing settings, and
        // cancel reloads the saved profile.
        persistSettings(false, apply);
        applyTimer(apply);
        applyMisc(apply);
    }

    public static void drawOption(String text, int type, int buttonMode, boolean active) {
        int y;
        String line = wrapText(text, 20, 110, false);
        // With empty text, the caller's type picks the box size. Otherwise the size comes from the
        // wrapped text's measure, capped at 4, and boxTopY must have an entry for every value up
        // to 4.
        if (text.equals("")) {
            y = type;
        } else {
            y = Math.min(textWidth(line), 4);
        }
        if (showOptions) {
            drawRank(graphics, 14, boxTopY[y], y);
            borderDrawer.draw(graphics, 0, 16, boxTopY[y] + 2, 0);
            drawText(graphics, getText(609), 64, boxTopY[y] + 4, 0, 2, 0);
            if (buttonMode == 2) {
                // Each extra line pushes the buttons down by 12 px.
                borderDrawer.draw(graphics, 1, 27, boxTopY[y] + 17 + (12 * y) + 1, 0);
                borderDrawer.draw(graphics, 1, 72, boxTopY[y] + 17 + (12 * y) + 1, 0);
                drawText(graphics, getText(351), 39, boxTopY[y] + 17 + (12 * y) + 4, 0, 2, confirmChoice == 0 ? 1 : 0);
                drawText(graphics, getText(350), 84, boxTopY[y] + 17 + (12 * y) + 4, 0, 2, confirmChoice != 1 ? 0 : 1);
            } else {
                borderDrawer.draw(graphics, 1, 52, boxTopY[y] + 17 + (12 * y) + 1, 0);
                // The single button blinks: it shows style 2 for 5 of every 9 ticks.
                drawText(graphics, getText(195), 64, boxTopY[y] + 17 + (12 * y) + 4, 0, 2, animTick % 9 < 5 ? 2 : 1);
            }
        }
        // Size 1 draws the text as one line, but only while the panel is visible. Other sizes are
        // word-wrapped and always drawn.
        if (y == 1) {
            if (showOptions) {
                drawText(graphics, text, 20, boxTopY[y] + 17, 0, 1, 0);
            }
        } else {
            graphics.setColor(11591905);
            drawWrappedText(text, 20, 110, boxTopY[y] + 17, 12, y, 0);
        }
        if (buttonMode == 2) {
            // Only the two-button form reads left and right, which switches confirmChoice between
            // 0 and 1.
            confirmChoice = cycleIndex(64, 4, confirmChoice, 2, false);
        }
    }

    public static void drawOptionRow(String text, int type, int buttonMode, boolean active) {
        drawOption(text, type, buttonMode, active);
    }

    private static boolean pickValue() {
        refreshScreen(3, false);
        drawTitle(getText(371));
        drawCenteredLabel(new StringBuffer().append(getText(399)).append(":").toString(), getText(valueTextIds[menuIndex]), 20, 45, 0, true, true, true);
        menuIndex = chooseIndex(64, 4, menuIndex, 3, true);
        if (isKeyPressed(8448)) {
            // The chosen value is kept in settingsData at 441, and menuIndex is reset so the slot
            // menu opens on its first row.
            settingsData[441] = (byte) menuIndex;
            menuIndex = 0;
            return true;
        }
        return false;
    }

    private static void updateSlotMenu() {
        switch (state) {
            case 512:
                if (showOptions) {
                    refreshScreen(3, false);
                    drawMenuRow(445, 4, 0);
                    drawTitle(getText(276 + menuIndex));
                }
                menuIndex = chooseIndex(1, 16, menuIndex, 4, true);
                if (isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            detailMode = 0;
                            setMode(513);
                            return;
                        case 1:
                            setMode(514);
                            if (columnIndex == -1) {
                                // When columnIndex is -1, the cell comes from entryIndex / 3.
                                // Otherwise it comes from entryIndex % 3.
                                selectedCell = entryIndex / 3;
                            } else {
                                selectedCell = entryIndex % 3;
                            }
                            // The list shows rows starting at scrollRow. The view is scrolled just
                            // enough for the selected cell to be in range. Example: cell 8 gives
                            // scrollRow 3.
                            if (selectedCell >= 6) {
                                scrollRow = selectedCell - 6 + 1;
                                return;
                            }
                            return;
                        case 2:
                            setMode(515);
                            return;
                        case 3:
                            // Counter stage 8 is moved to 9 before the team is committed.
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
                if (showDetailPanel(0)) {
                    short[] info = new short[18];
                    // Saved values are read in the current display order before the order is reset
                    // to identity. The values are then re-added in that order and sorted. Team
                    // records are 38 bytes apart, and entries are 2 bytes each.
                    for (int i = 0; i < teamSizes[0]; i++) {
                        info[i] = readShort(teamData, (currentTeam * 38) + (teamOrder[0][i] << 1));
                    }
                    for (int i2 = 0; i2 < teamSizes[0]; i2++) {
                        teamSlots[0][i2] = teamOrder[0][i2] = (byte) i2;
                    }
                    writeTable(teamData);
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
                    // The chosen entry is stored in settingsData at 407 before returning to the
                    // slot menu.
                    settingsData[407] = (byte) entryIndex;
                    setMode(512);
                    return;
                }
                return;
            case 515:
                if (pickValue()) {
                    setMode(512);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static boolean showDetailPanel(int id) {
        drawFrame(true, false, false);
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 17, 125, 64, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 18, 123, 62, 15, 15);
        drawFramedRect(palette[20], palette[21], 84, 28, 1, 1);
        drawSprite(30, 48, 29, 0);
        drawItemList(id, 4);
        drawBox(95, 51, 27, 1, 3);
        int teamIdx = id == 0 ? currentTeam : otherTeam;
        int base = findPlayer(teamIdx, teamSlots[id][selectedCell]);
        int statBase = base * 9;
        int infoBase = base * 10;
        // The low 3 bits hold position flags. 0 means the first position name, and each other bit
        // adds one name.
        int pos = playerStats[statBase + 4] & 7;
        boolean isCG = pos == 0;
        graphics.setColor(5415167);
        graphics.drawLine(67, 18, 67, 79);
        // The high nibble selects an icon row 8 px tall. The image is shifted up under an 8x8
        // clip, and only values 0..4 are drawn.
        int starId = (playerInfo[infoBase + 4] & 240) >> 4;
        graphics.setClip(55, 88, 8, 8);
        graphics.setColor(0);
        graphics.fillRect(55, 88, 8, 8);
        if (starId <= 4 && starId >= 0) {
            graphics.drawImage(iconImage, 55, 88 - (8 * starId), 20);
        }
        drawText(graphics, getText(372), 6, 88, 0, 1, 0);
        String text = "";
        for (int i = 0; i < 4; i++) {
            if (pos == 0 && i == 0) {
                text = new StringBuffer().append(text).append(getText(1)).toString();
            } else if ((pos & (1 << (i - 1))) != 0) {
                // The comparisons use references, not string contents, so they only check for the
                // exact same objects.
                if (text != getText(593) && text != "") {
                    text = new StringBuffer().append(text).append(' ').toString();
                }
                text = new StringBuffer().append(text).append(getText(1 + i)).toString();
            }
        }
        drawText(graphics, new StringBuffer().append(getText(373)).append(text).toString(), 6, 100, 0, 1, 0);
        switch (detailMode) {
            case 0:
                drawPanel2(id, true);
                break;
            case 1:
                byte[][] attrs = new byte[2][];
                attrs[0] = new byte[4];
                for (int c = 0; c < 4; c++) {
                    // Masking with Byte.MAX_VALUE keeps the low 7 bits, so a stat is 0..127.
                    attrs[0][c] = (byte) (playerInfo[infoBase + 0 + c] & Byte.MAX_VALUE);
                }
                if (otherCell != -1) {
                    int base2 = findPlayer(teamIdx, teamSlots[id][otherCell]);
                    int base22 = base2 * 10;
                    attrs[1] = new byte[4];
                    for (int c2 = 0; c2 < 4; c2++) {
                        attrs[1][c2] = (byte) (playerInfo[base22 + 0 + c2] & Byte.MAX_VALUE);
                    }
                }
                for (int c3 = 0; c3 < 4; c3++) {
                    drawText(graphics, ((c3 == 0 ? 1 : 0) & (isCG ? 1 : 0)) != 0 ? getText(510) : getText(colorIds[c3]), 74, 26 + (12 * c3), 0, 1, 0);
                    // A value above 89 or above 79 uses style 2, above 69 uses style 1, and
                    // anything else uses style 0. When a second player is marked, its values take
                    // the right-hand column and this one moves left.
                    drawText(graphics, new StringBuffer().append(attrs[0][cellIndex[c3]]).append("").toString(), otherCell != -1 ? 94 : 107, 26 + (12 * c3), 0, 1, attrs[0][cellIndex[c3]] > 89 ? 2 : attrs[0][cellIndex[c3]] > 79 ? 2 : attrs[0][cellIndex[c3]] > 69 ? 1 : 0);
                    if (otherCell != -1) {
                        drawText(graphics, new StringBuffer().append(attrs[1][cellIndex[c3]]).append("").toString(), 107, 26 + (12 * c3), 0, 1, attrs[1][cellIndex[c3]] > 89 ? 2 : attrs[1][cellIndex[c3]] > 79 ? 2 : attrs[1][cellIndex[c3]] > 69 ? 1 : 0);
                    }
                }
                break;
            case 2:
                drawText(graphics, getText(380), 74, 32, 0, 1, 0);
                drawText(graphics, new StringBuffer().append("").append(getRank(findPlayer(teamIdx, teamSlots[id][selectedCell]))).toString(), 117, 44, 0, 4, 1);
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
        if (isKeyPressed(16) || (wasKeyPressed(16) && (keyMask & 1L) == 1L)) {
            // Moving past the last of the 4 visible rows scrolls by one. Scrolling wraps from 14
            // back to 0, and the selection wraps across 18 cells.
            if (selectedCell == scrollRow + 4 - 1) {
                if (scrollRow == 14) {
                    scrollRow = 0;
                } else {
                    scrollRow++;
                }
            }
            selectedCell = wrapIndex(++selectedCell, 18);
            g_selectable = true;
        } else if (isKeyPressed(1) || (wasKeyPressed(1) && (keyMask & 1L) == 1L)) {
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
            selectedCell = wrapIndex(--selectedCell, 18);
            g_selectable = true;
        } else if (isKeyPressed(256) && id == 0 && state != 65536 && state != 1025
                && selectedCell != altIds[1] && selectedCell != altIds[3] && selectedCell != altIds[5]) {
            if (otherCell == -1) {
                otherCell = selectedCell;
            } else if (otherCell != selectedCell) {
                swapCells(0, otherCell, selectedCell);
                otherCell = -1;
            } else if (otherCell == selectedCell) {
                otherCell = -1;
            }
            g_selectable = true;
        }
        detailMode = chooseIndex(64, 4, detailMode, 3, true);
        rightSoftkey = getText(195);
        leftSoftkey = statusText;
        if (isKeyPressed(8192)) {
            // The mark is cleared on exit so the next open starts with no cell chosen.
            otherCell = -1;
            return true;
        }
        return false;
    }
}
