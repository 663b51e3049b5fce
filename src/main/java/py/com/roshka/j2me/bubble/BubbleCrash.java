/*
 * MIDlet entry point that loads the stored sound setting when constructed, shows a splash screen
 * on start, and opens the main menu after a two-second timer. From the menu, opcionMenu dispatches
 * the chosen option, which is held in the static BubbleMenu.gameState, to the start, music,
 * resume, external page and exit actions. One GameScreen is kept across games: it is created on
 * the first play and reset on later ones. Several paths pause and request garbage collection
 * before switching screens. The SoundManager is shared with the game screen, and setsonido both
 * applies the sound choice and persists it.
 */
package py.com.roshka.j2me.bubble;

import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BubbleMenu;
import unnamed.GameScreen;
import unnamed.MenuTimerTask;
import unnamed.MusicMenu;
import unnamed.SoundManager;
import unnamed.SoundStorage;
import unnamed.SplashCanvas;

public class BubbleCrash extends MIDlet {
	private BubbleMenu mainMenu;
	public SoundManager soundManager;
	private SoundStorage soundStorage;
	private boolean soundOn;
	private int selectedOption = 0;
	private MusicMenu musicMenu;
	private GameScreen gameScreen;
	public SplashCanvas InicioCanvas;
	public Timer InitialTimer;
	public static final String WAP = "http://wap.games.example";
	public static final String WAP1 = "http://";
	public static final String WAP2 = "wap.games.example";
	public String profile;

	public BubbleCrash() {
		try {
			soundStorage = new SoundStorage();
			soundManager = new SoundManager();
			// A stored flag of 0 means sound on, so music starts at once. Any other value,
			// including the default 1 for an empty store, leaves sound off.
			if (SoundStorage.loadSoundFlag() == 0) {
				soundManager.setSoundEnabled(true);
				soundManager.playMusic();
			} else {
				soundManager.setSoundEnabled(false);
			}

			// soundOn starts as a copy of the enabled flag. iniciarPerfil, iniciarJuego and
			// continuar each invert it when they stop the music, while getsonido reads the manager
			// instead.
			soundOn = soundManager.isSoundEnabled();
		} catch (IllegalArgumentException e) {
		}

		new Command("Aceptar", 1, 1);
		new Command("Menu", 1, 1);
	}

	public void startApp() throws MIDletStateChangeException {
		SplashCanvas SplashScreen = new SplashCanvas();
    	Display.getDisplay(this).setCurrent(SplashScreen);
		InitialTimer = new Timer();
		MenuTimerTask mtt = new MenuTimerTask(this);
		// MenuTimerTask runs once after 2000 ms on the timer thread, cancels this timer and calls
		// menuGral.
		InitialTimer.schedule(mtt, 2000L);
	}

	public void iniciarPerfil() {
		// mainMenu is dereferenced before the try, so this requires a menu to have been built.
		mainMenu.releaseImage();

		try {
			Runtime.getRuntime().gc();
			soundManager.stopMusic();
			if (soundOn == true) {
				soundOn = false;
			} else {
				soundOn = true;
			}
		} catch (Exception e) {
			Runtime.getRuntime().gc();
		}

	}

	public void iniciarJuego() {
		try {
			Runtime.getRuntime().gc();
			soundManager.stopMusic();
			if (soundOn) {
				soundOn = false;
			} else {
				soundOn = true;
			}

			// The first game creates the screen, and later games reuse it after releasing its
			// resources and resetting it. Only one GameScreen exists at a time.
			if (gameScreen == null) {
				gameScreen = new GameScreen(this, soundManager);
			} else {
				gameScreen.releaseResources();
				gameScreen.resetForNewGame();
			}

			Display.getDisplay(this).setCurrent(gameScreen);
			gameScreen.startGame();
		} catch (Exception e) {
		}

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	// Menú Principal
	public void menuGral() {
		if (musicMenu != null)
			musicMenu = null;
		
		try {
			// Music restarts only when the manager reports sound enabled.
			if (getsonido()){
				soundManager.playMusic();
			}
			
				mainMenu = null;
				mainMenu = new BubbleMenu(this);
				// An unfinished game makes the menu preselect option 5, the resume entry in
				// opcionMenu. Otherwise the menu reuses the last option chosen.
				if (gameScreen != null) {
					if (gameScreen.ended == false) {
						BubbleMenu.gameState = 5;
					} else {
						BubbleMenu.gameState = this.selectedOption;
					}
				} else {
					BubbleMenu.gameState = this.selectedOption;
				}

				// The menu is built a second time; when the previous game ended, its resources are
				// freed and gameState goes back to 0.
				mainMenu = null;
				mainMenu = new BubbleMenu(this);
				if (gameScreen != null) {
					if (gameScreen.ended == true) {
						gameScreen.releaseResources();

						try {
							Thread.sleep(500L);
						} catch (Exception e) {
						}

						System.gc();
						Runtime.getRuntime().gc();
						BubbleMenu.gameState = 0;
					}
				}

				try {
					// Pauses half a second and requests garbage collection before the new menu
					// becomes current.
					Thread.sleep(500L);
				} catch (Exception e) {
				}

				System.gc();
				Runtime.getRuntime().gc();
				Display.getDisplay(this).setCurrent(mainMenu);
			
		} catch (Exception e) {
		}

	}

	// Método requerido para el sonido
	public boolean getsonido() {
		return soundManager.isSoundEnabled();
	}

	// Método requerido para el sonido
	public void setsonido(boolean activado) {
		soundManager.setSoundEnabled(activado);
		// Stores 0 when enabled and 1 when disabled, which is the encoding the constructor checks
		// through loadSoundFlag.
		SoundStorage.saveSoundFlag(activado ? 0 : 1);
	}

	public void verInstrucciones() {
	}

	// Acerca
	public void verAcerca() {
		try {
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			mainMenu = null;
			gameScreen = null;
			musicMenu = null;
			Runtime.getRuntime().gc();
		}

	}

	public void goToMoreGames(boolean fromInGame) {
		try {
			// Asks the platform to open the external page, then exits whether or not the request
			// succeeded.
			this.platformRequest("http://wap.games.example");
			System.out.println("WAP");
		} catch (ConnectionNotFoundException e) {
			salir();
		}

		salir();
	}

	public void verRanking() {
	}

	// Continuar
	public boolean isGameContinue() {
		boolean isContinue = false;
		// True only while a GameScreen exists and has not ended. The same test guards continuar.
		if (gameScreen != null && gameScreen.ended == false) {
			isContinue = true;
		}

		return isContinue;
	}

	// Continuar
	public void continuar() {
		try {
			if (gameScreen != null && gameScreen.ended == false) {
				// Resuming stops the menu music and releases the menu image before the game screen
				// is shown again.
				soundManager.stopMusic();
				if (soundOn == true) {
					soundOn = false;
				} else {
					soundOn = true;
				}

				if (mainMenu != null)
					mainMenu.releaseImage();

				try {
					Thread.sleep(500L);
				} catch (Exception e) {
				}

				System.gc();
				gameScreen.resumeGame();
				Display.getDisplay(this).setCurrent(gameScreen);
			}
		} catch (Exception e) {
			// One retry, with the menu dropped to free memory; a failed retry gives up.
			if (mainMenu == null)
				return;
			mainMenu = null;
			musicMenu = null;
			Runtime.getRuntime().gc();
			continuar();
		}

	}

	// MenúMusica
	public void switchMusica() {
		try {
			Runtime.getRuntime().gc();
			// A failure drops the game screen to free memory and calls switchMusica again, with no
			// retry limit.
			musicMenu = new MusicMenu(this);
			Display.getDisplay(this).setCurrent(musicMenu);
		} catch (Exception e) {
			gameScreen = null;
			Runtime.getRuntime().gc();
			switchMusica();
		}

	}

	/**
	 * Reads the highlighted option from BubbleMenu.gameState. Values outside 0 to 7 do
	 * nothing.
	 */
	public void opcionMenu() {
		// Storing the choice lets menuGral preselect it the next time the menu is built.
		this.selectedOption = BubbleMenu.gameState;
		switch (this.selectedOption) {
		case 0:
			this.iniciarPerfil();
			break;
		case 1:
			this.switchMusica();
			break;
		case 2:
			this.verInstrucciones();
			break;
		case 3:
			this.verRanking();
			break;
		case 4:
			this.verAcerca();
			break;
		case 5:
			this.continuar();
			break;
		case 6:
			this.goToMoreGames(true);
			break;
		case 7:
			this.salir();
		}

	}

	// Salir
	public void salir() {
		// Both players are closed before the MIDlet is destroyed. destroyApp does nothing here, so
		// notifyDestroyed is what ends the application.
		this.soundManager.closePlayers();
		this.soundManager.stopMusic();

		try {
			this.destroyApp(true);
			this.notifyDestroyed();
		} catch (MIDletStateChangeException e) {
		}

	}

	public void commandAction(Command c, Displayable d) {
	}

	// Sale del juego
	public void salejuego() {
		// Requires an existing game screen. Resetting gameState to 0 makes the next menu start at
		// the first option.
		gameScreen.releaseResources();

		try {
			Thread.sleep(500L);
		} catch (Exception e) {
		}

		System.gc();
		Runtime.getRuntime().gc();
		BubbleMenu.gameState = 0;
	}

	// Actualización del Ranking
	public void endOfGame() {
		// Requires profile to be set. The final score is recorded both under the profile and in
		// the ranking.
		int playerScore = gameScreen.getScore();
		
		BubbleMenu.addProfileScore(this.profile, playerScore);
		BubbleMenu.addRankingEntry(this.profile, playerScore);
	}
}
