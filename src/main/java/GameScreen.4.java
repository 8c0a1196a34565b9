import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCore {
    public static int state;

    public static int menuIndex;

    public static int activeCount;

    public static boolean canUseItem;

    public static boolean firstEdit;

    public static int frameTimer;

    public static final int[] menuRowY;

    public static boolean redrawNeeded;

    public static int inputIndex;

    public static boolean finished;

    public static boolean editing;

    public static int counter;

    public static byte[] buffer;

    public static int count;

    public static int lastResult;

    public static int[] difficultyValues;

    public static final int[] hourIds;

    public static final int[] minuteIds;

    public static final int[] menuItemIds;

    public static final int[] modeLabelIds;

    public static final int[] categoryIds;

    public static String[] defaultDateParts;

    public static int cursorRow;

    public static int cursorCol;

    public static int categoryIndex;

    public static int yearOffset;

    public static int monthIndex;

    public static int dayIndex;

    public static int[] daysInMonth;

    public static int[] alarmIds;

    public static int extraRows;

    public static String[] labelTexts;

    public static String[] altRowTexts;

    public static int[] iconIds;

    public static int[] colorIds;

    public static final int[] bitMasks;

    public static final char[][] charTable;

    private static void initOrder() {
        // count is the group of the player's team when groups hold four teams; playerTeam 9 gives
        // group 2.
        count = GameCore.playerTeam >> 2;
        // rankOrder returns a fresh array, so resetting it below to 0..3 changes nothing held
        // elsewhere.
        byte[] order = rankOrder(4, count);
        for (int i = 0; i < 4; i++) {
            order[i] = (byte) i;
        }
    }

    private static void updateTurnState() {
        // The state table is saved before scheduling and restored afterwards, so any change
        // scheduleRound or initOrder makes to its first 64 entries is undone.
        System.arraycopy(GameCore.stateTable, 0, GameCore.stateBackup, 0, 64);
        // Only mode 2 rounds 0..9 and mode 3 rounds 5..11 can schedule a following round.
        if ((GameCore.gameMode == 2 && GameCore.roundIndex < 10 && GameCore.roundIndex >= 0) || (GameCore.gameMode == 3 && GameCore.roundIndex >= 5 && GameCore.roundIndex < 12)) {
            if (GameCore.gameMode == 2) {
                if (GameCore.cupDrawPending && GameCore.roundAdvanced) {
                    GameCore.scheduleRound(GameCore.stageProgress[1] + 1, true, GameCore.teamIds);
                }
            } else if (GameCore.tournamentDrawPending) {
                // In mode 3, round 5 always schedules stage 3, whatever stage progress says.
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

    private static void recordMove(int place) {
        int slot = 1;
        int seat = GameCore.resultCode;
        if (GameCore.playerIsHome) {
            slot = 0;
        } else {
            // For an away player, place and seat are mirrored on 1..3, so 1 becomes 3 and 3
            // becomes 1. resultCounts and scoreTable below are then read from the player's side.
            place = 3 - place + 1;
            seat = 3 - GameCore.resultCode + 1;
        }
        // Slot 2 collects final and knockout matches apart from home (0) and away (1) results.
        // Each slot has three counters, indexed by 3 - place.
        if (GameCore.gameMode == 4 || (GameCore.gameMode == 2 && GameCore.matchPhase <= 2) || (GameCore.gameMode == 3 && GameCore.roundIndex == 12)) {
            slot = 2;
        }
        // With slot 1 and place 3, this increments resultCounts[3], the first counter of the away
        // slot.
        GameCore.resultCounts[slot * 3 + 3 - place]++;

        int mode = GameCore.gameMode;
        // League levels with an odd index score as mode 0, and mode 5 also scores as mode 0. This
        // keeps mode within the 0..4 columns of scoreTable.
        if (GameCore.gameMode == 1 && (GameCore.levelIndex & 1) != 0) {
            mode = 0;
        }
        if (mode == 5) {
            mode = 0;
        }
        // scoreTable is laid out as five modes per place row. Mode 2 with place 2 reads entry 7.
        GameCore.totalScore += GameCore.scoreTable[mode + (3 - place) * 5];
        if (GameCore.gameMode == 1) {
            byte[] order = rankOrder(GameCore.teamCount, 0);
            for (int idx = 0; idx < order.length; idx++) {
                if (order[idx] == GameCore.playerTeam) {
                    GameCore.modeResults[0] = (byte) idx;
                    GameCore.roundRanks[GameCore.roundIndex] = (byte) idx;
                    break;
                }
            }
            // This is the last matchday of a double round robin: for n teams, 2(n-1) matchdays
            // indexed from 0. Eight teams give 13.
            if (GameCore.matchdays[0] == ((GameCore.teamsPerLevel[GameCore.levelIndex] - 1) << 1) - 1) {
                if (GameCore.roundRanks[GameCore.roundIndex] == 0) {
                    GameCore.titleWon = true;
                    // trophyCounts holds two entries per mode: title at 2(mode-1) and runner-up at
                    // 2(mode-1)+1.
                    GameCore.trophyCounts[(GameCore.gameMode - 1) << 1]++;
                } else if (GameCore.roundRanks[GameCore.roundIndex] == 1) {
                    GameCore.trophyCounts[((GameCore.gameMode - 1) << 1) + 1]++;
                }
            }
        } else if ((GameCore.gameMode == 2 && GameCore.roundIndex == 10) || GameCore.gameMode == 4 || (GameCore.gameMode == 3 && GameCore.roundIndex == 12)) {
            int idx = 0;

            // place 3 is a win, once mirrored for an away player.
            if (place == 3) {
                GameCore.modeResults[GameCore.gameMode - 1] = 1;
                GameCore.totalScore += GameCore.bonusTable[mode + 8];
                GameCore.trophyCounts[(GameCore.gameMode - 1) << 1]++;
                buffer[5] |= 4;
            } else {
                GameCore.trophyCounts[((GameCore.gameMode - 1) << 1) + 1]++;
            }
        }
        GameCore.applyResult(seat);
        // The scan runs from the highest threshold down, so rankLevel takes the top threshold that
        // totalScore exceeds. If none is exceeded, rankLevel keeps its old value.
        for (int idx = 4; idx >= 0; idx--) {
            if (GameCore.totalScore > GameCore.rankThresholds[idx]) {
                GameCore.rankLevel = (byte) idx;
                return;
            }
        }
    }

    // Orders the teams of one group, best first: by points, then goal difference, then table column 7.
    public static byte[] rankOrder(int count, int group) {
        // The result holds positions within the group, 0..count-1, not absolute standings rows, so
        // callers add group * count themselves to get the team row.
        byte[] order = new byte[count];
        for (int i = 0; i < count; i++) {
            order[i] = (byte) i;
        }
        short[] keyA = new short[count];
        short[] keyB = new short[count];
        short[] keyC = new short[count];
        for (int i = 0; i < count; i++) {
            // Rows are read from standings[group * count + i], so group g covers rows g*count to
            // g*count+count-1; with count 4 and group 2 that is rows 8 to 11.
            keyA[i] = (short) (GameCore.standings[group * count + i][1] & 0xff);
            keyB[i] = GameCore.goalDifference(GameCore.standings[group * count + i], 5);
            keyC[i] = (short) (GameCore.standings[group * count + i][7] & 0xff);
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                // Swap when j ranks above i: more points, or equal points and better goal
                // difference, or both equal and a higher column 7. Equal on all three keys keeps
                // the current order.
                if (keyA[i] < keyA[j] || (keyA[i] == keyA[j] && keyB[i] < keyB[j]) || (keyA[i] == keyA[j] && keyB[i] == keyB[j] && keyC[i] < keyC[j])) {
                    short tmpA = keyA[i];
                    keyA[i] = keyA[j];
                    // keyA and keyC are narrowed through byte when swapped back, so they stay
                    // within 0..127 only if the table bytes do; keyB is kept at full short width.
                    keyA[j] = (short) ((byte) tmpA);

                    byte tmpO = order[i];
                    order[i] = order[j];
                    order[j] = (byte) tmpO;

                    short tmpB = keyB[i];
                    keyB[i] = keyB[j];
                    keyB[j] = (short) tmpB;

                    short tmpC = keyC[i];
                    keyC[i] = keyC[j];
                    keyC[j] = (short) ((byte) tmpC);
                }
            }
        }
        return order;
    }

    private static void commitMove() {
        if (GameCore.gameMode != 5 && GameCore.gameMode != 4) {
            GameCore.prepareMode(true, GameCore.gameMode);
            GameCore.modeStarted[GameCore.gameMode - 1] = 1;
        }
        // leagueProgress moves from 0 to 1 only once; later values are left as they are.
        if (GameCore.gameMode == 1 && GameCore.leagueProgress == 0) {
            GameCore.leagueProgress = 1;
        }
        GameCore.savedMode = GameCore.gameMode;
        GameCore.savedRound = GameCore.roundIndex;
        // Mode 4 always saves round 0. Modes 0, 4 and 5 never call saveProgress.
        if (GameCore.gameMode == 4) {
            GameCore.savedRound = 0;
        }
        if (GameCore.gameMode != 0 && GameCore.gameMode != 5 && GameCore.gameMode != 4) {
            GameCore.saveProgress(GameCore.savedMode, true, GameCore.savedRound);
        }
    }

    private static void startNewGame() {
        System.gc();
        finished = false;
        if (GameCore.gameMode != 4) {
            for (int i = 0; i < 5; i++) {
                GameCore.savedFormation[i] = GameCore.formation[i];
            }
            GameCore.previousTotal = GameCore.currentTotal;
            GameCore.currentTotal = 0;
        }
        GameCore.eventQueue.removeAllElements();
        GameCore.effectQueue.removeAllElements();
        GameCore.eventCount = 0;
        GameCore.matchOver = false;
        int[] counts = GameCore.score;
        GameCore.score[1] = 0;
        counts[0] = 0;
        int first = GameCore.playerIsHome ? GameCore.playerTeam : GameCore.opponentTeam;
        int second = GameCore.playerIsHome ? GameCore.opponentTeam : GameCore.playerTeam;
        byte result;
        // High nibble: result code, low nibble: outcome (3 win, 2 draw, otherwise loss) for the first team.
        GameCore.resultCode = ((result = GameCore.simulateMatch(first, second, true, true, GameCore.gameMode != 4, false, GameCore.gameMode - 1, false)) & 0xF0) >> 4;
        int outcome = result & 0xF;
        // The outcome picks the tally column: a win (3) adds to column 2 for the first team and
        // column 4 for the second; a draw adds column 3 to both.
        GameCore.standings[first][5 - outcome]++;
        GameCore.standings[second][1 + outcome]++;
        // Points: 3 for a win, 1 each for a draw, 3 to the second team otherwise.
        if (outcome == 3) {
            GameCore.standings[first][1] += 3;
        } else if (outcome == 2) {
            GameCore.standings[first][1]++;
            GameCore.standings[second][1]++;
        } else {
            GameCore.standings[second][1] += 3;
        }
        lastResult = outcome;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < GameCore.playerOrder[i].length; j++) {
                GameCore.playerOrder[i][j] = (byte) j;
            }
        }
        GameCore.loadTeam(0, GameCore.teamIds[GameCore.playerTeam]);
        GameCore.loadTeam(1, GameCore.teamIds[GameCore.opponentTeam]);
        GameCore.kitColors[0] = GameCore.kitColorTable[GameCore.teamIds[GameCore.playerTeam]];
        GameCore.kitColors[1] = GameCore.kitColorTable[GameCore.teamIds[GameCore.opponentTeam]];
        // The 29x24 panel is created once and reused; every new game clears it to black.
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

    private static void handleMainMenu() {
        if (state == 263 || state == 256) {
            refreshScreen(7, false);
        }
        switch (state) {
            case 256:
                redrawNeeded = true;
                drawTitle(GameCore.getText(275 + menuIndex));
                drawLabel((GameCore.getText(246)), 12, 38, menuIndex == 0);
                drawLabel((GameCore.getText(445)), 12, 50, menuIndex == 1);
                drawLabel((GameCore.getText(446)), 12, 62, menuIndex == 2);
                menuIndex = GameCore.moveSelection(1, 16, menuIndex, 3, true);
                if (GameCore.isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            // Bit 1 of buffer[0] is cleared only once, when counter moves from 1
                            // to 2.
                            if (counter == 1 && (buffer[0] & 2) != 0) {
                                buffer[0] &= ~2;
                                counter = 2;
                            }
                            startNewGame();
                            break;
                        case 1:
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

    private static void handleSetupMenu() {
        if (GameCore.isScreenChanged()) {
            GameCore.repaintAll = true;
        }
        refreshScreen(1, false);
        redrawNeeded = true;
        switch (state) {
            case 2048:
                if (GameCore.repaintAll) {
                    drawLabel((GameCore.getText(254)), 12, menuRowY[4], menuIndex == 0);
                    drawLabel(GameCore.levelNames[GameCore.levelIndex], 12, menuRowY[4] + 12, menuIndex == 1);
                    for (int i = 1; i < 3; i++) {
                        drawLabel((GameCore.getText(534 - i)), 12, menuRowY[4] + 12 * (i + 1), menuIndex == 1 + i);
                    }
                    menuIndex = GameCore.moveSelection(1, 16, menuIndex, 4, true);
                }
                drawTitle(GameCore.getText(257 + menuIndex));
                if (GameCore.isKeyPressed(8448)) {
                    if (menuIndex >= 1) {
                        // Menu rows 1..3 map to difficultyValues[0..2]. Row 0 leaves activeCount
                        // as it is.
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
                            GameCore.hasSavedProgress = GameCore.modeResults[2] != -2;
                            if (GameCore.modeThreeSaved) {
                                GameCore.prepareMode(false, 3);
                            } else {
                                GameCore.resetCareer();
                                GameCore.drawTeams(GameCore.teamIds, 5, false);
                            }
                            GameCore.prepareFixtures(32, GameCore.teamIds);
                            setMode(2055);
                            break;
                        case 3:
                            GameCore.hasSavedProgress = GameCore.modeResults[1] != -2;
                            if (GameCore.modeTwoSaved) {
                                GameCore.prepareMode(false, 2);
                            } else {
                                GameCore.resetCareer();
                                GameCore.drawTeams(GameCore.teamIds, GameCore.levelIndex >> 1, false);
                            }
                            setMode(2055);
                            break;
                    }
                } else if (GameCore.isKeyPressed(4096)) {
                    // activeCount -1 means no mode has been picked yet, so back leaves to state
                    // 134.
                    if (activeCount != -1) {
                        exitSettingsToGame();
                    } else {
                        setMode(134);
                    }
                    GameCore.menuScroll = 0;
                    GameCore.menuOffset = 0;
                }
                break;
            case 2051:
                handleNavigation();
                break;
            case 2055:
                if (GameCore.repaintAll) {
                    drawMenuItems(65, 3, GameCore.hasSavedProgress ? -1 : 2);
                    drawTitle(GameCore.getText(261 + menuIndex));
                }
                if (GameCore.isKeyPressed(1)) {
                    // Adding 2 and reducing mod 3 moves up one row. Without saved progress row 2
                    // is skipped: from 0, 2 is stepped back to 1.
                    menuIndex += 2;
                    if (!GameCore.hasSavedProgress && menuIndex % 3 == 2) {
                        menuIndex--;
                    }
                    menuIndex %= 3;
                    break;
                }
                if (GameCore.isKeyPressed(16)) {
                    menuIndex++;
                    // Moving down from row 1 skips row 2 when nothing is saved, wrapping to 0.
                    if (!GameCore.hasSavedProgress && menuIndex == 2) {
                        menuIndex++;
                    }
                    menuIndex %= 3;
                    break;
                }
                if (GameCore.isKeyPressed(8448)) {
                    // A saved game may be resumed only if the flag for the active mode is set.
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
                            // Mode 2's stage threshold is 1 for level pairs above 2, else 2.
                            if ((activeCount == 3 && GameCore.stageProgress[activeCount - 1] > 3) || (activeCount == 2 && GameCore.stageProgress[activeCount - 1] >= ((GameCore.levelIndex >> 1) > 2 ? 1 : 2))) {
                                if (activeCount == 2 && GameCore.stageProgress[activeCount - 1] == ((GameCore.levelIndex >> 1) > 2 ? 1 : 2)) {
                                    GameCore.raiseEvent(16);
                                }
                                GameCore.matchPhase = 2;
                            } else if (activeCount == 2 && (GameCore.stageProgress[activeCount - 1] < ((GameCore.levelIndex >> 1) > 2 ? 1 : 2) || (GameCore.stageProgress[activeCount - 1] == 2 && GameCore.modeStarted[activeCount - 1] == 0))) {
                                GameCore.drawTeams(GameCore.teamIds, GameCore.levelIndex, false);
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
                            if (GameCore.hasSavedProgress) {
                                GameCore.initLevel(GameCore.levelIndex, true, true);
                                GameCore.setupLeague(GameCore.selectedTeam, GameCore.levelIndex);
                                setMode(4194306);
                                GameCore.cursorPos = 0;
                                moveCursor(true, (GameCore.selectedTeam << 3) + GameCore.teamOffset, activeCount, true);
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
                drawMenuRow(76, 2, 0);
                drawTitle(GameCore.getText(280 + menuIndex));
                menuIndex = GameCore.moveSelection(1, 16, menuIndex, 2, true);
                if (GameCore.isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            persistSettings(false, false);
                            setMode(4097);
                            break;
                        case 1:
                            // Nine result counts fill a 4x4 grid; each row of three gets a fourth
                            // cell. i + i/3 maps 0..8 to 0,1,2,4,5,6,8,9,10.
                            short[] ss = new short[16];
                            for (int i = 0; i < GameCore.trophyCounts.length; i++) {
                                altRowTexts[i] = new StringBuffer().append(GameCore.trophyCounts[i]).append("").toString();
                            }
                            for (int i = 0; i < 9; i++) {
                                ss[i + i / 3] = GameCore.resultCounts[i];
                            }
                            for (int i = 0; i < labelTexts.length; i++) {
                                // The fourth cell of each row is the share of the first column,
                                // rounded down; for 3,1,0 that is 75%. An all-zero row shows 0%
                                // instead of dividing by zero.
                                if (i % 4 == 3) {
                                    int total;
                                    if ((total = ss[i - 3] + ss[i - 2] + ss[i - 1]) == 0) {
                                        labelTexts[i] = "0%";
                                    } else {
                                        labelTexts[i] = new StringBuffer().append(ss[i - 3] * 100 / total).append("%").toString();
                                    }
                                } else {
                                    // Cells 12..14 hold column totals of the three rows above.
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
                drawMenu();
                if (GameCore.isKeyPressed(4096)) {
                    setMode(4096);
                }
                break;
            case 4098:
                refreshScreen(2, false);
                if (GameCore.repaintAll) {
                    drawMainMenu();
                    GameCore.drawFrame(104, 83, 12, 1, 3);
                    GameCore.drawText(GameCore.textFont, new StringBuffer().append(inputIndex + 1).append("/3").toString(), 105, 85, 0, 18, 0);
                }
                inputIndex = GameCore.moveSelection(64, 4, inputIndex, 3, true);
                if (GameCore.isKeyPressed(4096)) {
                    setMode(4096);
                }
                break;
        }
    }

    private static void handleInputMenu() {
        int i;
        for (i = 0; i < menuItemIds.length - 2; i++) {
            if ((i != menuIndex || editing) && !GameCore.repaintAll) {
                continue;
            }
            if (i < 2) {
                drawInputField(GameCore.getText(menuItemIds[i]), defaultDateParts[i], 5, 27 + 12 * i, 35, i == menuIndex, false, true);
            } else if (i == 6) {
                drawCenteredLabel(GameCore.getText(menuItemIds[i]), GameCore.getText(modeLabelIds[cursorRow]), 5, 75, 99, i == menuIndex, false, i == menuIndex);
            } else if (i >= 2 && i <= 4) {
                // Month, day and year share one row; each label starts where the previous one ended.
                int monthX = drawCenteredLabel(GameCore.getText(menuItemIds[2]), new StringBuffer().append((monthIndex < 9) ? "0" : "").append(monthIndex + 1).append("").toString(), 5, 51, 74, menuIndex == 2, false, menuIndex >= 2 && menuIndex <= 4);
                int dayX = drawCenteredLabel(GameCore.getText(menuItemIds[3]), new StringBuffer().append((dayIndex < 9) ? "0" : "").append(dayIndex + 1).append("").toString(), monthX, 51, 96, 3 == menuIndex, false, false);
                // Setting i to 4 makes the loop skip the day and year rows, since all three were
                // just drawn.
                i = 4;
                drawCenteredLabel(GameCore.getText(menuItemIds[4]), new StringBuffer().append(yearOffset + 1947).append("").toString(), dayX, 51, 113, 4 == menuIndex, false, false);
            } else {
                drawCenteredLabel(GameCore.getText(menuItemIds[i]), GameCore.getText(categoryIds[categoryIndex]), 5, 27 + 12 * (i - 2), 92, i == menuIndex, false, i == menuIndex);
            }
        }
        if (menuIndex < 2) {
            handleInput(menuIndex <= 1, false);
            defaultDateParts[menuIndex] = GameCore.inputText.toString();
        } else if (menuIndex == 4) {
            yearOffset = GameCore.moveSelection(64, 4, yearOffset, 60, true);
            // Gregorian leap rule; year shown is 1947 + offset, so offset 53 gives 2000, a leap
            // year.
            if (((yearOffset + 1947) % 4 == 0 && (yearOffset + 1947) % 100 != 0) || (yearOffset + 1947) % 400 == 0) {
                daysInMonth[1] = 29;
            } else {
                daysInMonth[1] = 28;
            }
            // The day is clamped when a shorter month or February 28 is chosen, so that dayIndex
            // stays valid.
            if (dayIndex > daysInMonth[monthIndex] - 1) {
                dayIndex = daysInMonth[monthIndex] - 1;
            }
        } else if (menuIndex == 2) {
            monthIndex = GameCore.moveSelection(64, 4, monthIndex, 12, true);
            if (dayIndex > daysInMonth[monthIndex] - 1) {
                dayIndex = daysInMonth[monthIndex] - 1;
            }
        } else if (menuIndex == 3) {
            dayIndex = GameCore.moveSelection(64, 4, dayIndex, daysInMonth[monthIndex], true);
        } else if (menuIndex == 6) {
            cursorRow = GameCore.moveSelection(64, 4, cursorRow, modeLabelIds.length, true);
            defaultDateParts[6] = GameCore.getText(modeLabelIds[cursorRow]);
        } else {
            categoryIndex = GameCore.moveSelection(64, 4, categoryIndex, categoryIds.length, true);
            defaultDateParts[5] = GameCore.getText(categoryIds[categoryIndex]);
        }
        if (editing) {
            GameCore.textEntryActive = false;
            String s1;
            drawOptionRow((s1 = GameCore.getText(304)), -1, 1, true);
            if (GameCore.isKeyPressed(256)) {
                editing = false;
            }
            return;
        } else {
            menuIndex = GameCore.moveSelection(1, 16, menuIndex, menuItemIds.length - 2, true);
            if (GameCore.repaintAll && menuIndex < 2) {
                GameCore.inputText.setLength(0);
                GameCore.inputText.append(defaultDateParts[menuIndex]);
                GameCore.textDirty = false;
            }
            if (GameCore.isKeyPressed(8192)) {
                // Every entry but the last must be filled before saving; an empty one switches to
                // the editing prompt.
                for (i = 0; i < defaultDateParts.length - 1; i++) {
                    if (defaultDateParts[i].equals("")) {
                        editing = true;
                        return;
                    }
                }
                GameCore.inputText.setLength(0);
                GameCore.inputText.append("");
                GameCore.textEntryActive = false;
                GameCore.textDirty = false;
                persistSettings(true, true);
                setMode(35);
            } else if (GameCore.isKeyPressed(2048)) {
                i = GameCore.randomRange(0, 4);
                defaultDateParts[0] = GameCore.getText(hourIds[i]);
                i = GameCore.randomRange(0, 4);
                defaultDateParts[1] = GameCore.getText(minuteIds[i]);
                if (menuIndex == 0) {
                    GameCore.inputText = new StringBuffer(defaultDateParts[0]);
                } else if (menuIndex == 1) {
                    GameCore.inputText = new StringBuffer(defaultDateParts[1]);
                }
                yearOffset = GameCore.randomRange(0, 30);
                monthIndex = GameCore.randomRange(0, 11);
                // randomRange may pick day 31 for any month; the clamp below keeps it inside the
                // month.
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
            drawTitle((new StringBuffer().append(GameCore.getText(alarmIds[0])).append("^").append(GameCore.getText(330))).toString());
        } else {
            drawTitle((new StringBuffer().append(GameCore.getText(alarmIds[1])).append("^").append(GameCore.getText(330))).toString());
        }
    }

    private static void drawMenu() {
        if (state != 70) {
            drawTitle(GameCore.getText(280));
        }
        GameCore.rowY = 26;
        for (int i = 0; i < menuItemIds.length; i++) {
            if (i == 2) {
                GameCore.rowY = 50;
            } else {
                GameCore.rowY = 26 + 12 * (i > 2 ? (i - 2) : i);
            }
            // When cursorCol is set, rows 7 and 8 move down one line.
            if ((i == 8 || i == 7) && cursorCol != -1) {
                GameCore.rowY += 12;
            }
            // Only rows whose y lies between 24 and 86 are drawn. For row 8 the check uses its
            // last extra row.
            if ((GameCore.rowY > 24 && i != 8 && GameCore.rowY < 86) || (i == 8 && GameCore.rowY + (extraRows - 1) * 12 > 24 && GameCore.rowY < 86)) {
                if (i >= 2 && i <= 4) {
                    if (i == 2) {
                        drawRightLabel(GameCore.getText(menuItemIds[i]), GameCore.formatDate(defaultDateParts[3], defaultDateParts[4], defaultDateParts[2]), 7, GameCore.rowY, false);
                    }
                } else {
                    if (i == 8 || i == 7) {
                        continue;
                    }
                    drawRightLabel(GameCore.getText(menuItemIds[i]), defaultDateParts[i], 7, GameCore.rowY, false);
                }
            }
        }
    }

}
