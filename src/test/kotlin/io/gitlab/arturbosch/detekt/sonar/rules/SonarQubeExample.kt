/*
 * Builds a SonarQube server runtime and plugin context and lets CustomRulesPlugin register its
 * extensions. It then constructs each extension class reflectively and defines it into one rules
 * context. main prints every repository and rule from that context.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import org.sonar.api.SonarEdition
import org.sonar.api.SonarQubeSide
import org.sonar.api.impl.server.RulesDefinitionContext
import org.sonar.api.internal.PluginContextImpl
import org.sonar.api.internal.SonarRuntimeImpl
import org.sonar.api.server.rule.RulesDefinition
import org.sonar.api.utils.Version

/**
 * Does the SonarQube server's part with sonar-plugin-api-impl's stand-ins: loads the Plugin, creates
 * each RulesDefinition it adds and defines it.
 */
fun defineInSonarQube(): RulesDefinition.Context {
    val runtime = SonarRuntimeImpl.forSonarQube(Version.create(9, 9), SonarQubeSide.SERVER, SonarEdition.COMMUNITY)
    val pluginContext = PluginContextImpl.Builder().setSonarRuntime(runtime).build()
    CustomRulesPlugin().define(pluginContext)
    val rulesContext = RulesDefinitionContext()
    pluginContext.extensions
        .map { (it as Class<*>).getDeclaredConstructor().newInstance() as RulesDefinition }
        .forEach { it.define(rulesContext) }
    return rulesContext
}

fun main() {
    defineInSonarQube().repositories().forEach { repository ->
        println("Repository ${repository.key()} (language ${repository.language()}): ${repository.name()}")
        repository.rules().forEach { rule ->
            println("  ${rule.key()}: ${rule.name()}")
            println("    severity ${rule.severity()}, type ${rule.type()}, tags ${rule.tags().sorted()}")
            // Prints the function object's string form, so the text depends on the API
            // implementation.
            println("    remediation ${rule.debtRemediationFunction()}")
        }
    }
}
