/*
 * Chooses the server addresses the app connects to from the current AppType and ModeType. Each
 * value is a custom getter, so it is worked out again on every read. When the mdp.server.url
 * system property is set, the URL getters that check it return its value unchanged, and
 * miniServerSubUrls wraps it in a one-element array. The when expressions have no else branch, so
 * the compiler requires a result for every AppType and ModeType pair, and a new case will not
 * build until each getter covers it.
 */
package jp.talnetix.mdp.model

import jp.talnetix.mdp.util.AppType
import jp.talnetix.mdp.util.ModeType

class NetworkConfig {

    companion object {

        /**
         * The stand-in server on this machine (stubs/standin), when the mdp.server.url system
         * property names one: it then serves the API, the mini apps and the maintenance files.
         */
        private val standInUrl: String? get() = System.getProperty("mdp.server.url")

        /**
         * Development and MiniIFTest share one host, and KFT and MDP differ only in Production:
         * KFT with Production gives the kha host, while MDP gives the mpp host.
         */
        val miniServerUrl: String get() {
            standInUrl?.let { return it }
            return when (AppType.current()) {
                AppType.KFT -> {
                    when (ModeType.current()) {
                        ModeType.Development, ModeType.MiniIFTest -> "https://mpp.miniapp.develop.host-a.example"
                        ModeType.Development_Lead01 -> "https://lead01.mpp.miniapp.develop.host-a.example"
                        ModeType.Production -> "https://kha.miniapp.host-a.example"
                        ModeType.Staging -> "https://mpp.miniapp.staging.host-a.example"
                    }
                }
                AppType.MDP -> {
                    when (ModeType.current()) {
                        ModeType.Development, ModeType.MiniIFTest -> "https://mpp.miniapp.develop.host-a.example"
                        ModeType.Development_Lead01 -> "https://lead01.mpp.miniapp.develop.host-a.example"
                        ModeType.Production -> "https://mpp.miniapp.host-a.example"
                        ModeType.Staging -> "https://mpp.miniapp.staging.host-a.example"
                    }
                }
            }
        }

        /**
         * Returns bare host names with no scheme, two per mode, and KFT and MDP get the same
         * lists. Development_Lead01 shares the Development hosts here, though it has its own host
         * in miniServerUrl. A new array is built on each read, so a caller that changes it affects
         * no one else.
         */
        val miniServerSubUrls: Array<String> get() {
            standInUrl?.let { return arrayOf(it) }
            return when (AppType.current()) {
                AppType.KFT -> {
                    when (ModeType.current()) {
                        ModeType.Development,
                        ModeType.Development_Lead01,
                        ModeType.MiniIFTest -> arrayOf(
                            "develop.host-b.example",
                            "develop.host-a.example"
                        )
                        ModeType.Production -> arrayOf("host-b.example", "host-a.example")
                        ModeType.Staging -> arrayOf(
                            "staging.host-b.example",
                            "staging.host-a.example"
                        )
                    }
                }
                AppType.MDP -> {
                    when (ModeType.current()) {
                        ModeType.Development,
                        ModeType.Development_Lead01,
                        ModeType.MiniIFTest -> arrayOf(
                            "develop.host-b.example",
                            "develop.host-a.example"
                        )
                        ModeType.Production -> arrayOf("host-b.example", "host-a.example")
                        ModeType.Staging -> arrayOf(
                            "staging.host-b.example",
                            "staging.host-a.example"
                        )
                    }
                }
            }
        }

        /**
         * Depends on the mode alone, not on AppType, so both apps reach the same API host in a
         * given mode.
         */
        val apiServerUrl: String get() {
            standInUrl?.let { return it }
            return when (ModeType.current()) {
                ModeType.Development, ModeType.MiniIFTest -> "https://api.develop.host-b.example"
                ModeType.Development_Lead01 -> "https://lead01.api.develop.host-b.example"
                ModeType.Production -> "https://api.host-b.example"
                ModeType.Staging -> "https://api.staging.host-b.example"
            }
        }

        /**
         * Ignores mdp.server.url and the mode, so every configuration gets the same two strings.
         */
        val flickOffKeyword: Array<String> get() {
            return arrayOf("attachment_file", "support.host-a.example")
        }

        /**
         * Every mode except MiniIFTest reuses apiServerUrl, so changing an API host also moves
         * where the maintenance file is fetched. MiniIFTest alone points at a fixed local-network
         * http address.
         */
        val maintenanceFileUrl: String get() {
            standInUrl?.let { return it }
            return when (ModeType.current()) {
                ModeType.Development, ModeType.Development_Lead01,
                ModeType.Production,
                ModeType.Staging -> apiServerUrl
                ModeType.MiniIFTest -> "http://192.168.1.2/develop"
            }
        }

        /**
         * A fixed path and file name that stay the same in every mode and with mdp.server.url set.
         */
        const val maintenanceFilePath: String = "/operation-status/app/kha/"
        const val maintenanceFileName: String = "maintenance.json"
    }
}
