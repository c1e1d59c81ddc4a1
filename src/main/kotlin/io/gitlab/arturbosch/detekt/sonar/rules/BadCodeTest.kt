/*
 * Defines a class whose one method prints a fixed greeting to standard output.
 */
package io.gitlab.arturbosch.detekt.sonar.rules

class BadCodeTest {

    fun doSomething() {
            println("Hola, Detekt!")

    }
}
