/*
 * Draws and animates map-wide particles as a scene entity. The constructor picks the particle
 * count and sprite by effect type: 0 is snow drawn as rectangles, 1 is flying grass, 2 uses item
 * sprites, and 3 is snow drawn from a sprite. It then scatters the particles around the camera.
 * Positions are kept in tenths of a pixel in each actor's width and height fields. update moves
 * the particles each frame, using a shared wind state for types 1 to 3, and draw paints only those
 * on screen. Type 2 also drops five particles per elapsed second until it removes itself.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ParticleEffect extends Entity
{
  /**
   * Seconds of the type 2 effect already consumed; update compares this with the wall-clock
   * seconds since startTime.
   */
  public int elapsedSeconds;
  private byte effectType = 0;
  private int particleCount = 0;
  private static FrameImage sprite;
  private static FrameImage spriteAlt;
  private Vector particles = new Vector();
  /**
   * Frames left before a gust starts fading; a windStrength of 5 is the calm value.
   */
  private static int windCountdown;
  private static int windStrength = 5;
  /**
   * Sign multiplier for wind drift, set once when the class loads and shared by all effects.
   */
  private static int windFactor = GameUtil.randomPick(1, -1);
  private int startTime;

  // type: hiệu ứng
  // count: số particle
  public ParticleEffect(int type, int count)
  {
    this.effectType = (byte)type;
    // The base count is ten times the request, or five times at scale 1, and types 0, 1 and 3 then
    // override it: count 4 gives 40 particles, or 20 at scale 1.
    this.particleCount = (count * 10);

    if (GameScreen.scale == 1)
      this.particleCount = (count * 5);

    this.startTime = ((int)(System.currentTimeMillis() / 1000L));

    switch (type)
    {
    case 0: //tuyết
      // Based on screen area: a 240 by 320 screen gives 76800 / 1000 = 76 particles.
      this.particleCount = (CanvasAvatar.screenWidth * CanvasAvatar.screenHeight / 1000);
      // spriteAlt is shared by every instance and reloaded on each snow effect. Type 1 loads its
      // image into sprite only while sprite is still null.
      spriteAlt = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/effect/tuyet.png"), BaseScreen.scale * 5, BaseScreen.scale * 5);
      break;

    case 1: //cỏ bay
      this.particleCount = 30;

      if (sprite == null)
        sprite = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/effect/cobay.png"), BaseScreen.scale * 16, BaseScreen.scale * 10);

      break;

    case 2:
      break;

    case 3:
      this.particleCount = (CanvasAvatar.screenWidth * CanvasAvatar.screenHeight / 1000);
      spriteAlt = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/effect/tuyet.png"), BaseScreen.scale * 5, BaseScreen.scale * 5);
    }

    for (int i = 0; i < this.particleCount; i++)
    {
      // The start y lies between twice the screen height above scrollY and scrollY itself, times
      // ten, so particles begin above the visible area.
      MovingActor actor = new MovingActor(0, (int)((MapCamera.getInstance().scrollY - (CanvasAvatar.screenHeight << 1) + GameUtil.randomBelow(CanvasAvatar.screenHeight << 1)) * 10.0F));
      // The start x spans from half a screen left of the map to half a screen past its right edge,
      // stored times ten.
      actor.width = ((-CanvasAvatar.screenWidth / 2 + GameUtil.randomBelow(GameMap.mapCols * GameMap.cellSize + CanvasAvatar.screenWidth)) * 10);

      if ((type == 3) || (this.effectType == 2))
      {
        actor.kind = (short) GameUtil.randomBelow(3);
      }
      else
      {
        actor.kind = (short) GameUtil.randomBelow(4);
      }

      // pathLength is 16 plus a multiple of 4. Type 1 draws frame stepCount / (pathLength / 4),
      // and stepCount stays below pathLength, so the frame stays within 0 to 3.
      actor.pathLength = ((GameUtil.randomBelow(3) << 2) + 16);
      actor.speedX = GameUtil.randomPick(-1, 1);
      actor.stepCount = GameUtil.randomBelow(actor.pathLength);
      actor.phase = (byte)GameUtil.randomBelow(20);
      this.particles.addElement(actor);
    }

    // sort by variant
    if (type == 2)
    {
      // Ascending kind order means draw paints lower kinds first; because update removes from the
      // front, lower kinds also disappear first.
      for (int i = 0; i < this.particles.size() - 1; i++)
      {
        MovingActor x = (MovingActor)this.particles.elementAt(i);
        for (int j = i + 1; j < this.particles.size(); j++)
        {
          MovingActor y = (MovingActor)this.particles.elementAt(j);
          if (x.kind > y.kind)
          {
            this.particles.setElementAt(x, j);
            this.particles.setElementAt(y, i);
            x = y;
          }
        }
      }
    }
  }

  private void removeParticle(MovingActor particle)
  {
    // With visible set, a particle past the bottom is dropped for good, and the entity removes
    // itself once none are left; otherwise the particle is recycled to a new random position.
    if (this.visible)
    {
      this.particles.removeElement(particle);
      this.particleCount = this.particles.size();

      if (this.particles.size() == 0)
        super.remove();
    }
    else
    {
      particle.height = (int)(MapCamera.getInstance().scrollY - CanvasAvatar.centerY + GameUtil.randomBelow(CanvasAvatar.screenHeight << 1)) * 10;
      particle.width = ((-CanvasAvatar.screenWidth / 2 + GameUtil.randomBelow(GameMap.mapCols * GameMap.cellSize + CanvasAvatar.screenWidth)) * 10);
    }
  }

  @Override
  public final void remove()
  {
    super.remove();
  }

  @Override
  public final void draw(Painter2 painter)
  {
    // Camera offset plus the negative scroll converts map coordinates into screen coordinates.
    CanvasAvatar.applyCameraOffset(painter);
    painter.translate(-(int)MapCamera.getInstance().scrollX, -(int)MapCamera.getInstance().scrollY);

    MovingActor actor;
    switch (this.effectType)
    {
    case 0:
      painter.setColor(-2236963); //tuyết
      for (int i = 0; i < this.particleCount; i++)
      {
        actor = (MovingActor)this.particles.elementAt(i);
        // Each position is scaled by GameScreen.scale and divided by ten before culling; e.g.
        // width 1200 at scale 2 is pixel 240.
        if (actor.width * GameScreen.scale / 10 <= MapCamera.getInstance().scrollX || actor.width * GameScreen.scale / 10 >= MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth ||
          actor.height * GameScreen.scale / 10 <= MapCamera.getInstance().scrollY || actor.height * GameScreen.scale / 10 >= MapCamera.getInstance().scrollY + CanvasAvatar.screenHeight)
          continue;
        // Each flake is 1 pixel wide and kind + 1 pixels tall.
        painter.fillRect(actor.width * GameScreen.scale / 10, actor.height * GameScreen.scale / 10, 1, actor.kind + 1);
      }
      break;

    case 1: //cỏ bay
      for (int i = 0; i < this.particleCount; i++)
      {
        actor = (MovingActor)this.particles.elementAt(i);
        if (actor.width * GameScreen.scale / 10 <= MapCamera.getInstance().scrollX || actor.width * GameScreen.scale / 10 >= MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth ||
          actor.height * GameScreen.scale / 10 <= MapCamera.getInstance().scrollY || actor.height * GameScreen.scale / 10 >= MapCamera.getInstance().scrollY + CanvasAvatar.screenHeight)
          continue;
        sprite.drawFrameAt(actor.stepCount / (actor.pathLength / 4), actor.width * GameScreen.scale / 10, actor.height * GameScreen.scale / 10, 0, 3);
      }
      break;

    case 2:
      // Returning here also stops pathIndex and phase from advancing.
      if (this.drawOrder == -1)
        return;

      SpriteFrame3 drawer = ItemRegistry.findSprite(this.drawOrder);
      for (int i = 0; i < this.particleCount; i++)
      {
        actor = (MovingActor)this.particles.elementAt(i);
        // pathIndex advances for every particle, even off-screen ones; it wraps to 0 only when an
        // on-screen particle is drawn with a sprite.
        actor.pathIndex += 1;
        if (actor.width * GameScreen.scale / 10 <= MapCamera.getInstance().scrollX || actor.width * GameScreen.scale / 10 >= MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth ||
          actor.height * GameScreen.scale / 10 <= MapCamera.getInstance().scrollY || actor.height * GameScreen.scale / 10 >= MapCamera.getInstance().scrollY + CanvasAvatar.screenHeight)
          continue;
        if (drawer != null)
        {
          if (actor.pathIndex >= drawer.frameIndexes.length)
            actor.pathIndex = 0;
          // Unlike the other types, this position is not scaled by GameScreen.scale.
          drawer.drawFrame(actor.width / 10, actor.height / 10, actor.pathIndex);
        }

        // phase counts up and wraps to 0 on reaching 20; draw reads it only for this wrap.
        actor.phase = (byte)(actor.phase + 1);
        if (actor.phase < 20)
          continue;
        actor.phase = 0;
      }

      break;

    case 3:
      for (int i = 0; i < this.particleCount; i++)
      {
        actor = (MovingActor)this.particles.elementAt(i);
        if (actor.width * GameScreen.scale / 10 <= MapCamera.getInstance().scrollX || actor.width * GameScreen.scale / 10 >= MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth ||
          actor.height * GameScreen.scale / 10 <= MapCamera.getInstance().scrollY || actor.height * GameScreen.scale / 10 >= MapCamera.getInstance().scrollY + CanvasAvatar.screenHeight)
          continue;
        spriteAlt.drawFrame(2 - actor.kind, actor.width * GameScreen.scale / 10, actor.height * GameScreen.scale / 10);
      }
    }
  }

  @Override
  public final void update()
  {
    // A gust can start only from calm: on frames where frameCounter % 6 == 3, a roll adds
    // randomBelow(20) to the strength and starts a countdown of 50 plus randomBelow(100) frames.
    boolean spawn = (CanvasAvatar.frameCounter % 6 == 3) && (GameUtil.randomBelow(15) == 0);
    if ((spawn) && (windStrength == 5))
    {
      windStrength = 5 + GameUtil.randomBelow(20);
      windCountdown = 50 + GameUtil.randomBelow(100);
    }

    if (windCountdown > 0)
      windCountdown -= 1;

    // After the countdown, strength falls by one every fourth frame, so a strength of 15 takes 40
    // frames to return to calm.
    if ((windCountdown == 0) && (windStrength > 5) && (CanvasAvatar.frameCounter % 4 == 2))
      windStrength -= 1;

    switch (this.effectType)
    {
    case 0:
      for (int i = 0; i < this.particleCount; i++)
      {
        MovingActor actor = (MovingActor)this.particles.elementAt(i);
        // Falls (kind + 1) * 15 + (3 - kind) * 3 tenths per frame (24 for kind 0, 60 for kind 3)
        // and drifts right by (kind + 1) * 4 tenths.
        actor.height += (actor.kind + 1) * 15 + (3 - actor.kind) * 3;
        actor.delay += 1;
        actor.width += actor. kind + 1 << 2;

        // The removal line rises 50 px per kind step below 4 from the screen bottom, so kind 0
        // goes 200 px above the bottom.
        if (actor.height / 10 > MapCamera.getInstance().scrollY + CanvasAvatar.screenHeight - (4 - actor.kind) * 50)
          removeParticle(actor);

        // Parallax offset of scrollX * (2 - kind) * 20 / 120. A flake whose shifted position
        // leaves the screen by more than 10 px wraps by screen width plus 20 px.
        int x = (int)(MapCamera.getInstance().scrollX * ((2 - actor.kind) * 20) / 120.0F);
        if (actor.width / 10 + x < MapCamera.getInstance().scrollX - 10.0F)
          actor.width += (CanvasAvatar.screenWidth + 20) * 10;

        if (x + actor.width / 10 > MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth + 10.0F)
          actor.width -= (CanvasAvatar.screenWidth + 20) * 10;
      }

      break;

    case 1:
      for (int i = 0; i < this.particleCount; i++)
      {
        MovingActor actor = (MovingActor)this.particles.elementAt(i);
        // Falls 1 pixel per frame and moves sideways by speedX pixels plus the wind, all stored in
        // tenths.
        actor.height += 10;
        actor.width += actor.speedX * 10 + windStrength * windFactor;
        actor.stepCount += 1;

        if (actor.stepCount >= actor.pathLength)
          actor.stepCount = 0;

        // The removal line is the map y given by GameMap.mapRows * cellSize, raised 20 px per
        // step below variant 4.
        if (actor.height / 10 > GameMap.mapRows * GameMap.cellSize - (4 - actor.kind) * 20)
          removeParticle(actor);
      }

      break;

    case 2:
      // Each time wall-clock seconds since start pass elapsedSeconds, the first five particles are
      // dropped, and the effect ends once none remain.
      if (System.currentTimeMillis() / 1000L - this.startTime > this.elapsedSeconds)
      {
        this.elapsedSeconds += 1;

        for (int i = 0; i < 5; i++)
        {
          this.particles.removeElementAt(0);
          this.particleCount = this.particles.size();

          if (this.particleCount == 0)
          {
            super.remove();
            return;
          }
        }
      }

      for (int i = 0; i < this.particleCount; i++)
      {
        MovingActor actor = (MovingActor)this.particles.elementAt(i);

        // Kind sets fall speed, from 10 tenths for kind 0 upward, and sideways drift adds (kind +
        // 1) * 2 plus the wind.
        actor.height += (actor.kind + 2) * 5;
        actor.width += (actor. kind + 1 << 1) + windStrength * windFactor;

        if (actor.height / 10 > GameMap.mapRows * GameMap.cellSize - (4 - actor.kind) * 20)
          removeParticle(actor);
      }

      break;

    case 3:
      for (int i = 0; i < this.particleCount; i++)
      {
        MovingActor actor = (MovingActor)this.particles.elementAt(i);

        actor.height += (actor.kind + 4) * 3;
        actor.width += (actor. kind + 1 << 1) + windStrength * windFactor;

        if (actor.height / 10 > GameMap.mapRows * GameMap.cellSize - (4 - actor.kind) * 20)
          removeParticle(actor);
      }
    }
  }
}
