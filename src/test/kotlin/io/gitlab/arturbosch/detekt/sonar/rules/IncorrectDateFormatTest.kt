/*
 * Lints code snippets with the single rule from CustomRuleSetProvider. Checks where findings land,
 * their message, and that the flagged pattern comes from configuration.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.Config
import io.gitlab.arturbosch.detekt.test.TestConfig
import io.gitlab.arturbosch.detekt.test.lint
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IncorrectDateFormatTest {

    /**
     * single() fails if the provider returns more or fewer than one rule.
     */
    private fun lintWithProvider(code: String, config: Config = Config.empty) =
        CustomRuleSetProvider().instance(config).rules.single().lint(code)

    @Test
    fun `flags YYYY in SimpleDateFormat and DateTimeFormatter ofPattern at the argument`() {
        val findings = lintWithProvider(
            """
            val weekYear = SimpleDateFormat("YYYY-MM-dd")
            val weekYearFormatter = DateTimeFormatter.ofPattern("dd/MM/YYYY")
            val calendarYear = SimpleDateFormat("yyyy-MM-dd")
            """.trimIndent()
        )
        assertEquals(
            listOf(1 to 33, 2 to 53),
            findings.map { it.location.source.line to it.location.source.column }
        )
        assertEquals(
            "Evita usar 'YYYY' en el formateo de fechas. Usa 'yyyy' en su lugar.",
            findings.first().message
        )
    }

    @Test
    fun `a call that is no date format is not flagged`() {
        // The same pattern passed to listOf and to an ofPattern on a non-formatter receiver yields
        // nothing, so the kind of call matters, not just the string.
        val code = """
            val patterns = listOf("YYYY-MM-dd")
            val other = Other.ofPattern("YYYY-MM-dd")
        """.trimIndent()
        assertTrue(lintWithProvider(code).isEmpty())
    }

    @Test
    fun `a different incorrectPattern changes what is flagged`() {
        val config = TestConfig("incorrectPattern" to "dd", "correctPattern" to "d")
        val findings = lintWithProvider(
            """
            val weekYear = SimpleDateFormat("YYYY-MM")
            val days = format("dd")
            """.trimIndent(),
            config
        )
        assertEquals(listOf(2), findings.map { it.location.source.line })
        assertEquals("Evita usar 'dd' en el formateo de fechas. Usa 'd' en su lugar.", findings.single().message)
    }
}
