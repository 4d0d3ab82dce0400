/*
 * Runs a lucky-wheel overlay drawn over another screen. Holding key 5 or a touch swings a pointer
 * from 90 up to 270 degrees, and releasing sends the aim in a packet through PacketWriter.
 * onResult then queues a decelerating spin whose length comes from that aim, or, for another
 * actor, just shows its rewards over it. release steps the spin each tick; once the wheel stops on
 * a 30-degree boundary, it places the rewards on the left segments. render and release share one
 * elapsed-time clock, so each reward appears and bursts into sparks in turn, and onPointerDrag(2)
 * returns to the stored screen and credits the rewards.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class FortuneWheel extends BaseScreen
{
    /**
     * Screen drawn underneath the wheel and returned to on close; set by start, so render and
     * release need start to have run first.
     */
    private BaseScreen target;
    /**
     * Slot sent together with the aim in the spin request packet.
     */
    private short targetSlot;
    // Wheel rotation in 1/20 degree steps (7200 = full turn)
    private int rotation;
    /**
     * Per-tick rotation step in 1/20 degree units; it falls by one each tick down to 9, then holds
     * at 9 until the segments line up, and is zero when idle.
     */
    private int spinFrames;
    /**
     * Pointer angle captured at release, 93..270 degrees; the packet carries aimAngle - 90 and
     * onResult turns it into the spin length.
     */
    private int aimAngle;
    /**
     * Set by onResult for the local player and cleared when the spin stops and the reveal begins;
     * blocks new aiming meanwhile.
     */
    private boolean pendingSpin;
    /**
     * True while rewards are revealed one by one; also freezes aiming in update.
     */
    private boolean resolving;
    /**
     * Must be set, by a touch in phase 0 or onPointerDrag(0), before the pointer can rise or a
     * release can send an aim.
     */
    private boolean armed = false;
    private Vector resultItems = new Vector();
    /**
     * Reveal start in tenths of a second, from currentTimeMillis / 100.
     */
    private long startTime = 0L;
    /**
     * 0 while aiming, 1 from the result until all three reward bursts have fired, 2 when a touch
     * may close the wheel; -1 only before the constructor finishes.
     */
    private int phase = -1;
    public static FortuneWheel instance;
    private Bitmap dotBitmap;
    private Bitmap ringBitmap;
    private Bitmap dimBitmap;
    private FrameImage spinEffect;
    private Bitmap arrowBitmap;
    private int radius;
    /**
     * Wheel hub; x is the screen width, so only the left half of the wheel is on screen, which is
     * why drawing keeps angles between 82 and 278.
     */
    private Position3D center;
    private int stepDegrees;
    private int segmentCount;
    /**
     * Aiming pointer angle in degrees, resting at 90 (straight up) and swung in steps of 3 up to
     * 270.
     */
    private int pointerAngle;
    /**
     * One flag per reward slot, set when that reward's spark burst fires; all three set moves
     * phase 1 to 2.
     */
    private boolean[] hitFlags;
    /**
     * MovingActor sparks; their delay field serves as age in ticks.
     */
    private Vector particles;

    
    public FortuneWheel()
    {
        // The pack name picks a suffix by scaleFactor, so scaleFactor must index
        // Strings.packSuffixes; the pack is dropped once the five images are loaded.
        PackFile.open2(new StringBuilder(String.valueOf(Strings.dialLucky)).append(Strings.packSuffixes[CanvasAvatar.scaleFactor]).toString());
        dotBitmap = PackFile.loadImage("c");
        ringBitmap = PackFile.loadImage("sq");
        dimBitmap = PackFile.loadImage("q");
        spinEffect = FrameImage.loadImage("st", CanvasAvatar.scaleFactor * 11, CanvasAvatar.scaleFactor * 11);
        arrowBitmap = PackFile.loadImage("cb");
        PackFile.instance = null;
        System.gc();
        // Screens narrower than 200 scaled pixels get a radius of 80 scaled pixels instead of 90.
        if (CanvasAvatar.screenWidth < CanvasAvatar.scaleFactor * 200) {
            radius = CanvasAvatar.scaleFactor * 80;
        } else {
            radius = CanvasAvatar.scaleFactor * 90;
        }
        center = new Position3D(CanvasAvatar.screenWidth, CanvasAvatar.centerY);
        stepDegrees = 30;
        // 12 segments of 30 degrees; release stops the spin only on a 30-degree boundary, so
        // segments then sit on exact multiples of 30.
        segmentCount = 360 / stepDegrees;
        new MenuItem(Strings.dial, 0);
        new MenuItem(Strings.optionLabel, 1);
        new MenuItem(Strings.close, 2);
        first = null;
        phase = 0;
        pointerAngle = 90;
        hitFlags = new boolean[3];
        particles = new Vector();
    }

    /**
     * Applies rewards to an actor and floats effects over it: sprite items show their cropped
     * image, coins add to stats[0] through setHp, xp adds to level, gold adds to stats[2]
     * directly. Each text reward raises offset by 20 before it is shown, so with offset 0 a coin
     * then an xp reward float at 20 and 40; sprite items and unknown kinds leave offset unchanged
     * and show no text.
     */
    private static void showRewards(Vector rewards, Actor2 player, int offset)
    {
        for (int idx = 0; idx < rewards.size(); idx++) {
            ItemData2 item = (ItemData2)rewards.elementAt(idx);
            String text;
            switch (item.kind) {
                default:
                    text = "";
                    break;
                case 1: {
                    SpriteFrame frame = ItemRegistry.findItem(item.id);
                    SpritePart part = ItemRegistry.parts[frame.index];
                    // Sprite part coordinates are stored unscaled and multiplied by scaleFactor to
                    // crop from the item's image.
                    CanvasAvatar.addBitmapEffect(0, player.width, player.height - 50, -1, GameUtil.cropBitmap(part.srcX * CanvasAvatar.scaleFactor, part.srcY * CanvasAvatar.scaleFactor, part.clipWidth * CanvasAvatar.scaleFactor, part.clipHeight * CanvasAvatar.scaleFactor, ItemRegistry.findImage((int) part.spriteId).bitmap), offset);
                    text = "";
                    break;
                }
                case 2: {
                    text = "+" + item.count + Strings.coin;
                    int current = player.stats[0];
                    player.setHp(item.count + current);
                    offset += 20;
                    break;
                }
                case 3: {
                    text = "+" + item.level + " xp";
                    int current = player.level;
                    player.setLevel(item.level + current);
                    offset += 20;
                    break;
                }
                case 4: {
                    text = "+" + item.value + Strings.gold;
                    int[] stats = player.stats;
                    int current = stats[2];
                    stats[2] = item.value + current;
                    offset += 20;
                    break;
                }
            }
            if (!text.equals("")) {
                CanvasAvatar.addTextEffect(text, player.width, player.height - 50, -1, 1, offset);
            }
        }
    }

    /**
     * Lazily creates one shared wheel, so its images load only on first use.
     */
    public static FortuneWheel getInstance()
    {
        FortuneWheel wheel;
        if (instance == null) {
            wheel = new FortuneWheel();
            instance = wheel;
        } else {
            wheel = instance;
        }
        return wheel;
    }

    /**
     * Adds ten sparks at a point: even-indexed ones drift left and odd ones right, with integer
     * horizontal speed randomBelow(80)/10 and upward speed randomBelow(70)/10.
     */
    private void spawnParticles(int x, int y)
    {
        for (int k = 0; k < 10; k++) {
            int sign = 1;
            if (k % 2 == 0) {
                sign = -1;
            }
            MovingActor particle = new MovingActor(x, y);
            particle.delay = 0;
            particle.speedX = sign * (GameUtil.randomBelow(80) / 10);
            particle.speedY = -GameUtil.randomBelow(70) / 10;
            particles.addElement(particle);
        }
    }

    /**
     * For another actor the rewards are only shown over it, with 120 added to offset; for the
     * local player's target they are kept and a spin is queued with start speed aim - 90 + 100, so
     * an aim of 180 gives spinFrames 190.
     */
    public final void onResult(int id, int offset, Vector rewards)
    {
        if (id != GameMidlet.player.targetId2) {
            Actor2 player = GameMap.findActor(id);
            if (player != null) {
                showRewards(rewards, player, offset + 100 + 20);
            }
        } else {
            phase = 1;
            resultItems = rewards;
            spinFrames = aimAngle - 90 + 100;
            pendingSpin = true;
            CanvasAvatar.clearDialogs();
        }
    }

    public final void start(BaseScreen screen, short slot)
    {
        target = screen;
        targetSlot = slot;
        // Clears the held key so a press carried over from the previous screen does not start
        // swinging the pointer.
        CanvasAvatar.keyHeld[5] = false;
        super.onEnter();
    }

    @Override
    public final void render(Painter2 g)
    {
        // The underlying screen is drawn first so the wheel overlays it.
        target.draw(g);
        CanvasAvatar.applyCameraOffset(g);
        // Whole degrees 0..359; adding a segment offset of at most 330 needs only one wrap below.
        int startAngle = rotation / 20;
        for (int seg = 0; seg < segmentCount; seg++) {
            int angle = stepDegrees * seg + startAngle;
            if (angle > 360) {
                angle -= 360;
            }
            // Only the left half, with a few degrees of margin, is drawn because the hub sits on
            // the right edge.
            if (angle >= 82 && angle <= 278) {
                // Trig values are fixed point, scaled by 1024
                int d = GameUtil.normalizeAngle(angle);
                int dx = radius * GameUtil.cos(d) >> 10;
                int r = radius;
                // Screen y grows downward, so the sine term is negated.
                int dy = -(GameUtil.sin(d) * r) >> 10;
                Painter2.drawBitmapAnchored(arrowBitmap, dx + center.x, dy + center.y, 3);
            }
        }
        if (resolving) {
            for (int k = 0; k < resultItems.size(); k++) {
                // Reward k shows once more than (k+1)*5 tenths have passed since the reveal began:
                // 0.5 s, 1 s and 1.5 s for three rewards.
                if (System.currentTimeMillis() / 100L - startTime > (k + 1) * 5) {
                    ItemData2 item = (ItemData2)resultItems.elementAt(k);
                    switch (item.kind) {
                        case 1: {
                            // posX and price hold the reward's screen x and y, set in release to
                            // the 150, 180 and 210 degree positions.
                            ItemRegistry.findItem(item.id).drawAt(item.posX, item.price, 3);
                            TextRenderer renderer = TextRenderer.defaultRenderer;
                            String labelText = item.label;
                            int x = item.posX - CanvasAvatar.scaleFactor * 17;
                            int y = item.price;
                            renderer.drawString(g, labelText, x, TextRenderer.getLineHeight() * 4 + y, 1);
                            break;
                        }
                        case 2: {
                            TextRenderer renderer = TextRenderer.defaultRenderer;
                            String suffix = Strings.coin;
                            int posX = item.posX;
                            int y = item.price;
                            // Unit label goes three lines below the point and the amount four
                            // lines below, shifted 17 scaled pixels left.
                            renderer.drawString(g, suffix, posX, TextRenderer.getLineHeight() * 3 + y, 2);
                            TextRenderer renderer2 = TextRenderer.defaultRenderer;
                            String countText = new StringBuilder(String.valueOf(item.count)).toString();
                            int x = item.posX - CanvasAvatar.scaleFactor * 17;
                            int y2 = item.price;
                            renderer2.drawString(g, countText, x, TextRenderer.getLineHeight() * 4 + y2, 1);
                            break;
                        }
                        case 3: {
                            TextRenderer renderer = TextRenderer.defaultRenderer;
                            int posX = item.posX;
                            int y = item.price;
                            renderer.drawString(g, "xp", posX, TextRenderer.getLineHeight() * 3 + y, 2);
                            TextRenderer renderer2 = TextRenderer.defaultRenderer;
                            String levelText = new StringBuilder(String.valueOf(item.level)).toString();
                            int x = item.posX - CanvasAvatar.scaleFactor * 17;
                            int y2 = item.price;
                            renderer2.drawString(g, levelText, x, TextRenderer.getLineHeight() * 4 + y2, 1);
                            break;
                        }
                        case 4: {
                            TextRenderer renderer = TextRenderer.defaultRenderer;
                            String label = Strings.gold;
                            int posX = item.posX;
                            int y = item.price;
                            renderer.drawString(g, label, posX, TextRenderer.getLineHeight() * 3 + y, 2);
                            TextRenderer renderer2 = TextRenderer.defaultRenderer;
                            String valueText = new StringBuilder(String.valueOf(item.value)).toString();
                            int x = item.posX - CanvasAvatar.scaleFactor * 17;
                            int y2 = item.price;
                            renderer2.drawString(g, valueText, x, TextRenderer.getLineHeight() * 4 + y2, 1);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // Counts reward segments whose dim cover has been lifted.
        int hidden = 0;
        for (int k = 0; k < segmentCount; k++) {
            int angle = stepDegrees * k + startAngle;
            if (angle > 360) {
                angle -= 360;
            }
            if (angle >= 82 && angle <= 278) {
                int d = GameUtil.normalizeAngle(angle);
                int dx = radius * GameUtil.cos(d) >> 10;
                int r = radius;
                int dy = -(GameUtil.sin(d) * r) >> 10;
                long elapsed = System.currentTimeMillis() / 100L - startTime;
                // During the reveal, segments at 150..210 degrees lose their dim cover unless
                // elapsed lies in (hidden*5, (hidden+1)*5]. At elapsed 7 the first such segment
                // has window (0,5], is uncovered and hidden becomes 1; the next two use window
                // (5,10] and stay dimmed.
                if (resolving && angle >= 150 && angle <= 210 && (elapsed > (hidden + 1) * 5 || elapsed <= (hidden + 1) * 5 - 5)) {
                    hidden++;
                } else {
                    Painter2.drawBitmapAnchored(dimBitmap, dx + center.x, dy + center.y, 3);
                }
                Painter2.drawBitmapAnchored(dotBitmap, dx + center.x, dy + center.y, 3);
            }
        }
        // The same ring region is drawn twice, anchored right of and left of the hub, with
        // transforms 0 and 1.
        Painter2.drawTransformed(ringBitmap, 0, 0, CanvasAvatar.scaleFactor * 64, CanvasAvatar.scaleFactor * 62, 0, center.x, center.y, Painter2.RIGHT | Painter2.VCENTER);
        Painter2.drawTransformed(ringBitmap, 0, 0, CanvasAvatar.scaleFactor * 64, CanvasAvatar.scaleFactor * 62, 1, center.x, center.y, Painter2.LEFT | Painter2.VCENTER);
        // Pointer triangle: tip at radius/3 + 2 along pointerAngle, base corners 6 pixels out at
        // right angles to either side, each angle wrapped into 0..360 before lookup.
        int d = GameUtil.normalizeAngle(pointerAngle);
        int x1 = (radius / 3 + 2) * GameUtil.cos(d) >> 10;
        int r2 = radius / 3 + 2;
        int y1 = -(GameUtil.sin(d) * r2) >> 10;
        int a1 = pointerAngle + 90;
        int d1 = GameUtil.normalizeAngle(a1 > 360 ? a1 - 360 : a1);
        int x2 = GameUtil.cos(d1) * 6 >> 10;
        int y2 = -(GameUtil.sin(d1) * 6) >> 10;
        int a2 = pointerAngle - 90;
        int d2 = GameUtil.normalizeAngle(a2 < 0 ? a2 + 360 : a2);
        int x3 = GameUtil.cos(d2) * 6 >> 10;
        int y3 = -(GameUtil.sin(d2) * 6) >> 10;
        g.setColor(-2293760);
        g.fillTriangle(x1 + center.x, y1 + center.y, x2 + center.x, y2 + center.y, x3 + center.x, y3 + center.y);
        // Equal size and corner arcs make this rounded rectangle a filled circle over the hub.
        g.fillRoundRect(center.x - CanvasAvatar.scaleFactor * 6, center.y - CanvasAvatar.scaleFactor * 6, CanvasAvatar.scaleFactor * 12, CanvasAvatar.scaleFactor * 12, CanvasAvatar.scaleFactor * 12, CanvasAvatar.scaleFactor * 12);
        // Spark frame is age/5; sparks are removed past age 20, so frames 0 to 4 are used.
        if (resolving || spinFrames > 0) {
            for (int k = 0; k < particles.size(); k++) {
                MovingActor particle = (MovingActor)particles.elementAt(k);
                spinEffect.drawFrameAt(particle.delay / 5, particle.x, particle.y, 0, 3);
            }
        }
        super.render(g);
    }

    @Override
    public final void update()
    {
        // Aiming input is ignored while rewards are revealed.
        if (!resolving) {
            if (phase == 0) {
                // In phase 0 touch is mapped onto key 5: a touch arms the wheel and holds the key,
                // and a tap release becomes a key release.
                if (CanvasAvatar.touchDown) {
                    if (!armed) {
                        armed = true;
                    }
                    CanvasAvatar.keyHeld[5] = true;
                    CanvasAvatar.keyReleased[5] = false;
                }
                if (CanvasAvatar.tapReleased) {
                    CanvasAvatar.touchDown = false;
                    CanvasAvatar.keyReleased[5] = true;
                    CanvasAvatar.keyHeld[5] = false;
                }
            }
            // While held the pointer climbs 3 degrees per tick, 60 ticks from 90 to 270; otherwise
            // it sinks back toward 90.
            if (CanvasAvatar.keyHeld[5] && !pendingSpin && armed) {
                if (pointerAngle < 270) {
                    pointerAngle += 3;
                }
            } else if (pointerAngle > 90) {
                pointerAngle -= 3;
            }
            if (CanvasAvatar.keyReleased[5]) {
                // Sends only if the pointer was raised; a release at rest just clears the flag.
                if (pointerAngle > 90 && !pendingSpin && armed) {
                    aimAngle = pointerAngle;
                    // The packet carries aimAngle - 90, which is 3..180 here.
                    PacketWriter.getInstance().sendShortInt(targetSlot, aimAngle - 90);
                    CanvasAvatar.showExitPrompt();
                }
                CanvasAvatar.keyReleased[5] = false;
            }
        }
        // Once every reward has burst, a touch closes the wheel.
        if (phase == 2 && CanvasAvatar.touchDown) {
            onPointerDrag(2, 0);
        }
        super.update();
    }

    @Override
    public final void onPointerDrag(int code, int extra)
    {
        // Code 0 arms aiming; code 2 goes back to the target screen, resets reveal state and
        // credits the kept rewards to the local player.
        switch (code) {
            case 0:
                armed = true;
                return;
            case 2:
                target.onEnter();
                resolving = false;
                phase = 0;
                for (int k = 0; k < 3; k++) {
                    hitFlags[k] = false;
                }
                particles.removeAllElements();
                showRewards(resultItems, GameMidlet.player, 0);
                return;
            default:
                return;
        }
    }

    @Override
    public final void release()
    {
        int k = 0;
        // The target screen's release runs first, then the spin, reveal and sparks advance one
        // tick.
        target.release();
        // The wheel turns back spinFrames units each tick while spinFrames falls by one to 9;
        // starting at 190 it covers 190 + 189 + ... + 10 = 18100 units, 905 degrees, before
        // creeping.
        if (spinFrames > 0) {
            rotation -= spinFrames;
            if (rotation < 0) {
                rotation += 7200;
            }
            // At 9 units a tick, less than the 20 units of one degree, the wheel cannot jump past
            // the window where rotation/20 is a multiple of 30, so it stops with segments aligned.
            if (spinFrames < 10) {
                if (rotation / 20 % 30 == 0) {
                    spinFrames = 0;
                }
            } else {
                spinFrames--;
            }
            // Every eighth frame a spark burst appears at a random segment.
            if (CanvasAvatar.frameCounter % 8 == 4) {
                int seg = GameUtil.randomBelow(segmentCount);
                int startAngle = rotation / 20;
                int angle = seg * stepDegrees + startAngle;
                int d = GameUtil.normalizeAngle(angle > 360 ? angle - 360 : angle);
                int dx = radius * GameUtil.cos(d) >> 10;
                int r = radius;
                int dy = -(GameUtil.sin(d) * r) >> 10;
                spawnParticles(dx + center.x, dy + center.y);
            }
        } else if (pendingSpin) {
            pendingSpin = false;
            resolving = true;
            armed = false;
            startTime = System.currentTimeMillis() / 100L;
            for (int i1 = 0; i1 < resultItems.size(); i1++) {
                ItemData2 item = (ItemData2)resultItems.elementAt(i1);
                int d = GameUtil.normalizeAngle(i1 == 0 ? 150 : i1 == 1 ? 180 : 210);
                int dx = radius * GameUtil.cos(d) >> 10;
                int r = radius;
                int dy = -(GameUtil.sin(d) * r) >> 10;
                item.posX = dx + center.x;
                item.price = dy + center.y;
            }
        }
        // Phase 2 is reached only when all three hit flags are set.
        if (phase == 1) {
            int count = 0;
            for (int j = 0; j < hitFlags.length; j++) {
                if (hitFlags[j]) {
                    count++;
                }
            }
            if (count == 3) {
                phase = 2;
            }
        }
        // Sparks slow horizontally by one per tick until speed is within one, gain one unit of
        // fall speed per tick, and are dropped after 20 ticks; the index steps back after a
        // removal so the next spark is not skipped.
        for (int i1 = 0; i1 < particles.size(); i1++) {
            MovingActor particle = (MovingActor)particles.elementAt(i1);
            particle.x += particle.speedX;
            if (particle.speedX > 1 || particle.speedX < -1) {
                particle.speedX -= particle.speedX / GameUtil.abs(particle.speedX);
            }
            particle.y += particle.speedY;
            particle.speedY++;
            particle.delay++;
            if (particle.delay > 20) {
                particles.removeElement(particle);
                i1--;
            }
        }
        if (resolving) {
            for (; k < resultItems.size(); k++) {
                // Same timing as render, so each reward's burst fires once, when it first appears.
                if (!hitFlags[k] && System.currentTimeMillis() / 100L - startTime > (k + 1) * 5) {
                    hitFlags[k] = true;
                    ItemData2 item = (ItemData2)resultItems.elementAt(k);
                    spawnParticles(item.posX, item.price);
                }
            }
            return;
        }
    }
}
