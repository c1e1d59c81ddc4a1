/*
 * Registers detekt rules found on the plugin's class path as SonarQube rules. define opens one
 * repository. createRules keeps the loaded rules that also implement CustomRuleMetadata and passes
 * each one to defineRule, which checks its metadata and creates the rule. done() then closes the
 * repository. Blank metadata, an unmapped severity or a negative type throws and stops the whole
 * definition.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.Config
import io.gitlab.arturbosch.detekt.api.Rule
import io.gitlab.arturbosch.detekt.api.RuleSetProvider
import io.gitlab.arturbosch.detekt.api.Severity
import org.sonar.api.rule.RuleStatus
import org.sonar.api.rules.RuleType
import org.sonar.api.server.rule.RulesDefinition
import java.util.Locale
import java.util.ServiceLoader
import org.sonar.api.rule.Severity as SonarSeverity

/**
 * Maps each detekt severity to a SonarQube severity; e.g. Severity.Defect becomes CRITICAL. A
 * severity missing from this map makes defineRule throw.
 */
val severityTranslations = mapOf(
    Severity.CodeSmell to SonarSeverity.MAJOR,
    Severity.Style to SonarSeverity.MINOR,
    Severity.Warning to SonarSeverity.INFO,
    Severity.Defect to SonarSeverity.CRITICAL,
    Severity.Minor to SonarSeverity.MINOR,
    Severity.Maintainability to SonarSeverity.MAJOR,
    Severity.Security to SonarSeverity.BLOCKER,
    Severity.Performance to SonarSeverity.CRITICAL
)

/**
 * Every detekt rule of every provider registered for ServiceLoader, loaded through this plugin's own
 * class loader.
 */
fun getAllLoadedRules(): List<Rule> =
    ServiceLoader.load(RuleSetProvider::class.java, CustomRuleMetadata::class.java.classLoader)
        .flatMap { it.instance(Config.empty).rules }
        .filterIsInstance<Rule>()

/**
 * Returns the same repository through apply, so define can chain done() after it.
 */
fun RulesDefinition.NewRepository.createRules() = apply {
    getAllLoadedRules()
        .filter { it is CustomRuleMetadata }
        .forEach { rule -> defineRule(rule) }
}

private fun RulesDefinition.NewRepository.defineRule(
    rule: Rule
) {
    val custom = rule as? CustomRuleMetadata ?: throw IllegalArgumentException(
        "La regla '${rule.ruleId}' no implementa CustomRuleMetadata"
    )

    val description = rule.issue.description
    check(description.isNotBlank()) {
        "Rule '${rule.ruleId}' has no description."
    }

    // ifBlank returns the id unchanged when it has text; only a blank id runs the throwing lambda.
    val customId = custom.customId.ifBlank {
        throw IllegalStateException("Rule '${rule.ruleId}' has no custom id.")
    }

    val htmlDescription = custom.htmlDescription.ifBlank {
        throw IllegalStateException("Rule '${rule.ruleId}' has no HTML description.")
    }

    val severity = severityTranslations[rule.issue.severity]
        ?: throw IllegalStateException("Unexpected severity '${rule.issue.severity}' for rule '${rule.ruleId}'.")

    // Only negative values are rejected here; RuleType.valueOf below refuses any other value that
    // names no SonarQube type.
    if (custom.ruleType < 0) {
        throw IllegalStateException("Unexpected ruleType '${custom.ruleType}' for rule '${rule.ruleId}'.")
    }

    // The rule key is the detekt rule id. For IncorrectDateFormat the name reads "MK001: Evita
    // usar YYYY en el formateo de fechas", and the tags gain the lowercased severity, "defect".
    createRule(rule.ruleId)
        .setName("${customId}: ${description}")
        .setHtmlDescription(htmlDescription)
        .setStatus(RuleStatus.READY)
        .setSeverity(severity)
        .setType(RuleType.valueOf(custom.ruleType))
        .setTags(*custom.tags.toTypedArray(), rule.issue.severity.name.lowercase(Locale.getDefault()))
        .also { it.setDebtRemediationFunction(it.debtRemediationFunctions().linear(rule.issue.debt.toString())) }
}

class DetektRulesDefinition : RulesDefinition {
    override fun define(context: RulesDefinition.Context) {
        // Repository key and language key; every custom rule lands in this one repository.
        context.createRepository("detekt-custom", "kotlin")
            .setName("Detekt custom rules")
            .createRules()
            .done()
    }
}
