import java.io.IOException;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Polls the midlet and canvas every pass to show submit results, handle game over and special
 * states, and ends the MIDlet once the canvas reaches the EXIT state.
 */
public final class GameThread extends Thread {

	private static boolean stopping;

	volatile boolean paused;
        private boolean started;
	PokerCanvas canvas;

    private int frameCounter = 0;
    private int interval = 10; // Milisseconds between frames

    private static PokerMIDlet midlet;

	/**
	 * Creates the thread.
	 * 
	 * @param canvas
	 *            the canvas to draw on
	 * @param m
	 *            the midlet receiving the callbacks
	 */
    
	GameThread(PokerCanvas canvas, PokerMIDlet m) {
   		this.canvas = canvas;
                midlet = m;
	}

	/**
	 * Start the thread on the first call, afterwards toggle pause.
	 */
	final void startOrPause() {
            
		// The first call starts the thread; later calls flip paused, so resuming relies on paused
		// having been set true.
		if (!started) {
                    started = true;
                    start();
		}
		else paused = !paused;
        }

	/** The method that runs when the THread is started */
	public final void run() {

		stopping = false;
		paused = false;
                String scoreResult;
                
		do {
                        //Checks if the game had any important events, like score submition of gameOver.
                        //It call callbacks on the midlet and cleans events

                        //Score submit
                        if (midlet.isSubmitted()){
                            scoreResult = midlet.getSubmitResult();
                            if (scoreResult != "") {
                                // Cleared only after a non-empty result is shown, so each result
                                // appears once.
                                midlet.clearSubmitted();
                                canvas.showSubmitResult(scoreResult);
                            }
                        }

                        //GameOver
                        if(canvas.isGameOver()){
                            canvas.hideGameCommands();
                            // A new highscore needs a bankroll strictly above slot 9; an equal
                            // value goes back to the main menu.
                            if(midlet.getMinimumHighscore() < canvas.getBankroll()) {
                                canvas.setState(PokerCanvas.NEW_HIGHSCORE);
                                canvas.resetRound();
                                midlet.showNewHighscore(canvas.getBankroll());
                            }
                            else{
                                canvas.showMainMenu();
                                canvas.setState(PokerCanvas.MENU);
                                canvas.resetRound();
                            }
                        }
                    
                    // Only advance frames when the game is not paused
                        if(!paused){

                            // Not often, update game objects
	                    frameCounter++;

                        // Keys are handled once frameCounter * interval exceeds getCredits(); a
                        // value of 45 with 10 ms frames means every 5th frame.
                        if(canvas.getCredits() < frameCounter * interval){

                            canvas.handleKeys();
                            canvas.handleFire();

                            frameCounter = 0;
                        }

                        // Wait for the interval desired between frames
                        try {
                            sleep(interval);
                        } catch (InterruptedException ie) {
                        }
                    }

                    // Nothing here changes the state, so these actions repeat on every pass until
                    // the canvas leaves the SUBMIT and WEB states.
                    if (canvas.getState() == PokerCanvas.SUBMIT) {
                        try {
                            canvas.showHallOfFame();
                            midlet.submitScore();
                        }
                        catch (Exception e) {
                        }
                    }
                    if (canvas.getState() == PokerCanvas.WEB) {
                        try {
                            canvas.showHelp();
                            canvas.showAbout();
                            try {
                                midlet.platformRequest("http://www.cardgames.example");
                            } catch (IOException ex) {
                                System.out.println(ex.toString());
                            }
                        }
                        catch (Exception e) {
                        }
                    }

                } while (canvas.getState() != PokerCanvas.EXIT);

                // Reached only in the EXIT state; the thread then shuts the MIDlet down itself.
                try {
                    midlet.destroyApp(false);
		    midlet.notifyDestroyed();
                } catch (MIDletStateChangeException ex) {
                }
	}
}
