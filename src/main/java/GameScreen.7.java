/**
 * Team picker, calendar and match list screens, plus the setup of cup
 * entrants and the exchange of teams between divisions.
 */
public final class GameScreen
extends GameCore {
    public static int gameMode;
    public static int subState;
    public static boolean optionSet;
    public static boolean calendarShown;
    public static int menuSelection;
    public static boolean confirmShown;
    public static int confirmAction;
    public static byte[] dataBuffer;
    public static int menuIndex;
    public static int[] menuValues;
    public static int[] tacticNames;
    public static int gridScroll;
    public static int[] regionNames;
    private static String confirmText;
    public static int listScroll;
    public static int pairingListMode;
    public static int knockoutListMode;
    public static int fixtureListMode;
    public static int listTop;
    public static final int[] bracketRanges;
    public static final int[] checkCounts;

    /**
     * Draws the team info panel and flag grid, then moves the cursor. The grid shows 12 flags per
     * screen; the shown division 2 always has 32 teams, others use divisionSizes. Input is ignored
     * while a confirm box is open.
     */
    private static void updateTeamGrid(short[] teamList) {
        if (GameCore.redraw && !confirmShown) {
            GameCore.panelSprite.select(1);
            GameCore.panelSprite.drawFrame(GameCore.graphics, 0, 0, 15, 0);
            GameCore.drawBackground(GameCore.graphics);
            GameScreen.drawPanel(96, 16, 1, 1);
            GameCore.drawText(GameCore.graphics, new StringBuffer().append(GameCore.getText(453)).append(" ").toString(), 6, 20, 0, 1, 0);
            GameCore.drawText(GameCore.graphics, GameCore.getTeamName(teamList[GameCore.cursor]), 122, 20, 0, 4, 1);
            GameCore.drawText(GameCore.graphics, GameCore.getText(454), 6, 32, 0, 1, 0);
            // The player's own team adds valueGain minus valueLoss to its stored value; the sum is
            // masked to 16 bits before formatting.
            GameCore.drawText(GameCore.graphics, GameCore.formatValue(GameCore.getTeamValue((int) teamList[GameCore.cursor]) + (teamList[GameCore.cursor] == GameCore.playerTeam ? GameCore.valueGain - GameCore.valueLoss : 0) & 0xFFFF), 122, 32, 0, 4, 1);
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
            if (gridScroll > 0) {
                GameCore.iconSprite.drawFrame(GameCore.graphics, 4, 117, 74 + (GameCore.frameCount % 5 > 2 ? 1 : 0), 0);
            }
            if (gridScroll + 12 < (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision])) {
                GameCore.iconSprite.drawFrame(GameCore.graphics, 5, 117, 86 - (GameCore.frameCount % 5 > 2 ? 1 : 0), 0);
            }
        }
        // The column uses the raw cursor while the row is relative to gridScroll; this holds
        // because gridScroll always moves in steps of 6.
        int cursorColumn = GameCore.cursor % 6;
        int cursorRow = (GameCore.cursor - gridScroll) / 6;
        GameCore.graphics.setClip(0, 0, 128, 128);
        if (!confirmShown) {
            GameCore.graphics.setColor(GameCore.frameCount % 9 > 5 ? 0xFF0000 : 0xFF9933);
            GameCore.graphics.drawRect(12 + cursorColumn % 8 * 18 - 1, 72 + 10 * cursorRow - 1, 14, 9);
            GameScreen.drawTitle(GameCore.getText(459));
        }
        if (confirmShown) {
            return;
        }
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
                // Wrapping to the last team scrolls so the last row of flags sits at the bottom.
                // Example with 20 teams: rows round up to 24, minus 12 gives a scroll of 12.
                gridScroll = teamCount <= 12 ? 0 : (teamCount + 6 - 1) / 6 * 6 - 12;
            }
        } else if (GameCore.isKeyPressed(1)) {
            GameCore.cursor -= 6;
            if (GameCore.cursor < 0) {
                // Moving up from the first row undoes the step, so the cursor stays put instead of
                // wrapping.
                GameCore.cursor += 6;
            }
        } else if (GameCore.isKeyPressed(16)) {
            GameCore.cursor += 6;
            if (GameCore.cursor >= (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision])) {
                GameCore.cursor = (GameCore.shownDivision == 2 ? 32 : GameCore.divisionSizes[GameCore.shownDivision]) - 1;
            }
        }
        // The grid scrolls by one row of 6 when the cursor leaves the 12 visible slots; one check
        // per frame is enough because each key moves at most 6.
        if (GameCore.cursor - gridScroll >= 12) {
            gridScroll += 6;
        }
        if (GameCore.cursor < gridScroll) {
            gridScroll -= 6;
        }
        // The tactic shown follows the highlighted team after any key press or repeat.
        if (GameCore.hasKeyPress() || GameCore.hasKeyRepeat()) {
            GameCore.tactic = GameCore.teamTactics[teamList[GameCore.cursor]];
        }
    }

    /**
     * First confirm press opens the prompt; a second press with key 256 starts a new game with the
     * highlighted team. Key 4096 backs out only when no prompt is open.
     */
    private static void updateTeamSelect() {
        GameScreen.updateTeamGrid(GameCore.teams);
        if (confirmShown) {
            if (confirmText == null) {
                // The prompt text is built once and cached until it is cleared on confirm.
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
                if (confirmAction == 0) {
                    // Order matters: the game is reset before the player's team is stored, and the
                    // league and fixtures are built before the team is assigned and the season
                    // starts.
                    GameCore.resetGame();
                    GameCore.teamIndex = GameCore.cursor;
                    GameCore.startTeamIndex = GameCore.teamIndex;
                    GameCore.playerTeam = GameCore.teams[GameCore.teamIndex];
                    GameCore.initLeague(true);
                    GameCore.initFixtures(true);
                    GameCore.assignPlayerTeam(gameMode != 0x100003 ? 0 : 1, GameCore.teams[GameCore.cursor]);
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

    /**
     * Two menu labels get a suffix: the save label shows data from the current slot, and the
     * tactic label shows the stored tactic when it is not negative.
     */
    private static void drawMenuItem(String label, int x, int y, boolean selected) {
        if (label.toUpperCase().equals(GameCore.getText(39).toUpperCase()) && GameCore.saveSlot >= 0) {
            // four bytes of the save record, joined as "a-b-c d"
            byte[] suffix = new byte[7];
            int index = 0;
            while (index < suffix.length) {
                // Even positions take save bytes 1 to 4 of the 67-byte record for the slot; odd
                // positions are separators, a space at position 5 and a dash otherwise.
                suffix[index] = (index & 1) == 1 ? (index == 5 ? (byte)32 : 45) : GameCore.saveData[67 * GameCore.saveSlot + 1 + index / 2];
                ++index;
            }
            label = new StringBuffer().append(label).append(" (").append(new String(suffix)).append(")").toString();
        } else if (label.toUpperCase().equals(GameCore.getText(447).toUpperCase()) && GameCore.gameData[441] >= 0) {
            label = new StringBuffer().append(label).append(" (").append(GameCore.getText(tacticNames[GameCore.gameData[441]])).append(")").toString();
        }
        GameCore.drawText(GameCore.graphics, label, x, y, 0, 1, selected ? 1 : 0);
        if (selected) {
            GameCore.iconSprite.drawFrame(GameCore.graphics, 3, x - 5, y + 1, 0);
        }
    }

    /**
     * The calendar cursor covers 8 cells in two columns. Up and down move by 2 with wrap; left and
     * right move between columns and switch month at the edge.
     */
    private static void updateCalendar() {
        GameCore.drawCalendar(GameCore.calendarCursor, true, GameCore.month);
        if (GameCore.isKeyPressed(1)) {
            GameCore.inputDelay = 64;
            GameCore.calendarCursor = (GameCore.calendarCursor - 2 + 8) % 8;
        } else if (GameCore.isKeyPressed(16)) {
            GameCore.inputDelay = 64;
            GameCore.calendarCursor = (GameCore.calendarCursor + 2) % 8;
        }
        if (GameCore.isKeyPressed(64)) {
            GameCore.inputDelay = 64;
            if ((GameCore.calendarCursor & 1) == 0) {
                // Stepping left from the left column changes month and lands on the right column,
                // except in month 0.
                if (GameCore.month != 0) {
                    ++GameCore.calendarCursor;
                }
                GameCore.month = GameCore.stepValue(64, 4, GameCore.month, 12, true);
                GameCore.loadMonth(GameCore.month, GameCore.division);
                return;
            }
            --GameCore.calendarCursor;
            return;
        }
        if (GameCore.isKeyPressed(4)) {
            GameCore.inputDelay = 64;
            if ((GameCore.calendarCursor & 1) != 0) {
                // Stepping right from the right column changes month and lands on the left column,
                // except in month 11.
                if (GameCore.month != 11) {
                    --GameCore.calendarCursor;
                }
                GameCore.month = GameCore.stepValue(64, 4, GameCore.month, 12, true);
                GameCore.loadMonth(GameCore.month, GameCore.division);
                return;
            }
            ++GameCore.calendarCursor;
            return;
        }
        if (GameCore.isKeyPressed(8448)) {
            return;
        }
        if (GameCore.isKeyPressed(4096)) {
            calendarShown = false;
            GameScreen.setMode(2048);
            GameCore.calendarCursor = 0;
        }
    }

    /**
     * Draws up to 5 rows of a list, in one of four layouts picked by mode: played fixtures,
     * pairings, knockout pairs, or group round matches.
     */
    private static void drawMatchList(short[] teamList, int count, int mode) {
        if (GameCore.redraw) {
            if (count < 5) {
                // Short lists are centred vertically, 6 pixels per missing row. Example: 3 rows
                // give an offset of 12.
                listTop = (5 - count) * 6;
            } else {
                listTop = 0;
            }
            GameScreen.drawTitle(GameCore.getText(263));
            int row = listScroll;
            int pairing = listScroll;
            while (row < listScroll + 5) {
                if (fixtureListMode == mode) {
                    // A fixture record holds 4 values: two team indexes and two scores. A -1 first
                    // entry ends the list.
                    if (row >= GameCore.fixtures.length >> 2 || GameCore.fixtures[4 * row] == -1 || row > count) break;
                    GameCore.drawFlag(GameCore.graphics, teamList[GameCore.fixtures[4 * row]], 30, listTop + 23 - 0 + (row - listScroll) * 12);
                    GameCore.drawFlag(GameCore.graphics, teamList[GameCore.fixtures[4 * row + 1]], 85, listTop + 23 - 0 + (row - listScroll) * 12);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[GameCore.fixtures[4 * row + 1]]], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[GameCore.fixtures[4 * row]]], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                    GameCore.drawText(GameCore.graphics, new StringBuffer().append(GameCore.fixtures[4 * row + 2]).append(" - ").append(GameCore.fixtures[4 * row + 3]).toString(), 64, listTop + 23 + (row - listScroll) * 12, 0, 2, 1);
                    ++row;
                    continue;
                }
                if (pairingListMode == mode) {
                    // Pairing entries of -1 are skipped and do not use up a screen row.
                    if (pairing > GameCore.pairings.length - 1) break;
                    if (GameCore.pairings[pairing] == -1) {
                        ++pairing;
                        continue;
                    }
                    // bit 0x40 tells which side of the pair this entry is on
                    boolean listedFirst = (GameCore.pairings[pairing] & 0x40) == 0;
                    // The low 6 bits hold the other team's index.
                    int home = listedFirst ? pairing : GameCore.pairings[pairing] & 0x3F;
                    int away = listedFirst ? GameCore.pairings[pairing] & 0x3F : pairing;
                    GameCore.drawFlag(GameCore.graphics, teamList[home], 30, listTop + 23 - 0 + (row - listScroll) * 12);
                    GameCore.drawFlag(GameCore.graphics, teamList[away], 85, listTop + 23 - 0 + (row - listScroll) * 12);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[home]], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                    GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[teamList[away]], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    GameCore.drawText(GameCore.graphics, "-", 61, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    ++row;
                    ++pairing;
                    continue;
                }
                if (knockoutListMode == mode) {
                    if (row >= count) break;
                    GameCore.drawFlag(GameCore.graphics, teamList[row << 1], 30, listTop + 23 - 0 + (row - listScroll) * 12);
                    GameCore.drawFlag(GameCore.graphics, teamList[(row << 1) + 1], 85, listTop + 23 - 0 + (row - listScroll) * 12);
                    // A -1 slot in a knockout pair shows a placeholder text instead of a team
                    // name.
                    GameCore.drawText(GameCore.graphics, teamList[row << 1] == -1 ? GameCore.getText(462) : GameCore.teamShortNames[teamList[row << 1]], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                    GameCore.drawText(GameCore.graphics, teamList[(row << 1) + 1] == -1 ? GameCore.getText(462) : GameCore.teamShortNames[teamList[(row << 1) + 1]], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    GameCore.drawText(GameCore.graphics, "-", 61, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                    ++row;
                    continue;
                }
                // Group layout: two matches per group of 4 teams; rounds 3 and up mirror rounds 2
                // and below, so round 5 pairs like round 0.
                boolean evenRound = (GameCore.round & 1) == 0;
                int group = row >> 1;
                int match = row & 1;
                int roundInGroup = GameCore.round;
                if (GameCore.round >= 3) {
                    roundInGroup = 5 - GameCore.round;
                }
                short first = match == 0 ? (evenRound ? GameCore.roundTeams[4 * group] : GameCore.roundTeams[4 * group + roundInGroup + 1]) : (evenRound ? GameCore.roundTeams[4 * group + (4 - roundInGroup >> 1)] : GameCore.roundTeams[4 * group + 3 - (roundInGroup >> 1)]);
                short second = match == 0 ? (evenRound ? GameCore.roundTeams[4 * group + roundInGroup + 1] : GameCore.roundTeams[4 * group]) : (evenRound ? GameCore.roundTeams[4 * group + 3 - (roundInGroup >> 1)] : GameCore.roundTeams[4 * group + (4 - roundInGroup >> 1)]);
                GameCore.drawFlag(GameCore.graphics, first, 30, listTop + 23 - 0 + (row - listScroll) * 12);
                GameCore.drawFlag(GameCore.graphics, second, 85, listTop + 23 - 0 + (row - listScroll) * 12);
                GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[first], 28, listTop + 23 + (row - listScroll) * 12, 0, 4, 1);
                GameCore.drawText(GameCore.graphics, GameCore.teamShortNames[second], 100, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                GameCore.drawText(GameCore.graphics, "-", 61, listTop + 23 + (row - listScroll) * 12, 0, 1, 1);
                ++row;
            }
        }
        // Scrolling only happens with more than 5 rows; in pairing mode the scroll skips -1
        // entries in the direction of the key.
        if (count > 5) {
            GameCore.drawScrollBar(61, 53, 34, 0, 3);
            listScroll = GameCore.scrollValue(1, 16, listScroll, count - 5 + 1, true);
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
        // The title is only drawn for competition 1 and for competition 3 up to round 5.
        if (GameCore.competition == 1 || GameCore.competition == 3 && GameCore.round <= 5) {
            GameScreen.drawTitle(GameCore.getText(263));
        }
        if (GameCore.roundPlayed) {
            // Competition 2 after round 2 and competition 3 after round 5 are knockout stages, so
            // played rounds use the knockout layout.
            if (target == 2 && GameCore.round > 2 || target == 3 && GameCore.round > 5) {
                GameScreen.drawMatchList(GameCore.roundTeams, GameCore.entryCount >> 1, knockoutListMode);
            } else {
                GameScreen.drawMatchList(GameCore.roundTeams, GameCore.entryCount >> 1, GameCore.competition);
            }
        } else {
            GameScreen.drawMatchList(GameCore.roundTeams, GameCore.entryCount >> 1, fixtureListMode);
        }
        // Key mask 68 covers the left and right keys, which jump to the previous or next date of
        // the target competition.
        if (GameCore.isKeyPressed(68)) {
            if (GameCore.isKeyPressed(64)) {
                GameScreen.stepToCompetition(true, GameCore.calendarCursor, target, false);
            } else if (GameCore.isKeyPressed(4)) {
                GameScreen.stepToCompetition(false, GameCore.calendarCursor, target, false);
            }
        }
        GameCore.drawScrollBar(63, 44, 61, 1, 3);
    }

    /**
     * Moves through the dates until the given competition is found, then rebuilds roundTeams for
     * that round. When stayIfCurrent is set and it is already current, the date is kept.
     */
    private static void stepToCompetition(boolean backwards, int date, int target, boolean stayIfCurrent) {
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
                // A month is loaded when the walk enters it: at its first day going forward, or
                // its last day going back.
                if (!backwards && date % 8 == 0 || backwards && date % 8 == 7) {
                    GameCore.loadMonth(date >> 3, GameCore.division);
                }
                GameCore.selectDate(date % 8, true, date >> 3, 2, -1);
            } while (GameCore.competition != target);
            GameCore.calendarCursor = date;
        }
        // A round counts as played when the date is after today, or is today while the competition
        // state is still 0.
        GameCore.roundPlayed = date > (GameCore.currentMonth << 3) + GameCore.currentDay || date == (GameCore.currentMonth << 3) + GameCore.currentDay && GameCore.competitionStates[GameCore.competition - 1] == 0;
        if (!GameCore.roundPlayed) {
            GameCore.prepareRound(GameCore.competition, false, GameCore.round);
        } else if (GameCore.competition == 1) {
            GameCore.updateGroupTable(GameCore.round, GameCore.round >= GameCore.groupRoundCount);
        } else if (GameCore.competition == 3) {
            if (GameCore.round > 5) {
                GameCore.loadCompetition(true, 3);
            }
        } else if (GameCore.competition == 2 && GameCore.round > 2) {
            GameCore.loadCompetition(true, 2);
        }
        // All 32 team slots and 8 markers are cleared so entries from an earlier competition do
        // not show.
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
                    // The entrant count halves every two rounds. Example: round 5 gives 16 >> 1 =
                    // 8.
                    GameCore.entryCount = 16 >> (GameCore.round - 2 - 1 >> 1);
                } else {
                    short[] cupTeams = new short[32];
                    if (GameCore.round == 3 || GameCore.round == 4) {
                        GameCore.entryCount = 16;
                        GameScreen.fillBracket(cupTeams, GameCore.division >> 1, GameCore.round != 3);
                    } else {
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
                    GameCore.entryCount = 16 >> (GameCore.round - 5 - 1 >> 1);
                }
                GameCore.compactTeams(32, GameCore.roundTeams);
            }
        }
    }

    /**
     * Fills roundTeams in pairs from the bracket slots of cupLevel, treating any level below 3 as
     * 3. Level 3 gives 2^3 = 8 pairs; swapSides swaps home and away.
     */
    private static void fillBracket(short[] cupTeams, int cup, boolean swapSides) {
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

    /**
     * Order matters: the league sets both cup-winner bytes for this cup pair, then competition 2's
     * qualifiers may replace the second one, and then competition 3's qualifiers fill slots from
     * 16 on.
     */
    private static void setupCups() {
        GameCore.loadCompetition(false, 1);
        byte[] order = GameScreen.canUseItem(GameCore.cupEntrants, 0);
        short[] entrants = new short[GameCore.cupEntrants];
        int index = 0;
        while (index < order.length) {
            entrants[index] = GameCore.teams[order[index]];
            ++index;
        }
        // cupIndex & 0xFE is the first of two winner slots for this pair of cups.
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
        // Clears entries 32 to 47 before the teams not yet listed are appended there.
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
            // The search also looks at teams appended so far, so no team is added twice; it stops
            // at 32 entries.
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

    /**
     * Collects 16 distinct teams from five bracket slot ranges, in order, skipping empty slots and
     * duplicates. The duplicate check for each range uses only its checkCounts prefix.
     */
    private static void collectQualifiers(int base) {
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

    /**
     * Swaps three teams between the pair's upper division and the one below it. The fixed side is
     * the bottom three of the upper division or the top three of the lower one, depending on
     * division parity; the other side is three distinct random picks.
     */
    private static void swapDivisionTeams() {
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
                // Random picks come from the last 7 places of the upper division; the check loop
                // rejects repeats.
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
                // A pick of randomRange(0, 6) is added to the upper division's size, so picks land
                // near the top of the lower division.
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
            // The upper team is saved before its slot is overwritten. The player's division
            // changes by one for each move, so it follows their team.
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
}
