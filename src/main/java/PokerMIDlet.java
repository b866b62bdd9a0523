/*
 * Drives the poker game's application lifecycle: it hands every command object to the canvas,
 * dispatches their events in commandAction, and keeps a ten-slot high score table sorted from
 * highest to lowest. The table is saved as one pipe-delimited record in the "highScore" record
 * store and reloaded into the HighScore objects. The constructor builds the canvas, fills the
 * table, reads a persistent unique id, and assembles a device identifier for submissions. startApp
 * then starts GameThread, which polls isSubmitted, getSubmitResult, getMinimumHighscore and
 * showNewHighscore on every pass.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PokerMIDlet extends MIDlet implements CommandListener {

  private Command exitCommand = new Command("Exit", Command.EXIT, 99);
  private Command playCommand = new Command("Play", Command.SCREEN, 1);
  private Command quitCommand = new Command("Quit", Command.EXIT, 99);
  private Command pauseCommand = new Command("Pause", Command.SCREEN, 1);
  private Command resumeCommand = new Command("Resume", Command.SCREEN, 1);
  private Command aboutCommand = new Command("About", Command.SCREEN, 5);
  private Command saveCommand = new Command("Save", Command.EXIT, 99);
  private Command resetCommand = new Command("Reset", Command.OK, 2);
  private Command submitCommand = new Command("Submit to cardgames.example", Command.OK, 1);
  /**
   * The several "OK" commands are separate objects, and commandAction matches them by identity, so
   * each one triggers a different action even though they share a label.
   */
  private Command okCommand = new Command("OK", Command.EXIT, 99);
  private Command cancelCommand = new Command("Cancel", Command.CANCEL, 99);
  private Command continueCommand = new Command("OK", Command.EXIT, 99);
  private Command confirmResetCommand = new Command("OK", Command.CANCEL, 99);
  private Command okAboutCommand = new Command("OK", Command.EXIT, 99);
  private Command browseCommand = new Command("Browse to cardgames.example", Command.OK, 1);
  private Command shareCommand = new Command("Share on facebook", Command.OK, 2);
  private InputStream imageStream = null;
  private Image logoImage = null;
  private PokerCanvas canvas;
  private GameThread gameThread;
  private Display display = Display.getDisplay(this);
  private String uniqueId = "";
  private String platformId = null;
  private boolean submitted = false;
  private Form highscoreForm;
  private ScoreSubmitter submitter;
  private TextField nameField = new TextField("Name", "", 32, TextField.ANY);
  private String highscoreData;
  /**
   * Slot 0 holds the best score and slot 9 the lowest, which getMinimumHighscore returns; the
   * insertion on Save keeps this order.
   */
  private HighScore[] highscores = new HighScore[10];
  /**
   * Set by showNewHighscore and read when Save is pressed, because the form itself only collects
   * the name.
   */
  private int pendingScore = 0;

  /** Construct a new <code>PokerMIDlet</code>. */
  public PokerMIDlet() {

    canvas = new PokerCanvas(display);
    
    canvas.addCommand(exitCommand);
    canvas.addCommand(playCommand);
    // Only exit and play are added to the canvas here; the rest are handed over as fields so the
    // canvas can add and remove them as its state changes.
    canvas.resetCommand = resetCommand;
    canvas.submitCommand = submitCommand;
    canvas.okCommand = okCommand;
    canvas.cancelCommand = cancelCommand;
    canvas.confirmResetCommand = confirmResetCommand;
    canvas.continueCommand = continueCommand;
    canvas.exitCommand = exitCommand;
    canvas.playCommand = playCommand;
    canvas.quitCommand = quitCommand;
    canvas.pauseCommand = pauseCommand;
    canvas.aboutCommand = aboutCommand;
    canvas.okAboutCommand = okAboutCommand;
    canvas.browseCommand = browseCommand;
    canvas.shareCommand = shareCommand;
    canvas.setCommandListener(this);

    try {
        // If an IOException occurs, logoImage stays null.
        imageStream = getClass().getResourceAsStream("/wapfrog.png");
        logoImage = Image.createImage(imageStream);
        imageStream.close();
    } catch (IOException e) {}

	highscoreForm = new Form("Highscore");
        highscoreForm.append(nameField);
        highscoreForm.append("Congratulations!");
        highscoreForm.append("You have set a new highscore");
        highscoreForm.append(logoImage);
        highscoreForm.addCommand(saveCommand);
        highscoreForm.addCommand(cancelCommand);
        highscoreForm.setCommandListener(this);

    // Every slot starts as "Anonymous" with 0, so loadHighscore and the sort always find an
    // object, and a missing store leaves a table of zeros.
    for(int i = 0; i < 10; i++) {
        try {
            highscores[i] = new HighScore();
            highscores[i].setEntry("Anonymous", 0);
        }
        catch(Exception e) {
            System.out.println(e.toString());
            System.out.println("I failed to create Highscore object i = " + i);
        }
    }
    // Must run before the device identifier is built, because the last step appends uniqueId.
    setUniqueID();

    // Needs the canvas created above, since it ends with canvas.setScores.
    loadHighscore();

    // Device identifier sent along with submitted scores
    platformId = System.getProperty("microedition.platform");
    // The first property that is not null wins, and later lookups are skipped; "Unknown" is used
    // when none is set.
    if (platformId == null) platformId = System.getProperty("com.siemens.imei");
    if (platformId == null) platformId = System.getProperty("com.samsung.imei");
    if (platformId == null) platformId = System.getProperty("IMEI");
    if (platformId == null) platformId = System.getProperty("com.motorola.IMEI");
    if (platformId == null) platformId = System.getProperty("com.sonyericsson.imei");
    if (platformId == null) platformId = System.getProperty("com.nokia.IMEI");
    if (platformId == null) platformId = System.getProperty("phone.imei");
    if (platformId == null) platformId = "Unknown";

    // Example: platform "X", a CellID property "7", no IMSI and id "uid42" give "X;7;uid42".
    if (System.getProperty("CellID") != null)
        platformId = platformId + ";" + System.getProperty("CellID");
    if (System.getProperty("IMSI") != null)
        platformId = platformId + ";" + System.getProperty("IMSI");
    platformId = platformId + ";" + uniqueId;

  }

  /**
   * Each call builds a new GameThread, and startOrPause starts it because it has not been started
   * yet.
   */
  public void startApp() {
    gameThread = new GameThread(canvas, this);
    gameThread.startOrPause(); // Start the game thread
    canvas.show(); // Begin!

  }

  /**
   * Pauses the thread and drops the references to the thread and canvas.
   */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    gameThread.canvas.startGame();
    gameThread.paused = true;
    gameThread = null;
    canvas = null;
    System.gc();
  }

  public void pauseApp() {
    gameThread.paused = true;
  }

  public void commandAction(Command c, Displayable s) {
    if(c == playCommand) {
        canvas.hideMainMenu();
        canvas.startGame();
    }
    else if(c == pauseCommand) {
        canvas.removeCommand(pauseCommand);
        canvas.addCommand(resumeCommand);
        // Pausing only sets the flag. Resuming goes through startOrPause, which toggles the flag
        // back because the thread has already started.
        gameThread.paused = true;
    }
    else if(c == resumeCommand) {
        canvas.removeCommand(resumeCommand);
        canvas.addCommand(pauseCommand);
        gameThread.startOrPause();
    }
    else if(c == exitCommand) {
      try {
        destroyApp(false);
        notifyDestroyed();
      } catch (MIDletStateChangeException ex) {
      }
    }
    else if(c == quitCommand) {
        gameThread.canvas.resetGame();
    }
    else if (c == submitCommand) {
        submitScore();
    }
    else if (c == resetCommand){
        canvas.hideHallOfFame();
	canvas.showResetConfirm();
    }
    else if (c == confirmResetCommand){
        // The store is overwritten with defaults first and then reread, because resetHighscore
        // changes only the store and not the in-memory table.
        resetHighscore();
        loadHighscore();
	canvas.hideResetConfirm();
        canvas.showHallOfFame();
    }
    else if (c == cancelCommand){
	canvas.hideResetConfirm();
        canvas.showHallOfFame();
    }
    else if (c == aboutCommand){
        canvas.showAbout();
    }
    else if (c == okAboutCommand){
        canvas.hideAbout();
    }
    else if (c == browseCommand){
        try {
            platformRequest("http://www.cardgames.example");
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
    }
    else if (c == shareCommand){
        try {
            platformRequest("http://m.facebook.com/sharer.php?u=http://www.cardgames.example/index.php?gameid=5");
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
    }
    // A separate if rather than part of the chain above, so it is checked for every command.
    if(c == saveCommand) {
      if(nameField.getString().length() > 0) {
	String name = nameField.getString();
	int score = pendingScore;
	// '|' is the field delimiter in the stored record, so it is replaced to keep loadHighscore's
	// parsing aligned.
	String newRecord = name.replace('|', '-');

	// Deal with name length
	if(newRecord.length() > 20) {
		// A 25-character name is cut to its first 19 characters; a name of 20 or fewer is kept
		// whole.
		newRecord = newRecord.substring(0, 19);
	}

	// Start by assigning the new score to the last slot
	highscores[9].setEntry(newRecord, score);

	// Move up from the last slot (9) while slot (i) has more score than the previous slot
	for(int i = 9; i >= 1 && highscores[i].score > highscores[i-1].score; i--) {
		// Move the one from previous slot (i-1) to current slot (i)
		highscores[i].setEntry(highscores[i-1].name, highscores[i-1].score);
		// Now the previous slot is free to receive the new score
		highscores[i-1].setEntry(newRecord, score);
	}

	// Example: scores 500, 300 and then zeros with a new 400. The 400 enters slot 9 and moves up
	// while it beats the slot above it, stopping in slot 1 under 500. Because the comparison is
	// strict, a tie stays below the older equal score.
	saveHighscore();
	// The canvas gets the reordered table, and the display returns from the form to the canvas.
	canvas.setScores(highscores);
	display.setCurrent(canvas);
	canvas.showHallOfFame();
      }
      else{
        // An empty name keeps the form on screen and only changes its title.
        highscoreForm.setTitle("Please fill in your name");
      }
    }
    // Another chain that is independent of the one above.
    if(c == continueCommand) {
        canvas.hideHelp();
    }
    else if(c == okCommand){
        canvas.hideHallOfFame();
    }
  }

  /**
   * Save the high scores to the record store.
   */
  private void saveHighscore() {
    System.out.println("Someone just called saveHighscore()");
    // Produces "name|score|" ten times, for example "Ann|400|Bob|300|…", which loadHighscore
    // splits apart again.
    highscoreData = "";
    for(int i = 0; i < 10; i++) {
        highscoreData = highscoreData + highscores[i].name + "|" + highscores[i].score + "|";
    }

	try {
	  RecordStore rs = RecordStore.openRecordStore("highScore", true);
	  byte[] b = highscoreData.getBytes();
	  // The first save adds the record; in a new store this gets record id 1. Later saves
	  // overwrite id 1, which is the record loadHighscore reads.
	  if (rs.getNumRecords() == 0)
		rs.addRecord(b, 0, b.length);
	  else
		rs.setRecord(1, b, 0, b.length);
	  rs.closeRecordStore();
	 } catch (RecordStoreException e) {
		 System.err.println("Could not save high score");
	 }

  }

  /**
   * Reset the high scores in the record store.
   */
  private void resetHighscore() {
    System.out.println("Someone just called resetHighscore()");

	try {
	  RecordStore rs = RecordStore.openRecordStore("highScore", true);
          // Same layout saveHighscore writes: ten "Anonymous" entries, each with score 0.
          highscoreData = "Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|Anonymous|0|";
	  byte[] b = highscoreData.getBytes();
	  // The same add-or-overwrite rule as saveHighscore, so record 1 stays the only record.
	  if (rs.getNumRecords() == 0)
		rs.addRecord(b, 0, b.length);
	  else
		rs.setRecord(1, b, 0, b.length);
	  rs.closeRecordStore();
	 } catch (RecordStoreException e) {
		 System.err.println("Could not save high score");
	 }

  }

  private void loadHighscore() {

	// Temporary vars to receive values
	int score = 0;
	String name = "";

	// Delimiter vars
	int index = 0;
	int nextDelimiterIndex = 0;
	
	// First we try to read from record store
	try {
	  // Passing false means a missing store throws a RecordStoreException, and the outer catch
	  // then writes the defaults.
	  RecordStore rs = RecordStore.openRecordStore("highScore", false);
	  byte[] b = rs.getRecord(1);
	  String savedData = new String(b);

        // Iterate 10 records in the set array
        int i = 0;
        try {
          // Trace for "Ann|400|": index 0 finds '|' at 3, so the name is "Ann". The index moves to
          // 4, the next '|' is at 7, and the score is 400. The index then moves to 8 for the next
          // entry.
          for(i = 0; i < 10; i++) {
            // The delimiter
            nextDelimiterIndex = savedData.indexOf('|', index);
            // The value
            name = savedData.substring(index, nextDelimiterIndex);
            // Ajdust indexes to look for next record
            index = nextDelimiterIndex + 1; 
            nextDelimiterIndex = savedData.indexOf('|', index);
            // The value again
            score = Integer.parseInt(savedData.substring(index, nextDelimiterIndex));
            // Adjust the main loop index
            index = nextDelimiterIndex + 1; 
            // Use the vars to set an entry
            highscores[i].setEntry(name, score);
          }
        }
        catch(Exception e) {
            // Reached on a missing delimiter, where indexOf returns -1 and substring throws, or on
            // a score that is not a number. The store is rewritten with defaults, but slots parsed
            // before the error keep their values in memory.
            System.out.println(e.toString());
            System.out.println("readHighscore() got an exception and is calling resetHighscore()");
            System.out.println("i = " + i);
            System.out.println("index = " + index);
            System.out.println("nextDelimiterIndex = " + nextDelimiterIndex);
            System.out.println("name = " + name);
            System.out.println("score = " + score);
            // When no delimiter was found, this prints the rest of the string instead.
            System.out.println("I tried to asign name or score = " + savedData.substring(index, nextDelimiterIndex < 0 ? savedData.length() : nextDelimiterIndex));
            resetHighscore();
        }
        rs.closeRecordStore();
	} catch (RecordStoreException e) {
            System.out.println("RecordStore Not Found");
            resetHighscore();
	}

        // Runs on every path, so the canvas always gets the current in-memory table.
        canvas.setScores(highscores);
  }

  private void setUniqueID() {
      System.out.println("Someone just called setUniqueID()");
      try {
        // The id is created and stored only when the store is empty. Later launches read it back,
        // so it stays the same across runs.
        RecordStore rs = RecordStore.openRecordStore("uniqueid", true);
        String id = "uid"+System.currentTimeMillis();
        byte[] b = id.getBytes();
        if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
                uniqueId = id;
        }
        else {
                uniqueId = new String(rs.getRecord(1));
        }
        rs.closeRecordStore();
        
         } catch (RecordStoreException e) {
                 System.err.println("Could not save id");
         }
      System.out.println("UniqueID: "+uniqueId);
  }

  /**
   * Slot 9 is the lowest score in the sorted table. GameThread offers a new high score only when
   * the bankroll is strictly greater than this value.
   */
  public final int getMinimumHighscore() {
    System.out.println("Someone asked about the minimum highscore, well, it's "+highscores[9].score);
    return highscores[9].score;
  }

  /**
   * Stores the score for the Save handler and switches the display to the name form.
   */
  public final void showNewHighscore(int score) {
    pendingScore = score;
    highscoreForm.setTitle("New highscore: " + score);
    display.setCurrent(highscoreForm);
  }

  /**
   * Submits slot 0, the best stored entry, rather than pendingScore. The ScoreSubmitter
   * constructor performs the whole HTTP post before returning, so submitted is set only once a
   * result exists.
   */
  public final void submitScore() {
      submitter = new ScoreSubmitter(platformId, highscores[0].name, ""+highscores[0].score);
      submitted = true;
  }

  public final boolean isSubmitted() {
    return submitted;
  }

  public final void clearSubmitted() {
    submitted = false;
  }

  public final String getSubmitResult() {
    // Returns an empty string when nothing was submitted; GameThread skips showing a result in
    // that case.
    return (submitted ? submitter.getResult() : "");
  }

}
