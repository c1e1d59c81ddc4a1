/*
 * Detekt rule that flags call arguments containing a week-year pattern, YYYY by default, and
 * carries the metadata DetektRulesDefinition needs to publish it in SonarQube. visitCallExpression
 * selects calls by callee name and relies on isDateTimeFormatterOfPattern to accept ofPattern only
 * on DateTimeFormatter. It reports one code smell per matching argument.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

import io.gitlab.arturbosch.detekt.api.CodeSmell
import io.gitlab.arturbosch.detekt.api.Config
import io.gitlab.arturbosch.detekt.api.Debt
import io.gitlab.arturbosch.detekt.api.Entity
import io.gitlab.arturbosch.detekt.api.Issue
import io.gitlab.arturbosch.detekt.api.Rule
import io.gitlab.arturbosch.detekt.api.Severity
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtQualifiedExpression

class IncorrectDateFormat(config: Config) : Rule(config), CustomRuleMetadata {

    /**
     * The id, the class's simple name, serves as ruleId and so as the SonarQube rule key. Defect
     * maps to CRITICAL, and the 15 minutes become the remediation cost.
     */
    override val issue = Issue(
        javaClass.simpleName,
        Severity.Defect,
        "Evita usar YYYY en el formateo de fechas",
        Debt(mins = 15)
    )

    override val customId = "MK001"

    /**
     * Kept without trimIndent, so the indentation stays in the HTML. The two pre blocks share
     * data-diff-id 1, pairing them as noncompliant and compliant code.
     */
    override val htmlDescription = """
        <p>El uso de <strong>YYYY</strong> puede producir resultados inesperados
        debido a la diferencia entre el uso de <strong>Y</strong> para obtener el <code>"año de la semana"</code> e <strong>y</strong> para 
        obtener el <code>"año"</code> al formatear y analizar una fecha con <strong>SimpleDateFormat</strong> o <strong>DateTimeFormatter</strong>. 
        Esto se debe probablemente a que, para la mayoría
         de las fechas, el año de la semana y el año son iguales, por lo que probar en cualquier momento que no sea la 
         primera o la última semana del año retornará el mismo valor tanto para <strong>y</strong> como para <strong>Y</strong>.
        Pero en la última semana de diciembre y en la primera semana de enero, podrías obtener resultados 
        inesperados</p>
        <p>Reemplaza <strong>YYYY</strong> por <strong>yyyy</strong> para usar el año calendario correcto.</p>
        <h3>Code examples</h3>
        <h4>Noncompliant code example</h4>
        <pre data-diff-id="1" data-diff-type="noncompliant">val formatter = SimpleDateFormat("YYYY-MM-dd")</pre>
        <h4>Compliant solution</h4>
        <pre data-diff-id="1" data-diff-type="compliant">val formatter = SimpleDateFormat("yyyy-MM-dd")</pre>
    """

    /**
     * Numeric SonarQube type given to RuleType.valueOf; defineRule rejects negatives.
     */
    override val ruleType = 2

    override val tags = listOf("date", "formatting", "kotlin")

    /**
     * Read from this rule's config; rules loaded through getAllLoadedRules get Config.empty, so
     * these defaults apply there.
     */
    private val incorrectPattern: String = valueOrDefault("incorrectPattern", "YYYY")
    private val correctPattern: String = valueOrDefault("correctPattern", "yyyy")

    override fun visitCallExpression(expression: KtCallExpression) {
        // Called first so nested calls, such as a constructor inside a format call, are still
        // visited.
        super.visitCallExpression(expression)

        val calleeExpression = expression.calleeExpression ?: return
        val functionName = calleeExpression.text

        // Verificar si es una llamada a format, SimpleDateFormat o DateTimeFormatter
        val validFunctionNames = listOf("format", "SimpleDateFormat", "DateTimeFormatter")
        // Names are compared as written in source, so a call named format matches whatever its
        // receiver is.
        if (validFunctionNames.contains(functionName) ||
            (functionName == "ofPattern" && isDateTimeFormatterOfPattern(expression))) {

            // Matching is on the argument's source text, quotes included, not its value:
            // "YYYY-MM-dd" is reported. A pattern passed through a variable is reported only if
            // the variable's text contains YYYY.
            expression.valueArguments.forEach { arg ->
                if (arg.text.contains(incorrectPattern)) {
                    report(
                        CodeSmell(
                            issue,
                            Entity.from(arg),
                            "Evita usar '$incorrectPattern' en el formateo de fechas. Usa '$correctPattern' en su lugar."
                        )
                    )
                }
            }
        }
    }

    private fun isDateTimeFormatterOfPattern(expression: KtCallExpression): Boolean {
        // Verificar si el receptor de la llamada es DateTimeFormatter
        val calleeExpression = expression.calleeExpression as? KtQualifiedExpression
        val receiverText = calleeExpression?.receiverExpression?.text

        // También verificar el receptor de la expresión padre
        val parentText = (expression.parent as? KtQualifiedExpression)?.receiverExpression?.text

        // For DateTimeFormatter.ofPattern(...) the call's parent is the dot-qualified expression
        // whose receiver text is DateTimeFormatter. contains also accepts a package-qualified
        // receiver, and either check passing is enough.
        return receiverText?.contains("DateTimeFormatter") == true ||
                parentText?.contains("DateTimeFormatter") == true
    }
}
