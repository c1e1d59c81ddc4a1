/*
 * Adds the rules-definition class, not an instance, as the plugin's single extension, so whoever
 * loads the plugin must construct it.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import org.sonar.api.Plugin

/**
 * Entry point SonarQube loads from the jar's manifest; it publishes the custom rules repository.
 */
class CustomRulesPlugin : Plugin {
    override fun define(context: Plugin.Context) {
        context.addExtension(DetektRulesDefinition::class.java)
    }
}
