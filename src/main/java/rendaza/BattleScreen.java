/*
 * Runs a four-seat game table screen: seat layout, per-player speech bubbles, ready markers, the
 * HUD frame and the command menus. Static state holds the seat vector players, the seat map
 * slotOrder and the flags started, waiting and reviewMode, so static helpers and the current
 * instance (set in onEnter) share the same data. initBattle must run first: it stores players and
 * finds the local player's slot, then rebuildSlotOrder computes seats and placeSlots moves actors
 * onto the positions from layoutPositions. Menu choices return through onPointerUp and
 * onPointerDrag as integer command ids, while release updates actor poses and updateHints picks
 * the soft command.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public abstract class BattleScreen extends SelectionMenu implements StringListener {

	public static byte hall;
	public static byte board;
 	/**
 	 * Id of the player with the host role. setActiveId marks them ready, and only they get the
 	 * options and kick menu entries and the start command.
 	 */
 	public static int acting;
 	/**
 	 * Slot index of the local player, found in initBattle; rebuildSlotOrder starts counting seats
 	 * from this slot.
 	 */
 	public static byte mySlot;
 	public static long tick;
 	public static long bestTick;
 	public static int max;
 	/**
 	 * Countdown set to 100 when the local player asks to become ready. release lowers it by one
 	 * per call, and updateHints hides the ready command until it reaches 0.
 	 */
 	public static int delay;
	/**
	 * Number of seats. Every per-seat loop and the length of slotOrder use it, so players must
	 * hold at least this many elements.
	 */
	public static int slot = 4;
 	public static int cardWidth;
	public static int cardHeight;
 	/**
 	 * Indexed by slot in players, each entry holds a seat index into positions; rebuildSlotOrder
 	 * rebuilds it whenever the occupants change.
 	 */
 	public static int[] slotOrder = new int[4];
	public static MenuItem imdone;
 	public static MenuItem commandItem2;
 	public static MenuItem backCommand;
 	/**
 	 * drawActiveIndicator draws element 1 over the host and element 0 over other ready players.
 	 */
 	public static Bitmap[] cardImages;
 	public static Bitmap[] boardImages;
 	/**
 	 * Four seat coordinates built by layoutPositions: seat 0 top center, seat 1 left edge, seat 2
 	 * bottom center, seat 3 right edge.
 	 */
 	public static Position3D[] positions;
 	public static Bitmap star;
 	public static int center;
 	public static int cy;
 	public static int hudWidth;
 	public static int hudHeight;
 	private static int round;
 	private static MenuItem menuCommand;
 	private static MenuItem commandItem;
 	private static MenuItem ready;
  	/**
  	 * Screen-wide bubble for messages with player id -1; render draws it and release drops it once
  	 * expired.
  	 */
  	private static SpeechBubble bubble;
  	private static Vector slotQueue = new Vector();
 	public static boolean started;
 	public static boolean waiting;
 	public static boolean reviewMode;
 	/**
 	 * Set by onEnter; static helpers and callbacks act on this screen.
 	 */
 	public static BattleScreen instance;
 	public int backFlag = 10;
 	public int selectedSlot;
 	public int anchorX;
 	public int anchorY;
 	public static Vector players;
 	public static Vector readyList = new Vector();
 	public static Vector waitingList = new Vector();
	
	public BattleScreen() {
		selectedSlot = -1;
		layoutPositions();
		// The shared command items are static, so they are created only on the first construction
		// and reused by later screens.
		if (menuCommand == null) {
            menuCommand = new MenuItem(Strings.menu, 0);
            new MenuItem(Strings.options, 1);
            commandItem = new MenuItem(Strings.start, 2);
            imdone = new MenuItem(Strings.continueText, 3);
            commandItem2 = new MenuItem(Strings.fire, 4);
            ready = new MenuItem(Strings.ready, 5);
            backCommand = new MenuItem(Strings.exit, 6);
        }
        addItem(10, 1);
        addItem(0, 5);
        addItem(11, 2);
        addItem(12, 4);
	}
	
	public static void setActiveId(int id) {
        acting = id;
        // The host is marked ready here; an id that is in no seat changes only acting.
        Actor2 d = findPlayer(id);
        if (d != null) d.ready = true;
    }

	
    static void drawActiveIndicator(int i, int j, int k, Actor2 actor) {
        // Markers appear only before the round starts. The host gets cardImages[1] even when not
        // ready; other players get cardImages[0] only when ready.
        if (!started)
            if (actor.targetId2 == acting)
                Painter2.drawBitmapAnchored(cardImages[1], i, j, k);
            else if (actor.ready)
                Painter2.drawBitmapAnchored(cardImages[0], i, j, k);
    }
    
	
    public static void showChat(int i, String s) {
        // Only ids found in a seat and not marked empty (-1) get a bubble; showBubble places the
        // bubble from the actor's own coordinates.
        Actor2 actor = findPlayer(i);
        Actor2 anchor = new Actor2();
        if (actor != null) {
            anchor.width = actor.width;
            anchor.height = actor.height;
            anchor.targetId2 = actor.targetId2;
            if (anchor.targetId2 != -1) {
                if ((started || ScrollMenu2.loaded) && TableView.mode == 0) {
                    anchor.width = CanvasAvatar.centerX;
                    if (anchor.targetId2 != GameMidlet.player.targetId2)
                        anchor.height = 30;
                    else
                        anchor.height = CanvasAvatar.screenHeight - 40;
                }
                showBubble(s, anchor.targetId2);
            }
        }
    }
	
    public static void showBubble(String s, int i) {
        // Id -1 uses the single screen bubble, placed 20 pixels above the screen center. An
        // existing bubble only has its text replaced and keeps its position.
        if (i == -1) {
            if (bubble == null) {
                bubble = new SpeechBubble(s, (byte) 0);
                bubble.setPosition(CanvasAvatar.centerX, CanvasAvatar.centerY - 20);
            } else {
                bubble.setText(s);
            }
        } else {
            // Every seat with a matching id gets the bubble 45 pixels above its actor. Here width
            // and height hold the actor's screen x and y, as placeSlots assigns them.
            for (int j = 0; j < players.size(); j++) {
                Actor2 actor = (Actor2) players.elementAt(j);
                if (actor.targetId2 == i)
                    if (actor.currentMessage == null) {
                        actor.currentMessage = new SpeechBubble(s, (byte) 0);
                        actor.currentMessage.setPosition(actor.width, actor.height - 45);
                    } else {
                        actor.currentMessage.setText(s);
                    }
            }

        }
    }
    
	
    public static boolean matchesZone(byte byte0, byte byte1) {
        return hall == byte0 && board == byte1;
    }

    
    /**
     * Searches only the first slot seats and returns null when no seat has the id, so callers must
     * check the result.
     */
    public static Actor2 findPlayer(int i) {
        for (int j = 0; j < slot; j++) {
            Actor2 actor1 = (Actor2) players.elementAt(j);
            if (actor1.targetId2 == i)
                return actor1;
        }
        return null;
    }
    
    
    public static void setReady(int i, boolean flag) {
        Actor2 actor = findPlayer(i);
        if (actor != null) {
            // Outside the loaded state, a ready player is lifted 8 pixels and forced to state 2,
            // and an unready one is lowered back to state 0; release applies the same pose rule on
            // each call.
            actor.ready = flag;
            if (!ScrollMenu2.loaded)
                if (flag) {
                    actor.offsetY = -8;
                    actor.forceState((byte) 2);
                } else {
                    actor.offsetY = 0;
                    actor.forceState((byte) 0);
                }
        }
    }
    
	
    /**
     * Returns the slot index, not the seat index, or -1 when the id is in no seat.
     */
    public static int indexOfPlayer(int i) {
        for (int j = 0; j < slot; j++)
            if (((Actor2) players.elementAt(j)).targetId2 == i)
                return j;
        return -1;
    }
    
    
    public static void drawBubbles(Painter2 p) {
        for (int i = 0; i < players.size(); i++) {
            Actor2 d = (Actor2) players.elementAt(i);
            // Empty seats (-1) keep their bubble object, but it is not drawn.
            if (d.targetId2 != -1)
                if (d.currentMessage != null)
                    d.currentMessage.draw(p);
        }

    }

    /**
     * In mode 2, even seats face Actor.DIR_RIGHT and odd seats face 0. In other modes it is the
     * reverse.
     */
    private static void clearSlots() {
        slotQueue.removeAllElements();
        for (int i = 0; i < slot; i++) {
            Actor2 d = (Actor2) players.elementAt(i);
            if ((TableView.mode != 2 || i % 2 != 1) && (TableView.mode == 2 || i % 2 != 0)) {
                d.facingDir = d.defaultDir = Actor.DIR_RIGHT;
            } else {
                d.facingDir = Actor.DIR_LEFT;
                d.defaultDir = Actor.DIR_LEFT;
            }
        }

        // Any lines left in the message box are shown by making it the active dialog once the
        // seats are reset.
        if (MessageBox2.getInstance().lines.size() > 0)
            CanvasAvatar.activeDialog = MessageBox2.getInstance();
    }

    public static void showEffect(int i, int j) {
        // Effect 0 means there is nothing to show. Before the round starts, the sprite goes at the
        // seat position; afterwards it goes at the actor's current coordinates.
        if (j != 0) {
            if (!started) {
                int k = indexOfPlayer(i);
                CanvasAvatar.addSprite(j, positions[slotOrder[k]].x, positions[slotOrder[k]].y, -1, -1);
            } else {
                Actor2 d = findPlayer(i);
                CanvasAvatar.addSprite(j, d.width, d.height, -1, -1);
            }
        }
    }
    
    
    public static void drawPlayers(Painter2 p) {
        // Before play, coordinates are multiplied by scale; once the round is started or waiting,
        // or ScrollMenu2 is loaded, the factor is 1. The marker y is (height - k*50)*i - (i-1)*10,
        // with k = scale when i is 1 and 1 otherwise. With scale 2 and a height of 200, this gives
        // (200-50)*2-10 = 290 before the start and 200-100 = 100 after it.
        int i = BattleScreen.scale;
        if (started || waiting || ScrollMenu2.loaded)
            i = 1;
        for (int j = 0; j < slot; j++) {
            Actor2 d = (Actor2) players.elementAt(j);
            if (d.targetId2 != -1) {
                d.drawLabel(p, d.width * i, d.height * i);
                drawActiveIndicator(i * d.width, (d.height - (i != 1 ? 1 : scale) * 50) * i - (i - 1) * 10, Painter2.HCENTER | Painter2.VCENTER, d);
                d.paintExtra(p, i * d.width, i * d.height, false);
            }
        }

    }
    
	
    public static void setRound(int i) {
        // A new round value clears every seat's ready flag, so players must ready again.
        round = i;
        clearReadyFlags();
    }

    
    private static void drawHud(Painter2 p) {
        // The HUD frame is built from boardImages pieces placed symmetrically about center at
        // height cy. Each left piece is drawn anchored, and its counterpart on the right is drawn
        // with transform 2.
        CanvasAvatar.screenRenderer.hide();
        if (CanvasAvatar.panelState == -1) {
            if (CanvasAvatar.currentState != GameBoard.instance2 && boardImages != null) {
                int i = boardImages[2].getWidth();
                // The wide layout is used when hudWidth exceeds twice the widths of pieces 0 and
                // 2. For hudWidth 240, piece 0 at 40 wide and piece 2 at 50 wide, 240-80-100 = 60
                // > 0, so piece 1 goes next to piece 2 and piece 0 goes outside it. Otherwise
                // piece 0 sits directly against piece 2.
                if (hudWidth - (boardImages[0].getWidth() << 1) - (boardImages[2].getWidth() << 1) > 0) {
                    Painter2.drawBitmapAnchored(boardImages[1], center - i - boardImages[1].getWidth(), cy
                            - boardImages[1].getHeight() / 2, 0);
                    Painter2.drawTransformed(boardImages[1], 0, 0, boardImages[1].getWidth(), boardImages[1]
                            .getHeight(), 2, i + center, cy - boardImages[1].getHeight() / 2, 0);
                    Painter2.drawBitmapAnchored(boardImages[0], (center - i - boardImages[0].getWidth())
                            - boardImages[1].getWidth(), cy - boardImages[0].getHeight() / 2, 0);
                    Painter2.drawTransformed(boardImages[0], 0, 0, boardImages[0].getWidth(), boardImages[0]
                            .getHeight(), 2, (center + i) + boardImages[1].getWidth(),
                            cy - boardImages[0].getHeight() / 2, 0);
                } else {
                    Painter2.drawBitmapAnchored(boardImages[0], center - i - boardImages[0].getWidth(), cy
                            - boardImages[0].getHeight() / 2, 0);
                    Painter2.drawTransformed(boardImages[0], 0, 0, boardImages[0].getWidth(), boardImages[0]
                            .getHeight(), 2, i + center, cy - boardImages[0].getHeight() / 2, 0);
                }
                // Piece 2 is drawn last, left of center, with its copy starting at center, so it
                // covers any overlap with the outer pieces.
                Painter2.drawBitmapAnchored(boardImages[2], center - i, cy - boardImages[2].getHeight() / 2, 0);
                Painter2.drawTransformed(boardImages[2], 0, 0, i, boardImages[2].getHeight(), 2, center,
                        cy - boardImages[2].getHeight() / 2, 0);
            }
            // Before the round starts, the text area shows the hall and board numbers and the
            // round value followed by Strings.dollar. During play, GameBoard draws its own HUD
            // when it is the current state.
            if (!started) {
                TextRenderer.plainRenderer.drawString(p, "P: " + (int) hall + " - B: " + (int) board, CanvasAvatar.centerX, (CanvasAvatar.panelHeight - TextRenderer.getLineHeight()) / 2 - BattleScreen.scale * 10, 2);
                TextRenderer.instance.drawString(p, (new StringBuilder(String.valueOf(round))).append(Strings.dollar).toString(), CanvasAvatar.centerX, TextRenderer.getLineHeight() + ((CanvasAvatar.panelHeight - TextRenderer.getLineHeight()) / 2 - BattleScreen.scale * 10), 2);
            } else if (CanvasAvatar.currentState == GameBoard.instance2)
                GameBoard.instance2.drawHud(p);
        }
    }
    
	
    private static void confirmStart() {
        // During a live round (started, not waiting, not review), leaving needs confirmation
        // through the loseIfQuit dialog; otherwise StartRoundCallback runs right away.
        Action launchRound = new StartRoundCallback(instance);
        if (started && !waiting && !reviewMode)
            CanvasAvatar.showDialog(Strings.loseIfQuit, launchRound);
        else
            launchRound.performAction();
    }

    private static void showOptions() {
        Vector v = new Vector();
        // Adds three entries that pass 2, 3 or 4 to MenuSelectAction, matching
        // Strings.playerCounts[0..2].
        for (int i = 0; i < 3; i++)
            v.addElement(new MenuItem(Strings.playerCounts[i],
                    new MenuSelectAction(i + 2)));

        ScrollMenu2.menuModel.setEntries(v);
    }

    public static void clearTarget() {
        // Leaves backCommand as the only second soft command. For the host, updateHints keeps it,
        // because the start label is skipped while second is backCommand.
        instance.second = backCommand;
        instance.third = null;
    }

    public static void onRoundEnd() {
    }

    public static void clearReadyFlags() {
        for (int i = 0; i < slot; i++)
            ((Actor2) players.elementAt(i)).ready = false;

    }

    private static void showRemoveOptions() {
        Vector v = new Vector();
        // Lists every other occupied seat by short name; choosing one sends that player's id
        // through SelectSlotCallback.
        for (int i = 0; i < slot; i++) {
            Actor2 actor = (Actor2) players.elementAt(i);
            if (actor.targetId2 != GameMidlet.player.targetId2 && actor.targetId2 != -1)
                v.addElement(new MenuItem(actor.shortName, new SelectSlotCallback(actor.targetId2)));
        }

        ScrollMenu2.menuModel.setEntries(v);
    }

    private static void showKickOptions() {
        Vector v = new Vector();
        // Uses the same filter as showRemoveOptions, but labels entries by full name and hands the
        // actor itself to KickCallback.
        for (int i = 0; i < slot; i++) {
            Actor2 actor = (Actor2) players.elementAt(i);
            if (actor.targetId2 != GameMidlet.player.targetId2 && actor.targetId2 != -1)
                v.addElement(new MenuItem(actor.nameText, new KickCallback(actor)));
        }
        ScrollMenu2.menuModel.setEntries(v);
    }

    
	
    /**
     * Must run before any other seat method, since it installs the vector of seat actors and the
     * host id.
     */
    public void initBattle(byte byte0, byte byte1, int i, int j, Vector vector) {
        hall = byte0;
        board = byte1;
        round = j;
        if (players != null)
            players.removeAllElements();
        players = vector;
        setActiveId(i);
        // The loop stops at the local player's slot, so only seats up to that slot get the
        // left-facing default and state 2 here. If the local player is absent, mySlot keeps its
        // previous value. rebuildSlotOrder and placeSlots then reset the poses of the seats.
        for (int k = 0; k < slot; k++) {
            Actor2 actor = (Actor2) players.elementAt(k);
            actor.defaultDir = Actor.DIR_LEFT;
            actor.forceState((byte) 2);
            actor.setAnimRow(actor.actionState);
            if (actor.targetId2 == GameMidlet.player.targetId2) {
                mySlot = (byte) k;
                break;
            }
        }
        rebuildSlotOrder();
        placeSlots();
        if (TableView.mode == 1) 
            CanvasAvatar.screenRenderer.select(1);
        else
            CanvasAvatar.screenRenderer.select(0);
        TableView.getInstance().items.removeAllElements();
        // panelState -1 is the value drawHud requires before it draws anything.
        CanvasAvatar.panelState = -1;
    }
    
	
    /**
     * Swaps the actor in slot i, then recomputes seats and positions, because a new occupant can
     * change the seat map.
     */
    public final void replacePlayer(int i, Actor2 actor) {
        players.setElementAt(actor, i);
        rebuildSlotOrder();
        placeSlots();
    }
    
	
    @Override
    public final void accept(String s) {
        // Blank or whitespace-only text is dropped. Other text is sent to the server and echoed at
        // once as the local player's bubble.
        if (!s.trim().equals("")) {
        	ServerRequestSender.getInstance().sendName(s);
            showChat(GameMidlet.player.targetId2, s);
        }
    }
    
	
    @Override
    public void onEnter()
    {
    	CanvasAvatar.clearKeyPressed();
        super.onEnter();
        // instance is set after the parent's onEnter so that static helpers and callbacks reach
        // this screen.
        instance = this;
    }
    
    @Override
    public void update()
    {
    	super.update();
    }
    
    public void onEnter2(){
    	
    }
    
    public void onExit2(){
    	
    }
    
    @Override
    public final void onHide()
    {
		// Hiding the screen goes through the same leave confirmation as the start command.
		confirmStart();
    }
    
	@Override
	public void onPointerUp(int px, int py) {
		Vector v;
		MenuItem traceItem;
		MenuItem playItem;
		MenuItem hintItem;

        ItemDef.log((new StringBuilder()).append("commandActionPointer: ").append(px).toString());
        // The first argument carries the command id of the chosen item, matching the ids given to
        // MenuItem in onResume and in case 1.
        switch (px) {
        case 1:
            v = new Vector();
            traceItem = new MenuItem(Strings.changeBet, 10, this);
            playItem = new MenuItem(Strings.setPlayerCount, 11, this);
            hintItem = new MenuItem(Strings.setPassword, 12, this);
            v.addElement(traceItem);
            // The player count entry appears only outside mode 0.
            if (TableView.mode != 0)
                v.addElement(playItem);
            v.addElement(hintItem);
            ListScroller.getInstance().setItems(v);
            break;

        case 2:
            showRemoveOptions();
            break;

        case 3:
            showKickOptions();
            break;

        case 4:
        	MessageScreen.getInstance().onEnter();
            break;

        case 6:
            CanvasAvatar.showExitPrompt();
            // Exiting sends the local player's id after the prompt opens.
            PacketWriter.getInstance().sendInt(GameMidlet.player.targetId2);
            break;

        case 10:
        	// GotoInputCallback parses the typed bet and sends it.
        	CanvasAvatar.inputBox.show(Strings.bet, new GotoInputCallback(), 1);
            break;

        case 11:
            showOptions();
            break;

        case 12:
        	CanvasAvatar.inputBox.show(Strings.setPassword, new SaveNameCallback(), 2);
            break;
        }

    }
	
	public final void onPointerDrag(String itemLabel) {
        first = null;
        second = null;
        // Both soft commands are cleared first. The default label triggers sendAction50 directly;
        // any other label opens an option dialog with id 50.
        if (itemLabel.equals(Strings.defaultCommand))
            MenuHelper.sendAction50();
        else
            CanvasAvatar.showOptionDialog(itemLabel, 50);
    }
	
	
	@Override
	public void onPointerDrag(int px, int py) {
		switch (px) {
		case 0:
			this.onResume();
			break;

		case 1:
			clearSlots();
			break;

		case 2:
			if (!started) {
				// When the round is above stats[3] under the limit, TableView is refreshed instead
				// of starting.
				if (GameState.limited && round > GameMidlet.player.stats[3]) {
					TableView.getInstance();
					TableView.refresh();
					break;
				}
				int ready = 0;
				int waitting = 0;
				// Counts the other occupied seats: the start needs at least one of them, and all
				// of them must be ready. With three others, two ready and one not, waitting is 1
				// and the not-ready message is shown. With only the local player seated, ready is
				// 0, so the message is shown too.
				for (int p = 0; p < slot; p++) {
					Actor2 actor1 = (Actor2) players.elementAt(p);
					if (actor1.targetId2 == GameMidlet.player.targetId2
							|| actor1.targetId2 == -1)
						continue;
					if (actor1.ready)
						ready++;
					else
						waitting++;
				}

				if (ready == 0 || waitting > 0) {
					CanvasAvatar.showMessage(Strings.enemyNotReady);
				} else {
					// BattleScreen2's screen stays open with only the back command; any other
					// screen opens the exit prompt. The start request goes out in both cases.
					if (instance == BattleScreen2.instance3) {
						instance.second = backCommand;
						instance.third = null;
					} else {
						CanvasAvatar.showExitPrompt();
					}
					ServerRequestSender.getInstance().sendCode20();
				}
			}
			break;

		case 3:
			instance.onExit2();
			break;

	    case 4:
	    	instance.onEnter2();
	        break;

		case 5:
			instance.submitChoice();
			break;

        case 10:
        	confirmStart();
			break;

		case 11:
			ChatScreen.getInstance().openTarget();
			break;

		case 12:
			GameState.getInstance();
			GameState.getInstance().prepare();
			break;
			
		case 50:
			// Returns the screen to the pre-round state: dialogs closed, seat facings reset, no
			// selection and max set to 0.
			CanvasAvatar.clearDialogs();
			onExit2();
			clearSlots();
			started = false;
			selectedSlot = -1;
			max = 0;
			break;

	    case 100:
	        try
	        {
	            int j = Integer.parseInt(CanvasAvatar.inputBox.textView.getText());
	            // Negative numbers are ignored, and so is text that is not a number (caught
	            // below). A value above stats[3] under the limit refreshes TableView instead.
	            if(j >= 0)
	            {
	                if(GameState.limited && j > GameMidlet.player.stats[3])
	                {
	                    TableView.getInstance();
	                    TableView.refresh();
	                    // Exits with the input dialog still open, since clearDialogs has not run.
	                    return;
	                }
	                CanvasAvatar.clearDialogs();
	                // The value is sent together with hall and board, and dialogs close only for
	                // accepted values.
	                PacketWriter.getInstance().sendByteIntTriple(hall, board, j);
	            }
	            break;
	        }
	        catch(Exception e)
	        {
	            break;
	        }
	
	    case 101:
	    	// Sends the text as typed and shows the success message immediately afterwards.
	    	ServerRequestSender.getInstance().sendTextRequest(CanvasAvatar.inputBox.textView.getText());
	        CanvasAvatar.showMessage(Strings.setPasswordSuccess);
	        break;
		}
	}
	
	
    public final void removePlayer(int i) {
        // The leave bubble is shown before the id is cleared, because showBubble finds the actor
        // by id. The seat object stays in players with id -1, which every seat loop treats as
        // empty.
        Actor2 actor = findPlayer(i);
        if (actor != null) {
            showBubble((new StringBuilder(String.valueOf(actor.nameText)))
                    .append(Strings.exitLower).toString(), actor.targetId2);
            actor.targetId2 = -1;
            actor.setName("");
            actor.setLevel(0);
            actor.ready = false;
        }
        rebuildSlotOrder();
        // Actors are moved only during play. Before the round, the seat map is rebuilt, but
        // positions stay until the next placeSlots.
        if (started || waiting)
            placeSlots();
    }
    
	
    public void layoutPositions() {
        // Card size depends on scale: 120 by 162 at scale 2, and 72 by 97 otherwise.
        if (BattleScreen.scale == 2) {
        	cardWidth = 120;
        	cardHeight = 162;
        } else {
        	cardWidth = 72;
        	cardHeight = 97;
        }
        // Seat 2, at bottom center, is where rebuildSlotOrder puts the local player. Coordinates
        // use the screen sizes at the time of the call, and during play actors are moved onto the
        // new positions at once.
        positions = (new Position3D[] {
                new Position3D(CanvasAvatar.centerX, BattleScreen.scale * 55, 2),
                new Position3D(BattleScreen.scale * 13, CanvasAvatar.centerY - 20, 0), 
                new Position3D(CanvasAvatar.centerX, CanvasAvatar.panelHeight - TextRenderer.getLineHeight() - BattleScreen.scale * 5, 2), 
                new Position3D(CanvasAvatar.screenWidth - BattleScreen.scale * 13, CanvasAvatar.centerY - 20, 1)
                });
        if (started || waiting)
            placeSlots();
    }

    public void submitChoice() {
        // Nothing happens while the local actor is in state 1. The flag sent is true when the
        // local player is not yet ready, and only then does delay start at 100.
        if (findPlayer(GameMidlet.player.targetId2).actionState != 1) {
            if (GameState.limited && round > GameMidlet.player.stats[3]) {
                TableView.getInstance();
                TableView.refresh();
            } else {
                boolean left;
                if (((Actor2) players.elementAt(mySlot)).ready) {
                    left = false;
                } else {
                    left = true;
                }
                if (left)
                    delay = 100;
                clearTarget();
                CanvasAvatar.showExitPrompt();
                ServerRequestSender.getInstance().sendFlagBool(left);
            }
        }
    }
	
    // Maps each player slot to a seat index so that the local player always sits at seat 2.
    public void rebuildSlotOrder() {
        // partnerIndex ends as the last occupied slot that is not the local player.
        int activeCount = 0;
        int partnerIndex = 0;
        for (int slotIndex = 0; slotIndex < slot; slotIndex++) {
            Actor2 actor = (Actor2) players.elementAt(slotIndex);
            actor.forceState((byte) 0);
            if (actor.targetId2 != -1) {
                activeCount++;
                if (actor.targetId2 != GameMidlet.player.targetId2)
                    partnerIndex = slotIndex;
            }
        }

        int newOrder[] = new int[slot];
        // With exactly two players, they sit opposite each other: the local player at seat 2
        // (bottom) and the other at seat 0 (top). Every other slot also holds 0, but those seats
        // are empty and placeSlots skips them.
        if (activeCount == 2) {
            newOrder[mySlot] = 2;
            newOrder[partnerIndex] = 0;
        } else {
            // Otherwise, seats follow slot order around the table starting from the local player.
            // With mySlot 1, slot 1 gets seat 2, slot 2 gets 3, slot 3 gets 0, and slot 0 (index 4
            // wrapped) gets 1.
            int positionSlot = 2;
            for (int i1 = mySlot; i1 < mySlot + slot; i1++) {
                newOrder[i1 <= slot - 1 ? i1 : i1 - slot] = positionSlot;
                if (++positionSlot >= slot)
                    positionSlot = 0;
            }

        }
        slotOrder = newOrder;

    }
    
	
    /**
     * Empty seats are skipped. Actors on seats 2 and 3 face Actor.DIR_RIGHT; those on seats 0
     * and 1 face 0.
     */
    public void placeSlots() {
        for (int i = 0; i < slot; i++) {
        	Actor2 actor = (Actor2) players.elementAt(i);
            if (actor.targetId2 == -1)
                continue;
            actor.offsetY = 0;
            actor.forceState((byte) 0);
            actor.setAnimRow(actor.actionState);
            // The current coordinates and the targets both take the seat position, which showChat,
            // showEffect and drawPlayers then read.
            actor.targetX = actor.width = positions[slotOrder[i]].x;
            actor.targetY = actor.height = positions[slotOrder[i]].y;
            if (slotOrder[i] != 2 && slotOrder[i] != 3) {
                actor.facingDir = Actor.DIR_LEFT;
                actor.defaultDir = Actor.DIR_LEFT;
            } else {
                actor.facingDir = actor.defaultDir = Actor.DIR_RIGHT;
            }
        }

    }
    
	
    @Override
    public void render(Painter2 p) {
        // The screen bubble is drawn before the menu and the HUD layer, so those draw over it.
        if (bubble != null)
        	bubble.draw(p);
        super.render(p);
        HudLayer.draw(p);
    }
    
	
    @Override
    public void draw(Painter2 p) {
    	CanvasAvatar.applyCameraOffset(p);
        // Drawing is clipped to the view height. Before play, the HUD appears only when
        // ScrollMenu2 is loaded.
        Painter2.clipRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
        if (!started && !waiting) {
        	CanvasAvatar.applyCameraOffset(p);
            if (ScrollMenu2.loaded)
                drawHud(p);
        } else {
            drawHud(p);
        }
    }
    
	
    @Override
    public void release() {
        super.release();
        // Counts delay down by one per call; submitChoice sets it and updateHints reads it.
        if (delay > 0)
            delay--;
        for (int i = 0; i < slot; i++) {
            Actor2 actor = (Actor2) players.elementAt(i);
            if (actor.targetId2 == -1)
                continue;
            actor.advanceTurn();
            if (!ScrollMenu2.loaded) {
                // These poses apply outside the loaded state, before the round, and not while the
                // continue command is showing. The host and ready players in state 0 or 2 are
                // lifted by 8 and held in state 2. Other players are lowered, and state 2 is reset
                // to 0 while other states are left as they are.
                if (!started && !waiting && second != imdone) {
                    if (actor.targetId2 != acting && !actor.ready || actor.actionState != 0 && actor.actionState != 2) {
                        actor.offsetY = 0;
                        if (actor.actionState == 2)
                            actor.forceState((byte) 0);
                    } else {
                        actor.forceState((byte) 2);
                        actor.offsetY = -8;
                    }
                }
            }
        }

        // The screen bubble is dropped once expired, and showBubble creates a new one next time.
        if (bubble != null && bubble.isExpired())
            bubble = null;
    }
    
	
    @Override
    public final void onResume() {
        // Builds the in-table menu. Before play, the host gets options, plus kick when at least
        // two seats are occupied. The info entry needs two players, and the exit and message
        // entries are always listed.
        MenuItem item1 = new MenuItem(Strings.options, 1, this);
        MenuItem item2 = new MenuItem(Strings.kick, 2, this);
        int playerCount = 0;
        for (int k = 0; k < slot; k++)
            if (((Actor2) players.elementAt(k)).targetId2 != -1)
                playerCount++;

        Vector v = new Vector();
        if (acting == GameMidlet.player.targetId2 && !started) {
            v.addElement(item1);
            if (playerCount > 1)
                v.addElement(item2);
        }
        if (playerCount > 1)
            v.addElement(new MenuItem(Strings.viewInfo, 3, this));
        v.addElement(new MenuItem(Strings.exitBoard, 6, this));
        v.addElement(new MenuItem(Strings.message, 4, this));
        if (v.size() == 1 && acting == GameMidlet.player.targetId2) {
            onPointerUp(1, -1);
        } else {
            ListScroller listscroller = ListScroller.getInstance();
            MenuHelper.addMenuItems(v);
            listscroller.setItems(v);
        }
    }
	
    /**
     * Clears both tick counters and all round flags, returning drawing and menus to the pre-round
     * state.
     */
    public void resetTimers() {
        bestTick = 0L;
        tick = 0L;
        started = false;
        waiting = false;
        reviewMode = false;
        MenuHelper.containsFlag = false;
    }

    
    public final void clearQueues() {
        // After both lists are emptied, actors are put back on their seats.
        readyList.removeAllElements();
        waitingList.removeAllElements();
        placeSlots();
    }
    
	
    public final void updateHints() {
        // In the host branch, the start command is offered unless backCommand is showing. freeze
        // stays true only when every seat is occupied and every other player is ready.
        if (acting == GameMidlet.player.targetId2) {
            if (second != backCommand) {
                second = commandItem;
                commandItem.label = Strings.start;
            }
            boolean freeze = true;
            for (int j = 0; j < slot; j++) {
                Actor2 actor2 = (Actor2) players.elementAt(j);
                if (actor2.targetId2 == -1)
                    freeze = false;
                else if (actor2.targetId2 != GameMidlet.player.targetId2 && !actor2.ready)
                    freeze = false;
            }

            // The start label then blinks, blank on frames 8 and 9 of every 10.
            if (freeze && CanvasAvatar.frameCounter % 10 > 7)
            	commandItem.label = "";
            // With MenuParam.enabled, the start goes out automatically once everyone is ready.
            if (freeze && MenuParam.enabled)
                MenuHelper.sendAction2();
        } else if (!waiting) {
            second = ready;
            ready.label = Strings.ready;
            for (int k = 0; k < slot; k++) {
                Actor2 actor3 = (Actor2) players.elementAt(k);
                if (actor3.targetId2 != GameMidlet.player.targetId2)
                    continue;
                if (!actor3.ready) {
                    if (CanvasAvatar.frameCounter % 10 > 7)
                        ready.label = " ";
                    if (MenuParam.enabled)
                        instance.submitChoice();
                } else {
                    ready.label = Strings.notReady;
                    if (delay == 0)
                        second = ready;
                    else
                        second = null;
                }
            }

        }
    }
   
}
