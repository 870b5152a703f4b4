package jp.talnetix.mdp

import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command: `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * It starts the stand-in server, then the app from its launcher, and prints each screen reached.
 */
@RunWith(AppTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = AppDriver.startServer()
        println("stand-in server: ${server.url}")
        AppDriver.follow(AppDriver.launcherIntent()) { screen ->
            println("screen: ${screen.javaClass.name}")
            AppDriver.visibleTexts(screen).forEach { println("    $it") }
        }
    }
}
