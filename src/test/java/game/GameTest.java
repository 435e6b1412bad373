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

	@Test
	public void startShowsTheMainMenuWithTheTextLoaded(){
		assertSame(_game, Display.getDisplay(_midlet).getCurrent());
		assertEquals(GameScreen.M_MAIN, _game._menuState);
		assertEquals(57, _game.mu.iNofTrads);
		assertEquals("New Game", _game.mu.sTrad[0]);
		assertEquals("Level Cleared", _game.mu.sTrad[56]);
	}
}
