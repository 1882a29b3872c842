/*
 * Writes the running game state into an in-memory byte buffer over several ticks, while a progress
 * bar in the panel shows how far it has got. Then it saves the bytes and posts the completion
 * event. phase goes from 0 to 4: first a header of level data, counters and list sizes, then one
 * grid row per tick until every row is written, then the records of each entity list, then closing
 * and saving, and last the completion post. loop counts finished steps out of length, which sets
 * the percentage shown. Any exception inside a step is caught, and the step still advances loop
 * and phase.
 */
package de.dordalix.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class ReplayRecorder extends ScrollPanel
{
    private ProgressBar progress;
    private Event onComplete;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;
    private int loop;
    private int length;
    private int row;
    private byte phase;

    public ReplayRecorder(Event onComplete) {
        title.setEnabled(false);
        progress = new ProgressBar(0, 100, 0, Strings.get(147), "%");
        this.onComplete = onComplete;
        addItem(progress);
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
        loop = 0;
        // One step for the header, one for each grid row, one for the entity lists and one for
        // saving, so loop equals length once the save is done.
        length = Game.rows + 3;
        row = 0;
        phase = 0;
    }

    private void updateProgress()
    {
        // The ratio is handled as a value with 16 fraction bits: it is multiplied by 100, one half
        // (1 << 15) is added, and a right shift by 16 rounds to the nearest whole percent. For
        // example, loop 5 and length 20 give 25.
        int value = (Assets.ratio(loop << 16, length << 16) * 100) + (1 << 15) >> 16;
        progress.setPercent(value);
    }

    // Writes the state over several ticks: header, one grid row per tick, entity lists, then stores it.
    @Override
    final void onTick() {
        if (phase == 0) {
            try {
                // On level number 0 the seed is cut to a multiple of 100 by integer division, so 12345
                // becomes 12300.
                if (Game.state.level.number == 0) {
                    out.writeInt(Game.state.level.seed / 100 * 100);
                } else {
                    out.writeInt(Game.state.level.seed);
                }
                // Eleven state values follow the seed, then the difficulty and finished flags. The
                // resource and upgrade arrays are written without their lengths, so a reader must
                // already know them.
                out.writeFloat(Game.state.speed);
                out.writeFloat(Game.state.spawnRate);
                out.writeInt(Game.state.lives);
                out.writeFloat(Game.state.gravity);
                out.writeInt(Game.state.wave);
                out.writeInt(Game.state.waveTimer);
                out.writeInt(Game.state.turn);
                out.writeFloat(Game.state.fuel);
                out.writeFloat(Game.state.heat);
                out.writeFloat(Game.state.drag);
                out.writeFloat(Game.state.charge);
                out.writeByte(Game.state.difficulty);
                out.writeBoolean(Game.state.finished);
                for (int i = 0; i < Game.state.resources.length; i++) {
                    out.writeInt(Game.state.resources[i]);
                }
                for (int i = 0; i < Game.state.upgrades.length; i++) {
                    out.writeInt(Game.state.upgrades[i]);
                }
                out.writeInt(Game.state.score);
                // Cursor, grid size and list counts are written as 16-bit shorts, so only their
                // low 16 bits are kept.
                out.writeShort(Game.cursorX);
                out.writeShort(Game.cursorY);
                out.writeShort(Game.columns);
                out.writeShort(Game.rows);
                // These eight counts tell a reader how many records of each kind phase 2 writes,
                // so the lists must not change size before that tick.
                out.writeShort(Game.state.turrets.size());
                out.writeShort(Game.state.creatures.size());
                out.writeShort(Game.state.walkersA.size());
                out.writeShort(Game.state.walkersB.size());
                out.writeShort(Game.state.walkersC.size());
                out.writeShort(Game.state.walkersD.size());
                out.writeShort(Game.state.triggers.size());
                out.writeShort(Game.state.effects.size());
            } catch (Exception e) {}
            loop++;
            updateProgress();
            phase++;
            Assets.busy = false;
        } else if (phase == 1) {
            try {
                Entity[][] grid = Game.grid;
                for (int i = 0; i < Game.columns; i++) {
                    // Each tick writes one row across all Game.columns.
                    Entity entity = grid[i][row];
                    // Tile codes are 0 empty, 1 stack, 2 road, 3 door plus its type byte, 4 wall
                    // plus its type byte, 5 key and -1 anything else.
                    if (entity instanceof EmptyTile) {
                        out.writeByte(0);
                    } else if (entity instanceof Stack) {
                        out.writeByte(1);
                    } else if (entity instanceof Road) {
                        out.writeByte(2);
                    } else if (entity instanceof DoorTile) {
                        // The same door entity can fill several cells. Only the cell matching its
                        // own gridX and gridY gets code 3 and the type byte; the others get -1, so
                        // each door is written once.
                        if ((entity.gridX == i)
                         && (entity.gridY == row)) {
                            DoorTile door = (DoorTile)entity;
                            out.writeByte(3);
                            out.writeByte(door.type);
                        } else {
                            out.writeByte(-1);
                        }
                    } else if (entity instanceof WallBlock) {
                        // Walls have no anchor check, so every cell holding a wall writes code 4
                        // and its type.
                        WallBlock wall = (WallBlock)entity;
                        out.writeByte(4);
                        out.writeByte(wall.type);
                    } else if (entity instanceof KeyTile) {
                        // Keys use the same anchor check as doors.
                        if ((entity.gridX == i)
                         && (entity.gridY == row)) {
                            out.writeByte(5);
                        } else {
                            out.writeByte(-1);
                        }
                    } else {
                        out.writeByte(-1);
                    }
                }
            } catch (Exception e) {}
            // row advances even if writing failed, so phase 1 lasts exactly Game.rows ticks.
            row++;
            if (row == Game.rows) phase++;
            loop++;
            updateProgress();
        } else if (phase == 2) {
            try {
                Turret turret;
                Creature creature;
                Trigger trigger;
                Effect effect;
                Pedestrian walker;
                // Record sizes are 5 bytes per turret and creature (a short last), 3 per walker
                // and trigger, and 4 per effect. Their order matches the header counts.
                for (int i = 0; i < Game.state.turrets.size(); i++) {
                    turret = (Turret)Game.state.turrets.elementAt(i);
                    // writeByte keeps only the low 8 bits, so coordinates and levels above 255
                    // wrap.
                    out.writeByte(turret.gridX);
                    out.writeByte(turret.gridY);
                    out.writeByte(turret.level);
                    out.writeShort(turret.cooldown);
                }
                for (int i = 0; i < Game.state.creatures.size(); i++) {
                    creature = (Creature)Game.state.creatures.elementAt(i);
                    out.writeByte(creature.gridX);
                    out.writeByte(creature.gridY);
                    out.writeByte(creature.kind);
                    out.writeShort(creature.hunger);
                }
                for (int i = 0; i < Game.state.walkersA.size(); i++) {
                    walker = (Pedestrian)Game.state.walkersA.elementAt(i);
                    out.writeByte(walker.gridX);
                    out.writeByte(walker.gridY);
                    out.writeByte(walker.kind);
                }
                for (int i = 0; i < Game.state.walkersB.size(); i++) {
                    walker = (Pedestrian)Game.state.walkersB.elementAt(i);
                    out.writeByte(walker.gridX);
                    out.writeByte(walker.gridY);
                    out.writeByte(walker.kind);
                }
                for (int i = 0; i < Game.state.walkersC.size(); i++) {
                    walker = (Pedestrian)Game.state.walkersC.elementAt(i);
                    out.writeByte(walker.gridX);
                    out.writeByte(walker.gridY);
                    out.writeByte(walker.kind);
                }
                for (int i = 0; i < Game.state.walkersD.size(); i++) {
                    walker = (Pedestrian)Game.state.walkersD.elementAt(i);
                    out.writeByte(walker.gridX);
                    out.writeByte(walker.gridY);
                    out.writeByte(walker.kind);
                }
                for (int i = 0; i < Game.state.triggers.size(); i++) {
                    trigger = (Trigger)Game.state.triggers.elementAt(i);
                    out.writeByte(trigger.gridX);
                    out.writeByte(trigger.gridY);
                    out.writeByte(trigger.charge);
                }
                for (int i = 0; i < Game.state.effects.size(); i++) {
                    effect = (Effect)Game.state.effects.elementAt(i);
                    out.writeByte(effect.gridX);
                    out.writeByte(effect.gridY);
                    out.writeShort(effect.damage);
                }
            } catch (Exception e) {}
            loop++;
            updateProgress();
            phase++;
        } else if (phase == 3) {
            try {
                // Closing flushes the data stream before the buffer's bytes are copied for saving.
                out.close();
            } catch (Exception e) {}
            // The key is built from the player id and level number, so player 7 on level 1 gives "s_7_1".
            Assets.save(
                "s_" + String.valueOf(
                    Game.state.player.id) +
                "_" + String.valueOf(
                    Game.state.level.number),
                buffer.toByteArray());
            loop++;
            updateProgress();
            phase++;
        } else {
            // phase stays at 4 after this, so each further tick comes back to this branch.
            Assets.post(onComplete);
            Assets.busy = true;
        }
    }

    /**
     * Fire and release are empty, so input does not trigger the progress item while recording
     * runs.
     */
    @Override
    final void fire() { }
    @Override
    final void fireRelease() { }

    @Override
    final void clearReferences()
    {
        // The panel's cleanup runs first and empties the item list that holds the progress bar.
        super.clearReferences();
        progress = null;
        onComplete = null;
        out = null;
    }
}
