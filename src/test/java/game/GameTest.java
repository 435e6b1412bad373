/*
 * These tests drive the game MIDlet inside a headless MicroEmulator and read its internal fields
 * back to check them. Before each test, any running instance is ended through the game's own exit
 * state, the saved "JuliaRecord" store is deleted and a fresh MIDlet is launched up to its main
 * menu. Key helpers press phone keys on the GameScreen canvas and then poll fields such as the key
 * map and the frame counter `_cptMain`, instead of sleeping for fixed times. Assertions then check
 * scores, card states, menu cursors and screens.
 */
package game;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// The MIDlet runs in MicroEmulator headless; keys go in through the canvas, state is read back
public class GameTest {

	/**
	 * Kept static so the emulator and current MIDlet outlive each GameTest instance, which JUnit
	 * creates anew for every test.
	 */
	static game_2 _midlet;
	static GameScreen _game;

	/**
	 * Polls every 2 ms and fails after 20 s; the condition may also act, as stop relies on.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis()+20000;
		while(!condition.getAsBoolean()){
			assertTrue("timed out", System.currentTimeMillis()<end);
			Thread.sleep(2);
		}
	}

	// Starts the MIDlet as the phone does and waits for the main menu
	static void launch() throws Exception {
		// The first launch boots the headless emulator; later launches reuse it and ask it to
		// create a new MIDlet instance.
		if(_midlet==null){
			Headless.main(new String[]{"--quiet", "--usesystemclassloader", "game.game_2"});
			_midlet = (game_2)MIDletBridge.getCurrentMIDlet();
		}else{
			Common phone = (Common)MIDletBridge.getMicroEmulator();
			phone.initMIDlet(true);
			_midlet = (game_2)phone.getLauncher().getCurrentMIDlet();
		}
		_game = _midlet._screen;
		// Returns only once the new screen has reached the main menu state.
		await(() -> _game._mainState==GameScreen.S_MENU);
	}

	// The MIDlet has ended once the phone shows its launcher again
	static void awaitEnd() throws InterruptedException {
		Common phone = (Common)MIDletBridge.getMicroEmulator();
		// Both the flag set by destroyApp and the launcher being current again are required.
		await(() -> _midlet._destroyed && phone.getLauncher().getCurrentMIDlet()==phone.getLauncher());
	}

	// Ends the running game through its own exit path
	static void stop() throws InterruptedException {
		// The exit state is written again on every poll until destroyApp has set `_destroyed`.
		await(() -> { _game._mainState = GameScreen.S_EXIT; return _midlet._destroyed; });
		awaitEnd();
	}

	@Before
	public void start() throws Exception {
		if(_midlet!=null){
			// A test may already have ended the MIDlet itself, so stop runs only if it is still
			// alive; the store is deleted so a saved score or unlocks cannot leak into the next
			// test, and a missing store is ignored.
			if(!_midlet._destroyed)stop();
			try{ RecordStore.deleteRecordStore("JuliaRecord"); }catch(RecordStoreException e){}
		}
		launch();
	}

	// Waits until the frame being drawn has ended
	static void endFrame() throws InterruptedException {
		// Waits for two increments, so the frame in progress and one full frame after it are done;
		// from frame 40 it waits until 42.
		int frame = _game._cptMain;
		await(() -> _game._cptMain>frame+1);
	}

	// Presses a phone key, waits until the game has taken it, then releases it
	static void key(int code, int slot) throws InterruptedException {
		// Codes are phone key codes: negative ones for the arrows (-1 up, -2 down, -3 left, -4
		// right), 48 to 57 for digits, 42 for star and 35 for pound.
		_game.keyPressed(code);
		await(() -> _game._keyMap[slot]<=0);
		_game.keyReleased(code);
		endFrame();
	}

	/**
	 * Walks down with the wrapping cursor; entry must be a value the cursor reaches, or the loop
	 * runs until the test times out.
	 */
	static void choose(int entry) throws InterruptedException {
		while(_game._curs!=entry)key(-2, GameScreen.KEY_DOWN);
		key(53, GameScreen.KEY_NUM5);
	}

	static void newGame() throws InterruptedException {
		choose(0);
		// Entry 0 starts a game; one more frame follows so the board is drawn.
		await(() -> _game._mainState==GameScreen.S_GAME && _game._gameState==GameScreen.G_PLAYING);
		endFrame();
	}

	// Moves the hand onto a card with the arrows and turns it with 5
	static void turn(int idx) throws InterruptedException {
		while(_game._handCol!=idx%_game._nbCol)key(-4, GameScreen.KEY_RIGHT);
		while(_game._handLine!=idx/_game._nbCol)key(-2, GameScreen.KEY_DOWN);
		key(53, GameScreen.KEY_NUM5);
	}

	/**
	 * First match goes to p[0], any later match to p[1]; an absent value leaves -1.
	 */
	static int[] pair(int value){
		int[] p = {-1, -1};
		for(int i=0;i<_game._nbCard;i++){
			if(_game._cards[i]._value==value)p[p[0]<0? 0: 1] = i;
		}
		return p;
	}

	/**
	 * With 12 cards, values 0 to 5 must each appear exactly twice and every higher value never.
	 */
	static void assertDealtInPairs(int cards){
		assertEquals(cards, _game._nbCard);
		int[] count = new int[GameScreen.NB_VALUE];
		for(int i=0;i<cards;i++)count[_game._cards[i]._value]++;
		for(int v=0;v<GameScreen.NB_VALUE;v++)assertEquals(v<cards/2? 2: 0, count[v]);
	}

	@Test(timeout=60000)
	public void startShowsTheMainMenuWithTheTextLoaded(){
		assertSame(_game, Display.getDisplay(_midlet).getCurrent());
		assertEquals(GameScreen.M_MAIN, _game._menuState);
		// trad.txt holds 57 entries, and English is used when sLang is null.
		assertEquals(57, _game.mu.iNofTrads);
		assertEquals("New Game", _game.mu.sTrad[0]);
		assertEquals("Level Cleared", _game.mu.sTrad[56]);
		// a language that trad.txt lacks falls back to English
		game_2.sLang = "fr";
		// sLang is reset in finally so later tests use the phone language again.
		try{ assertEquals("Level Cleared", new MultiOutPut(128,128,1,-6).sTrad[56]); }finally{ game_2.sLang = null; }
	}

	@Test
	public void mainMenuWrapsAndOpensEachEntry() throws Exception {
		// Up from entry 0 wraps to entry 4, and key 8 moves down like the down arrow.
		key(-1, GameScreen.KEY_UP);
		assertEquals(4, _game._curs);
		key(56, GameScreen.KEY_NUM8);
		assertEquals(0, _game._curs);
		int[] screens = {GameScreen.M_HELP, GameScreen.M_GALLERY, GameScreen.M_CREDITS};
		for(int entry=1;entry<=3;entry++){
			choose(entry);
			assertEquals(screens[entry-1], _game._menuState);
			// Relaunching is how each submenu is left before the next entry is tried.
			start();
		}
		newGame();
		assertEquals(0, _game._level);
		assertEquals(100, _game._score);
	}

	@Test
	public void pairScoresAndExplodesWhileMismatchTurnsBack() throws Exception {
		newGame();
		int[] p = pair(0);
		// The clock is reset just before the pair, and exactly 10 points are expected for it.
		_game._scoreTime = System.currentTimeMillis();
		int score = _game._score;
		turn(p[0]);
		turn(p[1]);
		await(() -> _game._cards[p[0]]._state==Card.DEAD && _game._cards[p[1]]._state==Card.DEAD);
		assertEquals(score+10, _game._score);
		assertEquals(6, _game._cards[p[0]]._cptXplode);
		assertEquals(6, _game._cards[p[1]]._cptXplode);

		// Values 1 and 2 never match. While they are face up, right and 5 held over several return
		// frames must move neither the hand nor the face-up count.
		int a = pair(1)[0], b = pair(2)[0];
		turn(a);
		turn(b);
		int line = _game._handLine, col = _game._handCol, frame = _game._cptReturn;
		_game.keyPressed(-4);
		_game.keyPressed(53);
		await(() -> _game._cptReturn>frame+2);
		_game.keyReleased(-4);
		_game.keyReleased(53);
		assertEquals(2, _game._nbFront);
		assertEquals(line, _game._handLine);
		assertEquals(col, _game._handCol);
		await(() -> !_game._return);
		// Cards turn back only after more than 2 s have passed since `_returnTime`.
		assertTrue(System.currentTimeMillis()-_game._returnTime>2000);
		await(() -> _game._cards[a]._state==Card.ACTIVE && _game._cards[b]._state==Card.ACTIVE);
		for(int i=0;i<_game._nbCard;i++)assertTrue(_game._cards[i]._back);
	}

	@Test
	public void clearedBoardPaysTheBannerBonusAndDealsTheNextLevel() throws Exception {
		newGame();
		for(int level=0;level<2;level++){
			assertDealtInPairs(12);
			int before = 0;
			for(int v=0;v<_game._nbValue;v++){
				int[] p = pair(v);
				turn(p[0]);
				// `before` keeps the score taken just before the last pair of the level.
				_game._scoreTime = System.currentTimeMillis();
				before = _game._score;
				turn(p[1]);
				await(() -> !_game._return);
			}
			// On a 3-line board the hand's rows are 30 pixels apart, starting at 26.
			assertEquals(26+_game._handLine*30, _game._handY);
			int next = level+1;
			await(() -> _game._level==next && _game._gameState==GameScreen.G_PLAYING);
			// Clearing the level pays 10 for the last pair plus 100 times the new level, so level
			// 0 to 1 adds 110.
			assertEquals(before+10+100*next, _game._score);
		}
		assertDealtInPairs(16);
		assertEquals(4, _game._nbLine);
		key(-2, GameScreen.KEY_DOWN);
		// The 4-line board of 16 cards starts at 22 with 24 pixels per row, so one step down gives
		// 46.
		assertEquals(22+24, _game._handY);
	}

	@Test
	public void pauseKeysPauseAndTheMenuEntryGoesBackToTheMainMenu() throws Exception {
		newGame();
		// Keys 1, 3, star and pound each pause the game, and 5 resumes it.
		int[][] keys = {{49, GameScreen.KEY_NUM1}, {51, GameScreen.KEY_NUM3}, {42, GameScreen.KEY_STAR}, {35, GameScreen.KEY_POUND}};
		for(int[] k : keys){
			key(k[0], k[1]);
			assertEquals(GameScreen.G_PAUSE, _game._gameState);
			key(53, GameScreen.KEY_NUM5);
			assertEquals(GameScreen.G_PLAYING, _game._gameState);
		}
		// Pause, then the second pause entry, returns to the main menu; leaving frees the board
		// background and loads the gallery image.
		key(35, GameScreen.KEY_POUND);
		key(-2, GameScreen.KEY_DOWN);
		key(53, GameScreen.KEY_NUM5);
		await(() -> _game._mainState==GameScreen.S_MENU);
		endFrame();
		assertNull(_game._img[GameScreen.BG]);
		assertNotNull(_game._img[GameScreen.GALLERY]);
		assertEquals(GameScreen.M_MAIN, _game._menuState);
	}

	@Test
	public void helpHasFourPagesThenReturns() throws Exception {
		choose(1);
		// Help pages advance with 5, pound and 3; star leaves the last page.
		int[][] keys = {{53, GameScreen.KEY_NUM5}, {35, GameScreen.KEY_POUND}, {51, GameScreen.KEY_NUM3}};
		for(int page=0;page<3;page++){
			assertEquals(page, _game._help);
			key(keys[page][0], keys[page][1]);
		}
		assertEquals(3, _game._help);
		assertEquals(GameScreen.M_HELP, _game._menuState);
		key(42, GameScreen.KEY_STAR);
		assertEquals(GameScreen.M_MAIN, _game._menuState);
	}

	@Test
	public void creditsReturnWithBackOrSelect() throws Exception {
		choose(3);
		key(35, GameScreen.KEY_POUND);
		assertEquals(GameScreen.M_MAIN, _game._menuState);
		choose(3);
		assertEquals(GameScreen.M_CREDITS, _game._menuState);
		key(53, GameScreen.KEY_NUM5);
		assertEquals(GameScreen.M_MAIN, _game._menuState);
	}

	@Test
	public void galleryWrapsAndSellsLockedPicturesOnly() throws Exception {
		// Left from picture 0 wraps to 7 and loads it, and 6 wraps back to 0. Buying picture 0
		// takes 200 of 250. Picture 1 then costs more than the 50 left, so it stays locked and
		// `_cptMoney` is started. An unlocked picture costs nothing again.
		_game._score = 250;
		choose(2);
		key(-3, GameScreen.KEY_LEFT);
		assertEquals(7, _game._gallery);
		assertTrue(_game._img[GameScreen.IMAGE_7].loaded);
		key(54, GameScreen.KEY_NUM6);
		assertEquals(0, _game._gallery);
		key(53, GameScreen.KEY_NUM5);
		assertEquals(1, _game._unLocked[0]);
		assertEquals(50, _game._score);
		key(-4, GameScreen.KEY_RIGHT);
		key(53, GameScreen.KEY_NUM5);
		assertEquals(0, _game._unLocked[1]);
		assertEquals(50, _game._score);
		assertTrue(_game._cptMoney>0);
		key(52, GameScreen.KEY_NUM4);
		key(53, GameScreen.KEY_NUM5);
		assertEquals(50, _game._score);
		key(35, GameScreen.KEY_POUND);
		assertEquals(GameScreen.M_MAIN, _game._menuState);
	}

	@Test
	public void exitSavesTheRecordsThatTheNextStartLoads() throws Exception {
		_game._score = 1234;
		_game._unLocked[3] = 1;
		_game._isMusic = 1;
		// Up from entry 0 reaches the exit entry at 4. The key is never released, because the
		// MIDlet ends.
		key(-1, GameScreen.KEY_UP);
		_game.keyPressed(53);
		awaitEnd();
		game_2 old = _midlet;
		launch();
		// A new instance must read score, unlocks and music back from the record store; the
		// untouched picture 2 stays locked.
		assertNotSame(old, _midlet);
		assertEquals(1234, _game._score);
		assertEquals(1, _game._unLocked[3]);
		assertEquals(0, _game._unLocked[2]);
		assertEquals(1, _game._isMusic);
	}

	@Test
	public void cardTimersLastTheirFramesAndSettledStatesStay(){
		// Each row gives the start state, the Update calls it lasts and the state it settles in;
		// RETURN1 holds for 4 calls and is ACTIVE on the 5th.
		byte[][] runs = {{Card.RETURN1, 5, Card.ACTIVE}, {Card.RETURN2, 2, Card.ACTIVE}, {Card.XPLODE, 6, Card.DEAD}};
		Card card = new Card(_game);
		for(byte[] run : runs){
			card._state = run[0];
			card._cptReturn = 0;
			card._cptXplode = 0;
			for(int i=1;i<run[1];i++){
				card.Update();
				assertEquals(run[0], card._state);
			}
			card.Update();
			assertEquals(run[2], card._state);
			for(int i=0;i<30;i++)card.Update();
			assertEquals(run[2], card._state);
		}
	}

	@Test
	public void heldKeyCountsToTwentyAndReleasedKeyGoesBackToZero() throws Exception {
		// The MIDlet is ended first, so the test calls keyUpdate itself. A held key stops counting
		// at 20; after release it steps to -1, -2, then 0 and stays there.
		stop();
		_game.keyPressed(48);
		for(int i=0;i<30;i++)_game.keyUpdate();
		assertEquals(20, _game._keyMap[GameScreen.KEY_NUM0]);
		_game.keyReleased(48);
		int[] steps = {-1, -2, 0, 0};
		for(int step : steps){
			assertEquals(step, _game._keyMap[GameScreen.KEY_NUM0]);
			_game.keyUpdate();
		}
	}
}
