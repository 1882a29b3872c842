/*
 * Models a creature that lives on the grid of wall blocks. Each tick runs a small state machine:
 * it places an off-grid creature on a block that suits it, picks straight-line wander targets or
 * follows a found path to its prey, waits, and eats. Every per-kind trait comes from a switch or
 * an array indexed by kind, so these must be kept in step whenever kinds change. In the MOVE state
 * the creature leaves its grid cell at the start of a tick and re-attaches to the cell under its
 * new position at the end. About every 100 ticks reactToNearby chooses a bubble frame, and
 * updateDrawPosition marks old and new screen rectangles dirty so update repaints them.
 */
package de.dordalix.game;

import java.util.Vector;

public final
class Creature extends Entity
{
	/**
	 * Kind codes index baseSpeed and animRate and select the branch in every per-kind switch. The
	 * constructor needs a kind from 0 to 19, because only those branches assign the sprite that is
	 * read after its switch.
	 */
	private static final byte KIND_SWARM 	= 0;
	private static final byte KIND_APE 		= 1;
	private static final byte KIND_BIRD 	= 2;
	private static final byte KIND_PINCER 	= 3;
	private static final byte KIND_ANT 		= 4;
	private static final byte KIND_DUGONG 	= 5;
	private static final byte KIND_FROG 	= 6;
	private static final byte KIND_IGUANA 	= 7;
	private static final byte KIND_CRAB 	= 8;
	private static final byte KIND_SNAKE 	= 9;
	private static final byte KIND_SPIDER 	= 10;
	private static final byte KIND_SLOTH 	= 11;
	private static final byte KIND_BAT 		= 12;
	private static final byte KIND_PORCUPINE = 13;
	private static final byte KIND_SQUID 	= 14;
	private static final byte KIND_HOG 		= 15;
	private static final byte KIND_ELEPHANT = 16;
	private static final byte KIND_CATERPILLAR = 17;
	private static final byte KIND_JELLYFISH = 18;
	private static final byte KIND_VIPER 	= 19;
	
	/**
	 * States for tick. IDLE means the creature is off the grid, waiting to be placed. DECIDE_MOVE
	 * chooses the next move, MOVE walks toward target, WAIT pauses on an idle row, and EATING
	 * plays row 5 until timer runs out. The shared tail of tick and isSelected index Game.grid
	 * only after checking for a non-idle state.
	 */
	private static final byte STATE_IDLE 	 	 = 0;
	private static final byte STATE_DECIDE_MOVE  = 1;
	private static final byte STATE_MOVE 	 	 = 2;
	private static final byte STATE_WAIT 	 	 = 3;
	private static final byte STATE_EATING 	 	 = 4;

	/**
	 * These are bit positions in flags, not masks: FLAG_SEEN_HUNGRY = 2 is the bit with value 4.
	 * Each flag lets reactToNearby bump its Game.state counter once per creature, until clearFlags
	 * resets the three low bits.
	 */
	private static final byte FLAG_SEEN_HOSTILE  = 0;
	private static final byte FLAG_SEEN_PLAYFUL  = 1;
	private static final byte FLAG_SEEN_HUNGRY   = 2;

	// Frames of the bubble sprite shown above the creature
	private static final byte ACTION_PLAYFUL 	= 0;
	private static final byte ACTION_HUNGRY 	= 1;
	private static final byte ACTION_HUNGRIER 	= 2;
	private static final byte ACTION_PROTEST 	= 3;

	/**
	 * Scratch list shared by every Creature through pickMoveTarget and pickTarget. Each method
	 * clears it before filling it, so its contents only mean something until the next such call.
	 * The capacity of 4 matches the four scan directions.
	 */
	private static Vector neighbors = new Vector(4);
	
	/**
	 * Index into baseSpeed, animRate and all per-kind switches; copy() passes it to the new
	 * creature.
	 */
	byte kind;
	private byte state;
	/**
	 * Countdown in ticks whose meaning depends on state: the interval between placement attempts
	 * when idle, the interval between speed re-rolls when moving, the wait length, and the eating
	 * length.
	 */
	private short timer;
	/**
	 * Route to prey from Game.findPath. The MOVE branch advances it one step at a time and hands
	 * it back with Path.recycle when it ends or is dropped.
	 */
	private Path path;
	/**
	 * World position in cell units. A cell's centre is its index plus 0.5, and truncating x and y
	 * gives gridX and gridY.
	 */
	Vec2 position;
	/**
	 * Point the MOVE branch walks toward: the centre of a far cell when wandering, the centre of
	 * the next path step when hunting, or the current cell's centre when stopping.
	 */
	private Vec2 target;
	/**
	 * action is a bubble frame from the ACTION constants, or -1 for none. animRow and animFrame
	 * index frames. facing is 0 left, 1 right, 2 up, 3 down, as pickMoveTarget assigns them. flags
	 * holds the FLAG bits.
	 */
	private byte action, animRow, animFrame, facing, flags;
	/**
	 * Ticks until the next reactToNearby call; every branch of that method sets it back to 100.
	 */
	private short actionTimer;
	/**
	 * speed is the goal speed in cells per tick, set by resetSpeed. currentSpeed eases toward it
	 * by 0.005 per tick. animTimer accumulates fractional positions in the frame table.
	 */
	private float speed, currentSpeed, animTimer;
	private Sprite sprite;
	private byte [][] frames;
	/**
	 * Screen top-left of the sprite, and the anchor offsets subtracted from the screen point.
	 * halfHeight is a per-kind fraction of the sprite height, not half of it.
	 */
	private short drawX, drawY, halfWidth, halfHeight;
	
	/**
	 * This class only ever sets prey to null. While it is set, DECIDE_MOVE paths toward it,
	 * resetSpeed uses full speed, and WAIT ends early.
	 */
	Waypoint prey;
	/**
	 * Falls from 6000 on each non-idle tick: by 1 without a bubble, by 10 with one, clamped at 0.
	 * At 0, reactToNearby may show the hungry bubble, and finishing a path refills it to 6000. For
	 * example, with a bubble always showing it empties in 600 ticks.
	 */
	short hunger;

	//----------------------------------------------------------------------------
	
	private static byte[][] animFrames0 = 
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 }, 
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 },
	};

	/**
	 * Each animFramesN table, like animFrames0 above, is indexed [animRow][animFrame] and yields a
	 * sprite frame number. Rows 0 to 2 are idle loops chosen by idle, rows 3 and 4 are walking
	 * rows chosen by facing, and row 5 is the eating loop whose length sets the eating time. Most
	 * frame numbers repeat three times, so at one entry per tick each sprite frame stays up for
	 * three ticks.
	 */
	private static byte[][] animFrames1 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 }, 
		{ 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 5, 5, 5 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12 },
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14, 13, 13, 13 },
	};

	private static byte[][] animFrames2 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames3 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames4 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5 },
		{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 8, 8, 8, 9, 9, 9, 8, 8, 8, 7, 7, 7 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12 },
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15 },
		{ 16, 16, 16, 17, 17, 17, 18, 18, 18, 17, 17, 17, 18, 18, 18, 17, 17, 17 },
	};

	private static byte[][] animFrames5 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames6 =
	{
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, 
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10 },
	};

	private static byte[][] animFrames7 =
	{
		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames8 =
	{
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, 
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10 },
	};

	private static byte[][] animFrames9 =
	{
		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames10 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames11 = 
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, },
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10, 9, 9, 9 },
	};

	private static byte[][] animFrames12 =
	{
		{ 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2 },
		{ 3, 3, 3, 0, 0, 0, 3, 3, 3, 0, 0, 0, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames13 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 3, 3, 3, 0, 0, 0, 3, 3, 3 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames14 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, 
		{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6 },
		{ 7, 7, 7, 8, 8, 8, 9, 9, 9 },
		{ 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11 }, 
	};

	private static byte[][] animFrames15 =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, 
		{ 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
	};

	private static byte[][] animFrames16 = 
	{
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2 }, 
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10 },
	};

	private static byte[][] animFrames17 = 
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, 
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10 },
	};

	private static byte[][] animFrames18 = 
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, }, 
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10, 9, 9, 9 },
	};

	private static byte[][] animFrames19 = 
	{
		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, 
		{ 12, 12, 12, 13, 13, 13, 14, 14, 14, 13, 13, 13 },
		{ 3, 3, 3, 4, 4, 4, 5, 5, 5 },
		{ 6, 6, 6, 7, 7, 7, 8, 8, 8 },
		{ 9, 9, 9, 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10 },
	};
	
	/**
	 * Full walking speed in cells per tick, indexed by kind. For example, the swarm moves 0.05
	 * cells a tick, so it crosses a cell in 20 ticks.
	 */
	private static float[] baseSpeed =
	{
		0.05f, 0.04f, 0.035f, 0.025f, 0.05f, 0.035f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.05f, 0.05f, 0.05f, 0.06f, 0.03f, 0.05f, 0.06f, 0.06f, 0.05f,
	};
	
	/**
	 * Frame-table entries advanced per unit of speed, indexed by kind. Each value is about the
	 * reciprocal of the matching baseSpeed, so at full speed every kind advances one entry per
	 * tick (0.035 × 28.571428 ≈ 1.0), and slower walks animate proportionally slower.
	 */
	private static float[] animRate =
	{
		20.0f, 25.0f, 28.571428f, 40.0f, 20.0f, 28.571428f, 25.0f, 25.0f, 25.0f, 25.0f, 25.0f, 20.0f, 20.0f, 20.0f, 16.666668f, 33.333336f, 20.0f, 16.666668f, 16.666668f, 20.0f,
	};
	
	//----------------------------------------------------------------------------

	public
	Creature(byte kind)
	{
		this.kind = kind;
		position = new Vec2();
		// target starts equal to position, so no movement is pending until a move is chosen.
		target = new Vec2(position.x, position.y);
		state = STATE_DECIDE_MOVE;
		// A new creature starts in DECIDE_MOVE with full hunger and a short timer; setPosition or
		// the IDLE branch of tick gives it a cell.
		timer = (short)(Assets.random(20) + 5);
		hunger = (short)6000;
		flags = 0;
		// Each branch loads the kind's sprite, its frame table and its anchor depth. For example,
		// a sprite 40 pixels high with factor 0.77 gives (int)30.8 = 30, so the creature's screen
		// point sits 30 pixels below the sprite's top.
		switch (kind)
		{
		case KIND_SWARM:
			sprite = Assets.loadSprite(Assets.creatureSprite0);
			frames = animFrames0;
			halfHeight = (short)(int)(sprite.getHeight() * 0.77f);
			break;
		case KIND_APE:
			sprite = Assets.loadSprite(Assets.creatureSprite1);
			frames = animFrames1;
			halfHeight = (short)(int)(sprite.getHeight() * 0.89f);
			break;
		case KIND_BIRD:
			sprite = Assets.loadSprite(Assets.creatureSprite2);
			frames = animFrames2;
			halfHeight = (short)(int)(sprite.getHeight() * 0.7f);
			break;
		case KIND_PINCER:
			sprite = Assets.loadSprite(Assets.creatureSprite3);
			frames = animFrames3;
			halfHeight = (short)(int)(sprite.getHeight() * 0.75f);
			break;
		case KIND_ANT:
			sprite = Assets.loadSprite(Assets.creatureSprite4);
			frames = animFrames4;
			halfHeight = (short)(int)(sprite.getHeight() * 0.76f);
			break;
		case KIND_DUGONG:
			sprite = Assets.loadSprite(Assets.creatureSprite5);
			frames = animFrames5;
			halfHeight = (short)(int)(sprite.getHeight() * 0.7f);
			break;
		case KIND_FROG:
			sprite = Assets.loadSprite(Assets.creatureSprite6);
			frames = animFrames6;
			halfHeight = (short)(int)(sprite.getHeight() * 0.87f);
			break;
		case KIND_IGUANA:
			sprite = Assets.loadSprite(Assets.creatureSprite7);
			frames = animFrames7;
			halfHeight = (short)(int)(sprite.getHeight() * 0.77f);
			break;
		case KIND_CRAB:
			sprite = Assets.loadSprite(Assets.creatureSprite8);
			frames = animFrames8;
			halfHeight = (short)(int)(sprite.getHeight() * 0.8f);
			break;
		case KIND_SNAKE:
			sprite = Assets.loadSprite(Assets.creatureSprite9);
			frames = animFrames9;
			halfHeight = (short)(int)(sprite.getHeight() * 0.74f);
			break;
		case KIND_SPIDER:
			sprite = Assets.loadSprite(Assets.creatureSprite10);
			frames = animFrames10;
			halfHeight = (short)(int)(sprite.getHeight() * 0.74f);
			break;
		case KIND_SLOTH:
			sprite = Assets.loadSprite(Assets.creatureSprite11);
			frames = animFrames11;
			halfHeight = (short)(int)(sprite.getHeight() * 0.7f);
			break;
		case KIND_BAT:
			sprite = Assets.loadSprite(Assets.creatureSprite12);
			frames = animFrames12;
			halfHeight = (short)(int)(sprite.getHeight() * 0.73f);
			break;
		case KIND_PORCUPINE:
			sprite = Assets.loadSprite(Assets.creatureSprite13);
			frames = animFrames13;
			halfHeight = (short)(int)(sprite.getHeight() * 0.8f);
			break;
		case KIND_SQUID:
			sprite = Assets.loadSprite(Assets.creatureSprite14);
			frames = animFrames14;
			halfHeight = (short)(int)(sprite.getHeight() * 0.7f);
			break;
		case KIND_HOG:
			sprite = Assets.loadSprite(Assets.creatureSprite15);
			frames = animFrames15;
			halfHeight = (short)(int)(sprite.getHeight() * 0.64f);
			break;
		case KIND_ELEPHANT:
			sprite = Assets.loadSprite(Assets.creatureSprite16);
			frames = animFrames16;
			halfHeight = (short)(int)(sprite.getHeight() * 0.84f);
			break;
		case KIND_CATERPILLAR:
			sprite = Assets.loadSprite(Assets.creatureSprite17);
			frames = animFrames17;
			halfHeight = (short)(int)(sprite.getHeight() * 0.83f);
			break;
		case KIND_JELLYFISH:
			sprite = Assets.loadSprite(Assets.creatureSprite18);
			frames = animFrames18;
			halfHeight = (short)(int)(sprite.getHeight() * 0.81f);
			break;
		case KIND_VIPER:
			sprite = Assets.loadSprite(Assets.creatureSprite19);
			frames = animFrames19;
			halfHeight = (short)(int)(sprite.getHeight() * 0.8f);
			break;
		}
		// Must follow the switch, because it reads the sprite chosen there.
		halfWidth = (short)(sprite.getWidth() / 2);
		// resetSpeed reads prey and action, which are still null and the default byte 0 here, so
		// the speed is randomised for every kind but the elephant. Copying it into currentSpeed
		// skips the easing ramp on the first move.
		resetSpeed();
		currentSpeed = speed;
		// Each creature registers its own sprite, so copy() registers another one.
		Game.registerSprite(sprite);
	}

	//----------------------------------------------------------------------------
	
	private
	boolean isAlone()
	{
		boolean result = false;
		// True only when the cell under the creature is a wall block with exactly one creature.
		Entity entity = Game.entityAt(gridX, gridY);
		if (entity instanceof WallBlock) 
			result = ((WallBlock)entity).countCreatures() == 1;
		return result; 
	}

	//----------------------------------------------------------------------------
	
	private static
	boolean isPanelOpen()
	{
		// Game.mode 3 (shop) or 4 (dialog) means a panel is open.
		return Game.mode == 4 || Game.mode == 3;
	}
	
	//----------------------------------------------------------------------------
	
	private
	void updateDrawPosition()
	{
		// The old rectangle is marked before the position is recomputed, so the area the creature
		// leaves gets repainted; then the new rectangle is marked. The bubble rectangle gets the
		// same treatment while an action is showing.
		Assets.canvas.markDirty(drawX, drawY, sprite.getWidth(), sprite.getHeight());
		if (action >= 0) drawBubble();
		
		Game.toScreen(position, Game.screenPos);
		drawX = (short)(Game.screenPos.x - halfWidth);
		drawY = (short)(Game.screenPos.y - halfHeight);
		Assets.canvas.markDirty(drawX, drawY, sprite.getWidth(), sprite.getHeight());
		if (action >= 0) drawBubble();
	}
	
	//----------------------------------------------------------------------------
	
	private
	void drawBubble()
	{
		// Only marks the bubble's rectangle dirty; update does the drawing. The bubble's left edge
		// sits at the sprite's horizontal centre and its bottom at the sprite's top, the same
		// placement update uses.
		final int w = Game.state.bubbleSprite.getWidth();
		final int h = Game.state.bubbleSprite.getHeight();
		final int posX = drawX + halfWidth;
		final int posY = drawY - h;
		Assets.canvas.markDirty(posX, posY, w, h);
	}
	
	//----------------------------------------------------------------------------
	
	private 
	void reactToNearby()
	{
		// A creature that is not airborne scans the 5 by 5 cells centred on its own. It stops at
		// the first airborne creature found among any wall block's children. An airborne creature
		// never sees a hostile.
		boolean hostile = false;
		if (!isAirborne())
		{
			searchBlocks:
			for (int y = gridY - 2; y <= gridY + 2; y++)
				for (int x = gridX - 2; x <= gridX + 2; x++)
					{
						final Entity entity = Game.entityAt(x, y);
						if (entity instanceof WallBlock)
						{
							final WallBlock wallBlock = (WallBlock)entity;
							if (wallBlock.children != null)
								for (int i = wallBlock.children.size() - 1; i >= 0; i--)
								{
									final Entity child = (Entity)wallBlock.children.elementAt(i);
									if (child instanceof Creature && ((Creature)child).isAirborne()) 
									{
										hostile = true; 
										break searchBlocks;
									}
								}
						}
					}
		}

		// Order of priority: protest comes first. Next is playful, when the cell underneath is not
		// a wall block or is one this kind cannot eat. Then comes the hungry bubble once hunger
		// reaches 0, and otherwise no bubble. Every branch rearms actionTimer to 100.
		if (hostile)
		{
			setAction(ACTION_PROTEST);
			// Each Game.state counter rises at most once per creature per flag, because the flag
			// stays set until clearFlags.
			if (!hasFlag(FLAG_SEEN_HOSTILE))
			{
				Game.state.protestCount++;
				markFlag(FLAG_SEEN_HOSTILE);
			}
		}
		else
		{
			final WallBlock prey = getPrey();
			if (prey == null || !canEat(prey))
			{
				setAction(ACTION_PLAYFUL);
				if (!hasFlag(FLAG_SEEN_PLAYFUL))
				{
					Game.state.playfulCount++;
					markFlag(FLAG_SEEN_PLAYFUL);
				}
			}
			else
			{
				if (hunger == 0)
				{
					// Airborne kinds show the HUNGRIER frame and the others show HUNGRY.
					setAction(isAirborne() ? ACTION_HUNGRIER : ACTION_HUNGRY);
					if (!hasFlag(FLAG_SEEN_HUNGRY))
					{
						Game.state.hungryCount++;
						markFlag(FLAG_SEEN_HUNGRY);
					}
				}
				else 
				{
					// Clearing the bubble still rearms the timer and marks the bubble area dirty,
					// so the old bubble is erased on screen.
					action = -1;
					actionTimer = (short)100;
					drawBubble();
				}
			}
		}
	}
	
	//----------------------------------------------------------------------------
	
	private
	void enterCell()
	{
		// Attaches the creature as a child of its current cell only when that cell accepts it; the
		// MOVE branch of tick pairs this with leaveCell.
		if (Game.grid[gridX][gridY].accepts(this))
			Game.grid[gridX][gridY].addChild(this);
	}

	//----------------------------------------------------------------------------
	
	private
	void leaveCell()
	{
		// Must run while gridX and gridY still name the cell the creature was added to; that is
		// why MOVE calls it before recomputing them.
		final Entity parent = Game.grid[gridX][gridY];
		parent.removeChild(this);
	}

	//----------------------------------------------------------------------------

	private
	void pickMoveTarget()
	{
		// Each scan returns the farthest cell reachable in a straight line, so the creature walks
		// whole corridors rather than single steps. One non-null result is then picked at random.
		final Entity left  = scanDirection(-1, 0);
		final Entity right = scanDirection(1, 0);
		final Entity up    = scanDirection(0, -1);
		final Entity down  = scanDirection(0, 1);

		if (left != null || right != null || up != null || down != null)
		{
			// neighbors is shared, so it is emptied first. The identity checks below map the
			// chosen entity back to its direction.
			neighbors.removeAllElements();
			if (left  != null) neighbors.addElement(left);
			if (right != null) neighbors.addElement(right);
			if (up    != null) neighbors.addElement(up);
			if (down  != null) neighbors.addElement(down);

			if (neighbors.size() != 0)
			{
				final Entity entity = (Entity)neighbors.elementAt(Assets.random(neighbors.size()));
				target.x = (float)entity.gridX + 0.5f;
				target.y = (float)entity.gridY + 0.5f;

				if (entity == left)
				{
					facing = 0;
				}
				else if (entity == right)
				{
					facing = 1;
				}
				else if (entity == up)
				{
					facing = 2;
				}
				else
				{
					facing = 3;
				}

				// Left and down use row 3, right and up use row 4. update mirrors facings 1 and 3,
				// so two rows cover all four directions.
				animRow = (facing == 0 || facing == 3) ? (byte)3 : (byte)4;
				animTimer = 0.0f;
				animFrame = 0;
				state = STATE_MOVE;
				return;
			}
		}
		// Reached when all four scans return null, meaning no adjacent cell accepts the creature;
		// it then waits in place.
		idle();
	}
	
	//----------------------------------------------------------------------------

	private
	void faceTarget()
	{
		// The target cell comes from truncating the target point; for example, target (4.5, 7.5)
		// lies in cell (4, 7).
		final byte targetX = (byte)(int)target.x;
		final byte targetY = (byte)(int)target.y;
		// Inside one cell the larger axis distance decides, and an exact tie keeps the old facing.
		// For a target in another cell, only a shared row or column changes facing, so a diagonal
		// step leaves facing unchanged.
		if (gridX == targetX && gridY == targetY)
		{
			final float dx = Math.abs(target.x - position.x);
			final float dy = Math.abs(target.y - position.y);
			if (dy > dx)
			{
				if (target.y >= position.y) facing = 3;
				else facing = 2;
			}
			else if (dy < dx)
			{
				if (target.x >= position.x) facing = 1;
				else facing = 0;
			}
		}
		else if (gridY == targetY)
		{
			if      (targetX > gridX) facing = 1;
			else if (targetX < gridX) facing = 0;
		}
		else if (gridX == targetX)
		{
			if      (targetY > gridY) facing = 3;
			else if (targetY < gridY) facing = 2;
		}
		animRow = (facing == 0 || facing == 3) ? (byte)3 : (byte)4;
	}
	
	//----------------------------------------------------------------------------

	private
	void idle()
	{
		// Picks an idle row from 0 plus Assets.random(3), then waits 100 plus Assets.random(100)
		// ticks in STATE_WAIT before deciding again. animTimer is not reset here; the length check
		// in tick catches an entry past the new row's end.
		animRow = (byte)(0 + Assets.random(3));
		animFrame = 0;
		state = STATE_WAIT;
		timer = (short)(100 + Assets.random(100));
	}
	
	//----------------------------------------------------------------------------
	
	private 
	void resetSpeed()
	{
		// Elephants, creatures with prey and protesting creatures move at full base speed.
		if (kind == KIND_ELEPHANT || prey != null || action == ACTION_PROTEST)
		{
			speed = baseSpeed[kind];
		}
		else
		{
			// Other creatures get a random share of base speed. For example, if Assets.random(70)
			// returns 35, the factor is (30 + 35) × 0.01 = 0.65, so an ape (base 0.04) walks 0.026
			// cells per tick.
			speed = ((30 + Assets.random(70)) * 0.01f) * baseSpeed[kind];
		}
	}
	
	//----------------------------------------------------------------------------
	
	private
	boolean canEat(WallBlock victim)
	{
		// Diet table: whether this kind may eat a wall block of the given type. It gates both
		// placement in the IDLE branch and the choice between the playful and hungry bubbles. A
		// kind outside the switch eats nothing.
		boolean result = false;
		switch (kind)
		{
		case KIND_SWARM:
			result = victim.type == 0 || victim.type == 4;
			break;
		case KIND_APE:
			result = victim.type == 0;
			break;
		case KIND_BIRD:
			result = victim.type == 0;
			break;
		case KIND_PINCER:
			result = victim.type == 0 || victim.type == 3 || victim.type == 5;
			break;
		case KIND_ANT:
			result = victim.type == 1 || victim.type == 3 || victim.type == 4 || victim.type == 5;
			break;
		case KIND_DUGONG:
			result = victim.type == 1 || victim.type == 3;
			break;
		case KIND_FROG:
			result = victim.type == 1 || victim.type == 3 || victim.type == 5;
			break;
		case KIND_IGUANA:
			result = victim.type == 1 || victim.type == 3 || victim.type == 5;
			break;
		case KIND_CRAB:
			result = victim.type == 1 || victim.type == 3;
			break;
		case KIND_SNAKE:
			result = victim.type == 3 || victim.type == 4 || victim.type == 5;
			break;
		case KIND_SPIDER:
			result = victim.type == 3 || victim.type == 4 || victim.type == 5;
			break;
		case KIND_SLOTH:
			result = victim.type == 2 || victim.type == 5;
			break;
		case KIND_BAT:
			result = victim.type == 2 || victim.type == 3 || victim.type == 4 || victim.type == 5;
			break;
		case KIND_PORCUPINE:
			result = victim.type == 1 || victim.type == 3 || victim.type == 4;
			break;
		case KIND_SQUID:
			result = victim.type == 1 || victim.type == 2 || victim.type == 3 || victim.type == 4 || victim.type == 5;
			break;
		case KIND_HOG:
			result = victim.type == 3 || victim.type == 5;
			break;
		case KIND_ELEPHANT:
			result = victim.type == 1 || victim.type == 3;
			break;
		case KIND_CATERPILLAR:
			result = victim.type == 1 || victim.type == 3 || victim.type == 4;
			break;
		case KIND_JELLYFISH:
			result = victim.type == 2 || victim.type == 3 || victim.type == 5;
			break;
		case KIND_VIPER:
			result = victim.type == 1 || victim.type == 2 || victim.type == 3 || victim.type == 4 || victim.type == 5;
			break;
		}
		return result;
	}
	
	//----------------------------------------------------------------------------
	
	private
	void markFlag(int which)
	{
		// Sets bit number which. For example, FLAG_SEEN_PLAYFUL (1) ORs in the value 2.
		flags |= 1 << which;
	}

	//----------------------------------------------------------------------------
	
	private
	boolean hasFlag(int which)
	{
		// The byte is widened to int before the shift. markFlag is only called with the three FLAG
		// constants, so only bits 0 to 2 are ever set and the sign plays no part.
		return ((flags >>> which) & 1) == 1; 
	}

	//----------------------------------------------------------------------------
	
	private 
	Entity scanDirection(int offsetX, int offsetY)
	{
		// Walks outward from the adjacent cell while cells exist and accept the creature,
		// remembering the last one that accepted. For example, scanning right from x = 3 with
		// cells 4 and 5 accepting and cell 6 refusing returns cell 5. If cell 4 refuses, the
		// result is null.
		int x = gridX + offsetX;
		int y = gridY + offsetY;
		
		Entity prev = null;
		Entity entity = Game.entityAt(x, y);
		while (entity != null && entity.accepts(this)) 
		{
			prev = entity;
			x = x + offsetX;
			y = y + offsetY;
			entity = Game.entityAt(x, y);
		}
		return prev;
	}
	
	//----------------------------------------------------------------------------
	
	private
	void setAction(int action)
	{
		// Shows bubble frame action, rearms the 100-tick reaction timer, and marks the bubble area
		// dirty so it gets painted.
		this.action = (byte)action;
		actionTimer = (short)100;
		drawBubble();
	}

	//----------------------------------------------------------------------------
	
	final 
	byte randomAnimRow()
	{
		// Returns one of two row numbers per kind on a coin flip. Bird, dugong and frog choose
		// among four rows with nested flips, giving each row one chance in four. A kind outside
		// the switch gets 0.
		int animRow = 0;
		switch (kind)
		{
		case KIND_SWARM:
			animRow = Assets.random(2) == 0 ? 8 : 9;
			break;
		case KIND_APE:
			animRow = Assets.random(2) == 0 ? 10 : 11;
			break;
		case KIND_BIRD:
			animRow = Assets.random(2) == 0 ? Assets.random(2) == 0 ? 8 : 9 : Assets.random(2) == 0 ? 10 : 11;
			break;
		case KIND_PINCER:
			animRow = Assets.random(2) == 0 ? 10 : 11;
			break;
		case KIND_ANT:
			animRow = Assets.random(2) == 0 ? 8 : 9;
			break;
		case KIND_DUGONG:
			animRow = Assets.random(2) == 0 ? Assets.random(2) == 0 ? 0 : 1 : Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_FROG:
			animRow = Assets.random(2) == 0 ? Assets.random(2) == 0 ? 0 : 1 : Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_IGUANA:
			animRow = Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_CRAB:
			animRow = Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_SNAKE:
			animRow = Assets.random(2) == 0 ? 0 : 1;
			break;
		case KIND_SPIDER:
			animRow = Assets.random(2) == 0 ? 8 : 9;
			break;
		case KIND_SLOTH:
			animRow = Assets.random(2) == 0 ? 8 : 9;
			break;
		case KIND_BAT:
			animRow = Assets.random(2) == 0 ? 8 : 9;
			break;
		case KIND_PORCUPINE:
			animRow = Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_SQUID:
			animRow = Assets.random(2) == 0 ? 8 : 9;
			break;
		case KIND_HOG:
			animRow = Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_ELEPHANT:
			animRow = Assets.random(2) == 0 ? 4 : 7;
			break;
		case KIND_CATERPILLAR:
			animRow = Assets.random(2) == 0 ? 4 : 5;
			break;
		case KIND_JELLYFISH:
			animRow = Assets.random(2) == 0 ? 2 : 3;
			break;
		case KIND_VIPER:
			animRow = Assets.random(2) == 0 ? 4 : 5;
			break;
		}
		return (byte)animRow;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	void setPosition(int gridX, int gridY)
	{
		this.gridX = (byte)gridX;
		this.gridY = (byte)gridY;

		// Clears the bubble and zeroes actionTimer, so the next non-idle tick calls reactToNearby
		// at once.
		actionTimer = 0;
		action = -1;
		// A negative coordinate parks the creature off the grid in STATE_IDLE. Otherwise it snaps
		// to the cell centre with target equal to position, joins the cell, and marks its screen
		// area dirty. The state is left alone for an on-grid placement, so callers set it
		// themselves.
		if (this.gridX < 0 || this.gridY < 0) state = STATE_IDLE;
		else
		{
			position.x = (float)this.gridX + 0.5f;
			position.y = (float)this.gridY + 0.5f;
			target.set(position.x, position.y);
			enterCell();
			updateDrawPosition();
		}
		// The contains check keeps the creature in Game.state.creatures only once, however often
		// it is placed.
		if (!Game.state.creatures.contains(this)) 
			Game.state.creatures.addElement(this);
	}

	//----------------------------------------------------------------------------
	
	@Override
	final 
	void render(Graphics g, int width, int height)
	{
		// Preview: frame 0, unmirrored, centred in a box width wide and height high.
		sprite.setFrame(0);
		sprite.transform = 0;
		sprite.setPosition(width / 2 - sprite.getWidth() / 2, height / 2 - sprite.getHeight() / 2);
		sprite.draw(g);
	}
	
	//----------------------------------------------------------------------------

	@Override
	final
	void update(Canvas canvas)
	{
		Game.toScreen(position, Game.screenPos);
		drawX = (short)(Game.screenPos.x - halfWidth);
		drawY = (short)(Game.screenPos.y - halfHeight);
		// Facings 1 and 3 are drawn mirrored (transform 2).
		if (Game.viewport.intersects(drawX, drawY, sprite.getWidth(), sprite.getHeight()))
			canvas.drawSprite(sprite, drawX, drawY, halfHeight + drawY, frames[animRow][animFrame], (facing == 0 || facing == 2) ? 0 : 2);
		
		// The bubble shares the creature's depth key halfHeight + drawY, which equals its screen
		// y, so it layers with its creature. Its frame is the action value, and it is culled
		// separately because it lies above the sprite.
		if (action >= 0) 
		{
			final int w = Game.state.bubbleSprite.getWidth();
			final int h = Game.state.bubbleSprite.getHeight();
			final int posX = drawX + halfWidth;
			final int posY = drawY - h;
			if (Game.viewport.intersects(posX, posY, w, h))
				canvas.drawSprite(Game.state.bubbleSprite, posX, posY, halfHeight + drawY, action, 0);
		}
	}
	
	//----------------------------------------------------------------------------

	@Override
	final
	String getName()
	{
		// Per-kind name strings from Strings; keep this switch in step with the other per-kind
		// switches when kinds change.
		String desc = "";
		switch (kind)
		{
		case KIND_SWARM: 			desc = Strings.get(51); break;
		case KIND_APE: 				desc = Strings.get(53); break;
		case KIND_BIRD: 			desc = Strings.get(55); break;
		case KIND_PINCER: 			desc = Strings.get(57); break;
		case KIND_ANT: 				desc = Strings.get(59); break;
		case KIND_DUGONG: 			desc = Strings.get(61); break;
		case KIND_FROG: 			desc = Strings.get(63); break;
		case KIND_IGUANA: 			desc = Strings.get(65); break;
		case KIND_CRAB: 			desc = Strings.get(67); break;
		case KIND_SNAKE: 			desc = Strings.get(69); break;
		case KIND_SPIDER: 			desc = Strings.get(71); break;
		case KIND_SLOTH: 			desc = Strings.get(73); break;
		case KIND_BAT: 				desc = Strings.get(75); break;
		case KIND_PORCUPINE: 		desc = Strings.get(77); break;
		case KIND_SQUID: 			desc = Strings.get(79); break;
		case KIND_HOG: 				desc = Strings.get(81); break;
		case KIND_ELEPHANT: 		desc = Strings.get(83); break;
		case KIND_CATERPILLAR: 		desc = Strings.get(85); break;
		case KIND_JELLYFISH: 		desc = Strings.get(87); break;
		case KIND_VIPER: 			desc = Strings.get(89); break;
		}
		return desc;
	}

	//----------------------------------------------------------------------------
	
	final
	void clearFlags(int x, int y)
	{
		// Clears bits 0 to 2, the three FLAG bits, so reactToNearby can count each bubble type
		// again for this creature. The coordinates are not read.
		for (int i = 0; i < 3; i++) 
			flags &= ~(1 << i);
	}
	
	//----------------------------------------------------------------------------

	@Override
	final
	void tick()
	{
		// Off the grid: whenever the timer runs out, scan Game.state.walls in order and place the
		// creature on the first block that accepts it, is empty and suits its diet. The timer is
		// rearmed whether or not a block was found.
		if (state == STATE_IDLE)
		{
			if (--timer <= 0)
			{
				for (int i = 0; i < Game.state.walls.size(); i++)
				{
					final WallBlock wallBlock = (WallBlock)Game.state.walls.elementAt(i);
					if (wallBlock.accepts(this) && wallBlock.isEmpty() && canEat(wallBlock))
					{
						setPosition(wallBlock.gridX, wallBlock.gridY);
						// setPosition leaves the state unchanged for on-grid cells, so the state
						// is set here.
						state = STATE_DECIDE_MOVE;
						break;
					}
				}
				timer = (short)(5 + Assets.random(20));
			}
		}
		else if (state == STATE_DECIDE_MOVE)
		{
			// While a panel is open, a creature alone on its wall block stays put.
			if (isPanelOpen())
			{
				if (isAlone()) idle(); else pickMoveTarget();
			}
			else if (prey != null)
			{
				// showLinks is raised only around the findPath call and lowered after either
				// outcome.
				WallBlock.showLinks = true;
				path = Game.findPath(gridX, gridY, prey.gridX, prey.gridY);
				if (path != null)
				{
					// path.next is the next step; the target is the centre of its cell.
					target.x = (float)path.next.x + 0.5f;
					target.y = (float)path.next.y + 0.5f;
					resetSpeed();
					faceTarget();
					state = STATE_MOVE;
				}
				else
				{
					// Unreachable prey is removed from the game, and the creature wanders instead.
					Game.state.remove(prey);
					prey = null;
					pickMoveTarget();
				}
				WallBlock.showLinks = false;
			}
			else if (Assets.random(100) <= 20 && isAlone())
			{
				// Occasionally rests in place, but only when it is the sole creature on its block.
				idle();
			}
			else 
			{
				pickMoveTarget();
			}
		}
		else if (state == STATE_MOVE)
		{
			// Detaches from the current cell before gridX and gridY change; enterCell at the end
			// of this branch re-attaches the creature to whichever cell it ends in.
			leaveCell();
			
			// Re-rolls the goal speed every 100 to 199 ticks while walking, so wanderers change
			// pace mid-route.
			if (--timer <= 0) 
			{
				resetSpeed();
				timer = (short)(100 + Assets.random(100));
			}
			
			// Eases toward speed by 0.005 per tick and clamps at it. For example, going from 0.02
			// to 0.035 takes three ticks.
			if (currentSpeed < speed)
			{
				currentSpeed += 0.005f;
				if (currentSpeed > speed) currentSpeed = speed;
			}
			else if (currentSpeed > speed)
			{
				currentSpeed -= 0.005f;
				if (currentSpeed < speed) currentSpeed = speed;
			}
			
			// Each axis moves independently by the full currentSpeed and clamps at the target. A
			// target off both axes is therefore approached diagonally, covering more distance per
			// tick than along one axis.
			if (position.x < target.x)
			{
				position.x += currentSpeed;
				if (position.x > target.x) position.x = target.x;
			}
			else if (position.x > target.x)
			{
				position.x -= currentSpeed;
				if (position.x < target.x) position.x = target.x;
			}
			if (position.y < target.y)
			{
				position.y += currentSpeed;
				if (position.y > target.y) position.y = target.y;
			}
			else if (position.y > target.y)
			{
				position.y -= currentSpeed;
				if (position.y < target.y) position.y = target.y;
			}
				
			final byte oldGridX = gridX;
			final byte oldGridY = gridY;
			// Truncation picks the cell: position 4.99 is still cell 4.
			gridX = (byte)(int)position.x;
			gridY = (byte)(int)position.y;
				
			// If the prey has left the cell the path was planned to, the path and the prey
			// reference are dropped, but the prey is not removed from the game.
			if (path != null && prey != null && (prey.gridX != path.target.x || prey.gridY != path.target.y))
			{
				path.reset();
				Path.recycle(path);
				path = null;
				prey = null;
			}

			if (path != null)
			{
				final float dx = Math.abs(target.x - position.x);
				final float dy = Math.abs(target.y - position.y);
				// A path step counts as reached within 0.1 on both axes, a looser tolerance than
				// the 0.01 used when wandering.
				if (dx <= 0.1f && dy <= 0.1f) 
				{
					path.advance();
					if (path.next != null)
					{
						// If the next cell no longer accepts the creature, the hunt ends: the prey
						// is removed from the game and the creature decides again.
						if (Game.grid[path.next.x][path.next.y].accepts(this))
						{
							target.x = (float)path.next.x + 0.5f;
							target.y = (float)path.next.y + 0.5f;
							faceTarget();
						}
						else 
						{
							path.reset();
							Path.recycle(path);
							path = null;
							Game.state.remove(prey);
							prey = null;
							state = STATE_DECIDE_MOVE;
						}
					}
					else
					{
						// End of the path, so the meal starts. Hunger is refilled before
						// reactToNearby runs, so that call cannot show the hungry bubble.
						Path.recycle(path);
						path = null;
						hunger = (short)6000;
						reactToNearby();
						animRow = 5;
						animFrame = 0;
						animTimer = 0.0f;
						currentSpeed = baseSpeed[kind];
						// Order matters: animRow is set to 5 first, so the eating time is a whole
						// number of row-5 loops. For example, the swarm's 12-entry row times a
						// multiplier of 3 gives 36 ticks.
						timer = (short)(Assets.random(4) + 1);
						timer = (short)(frames[animRow].length * timer);
						state = STATE_EATING;
					}
				}
				
				// While a panel is open a hunting creature halts in its current cell and drops the path.
				if (isPanelOpen())
				{
					// Snapping the target to this cell's centre and dropping the path sends the
					// next tick into the wandering branch. That branch finishes the step and
					// returns to DECIDE_MOVE with prey still set.
					target.x = (float)gridX + 0.5f;
					target.y = (float)gridY + 0.5f;
					if (path != null)
					{
						path.reset();
						Path.recycle(path);
						path = null;
					}
					faceTarget();
				}
			}
			else 
			{
				// Junction test on entering a new cell: count the four neighbours that accept the
				// creature. More than two means a crossing.
				if (gridX != oldGridX || gridY != oldGridY)
				{
					final byte newGridX = gridX;
					final byte newGridY = gridY;
					final Entity blocked = Game.entityAt(newGridX, newGridY);
					boolean junction = false;
					if (blocked != null && blocked.accepts(this))
					{
						final Entity tmpLeft = Game.entityAt(newGridX - 1, newGridY);
						final Entity tmpRight = Game.entityAt(newGridX + 1, newGridY);
						final Entity tmpBack = Game.entityAt(newGridX, newGridY + 1);
						final Entity tmpForward = Game.entityAt(newGridX, newGridY - 1);
						int numNeighbors = 0;
						if (tmpLeft != null && tmpLeft.accepts(this)) numNeighbors++;
						if (tmpRight != null && tmpRight.accepts(this)) numNeighbors++;
						if (tmpBack != null && tmpBack.accepts(this)) numNeighbors++;
						if (tmpForward != null && tmpForward.accepts(this)) numNeighbors++;
						if (numNeighbors > 2) junction = true;
					}
					
					// At a crossing, stop in this cell half of the time
					if (junction && Assets.random(2) != 0)
					{
						target.x = (float)gridX + 0.5f;
						target.y = (float)gridY + 0.5f;
					}
				}
				
				// With a panel open, a creature alone on its block stops in its current cell.
				if (isPanelOpen() && isAlone())
				{
					target.x = (float)gridX + 0.5f;
					target.y = (float)gridY + 0.5f;
				}
				
				final float dx = Math.abs(target.x - position.x);
				final float dy = Math.abs(target.y - position.y);
				// Wandering arrival uses a tight 0.01 tolerance, which works because the clamping
				// above lands on the target exactly.
				if (dx <= 0.01f && dy <= 0.01f) state = STATE_DECIDE_MOVE;
			}
			enterCell();
		}
		else if (state == STATE_WAIT)
		{
			// A prey assignment cuts a wait short, except while a panel is open.
			if (prey != null && !isPanelOpen()) timer = 0;
			// When prey cuts the wait short, timer is set to 0, and the pre-decrement makes it
			// negative, which passes the test.
			if (--timer <= 0)
				state = STATE_DECIDE_MOVE;
		}
		else if (state == STATE_EATING)
		{
			if (--timer <= 0) 
			{
				// After the meal the prey is removed from the game and the creature decides its
				// next move.
				Game.state.remove(prey);
				prey = null;
				state = STATE_DECIDE_MOVE;
			}
		}
		
		// Shared tail for every placed creature. A non-idle state means gridX and gridY are valid
		// grid indices, which the grid lookup below relies on.
		if (state != STATE_IDLE)
		{
			actionTimer--;
			// reactToNearby resets actionTimer to 100, so bubbles are re-evaluated about every 100
			// ticks, or at once after setPosition has zeroed the timer.
			if (actionTimer <= 0) reactToNearby();
			updateDrawPosition();
			
			if (hunger > 0)
			{
				if (action < 0) hunger--;
				else 
				{
					hunger -= 10;
					if (hunger < 0) hunger = 0;
				}
			}
			
			// A creature whose cell no longer accepts it is removed from the game.
			if (!Game.grid[gridX][gridY].accepts(this))
				Game.state.remove(this);

			// animTimer grows by currentSpeed × animRate, about one entry per tick at full speed;
			// at 65% speed it advances 0.65 entries per tick. Running past the end of the row
			// restarts it at entry 0 and drops the fraction. The same check catches a switch to a
			// shorter row.
			animTimer += currentSpeed * animRate[kind];
			animFrame = (byte)animTimer;
			if (animFrame >= frames[animRow].length) 
			{
				animFrame = 0;
				animTimer = 0;
			}
		}
	}
	
	//----------------------------------------------------------------------------
	
	final
	WallBlock getPrey()
	{
		// Returns the wall block in the creature's own cell while it is placed, or null.
		// reactToNearby tests the result with canEat.
		WallBlock decision = null;
		if (state != STATE_IDLE)
		{
			final Entity entity =  Game.entityAt(gridX, gridY);
			if (entity instanceof WallBlock)
				return (WallBlock)entity;
		}
		return decision;
	}
	
	//----------------------------------------------------------------------------
	
	final
	Entity pickTarget()
	{
		// Looks two cells past the far end of each open direction for a selected Road and
		// returns one at random, or null.
		Entity target = null;
		if (state != STATE_IDLE)
		{
			// Clears the shared neighbors vector, which pickMoveTarget also fills, before
			// collecting candidates. For example, if the left scan ends at cell (5, 3), the cell
			// tested is (3, 3).
			neighbors.removeAllElements();
	
			final Entity left  = scanDirection(-1, 0);
			final Entity right = scanDirection(1, 0);
			final Entity up    = scanDirection(0, -1);
			final Entity down  = scanDirection(0, 1);

			Entity entity;
			if (left != null)
			{
				entity = Game.entityAt(left.gridX - 2, left.gridY);
				if (entity instanceof Road && entity.isSelected()) 
					neighbors.addElement(entity);
			}
			if (right != null) 
			{
				entity = Game.entityAt(right.gridX + 2, right.gridY);
				if (entity instanceof Road && entity.isSelected()) 
					neighbors.addElement(entity);
			}
			if (up != null) 
			{
				entity = Game.entityAt(up.gridX, up.gridY - 2); 
				if (entity instanceof Road && entity.isSelected()) 
					neighbors.addElement(entity);
			}
			if (down != null) 
			{
				entity = Game.entityAt(down.gridX, down.gridY + 2); 
				if (entity instanceof Road && entity.isSelected())
					neighbors.addElement(entity);
			}
			
			if (neighbors.size() != 0)
				target = (Entity)neighbors.elementAt(Assets.random(neighbors.size()));
		}
		
		return target;
	}
	
	//----------------------------------------------------------------------------
	
	final
	boolean isActionPending()
	{
		// True exactly when no bubble frame is set, that is, when action is negative.
		return action < 0;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	void occupy()
	{
		// Leaves the grid only when placed; a creature already off the grid has no cell to leave.
		if (gridX >= 0 && gridY >= 0) leaveCell();
		if (path != null)
		{
			Path.recycle(path);
			path = null;
		}
		if (prey != null)
		{
			// The prey's own occupy runs before the reference is dropped.
			prey.occupy();
			prey = null;
		}
		state = STATE_IDLE;
		timer = (short)(5 + Assets.random(20));
		gridX = -1;
		gridY = -1;
		// The bubble area is marked while action still holds its frame, and only then cleared. The
		// final markDirty erases the sprite from its last drawn spot.
		if (action >= 0) drawBubble();
		action = -1;
		actionTimer = 0;
		Assets.canvas.markDirty(drawX, drawY, sprite.getWidth(), sprite.getHeight());
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	String getDescription()
	{
		// Each entry joins the kind's text, a heading, and a comma-separated list. The list has
		// one entry for each wall type canEat accepts for that kind, in the same order, so the two
		// switches must change together.
		String desc = "";
		switch (kind)
		{
		case KIND_SWARM: 			desc = new String(Strings.get(52) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(39) + ", " + Strings.get(47)); break;
		case KIND_APE: 				desc = new String(Strings.get(54) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(39)); break;
		case KIND_BIRD: 			desc = new String(Strings.get(56) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(39)); break;
		case KIND_PINCER: 			desc = new String(Strings.get(58) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(39) + ", " + Strings.get(45) + ", " + Strings.get(49)); break;
		case KIND_ANT: 				desc = new String(Strings.get(60) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45) + ", " + Strings.get(47) + ", " + Strings.get(49)); break;
		case KIND_DUGONG: 			desc = new String(Strings.get(62) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45)); break;
		case KIND_FROG: 			desc = new String(Strings.get(64) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45) + ", " + Strings.get(49)); break;
		case KIND_IGUANA: 			desc = new String(Strings.get(66) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45) + ", " + Strings.get(49)); break;
		case KIND_CRAB: 			desc = new String(Strings.get(68) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45)); break;
		case KIND_SNAKE: 			desc = new String(Strings.get(70) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(45) + ", " + Strings.get(47) + ", " + Strings.get(49)); break;
		case KIND_SPIDER: 			desc = new String(Strings.get(72) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(45) + ", " + Strings.get(47) + ", " + Strings.get(49)); break;
		case KIND_SLOTH: 			desc = new String(Strings.get(74) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(43) + ", " + Strings.get(49)); break;
		case KIND_BAT: 				desc = new String(Strings.get(76) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(43) + ", " + Strings.get(45) + ", " + Strings.get(47) + ", " + Strings.get(49)); break;
		case KIND_PORCUPINE: 		desc = new String(Strings.get(78) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45) + ", " + Strings.get(47)); break;
		case KIND_SQUID: 			desc = new String(Strings.get(80) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(43) + ", " + Strings.get(45) + ", " + Strings.get(47) + ", " + Strings.get(49)); break;
		case KIND_HOG: 				desc = new String(Strings.get(82) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(45) + ", " + Strings.get(49)); break;
		case KIND_ELEPHANT: 		desc = new String(Strings.get(84) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45)); break;
		case KIND_CATERPILLAR: 		desc = new String(Strings.get(86) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(45) + ", " + Strings.get(47)); break;
		case KIND_JELLYFISH: 		desc = new String(Strings.get(88) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(43) + ", " + Strings.get(45) + ", " + Strings.get(49)); break;
		case KIND_VIPER: 			desc = new String(Strings.get(90) + "\n\n" + Strings.get(180) + ":\n" + Strings.get(41) + ", " + Strings.get(43) + ", " + Strings.get(45) + ", " + Strings.get(47) + ", " + Strings.get(49)); break;
		}
		return desc;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	float getRange()
	{
		// Per-kind constant range; a kind outside the switch gets 0.
		float range = 0;
		switch (kind)
		{
		case KIND_SWARM: 			range = 20000.0f; break;
		case KIND_APE: 				range = 6000.0f; break;
		case KIND_BIRD: 			range = 15000.0f; break;
		case KIND_PINCER: 			range = 9000.0f; break;
		case KIND_ANT: 				range = 8000.0f; break;
		case KIND_DUGONG: 			range = 12000.0f; break;
		case KIND_FROG: 			range = 17000.0f; break;
		case KIND_IGUANA: 			range = 22000.0f; break;
		case KIND_CRAB: 			range = 14000.0f; break;
		case KIND_SNAKE: 			range = 13000.0f; break;
		case KIND_SPIDER: 			range = 10000.0f; break;
		case KIND_SLOTH: 			range = 11000.0f; break;
		case KIND_BAT: 				range = 23000.0f; break;
		case KIND_PORCUPINE: 		range = 7000.0f; break;
		case KIND_SQUID: 			range = 18000.0f; break;
		case KIND_HOG: 				range = 12000.0f; break;
		case KIND_ELEPHANT: 		range = 19000.0f; break;
		case KIND_CATERPILLAR: 		range = 11000.0f; break;
		case KIND_JELLYFISH: 		range = 9000.0f; break;
		case KIND_VIPER: 			range = 5000.0f; break;
		}
		return range;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	int getTier()
	{
		// Per-kind constant tier; hog, sloth and caterpillar share 110, and a kind outside the
		// switch gets 0.
		int tier = 0;
		switch (kind)
		{
		case KIND_SWARM: 			tier = 200; break;
		case KIND_APE: 				tier = 60; break;
		case KIND_BIRD: 			tier = 150; break;
		case KIND_PINCER: 			tier = 90; break;
		case KIND_ANT: 				tier = 80; break;
		case KIND_DUGONG: 			tier = 120; break;
		case KIND_FROG: 			tier = 170; break;
		case KIND_IGUANA: 			tier = 220; break;
		case KIND_CRAB: 			tier = 140; break;
		case KIND_SNAKE: 			tier = 130; break;
		case KIND_SPIDER: 			tier = 100; break;
		case KIND_SLOTH: 			tier = 110; break;
		case KIND_BAT: 				tier = 230; break;
		case KIND_PORCUPINE: 		tier = 70; break;
		case KIND_SQUID: 			tier = 180; break;
		case KIND_HOG: 				tier = 110; break;
		case KIND_ELEPHANT: 		tier = 190; break;
		case KIND_CATERPILLAR: 		tier = 110; break;
		case KIND_JELLYFISH: 		tier = 90; break;
		case KIND_VIPER: 			tier = 50; break;
		}
		return tier;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	Entity copy()
	{
		// Builds a fresh creature of the same kind; position, state, hunger, flags and prey are
		// not carried over.
		return new Creature(kind);
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	float getPower()
	{
		// Per-kind constant power; a kind outside the switch gets 0.
		float power = 0;
		switch (kind)
		{
		case KIND_SWARM: 			power = 60.0f; break;
		case KIND_APE: 				power = 30.0f; break;
		case KIND_BIRD: 			power = 30.0f; break;
		case KIND_PINCER: 			power = 30.0f; break;
		case KIND_ANT: 				power = 20.0f; break;
		case KIND_DUGONG: 			power = 40.0f; break;
		case KIND_FROG: 			power = 20.0f; break;
		case KIND_IGUANA: 			power = 30.0f; break;
		case KIND_CRAB: 			power = 30.0f; break;
		case KIND_SNAKE: 			power = 20.0f; break;
		case KIND_SPIDER: 			power = 10.0f; break;
		case KIND_SLOTH: 			power = 40.0f; break;
		case KIND_BAT: 				power = 60.0f; break;
		case KIND_PORCUPINE: 		power = 10.0f; break;
		case KIND_SQUID: 			power = 40.0f; break;
		case KIND_HOG: 				power = 30.0f; break;
		case KIND_ELEPHANT: 		power = 30.0f; break;
		case KIND_CATERPILLAR: 		power = 10.0f; break;
		case KIND_JELLYFISH: 		power = 10.0f; break;
		case KIND_VIPER: 			power = 10.0f; break;
		}
		return power;
	}
	
	//----------------------------------------------------------------------------
	
	final
	boolean isAirborne()
	{
		// Seven kinds are airborne: swarm, bird, ant, spider, sloth, bat and squid. In
		// reactToNearby they make nearby grounded creatures protest, and they get the HUNGRIER
		// bubble.
		boolean result = false;
		switch (kind)
		{
		case KIND_SWARM: 			result = true; break;
		case KIND_APE: 				result = false; break;
		case KIND_BIRD: 			result = true; break;
		case KIND_PINCER: 			result = false; break;
		case KIND_ANT: 				result = true; break;
		case KIND_DUGONG: 			result = false; break;
		case KIND_FROG: 			result = false; break;
		case KIND_IGUANA: 			result = false; break;
		case KIND_CRAB: 			result = false; break;
		case KIND_SNAKE: 			result = false; break;
		case KIND_SPIDER: 			result = true; break;
		case KIND_SLOTH: 			result = true; break;
		case KIND_BAT: 				result = true; break;
		case KIND_PORCUPINE: 		result = false; break;
		case KIND_SQUID: 			result = true; break;
		case KIND_HOG: 				result = false; break;
		case KIND_ELEPHANT: 		result = false; break;
		case KIND_CATERPILLAR: 		result = false; break;
		case KIND_JELLYFISH: 		result = false; break;
		case KIND_VIPER: 			result = false; break;
		}
		return result;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	final
	boolean isSelected()
	{
		// The short-circuit keeps an off-grid creature, whose coordinates are -1, from indexing
		// the grid.
		return state != STATE_IDLE && Game.grid[gridX][gridY].isSelected();
	}
	
	//----------------------------------------------------------------------------
}
