/*
 * Action that sends a count pair made of the current farm id and the walker's targetId2, both read
 * when the action runs.
 */
package rendaza;

final class CastSkillAction implements Action {
   public CastSkillAction(Walker skill) {
      this.skill = skill;
   }

   @Override
   public final void performAction() {
      PacketSender.getInstance().sendCountPair(FarmScreen.farmId, this.skill.targetId2);
   }

   private Walker skill;
}
