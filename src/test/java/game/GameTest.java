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

	static game_2 _midlet;
	static GameScreen _game;

	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis()+20000;
		while(!condition.getAsBoolean()){
			assertTrue("timed out", System.currentTimeMillis()<end);
			Thread.sleep(2);
		}
	}

	// Starts the MIDlet as the phone does and waits for the main menu
	static void launch() throws Exception {
		if(_midlet==null){
			Headless.main(new String[]{"--quiet", "--usesystemclassloader", "game.game_2"});
			_midlet = (game_2)MIDletBridge.getCurrentMIDlet();
		}else{
			Common phone = (Common)MIDletBridge.getMicroEmulator();
			phone.initMIDlet(true);
			_midlet = (game_2)phone.getLauncher().getCurrentMIDlet();
		}
		_game = _midlet._screen;
		await(() -> _game._mainState==GameScreen.S_MENU);
	}

	// The MIDlet has ended once the phone shows its launcher again
	static void awaitEnd() throws InterruptedException {
		Common phone = (Common)MIDletBridge.getMicroEmulator();
		await(() -> _midlet._destroyed && phone.getLauncher().getCurrentMIDlet()==phone.getLauncher());
	}

	// Ends the running game through its own exit path
	static void stop() throws InterruptedException {
		await(() -> { _game._mainState = GameScreen.S_EXIT; return _midlet._destroyed; });
		awaitEnd();
	}

	@Before
	public void start() throws Exception {
		if(_midlet!=null){
			if(!_midlet._destroyed)stop();
			try{ RecordStore.deleteRecordStore("JuliaRecord"); }catch(RecordStoreException e){}
		}
		launch();
	}

	// Presses a phone key, waits until the game has taken it and ended that frame, then releases it
	static void key(int code, int slot) throws InterruptedException {
		_game.keyPressed(code);
		await(() -> _game._keyMap[slot]<=0);
		_game.keyReleased(code);
		int frame = _game._cptMain;
		await(() -> _game._cptMain>frame+1);
	}

	static void choose(int entry) throws InterruptedException {
		while(_game._curs!=entry)key(-2, GameScreen.KEY_DOWN);
		key(53, GameScreen.KEY_NUM5);
	}

	static void newGame() throws InterruptedException {
		choose(0);
		await(() -> _game._mainState==GameScreen.S_GAME && _game._gameState==GameScreen.G_PLAYING);
	}

	// Moves the hand onto a card with the arrows and turns it with 5
	static void turn(int idx) throws InterruptedException {
		while(_game._handCol!=idx%_game._nbCol)key(-4, GameScreen.KEY_RIGHT);
		while(_game._handLine!=idx/_game._nbCol)key(-2, GameScreen.KEY_DOWN);
		key(53, GameScreen.KEY_NUM5);
	}

	static int[] pair(int value){
		int[] p = {-1, -1};
		for(int i=0;i<_game._nbCard;i++){
			if(_game._cards[i]._value==value)p[p[0]<0? 0: 1] = i;
		}
		return p;
	}

	static void assertDealtInPairs(int cards){
		assertEquals(cards, _game._nbCard);
		int[] count = new int[GameScreen.NB_VALUE];
		for(int i=0;i<cards;i++)count[_game._cards[i]._value]++;
		for(int v=0;v<GameScreen.NB_VALUE;v++)assertEquals(v<cards/2? 2: 0, count[v]);
	}

	@Test
	public void startShowsTheMainMenuWithTheTextLoaded(){
		assertSame(_game, Display.getDisplay(_midlet).getCurrent());
		assertEquals(GameScreen.M_MAIN, _game._menuState);
		assertEquals(57, _game.mu.iNofTrads);
		assertEquals("New Game", _game.mu.sTrad[0]);
		assertEquals("Level Cleared", _game.mu.sTrad[56]);
	}

	@Test
	public void clearedBoardPaysTheBannerBonusAndDealsTheNextLevel() throws Exception {
		newGame();
		for(int level=0;level<2;level++){
			assertDealtInPairs(12);
			int before = 0;
			for(int v=0;v<_game._nbValue;v++){
				int[] p = pair(v);
				_game._scoreTime = System.currentTimeMillis();
				before = _game._score;
				turn(p[0]);
				turn(p[1]);
				await(() -> !_game._return);
			}
			assertEquals(26+_game._handLine*30, _game._handY);
			int next = level+1;
			await(() -> _game._level==next && _game._gameState==GameScreen.G_PLAYING);
			assertEquals(before+10+100*next, _game._score);
		}
		assertDealtInPairs(16);
		assertEquals(4, _game._nbLine);
		key(-2, GameScreen.KEY_DOWN);
		assertEquals(22+24, _game._handY);
	}
}
