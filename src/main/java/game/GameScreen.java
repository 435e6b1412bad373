/*
 * Runs a card-matching game on a 128x128 canvas with an intro, a loading screen, a menu with help,
 * credits and a gallery of unlockable pictures, and the game itself. A thread started by the
 * constructor loops on repaint and serviceRepaints, and paint spaces frames about 40 ms apart and
 * dispatches on _mainState to the loading steps, Update_Menu or Update_Game. Key events write
 * per-key counters into _keyMap, keyUpdate ages them once per frame, and handlers write -1 to use
 * up a press. In play, Reset_Data deals value pairs onto reused Card objects, Update_Cursor turns
 * up to two cards, and Update_Game compares them, keeps score and advances levels. The score,
 * gallery unlock flags and a sound flag live in one 15-byte record, read at init and written on
 * exit or hide.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * State lives entirely in package-visible fields shared by the paint thread's updates and the key
 * callbacks; most behavior is driven by which state constants those fields hold.
 */
class GameScreen extends Canvas implements Runnable{
	
	/**
	 * Sub-states of S_GAME held in _gameState; G_INIT is set by the game loading step and falls
	 * through into G_PLAYING on the same frame.
	 */
	static final byte G_INIT=0, G_PLAYING=1, G_PAUSE=2, G_CHANGE_LEVEL=3;
	
	//Declaration des touches
	static final byte NB_KEY = 18;
	/**
	 * Slots in _keyMap, so NB_KEY (18) must stay one past the highest slot, KEY_POUND at 17.
	 */
	static final byte KEY_SOFT1 = 0;
	static final byte KEY_SOFT2 = 1;
	static final byte KEY_UP = 2;
	static final byte KEY_DOWN = 3;
	static final byte KEY_LEFT = 4;
	static final byte KEY_RIGHT = 5;
	static final byte KEY_NUM0 = 6;
	static final byte KEY_NUM1 = 7;
	static final byte KEY_NUM2 = 8;
	static final byte KEY_NUM3 = 9;
	static final byte KEY_NUM4 = 10;
	static final byte KEY_NUM5 = 11;
	static final byte KEY_NUM6 = 12;
	static final byte KEY_NUM7 = 13;
	static final byte KEY_NUM8 = 14;
	static final byte KEY_NUM9 = 15;
	static final byte KEY_STAR = 16;
	static final byte KEY_POUND = 17; 
	
	//Etats du jeu
	static final byte S_INTRO = 0;
	/**
	 * Chained so the main states run 0 to 6; run() loops until _mainState reaches S_EXIT.
	 */
	static final byte S_LOAD_BEGIN = S_INTRO+1;	
	static final byte S_LOAD_GAME = S_LOAD_BEGIN+1;
	static final byte S_LOAD_MENU = S_LOAD_GAME+1;
	static final byte S_MENU = S_LOAD_MENU+1;
	static final byte S_GAME = S_MENU+1;
	static final byte S_EXIT = S_GAME+1;
	
	//Etats du menu
	static final byte M_MAIN = 0;
	static final byte M_HELP = 1;
	static final byte M_OPTIONS = 2;
	static final byte M_CREDITS = 3;
	static final byte M_GALLERY = 4;
		
	//Indice des images
	static final byte NB_IMG = 23;
	/**
	 * Slots in _img: CARDS 0 to BUY 14, then the gallery pictures IMAGE_0 15 to IMAGE_7 22, each
	 * index used once, so NB_IMG 23 is exactly one past the last slot.
	 */
	static final byte INITIALS = 9;			
	static final byte BG = 5;
	static final byte INTER = BG+2;
	static final byte CARDS = 0;	
	static final byte CURSOR = CARDS+10;
	static final byte CARD_BACK = CARDS+1;
	static final byte CARD_RETURN1 = CARDS+2;
	static final byte CARD_RETURN2 = CARDS+3;
	static final byte CARD_DISP = CARDS+4;
	static final byte HAND = CARDS+6;
	static final byte SCREEN = 8;
	static final byte EMPTY_SCREEN = CURSOR+1;
	static final byte GALLERY = EMPTY_SCREEN+1;	
	static final byte ARROWS = GALLERY+1;
	static final byte BUY = ARROWS+1;
	
	/**
	 * Consecutive so that IMAGE_0+_gallery picks the picture for gallery index 0 to 7.
	 */
	static final byte IMAGE_0 = BUY+1;
	static final byte IMAGE_1 = IMAGE_0+1;
	static final byte IMAGE_2 = IMAGE_0+2;
	static final byte IMAGE_3 = IMAGE_0+3;
	static final byte IMAGE_4 = IMAGE_0+4;
	static final byte IMAGE_5 = IMAGE_0+5;
	static final byte IMAGE_6 = IMAGE_0+6;
	static final byte IMAGE_7 = IMAGE_0+7;
	
	//Taille de l'ecran
	private static final int SCR_W = 128;
	private static final int SCR_H = 128;	
	
	//Positions a l'ecran
	static final short PAUSE_X = 0;
	static final short PAUSE_Y = 114;
	static final short BACK_X = 90;
	static final short BACK_Y = 114;
	static final short LOAD_X = 60;
	static final short LOAD_Y = 110;
	
	//Cartes
	static final byte NB_CARD = 30;
	/**
	 * Size of _numValue; Reset_Data uses at most the first 8 values, so the rest stay at their
	 * initial count.
	 */
	static final byte NB_VALUE = 15;
	
	//Images de la galerie
	static final byte GALLERY_SIZE = 8;
	
	//Images
	Image2 _media,_img[];
	
	//Etats des cartes
	static final byte ACTIVE = 0;
	static final byte DEAD = 1;
	static final byte RETURN1 = 2;
	static final byte RETURN2 = 3;
	static final byte XPLODE = 4;
	
	//Curseur main
	static final byte BIG_HAND = 0;
	static final byte SMALL_HAND = 1;
	
	//Expressions
	static final byte ANGRY = 0;
	static final byte HAPPY = 1;
	static final byte ORGASM = 2;
	
	/**
	 * Per-key counter: 1 up to 20 while held, -1 then -2 after release or consumption, 0 when
	 * idle; code treats any value above 0 as pressed.
	 */
	byte _keyMap[];		
	/**
	 * Selects which branch paint runs each frame; loading and menu code write it to move between
	 * screens.
	 */
	int _mainState = 0;
	int _menuState;	
	byte _curs;

	boolean _ok;
	boolean _back;
	
	/**
	 * Set while paint runs, so a second paint call arriving meanwhile returns without drawing.
	 */
	boolean _paint;
	/**
	 * Stamped by run() before each repaint; paint sleeps until 40 ms have passed since this time.
	 */
	long last_paint = 0;	
	
	//Indice du curseur
	int _cursX,_cursY;	
	int _cptMain,_cptLoad,_cptLevel,_cptLetter;
	int _score=0;
	byte _help;
	byte _isMusic;
	byte _gallery;	
	byte _credit;
	byte _message;
	
	//Variables de la galerie
	int _cptArrowL,_cptArrowR;
	int _cptMoney;
	/**
	 * Score cost of each gallery picture, indexed like _unLocked and _gallery.
	 */
	int _prize[] = {200,300,500,1000,1500,2500,4000,6000};
	/**
	 * One flag per gallery picture; 1 means bought and shown, and it is saved in record bytes 4 to
	 * 11.
	 */
	byte _unLocked[];
	
	Random _rand = null;
	game_2 midlet;				
	
	MultiOutPut mu = null;
	
	/**
	 * Initializes all state and loads the saved record before the frame thread starts, so the
	 * first frame sees a ready key map and image table.
	 */
	public GameScreen(game_2 midlet){
		
		super();	
		this.midlet = midlet;
		GameInit();
		new Thread(this).start();
		
	}
	
	/**
	 * Used to turn nextInt() % n into 0..n-1; since the remainder's magnitude is below n, negating
	 * it cannot overflow.
	 */
	int Abs(int val){return val>=0? val: -val;}
	
	int _gameState;
	int _scrollX;
	/**
	 * Board size for the current level: _nbCard is _nbCol*_nbLine and holds two cards of each of
	 * _nbValue values; _nbFront counts cards turned this attempt, 0 to 2.
	 */
	byte _nbCol,_nbLine,_nbCard,_nbValue,_nbFront;
	/**
	 * Millisecond stamps: _scoreTime for the 4-second score decay, _returnTime for the 2-second
	 * wait before unmatched cards turn back.
	 */
	long _scoreTime,_returnTime; 
	byte _handLine,_handCol,_handAnim;
	int _handX,_handY,_cptHand,_cptReturn;
	Card _cards[];
	/**
	 * True while two cards are face up and waiting; cursor movement and the hand sprite are
	 * suspended meanwhile.
	 */
	boolean _return;
	boolean _levelFinished;
	/**
	 * Remaining copies of each value still to deal; Reset_Data sets each to 2 and decrements as it
	 * assigns values.
	 */
	byte _numValue[];
	/**
	 * Values of the first and second card turned, compared once both are up.
	 */
	byte _frontValue[];
	byte _level;
	/**
	 * Draws background, interface, each dealt card according to its state with per-state sprite
	 * offsets, the hand, the level bonus banner and the score; it changes no game state.
	 */
	void Draw_Game(Graphics g){
		
		int i;
		_img[BG].draw(g,2,12);
		_img[INTER].draw(g,0,0);		
		for(i=0;i<_nbCard;i++){		
			if(_cards[i]._state==ACTIVE){
				if(_cards[i]._back){		
					_img[CARD_BACK].draw(g,_cards[i]._posX,_cards[i]._posY);
				}else{										
					_img[CARDS].drawFrame(g,_cards[i]._posX,_cards[i]._posY,_cards[i]._value);			
				}				
			}else if(_cards[i]._state==RETURN1){
				_img[CARD_RETURN1].drawFrame(g,_cards[i]._posX-3,_cards[i]._posY-2,_cards[i]._cptReturn);
			}else if(_cards[i]._state==RETURN2){
				_img[CARD_RETURN2].drawFrame(g,_cards[i]._posX+1,_cards[i]._posY,_cards[i]._cptReturn);
			}else if(_cards[i]._state==XPLODE){
				_img[CARD_DISP].drawFrame(g,_cards[i]._posX-4,_cards[i]._posY-22,_cards[i]._cptXplode);
			}else;
			// Resets the clip to the whole screen after each card so the next drawing starts from
			// the full screen whatever clip the previous draw left.
			g.setClip(0,0,SCR_W,SCR_H);
		}				
		
		// The hand is hidden while a pair is being judged, matching the frozen cursor.
		if(!_return)_img[HAND].drawFrame(g,_handX,_handY,_handAnim);
		
		if(_cptLevel>0){
			mu.print(g,20,40,56); //Level Cleared
			mu.print(g,25,60,Integer.toString(100*(_level+1))); //Bonus
		}
		
		mu.print(g,90,98,Integer.toString(_score)); //score
		mu.print(g,PAUSE_X,PAUSE_Y,55); //Pause
		mu.print(g,45,PAUSE_Y,"*");
		
		return;
	
	}
	
	/**
	 * Drops references to all images so they can be collected; the Card objects and key map are
	 * kept.
	 */
	void GameExit(){
		
		//Images
		for(byte i=0;i<NB_IMG;i++){
			if(_img[i]!=null)_img[i] = null;
		}
			
		//Mon objet multi.
		mu = null;
		
		return;
		
	}
	
	/**
	 * Must run before the first frame: it allocates the key map, image table, the 30 reusable Card
	 * objects and the score and unlock arrays, then reads the saved record into them.
	 */
	void GameInit(){
		
		int i;
				
		_rand = new Random();
		_keyMap = new byte[NB_KEY];
		//Creation du tableau d'images
		_img = new Image2[NB_IMG];
		
		_cards = new Card[NB_CARD];
		// Allocated once at the largest board size and reused by every level; Reset_Data only
		// touches the first _nbCard.
		for(i=0;i<NB_CARD;i++)_cards[i] = new Card(this);
		
		_numValue = new byte[NB_VALUE];
		_frontValue = new byte[2];
		
		//Mon objet multi.
		mu = new MultiOutPut(SCR_W,SCR_H,1,-6);
		
		//Pour connaître les images débloquées
		_unLocked = new byte[GALLERY_SIZE];
		
		Load_Records();
		
		_level = 0;
	}

		
	/**
	 * Opens the record store, creating it if absent; with a record, byte 0 to 3 rebuild the score,
	 * bytes 4 to 11 the unlock flags and byte 14 the sound flag, otherwise a zero-filled record is
	 * added so Save_Records later finds record 1. Any failure is swallowed and fields keep their
	 * prior values.
	 */
	void Load_Records()
	{	
		int i;

		try
		{	
			byte data[] = new byte[15];
			RecordStore rs = RecordStore.openRecordStore("JuliaRecord", true);
			if(rs.getNumRecords()>0)
			{		
				//record 1
				rs.getRecord(1, data, 0);
				// Inverse of the digit split in Save_Records: bytes 1,2,3,4 give 1234, and a
				// thousands byte above 9 still works, e.g. 12,3,4,5 gives 12345.
				_score = data[0]*1000+data[1]*100+data[2]*10+data[3];
				for(i=0;i<GALLERY_SIZE;i++)_unLocked[i] = data[4+i];
				_isMusic = data[14];
				
			}else
			{
				//valeurs par defaut
				rs.addRecord(data,0,15);
			}
			rs.closeRecordStore();
		}
		catch(Exception e){}

		System.gc();
		
	}
		
	/**
	 * Sets the board size from _level (levels 0 and 1 are 4x3 with 6 values, later ones 4x4 with
	 * 8), deals values at random so each appears exactly twice, and resets cursor, turn and bonus
	 * state.
	 */
	void Reset_Data(){
		
		byte i;
		boolean end = false;
		byte k;		
			
		switch(_level){
				
		case 0: case 1:
			
			_nbCol = 4;
			_nbLine = 3;
			_nbCard = 12;
			_nbValue = 6;
			
			break;
			
		default:
								
			_nbCol = 4;
			_nbLine = 4;
			_nbCard = 16;
			_nbValue = 8;
			
			break;
				
		}
		
		// All 15 counts are reset, but dealing only draws from the first _nbValue of them.
		for(i=0;i<NB_VALUE;i++){
									
			_numValue[i] = 2;
			
		}
		
		for(i=0;i<_nbCard;i++)_cards[i].Level_Init(i,_level);
		
		for(i=0;i<_nbCard;i++){
			
			_cards[i]._back = true;
			_cards[i]._state = ACTIVE;
			
			end = false;			
			
			// Rejection sampling: a random value with no copies left is redrawn; since _nbCard
			// equals twice _nbValue, a value with copies remains until the last card, so the loop
			// ends.
			while(!end){
				end = true;
				// Example with 6 values: nextInt() of -17 gives -17 % 6 = -5, Abs makes 5.
				k = (byte)(Abs(_rand.nextInt() % _nbValue));													
				if(_numValue[k]==0)end = false;
				else{
					_cards[i]._value = k;																														
					_numValue[k]--;
				}
			}
			
		}
		
		//Reset position du curseur
		_handLine = 0;
		_handCol = 0;
		_handAnim = 0;
		_return = false;
		_nbFront = 0;
		_cptLevel = 0;		
		_scoreTime = System.currentTimeMillis();
		
	}
	
	/**
	 * Clears the arrow and 2/4/6/8 slots to -1, so a held direction moves the cursor once and must
	 * be pressed again.
	 */
	void Reset_Direction_Keys(){
	
		_keyMap[KEY_UP] = -1;	
		_keyMap[KEY_DOWN] = -1;
		_keyMap[KEY_LEFT] = -1;
		_keyMap[KEY_RIGHT] = -1;	
		_keyMap[KEY_NUM2] = -1;
		_keyMap[KEY_NUM8] = -1;
		_keyMap[KEY_NUM4] = -1;
		_keyMap[KEY_NUM6] = -1;		
		
	}	
	
		
	/**
	 * Opens the existing store without creating it and overwrites record 1 with score digits,
	 * unlock flags and sound flag; if no record exists nothing is written, and errors are
	 * swallowed.
	 */
	void Save_Records(){
		
		int i;
		
		byte data[] = new byte[15];
		
		try
		{	
			
			RecordStore rs = RecordStore.openRecordStore("JuliaRecord", false);
			if(rs.getNumRecords()>0){
				
				byte cent=0, dix=0, mil=0 ,unit=0;
				// Splits the score into thousands, hundreds, tens and units: 1234 becomes 1,2,3,4;
				// 12345 becomes 12,3,4,5 with the thousands kept in one byte.
				mil = (byte)(_score/1000);
				cent = (byte)((_score-mil*1000)/100);
				dix = (byte)((_score-mil*1000-cent*100)/10);
				unit = (byte)(_score%10);				
				data[0] = mil;
				data[1] = cent;
				data[2] = dix;
				data[3] = unit;
				for(i=0;i<GALLERY_SIZE;i++){
					data[4+i] = _unLocked[i];
				}
				data[14] = _isMusic;		
				
				
				// Record ids start at 1, matching the single record added by Load_Records.
				rs.setRecord(1, data, 0, 15);		
				
			}
			
			rs.closeRecordStore();
			
		}catch(Exception e){}
		
		System.gc();					
		
	}
	
	/**
	 * Moves the hand one cell per press with wraparound, recomputes its pixel position, and on key
	 * 5 turns the card under it if it is still face down and active; the second turn starts the
	 * pair wait.
	 */
	void Update_Cursor(){
		
		int idx;
		
		// Only one direction is applied per frame, in the order up, down, left, right.
		if(_keyMap[KEY_UP]>0 || _keyMap[KEY_NUM2]>0){
			
			_handLine--;
			if(_handLine<0)_handLine = (byte)(_nbLine-1);
			
		}else if(_keyMap[KEY_DOWN]>0 || _keyMap[KEY_NUM8]>0){
			
			_handLine++;
			if(_handLine>_nbLine-1)_handLine = 0;
			
		}else if(_keyMap[KEY_LEFT]>0 || _keyMap[KEY_NUM4]>0){
			
			_handCol--;
			if(_handCol<0)_handCol = (byte)(_nbCol-1);
			
		}else if(_keyMap[KEY_RIGHT]>0 || _keyMap[KEY_NUM6]>0){
			
			_handCol++;
			if(_handCol>_nbCol-1)_handCol = 0;
			
		}else;
			
		// Spacing follows the board layout: on 4x3 boards column 3 row 2 gives (10+66, 26+60) =
		// (76, 86); on 4x4 rows are 24 px apart starting at 22.
		if(_level<=1){
	
			_handX = 10+_handCol*22;
			_handY = 26+_handLine*30;
			
		}else{
	
			_handX = 10+_handCol*22;
			_handY = 22+_handLine*24;
			
		}
								
		if(_keyMap[KEY_NUM5]>0){
			
			_keyMap[KEY_NUM5] = -1;	
			// A third card cannot be turned while two are already up; the press is still consumed
			// above.
			if(_nbFront>=2)return;
			
			// Row-major index into _cards, e.g. row 2, column 3 on a 4-column board is 11.
			idx = _handLine*_nbCol+_handCol;
			if(_cards[idx]._back && _cards[idx]._state==ACTIVE){
				
				_cards[idx]._back = false;	
				_cards[idx]._state = RETURN1;
				_cards[idx]._cptReturn = 0;
				_frontValue[_nbFront] = _cards[idx]._value;
				_nbFront++;				
				_handAnim = 1;
				_cptHand = 0;
			
				// The second turn freezes input and starts the timers Update_Game uses to judge
				// the pair.
				if(_nbFront==2){
					_return = true;
					_cptReturn = 0;
					_returnTime = System.currentTimeMillis();
				} 
			
			}else return;
						
		}
		
		Reset_Direction_Keys();
		
	}
	
	/**
	 * Per-frame game logic and drawing: ages the keys, then by _gameState plays, pauses or loads
	 * the next level.
	 */
	void Update_Game(Graphics g){
		
		int i;
		
		keyUpdate();
		
		switch(_gameState){
							
			case G_INIT:
				
				// No break: after dealing, control falls into G_PLAYING so the first frame is
				// already drawn; the score is raised to at least 100 at the start of a game.
				_gameState = G_PLAYING;
				if(_score<100)_score = 100;
				_level = 0;
				Reset_Data();
		
			// Keys 1, 3, star or pound pause the game and are cleared so the pause screen does not
			// act on the same press.
			case G_PLAYING:					
				if(_keyMap[KEY_NUM1]>0 || _keyMap[KEY_NUM3]>0 || _keyMap[KEY_STAR]>0 || _keyMap[KEY_POUND]>0)
				{				
					_keyMap[KEY_NUM1] = -1;
					_keyMap[KEY_NUM3] = -1;
					_keyMap[KEY_POUND] = -1;
					_keyMap[KEY_STAR] = -1;
					_gameState = G_PAUSE;
					_curs = 0;
					return;
				}
					
				// Cards are updated every frame even while input is frozen, so turning and
				// vanishing animations keep running.
				if(_return == false)Update_Cursor();
				_levelFinished = true;
				for(i=0;i<_nbCard;i++){
					_cards[i].Update();
					if(_cards[i]._state!=DEAD)_levelFinished = false;
				}
														
				// The bonus counter starts only once, when every dealt card reports DEAD.
				if(_levelFinished && _cptLevel==0){
					_cptLevel = 1;
				}
					
				// _cptReturn counts frames since the second turn; a matching pair is cleared on
				// frame 10 and scores 10, any other pair is turned back after 2000 ms.
				if(_return){
					_cptReturn++;
					// The match check returns early, so the timeout below can only act on a pair
					// that did not match.
					if(_frontValue[0]==_frontValue[1] && _cptReturn==10){
						_return = false;
						_nbFront = 0;
						_score+=10;
						_scoreTime = System.currentTimeMillis();
						for(i=0;i<NB_CARD;i++){
							if(_cards[i]._back==false){
								_cards[i]._state = XPLODE;
								_cards[i]._cptXplode = 0;
							}
							_cards[i]._back = true;
						}
						return;
					}
					// All 30 cards are scanned; every card is set face down, and those that were
					// face up start the turning-back animation.
					if(System.currentTimeMillis()-_returnTime>2000){							
						_return = false;
						_nbFront = 0;
						for(i=0;i<NB_CARD;i++){
							if(_cards[i]._back==false){
								_cards[i]._state = RETURN2;
								_cards[i]._cptReturn = 0;
							}
							_cards[i]._back = true;
						}
					}
				}
				
				// Score decay: one point per 4 seconds since the last change, stopping at 0; a
				// match resets the timer.
				if(System.currentTimeMillis()-_scoreTime>4000 && _score>0){
					_score--;
					_scoreTime = System.currentTimeMillis();
				} 
				
				Draw_Game(g);							
																																							
				// The hand's pressed frame is shown for three frames after a turn: _cptHand 1 and
				// 2 keep it, 3 resets it.
				if(_handAnim==1){
					_cptHand++;
					if(_cptHand>2)_handAnim = 0;
				}
				
				if(_cptLevel>0){
					
					_cptLevel++;
					// Bonus is paid over frames 2..21 of the counter: 20 steps of 5*(level+1),
					// the 100*(level+1) that the banner shows.
					if(_cptLevel<=21)_score+=5*(_level+1);
					
					// After frame 25 the banner ends and the next frame loads the next level via
					// G_CHANGE_LEVEL.
					if(_cptLevel>25){
											
						_cptLevel = 0;
						_gameState = G_CHANGE_LEVEL;
						
					}
					
				}
				
				break;		
			
			case G_PAUSE:
				
				_img[SCREEN].draw(g,0,0);
				mu.print(g,25,50,11,Graphics.LEFT);
				
				mu.print(g,20,75,12,Graphics.LEFT);
				
				mu.print(g,17,95,13,Graphics.LEFT);
				
    			//Update des touches
    			if(_keyMap[KEY_UP]>0 || _keyMap[KEY_NUM8]>0 || _keyMap[KEY_DOWN]>0 || _keyMap[KEY_NUM2]>0)
    			{
    				Reset_Direction_Keys();    				
    				// Any up or down key toggles between the two entries, 0 resume and 1 main
    				// menu.
    				_curs = (byte)(1-_curs); //0 : Retour a la partie 1 : Menu principal
    				
    			}
    			
    			g.setClip(0,0,SCR_W,SCR_H);
				// The cursor moves from (5, 78) for entry 0 to (2, 98) for entry 1.
				_img[CURSOR].draw(g,5-3*_curs,78+20*_curs);
				
				
				
				if(_keyMap[KEY_NUM5]>0 || _keyMap[KEY_NUM1]>0 || _keyMap[KEY_STAR]>0){
					
					_keyMap[KEY_NUM5] = -1;
					_keyMap[KEY_NUM1] = -1;
					_keyMap[KEY_STAR] = -1;
					
					if(_curs==0){
						
						_gameState = G_PLAYING;						
						
					}else{						
						
						_mainState = S_LOAD_MENU;
						_cptLoad = 0;						
						
					}
					
				}				
				
				break;
				
			case G_CHANGE_LEVEL:
				
				//Nouveau niveau
				_level++;				
				System.gc();	
				Reset_Data();
				_gameState = G_PLAYING;
				
				break;				
			
		}
		
		return;
		
	}
	
	/**
	 * Reads OK (5, 1, star) and back (3, pound) into _ok and _back once per frame, then draws and
	 * updates the current menu page from _menuState.
	 */
	void Update_Menu(Graphics g){
		
		keyUpdate();
		
		_ok = false;
		_back = false;
    	// OK takes priority; if both are pressed, only the OK keys are cleared and back stays
    	// pending.
    	if(_keyMap[KEY_NUM5]>0 || _keyMap[KEY_NUM1]>0 || _keyMap[KEY_STAR]>0){
        	
    		_keyMap[KEY_NUM5] = -1;
    		_keyMap[KEY_NUM1] = -1;
    		_keyMap[KEY_STAR] = -1;
    		_ok = true;    		
    		
    	}else if(_keyMap[KEY_NUM3]>0 || _keyMap[KEY_POUND]>0){
    		_keyMap[KEY_NUM3] = -1;
    		_keyMap[KEY_POUND] = -1;
    		_back = true;    		
    	}
    	
		int idx;
		
		switch (_menuState)
        {
        
	        case M_MAIN:	        		        		        				
	
	        	_img[SCREEN].draw(g,0,0);
	        	
	        	//Update des touches
				if(_keyMap[KEY_UP]>0 || _keyMap[KEY_NUM2]>0){
					_keyMap[KEY_UP] = -1;
					_keyMap[KEY_NUM2] = -1;
	        		// Five entries, 0 to 4, wrapping at both ends.
	        		_curs--;
		        	if(_curs<0)_curs = 4;
				}else if(_keyMap[KEY_DOWN]>0 || _keyMap[KEY_NUM8]>0){
					_keyMap[KEY_DOWN] = -1;
					_keyMap[KEY_NUM8] = -1;
		    		_curs++;
		        	if(_curs>4)_curs = 0;
				}
				        	        	
	        	mu.print(g,30,42,0,Graphics.LEFT);
	        	mu.print(g,26,59,1,Graphics.LEFT);
	        	mu.print(g,22,76,2,Graphics.LEFT);
	        	mu.print(g,18,93,5,Graphics.LEFT);	        	
	        	mu.print(g,14,110,4,Graphics.LEFT);			
				
	        	//Validation du menu
				if(_ok){
				
		        	switch(_curs){
		        		case 0: //New Game
		        			
		        			_mainState = S_LOAD_GAME;
		        			_cptLoad = 0;
		        			
		        			break;
		        			
		        		case 1: //Help
		        			
		        			_menuState = M_HELP;
		        			_help = 0;
		        			
		        			break;
		        		
		        		case 2: //Gallery
		        			
		        			_menuState = M_GALLERY;
		        			_gallery = 0;
		        			_cptMoney = 0;
		        			_cptArrowL = 0;
		        			_cptArrowR = 0;
		        			// Entering the gallery frees all picture slots and loads only picture
		        			// 0, so at most one gallery picture is held.
		        			for(idx=0;idx<GALLERY_SIZE;idx++){
		        				_img[IMAGE_0+idx] = null;
		        			}
		        			System.gc();
		        			_img[IMAGE_0] = new Image2("/gfx/gallery_0.png", 1, 1, true);
		        			
		        			break;
		        					        			
		        		case 3: //Credits
		        			
		        			_menuState = M_CREDITS;
		        			
		        			break;
		        					        			
		        		case 4:
		        			
		        			_mainState = S_EXIT;
		        			
		        			break;		        			
		        	
		        	}
	        	
				}
	        	
	        	g.setClip(0,0,SCR_W,SCR_H);
	        	// Cursor steps 17 px down and 4 px left per entry, matching the staggered text
	        	// rows; entry 2 is at (8, 79).
	        	_img[CURSOR].draw(g,16-4*_curs,45+17*_curs);
				
				break;
	        	
	        case M_HELP:	        
	        		        	
	        	_img[EMPTY_SCREEN].draw(g,0,0);

	        	if(_help==0){
	        		mu.print(g,0,0,23,Graphics.HCENTER);
	        		for(idx=0;idx<8;idx++){
	        			mu.print(g,0,15+14*idx,24+idx,Graphics.HCENTER);
	        		}
	        	}else if(_help==1){
	        		mu.print(g,0,0,23,Graphics.HCENTER);
	        		for(idx=0;idx<7;idx++){
	        			mu.print(g,0,23+14*idx,32+idx,Graphics.HCENTER);
	        		}
	        	}else if(_help==2){
	        		mu.print(g,0,0,23,Graphics.HCENTER);
	        		for(idx=0;idx<3;idx++){
	        			mu.print(g,0,30+16*idx,39+idx,Graphics.HCENTER);
	        		}
	        		mu.print(g,0,90,42,Graphics.HCENTER);
	        	}else if(_help==3){        		
	        		mu.print(g,0,5,43,Graphics.HCENTER);
	        		for(idx=0;idx<5;idx++){
	        			mu.print(g,0,35+15*idx,44+idx,Graphics.HCENTER);
	        		}
	        	}else;
	        	
	        	//Validation de l'ecran d'aide
	        	if(_ok || _back){
	        		
	        		// OK or back both advance through help pages 0 to 3; after page 3 the main
	        		// menu returns with the cursor at the top.
	        		if(_help<3)_help++;
        			else{
	        			_menuState = M_MAIN;
	        			_curs = 0;
	        		}
	        		
	        	}
	        	        	
	        	break;
	        
	        case M_OPTIONS:
	        	
	        	_img[SCREEN].draw(g,0,0);
	        	
	        	//Update des touches
				if(_keyMap[KEY_UP]>0 || _keyMap[KEY_NUM2]>0)
				{
					_keyMap[KEY_UP] = -1;
					_keyMap[KEY_NUM2] = -1;
	        		_curs--;
		        	// Three entries, 0 to 2, wrapping at both ends.
		        	if(_curs<0)_curs = 2;
				}else if(_keyMap[KEY_DOWN]>0 || _keyMap[KEY_NUM8]>0)
				{
					_keyMap[KEY_DOWN] = -1;
					_keyMap[KEY_NUM8] = -1;
		    		_curs++;
		        	if(_curs>2)_curs = 0;
				}
				
	        	mu.print(g,23,50,5,Graphics.LEFT);
	        	mu.print(g,19,70,6+_isMusic,Graphics.LEFT); //Sound
	        	mu.print(g,15,90,10,Graphics.LEFT); //Return
	        	
	        	g.setClip(0,0,SCR_W,SCR_H);
	        	
	        	//Validation du menu
				if(_ok){
				
		        	switch(_curs){
		        		case 0: //Credits
		        			
		        			_menuState = M_CREDITS;
		        			
		        			break;
		        			
		        		case 1: //Sound Selector
		        			
		        			// Toggles between 0 and 1; the same value selects the sound label
		        			// drawn at 6+_isMusic and is saved in record byte 14.
		        			_isMusic = (byte)(1-_isMusic);
		        			
		        			break;
		        		
		        		case 2: //Return
		        			
		        			_menuState = M_MAIN;
		        			_curs = 0;
		        			break;
		        		
		        	}
	        	
				}	
				
				// Entry 1 puts the cursor at (4, 73).
				_img[CURSOR].draw(g,8-4*_curs,53+20*_curs);
	        	
	        	break;
	        
			case M_CREDITS:
					        	
				_img[EMPTY_SCREEN].draw(g,0,0);
								
				mu.print(g,0,1,14,Graphics.HCENTER); //Credits
				for(idx=0;idx<4;idx++){				
					// Four pairs of lines: pair 2 draws strings 19 and 20 at y 74 and 86.
					mu.print(g,0,20+27*idx,15+2*idx,Graphics.HCENTER);
					mu.print(g,0,32+27*idx,16+2*idx,Graphics.HCENTER);
				}
				
				//Validation de l'ecran de credits
				if(_ok || _back){
				      			
					_menuState = M_MAIN;
					_curs = 0;				
					
				}
				
				break;
	        
	        case M_GALLERY:		   			
	        	
	        	_img[GALLERY].draw(g,0,0);								
	        	
	        	mu.print(g,0,1,2,Graphics.HCENTER); //Gallery
	        	
	        	g.setClip(0,0,SCR_W,SCR_H);
	        	
	        	// Unlocked pictures are shown; otherwise the price and either the buy prompt or,
	        	// while _cptMoney runs, the not-enough-score message.
	        	if(_unLocked[_gallery]==1){
	        		
	        		_img[IMAGE_0+_gallery].draw(g,27,34); //Image
	        		
	        	}else{
	        	
		        	_img[BUY].draw(g,3,100); //Buy
		        		        	
					mu.print(g,37,109,Integer.toString(_prize[_gallery])); //Prix
	
		        	// The refusal message stays for frames 1 to 25 of _cptMoney, then the prompt
		        	// returns.
		        	if(_cptMoney>0){
		        		mu.print(g,-5,40,51,Graphics.HCENTER);
						mu.print(g,-5,60,52,Graphics.HCENTER);
						mu.print(g,-5,80,53,Graphics.HCENTER);
						_cptMoney++;
						if(_cptMoney>25)_cptMoney = 0;
		        	}else{
		        		mu.print(g,-5,55,49,Graphics.HCENTER);
		        		mu.print(g,-5,75,50,Graphics.HCENTER);
		        		
		        	}						        	
	        		
	        	}
	        	
				//Clignotement des fleches
				if(_cptArrowL==0)_img[ARROWS].drawFrame(g,1,60,0);
				else{
					// A set arrow counter shows the pressed frame for three frames (counter 1 to
					// 3), then returns to 0 and the idle frame.
					_img[ARROWS].drawFrame(g,1,60,1);             					
					_cptArrowL++;
					if(_cptArrowL>2)_cptArrowL = 0;
				}        			
				
				if(_cptArrowR==0)_img[ARROWS].drawFrame(g,101,60,3);
				else{
					_img[ARROWS].drawFrame(g,101,60,2);             					
					_cptArrowR++;
					if(_cptArrowR>2)_cptArrowR = 0;
				} 
		
				mu.print(g,15,15,Integer.toString(_score)); //score
				mu.print(g,77,15,Integer.toString(_gallery+1)); //sur
				
				g.setClip(0,0,SCR_W,SCR_H);
				g.setColor(0xFEF667);
				g.drawLine(87,28,94,18);
				g.drawLine(88,28,95,18);
				mu.print(g,91,15,Integer.toString(GALLERY_SIZE));
				
				mu.print(g,77,PAUSE_Y,"#");
				mu.print(g,BACK_X,BACK_Y,10,Graphics.LEFT);
				
				//Update des touches
				if(_keyMap[KEY_LEFT]>0 || _keyMap[KEY_NUM4]>0){
					
					// The current picture is released before the neighbor is loaded, keeping one
					// picture in memory; index wraps 0 to 7.
					_img[IMAGE_0+_gallery] = null;					
					_gallery--;	
					_cptMoney = 0;
					_cptArrowL = 1;
	        		if(_gallery<0)_gallery = GALLERY_SIZE-1;
	    			if(_gallery==0)_img[IMAGE_0] = new Image2("/gfx/gallery_0.png", 1, 1, true);
	    			else if(_gallery==1)_img[IMAGE_1] = new Image2("/gfx/gallery_1.png", 1, 1, true);
	    			else if(_gallery==2)_img[IMAGE_2] = new Image2("/gfx/gallery_2.png", 1, 1, true);
	    			else if(_gallery==3)_img[IMAGE_3] = new Image2("/gfx/gallery_3.png", 1, 1, true);
	    			else if(_gallery==4)_img[IMAGE_4] = new Image2("/gfx/gallery_4.png", 1, 1, true);
	    			else if(_gallery==5)_img[IMAGE_5] = new Image2("/gfx/gallery_5.png", 1, 1, true);
	    			else if(_gallery==6)_img[IMAGE_6] = new Image2("/gfx/gallery_6.png", 1, 1, true);
	    			else if(_gallery==7)_img[IMAGE_7] = new Image2("/gfx/gallery_7.png", 1, 1, true);
					System.gc();
				
				}else if(_keyMap[KEY_RIGHT]>0 || _keyMap[KEY_NUM6]>0){
							
					_img[IMAGE_0+_gallery] = null;
					_gallery++;	
					_cptMoney = 0;
					_cptArrowR = 1;	            					
	        		if(_gallery>=GALLERY_SIZE)_gallery = 0;
	    			if(_gallery==0)_img[IMAGE_0] = new Image2("/gfx/gallery_0.png", 1, 1, true);
	    			else if(_gallery==1)_img[IMAGE_1] = new Image2("/gfx/gallery_1.png", 1, 1, true);
	    			else if(_gallery==2)_img[IMAGE_2] = new Image2("/gfx/gallery_2.png", 1, 1, true);
	    			else if(_gallery==3)_img[IMAGE_3] = new Image2("/gfx/gallery_3.png", 1, 1, true);
	    			else if(_gallery==4)_img[IMAGE_4] = new Image2("/gfx/gallery_4.png", 1, 1, true);
	    			else if(_gallery==5)_img[IMAGE_5] = new Image2("/gfx/gallery_5.png", 1, 1, true);
	    			else if(_gallery==6)_img[IMAGE_6] = new Image2("/gfx/gallery_6.png", 1, 1, true);
	    			else if(_gallery==7)_img[IMAGE_7] = new Image2("/gfx/gallery_7.png", 1, 1, true);
	        		System.gc();	    			
	        	
				}else;
				
				Reset_Direction_Keys();		
						        	
				//Achat de l'image
				if(_ok){					
					
					// Buying deducts the price once: with score 350, picture 1 (300) is unlocked
					// and 50 remains; with 250 the refusal message starts instead.
					_keyMap[KEY_NUM5] = 0;					
					if(_unLocked[_gallery]==1)return;
					else if(_score>=_prize[_gallery]){
						_score-=_prize[_gallery];
						_unLocked[_gallery] = 1;					
						_cptMoney = 0;
					}else _cptMoney = 1;										
					
				}
				 
				if(_back){		
					_menuState = M_MAIN;
					_curs = 0;				
				}
	        			
				break;
	        
        }
        		
	}
	
	/**
	 * Called when the canvas is hidden: saves the record, frees images and ends the application,
	 * the same sequence run() performs when leaving the loop.
	 */
	protected void hideNotify(){
        //Arret de l'application
    	Save_Records();
		GameExit();		
		System.gc();		
		midlet.destroyApp(false);
	}
	
	/**
	 * Sets the key's slot to 1 so it reads as pressed; codes -1 to -7 are treated as arrows and
	 * soft keys, and codes -6 and -5 both set KEY_SOFT2. Unlisted codes are ignored.
	 */
	protected void keyPressed(int keyCode){
		
		switch(keyCode){
			
		case -7: //Soft1
			
			_keyMap[KEY_SOFT1] = 1;
			break;
			
		case -6: //Soft2
			
			_keyMap[KEY_SOFT2] = 1;
			break;
			
		case -5: //Central			
			
			_keyMap[KEY_SOFT2] = 1;
			break;
			
		case -4: //Right
			
			_keyMap[KEY_RIGHT] = 1;
			break;
			
		case -3: //Left
			
			_keyMap[KEY_LEFT] = 1;
			break;
			
		case -2: //DOWN
			
			_keyMap[KEY_DOWN] = 1;
			break;
			
		case -1: //UP			
			_keyMap[KEY_UP] = 1;
			break;
			
		case Canvas.KEY_NUM0:
			_keyMap[KEY_NUM0] = 1;
			break;
			
		case Canvas.KEY_NUM1:
			_keyMap[KEY_NUM1] = 1;
			break;
			
		case Canvas.KEY_NUM2:
			_keyMap[KEY_NUM2] = 1;
			break;
			
		case Canvas.KEY_NUM3:
			_keyMap[KEY_NUM3] = 1;
			break;
			
		case Canvas.KEY_NUM4:
			_keyMap[KEY_NUM4] = 1;
			break;
			
		case Canvas.KEY_NUM5:
			_keyMap[KEY_NUM5] = 1;
			break;
			
		case Canvas.KEY_NUM6:
			_keyMap[KEY_NUM6] = 1;
			break;
			
		case Canvas.KEY_NUM7:
			_keyMap[KEY_NUM7] = 1;
			break;
			
		case Canvas.KEY_NUM8:
			_keyMap[KEY_NUM8] = 1;
			break;
			
		case Canvas.KEY_NUM9:
			_keyMap[KEY_NUM9] = 1;
			break;
			
		case Canvas.KEY_POUND:
			_keyMap[KEY_POUND] = 1;
			break;
			
		case Canvas.KEY_STAR:
			_keyMap[KEY_STAR] = 1;
			break;
			
		default:
			break;
			
		}
		
	}
	
	/**
	 * Sets the key's slot to -1, which keyUpdate then takes through -2 to 0; mirrors keyPressed
	 * code for code.
	 */
	protected void keyReleased(int keyCode){
		
		switch(keyCode){
			
		case -7: //Soft1
			
			_keyMap[KEY_SOFT1] = -1;
			break;
			
		case -6: //Soft2
			
			_keyMap[KEY_SOFT2] = -1;
			break;
			
		case -5: //Central			
			
			_keyMap[KEY_SOFT2] = -1;
			break;
			
		case -4: //Right
			
			_keyMap[KEY_RIGHT] = -1;
			break;
			
		case -3: //Left
			
			_keyMap[KEY_LEFT] = -1;
			break;
			
		case -2: //DOWN
			
			_keyMap[KEY_DOWN] = -1;
			break;
			
		case -1: //UP	
			
			_keyMap[KEY_UP] = -1;
			break;
			
		case Canvas.KEY_NUM0:
			
			_keyMap[KEY_NUM0] = -1;
			break;
			
		case Canvas.KEY_NUM1:
			
			_keyMap[KEY_NUM1] = -1;
			break;
			
		case Canvas.KEY_NUM2:
			
			_keyMap[KEY_NUM2] = -1;
			break;
			
		case Canvas.KEY_NUM3:
			
			_keyMap[KEY_NUM3] = -1;
			break;
			
		case Canvas.KEY_NUM4:
			
			_keyMap[KEY_NUM4] = -1;
			break;
			
		case Canvas.KEY_NUM5:
			
			_keyMap[KEY_NUM5] = -1;
			break;
			
		case Canvas.KEY_NUM6:
			
			_keyMap[KEY_NUM6] = -1;
			break;
			
		case Canvas.KEY_NUM7:
			
			_keyMap[KEY_NUM7] = -1;
			break;
			
		case Canvas.KEY_NUM8:
			
			_keyMap[KEY_NUM8] = -1;
			break;
			
		case Canvas.KEY_NUM9:
			
			_keyMap[KEY_NUM9] = -1;
			break;
			
		case Canvas.KEY_POUND:
			_keyMap[KEY_POUND] = -1;
			break;
			
		case Canvas.KEY_STAR:
			_keyMap[KEY_STAR] = -1;
			break;
			
		default:
			break;
			
		}		
		
	}
	
	/**
	 * Ages every key counter once per frame, called at the start of Update_Game and Update_Menu.
	 */
	void keyUpdate(){
		
		int i;
				
		for(i=0;i<NB_KEY;i++){
			
			// Held keys count up to 20 and stop there; released or consumed keys go -1, -2, then
			// 0, so a consumed key reads as not pressed until pressed again.
			if(_keyMap[i]>0 && _keyMap[i]<20)_keyMap[i]++;
			else if(_keyMap[i] == -1)_keyMap[i] = -2;
			else if(_keyMap[i] == -2)_keyMap[i] = 0;
							
		}		 		
		
	}
	
	/**
	 * Draws one frame for the current main state, then sleeps so at least 40 ms pass since run()
	 * stamped last_paint, giving about 25 frames per second.
	 */
	public void paint(Graphics g){
		        
		// Reentrancy guard; the flag is cleared only at the end, so paint must not return early
		// after this point.
		if(_paint)return;
		_paint = true;
		
		switch(_mainState){
			
			case S_INTRO:
			
				g.setClip(0,0,SCR_W,SCR_H);
				g.setColor(0xFFFFFFFF);
				g.fillRect(0,0,SCR_W,SCR_H);
				if(_media==null)_media = new Image2("/gfx/mediaplazza.png",1,1,true);				
				_media.draw(g,(SCR_W-_media.dx)>>1,(SCR_H-_media.dy)>>1);				
				
				// _cptMain is advanced by run() once per frame, so the intro stays for about nine
				// frames.
				if(_cptMain>8){
					
					_mainState = S_LOAD_BEGIN;
					_cptLoad = 0;
					
				}
				
				break;
			
			case S_LOAD_BEGIN:				
				
				// Two frames: the first loads only the loading screen's own images, so the second,
				// which loads the menu images, is drawn over a visible loading screen.
				if(_cptLoad==0){
					
					_cptLoad++;
					if(_media!=null)_media = null;
					_img[SCREEN] = new Image2("/gfx/screen.png",1,1,true);					
					_img[INITIALS] = new Image2("/gfx/initials.png",1,1,true);	
					System.gc();
					
				}else{
									
					_img[CURSOR] = new Image2("/gfx/curseur_menu.png",1,1,true);
					_img[EMPTY_SCREEN] = new Image2("/gfx/empty_screen.png",1,1,true);
					_img[GALLERY] = new Image2("/gfx/gallery.png",1,1,true);	
					_img[ARROWS] = new Image2("/gfx/fleche_gallery.png",4,1,true);
					_img[BUY] = new Image2("/gfx/buy.png",1,1,true);
								
					_mainState = S_MENU;
					_menuState = M_MAIN;
					System.gc();
					
				}
				
				_img[SCREEN].draw(g,0,0);	
				_img[INITIALS].draw(g,15,50);	
				mu.print(g,LOAD_X,LOAD_Y,54); //Loading
				
				break;			
			
			case S_LOAD_GAME:
					
				if(_cptLoad==0){
							
					_cptLoad = 1;
					
				}else{
					
					// Menu images are freed before game images are loaded so both sets are never
					// held together; SCREEN, INITIALS and CURSOR stay loaded in every state.
					_img[EMPTY_SCREEN] = null;
					_img[GALLERY] = null;
					_img[ARROWS] = null;
					_img[BUY] = null;
					System.gc();
					
					for(int idx=0;idx<GALLERY_SIZE;idx++){
						_img[IMAGE_0+idx] = null;
					}
					System.gc();
									
					_img[BG] = new Image2("/gfx/BG_julia_01.png",1,1,true);
					_img[INTER] = new Image2("/gfx/interface.png",1,1,true);
					_img[CARDS] = new Image2("/gfx/cards.png",5,3,true);
					_img[CARD_BACK] = new Image2("/gfx/carte_dos.png",1,1,true);
					_img[HAND] = new Image2("/gfx/curseur_hand.png",2,1,true);
					_img[CARD_RETURN1] = new Image2("/gfx/carte_retour1.png",5,1,true);
					_img[CARD_RETURN2] = new Image2("/gfx/carte_retour2.png",2,1,true);
					_img[CARD_DISP] = new Image2("/gfx/carte_disp.png",6,1,true);
					_mainState = S_GAME;	
					_gameState = G_INIT;
					System.gc();
					
				}
					
				_img[SCREEN].draw(g,0,0);	
				_img[INITIALS].draw(g,15,50);
				mu.print(g,LOAD_X,LOAD_Y,54); //Loading				
				
				break;
				
			case S_LOAD_MENU:
					
				// The first frame only shows the loading screen; the second swaps game images for
				// menu images, the reverse of S_LOAD_GAME.
				if(_cptLoad==0){							
					_cptLoad = 1;
				}else{
					
					_img[BG] = null;					
					_img[INTER] = null;
					_img[CARDS] = null;
					_img[CARD_BACK] = null;
					_img[HAND] = null;
					_img[CARD_RETURN1] = null;
					_img[CARD_RETURN2] = null;
					_img[CARD_DISP] = null;
					System.gc();
					
					_img[EMPTY_SCREEN] = new Image2("/gfx/empty_screen.png",1,1,true);
					_img[GALLERY] = new Image2("/gfx/gallery.png",1,1,true);
					_img[ARROWS] = new Image2("/gfx/fleche_gallery.png",4,1,true);
					_img[BUY] = new Image2("/gfx/buy.png",1,1,true);
					System.gc();								
					_mainState = S_MENU;
					_menuState = M_MAIN;
					_curs = 0;					
					
				}
				
				_img[SCREEN].draw(g,0,0);	
				_img[INITIALS].draw(g,15,50);	
				mu.print(g,LOAD_X,LOAD_Y,54); //Loading				
				
				break;				
			
			case S_MENU:
			
				Update_Menu(g);
				break;
			
			case S_GAME:
			
				Update_Game(g);
				break;
			
			default:
			
				break;
		
		}
				
		// Example: if 15 ms passed since last_paint, the thread sleeps 25 ms.
		if(System.currentTimeMillis() - last_paint < 40)
		{
			try
			{
				Thread.sleep(40 - (System.currentTimeMillis() - last_paint));
			}catch(Exception e){}
		}
		
		_paint = false;
		
	}
	
	/**
	 * Frame loop: each pass stamps the frame start, requests a repaint and waits for it, then
	 * counts the frame, until a state change sets S_EXIT.
	 */
	public void run()
	{
		while (_mainState != S_EXIT)
		{
			last_paint = System.currentTimeMillis();
			// paint() paces the frames but is not called while the canvas is hidden: wait a frame
			if(!isShown())try{Thread.sleep(40);}catch(Exception e){}
			// serviceRepaints blocks until paint has run, so the frame's updates finish before the
			// next pass stamps a new time.
			this.repaint();			
			this.serviceRepaints(); 
			_cptMain++;
		}
		
		// Reached when the exit menu entry sets S_EXIT: saves progress before releasing images and
		// ending the application.
		Save_Records();
		GameExit();
		System.gc();		
		midlet.destroyApp(false);
		
		// fin de l'application
		return;
	}
	
	
	
}
