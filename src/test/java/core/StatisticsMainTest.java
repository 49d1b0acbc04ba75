/*
 * Runs Statistics.main with System.out redirected to a buffer and checks that it prints numbers
 * with comma thousands separators. The finally block restores the stream even if main throws.
 */
package core;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StatisticsMainTest {

    @Test
    public void mainPrintsNumberFormattingExamples() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            Statistics.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(buf.toString().contains("11000.05:\t11,000.05"));
        assertTrue(buf.toString().contains("111000.23:\t111,000.23"));
    }
}
