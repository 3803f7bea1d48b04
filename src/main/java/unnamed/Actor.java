/*
 * Runs one game object per instance. init binds it to an animation from Game.animCache, tick
 * advances it each frame and draw renders it, with the behaviour chosen by kind. A kind 4 launcher
 * reads keys, spends coins and fires kind 16 shots. A shot that overlaps a bird kind spawns a kind
 * 17 net that carries the shot's slot as its action. A flying bird that overlaps such a net rolls
 * against catch and flee tables, and pays coins or experience when its caught animation finishes.
 * Actions map to five-byte motion records that setState applies and move integrates, while shared
 * Game state gates each step, and flag bit 64 or 16 halts both tick and draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game object built on Sprite; the bit flags in flags are mirrored into Game.flagSlots by setFlag
 * while index is in range.
 */
public final class Actor extends Sprite implements Loadable {

    /**
     * Bit set read by hasFlag and changed only through setFlag. Bit 1 is passed as the first
     * boolean to getHitboxEdge, getBoundsEdge and draw. Bits 4 and 16 block hits and catches, and
     * 8 stops tick after the animation step. 128 skips update, and 64 or 16 hide the actor and
     * halt tick.
     */
    public int flags = 0;
    /**
     * Index into Game.animCache chosen by init; tick and draw branch on it, and Game.isBirdKind on
     * it decides whether the catch and payout logic runs.
     */
    public int kind;
    /**
     * Event arguments that init fills with four -1 entries; entry 0 is passed to runEvent as is,
     * the others go through Game.resolveValue, and entry 3 is also used as a bit number.
     */
    public short eventParams[];
    /**
     * Scratch array reused by getTriggerBounds, so each call overwrites the rectangle the previous
     * call returned for this actor.
     */
    public short triggerBoundsBuffer[];
    /**
     * Trigger rectangle as left, top, right and bottom offsets from the actor's position; init
     * sets all four to -1.
     */
    public short triggerBounds[];
    /**
     * Slot in Game.flagSlots that setFlag writes to; the collision scans in tryHit and tryCatch
     * skip any actor whose index is negative.
     */
    public int index;
    /**
     * Set from posX by randomizeStart and carried into shots and nets by copyFrom.
     */
    public int spawnX;
    public int spawnY;
    public int sortWeight;
    /**
     * For bird kinds, 0 means spawned on the right and flying left, 1 means spawned on the left
     * and flying right; it also picks caught action 2 or 3 and the edge at which the bird is
     * removed.
     */
    public byte direction;
    /**
     * Horizontal step that move adds to posX before adding accelX to it, so a change to accelX
     * shows in posX one tick later.
     */
    public int velocityX;
    /**
     * Signed spawn speed kept by randomizeStart so that tryCatch can set velocityX to twice it, or
     * reverse it, without the speed compounding over repeated misses.
     */
    public int initialVelocityX;
    public int velocityY;
    public int accelX;
    public int accelY;
    /**
     * Added to the projected x only for kind 4's screen-edge test in move.
     */
    public int offsetX;
    public int lastState;
    /**
     * Set to 0, 0, 1, 1 by init when renderer.animFlags has bit 2; otherwise it keeps its earlier
     * contents.
     */
    public short footprint[];
    public short areaBounds[];
    /**
     * Scratch array reused by getHitbox, overwritten on every call.
     */
    public short hitboxBuffer[];
    /**
     * -1 when no trigger has fired; updateBehavior stores a partner's index or the current action
     * here to remember that the trigger already fired, and -1 re-arms it.
     */
    public int target;
    /**
     * In directional mode bit 0 makes setState choose the odd action; kind 18 overwrites it each
     * tick from Game.directionTo, and draw passes it to spawnSparkles.
     */
    public int heading;

    /**
     * Allocates the four-element buffers so that getTriggerBounds and getHitbox have somewhere to
     * write even before init runs; target starts unset at -1.
     */
    public Actor() {
        sortWeight = 1;
        target = -1;
        footprint = new short[4];
        hitboxBuffer = new short[4];
        triggerBounds = new short[4];
        areaBounds = new short[4];
        triggerBoundsBuffer = new short[4];
    }

    //初始化行为和图片
    public final Actor init(int index, int kind, int action) {
        // Looks up the renderer for kind and resolves each of its imageIds through
        // Game.animFrames, so images[i] always matches renderer.imageIds[i].
        this.index = index;
        this.kind = kind;
        this.renderer = Game.animCache[kind];
        this.images = new Image[renderer.imageIds.length];
        for (int i = 0; i < renderer.imageIds.length; i++) {
            this.images[i] = Game.animFrames[renderer.imageIds[i]];
        }
        //初始化事件参数
        this.eventParams = new short[]{-1, -1, -1, -1};
        //初始化包围盒
        this.triggerBounds = new short[]{-1, -1, -1, -1};
        this.areaBounds = new short[]{-1, -1, -1, -1};
        //目标寻址初始化
        this.target = -1;

        // Calls Sprite's setAction directly instead of setState, so neither heading nor the
        // action's motion record is applied here and the velocity fields keep their values.
        setAction(action, true, true);
        // Bit 2 of the renderer's animFlags gives the actor a unit footprint.
        if ((this.renderer.animFlags & 2) != 0) {
            this.footprint[0] = 0;
            this.footprint[1] = 0;
            this.footprint[2] = 1;
            this.footprint[3] = 1;
        }
        // Returns this so that creation and init can be chained.
        return this;
    }

    //检查指定标志位
    public final boolean hasFlag(int flag) {
        // True if any bit of the mask is set, so a mask such as 80 tests for flag 64 or flag 16.
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears every bit of the mask at once, then mirrors the result into the saved slot
     * when the condition below holds.
     */
    private void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            flags &= (~flag);
        }
        // Flags persist only for indexed actors below savedFlagCount, and not while Game.screenState is
        // 24.
        if (index >= 0 && index < Game.savedFlagCount && Game.screenState != 24) {
            // The whole flags word is stored, not only the bits changed by this call.
            Game.flagSlots[index] = flags;
        }
    }

    private static Actor findNeighbor() {
        return null;
    }

    private void runTriggerEvent() {
        // Reads eventParams[4], [6] and [8], but init makes a four-element array, so after init
        // this throws unless eventParams has been swapped for a longer array, for example by
        // copyFrom.
        Game.getGame().runEvent(eventParams[0], Game.resolveValue(eventParams[1]), Game.resolveValue(eventParams[2]), Game.resolveValue(eventParams[4]), Game.resolveValue(eventParams[6]), Game.resolveValue(eventParams[8]));
    }

    private void tryTrigger() {
        // Returns before flag 8 is set; once flag 8 is set, tick returns before reaching
        // tryTrigger again until finishAction clears it.
        if (Game.eventsBlocked) {
            return;
        }
        Actor partner = null;
        // Flag 8 is set before the mode switch; tryHit and tryCatch skip scanning once flag 8 is
        // on.
        setFlag(8, true);
        switch (Game.getGame().eventMode) {
            case 1:
                partner = findNeighbor();
                if (partner != null) {
                    partner.finishAction();
                }
                break;
            case 2:
                partner = findNeighbor();
                if (partner != null) {
                    partner.finishAction();
                }
                break;
            case 0:
                partner = findNeighbor();
                if (partner != null) {
                    partner.finishAction();
                }
                break;
            case 3:
                partner = findNeighbor();
                if (partner != null) {
                    partner.finishAction();
                }
                break;
        }
    }

    private void checkIdle() {
        // Player flag 4 suspends this actor's behaviour update for this call only.
        if (Game.player.hasFlag(4)) {
            return;
        }
        updateBehavior();
    }

    private void updateBehavior() {
        // The current action picks the trigger rule. Action 0 fires on overlap with the other
        // actor, 1 on overlap plus key 144, 2 fires once without a condition, and 3 fires on a bit
        // of another actor's flags.
        switch (getAction()) {
            default:
                break;
            case 0: {
                // findNeighbor always returns null here, so other falls back to Game.player.
                Actor other = findNeighbor();
                if (other == null) {
                    other = Game.player;
                }
                // A set target means the trigger already fired. With flag 32 it re-arms once the
                // two rectangles stop overlapping; without flag 32 it stays fired.
                if (target != -1) {
                    if (hasFlag(32)) {
                        if (!overlaps(getTriggerBounds(), other.getTriggerBounds())) {
                            target = -1;
                        }
                    }
                    break;
                }
                // Unfired case: overlap of the two trigger rectangles fires once, storing the
                // partner's index in target.
                if (overlaps(getTriggerBounds(), other.getTriggerBounds())) {
                    Actor partner = findNeighbor();
                    if (partner != null && partner.hasFlag(8)) {
                        if (target == -1) {
                            // A partner whose posY differs from its lastPosY is moved to this
                            // actor's lastPosY and its horizontal speed is zeroed before
                            // finishAction runs.
                            if (partner.posY != partner.lastPosY) {
                                partner.posY = lastPosY;
                                partner.velocityX = 0;
                            }
                            partner.finishAction();
                            target = partner.index;
                            return;
                        }
                    }
                }
                break;
            }
            case 1: {
                Actor other = findNeighbor();
                if (other == null) {
                    other = Game.player;
                }
                // While Game.keyLocked is set, key-driven triggers cannot fire at all.
                if (!Game.keyLocked) {
                    if (overlaps(getTriggerBounds(), other.getTriggerBounds())) {
                        if (Game.isKeyPressed(144)) {
                            Actor partner = findNeighbor();
                            if (partner != null && partner.hasFlag(8)) {
                                if (target == -1) {
                                    partner.finishAction();
                                    if (partner.posY != partner.lastPosY) {
                                        partner.posY = lastPosY;
                                        partner.velocityX = 0;
                                    }
                                    target = partner.index;
                                    // resetKeys consumes the press so that later input checks do
                                    // not read it again.
                                    Game.resetKeys();
                                    return;
                                }
                            }
                            {
                                // With flag 32, a press while overlapping that does not fire
                                // clears target, re-arming the trigger.
                                if (hasFlag(32)) {
                                    target = -1;
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                Actor partner = null;
                // target is set back to -1 afterwards, so this test stays true; repeat runs are
                // held off because flag 8 makes tick return early until finishAction clears it.
                if (target != getAction()) {
                    setFlag(8, true);
                    partner = findNeighbor();
                    if (partner != null) {
                        partner.finishAction();
                    }
                    target = -1;
                    return;
                }
                break;
            }
            case 3: {
                Actor other = findNeighbor();
                if (other != null) {
                    if (target != getAction()) {
                        // Bit number eventParams[3] of the other actor's flags selects the trigger;
                        // init sets it to -1, which as a shift count tests bit 31.
                        if ((other.flags & (1 << eventParams[3])) != 0) {
                            Actor partner = findNeighbor();
                            if (partner != null) {
                                if (partner.posY != partner.lastPosY) {
                                    partner.posY = lastPosY;
                                    partner.velocityX = 0;
                                }
                                partner.finishAction();
                                target = getAction();
                                return;
                            }
                        }
                    } else {
                        // When target already equals the action, flag 32 re-arms the trigger.
                        if (hasFlag(32)) {
                            target = -1;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Adds the offsets to posX and lastPosY to give world coordinates, truncated to short; for
     * example, an offset of -1 with posX 100 gives a left edge of 99.
     */
    private short[] getTriggerBounds() {
        triggerBoundsBuffer[0] = (short) (triggerBounds[0] + posX);
        triggerBoundsBuffer[1] = (short) (triggerBounds[1] + lastPosY);
        triggerBoundsBuffer[2] = (short) (triggerBounds[2] + posX);
        triggerBoundsBuffer[3] = (short) (triggerBounds[3] + lastPosY);
        return triggerBoundsBuffer;
    }

    /**
     * Uses posY rather than lastPosY, so it reflects position changes made after the last move;
     * each edge comes from Sprite's getHitboxEdge with flag 1 passed through.
     */
    private short[] getHitbox() {
        hitboxBuffer[0] = (short) (getHitboxEdge(0, hasFlag(1)) + posX);
        hitboxBuffer[1] = (short) (getHitboxEdge(1, hasFlag(1)) + posY);
        hitboxBuffer[2] = (short) (getHitboxEdge(2, hasFlag(1)) + posX);
        hitboxBuffer[3] = (short) (getHitboxEdge(3, hasFlag(1)) + posY);
        return hitboxBuffer;
    }
    
    /**
     * Unpacks two left, top, right, bottom arrays into Sprite's eight-argument overlaps.
     */
    private boolean overlaps(short rectA[], short rectB[]) {
        return overlaps(rectA[0], rectA[1], rectA[2], rectA[3], rectB[0], rectB[1], rectB[2], rectB[3]);
    }

    /**
     * Gives a newly created shot or net the position and event data of its source; velocities,
     * flags and kind stay as createSprite set them.
     */
    private void copyFrom(Actor other) {
        posX = other.posX;
        lastPosY = other.lastPosY;
        posY = other.posY;
        spawnX = other.spawnX;
        spawnY = other.spawnY;
        lastState = other.lastState;
        // The arrays are shared by reference, not copied, so changing triggerBounds on the copy
        // changes the source.
        eventParams = other.eventParams;
        triggerBounds = other.triggerBounds;
    }

    /**
     * Changes the action through Sprite.setAction and reapplies the action's motion record only
     * when restart is true or the action actually changed; for example, in directional mode with
     * heading 1, setState(2, false) selects action 3.
     */
    public final void setState(int action, boolean restart) {
        // In directional mode, bit 0 of heading forces an odd action, selecting the mirrored
        // variant of the action.
        if (Game.directionalMode) {
            if ((heading & 1) != 0) {
                action |= 1;
            }
            boolean unchanged = getAction() == action;
            super.setAction(action, restart, true);
            if (restart == false && unchanged) {
                return;
            }
            // In directional mode a zero heading skips applyActionMotion and keeps the current
            // velocities.
            if (heading == 0) {
                return;
            }
            applyActionMotion();
        } else {
            boolean unchanged = getAction() == action;
            super.setAction(action, restart, true);
            if (restart == false && unchanged) {
                return;
            }
            applyActionMotion();
        }
    }

    //每个动作占5字节：标志、x速度、x加速度、y速度、y加速度
    private void applyActionMotion() {
        // Each action owns five bytes starting at action * 5, so action 3 reads bytes 15 to 19. A
        // field is written only when its bit (1, 2, 4 or 8) is set in the first byte; otherwise
        // the previous velocity or acceleration stays.
        byte data[] = renderer.actionMotion;
        int offset = getAction() * 5;
        byte frameFlags;
        if (((frameFlags = data[offset]) & 1) != 0) {
            velocityX = data[1 + offset];
            // Flag 1 negates the x velocity taken from the record, so the same record yields
            // opposite horizontal directions.
            if (hasFlag(1)) {
                velocityX = -velocityX;
            }
        }
        if ((frameFlags & 2) != 0) {
            accelX = data[2 + offset];
        }
        if ((frameFlags & 4) != 0) {
            velocityY = data[3 + offset];
        }
        if ((frameFlags & 8) != 0) {
            accelY = data[4 + offset];
        }
        if (!Game.directionalMode) {
            if ((heading & 0) != 0) {
                if ((frameFlags & 2) != 0) {
                    accelX = -accelX;
                }
                if ((frameFlags & 8) != 0) {
                    accelY = -accelY;
                }
            }
        }
    }
    
    /**
     * Advances one tick. posX moves by the old velocityX, while velocityY gains accelY before
     * being added to posY, so vertical motion uses the updated speed. For example, velocityY 0 and
     * accelY 2 move posY by 2 on the first tick.
     */
    private void move() {
        int dx = velocityX;
        int ddx = accelX;
        int nextX = posX + dx + offsetX;
        // Kind 4 halts at the edges: if the next x would reach 320 or drop to 0, no step and no
        // acceleration apply this tick, though velocityX itself is kept.
        if (kind == 4 && (nextX >= 320 || nextX <= 0)) {
            dx = ddx = 0;
        }
        if (Game.isBirdKind(kind)) {
            // For bird kinds, frozen holds x still and haste doubles the step. Retreat replaces
            // the step with a fixed 2 pixels left, but only for flying actions 0 and 1; other
            // actions do not move in x.
            if (!Game.frozen) {
                if (Game.hasted) {
                    posX += dx * 2;
                } else if (Game.birdsRetreating) {
                    if (getAction() < 2) {
                        posX -= 2;
                    }
                } else {
                    posX += dx;
                }
            }
        } else {
            posX += dx;
        }
        velocityY += accelY;
        velocityX += ddx;
        posY += velocityY;
        // lastPosY is set after every move, and getTriggerBounds uses it.
        lastPosY = posY;
    }
    
    /**
     * Called by a kind 16 shot with its action as slot; scans spriteList for a bird kind whose
     * hitbox overlaps the shot's bounds. A hit spawns a net carrying slot, and tryCatch later uses
     * that slot to pick the catch and flee columns.
     */
    private boolean tryHit(int slot) {
		for (int i = 0; i < Game.spriteList.size; i++) {
			Actor other = (Actor) Game.spriteList.get(i);
			// Actors with a negative index are excluded, and a shot carrying flag 8 matches
			// nothing.
			if (other != this && other.index > -1 && !hasFlag(8)) {
				// Two actors that both carry renderer flag 4 never collide with each other.
				if ((renderer.animFlags & 4) == 0 || (other.renderer.animFlags & 4) == 0) {
					if (Game.isBirdKind(other.kind) && overlaps(other.getHitbox(), getBounds(false))) {
						// Flags 16 and 4 make the actor immune; on a hit it marks itself with flag
						// 64 and spawns a kind 17 net.
						if (!hasFlag(16) && !hasFlag(4)) {
							setFlag(64, true);
							spawnNet(slot);
							Game.triggerEvent(Game.birdIndexOf(other.kind), false);
							// Returning at the first hit means one call affects at most one bird.
							return true;
						}
					}
				}
			}
		}
		return false;
    }

    /**
     * Run by a bird in flying action 0 or 1 against each kind 17 net overlapping its hitbox; the
     * first such net decides the outcome and ends the scan.
     */
    private boolean tryCatch() {
    	byte[][] chances;
    	
        for (int i = 0; i < Game.spriteList.size; i++) {
            Actor other = (Actor) Game.spriteList.get(i);
            if (other != this && other.index > -1 && !hasFlag(8)) {
                if ((renderer.animFlags & 4) != 0 && (other.renderer.animFlags & 4) != 0) {
                    continue;
                }
                if (other.kind != 17) {
                    continue;
                }
                if (overlaps(getHitbox(), other.getBounds(false))) {
                    if (hasFlag(16) || hasFlag(4)) {
                        continue;
                    }
                    // Table entries are percentages: catchRoll runs from 1 to 1000 against 10 times
                    // the entry, so an entry of 25 gives 250 out of 1000, which is 25%.
                    int catchRoll = Game.randomBetween(1, 1000);
                    // With the bonus active, the alternative table applies in both modes.
                    if (Game.hasBonus) {
                        chances = GameData.CATCH_CHANCES_ALT;
                    } else {
                        chances = GameData.CATCH_CHANCES;
                    }
                    if (Game.gameMode == 0) {
                        // Rows are indexed by this creature's kind, and columns by the colliding
                        // net's action.
                        if (catchRoll <= 10 * chances[Game.birdIndexOf(kind)][other.getAction()]) {
                            // A caught bird switches to action 2 when flying left or 3 when flying
                            // right, and tick pays out when that animation finishes.
                            if (direction == 0) {
                                Game.spawnFloatingText(posX, posY, Game.birdIndexOf(kind));
                                setState(2, true);
                            } else if (direction == 1) {
                                Game.spawnFloatingText(posX, posY, Game.birdIndexOf(kind));
                                setState(3, true);
                            }
                            return true;
                        }
                        // Retreat or freeze skips the flee logic, so the bird keeps its course
                        // after a miss.
                        if (!Game.birdsRetreating && !Game.frozen) {
                            int fleeRoll = Game.randomBetween(0, 100);
                            // On a miss the creature flees only if fleeRoll is at most fleeChance;
                            // otherwise it keeps its current velocity.
                            int fleeChance = GameData.FLEE_CHANCES[other.getAction()];
                            if (fleeRoll > fleeChance) {
                                return true;
                            }
                            // Above 50 the bird speeds up in its current direction to twice its
                            // spawn speed; otherwise it turns around. setState comes before each
                            // velocity assignment because it may load a new velocityX from the
                            // motion record.
                            int turnRoll = Game.randomBetween(0, 100);
                            if (turnRoll > 50) {
                                velocityX = 2 * initialVelocityX;
                            } else {
                                if (direction == 0) {
                                    direction = 1;
                                    setState(1, true);
                                    // Example: a left-flying bird with initialVelocityX -3 turns
                                    // to direction 1, with initialVelocityX 3 and velocityX 6.
                                    initialVelocityX = Math.abs(initialVelocityX);
                                    velocityX = Math.abs(2 * initialVelocityX);
                                    return true;
                                } else {
                                    direction = 0;
                                    setState(0, true);
                                    // A right-flying bird got a positive initialVelocityX from
                                    // randomizeStart, so 3 becomes -3 and the next line sets
                                    // velocityX to -6.
                                    initialVelocityX = -initialVelocityX;
                                }
                                velocityX = 2 * initialVelocityX;
                            }
                        }
                    } else if (Game.gameMode == 1) {
                        // Endless mode scales the catch chance by the level in thousandths; level 99
                        // adds 9.9%.
                        if (catchRoll <= 10 * chances[Game.birdIndexOf(kind)][other.getAction()] * (1000 + Game.playerLevel) / 1000) {
                            if (direction == 0) {
                                Game.spawnFloatingText(posX, posY, Game.birdIndexOf(kind));
                                setState(2, true);
                            } else if (direction == 1) {
                                Game.spawnFloatingText(posX, posY, Game.birdIndexOf(kind));
                                setState(3, true);
                            }
                            return true;
                        }
                        if (!Game.birdsRetreating && !Game.frozen) {
                            int fleeRoll = Game.randomBetween(0, 100);
                            int fleeChance = GameData.FLEE_CHANCES[other.getAction()];
                            if (fleeRoll > fleeChance) {
                                return true;
                            }
                            int turnRoll = Game.randomBetween(0, 100);
                            // Same outcome as in stage mode: above 50 doubles the speed, and 50 or
                            // less reverses direction.
                            if (turnRoll <= 50) {
                                if (direction == 0) {
                                    direction = 1;
                                    setState(1, true);
                                    initialVelocityX = Math.abs(initialVelocityX);
                                    velocityX = Math.abs(2 * initialVelocityX);
                                    return true;
                                } else {
                                    direction = 0;
                                    setState(0, true);
                                    initialVelocityX = -initialVelocityX;
                                }
                            }
                            velocityX = 2 * initialVelocityX;
                        }
                    }
                    // Any overlap with a net counts as handled, even when nothing changed.
                    return true;
                } else {
                    continue;
                }
            }
        }
        return false;
    }

    /**
     * Picks a side at random. Direction 0 starts between 360 and 400 and flies left at 2 to 4
     * pixels per tick; direction 1 starts 40 to 80 pixels left of 0 and flies right; posY is drawn
     * from 40 to 140.
     */
    private void randomizeStart() {
        direction = (byte) Game.randomBetween(0, 1);
        if (direction == 0) {
            posX = Game.randomBetween(360, 400);
            // setState runs before velocityX is set, so the motion record cannot overwrite the
            // random speed.
            setState(0, true);
            velocityX = -Game.randomBetween(2, 4);
            initialVelocityX = velocityX;
        } else if (direction == 1) {
            posX = -Game.randomBetween(40, 80);
            setState(1, true);
            velocityX = Game.randomBetween(2, 4);
            initialVelocityX = velocityX;
        }
        spawnX = posX;
        posY = Game.randomBetween(40, 140);
    }

    /**
     * Creates a kind 17 net at the shot's position with the shot's slot as its action, and adds it
     * to spriteList where bird actors' tryCatch scans find it.
     */
    private void spawnNet(int action) {
        Actor net = Game.createSprite(17, 0, true);
        net.copyFrom(this);
        net.setState(action, true);
        Game.spriteList.add(net);
    }

    public final void initSpawn() {
    	// Only bird kinds get a random start, and none while birds are retreating, so such an
    	// actor keeps its current position.
    	if (Game.isBirdKind(kind)) {
            if (Game.birdsRetreating) {
            	return;
            }
            randomizeStart();
        }
    }

    private void finishAction() {
        // 92 clears flags 4, 8, 16 and 64 together, which re-enables ticking, drawing and the hit
        // and catch scans.
        setFlag(92, false);
        switch (kind) {
            case 3:
                runTriggerEvent();
                break;
            case 2:
                checkIdle();
                break;
            case 1:
                break;
        }
    }

    /**
     * Per-frame update. Screen state 19 and pause stop all actors, and the letterbox lets only
     * kind 1 through. update() animates unless flag 128 is set or the actor is paused, and flag 8
     * stops everything after that step. Bird kinds then handle catching, payout and off-screen
     * removal before the kind switch.
     */
    public final void tick() {
        if (Game.screenState == 19)
            return;
        if (Game.isPause)
            return;
        if ((Game.letterboxOn) && (kind != 1)) {
            return;
        }
        // The results are discarded; these calls only refresh both trigger buffers from the
        // current positions.
        getTriggerBounds();
        Game.player.getTriggerBounds();
        if (hasFlag(80)) {
            return;
        }
        if (!hasFlag(128) && !paused) {
            update();
        }
        if (hasFlag(8)) {
            return;
        }
        // Bird kinds stop here while any overlay is up or an event index is set, so they neither
        // catch, pay out nor move.
        if (Game.isBirdKind(kind)) {
            if (Game.dialogActive) {
                return;
            }
            if (Game.storyTextVisible) {
                return;
            }
            if (Game.shopOpen) {
                return;
            }
            if (Game.levelCleared) {
                return;
            }
            if (Game.eventActive) {
                return;
            }
            if (paused) {
                return;
            }
            if (Game.eventIndex != -1) {
                return;
            }
            // Flying actions 0 and 1 test for nets; caught actions 2 and 3 wait for their
            // animation to end.
            switch (getAction()) {
                default:
                    break;
                case 0:
                case 1:
                    tryCatch();
                    break;
                case 2:
                case 3:
                    // finished is read after update(), so payout happens on the tick the caught
                    // animation ends. Flag 64, set below, makes later ticks return early, so each
                    // bird pays once.
                    if (finished) {
                        Game.spawnScoreEffect(posX, posY);
                        if (Game.gameMode == 0) {
                            Game.catchCounts[Game.birdIndexOf(kind)]++;
                            Game.addScore(Game.stageIndex, Game.birdIndexOf(kind));
                            if (Game.hasBonus) {
                                Game.stageCoins += GameData.MULTIPLIERS[Game.birdIndexOf(kind)] * 2;
                            } else if (Game.stageIndex < 1) {
                                Game.stageCoins += GameData.MULTIPLIERS[Game.birdIndexOf(kind)] * 2;
                            } else {
                                Game.stageCoins += GameData.MULTIPLIERS[Game.birdIndexOf(kind)];
                            }
                        } else if (Game.gameMode == 1) {
                            Game.catchCounts[Game.birdIndexOf(kind)]++;
                            if (Game.hasBonus) {
                                Game.endlessCoins += GameData.MULTIPLIERS[Game.birdIndexOf(kind)] * 2;
                            } else {
                                Game.endlessCoins += GameData.MULTIPLIERS[Game.birdIndexOf(kind)];
                            }
                            // Leveling below 10 is always allowed; from 10 to 98 only when
                            // allLevelsUnlocked() is true.
                            if (Game.playerLevel < 99) {
                                if (Game.playerLevel < 10) {
                                    Game.experience += GameData.MULTIPLIERS[Game.birdIndexOf(kind)];
                                    if (Game.experience >= Game.experienceNeeded) {
                                        // Surplus experience carries over into the next level.
                                        Game.experience -= Game.experienceNeeded;
                                        Game.playerLevel++;
                                        // The requirement grows with the square of the new level:
                                        // after reaching level 1 the next needs (1+4)*(1+4)*3 =
                                        // 75, and after level 2 it needs 108. At most one level is
                                        // gained per catch.
                                        Game.experienceNeeded = (Game.playerLevel + 1 + 3) * (Game.playerLevel + 1 + 3) * 3;
                                        Game.levelUpTimer = 12;
                                        Game.showLevelUp = true;
                                        Game.levelUpActor.setState(0, true);
                                        if (Game.gameMode == 1 && Game.playerLevel == 10) {
                                            Game.showMessage("等级已达上限^完成关卡模式^开启无限模式上限^直升99级！");
                                        }
                                    }
                                } else if (Game.allLevelsUnlocked()) {
                                    Game.experience += GameData.MULTIPLIERS[Game.birdIndexOf(kind)];
                                    if (Game.experience >= Game.experienceNeeded) {
                                        Game.experience -= Game.experienceNeeded;
                                        Game.playerLevel++;
                                        Game.experienceNeeded = (Game.playerLevel + 1 + 3) * (Game.playerLevel + 1 + 3) * 3;
                                        Game.levelUpTimer = 12;
                                        Game.showLevelUp = true;
                                        Game.levelUpActor.setState(0, true);
                                    }
                                }
                            }
                        }
                        setFlag(64, true);
                    }
                    break;
            }
            // move runs for birds in every action, including the caught ones.
            move();
            if (Game.birdsRetreating) {
                // Retreating creatures all drift left, so each is despawned once it passes -40.
                if (posX < -40) {
                    setFlag(64, true);
                }
            } else if (direction == 0 && posX < -40) {
                setFlag(64, true);
            } else if (direction == 1 && posX > 360) {
                setFlag(64, true);
            }
        }
        switch (kind) {
            default:
                return;
            case 19:
                // Kind 19 plays once: it is flagged on the tick its animation finishes but still
                // moves on that tick.
                if (finished) {
                    setFlag(64, true);
                }
                move();
                return;
            case 4:
                // The launcher reads input, and through handleInput moves, only when no dialog,
                // story text, shop, cleared level or event is showing.
                if (Game.dialogActive)
                    return;
                if (Game.storyTextVisible)
                    return;
                if (Game.shopOpen)
                    return;
                if (Game.levelCleared)
                    return;
                if (Game.eventActive)
                    return;
                if (paused)
                    return;
                handleInput();
                return;
            case 1:
                return;
            case 2:
                // Kind 2 behaviour pauses while an event is active.
                if (Game.eventActive)
                    return;
                updateBehavior();
                return;
            case 3:
                tryTrigger();
                return;
            case 16: {
                // The shot tests for hits with its own action as slot, and is flagged once posY is
                // above -20.
                tryHit(getAction());
                if (posY < -20) {
                    setFlag(64, true);
                }
                move();
                return;
            }
            case 17:
                if (finished) {
                	setFlag(64, true);
                }
                move();
                return;
            case 18:
                // Kind 18 homes on the point (0x82, 0xd9). Each tick it steps 4 pixels along the
                // axis that heading selects and up to 2 on the other axis, clamping so it never
                // overshoots; for example, heading 1 at (120, 200) gives (122, 204).
                heading = Game.directionTo(0x82, 0xd9, posX, posY);
                switch (heading) {
                    case 1:
                        posY += 4;
                        if (posX > 0x82) {
                            posX -= 2;
                            if (posX < 0x82) {
                                posX = 0x82;
                            }
                        } else if (posX < 0x82) {
                            posX += 2;
                            if (posX > 0x82) {
                                posX = 0x82;
                            }
                        }
                        if (posY > 0xd9) {
                            posY = 0xd9;
                        }
                        break;
                    case 3:
                        posX += 4;
                        if (posY > 0xd9) {
                            posY -= 2;
                            if (posY < 0xd9) {
                                posY = 0xd9;
                            }
                        } else if (posY < 0xd9) {
                            posY += 2;
                            if (posY > 0xd9) {
                                posY = 0xd9;
                            }
                        }
                        if (posX > 0x82)
                            posX = 0x82;
                        break;
                    case 2:
                        posX -= 4;
                        if (posY > 0xd9) {
                            posY -= 2;
                            if (posY < 0xd9) {
                                posY = 0xd9;
                            }
                        } else if (posY < 0xd9) {
                            posY += 2;
                            if (posY > 0xd9) {
                                posY = 0xd9;
                            }
                        }
                        if (posX < 0x82)
                            posX = 0x82;
                        break;
                    case 0:
                        posY -= 4;
                        if (posX > 0x82) {
                            posX -= 2;
                            if (posX < 0x82) {
                                posX = 0x82;
                            }
                        } else if (posX < 0x82) {
                            posX += 2;
                            if (posX > 0x82) {
                                posX = 0x82;
                            }
                        }
                        if (posY < 0xd9)
                            posY = 0xd9;
                        break;
                }
                // Reaching the point exactly counts one arrival and flags the actor.
                if (posX == 0x82 && posY == 0xd9) {
                    Game.arrivedCount++;
                    setFlag(64, true);
                }
        }
    }

    /**
     * Actions 0 to 4 are the slot actions and 5 to 9 their firing animations. Input is read only
     * in 0 to 4, and move runs in every case so that a velocityX set here takes effect this tick.
     */
    private void handleInput() {
        switch (getAction()) {
            default:
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Key 513 moves left and 1026 moves right at 12 pixels per tick; with neither
                // pressed nor held, the launcher stops.
                if (Game.isKeyPressed(513) || Game.isKeyHeld(513)) {
                    velocityX = -12;
                } else if (Game.isKeyPressed(1026) || Game.isKeyHeld(1026)) {
                    velocityX = 12;
                } else {
                    velocityX = 0;
                }
                if (Game.isKeyPressed(144)) {
                    if (Game.gameMode == 0) {
                        // Firing charges SHOT_PRICES for the current slot from the current mode's
                        // coin pool and switches to action slot + 5; for example, slot 2 goes to
                        // action 7.
                        if (Game.stageCoins >= GameData.SHOT_PRICES[getAction()]) {
                            velocityX = 0;
                            Game.stageCoins -= GameData.SHOT_PRICES[getAction()];
                            setState(getAction() + 5, false);
                        } else {
                            Game.showToast("金钱不足");
                        }
                    } else if (Game.gameMode == 1) {
                        if (Game.endlessCoins >= GameData.SHOT_PRICES[getAction()]) {
                            velocityX = 0;
                            Game.endlessCoins -= GameData.SHOT_PRICES[getAction()];
                            setState(getAction() + 5, false);
                        } else {
                            Game.showToast("金钱不足");
                        }
                    }
                } else if (Game.isKeyPressed(0x1000)) {
                    // An item is used only if one is owned and its effect is not already active;
                    // the keys are reset either way.
                    if (Game.itemCounts[0] > 0 && !Game.rocketActive) {
                        Game.itemCounts[0]--;
                        Game.rocketActive = true;
                    }
                    Game.resetKeys();
                } else if (Game.isKeyPressed(0x2000)) {
                    if (Game.itemCounts[1] > 0 && !Game.hammerActive) {
                        Game.itemCounts[1]--;
                        Game.hammerActive = true;
                    }
                    Game.resetKeys();
                } else if (Game.isKeyPressed(0x10000)) {
                    // The lottery needs power of at least 90; the keys are reset either way.
                    if (Game.power >= 90) {
                        Game.runLottery();
                    }
                    Game.resetKeys();
                }
                // 1539 is 513 | 1026, so releasing either movement key stops the launcher and
                // skips slot cycling this tick.
                if (Game.isKeyReleased(1539)) {
                    velocityX = 0;
                    break;
                }
                if (Game.isKeyPressed(2056)) {
                    // Slots wrap in both directions: 0 goes to 4 here, and 4 + 1 goes to 0 below
                    // through % 5.
                    Game.selectedSlot--;
                    if (Game.selectedSlot < 0) {
                        Game.selectedSlot = 4;
                    }
                    Game.slotSelector.setState(Game.selectedSlot, true);
                    // The launcher's action follows the selected slot; with restart false, the
                    // motion record is reapplied only if the slot really changed.
                    setState(Game.selectedSlot, false);
                    break;
                }
                if (!Game.isKeyPressed(260)) {
                    break;
                }
                Game.selectedSlot = (byte) ((Game.selectedSlot + 1) % 5);
                Game.slotSelector.setState(Game.selectedSlot, true);
                setState(Game.selectedSlot, false);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (finished) {
                    // When the firing animation ends, the actor returns to the base slot action
                    // and fires a kind 16 shot for that slot.
                    setState(getAction() - 5, true);
                    fireShot(Game.selectedSlot);
                }
                break;
        }
        move();
    }

    /**
     * Creates a kind 16 shot at the launcher's position, lifted 44 pixels, sets its action to the
     * slot so that setState loads that slot's motion record, and adds it to spriteList.
     */
    private void fireShot(int slot) {
        Actor shot = Game.createSprite(16, 0, true);
        shot.copyFrom(this);
        // The shot starts 44 pixels above the launcher.
        shot.posY -= 44;
        shot.setState(slot, true);
        Game.spriteList.add(shot);
    }

    /**
     * Draws each visible actor through Sprite's draw, adding sparkles for kinds 16, 17 and 18 on
     * screen state 10 and image 60 for kind 19; flag 64 or 16 draws nothing.
     */
    public final void draw(Graphics g) {
        if (!hasFlag(80)) {
            int x = posX;
            int y = posY;
            
            switch (kind) {
                default:
                    draw(g, x, y, hasFlag(1), hasFlag(2), paused);
                    break;
                case 4:
                    draw(g, x, y, hasFlag(1), hasFlag(2), paused);
                    break;
                case 17:
                    if (!Game.hideEffects) {
                        if (Game.screenState == 10) {
                            // The sparkle count grows with the net's action: 2, 4, 6, 8 or 10 for
                            // actions 0 to 4.
                            switch (getAction()) {
                                case 0:
                                    Game.getGame().spawnSparkles(2, x, y, 0, heading);
                                    break;
                                case 1:
                                    Game.getGame().spawnSparkles(4, x, y, 0, heading);
                                    break;
                                case 2:
                                    Game.getGame().spawnSparkles(6, x, y, 0, heading);
                                    break;
                                case 3:
                                    Game.getGame().spawnSparkles(8, x, y, 0, heading);
                                    break;
                                case 4:
                                    Game.getGame().spawnSparkles(10, x, y, 0, heading);
                                    break;
                            }
                        }
                    }
                    draw(g, x, y, hasFlag(1), hasFlag(2), paused);
                    break;
                case 18:
                    if (!Game.hideEffects && Game.screenState == 10) {
                        Game.getGame().spawnSparkles(3, x, y, 2, heading);
                        // groundY takes the y of whichever kind 16 or 18 actor is drawn last.
                        Game.getGame().groundY = y;
                    }
                    draw(g, x, y, hasFlag(1), hasFlag(2), paused);
                    break;
                case 16:
                    if (!Game.hideEffects && Game.screenState == 10) {
                        Game.getGame().spawnSparkles(3, x, y, 1, heading);
                        Game.getGame().groundY = y;
                    }
                    draw(g, x, y, hasFlag(1), hasFlag(2), paused);
                    break;
                case 19:
                    draw(g, x, y, hasFlag(1), hasFlag(2), paused);
                    // Image 60 appears under the same conditions that double coins in tick: the
                    // bonus is active, or stage mode is on stageIndex 0. It is drawn 25 pixels
                    // left of and 30 below the actor.
                    if (Game.hasBonus) {
                        g.drawImage(Game.getImage(60), x - 30 /2 -10 , y + 60/2, 0);
                    } else if (Game.gameMode == 0) {
                        if (Game.stageIndex < 1) {
                            g.drawImage(Game.getImage(60), x - 30/2 -10, y + 60/2, 0);
                        }
                    }
                    break;
            }
            // Debug overlay: red for the trigger bounds, green for the hitbox and blue for the
            // bounds, each shifted by the camera and clipped to 240 by 320.
            if (Game.debugBoxes && renderer != null) {
                short x1 = getTriggerBounds()[0];
                short y1 = getTriggerBounds()[1];
                short x2 = getTriggerBounds()[2];
                short y2 = getTriggerBounds()[3];
                g.setClip(0, 0, 240, 320);
                g.setColor(0xff0000);
                // The width and height reduce to x2 - x1 and y2 - y1, since the camera offsets
                // cancel.
                g.drawRect(x1 - Game.cameraX, y1 - Game.cameraY, (x2 - Game.cameraX) - (x1 - Game.cameraX), (y2 - Game.cameraY) - (y1 - Game.cameraY));
                int hitLeft = getHitboxEdge(0, hasFlag(1)) + posX;
                int hitTop = getHitboxEdge(1, hasFlag(1)) + posY;
                int hitRight = getHitboxEdge(2, hasFlag(1)) + posX;
                int hitBottom = getHitboxEdge(3, hasFlag(1)) + posY;
                g.setClip(0, 0, 240, 320);
                g.setColor(0xff00);
                g.drawRect(hitLeft - Game.cameraX, hitTop - Game.cameraY, (hitRight - Game.cameraX) - (hitLeft - Game.cameraX), (hitBottom - Game.cameraY) - (hitTop - Game.cameraY));
                int pointLeft = getBoundsEdge(0, hasFlag(1)) + posX;
                int pointTop = getBoundsEdge(1, hasFlag(1)) + posY;
                int pointRight = getBoundsEdge(2, hasFlag(1)) + posX;
                int pointBottom = getBoundsEdge(3, hasFlag(1)) + posY;
                g.setClip(0, 0, 240, 320);
                g.setColor(0xff);
                g.drawRect(pointLeft - Game.cameraX, pointTop - Game.cameraY, (pointRight - Game.cameraX) - (pointLeft - Game.cameraX), (pointBottom - Game.cameraY) - (pointTop - Game.cameraY));
            }
        }
    }
}
