import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: main menu, Jacks or Better hands, hall of fame, help, about and the reset
 * question. Keys are recorded as they are pressed and acted on when GameThread calls handleKeys
 * and handleFire.
 */
public final class PokerCanvas extends Canvas {

	/** Hand names and what each pays per credit bet, by the value hand() gives. */
	static final String[] HANDS = {"Nothing", "Jacks or Better", "Two Pair", "Three of a Kind",
		"Straight", "Flush", "Full House", "Four of a Kind", "Straight Flush", "Royal Flush"};
	/**
	 * Example: a bet of 2 on Two Pair returns 2 * 2 = 4 credits; Jacks or Better only returns the
	 * bet.
	 */
	static final int[] PAYS = {0, 1, 2, 3, 4, 6, 9, 25, 50, 250};

	/**
	 * Indexed by rank 1 (ace) to 13 (king), as hand() counts them; position 0 is only a
	 * placeholder.
	 */
	private static final String RANKS = "?A23456789TJQK";
	/**
	 * Indexed by suitOf; paint draws suits 1 and 2 (D and H) in red.
	 */
	private static final String SUITS = "CDHS";

	// States: EXIT, MENU, NEW_HIGHSCORE, SUBMIT and WEB are the ones GameThread uses.
	static final int BET = 1, HOLD = 2, EXIT = 3, MENU = 4, NEW_HIGHSCORE = 5, HALL_OF_FAME = 6,
		HELP = 7, ABOUT = 8, SUBMIT = 9, WEB = 10, RESET_CONFIRM = 11;

	// Filled in by PokerMIDlet with its commands of the same names.
	Command resetCommand, submitCommand, okCommand, cancelCommand, confirmResetCommand,
		continueCommand, exitCommand, playCommand, quitCommand, pauseCommand, aboutCommand,
		okAboutCommand, browseCommand, shareCommand;

	private Display display;
	Menu menu = new Menu();
	private Card deck = new Card();
	private HighScore[] scores;
	/**
	 * Volatile because GameThread reads it while the UI thread changes it through commands.
	 */
	private volatile int state = MENU;
	private boolean sound = true;

	/** Game actions pressed since they were last handled, one bit each. */
	private int pressed;

	int bankroll, bet;
	private volatile boolean gameOver;
	/** The five cards, or null before the first deal. */
	int[] hand;
	boolean[] held = new boolean[5];
	private int cursor;
	/** The value of the last drawn hand, or -1 while none is shown. */
	private int result = -1;

	PokerCanvas(Display display) {
		this.display = display;
	}

	final void show() {
		display.setCurrent(this);
	}

	final int getState() {
		return state;
	}

	final void setState(int s) {
		state = s;
		repaint();
	}

	/** Removes every screen's commands, adds the given ones and switches to state s. */
	private void screen(int s, Command a, Command b, Command c) {
		// Every command must be listed here, or it stays on the screens shown after it.
		Command[] all = {resetCommand, submitCommand, okCommand, cancelCommand, confirmResetCommand,
			continueCommand, exitCommand, playCommand, quitCommand, pauseCommand, aboutCommand,
			okAboutCommand, browseCommand, shareCommand};
		for (int i = 0; i < all.length; i++) {
			removeCommand(all[i]);
		}
		Command[] add = {a, b, c};
		for (int i = 0; i < add.length; i++) {
			// Screens with fewer than three commands pass null, which addCommand would reject with
			// NullPointerException.
			if (add[i] != null) addCommand(add[i]);
		}
		setState(s);
	}

	final void showMainMenu() {
		screen(MENU, exitCommand, playCommand, null);
	}

	final void hideMainMenu() {
		removeCommand(exitCommand);
		removeCommand(playCommand);
	}

	final void setScores(HighScore[] s) {
		scores = s;
		repaint();
	}

	/** Also brings the canvas back in front of the highscore form. */
	final void showHallOfFame() {
		screen(HALL_OF_FAME, okCommand, resetCommand, submitCommand);
		// The highscore form may be current, so setting the state alone would not bring the canvas
		// back.
		display.setCurrent(this);
	}

	final void hideHallOfFame() {
		showMainMenu();
	}

	final void showResetConfirm() {
		screen(RESET_CONFIRM, confirmResetCommand, cancelCommand, null);
	}

	final void hideResetConfirm() {
		showMainMenu();
	}

	final void showHelp() {
		screen(HELP, continueCommand, aboutCommand, null);
	}

	final void hideHelp() {
		showMainMenu();
	}

	final void showAbout() {
		screen(ABOUT, okAboutCommand, browseCommand, shareCommand);
	}

	final void hideAbout() {
		showMainMenu();
	}

	final void showSubmitResult(String text) {
		Alert alert = new Alert("Submit score", text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		// The alert returns to this canvas once dismissed.
		display.setCurrent(alert, this);
	}

	/** A new game: 100 credits, a bet of 1, no cards yet. */
	final void startGame() {
		bankroll = 100;
		bet = 1;
		resetRound();
		screen(BET, quitCommand, pauseCommand, null);
	}

	/** Quit: the game ends with the bankroll as its score. */
	final void resetGame() {
		// Only sets the flag; GameThread polls isGameOver and reads the bankroll as the score.
		gameOver = true;
	}

	/** Clears the game-over flag and the hand; the bankroll stays for GameThread to read. */
	final void resetRound() {
		gameOver = false;
		hand = null;
		result = -1;
		repaint();
	}

	final void hideGameCommands() {
		removeCommand(quitCommand);
		removeCommand(pauseCommand);
	}

	final boolean isGameOver() {
		return gameOver;
	}

	final int getBankroll() {
		return bankroll;
	}

	/** The credits bet on the hand. */
	final int getCredits() {
		return bet;
	}

	protected synchronized void keyPressed(int keyCode) {
		// Presses of one action between two takes collapse into a single bit, so they count once.
		pressed |= 1 << getGameAction(keyCode);
	}

	/** True once for each press of the game action since the last call. */
	private synchronized boolean take(int action) {
		int bit = 1 << action;
		boolean was = (pressed & bit) != 0;
		pressed &= ~bit;
		return was;
	}

	final void handleKeys() {
		// All four are taken in every state, so a press made on another screen is dropped rather
		// than acted on later.
		boolean up = take(UP), down = take(DOWN), left = take(LEFT), right = take(RIGHT);
		if (state == MENU) {
			if (up) menu.selectPrevious();
			if (down) menu.selectNext();
		}
		else if (state == BET) {
			// The bet stays within 1 to 5 and never exceeds the bankroll, so deal cannot take the
			// bankroll below 0.
			if (up && bet < 5 && bet < bankroll) bet++;
			if (down && bet > 1) bet--;
		}
		else if (state == HOLD) {
			// Adding 4 moves left with wraparound: 0 goes to 4.
			if (left) cursor = (cursor + 4) % 5;
			if (right) cursor = (cursor + 1) % 5;
			if (up || down) held[cursor] = !held[cursor];
		}
		if (up || down || left || right) repaint();
	}

	final void handleFire() {
		// FIRE is taken first, so a press on a screen without a fire action is dropped.
		if (!take(FIRE)) return;
		if (state == MENU) {
			switch (menu.getSelected()) {
				case 0:
					hideMainMenu();
					startGame();
					break;
				case 1:
					setState(SUBMIT);
					break;
				case 2:
					setState(WEB);
					break;
				case 3:
					showHallOfFame();
					break;
				case 4:
					sound = !sound;
					// The index must match the case above.
					menu.setSoundItem(4, sound ? "sound on" : "sound off");
					break;
				case 5:
					showHelp();
					break;
				default:
					setState(EXIT);
			}
		}
		else if (state == BET) {
			// deal and draw set state directly, so the repaint below is what shows the change.
			deal();
		}
		else if (state == HOLD) {
			draw();
		}
		repaint();
	}

	/** The bet leaves the bankroll and five cards come from a new deck. */
	private void deal() {
		// The bet is paid before the cards, so a losing hand has already cost it.
		bankroll -= bet;
		// Shuffled only here, so the cards draw takes come from the same deck after the five dealt
		// and cannot repeat them.
		deck.shuffle();
		hand = new int[5];
		for (int i = 0; i < 5; i++) {
			hand[i] = deck.nextCard();
			held[i] = false;
		}
		cursor = 0;
		result = -1;
		state = HOLD;
	}

	/** Replaces the cards not held and pays the hand by the table. */
	private void draw() {
		for (int i = 0; i < 5; i++) {
			if (!held[i]) hand[i] = deck.nextCard();
		}
		result = hand(hand);
		// Example: bet 3 on a Flush adds 3 * 6 = 18; Nothing adds 0.
		bankroll += bet * PAYS[result];
		if (PAYS[result] > 0 && sound) AlertType.INFO.playSound(display);
		// Lowers the bet so the next deal cannot overdraw; with 0 credits the bet is kept and the
		// game ends.
		if (bet > bankroll && bankroll > 0) bet = bankroll;
		state = BET;
		if (bankroll == 0) gameOver = true;
	}

	/** The value of five cards, an index into HANDS and PAYS. */
	static int hand(int[] cards) {
		// Index 0 is unused; ranks run 1 (ace) to 13 (king).
		int[] count = new int[14];
		boolean flush = true;
		int min = 14, max = 0, pairs = 0, three = 0, four = 0;
		boolean highPair = false;
		for (int i = 0; i < 5; i++) {
			int rank = Card.rankOf(cards[i]);
			count[rank]++;
			// Every card is compared with the first, so one odd suit clears the flag.
			if (Card.suitOf(cards[i]) != Card.suitOf(cards[0])) flush = false;
			if (rank < min) min = rank;
			if (rank > max) max = rank;
		}
		for (int r = 1; r <= 13; r++) {
			if (count[r] == 2) {
				pairs++;
				// Only pairs of aces or of 11 to 13 pay as Jacks or Better.
				if (r == 1 || r > 10) highPair = true;
			}
			if (count[r] == 3) three++;
			if (count[r] == 4) four++;
		}
		boolean distinct = pairs + three + four == 0;
		// With distinct ranks an ace and 10 to king can only be 10-J-Q-K-A.
		boolean aceHigh = distinct && count[1] == 1 && count[10] == 1 && max == 13;
		// Five distinct ranks spanning 4 are consecutive. An ace counts low here, so A-2-3-4-5
		// gives 5 - 1 = 4, while Q-K-A-2-3 spans 12 and stays Nothing.
		boolean straight = distinct && (max - min == 4 || aceHigh);
		// Checks run from the best hand down; a full house must be caught before three of a kind.
		if (straight && flush) return aceHigh ? 9 : 8;
		if (four > 0) return 7;
		if (three > 0 && pairs > 0) return 6;
		if (flush) return 5;
		if (straight) return 4;
		if (three > 0) return 3;
		if (pairs == 2) return 2;
		return highPair ? 1 : 0;
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int lh = font.getHeight();
		g.setFont(font);
		g.setColor(0x006000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xffffff);
		int y = 2;
		if (state == MENU) {
			y = line(g, "Jacks or Better", y);
			for (int i = 0; i < menu.getCount(); i++) {
				y = line(g, (i == menu.getSelected() ? "> " : "  ") + menu.getItem(i), y);
			}
		}
		else if (state == BET || state == HOLD) {
			y = line(g, "Credits: " + bankroll + "  Bet: " + bet, y);
			int cw = w / 5;
			// hand is null before the first deal, so only the header is drawn.
			for (int i = 0; hand != null && i < 5; i++) {
				int x = i * cw;
				g.setColor(0xffffff);
				g.fillRect(x + 2, y, cw - 4, 2 * lh);
				int suit = Card.suitOf(hand[i]);
				g.setColor(suit == 1 || suit == 2 ? 0xc00000 : 0x000000);
				g.drawString("" + RANKS.charAt(Card.rankOf(hand[i])) + SUITS.charAt(suit),
					x + cw / 2, y + lh / 2, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffff00);
				if (held[i]) g.drawString("HELD", x + cw / 2, y + 2 * lh, Graphics.TOP | Graphics.HCENTER);
				// The cursor box shows only while cards can be held.
				if (state == HOLD && i == cursor) g.drawRect(x + 1, y - 1, cw - 2, 2 * lh + 1);
			}
			g.setColor(0xffffff);
			// Cards take two lines, plus one for the HELD label below them.
			y += 3 * lh + 4;
			// result is -1 between a deal and its draw, which hides the line.
			if (result >= 0) y = line(g, HANDS[result] + ": won " + bet * PAYS[result], y);
			line(g, state == HOLD ? "Hold with up/down, fire draws" : "Bet with up/down, fire deals", y);
		}
		else if (state == HALL_OF_FAME) {
			y = line(g, "Hall of fame", y);
			for (int i = 0; scores != null && i < scores.length; i++) {
				// The score is drawn right-aligned on the same y before line moves down.
				g.drawString("" + scores[i].score, w - 2, y, Graphics.TOP | Graphics.RIGHT);
				y = line(g, (i + 1) + ". " + scores[i].name, y);
			}
		}
		else if (state == HELP) {
			y = line(g, "Left/right: pick a card", y);
			y = line(g, "Up/down: bet, or hold a card", y);
			y = line(g, "Fire: deal, then draw", y);
			// Starts at the top hand and leaves out Nothing at index 0.
			for (int i = HANDS.length - 1; i > 0; i--) {
				g.drawString("" + PAYS[i], w - 2, y, Graphics.TOP | Graphics.RIGHT);
				y = line(g, HANDS[i], y);
			}
		}
		else if (state == ABOUT) {
			y = line(g, "Jacks or Better", y);
			y = line(g, "Version 2.0", y);
			line(g, "www.cardgames.example", y);
		}
		else if (state == RESET_CONFIRM) {
			line(g, "Reset the hall of fame?", y);
		}
	}

	/** Draws one line of text and gives the y of the next. */
	private int line(Graphics g, String text, int y) {
		g.drawString(text, 2, y, Graphics.TOP | Graphics.LEFT);
		return y + g.getFont().getHeight();
	}
}
