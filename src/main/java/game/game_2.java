package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {
	
	//Langue de trad.txt, null : langue du telephone
	static String sLang;
	
	GameScreen _screen;
	boolean _destroyed;
	
	public void startApp(){
		
		// Reuses the existing screen when startApp runs again after a pause, so the game state
		// survives.
		if(_screen==null)_screen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(_screen);
		
	}
	
	public void pauseApp(){}
	
	public void destroyApp(boolean unconditional){
		
		// notifyDestroyed rappelle destroyApp(true) : on ne termine qu'une fois
		if(_destroyed)return;
		_destroyed = true;
		notifyDestroyed();
		
	}
	
}
