/**
 * A simple menu. Keeps track of it's items
 * and the selected one.
 */
public final class Menu {

	/** The menu items. */
	private String[] items = new String[7];

	/** The currently selected menu item. */
	private int selected;

	/** The number of menu items. */
	private int count;

    public Menu() {
        // Index 4 is the sound entry that setSoundItem replaces; selection indexes follow this
        // order.
        items[0] = "play";
        items[1] = "submit score";
        items[2] = "cardgames.example";
        items[3] = "hall of fame";
        items[4] = "sound";
        items[5] = "help";
        items[6] = "exit";
        selected = 0;
        count = items.length;
    }

	/**
	 * Get the number of items in the menu.
	 *
	 * @return the number of items
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Get the menu item at the specified index.
	 *
	 * @param index the menu item index
	 * @return the index'th menu item
	 */
	public final String getItem(final int index) {
		// An out-of-range index returns "no item" instead of throwing.
		if (index >= count || index < 0) {  // range checking
			return "no item";
		} else {
			return items[index];
		}
	}

	/**
	 * Get the selected menu item index.
	 *
	 * @return the selected menu item index
	 */
	public final int getSelected() {
		return selected;
	}

	/**
	 * Set the selected menu item.
	 *
	 * @param newSelectedIdx the item to select, if it's greater than or equal to
     * the size of the menu, it is ignored.
	 */
	public final void setSelected(final int newSelectedIdx) {
		if (count > newSelectedIdx && newSelectedIdx >= 0) { // range checking
			selected = newSelectedIdx;
		}
	}

	/**
	 * Move the selection to next item.
	 */
	public final void selectNext() {
		// Selection wraps: next from the last item goes to 0, and previous from 0 goes to count -
		// 1.
		selected++;
		if (selected >= count) {
			selected = 0;
		}
	}

	/**
	 * Move the selection to the last item.
	 */
	public final void selectPrevious() {
		selected--;
		if (selected < 0) {
			selected = count - 1;
		}
	}
    /**
     * The index parameter is not used; only item 4 changes.
     */
    public final void setSoundItem(int i, String soundState) {
        items[4] = soundState;
    }

}
