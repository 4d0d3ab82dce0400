package rendaza;

import android.graphics.Bitmap;

/**
 * The house tile sheet: its image and the version the server gave it (-73). TileMapScreen keeps
 * both in storage under "avatarTileMap".
 */
final class TileSheet {
   public short version;
   public Bitmap bitmap;
}
