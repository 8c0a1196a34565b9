import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen
extends GameCore {
    public static int state;
    public static int menuIndex;
    public static int panelX;
    public static int panelY;
    public static int panelStep;
    public static String headerText = null;
    public static String footerText = null;
    public static int frameCounter = 0;
    public static boolean pendingExit;
    public static boolean forceRedraw;
    public static final int[] pairIds;
    public static final int[] palette;
    public static int[] labelIds2;
    public static int inputIndex;
    public static boolean needsReset;
    public static boolean showNotice;
    public static boolean confirmPending;
    public static boolean panelVisible;
    public static int dialogStep;
    public static byte[] byteBuffer;
    public static String[] defaultDateParts;
    public static int yearOffset;
    public static int monthIndex;
    public static int dayIndex;
    public static int[] difficultyTextIds;
    public static boolean skipRedraw;
    public static final char[][] charTable;

    private static void updateMainMenu() {
        // These states paint their own background, so the shared frame is skipped for them; state
        // 35 skips it only while inputIndex is 1.
        if (state != 36 && state != 43 && 32 != state && state != 40 && (inputIndex != 1 || state != 35) && state != 38) {
            GameScreen.refreshScreen(0, false);
        }
        switch (state) {
            case 32: {
                GameCore.repaintNeeded = true;
                // repaintNeeded is set just above, so the main menu is redrawn in full on every
                // frame.
                if (GameCore.repaintNeeded) {
                    GameCore.background.setFrame(1);
                    GameCore.background.paint(GameCore.graphics, 0, 0, 0, 0);
                    GameCore.graphics.setColor(4362913);
                    // blinking offset for the menu arrows
                    int offset = GameCore.frameTick % 5 > 2 ? 2 : 0;
                    GameCore.uiSprites.paint(GameCore.graphics, 4, 128 - GameCore.uiSprites.frameWidths[4] >> 1, 80 - offset, 0);
                    GameCore.uiSprites.paint(GameCore.graphics, 5, 128 - GameCore.uiSprites.frameWidths[4] >> 1, 100 + offset, 0);
                    GameCore.drawString(GameCore.graphics, GameCore.getText(138 + menuIndex), 64, 90, 0, 18, menuIndex == 2 ? 2 : 1);
                    if (menuIndex == 2 && !GameCore.helpViewed && GameCore.animTick % 4 < 2) {
                        forceRedraw = true;
                        // The help marker blinks while help is selected and unread, and
                        // forceRedraw keeps frames repainting so the blink shows.
                        GameCore.uiSprites.paint(GameCore.graphics, 16, 132 + GameCore.textWidth(GameCore.getText(140)) >> 1, 87, 0);
                    }
                }
                if (showNotice) {
                    GameScreen.showMessage(GameCore.getText(16), 4, 2, false);
                    if (GameCore.keyPressed(256)) {
                        showNotice = false;
                        // Only a notice opened with dialogStep 0 goes on to loading; otherwise it
                        // closes and the menu stays.
                        if (dialogStep == 0) {
                            pendingExit = true;
                        }
                    }
                    // While the notice is open the rest of the menu logic is held back unless
                    // loading was just started.
                    if (!pendingExit) {
                        return;
                    }
                }
                if (confirmPending) {
                    GameScreen.showMessage(GameCore.getText(216), 2, 2, true);
                    if (!GameCore.keyPressed(256)) {
                        return;
                    }
                    GameCore.scrollY = 0;
                    // A nonzero dialogStep closes the exit prompt and returns to the menu; with
                    // dialogStep 0 the game exits.
                    if (dialogStep != 0) {
                        confirmPending = false;
                        return;
                    }
                    GameCore.exitGame();
                }
                if (pendingExit) {
                    GameCore.stopSound();
                    headerText = "";
                    footerText = "";
                    GameScreen.drawPanel(64, true);
                    GameCore.drawString(GameCore.graphics, GameCore.getText(13), 64, 72, 0, 18, 0);
                    // inputIndex starts at -1 before the first step; clamping to 0 keeps the
                    // progress bar from drawing a negative fill on the first frame of loading.
                    GameCore.drawProgressBar(34, 88, 60, inputIndex == -1 ? 0 : inputIndex, 8);
                    if (menuIndex == 0) {
                        GameScreen.runResetStep();
                        return;
                    }
                    GameScreen.runSplashStep();
                    return;
                }
                if (GameCore.keyPressed(17)) {
                    menuIndex = GameCore.navigate(1, 16, menuIndex, 6, true);
                    // The continue entry, index 1, is skipped while no team is selected, and help,
                    // index 2, is skipped when help is disabled.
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
                if (GameCore.keyPressed(8448)) {
                    if (menuIndex == 0) {
                        // Starting a new game over an existing team first shows a notice; with no
                        // team, loading starts at once.
                        if (GameCore.selectedTeam != -1 && !pendingExit) {
                            dialogStep = 1;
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
                        InfoPanel.setText(GameCore.getText(13));
                        GameCore.stopSound();
                        if (!GameCore.helpViewed) {
                            // Settings are saved before and after helpViewed is set, so the stored
                            // flag matches the in-memory value.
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
                        dialogStep = 1;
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
                GameScreen.runLeagueMenu();
                return;
            }
            case 35: {
                GameScreen.drawMenuPage(0);
                if (GameCore.keyPressed(8448)) {
                    // Teams are listed two per page, so the stored team number is page times two
                    // plus the row, for example page 3 row 1 gives 7.
                    GameCore.selectedTeam = menuIndex + (frameCounter << 1);
                    GameCore.savedTeam = GameCore.selectedTeam;
                    GameCore.saveSettings(true);
                    GameCore.selectTeam(menuIndex, true, false);
                    GameScreen.setMode(36);
                    return;
                }
                if (GameCore.keyPressed(4096)) {
                    GameScreen.setMode(34);
                    return;
                }
                break;
            }
            case 36: {
                GameScreen.runTeamScreen();
                return;
            }
            case 38: {
                int key = 0;
                if (GameCore.keyPressed(8448)) {
                    key = 25;
                } else if (GameCore.keyPressed(1)) {
                    key = 21;
                } else if (GameCore.keyPressed(16)) {
                    key = 32;
                } else if (GameCore.keyPressed(64)) {
                    key = 23;
                } else if (GameCore.keyPressed(4)) {
                    key = 24;
                } else if (GameCore.keyPressed(4096)) {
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
                // The options rows start at index 2, so the first two menu values are moved onto
                // the sound row.
                if (menuIndex == 0 || menuIndex == 1) {
                    menuIndex = 2;
                }
                GameScreen.drawTitle(GameCore.getText(255 + (menuIndex < 2 ? 0 : 1)));
                GameScreen.drawOptionRow(GameCore.getText(347), GameCore.soundOn ? GameCore.getText(9) : GameCore.getText(10), 9, 38, 98, menuIndex == 2, false, menuIndex == 2);
                GameScreen.drawOptionRow(new StringBuffer().append(GameCore.getText(349)).append(" ").toString(),
                        new StringBuffer().append(GameCore.getText(GameCore.currencyTextIds[GameCore.currencyIndex])).append(" $").toString(), 9, 50, 98, menuIndex == 3,
                        false, menuIndex == 3);
                GameScreen.drawOptionRow(GameCore.getText(348), GameCore.getText(difficultyTextIds[GameCore.difficulty]), 9, 62, 90, menuIndex == 4, true, menuIndex == 4);
                if (menuIndex == 3) {
                    // On the currency row this key check uses up the left and right press, so the
                    // later navigate call changes the currency rather than the menu.
                    GameCore.keyPressed(68);
                }
                menuIndex = GameCore.navigate(1, 16, menuIndex, 5, true);
                if (menuIndex == 4) {
                    GameCore.difficulty = (byte) GameCore.navigate(64, 4, GameCore.difficulty, 4, true);
                } else if (menuIndex == 3) {
                    GameCore.setCurrency(GameCore.navigate(64, 4, GameCore.currencyIndex, 3, true));
                } else if (menuIndex == 2 && GameCore.keyTyped(68)) {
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
                // On return the main-menu cursor goes back to the options entry, index 3.
                if (GameCore.keyPressed(8192)) {
                    GameScreen.setMode(32);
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
                GameCore.drawIcon(64, 62, 46, 0, 3);
                if (GameCore.keyPressed(4096)) {
                    GameScreen.setMode(32);
                    return;
                }
                break;
            }
            case 43: {
                try {
                    if (GameCore.repaintNeeded) {
                        GameCore.background.setFrame(1);
                        GameCore.background.paint(GameCore.graphics, 0, 0, 15, 0);
                        if (inputIndex == 0) {
                            GameCore.graphics.setColor(4362913);
                            GameCore.drawSoftKeys(GameCore.graphics);
                            GameScreen.drawBoxOutline(96, 16, 1, 1);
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
                    GameCore.drawString(GameCore.graphics, GameCore.getText(13), 64, 72, 0, 18, 0);
                    GameCore.drawProgressBar(34, 88, 60, inputIndex - 1, 8);
                    // The post-increment means case N runs on the frame after the bar shows N-1 of
                    // 8; steps 5, 7 and 9 do the work and the others only redraw the bar.
                    switch (inputIndex++) {
                        case 5:
                            GameScreen.prepareFixtures();
                            GameScreen.prepareSquads();
                            GameScreen.prepareStandings();
                            break;
                        case 7:
                            // The starting budget is ten times the league's base budget, for
                            // example a base of 50 gives 500, and both start and current budget
                            // begin equal.
                            GameCore.startBudget = GameCore.budget = GameCore.baseBudget(GameCore.currentLeague) * 10;
                            GameCore.income = 0;
                            GameCore.expenses = 0;
                            GameScreen.prepareFinances();
                            break;
                        case 9:
                            GameCore.saveSettings(true);
                            // Mode 67 is entered only after settings are saved, so the new season
                            // data is on disk before the ranking screen shows.
                            GameScreen.setMode(67);
                            break;
                        default:
                            break;
                    }
                }
                if (GameCore.keyPressed(8448) && inputIndex == 0) {
                    inputIndex = 1;
                    return;
                }
                if (GameCore.keyPressed(4096)) {
                    GameScreen.setMode(36);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs once per frame: repaintNeeded stays true for one frame only unless forceRedraw or
     * checkRepaint asks again; skipRedraw keeps the current value for exactly one frame.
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
        // One line uses the fixed title layout; longer text is wrapped in the title colour across
        // the 123-pixel width.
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

    public static void refreshScreen(int variant, boolean partial) {
        if (GameCore.repaintNeeded || GameCore.frameTick == 1) {
            GameScreen.drawFrame(true, true, true);
        }
    }

    private static void drawMenuPage(int page) {
        GameScreen.drawTitle(GameCore.getText(labelIds2[page]));
        if (GameCore.repaintNeeded) {
            for (int row = 0; row < 2; ++row) {
                // The label row is 28 + 24*row and its stats line sits 12 pixels lower, so each
                // team takes two 12-pixel lines.
                GameScreen.drawLabel(GameCore.teamNames[row + (frameCounter << 1)], 20, 28 + 12 * (row << 1), menuIndex == row);
                GameCore.drawString(GameCore.graphics,
                        new StringBuffer().append("( ").append(GameCore.teamStats[row + (frameCounter << 1)]).append(" ").append(GameCore.getText(157))
                        .toString(), 60, 28 + 12 * ((row << 1) + 1), 0, 1, menuIndex == row ? 1 : 0);
            }
        }
        if (state == 1048578) {
            GameScreen.drawLabel(GameCore.getText(197), 20, 76, menuIndex == 2);
        }
        // The third entry exists only in state 1048578, so the cursor wraps over three rows there
        // and two rows otherwise.
        menuIndex = GameCore.navigate(1, 16, menuIndex, state == 1048578 ? 3 : 2, true);
    }

    /**
     * When the platform lists the existing stores every one is deleted; otherwise each known store
     * name is tried in turn and a missing store is ignored.
     */
    private static void deleteAllRecords() {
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
            // Player data is split across playerStoreCount stores named with a numeric suffix, so
            // each index is deleted separately.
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

    private static void runSplashStep() {
        try {
            // Work runs only on even steps; odd steps fall to the default branch, which collects
            // garbage and sleeps so a frame with the progress bar is drawn between each heavy
            // load.
            switch (inputIndex++) {
                case 0: {
                    GameScreen.applyOptions(false);
                    pendingExit = true;
                    break;
                }
                case 2: {
                    GameCore.splashImage = Image.createImage(GameCore.getText(620));
                    break;
                }
                case 4: {
                    break;
                }
                case 6: {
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

    private static void runResetStep() {
        try {
            // Like the splash loader, each even step does one piece of work and odd steps pause,
            // so the progress bar advances while stores are deleted and rewritten.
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
        // The ranking screen in state 69 is fully redrawn every frame because its page can change
        // on any key.
        if (state == 69) {
            GameCore.repaintNeeded = true;
        }
        if (68 != state && 72 != state && state != 75) {
            GameScreen.refreshScreen(74 == state ? -1 : 0, false);
        }
        switch (state) {
            case 66: {
                GameScreen.runStageTick();
                // Continuing is allowed only after all eleven season steps have run.
                if (GameCore.keyPressed(8448) && inputIndex >= 11) {
                    GameScreen.setMode(67);
                    return;
                }
                break;
            }
            case 67: {
                GameScreen.drawRankLines(0, inputIndex);
                headerText = inputIndex == 1 ? GameCore.getText(195) : null;
                if (GameCore.keyPressed(8448)) {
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
                GameScreen.drawRankLines(2, inputIndex);
                GameCore.drawIcon(104, 83, 12, 1, 3);
                GameCore.drawString(GameCore.graphics, new StringBuffer().append(inputIndex + 1).append("/2").toString(), 105, 85, 0, 18, 0);
                if (GameCore.keyPressed(68)) {
                    // The ranking view has two pages, shown as 1/2 and 2/2, and the timer restarts
                    // on each page change.
                    inputIndex = GameCore.navigate(64, 4, inputIndex, 2, true);
                    GameCore.timerTicks = 0;
                }
                if (GameCore.keyPressed(8448)) {
                    // After the last season the ending text is shown instead of starting a new
                    // season.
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
                GameCore.drawTextBlock(GameCore.getText(603), 8, 25, GameCore.layoutHeights[0], 1, 0, -1, false, 123, false);
                if (GameCore.keyPressed(8448)) {
                    GameScreen.setMode(32);
                    pendingExit = false;
                }
                break;
            }
            default:
                break;
        }
    }

    private static void updateCursor() {
        GameCore.loadRound(GameCore.roundIndex, GameCore.selectedTeam);
        // All eight matches of the round are simulated; cup and playoff results are stored as
        // bytes, masked to the low eight bits.
        for (int match = 0; match < 8; match++) {
            GameCore.playMatch(match, false, GameCore.roundIndex, 3, 3);
            if (GameCore.matchType == 3 && GameCore.matchSlot < 3 && GameCore.cupActive) {
                // Each cup slot takes two bytes, home then away, so slot s uses positions 2s and
                // 2s+1.
                GameCore.cupScores[GameCore.matchSlot << 1] = (byte)(GameCore.scoreValues[GameCore.homeIndex] & 255);
                GameCore.cupScores[(GameCore.matchSlot << 1) + 1] = (byte)(GameCore.scoreValues[GameCore.awayIndex] & 255);
            } else if (GameCore.matchType == 2 && GameCore.playoffActive && GameCore.matchSlot == 3) {
                GameCore.playMatch(match, false, GameCore.roundIndex, 3, 2);
                GameCore.finalScore[0] = (byte)(GameCore.scoreValues[GameCore.homeIndex] & 255);
                GameCore.finalScore[1] = (byte)(GameCore.scoreValues[GameCore.awayIndex] & 255);
            }
        }
        // Rounds 0 to 3 only play matches; from round 4 the round is closed, the table is cleared
        // and play starts again at round 0, match 0.
        if (GameCore.roundIndex < 4) {
            return;
        }
        GameCore.finishRound();
        GameCore.resetTable(GameCore.leagueTable, (byte)-1);
        GameCore.roundIndex = 0;
        GameCore.matchIndex = 0;
        GameCore.loadRound(GameCore.roundIndex, GameCore.selectedTeam);
        GameCore.playMatch(GameCore.matchIndex % 8, false, GameCore.roundIndex, 0, -1);
    }

    private static void runStageTick() {
        // Steps 0 to 10 show the loading bar out of 10; from step 11 the season summary is drawn
        // instead.
        if (inputIndex >= 11) {
            GameScreen.drawSeasonInfo(false);
        } else if (inputIndex < 11) {
            GameScreen.drawPanel(64, true);
            GameCore.drawString(GameCore.graphics, GameCore.getText(13), 64, 72, 0, 18, 0);
            GameCore.drawProgressBar(34, 88, 60, inputIndex == -1 ? 0 : inputIndex, 10);
        }
        switch (inputIndex) {
            case 0:
                GameCore.previousTeam = GameCore.selectedTeam;
                break;
            case 2:
                // Transfer, rule, contract, ranking and youth updates are skipped in the first
                // season and run only for years after 2007.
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
                // After the last step the summary screen needs a full repaint, since the loading
                // panel was drawn over it.
                forceRedraw = true;
                break;
            default:
                break;
        }
        inputIndex++;
    }

    private static void drawSeasonInfo(boolean withHeader) {
        if (withHeader) {
            GameCore.drawTextBlock(new StringBuffer().append(GameCore.getText(150)).append(" ^^").append(GameCore.leagueName(GameCore.currentLeague)).toString(), 64, 24, 10, 2, 1,
                    -1, false, 123, false);
        }
        // Without the header the team and season lines move up 36 pixels into the space the header
        // would use.
        GameCore.drawString(GameCore.graphics, GameCore.teamNames[GameCore.selectedTeam], 64, 72 - (withHeader ? 0 : 36), 0, 18, 1);
        // The season reads as two years, for example 2008-2009.
        GameCore.drawString(GameCore.graphics,
                new StringBuffer().append(GameCore.year).append("-").append(GameCore.year + 1).append("  ").append(GameCore.getText(162)).toString(),
                64, 84 - (withHeader ? 0 : 36), 0, 18, 1);
    }

}
