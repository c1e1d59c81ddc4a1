/*
 * Extra metadata a detekt rule supplies for registration as a SonarQube rule.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

interface CustomRuleMetadata {
    val htmlDescription: String
    val customId: String
    val ruleType: Int
    val tags: List<String>
}
