package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.Config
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
 * Registered in the test resources only: its rule carries no CustomRuleMetadata.
 */
class PlainRuleSetProvider : RuleSetProvider {
    override val ruleSetId: String = "plainRules"

    override fun instance(config: Config) = RuleSet(ruleSetId, listOf(IncorrectDateFormatRule(config)))
}

class CustomRulesPluginTest {

    @Test
    fun `the plugin publishes IncorrectDateFormat as MK001`() {
        val repository = defineInSonarQube().repository("detekt-custom")!!
        assertEquals("kotlin", repository.language())
        val rule = repository.rule("IncorrectDateFormat")!!
        assertEquals("MK001: Evita usar YYYY en el formateo de fechas", rule.name())
        assertEquals(IncorrectDateFormat(Config.empty).htmlDescription.trim(), rule.htmlDescription())
        assertEquals(SonarSeverity.CRITICAL, rule.severity())
        assertEquals(RuleType.BUG, rule.type())
        assertEquals(setOf("date", "formatting", "kotlin", "defect"), rule.tags())
        assertEquals(DebtRemediationFunction.Type.LINEAR, rule.debtRemediationFunction()!!.type())
        assertEquals("15min", rule.debtRemediationFunction()!!.gapMultiplier())
    }

    @Test
    fun `a loaded rule without CustomRuleMetadata is skipped`() {
        assertTrue(getAllLoadedRules().any { it.ruleId == "IncorrectDateFormatRule" })
        val repository = defineInSonarQube().repository("detekt-custom")!!
        assertEquals(listOf("IncorrectDateFormat"), repository.rules().map { it.key() })
    }

    @Test
    fun `every detekt severity has a translation`() {
        assertEquals(Severity.entries.toSet(), severityTranslations.keys)
    }

    @Test
    fun `the 002 definition defines every loaded rule under its rule id`() {
        val context = RulesDefinitionContext()
        context.createRepository("all", "kotlin").createAllRules().done()
        val rules = context.repository("all")!!.rules()
        assertEquals(setOf("IncorrectDateFormat", "IncorrectDateFormatRule"), rules.map { it.key() }.toSet())
        assertTrue(rules.all { it.name() == it.key() })
    }
}
