/*
 * Reads a UTF-8 stream to its end and returns all lines joined with no separator, since readLine
 * strips each line break.
 */
package wellanex.github.io.bittactoe.helpers.readstream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a web service reply as text.
 */
public class ReadStream {

    public String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(line);
        }
        return text.toString();
    }
}
