/*
 * Checks that BadCodeTest.doSomething writes exactly one greeting line to standard output, by
 * swapping System.out for an in-memory stream.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class BadCodeTestTest {

    @Test
    fun `doSomething prints the greeting`() {
        val output = ByteArrayOutputStream()
        val standardOutput = System.out
        System.setOut(PrintStream(output, true))
        try {
            BadCodeTest().doSomething()
        } finally {
            // Restored in finally so that a throwing call cannot leave later tests writing into
            // the buffer.
            System.setOut(standardOutput)
        }
        // The platform line separator is expected after the greeting, so output without a trailing
        // newline fails.
        assertEquals("Hola, Detekt!" + System.lineSeparator(), output.toString())
    }
}
