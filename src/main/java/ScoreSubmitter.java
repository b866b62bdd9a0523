import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This is the score submiter.  It submits the score with a HTTP post and
 * keeps the resulting message.
 */
public final class ScoreSubmitter extends Thread {

	private static boolean running;
        private String result = "";

	private boolean stopped;

	/**
	 * Construct a new score submiter.  This is used by the player to
	 * submit its score.
	 *
         * @param phoneId phone identifier
         * @param name user entered name
         * @param score score
         */
        ScoreSubmitter(String phoneId, String name, String score) {        
            // The whole request runs in this constructor, not in run(), so result is final once
            // construction returns and is never left null.
            HttpConnection hc = null;
            String url = "http://www.cardgames.example/submitscore.php";
            String parameters = "imei=" + urlEncode(phoneId) +
                                "&name=" + urlEncode(name) +
                                "&score=" + urlEncode(score);
            String contentType = "application/x-www-form-urlencoded"; // Protocol to use
            StringBuffer res = new StringBuffer();	
            OutputStream os = null; // Connection output stream
            InputStream is = null; // Connection input stream
            int rc=0; //HHTP Response code

            // Code shown to the player on failure: sum of the name's char values, plus 1000 plus
            // the score, times 191, integer-divided by 83. Name "A" (65) and score 35 give 65 +
            // 1035 = 1100, 1100 * 191 = 210100, / 83 = 2531.
            int checksum = 0;
            for (int i = 0; i < name.length(); i++){
                checksum += name.charAt(i);
            }
            // The score must be a decimal integer; otherwise parseInt throws out of the
            // constructor before any connection is opened.
            int sc = Integer.parseInt(score);
            checksum += (1000+sc);
            checksum = (191*checksum)/83;
        
            try {

                // Create the connection and open it through Connector
                hc = (HttpConnection) Connector.open(url);

                // Set the request method and header for POST
                hc.setRequestMethod (HttpConnection.POST);
                hc.setRequestProperty ("User-Agent", "CardGames Jacks or Better 2.0;" + phoneId);
                hc.setRequestProperty ("Content-Type", contentType);

                // The length of the bytes written below, which a non-ASCII name makes more than its
                // characters.
                byte[] body = parameters.getBytes();
                hc.setRequestProperty ("Content-Length", "" + body.length);

                // Get the output stream and write the output
                os = hc.openOutputStream();
                os.write(body);

                // Get the HTTP response
                rc = hc.getResponseCode();
                // Any other status leaves the body unread, so result stays empty and the failure
                // message follows.
                if (rc == HttpConnection.HTTP_OK) {
			
                    // Read the response from the server using an InputStream
                    is = hc.openDataInputStream();
                    int ch;

                    while ((ch = is.read()) != -1) {
                        // Each byte becomes one char, so the reply is read as single-byte text.
                        res.append((char) ch);
                    }
                }
                result = res.toString();

                // An empty body counts as a failed submit even when the status was 200.
                if(result.length() == 0){
                    result =
                        "Sorry, submit failed." +
                        " In order to submit your score please go to www.cardgames.example/highscore.php" +
                        " and fill in the following details:\n" +
                        "Name: " + name + "\n" +
                        "Score: " + score + "\n" +
                        "Code " + checksum +"\n";
                }
                else{
                    result =  "Your highscore were submited, check it out at \n" +
                            "www.cardgames.example\n" +
                            result;
                }
                    
            }
            catch (IOException e) {
                result =
                        "Sorry, submit failed." +
                        " In order to submit your score please go to www.cardgames.example/highscore.php" +
                        " and fill in the following details:\n" +
                        "Name: " + name + "\n" +
                        "Score: " + score + "\n" +
                        "Code " + checksum +"\n";
                
            }
            finally {

                // Clean up all open connections: the InputStream object(is),
                // OutputStream object(os), and HttpConnection object(hc)
                if(is!=null) {
                    // Each close has its own try so one failing close does not skip the others.
                    try {is.close();}
                    catch (IOException ioe) {};
                }
                if(os!=null) {
                    try {os.close();}
                    catch (IOException ioe) {};
                }
                if (hc!=null) {
                    try {hc.close();}
                    catch (IOException ioe) {};
                }
            }
            if(result == null){
                result =
                        "Sorry, submit failed." +
                        " In order to submit your score please go to www.cardgames.example/highscore.php" +
                        " and fill in the following details:\n" +
                        "Name: " + name + "\n" +
                        "Score: " + score + "\n" +
                        "Code " + checksum +"\n";
            }
        }

	/**
	 * Only sleeps in 100 ms steps and never returns; nothing in the constructor starts this
	 * thread.
	 */
	public final void run() {

		running = false;
		stopped = false;
		for (;;) {
			try {
				// Sleep forever
				while (true) {
					sleep(100);
				}

			} catch (InterruptedException ie) {
			}
		}
	}

        /**
         * URL-encode a string.  Only a fixed set of unsafe characters
         * is translated, all others are copied as they are.
         *
         * @param original  the original, raw string
         * @return          the URL-encoded string
         */
    private static String urlEncode(String original) {
        StringBuffer url;
        char c;
	url = new StringBuffer();
	for (int i = 0; i < original.length(); i++) {
	    // "&" and "=" must be encoded because they delimit parameters, "+" because it would be
	    // read as a space, "%" because it starts an escape. Characters not listed, including
	    // non-ASCII ones, pass through unchanged.
	    switch (c = original.charAt(i)) {
                case '~':
                    url.append("%7e");
                    break;
  
                case ' ':
                    url.append("%20");
                    break;

                case '#':
                    url.append("%23");
                    break;
			  
                case '%':
                    url.append("%25");
                    break;

                case '&':
                    url.append("%26");
                    break;

                case '=':
                    url.append("%3d");
                    break;

		case '[':
		    url.append("%5b");
                break;

		case ']':
                    url.append("%5d");
		    break;

		case '\'':
                    url.append("%27");
		    break;

		case '\\':
 		    url.append("%5c");
		    break;

		case '^':
		    url.append("%5e");
		    break;

		case '<':
		    url.append("%3c");
		    break;

		case '>':
		    url.append("%3e");
		    break;

		case '{':
		    url.append("%7b");
		    break;

		case '}':
		    url.append("%7d");
		    break;
		
                case '+':
                    url.append("%2b");
                    break;

                default:
		    url.append(original.charAt(i));
	    }	// end switch
	}	// end for loop
	    
	return url.toString();
    }

        // result of the submit
        public final String getResult() {
            return result;
        }  

}
