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

class IncorrectDateFormatRule(config: Config) : Rule(config) {

    override val issue = Issue(
        "IncorrectDateFormatRule",
        Severity.Defect,
        "Evita usar YYYY en el formateo de fechas." +
                "Usa yyyy en su lugar",
        Debt(mins = 15)
    )

    /**
     * Both patterns can be overridden in config under these keys; the defaults are YYYY and yyyy.
     */
    private val incorrectPattern = valueOrDefault("incorrectPattern", "YYYY")

    private val correctPattern = valueOrDefault("correctPattern", "yyyy")

    override fun visitCallExpression(expression: KtCallExpression) {
        // Calling super first keeps the traversal going into nested calls.
        super.visitCallExpression(expression)

        // Obtiene el nombre de la función
        val functionName = expression.calleeExpression?.text

        // Lista de llamadas válidas (agregar más según sea necesario)
        val validFunctionNames = listOf("format", "SimpleDateFormat", "DateTimeFormatter")

        // Verifica si la función actual es una función de formateo
        if (functionName in validFunctionNames || (functionName == "ofPattern" && isDateTimeFormatterOfPattern(expression))) {
            // Obtiene los argumentos de la llamada a la función
            val args = expression.valueArguments

            // Itera sobre los argumentos para encontrar el patrón incorrecto
            args.forEach { arg ->
                if (arg.text.contains(incorrectPattern)) {
                    // Reporta el problema si encuentra el patrón incorrecto
                    report(
                        CodeSmell(
                            issue,
                            Entity.from(arg),
                            " Evita usar '$incorrectPattern' en el formateo de fechas. " +
                                    " Usa '$correctPattern' en su lugar".trimIndent()
                        )
                    )
                }
            }
        }
    }

    // Método auxiliar para verificar si un ofPattern pertenece a DateTimeFormatter
    private fun isDateTimeFormatterOfPattern(expression: KtCallExpression): Boolean {
        val calleeExpression = expression.calleeExpression as? KtQualifiedExpression
        val receiverClass = calleeExpression?.receiverExpression?.text

        // Verifica si la clase anterior es DateTimeFormatter
        val previousCall = expression.parent as? KtQualifiedExpression
        val previousClass = previousCall?.receiverExpression?.text

        // Substring test on receiver text, so a receiver like MyDateTimeFormatter also matches; a
        // missing receiver counts as false.
        return receiverClass?.contains("DateTimeFormatter") == true ||
                previousClass?.contains("DateTimeFormatter") == true
    }


}
