/*
 * Supplies detekt with a rule set under the id customRules. Each instance call builds a new
 * RuleSet holding one rule constructed from the given configuration.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.Config
import io.gitlab.arturbosch.detekt.api.RuleSet
import io.gitlab.arturbosch.detekt.api.RuleSetProvider

class CustomRuleSetProvider : RuleSetProvider {
    override val ruleSetId: String = "customRules"

    override fun instance(config: Config): RuleSet {
        return RuleSet(
            ruleSetId,
            listOf(
                IncorrectDateFormat(config)
            )
        )
    }
}
