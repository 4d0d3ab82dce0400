/*
 * Runs the local player's view of a turn-based card table on top of BattleScreen. Calls such as
 * startRound, setTurn, playCards, setCandidates and applyScore replace shared state: the local
 * hand, the cards on the table with their CardUtil.classify type, whose turn it is, and a deadline
 * in tick. update turns touches into selecting or reordering hand cards, and onEnter2 checks the
 * selection against the table before sending it. release steps card animations, expires the timer
 * and picks the visible buttons each frame, while draw and layoutPositions read the same state to
 * paint and position everything.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class TrickScreen extends BattleScreen {
  /**
   * Single shared instance, created on the first resetSlots call and returned by every later one.
   */
  private static TrickScreen instance4;
  /**
   * True from playCards until every played card's step returns -1 in the same release call.
   */
  boolean animating = false;
  /**
   * hand holds the local player's Cursor cards in display order; playedCards holds the cards now
   * on the table, rebuilt on each play and cleared when a new trick starts.
   */
  private Vector hand,  playedCards;
  /**
   * Cards laid out across the middle of the screen by draw; filled by setCandidates and emptied by
   * resetTimers.
   */
  private Vector candidates;
  /**
   * Touch point minus the card's origin at press time, so a dragged card keeps its grip point
   * instead of jumping to the finger.
   */
  private int dragOffsetX,  dragOffsetY;
  /**
   * selectedIndex2 is the hand index under the current press, or -1; handStartX is the centre x of
   * the first hand card.
   */
  private int selectedIndex2,  handStartX;
  /**
   * maxSlots is the horizontal step between hand cards; turnIndex is the targetId2 of the player
   * to act, or -1 when the local player may not act.
   */
  private int maxSlots,  turnIndex;
  private MenuItem passButton;
  /**
   * Types from CardUtil.classify: lastPlayedType for the cards on the table (-1 when the table is
   * clear), currentType for the local selection.
   */
  private byte lastPlayedType,  currentType;
  /**
   * lastPlayed holds the table's card bytes and currentHand the sorted bytes of the selected hand
   * cards; onEnter2 compares the two.
   */
  private byte[] lastPlayed,  currentHand;
  /**
   * Y of unselected hand cards; selected ones sit 15 * scale above it.
   */
  private int baseY;
  private boolean dragging = false;
  /**
   * Set when the local player opens a round holding card 0; onEnter2 then refuses any play that
   * lacks that card.
   */
  private boolean mustPlayWarning = false;
  /**
   * Only while this is true does startRound arm the opening-card requirement.
   */
  public boolean autoSort = true;

  public TrickScreen() {
   // passButton carries code 7, the case onPointerDrag answers with a confirmation dialog.
   passButton = new MenuItem(Strings.skip, 7);
   // Sets baseY before any layout reads it.
   showKickOptions();
  }

  /**
   * Applies a round result to one player: level moves by winState but never below 0, and the stat
   * grows by delta. For example level 2 with winState -3 gives -1, which is clamped to 0. If that
   * player is the local one, the same stat is copied to GameMidlet.player. The chat line is shown
   * even when the player is not found, with round counted from 1.
   */
  public static void applyScore(int playerId, byte round, int delta,
          int winState) {
    Actor2 player = findPlayer(playerId);
    if (player != null) {
   player.needsSort = false;
   player.setLevel(player.level + winState < 0 ? 0 : (player.level + winState));
   player.setStat(player.getStat() + delta);
   if (player.targetId2 == GameMidlet.player.targetId2) {
          GameMidlet.player.setStat(player.getStat());
   }
    }
    showChat(playerId, Strings.goad + (round + 1));
  }

  /**
   * Exchange sort in place, ascending by cellIndex: each pass swaps position i with any later card
   * of lower value, so the lowest remaining card settles at i.
   */
  private static void sortByValue(Vector cards) {
   int size = cards.size();
   for (int i = 0; i < size - 1; i++) {
    for (int j = i + 1; j < size; j++) {
          Cursor a = (Cursor) cards.elementAt(i);
          Cursor b = (Cursor) cards.elementAt(j);
          if (a.cellIndex > b.cellIndex) {
              Object t = cards.elementAt(j);
              cards.setElementAt(cards.elementAt(i), j);
              cards.setElementAt(t, i);
          }
    }
   }
  }

  /**
   * Removes from the hand every card whose cellIndex appears in the given bytes. Walking from the
   * end keeps the indices of cards not yet visited valid after a removal.
   */
  private void removeCards(byte[] player) {
    for (int i = hand.size() - 1; i >= 0; i--) {
      Cursor card = (Cursor) hand.elementAt(i);
      for (int j = 0; j < player.length; j++) {
        if (card.cellIndex == player[j]) {
            hand.removeElementAt(i);
        }
      }
    }
  }

  /**
   * Returns the shared screen, creating it on the first call; no state is reset here.
   */
  public static TrickScreen resetSlots() {
    if (instance4 == null) {
      instance4 = new TrickScreen();
    }
    return instance4;
  }

  /**
   * Switches to review mode, in which release offers only the imdone button.
   */
  public static void confirmStart() {
    reviewMode = true;
  }

  /**
   * Marks the round as not started, so draw stops showing the hand.
   */
  public static void showOptions() {
   started = false;
  }

  /**
   * Lays the hand out along baseY. Cards with reachedX set (selected) sit 15 * scale higher.
   */
  private void showRemoveOptions() {
      //layout right
      if (hand.size() > 0) {

       // The step hh is the width left for the hand shared among its cards, capped at (cardWidth /
       // 3) * 2, since << binds looser than /. Only hh ends up in maxSlots. Example: screen 240,
       // cardWidth 30, 13 cards gives (240 - 15) / 13 = 17, under the cap of 20, so cards sit 17
       // apart.
       int hh = (CanvasAvatar.screenWidth - cardWidth / 2) / hand.size();
       if (hh > cardWidth / 3 << 1) {
         hh = cardWidth / 3 << 1;
       }

       maxSlots = (CanvasAvatar.screenWidth - 60) / hand.size() + 1;
       if (maxSlots > hh) {
         maxSlots = hh;
       }

       if (maxSlots < 9) {
        maxSlots = 9;
       }
       maxSlots = hh;

       //canh giua
       handStartX =((CanvasAvatar.screenWidth - (maxSlots * hand.size() + (cardWidth - maxSlots))) >> 1) + cardWidth / 2;
       // Centring uses a row width of one step per card plus the part of the last card past one
       // step. Continuing the example, (240 - (221 + 13)) >> 1 = 3, plus 15 gives 18, which the
       // clamp keeps since it is not below cardWidth / 2.
       if (handStartX < cardWidth / 2) handStartX = cardWidth / 2;

      }

      //layout tung la bai
       int handSize = hand.size();
       int tx = handStartX;
       for ( int i = 0; i < handSize; i++ ) {
           Cursor card = (Cursor)hand.elementAt( i );
           // Only targets change here, so cards move to their new slot through the per-frame step
           // instead of jumping.
           card.setTarget( tx, ( card.reachedX ? -15 * scale : 0 ) + baseY );
           tx += maxSlots;
       }
   }

  private void showKickOptions() {
   // Hand baseline: the panel height less the button strip and a 10 * scale gap.
   baseY = CanvasAvatar.panelHeight - ShopPanel.buttonHeight - GameScreen.scale * 10;
  }

  /**
   * Collects the cellIndex of every selected (reachedX) hand card and returns them sorted by
   * CardUtil.sortBytes; an empty selection gives an empty array, not null.
   */
  private byte[] selectedCards() {
   Vector selected = new Vector();
   int len = hand.size();

    for (int i = 0; i < len; i++) {
     Cursor card = (Cursor) hand.elementAt(i);
     if (card.reachedX) {
      selected.addElement(card);
     }
    }

   int size = selected.size();
   byte[] cardBytes = new byte[size];

    for (int i = 0; i < size; i++) {
      cardBytes[i] = ((Cursor) selected.elementAt(i)).cellIndex;
    }

    CardUtil.sortBytes(cardBytes);

   return cardBytes;
 }

  //--------------------------------------

  public final void startRound(int startTurn, byte time, Vector cardList) {
    // Starts a round with the dealt cards: cardList becomes the hand itself, not a copy, so later
    // removals change the caller's Vector. Each card starts at the screen centre with reachedY
    // set, the table is cleared, the timer is set to time seconds and the final layout sends the
    // cards toward their slots.
    rebuildSlotOrder();
    started = true;
    mustPlayWarning = false;

   if (autoSort) {
    if (startTurn == GameMidlet.player.targetId2) {

      // The warning is armed only when the local player opens and the dealt cards include value 0.
      boolean hasThreeDiamond = false;
      for (int i = 0; i < cardList.size(); i++) {
       Cursor card = (Cursor) cardList.elementAt(i);
       if (card.cellIndex == 0) {
             hasThreeDiamond = true;
             break;
       }
     }

     if (hasThreeDiamond) {
        mustPlayWarning = true;
     }
   }
  }

    candidates = null;
    playedCards = new Vector();

    lastPlayedType = -1;
    lastPlayed = new byte[0];
    reviewMode = false;
    hand = cardList;
    sortByValue(hand);
    for (int i = 0; i < hand.size(); i++) {
      Cursor card = (Cursor) hand.elementAt(i);
      card.x = CanvasAvatar.centerX;
      card.y = (CanvasAvatar.screenHeight + CanvasAvatar.bottomMargin) / 2;
      card.reachedY = true;
    }

    for ( int i = 0; i < slot; i++ ) {
     int playerId = ((Actor2) players.elementAt(i)).targetId2;
    }

    // max keeps the per-turn seconds for later turns; tick is the absolute deadline in
    // milliseconds.
    max = time;
    tick = System.currentTimeMillis() + time * 1000;

    if (startTurn == GameMidlet.player.targetId2) {
      first = passButton;
    }

    // findPlayer must find startTurn here, since its fields are read without a null check.
    Actor2 player = findPlayer(startTurn);
    showBubble(player.nameText + Strings.firstTurn, player.targetId2);
    lastPlayedType = -1;
    lastPlayed = new byte[0];
    selectedSlot = 2;
    turnIndex = startTurn;
    placeSlots();

    //layout lai la bai khi bat dau moi vong
    showRemoveOptions();
  }

  /**
   * Records that playerId passed and hands the turn to nextTurn. hadPlayed clears the table, so
   * the next player leads without comparison in onEnter2. When the local player is next, the first
   * button is commandItem2 if cards are already selected, otherwise passButton, and the deadline
   * restarts from max seconds.
   */
  public final void setTurn(int playerId, int nextTurn, boolean hadPlayed) {
   Actor2 player = findPlayer(playerId);
   // Players with an empty name get Strings.emptyNameBubble instead of the skip text.
   showBubble(player.nameText.equals("") ?
                Strings.emptyNameBubble :
   Strings.skip, player.targetId2);
   turnIndex = nextTurn;

   if (hadPlayed) {
    playedCards = new Vector();
    lastPlayedType = -1;
    lastPlayed = new byte[0];
   }

   if (turnIndex == GameMidlet.player.targetId2) {
    int len = selectedCards().length;
    //if available cards
    if (len != 0) {
      first = commandItem2;
    }
    else {
      first = passButton;
     }
   }
   else {
    first = null;
   }
   tick = System.currentTimeMillis() + max * 1000;

  }

  /**
   * Candidates are rebuilt from the sorted bytes. The hand is emptied when the player is the
   * local player.
   */
  public final void setCandidates(int playerId, byte[] cardBytes) {
    // The clearing is done in place on the Vector passed to startRound, since hand refers to that
    // same object.
    Actor2 player = findPlayer(playerId);

    CardUtil.sortBytes(cardBytes);
    candidates = new Vector();
    for (int i = 0; i < cardBytes.length; i++) {
      candidates.addElement(new Cursor(cardBytes[i]));
    }

    if (player != null && player.targetId2 == GameMidlet.player.targetId2) {
      if (hand != null) {
        hand.removeAllElements();
      }
    }
  }

  /**
   * Shows playerId's cards flying from that player's seat to the table, records them as the cards
   * to beat, and passes the turn to nextTurn. playerId -1 skips the animation and table update but
   * still advances the turn and timer.
   */
  public final void playCards(int playerId, byte[] cardBytes, int nextTurn) {
   mustPlayWarning = false;
   if (playerId != -1) {
    int offset = indexOfPlayer(playerId);

    int sx = 0;
    int sy = 0;

    // slotOrder maps the player to a seat: 0 top, 1 left, 2 the local seat at the bottom, 3 right;
    // off-screen start points make cards enter from that edge.
    switch (slotOrder[offset]) {
     case 0:
      sx = CanvasAvatar.centerX;
      sy = -27;
      break;

     case 1:
      sx = -10;
      sy = (CanvasAvatar.screenHeight + CanvasAvatar.bottomMargin) / 2 - 20;
      break;

     case 2:
      sx = CanvasAvatar.centerX;
      sy = CanvasAvatar.screenHeight + CanvasAvatar.bottomMargin - 20;

      // For the local seat, start from a matching hand card; the inner break ends only the inner
      // loop, so the lowest-index match wins.
      for (int i = hand.size() - 1; i >= 0; i--) {
        Cursor card = (Cursor) hand.elementAt(i);
        for (int j = 0; j < cardBytes.length; j++) {
          if (card.cellIndex == cardBytes[j]) {
            sx = card.x;
            sy = card.y;
            break;
          }
        }
      }
      break;

     case 3:
      sx = CanvasAvatar.screenWidth + 10;
      sy = (CanvasAvatar.screenHeight + CanvasAvatar.bottomMargin) / 2 - 20;
      break;
    }

    // Table target gets random jitter: x within 0..19 right of centre, y within 0..24 below
    // centerY - 20 * scale.
    int dx = CanvasAvatar.centerX + GameUtil.random.nextInt(20);
    int dy = CanvasAvatar.centerY - scale * 20 + GameUtil.random.nextInt(25);
    if (CanvasAvatar.screenWidth < 150) dy += 20;

    int len = cardBytes.length;
    //spacing
    int w = (CanvasAvatar.screenWidth - 60) / len + 1;
    // Spacing shares the width less 60 among the cards, at most 12. Example: screen 240 and 5
    // cards gives 180 / 5 + 1 = 37, capped to 12, so x starts 6 + 30 left of dx.
    if (w > 12) w = 12;
    //offset start
    int x = (w * len) >> 1;
    x = dx - 6 - x;


    int y = dy;

    animating = true;
    playedCards = new Vector();
    this.lastPlayed = cardBytes;
    for (int i = 0; i < len; i++) {
       Cursor card = new Cursor(cardBytes[i]);
     // Start points fan out by the hand step from the seat position, and each card then animates
     // toward its table target.
     card.x = sx+i* maxSlots;
     card.y = sy;
     card.targetX = x;
     card.targetY = y;
     x += w * scale;
     playedCards.addElement(card);
    }
    // The stored type is what the next selection must beat in onEnter2.
    lastPlayedType = CardUtil.classify(lastPlayed);
   }

   if (playerId == GameMidlet.player.targetId2) {
    // Only the local hand loses the played cards, and the selection mark returns to the first card
    // before the hand is laid out again.
    removeCards(cardBytes);
    selectedSlot = 0;
    //layout lai la bai khi co su thay doi
    showRemoveOptions();
   }
   turnIndex = nextTurn;
   if (turnIndex == GameMidlet.player.targetId2) {
    first = passButton;
    second = commandItem2;
   }
   else {
    first = null;
   }
   // With max at 0 the deadline would be now and the turn would expire next frame, so 30 seconds
   // is used instead.
   if (max == 0) {
          max = 30;
   }
   tick = System.currentTimeMillis() + max * 1000;

  }

  /**
   * Draws this screen's content before the base class renders.
   */
  @Override
  public final void render(Painter2 g) {
   draw(g);
   super.render(g);
  }


  /**
   * Code 0 is the item of the skip confirmation built in onPointerDrag: the local turn ends, the
   * opening warning is dropped and the status is synced with the server.
   */
  @Override
  public final void onPointerUp(int code, int id) {
   switch (code) {
    case 0:
     turnIndex = -1;
     mustPlayWarning = false;
     ServerRequestSender.getInstance().sendSyncStatus();
     CanvasAvatar.clearDialogs();
     break;

    default:
     super.onPointerUp(code, id);
   }
 }

  /**
   * Paints in layers: base screen, cards on the table, players, stake and countdown per occupied
   * seat, the local hand, the candidate row, then bubbles, with the camera offset applied last.
   */
  @Override
  public final void draw(Painter2 g) {
   super.draw(g);
   if ( playedCards == null || playedCards.size() == 0 ) {
    //not drawing
   } else {
       //draw list card played
       for ( int i = 0; i < playedCards.size(); i++ ) {
           Cursor card = ( Cursor ) playedCards.elementAt( i );
           // Screens narrower than 150 use unhighlight for every card; otherwise only the top card
           // uses draw and the ones beneath use highlight.
           if ( CanvasAvatar.screenWidth < 150 ) {
               card.unhighlight();

           } else if ( i == playedCards.size() - 1 ) {
               card.draw( g );
           } else {
               card.highlight();
           }
       }

   }

   drawPlayers(g);

   //draw timer
   if ( started || waiting ) {
       for ( int i = 0; i < 4; i++ ) {
           Actor2 player = ( Actor2 ) players.elementAt( i );
           if ( player.targetId2 == -1 ) {
               continue;
           }

           // For each occupied seat, the stake text sits 60 higher for seat 2 and 10 left or right
           // for seats 1 and 3; x2 is added to y and y3 to x.
           int x2 = slotOrder[ i ] == 2 ? -60 : 0;

           int y3 = slotOrder[ i ] == 1 ? -10 : slotOrder[ i ] == 3 ? 10 : 0;

           // The stake text is drawn only on screens wider than 160.
           if ( CanvasAvatar.screenWidth > 160 ) {
               TextRenderer.textRenderer.drawString( g, player.getStat() + " " + Strings.getUnit(), y3 + ( positions[ slotOrder[ i ] ].x ), positions[ slotOrder[ i ] ].y + 5 + x2, positions[ slotOrder[ i ] ].z );
           }

           // A countdown box appears only for the player to act, and not while second holds
           // imdone.
           if ( player.targetId2 == turnIndex && second != imdone ) {
               //draw timer
               String s = "";
               if ( tick != 0 ) {
                   // bestTick is the time of the last release call, so this is the negated
                   // remaining time in whole seconds, truncated toward zero. Example: a deadline
                   // 7,500 ms ahead gives -7500 / 1000 = -7, shown as 7.
                   long secondsLeft = ( bestTick - tick ) / 1000;
                   s = s + -secondsLeft;
               }

               int y4 = positions[ slotOrder[ i ] ].y + anchorY;
               // The local seat's timer sits just above the hand: one line height plus 4 above the
               // card tops.
               if(slotOrder[i] == 2) {
                   y4 = baseY - cardHeight / 2 - ( TextRenderer.getLineHeight() + 4 );
               }
               int x3 = positions[ slotOrder[ i ] ].x - scale * 10;
               ShopPanel.drawClipped( x3,y4, scale * 22,
                       TextRenderer.getLineHeight() + 2, -851, g );
               g.setColor( -16444672 );
               g.strokeRect( x3, y4,
                             scale * 22, TextRenderer.getLineHeight() + 2 );


               TextRenderer.font.drawString( g, s, positions[ slotOrder[ i ] ].x,
                              y4 + ( ( TextRenderer.getLineHeight() + 2 ) / 2 ) - ( TextRenderer.getLineHeight() / 2 ),
                              2 );
           }
       }
   }
   //Ve bai
   if ( started ) {
     if (started && hand != null && hand.size() > 0) {

      for (int i = 0; i < hand.size(); i++) {
        Cursor card = (Cursor) hand.elementAt(i);

        // While reachedY is true a placeholder Cursor built from -1 is drawn at the card's
        // position; once release sees the card's step return -1 it clears reachedY and the card
        // itself is drawn.
        Cursor front = new Cursor(( byte ) -1, false);
        front.x = card.x;
        front.y = card.y;
        if (!card.reachedY) {
            front = (Cursor) hand.elementAt(i);
        }

        //support bitmap
        if (CanvasAvatar.screenWidth < 150) {
            front.unhighlight();
        }
        else if (i == hand.size()-1
                 || card.reachedX
                 || front != null && front.reachedX ) {
            // The last card and any selected card use draw; others use highlight when maxSlots is
            // at most 14 and the card has reached its target, otherwise confirm.
            front.draw(g);
        }
        else {
            if (maxSlots <= 14
                &&front.x == front.targetX
                &&front.y == front.targetY) {
                front.highlight();
            }
            else {
                front.confirm();
            }
        }

        if ( i == selectedSlot ) {
            int markY = front.y;
            int markHeight = cardHeight;
            int frame = CanvasAvatar.frameCounter;
            int markX = front.x;
            int markWidth = cardWidth;
            int markUnit = scale;
        }
      }
     }

   }

   if (( started || waiting)
       && candidates != null
       && candidates.size() != 0) {
    // Candidates are placed again every frame with the same spacing rule as played cards, centred
    // on centerX + 6 at mid-height.
    int w = (CanvasAvatar.screenWidth - 60) / candidates.size() + 1;
    if (w > 12) {
     w = 12;
    }
   int tmpX = (w * candidates.size()) >> 1;
   tmpX = CanvasAvatar.centerX + 6 - tmpX;

    int tmpY = (CanvasAvatar.screenHeight + CanvasAvatar.bottomMargin) / 2;

    for (int i = 0; i < candidates.size(); i++) {
      Cursor card = (Cursor) candidates.elementAt(i);
      card.x = tmpX;
      card.y = tmpY;

      tmpX += w * scale;

      //Support bitmap for small screen...
      if (CanvasAvatar.screenWidth < 150) {
        card.unhighlight();
      }
      else if (i == candidates.size() - 1) {
        card.draw(g);
      }
      else {
        card.highlight();
      }
    }
   }

   drawBubbles(g);
   CanvasAvatar.applyCameraOffset(g);
  }

  /**
   * Handles the play action for the current selection. An armed opening warning first demands card
   * 0. When cards are on the table the selection must beat lastPlayed under the rules below; on
   * failure a chat line is shown and nothing is sent. With an empty table any selection is sent
   * without comparison.
   */
  @Override
  public final void onEnter2() {
    super.onEnter2();

    // the first play must contain card 0
   if (mustPlayWarning) {
      boolean hasThreeDiamond = false;
      for (int i = 0; i < currentHand.length; i++) {
       if (currentHand[i] == 0) {
             hasThreeDiamond = true;
       }
      }

      if (!hasThreeDiamond) {
             showChat(GameMidlet.player.targetId2, Strings.mustFireSpades);
             return;
      }
      else {
        mustPlayWarning = false;
       }
   }

   if (playedCards == null || playedCards.size() == 0) {
   }
    else {
      //any card higher?
    boolean playable = true;
    boolean checkSingle = false;
    byte[] tmpCurrent = currentHand;
    byte tmpPlayedType = currentType;
    byte[] tmpPlayed = lastPlayed;
     // Each case lists what may beat the table's type; playable stays true only for those matches,
     // and any unknown table type refuses every play.
     switch (lastPlayedType) {
      case -1:
       if (tmpPlayedType == -1) {
        checkSingle = true;
       }
       break;

      case 0:
       checkSingle = true;
       break;

      case 1:
       // Type 1 needs the same type, the same length and a higher last byte: {4,8,12} falls to
       // {5,9,13} because 13 > 12.
       if (tmpPlayedType != 1
           || tmpCurrent.length != tmpPlayed.length
           || tmpCurrent[tmpCurrent.length - 1] <= tmpPlayed[tmpPlayed.length - 1]) {
        playable = false;
       }
       break;

      case 2:
       if (tmpPlayedType != 2
           || tmpCurrent[1] <= tmpPlayed[1]) {
         // types 5 and 6 may still beat a pair of value 12
         if (tmpPlayed[0] / 4 == 12
             && (tmpPlayedType == 6 || tmpPlayedType == 5)) {
          if (tmpPlayed[1] % 4 < 2) {
            String[] texts = Strings.bombKinds;
          }
          else if (tmpPlayed[0] % 4 >= 2) {
            String[] texts = Strings.bombKinds;
          }
          else {
            String[] texts = Strings.bombKinds;
          }
         } else {
          playable = false;
         }
       }
       break;

      case 3:
       // Type 3 compares byte 2 within the same type only.
       if (tmpPlayedType != 3
           || tmpCurrent[2] <= tmpPlayed[2]) {
        playable = false;
       }
       break;

      case 4:
       // Type 4 falls to a type 4 with a higher byte 5, or to any type 5 or 6 regardless of value.
       if (tmpPlayedType == 4 && tmpCurrent[5] > tmpPlayed[5]
           || tmpPlayedType == 6 || tmpPlayedType == 5) {
        String[] texts = Strings.bombKinds;
       } else {
        playable = false;
       }
       break;

      case 5:
       // Type 5 yields only to a higher type 5, compared at byte 7.
       if (tmpPlayedType == 5 && tmpCurrent[7] > tmpPlayed[7]) {
        String[] texts = Strings.bombKinds;
       } else {
        playable = false;
       }
       break;

      case 6:
       // Type 6 falls to a higher type 6 at byte 3, or to any type 5.
       if (tmpPlayedType == 6 && tmpCurrent[3] > tmpPlayed[3]
           || tmpPlayedType == 5) {
        String[] texts = Strings.bombKinds;
       } else {
        playable = false;
       }
       break;

      default:
       playable = false;
       break;
    }

    // Reached for a single on the table, or when both sides are unclassified; a type 0 selection
    // with a higher byte 0 passes.
    if (checkSingle) {
     if (tmpPlayedType != 0
         || tmpCurrent[0] <= tmpPlayed[0]) {
      // types 4 to 6 may still beat a single of value 12
      if (tmpPlayed[0] / 4 == 12
          && (tmpPlayedType == 4 || tmpPlayedType == 5 || tmpPlayedType == 6)) {
       if (tmpPlayed[0] % 4 < 2) {
        String[] texts = Strings.bombKinds;
       }
       else {
        String[] texts = Strings.bombKinds;
       }
      } else {
       playable = false;
      }
     }
    }

    if (!playable) {
     //sai luat
     showChat(GameMidlet.player.targetId2, Strings.notSameOrSmaller);
     return;
    }

   }

    // Clearing turnIndex and first right after sending stops release from offering the play
    // buttons again this turn.
    ServerRequestSender.getInstance().sendByteArray(hall, board, currentHand);
    turnIndex = -1;

   first = null;
 }

  /**
   * Per-frame touch handling for the hand: a press picks the topmost card under the finger,
   * dragging moves it, and lifting either toggles selection after a short move or drops the card
   * onto another to reorder.
   */
  @Override
  public final void update() {
    super.update();

   if (CanvasAvatar.pressStarted) {
     selectedIndex2 = -1;
    if (started && hand != null && hand.size() > 0) {
    // Scans from the last index because later cards are drawn over earlier ones.
    for (int i = hand.size() - 1; i >= 0; i--) {
     Cursor card = (Cursor) hand.elementAt(i);
     if (card.isTouched()) {
       dragging = true;
             selectedIndex2 = i;
             dragOffsetX = CanvasAvatar.touchX - card.x;
       dragOffsetY = CanvasAvatar.touchY - card.y;
             break;
     }
    }
   }
   // The press flag is consumed here so one press is handled once.
   CanvasAvatar.pressStarted = false;
  }

   if (dragging) {
    if (CanvasAvatar.touchDown) {
         // Movement only starts once both axes exceed 5 * scale.
         if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) > scale * 5
             &&GameUtil.abs(CanvasAvatar.getDragDeltaY()) > scale * 5) {
          if (selectedIndex2 != -1) {
           Cursor card = (Cursor) hand.elementAt(selectedIndex2);
           card.x = CanvasAvatar.touchX - dragOffsetX;
           card.y = CanvasAvatar.touchY - dragOffsetY;
          }
        }
      }
       else if (CanvasAvatar.tapReleased) {
        //drop
        if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) < scale * 10
             &&GameUtil.abs(CanvasAvatar.getDragDeltaY()) < scale * 10) {
        //select/unselect
        if (selectedIndex2 != -1) {
         // A tap moves the selection mark to the card, flips reachedX, recomputes currentHand and
         // currentType, and lays the hand out again.
         selectedSlot = selectedIndex2;

         Cursor card = (Cursor) hand.elementAt(selectedIndex2);
         boolean nowSelected = !((Cursor) hand.elementAt(selectedSlot)).reachedX;
         ((Cursor) hand.elementAt(selectedSlot)).reachedX = nowSelected;
         currentHand = selectedCards();
         currentType = CardUtil.classify(currentHand);

         showRemoveOptions();
         if(!card.reachedX) {
             card.targetY = baseY;
         } else {
             card.targetY = baseY-15*scale;
         }
        }
        }
        else {
         //drag & drop
         if (selectedIndex2 != -1 && hand != null && hand.size() > 0) {
           Cursor cardA = (Cursor) hand.elementAt(selectedIndex2);

           // A drop lands on the topmost other card under the touch point; with none, nothing is
           // reordered and the card keeps its old target.
           for (int i = hand.size() - 1; i >= 0; i--) {
             Cursor cardB = (Cursor) hand.elementAt(i);
             if (i != selectedIndex2 && cardB.isTouched()) {
                     cardA = (Cursor) hand.elementAt(selectedIndex2);
                     cardA.x = CanvasAvatar.touchX - dragOffsetX;
                     cardA.y = CanvasAvatar.touchY - dragOffsetY;

               // Moving right: each card from selectedIndex2 up to i - 1 takes the content and x/y
               // of its right neighbour but keeps its own target, then the saved dragged card
               // lands at i. Dragging index 1 onto 4 moves cards 2..4 down one slot and puts the
               // dragged card at 4.
               if (selectedIndex2 < i) {
                //nhay tu dau ve sau
                int tmpX = ((Cursor) hand.elementAt(selectedIndex2)).x;
                int tmpY = ((Cursor) hand.elementAt(selectedIndex2)).y;
                Cursor temp = new Cursor(( byte ) -1);
                Cursor.copyFrom(temp,((Cursor)hand.elementAt(selectedIndex2)));
                //copy back element
                for (int k = selectedIndex2; k < i; k++) {
                 int tmp3X = ((Cursor) hand.elementAt(k)).targetX;
                 int tmp3Y = ((Cursor) hand.elementAt(k)).targetY;
                 int tmp4X = ((Cursor) hand.elementAt(k + 1)).x;
                 int tmp4Y = ((Cursor) hand.elementAt(k + 1)).y;
                 Cursor.copyFrom(((Cursor)hand.elementAt(k)),((Cursor)hand.elementAt(k+1)));
                 ((Cursor) hand.elementAt(k)).targetX = tmp3X;
                 ((Cursor) hand.elementAt(k)).targetY = tmp3Y;
                 ((Cursor) hand.elementAt(k)).x = tmp4X;
                 ((Cursor) hand.elementAt(k)).y = tmp4Y;
                }

                   Cursor.copyFrom( ( Cursor ) ( hand.elementAt( i ) ), temp );
                ((Cursor) hand.elementAt(i)).x = tmpX;
                ((Cursor) hand.elementAt(i)).y = tmpY;
               }
               else if (selectedIndex2 > i) {
                //nhay tu dau ve truoc
                int tmpX = ((Cursor) hand.elementAt(selectedIndex2)).x;
                // Moving left mirrors this: cards i .. selectedIndex2 - 1 shift one slot right and
                // the dragged card lands at i.
                int tmpY = ((Cursor) hand.elementAt(selectedIndex2)).y;
                Cursor temp = new Cursor(( byte ) -1);
                Cursor.copyFrom(temp,((Cursor)hand.elementAt(selectedIndex2)));
                //copy back element
                for (int k = selectedIndex2; k > i; k--) {
                 int tmp3X = ((Cursor) hand.elementAt(k)).targetX;
                 int tmp3Y = ((Cursor) hand.elementAt(k)).targetY;
                 int tmp4X = ((Cursor) hand.elementAt(k - 1)).x;
                 int tmp4Y = ((Cursor) hand.elementAt(k - 1)).y;
                  Cursor.copyFrom(((Cursor)hand.elementAt(k)),((Cursor)hand.elementAt(k-1)));

                 ((Cursor) hand.elementAt(k)).targetX = tmp3X;
                 ((Cursor) hand.elementAt(k)).targetY = tmp3Y;
                 ((Cursor) hand.elementAt(k)).x = tmp4X;
                 ((Cursor) hand.elementAt(k)).y = tmp4Y;
              }
              Cursor.copyFrom( ( Cursor ) ( hand.elementAt( i ) ), temp );
              ((Cursor) hand.elementAt(i)).x = tmpX;
              ((Cursor) hand.elementAt(i)).y = tmpY;
             }

             break;
            }
           }
          }
         }

           // This reset runs only once the finger lifts, so a drag stays active across frames
           // until then.
           selectedIndex2 = -1;

           dragging = false;
           CanvasAvatar.tapReleased = false;
         }
   }
}

  /**
   * Code 7 comes from passButton: instead of passing at once, a dialog asks for confirmation, and
   * its item carries code 0 for onPointerUp.
   */
  @Override
  public final void onPointerDrag(int code, int id) {
   switch (code) {
    case 7:
     CanvasAvatar.dialog.show(Strings.confirmSkip, new MenuItem(Strings.skip, 0, this),
                               CanvasAvatar.defaultButton);
     break;

    default:
     super.onPointerDrag(code, id);
   }
 }

  /**
   * Shows a message from the local player and moves the turn marker to them, so draw puts the
   * countdown at the local seat.
   */
  public final void showMessage(String message) {
   showBubble(message, GameMidlet.player.targetId2);
   turnIndex = GameMidlet.player.targetId2;
  }

  /**
   * Reruns the layout that depends on screen size: baseY, the hand while a round is running, and
   * the cards on the table.
   */
  @Override
  public final void layoutPositions() {
   super.layoutPositions();
   showKickOptions();
    if (started) showRemoveOptions();
   // Played cards are laid out again because their positions came from the old layout.
   if (playedCards != null && playedCards.size() > 0) {
    int len = playedCards.size();
    int w = (CanvasAvatar.screenWidth - 60) / len + 1;
    if (w > 12) w = 12;
    int x = CanvasAvatar.centerX + GameUtil.random.nextInt(20) - 6 - ((w * len) >> 1);
    int y = CanvasAvatar.centerY - scale * 20 + GameUtil.random.nextInt(25);
    if (CanvasAvatar.screenWidth < 150) y += 20;
    for (int i = 0; i < len; i++) {
     Cursor card = (Cursor) playedCards.elementAt(i);
     // Both position and target are set, so the cards appear at the new place without animating.
     card.x = card.targetX = x;
     card.y = card.targetY = y;
     x += w * scale;
    }
   }
 }

  /**
   * Per-frame upkeep: steps hand animations, expires the turn timer, chooses the visible buttons
   * and ends the play animation.
   */
  @Override
  public final void release() {
   super.release();

   if (started && hand != null && hand.size() > 0) {
    for (int i = hand.size() - 1; i >= 0; i--) {
     Cursor card = (Cursor) hand.elementAt(i);
     // Cards are stepped from the top down; a step result of 1 stops the loop so cards below wait
     // a frame, and -1 clears reachedY so draw shows the card itself.
     int code = card.step();
     if (code == 1) {
      break;
     } else if (code == -1) {
       card.reachedY = false;
     }
    }
   }

   // When the deadline passes on the local turn, the status is synced and the turn is dropped;
   // tick 0 leaves the countdown text empty and stops further expiry checks.
   if (tick != 0) {
    bestTick = System.currentTimeMillis();
    if (bestTick > tick) {
     if (turnIndex == GameMidlet.player.targetId2) {
      ServerRequestSender.getInstance().sendSyncStatus();
      turnIndex = -1;
     }
     tick = 0;
    }
  }
   if(started || waiting) {

     if(reviewMode) {
            third = null;
            second = imdone;
            first = null;
      } else if (turnIndex == GameMidlet.player.targetId2) {
       first = passButton;
       // The play button is offered only when the selection is non-empty and CardUtil.classify
       // gave it a type other than -1.
       if(selectedCards().length > 0) {
           if(currentType != -1) second = commandItem2;
           else second = null;
       }
       else second = null;

       } else {
           first = null;
           second = null;
      }

     // The play animation ends once every played card's step reports -1 in the same frame.
     if (playedCards != null && animating) {
          int count = 0;
          for (int i = 0; i < playedCards.size(); i++) {
          count += ((Cursor) playedCards.elementAt(i)).step() == -1 ? 1 : 0;
          }
          if (count == playedCards.size()) {
           animating = false;
          }

      }
   }
    else {
     // Outside a round only hints are updated and no first button is shown.
     updateHints();
     first = null;
   }
 }

  /**
   * Clears table, selection, turn and candidates before the base reset; candidates become an empty
   * Vector rather than null, which draw treats the same way.
   */
  @Override
  public final void resetTimers() {
   playedCards = new Vector();
   lastPlayedType = -1;
    lastPlayed = new byte[0];
    selectedSlot = -1;
   currentHand = new byte[0];
   currentType = -1;
   turnIndex = -1;

   candidates = new Vector();
   super.resetTimers();
  }

  /**
   * Round state is cleared before the base class handles the exit.
   */
  @Override
  public final void onExit2() {
    resetTimers();
   super.onExit2();
  }


}
