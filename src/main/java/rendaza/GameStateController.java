package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Connection and dialog listener of PacketHandler2. It shows the dialogs the server pushes and
 * moves the client from the login screens into the world when the login reply arrives.
 * GameController.applySelection sets one on PacketHandler2 before it connects.
 */
public final class GameStateController {
   /**
    * Set while a server notice is on screen. MapScreen.onLeave keeps the open dialogs while it is
    * set, so the notice survives the change of screen; closing the notice clears it.
    */
   public static boolean flag;
   /** Set once the reconnect prompt was offered; a later failure then only reports it. */
   public boolean reconnectAsked;

   /**
    * Error text of -53 (kind 0) and -90 (kind 1). A -53 during the login ends the attempt: the
    * login screen comes back once the message is closed.
    */
   public final void showError(byte kind, byte phase, String text) {
      GameController.getInstance().locked = false;
      CanvasAvatar.clearDialogs();
      if(kind == 0 && !GameController.getInstance().loggedIn) {
         CanvasAvatar.showErrorDialog(text, new Action() {
            @Override
            public void performAction() {
               CanvasAvatar.clearDialogs();
               GameController.getInstance().onEnter();
            }
         });
      } else {
         CanvasAvatar.showMessage(text);
      }
   }

   /**
    * -59: a list of options for targetId. Choosing option i answers [-59] (targetId, category, i).
    * An option whose remote flag is set asks remotePrimary first, with remoteSecondary on its OK
    * button.
    */
   public final void showOptions(final int targetId, final byte category, String[] labels, final String remotePrimary, final String remoteSecondary, boolean[] remote) {
      Vector items = new Vector();
      for(int i = 0; i < labels.length; ++i) {
         final byte index = (byte)i;
         final boolean ask = remote != null && remote[i] && remotePrimary != null;
         items.addElement(new MenuItem(labels[i], new Action() {
            @Override
            public void performAction() {
               Action answer = new Action() {
                  @Override
                  public void performAction() {
                     CanvasAvatar.clearDialogs();
                     MessageSender.getInstance().sendOptionAnswer(targetId, category, index);
                  }
               };
               if(ask) {
                  CanvasAvatar.dialog.show(remotePrimary, new MenuItem(remoteSecondary != null ? remoteSecondary : Strings.ok, answer), new MenuItem(Strings.cancel, new StopDialogAction()));
               } else {
                  answer.performAction();
               }
            }
         }));
      }

      ListScroller.getInstance().setItems(items);
   }

   /**
    * -10: a question the server waits on. OK answers [-10] true; with hasCancel a Cancel button
    * answers false.
    */
   public final void showConfirm(String prompt, boolean hasCancel) {
      MenuItem ok = new MenuItem(Strings.ok, new ConfirmAnswer(true));
      if(hasCancel) {
         CanvasAvatar.dialog.show(prompt, ok, new MenuItem(Strings.cancel, new ConfirmAnswer(false)));
      } else {
         CanvasAvatar.dialog.show(prompt, ok);
      }
   }

   /**
    * -7: a titled alert, shown with a Close button.
    */
   public final void showAlert(String title, String message) {
      CanvasAvatar.showMessage(title + "\n" + message);
   }

   /**
    * -6: a request from the server; Yes and No answer [-6] (requestId, accepted).
    */
   public final void showRequest(final int requestId, String title, String message) {
      CanvasAvatar.dialog.show(title + "\n" + message, new MenuItem(Strings.yes, new RequestAnswer(requestId, true)), new MenuItem(Strings.no, new RequestAnswer(requestId, false)));
   }

   /**
    * -1: the server refuses the login in this city. The attempt ends and the city list comes back
    * with the "city not available" message.
    */
   public final void handleStatus(byte status) {
      GameController.getInstance().locked = false;
      CanvasAvatar.clearDialogs();
      if(!GameController.getInstance().loggedIn) {
         LevelSelectScreen.getInstance().onEnter();
      }
      CanvasAvatar.showMessage(Strings.cityUnavailable);
   }

   /**
    * -5: a notice sent before the login reply. It stays up through the change of screen until it
    * is closed.
    */
   public final void showNotice(String text) {
      flag = true;
      CanvasAvatar.dialog.show(text, new MenuItem(Strings.close, new Action() {
         @Override
         public void performAction() {
            flag = false;
            CanvasAvatar.clearDialogs();
         }
      }));
   }

   /**
    * -4 has been read: the login is done. The saved login is kept, and the player goes to the
    * avatar creator when the account has no avatar items yet, else into the world.
    */
   public final void onLogout() {
      this.reconnectAsked = false;
      GameController controller = GameController.getInstance();
      controller.locked = false;
      controller.loggedIn = true;
      controller.saveLogin();
      if(!flag) {
         CanvasAvatar.clearDialogs();
      }

      if(GameMidlet.player.items == null || GameMidlet.player.items.size() == 0) {
         BattleMenu.getInstance().onEnter();
      } else {
         GameState.getInstance().start();
      }
   }

   /** Closes the dialog without answering. */
   private static final class StopDialogAction implements Action {
      @Override
      public final void performAction() {
         CanvasAvatar.clearDialogs();
      }
   }

   /** Answer to a -10 question. */
   private static final class ConfirmAnswer implements Action {
      private final boolean value;

      ConfirmAnswer(boolean value) {
         this.value = value;
      }

      @Override
      public final void performAction() {
         CanvasAvatar.clearDialogs();
         MessageSender.getInstance().sendConfirmAnswer(this.value);
      }
   }

   /** Answer to a -6 request. */
   private static final class RequestAnswer implements Action {
      private final int requestId;
      private final boolean accepted;

      RequestAnswer(int requestId, boolean accepted) {
         this.requestId = requestId;
         this.accepted = accepted;
      }

      @Override
      public final void performAction() {
         CanvasAvatar.clearDialogs();
         MessageSender.getInstance().sendRequestAnswer(this.requestId, this.accepted);
      }
   }
}
