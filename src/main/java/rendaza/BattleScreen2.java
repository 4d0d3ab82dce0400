/*
 * Runs a four-seat card table on top of BattleScreen: it keeps the local hand of up to ten Cursor
 * cards, each seat's played, bonus and meld cards, and a turn timer. Server events (startRound or
 * loadTable first, then onCardPlayed, onDiscard, onMeldTaken, onMeldReceived, setCurrentSeat,
 * onRoundEnd) rewrite these arrays and give cards new animation targets. release() steps the
 * animations, updates the elapsed seconds and fires the timeout action; update() turns touches
 * into card toggles and reorders; draw() paints everything. Card groups are judged only on the
 * numbers id / 4 and id % 4 through isSequence and isSuitRun, and regroupHand stores group marks
 * in each hand card's state byte. Menu actions 7, 8 and 9 arrive in onPointerDrag and are answered
 * through ServerRequestSender, after which the next server event drives the screen again.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class BattleScreen2 extends BattleScreen
{
    /**
     * The single instance, created lazily by resetSlots and reused afterwards.
     */
    public static BattleScreen2 instance3;
    /**
     * Baseline of the hand row: layoutHand places unraised cards at pointer.y and raised ones
     * scale * 15 above it. It is set in layoutPositions.
     */
    public static Position3D pointer;
    public static Position3D[] anchors;
    /**
     * Per-position anchors for chip counts and the turn star, indexed by a seat's slotOrder value
     * (0 to 3); draw() reads x, y and z from them and skips the timer while entry 0 is null.
     */
    public static Position3D[] labelPositions;
    public static Position3D[]     spareAnchors;
    /**
     * Per-position centers for played cards (layoutSeat, onCardPlayed, loadTable) and for the
     * end-of-round discard rows in drawHud; entries 0 and 2 also fix the vertical middle of the
     * table used for the timer and for newly drawn hand cards.
     */
    public static Position3D[]     seatPoints;
    /**
     * Per-position centers for meld rows and bonus cards.
     */
    public static Position3D[]     handPoints;

    /**
     * Static, so shared by every instance: distance between hand slots, recomputed by layoutHand
     * from the card count and by loadTable for ten cards.
     */
    private static int        slotSpacing  = 12;

    /**
     * Static overlap step derived from slotSpacing and capped at cardWidth / 4; drawHud reuses it
     * for the horizontal discard row and, when it is at most 12 on screens wider than 200,
     * replaces it by 20 for the vertical rows.
     */
    private static int cardSpacing  = 12;

    /**
     * Highest group mark handed out by regroupHand. It restarts at 3, so scanned groups get marks
     * 4, 5 and 6, while marks 1 to 3 belong to groups built around taken cards (roundIndex).
     */
    private int               comboLevel;
    /**
     * Player id whose turn it is; compared with GameMidlet.player.targetId2 to decide whether the
     * local player acts.
     */
    private int               turnIndex;
    private int               turnCounter;
    /**
     * Player id that played the card now lying on the table (pendingCardId); onDiscard looks up
     * its seat to find where that card lies.
     */
    private int               lastSeat;
    /**
     * Id of the last card played, -1 after resetState; menu action 7 adds it to the group check
     * and onDiscard moves it into the hand.
     */
    private int               pendingCardId;
    /**
     * Player id (not a seat index) marked by the star in draw(); onDiscard moves that player's
     * latest played card.
     */
    private int               targetSeat;
    /**
     * Card held during a slot-to-slot move; cellIndex -1 means none, which makes commitDrag return
     * at once and stops drawHud from drawing it.
     */
    private Cursor                 dragCard;
    /**
     * Slot the dragged card came from, -1 when none; commitDrag puts the card back here.
     */
    private int               dragOrigin;
    /**
     * Set once the round has a result; it hides played cards in drawHud and the star in draw(),
     * and stops the current player's chip count from blinking.
     */
    private boolean           roundOver;
    private int               winnerSeat;
    private boolean           meldOpened;
    private boolean           autoMeld;
    private boolean           pendingFlag;
    private Cursor                 hintCard;

    private Position3D             panelAnchor;

    /**
     * Scratch cursor rebuilt for each id drawn by drawHud, because meld and discard rows store
     * plain ids rather than Cursor objects.
     */
    private Cursor                 tempCard;
    /**
     * Count of groups built around taken cards for the local player; each successful onDiscard on
     * the local turn increments it and uses the new value as that group's mark.
     */
    private int               roundIndex;
    /**
     * Screen x of slot 0's center, computed by layoutHand.
     */
    private int               handLeft;
    /**
     * Offset from the grabbed card's center to the touch point, so the card does not jump under
     * the finger.
     */
    private int               dragOffsetX;
    private int               dragOffsetY;
    /**
     * Slot grabbed by the current touch, -1 when the touch hit no card.
     */
    private int               dragIndex;
    private int[]             seatCounts   = new int[4];
    /**
     * Local hand, kept packed to the left with empty slots (cellIndex -1) at the end. Entries stay
     * null until startRound fills all ten, and most later hand methods dereference them.
     */
    private Cursor[]               hand         = new Cursor[10];
    /**
     * References to hand cards that were taken from the table, in the order taken; their state
     * bytes are the marks isTopCard looks for. An entry whose cellIndex is -1 is free.
     */
    private Cursor[]               topCards     = new Cursor[3];
    /**
     * Per-seat counters indexed by seat (0 to 3), all cleared by resetState.
     */
    private int[]             seatMeldCounts = new int[4];
    private int[]             seatBonusCounts = new int[4];
    private byte[]            seatFlags     = new byte[4];
    private byte[]            seatTurns     = new byte[4];
    /**
     * -1 means no score; onRoundEnd gives -2 a label of its own.
     */
    private int[]             seatScores    = new int[4];
    /**
     * Marker colors chosen by drawMarker: the first for marks 1 and 4, the second for 2 and 5, the
     * third for 3 and 6.
     */
    private int               blueMarkerColor  = 473848;
    private int               cyanMarkerColor  = 517368;
    private int               greenMarkerColor = 522270;
    /**
     * Spacing for table cards; the constructor sets it to scale * 35, and drawHud uses half of it
     * as the smallest meld step.
     */
    private int               cardStep     = 0;
    private int               hasEnded = 0;
    private boolean           holding      = false;
    /**
     * True from a touch on a hand card until the finger is released; while it is set, release()
     * does not step hand animations, so the card stays under the finger.
     */
    private boolean           dragging     = false;
    /**
     * Mode for release(byte): -2 idle, -1 put the dragged card into the selected slot, 0 or more
     * also a group mark to restore. resetState and release(byte) set it back to -2.
     */
    private int               pendingAction   = -2;
    private Cursor                 hoverCard    = null;

    /**
     * Up to five raised card ids gathered by menu action 7; onDiscard later moves these same cards
     * into the new taken group.
     */
    private int[]             meldBuffer   = new int[5];
    /**
     * Played cards per seat, four places each; a card's place comes from the server (seatTurns)
     * rather than from filling order.
     */
    private Cursor[][] playedCards;

    /**
     * Meld ids per seat in twelve places; groups are separated by a single -1, and two -1 in a row
     * mark the end of the used part.
     */
    private int[][] meldIds;

    /**
     * Up to three taken cards shown beside each seat.
     */
    private Cursor[][] bonusCards;

    /**
     * Ids of each seat's remaining cards shown after the round; onRoundEnd replaces the whole
     * array with the server's rows.
     */
    private int[][] discardIds;

    /**
     * Soft-key items carrying action ids 7, 8 and 9, which onPointerDrag switches on.
     */
    private MenuItem          menuPlay;
    private MenuItem          menuDiscard;
    private MenuItem          menuSkip;

    public BattleScreen2()
    {
        super();
        // The four tables are sized here: four played places, twelve meld places, three bonus
        // places and eleven discard places per seat; resetState then fills them with null or -1.
        playedCards  = new Cursor[4][];
        for (int i = 0; i < playedCards.length; i++)
            playedCards[i] = new Cursor[4];

        meldIds  = new int[4][];
        for (int i = 0; i < meldIds.length; i++)
        {
            meldIds[i] = new int[12];
        }

        bonusCards  = new Cursor[4][];
        for (int i = 0; i < bonusCards.length; i++)
            bonusCards[i] = new Cursor[3];

        discardIds  = new int[4][];
        for (int i = 0; i < discardIds.length; i++)
            discardIds[i] = new int[11];

        // resetState also creates dragCard, topCards and hintCard, which drawHud and the hand
        // methods dereference.
        resetState();
        menuPlay = new MenuItem(Strings.eat, 7);
        menuDiscard = new MenuItem(Strings.get, 8);
        menuSkip = new MenuItem(Strings.downPhom, 9);
        CanvasAvatar.screenRenderer.load();
        // With scale 1 table cards are spaced 35 pixels apart; larger scales widen the spacing
        // proportionally.
        cardStep = scale * 35;
    }

    /**
     * Stores the start of the turn timer in whole seconds; release() computes bestTick as the
     * seconds elapsed since this value.
     */
    private static void recordStartTime()
    {
        tick = System.currentTimeMillis() / 1000L;
    }

    /**
     * Rebuilds group marks for the loose part of the hand in two passes. The first pass relies on
     * the hand being in ascending id order: it tests each three neighbouring unmarked cards and,
     * if they form a group, marks them with the next comboLevel and skips past them. The second
     * pass attaches each remaining loose card to its left or right neighbour's group when the
     * enlarged group still passes isSequence or isSuitRun. Callers run clearMarks first so old
     * marks do not stop the scan.
     */
    private void regroupHand()
    {
        comboLevel = 3;
        // Mark runs of three unmarked cards from the left; stop at the first marked card
        int i = 0;
        // The label lets a marked card inside the window end the whole first pass, not only this
        // window; i < 8 keeps i + 2 inside the hand.
        scan:
        while (i < 8 && !isTopCard(hand[i].state))
        {
            // Six places leave -1 after the three ids, which ends the scans in isSequence and
            // isSuitRun; an empty slot adds -1 itself and leaves too few ids to pass.
            int[] ids = new int[6];
            for (int i1 = 0; i1 < 6; i1++)
                ids[i1] = -1;
            for (int i1 = 0; i1 < 3; i1++)
            {
                if (hand[i + i1].state != 0)
                    break scan;
                ids[i1] = hand[i + i1].cellIndex;
            }
            // Example: ids 4, 8, 12 share id % 4 and step id / 4 by one, so isSequence passes; ids
            // 8, 9, 10 all have id / 4 equal to 2, so isSuitRun passes.
            if (isSequence(ids) || isSuitRun(ids))
            {
                comboLevel++;
                for (int i2 = 0; i2 < 3; i2++)
                {
                    hand[i + i2].state = (byte) comboLevel;
                }
                // Together with the i++ below this moves past all three marked cards.
                i += 2;
            }
            i++;
        }

        // Attach a loose card to the neighbouring group that stays valid and scores higher
        for (i = 0; i < 10; i++)
        {
            if (!isTopCard(hand[i].state) && hand[i].state == 0 && hand[i].cellIndex != -1 && hand[i].state == 0 && hand[i].cellIndex != -1)
            {
                // prevScore sums id / 4 + 1 over the left neighbour's group and is kept only if
                // the group stays valid with this card added; e.g. group 4, 8, 12 scores 2 + 3 + 4
                // = 9, and with card 16 added it is still a sequence.
                int prevScore;
                if (i > 0 && hand[i - 1].state != 0 && hand[i - 1].cellIndex != -1)
                {
                    int[] ids = new int[10];
                    prevScore = 0;
                    for (int i3 = 0; i3 < 10; i3++)
                    {
                        if (hand[i3].state == hand[i - 1].state)
                        {
                            ids[i3] = hand[i3].cellIndex;
                            prevScore += (ids[i3] / 4 + 1);
                        }
                        else
                            ids[i3] = -1;
                    }
                    // The first sort moves the group's ids to the front so index 9 can take the
                    // loose card; the second sort places it among them.
                    ids  = sortIds(ids);
                    ids[9] = hand[i].cellIndex;
                    ids  = sortIds(ids);
                    if (!isSequence(ids) && !isSuitRun(ids))
                        prevScore = 0;
                }
                else
                    prevScore = 0;

                int nextScore;
                // The right neighbour is tried only when its group differs from the left one's, so
                // one group is not scored twice; for i == 0 the check short-circuits before hand[i
                // - 1] is read.
                if (i < 9 && (i == 0 || hand[i + 1].state != hand[i - 1].state) && hand[i + 1].state != 0
                        && hand[i + 1].cellIndex != -1)
                {
                    int[] ids = new int[10];
                    nextScore = 0;
                    for (int i4 = 0; i4 < 10; i4++)
                    {
                        if (hand[i4].state == hand[i + 1].state)
                        {
                            ids[i4] = hand[i4].cellIndex;
                            nextScore += (ids[i4] / 4 + 1);
                        }
                        else
                            ids[i4] = -1;
                    }
                    ids  = sortIds(ids);
                    ids[9] = hand[i].cellIndex;
                    ids  = sortIds(ids);
                    if (!isSequence(ids) && !isSuitRun(ids))
                        nextScore = 0;
                }
                else
                    nextScore = 0;

                // The right group wins only with a strictly higher score; on a tie, or when only
                // the left group is valid, the card joins the left group, and with both scores 0
                // it stays loose.
                if (prevScore < nextScore)
                    hand[i].state = hand[i + 1].state;
                else if (prevScore > 0)
                    hand[i].state = hand[i - 1].state;
            }
        }

        // Taken groups (roundIndex) plus groups found in this pass (comboLevel - 3) totalling
        // three make menuSkip the primary soft key; e.g. roundIndex 1 with comboLevel 5 gives 1 +
        // 2 = 3.
        if (roundIndex + (comboLevel - 3) == 3)
        {
            first = menuSkip;
        }
    }

    /**
     * Zeroes the marks of the loose part of the hand, stopping at the first card of a taken group
     * so those marks survive. comboLevel drops by one at each change to a new nonzero mark,
     * counting down the groups cleared; regroupHand resets it to 3 anyway.
     */
    private void clearMarks()
    {
        byte prev = 0;
        for (int i = 0; i < 10; i++)
        {
            if (isTopCard(hand[i].state))
                break;
            if (hand[i].state != 0 && prev != hand[i].state)
            {
                prev = hand[i].state;
                comboLevel--;
            }
            hand[i].state = 0;
        }
    }

    /**
     * Lowers every raised card through releaseCard, except while waiting is set (loadTable sets
     * it). Card plays, takes and melds call it so the next selection starts with all cards
     * lowered.
     */
    private void pickUpMarked()
    {
        if (waiting)
            return;
        for (int i = 0; i < 10; i++)
        {
            if (hand[i].cellIndex != -1 && hand[i].visible)
            {
                releaseCard(i);
            }
        }
    }

    /**
     * Shared by action 8 and by a timeout on the play and discard menu: it restores any dragged
     * card, empties the soft keys, calls showExitPrompt and sends request code 63.
     */
    private void cancelRound()
    {
        commitDrag();
        showOptions();
        CanvasAvatar.showExitPrompt();
        ServerRequestSender.getInstance().sendCode63();
    }

    /**
     * Returns the first empty slot, or -1 when all ten hold cards. Because removeHandCard keeps
     * the hand packed left, the result also equals the number of cards, which layoutHand uses as
     * its count. While dragCard holds a card, selectedSlot is skipped so the dragged card's place
     * is not reported as free.
     */
    private int findEmptyHandSlot()
    {
        int index = -1;
        for (int i = 0; i < 10; i++)
        {
            if ((dragCard.cellIndex == -1 || i != selectedSlot) && hand[i].cellIndex == -1)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Spreads the hand across the screen width and sets each slot's animation target. Example with
     * screenWidth 240, cardWidth 30 and ten cards: slotSpacing = (240 - 15) / 10 = 22, capped at
     * (30 / 3) << 1 = 20; cardSpacing is capped at 30 / 4 = 7; handLeft = (240 - (200 + 10)) / 2 +
     * 15 = 30, so slot i aims at x = 30 + 20 * i. Empty slots get targets too.
     */
    private void layoutHand()
    {
        // While the table is loaded mid-round the hand is not laid out; loadTable sets slotSpacing
        // itself.
        if (waiting)
            return;
        int count = findEmptyHandSlot();
        // A full hand makes findEmptyHandSlot return -1, which here means ten cards.
        if (count == -1)
            count = 10;
        if ((started || waiting) && count != 0)
        {
            slotSpacing = (CanvasAvatar.screenWidth - cardWidth / 2) / count;
            if (slotSpacing > (cardWidth / 3) << 1)
                slotSpacing = (cardWidth / 3) << 1;
        }
        cardSpacing = slotSpacing;
        if (cardSpacing > cardWidth / 4)
            cardSpacing = cardWidth / 4;
        // The row spans count * slotSpacing plus the rest of the last card (cardWidth -
        // slotSpacing); half the leftover width centers it, and cardWidth / 2 turns the left edge
        // into the first card's center.
        handLeft = ((CanvasAvatar.screenWidth - (count * slotSpacing + (cardWidth - slotSpacing))) >> 1) + cardWidth / 2;
        if (handLeft < cardWidth / 2)
            handLeft = cardWidth / 2;
        for (int i = 0; i < 10; i++)
        {
            // Raised cards (visible set) sit scale * 15 above the baseline; with scale 2 that is
            // 30 pixels.
            int lift = hand[i].visible ? scale * 15 : 0;
            hand[i].setTarget(handLeft + slotSpacing * i, pointer.y - lift);
        }

    }

    /**
     * Clears all per-round table state for a new or reloaded round. The hand array itself is left
     * alone; startRound refills it afterwards. playedCards gets fresh rows instead of having its
     * old ones emptied.
     */
    private void resetState()
    {
        for (int i = 0; i < 10; i++)
            if (i < 3)
                topCards[i] = new Cursor((byte) -1, true);
        playedCards  = new Cursor[4][];
        for (int i = 0; i < playedCards.length; i++)
            playedCards[i] = new Cursor[4];
        // selectedSlot is inherited; 0 points at the first hand slot.
        selectedSlot = 0;
        pendingCardId  = -1;
        for (int i = 0; i < 4; i++)
        {
            for (int i1 = 0; i1 < 4; i1++)
            {
                if (i1 < 3)
                    bonusCards[i][i1] = null;
            }
            for (int i1 = 0; i1 < 12; i1++)
            {
                meldIds[i][i1] = -1;
                if (i1 < 11)
                    discardIds[i][i1] = -1;
            }
            // -1 marks a seat without a score until onRoundEnd overwrites it.
            seatScores[i] = -1;
            seatCounts[i] = 0;
            seatMeldCounts[i] = 0;
            seatBonusCounts[i] = 0;
            seatFlags[i]  = 0;
            seatTurns[i]  = 0;
        }
        roundIndex  = 0;
        comboLevel   = 3;
        turnCounter = 0;
        dragCard    = new Cursor((byte) -1, true);
        dragOrigin   = -1;
        roundOver   = false;
        winnerSeat     = -1;
        meldOpened  = false;
        autoMeld    = false;
        pendingAction    = -2;
        targetSeat  = -1;
        pendingFlag = false;
        new Position3D(CanvasAvatar.centerX, CanvasAvatar.centerY, 3);
        hintCard            = new Cursor((byte) -1,true);

    }

    /**
     * Shows the items for actions 7 and 8 on the first and third soft keys; release() treats this
     * pair as the state whose timeout calls cancelRound.
     */
    private void selectSideMenu()
    {
        first = menuPlay;
        third = menuDiscard;

    }

    /**
     * Shows the inherited commandItem2 alone; when the timer runs out with this key, release()
     * sends the highest unmarked card.
     */
    private void selectDefaultMenu()
    {
        first = commandItem2;
        third = null;
    }

    /**
     * Index of the first null entry, or -1 when the row is full; callers compare the result with 3
     * to test for places 0 to 2 filled and place 3 free.
     */
    private static int firstEmptySlot(Cursor[] slots)
    {
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null)
                return i;
        return -1;
    }


    /**
     * Draws a 7 by 2 color bar 22 pixels below a card's top edge and 2 pixels in from its left
     * edge to show its group mark. Marks below 1 or above 6 leave color 0.
     */
    private void drawMarker(int value, int x, int y, Painter2 g)
    {
        int color = 0;
        switch (value)
        {
            case 1:
            case 4:
                color = blueMarkerColor;
                break;
            case 2:
            case 5:
                color = cyanMarkerColor;
                break;
            case 3:
            case 6:
                color = greenMarkerColor;
                break;
            default:
                break;
        }
        g.setColor(color);
        g.fillRect(x - cardWidth / 2 + 2, y
                - cardHeight / 2 + 22, 7, 2);

    }


    /**
     * Sorts ids ascending in place, moves every -1 to the end and returns the same array. Example:
     * {5, -1, 2} becomes {2, -1, 5} at i = 0 and {2, 5, -1} at i = 1. Callers that pass their own
     * arrays, as isSequence does, see those arrays reordered.
     */
    private static int[] sortIds(int[] ids)
    {
        for (int i = 0; i < ids.length - 1; i++)
        {
            for (int i1 = i + 1; i1 < ids.length; i1++)
            {
                if (ids[i1] != -1)
                {
                    int temp = ids[i];
                    if (temp > ids[i1] || temp == -1)
                    {
                        ids[i] = ids[i1];
                        ids[i1] = temp;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * True when the non -1 ids, at least three of them, step id / 4 by exactly one and keep the
     * same id % 4. Example: 4, 8, 12 gives id / 4 values 1, 2, 3 with id % 4 = 0, so streak
     * reaches 2 and the result is true; a duplicate id or a gap such as 4, 12 returns false at
     * once. The array is sorted in place and the first -1 ends the scan.
     */
    private static boolean isSequence(int[] ids)
    {
        boolean result = false;
        ids = sortIds(ids);
        int streak = 0;
        for (int i = 0; i < ids.length - 1; i++)
        {
            if (ids[i + 1] == -1)
                break;
            if (ids[i] - ids[i + 1] == 0)
                return result;
            if (ids[i + 1] / 4 - ids[i] / 4 != 1 || ids[i] % 4 - ids[i + 1] % 4 != 0)
                return result;
            streak++;
        }
        // streak counts valid neighbour pairs, so two cards give 1 and fail.
        if (streak > 1)
            result = true;
        return result;
    }

    /**
     * Same ordering as sortIds but on each Cursor's cellIndex, moving empty cards (cellIndex -1)
     * to the end; every entry must be non-null. Card objects are moved rather than rebuilt, so
     * references held in topCards still point at them.
     */
    private static Cursor[] sortCards(Cursor[] cards)
    {
        for (int i = 0; i < cards.length - 1; i++)
        {
            for (int i1 = i + 1; i1 < cards.length; i1++)
            {
                if (cards[i1].cellIndex != -1)
                {
                    Cursor temp = cards[i];
                    if (temp.cellIndex > cards[i1].cellIndex || temp.cellIndex == -1)
                    {
                        cards[i] = cards[i1];
                        cards[i1] = temp;
                    }
                }
            }
        }
        return cards;
    }

    /**
     * True when at least three distinct non -1 ids share the same id / 4, e.g. 8, 9, 10 (all id /
     * 4 = 2). For non-negative ids id % 4 has four values, so such a run holds three or four ids.
     */
    private static boolean isSuitRun(int[] ids)
    {
        boolean result = false;
        ids = sortIds(ids);
        int streak = 0;
        for (int i = 0; i < ids.length - 1; i++)
        {
            if (ids[i + 1] == -1)
                break;
            if (ids[i] / 4 - ids[i + 1] / 4 == 0 && ids[i] - ids[i + 1] != 0)
                streak++;
            else
                return result;
        }
        if (streak > 1)
            result = true;
        return result;
    }

    /**
     * Returns the single BattleScreen2, constructing it on the first call; the constructor's
     * resetState therefore runs only then.
     */
    public static BattleScreen2 resetSlots()
    {
        if (instance3 == null)
        {
            instance3 = new BattleScreen2();
        }
        return instance3;
    }

    /**
     * Paints table cards and the hand in a fixed layering order by seat position (slotOrder
     * value): bonus and meld cards at position 1, played cards unless the round is over, discard
     * rows, bonus and meld cards at 0, bonus and meld cards at 3, meld cards at 2, and last the
     * local hand and dragged card on top. Rows are centered on handPoints or seatPoints by
     * offsetting (count - 1) * step / 2.
     */
    private void drawHud(Painter2 g)
    {
        tempCard = new Cursor((byte) -1, true);
        // Vertical discard rows use a wider step on larger screens when the hand spacing is tight.
        int cardStep2 = BattleScreen2.cardSpacing;
        if (cardStep2 <= 12 && CanvasAvatar.screenWidth > 200)
            cardStep2 = 20;

        for (int i = 0; i < 4; i++)
        {
            Actor2 ch = (Actor2) players.elementAt(i);
            if (ch == null || ch.targetId2 == -1)
                continue;

            int firstEmpty = -1;
            for (int i1 = 0; i1 < 3; i1++)
            {
                if (bonusCards[i][i1] == null)
                {
                    firstEmpty = i1;
                    break;
                }
            }
            // Bonus cards get state 1 on every draw, so drawMarker always paints them with the
            // first marker color.
            if (slotOrder[i] == 1)
            {
                for (int i1 = 0; i1 < 3 && bonusCards[i][i1] != null; i1++)
                {
                    bonusCards[i][i1].state = 1;
                    bonusCards[i][i1].draw(g);
                    drawMarker(bonusCards[i][i1].state, bonusCards[i][i1].x, bonusCards[i][i1].y, g);
                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            if (slotOrder[i] == 1)
            {
                int step = cardStep / 2;
                int count = 0;
                boolean skip = false;
                // Counts meld places up to the end of the used part: a single -1 between groups
                // counts as one empty place, and a second -1 in a row undoes its count and stops.
                // Example: 4, 8, 12, -1, 20, 21, 22, -1, -1 gives count 7.
                for (int i1 = 0; i1 < 12; i1++)
                {
                    int id = meldIds[i][0];
                    if (id == -1)
                        break;
                    if (meldIds[i][i1] == -1)
                    {
                        if (skip)
                        {
                            count--;
                            break;
                        }
                        else
                            skip = true;
                    }
                    else
                        skip = false;
                    count++;
                }
                if (count > 0)
                {
                    // The row is fitted into centerY, then clamped between cardStep / 2 and
                    // cardStep; e.g. centerY 160, count 7 and cardStep 35 give 22, inside that
                    // range.
                    step = CanvasAvatar.centerY / count;
                    if (step > cardStep)
                        step = cardStep;
                    else if (step < cardStep / 2)
                        step = cardStep / 2;

                }
                for (int i1 = 0; i1 < 12; i1++)
                {
                    int id = meldIds[i][0];
                    if (id == -1)
                        break;
                    if (meldIds[i][i1] != -1)
                    {
                        tempCard = new Cursor((byte) meldIds[i][i1], true);
                        tempCard.x = handPoints[slotOrder[i]].x;
                        // Places are centered on the anchor, and separators keep their place
                        // index, so groups stay visibly apart.
                        tempCard.y = handPoints[slotOrder[i]].y - (count - 1) * (step) / 2 + i1 * step;
                        tempCard.draw(g);
                    }
                }
            }
        }

        // Played cards are hidden once the round has a result; positions 0 and 2 also tolerate a
        // null row.
        if (!roundOver)
        {
            for (int i = 0; i < 4; i++)
            {
                Actor2 ch = (Actor2) players.elementAt(i);
                if (ch == null || ch.targetId2 == -1)
                    continue;

                switch (slotOrder[i])
                {
                    case 0:
                    case 2:
                        for (int i1 = 0; i1 < 4; i1++)
                        {
                            Cursor[] row = playedCards[i];
                            if (row == null)
                                break;
                            Cursor cell = row[i1];
                            if (cell == null)
                                break;
                            playedCards[i][i1].draw(g);
                        }
                        break;
                    default:
                        for (int i1 = 0; i1 < 4; i1++)
                        {
                            if (playedCards[i][i1] == null)
                                break;
                            playedCards[i][i1].draw(g);
                        }
                        break;

                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            Actor2 ch = (Actor2) players.elementAt(i);
            if (ch == null || ch.targetId2 == -1)
                continue;
            int count = 0;
            for (int i1 = 0; i1 < 11; i1++)
            {
                if (discardIds[i][i1] == -1)
                    break;
                count++;
            }
            // Discard rows appear only after onRoundEnd fills discardIds; positions 1 and 3 stack
            // vertically, and position 0 runs right to left using cardSpacing.
            if (slotOrder[i] == 1 || slotOrder[i] == 3)
            {
                for (int i1 = 0; i1 < 11; i1++)
                {
                    if (discardIds[i][i1] == -1)
                        break;
                    tempCard = new Cursor((byte) discardIds[i][i1], true);

                    tempCard.x = seatPoints[slotOrder[i]].x ;
                    // With count 3 and cardStep2 20 the offsets are -20, 0 and +20.
                    tempCard.y = seatPoints[slotOrder[i]].y - (count - 1) * (cardStep2) / 2 + i1 * (cardStep2) ;

                    tempCard.draw(g);
                }
            }
            if (slotOrder[i] == 0)
            {
                for (int i1 = 0; i1 < 11; i1++)
                {
                    if (discardIds[i][i1] == -1)
                        break;
                    tempCard = new Cursor((byte) discardIds[i][i1], true);

                    tempCard.x = seatPoints[slotOrder[i]].x + (count - 1) * (BattleScreen2.cardSpacing) / 2 -
                            ( BattleScreen2.cardSpacing) * i1;
                    tempCard.y = seatPoints[slotOrder[i]].y;

                    tempCard.draw(g);
                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            Actor2 ch = (Actor2) players.elementAt(i);
            if (ch == null || ch.targetId2 == -1)
                continue;
            int firstEmpty = -1;
            for (int i1 = 0; i1 < 3; i1++)
            {
                if (bonusCards[i][i1] == null)
                {
                    firstEmpty = i1;
                    break;
                }
            }
            if (slotOrder[i] == 0)
            {
                for (int i1 = 0; i1 < 3 && bonusCards[i][i1] != null; i1++)
                {
                    bonusCards[i][i1].state = 1;
                    bonusCards[i][i1].draw(g);
                    drawMarker(bonusCards[i][i1].state, bonusCards[i][i1].x, bonusCards[i][i1].y, g);
                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            int step = cardStep / 2;
            int count = 0;
            boolean skip = false;
            for (int i1 = 0; i1 < 12; i1++)
            {
                int id = meldIds[i][0];
                if (id == -1)
                    break;
                if (meldIds[i][i1] == -1)
                {
                    if (skip)
                    {
                        count--;
                        break;
                    }
                    else
                        skip = true;
                }
                else
                    skip = false;
                count++;
            }
            if (count > 0)
            {
                // Horizontal rows fit into centerX instead of centerY.
                step = CanvasAvatar.centerX / count;
                if (step > cardStep)
                    step = cardStep;
                else if (step < cardStep / 2)
                    step = cardStep / 2;

            }
            if (slotOrder[i] == 0)
            {
                // an empty top seat ends this pass
                if (meldIds[i][0] == -1)
                    break;
                for (int i1 = 0; i1 < 12; i1++)
                {
                    if (meldIds[i][i1] != -1)
                    {
                        tempCard = new Cursor((byte) meldIds[i][i1], true);
                        // Position 0 lays meld places right to left from the anchor.
                        tempCard.x = handPoints[slotOrder[i]].x + (count - 1) * (step) / 2 - i1 * step;
                        tempCard.y = handPoints[slotOrder[i]].y;
                        tempCard.draw(g);
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            Actor2 ch = (Actor2) players.elementAt(i);
            if (ch == null || ch.targetId2 == -1)
                continue;
            if (slotOrder[i] == 3)
            {
                int firstEmpty = -1;
                for (int i1 = 0; i1 < 3; i1++)
                {
                    if (bonusCards[i][i1] == null)
                    {
                        firstEmpty = i1;
                        break;
                    }
                }
                for (int i1 = 0; i1 < 3 && bonusCards[i][i1] != null; i1++)
                {
                    bonusCards[i][i1].state = 1;
                    bonusCards[i][i1].draw(g);
                    drawMarker(bonusCards[i][i1].state, bonusCards[i][i1].x, bonusCards[i][i1].y, g);
                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            Actor2 ch = (Actor2) players.elementAt(i);
            if (ch == null || ch.targetId2 == -1)
                continue;
            if (slotOrder[i] == 3)
            {
                int step = cardStep / 2;
                int count = 0;
                boolean skip = false;
                for (int i1 = 0; i1 < 12; i1++)
                {
                    int id = meldIds[i][0];
                    if (id == -1)
                        break;
                    if (meldIds[i][i1] == -1)
                    {
                        if (skip)
                        {
                            count--;
                            break;
                        }
                        else
                            skip = true;
                    }
                    else
                        skip = false;
                    count++;
                }
                if (count > 0)
                {
                    step = CanvasAvatar.centerY / count;
                    if (step > cardStep)
                        step = cardStep;
                    else if (step < cardStep / 2)
                        step =  cardStep/ 2;

                }
                for (int i1 = 0; i1 < 12; i1++)
                {
                    int id = meldIds[i][0];
                    if (id == -1)
                        break;
                    if (meldIds[i][i1] != -1)
                    {
                        tempCard = new Cursor((byte) meldIds[i][i1], true);
                        tempCard.y = handPoints[slotOrder[i]].y - (count - 1) * (step) / 2 + i1 * step;
                        tempCard.x = handPoints[slotOrder[i]].x;
                        tempCard.draw(g);
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++)
        {
            if ( slotOrder[i] == 2)
            {
                int step = cardStep / 2;
                int count = 0;
                boolean skip = false;
                for (int i1 = 0; i1 < 12; i1++)
                {
                    int id = meldIds[i][0];
                    if (id == -1)
                        break;
                    if (meldIds[i][i1] == -1)
                    {
                        if (skip)
                        {
                            count--;
                            break;
                        }
                        else
                            skip = true;
                    }
                    else
                        skip = false;
                    count++;
                }
                if (count > 0)
                {
                    step = CanvasAvatar.centerX / count;
                    if (step > cardStep)
                        step = cardStep;
                    else if (step < cardStep / 2)
                        step = cardStep / 2;

                }
                for (int i1 = 0; i1 < 12; i1++)
                {
                    int id = meldIds[i][0];
                    if (id == -1)
                        break;
                    if (meldIds[i][i1] != -1)
                    {
                        tempCard = new Cursor((byte) meldIds[i][i1], true);
                        if (slotOrder[i] ==2 )
                        {
                            // Position 2 lays meld places left to right.
                            tempCard.x = handPoints[slotOrder[i]].x - (count - 1) * (step) / 2 + i1 * step;
                            tempCard.y = handPoints[slotOrder[i]].y;
                        }
                        tempCard.draw(g);
                    }
                }
            }
        }

        // Draws the hand left to right, so each card overlaps the one before it. A card still
        // moving (reachedY false) is used itself; otherwise a fresh empty cursor at the card's
        // position stands in. A card followed by another card, other than selectedSlot, goes
        // through highlight() when spacing is at most 14 and the next card has settled on its
        // target x, and through confirm() otherwise; the last card and the selected one use
        // draw(). Group marks are painted over each card.
        if (hand != null)
        {
            for (int i = 0; i < 10; i++)
            {
                if (hand[i] != null && hand[i].cellIndex != -1)
                {
                    hoverCard = new Cursor((byte) -1,true);
                    hoverCard.x = hand[i].x;
                    hoverCard.y = hand[i].y;
                    if (!hand[i].reachedY)
                    {
                        hoverCard = hand[i];
                    }

                    if (i < 9 && hand[i + 1].cellIndex != -1 && i != selectedSlot)
                    {
                        if(slotSpacing<=14&&hand[i+1].x==hand[i+1].targetX)
                            hoverCard.highlight();
                        else
                            hoverCard.confirm();
                        if (hand[i].state != 0)
                        {
                            drawMarker(hand[i].state, hand[i].x, hand[i].y, g);
                        }
                    }
                    else
                    {
                        hoverCard.draw(g);

                        if (hand[i].state != 0)
                        {
                            drawMarker(hand[i].state, hand[i].x, hand[i].y, g);
                        }
                    }
                }
                // The dragged card sits 10 pixels below the baseline at the selected slot's x; on
                // screens 176 pixels wide or less unhighlight() is called instead of draw().
                if (i == selectedSlot && dragCard.cellIndex != -1)
                {
                    dragCard.x = handLeft + selectedSlot * slotSpacing;
                    dragCard.y = pointer.y + 10;

                    if (CanvasAvatar.screenWidth > 176)
                    {
                        if (selectedSlot < 9)
                        {
                            dragCard.draw(g);
                        }
                        else
                        {
                            dragCard.draw(g);
                        }
                    }
                    else
                        dragCard.unhighlight();
                }
            }
        }
    }

    /**
     * Puts a new empty Cursor in the slot rather than changing the old one, so a card object that
     * now sits elsewhere, such as in dragCard or topCards, keeps its id.
     */
    private void clearHandSlot(int index)
    {
        hand[index] = new Cursor((byte) -1, true);

    }

    /**
     * Aims a raised card back at the baseline, and clears the raised flag in every case.
     */
    private void releaseCard(int slot)
    {
        if(hand[slot].cellIndex!=-1 &&hand[slot].visible)
        {
            hand[slot].targetY = pointer.y;
        }
        hand[slot].visible = false;
    }

    /**
     * Deletes slot index by shifting later slots one place left and emptying slot 9, which keeps
     * the hand packed; e.g. with cards in slots 0 to 4, removing 2 moves 3 and 4 to 2 and 3. The
     * card that slid into index is then lowered by releaseCard.
     */
    private void removeHandCard(int index)
    {
        for (int i = index; i < 9; i++)
        {
            hand[i] = hand[i + 1];
        }
        clearHandSlot(9);
        releaseCard( index);
    }

    /**
     * The result is true when groupMark belongs to a group holding a taken card. The scan stops at
     * the first topCards entry whose state is 0.
     */
    private boolean isTopCard(int groupMark)
    {
        boolean found = false;
        // onDiscard fills entries from the front, so the first entry with state 0 ends the list; a
        // groupMark of 0 therefore never matches.
        for (int i = 0; i < 3 && topCards[i].state != 0; i++)
        {
            if (topCards[i].state == groupMark)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Recomputes animation targets for one seat's played cards around its seatPoints entry.
     * Example with count 3 and cardStep 35: position 0 offsets x by +35, 0, -35 (right to left),
     * position 2 by -35, 0, +35, and positions 1 and 3 offset y by -35, 0, +35. Null places are
     * skipped, but the loop index still counts them.
     */
    private void layoutSeat(int seat)
    {
        int count  = 0;
        if (playedCards[seat] != null)
        {
            for (int step = 0; step < 4; step++)
            {
                if (playedCards[seat][step] != null)
                    count++;
            }
        }


        for (int step = 0; step < 4; step++)
        {
            if (playedCards[seat][step] == null)
                continue;
            switch (slotOrder[seat])
            {
                case 0:
                    playedCards[seat][step].targetX = seatPoints[slotOrder[seat]].x + (count - 1) * (cardStep) / 2 - (cardStep) * step;
                    playedCards[seat][step].targetY = seatPoints[slotOrder[seat]].y;
                    break;
                case 2:
                    playedCards[seat][step].targetX = seatPoints[slotOrder[seat]].x - (count - 1) * (cardStep) / 2 + (cardStep) * step;
                    playedCards[seat][step].targetY = seatPoints[slotOrder[seat]].y;
                    break;
                default:
                    playedCards[seat][step].targetX = seatPoints[slotOrder[seat]].x;
                    playedCards[seat][step].targetY = seatPoints[slotOrder[seat]].y - (count - 1) * (cardStep) / 2 + (cardStep) * step;
                    break;


            }

        }

    }

    /**
     * Checks whether the card at index may leave the hand without breaking its group, clearing
     * marks as it goes. For a taken group it may return false; for an ordinary group it always
     * returns true but unmarks the whole group when the rest no longer forms one. An unmarked card
     * passes straight through.
     */
    private boolean tryMeld(int index)
    {
        int matchIndex = -1;
        for (int i = 0; i < 3; i++)
        {
            if (topCards[i].state != 0 && topCards[i].state == hand[index].state)
            {
                matchIndex = i;
                break;
            }
        }
        if (matchIndex != -1)
        {
            // Only the other lowered members count, since raised cards leave the hand together
            // with this one.
            int[] ids = new int[10];
            for (int i1 = 0; i1 < 10; i1++)
            {
                if (hand[i1].state == topCards[matchIndex].state && !hand[i1].visible && i1 != index)
                    ids[i1] = hand[i1].cellIndex;
                else
                    ids[i1] = -1;
            }
            ids  = sortIds(ids);
            // top is the sorted position of the taken card, which has to stay inside the part that
            // remains.
            int top = -1;
            for (int i1 = 0; i1 < 10; i1++)
            {
                if (ids[i1] == topCards[matchIndex].cellIndex)
                    top = i1;
            }
            // seqEnd is the last index of the leading run in which neighbours share id / 4, or
            // step id / 4 by one with equal id % 4. Example: 8, 12, 20, 24, 28 stops at 12 versus
            // 20, so seqEnd is 1.
            int seqEnd = 0;
            for (int i1 = 0; i1 < 9; i1++)
            {
                if (ids[i1 + 1] == -1 ||
                        (ids[i1 + 1] / 4 != ids[i1] / 4 && ((ids[i1 + 1] / 4 - ids[i1] / 4 != 1 || ids[i1] % 4 != ids[i1 + 1] % 4))))
                    break;
                seqEnd = i1 + 1;
            }
            // If the leading run already has three or more cards but the taken card lies after it,
            // removing this card would cut the taken card off from a valid run, so the removal is
            // refused.
            if (top > seqEnd && seqEnd > 1)
                return false;
            // A run of three or more keeps the group; everything after it loses its mark,
            // including empty slots matched by -1 entries.
            if (seqEnd > 1)
            {
                for (int i3 = seqEnd + 1; i3 < 10; i3++)
                {
                    for (int i1 = 0; i1 < 10; i1++)
                    {
                        if (ids[i3] == hand[i1].cellIndex)
                        {
                            hand[i1].state = 0;
                        }
                    }
                }
                return true;
            }
            // Otherwise the first one or two ids are cut off and the rest must still form a group;
            // with 8, 12, 20, 24, 28 the rest 20, 24, 28 is a sequence, so 8 and 12 are unmarked
            // and true is returned.
            int[] temp = new int[3];
            for (int i1 = 0; i1 < 3; i1++)
                temp[i1] = -1;
            for (int i1 = 0; i1 <= seqEnd; i1++)
            {
                temp[i1] = ids[i1];
                ids[i1] = -1;
            }
            int[] sequence = sortIds(ids);
            if (!isSequence(sequence) && !isSuitRun(sequence))
                return false;
            for (int i1 = 0; i1 < 3; i1++)
            {
                for (int i2 = 0; i2 < 10; i2++)
                {
                    if (temp[i1] == hand[i2].cellIndex)
                    {
                        hand[i2].state = 0;
                    }
                }
            }
            return true;
        }
        // For an ordinary group, if the remaining members no longer form one, every member
        // including this card is unmarked; the card may still leave.
        if (hand[index].state != 0)
        {
            int[] ids = new int[10];
            for (int i1 = 0; i1 < 10; i1++)
            {
                if (hand[i1].state == hand[index].state && !hand[i1].visible && i1 != index)
                    ids[i1] = hand[i1].cellIndex;
                else
                    ids[i1] = -1;
            }
            ids  = sortIds(ids);
            if (!isSequence(ids) && !isSuitRun(ids))
            {
                for (int i1 = 0; i1 < 10; i1++)
                {
                    if (i1 != index && hand[i1].state == hand[index].state)
                    {
                        hand[i1].state = 0;
                    }
                }
                hand[index].state = 0;
            }
        }
        return true;
    }

    /**
     * Empties both soft keys; used right after each request is sent and when the turn belongs to
     * another player.
     */
    private void showOptions()
    {
        first = null;
        third = null;
    }

    /**
     * Offers menuSkip (action 9) alone.
     */
    private void showRemoveOptions()
    {
        first = menuSkip;
        third = null;
    }

    /**
     * Offers the inherited imdone item alone, used once the round has a result.
     */
    private void showKickOptions()
    {
        first = imdone;
        third = null;
    }

    /**
     * Undoes a pending slot move: the selected slot is removed, later slots shift right from
     * dragOrigin to open a hole, and dragCard goes back there. Callers run it before reading or
     * sending the hand. dragOrigin itself is not cleared here.
     */
    private void commitDrag()
    {
        if(dragOrigin==-1||dragCard.cellIndex==-1)
            return;
        removeHandCard(selectedSlot);
        int from = dragOrigin;
        for (int i = 9; i > from; i--)
            hand[i] = hand[i - 1];
        clearHandSlot( from);
        hand[dragOrigin] = dragCard;
        dragCard = new Cursor((byte) -1, true);

    }

    /**
     * Finishes a slot move according to releaseType and pendingAction. Type 0 accepts the move:
     * with -1 the dragged card is placed unmarked in selectedSlot, and with 0 or more dragCard is
     * emptied; if the slot changed, marks are rebuilt. Any other type undoes the move through
     * commitDrag, and with 0 or more restores pendingAction as the moved card's mark.
     * pendingAction -2 skips both branches; the hand is relaid out in every case.
     */
    public final void release(byte releaseType)
    {
        if (releaseType == 0)
        {
            if (pendingAction == -1)
            {
                hand[selectedSlot] = dragCard;
                hand[selectedSlot].state = 0;
                dragCard = new Cursor((byte) -1, true);
                if (dragOrigin != selectedSlot)
                {
                    clearMarks();
                    regroupHand();
                }
                dragOrigin = -1;
            }
            else if (pendingAction >= 0)
            {
                dragCard = new Cursor((byte) -1, true);
                if (dragOrigin != selectedSlot)
                {
                    hand[selectedSlot].state = 0;
                    clearMarks();
                    regroupHand();
                }
            }
        }
        else
        {
            if (pendingAction == -1)
            {
                clearHandSlot(selectedSlot);
                commitDrag();
            }
            else if (pendingAction >= 0){
                clearHandSlot(selectedSlot);
                commitDrag();
                hand[dragOrigin].state = (byte) pendingAction ;
            }
        }
        pendingAction = -2;
        layoutHand();
    }

    /**
     * After the inherited setup the local player starts not ready and delay is zeroed.
     */
    @Override
    public final void initBattle(byte deck, byte seats, int x, int tableId, Vector players)
    {
        super.initBattle(deck, seats, x, tableId, players);
        GameMidlet.player.ready = false;
        delay     = 0;
    }

    /**
     * Starts a dealt round: seat order and per-round state are rebuilt, the timer restarts with
     * letter as its length in seconds, and the hand is rebuilt from the Cursor elements of cards,
     * copying only cellIndex. All ten slots start at the screen center with reachedY true, and
     * layoutHand then gives them targets so they move into the row. The hand is sorted before
     * regroupHand because its first pass looks only at neighbouring slots.
     */
    public final void startRound(byte letter, Vector cards, int playerId, int activeSlot)
    {
        rebuildSlotOrder();
        resetState();
        recordStartTime();
        turnIndex = playerId;
        lastSeat = turnIndex;
        max = letter;
        targetSeat = activeSlot;
        started = true;
        int count = cards.size();
        for (int i1 = 0; i1 < 10; i1++)
        {
            hand[i1] = new Cursor((byte) -1,true);
            hand[i1].x = CanvasAvatar.centerX;
            hand[i1].y = CanvasAvatar.centerY;
            hand[i1].reachedY = true;
        }
        for (int i1 = 0; i1 < count; i1++)
        {
            Cursor corner = (Cursor) cards.elementAt(i1);
            hand[i1] = new Cursor(corner.cellIndex,true);
            hand[i1].x = CanvasAvatar.centerX;
            hand[i1].y = CanvasAvatar.centerY;
            hand[i1].reachedY = true;
        }
        hand = sortCards(hand);
        regroupHand();
        // Other players' turns start with empty soft keys.
        if (turnIndex != GameMidlet.player.targetId2)
        {
            showOptions();
        }
        placeSlots();
        layoutHand();

    }

    /**
     * Handles a card played by playerId into place letter of that seat's played row. The card
     * starts off-screen on the seat's side (above the screen for position 0, left for 1, right for
     * 3; position 2 keeps the Cursor's own start), or at its hand position when slot is the local
     * player, and layoutSeat gives it its target; the local copy then leaves the hand. newCardId
     * -1 means the server reported no card: a message is shown and the default menu restored.
     */
    public final void onCardPlayed(int playerId, int slot, int newCardId, byte letter)
    {
        if (newCardId == -1)
        {
            selectDefaultMenu();
            CanvasAvatar.showMessage(Strings.cardMissing);
            return;
        }
        int ai = GameMidlet.player.targetId2;
        showOptions();
        recordStartTime();
        int seat = indexOfPlayer(slot);
        if (seat == -1)
            return;

        // When the local player played, the side menu is offered only while the local played row
        // still has a free place.
        if (playerId == ai)
        {
            int emptySeat  = firstEmptySlot(playedCards[mySlot]);
            if (emptySeat != -1 && emptySeat <= 3)
                selectSideMenu();
            clearMarks();
            regroupHand();
        }
        pendingCardId = newCardId;
        turnIndex = playerId;
        lastSeat = slot;
        // letter must be 0 to 3, the index into the four-place row.
        seatTurns[seat] = letter;
        seatCounts[seat]++;
        playedCards[seat][seatTurns[seat]] = new Cursor((byte) pendingCardId, true);

        if (playedCards[seat] != null)
        {
            for (int step = 0; step < 4; step++)
            {
                if (playedCards[seat][step] == null)
                    continue;
                switch (slotOrder[seat])
                {
                    case 0:
                        playedCards[seat][seatTurns[seat]].x = seatPoints[slotOrder[seat]].x;
                        playedCards[seat][seatTurns[seat]].y = -cardHeight / 2;
                        break;
                    case 2:
                        break;
                    default:
                        if(slotOrder[seat]==1)
                            playedCards[seat][seatTurns[seat]].x = -cardWidth / 2;
                        else
                            playedCards[seat][seatTurns[seat]].x = CanvasAvatar.screenWidth + cardWidth / 2;

                        playedCards[seat][seatTurns[seat]].y = seatPoints[slotOrder[seat]].y;
                        break;

                }
            }
        }


        layoutSeat(seat);
        if (lastSeat == ai)
        {
            for (int i1 = 0; i1 < 10; i1++)
            {
                if (hand[i1].cellIndex == pendingCardId)
                {
                    playedCards[seat][seatTurns[seat]].x = hand[i1].x;
                    playedCards[seat][seatTurns[seat]].y = hand[i1].y;
                    removeHandCard(i1);
                    break;
                }
            }
            // If the selected slot is now empty, selection moves to the last card.
            if (hand[selectedSlot].cellIndex == -1)
                selectedSlot = findEmptyHandSlot() - 1;
        }
        pickUpMarked();

        layoutHand();

    }

    /**
     * Rebuilds a table joined mid-round without animation: played and bonus cards get x equal to
     * targetX and y equal to targetY at once. waiting stays set, so layoutHand and pickUpMarked do
     * nothing, and slotSpacing is set here for ten cards. Each playerCards row is read at indexes
     * 0 to 3 for its count and must have at least four entries; the local seat's rows are cleared
     * afterwards.
     */
    public final void loadTable(int letter, int letter1, int playerId, int[][] playerCards, int[][] probCards, int approvedFlag)
    {
        resetState();
        waiting = true;
        recordStartTime();
        for (int i = 0; i < playerCards.length; i++)
        {
            int count = 0;
            if(playerCards[i]!=null)
            {
                for (int i1 = 0; i1 < 4; i1++)
                {
                    if (playerCards[i][i1] != -1)
                        count++;
                }
            }
            for (int i1 = 0; i1 < playerCards[i].length; i1++)
            {
                if (playerCards[i][i1] == -1)
                    continue;
                playedCards[i][i1]   = new Cursor((byte) playerCards[i][i1], true);

                switch (slotOrder[i])
                {
                    case 0:
                        playedCards[i][i1].y  = playedCards[i][i1].targetY = seatPoints[slotOrder[i]].y;
                        playedCards[i][i1].x  = playedCards[i][i1].targetX = seatPoints[slotOrder[i]].x + (count - 1) * (cardStep) / 2 - (cardStep) * i1;

                        break;
                    case 2:
                        playedCards[i][i1].y  = playedCards[i][i1].targetY = seatPoints[slotOrder[i]].y;
                        // Example with three cards at position 2 and cardStep 35: x offsets are
                        // -35, 0 and +35 around the seat point.
                        playedCards[i][i1].x  = playedCards[i][i1].targetX =seatPoints[slotOrder[i]].x - (count - 1) * (cardStep) / 2 + (cardStep) * i1;
                        break;
                    default:
                        playedCards[i][i1].x  = playedCards[i][i1].targetX = seatPoints[slotOrder[i]].x ;
                        playedCards[i][i1].y  = playedCards[i][i1].targetY = seatPoints[slotOrder[i]].y - (count - 1) * (cardStep) / 2 + (cardStep) * i1;
                        break;
                }
            }
        }
        for (int i = 0; i < probCards.length; i++)
        {
            int count = 0;
            // The count stops at the first -1 among the first three entries.
            for (int i1 = 0; i1 < 3 && probCards[i][i1] != -1; i1++)
            {
                count++;
            }
            for (int i1 = 0; i1 < probCards[i].length; i1++)
            {
                if (probCards[i][i1] == -1)
                    continue;
                bonusCards[i][i1] = new Cursor((byte) probCards[i][i1],true);
                switch (slotOrder[i])
                {
                    case 0:
                        bonusCards[i][i1].x = handPoints[slotOrder[i]].x + (count - 1) * (cardStep) / 2 - (cardStep) * i1;
                        bonusCards[i][i1].targetX = bonusCards[i][i1].x ;
                        bonusCards[i][i1].targetY = bonusCards[i][i1].y = handPoints[slotOrder[i]].y;
                        break;
                    default:
                        bonusCards[i][i1].x = handPoints[slotOrder[i]].x;
                        bonusCards[i][i1].targetX = bonusCards[i][i1].x ;
                        bonusCards[i][i1].targetY = bonusCards[i][i1].y = handPoints[slotOrder[i]].y - (count - 1) * (cardStep) / 2 + (cardStep) * i1;
                        break;
                }
            }
        }
        max = letter;
        turnIndex = letter1;
        lastSeat = playerId;
        // approvedFlag becomes the starred player id.
        targetSeat = approvedFlag;
        started = true;
        for (int i = 0; i < 4; i++)
            playedCards[mySlot][i] = null;
        for (int i = 0; i < 3; i++)
            bonusCards[mySlot][i] = null;
        for (int i = 0; i < meldIds.length; i++)
            meldIds[mySlot][i] = -1;
        for (int i = 0; i < discardIds.length; i++)
            discardIds[mySlot][i] = -1;
        placeSlots();
        slotSpacing  = (CanvasAvatar.screenWidth - cardWidth / 2) / 10;
        if (slotSpacing > (cardWidth / 3) << 1)
            slotSpacing = (cardWidth / 3) << 1;
    }

    /**
     * Draws this screen first, then lets the base class paint its own layer on top.
     */
    @Override
    public final void render(Painter2 g)
    {
        draw(g);
        super.render(g);
    }

    /**
     * Handles the server's answer to adding card letter to a meld of the current player's seat. On
     * success the card leaves the local hand when it is the local turn, and it is inserted into
     * that seat's meld row.
     */
    public final void onMeldTaken(boolean success, byte letter)
    {
        int player = indexOfPlayer(turnIndex);
        if (player == -1)
            return;
        int ai = GameMidlet.player.targetId2;
        if (success)
        {
            if (GameMidlet.player.targetId2 == turnIndex)
            {
                for (int i = 0; i < 10; i++)
                {
                    if (hand[i].cellIndex == -1)
                        break;
                    if (letter == hand[i].cellIndex)
                    {
                        removeHandCard(i);
                        break;
                    }
                }

                layoutHand();
            }
            int[] buffer = new int[6];
            for (int i = 0; i < 6; i++)
                buffer[i] = -1;
            int j = 0;
            // Insert the card into the first meld group it extends
            for (int slot = 0; slot < meldIds[player].length; slot++)
            {
                // Each -1 ends a group: the buffered group plus letter is tested, and on success
                // later places shift right by one to make room at the group's end; e.g. row 4, 8,
                // 12, -1 with letter 16 becomes 4, 8, 12, 16, -1. Entry 11 drops off the end of
                // the shift. On failure the buffer is cleared for the next group.
                if (meldIds[player][slot] == -1)
                {
                    buffer[5] = letter;
                    buffer  = sortIds(buffer);
                    if (isSequence(buffer) || isSuitRun(buffer))
                    {
                        for (int j2 = 11; j2 > slot; j2--)
                        {
                            if (j2 - 1 >= 0)
                            {
                                meldIds[player][j2] = meldIds[player][j2 - 1];
                            }
                        }
                        meldIds[player][slot] = letter;
                        break;
                    }
                    for (int j2 = 0; j2 < 6; j2++)
                        buffer[j2] = -1;
                    j = 0;
                    continue;
                }
                else
                    buffer[j] = meldIds[player][slot];
                j++;
            }
        }
    }

    /**
     * Handles the server's answer to taking the table card pendingCardId into the current player's
     * hand. On success that card moves from the seat that played it (lastSeat) to the current
     * player's bonus row, the starred seat's latest played card moves into the vacated place, and
     * for the local player the cards in meldBuffer plus the taken card form a new taken group
     * marked roundIndex at the end of the hand. On failure the local player sees a message and
     * gets the side menu again.
     */
    public final void onDiscard(boolean success, int newLetter1, int targetPlayerId, byte tppe)
    {
        int player = indexOfPlayer(turnIndex);
        if (player == -1)
            return;
        int ai = GameMidlet.player.targetId2;
        if (success)
        {
            int from = indexOfPlayer(lastSeat);
            int x = 0;
            int y  = 0;
            if (from != -1)
            {
                // x, y is where the taken card lies on the table; the new hand card and bonus card
                // both start from there.
                x = playedCards[from][seatTurns[from]].x ;
                y = playedCards[from][seatTurns[from]].y ;

                int to = indexOfPlayer(targetSeat);
                if (from != to)
                {
                    playedCards[from][seatTurns[from]] = playedCards[to][seatTurns[to]];
                    playedCards[from][seatTurns[from]].targetX = x;
                    playedCards[from][seatTurns[from]].targetY = y;
                    playedCards[to][seatTurns[to]] = null;
                }
                playedCards[to][seatTurns[to]] = null;
                targetSeat = targetPlayerId;
                seatTurns[to] = tppe;
                // The play counters follow the server's new row indexes.
                seatCounts[player] = seatTurns[player];
                seatCounts[to] = seatTurns[to];
            }
            seatMeldCounts[player]++;
            if (turnIndex == ai)
            {
                roundIndex++;
                if(firstEmptySlot(playedCards[mySlot])==3)
                    showRemoveOptions();
                else
                    selectDefaultMenu();
                // Walking meldBuffer from its last used entry down, each chosen card is marked,
                // copied to the first empty slot, and removed from its old slot, so the group
                // collects after the loose cards.
                for (int i = newLetter1 - 1; i >= 0; i--)
                {
                    for (int j = 0; j < 10; j++)
                    {
                        if (hand[j].cellIndex == meldBuffer[i])
                        {
                            hand[j].state = (byte) roundIndex;
                            from = findEmptyHandSlot();
                            hand[from] = hand[j];
                            removeHandCard( j);
                        }
                    }
                }
                // The taken card joins the same group, starting at the table position x, y, and is
                // recorded in the first free topCards entry so clearMarks and regroupHand leave
                // this group alone.
                from = findEmptyHandSlot();
                hand[from] = new Cursor((byte) pendingCardId,true);
                hand[from].state = (byte) roundIndex;
                hand[from].x = x;
                hand[from].y = y ;

                for (int i1 = 0; i1 < 3; i1++)
                {
                    if (topCards[i1].cellIndex == -1)
                    {
                        topCards[i1] = hand[from];
                        break;
                    }
                }
                clearMarks();
                regroupHand();
            }

            // The first free place in the player's three-place bonus row gets a new Cursor for the
            // taken card.
            Cursor[] row = bonusCards[player];
            int index = -1;
            for (int i = 0; i < row.length; i++)
                if (row[i] == null)
                {
                    index = i;
                    break;
                }

            bonusCards[player][index] = new Cursor((byte) pendingCardId, true);
            bonusCards[player][index].x = x;
            bonusCards[player][index].y = y;


            int count = 0;

            for (int i = 0; i < 3 && bonusCards[player][i] != null; i++)
            {
                count++;
            }
            // Position 0 spreads the row right to left around handPoints; other positions stack it
            // vertically. With two cards and cardStep 35 the offsets are +17 and -18.
            for (int i = 0; i < 3; i++)
            {
                if (bonusCards[player][i] == null)
                    continue;
                switch (slotOrder[player])
                {
                    case 0:
                        bonusCards[player][i].targetX = handPoints[slotOrder[player]].x + (count - 1) * (cardStep) / 2 - (cardStep) * i;
                        bonusCards[player][i].targetY = handPoints[slotOrder[player]].y ;

                        break;
                    default:
                        bonusCards[player][i].targetX = handPoints[slotOrder[player]].x ;
                        bonusCards[player][i].targetY = handPoints[slotOrder[player]].y -
                                (count - 1) * (cardStep) / 2 + (cardStep) * i;

                        break;
                }
            }
            pickUpMarked();
        }
        else if (turnIndex == ai)
        {
            CanvasAvatar.showMessage(Strings.notPhom);
            selectSideMenu();
        }
        // The hand is relaid out only if the local player took part; every seat's played row is
        // relaid out because cards moved between seats.
        if (GameMidlet.player.targetId2 == turnIndex || GameMidlet.player.targetId2 == lastSeat)
        {
            layoutHand();
        }
        for (int i =0;i<4;i++)
            layoutSeat(i);

    }

    /**
     * Handles melds laid down by the player in slot: the accepted ids are appended to that seat's
     * meld row after one -1 separator. For the local player they leave the hand, autoMeld is set
     * so later drawn cards are offered to these melds, and the hand is resorted. readyFlag true
     * ends the round.
     */
    public final void onMeldReceived(boolean success, int[] cards, boolean readyFlag, int slot)
    {
        int player = indexOfPlayer(slot);
        if (success)
        {
            int ai = GameMidlet.player.targetId2;
            pickUpMarked();
            meldOpened = readyFlag;
            // Find the start of the free area after the existing groups
            int empty = 1;
            // empty records whether the previous place was -1; it starts as 1 so an empty row
            // yields 0. Example: 4, 8, 12, -1, -1 gives empty 4, leaving place 3 as the separator.
            for (int i = 0; i < meldIds[player].length; i++)
            {
                if (meldIds[player][i] == -1)
                {
                    if (empty == 1)
                    {
                        empty = i;
                        break;
                    }
                    empty = 1;
                }
                else
                    empty = 0;
            }


            // cards[i - empty] lands at place i; -1 entries in cards leave the place as it was.
            for (int i = empty; i < cards.length; i++)
            {
                if (cards[i - empty] == -1)
                    continue;
                meldIds[player][i] = cards[i - empty];
            }

            if (GameMidlet.player.targetId2 == slot)
            {
                autoMeld = true;
                for (int i = 0; i < 10; i++)
                {
                    for (int i1 = 0; i1 < cards.length; i1++)
                    {
                        if (hand[i].cellIndex == cards[i1])
                        {
                            clearHandSlot( i);
                            break;
                        }
                    }
                }
                selectDefaultMenu();
                // clearHandSlot left holes; sortCards moves them to the end by treating cellIndex
                // -1 as highest.
                hand = sortCards(hand);
                if (hand[selectedSlot].cellIndex == -1)
                    selectedSlot = findEmptyHandSlot() - 1;
                layoutHand();

            }
            if (meldOpened)
            {
                roundOver = true;
                showKickOptions();
            }
            // seatBonusCounts counts the seat's laid-down meld cards, separators excluded.
            seatBonusCounts[player] = 0;
            for (int i = 0; i < meldIds[player].length; i++)
            {
                if (meldIds[player][i] != -1)
                    seatBonusCounts[player]++;
            }


        }
        else
        {
            CanvasAvatar.showMessage(Strings.wrongPhom);
        }
    }

    /**
     * Records final scores and each seat's remaining cards, then ends the round. The winner is the
     * seat with the lowest non-negative score, the first one on a tie; min starting at 1000 means
     * a score of 1000 or more cannot win. Example: scores 12, -1, 5, 5 make seat 2 the winner. A
     * score of -1 gets no label and -2 gets its own.
     */
    public final void onRoundEnd(int[] endScores, int[][] probIds)
    {
        int min = 1000;
        for (int i = 0; i < 4; i++)
        {
            if (endScores[i] >= 0 && endScores[i] < min)
            {
                min  = endScores[i];
                winnerSeat = i;
            }
            seatScores[i] = endScores[i];
        }
        // discardIds now refers to the server's array itself; drawHud reads up to eleven places
        // per seat.
        discardIds = probIds;
        for (int i1 = 0; i1 < 4; i1++)
        {
            // seatFlags gets the index of the first -1 in each row, which equals the number of
            // cards before it, or -1 when the row has none.
            byte flag = -1;
            for (int i = 0; i < probIds[i1].length; i++)
            {
                if (probIds[i1][i] == -1)
                {
                    flag = (byte) i ;
                    break;
                }
            }
            seatFlags[i1] = flag;
        }
        roundOver = true;
        showKickOptions();
        for (int i = 0; i < 4; i++)
        {
            Actor2 ch = (Actor2) players.elementAt(i);
            if (ch == null || ch.targetId2 == -1)
                continue;
            if (seatScores[i] != -1)
            {
                if(seatScores[i]==-2)
                    showChat(ch.targetId2, "Cháy");
                else if (i == winnerSeat)
                    showChat(ch.targetId2, "Thắng");
                else
                    showChat(ch.targetId2, "Thua");
                ch.ready = false;
            }
        }
        GameMidlet.player.ready = false;
        layoutHand();


    }

    /**
     * Paints the base table and players, then, while a round runs outside review mode, the seconds
     * left (max - bestTick) midway between the top and bottom seat points. Chip counts follow at
     * labelPositions, then drawHud, the star beside the starred player, and chat bubbles last so
     * they stay on top.
     */
    @Override
    public final void draw(Painter2 g)
    {
        super.draw(g);
        drawPlayers(g);

        if (started && !reviewMode)
        {
            long remaining = max - bestTick;
            if (remaining > 0L)
            {
                if (labelPositions != null && labelPositions[0]!=null)
                {
                    TextRenderer.timerFont.drawString(g, new StringBuilder(String.valueOf(remaining)).toString(), CanvasAvatar.centerX,
                            (seatPoints[0].y + (seatPoints[2].y -seatPoints[0].y ) / 2) - TextRenderer.getLineHeight() / 2, 2);

                }
            }
        }
        if (started)
        {
            for (int i = 0; i < 4; i++)
            {
                Actor2 ch = (Actor2) players.elementAt(i);
                if (ch.targetId2 == -1)
                    continue;
                // On screens narrower than 160 pixels only the current player's chips are drawn.
                if (CanvasAvatar.screenWidth < 160)
                {
                    if (ch.targetId2 != turnIndex)
                        continue;
                }
                final int index1 = indexOfPlayer(
                        turnIndex);
                // the current player's chip count blinks while the round is running
                if (i != index1 || CanvasAvatar.frameCounter % 20 > 5 && i == index1 || roundOver)
                {
                    TextRenderer.nameFont.drawString(g, new StringBuilder(String.valueOf(ch.getStat())).append(" ").append(Strings.getUnit()).toString(), labelPositions[slotOrder[i]].x, labelPositions[slotOrder[i]].y,
                            labelPositions[slotOrder[i]].z);
                }
            }
            drawHud(g);
            if (!roundOver)
            {
                // The star is offset from the seat's label by scale * 13 per position;
                // indexOfPlayer(targetSeat) must find a seat here.
                switch (slotOrder[indexOfPlayer(targetSeat)])
                {
                    case 0:
                        Painter2.drawBitmapAnchored(star,labelPositions[0].x,labelPositions[0].y +
                                scale* 13+anchorY, 3);
                        break;
                    case 1:
                        Painter2.drawBitmapAnchored(star,labelPositions[1].x,labelPositions[1].y +
                                anchorY, 0);
                        break;
                    case 2:
                        Painter2.drawBitmapAnchored(star,labelPositions[2].x,labelPositions[2].y -
                                scale* 13, 3);
                        break;
                    case 3:
                        Painter2.drawBitmapAnchored(star,labelPositions[3].x  -
                                scale* 13,labelPositions[3].y +
                                scale* 13+anchorY, 3);
                        break;
                    default:
                        break;
                }
            }

        }
        drawBubbles(g);
    }

    /**
     * Plays a single raised card: after restoring any dragged card it counts raised cards, warns
     * on none or more than one, and for a marked card asks tryMeld whether removing it would break
     * its group. When allowed it clears the soft keys and sends the card id with sendIntValue11.
     */
    @Override
    public final void onEnter2()
    {
        super.onEnter2();
        commitDrag();
        int count = 0;
        int found  = -1;
        for (int i = 0; i < 10; i++)
        {
            if (hand[i].cellIndex != -1 && hand[i].visible)
            {
                count++;
                found = i;
            }
        }
        if (count > 1)
            CanvasAvatar.showMessage(Strings.fireOneCard);
        else if (count == 0)
            CanvasAvatar.showMessage(Strings.noCardSelected);
        else
        {
            boolean ok = true;
            if (hand[found].state != 0 && !tryMeld(found))
            {
                CanvasAvatar.showMessage(Strings.breakPhomWarning);
                ok = false;
            }
            if (ok)
            {
                showOptions();
                CanvasAvatar.showExitPrompt();
                ServerRequestSender.getInstance().sendIntValue11(hand[found].cellIndex);
            }
        }

    }

    /**
     * Turns touches into hand actions. A new press grabs the topmost touched card, scanning from
     * the right because later cards are drawn on top. While held, the card follows the finger only
     * after moving more than scale * 5 on both axes. On release, movement under scale * 10 on both
     * axes toggles the card raised or lowered; otherwise, if it was dropped on another card, it
     * moves to that slot and marks are rebuilt.
     */
    @Override
    public final void update()
    {
        super.update();
        if (CanvasAvatar.pressStarted)
        {
            dragIndex = -1;
            if (started && hand != null)
            {
                for (int i = hand.length - 1; i >= 0; i--)
                {
                    if (hand[i] != null && hand[i].cellIndex != -1 && hand[i].isTouched())
                    {
                        dragging   = true;
                        dragIndex   = i;
                        dragOffsetX = CanvasAvatar.touchX - hand[i].x;
                        dragOffsetY = CanvasAvatar.touchY - hand[i].y;
                        break;
                    }
                }
            }
            CanvasAvatar.pressStarted = false;
        }
        if (dragging)
        {
            if (CanvasAvatar.touchDown && GameUtil.abs(CanvasAvatar.getDragDeltaX()) > scale * 5
                    && GameUtil.abs(CanvasAvatar.getDragDeltaY()) > scale * 5 && dragIndex != -1)
            {
                hand[dragIndex].x = CanvasAvatar.touchX - dragOffsetX;
                hand[dragIndex].y = CanvasAvatar.touchY - dragOffsetY;
            }
            if (CanvasAvatar.tapReleased)
            {
                // a short tap toggles the card, a drag moves it onto another card's slot
                if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) < scale * 10
                        && GameUtil.abs(CanvasAvatar.getDragDeltaY()) < scale * 10)
                {
                    if(dragIndex!=-1)
                    {
                        if (!hand[dragIndex].visible)
                        {
                            hand[dragIndex].visible = true;
                            hand[dragIndex].targetY = pointer.y - (scale) * 15;
                        }
                        else
                        {
                            hand[dragIndex].visible = false;
                            hand[dragIndex].targetY = pointer.y;
                        }
                    }
                }
                else if (dragIndex != -1 && hand != null)
                {
                    for (int i1 = hand.length - 1; i1 >= 0; i1--)
                    {
                        if (i1 != dragIndex && hand[i1].cellIndex != -1
                                && hand[i1].isTouched())
                        {
                            // Moving right: each card between from and i1 shifts one slot left and
                            // aims at the position of the card that was there, the dragged card's
                            // own slot position included; the dragged card lands in i1 at the drop
                            // point and aims at i1's old position. Example: dragging slot 1 onto
                            // slot 3 moves cards 2 and 3 to slots 1 and 2.
                            int from = dragIndex;
                            if (from < i1)
                            {
                                Cursor card  = hand[from];
                                int targetTargetX = hand[i1].x ;
                                int targetTargetY = hand[i1].y ;

                                int posX = card.x ;
                                int posY = card.y ;
                                hand[from].x  = hand[from].targetX;
                                hand[from].y  = hand[from].targetY;
                                while (from < i1)
                                {
                                    int savedX = hand[from].x ;
                                    int savedY = hand[from].y ;
                                    hand[from] = hand[from + 1];
                                    hand[from].targetX = savedX;
                                    hand[from].targetY = savedY;

                                    from++;
                                }
                                hand[i1] = card;
                                hand[i1].x = posX;
                                hand[i1].y = posY;
                                hand[i1].targetY = targetTargetY;
                                hand[i1].targetX = targetTargetX;
                            }
                            else if (from > i1)
                            {
                                Cursor card  = hand[from];
                                int targetTargetX = hand[i1].x ;
                                int targetTargetY = hand[i1].y ;

                                int posX = card.x ;
                                int posY = card.y ;
                                hand[from].x  = hand[from].targetX;
                                hand[from].y  = hand[from].targetY;
                                while (from > i1)
                                {
                                    int savedX = hand[from].x ;
                                    int savedY = hand[from].y ;
                                    hand[from] = hand[from - 1];
                                    hand[from].targetX = savedX;
                                    hand[from].targetY = savedY;

                                    from--;
                                }
                                hand[i1] = card;
                                hand[i1].x = posX;
                                hand[i1].y = posY;
                                hand[i1].targetY = targetTargetY;
                                hand[i1].targetX =targetTargetX;
                            }
                            clearMarks();
                            regroupHand();
                            break;
                        }
                    }
                }
                dragIndex = -1;
                dragging = false;
                CanvasAvatar.tapReleased = false;
            }
        }
    }

    /**
     * Dispatches the menu actions created in the constructor; other ids go to the base class.
     * Action 7 sends the raised cards when they form a group together with pendingCardId, 8 calls
     * cancelRound, and 9 sends the whole hand on the local turn.
     */
    @Override
    public final void onPointerDrag(int actionId, int auxData)
    {
        switch (actionId)
        {
            case 7:
            {
                commitDrag();
                for (int i = 0; i < meldBuffer.length; i++)
                    meldBuffer[i] = -1;
                int j = 0;
                for (int i1 = 0; i1 < 10; i1++)
                {
                    if (hand[i1].cellIndex != -1 && hand[i1].visible)
                    {
                        // More than five raised cards is refused, because meldBuffer has five
                        // places.
                        if (j == 5)
                        {
                            CanvasAvatar.showMessage(Strings.tooManyCards);
                            return;
                        }
                        else
                            meldBuffer[j] = hand[i1].cellIndex;
                        j++;
                    }
                }
                // At least two raised cards are needed, so that with pendingCardId the three ids a
                // group requires are reached.
                if (j < 2)
                {
                    CanvasAvatar.showMessage(Strings.upTwoCards);
                    return;
                }
                int[] ids = new int[6];
                for (int i2 = 0; i2 < 5; i2++)
                {
                    if (meldBuffer[i2] != -1)
                        ids[i2] = meldBuffer[i2];
                    else
                        ids[i2] = -1;
                }
                // result 1 marks a sequence and 0 a run sharing id / 4; it is sent so the server
                // knows which kind of group it is.
                ids[5] = pendingCardId;
                int result = -1;
                if (isSequence(ids))
                    result = 1;
                if (isSuitRun(ids))
                    result = 0;
                if (result == -1)
                {
                    CanvasAvatar.showMessage(Strings.notPhom);
                    return;
                }
                // Each raised card must also pass tryMeld, so no group loses a card it needs;
                // pendingCardId has no hand slot and finds no match in the inner search.
                for (int i2 = 0; i2 < ids.length; i2++)
                {
                    if (ids[i2] != -1)
                    {
                        for (int i3 = 0; i3 < 10; i3++)
                        {
                            if (ids[i2] == hand[i3].cellIndex)
                            {
                                if (!tryMeld(i3))
                                {
                                    CanvasAvatar.showMessage(Strings.notPhom);
                                    return;
                                }
                                else
                                    break;
                            }
                        }
                    }
                }

                showOptions();
                CanvasAvatar.showExitPrompt();
                ServerRequestSender.getInstance().sendSlotListWithTail(meldBuffer, (byte) result);
                return;
            }
            case 8:
            {
                cancelRound();
                return;
            }
            case 9:
            {
                // Action 9 is refused outside the local turn.
                if (GameMidlet.player.targetId2 != turnIndex)
                {
                    CanvasAvatar.showMessage(Strings.waitTurn);
                    return;
                }
                commitDrag();
                int[] ids    = new int[12];
                byte prevSuit = -1;
                for (int i = 0; i < 10; i++)
                {
                    if (hand[i].state != 0 && (prevSuit == -1 || prevSuit == hand[i].state))
                    {
                        prevSuit = hand[i].state;
                        ids[i] = hand[i].cellIndex;
                    }
                    else
                        ids[i] = -1;
                }
                showOptions();

                CanvasAvatar.showExitPrompt();
                // The whole hand array is sent.
                ServerRequestSender.getInstance().sendBoardState(hand);
                return;
            }
            default:
            super.onPointerDrag(actionId, auxData);
            break;

        }

    }

    /**
     * Recomputes anchors after the base layout: pointer is the hand baseline just above the button
     * strip, and panelAnchor sits 24 pixels left of it and half a card plus 4 pixels above. The
     * hand is relaid out only once a round has started.
     */
    @Override
    public final void layoutPositions()
    {
        super.layoutPositions();
        pointer = new Position3D();
        panelAnchor = new Position3D();
        pointer.x = CanvasAvatar.centerX  - 27;
        pointer.y = CanvasAvatar.panelHeight - ShopPanel.buttonHeight;
        panelAnchor.x = pointer.x - 24;
        panelAnchor.y = pointer.y - cardHeight / 2-4;
        CanvasAvatar.screenRenderer.load();
        if (started)
            layoutHand();
        new Position3D(CanvasAvatar.centerX, CanvasAvatar.centerY, 3);
    }

    /**
     * Moves the turn to player slot and restarts the timer; ids without a seat are ignored. When
     * the turn newly reaches the local player, the side menu appears and the hand is relaid out.
     * targetPlayerId becomes the starred player.
     */
    public final void setCurrentSeat(int slot, int targetPlayerId)
    {
        int match  = indexOfPlayer(slot);
        if (match == -1)
            return;
        targetSeat = targetPlayerId;
        if (slot == GameMidlet.player.targetId2 && turnIndex != slot)
        {
            selectSideMenu();
            layoutHand();
        }
        turnIndex  = slot;
        recordStartTime();
    }

    /**
     * Ends the round with playerId as winner; winnerSeat holds a player id here, and it and
     * lastSeat are passed to showChat as ids with their own labels.
     */
    public final void onPlayerPassed(int playerId)
    {
        roundOver = true;
        showKickOptions();
        winnerSeat   = playerId;
        meldOpened  = true;
        indexOfPlayer(lastSeat);
        showChat(winnerSeat, "Ù");
        showChat(lastSeat, "Đền ù");

    }

    /**
     * Adds a drawn card: it goes into the first empty slot or, if a taken group comes first, in
     * front of that group after later slots shift right, so taken groups stay at the end. The card
     * starts at the table middle and moves to its slot. The soft keys depend on whether the local
     * played row has places 0 to 2 filled and place 3 free. Before any meld is laid down marks are
     * rebuilt; afterwards the card is offered to the first own meld group it extends.
     */
    public final void addCardToHand(int newCardId)
    {
        int index = -1;
        for (int i = 0; i < 10; i++)
        {
            if (hand[i].cellIndex == -1)
            {
                index = i;
                break;
            }
            else
            {
                if(!isTopCard(hand[i].state))
                    continue;
                else
                {
                    for (int i1 = 9; i1 > i; i1--)
                        hand[i1] = hand[i1 - 1];
                }
                index = i;
                break;
            }
        }
        hand[index] = new Cursor((byte) newCardId, true);
        layoutHand();

        hand[index].x = CanvasAvatar.centerX;
        hand[index].y =seatPoints[0].y +
                (seatPoints[2].y -seatPoints[0].y ) / 2 - TextRenderer.getLineHeight() / 2;

        if (firstEmptySlot(playedCards[mySlot])==3)
        {
            if (GameMidlet.player.targetId2 == turnIndex)
                showRemoveOptions();
        }
        else
        {
            if (GameMidlet.player.targetId2 == turnIndex)
                selectDefaultMenu();
        }
        if (!autoMeld)
        {
            clearMarks();
            regroupHand();
            return;
        }
        // Once melds are laid down, try to add the new card to one of them
        int added = hand[index].cellIndex;
        int[]    tmp   = new int[6];
        for (int i2 = 0; i2 < 5; i2++)
            tmp[i2] = -1;
        int k = 0;
        // tmp buffers one group at a time; at each -1 separator the group plus the new card is
        // sorted and tested, and the first valid one is sent with sendSlotList. Example: meld 4,
        // 8, 12 and new card 16 send 4, 8, 12, 16 followed by -1 entries.
        for (int i3 = 0; i3 < 12; i3++)
        {
            if (meldIds[mySlot][i3] != -1)
            {
                tmp[k] = meldIds[mySlot][i3];
                k++;
            }
            else
            {
                tmp[5] = added;
                tmp = sortIds(tmp);
                if (isSequence(tmp) || isSuitRun(tmp))
                {
                    ServerRequestSender.getInstance().sendSlotList(tmp);
                    return;
                }
                for (int i5 = 0; i5 < 6; i5++)
                    tmp[i5] = -1;
                k = 0;
            }
        }
    }

    /**
     * Steps all card animations and the turn timer. Hand cards are stepped unless one is being
     * dragged, and a card whose step() returns -1 has reachedY cleared, which makes drawHud draw
     * that card itself. Played and bonus cards are stepped too, and bestTick becomes the whole
     * seconds since recordStartTime.
     */
    @Override
    public final void release()
    {
        super.release();
        // Outside a round only the base hints are updated.
        if (!started && !waiting)
        {
            updateHints();
            return;
        }
        if (started && !dragging && hand != null)
        {
            for (int i = hand.length - 1; i >= 0; i--)
            {
                if (hand[i] != null && hand[i].step() == -1)
                {
                    hand[i].reachedY = false;
                }
            }
        }
        for (int i = 0; i < 4; i++)
        {
            if (playedCards[i] != null)
            {
                for (int i2 = 0; i2 < playedCards[i].length; i2++)
                {
                    if (playedCards[i][i2] != null)
                    {
                        playedCards[i][i2].step();
                    }
                }
            }
        }
        for (int i = 0; i < bonusCards.length; i++)
        {
            for (int i1 = 0; i1 < bonusCards[i].length; i1++)
            {
                if (bonusCards[i][i1] != null)
                    bonusCards[i][i1].step();
            }
        }


        bestTick = (int) (System.currentTimeMillis() / 1000L - tick);

        // Turn timer ran out: take the default action for the current menu
        if(max - bestTick < 0L)
        {
            // Each branch clears the soft keys, so a later call with the same expired timer
            // matches none of them and the action is not repeated.
            if (first == menuPlay && third == menuDiscard)
            {
                cancelRound();
                showOptions();
                return;
            }
            if (first == commandItem2)
            {
                // The default timeout plays the unmarked card with the largest id.
                int idx = 0;
                for (int i = 1; i < 10; i++)
                {
                    if (hand[i].state == 0 && hand[i].cellIndex > hand[idx].cellIndex)
                        idx = i;
                }
                commitDrag();
                ServerRequestSender.getInstance().sendIntValue11(hand[idx].cellIndex);
                showOptions();
                return;
            }
            if (first == menuSkip)
            {
                commitDrag();
                menuSkip.activate();
                showOptions();
                return;
            }
        }


    }

    /**
     * Ends the round; unless the table was loaded mid-round, the local seat is the winner and gets
     * the winning label. started is set so draw() keeps painting the table.
     */
    public final void confirmStart()
    {
        roundOver = true;
        showKickOptions();
        if (!waiting)
        {
            winnerSeat = mySlot;
            showChat(((Actor2) players.elementAt(winnerSeat)).targetId2, "Thắng");

        }
        started = true;
    }

    /**
     * Clears the table state before the base class resets its own timers.
     */
    @Override
    public final void resetTimers()
    {
        resetState();
        super.resetTimers();
    }

    /**
     * Leaving the screen clears roundOver and all per-round state before the base exit runs.
     */
    @Override
    public final void onExit2()
    {
        roundOver = false;
        resetTimers();
        super.onExit2();
    }
}
