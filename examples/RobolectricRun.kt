/*
 * Runs a JUnit class in this process, prints each failure's trace to standard error and ends the
 * JVM with status 0 only when every test passed.
 */
package examples

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * Runs an example's Robolectric class outside surefire, prints its failures and ends the process:
 * Robolectric leaves its looper threads running, which would keep exec:java waiting.
 */
fun runUnderRobolectric(example: Class<*>): Nothing {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(example)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
