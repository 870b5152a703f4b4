/*
 * Callbacks that AlertFragment calls, after dismissing itself, for its two buttons.
 */
package jp.talnetix.mdp.fragment

interface IAlertDialog {
    fun onCancel()
    fun onOK()
}
