/*
 * Drives the game's menu screens. switchState builds the items, layout and text for one of menu
 * states 0 to 10 in the shared MenuRenderer, handleKey turns key codes into cursor moves,
 * scrolling, back steps or activation, and activateSelected applies the chosen item and follows
 * the row's target to the next state. The static currentState is the only record of the active
 * menu and indexes menu.rows throughout. State 8, the two-column level list, is scrolled and
 * painted here; every other state is painted by MenuRenderer. loadImages(false) must run before
 * the first paint, because it allocates the rows and enters state 0.
 */
package unnamed;

import Main.NintaiiMIDlet;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Actor {
        /**
         * The key sequence that sets GameState.cheatUnlocked when it is the last six keys pressed,
         * in this order, while state 0 is active.
         */
        private int[] keyCodes = { 10, 17, 19, 23, 25, 3 };
        /**
         * Sliding window of the most recent key codes, the same length as keyCodes, with the
         * newest key in the last slot.
         */
        private int[] keyHistory;
       
        /**
         * Active menu state, 0 to 10. It is static, so every MenuScreen shares it, and it is the
         * index into menu.rows for selection, targets and back rows.
         */
        public static int currentState;
        
        GameCanvas2 canvas;
               
        
        
        private MenuRenderer menu;
        
        
        private int visibleRows;          // how many rows fit on screen
        private int scrollOffset;         // top visible row; each row holds two entries
        /**
         * Number of two-entry rows in the level list. It is set when state 8 is entered and bounds
         * scrollOffset.
         */
        private int totalRows; 

        
        /**
         * Top-left corner of the scroll arrow last drawn in the level list.
         */
        private int labelX, labelY;
        /**
         * State that was active before the last switchState call; case 1 uses it to stop sound
         * only when arriving from state 0.
         */
        private int previousState;
        
        public MenuScreen (){
        	
        	// The history starts as zeros, so the cheat cannot match until six real keys have been
        	// recorded.
        	this.keyHistory = new int[this.keyCodes.length];
        	
        	// Run the actor timer every 70 ms, repeating.
        	timer.delayMs = 70;
        	timer.loops = true;
        	
        	this.canvas = GameCanvas2.instance;
        	
    		// The main-menu selection starts at 0; loadImages copies this value back into row 0
    		// after rebuilding the menu.
    		GameState.savedSelection = 0;
    		
    		
    		this.visibleRows = 0; // how many rows fit on screen
    		this.scrollOffset = 0; // top visible row; each row holds two entries
    		this.totalRows = 0;
    		
    		// The renderer gets gameState, but its rows exist only after loadImages calls
    		// allocate.
    		this.menu = new MenuRenderer(gameState);
        	
        }

//#########################################################################################################

        /**
         * Switch to a new menu/submenu state and rebuild its item list,
         * cursor position, and title text. Called when the player navigates
         * between menus.
         */
        private void switchState ( int newState, boolean resetNeeded ) {
                int numItems = 0;
                
                
                // -1 requests a fresh start: it is mapped to state 0 with a forced reset of that
                // row's selection.
                if ( newState == -1 ) {   
                        newState = 0;
                        currentState = 0;
                        this.previousState = 0;
                        resetNeeded = true;
                }
               
                
                // Record the state being left before overwriting it, so the case code below can
                // see where the player came from.
                this.previousState = currentState;
                currentState = newState;
                
                
                //number of visible submenus
                
                menu.visibleCount=7;       
                               
                // Only a reset clears the row's previous cursor; a back navigation passes false so
                // the old selection is kept.
                if (resetNeeded){
                this.menu.rows[newState].reset();
                }
                menu.computeLayout(7);
               

                int[] subCodes = null;
                int[] subFlags = null;
                
                switch ( newState ) {

                
                        case 0:
                        	  
                        	// With hasUrl set, the main menu gets a seventh item, code 48, placed
                        	// before the last item; activating it starts a StartTask thread
                        	// instead of changing menus.
                        	if (NintaiiMIDlet.hasUrl){
                             
                        		 subCodes = new int[] {6,
                 		          		                    8,
                 		          		                    9,
                 		          		                    10,
                 		          		                    11,
                 		          		                    48,
                 		          		                    12};
                         
                         // Flags pair with codes by position, so both arrays must stay the same
                         // length and order.
                         subFlags = new int[] {-1,
                    	   			1,
                    	   			8,
                    	   			2,
                    	   			6,
                    	   			-1,
                    	   			7};
                        		
                        		numItems = subCodes.length;
                        		
                        		// Both variants configure the row first and then hand it the item
                        		// codes. The arguments differ between states only in the values
                        		// passed here.
                        		this.menu.setRow(newState,subCodes,subFlags,-1,subCodes.length,-1,-1,3,-1);
                        		
                        		this.menu.setRowItems( newState, subCodes, numItems );
                        	}else{
                        	subCodes = new int[] {6,
        	          		                    8,
        	          		                    9,
        	          		                    10,
        	          		                    11,
        	          		                    12};
        
					        subFlags = new int[] {-1,
					        			1,
					        			8,
					        			2,
					        			6,
					        			7};
					        numItems = subCodes.length;
					        
					        this.menu.setRow(newState,subCodes,subFlags,-1,subCodes.length,-1,-1,3,-1);
					        		
					        this.menu.setRowItems( newState, subCodes, numItems );
					        	}	

					        // Entering the main menu plays effect 0; every other state except 9
					        // stops sound instead.
					        this.canvas.playEffect((byte)0 );
					        
					        
                        break;

                        case 1:                        
                        	
                        	// Sound is stopped only when coming straight from the main menu, so
                        	// the effect started there does not carry into the options menu.
                        	if (previousState == 0){
                        	this.canvas.stopSound();
                        	}
                        	
                        	// With no preset language, a fourth options entry (code 21, flag 9) is
                        	// added; with a preset language, only the three toggles are shown.
                        	if (NintaiiMIDlet.presetLanguage==null){
                            numItems = 4;
                            subCodes = new int[ numItems ];
                            subFlags = new int[ numItems  ];
                            
                            // The toggle labels come from GameState, so the row shows whichever
                            // on/off code activateSelected stored last.
                            subCodes[ 0 ] = GameState.musicItem;
                            subCodes[ 1 ] = GameState.vibrateItem;
                            subCodes[ 2 ] = GameState.backgroundItem;
                            subCodes[ 3 ] = 21;
                            
                            subFlags[ 0 ] = 1;
                            subFlags[ 1 ] = 1;
                            subFlags[ 2 ] = 1;
                            subFlags[ 3 ] = 9;
                        	  
                            this.menu.setRow(newState,subCodes,subFlags,-1,numItems,-1,0,3,4);
				            this.menu.setRowItems( newState, subCodes, numItems );
                        	
                        	}else{
                        		
                        		subCodes = new int[] {GameState.musicItem,
            	          		                    GameState.vibrateItem,
            	          		                    GameState.backgroundItem};
            
	        					        subFlags = new int[] {1,1,1};
	        					        numItems = subCodes.length;
	        					        
	        					        this.menu.setRow(newState,subCodes,subFlags,-1,subCodes.length,-1,0,3,4);
	        					        		
	        					        this.menu.setRowItems( newState, subCodes, numItems );
                        		
                        	}
                           
                        break;

                        case 2:
                        	this.canvas.stopSound();
                            numItems = 3;
                            subCodes = new int[ numItems ];
                            subFlags = new int[ numItems  ];
                            subCodes[ 0 ] = 22;
                            subCodes[ 1 ] = 23;
                            subCodes[ 2 ] = 24;
                            subFlags[ 0 ] = 3;
                            subFlags[ 1 ] = 4;
                            subFlags[ 2 ] = 5;
                            
                            this.menu.setRow(newState,subCodes,subFlags,-1,subCodes.length,-1,0,3,4);
				            this.menu.setRowItems( newState, subCodes, numItems );
                            
                            break;

                        case 3:
                        	
                        	this.canvas.stopSound();
                            // Number of text lines that fit in the layout frame after a margin on
                            // each side. Example: frame 200, margin 10, lineHeight 15 gives (200 -
                            // 20) / 15 = 12 lines for the text scroller.
                            int tY = (this.menu.layout.frame - (GameState.margin << 1)) / GameState.lineHeight;
                            
                            
                            this.canvas.levelLoader.setTextId(27, tY );
                            this.menu.setRow(newState,null,null,22,0,-1,2,-1,4);
                            
                            break;

                        case 4:
                        	
                        	this.canvas.stopSound();
                        	
                            int tY_temp = (this.menu.layout.frame - (GameState.margin << 1)) / GameState.lineHeight;
                            
                            this.canvas.levelLoader.setTextId(28, tY_temp );
                            this.menu.setRow(newState,null,null,23,0,-1,2,-1,4);

                            break;
                       
                        case 5:
                                                                     	
                            int tY_temp5 = (this.menu.layout.frame - (GameState.margin << 1)) / GameState.lineHeight;
                            
                             	canvas.stopSound();
                            
                            
                            // Three strings are joined with newlines, so TextLayout starts each
                            // one on its own line.
                            String s = GameCanvas2.strings.getString(31)+"\n"+  GameCanvas2.strings.getString( 29 )+"\n"+GameCanvas2.strings.getString( 30 );
                  
                            
                            canvas.levelLoader.setText(s, tY_temp5 );
                            this.menu.setRow(newState,null,null,24,0,-1,2,-1,4);

                         
                            break;

                        case 6:
                                
                                this.canvas.stopSound();
                                String title="";
                                
                                // The about text is assembled from strings 32 to 35 with literal
                                // name, version and studio values after their labels, one entry
                                // per line.
                                title = GameCanvas2.strings.getString(32) +"\n";
                                title = title + ("Nintaii") +"\n";
                                title = title + GameCanvas2.strings.getString(33) +("1.0.3")+"\n";
                                title = title + GameCanvas2.strings.getString(34) + ("Example Studio")+"\n";
                                title = title + GameCanvas2.strings.getString(35);
                
                                int tY_temp2 = (this.menu.layout.frame - (GameState.margin<<1))/GameState.lineHeight ;
                                
                              
                                canvas.levelLoader.setText(title, tY_temp2 );
                                this.menu.setRow(newState,null,null,11,0,-1,0,-1,4);
                          
                            break;
                            
                            
                        //set title for EXIT menu
                        
                        case 7:
                        
                        		this.canvas.stopSound();
                        		
                        		// Wraps the confirm text to measure its height, then centres it in
                        		// the space below the header.
                        		GameCanvas2.messageText.wrap(this.canvas.font,  GameCanvas2.strings.getString(36), GameState.screenWidth );
                                
                                int lineHeight = GameCanvas2.messageText.getHeight();
                                
                                // Example: screen 320, header bottom plus margin 100, text height
                                // 40 gives (320-100-40)/2 = 90.
                                int y = ((GameState.screenHeight) - (MenuRenderer.headerY+MenuRenderer.headerHeight+GameState.margin) - lineHeight) >> 1;
                               
                                
                                MenuRenderer.messageY = y + MenuRenderer.headerY+MenuRenderer.headerHeight;
                                
                                this.menu.setRow(newState,null,null,-1,0,-1,0,1,2);
                                
                                break;

                        case 8:

                        		this.canvas.stopSound();
  							
                        	// Each row holds two levels, so an odd level count needs one extra
                        	// row. Example: maxLevel 10 means 11 levels, which gives 11 / 2 = 5
                        	// rows plus 1, so 6 rows.
                        	this.totalRows = (PuzzleBoard.maxLevel + 1) / 2; // each row shows 2 entries
                        	if ((PuzzleBoard.maxLevel + 1) % 2 == 1)
      							totalRows++;
                    	  	this.menu.setRow(newState,null,null,-1,0,-1,0,-1,4);
                        break;
                        
                        case 9:
                               
                        	// Each installed locale tag is mapped to the item code that labels it.
                        	// Any tag not among the five listed leaves its slot at 0.
                        	int[] codes = new int[NintaiiMIDlet.locales.size()];
                        	
                            
                          	for( int i = 0; i < codes.length; i++ ) {
                			
                          		String lang = (String)NintaiiMIDlet.locales.elementAt(i);
                			
                			
                          		if( lang.equals("en-GB") ) {
                			        codes[i] = 43;
                			
                          		}else if( lang.equals( "fr-FR") ) {
                          			codes[i] = 47;
                			
                          		}else if( lang.equals( "it-IT") ) {
                          			codes[i] = 44;
                			
                          		}else if( lang.equals( "de-DE") ) {
                          			codes[i] = 46;
                			}else if( lang.equals( "es-ES") ) {
                          			codes[i] = 45;
                			}                                     
                          	}
                    	  	
                          	
                            // The cursor starts on the stored language index. currentState already
                            // equals newState here, so this sets the language row.
                            this.menu.rows[ currentState ].selected = GameState.languageItem;
                            
                            numItems = codes.length;
                            
                            this.menu.setRow(newState, codes,null,-1,numItems,+1,1,3,4);
                            
				            this.menu.setRowItems( newState, codes, numItems );                      
                      
                            break;
                            
                            
                        case 10:
                        	
                        	this.canvas.stopSound();
                      // Centres the message for string 49 below the header, using the same
                      // arithmetic as the exit screen.
                      GameCanvas2.messageText.wrap(this.canvas.font, GameCanvas2.strings.getString(49) , GameState.screenWidth );
                            
                            int lh = GameCanvas2.messageText.getHeight();
                            
                            int yl = ((GameState.screenHeight) - (MenuRenderer.headerY+MenuRenderer.headerHeight+GameState.margin) - lh) >> 1;
                           
                            
                            MenuRenderer.messageY = yl + MenuRenderer.headerY+MenuRenderer.headerHeight;
                            
                            this.menu.setRow(newState,null,null,-1,0,-1,0,1,2);
                            
                            break;

                }
                
        }

//##################################################################################################

        private void activateSelected() {
                // Stays true only when an action has already left the menu, which blocks the
                // target navigation at the end.
                boolean resetNeeded = false;
                

                // Items with stringId -1 or -2 are skipped by the guards below, so activating them
                // does nothing except follow the row target.
                if ( currentState == 0 ) {
                        
                                             
                        if (menu.items[ menu.rows[currentState].selected ].stringId != -1 && menu.items[ menu.rows[currentState].selected ].stringId != -2) {
                        	
                        	  // Code 6 leaves the menu: sound stops, the actor switches to screen
                        	  // 2 and loading restarts from step 0 with the splash flag set.
                        	  if (menu.items[menu.rows[currentState].selected].stringId == 6) {
                        		  this.canvas.stopSound();
                        		  resetNeeded = true;
                        	   		
                        	      Actor.switchScreen(2);
                        	      GameState.loadStep = 0;
                        	      	
                        	        gameState.splashing = true; 
                        	        
                        	}else if (menu.items[menu.rows[currentState].selected].stringId == 48){
                        		
                        		// Opens the web page on its own thread so the key handler
                        		// returns straight away.
                        		Thread thread = new Thread( new StartTask(this) );
                        		thread.start();
                        		
                        	}       
                                               
                        }
                       
                } else if ( currentState == 1 ) {
                	
                	if (menu.items[ menu.rows[currentState].selected ].stringId != -1 && menu.items[ menu.rows[currentState].selected ].stringId != -2){
                		
                	switch ( menu.items[ menu.rows[currentState].selected ].stringId ) {
                	
                	     // Each toggle pair works the same way: store the opposite item code so
                	     // the label flips on the next rebuild, change the setting flag, save
                	     // settings at once, then apply the change to the device.
                	     case 13:
                	    	 	
                	    	 	GameState.musicItem = 14;
                	    	 	
                	    	 	GameCanvas2.soundEnabled = false;
                	    	 	GameCanvas2.saveSettings();
                	    	 	  this.canvas.stopSound();
          
                	        break;
                	    	 
                	     case 14:
                	    	 	
                	    	 	GameState.musicItem = 13;
                	    	 	
                	    	 	GameCanvas2.soundEnabled = true;
                	    	    GameCanvas2.saveSettings();
                	    	 	
                	    	    
                	    	    this.canvas.stopSound();
                	    	    // Sound is stopped first so the confirmation effect plays from a
                	    	    // clean state.
                	    	    this.canvas.playEffect((byte)1);
                	    	    
                	        break;
                	        
                	     case 17:
                 	    	
            	    	 		GameState.vibrateItem = 18;
            	    	 		
            	    		 	GameCanvas2.vibrationOn = false;
            	    		 	GameCanvas2.saveSettings();
            	    		 	
                 	    	 	
            	    		 	 canvas.setVibrationEnabled( false );
                 	    	 	
                 	        break;
                 	    	 
                 	     case 18:
                 	     	
                 	     		GameState.vibrateItem = 17;
                 	    		 	GameCanvas2.vibrationOn = true;
                 	    		 	GameCanvas2.saveSettings();
                 	    		 	
                 	    		 	   canvas.setVibrationEnabled( true );
                 	    		        
                 	    		   // Turning vibration on gives a 500 ms pulse as feedback.
                 	    		   canvas.vibrate(500);
                 	    		       
                 	        break;
                 	        
                 	     // The background toggle also reloads the menu background image, so the
                 	     // change shows immediately.
                 	     case 19:
                 	    	 
                 	    		 	PuzzleCanvas.blueBackground = true;
                 	    		 	GameState.backgroundItem = 20;
                 	    		 	GameCanvas2.saveSettings();
                 	    		 	
                 	    		 	MenuRenderer.loadBackground();
                 	    		 
                 	        break;
                 	        
                 	     case 20:
            	    	 	
            	    		PuzzleCanvas.blueBackground = false;
        	    		 	GameState.backgroundItem = 19;
        	    		 	GameCanvas2.saveSettings();
        	    		 	
        	    		 	
        	    		 	MenuRenderer.loadBackground();
            	    	
                 	        break;
                 	        
                    default:
                            break;
                }
                }

                } else if ( currentState == 9 ) {
                        // The language is chosen by its position in the list.
                        // LanguageScreen.localeIndex converts that position before the strings are
                        // reloaded.
                        GameState.languageItem = menu.rows[currentState].selected;
                    
                    // GameState.language is set first and its value is also passed to GameCanvas2.loadStrings.
                    GameCanvas2.loadStrings( GameState.language =  LanguageScreen.localeIndex( menu.rows[currentState].selected  ) );

                } else if ( currentState == 10 ) {
                	
                	  // Like item 48 in the main menu, this confirmation opens the link on a
                	  // separate thread.
                	  Thread thread = new Thread( new StartTask(this));
              		  thread.start();
                	 
                } else if ( currentState == 7 ) {
                		// Progress and settings are saved before the MIDlet is destroyed, because
                		// nothing after destroyApp is relied on to persist them.
                		PuzzleCanvas.instance.saveProgress();
                		GameCanvas2.saveSettings();
                		
                		NintaiiMIDlet.getInstance().destroyApp(false);
                		
                }      
                

                
                // Follows the row's target. The row is reset only when the target is a different
                // state; the language menu keeps its cursor even when moving to another state.
                if (!resetNeeded && menu.hasTarget(currentState)) {
                        
                        int nextState = menu.getTarget(currentState);
                        
                        
                        if (nextState != currentState){
                        	resetNeeded=true;
                        }else{
                        	resetNeeded=false;
                        }
                        
                        if ((currentState == 9))
                                resetNeeded = false;

                        switchState( nextState, resetNeeded );

                }
                

        }

//#################################################################################################

        protected final void handleKey( int key ) {
                
                if (currentState==0){
                        
                         // compare the latest keys with the cheat sequence
                         for ( int i = 0; i < this.keyCodes.length - 1; i++)
                                 this.keyHistory[i] = this.keyHistory[i + 1];
                         // The newest key goes in the last slot after the others have shifted down
                         // one place, so the window always holds the last six keys.
                         this.keyHistory[ this.keyCodes.length - 1] = key;
                        
                         // Every position must match; one mismatch fails the check. Once set,
                         // cheatUnlocked is not cleared here.
                         boolean pass = true;
                         for ( int i = 0; i < this.keyCodes.length; i++)
                                 if( this.keyCodes[i] != this.keyHistory[i] )
                                         pass = false;
                        
                         if( pass ){
                                 GameState.cheatUnlocked = true;
                         }
                
                }
                
                
                switch ( key ) {
              
	                // Keys 1 and 18 move up. The level list scrolls by one row and stops at 0; the
	                // text states 3 to 6 scroll their text; all other states move the cursor back.
	                case 1:
	                case 18:
	                	
	                	if (currentState == 8) {
     	                    scrollOffset--;
     	                    if (scrollOffset < 0) scrollOffset = 0;
     	                } else if (currentState != 5 && currentState != 4 && currentState != 3 && currentState != 6) menu.movePrevious(currentState);
	                	else canvas.levelLoader.scroll(true);
	               
	               break;
	                
	                
	                case 6:
	                case 24:
	                	
	                	if (currentState == 8) {
	                		// Scrolling down is allowed only when some rows are hidden. The offset
	                		// is clamped to totalRows - visibleRows, so the last row sits at the
	                		// bottom. Example: 6 rows with 4 visible gives a maximum offset of 2.
	                		if (totalRows > visibleRows) {
	                        scrollOffset++;
	                        if (scrollOffset > totalRows - visibleRows) scrollOffset = totalRows - visibleRows;
	                		}
	                    } else if (currentState != 5 && currentState != 3 && currentState != 4 && currentState != 6) menu.moveNext(currentState);
	                	else canvas.levelLoader.scroll(false);
	                       
	                       break;
	                       
	                // Key 21 does not activate on states 7 and 10, so those two screens react only
	                // to key 27.
	                case 21:
	                	
	                	if (currentState != 7 && currentState != 10) this.activateSelected();
	                	break;

	                case 27:
	                	
	                	this.activateSelected();
	                	break;

	                // Going back passes false, so the earlier menu keeps its cursor position.
	                case 29:

                        if( menu.hasBackRow(currentState) ) 
                                this.switchState( menu.getBackRow( currentState), false );
                        break;
   
                }
       
        }

        public final void onVisibilityChanged( boolean vis ) {
                // Images are released when hidden and loaded again in loadImages.
                if ( !vis ) {
                        MenuRenderer.releaseImages();
                }
        }

        /**
         * When first is true, nothing is set up here. Otherwise all 11 menu rows are allocated,
         * images are loaded, the main menu is rebuilt without a reset, and the saved main-menu
         * selection is restored afterwards.
         */
        public final void loadImages( boolean first ) {
                if( !first ) {
                	
                	this.menu.allocate(11);
                	
                	MenuRenderer.loadImages();
                	switchState( 0, false );
                        this.menu.rows[0].selected = GameState.savedSelection;
                }
        }

        /**
         * Clears to blue every frame. The level list is drawn here; every other state is delegated
         * to MenuRenderer.
         */
        public final void paint( Graphics g ) {

        	//Filling the screen with blue
        	
        	g.setColor(0, 0, 255);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			
			if (currentState == 8){
					
             // y is the height of the grey title band; rowYOffset is both the row pitch and the
             // first row's top.
             int y = GameState.margin+2;
             int rowYOffset = GameState.margin + (GameState.margin >> 1);
             
 			
 			// visibleRows is recomputed on every paint, and the scroll limits in handleKey use the
 			// last value. Example: height 320, margin 8 gives rowYOffset 12 and (320 - 12 - 8) /
 			// 12 = 25 rows.
 			this.visibleRows = (GameState.screenHeight - rowYOffset - GameState.margin)/ rowYOffset ;// how many rows fit on screen
 					
			
 			MenuRenderer.paintBackground(g);
			
             
            // Title text uses the text glyphs; the level entries below switch to levelGlyphs.
            this.canvas.font.setGlyphs(GameCanvas2.textGlyphs);
             
             g.setColor( 0x626262 );
             g.fillRect(0, 0, GameState.screenWidth, (y ));
             
             
            
             this.canvas.font.drawString(g, GameCanvas2.strings.getString(41), (GameState.screenWidth >> 1), 0, Graphics.HCENTER|Graphics.TOP);
            
            
            int firstColX,
            secondColX;
            
            int textOffset = 0;
            int imageYOffset = 0;

            

            // Column positions depend on the screen width band. Up to 176 px, the left column sits
            // at the edge and the text starts 1.5 cell widths in, past the banner image. From 240
            // px up, the extra width is shared out as side padding.
            if (GameState.screenWidth <= 128) {
                    firstColX = -1;
                    secondColX = (GameState.screenWidth >> 1) - 2;
                    textOffset = GameState.cellWidth + (GameState.cellWidth >> 1);
                    imageYOffset = (GameState.cellHeight >> 1) + (GameState.cellHeight >> 2);

            } else if (GameState.screenWidth <= 176) {
                    firstColX = -1;
                    secondColX = (GameState.screenWidth >> 1) - 2;
                    textOffset = GameState.cellWidth + (GameState.cellWidth >> 1);
                    imageYOffset = 1;

            } else if (GameState.screenWidth < 240) {
                    firstColX = 1;
                    secondColX = GameState.screenWidth >> 1;
                    textOffset = rowYOffset;
                    imageYOffset = 1;
            } else {
                    // Example: width 320 gives (320 - 240) / 4 = 20, so the columns start at x 21
                    // and x 180.
                    firstColX = 1 + (GameState.screenWidth - 240) / 4;
                    secondColX = (GameState.screenWidth >> 1) + (GameState.screenWidth - 240) / 4;
                    textOffset = rowYOffset;
                    imageYOffset = 1;
            }

            // Determine starting index and first Y position for first column
            int colIndex = scrollOffset << 1;
            // Two entries per row, so the first level shown is twice the scroll offset. Example:
            // offset 3 starts at level index 6, labelled "7.".
            int yPos = rowYOffset;
            
           
            this.canvas.font.setGlyphs(GameCanvas2.levelGlyphs);

            // Each pass draws a left and a right entry and advances colIndex by two; indexes past
            // maxLevel are skipped.
            for (int colSlot = 0; colSlot < visibleRows; colSlot++)
            {
                    if (colIndex <= PuzzleBoard.maxLevel)
                    {
                    	
                            // A banner image shows whether the level is solved, followed by its
                            // number and name.
                            if (PuzzleCanvas.levelSolved[colIndex])
                                    g.drawImage(GameState.solvedBanner, firstColX + 2, yPos + imageYOffset, Graphics.TOP | Graphics.LEFT);
                                    
                            else
                            	g.drawImage(GameState.unsolvedBanner, firstColX + 2, yPos + imageYOffset, Graphics.TOP | Graphics.LEFT);
                          
                            // Render name only (trim move count)
                            String fullName = PuzzleBoard.titles[colIndex];
                            // The name keeps only the part before the space that precedes "(".
                            // Example: "Cross (12)" becomes "Cross".
                            int parenPos = fullName.indexOf("(");
                            String nameOnly = fullName.substring(0, parenPos - 1);
                            // Screens up to 176 px drop the space after the number to save width.
                            if (GameState.screenWidth <= 176)
                                    this.canvas.font.drawString(g, String.valueOf(colIndex + 1) + "." + nameOnly, firstColX + textOffset, yPos + 2, Graphics.TOP | Graphics.LEFT);
                            else
                                    this.canvas.font.drawString(g, String.valueOf(colIndex + 1) + ". " + nameOnly, firstColX + textOffset, yPos + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    colIndex++;

                    if (colIndex <= PuzzleBoard.maxLevel){
                            if (PuzzleCanvas.levelSolved[colIndex])
                                    g.drawImage(GameState.solvedBanner, secondColX + 2, yPos + imageYOffset, Graphics.TOP | Graphics.LEFT);
                            else
                            	g.drawImage(GameState.unsolvedBanner, secondColX + 2, yPos + imageYOffset, Graphics.TOP | Graphics.LEFT);
                    
                            // Render name only (trim move count)
                            String fullName = PuzzleBoard.titles[colIndex];
                            int parenPos = fullName.indexOf("(");
                            String nameOnly = fullName.substring(0, parenPos - 1);
                            
                            if (GameState.screenWidth <= 176)
                            	this.canvas.font.drawString(g, String.valueOf(colIndex + 1) + "." + nameOnly, secondColX + textOffset, yPos + 2, Graphics.TOP | Graphics.LEFT);
                            else
                            	this.canvas.font.drawString(g, String.valueOf(colIndex + 1) + ". " + nameOnly, secondColX + textOffset, yPos + 2, Graphics.TOP | Graphics.LEFT);
                            
                            // The row's y advances only after its right entry is drawn.
                            yPos += rowYOffset;
                    }
                    colIndex++;
            }
            
            // Draw up arrow if can scroll up
            if (scrollOffset > 0)    {
                    // Centres the icon horizontally: minus binds tighter than >>, so this is
                    // (width - iconWidth) / 2. The clip keeps only the icon's left half for the up
                    // arrow. Example: width 240, icon 20 gives x 110.
                    this.labelX = GameState.screenWidth - GameState.arrowIcon.getWidth() >> 1;
                    this.labelY = GameState.screenHeight - GameState.arrowIcon.getHeight() - GameState.margin;
                    g.setClip(this.labelX, this.labelY, GameState.arrowIcon.getWidth() >> 1, GameState.arrowIcon.getHeight());
                    g.drawImage(GameState.arrowIcon, this.labelX, this.labelY, Graphics.TOP | Graphics.LEFT);
            }

            // Draw down arrow if can scroll down
            if (scrollOffset < totalRows - visibleRows){
            	// The down arrow sits just right of the up arrow. The image is drawn half its
            	// width to the left, so the clip shows only its right half.
            	this.labelX = GameState.screenWidth - GameState.arrowIcon.getWidth() >> 1;
            	this.labelX += (GameState.arrowIcon.getWidth() >> 1);
                    this.labelY = GameState.screenHeight - GameState.arrowIcon.getHeight() - GameState.margin;
                    g.setClip(this.labelX, this.labelY, GameState.arrowIcon.getWidth() >> 1, GameState.arrowIcon.getHeight());
                    g.drawImage(GameState.arrowIcon, this.labelX - (GameState.arrowIcon.getWidth() >> 1), this.labelY, Graphics.TOP | Graphics.LEFT);
            }

            // Later drawing needs the full screen, so the clip set for the arrows is undone here.
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); // restore full clip
			
			// The soft-key hints come from row 8's settings, which switchState(8) set up.
			gameState.drawSoftKeys(this.menu.rows[8].leftHintId, this.menu.rows[8].rightHintId, g);
			
		}else{
			
			menu.paint( g, currentState );
        	
		}

    }

}
