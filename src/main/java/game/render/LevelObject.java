/*
 * Runs five kinds of level object, chosen by the type id given to the constructor (17, 73, 75, 92
 * or 157), as per-tick state machines in update. The constructor picks frame tables and binds
 * frameIndices. For most types frameIndices is the per-entry int array held in
 * SpriteLayer.entryTypes, so timers, counters and saved positions live there rather than in
 * fields. In update, angleX is the phase: 0 runs one-time setup, and later values select
 * behaviour; types 157 and 75 also use angleY as a sub-phase. The segmented type 17 platform reads
 * two static lookup tables, and releaseAll drops them together with the cached frame sets.
 */
package game.render;

import javax.microedition.lcdui.Graphics;

public final class LevelObject extends Sprite {

    private static final int[][] BRIDGE_FRAMES = {
        {0, 0, 0, 16, 16, -8, -8},
    };
    
    /**
     * Read on the first type 17 construction and shared by every instance; computeWaveOffsets
     * takes one signed byte from it per call as the sag multiplier.
     */
    private static byte[] hashBytes;
    /**
     * Loaded alongside hashBytes; computeWaveOffsets reads it in rows of 16 entries, one row for
     * each side of the platform.
     */
    private static int[] hashIndex;
    private static final int[] FISH_FRAME_DATA    = {132, 4, 16, 9};
    private static final int[][] FISH_FRAMES = {
        {0, 0, 0, 32, 32, -16, -16},
        {0, 0, 32, 32, 32, -16, -16},
    };
    /**
     * For type 92, update keeps sequence within 0 to 2, matching these three rows.
     */
    private static final int[][] FISH_SCRIPT    = {{8, 0, 1, -1}, {4, 0, 1, -1}, {8, 0, -1}};
    private static final int[][] MONKEY_FRAMES = {
        {0,  0, 0, 32, 48, -16, -24},
        {0, 32, 0, 32, 48, -16, -24},
        {0, 64, 0, 32, 48, -16, -24},
        {0, 96, 32, 16, 16, -8, -8},
    };
    private static final int[][] MONKEY_SCRIPT   = {{6, 0, 1}, {20, 2}};
    private static final int[] MONKEY_FRAME_DATA = {132, 5, 12, 9};
    /**
     * Each pair is a vertical speed written to fallSpeed and a tick count written to
     * frameIndices[0]; nextPatrolStep walks the six pairs in order and wraps.
     */
    private static final int[][] PATROL_STEPS =
        {{-256, 32}, {256, 24}, {-256, 16}, {256, 40}, {-256, 32}, {256, 16}};
    private static int[] COCONUT_FRAME_DATA = {132, 5, 8, 139};
    private static final int[][] BEE_FRAMES = {
        { 0,  0, 0, 48, 16, -24, -8},
        { 0,  0, 0, 48, 16, -24, -8},
        { 0, 48, 0, 48, 16, -24, -8},
        { 0,  0, 16, 48, 32, -24, -8},
        { 0,  0, 16, 48, 32, -24, -8},
        { 0, 48, 16, 48, 32, -24, -8},
        { 0, 96, 16, 16, 16, -8, -8},
        { 0, 96, 32, 16, 16, -8, -8},
    };
    private static final int[][] WATERFALL_FRAMES    = {{0, 0, 0, 64, 128, -32, -64}};
    /**
     * update sets sequence to 3 when a type 75 object starts attacking and to 2 on the projectile
     * it spawns.
     */
    private static final int[][] BEE_SCRIPT = {
        {4, 0, 1, -1},
        {4, 2, 2, -1},
        {4, 6, 7, -1},
        {4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, -3, 0},
    };
    private static final int[] BEE_FRAME_DATA = {132, 4, 16, 9};

    
    /**
     * type is stored in state and selects the branch; an unlisted type matches no case and leaves
     * the frame fields as the Sprite constructor left them. For types 157, 17, 92 and 75, index
     * must be a valid slot of SpriteLayer.entryTypes, and frameIndices becomes that slot's array
     * itself, not a copy, so anything update writes there stays with the slot.
     */
    public LevelObject(int type, int index) {
        super();
        frameTimer = 4;
        super.state = type;
        switch (super.state) {
            case 157:
            	frameIndices = SpriteLayer.entryTypes[index];
            	ResourceReader.fillRange(frameIndices, 0, 3);
                frames = FrameStore.loadFrames(157);
                frameTable = MONKEY_FRAMES;
                boxHeight = 8;
                boxWidth = 8;
                break;

            case 17:
                // Each table is read only when it is not already held, so later platforms reuse it
                // until releaseAll clears it.
                if (hashBytes == null) hashBytes = ResourceReader.readBytes("/hashitbl.bin");
                if (hashIndex == null) hashIndex = ResourceReader.readInts("/hashitbl2.bin");
                frames = FrameStore.loadFrames(17);
                frameTable = BRIDGE_FRAMES;
                frameIndices = SpriteLayer.entryTypes[index];
                ResourceReader.fillRange(frameIndices, 0, 5);
                angleX        = 0;
                break;

            case 92:
                frameIndices = SpriteLayer.entryTypes[index];
                ResourceReader.fillRange(frameIndices, 0, 1);
                frames = FrameStore.loadFrames(92);
                frameTable = FISH_FRAMES;
                break;

            case 73:
                frames = FrameStore.loadFrames(73);
                frameTable     = WATERFALL_FRAMES;
                // This type gets its own one-element array instead of a SpriteLayer slot.
                frameIndices = new int[1];
                break;

            case 75:
                frames = FrameStore.loadFrames(75);
                frameTable = BEE_FRAMES;
                frameIndices     = SpriteLayer.entryTypes[index];
                ResourceReader.fillRange(frameIndices, 0, 5);
                break;
        }
    }

    
    public final void draw(final Graphics g) {
    }

/**
 * Called once per tick. It dispatches on state (the constructor's type) and then on angleX, and
 * each branch expects the frameIndices layout its constructor set up. lvlData must also implement
 * Collider for types 17 and 157, because they cast it.
 */
public final void update(SpriteLayer lvlData) {
        switch (super.state) {
            case 17:
                // Segmented platform, one 16px segment per tile
                if (angleX == 0) {
                    // Setup runs once: the segment count comes from the low byte of tileIndex and
                    // is kept in frameIndices[4], and the base Y is kept in frameIndices[0].
                    angleX     = 2;
                    frameIndices[4] = tileIndex & 0xff;
                    paletteIndex   = 17334;
                    frameId     = 3;
                    flags       = 4;
                    boxWidth  = 128;
                    int baseY  = worldY;
                    frameIndices[0] = baseY;
                    // Segments start half the tile count to the left of the object
                    int tx = worldX - (((tileIndex & 0xff) >> 1) << 4);
                    flags |= 0x40;
                    int totalTiles = frameIndices[4];
                    wrapCount = totalTiles;
                    currentFrame     = -1;
                    subFrames = new int[totalTiles][4];
                    // Example: 5 tiles place the segments at worldX-32, -16, 0, +16 and +32, each
                    // starting at the base Y with its last two fields zeroed.
                    for (int col = 0; col < totalTiles; col++) {
                        subFrames[col][0] = tx;
                        subFrames[col][1] = baseY;
                        subFrames[col][2] = 0;
                        subFrames[col][3] = 0;
                        tx += 16;
                    }
                } else if (angleX == 2) {
                    // frameIndices[2] is the column last recorded under the player by
                    // trackPlatform, frameIndices[3] is a target column, and frameIndices[1] is
                    // the wave amplitude.
                    int column = frameIndices[2];
                    int startCol = frameIndices[3];
                    // Bits 0x08 and 0x10 of facing choose between raising and settling; 0x08 is
                    // also the bit under which trackPlatform pins the player's Y to the deck.
                    if ((facing & 0x18) != 0) {
                        // Step the column towards the target and raise the wave amplitude
                        if ((facing & 0x10) != 0 && column != startCol) {
                            // Example: column 5 with target 2 becomes 4, then 3, then 2 on the
                            // following ticks.
                            column = (startCol <= column) ? column - 1 : column + 1;
                            frameIndices[2] = column;
                        }
                        // Steps of 4 land exactly on 64 only while the amplitude stays a multiple
                        // of 4; starting from 0, it takes 16 rising ticks.
                        if (frameIndices[1] != 64) frameIndices[1] += 4;
                        computeWaveOffsets();
                    } else {
                        // Let the wave amplitude settle back to zero
                        if (frameIndices[1] != 0) {
                            frameIndices[1] -= 4;
                            computeWaveOffsets();
                        }
                    }
                    // Example: 5 tiles give halfSpan 48 and span 80, so trackPlatform accepts
                    // player X from worldX-48 up to, but not including, worldX+32.
                    int halfSpan = (frameIndices[4] << 3) + 8;
                    int span = frameIndices[4] << 4;
                    this.trackPlatform(lvlData, 1, halfSpan, span, 8, worldX);
                    // The type 0 pass pins or detaches the player using the offsets computed
                    // earlier this tick.
                    this.trackPlatform(lvlData, 0, halfSpan, span, 8, worldX);
                }
                return;

            case 92:
                if (angleX == 0) {
                    // First tick sets a launch speed of -1024 and saves the resting Y; the next
                    // test is a separate if, so the object also moves on this same tick.
                    setFrameData(FISH_FRAME_DATA);
                    angleX     = 2;
                    flags        = 4;
                    frameId   = 4;
                    imageOffset  = 9;
                    boxWidth = 16;
                    fallSpeed    = -1024;
                    frameIndices[0]    = worldY; // save base Y
                }
                if (angleX == 2) {
                    runScript(FISH_SCRIPT);
                    applyVelocity();
                    // Gravity or floor-bounce
                    fallSpeed += 24;
                    // A worldY greater than the saved base snaps back to it and relaunches at
                    // -1280, which takes 54 ticks at +24 per tick to become non-negative.
                    if (worldY > frameIndices[0]) {
                        worldY    = frameIndices[0];
                        fallSpeed = -1280;
                    }
                    // Choose ascending vs descending frame
                    sequence = 1;
                    // Sequence 1 holds while worldY is at or below base-192; nearer the base it is
                    // 0 while fallSpeed is negative and 2 once it is not.
                    if (worldY > frameIndices[0] - 192) {
                        sequence = 0;
                        if (fallSpeed >= 0) sequence = 2;
                    }
                }
                return;

            case 157: {
                // Initialise sprite on first tick
                if (angleX == 0) {
                    // Setup returns early, so AI starts on the next update; frameIndices[0] starts
                    // as an 18-tick wait.
                    setFrameData(MONKEY_FRAME_DATA);
                    frameId  = 4;
                    imageOffset = 9;
                    frameIndices[0] = 18;
                    angleX    = 2;
                    return;
                }
                // Main AI loop
                if (angleX == 2) {
                    runScript(MONKEY_SCRIPT);
                    // Choose facing from the collider probe
                    if ((((Collider) lvlData).probe(this) & 0xff) == 0) {
                        facing |= 0x01;
                    } else {
                        facing &= ~0x01;
                    }
                    // Player proximity check
                    Sprite player = SpriteLayer.getFocusEntry();
                    int dx = worldX - player.worldX;
                    // Within 96 of the player horizontally, frameIndices[2] is a cooldown that
                    // counts down only on in-range ticks. At 0 or below, the object stops to shoot
                    // and the cooldown restarts at 32.
                    if (dx > -96 && dx < 96) {
                        if (frameIndices[2] <= 0) {
                            // Stop moving and enter the shooting state
                            angleX    = 6;
                            angleY = 0;
                            currentFrame     = 1;
                            frameIndices[0]    = 8;
                            frameIndices[2]    = 32;
                            checkCulled(lvlData);
                            return;
                        }
                        frameIndices[2]--;
                    }
                    // Auto-advance patrol steps when the wait timer expires
                    if (--frameIndices[0] < 0) {
                        // With the 18-tick wait, the step starts on the 19th tick, because the
                        // decrement comes before the below-zero test.
                        angleX = 4;
                        nextPatrolStep();
                    }
                    checkCulled(lvlData);
                    return;
                }
                // Moving along the current patrol step
                if (angleX == 4) {
                    // frameIndices[0] now holds the step length from PATROL_STEPS; a length of 32
                    // moves for 31 ticks before returning to the wait phase.
                    if (--frameIndices[0] > 0) {
                        applyVelocity();
                        runScript(MONKEY_SCRIPT);
                    } else {
                        angleX = 2;
                        frameIndices[0] = 18; // reset wait timer
                    }
                    checkCulled(lvlData);
                    return;
                }
                // Shooting state
                if (angleX == 6) {
                    switch (angleY) {
                        case 0: {
                            // Wait for shoot timer
                            if (--frameIndices[0] < 0) {
                                // The timer of 8 expires on the 9th tick, since it has to pass
                                // below zero.
                                angleY = 2;
                                frameIndices[0]    = 8;
                                currentFrame     = 0;
                                // Spawn upward bullet
                                Sprite bullet = SpriteLayer.addEntry(157);
                                // addEntry may return null; then no projectile is fired, but the
                                // state still advances.
                                if (bullet != null) {
                                    // With flags bit 0 clear, the projectile starts 11 to the
                                    // right with velocityX +256; with it set, it starts 11 to the
                                    // left with -256.
                                    boolean dir = (flags & 0x01) == 0;
                                    bullet.tileIndex = 32;
                                    bullet.worldX = worldX + (dir ? 11 : -11);
                                    bullet.worldY = worldY - 13;
                                    bullet.velocityX = dir ? 256 : -256;
                                    bullet.fallSpeed = -256; // shoot upward
                                    bullet.setFrameData(COCONUT_FRAME_DATA);
                                    // angleX 8 selects the projectile branch at the end of this
                                    // case when that entry's update reaches case 157.
                                    bullet.angleX = 8;
                                    bullet.currentFrame = 3;
                                }
                            }
                            break;
                        }
                        case 2:
                            // Recover, then continue patrolling
                            if (--frameIndices[0] < 0) {
                                angleY = 0;
                                angleX = 4;
                                frameIndices[0] = 8;
                                nextPatrolStep();
                            }
                            break;
                    }
                    return;
                }
                // Bullet sub-state (shared sprite)
                if (angleX == 8) {
                    // The projectile lasts only while flags bit 0x80 stays set and is released
                    // once it is clear. Its fallSpeed of -256 gains 32 per tick and turns
                    // non-negative after 8 ticks.
                    if ((flags & 0x80) == 0) {
                        release(lvlData);
                    } else {
                        fallSpeed += 32; // gravity
                        applyVelocity();
                    }
                }
                return;
            }

            case 75: {
                Sprite spawn;
                switch (angleX) {
                    case 0:
                        // Only bit 0 of the placed flags survives setup. It fixes the starting
                        // direction, +256 when clear and -256 when set, and facing bit 0 is made
                        // to match.
                        int placedFacing = flags & 0x01;
                        setFrameData(BEE_FRAME_DATA);
                        flags = 0x04 | placedFacing;
                        imageOffset = 10;
                        frameId = 4;
                        angleX = 2;
                        // frameIndices[1] is the movement budget in ticks; frameIndices[3] is a
                        // latch that allows one attack per leg.
                        frameIndices[1] = 256; 
                        frameIndices[3] = 0;
                        velocityX = (flags & 0x01) == 0 ? 256 : -256;
                        fallSpeed = 0;
                        if ((flags & 0x01) == 0) facing &= ~0x01; else facing |= 0x01;
                        return;
                    case 2:
                        switch (angleY) {
                            case 0:
                                // An attack triggers when the horizontal distance to the player is
                                // 40 to 48 inclusive and the player is on the side given by flags
                                // bit 0: right when clear, left or level when set. The turn below
                                // never changes flags.
                                if (frameIndices[3] == 0) {
                                    Sprite player = SpriteLayer.getFocusEntry();
                                    int distance = Math.abs(worldX - player.worldX);
                                    if (40 <= distance && distance <= 48) {
                                        boolean flag = false;
                                        if (worldX < player.worldX) {
                                            if ((flags & 0x01) == 0) flag = true;
                                        } else if ((flags & 0x01) != 0) flag = true;
                                        if (flag) {
                                            frameIndices[3] = 1;
                                            angleY = 2;
                                            sequence = 3;
                                            // frameIndices[4] is the attack timer: from 50, the
                                            // projectile spawns 30 ticks later at 20, and patrol
                                            // resumes once it drops below zero after 51 ticks.
                                            frameIndices[4] = 50;
                                        }
                                    }
                                }
                                // frameIndices[2] counts down on every patrol tick; the object
                                // turns when it reaches 15 and moves only while it is negative.
                                frameIndices[2]--;
                                if (frameIndices[2] == 15) {
                                    frameIndices[3] = 0;
                                    velocityX = -velocityX;
                                    facing ^= 0x01;
                                    frameIndices[1] = 256;
                                } else if (frameIndices[2] < 0) {
                                    // Example: a budget of 256 gives 255 moving ticks. Then
                                    // frameIndices[2] is set to 30, so the object idles 15 ticks
                                    // up to the turn, 15 more after it, and moves again on the
                                    // 16th.
                                    if (--frameIndices[1] > 0) {
                                        applyVelocity();
                                    } else {
                                        frameIndices[2] = 30;
                                    }
                                }
                                break;
                            case 2:
                                if (--frameIndices[4] == 20) {
                                    if ((spawn = SpriteLayer.addEntry(75)) != null) {
                                        // The spawn takes the angleX 6 path, which only moves,
                                        // animates and checks culling. It copies facing and flags,
                                        // starts 13 opposite its direction of travel at worldY+24,
                                        // and moves at 384 horizontally and 384 in fallSpeed.
                                        spawn.state = 75;
                                        spawn.angleX = 6;
                                        spawn.frameId = 4;
                                        spawn.imageOffset = 152; 
                                        spawn.boxWidth = 16;
                                        spawn.facing = facing;
                                        spawn.flags = flags;
                                        spawn.currentFrame = 6;
                                        spawn.sequence = 2;
                                        boolean dir = (flags & 0x01) == 0;
                                        spawn.worldX = worldX + (dir ? -13 : 13);
                                        spawn.worldY = worldY + 24;
                                        spawn.velocityX = dir ? 384 : -384;
                                        spawn.fallSpeed = 384; 
                                    }
                                }
                                if (frameIndices[4] < 0) {
                                    angleY = 0;
                                }
                                break;
                        }
                        // The script runs after either sub-state, including the tick that changes
                        // angleY.
                        runScript(BEE_SCRIPT);
                        return;
                    case 6:
                        applyVelocity();
                        runScript(BEE_SCRIPT);
                        checkCulled(lvlData);
                        return;
                }
                return;
            }

            case 73:
                switch (angleX) {
                    case 2:
                        break;
                    case 0:
                        // Setup adds bits 0x14 to flags and a 32 by 64 box; only angleX 0 and 2
                        // reach checkCulled, and any other phase returns first.
                        flags |= 0x14;
                        boxWidth = 32;
                        boxHeight = 64;
                        angleX = 2;
                        break;
                    default:
                        return;
                }
                checkCulled(lvlData);
                break;
        }
    }

        /**
         * Rewrites each segment's Y as the base Y plus ((table value + 1) * sag * scale) >> 16.
         * Here scale is ResourceReader.scaleAt of the amplitude, and sag is the signed byte at
         * hashBytes[count*16 + column - 128], so that sum must be at least 128. Segments 0 to
         * column read row "column" of hashIndex forward. The segments to the right read row
         * clearCount backward, so both ends of the platform use entry 0 of their row.
         */
        private void computeWaveOffsets() {
        int waveScale    = ResourceReader.scaleAt(frameIndices[1]);
        int startIndex   = frameIndices[4] << 4;
        int curIndex     = frameIndices[2];
        int hashIdx      = startIndex + frameIndices[2];
        byte sag         = hashBytes[hashIdx - 128];
        int wavePhaseOff = (hashIdx & 0xf) << 4; // phase × 16
        int writeIdx     = 0;
        // Example: 8 tiles and column 3 give hashIdx 131 and sag from hashBytes[3], and segments 0
        // to 3 use hashIndex[48] to [51].
        for (int i = 0; i < curIndex + 1; i++) {
            subFrames[writeIdx++][1] = ((hashIndex[wavePhaseOff++] + 1) * sag * waveScale >> 16) + frameIndices[0];
        }
        int totalTiles   = frameIndices[4];
        int clearCount   = totalTiles - (frameIndices[2] + 1);
        if (clearCount < 0) return;
        int phaseOffset  = clearCount << 4;
        int hashStart    = phaseOffset + clearCount;
        int clearUpper   = clearCount - 1;
        if (clearUpper < 0) return;
        // Same example: clearCount is 4 and hashStart is 68, so segments 4 to 7 read hashIndex[67]
        // down to [64].
        for (int i = 0; i < clearUpper + 1; i++) {
            subFrames[writeIdx++][1] = ((hashIndex[--hashStart] + 1) * sag * waveScale >> 16) + frameIndices[0];
        }
    }

    /**
     * While this platform's facing bit 8 is set and the player's facing bit 2 is clear, the
     * player's offset from the left edge picks a column. The player's Y is then pinned to that
     * segment's Y minus 8 minus hitHeight. Leaving the span, or bit 2 being set, clears bit 8 on
     * both sprites. Otherwise Collider.sweep runs, and if bit 8 is set afterwards the column is
     * recorded; only that path returns result.
     */
    private int trackPlatform(final SpriteLayer levelData, int type, int halfSpan, int span, int depth, int result) {
        switch (type) {
        case 0: {
            Sprite player = SpriteLayer.getFocusEntry();
            if ((facing & 8) != 0) {
                if ((player.facing & 2) == 0) {
                    int tmpX = player.worldX - worldX + halfSpan;
                    // Example: halfSpan 48, span 80 and a player 40 left of worldX give offset 8,
                    // which is column 0.
                    if (tmpX >= 0 && span > tmpX) {
                        frameIndices[2] = tmpX >> 4;
                        player.worldY = subFrames[frameIndices[2]][1] - 8 - player.hitHeight;
                        return 0;
                    }
                }
                player.facing &= ~8;
                facing &= ~8;
                return 0;
            }
            ((Collider) levelData).sweep(worldX, worldY, halfSpan, span, depth, 
                                             8, this, player);
            if ((facing & 8) != 0) {
                int tmpX = player.worldX - worldX + halfSpan;
                frameIndices[2] = tmpX >> 4;
            }
            return result;
        }
        }
        return 0;
    }

    /**
     * frameIndices[1] is the step index; it is wrapped to 0 once it reaches 6, used, then
     * advanced.
     */
    private void nextPatrolStep() {
        if (frameIndices[1] >= 6) frameIndices[1] = 0;
        fallSpeed     = PATROL_STEPS[frameIndices[1]][0];
        frameIndices[0]     = PATROL_STEPS[frameIndices[1]][1];
        frameIndices[1]++;
    }

    /**
     * Preloads the frame sets of the five object types built here plus id 24; the two lookup
     * tables are loaded only on the first type 17 construction.
     */
    public static void loadAll() {
    	FrameStore.preload(75);
    	FrameStore.preload(157);
    	FrameStore.preload(92);
    	FrameStore.preload(17);
    	FrameStore.preload(73);
    	FrameStore.preload(24);
    }

    /**
     * Unloads the same six frame sets and drops both tables, so a later type 17 construction reads
     * them again.
     */
    public static void releaseAll() {
    	FrameStore.unload(17);
    	FrameStore.unload(92);
    	FrameStore.unload(157);
    	FrameStore.unload(75);
    	FrameStore.unload(73);
    	FrameStore.unload(24);
        hashIndex = null;
        hashBytes      = null;
    }
}
