package jp.talnetix.mdp.model.googlefit

/**
 * fit api 呼び出しをした Action を識別するための requestCode 値
 */
enum class FitActionRequestCode {
    /**
     * Adding constants above this one changes its ordinal value.
     */
    READ_DATA,
}
