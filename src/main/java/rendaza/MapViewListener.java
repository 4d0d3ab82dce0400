package rendaza;

/**
 * Action of GameMap.background, the centre soft key on the map: it acts on the actor the map has
 * focused (GameMap.target) as a tap on that actor does. With no focused actor it does nothing.
 */
final class MapViewListener implements Action {

   @Override
   public final void performAction() {
      if (GameMap.target instanceof Actor) {
         new CommandHandler((Actor) GameMap.target).performAction();
      }
   }
}
