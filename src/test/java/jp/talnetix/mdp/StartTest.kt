/*
 * Follows the manifest's launcher intent through each activity a screen starts, with the server
 * running, stops at TutorialActivity and checks the order main, splash, tutorial; @After destroys
 * the screens.
 */
package jp.talnetix.mdp

import jp.talnetix.mdp.activity.MainActivity
import jp.talnetix.mdp.activity.SplashActivity
import jp.talnetix.mdp.activity.TutorialActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StartTest {
    @After
    fun close() = AppDriver.closeAll()

    @Test
    fun launcherFromTheManifestReachesSplashThenTutorial() {
        AppDriver.startServer()
        val screens = AppDriver.follow(AppDriver.launcherIntent(), stopAt = TutorialActivity::class.java)
        assertEquals(
            listOf(MainActivity::class.java, SplashActivity::class.java, TutorialActivity::class.java),
            screens.map { it.javaClass })
    }
}
