package jp.talnetix.mdp.util

object ConstantCommon {
    const val KEY_INTENT_TITLE_CALL = "title_call"
    const val KEY_INTENT_TYPE = "type"
    const val RECEIVE_CALL = "RECEIVE_CALL"
    const val CANCEL_CALL = "CANCEL_CALL"
    const val ACTION_TYPE = "ACTION_TYPE"
    const val NAME_NOTIFICATION_ID = "NOTIFICATION_ID"
    const val CHANNEL_ID = "channelId"
    const val RECEIVER_CALL_REQUEST_CODE = 1200
    const val CANCEL_CALL_REQUEST_CODE = 1201
    /**
     * FirebaseMessageService removes this notification on an END_CALL push, and NotificationUtils
     * posts the incoming call under the same id.
     */
    const val VIDEO_CALL_NOTIFICATION_ID = 99
    const val TWILIO_TOKEN = "twilio_token"
    const val TWILIO_ROOM_NAME = "twilio_room_name"


}
