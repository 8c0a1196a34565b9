public final class GameScreen extends GameCore {
	public static int state;
	public static int prevState;
	public static int menuIndex;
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
	public static byte[] dataBuffer;
	public static int defaultMode;
	public static String[] textLines;
	public static long timestamp;
	public static int pageIndex;
	public static int selectedPlayer;
	public static int listOffset;
	public static int[] rowData;
	public static int extraCount;
	public static final int[] offsets;
	public static boolean stateDirty;
	public static int amount;
	// characters cycled through by repeated presses of keys 0-9
	public static final char[][] keyChars;
	public static int lastKey;
	public static int keyCharIndex;
	public static long lastKeyTime;
	public static boolean inputCommitted;
	public static boolean drawingInput;

	private static void resetState() {
			for (int i = 0; i < entryCount; i ++) {
					for (int j = 0; j < 3; j ++) {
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
			updateHitFlags();
			fillShorts(scoreTable, (short) -1);
			fillBytes(statusBytes, (byte) 0);
			fillBytes(statusBytes, (byte) 0);
			initMedals();
			fillBytes(levels, (byte) -1);
			levels[1] = 2;
			fillBytes(levelProgress, (byte) -1);
			fillBytes(targets, (byte) -1);
			eventActive = false;
			selectedEvent = -1;
			busy = false;
			notified = false;
			medalIndex = randomInt(0, 16);
			newSeasonFlag = false;
			savedSelection = 0;
			savedCursor = 0;
			int i = 1;
			try {
				// three save blocks of 338 bytes each
				for (; i <= 3; i ++) {
					// Each block starts at (i - 1) * 338, so block 1 is at 0, block 2 at 338 and
					// block 3 at 676; every offset below is relative to that start.
					int index = (i - 1) * 338;
					saveBlocks[index + 0] = levels[i - 1];
					int size = 0;
					switch (i) {
						case 1:
							shuffleLeague(order, league, false);
							size = groupSizes[league];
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
					// 32 fixture rows of 8 bytes fill offsets 4 to 259, which is why the pairs
					// start at 260.
					for (int j = 0; j < 32; j++) System.arraycopy(fixtures[j], 0, saveBlocks, index + 4 + j * 8, 8);
					fillPairs(16);
					// 32 pair bytes take offsets 260 to 291, followed by 32 order bytes at 292 to
					// 323.
					System.arraycopy(pairs, 0, saveBlocks, index + 260, 32);
					for (int j = 0; j < 32; j++) saveBlocks[index + 292 + j] = (byte) order[j];
					saveBlocks[index + 324] = 0;
					// Five shorts of -1 take offsets 327 to 336, leaving 337 as the last byte of
					// the 338-byte block.
					for (int j = 0; j < 5; j ++) putShort(saveBlocks, index + 327 + (j << 1), (short) -1);
					saveBlocks[index + 337] = 0;
				}
				fillBytes(eventBytes, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The league is set up again after the loop because each pass reshuffled order for a
			// different block.
			setupLeague(league, true, false);
			buildSchedule(32, order);
			// The seed is taken from the schedule built for the live league, not from any stored
			// block.
			seed = scheduleKey;
			initStats();
			needsSave = false;
    }

	private static void updateHitFlags() {
			inPairGroup = false;
			for (int i = 0; i < 2; i ++) {
					// league >> 1 << 1 clears the low bit, so leagues 2 and 3 both check
					// pairIds[2] and pairIds[3].
					if (playerId == (pairIds[i + (league >> 1 << 1)] & 0xFF)) {
							inPairGroup = true;
							break;
					}
			}
			inFirstGroup = false;
			for (int i = 0; i < 16; i ++) {
					if ((short) (groupIds[i] & 0xFF) == playerId) {
							inFirstGroup = true;
							break;
					}
			}
			// -2 marks a target the player cannot reach because the player is not in that group;
			// updateTargets treats it like -1.
			if (!inFirstGroup) targets[1] = -2;
			inSecondGroup = false;
			for (int i = 0; i < 32; i ++) {
					if ((short) (groupIds[i + 16] & 0xFF) == playerId) {
							inSecondGroup = true;
							break;
					}
			}
			if (!inSecondGroup) targets[2] = -2;
	}

	private static void updateTargets() {
			prevLevel = level;
			prevPowerRank = powerRank;
			prevTimeRank = timeRank;
			level = targets[0] + 1;
			byte key1, key2;
            // A target of 1 is the top result and maps to rank 5; larger values map to value - 2,
            // floored at 0; -1 and -2 give 0.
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
			pendingMessage = null;
			scrollOffset = 0;
			repaint = true;
			// Entering 264 again while already in 264 only requests a repaint and keeps every
			// other field.
			if (264 == mode && state == 264) return;
			stateDirty = true;
			// State 1048582 is never stored as prevState, so returning from it goes back to the
			// screen before it.
			if (state != 1048582) prevState = state;
			if (mode == 134) setFormation(-1);
			if (mode != 8388619 && state != 8388619) blinkTick = 0;
			// The cursor and scroll position survive any move into or out of 1048582 or 131072.
			if (state != 1048582 && mode != 1048582 && state != 131072 && mode != 131072) {
					cursor = 0;
					scrollTop = 0;
			}
			state = mode;
			menuIndex = 0;
			stateChanged = true;
			repaint = true;
			stateTimer = 0;
			stepIndex = 0;
			frame = 0;
			actionPending = false;
			returnRequested = false;
			inputText = "";
			editing = false;
			textMode = false;
			listLength = 0;
			switch (mode) {
				case 32:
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
					menuIndex = defaultMode;
					// Both formation rows and their backups are reset to the identity order 0-17.
					for (int i = 0; i < 2; i ++) for (int j = 0; j < 18; j ++) formation[i][j] = formationBackup[i][j] = (byte) j;
					listLength = 0;
					return;

				case 258:
				case 514:
				case 8388611:
					// The stored cursor is split into pages of three; for example, 7 gives page 2
					// and cursor 1.
					pageIndex = storedCursor / 3;
					cursor = storedCursor % 3;
					return;

				case 515:
				case 8388609:
					menuIndex = saveData[441];
					// A negative saved menu index, such as an unset value, falls back to the first
					// entry.
					if (menuIndex < 0) menuIndex = 0;
					break;

				case 2051:
					if (!useSavedCursor) {
							cursor = savedCursor;
							selection = savedSelection;
							useSavedCursor = false;
					} else {
							cursor = altCursor;
					}
					loadItem(selection, league);
					return;

				case 8192:
					enterMatch();
					return;

				case 8194:
					{
						prevLevel = targets[0];
						int adjust = 0;
						byte powerTarget = targets[2];
						if (inSecondGroup) {
							prevPowerRank = levels[2];
							// Progress of 5 or more lowers the level by 2; otherwise the rank
							// starts at 0.
							if (5 <= levelProgress[2]) prevPowerRank -= 2;
							else prevPowerRank = 0;
						} else {
							prevPowerRank = powerTarget - 2;
						}
						// Targets of -1 and 1 override the value computed above, with the same
						// meaning as in updateTargets.
						if (powerTarget == -1) prevPowerRank = 0;
						else if (powerTarget == 1) prevPowerRank = 5;
						byte timeTarget = targets[1];
						if (inFirstGroup) {
							prevTimeRank = levels[1];
							// Progress of 2 or more lowers the level by 1; a result of -1 or 0 is
							// raised to 1.
							if (2 <= levelProgress[1]) prevTimeRank --;
							if (prevTimeRank == -1) prevTimeRank = 1;
						} else {
							prevTimeRank = timeTarget - 2;
						}
						if (prevTimeRank == 0) prevTimeRank = 1;
						if (timeTarget == -1) {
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
						amount = getValue(selectedPlayer);
						inputBuffer.setLength(0);
						inputBuffer.append(amount);
						return;
					}

				default: break;

			}
	}

	private static void updateOfferScreen() {
			drawText(graphics, new StringBuffer().append(getText(487)).append(formatNumber(totalValue + bonusValue - deduction)).toString(), 64, 26, 0, 2, 0);
			primaryLabel = getText(195);
			secondaryLabel = getText(120);
			drawText(graphics, getText(607), 64, 38, 0, 2, 0);
			drawText(graphics, getText(608), 64, 50, 0, 2, 0);
			drawField("", names[0][selectedSlot] == null ? " " : names[0][selectedSlot], 11, 62, 64, true, true, false);
			int slotPlayer = playerAt(playerId, selectedSlot);
			// A positive difference is what the player must add on top of the player given in the
			// swap.
			int difference = getValue(selectedPlayer) - getValue(slotPlayer);
			drawText(graphics,
					new StringBuffer().append(difference < 0 ? getText(610) : getText(611)).append(" ").append(formatNumber(Math.abs(difference)))
					.toString(), 64, 74, 0, 2, 0);
			// The slot cycles over the 18 squad positions.
			selectedSlot = cycleSelection(64, 4, selectedSlot, 18, true);
			// A swap is allowed only when the difference is no more than the funds left after
			// bonus and deduction.
			boolean tooExpensive = difference > totalValue + bonusValue - deduction;
			if (tooExpensive) {
					// The warning is hidden on every third blink tick, which makes it flash.
					if (blinkTick % 3 != 0) {
							drawText(graphics, getText(491), 5, layoutY[0], 0, 1, 2);
					}
			} else {
					showMessage(getText(268));
			}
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
					// When the screen was opened from the formation screen, the return is only
					// flagged and the formation screen handles it.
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
			byte rating = getRating(value, false);
			byte lvl = 5;
			int group = getGroup(value);
			// Thresholds are five per group; the first threshold at or above the rating gives the
			// level, and 5 means none matched.
			for (int i = 0; i < 5; i ++) if (rating <= levelThresholds[i + group * 5]) {
					lvl = (byte) i;
					break;
			}
			// Odd leagues cap the level at 4.
			if (((league & 1) == 1) && (lvl >= 5)) {
					lvl = 4;
			}
			if (lvl < 0) return 0;
			return lvl;
	}

	private static void updateLevel() {
			level = getLevel(playerId);
	}

	private static short findPosition(short value, int group) {
			short offset = 0;
			short pos = -1;
			for (int i = 0; i < group; i ++) offset += groupSizes[i];
			for (int i = 0; i < groupSizes[group]; i ++) {
					if ((short) (groupMembers[offset + i] & 0xFF) == value) {
							pos = (short) i;
							break;
					}
			}
			// The result is 1-based; a value not found in the group returns 0.
			return (short) (pos + 1);
	}

	private static short getRankScore(short value) {
			byte rank;
			short rankScore;
			if ((rank = getRating(value, false)) <= 66) {
					rankScore = 100;
			} else if (rank <= 75) {
					// For example, a rating of 70 gives 1000 - 5 * 100 = 500, and a rating of 90
					// in the last branch gives 50000 - 10 * 2000 = 30000.
					rankScore = (short) (1000 - (75 - rank) * 100);
			} else {
					rankScore = (short) (50000 - (100 - rank) * 2000);
			}
			return rankScore;
	}

	private static short getCostBonus(short value) {
			int group = getGroup(value);
			short pos = findPosition(value, group);
			short bonus;
			// Odd groups pay a tenth of the even-group bonus; for example, position 10 gives 45 in
			// an odd group and 450 in an even group.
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

	private static void updateTimeRank() {
			timeRank = getTimeRank(playerId);
			if (timeRank <= 0) {
					timeRank = 1;
					return;
			}
			if (timeRank > 5) timeRank = 5;
	}

	private static void updatePowerRank() {
			powerRank = getPowerRank(playerId);
			if (powerRank == 0) {
					powerRank = 1;
					return;
			}
			if (powerRank > 5) powerRank = 5;
	}

	private static void updatePlayerValue(short id) {
			if (id == playerId) {
					baseValue = getBaseValue((int) id);
					// Above 60000 the base value alone counts, with no rank or cost part.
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
			byte rating = getRating(value, false);
			byte rank = 4;
			for (int i = 0; i < 5; i ++) if (rating <= timeThresholds[i]) {
					rank = (byte) i;
					break;
			}
			return rank;
	}

	private static byte getPowerRank(short value) {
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
			if (isKeyPressed(512)) {
					textMode = !textMode;
			}
			if (!multiTap && !textMode) {
					editing = false;
			} else {
					editing = true;
			}
			int maxLength = multiTap ? 10 : 6;
			int current = 0;
			if (!multiTap && !textMode) {
					if (inputBuffer.length() > 0) {
							current = Integer.parseInt(inputBuffer.toString());
					}
					if (keyState != 0) {
							if (isKeyHeld(32772)) {
									int next;
									if (roundToDozen) {
											// Rounding down to a multiple of 12 can cancel a step
											// smaller than 12; for example, 24 + 5 = 29 becomes
											// 24.
											next = (current + stepSizes[stepIndex * 2 + 1]) / 12 * 12;
									} else {
											next = current + stepSizes[stepIndex * 2];
									}
									// Stepping above maxValue wraps to 0, and stepping below 0
									// wraps to maxValue.
									if (next > maxValue) next = 0;
									inputBuffer.setLength(0);
									inputBuffer.append(next);
							} else if (isKeyHeld(131136)) {
									int next;
									if (roundToDozen) {
											next = (current - stepSizes[stepIndex * 2 + 1]) / 12 * 12;
									} else {
											next = current - stepSizes[stepIndex * 2];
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
					// Multi-tap uses keys 2-9 only; plain text mode takes all digits 0-9.
					if ((digit >= 0 && digit <= 9 && !multiTap && textMode || digit >= 2 && digit <= 9 && multiTap) && !inputFull) {
							if (keyState == lastKey && multiTap) {
									// Repeats within 200 ms are put back as if not yet read;
									// presses between 200 and 1200 ms cycle the last character;
									// later presses start a new character.
									if (keyState == lastKey && elapsed > 200L) {
											if (elapsed < 1200L) {
													if (multiTap) {
															// The modulus leaves out the last entry of each
															// key's list, so cycling never reaches it; that
															// entry is the digit typed outside multi-tap.
															keyCharIndex = ++keyCharIndex % (keyChars[digit].length - 1);
															int length = inputBuffer.length();
															inputBuffer.setCharAt(length == 0 ? 0 : length - 1, keyChars[digit][keyCharIndex]);
													}
											} else if (inputBuffer.length() == maxLength) {
													inputFull = true;
											} else {
													keyCharIndex = 0;
													if (multiTap) {
															inputBuffer.append(keyChars[digit][0]);
													} else {
															inputBuffer.append(keyChars[digit][keyChars[digit].length - 1]);
													}
											}
									} else {
											// Rolling lastKeyTime back keeps the interval measured
											// from the earlier press, so a bounce does not restart
											// the timer.
											lastKeyTime -= elapsed;
											keyState = lastKey;
									}
							} else if (inputBuffer.length() < maxLength) {
									keyCharIndex = 0;
									if (multiTap) {
											inputBuffer.append(keyChars[digit][0]);
									} else {
											inputBuffer.append(keyChars[digit][keyChars[digit].length - 1]);
									}
							} else {
									inputFull = true;
							}
							lastKey = keyState;
					} else {
							lastKey = -1;
					}
			}
			if ((!multiTap && textMode || multiTap) && isKeyPressed(134217792) && inputBuffer.length() > 0) {
					inputFull = false;
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					inputCommitted = true;
					return;
			}
			// After 1200 ms without a key, the pending character counts as accepted, so a deleted
			// one no longer holds the cursor.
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
							// The input counts as settled 1200 ms after the last key, or straight
							// after a delete.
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
											// The cursor cell turns yellow for 6 of every 9
											// frames, which makes it blink.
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
			int labelWidth = drawText(graphics, label, x, y, 0, 1, highlightLabel ? 1 : 0);
			int valueWidth = textWidth(value, 0);
			graphics.setColor(6842729);
			// The value is centred just past the label, with a 7-pixel gap and half the value's
			// width rounded up.
			int center = x + labelWidth + (valueWidth + 1) / 2 + 5 + 2;
			drawText(graphics, value, center, y, 0, 2, selected ? 2 : 0);
			if (selected) {
					drawUnderline(center - 1, y + 1, (valueWidth >> 1) + 4, 1, 3);
			}
			// The return value is the right edge of the value, which callers can use to place the
			// next item.
			return center + (valueWidth + 1) / 2;
	}

	private static void drawLabelRow(String label, String value, int x, int y, boolean nextLine) {
			drawText(graphics, label, x, y, 0, 1, 0);
			if (nextLine) {
					y += fontHeights[0] + 2;
			}
			drawText(graphics, value, 121, y, 0, 4, 1);
	}

}
