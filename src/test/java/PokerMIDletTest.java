/*
 * Plays the MIDlet through Phone, pressing game keys or sending commands straight to
 * commandAction, then checks the canvas state, the command labels on screen and the stored high
 * score record. Each test builds its own Phone and the @After method stops it, so the next test
 * can start the MIDlet again.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Each job of the game, played through the MIDlet in MicroEmulator. */
public class PokerMIDletTest {

	/**
	 * The table right after a reset, or after a start with a damaged record: ten entries of name
	 * and score.
	 */
	private static final String DEFAULT_SCORES = "Anonymous|0|".repeat(10);

	private Phone phone;

	@After
	public void stop() {
		if (phone != null) phone.stop();
	}

	@Test
	public void startsInTheMainMenu() {
		phone = new Phone();
		assertEquals(PokerCanvas.MENU, phone.canvas.getState());
		assertEquals(Set.of("Exit", "Play"), phone.labels());
	}

	@Test
	public void menuSelectionWrapsAndFirePicks() throws Exception {
		phone = new Phone();
		// Selection wraps: up from Play goes to the last item, index 6, and once more to index 5,
		// help.
		phone.key(UP, UP, FIRE);
		assertEquals(PokerCanvas.HELP, phone.canvas.getState());
		phone.command(phone.canvas.continueCommand);
		assertEquals(PokerCanvas.MENU, phone.canvas.getState());
		// The menu keeps help selected, so two downs pass the last item and wrap back to Play.
		phone.key(DOWN, DOWN, FIRE);
		assertEquals(PokerCanvas.BET, phone.canvas.getState());
	}

	@Test
	public void playsAHandPaidByTheTable() throws Exception {
		phone = new Phone();
		PokerCanvas canvas = phone.canvas;
		phone.command(phone.command("Play"));
		assertEquals(Set.of("Quit", "Pause"), phone.labels());
		assertEquals(100, canvas.getBankroll());
		// Five ups stop at the cap of 5 credits; three downs then leave a bet of 2, so dealing
		// leaves 98.
		phone.key(UP, UP, UP, UP, UP);
		assertEquals(5, canvas.getCredits());
		phone.key(DOWN, DOWN, DOWN, FIRE);
		assertEquals(PokerCanvas.HOLD, canvas.getState());
		assertEquals(98, canvas.getBankroll());
		// Cloned because draw replaces cards in the same array.
		int[] dealt = canvas.hand.clone();
		// Up holds card 0, two rights move the cursor to card 2, down holds it, and fire draws the
		// other three.
		phone.key(UP, RIGHT, RIGHT, DOWN, FIRE);
		assertArrayEquals(new boolean[] {true, false, true, false, false}, canvas.held);
		assertEquals(PokerCanvas.BET, canvas.getState());
		List<Integer> cards = new ArrayList<>();
		for (int card : dealt) cards.add(card);
		for (int card : canvas.hand) cards.add(card);
		// The five dealt cards and the five after the draw share only the two held cards, so eight
		// distinct values mean the three new cards repeat none of the dealt ones.
		assertEquals("held cards stay, the others come new from the deck", 8, cards.stream().distinct().count());
		assertEquals(dealt[0], canvas.hand[0]);
		assertEquals(dealt[2], canvas.hand[2]);
		assertEquals(98 + 2 * PokerCanvas.PAYS[PokerCanvas.hand(canvas.hand)], canvas.getBankroll());
	}

	@Test
	public void quitAboveTheLowestScoreSavesTheNameInOrder() throws Exception {
		phone = new Phone("--rms", "file");
		Form form = quit(100);
		assertEquals("New highscore: 100", form.getTitle());
		// Saving an empty name only retitles the form.
		phone.command(phone.command("Save"));
		assertEquals("Please fill in your name", form.getTitle());
		phone.save("Ann|Lee");
		assertEquals(PokerCanvas.HALL_OF_FAME, phone.canvas.getState());
		// The state changes at once but the display switches later, and command() sends to
		// whatever is current.
		Phone.until("the canvas is back", () -> phone.current() == phone.canvas);
		phone.command(phone.canvas.okCommand);
		quit(150);
		phone.save("Bob");
		// The pipe that separates fields is stored as a dash, and Bob's 150 goes above Ann's 100.
		assertEquals("Bob|150|Ann-Lee|100|" + "Anonymous|0|".repeat(8), Phone.storedScores());

		phone.stop();
		phone = new Phone("--rms", "file");
		phone.midlet.showNewHighscore(120);
		phone.form();
		// Cancel adds no entry: the table below has only Cy's 120.
		phone.command(phone.command("Cancel"));
		assertEquals(PokerCanvas.HALL_OF_FAME, phone.canvas.getState());
		Phone.until("the canvas is back", () -> phone.current() == phone.canvas);
		phone.midlet.showNewHighscore(120);
		phone.save("Cy");
		assertEquals("Bob|150|Cy|120|Ann-Lee|100|" + "Anonymous|0|".repeat(7), Phone.storedScores());

		RecordStore.openRecordStore("highScore", false).setRecord(1, "Bob|150|Cy".getBytes(), 0, 10);
		phone.stop();
		phone = new Phone("--rms", "file");
		assertEquals("a record cut short is reset at the next start", DEFAULT_SCORES, Phone.storedScores());
	}

	@Test
	public void runningOutGoesBackToTheMenu() throws Exception {
		phone = new Phone();
		PokerCanvas canvas = phone.canvas;
		phone.command(canvas.playCommand);
		canvas.bankroll = 1;
		phone.key(FIRE);
		// The deal took the last credit. In the encoding of PokerCanvasTest's card(), these are
		// ace, 2, 3, 4 and 6 in mixed suits, all held, so the draw pays nothing and the bankroll
		// stays 0.
		canvas.hand = new int[] {1, 15, 29, 43, 6};
		Arrays.fill(canvas.held, true);
		phone.key(FIRE);
		Phone.until("the main menu", () -> canvas.getState() == PokerCanvas.MENU);
		assertEquals(Set.of("Exit", "Play"), phone.labels());
		assertEquals(DEFAULT_SCORES, Phone.storedScores());
	}

	@Test
	public void hallOfFameResetsOnlyWhenConfirmed() throws Exception {
		phone = new Phone();
		phone.midlet.showNewHighscore(70);
		phone.save("Ann");
		phone.command(phone.canvas.okCommand);
		// Back in the menu with Play selected, three downs reach index 3, the hall of fame.
		phone.key(DOWN, DOWN, DOWN, FIRE);
		assertEquals(PokerCanvas.HALL_OF_FAME, phone.canvas.getState());
		assertEquals(Set.of("OK", "Reset", "Submit to cardgames.example"), phone.labels());
		phone.command(phone.canvas.resetCommand);
		assertEquals(PokerCanvas.RESET_CONFIRM, phone.canvas.getState());
		assertEquals(Set.of("OK", "Cancel"), phone.labels());
		phone.command(phone.canvas.cancelCommand);
		assertEquals(PokerCanvas.HALL_OF_FAME, phone.canvas.getState());
		assertTrue(Phone.storedScores().startsWith("Ann|70|"));
		phone.command(phone.canvas.resetCommand);
		phone.command(phone.canvas.confirmResetCommand);
		assertEquals(PokerCanvas.HALL_OF_FAME, phone.canvas.getState());
		assertEquals(DEFAULT_SCORES, Phone.storedScores());
		phone.command(phone.canvas.okCommand);
		assertEquals(PokerCanvas.MENU, phone.canvas.getState());
	}

	@Test
	public void helpAboutAndTheWebSite() throws Exception {
		List<String> requests = new ArrayList<>();
		// Registered before the phone starts, so MicroEmulator's message about opening the site is
		// caught.
		Message.addListener((level, title, text, error) -> requests.add(text));
		phone = new Phone();
		// Index 2 sets the WEB state, which ends on the about screen with a request to open the
		// site.
		phone.key(DOWN, DOWN, FIRE);
		Phone.until("the about screen", () -> phone.canvas.getState() == PokerCanvas.ABOUT);
		Phone.until("the phone is asked to open the site", () -> requests.toString().contains("http://www.cardgames.example"));
		assertEquals(Set.of("OK", "Browse to cardgames.example", "Share on facebook"), phone.labels());
		phone.command(phone.canvas.okAboutCommand);
		assertEquals(PokerCanvas.MENU, phone.canvas.getState());
		// The menu kept index 2 selected, so three downs reach help at 5.
		phone.key(DOWN, DOWN, DOWN, FIRE);
		assertEquals(PokerCanvas.HELP, phone.canvas.getState());
		assertEquals(Set.of("OK", "About"), phone.labels());
		phone.command(phone.canvas.aboutCommand);
		assertEquals(PokerCanvas.ABOUT, phone.canvas.getState());
	}

	@Test
	public void soundItemIsRelabelled() throws Exception {
		phone = new Phone();
		// Three ups wrap from Play through 6 and 5 to the sound item at 4.
		phone.key(UP, UP, UP, FIRE);
		assertEquals("sound off", phone.canvas.menu.getItem(4));
		phone.key(FIRE);
		assertEquals("sound on", phone.canvas.menu.getItem(4));
	}

	@Test
	public void pauseStopsTheKeysAndResumeTakesThemAgain() throws Exception {
		phone = new Phone();
		phone.command(phone.canvas.playCommand);
		phone.key(UP);
		assertEquals(2, phone.canvas.getCredits());
		phone.command(phone.canvas.pauseCommand);
		assertEquals(Set.of("Quit", "Resume"), phone.labels());
		// Repeated presses set the same bit in pressed, so these two ups count as one when resumed
		// and the bet reaches 3, not 4.
		phone.key(UP, UP);
		assertEquals(2, phone.canvas.getCredits());
		phone.command(phone.command("Resume"));
		Phone.until("the keys are taken", () -> phone.canvas.getCredits() == 3);
		assertEquals(Set.of("Quit", "Pause"), phone.labels());
	}

	@Test
	public void exitFromTheMenuEndsTheMIDlet() throws Exception {
		phone = new Phone();
		// Up from Play wraps to index 6, which sets the EXIT state.
		phone.key(UP, FIRE);
		Phone.until("the MIDlet ends", () -> !phone.running());
	}

	/** Starts a game and quits it with the given bankroll; gives the name form. */
	private Form quit(int bankroll) {
		phone.command(phone.canvas.playCommand);
		// Set after Play, since startGame puts the bankroll back to 100; quit ends the game with
		// it as the score.
		phone.canvas.bankroll = bankroll;
		phone.command(phone.canvas.quitCommand);
		return phone.form();
	}
}
