package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * OK on the server's text prompt (-60): answers with the same type, the prompt's target id and
 * category, and the entered text.
 */
final class SendPacketCallback implements Action {
   private final int targetId;
   private final byte category;

   public SendPacketCallback(int targetId, byte category) {
      this.targetId = targetId;
      this.category = category;
   }

   @Override
   public final void performAction() {
      PacketWriter writer = PacketWriter.getInstance();
      writer.beginPacket((byte) -60);
      writer.writeInt(this.targetId);
      writer.writeByte(this.category);
      writer.writeString(CanvasAvatar.inputBox.getText());
      writer.send();
      CanvasAvatar.clearDialogs();
   }
}
