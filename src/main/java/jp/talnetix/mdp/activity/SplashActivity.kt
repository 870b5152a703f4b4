/*
 * Runs the app's startup checks and then routes to a single first screen. onResume records a URL
 * carried in notification extras. It then runs startProcess on a background coroutine, which walks
 * a chain of checks: online, update, cloud, maintenance. Each check either opens its own screen
 * and finishes this activity, or passes control to the next check. The chain ends in moveToScreen,
 * which picks tutorial, login or home. The companion flags are shared by every instance and keep
 * the chain from starting twice while an instance is alive.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.startup.CloudConnectionErrorActivity
import jp.talnetix.mdp.activity.startup.ExistNewVersionActivity
import jp.talnetix.mdp.activity.startup.NetworkErrorActivity
import jp.talnetix.mdp.activity.startup.UnderMaintenanceActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerAnnouncement
import jp.talnetix.mdp.model.ImageManager
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.NotificationAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        setContentView(R.layout.activity_splash)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // The push token is fetched once, at creation, rather than on each resume.
        generateCurrentDeviceToken()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d()
        isCreated = false
    }

    override fun onResume() {
        super.onResume()
        Log.d()
        ImageManager.resetImageUriMap()

        //通知経由時は通知に載っている情報を取得
        val extras = intent.extras
        // Extras are read on every resume, before the isCreated guard, so a URL from a later
        // notification still updates DataManager.openUrl. moveToScreen later reads that URL to
        // choose login over the tutorial.
        if (extras != null) {
            extras.keySet()?.forEach { key ->
                Log.d("$key : ${extras.get(key)}")
                when (key) {
                    NotificationAction.URL_OPEN.raw -> {
                        DataManager.openUrl = extras.get(key) as String
                    }
                    else -> Log.d("unsupported: $key")
                }
            }
        }
        // isCreated lives in the companion object, so any instance resumed after the first returns
        // here until onDestroy clears the flag.
        if (isCreated) {
            Log.d("already displayed")
            return
        }
        isCreated = true

        //起動処理を非同期で実行
        CoroutineScope(Dispatchers.Default).launch {
            // The flag is cleared only after startProcess returns, and by then startProcess may
            // already have started another screen.
            if (isRunningStartProcess) {
                Log.d("now running startProcess")
                return@launch
            }
            isRunningStartProcess = true
            startProcess()
            isRunningStartProcess = false
            Log.d("finish startProcess")
        }
    }

    private suspend fun startProcess() {
        Log.d()
        // When online, the checks run in order. When offline, the chain stops here and continues
        // only through the network-error result callback.
        if (NetworkManager.isOnline()) {
            checkUpdate()
        } else {
            if (isShowNetworkError) {
                Log.d("showed NetworkErrorActivity")
                // Once the error screen has been shown by this instance, a later offline run skips
                // every check and goes straight to routing.
                moveToScreen()
            } else {
                Log.d("offline")
                val intent = Intent(applicationContext, NetworkErrorActivity::class.java)
                //戻ってきたらonResultで画面遷移
                networkErrorActivityResult.launch(intent)
            }
        }
    }

    private suspend fun checkUpdate() {
        Log.d()
        // If an update is needed, this activity finishes without running the cloud or maintenance
        // checks.
        if (NetworkManager.isNeedUpdate()) {
            Log.d("need to update")
            startActivity(Intent(applicationContext, ExistNewVersionActivity::class.java))
            finish()
        } else {
            checkCloud()
        }
    }

    private fun checkCloud() {
        Log.d()


        if (NetworkManager.isCloudAlive()) {
            checkMaintenance()
        } else {
            Log.d("inactive")
            startActivity(Intent(applicationContext, CloudConnectionErrorActivity::class.java))
            finish()
        }

    }

    /**
     * This flag is set only by the result callback below and is per instance, unlike the companion
     * flags.
     */
    private var isShowNetworkError: Boolean = false
    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * activity starts. The callback ignores the result code: any return from the error screen
     * leads to routing.
     */
    private val networkErrorActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Log.d()
            //エラーでリトライされたらNetworkErrorActivityを表示しない
            isShowNetworkError = true

            //次の画面へ遷移
            CoroutineScope(Dispatchers.Default).launch {
                moveToScreen()
            }
        }

    private fun checkMaintenance() {
        Log.d()

        // If no schedules are returned, no maintenance screen is shown and routing proceeds.
        val schedules = NetworkManager.getSchedules() ?: run {
            moveToScreen()
            return
        }

        Log.d("now under maintenance : $schedules")

        var recentSchedule : NetworkManager.AnnouncementInfo? = null
        //メンテナンスを抽出
        val now = ZonedDateTime.of(LocalDateTime.now(), ZoneId.systemDefault())

        schedules.announcements.forEach { schedule ->
            if ((schedule.startDateTime == null) or (schedule.endDateTime == null) or (schedule.message.isNullOrEmpty())) {
                Log.d("continue")
                return@forEach
            }
            schedule.id?.let {
                if (DataManagerAnnouncement.getAnnouncementFlag(it)) {
                    Log.d("There is a hidden flag.")
                    return@forEach
                }
            }
            val start = ZonedDateTime.of(schedule.startDateTime, ZoneId.of("Asia/Tokyo"))
            val end = ZonedDateTime.of(schedule.endDateTime, ZoneId.of("Asia/Tokyo"))
            Log.d("$start -> $end")

            // Only entries active now are kept. With now at 10:00, an entry running 09:00–11:00 is
            // kept, 08:00–09:00 is skipped as ended, and 10:30–12:00 is skipped as not started. A
            // start exactly equal to now is kept.
            if (((start.isBefore(now)) and (end.isBefore(now))) or start.isAfter(now)) {
                Log.d("continue")
                return@forEach
            }

            // The earliest start wins. On a tie the first match is kept, and announcements are
            // scanned before maintenance entries.
            if ((recentSchedule == null) || start.isBefore(ZonedDateTime.of(recentSchedule?.startDateTime, ZoneId.of("Asia/Tokyo")))) {
                recentSchedule = schedule
            }
        }

        // This loop applies the same filter to maintenance entries and updates the same
        // recentSchedule.
        schedules.maintenance.forEach { schedule ->
            if ((schedule.startDateTime == null) or (schedule.endDateTime == null) or (schedule.message.isNullOrEmpty())) {
                Log.d("continue")
                return@forEach
            }
            schedule.id?.let {
                if (DataManagerAnnouncement.getAnnouncementFlag(it)) {
                    Log.d("There is a hidden flag.")
                    return@forEach
                }
            }
            val start = ZonedDateTime.of(schedule.startDateTime, ZoneId.of("Asia/Tokyo"))
            val end = ZonedDateTime.of(schedule.endDateTime, ZoneId.of("Asia/Tokyo"))
            Log.d("$start -> $end")

            if (((start.isBefore(now)) and (end.isBefore(now))) or start.isAfter(now)) {
                Log.d("continue")
                return@forEach
            }

            if ((recentSchedule == null) || start.isBefore(ZonedDateTime.of(recentSchedule?.startDateTime, ZoneId.of("Asia/Tokyo")))) {
                recentSchedule = schedule
            }
        }

        //存在しないメンバーの非表示フラグ破棄
        DataManagerAnnouncement.getAllAnnouncementId().forEach {
            // Each stored hidden flag whose id matches no announcement or maintenance entry in the
            // response is deleted, so stored flags track only entries the response still contains.
            val hit_announce = schedules.announcements.filter {schedule -> schedule.id == it }
            val hit_mente = schedules.maintenance.filter {schedule -> schedule.id == it }
            if (hit_announce.isEmpty() and hit_mente.isEmpty()) {
                //非表示にしているアナウンスが見つからず
                DataManagerAnnouncement.deleteAnnouncement(it)
            }
        }

        Log.d("recentSchedule:$recentSchedule")
        // The chosen entry's fields go to UnderMaintenanceActivity as extras. This activity
        // finishes, and routing to tutorial, login or home is skipped.
        recentSchedule?.let {
            val intent = Intent(applicationContext, UnderMaintenanceActivity::class.java)

            Log.d("start:${it.start} end:${it.end}")
            intent.putExtra("start", it.start)
            intent.putExtra("end", it.end)
            intent.putExtra("message", it.message)
            intent.putExtra("html", it.detail)
            intent.putExtra("title", it.title)
            intent.putExtra("id", it.id)
            startActivity(intent)
            finish()
            return
        }

        moveToScreen()
    }

    /**
     * With no login key, the tutorial is shown unless a notification URL is pending, in which case
     * login is shown. With a key, home is shown. This method is also called from a coroutine on
     * the default dispatcher.
     */
    fun moveToScreen() {
        Log.d()
        val intent: Intent =
            if (DataManager.authorizedKey.isNullOrEmpty()) {
                // 未ログイン時
                if (DataManager.openUrl.isNullOrEmpty()) {
                    // URLからアクセスしていない場合はチュートリアル表示
                    Intent(this, TutorialActivity::class.java)
                } else {
                    // URLからアクセスした場合はログイン画面
                    Intent(this, LoginActivity::class.java)
                }
            } else {
                // ログイン済
                Intent(this, HomeActivity::class.java)
            }
        startActivity(intent)
        finish()
    }

    private fun generateCurrentDeviceToken() {
        Log.d()
        // A stored token skips the request. A failed request leaves the token empty, so a later
        // creation tries again.
        if (DataManager.deviceToken.isNotEmpty()) return
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }
            DataManager.deviceToken = task.result
        })
    }

    /**
     * These flags belong to the companion object, so all instances of this activity share them.
     */
    companion object {
        var isCreated = false
        var isRunningStartProcess = false
    }
}
