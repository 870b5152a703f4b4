/*
 * Each constant carries its lowercase string form in value, so KFT has "kft".
 */
package jp.talnetix.mdp.model

enum class TargetType (val value: String) {
    APP("app"),
    KFT("kft"),
    MDP("mdp"),
    OKP("okp"),
    PCP("pcp"),
    SKP("skp"),
    KCP("kcp");
}
