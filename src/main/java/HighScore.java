import javax.microedition.lcdui.StringItem;

/**
 * The high score.
 */
public final class HighScore {

	/** The name of the record holder. */
	String name;

	/** The score. */
	int score;
    /**
     * Label and text mirror name and score; setEntry updates all three together.
     */
    private StringItem item = new StringItem("", "");

	/**
	 * Set the values of this high score.
	 *
	 * @param nm the name of the record holder
	 * @param sc the score
	 */
	public final void setEntry(String nm, int sc) {
		name = nm;
		score = sc;
                item.setLabel(nm);
                item.setText("" + sc);
	}

}
