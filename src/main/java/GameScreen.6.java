public final class GameScreen extends GameCore {
    public static int state;
    public static int menuIndex;
    public static int tradeMode;
    public static boolean tradeReady;
    public static boolean receiving;
    public static int storedValue;
    public static String headerText = null;
    public static String hintValue = null;
    public static final int[] valueTable;
    public static boolean pendingExit;
    public static boolean blinking;
    public static boolean busy;
    public static int confirmChoice;
    public static int stepCount;
    public static byte[] buffer;
    public static int rowIndex;
    public static int columnIndex;
    public static int pageIndex;
    public static int[] iconIds;
    public static long scrollStartTime;
    public static int[] swapPairs;
    public static int swapCount;
    public static int selectedGroup;
    public static int[] itemIds;
    public static int resultItem;
    public static final char[][] charTable;

    /**
     * Swaps two entries of teamOrder[team]. In state 8388615 a swap must cross the boundary
     * between slots below 11 and slots 11 and up; each such swap is logged in swapPairs as (low
     * slot, high slot), at most three times. Returns false when the swap is refused, and nothing
     * is changed then.
     */
    private static boolean swapSlots(int team, int first, int second) {
        // in state 8388615 up to three swaps between the first 11 slots and the rest are recorded
        if (state == 8388615) {
            // Two slots at 11 or above never swap in this state.
            if (first >= 11 && second >= 11) {
                return false;
            }

            // Both below 11 is allowed and is not logged; only a crossing swap takes one of the
            // three log entries.
            if (first < 11 || second < 11) {
                // The pair is stored with the slot below 11 first, so swapPairs[1], [3] and [5]
                // always hold the slot at 11 or above. drawItemList reads those odd indexes to
                // highlight rows.
                if (first >= 11 && second < 11 && swapCount < 3) {
                    swapPairs[swapCount << 1] = second;
                    swapPairs[(swapCount << 1) + 1] = first;
                    swapCount++;
                } else if (first < 11 && second >= 11 && swapCount < 3) {
                    swapPairs[swapCount << 1] = first;
                    swapPairs[(swapCount << 1) + 1] = second;
                    swapCount++;
                } else {
                    // A fourth crossing swap is refused once swapCount reaches 3.
                    return false;
                }
            }
        }

        byte saved = teamOrder[team][first];
        teamOrder[team][first] = teamOrder[team][second];
        teamOrder[team][second] = saved;

        // In mode 2 with the menu hidden, the new order is also copied into savedTeamOrder so the
        // two arrays stay equal.
        if (gameMode == 2 && !menuVisible) {
            System.arraycopy(teamOrder[team], 0, savedTeamOrder[team], 0, teamOrder[team].length);
        }

        return true;
    }

    /**
     * Two-level picker. With selectedGroup at -1 it lists groups of three records, and otherwise
     * it lists the three records of the chosen group. Returns true when the caller should leave
     * the menu.
     */
    private static boolean runSlotMenu(int slot) {
        final int VISIBLE_ROWS = 6;
        final int ITEM_HEIGHT = 10;
        final int START_Y = 27;

        refreshScreen(3, false);
        drawPositionMap(slot, false);
        drawTitle(getText(370));

        if (selectedGroup == -1) {
            byte[] nameBuffer = new byte[5];

            // Shows six rows starting at scrollTop. The y counter gives the screen row, and row
            // gives the group index.
            for (int row = scrollTop, y = 0; row < VISIBLE_ROWS + scrollTop; row++, y++) {

                for (int i = 0; i < nameBuffer.length; i++) {
                    // Odd positions get '-', so five bytes give the pattern c-c-c.
                    boolean isSeparatorPos = (i & 1) == 1;
                    if (isSeparatorPos) {
                        nameBuffer[i] = '-';
                        continue;
                    }

                    int idPos = 1 + i / 2;
                    // Records are 67 bytes long and a group is three records, so the group's first
                    // record is read here. For example, row 2 starts at 67*6 = 402 and its bytes
                    // 1..3 are used.
                    int offset = 67 * (row * 3);
                    byte charCode = recordData[offset + idPos];

                    nameBuffer[i] = charCode;
                }

                String itemName = new String(nameBuffer);
                boolean highlight = cursor == row;
                int posY = START_Y + ITEM_HEIGHT * y;
                drawText(graphics, itemName, 35, posY, 0, 2, highlight ? 1 : 0);

                if (cursor == row) {
                    iconSprite.draw(graphics, 3, 52 - (animTick % 5 > 2 ? 1 : 0), posY + 1, 0);
                }
            }

            // The group count is recordCount / 3. Any records left over after the last full group
            // are not listed.
            cursor = navigate(1, 16, cursor, recordCount / 3, true);

            // Keeps the cursor inside the six visible rows, scrolling down or up as needed.
            if (cursor >= scrollTop + VISIBLE_ROWS) {
                scrollTop = cursor - VISIBLE_ROWS + 1;
            }
            if (cursor < scrollTop) {
                scrollTop = cursor;
            }

            // Opening a group puts the cursor on the position inside the group of the record that
            // is already selected.
            if (isKeyPressed(260)) {
                selectedGroup = cursor;
                cursor = selectedRecord % 3;
            } else if (isKeyPressed(17)) {
                // At group level, key 17 loads the first record of the group under the cursor.
                selectedRecord = cursor * 3;
                loadRecord(selectedRecord);
            }
        } else {
            // Seven bytes give four characters with '-' between them, taken from bytes 1..4 of the
            // record.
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
                    // Record index is selectedGroup*3 + row, and each record is 67 bytes.
                    final int baseStride = 67 * (slotBase + row);
                    final byte charCode = recordData[baseStride + idPos];
                    nameBuffer[i] = charCode;
                }

                String label = new String(nameBuffer);
                drawText(graphics, label, 35, 36 + 15 * row, 0, 2, cursor == row ? 1 : 0);

                if (cursor == row) {
                    iconSprite.draw(graphics, 2, 13 - (animTick % 5 > 2 ? 1 : 0), 36 + 15 * row + 1, 0);
                }
            }

            cursor = navigate(1, 16, cursor, 3, true);

            // Going back restores the group as the cursor and scrolls so it stays visible in the
            // six-row window.
            if (isKeyPressed(64)) {
                cursor = selectedGroup;
                selectedGroup = -1;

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

        // Key 8192 leaves the picker from either level and resets the cursor.
        if (isKeyPressed(8192)) {
            cursor = 0;
            return true;
        }

        return false;
    }

    /**
     * Draws the formation map for a team. team -1 draws only the background, and blink makes the
     * cursor slot flash.
     */
    private static void drawPositionMap(int team, boolean blink) {
        iconSprite.drawRegion(graphics, 0, 79, 30, 0, 0, 0);

        if (team == -1) {
            return;
        }

        for (int index = 0; index < 11; index++) {
            int offsetY;
            int offsetX;
            // Index 0 is placed at a fixed spot. The other slots scale fieldPositions into the
            // map, for example x: (v<<5)*35/672 = v*35/21.
            if (index == 0) {
                offsetY = 27;
                offsetX = 0;
            } else {
                offsetY = -(fieldPositions[index][0] << 5) * 50 / 1056 + 6;
                offsetX = (fieldPositions[index][1] << 5) * 35 / 672;
            }
            // Role by index: 0 is the first group, then defenderCount slots, then midfielderCount
            // slots, then the rest.
            int role = index == 0 ? 0 : index <= defenderCount ? 1 : index <= defenderCount + midfielderCount ? 2 : 3;
            // The cursor slot is hidden for 3 of every 7 blink ticks, so it flashes.
            if (cursor != index || blinkTick % 7 > 3 || !blink) {
                iconSprite.draw(graphics, 6 + role, 96 + offsetX, 47 + offsetY, 0);
            }
        }
        // The record label is shown only in state 513 and only when a record is selected.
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
            // team -1 lists itemIds directly. Otherwise teamOrder maps each row to a player index.
            int index = team == -1 ? row + scrollTop : (int) teamOrder[team][row + scrollTop];
            String s = team == -1 ? nameOf(itemIds[index]) : teamPlayerNames[team][index];
            if (markedRow == scrollTop + row) {
                graphics.setColor(10066329);
                graphics.fillRect(7, 25 + 12 * row, 58, 11);
            }
            if (team == -1) {
                // Row numbers run 1..11 and then start again, so every 11th row shows 11 and not
                // 0.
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

            // Names longer than 8 characters are cut unless the row has the cursor. The cursor row
            // keeps the full name so it can scroll.
            s = s != null && s.length() > 8 && cursor != scrollTop + row ? s.substring(0, 8)
                    : s;
            // Scrolling starts only after more than 5 time units have passed since the last key 17
            // press. The clip and the repainted background clear the old text first.
            if (s.length() > 8 && currentTime - scrollStartTime > 5L) {
                graphics.setClip(23, 27 + 12 * row, 42, 7);

                if (markedRow == scrollTop + row) {
                    graphics.setColor(10066329);
                    graphics.fillRect(7, 25 + 12 * row, 58, 11);
                } else {
                    graphics.drawImage(backgroundImage, 0, 15, 0);
                }

                // Rows that are the high slot of a logged swap draw in style 2.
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

        // Key 17 resets the scroll delay, so a newly focused long name starts unscrolled.
        if (isKeyPressed(17)) {
            repeatDelay = 32;
            scrollStartTime = currentTime;
        }

    }

    private static void handleResultState() {
        switch (state) {
            case 65538:
                headerText = getText(195);
                hintValue = getText(120);
                resetState();

                // Ignored while busy. Otherwise scores and cursor are reset before the match is
                // set up and loaded.
                if (isKeyPressed(8192) && !busy) {
                    homeScore = 0;
                    awayScore = 0;
                    cursor = 0;
                    scrollTop = 0;
                    matchPaused = false;
                    initMatch();
                    setMode(512);
                    loadMatch();
                }
                break;
            default:
                break;
        }
    }

    private static void updateStateMachine() {
        // States 1048579 and 1048586 skip the common redraw. The listed states force a menu redraw
        // before it.
        if (state != 1048579 && state != 1048586) {
            if ((state == 1048583) || (state == 1048588) || (state == 1048595) ||
                    (state == 1048582) || (state == 1048590)) {
                redrawMenu = true;
            }

            refreshScreen(0, false);
        }

        switch (state) {
            case 1048578:
                drawModeMenu(2);
                if (isKeyPressed(8448)) {
                    chosenMode = menuIndex;
                    // Menu entry 2 builds the list by group. The other entries build it by
                    // chosenMode.
                    if (menuIndex == 2) {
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
                updateItemGrid(teamList);
                drawTitle(getText(459));

                // The own team cannot be picked as the trade partner.
                if (isKeyPressed(8448) && ownTeam != teamList[gridIndex]) {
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
                    // Row cursor maps to a player through teamOrder[1], which selectTeam set up
                    // for the chosen team.
                    resultItem = playerId(chosenTeam, teamOrder[1][cursor]);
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
                runExchange();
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

    /**
     * Copies the team's usable player ids into itemIds, from the first 18 slots, stopping at 500
     * entries.
     */
    private static void collectItems(int team) {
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

    private static void updateTradeScreen() {
        switch (state) {
            case 4194304:
                // stage*8 + step is a linear progress count. Mode 3 shows the table after 40 (or
                // at 40 once the step is done), and mode 2 does so after 9.
                if (tradeMode == 3 && ((stage << 3) + step > 40 || (stage << 3) + step == 40 && stepDone)
                        || tradeMode == 2 && ((stage << 3) + step == 9 && stepDone || (stage << 3) + step > 9)) {
                    // Mode 2 uses the two-column limit until progress reaches 33.
                    if (tradeMode == 2 && (stage << 3) + step < 33) {
                        setTradeFlags(16);
                        drawTradeTable(true, tradeList, remoteTrade, 2);
                    } else {
                        drawTradeTable(true, tradeList, remoteTrade, modeLimits[tradeMode - 1]);
                    }
                } else if (tradeMode == 2 && (stage << 3) + step <= 9) {
                    setTradeFlags(16);
                    drawTradeTable(true, tradeList, remoteTrade, 0);
                } else {
                    drawTradeMenu(tradeMode, true, remoteTrade);
                    if (tradeMode == 3) {
                        tradeColumn = navigate(64, 4, tradeColumn, 8, false);
                    } else if (isKeyPressed(1)) {
                        listScroll -= 7;
                        if (listScroll <= 0) {
                            listScroll = 0;
                        }
                    } else if (isKeyPressed(16)) {
                        listScroll += 7;
                        // Paging down by 7 is undone if it would pass the item count.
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
                finishTrade(remoteTrade && tradeReady || !remoteTrade, remoteTrade);
                break;

            case 4194306:
                refreshScreen(1, false);
                if (!receiving) {
                    drawTradeList(tradeMode);
                } else {
                    drawTradeList(peerMode);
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
                        // Non-receiving side only refills the list. The receiving side refills it
                        // and also applies the trade.
                        break;
                    }
                    fillList(tradeList, tradeAmount, false);
                    applyTrade(tradeItemCount, tradeList);
                }
                break;

            default:
                break;
        }

        if (state == 4194305) {
            if (isKeyPressed(1)) {
                listScroll = listScroll <= 0 ? 0 : --listScroll;
            } else if (isKeyPressed(16)) {
                // Clamps the scroll so four rows stay visible, to the range 0..listSize-4.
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

    private static void updateMainMenu() {
        switch (state) {
            case 8388608:
                if (redrawMenu) {
                    drawFrame(true, false, false);
                    drawMenuItems(444, 7, 4); // main menu item list
                }

                if (blinking) {
                    String ref;
                    drawOption(ref = getText(217), -1, 2, false);

                    if (isKeyPressed(256)) {
                        menuTimer = 0;
                        if (confirmChoice == 0) {
                            setMode(32);
                            pendingExit = false;
                            gameMode = 5;
                        } else {
                            blinking = false;
                        }
                    }
                } else if (isKeyPressed(1)) { // go up
                    // Adding 6 mod 7 moves up one with wrap-around. Entry 4 has no action, so it
                    // is skipped in both directions.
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
                            // Entry 6 opens a confirm prompt. The next key 256 acts on
                            // confirmChoice: 0 exits to mode 32, and any other value dismisses the
                            // prompt.
                            blinking = true;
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
                if (pickValue()) {
                    setMode(8388608);
                }
                break;

            case 8388611:
                if (runSlotMenu(0)) {
                    setMode(8388608);
                }
                break;

            case 8388612:
                refreshScreen(7, true);
                drawCenteredLabel(getText(347), soundOn ? getText(9) : getText(10), 9, 38, 90,
                        menuIndex == 0, false, menuIndex == 0);
                drawCenteredLabel(getText(348), getText(iconIds[levelSetting]), 9, 70, 90,
                        menuIndex == 1, false, menuIndex == 1);
                if (isKeyHeld(68) && menuIndex == 0) {
                    soundOn = !soundOn;
                    if (soundOn) {
                        playSound(6);
                    } else {
                        refreshSound();
                    }
                }

                // menuIndex only moves between 0 and 1 in this state, so the volume branch at
                // index 3 is never reached from here.
                if (menuIndex == 3) {
                    setVolume(navigate(64, 4, volume, 3, true));
                }

                if (menuIndex == 1) {
                    // levelSetting cycles 0..3 and indexes iconIds to pick its label text.
                    levelSetting = (byte) navigate(64, 4, levelSetting, 4, true);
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

                // Saving is read before updateSave, so leaving with key 8192 is allowed only if no
                // save was running at the start of this frame.
                boolean idle = !saving;

                updateSave();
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

}
