/*
 * Tests the SonarQube side of the plugin. defineInSonarQube runs the plugin's definition against
 * in-memory contexts, and the assertions check the detekt-custom repository's keys, names,
 * severity, type, tags and remediation. A test provider adds one rule without CustomRuleMetadata
 * and one with it. Only the metadata-bearing rules reach detekt-custom, while createAllRules
 * defines all three loaded rules.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.Config
import io.gitlab.arturbosch.detekt.api.Debt
import io.gitlab.arturbosch.detekt.api.Issue
import io.gitlab.arturbosch.detekt.api.Rule
import io.gitlab.arturbosch.detekt.api.RuleSet
import io.gitlab.arturbosch.detekt.api.RuleSetProvider
import io.gitlab.arturbosch.detekt.api.Severity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.sonar.api.impl.server.RulesDefinitionContext
import org.sonar.api.rules.RuleType
import org.sonar.api.server.debt.DebtRemediationFunction
import org.sonar.api.rule.Severity as SonarSeverity

/**
 * Registered for the tests only (src/test/services): IncorrectDateFormatRule carries no
 * CustomRuleMetadata, CodeSmellTypeRule declares the code-smell type.
 */
class TestRuleSetProvider : RuleSetProvider {
    override val ruleSetId: String = "testRules"

    override fun instance(config: Config) =
        RuleSet(ruleSetId, listOf(IncorrectDateFormatRule(config), CodeSmellTypeRule(config)))
}

class CodeSmellTypeRule(config: Config) : Rule(config), CustomRuleMetadata {
    override val issue = Issue("CodeSmellTypeRule", Severity.Style, "Declares a code smell", Debt.FIVE_MINS)
    override val htmlDescription = "<p>Declares a code smell</p>"
    override val customId = "TEST001"
    /**
     * The type test below expects this value to publish the rule as RuleType.CODE_SMELL.
     */
    override val ruleType = 1
    override val tags = emptyList<String>()
}

class CustomRulesPluginTest {

    @Test
    fun `the plugin publishes IncorrectDateFormat as MK001`() {
        // The `!!` makes a missing repository or rule fail with NullPointerException before any
        // assertion runs.
        val repository = defineInSonarQube().repository("detekt-custom")!!
        assertEquals("kotlin", repository.language())
        val rule = repository.rule("IncorrectDateFormat")!!
        assertEquals("MK001: Evita usar YYYY en el formateo de fechas", rule.name())
        // The expected text is the rule's own HTML, trimmed, so the published description must
        // match that source exactly.
        assertEquals(IncorrectDateFormat(Config.empty).htmlDescription.trim(), rule.htmlDescription())
        assertEquals(SonarSeverity.CRITICAL, rule.severity())
        assertEquals(RuleType.BUG, rule.type())
        assertEquals(setOf("date", "formatting", "kotlin", "defect"), rule.tags())
        assertEquals(DebtRemediationFunction.Type.LINEAR, rule.debtRemediationFunction()!!.type())
        // For a linear function the gap multiplier holds the per-issue cost, here 15min.
        assertEquals("15min", rule.debtRemediationFunction()!!.gapMultiplier())
    }

    @Test
    fun `a loaded rule without CustomRuleMetadata is skipped`() {
        // Confirms the metadata-less rule is loaded, so its absence below comes from the
        // repository definition and not from rule loading.
        assertTrue(getAllLoadedRules().any { it.ruleId == "IncorrectDateFormatRule" })
        val repository = defineInSonarQube().repository("detekt-custom")!!
        assertEquals(setOf("IncorrectDateFormat", "CodeSmellTypeRule"), repository.rules().map { it.key() }.toSet())
    }

    @Test
    fun `a rule is published with the type its ruleType declares`() {
        val rule = defineInSonarQube().repository("detekt-custom")!!.rule("CodeSmellTypeRule")!!
        assertEquals(RuleType.CODE_SMELL, rule.type())
    }

    @Test
    fun `every detekt severity has a translation`() {
        // The keys must equal every Severity entry, so a new severity without a translation fails
        // here instead of at definition time through error.
        assertEquals(Severity.entries.toSet(), severityTranslations.keys)
    }

    @Test
    fun `createAllRules defines every loaded rule under its rule id`() {
        val context = RulesDefinitionContext()
        // done() registers the new repository in the context; without it, repository("all")
        // returns null.
        context.createRepository("all", "kotlin").createAllRules().done()
        val rules = context.repository("all")!!.rules()
        assertEquals(
            setOf("IncorrectDateFormat", "IncorrectDateFormatRule", "CodeSmellTypeRule"),
            rules.map { it.key() }.toSet()
        )
        // Here every name equals its key, unlike detekt-custom, where the name carries the MK001
        // title.
        assertTrue(rules.all { it.name() == it.key() })
    }
}
