/*
 * Submits a saved top score over HTTP with the JVM proxy properties aimed at a local port, then
 * reads the alert shown over the hall of fame. One test runs stubs/ScoreServer.java in a child JVM
 * on that port and checks its reply; the other leaves the port empty and checks the failure text.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

/** Submitting the top score, through the proxy setting, to the score server's stand-in or to nothing. */
public class ScoreSubmitterTest {

	private Phone phone;
	private Process server;

	@After
	public void stop() {
		if (phone != null) phone.stop();
		if (server != null) server.destroy();
	}

	@Test
	public void submitFromTheMenuShowsTheServersReply() throws Exception {
		int port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"stubs/ScoreServer.java", "" + port).inheritIO().start();
		// Polls with plain connects, since the child JVM may not yet listen when start() returns.
		Phone.until("the score server listens", () -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// Characters with meaning in form encoding check that the name arrives intact.
		String text = submit(port, "A&B=C+D E", 90, true);
		assertEquals("Your highscore were submited, check it out at \nwww.cardgames.example\n"
			+ "A&B=C+D E is number 1 of 1 with 90\n", text);
	}

	@Test
	public void failedSubmitFromTheHallOfFameGivesTheCode() throws Exception {
		String text = submit(freePort(), "A", 35, false);
		assertTrue(text, text.startsWith("Sorry, submit failed."));
		assertTrue(text, text.endsWith("Name: A\nScore: 35\nCode 2531\n"));
	}

	/** Sets the top score, submits it through the proxy on port and gives the text shown. */
	private String submit(int port, String name, int score, boolean fromMenu) throws Exception {
		// Set before the Phone, which runs in this same JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		phone = new Phone();
		phone.midlet.showNewHighscore(score);
		phone.save(name);
		Phone.until("the hall of fame", () -> phone.current() == phone.canvas);
		if (fromMenu) {
			phone.command(phone.canvas.okCommand);
			// One down from Play selects index 1, the SUBMIT state.
			phone.key(DOWN, FIRE);
		} else {
			phone.command(phone.canvas.submitCommand);
		}
		Phone.until("the result", () -> phone.current() instanceof Alert);
		assertEquals(PokerCanvas.HALL_OF_FAME, phone.canvas.getState());
		return ((Alert) phone.current()).getString();
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes on return, leaving the port
		// unused.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
