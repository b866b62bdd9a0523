import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs PokerMIDlet in MicroEmulator's headless phone, in the test's own JVM, and works its keys. */
final class Phone {

	static {
		// File record stores (--rms file) go under user.home: keep them out of the real one.
		try {
			System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	final PokerMIDlet midlet;
	final PokerCanvas canvas;

	/** Starts the MIDlet with MicroEmulator's options, such as "--rms", "file". */
	Phone(String... options) {
		List<String> args = new ArrayList<>(List.of(options));
		// The MIDlet's classes are then the test's own, so the casts to PokerMIDlet and
		// PokerCanvas work.
		args.add("--usesystemclassloader");
		args.add("PokerMIDlet");
		Headless.main(args.toArray(new String[0]));
		midlet = (PokerMIDlet) MIDletBridge.getCurrentMIDlet();
		// Headless.main may return before the canvas is current.
		until("the canvas is shown", () -> current() instanceof PokerCanvas);
		canvas = (PokerCanvas) current();
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** Presses the key of a game action and gives GameThread time to act on it. */
	void key(int... actions) throws InterruptedException {
		for (int action : actions) {
			// getKeyCode gives a key that keyPressed maps back to the same action through
			// getGameAction.
			canvas.keyPressed(canvas.getKeyCode(action));
			// Repeated presses made before GameThread takes them count once, so each press needs
			// this pause.
			Thread.sleep(100);
		}
	}

	/** The highscore name form, once it is on screen. */
	Form form() {
		until("the name form", () -> current() instanceof Form);
		return (Form) current();
	}

	/** Enters the name in the name form and saves it. */
	void save(String name) {
		((TextField) form().get(0)).setString(name);
		command(command("Save"));
	}

	void command(Command c) {
		midlet.commandAction(c, current());
	}

	/** The command with this label on the screen now. */
	Command command(String label) {
		for (Object c : commands(current())) {
			if (((Command) c).getLabel().equals(label)) return (Command) c;
		}
		throw new AssertionError("no command " + label + " on " + labels());
	}

	Set<String> labels() {
		Set<String> labels = new HashSet<>();
		for (Object c : commands(current())) labels.add(((Command) c).getLabel());
		return labels;
	}

	private static Vector<?> commands(Displayable d) {
		try {
			// MIDP's Displayable has no public way to list its commands, so this reaches the
			// emulator's own method.
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector<?>) m.invoke(d);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The high score table as the MIDlet stored it. */
	static String storedScores() throws Exception {
		// With false, a store that does not exist fails rather than being created. Record 1 holds
		// the whole table.
		RecordStore rs = RecordStore.openRecordStore("highScore", false);
		return new String(rs.getRecord(1));
	}

	/** Ends the MIDlet through the menu's exit state, unless it has ended already. */
	void stop() {
		if (running()) {
			// GameThread acts on EXIT and ends the MIDlet.
			canvas.setState(PokerCanvas.EXIT);
			until("the MIDlet ends", () -> !running());
		}
	}

	static void until(String what, BooleanSupplier condition) {
		// Gives up after 10 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
