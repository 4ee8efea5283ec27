import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Contrôleur d'états : répartit les événements selon l'état courant et dessine les menus
public final class GameRenderer 
{
    PuzzleCanvas app;
    // The same canvas under the name that PuzzleCanvas reads
    PuzzleCanvas canvas;
    
    int counter = 0 ;

    GameRenderer(PuzzleCanvas theApp) 
    {
        this.app = theApp;
        this.canvas = theApp;
    }

    // Dispatcher global des états
    public final boolean handleEvent(int keyType,int x,int y) 
    {
        // This switches on the global GameState.state. keyType is the event kind, as in
        // PuzzleCanvas.handleInput: 0 for press, 2 for release, 4 for key. It always returns true.
        switch (GameState.state) 
        {
        case 1:
            handleIntro(keyType,x,y);
            break;
        case 2:
        case 3:
        case 5:
        case 11:
            app.onEvent(keyType,x,y);
            break;
        case 4:
            handleMenu(keyType,x,y);
            break;
        case 8:
            handleGame(keyType,x,y);
            break;

        // Choix de la taille de la grille (3, 4 ou 5)
        case 10:
        	// A press records the chosen size button (1 to 3). The release acts on levelChoice, so
        	// it need not land on the same button.
        	if(keyType==0){
        		app.selection=0;
        		app.levelChoice=0;
        		for(int i=0; i<3; i++){
        			if(isHit(toScreenX(0.0F),toScreenY(0.33F-i*0.29F),
        					app.buttonNormal.getWidth()/2,app.buttonNormal.getHeight()/3,x,y,4.0F)){
        				app.levelChoice=app.selection=i+1;
        			}
        		}
        	}
        	// The back button is tested on every event, so either a press or a release over it
        	// selects 5.
        	if(isHit(toScreenX(0.75F),toScreenY(-0.9F),app.backButton.getWidth()/2,app.backButton.getHeight()/2,x,y,4.0F)){
        		app.selection=5;
        		app.levelChoice=5;
        	}
        	if(keyType==2){
        		switch(app.levelChoice){
        		case 1:
        			// loadWallImages runs before the state change. gridSize 3, 4 or 5 follows
        			// the button index.
        			app.loadWallImages();
        			GameState.state=12;
        			app.gridSize=3;
        			break;
        		case 2:
        			app.loadWallImages();
        			GameState.state=12;
        			app.gridSize=4;
        			break;
        		case 3:
        			app.loadWallImages();
        			GameState.state=12;
        			app.gridSize=5;
        			break;
        		case 5:
        			GameState.state=6;
        			break;
        		default:
        			break;
        		}
        		app.selection=0;
        	}
            break;

        // Sélection de l'image du niveau
        case 12:
            handleLevelSelect(keyType,x,y);
            break;

        // Gestionnaire de l'option
        case 13:
            handleOptions(keyType, x, y);
            break;
            
        // Publicité : touche gauche ou écran ouvre le lien, touche droite confirme
        case 14:
        case 15:
            // Only a release acts. The left soft key or any other tap opens the ad's link, and the
            // right soft key confirms: state 14 goes back to state 1, and state 15 ends the
            // MIDlet.
            if (keyType==2)
            {
            	if(PuzzleCanvas.hitTest(x,y,0,app.canvasHeight-app.downloadIcon.getHeight(),app.downloadIcon.getWidth(),app.downloadIcon.getHeight())){
            		app.openStoreLink();
            	}
            	if(PuzzleCanvas.hitTest(x,y,app.canvasWidth-app.skipIcon.getWidth(),app.canvasHeight-app.skipIcon.getHeight(),
            			app.skipIcon.getWidth(),app.skipIcon.getHeight())){
            		if(GameState.state==14){
            			GameState.state=1;
            		}
            		if(GameState.state==15){
            			app.midlet.notifyDestroyed();
            		}
            		// Leaving the switch here is required. The right soft key lies inside the
            		// full-screen test below, which would otherwise open the link right after
            		// confirming.
            		break;
            	}
            	if(PuzzleCanvas.hitTest(x,y,0,0,app.canvasWidth,app.canvasHeight)){
            		app.openStoreLink();
            	}
            }
            break;

        default:
            break;
        }
        return true;
    }
    
    // Menu principal : 4 boutons
    final void paintMenu(Graphics g) 
    {    	
    	// Dessine le background
    	g.drawImage(app.backgroundImage, toScreenX(0.0F), toScreenY(0.0F), Graphics.HCENTER | Graphics.VCENTER);
    	
    	// Dessine les 4 boutons du menu, le bouton sélectionné est surligné
		for (int y = 0; y < 4; y++) 
		{	
			g.drawImage(app.buttonNormal,toScreenX(0.0F), toScreenY(0.33F-y*0.29F), Graphics.HCENTER | Graphics.VCENTER);
			switch (y) 
			{
				case 0:
					    // The fixed Y values in this switch equal 0.33F - y*0.29F for y = 0..3.
					    // handleMenu tests the same positions, so highlight and hit area must be
					    // changed together.
					    if (app.selection==1) g.drawImage(app.buttonSelected,toScreenX(0.0F),toScreenY(0.33F),Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.playIcon, toScreenX(-0.5F), toScreenY(0.33F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.continueButton, toScreenX(0.3F), toScreenY(0.33F), Graphics.HCENTER | Graphics.VCENTER);
						break;
				case 1:
						if (app.selection==2) g.drawImage(app.buttonSelected, toScreenX(0.0F), toScreenY(0.04000002F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.resetIcon, toScreenX(-0.5F), toScreenY(0.04000002F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.resetButton, toScreenX(0.3F), toScreenY(0.04000002F), Graphics.HCENTER | Graphics.VCENTER);
						break;
			
				case 2:
						if (app.selection==3) g.drawImage(app.buttonSelected, toScreenX(0.0F), toScreenY(-0.24999997F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.previewIcon, toScreenX(-0.5F), toScreenY(-0.24999997F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.previewImage, toScreenX(0.3F), toScreenY(-0.24999997F), Graphics.HCENTER | Graphics.VCENTER);
						break;
						
				default:
						if (app.selection==4) g.drawImage(app.buttonSelected, toScreenX(0.0F), toScreenY(-0.53999996F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.menuIcon, toScreenX(-0.5F), toScreenY(-0.53999996F), Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(app.menuButton, toScreenX(0.3F), toScreenY(-0.53999996F), Graphics.HCENTER | Graphics.VCENTER);
						break;
			}
		}
    }

    
    // Sélection dans le menu avec le pointeur
    final boolean handleMenu(int keyType,int x,int y) 
    {
    	if(keyType==0)
    	{
    		// menuChoice keeps the button pressed on touch-down. The release below acts on it
    		// wherever the pointer is released. A press outside all buttons resets it to 0.
    		app.selection=0; //se rassure que la selection soit vide
    		app.menuChoice=0;
    		for(int i=0; i<4; ++i){
				if(isHit(toScreenX(0.0F),toScreenY(0.33F-i*0.29F),
						app.buttonNormal.getWidth()/3,app.buttonNormal.getHeight()/3,x,y,4.0F)){
    		     app.selection=i+1;
    		     app.menuChoice=app.selection; //prend en compte quoi afficher   
				}
    	    }
    	 }
    	if(keyType==2) 
    	{	
    		switch(app.menuChoice){ 
    		case 1:
    			GameState.state=8; 
    			break;

    		case 2:  // restart
    			app.score=0;
    			app.shuffleTiles(); 
    			GameState.state=8; 
    			break;

    		case 3:
    			GameState.state=13; 
    			break;
    			
    		case 4:
    			GameState.state=6;
    			app.selection=1;
    			break;
    			
    		default:
    			break;
    		}
    		app.selection=0; //vide la selection
    	}
    	return true ;
    }
    
    
    // Affichage des 3 compteurs
    final void paintBoard(Graphics g) 
    {    	
    	// Dessine le fond
    	g.drawImage(app.backgroundImage, toScreenX(0.0F), toScreenY(0.0F), Graphics.HCENTER | Graphics.VCENTER);
    	
    	// Dessine les images
    	for (int y = 0; y < 3; y++) 
    	{
    		// Counts are re-read from the score store on every paint.
    		app.counts[y]=app.scores.read(y); //la valeur à afficher à chaque fois selon la valeur i
    		g.drawImage(app.buttonNormal,toScreenX(0.0F),toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
    		switch(y)
    		{  	
    			case 0:
    					g.drawImage(app.scoreBox,toScreenX(-0.5F),toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
    					g.drawImage(app.easyButton, toScreenX(0.3F), toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
    				
    					// dessine les chiffres
    					if(app.counts[0]!=0){
    						// This is the digit count times half a glyph width, halved again when
    						// passed on. Three digits of 12-pixel glyphs give 18, which is a
    						// 9-pixel shift left. A count of zero is not drawn.
    						int textWidth = (app.counts[0]+"").length()*(app.fontImage.getWidth()/10)/2;
    						drawNumber(g,app.counts[0], toScreenX(-0.6F)-textWidth/2,toScreenY(0.33F-y*0.3F));
    					}
    					break;
    		
    			case 1:
		   				g.drawImage(app.scoreBox,toScreenX(-0.5F),toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
			   			g.drawImage(app.mediumButton, toScreenX(0.3F), toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
			   			
			   			// dessine les chiffres
			   			if(app.counts[1]!=0){
			                int textWidth = (app.counts[1]+"").length()*(app.fontImage.getWidth()/10)/2;
			   				drawNumber(g,app.counts[1],toScreenX(-0.6F)-textWidth/2, toScreenY(0.33F-y*0.29F));
			   			}
			   			break;
			   
    			case 2:
    					g.drawImage(app.scoreBox,toScreenX(-0.5F),toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
    					g.drawImage(app.hardButton, toScreenX(0.3F), toScreenY(0.33F-y*0.29F),Graphics.HCENTER | Graphics.VCENTER);
    					
    					//dessine les chiffres
    					if(app.counts[2]!=0){
    						int textWidth = (app.counts[2]+"").length()*(app.fontImage.getWidth()/10)/2;
    						drawNumber(g, app.counts[2],toScreenX(-0.6F)-textWidth/2,toScreenY(0.33F-y*0.29F));
    					}
    					break;
    		
				default:
					break;
    		}
    	}
    	g.drawImage(app.backButton,toScreenX(0.75F),toScreenY(-0.9F),Graphics.HCENTER | Graphics.VCENTER);		
    	g.drawImage(app.smallButton,toScreenX(0.5F),toScreenY(-0.9F),Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(app.backIcon,toScreenX(0.8F),toScreenY(-0.9F),Graphics.HCENTER | Graphics.VCENTER);

    }
     
    // Écran des options : bouton de retour
    final boolean handleOptions(int keyType,int x,int y) 
    {	
    	app.selection=0;
    	if(keyType==0 && isHit(toScreenX(0.75F), toScreenY(-0.9F), app.backButton.getWidth()/2,app.backButton.getHeight()/2,x,y,4.0F)){
    		app.selection=1;
    	}
    	// verifie si on relâche sur le bouton de retour
    	if(keyType==2 && isHit(toScreenX(0.75F), toScreenY(-0.9F),app.backButton.getWidth()/2,app.backButton.getHeight()/2,x,y,4.0F)){
    		GameState.state=4; //on revient au menu principal
    		app.selection=1;
    	}
    	app.selection=0; //contraire de selectionné
    	return true;
    }
    
    // Sélection des niveaux
    final boolean handleLevelSelect(int keyType,int x,int y) 
    {
    	app.selection=0; //choisit que je n'appuie sur rien
    	int idx=0;
		int tileHit=-1;
		
    	switch (keyType) 
    	{
    		case 2:
    			// bouton de retour
    			if(isHit(toScreenX(0.8F),toScreenY(-0.9F),app.backIcon.getWidth()/2, app.backIcon.getHeight()/2,x,y,4.0F)){
            		GameState.state=10; 
            		app.selection=1;
            		break;
    			}
    			for(int l=0; l<3 && tileHit==-1; ++l){
    				for(int c=0; c<3 && tileHit==-1; ++c){
    					// This is the tile centre in normalised units. w/(0.5F*screenWidth) is one
    					// tile width and 0.02 is the gap, so each column steps by a tile plus the
    					// gap. With 60-pixel tiles on a 240-pixel screen the step is
    					// 0.5+0.02=0.52. Rows step down by a tile height plus 0.015.
    					if(isHit(toScreenX(-1.0F+app.wallImages[0].getWidth()/app.viewWidth+(app.wallImages[0].getWidth()/(0.5F*app.viewWidth)+0.02F)*c),toScreenY(1.0F-app.wallImages[0].getHeight()/app.viewHeight-(app.wallImages[0].getHeight()/(0.5F*app.viewHeight)+0.015F)*l), app.wallImages[0].getWidth()/2,app.wallImages[0].getHeight()/2,x,y,4.0F)){
    						// idx counts tiles row-major over the 3x3 grid, so tiles 0 to 8 load
    						// wall0.jpg to wall8.jpg. The loop guards stop at the first hit.
    						tileHit=	idx;
    						app.splitPicture("wall"+tileHit+".jpg");
    						app.score=0;
    						app.shuffleTiles();
    						GameState.state=8;  //démarrer le jeu      							
    					}
    					idx++;
    				}
    			}
            break;
            
    		default:
    			break;
    	}
    	return false;
    }

    // Interaction avec le plateau
    final boolean handleGame(int keyType,int x,int y) 
    { 
    	// quand on relâche le pointeur
    	if(keyType==2){
    		// si je relâche sur le bouton du retour
    		if(isHit(toScreenX(0.9F),toScreenY(-0.9F),app.backIcon.getWidth()/2, app.backIcon.getHeight()/2,x,y,4.0F))
    		{
    			GameState.state=4; 
    		}
    		//sinon si une tuile est cliquée
    		else
    		{
    			int idx=0;
    			int tileHit=-1;
    			for(int l=0; l<app.gridSize && tileHit==-1; ++l)
    			{
    				for(int c=0; c<app.gridSize && tileHit==-1; ++c)
    				{
    					// This uses the same layout as the level tiles but over gridSize rows and
    					// columns, so the index found is the board index.
    					if(isHit(toScreenX(-1.0F+app.tiles[0].getWidth()/app.viewWidth+(app.tiles[0].getWidth()/(0.5F*app.viewWidth)+0.02F)*c),toScreenY(1.0F-app.tiles[0].getHeight()/app.viewHeight-(app.tiles[0].getHeight()/(0.5F*app.viewHeight)+0.015F)*l), app.tiles[0].getWidth()/2, app.tiles[0].getHeight()/2,x,y,4.0F))
    					{
    						tileHit=	idx;
    					}
    					idx++;
    				}
    			}
    		
    			// A miss, a tap on the empty cell or on a tile not beside it is ignored and does not
    			// count as a move.
    			if(tileHit==-1 || app.board[tileHit]==app.emptyTile){
    				return false;
    			}
    			else
    			{  			
    				//Je joue avec le vecteur à une dimension, à chaque fois je vérifie si
    				//dans une direction ( gauche, droite, haut, bas), la position voisine de la courante est vide!
    				if(tileHit>0 &&tileHit%app.gridSize!=0 && app.board[tileHit-1]==app.emptyTile){
    					app.board[tileHit-1]=app.board[tileHit];
    					app.board[tileHit]=app.emptyTile;
    				}
    				else if(tileHit<= app.gridSize*app.gridSize-2 && tileHit%app.gridSize != (app.gridSize-1) && app.board[tileHit+1]==app.emptyTile){
    					app.board[tileHit+1]=app.board[tileHit];
    					app.board[tileHit]=app.emptyTile;
    				}
    				else if(tileHit>=app.gridSize && app.board[tileHit-app.gridSize]==app.emptyTile){
    					app.board[tileHit-app.gridSize]=app.board[tileHit];
    					app.board[tileHit]=app.emptyTile;
    				}
    				else if(tileHit<=app.gridSize*app.gridSize-app.gridSize-1 && app.board[tileHit+app.gridSize]==app.emptyTile){
    					app.board[tileHit+app.gridSize]=app.board[tileHit];
    					app.board[tileHit]=app.emptyTile;
    				}
    				else{
    					return false;
    				}
    				app.score++;
    			}
    		}
    	}

    	else if(keyType==4)
    	{
    		//si on utilise le clavier : cherche la case vide
    		int emptyIndex=0;
    		// A linear search finds the empty cell. Key moves work around it rather than around a
    		// tapped tile.
    		while(emptyIndex<app.gridSize*app.gridSize && app.board[emptyIndex]!=app.emptyTile){
    			++emptyIndex;
    		}
    		// Here x carries the key. It is either a MIDP game action UP, LEFT, RIGHT or DOWN (1,
    		// 2, 5, 6) or a digit key code for 2, 4, 6 or 8 (50, 52, 54, 56). The tile beside the
    		// empty cell slides into it, so UP pulls the tile below the gap upwards.
    		switch(x)
    		{
    			case Canvas.UP:
    			case Canvas.KEY_NUM2:
    				if(emptyIndex<app.gridSize*app.gridSize-app.gridSize){
    					app.board[emptyIndex]=app.board[emptyIndex+app.gridSize];
    					app.board[emptyIndex+app.gridSize]=app.emptyTile;
    					app.score++;
    				}   	
    				break;
    		
    			case Canvas.LEFT:
    			case Canvas.KEY_NUM4:
    				if((emptyIndex+1)%app.gridSize!=0){
    					app.board[emptyIndex]=app.board[emptyIndex+1];
    					app.board[emptyIndex+1]=app.emptyTile;
    					app.score++;
    				}
    				break;
    				
    			case Canvas.RIGHT:
    			case Canvas.KEY_NUM6:
    				if(emptyIndex%app.gridSize!=0){
    					app.board[emptyIndex]=app.board[emptyIndex-1];
    					app.board[emptyIndex-1]=app.emptyTile;
    					app.score++;
    				}
    				break;
    				
    			case Canvas.DOWN:
    			case Canvas.KEY_NUM8:
    				if(emptyIndex>=app.gridSize){
    					app.board[emptyIndex]=app.board[emptyIndex-app.gridSize];
    					app.board[emptyIndex-app.gridSize]=app.emptyTile;
    					app.score++;
    				}  
    				break;
				default: break;
    		}
    		return true;
    	}
        return false; 
    }

    // Écran d'introduction
    final boolean handleIntro(int keyType,int x,int y) 
    {	
    	if(keyType==0)
    	{
    	   	app.selection=0; 
    	}
    	// The touch point is shifted (x-70, y+15) before the test, so the hit box centre lies 70
    	// pixels right of and 15 above the given point. The test uses the full image width but
    	// half its height.
    	if(isHit(toScreenX(0.6F),toScreenY(-0.85F),app.splashImage.getWidth(),app.splashImage.getHeight()/2,x-70,y+15,4.0F))
    	{   
    		app.selection=1;
    	}
		// Either a release after a hit, or a key event with y == -7 or x == 8, moves to state 6.
		// An x of 8 is the MIDP FIRE game action.
		if(keyType==2 && app.selection==1 || (keyType==4 && (-7==y || x==Canvas.FIRE))){
	    	GameState.state=6;
	    	app.selection=1;
	    }

        return true  ;
    } 
    // Touches : haut et bas parcourent les boutons 1 à n en boucle, feu les active
    private boolean moveSelection(int x,int n)
    {
    	if(x==Canvas.DOWN || x==Canvas.KEY_NUM8){
    		app.selection = app.selection<n ? app.selection+1 : 1;
    	}
    	if(x==Canvas.UP || x==Canvas.KEY_NUM2){
    		app.selection = app.selection>1 ? app.selection-1 : n;
    	}
    	return x==Canvas.FIRE || x==Canvas.KEY_NUM5;
    }

    // Menu du jeu au clavier : feu agit comme un relâché sur le bouton choisi
    final void keyMenu(int keyType,int x,int y)
    {
    	if(moveSelection(x,4)){
    		app.menuChoice=app.selection;
    		handleMenu(2,x,y);
    	}
    }

    // Taille de la grille au clavier : feu agit comme un relâché sur le bouton choisi
    final void keyPuzzle(int keyType,int x,int y)
    {
    	if(moveSelection(x,3)){
    		app.levelChoice=app.selection;
    		// -1,-1 lies off the screen, so the release misses the back button
    		handleEvent(2,-1,-1);
    	}
    }

    // Choix de l'image au clavier : le cadre parcourt les 9 vignettes, feu touche la vignette
    final void keyLevelSelect(int keyType,int x,int y)
    {
    	if((x==Canvas.UP || x==Canvas.KEY_NUM2) && app.selection>=3) app.selection-=3;
    	if((x==Canvas.DOWN || x==Canvas.KEY_NUM8) && app.selection<6) app.selection+=3;
    	if((x==Canvas.LEFT || x==Canvas.KEY_NUM4) && app.selection%3!=0) app.selection--;
    	if((x==Canvas.RIGHT || x==Canvas.KEY_NUM6) && app.selection%3!=2) app.selection++;
    	if(x==Canvas.FIRE || x==Canvas.KEY_NUM5){
    		// The thumbnail's centre, laid out as handleLevelSelect tests it
    		float w=app.wallImages[0].getWidth(), h=app.wallImages[0].getHeight();
    		int c=app.selection%3, l=app.selection/3;
    		handleLevelSelect(2,toScreenX(-1.0F+w/app.viewWidth+(w/(0.5F*app.viewWidth)+0.02F)*c),toScreenY(1.0F-h/app.viewHeight-(h/(0.5F*app.viewHeight)+0.015F)*l));
    	}
    }

    // Aperçu au clavier : feu agit comme le bouton de retour
    final void keyOptions(int keyType,int x,int y)
    {
    	if(x==Canvas.FIRE || x==Canvas.KEY_NUM5){
    		handleOptions(2,toScreenX(0.75F),toScreenY(-0.9F));
    	}
    }

    // dessiner le nombre chiffre par chiffre
    final void drawNumber(Graphics gc,int number,int x,int y) 
    {
		String numberString = ""+number;
		for (int i=0;i<numberString.length();i++) 
		{
			char currCharacter = numberString.charAt(i);
			// The digits image holds ten equal glyphs side by side. Subtracting 48 ('0') picks the
			// column, so '7' starts at 7*glyphWidth.
			gc.drawRegion(app.fontImage, (currCharacter-48)*app.fontImage.getWidth()/10, 0, app.fontImage.getWidth()/10, app.fontImage.getHeight(), 0, x+i*app.fontImage.getWidth()/10, y,Graphics.HCENTER | Graphics.VCENTER);
		}
   	}
    
    // vérification de si l'on touche le bouton ou pas (marge fixe de 4, pad n'est pas utilisé)
 	static boolean isHit(float x0,float y0,float w,float h,float x1,float y1,float pad) 
 	{ 
 		// x0,y0 is the centre and w,h are half extents, matching images drawn with
 		// HCENTER|VCENTER.
 		return Math.abs(x1-x0)<=w+4.0F && Math.abs(y1-y0)<=h+4.0F;
 	} 
     
 	/**
 	 * This maps the normalised range -1..1 to 0..screenWidth. With a 240-pixel width, 0.75 gives
 	 * (1.75*240)/2 = 210.
 	 */
 	final int toScreenX(float x) 
 	{
 			return (int)((x+1)*app.viewWidth/2);
 	}
 	/**
 	 * The Y axis is flipped so that 1 is the top. With a height of 320, 0.33 gives (0.67*320)/2 =
 	 * 107, truncated from 107.2.
 	 */
 	final int toScreenY(float y) 
 	{
 			return (int)((1-y)*app.viewHeight/2);
 	}

 	// Les noms que PuzzleCanvas utilise pour toScreenX et toScreenY
 	final int screenX(float x) 
 	{
 			return toScreenX(x);
 	}
 	final int screenY(float y) 
 	{
 			return toScreenY(y);
 	}
}
