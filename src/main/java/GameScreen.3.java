public final class GameScreen extends GameCore
{
    public static int state;
    public static int progressMode;
    public static int menuSelection;
    public static int lastCompetition;
    public static int counter;
    public static int timer = 0;
    public static boolean monthReady;
    public static boolean progressShown;
    public static int[] leagueRankTexts;
    public static int[] altLeagueRankTexts;
    public static int[] championRankTexts;
    public static int[] nationLeagueTexts;
    public static String rankSummary;
    public static int step;
    public static boolean auto;
    public static boolean skipStandings;
    public static boolean fixturePlayed;
    public static boolean showLockedNotice;
    public static boolean confirmQuit;
    public static boolean active;
    public static int quitChoice;
    public static int[] menuTexts;
    public static byte[] menuFlags;
    public static int lastSelection;
    public static boolean locked;
    public static int matchResult;
    public static int birthYearOffset;
    public static int slot;

    private static void drawRankLines(int mode, int page)
    {
        switch(page)
        {
        case 0:
            if(needsRedraw)
            {
                drawText(graphics, mode != 2 ? getText(175) : getText(176), 64, 25, 0, 2, 1);
                drawText(graphics, getText(177), 6, 37, 0, 1, 0);
                // Rank texts are indexed by rank minus one, and ranks below 1 fall back to index
                // 0. Bit 0 of leagueType picks the alternate text table.
                drawText(graphics, leagueRank == -1 ? getText(178) : mode != 0 ? formatRank(leagueRank) : (leagueType & 1) != 0 ? getText(altLeagueRankTexts[leagueRank >= 1 ? leagueRank - 1 : 0]) : getText(leagueRankTexts[leagueRank >= 1 ? leagueRank - 1 : 0]), 6, 49, 0, 1, 1);
                if(hasNationLeague || mode == 2 && competitionStatus[1] != -2)
                {
                    drawText(graphics, getText(179), 6, 61, 0, 1, 0);
                    // Outside mode 2 a nation rank below 1 is clamped to 1. In mode 2 it is used
                    // directly, so it must already be a valid index.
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
                    // Spaces become doubled backticks, and doubled backticks then become "` `", so
                    // the whole rank name sits inside one backtick-delimited run for showInfo.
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

        case 1:
            if(needsRedraw)
            {
                drawText(graphics, getText(184), 6, 37, 0, 1, 0);
                drawText(graphics, formatNumber(money), 122, 37, 0, 4, 1);
                if(mode != 0)
                {
                    drawText(graphics, mode == 2 ? getText(185) : getText(186), 64, 25, 0, 2, 1);
                    drawText(graphics, getText(187), 6, 49, 0, 1, 0);
                    drawText(graphics, formatNumber(expenses), 122, 49, 0, 4, 1);
                    drawText(graphics, getText(188), 6, 61, 0, 1, 0);
                    drawText(graphics, formatNumber(income), 122, 61, 0, 4, 1);
                    drawText(graphics, getText(189), 6, 73, 0, 1, 0);
                    drawText(graphics, formatNumber(money + income - expenses), 122, 73, 0, 4, 1);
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
            showInfo(replaceToken(getText(196), "$-K", new StringBuffer().append("`").append(replaceChar(formatNumber(money), ' ', "``")).append("`").toString()));
            return;

        case 3:
            if(needsRedraw)
            {
                drawText(graphics, getText(194), 64, 25, 0, 2, 1);
                drawText(graphics, getText(177), 6, 37, 0, 1, 0);
                drawText(graphics, cupRank == -1 ? getText(178) : new StringBuffer().append(formatRank(cupRank + 1)).append("").toString(), 6, 49, 0, 1, 1);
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
        // Menu, result and progress states draw their own background, so only other states get the
        // generic refresh. State 129 refreshes with -1.
        if(132 != state && state != 134 && state != 134 && 136 != state && 139 != state && 137 != state && needsRedraw)
            refreshScreen(state == 129 ? -1 : 0, false);
        switch(state)
        {
        case 134: // '\206'
            runMenu();
            break;

        case 137: // '\211'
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
                needsRedraw = true;
                screenDirty = true;
                scrollList();
            }
            if(isKeyPressed(8448))
            {
                scrollOffset = 0;
                resultsPage++;
                // In competition 2, stage 2 and below shows only the match list. Otherwise the
                // list, the standings and the table are paged before moving to the progress state.
                if(competition == 2 && stage <= 2 || resultsPage == 3)
                {
                    resultsPage = 0;

                    setMode(136); // '\210'
                }
            }
            break;

        case 136:
            background.setFrame(1);
            background.paint(graphics, 0, 0, 0, 0);
            progressShown = true;
            drawPanel(64, false);
            drawTextBox(getText(36), 64, 68, 10, 2, 0, -1, false, 95, true);
            // Mode 67 first runs extra steps that simulate each month before the regular steps
            if(progressMode == 67)
            {
                if(step < 7)
                {
                    // Steps 1 to 5 simulate months 0 to 4, and step 6 sets up the new season, so
                    // step 0 only spends one frame.
                    if(step > 0 && step < 6)
                    {
                        month = step - 1;
                        simulateMonth();
                    }
                    if(step == 6)
                    {
                        prepareSeason(leagueType, true, true);
                        startSeason();
                    }
                    step++;
                } else
                {
                    // The regular steps run with step shifted down by 7, and the combined count is
                    // restored afterwards. The restore happens only while progressMode is still
                    // 67, because processStep may have changed it.
                    int savedStep = step;
                    step -= 7;
                    processStep();
                    if(progressMode == 67)
                    {
                        savedStep++;
                        step = savedStep;
                    }
                }
            } else
            {
                processStep();
            }
            // With mode 67 the bar spans 13 frames, 7 setup steps plus 6 regular ones; otherwise
            // it spans the 6 regular steps. A step of -1 is drawn as empty.
            drawProgressBar(34, 89, 60, step == -1 ? 0 : step, progressMode == 67 ? 13 : 6);
            if(isKeyPressed(1024))
                quickSim = false;
            break;
        }
    }

    private static void storeResults()
    {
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
        // There are 8 weeks per month, so month*8+week indexes the record slot. For example, month
        // 2, week 5 is slot 21.
        weekRecords[week + (month << 3)] = (short)(convertTime((int)playTime) / 10);
    }

    private static void advanceWeek()
    {
        week++;
        if(week == 8)
        {
            week = 0;
            month++;
            // Reaching month 6 counts as a new year. For 8 weeks per month and 12 months, months
            // are tracked 0 to 11, with index 11 checked elsewhere.
            if(month == 6)
                year++;
            setupMonth(month, leagueType);
        }
        updateTimer();
    }

    private static void tickIfDue()
    {
        // Save frequency 0 saves every turn unless auto-advancing, 1 saves on odd weeks, and 2
        // saves only on the last week (7) of a month.
        if(saveFrequency == 0 && !auto || saveFrequency == 1 && (week & 1) != 0 || saveFrequency == 2 && week % 8 == 7)
            applyOptions(true);
    }

    private static void processStep()
    {
        // Post-increment: step already points at the next case, so a case that returns early still
        // moves on by one next frame. Case 5 does nothing and only uses up one frame.
        switch(step++)
        {
        case 0:
            if(matchPlayed && month == 11)
            {
                if(week == 3)
                {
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
                // While the month is prepared, months 1 to 10 stop here for this frame, so the
                // remaining steps run on the next frame.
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
            updateWeekStats(week);
            updateWeekEvents(week);
            // The first time through, the month is only set up and the step ends, so the fixture
            // is played on a later pass.
            if(!monthReady)
            {
                monthReady = true;
                setupMonth(month, leagueType);
                return;
            }
            break;

        case 4:
            playFixture(week, false, month, 0, -1);
            fixturePlayed = true;
            // The pending competition, stage and opponent become current only after the fixture
            // has been played with the old values.
            competition = nextCompetition;
            stage = nextStage;
            opponent = nextOpponent;
            storeResults();
            return;

        case 5:
            return;

        case 6:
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
        if(needsRedraw)
        {
            background.setFrame(1);
            background.paint(graphics, 0, 0, 0, 0);
            if(debugMode)
            {
                drawText(graphics, quickSim ? getText(210) : getText(211), 2, 50, 0, 1, 2);
                drawText(graphics, simSpeed == 3 ? getText(212) : simSpeed == 2 ? getText(213) : getText(214), 90, 50, 0, 1, 1);
            }
            for(int item = 0; item < 8; item++)
                drawText(graphics, getText(menuTexts[item]), 64, 30 + item * 10, 0, 2, item == menuSelection - 1 ? 1 : 0);
        }
        if(showLockedNotice)
        {
            showDialog(getText(443), -1, 1, true);
            if(isKeyPressed(256))
                showLockedNotice = false;
            return;
        }
        if(confirmQuit)
        {
            showDialog(getText(217), 2, 2, false);
            if(isKeyPressed(256))
            {
                listScroll = 0;
                if(quitChoice == 0)
                {
                    setMode(32);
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
            // Key mask 4096 always acts as choice 1, the continue option, whatever row is
            // selected.
            if(isKeyHeld(4096))
                choice = 1;
            switch(choice)
            {
            case 1:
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
                    menuFlags[1] = 1;
                    if((menuFlags[2] & 2) == 0)
                        menuFlags[3] = 3;
                }
                storeTime(0, playTime);
                setMode(512);
                break;

            case 3:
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
                // The screen opened by choice 3 is only allowed in months 0, 1 and 6; in other
                // months a notice is shown instead.
                setMode(1048578);
                break;

            case 4:
                if((menuFlags[4] & 2) != 0)
                    menuFlags[3] &= ~2;
                setMode(2048);
                break;

            case 5:
                if((menuFlags[4] & 2) != 0)
                    menuFlags[4] &= ~2;
                setMode(4096);
                break;

            case 6:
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
                quitChoice = 1;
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
            simSpeed++;
            // Cycles the speed 1, 2, 3, 1; 0 is skipped.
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
        if(quickSim || competition == 2 && nextStage <= 2)
            storeResults();
        // The schedule has 32 entries per month and 4 per week. Writing -2 marks this week's
        // fixture as done.
        schedule[(month << 5) + 4 * week] = -2;
        matchPlayed = true;
        if(quickSim && tournamentMode)
        {
            showResults = false;
            if(playerTeam != -1)
            {
                locked = true;
                // locked is true only while the quick simulation runs, so updateLeagueStandings
                // resets teams 0 to 15 just in that case.
                runMatch();
                locked = false;
            }
        } else
        if(!skipStandings)
            updateLeagueStandings(true);
        setMode(136); // '\210'
        if(competition != 0 && competition != 4 && competition != 5)
        {
            competitionDone[competition - 1] = 1;
            // The lineup saved before a cup or league match is restored, and the week's points
            // move into lastPoints.
            for(int i = 0; i < 5; i++)
                lineup[i] = lineupBackup[i];

            lastPoints = weekPoints;
            weekPoints = 0;
        }
    }

    private static void updateLeagueStandings(boolean flag)
    {
        // A full refresh clears the results array first. runMatch passes false so the quick-sim
        // result it has just stored is kept.
        if(flag)
            fill(results, (byte)-1);
        if(locked && competition != 4)
            resetTeams(0, 15);
        if(competition == 3)
        {
            for(int i = 0; i < 16; i++)
                if(i != playerTeam && i != opponent)
                    simulateTeam(1, teamIds[i]);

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
                    simulateTeam(1, teamIds[j]);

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
            for(int k = 0; k < teamCounts[leagueType]; k++)
                if(k != playerTeam && k != opponent)
                    simulateTeam(1, teamIds[k]);

            sortTable();
            updateLeague(true, false);
        } else
        if(competition == 4 && !exhibitionOver)
        {
            matchClock = 0;
            playMatch(0, 1, false, false, false, false, -1, false);
        }
    }

    private static void scrollList()
    {
        int i = 7, j = resultSlots;
        // Page 2 shows the fixture table with 4 rows per scroll step; other pages scroll by 7 over
        // resultSlots.
        if(resultsPage == 2 && (roundIndex >= 0 || knockoutActive))
        {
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
                setTableFlags(16);
            drawBracket(true, teamIds, true, roundIndex);
        } else
        {
            lastCompetition = competition;
            drawStandings(competition, true, true);
        }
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
                scrollOffset += i;
                // A step that would pass the last row is undone, so the offset stays on the last
                // reachable page.
                if(scrollOffset >= j)
                    scrollOffset -= i;
            }
        } else
        {
            scrollOffset = 0;
            tablePage = cyclePage(64, 4, tablePage, 8, false);
        }
    }

    private static void drawMatchList()
    {
        drawText(graphics, getText(226), 64, 22, 0, 18, 1);
        resultRows = 0;
        // Each result takes 4 bytes (home, away, home goals, away goals), and a home value of -1
        // ends the list. Only the low 6 bits hold the team index.
        for(int i = 0; i < resultSlots >> 1 && results[resultRows * 4] != -1; i++)
            resultRows++;

        rowY = listScroll;
        for(int j = 0; j < resultRows; j++)
        {
            rowY += 12;
            if(rowY > 29 && rowY < 91)
            {
                // The player's own flag blinks, hidden for 5 of every 10 frames.
                if((results[j * 4 + 0] & 0x3f) != playerTeam || frameCount % 10 < 5)
                    drawFlag(graphics, teamIds[results[j * 4 + 0] & 0x3f], 20, rowY + 2);
                drawText(graphics, teamNames[teamIds[results[j * 4 + 0] & 0x3f]], 35, rowY + 3, 0, 1, 0);
                if((results[j * 4 + 1] & 0x3f) != playerTeam || frameCount % 10 < 5)
                    drawFlag(graphics, teamIds[results[j * 4 + 1] & 0x3f], 95, rowY + 2);
                drawText(graphics, teamNames[teamIds[results[j * 4 + 1] & 0x3f]], 93, rowY + 3, 0, 4, 0);
                drawText(graphics, new StringBuffer().append(results[j * 4 + 2 + 0]).append(" : ").append(results[j * 4 + 3 - 0]).toString(), 65, rowY + 3, 0, 2, 0);
            }
        }

        listScroll -= 2;
        // The list scrolls up 2 pixels a frame and starts again at 107 once its last row is above
        // y 34.
        if(listScroll + resultRows * 12 < 34)
            listScroll = 107;
    }

    public static void runMatch()
    {
        matchPlayed = true;
        if(quickSim)
        {
            int i = playerAtHome ? playerTeam : nextOpponent;
            int k = playerAtHome ? nextOpponent : playerTeam;
            int outcome = playMatch(i, k, true, true, true, true, competition - 1, false) & 0xf;
            // The outcome runs from 1 to 3, with 3 a home win and 2 a draw. The home team's
            // win/draw/loss column is 5 minus the outcome, and the away team's is 1 plus the
            // outcome; column 1 holds points, 3 for a win and 1 each for a draw.
            teamStats[i][5 - outcome]++;
            teamStats[k][1 + outcome]++;
            if(outcome == 3)
                teamStats[i][1] += 3;
            else
            if(outcome == 2)
            {
                teamStats[i][1]++;
                teamStats[k][1]++;
            } else
            {
                teamStats[k][1] += 3;
            }
            matchResult = outcome;
        }
        updateLeagueStandings(false);

        if(competition == 3 && stage == 5 && knockoutActive)
            awardTrophy();

        recordResult(matchResult);
        updateRankings();
        // The first 64 result bytes are saved across updateTurnState and then put back, so the
        // results list can still show them.
        System.arraycopy(results, 0, resultsBackup, 0, 64);
        updateTurnState();
        System.arraycopy(resultsBackup, 0, results, 0, 64);
        showResults = competition != 5 && competition != 4;
        if(showResults)
        {
            setMode(137); // '\211'
            listScroll = 107;
        } else
        {
            setMode(136); // '\210'
        }
    }

}
