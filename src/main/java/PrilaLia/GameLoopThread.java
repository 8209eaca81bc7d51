package PrilaLia;

import javax.microedition.lcdui.Display;

/**
 * One thread drives every screen. Each pass of run() is one tick of the current game.state: -2 and
 * -1 for logos, 0 for the load delay, 1 for the menu, 2 for play, 100 for a finished track, and 3.
 */
public class GameLoopThread extends Thread
{
    private GameCanvas game = null;
    private boolean paused = false;
    private Display display = null;
    /**
     * Set when a paused game is resumed from menu scene 5. Scene 10 consumes it and resets it.
     */
    boolean restartPending = false;
    /**
     * Cleared only by the exit page in scene 10. run() returns after finishing that pass.
     */
    boolean running = true;

    public GameLoopThread(Display display, GameCanvas game)
    {
        this.display = display;
        this.game = game;
    }
    /**
     * Any exception, including an interrupt, just ends the sleep early, and the caller carries on.
     */
    protected void pause(long ms) {
   	 try {
            Thread.sleep(ms);
   	 } catch(Exception e) {
   	
   	 }
    }
    /**
     * About 1.4 s: 14 steps of 100 ms. loading stays true on return; the state step that finishes
     * the load clears it.
     */
    public void runTransition()
    {
        game.loadingTick = 0;
        game.loading = true; //cannot do anything while loading
		for(int i = 0; i < 14; i++)
		{
			game.loadingTick++;
			pause(100);
			game.repaint();
		}
		game.resetKeyFlags();
        game.clearKeyBuffer();
    }
    public void run()
    {
        while(running) 
        { 
        	// blinkCounter cycles 0..99, one step per pass in any state, so its speed depends on
        	// each state's pause length.
        	game.blinkCounter++;
        	if(game.blinkCounter == 100)
        		game.blinkCounter = 0;
	        // Logo states block inside their for loop: 20 steps of 100 ms (about 2 s), then 10
	        // steps (about 1 s). Keys are read only once, before the loop.
	        if(game.state == -2) //initial animation
	        {
				game.processKeys();
				pause(20);
				for(int i = 0; i < 20; i++)
				{
					pause(100);
					game.logoAnimStep++;
					game.repaint();
				}
				game.state = -1; //animation after this delay
				game.logoAnimStep = 0;
			}
			else if(game.state == -1) //second logo animation
			{
				game.processKeys();
				pause(20);
				for(int i = 0; i < 10; i++)
				{
					pause(100);
					game.logoAnimStep++;
					game.repaint();
				}
				game.state = 0; //animation after this delay
				game.logoAnimStep = 0;
			}
			else if(game.state == 0) //short delay, then loads the menu
			{
				game.processKeys();
				pause(100);
				game.logoAnimStep++;
				// With logoAnimStep reset to 0 on entry, the menu loads after 13 ticks of 100 ms.
				if(game.logoAnimStep > 12)
				{
					game.loadMenuImages();
					game.state = 1;//main menu
					game.scene = 0;
					game.animPhase = 8;
					game.resetKeyFlags();
			        game.clearKeyBuffer();
			        game.loading = false;
				}
				else
					game.repaint();
			}
			else if(game.state == 1) //Menu
			{
				pause(10);
				game.processKeys();
				game.repaint();
				game.serviceRepaints();
				// Menu intro scenes 0..4 each count animPhase down to 0 and then move on. Scene 0
				// starts at 8, so it lasts 9 ticks; scene 4 gets only 2.
				if(game.scene == 0)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.scene = 1;
						//go to next scene
						game.animPhase = 4;
					}
				}
				else if(game.scene == 1)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 4;
						game.scene++;
					}
				}
				else if(game.scene == 2)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 4;
						game.scene++;
					}
				}
				else if(game.scene == 3)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 1;
						game.scene++;
					}
				}else if(game.scene == 4)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 4;
						game.scene++;
						// Music starts and keys are cleared only once the intro ends. Presses made
						// during the intro are therefore dropped.
						SoundEffects.startMusic();
						game.resetKeyFlags();
						game.clearKeyBuffer(); 
					}
				}				
				else if(game.scene == 5) //main menu selection
				{
					game.processKeys();
					game.clearKeyBuffer();
					if(game.keyLeft)
					{
			          game.keyLeft = false;
						// Menu pages wrap over 0..5. Page 5 has no setup case below; it quits when
						// scene 10 is reached.
						if(game.menuPage > 0)
							game.menuPage--;
						else game.menuPage = 5;
					}
					else if(game.keyRight)
					{
			          game.keyRight = false;
						if(game.menuPage < 5)
							game.menuPage++;
						else game.menuPage = 0;
					}	
			        else if(game.softKeyRight || game.keyFire)
			        {
			          switch(game.menuPage)
			          {
			            case 0:
			            {
			              // Page 0 starts fresh from loadedLevel in scene 10. Clearing paused here
			              // means a later soft-left cannot resume the old game.
			              game.paused = false;
			            }
			            break;
			            case 1:
			            {
			            	game.selectedCell = 1;
			            	if((game.subState == 0))
			              	{
			            		game.subState = 1;
			            		game.cursorSide = 0;
			            		game.loadRecords();
			            		// The level picker runs 1..levelCount, and levelCount is taken
			            		// from stageTimes[9] narrowed to short. pointCount starts at the
			            		// current volume.
			            		game.state2.levelCount = (short) game.stageTimes[9];
			            		game.pointCount = SoundEffects.getVolume();
			              	}
			            }
			            break;
			            case 2:
			            {
			            	if((game.subState == 0))
			                {
			            		game.subState = 1;
			            		game.textPage = 0;
			              	}
			            }
			            break;
			            case 3: //credits
			            {
			            	if((game.subState == 0))
			              	{
			            		game.subState = 1;
			            		game.bountyPage = 0;
			              	}
			            }
			            break;
			            case 4: //high scores
			            {
			            	if((game.subState == 0))
			              	{
			            		game.loadRecords();
		              			game.subState = 1;
			              	}
			            }
			            break;
			          }
			          // Clears fire and soft-right so the same press is not read again as a
			          // sub-menu action once scene 10 is reached.
			          game.resetKeyFlags();
			          game.scene = 6;
					  game.animPhase = 4;
			        }
			        else if(game.softKeyLeft)
			        {
						// Only acts while a game is paused. Otherwise the key is just consumed, so
						// the main menu has no back action.
						if(game.paused)
						{
							//go back into the running game
							restartPending = true;
							game.paused = false;
							game.scene = 6;
							game.animPhase = 4;
						}			          
			          game.softKeyLeft = false;
			        }
				} //scene 5
				else if(game.scene == 6)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						// Scenes 6..9 are the outgoing animation, 5 ticks each, before the
						// sub-menu loop in scene 10.
						game.animPhase = 4;
						game.scene = 7;
					}
				}
				else if(game.scene == 7)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 4;
						game.scene = 8;
					}
				}
				else if(game.scene == 8)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 4;
						game.scene = 9;
					}
				}
				else if(game.scene == 9)
				{
					if(game.animPhase > 0)
					{
						game.animPhase--;
					}
					else
					{
						game.animPhase = 8;
						game.scene = 10;
						game.resetKeyFlags();
			            game.clearKeyBuffer(); 
					}
				}				
				else if(game.scene == 10) //sub menu loop
				{
					game.processKeys();
					game.clearKeyBuffer();
					// A resume takes priority over the page actions. It keeps the level and player
					// as they were and sets playActive directly, so the intro countdown
					// (showingTrackCard) is not replayed.
					if(restartPending)
					{
						SoundEffects.stopAll();
						restartPending = false;
						game.playActive = true;
						//should wait for the key to be lifted...
						pause(500);
						game.loadSceneImages();
						game.state = 2;
		                game.resetKeyFlags();
		                game.clearKeyBuffer();
		                game.loading = false;
		                game.subState = 0;
						game.menuPage = 0;
					}
					else
					{					
				        if(game.menuPage == 5)
				        {
				          // running only stops the loop after the rest of this pass; the frame
				          // counters below still update once.
				          running = false;
				          SoundEffects.stopAll(); //stops any playing sounds
				          PrilaLia_2.getInstance().destroyApp(true);
				          display.setCurrent(null);
				        }
				        else if(game.menuPage == 0)
				        {
						      SoundEffects.stopAll(); //stops any playing sounds
				              game.loadSceneImages();
				              game.state2.level = game.state2.loadedLevel;
				              game.state2.reset();
				              game.player.reset();
				              game.resetRound();
				              game.state = 2; //real action
				              game.resetKeyFlags();
				              game.clearKeyBuffer();
				              game.animPhase = 16;
				              game.playActive = false;
				              game.showingTrackCard = true;
				              game.textPage = 0;
				              game.loading = false; //finished loading
				              game.subState = 0;
				              game.menuPage = 0;
				        }
					    else if(game.keyLeft)
					    {
					          game.keyLeft = false;
					    	  if((game.subState == 1)&&(game.menuPage == 1))
					    	  {
					    		  if(game.cursorSide == 0)
					    		  {
					    			  if(game.pointCount > 0)
					    			  {
					    				  game.pointCount--;
					    				  SoundEffects.setVolume(game.pointCount);
					    			  }
					    		  }
					    		  else
					    		  {
					    			  if(game.selectedCell > 1)
					    				  game.selectedCell--;	
					    			  else
					    				  game.selectedCell = game.state2.levelCount;
					    		  }
					    	  }
					    }
					    else if(game.keyRight)
					    {
					          game.keyRight = false;
					    	  if((game.subState == 1)&&(game.menuPage == 1))
					    	  {
					    		  if(game.cursorSide == 0)
					    		  {
						    		  // Volume is clamped to 0..6. Level choice wraps instead:
						    		  // past levelCount it goes to 1, and below 1 it goes to
						    		  // levelCount.
						    		  if(game.pointCount < 6)
						    		  {
						    			  game.pointCount++;
										  SoundEffects.setVolume(game.pointCount);
						    		  }
					    		  }
					    		  else
					    		  {
					    			  if(game.selectedCell < game.state2.levelCount)
					    				  game.selectedCell++;
					    			  else
					    				  game.selectedCell = 1;
					    		  }
					    	  }
					    }
				        else if(game.keyUp)
				        {
				          game.keyUp = false;
				          if(game.subState == 1)
				          {
				            switch(game.menuPage)
				            {
				              // Up and down both just toggle cursorSide between 0 and 1 on this
				              // page.
				              case 1: //game type
				              {
				            	  if(game.cursorSide == 0)
				            	  {
				            		  game.cursorSide = 1;
				            	  }
				            	  else
				            	  {
				            		  game.cursorSide = 0;
				            	  }
				              }
				              break;
				              case 2:
				              {
					              if(game.textPage > 0)
					              {
					            	  game.textPage--;
					            	  game.repaint();
					              }
				              }
				              break;
				              case 3: //credits
				              {
				            	  if(game.bountyPage > 0)
				            	  {
				            		  game.bountyPage--;
				            		  game.repaint();
				            	  }
				              }
				              break;
				            }
				          }
				        }
				        else if(game.keyDown)
				        {
				          game.keyDown = false;
				          if(game.subState == 1)
				          {
				            switch(game.menuPage)
				            {
				              case 1: //game type
				              {
			            	  if(game.cursorSide == 0)
			            	  {
			            		  game.cursorSide = 1;
			            	  }
			            	  else
			            	  {
			            		  game.cursorSide = 0;
			            	  }
				              }
				              break;
				              case 2:
				              {
					              // Help text runs over pages 0..4 and credits over pages 0..3.
					              // Both stop at the ends rather than wrapping.
					              if(game.textPage < 4)
					              {
					            	  game.textPage++;
					            	  game.repaint();
					            	  game.serviceRepaints();
					              }
				              }
				              break;
				              case 3: //credits
				              {
				            	//0-3
				            	  if(game.bountyPage < 3)
				            	  {
				            		  game.bountyPage++;
				            		  game.repaint();
				            	  }
				              }
				              break;
				            }
				          }
				        }
				        else if(game.softKeyLeft)
				        {
				          game.softKeyLeft = false;
				          if(game.subState == 1)
				          {
					    	//reset to normal menu
				        	  game.subState = 0;
				        	  // Going back replays the menu intro from scene 0 with animPhase 8.
				        	  game.scene = 0;
				        	  game.animPhase = 8;
				          }
				        }
						else if(game.softKeyRight || game.keyFire)//selects sub menu options
				        {
						 switch(game.menuPage)
				            {
				              case 1: //game type
				              {
						    	  if(game.subState == 1)
						    	  {
						    		  if(game.cursorSide == 0)
						    		  {
						    			//reset to normal menu
						    			  game.subState = 0;
								    	  game.scene = 0;
								    	  game.animPhase = 8;
						    		  }
						    		  else if(game.cursorSide == 1)
						    		  {
											SoundEffects.stopAll();
								          pause(500);//should wait for the key to be lifted...
							              game.loadSceneImages();
							              //start the selected level
							              game.state2.level = game.selectedCell;
							              game.state2.reset();
							              game.player.reset();
							              game.resetRound();
							              game.state = 2; //real action
							              game.resetKeyFlags();
							              game.clearKeyBuffer();
							              game.playActive = false;
							              game.showingTrackCard = true;
							              game.animPhase = 16;
							              game.loading = false; //finished loading
							              game.subState = 0;
						    			  game.scene = 0;
								    	  game.menuPage = 0;
						    		  }
						    	  }
				              }
				              break;
				              case 2:
				              {
						    	  if(game.subState == 1)
						    	  {
							    	//reset to normal menu
						    		  game.subState = 0;
						        	  game.scene = 0;
						        	  game.animPhase = 8;
						    	  }
						    	  game.repaint();
				              }
				              break;
				              case 3: //credits
				              {
						    	  if(game.subState == 1)
						    	  {
							    	//reset to normal menu
						    		  game.subState = 0;
						        	  game.scene = 0;
						        	  game.animPhase = 8;
						    	  }
						    	  game.repaint();
				              }
				              break;
				              case 4: //high scores
				              {
						    	  if(game.subState == 1)
						    	  {
							    	//reset to normal menu
						    		  game.subState = 0;
						        	  game.scene = 0;
						        	  game.animPhase = 8;
						    	  }
						    	  game.repaint();
				              }
				              break;
				            }
						  game.softKeyRight = false;
						  game.keyFire = false;
				        }					
					}
				} //scene 10
		        // frame runs 0..9999 and then wraps to 0. Both 9999 and 0 are multiples of 3, so
		        // at the wrap the every-3rd-tick water flip happens on two ticks in a row.
		        if(game.player.frame < 9999) 
		        		game.player.frame++;
		        else
		                game.player.frame = 0;
		        	   
	            if((game.player.frame % 10) == 0)
	            	game.player.spawnClouds();
	            	 
	            if((game.player.frame % 2) == 0) //moves the clouds over the menu background
	            	 game.player.driftClouds();
	            	 
	            if((game.player.frame % 3) == 0) 
	            {
	              if(game.waterFlipped) //alternates water frames
	              {
	            	  game.waterFlipped = false;
	              }
	              else
	            	  game.waterFlipped = true;
	            }
			} 
			else if(game.state == 2) //gameplay
			{
            // Gameplay tick is about 30 ms plus work. The menu pauses 10 ms per tick and the end
            // screens 160 ms.
            try { Thread.sleep(30); } 
            catch (Exception e) { }
            game.processKeys();

            // blinkTick counts down to 0 and stops there. subMode 4 of the result sequence sets it
            // to 5.
            if(game.blinkTick > 0) game.blinkTick--;
            
 	        if(game.player.frame < 9999) 
        		game.player.frame++;
 	        else
                game.player.frame = 0;

            if((game.player.frame % 3) == 0) 
            {
                if(game.waterFlipped)  //alternates water frames
                      game.waterFlipped = false;
                else
                      game.waterFlipped = true;
                // sceneryFlipped flips together with the water, every third frame.
                if(game.sceneryFlipped)
                      game.sceneryFlipped = false;
                else
                      game.sceneryFlipped = true;                  	 
            }
            
		    if(game.showingTrackCard)
		    {
                      // Intro countdown before play. From menu entry, animPhase is 16, so it lasts
                      // 17 ticks (roughly 0.5 s at 30 ms). inputPending ends it on the next tick.
                      if(game.animPhase <= 0) //intro countdown finished
                      {
                              game.playActive = true;
                              game.showingTrackCard = false;
                              game.subMode = 0; //reset submode
                              game.player.showingPanel = true;
                              game.player.panelKind = 1;
                              game.resetKeyFlags();
                              game.clearKeyBuffer();
                			  game.animPhase = 4;
                			  // The continue skips the repaint at the bottom of this tick. Because
                			  // showingPanel is now set, the next tick goes through the playActive
                			  // branch into the else part, which hands over to the intro/outro
                			  // switch with subMode 0.
                			  continue;
                      }
                      else
                      {
                    	  game.animPhase--;
        					if(game.inputPending)
        					{
            				  	game.animPhase = 0;
            				  	game.inputPending = false;
        					}	
                      }
		    }
		    else if(game.playActive)
		    {
                        game.state2.updateSprites();//move blocks as necessary etc.
					    // Pausing is refused while the player is in a transition.
					    if(game.softKeyRight && !game.player.showingPanel)
					    {
						      game.playActive = false;
							    pause(200);
			                              game.loadMenuImages();
			                              game.state = 1; //menu
			                              game.resetKeyFlags();
			                              game.clearKeyBuffer(); 
			                              game.scene = 0;
			                              game.menuPage = 0;
			                              game.cursorSide = 0; //0 normal selection
			                              game.animPhase = 8;
			                              // Marks the game as resumable. Soft-left in menu scene 5
			                              // sees this and returns here without reloading the
			                              // level.
			                              game.paused = true;//game can be resumed from the menu
						      game.softKeyRight = false;
			                              game.softKeyLeft = false;
			                              game.loading = false; //finished loading
			                              continue;
					    }
					if(game.keyZero)
					{
                        // setAction(4) applies only past xPos 64. The key flags are cleared either
                        // way.
                        if(game.player.xPos > 64)
                        	game.player.setAction(4);
						game.resetKeyFlags();
						game.clearKeyBuffer();
					}                
                        // Physics, blocks and input are handled only when the player is not
                        // stunned, not in a transition, and the level is neither failed nor
                        // cleared. Otherwise the else part below counts down the stun or hands
                        // over to a sequence.
                        if(!game.player.sliding && !game.state2.redCard && !game.state2.yellowCard && !game.player.showingPanel)
                        {
	                        	game.player.scrollWithLevel();
			  				game.state2.updateEmitters();
						    // Movement keys are handled only while xPos is below mapTileCount*16. Past
						    // that point none of the keys below are read or cleared.
						    if(game.player.xPos < (game.state2.mapTileCount*16))
						    {
								if(!game.keyLeft && !game.keyRight && !game.player.inAir)
								{
									if(game.player.frame % 3 == 0)
										game.player.decelerate();
									game.player.updateState(); //alternate between idle anims
								}
								if(game.keyRight)
								{
					              if(!game.player.inAir)
	  							  {
					                game.keyRightLit = true;
					            	// Pressing right while facing left first runs brake until
					            	// speed reaches 0. The tick after that only flips the
					            	// direction, and stepping starts on the following press.
					            	if(game.player.facingLeft)
									{ 
			 				          if(game.player.speed > 0) //slow down the stop for turnaround anim
									   game.player.brake();
			                		  else
									  {
									    game.player.turning = true; //change direction
									    game.player.facingLeft = false;//now turnaround is done
									  }
									}
									else //forward
									{
					        		  game.player.accelerate(); 
					                }
					              }
					              game.keyRight = false;
								}
								else if(game.keyLeft) //left:
								{
					              game.keyLeft = false;
					              if(!game.player.inAir)
	  							  {
					              game.keyLeftLit = true;
								  // Unlike right, turning to the left also takes a step on the
								  // same tick, and only when not on a floe (onFloe).
								  if(game.player.facingLeft)
								  {
			        			   game.player.accelerate();
			                      }
								  else if(game.player.speed > 0) //slow down the stop for turnaround anim
								  {
								    game.player.brake();
								  }
			                	  else if(!game.player.onFloe)
								  {
								    game.player.turning = true; //change direction
								    game.player.facingLeft = true;
								    game.player.accelerate();
								  }
					              }
								}
								else
								if(game.keyDown)//down 
								{
				                  game.keyDown = false;
					              if(!game.player.inAir)
	  							  {
				                  game.keyDownLit = true;
	                  			  game.player.crouch();
	  							  }
								}
								else if(game.keyUp)//up (jump)
								{
				                  game.keyUp = false;
					              if(!game.player.inAir)
	  							  {
				                  game.keyUpLit = true;
	                  			  game.player.jump();
								  }
								}
							//now animate falling, etc
							if(game.player.inAir)
							{
								game.player.updateMotion();
							}
							else
								game.player.updateAnimation();
							{
		                        if(game.player.turning)
									{
										game.repaint();
										game.player.updateCamera();
									}
		                        // The clock (state2.frame) goes up once every 8 frames. At about 30 ms per tick
		                        // that is at least 0.24 s per unit. After 999999 it wraps to 0.
		                        if(game.state2.frame < 999999)
									{
		                		 	if(game.player.frame % 8 == 0) 
									  	game.state2.frame++;
									}
									else
										game.state2.frame = 0;
		       	  				if(game.player.frame % 10 == 0)
									game.player.spawnClouds();
							}
                            // Only reached while input is handled, i.e. player left of
                            // mapTileCount*16.
								if(game.player.speed == 0) 
								  game.player.driftClouds(); //drifts the clouds
						    }
                        }
                        else
                        {
						if(game.player.sliding)
						{
							game.repaint();
							if(game.player.momentum > 0)
							  game.player.momentum--;
							else
							{
							  game.player.sliding = false;
		  						  game.player.blocked = false;
		  						  game.player.stopped = false;
							  // Called once, when momentum has already reached 0. The hit flags
							  // are cleared on the same tick.
							  game.state2.drift = game.state2.baseDrift; //back to the track's own drift
							  game.resetKeyFlags();
							  game.clearKeyBuffer();
							}
							if(game.player.inAir)
							{
								game.player.updateMotion();
							}
							else
								game.player.updateAnimation();
						}
						if(game.state2.redCard || game.state2.yellowCard)
						{
						  game.playActive = false;
							game.subMode = 0;
							game.animPhase = 4;
						}
                        if(game.player.showingPanel)
                        {
                          game.playActive = false;
	              			  game.subMode = 0; //submode of this process
	              			  game.animPhase = 4;
                        }
                        }
		    }
		    else
			  if(game.player.showingPanel) //intro/outro
              {
                // Intro/outro sequence. subMode 0 runs 5 ticks (animPhase 4 down to 0, then the
                // switch). subMode 1 runs up to 17 ticks and can be skipped by input unless
                // panelKind is 2. subMode 2 runs 5 ticks, then either returns to the menu
                // (panelKind 2) or resumes play.
                switch(game.subMode)
                {
                  case 0:
                  {
                    if(game.animPhase > 0)
					    game.animPhase--;
	    			else
					{
					game.subMode = 1;
					game.animPhase = 16;
				      game.resetKeyFlags();
				      game.clearKeyBuffer();
					}
		      	  }
                  break;		
                  case 1:
                  {
                    if(game.animPhase > 0)
					{
					    game.animPhase--;
				      if((game.player.panelKind != 2)&&(game.inputPending))
				      {
        				  game.animPhase = 0;
        				  game.inputPending = false;
				      }
					}
	    			else
					{game.subMode = 2;
					game.animPhase = 4;
				      game.resetKeyFlags();
				      game.clearKeyBuffer();
					}
		      	  }
                  break;		
                  case 2: //decide where to go
                  {
                    if(game.animPhase > 0)
					{
					    game.animPhase--;
					}
					else
					{
						if(game.player.panelKind == 2) //back to menu (death only)
						{
							  pause(200);
			                  game.loadMenuImages();
			                  game.state = 1; //menu
			                  game.state2.redCard = false;
	              			  game.subMode = 0; //submode of this process
							  game.scene = 0;
							  game.menuPage = 0;
							  game.cursorSide = 0; //0 normal selection
			                  game.resetKeyFlags();
			                  game.clearKeyBuffer();
	              			  game.animPhase = 8;
        			          game.loading = false; //finished loading
						continue;
		                      }
			              game.playActive = true;  //continue
        				  game.player.showingPanel = false;
	              			  game.animPhase = 4;
							  game.subMode = 0; //submode of this process
	              			  game.resetKeyFlags();
				      game.clearKeyBuffer(); 
					}
		      	  }
                  break;		
                }
		    }
          
              // Checked after the branches, so the rest of this pass (the result switch and the
              // repaint) still runs in state 2. The result screen takes effect from the next pass.
              if(game.state2.trackFinished) //track finished
              {
                game.state = 100;
                game.subMode = 0; //submode of this process
                game.animPhase = 8;
                game.playActive = false; //track over
              }
                
              // This switch runs on every gameplay tick whatever branch ran above, so the tick
              // that sets redCard or yellowCard also takes the first step of the result
              // sequence. It shares subMode and animPhase with the intro/outro switch.
              if(game.state2.redCard || game.state2.yellowCard)
              {
                switch(game.subMode)
                {
                  case 0:
                  {
                    if(game.animPhase > 0)
					{
					    game.animPhase--;
                        game.player.applyAction();
					}
                    else
                    {
					    game.subMode = 1;
					    game.animPhase = 4;
				      game.resetKeyFlags();
				      game.clearKeyBuffer(); 
						}
                  }
                  break;		
                  case 1:
                  {
                    if(game.animPhase > 0)
                    {
					  game.animPhase--;
                    }
                    else
                    {
					   game.subMode = 2;
					   game.animPhase = 2;
				      game.resetKeyFlags();
				      game.clearKeyBuffer(); 
					}
                  }
                  break;		
                  case 2:
                  {
                    if(game.animPhase > 0)
                    {
					  game.animPhase--;
                    }
                    else
                    {
					  game.subMode = 3;
					  // The result text stays longer on a fail: 13 ticks against 9 on a clear.
					  // Either can be cut short by input in subMode 3.
					  if(game.state2.redCard)
					    game.animPhase = 12;
					  else
					    game.animPhase = 8;
					}
                  }
                  break;		
                  case 3:
                  {
                    if(game.animPhase > 0)
                    {
					    game.animPhase--;
        					if(game.inputPending)
        					{
            				  	game.animPhase = 0;
            				  	game.inputPending = false;
        					}
                    }
                    else
                    {
					    game.subMode = 4;
					    game.animPhase = 4;
				      game.resetKeyFlags();
				      game.clearKeyBuffer(); 
					}                    	
                  }
                  break;	  
                  case 4:
                  {
                    if(game.animPhase > 0)
                      game.animPhase--;
                    else
                    {
                              if(game.state2.yellowCard)                  
                              {
                                  game.state2.cardCount++;
                                  game.resetKeyFlags();
				      game.clearKeyBuffer(); 
                                  // deathTicks of 2 gives subMode 5 three ticks (2, 1, then 0)
                                  // before play resumes on a cleared level.
                                  game.player.deathTicks = 2;
                                  game.player.facingLeft = false;
                                  game.player.respawn(game.player.xPos);
		                     game.repaint();
		                      //wait until the player has left
		                      while(!game.player.retreat())
							  {
				          			pause(30);
		              				 game.repaint();
							  }
                              }
                      game.resetKeyFlags();
				      game.clearKeyBuffer(); 
					  game.animPhase = 4;
					  game.subMode = 5;
					  game.player.yPos = 96;
					  game.blinkTick = 5;
					}
                  }
                  break;		
                  case 5: //final state, waits for transition
		    {
		      // A failed level counts down animPhase and goes back to the menu. A cleared level
		      // counts down deathTicks instead and resumes play.
		      if(game.state2.redCard)
			    if(game.animPhase > 0)
		        game.animPhase--;
					else
					{
			                      //clears images and goes into menu
					      pause(500);//should wait for the key to be lifted...
			                      game.loadMenuImages();
			                      game.state = 1; //menu
			                      game.state2.redCard = false;
	              			  game.subMode = 0; //submode of this process
							  game.scene = 0;
							  game.menuPage = 0;
							  game.cursorSide = 0; //0 normal selection
			                  game.resetKeyFlags();
			                  game.clearKeyBuffer();
	              			  game.animPhase = 8;
        			          game.loading = false; //finished loading
					continue;
		      	}
		      else
			  {
			    if(game.player.deathTicks > 0)
				    game.player.deathTicks--;
				else
				{
					              game.state2.yellowCard = false;
							  game.playActive = true;  //continue
		              			  game.subMode = 0; //submode of this process
								  game.scene = 0;
				                game.resetKeyFlags();
				                game.clearKeyBuffer(); 
				}
			  }
                    }
                  break;		
                }
              }
                          
		    game.repaint();
		    game.serviceRepaints();
        
		} //state 2 only
		else
		if(game.state == 100) //track result screen
		{
					pause(160); 
					game.processKeys(); 
					game.clearKeyBuffer();
                 // Result timeline at about 160 ms per tick: 9 + 17 + 17 + 9 = 52 ticks,
                 // roughly 8.3 s, before the menu or the credits step. Records are loaded when
                 // subMode 3 starts.
                 if(game.subMode == 0)
                 {
                        if(game.animPhase > 0)
                            game.animPhase--;
                        else
                        {
                                game.animPhase = 16;
                                game.subMode = 1;
                        }
                 }
                 else if(game.subMode == 1)
                 {
                        if(game.animPhase > 0)
                        {
                                game.animPhase--;
                        }
                        else
                        {
                                game.animPhase = 16;
                                game.subMode = 2;
                        }
                 }
                 else if(game.subMode == 2)
                 {
                        if(game.animPhase > 0)
                        {
                                game.animPhase--;
                        }
                        else
                        {
                                game.animPhase = 8;
                                game.subMode = 3;
                                // The comparison has been shown: keep the better time, open the
                                // next track, and save both before the store is read again.
                                if(game.stageTimes[game.state2.level-1] == 0 || game.state2.frame < game.stageTimes[game.state2.level-1])
                                        game.stageTimes[game.state2.level-1] = game.state2.frame;
                                if(game.stageTimes[9] <= game.state2.level)
                                        game.stageTimes[9] = Math.min(game.state2.level + 1, 9);
                                game.saveRecords();
                                game.state2.advanceLevel();
				game.loadRecords();
                        }
                 }
                 else if(game.subMode == 3)
                 {
                        if(game.animPhase > 0)
                        {
                                game.animPhase--;
                        }
                        else
                        {
                                if(!game.state2.finished)
                                {
		          pause(500);//should wait for the key to be lifted...
		                            game.loadMenuImages();
		                            game.state = 1; //menu
		                            game.subMode = 0; //submode of this process
					    game.scene = 0;
		                            game.menuPage = 0;
		                            game.cursorSide = 0; //0 normal selection
		                            game.resetKeyFlags();
		                            game.clearKeyBuffer();
	              			  game.animPhase = 8;
			                    game.loading = false; //finished loading
			                    continue;
                                }
                                else
                                {
                                    //full credits
                                    game.subMode = 4;
			            game.animPhase = 16;
                                }
                        }
                 }                                                               
                 else if(game.subMode == 4)
                 {
				    // The whole-competition screen runs its animPhase down from 16, then the menu.
				    if(game.animPhase > 0)
				    {
				        game.animPhase--;
				        game.repaint();
				        continue;
				    }
				    game.loadMenuImages();
			            game.state = 1; //menu
			            game.scene = 0;
			            game.menuPage = 0;
			            game.cursorSide = 0; //0 normal selection
			            game.resetKeyFlags();
			            game.clearKeyBuffer();
			            game.loading = false; //finished loading
			            continue;
		          }				
			game.repaint();					
		}
		else if(game.state == 3)
		{
					pause(160); 
					game.processKeys(); 
					game.clearKeyBuffer();
                 // Same timeline as the track result screen. Entry values of subMode and animPhase
                 // come from whoever sets state 3.
                 if(game.subMode == 0)
                 {
                        if(game.animPhase > 0)
                            game.animPhase--;
                        else
                        {
                                game.animPhase = 16;
                                game.subMode = 1;
                        }
                 }
                 else if(game.subMode == 1)
                 {
                        if(game.animPhase > 0)
                        {
                                game.animPhase--;
                        }
                        else
                        {
                                game.animPhase = 16;
                                game.subMode = 2;
                        }
                 }
                 else if(game.subMode == 2)
                 {
                        if(game.animPhase > 0)
                        {
                                game.animPhase--;
                        }
                        else
                        {
                                game.animPhase = 8;
                                game.subMode = 3;
                       			game.loadRecords();
                        }
                 }
                 else if(game.subMode == 3)
                 {
                        if(game.animPhase > 0)
                        {
                                game.animPhase--;
                        }
                        else
                        {
                                if(!game.state2.finished)
                                {
									pause(500);//should wait for the key to be lifted...
				                     game.loadMenuImages();
				                     game.state = 1; //menu
				                     game.subMode = 0; //submode of this process
				                     game.scene = 0;
									 game.menuPage = 0;
				                     game.cursorSide = 0; //0 normal selection
				                     game.resetKeyFlags();
				                     game.clearKeyBuffer();
	              			  		 game.animPhase = 8;
				                  	game.loading = false; //finished loading
				                  	continue;
                                }
                                else
                                {
                                    //full credits
                                    game.subMode = 4;
	                 				game.animPhase = 16;
                                }
                        }
                 }                                                               
                 else if(game.subMode == 4)
                 {
	                 game.loadMenuImages();
	                 game.state = 1; //menu
	                     game.scene = 0;
				         game.menuPage = 0;
	                     game.cursorSide = 0; //0 normal selection
	                     game.resetKeyFlags();
	                     game.clearKeyBuffer();
	                     game.loading = false; //finished loading
	                     continue;
			}				
			game.repaint();					
		}
    }
	}
}
