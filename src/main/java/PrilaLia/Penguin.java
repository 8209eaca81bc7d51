package PrilaLia;

import java.util.Random;

/**
 * Player physics state. Handles movement, jumping, sliding, collision, and animations.
 */
public class Penguin
{
	int state = 0; // animation state
	int spare = 0;
	int xPos = 0; // x position relative to the map for collision detection with tiles
	int respawnX = 0; // x position the player is moved back to when respawning
	int yPos = 0; // y position for collision detection only
	int tileX = 0; // tile column used for collision checks
	int tileY = 0; // tile row of the player's y position
	/**
	 * 96 is the floor; 85 applies while on a raised tile (kind 2).
	 */
	int groundLevel = 96; // y position of the ground the player is standing on
	int speed = 0; // speed of player (0 or greater)
	int jumpSpeed = 0; // player's vertical speed while jumping or falling
	int maxSpeed = 16; // maximum speed of player
	int fastSpeed = 0; // lowest speed of the powered player
	int jumpStartSpeed = 5; // initial jump speed
	int highJumpStartSpeed = 8; // initial jump speed when crouching
	int accel = 1;
	boolean onSkateboard = false;
	boolean crouching = false;
	boolean inAir = false; // true while jumping or falling
	boolean facingLeft = false;
	boolean turning = false;
	boolean stopped = false;
	boolean blocked = false;
	boolean sliding = false; // true if player is sliding (after impacting a tile)
	int targetIndex = 0; // index of the spawn slot that the player is standing on
	int jumpBoost = 0;
	int stompCount = 0;

	boolean unusedFlag = false;
	boolean onFloe = false;
	int frame = 0;

	int momentum = 0; // sliding distance after hitting a tile

	byte jumpTimer = 0;
	int frontBumps = 0;
	int backBumps = 0;
	TileMap level = null; // tile map of the track

	byte actionType = 0;
	byte spare2 = 0;

	int deathTicks = 0;
	boolean showingPanel = false;

	protected int maxLives = 31;
	protected int startPos = 49;
	protected int panelKind = 0;

	protected boolean halfway = false;
	protected boolean finished = false;

	// clouds
	protected int clouds[][] = new int[5][3]; // type (1 or 2), x position, random offset

	Random random = new Random();

	public Penguin(TileMap level)
	{
		this.level = level;
		yPos = groundLevel;
	}


	/*
		Reset the player.
	 */
	public void reset()
	{
		xPos = 0;

		groundLevel = 96;
		yPos = groundLevel;

		tileX = 0;
		tileY = 0;
		crouching = false;
		inAir = false;
		facingLeft = false;
		turning = false;
		sliding = false;
		stopped = false;
		blocked = false;
		onFloe = false;
		showingPanel = false;
		halfway = false;

		momentum = 0;
		jumpTimer = 0;
		speed = 0;

		deathTicks = 0;
		finished = false;

		// A level with drift above 0 starts the player powered, in state 8.
		if (level.drift > 0)
		{
			state = 8;
			onSkateboard = true;
		}
		else
		{
			state = 0;
			onSkateboard = false;
		}

	}

	/**
	 * Turns the slowing frames 6 and 14 set by brake(), and a standing frame that has speed, into
	 * the first walking frame.
	 */
	public void updateState()
	{
		// set initial state correctly for power-up and normal mode
		if (state == 6)
		{
			state = 1;
		}
		else if (state == 14)
		{
			state = 9;
		}
		else if (state == 0 && speed > 0)
		{
			state = 1;
		}
	}

	/**
	 * Spawn new clouds.
	 */
	public void spawnClouds()
	{
		int r = 0;

		// fill empty slots with a random cloud type (0 leaves the slot empty)
		for (int i = 0; i < 5; i++)
		{
			if (clouds[i][0] == 0)
			{
				// A result of 0 leaves the slot empty. A new cloud starts at x 180.
				r = Math.abs(random.nextInt()) % 3;

				if (r != 0)
				{
					clouds[i][0] = r;
					clouds[i][1] = 180;
					clouds[i][2] = Math.abs(random.nextInt()) % 50;
				}
			}
		}

	}

	public void driftClouds()
	{
		// move clouds left while the player stands still
		if (speed == 0)
		{
			// When the player stands still, clouds keep drifting left one pixel per tick and
			// are cleared below -32.
			for (int i = 0; i < 5; i++)
			{
				if (clouds[i][0] != 0)
				{
					if (clouds[i][1] > -32)
					{
						clouds[i][1]--;
					}
					else
					{
						clouds[i][0] = 0;
						clouds[i][1] = 0;
						clouds[i][2] = 0;
					}
				}
			}
		}

	}

	/**
	 * Start a new jump when the jump button has been pressed. This sets the state to 4 or 12.
	 */
	public void jump()
	{
		if (onFloe)
		{
			onFloe = false;
			stompCount = 0;
			jumpBoost = 0;
		}

		if (crouching)
		{
			jumpSpeed = highJumpStartSpeed;
		}
		else
		{
			jumpSpeed = jumpStartSpeed;
		}

		if (onSkateboard)
		{
			state = 12;
		}
		else
		{
			state = 4;
		}

		inAir = true;

	}

	/**
	 * Update the motion of the player.
	 */
	public void updateMotion()
	{
		// update ground physics, either slide or update normal physics
		if (facingLeft)
		{
			// Movement runs before the jump arc and the collision checks, so the checks see this
			// tick's final position.
			updateLeftMovement();
		} else {
			updateGroundMovement();
		}

		updateJumpArc();

		updateCollisions();

	}

	/**
	 * Update the animation of the player.
	 * This should cycle through the animations.
	 */
	public void updateAnimation()
	{
		// set the correct animation of the player depending on the player type
		if (!onSkateboard)
		{
			// when player isn't moving
			if (speed <= 0)
			{
				if (!crouching)
				{
					state = 0;
				}
			}
			// when the player is moving
			else
			{
				if (!crouching)
				{
					switch (state)
					{
						case 0: state = 1; break;
						case 1: state = 2; break;
						case 2: state = 1; break;
						default: break;
					}
				}
			}
		}
		else
		{
			// when player isn't moving
			if (speed <= fastSpeed)
			{
				if (!crouching)
				{
					state = 9;
				}
			}
			// when the player is moving
			else
			{
				if (!crouching)
				{
					switch (state)
					{
						case 8: state = 9; break;
						case 9: state = 10; break;
						case 10: state = 9; break;
						default: break;
					}
				}
			}
		}

		if (facingLeft)
		{
			updateLeftMovement();
		} else {
			updateGroundMovement();
		}

		updateCollisions();

	}

	/**
	 * Moves the left-facing player to the left.
	 */
	public void updateLeftMovement()
	{
		blocked = false;

		if (!stopped)
		{
			// scroll the view back
			if (xPos - level.spawnCounter <= 120 && level.spawnCounter > 16)
			{
				// Pulls the view back while the player is within 120 pixels of its left edge, as
				// long as the view is above 16.
				level.spawnCounter -= speed;
			}

			// move left if there is room
			if (xPos > 16)
			{
				xPos -= speed;

				if (speed > 0)
				{
					if (speed < 2)
					{
						if (level.backgroundX > 0)
						{
							level.backgroundX--;

							// move clouds
							for (int index = 0; index < 5; index++)
							{
								if (clouds[index][0] != 0)
								{
									if (clouds[index][1] < 180)
									{
										clouds[index][1]++; // shift cloud right
									}
									else
									{
										clouds[index][0] = 0;
										clouds[index][1] = 0;
										clouds[index][2] = 0;
									}
								}
							}
						}
						else
						{
							level.backgroundX = 176;
						}
					}
					else
					{
						if (level.backgroundX > 0)
						{
							level.backgroundX--;

							// move clouds
							for (int index = 0; index < 5; index++)
							{
								if (clouds[index][0] != 0)
								{
									if (clouds[index][1] < 180)
									{
										clouds[index][1]++; // shift cloud right
									}
									else
									{
										clouds[index][0] = 0;
										clouds[index][1] = 0;
										clouds[index][2] = 0;
									}
								}
							}

						}
						else
						{
							level.backgroundX += 176;
						}
					}

				}

			}
			else
			{
				// stop at the left edge
				if (speed > 0) speed = 0;
			}

	    }

	}

	/**
	 * Update the ground physics for walking, and the slide after hitting a tile.
	 */
	public void updateGroundMovement()
	{
		if (sliding)
		{

			if (!stopped)
			{
	        	// slide backwards if there is room
	            if (xPos > 16)
	            {
	            	// Below 4 the slide moves momentum * 2 per tick; from 4 up it moves momentum +
	            	// 8, e.g. 15 moves 23 pixels.
	            	if (momentum < 4)
	            	{
	            		xPos -= (momentum * 2);
		            }
	            	else
	            	{
	            		xPos -= (momentum + 8);
		            }

					// backgroundX runs from 0 to 176 and wraps. Each step back also moves every
					// cloud one pixel right, and a cloud is cleared once it reaches 180.
					if (level.backgroundX > 0)
					{
						level.backgroundX--;

						// move clouds
						for (int index = 0; index < 5; index++)
						{
							if (clouds[index][0] != 0)
							{
								if (clouds[index][1] < 180)
								{
									clouds[index][1]++; // shift cloud right
								}
								else
								{
									clouds[index][0] = 0;
									clouds[index][1] = 0;
									clouds[index][2] = 0;
								}
							}
						}
					}
					else
					{
						level.backgroundX = 176;
					}

		        }

	            // scroll the view too, slowing the slide down
	            if (level.spawnCounter > 16)
	            {

	            	// Momentum only decays here, so it needs the view above 16 and momentum of at
	            	// least 4, e.g. 15 becomes 11, 8, 6, 4 and then 3, where it stays.
	            	if (momentum < 4)
	            	{
	            		level.spawnCounter -= momentum * 2;
	            	} else {
	            		level.spawnCounter -= momentum + 8;
	            		momentum = (momentum * 3) / 4;
	            	}
	            }

		    }

		} else {

			stopped = false; // make sure stopped bit is always unset
			
			if (!blocked)
			{
				// scroll if past spawnCounter + offset
				if (xPos - level.spawnCounter >= 32)
				{
					// The view's left edge stops at mapTileCount * 16 - 176, e.g. 1424 for 100
					// tiles, while the player may go on to the last tile at 1584.
					if (level.spawnCounter < level.mapTileCount * 16 - 176) // don't scroll past the last tiles
					{
						level.spawnCounter += speed;
					}

        		}

            	// don't move past the end of the level
	            if (xPos < level.mapTileCount * 16 - 16)
	            {
		        	xPos += speed;

		        	if (speed > 0)
		        	{
		        		if (speed < 2)
		        		{
							// Moving right steps backgroundX up, wrapping at 176, and moves
							// clouds one pixel left until they pass -32.
							if (level.backgroundX < 176)
							{
								level.backgroundX++;

								// move clouds
								for (int index = 0; index < 5; index++)
								{
									if (clouds[index][0] != 0)
									{
										if (clouds[index][1] > -32)
										{
											clouds[index][1]--; // shift cloud left
										}
										else
										{
											clouds[index][0] = 0;
											clouds[index][1] = 0;
											clouds[index][2] = 0;
										}
									}
								}
							}
							else
							{
								level.backgroundX = 0;
							}
		        		}
		        		else
		        		{
		        			// move clouds
							for (int index = 0; index < 5; index++)
							{
								if (clouds[index][0] != 0)
								{
									if (clouds[index][1] > -32)
									{
										clouds[index][1]--; // shift cloud left
									}
									else
									{
										clouds[index][0] = 0;
										clouds[index][1] = 0;
										clouds[index][2] = 0;
									}
								}
							}

							if (level.backgroundX < 176)
							{
								level.backgroundX++;
							}
							else
							{
								level.backgroundX -= 176;
							}

		        		}

		        	}

		        }

		    }

		}
       
	}


	/**
	 * Perform the jump/rise/fall of the character.
	 * Set state accordingly to what's happening. This animates the jump using the jump speed variable.
	 */
	public void updateJumpArc()
	{
		// States 4 and 12 rise and 5 and 13 fall. Each powered state is its unpowered state plus
		// 8.
		if (state == 4 || state == 12)
		{
			// go up
			yPos -= jumpSpeed;

			// With accel 1, a jump from jumpStartSpeed 5 rises 5+4+3+2+1 = 15 pixels before the fall
			// starts. From highJumpStartSpeed 8 it rises 36.
			updateJumpDecay();
		}
		else if (state == 5 || state == 13)
		{
			// fall down
			if (onFloe)
			{
				if (yPos < groundLevel)
				{
					yPos += jumpSpeed;
					
					// clamp to ground level
					if (yPos > groundLevel)
					{
						yPos = groundLevel;
					}
					
					updateFall();
				}
			}
			else
			{
				if (yPos < groundLevel)
				{
					yPos += jumpSpeed;

					// clamp to ground level
					if (yPos > groundLevel)
					{
						yPos = groundLevel;
					}

					// regulate fall speed/acceleration
					updateFall();
				}
			}
			
		}

	}

	/**
	 * Crouch.
	 */
	public void crouch()
	{
		crouching = true;

		if (!onSkateboard)
		{
			state = 3;
		}
		else
		{
			state = 11;
		}

	}

	/**
	 * Move the player right at increasing speed.
	 */
	public void accelerate()
	{
		if (crouching)
		{
			crouching = false;

			if (!onSkateboard)
			{
				state = 0;
			}
			else
			{
				state = 8;
			}

		}

		if (!blocked && !stopped)
		{
			if (!onSkateboard)
			{
				// Unpowered speed stops at maxSpeed / 2 = 8. Powered speed stops at maxSpeed minus
				// drift, e.g. drift 2 allows 14.
				if (speed < maxSpeed / 2) speed++;
			}
			else
			{
				if (speed + level.drift < maxSpeed) speed++;
			}

		}

	}

	/**
	 * Slow down horizontal speed.
	 */
	public void decelerate()
	{
		if (!crouching)
		{
			if (!onSkateboard)
			{
				if (speed > 0) speed--;
			}
			else
			{
				// powered player doesn't slow below fastSpeed
				if (speed > fastSpeed) speed--;
			}

		}
		else
		{
			if (!onSkateboard)
			{
				if (speed > 0) speed--;
			}
			else
			{
				// powered player doesn't slow below fastSpeed
				if (speed > fastSpeed) speed--;
			}

		}

	}

	/**
	 * Stop crouching, slow down by two and set the matching animation state.
	 */
	public void brake()
	{
		crouching = false;

		if (!onSkateboard)
		{
			if (speed > 0)
			{
				state = 6;

				// Slows by 2 per call and never goes below zero.
				speed -= 2;

				// clamp to zero
				if (speed < 0) speed = 0;
			}
			else
			{
				state = 0;
			}

		}
		else
		{
			if (speed > fastSpeed)
			{
				state = 14;

				speed -= 2;

				// clamp to zero
				if (speed < 0) speed = 0;
			}
			else
			{
				state = 8;
			}

		}


	}

	/**
	 * Accelerate the fall until the player reaches the ground, then land.
	 */
	public void updateFall()
	{
		if (!crouching)
		{
			if (!onFloe)
			{
				if (yPos < groundLevel)
				{
					jumpSpeed += accel;
				}
				else
				{
					// Landing shows state 2 or 10, a walking frame that updateAnimation keeps
					// toggling.
					inAir = false;
					crouching = false;
					jumpSpeed = 0;

					if (!onSkateboard)
					{
						state = 2;
					}
					else
					{
						state = 10;
					}

				}
			}
			else
			{

				// While on a spawn slot, the landing height is lowered by jumpBoost.
				if (yPos < groundLevel + jumpBoost)
				{
					jumpSpeed += accel;
				}
				else
				{
					inAir = false;
					crouching = false;
					jumpSpeed = 0;

					if (!onSkateboard)
					{
						state = 2;
					}
					else
					{
						state = 10;
					}

				}

			}

		}
		else
		{
			if (!onFloe)
			{
				if (yPos < groundLevel)
				{
					jumpSpeed += accel;
				}
				else
				{
					inAir = false;
					crouching = false;
					jumpSpeed = 0;

					if (!onSkateboard)
					{
						state = 2;
					}
					else
					{
						state = 10;
					}

				}
			}
			else
			{

				if (yPos < groundLevel + jumpBoost)
				{
					jumpSpeed += accel;
				}
				else
				{
					inAir = false;
					crouching = false;
					jumpSpeed = 0;

					if (!onSkateboard)
					{
						state = 2;
					}
					else
					{
						state = 10;
					}

				}

			}

		}

	}

	/**
	 * Decrease the jump speed down to zero, then switch to the falling state.
	 */
	public void updateJumpDecay()
	{
		// slow down the jump
		if (jumpSpeed > 0)
		{
			jumpSpeed -= accel;
		}
		else
		{
			if (!onSkateboard)
			{
				state = 5;
			}
			else
			{
				state = 13;
			}
		}

	}

	/**
	 * Handle collision with a tile.
	 * @param position tile index
	 */
	public void collideWithTile(int position)
	{
		jumpTimer = 5;
		level.drift = 0;

		if (facingLeft || sliding)
		{
			speed = 0;
			backBumps++;

			int targetX;

			if (level.tiles[position][1] == 2)
			{
				// exact position relative to the tile size
				targetX = (position * 16) + 14;
			}
			else
			{
				// exact position relative to the tile size
				targetX = (position * 16) + 10;
			}

			// Facing left or sliding snaps the player 14 pixels into a raised tile (kind 2) or 10
			// pixels into any other, e.g. tile 5 gives 94 or 90. The view moves by the same
			// distance, so the on-screen offset stays.
			int dist = targetX - xPos;

			xPos += dist;
			level.spawnCounter += dist;

			if (sliding)
			{
				sliding = false;
				momentum = 0;

				level.drift = level.baseDrift;

				blocked = false;
				stopped = false;
			}

		}
		else
		{
			frontBumps++;

			// push the player back in front of the tile
			int dist = xPos - (position * 16 - 23);

			// The player ends at position * 16 - 23, which is 23 pixels before the tile, e.g. tile
			// 5 gives 57. The view moves with the player, so the on-screen offset stays.
			xPos -= dist;
			level.spawnCounter -= dist;

			if (onSkateboard)
			{
				// Slide length grows with the speed at impact, e.g. speed 8 gives 3 + 12 = 15.
				momentum = 3 + speed * 3 / 2;

				sliding = true;
			}

			speed = 0;

		}

		if (onSkateboard)
		{
			// Both counters are cleared by most ground checks in updateCollisions and by
			// setAction, so only bumps close together reach the limit: more than 5 each when
			// powered, more than 3 when not.
			if (backBumps > 5 && frontBumps > 5)
			{
				showingPanel = true;
				panelKind = 0;
				frontBumps = 0;
				backBumps = 0;
			}
		}
		else
		{
			if (backBumps > 3 && frontBumps > 3)
			{
				showingPanel = true;
				panelKind = 0;
				frontBumps = 0;
				backBumps = 0;
			}

		}

		SoundEffects.playBump();
	}

	public void alignToTile()
	{
		int alignX = 12;

		if (!facingLeft)
		{
			// align to nearest tile
			if ((xPos - 12) / 16 > 0 && level.tiles[(xPos - 12) / 16][1] != -1 && (xPos + 30) / 16 < level.mapTileCount - 1 && level.tiles[(xPos + 30) / 16][1] == 0)
			{
				// Snaps to 12 pixels into the tile behind, e.g. xPos 75 uses tile 3 and moves back
				// to 60. It only does this when the tile at xPos + 30 is kind 0 and isn't the last
				// tile.
				alignX = ((xPos - 12) / 16) * 16 + 12 - xPos;

				xPos += alignX;

				level.spawnCounter += alignX;
			}

		}

	}

	/**
	 * Sets the action type played after a collision and stops the player.
	 */
	public void setAction(int action)
	{
		SoundEffects.play();

		level.drift = 0;
		actionType = (byte)action;
		blocked = false;
		stopped = false;
		speed = 0;
		sliding = false;
		momentum = 0;

		crouching = false;
		backBumps = 0;
		frontBumps = 0;
		onFloe = false;

		// level.level counts from 1, so allowedCards is indexed with level - 1. A cardCount below
		// the table value minus one gives a yellow card; otherwise a red card.
		if (level.cardCount < level.allowedCards[level.level - 1] - 1)
		{
			level.yellowCard = true;
		}
		else
		{
			level.redCard = true;
		}

		// reposition the player
		if (actionType < 2) yPos = 96;

	}

	/*
		Moves the player according to the current action type.
	 */
	public void applyAction()
	{
		switch (actionType)
		{
			case 0:
			{
				int tileStart = 0;

				// Probes the same three points, xPos, xPos + 2 and xPos + 5, that updateCollisions
				// uses to trigger action 0, and places the player 4 pixels into the first kind 5
				// tile found.
				if (level.tiles[xPos / 16][1] == 5)
				{
					tileStart = (xPos / 16) * 16;
				}
				else if (level.tiles[(xPos + 2) / 16][1] == 5)
				{
					tileStart = ((xPos + 2) / 16) * 16;
				}
				else if (level.tiles[(xPos + 5) / 16][1] == 5)
				{
					tileStart = ((xPos + 5) / 16) * 16;
				}

				xPos = tileStart + 4;

				// move downwards
				yPos += 2;

				break;
			}

			case 1:

				// Inside a solid column the player moves to that tile's right edge. Otherwise the
				// player is set 23 pixels before a solid tile ahead and drops 2 pixels.
				if (level.tiles[xPos / 16][0] != -1)
				{
					xPos = ((xPos / 16) * 16) + 16;
				}
				else if ((xPos + 23) / 16 < level.mapTileCount && level.tiles[(xPos + 23) / 16][0] != -1)
				{
					xPos = (((xPos + 23) / 16) * 16) - 23;

					yPos += 2; // move downwards
				}
				else
				{
					yPos += 2; // move downwards
				}

				break;

			case 2:
				// Actions 2 to 4 drop the player 16 pixels per call.
				xPos -= 1;

				yPos += 16;

				break;

			case 3:

				yPos += 16; // move downwards

				break;

			case 4:

				yPos += 16; // move downwards

				break;

			default:
				break;

		}

	}

	/*
		Respawn the player.
		Set the retreat position to the last path offset behind the player.
	 */
	public void respawn(int delay)
	{
		int portalX = 0;

		// Scans from the last entry down, so the furthest checkpoint column behind the player
		// wins, and -1 marks an unused entry. Column 20 gives respawnX 328. If no entry qualifies,
		// respawnX keeps its previous value.
		for (int x = 7; x >= 0; x--)
		{
			if (level.checkpoints[level.level - 1][x] != -1 && (xPos / 16) > level.checkpoints[level.level - 1][x])
			{
				portalX = level.checkpoints[level.level - 1][x];
				respawnX = (portalX * 16) + 8;
				break;
			}

		}

		inAir = false;
		groundLevel = 96;
		yPos = groundLevel;

		if (onSkateboard)
		{
			state = 8;
		}
		else
		{
			state = 0;
		}

	}

	/**
	 * Move the player backwards relative to the level.
	 * @return true once the retreat position has been reached
	 */
	public boolean retreat()
	{
		// Moves back 16 pixels per call until the player is at or left of respawnX, so respawn must
		// set respawnX first. Reaching it restores drift from baseDrift.
		if (xPos > respawnX)
		{
			level.spawnCounter -= 16;
			xPos -= 16;

			if (level.backgroundX > 0)
			{
				level.backgroundX--;

				// move clouds
				for (int index = 0; index < 5; index++)
				{
					if (clouds[index][0] != 0)
					{
						if (clouds[index][1] < 180)
						{
							clouds[index][1]++; // shift cloud right
						}
						else
						{
							clouds[index][0] = 0;
							clouds[index][1] = 0;
							clouds[index][2] = 0;
						}
					}
				}
			}
			else
			{
				level.backgroundX += 176;
			}

			// clamp to the left side
			if (level.spawnCounter < 0)
			{
				level.spawnCounter = 0;
				xPos = 0;
			}

			return false;
		}

		level.drift = level.baseDrift;

		return true;
	}

	/**
	 * Checks whether another active spawn slot lies 20 to 35 pixels ahead of the given one.
	 * @param index spawn slot index
	 * @return true if such a slot exists
	 */
	public boolean overlapsOther(int index)
	{
		boolean colliding = false;
		int diff = 0;

		// The last slot is never checked. The window is 20 to 35 pixels past the slot's x, e.g. x
		// 100 matches 120 to 135.
		if (index >= 0 && index < level.spawnSlotCount - 1)
		{
			for (int i = 0; i < level.spawnSlotCount; i++)
			{
				if (i != index && level.spawnSlots[i][0] != 0)
				{
					diff = level.spawnSlots[index][2] + 20;

					if (level.spawnSlots[i][2] >= diff && level.spawnSlots[i][2] <= diff + 15)
					{
						colliding = true;
						break;
					}

				}

			}

		}

		return colliding;
	}

	/*
		Check whether the player is over an active spawn slot and start standing on it.
		If the player isn't on any slot, setAction(1) is triggered.
	 */
	public void checkFloeContact()
	{
		// onFloe is cleared after every slot that doesn't match, so only the first matching slot
		// decides the result. With no match, setAction(1) follows.
		for (int i = 0; i < level.spawnSlotCount; i++)
		{
			if (level.spawnSlots[i][0] != 0 && ((xPos >= level.spawnSlots[i][2] - 18 && xPos <= level.spawnSlots[i][2] + 32)
					|| (xPos >= level.spawnSlots[i][2] && xPos <= level.spawnSlots[i][2] + 12)))
			{
				// 99 marks a killed slot.
				if (level.spawnSlots[i][0] == 99)
				{
					setAction(1);
				}
				else if (!onFloe)
				{
					onFloe = true;

					if (yPos != 96) yPos = 96;

					jumpBoost = 0;
					targetIndex = i;

					// Unpowered, drift 1 makes scrollWithLevel carry the player along with the
					// slot, one pixel per tick.
					if (!onSkateboard) level.drift = 1;
				}

				break;
			}

			onFloe = false;

			if (!onSkateboard) level.drift = 0;
		}

		if (!onFloe)
		{
			setAction(1);
		}

	}

	/**
	 * Update the spawn slot the player is standing on.
	 */
	public void updateFloe()
	{
		if (targetIndex >= 0 && targetIndex < level.spawnSlotCount - 1)
		{
			// slot already killed
			if (level.spawnSlots[targetIndex][0] == 99)
			{
				if (!inAir)
				{
					setAction(1);
				}
				else
				{
					onFloe = false;

					if (!onSkateboard) level.drift = 0;
				}

				return;
			}

			if (xPos >= level.spawnSlots[targetIndex][2] - 18 && xPos < level.spawnSlots[targetIndex][2] + 32)
			{
				for (int i = 0; i < level.spawnSlotCount; i++)
				{
					if (level.spawnSlots[i][0] == 0) continue;

					// a later slot close ahead of the current one: kill both
					if (i > targetIndex)
					{
						// Two slots within 30 pixels of each other are both killed once stompCount
						// is above zero.
						if (stompCount > 0)
						{
							if (level.spawnSlots[targetIndex][2] + 30 >= level.spawnSlots[i][2])
							{
								if (!onSkateboard) level.drift = 0;

								level.spawnSlots[targetIndex][0] = 99; // killed
								level.spawnSlots[targetIndex][1] = 3;

								level.spawnSlots[i][0] = 99; // killed
								level.spawnSlots[i][1] = 3;

								setAction(1);
								break;
							}
						}
					}
				}

				// solid tile ahead of the slot
				if (level.tiles[(level.spawnSlots[targetIndex][2] + 30) / 16][0] != -1 && stompCount > 2)
				{
					// A solid tile 30 pixels past the slot kills it after more than two stomps.
					setAction(1);

					if (!onSkateboard) level.drift = 0;

					level.spawnSlots[targetIndex][0] = 99; // killed
					level.spawnSlots[targetIndex][1] = 3;
				}

				if (!inAir)
				{
					if (level.spawnSlots[targetIndex][0] == 3)
					{
						// Type 3 counts a stomp every second frame and type 4 every tick. A type 4
						// slot dies when the count reaches 10; the count alone never kills a type
						// 3 slot.
						if (stompCount < 10)
						{
							if (frame % 2 == 0) stompCount++;
						}
					}
					else if (level.spawnSlots[targetIndex][0] == 4)
					{
						if (stompCount < 10)
						{
							stompCount++;
						} else {
							level.spawnSlots[targetIndex][0] = 99; // killed
							level.spawnSlots[targetIndex][1] = 3;

							setAction(1);
						}

					}

				}
				else
				{
					stompCount = 0;
					jumpBoost = 0;
				}

			}
			else
			{
				onFloe = false;

				checkFloeContact();
			}

			// The slot always moves by drift. It also moves by speed when no slot is close ahead,
			// the player isn't facing left, and the tile at its x + speed + 19 is empty.
			level.spawnSlots[targetIndex][2] += level.drift;

			// move the slot with the player if there is room
			if (!overlapsOther(targetIndex) && !facingLeft)
			{
				if (level.tiles[(level.spawnSlots[targetIndex][2] + speed + 19) / 16][0] == -1)
				{
					level.spawnSlots[targetIndex][2] += speed;
				}

			}

		}

	}

	/*
		Checks whether the floes (types 3 and 4) in the current level's spawn range are all gone.
		If so, the level is marked done.
	 */
	public boolean floesLost()
	{
		boolean remove = false;

		// Starts at 10, so the level is only done while the player is within two tiles before a
		// range's start tile and no type 3 or 4 slot remains between its from and to tiles. Rows
		// hold level, from tile and to tile.
		int objectsNeeded = 10; // floes left in the range

		for (int index = 0; index < level.spawnRanges.length; index++)
		{
			if (level.level == level.spawnRanges[index][0] && xPos / 16 >= level.spawnRanges[index][1] - 2 && xPos / 16 <= level.spawnRanges[index][1])
			{
				objectsNeeded = 0;

				for (int i = 0; i < level.spawnSlotCount; i++)
				{
					if (level.spawnSlots[i][0] == 3 || level.spawnSlots[i][0] == 4)
					{
						// count slots between the from x and the to x position
						if (level.spawnSlots[i][2] >= level.spawnRanges[index][1] * 16 && level.spawnSlots[i][2] <= level.spawnRanges[index][2] * 16)
						{
							objectsNeeded++;
						}

					}

				}

			}

		}

		if (objectsNeeded < 1)
		{
			remove = true;
			showingPanel = true;
			panelKind = 2;
		}

		return remove;
	}

	/*
		Checks the player against the end of the level, emitters, snowballs, spawn slots and tiles.
		Facing left or sliding uses the tiles behind the player, otherwise the tiles ahead.
	 */
	public void updateCollisions()
	{
		int itemX = 0;
		int itemY = 0;

		// reached the end of the level
		if (xPos >= level.mapTileCount * 16 - 16)
		{
			// Reaching the last tile ends the checks for this tick. From level 9 on, it also sets
			// finished.
			if (level.level < 9)
			{
				level.trackFinished = true;
			}
			else
			{
				level.trackFinished = true;
				level.finished = true;
			}

			SoundEffects.playGoal();

			return;
		}

		if (floesLost())
		{
			SoundEffects.play();

			return;
		}

		checkSnowballs();

		if (!facingLeft && !sliding)
		{
			// Facing right, tiles are probed ahead of the player: xPos + 20 for kinds 0 and 1, and
			// xPos + 18 for raised kind 2.
			tileX = (xPos + 23) / 16;
			tileY = (yPos / 8);

			// check if an emitter has been hit
			for (int emitter = 0; emitter < level.emitterCount; emitter++)
			{
				if (level.emitters[emitter][0] != -1)
				{
					// Emitter x is a column plus pages of 128 columns, in 16 pixel tiles, e.g.
					// column 5 on page 1 gives 2128. Rows are 8 pixels high.
					itemX = (level.emitters[emitter][1] + level.emitters[emitter][2] * 128) * 16;
					itemY = (level.emitters[emitter][3] * 8);

					if (xPos >= itemX - 18 && xPos <= itemX + 11 && yPos >= itemY + 4 && yPos <= itemY + 35)
					{
						setAction(3);
						break;
					}
				}
			}

			// no ground tile under the player
			if ((xPos + 10) / 16 < level.mapTileCount && level.tiles[(xPos + 10) / 16][0] == -1)
			{
				// Over an empty tile the player either stands on a spawn slot or falls.
				backBumps = 0;
				frontBumps = 0;

				if (groundLevel != 96) groundLevel = 96;

				if (!onFloe)
				{
					if (!inAir)
					{
						checkFloeContact();
					}

				}
				else
				{
					updateFloe();
				}

				return;
			} else {
				// On solid ground an unpowered player no longer drifts with drift.
				if (!onSkateboard && level.drift > 0) level.drift = 0;
			}


			if ((xPos + 20) / 16 < level.mapTileCount && level.tiles[(xPos + 20) / 16][1] == 0)
			{
				// above the tile: align to it
				if (yPos < groundLevel - 19)
				{
					// Kind 0 is cleared only 19 pixels above the ground, kind 1 at 12.
					alignToTile();

					backBumps = 0;
					frontBumps = 0;

					halfway = false;

					return;
				}

				collideWithTile((xPos + 20) / 16);

				blocked = true;
			}
			else if ((xPos + 20) / 16 < level.mapTileCount && level.tiles[(xPos + 20) / 16][1] == 1)
			{
				if (yPos < groundLevel - 12)
				{
					alignToTile();

					backBumps = 0;
					frontBumps = 0;

					halfway = false;
					return;
				}

				collideWithTile((xPos + 20) / 16);

				blocked = true;
			}
			else if (groundLevel != 96 && (xPos / 16) - 1 > 0 && (xPos / 16) < level.mapTileCount && level.tiles[(xPos / 16) - 1][1] == 2 && level.tiles[xPos / 16][1] != 2)
			{
				// left a raised tile: fall back to the ground
				groundLevel = 96;

				if (!inAir)
				{
					inAir = true;

					if (onSkateboard)
					{
						state = 13;
					}
					else
					{
						state = 5;
					}

				}

			}
			else if ((xPos + 18) / 16 < level.mapTileCount && level.tiles[(xPos + 18) / 16][1] == 2)
			{
				// A raised tile puts the ground at 85 instead of 96. A falling player only lands
				// on it with yPos from 80 to 87.
				if (yPos < 88)
				{
					// land on top of the raised tile
					if ((state == 5 || state == 13) && groundLevel != 85 && yPos >= 80)
					{
						groundLevel = 85;
						yPos = groundLevel;

						if (inAir)
						{
							inAir = false;
						}

						if (onSkateboard)
						{
							state = 8;
						}
						else
						{
							state = 0;
						}

					}

					backBumps = 0;
					frontBumps = 0;

					return;
				}

				collideWithTile((xPos + 18) / 16);

				blocked = true;
			}
			else if (tileX < level.mapTileCount - 1 && tileX > 1 && (level.tiles[(xPos) / 16][1] == 5 || level.tiles[(xPos+5) / 16][1] == 5 || level.tiles[(xPos+2) / 16][1] == 5))
			{
				// Kind 5 is ignored while the player is more than 3 pixels above the ground.
				if (yPos < groundLevel - 3)
				{
					return;
				}

				setAction(0); // bump action
			}
			else
			{
				if (groundLevel != 96)
				{
					groundLevel = 96;

					if (!inAir)
					{
						inAir = true;

						if (onSkateboard)
						{
							state = 13;
						}
						else
						{
							state = 5;
						}

					}

				}

			}

		}
		else
		{
			// check if an emitter has been hit
			for (int emitter = 0; emitter < level.emitterCount; emitter++)
			{
				if (level.emitters[emitter][0] != -1)
				{
					itemX = (level.emitters[emitter][1] + level.emitters[emitter][2] * 128) * 16;
					itemY = (level.emitters[emitter][3] * 8);

					if (xPos >= itemX - 18 && xPos <= itemX + 11 && yPos >= itemY + 4 && yPos <= itemY + 35)
					{
						setAction(3);
						break;
					}
				}
			}

			// Facing left probes from just behind the player, at xPos + 6 and + 8 instead of + 18 and
			// + 20.
			tileX = (xPos - 1) / 16;
			tileY = (yPos / 8);

			// no ground tile under the player
			if ((xPos + 10) / 16 < level.mapTileCount && level.tiles[(xPos + 10) / 16][0] == -1)
			{
				backBumps = 0;
				frontBumps = 0;

				if (groundLevel != 96) groundLevel = 96;

				if (!onFloe)
				{
					if (!inAir) checkFloeContact();
				}
				else
				{
					updateFloe();
				}

				return;
			} else {
				if (!onSkateboard && level.drift > 0) level.drift = 0;
			}
			
			if ((xPos + 6) / 16 < level.mapTileCount && level.tiles[(xPos + 6) / 16][1] == 0)
			{
				if (yPos < groundLevel - 19)
				{
					backBumps = 0;
					frontBumps = 0;

					return;
				}

				collideWithTile((xPos + 6) / 16);

				// stopped holds the backward slide until the next non-sliding step of
				// updateGroundMovement clears it.
				stopped = true;
			}
			else if ((xPos + 6) / 16 < level.mapTileCount && level.tiles[(xPos + 6) / 16][1] == 1)
			{
				if (yPos < groundLevel - 12)
				{
					backBumps = 0;
					frontBumps = 0;

					return;
				}

				collideWithTile((xPos + 6) / 16);

				stopped = true;
			}
			else if (groundLevel != 96 && tileX > 0 && (xPos + 16) / 16 < level.mapTileCount - 1 && level.tiles[((xPos + 16) / 16) + 1][1] == 2 && level.tiles[(xPos + 16) / 16][1] != 2)
			{
				// left a raised tile: fall back to the ground
				groundLevel = 96;

				if (!inAir)
				{
					inAir = true;

					if (onSkateboard)
					{
						state = 13;
					}
					else
					{
						state = 5;
					}

				}

			}
			else if ((xPos + 8) / 16 < level.mapTileCount && level.tiles[(xPos + 8) / 16][1] == 2)
			{
				if (yPos < 88)
				{
					// land on top of the raised tile
					if ((state == 5 || state == 13) && groundLevel != 85 && yPos >= 80)
					{
						groundLevel = 85;
						yPos = groundLevel;

						if (inAir)
						{
							inAir = false;
						}

						if (onSkateboard)
						{
							state = 8;
						}
						else
						{
							state = 0;
						}

					}

					backBumps = 0;
					frontBumps = 0;

					return;
				}

				collideWithTile((xPos + 8) / 16);

				stopped = true;
			}
			else if (tileX < level.mapTileCount - 1 && tileX > 1 && (level.tiles[(xPos) / 16][1] == 5 || level.tiles[(xPos+2) / 16][1] == 5 || level.tiles[(xPos+5) / 16][1] == 5))
			{
				if (yPos < groundLevel - 3)
				{
					return;
				}

				setAction(0); // bump action
			}
			else
			{
				if (groundLevel != 96)
				{
					groundLevel = 96;

					if (!inAir)
					{
						inAir = true;

						if (onSkateboard)
						{
							state = 13;
						}
						else
						{
							state = 5;
						}

					}

				}

			}

		}

	}

	/*
		Check if the player has touched an active snowball sprite.
		A touched snowball is marked -2 and triggers setAction(2).
	 */
	public void checkSnowballs()
	{
		int itemX = 0;
		int itemY = 0;
		int sprite = 0; // sprite index

		for (sprite = 0; sprite < level.activeSpriteCount; sprite++)
		{
			// check against active snowballs
			if (level.sprites[sprite][0] > 1)
			{
				itemX = level.sprites[sprite][1];
				itemY = level.sprites[sprite][2];

				// smaller vertical range while crouching
				if (crouching)
				{
					if (xPos >= itemX - 20 && xPos <= itemX + 10 && yPos >= itemY + 1 && yPos <= itemY + 20)
					{
						// -2 takes the snowball out of the > 1 check, so each snowball triggers only once.
						level.sprites[sprite][0] = -2;
						setAction(2);
					}

				}
				else
				{
					if (xPos >= itemX - 18 && xPos <= itemX + 10 && yPos >= itemY + 1 && yPos <= itemY + 30)
					{
						level.sprites[sprite][0] = -2;
						setAction(2);
					}

				}

			}

		}

	}

	/**
	 * Move the player and the view along with the level's drift speed.
	 */
	public void scrollWithLevel()
    {
		if (xPos < level.mapTileCount * 16 - 16)
		{
			xPos += level.drift;

			if (level.drift > 0)
			{
				if (level.drift < 2)
				{
					if (level.backgroundX < 176)
					{
						level.backgroundX++;

						// move clouds
						for (int index = 0; index < 5; index++)
						{
							if (clouds[index][0] != 0)
							{
								if (clouds[index][1] > -32)
								{
									clouds[index][1]--; // shift cloud left
								}
								else
								{
									clouds[index][0] = 0;
									clouds[index][1] = 0;
									clouds[index][2] = 0;
								}
							}
						}
					}
					else
					{
						level.backgroundX = 0;
					}
				}
				else
				{
					if (level.backgroundX < 176)
					{
						level.backgroundX++;

						// move clouds
						for (int index = 0; index < 5; index++)
						{
							if (clouds[index][0] != 0)
							{
								if (clouds[index][1] > -32)
								{
									// At drift 2 or more, clouds move drift / 2 pixels per
									// tick, e.g. 5 gives 2.
									clouds[index][1] -= level.drift / 2; // shift cloud left
								}
								else
								{
									clouds[index][0] = 0;
									clouds[index][1] = 0;
									clouds[index][2] = 0;
								}
							}
						}
					}
					else
					{
						level.backgroundX -= 176;
					}
				}

			}
		}

		// scroll the view, but not past the last tiles
		if (level.spawnCounter < level.mapTileCount * 16 - 176)
		{
			level.spawnCounter += level.drift;
		}

    }

	/*
		Scroll the view by a whole tile while turning, until the player is back in range.
	 */
	public void updateCamera()
	{
		// Each call scrolls the view a whole tile, clamped to 0 and to mapTileCount * 16 - 176. It
		// stops once the player is at least 120 pixels in while facing left, or within 32 pixels
		// otherwise.
		if (!turning) return;

		if (facingLeft)
		{
			if (xPos - level.spawnCounter < 120)
			{
				if (level.spawnCounter > 0)
				{
					level.spawnCounter -= 16;
					if (level.spawnCounter < 0) level.spawnCounter = 0;

					if (level.backgroundX > 0)
					{
						level.backgroundX--;

						// move clouds
						for (int index = 0; index < 5; index++)
						{
							if (clouds[index][0] != 0)
							{
								if (clouds[index][1] < 180)
								{
									clouds[index][1]++; // shift cloud right
								}
								else
								{
									clouds[index][0] = 0;
									clouds[index][1] = 0;
									clouds[index][2] = 0;
								}
							}
						}
					}
					else
					{
						level.backgroundX += 176;
					}

				}

			}
			else
			{
				turning = false;
			}

		}
		else
		{
			if (xPos - level.spawnCounter > 32)
			{
				if (level.spawnCounter < level.mapTileCount * 16 - 176)
				{
					if (level.backgroundX < 176)
					{
						level.backgroundX++;

						// move clouds
						for (int index = 0; index < 5; index++)
						{
							if (clouds[index][0] != 0)
							{
								if (clouds[index][1] > -32)
								{
									clouds[index][1]--; // shift cloud left
								}
								else
								{
									clouds[index][0] = 0;
									clouds[index][1] = 0;
									clouds[index][2] = 0;
								}
							}
						}
					}
					else
					{
						level.backgroundX -= 176;
					}

					level.spawnCounter += 16;
					if (level.spawnCounter > level.mapTileCount * 16 - 176) level.spawnCounter = level.mapTileCount * 16 - 176;
				}

			}
			else
			{
				turning = false;
			}

		}

	}


}
