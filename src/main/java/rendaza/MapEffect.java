/*
 * Map object whose paint draws a fixed decoration, chosen by type, at a tile position. Width and
 * height hold the tile column and row, which are multiplied by MapCamera.tileSize to get pixels.
 * Negative types draw markers from FarmScreen and other shared state, and they are skipped when
 * horizontally off screen, using x as the object's pixel span. Type 0 draws one icon, and other
 * positive types draw nothing. Each constructor sets state to 1.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public class MapEffect
    extends GameObject
{

    public MapEffect()
    {
        state = 1;
    }

    public MapEffect(int type, int width, int height, int x)
    {
        state = 1;
        this.type = type;
        this.width = width;
        this.height = height;
        // x and y are narrowed to short, so values outside the short range wrap around.
        this.x = (short)x;
    }

    public MapEffect(int type, int width, int height, int x, int y)
    {
        state = 1;
        this.type = type;
        this.width = width;
        this.height = height;
        this.x = (short)x;
        this.y = (short)y;
    }

    // Draws the effects of the items placed on the tile at (px, py); an item with an active walker also gets its alternate effect
    private static void drawMatchingEffects(int px, int py, Vector vector)
    {
        // Each entry carries a tile column and row in x and y, and an item type in z.
        for(int i = 0; i < vector.size(); i++)
        {
            Position3D position3d = (Position3D)vector.elementAt(i);
            if(position3d.x * MapCamera.tileSize != px || position3d.y * MapCamera.tileSize != py)
                continue;
            ItemDef itemdefinition = EffectPlayer.findItemDef(position3d.z);
            // An effectId of -1 means the item has no base effect to draw.
            if(itemdefinition.effectId != -1)
                ItemRegistry.drawIcon(itemdefinition.effectId, px, py, 3);
            for(int j = 0; j < FarmScreen.animals.size(); j++)
            {
                Walker walker = (Walker)FarmScreen.animals.elementAt(j);
                if(walker.type != position3d.z || walker.tickCount <= 0)
                    continue;
                ItemRegistry.drawIcon(itemdefinition.effectIdAlt, px, py, 3);
                // Returning after the first alternate draw means no later entries on the list are
                // drawn in that call.
                return;
            }
        }

    }

    @Override
    public void paint(Painter2 p2)
    {
        // Example with tileSize 16, width 10 and x 40: the object spans 140 to 180. It is skipped
        // when 180 is left of scrollX, or when 140 is beyond scrollX plus the screen width.
        if(type < 0 && (width * MapCamera.tileSize + x / 2 < MapCamera.getInstance().scrollX || width * MapCamera.tileSize - x / 2 > MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth))
            return;
        int px = width * MapCamera.tileSize;
        int py = height * MapCamera.tileSize;
        switch(type)
        {
        default:
            break;

        case 0: // '\0'
            ItemRegistry.drawIcon(243, px, py, 33);
            break;

        case -2: 
            // An activeNpcIndex of -1 means there is no NPC to draw. Transform 2 (mirrored) is used
            // while the player faces right, and 0 otherwise.
            if(FarmScreen.activeNpcIndex != -1)
                FarmScreen.npcSprites.drawFrameAt(FarmScreen.npcFrame, px, py, GameMidlet.player.defaultDir != Actor2.DIR_RIGHT ? 0 : 2, 3);
            break;

        case -3: 
        case -10: 
            Painter2.drawBitmapAnchored(FarmScreen.markerImage, px, py, Painter2.BOTTOM | Painter2.RIGHT);
            break;

        case -6: 
            FarmScreen.cropSprites.drawFrameAt(0, px, py, 0, 3);
            // Frame 1 is overlaid only while a checkpoint id is set.
            if(Checkpoint.checkpointId != -1)
                FarmScreen.cropSprites.drawFrameAt(1, px, py, 0, 3);
            break;

        case -5: 
            FarmScreen.animalSprites.drawFrameAt(0, px, py, 0, 3);
            // Frame 2 is overlaid only while a portal id is set.
            if(Portal.portalId != -1)
                FarmScreen.animalSprites.drawFrameAt(2, px, py, 0, 3);
            break;

        case -7: 
            drawMatchingEffects(px, py, FarmScreen.animalVector);
            break;

        case -8: 
            drawMatchingEffects(px, py, FarmScreen.plantVector);
            break;

        case -9: 
            // Nothing is drawn, not even the lamp, until softKeys exists, because the icon's
            // height depends on softKeys.boxY.
            if(CanvasAvatar.softKeys != null)
            {
                Painter2.drawBitmapAnchored(GameMap.lampImage, px, py, 3);
                // The effect is lifted 10 pixels above the softKeys box top from the tile position.
                ItemRegistry.drawIcon(900, px, (CanvasAvatar.softKeys.boxY + py) - 10, Painter2.BOTTOM | Painter2.HCENTER);
            }
            break;
        }
    }

    public int type;
}
