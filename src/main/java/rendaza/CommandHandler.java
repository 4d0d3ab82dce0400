/*
 * Action bound to one actor, run when that actor is chosen. It makes the actor the map target,
 * then either reports the actor's item or opens the panel, exit prompt or circle menu that fits
 * the current level and selection.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class CommandHandler
    implements Action
{

    public CommandHandler(Actor actor)
    {
        screen = actor;
    }

    @Override
    public final void performAction()
    {
        GameMap.target = screen;
        // State 5 only sends the actor's itemId through MessageSender and skips selection and
        // menus.
        if(screen.state == 5)
            MessageSender.getInstance().sendZeroAndInt(((MovingSprite)GameMap.target).itemId);
        else
        {
            // Only an actor in state 0 becomes the selected actor. Otherwise the check below uses
            // whichever actor was selected earlier.
            if(screen.state == 0)
                GameState.selectedActor = (Actor2)screen;
            if(GameMap.target != null)
                CircleMenuScreen.getInstance().focusTarget = new Position3D((int)(GameMap.target.width * GameScreen.scale * GameScreen.zoom - MapCamera.getInstance().scrollX), (int)(GameMap.target.height * GameScreen.scale * GameScreen.zoom - MapCamera.getInstance().scrollY));
            // Level 24 opens panel state 2 instead of any menu.
            if(GameMap.levelId == 24)
                FarmScreen.getInstance().setPanelState(2, -1);
            else
            if(GameState.selectedActor.targetId2 > 0x77359400)
            {
                CanvasAvatar.showExitPrompt();
                PacketWriter.getInstance().sendIntH(GameState.selectedActor.targetId2);
            } else
            {
                CircleMenuScreen.getInstance().showMenu();
            }
        }
    }

    private Actor screen;
}
