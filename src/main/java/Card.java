import java.util.Random;

/*
 A deck of 52 cards.  This Random Deck code lets you keep track of
 what cards have been pulled already so that you don't get repeat
 cards.  We use integers 0-51 to represent the different cards:
 clubs = 0-12, diamonds = 13-25, hearts = 26-38, spades = 39-51.
 When the cards have to be reshuffled, call shuffle() and then deal
 out a new hand with nextCard(), which gets a new card from the deck.
*********************************/
public final class Card {

    /**
     * cards holds the shuffled order; dealt marks values already placed during shuffle, not cards
     * handed out.
     */
    private int[] cards = new int[52];
    private int next;
    private boolean[] dealt = new boolean[52];

    public Card() {
        // Starting at 52 makes nextCard return -1 until shuffle has run.
        next=52;
    }

    public final void shuffle() { //shuffle cards

        Random gen = new Random(System.currentTimeMillis());
        int j;

        for (int i = 0; i < 52; i++) {
            dealt[i] = false;
        }

        for(int i=0; i<52; i++) {
            // j picks among the 52 - i values not yet placed; at i = 50 it is 0 or 1.
            j = Math.abs(gen.nextInt()) % (52-i);
            pickCard(i,j);
        }
        next=0;
    }

    /**
     * Stores the pos'th unplaced value, counting from 0, at position card; with 0 and 1 placed,
     * pos 0 picks 2.
     */
    private void pickCard(int card, int pos) {
        int i = -1;
        while(pos >= 0) {
            i++;
            if (!dealt[i]) pos--;
        }
        cards[card] = i;
        dealt[i] = true;
    }

    public final int nextCard() {
        if (next<52) {
            next++;
            return cards[next-1];
        }
        else return -1; //no cards left
    }

    /** 
    * Returns the rank of the input card with values
    * Ace, King, Queen = 1, 13, and 12, respectively.
    * Returns -1 if card is invalid.
    */
    public static int rankOf(int card) {
        // Card 26 gives 13 and card 27 gives 1.
        int rank = card % 13;
        if (card >= 0) return (rank==0) ? 13 : rank;           
        else return -1;
    } 

     /** 
      *  Returns suit of input card with clubs = 0, diamonds = 1, 
      *  hearts = 2, spades = 3. Returns -1 if card is invalid.
      */
    public static int suitOf(int card) {
        if (card >= 0) return card / 13;
        else return -1;
    } 
}
