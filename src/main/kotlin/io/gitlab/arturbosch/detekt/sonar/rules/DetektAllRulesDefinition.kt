/*
 * Extends a SonarQube rules repository with a definition for every loaded detekt rule, keyed and
 * named by its rule id. createAllRules walks getAllLoadedRules and hands each rule to defineRule,
 * which checks the description and severity before building the rule. Any failure throws and
 * aborts the whole repository.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.Rule
import java.util.Locale
import org.sonar.api.rule.RuleStatus
import org.sonar.api.server.rule.RulesDefinition.NewRepository

fun NewRepository.createAllRules(): NewRepository =
    apply {
        // Defines every loaded rule; the first rule that fails validation stops the whole
        // definition through error.
        getAllLoadedRules().map { defineRule(it) }
}

private fun NewRepository.defineRule(rule: Rule) {
    val description = rule.issue.description
    // A blank description throws IllegalStateException instead of defining a rule with empty help
    // text.
    if (description.isBlank()) {
        error("Rule '${rule.ruleId}' has no description.")
    }

    // Severities absent from the translation map are rejected the same way.
    val severity = severityTranslations[rule.issue.severity] ?: error(
        "Unexpected severity '${rule.issue.severity}' for rule '${rule.ruleId}'."
    )

    // The only tag is the lowercased severity name, so Severity.Style gives the tag style; the
    // status is always READY.
    createRule(rule.ruleId)
        .setName(rule.ruleId)
        .setHtmlDescription(description)
        .setTags(rule.issue.severity.name.lowercase(Locale.getDefault()))
        .setStatus(RuleStatus.READY)
        .setSeverity(severity)
        .apply {
            // The debt goes in as its string form as the linear remediation cost.
            setDebtRemediationFunction(
                debtRemediationFunctions().linear(rule.issue.debt.toString())
            )
        }
}
