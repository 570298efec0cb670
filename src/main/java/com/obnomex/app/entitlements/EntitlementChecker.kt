/*
 * Checks which publications a user may open by sending stored credentials to the URI from
 * resolveSsoUri, and answers access questions from the rights in the reply. performCheck posts the
 * username and password as JSON and sets status from the HTTP outcome. On a 200 reply it hands the
 * body to parseRights, which keeps the newest Entitlement per short name in the entitlements map.
 * hasDocAccess, hasRights and hasNewIssue read that map, matching short names against groups in
 * the app configuration and each group's latest issue. writeTo and readFrom persist username,
 * password and the raw rights JSON in that order, so a restored checker rebuilds its map without
 * the network.
 */
package com.obnomex.app.entitlements

import android.content.SharedPreferences
import android.net.Uri
import app.config.DocAccessChecker
import app.config.GroupInfo
import app.config.Issue
import app.ui.util.UiUtils
import com.obnomex.p4p.core.App
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.io.DataInput
import java.io.DataOutput
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Checks entitlements and provides a validity status
 *
 */
class EntitlementChecker : DocAccessChecker {

    constructor() : super(0, false)
    /**
     * Stores credentials for performCheck; with the no-argument constructor they stay null, and
     * performCheck then makes no request and returns the current status.
     */
    constructor(login: String, password: String) : super(0, true) {
        this.username = login
        this.password = password
    }

    var username: String? = null
        private set
    private var password: String? = null
    private var rightsJson: String? = null
    /**
     * Built on the first request and reused by later checks.
     */
    private var httpClient: OkHttpClient? = null
    /**
     * Starts INVALID and changes only inside performCheck.
     */
    var status: AutoOpen = AutoOpen.INVALID
        private set
    /**
     * Newest entitlement per short name; parseRights only adds or replaces entries and nothing
     * here removes them, so rights from earlier parses stay in effect.
     */
    private val entitlements: MutableMap<String, Entitlement> = mutableMapOf()

    override fun getAccessInfo(): String? = null

    override fun getExpirationDate(): Date? = null

    /**
     * Reads the access rights from the network
     * @return The check status
     */
    override fun performCheck(): AutoOpen {
        // Returned when an exception escapes, such as a network error or a body that is not valid
        // JSON; this.status is then left untouched.
        var status = AutoOpen.FAILED_TO_CHECK
        try {
            val username = this.username
            val password = this.password

            if (username != null && password != null) {
                val baseUrl = resolveSsoUri()

                if (baseUrl != null) {
                    val body = JSONObject(
                        mapOf(
                            Pair("username", username),
                            Pair("password", password),
                        )
                    )

                    val requests = App.get().getHttpRequests()

                    // Timeouts are 10 s to connect, 10 s to write and 30 s to read the reply.
                    val client: OkHttpClient = httpClient ?: OkHttpClient.Builder().apply {
                        connectTimeout(10, TimeUnit.SECONDS)
                        writeTimeout(10, TimeUnit.SECONDS)
                        readTimeout(30, TimeUnit.SECONDS)
                    }.build().also {
                        httpClient = it
                    }

                    val response = requests.newRequest(baseUrl, client).apply {
                        setJsonBody(body)
                    }.execute()

                    response.getStatusCode()

                    // A completed reply below 500 with a body is a definite answer: only 200 gives
                    // VALID, while for example 401 or 403 gives INVALID. Incomplete replies, 5xx
                    // codes or a missing body store the local default FAILED_TO_CHECK, keeping a
                    // server failure apart from rejected credentials.
                    this.status = if (response.isCompleted() && response.getStatusCode() < 500 && response.getBody() != null) {
                        if (response.isSuccessful() && response.getStatusCode() == 200) {
                            // Runs before VALID is assigned, so a body that is not valid JSON
                            // throws past the assignment and the method returns FAILED_TO_CHECK.
                            parseRights(response.getBody())
                            AutoOpen.VALID
                        } else {
                            AutoOpen.INVALID
                        }
                    } else {
                        status
                    }
                }
            }

            // When credentials or the base URI are missing, this returns the previous status
            // unchanged.
            status = this.status
        } catch (ignored: Throwable) {
        }

        return status
    }

    /**
     * Reads the three strings in the order writeTo wrote them and re-parses the rights, so
     * hasDocAccess works without a new network check.
     */
    override fun readFrom(input: DataInput): Boolean {
        this.username = input.readUTF()
        this.password = input.readUTF()
        parseRights(input.readUTF())
        return true
    }

    private fun parseRights(rightsJson: String?) {
        // Raw JSON kept for writeTo; null clears it.
        this.rightsJson = rightsJson

        rightsJson?.also {
            val rootObj = JSONObject(it)
            rootObj.optJSONArray("rights")?.also { rightsArray ->
                for (f in 0 until rightsArray.length()) {
                    rightsArray.getString(f).also { it: String ->
                        var entitlement: Entitlement? = null
                        try {
                            // Needs at least four underscore-separated parts: part 0 is the short
                            // name, part 2 the year, part 3 the issue number, and part 1 is
                            // ignored. For example "abc_x_24_3" gives shortName abc, year 24,
                            // issue 3. Too few parts or a non-numeric field skips the entry.
                            val splits = it.split("_")
                            entitlement = Entitlement(
                                shortName = splits[0],
                                issueYear = splits[2].toInt(),
                                issueNumber = splits[3].toInt(),
                            )
                        } catch (ignored: Throwable) {
                        }

                        entitlement?.also {
                            val existingEntitlement = entitlements[it.shortName]
                            // A later entry replaces the stored one when it is equal or newer, so
                            // "abc_x_24_3" after "abc_x_24_5" keeps issue 5.
                            if (it.isNewerThan(existingEntitlement)) {
                                entitlements[it.shortName] = it
                            }
                        }
                    }
                }
            }
        }
    }

    override fun writeTo(output: DataOutput): Boolean {
        output.writeUTF(this.username ?: "")
        output.writeUTF(this.password ?: "")
        output.writeUTF(this.rightsJson ?: "")
        return true
    }

    /**
     * Only the issue's group short name is used: access is granted when that group's entitlement
     * covers the latest issue of its publication. A missing group, entitlement, publication,
     * latest issue or issue name gives false.
     */
    override fun hasDocAccess(issue: Issue?): Boolean =
        issue
            ?.getGroup()
            ?.getShortName()
            ?.let { entitlements[it] }
            ?.let { entitlement ->
                entitlement.findPublication()
                    ?.let { publication ->
                        UiUtils.findLatestIssue(publication)
                    }?.let { latestIssue ->
                        latestIssue.getName()?.let { name -> entitlement.coversIssue(name) }
                    }
            } ?: false

    /** True when the server granted rights to at least one publication. */
    fun hasRights(): Boolean = entitlements.isNotEmpty()

    /**
     * Returns true at the first entitlement that covers its publication's latest issue;
     * entitlements whose publication or latest issue is not found are skipped.
     */
    fun hasNewIssue(): Boolean {
        for (prop in entitlements.keys) {
            entitlements[prop]?.let { entitlement ->
                entitlement.findPublication()
                    ?.let { UiUtils.findLatestIssue(it) }
                    ?.let {
                        if (entitlement.coversIssue(it.getName())) {
                            return true
                        }
                    }
            }
        }
        return false
    }

    /**
     * Container for an access right entitlement
     */
    private class Entitlement(val shortName: String, val issueNumber: Int, val issueYear: Int) {

        /**
         * Searches the configuration for the publication that this access rights item refers to
         * @return The publication info
         */
        fun findPublication(): GroupInfo? {
            // Takes the first configured group with the same short name; null when the view state,
            // places or group list is absent or nothing matches.
            var publication: GroupInfo? = null
            App.get().getViewState()?.getPdfPlaces()?.getGroups()?.also {
                for (prop in it) {
                    if (prop.getShortName() == shortName) {
                        publication = prop
                        break
                    }
                }
            }
            return publication
        }

        /**
         * Checks if this access rights item covers the given newest issue
         * @param newestIssueName The name (number/year) of the newest issue
         * @return True if the given issue can be accessed with this entitlement, false if not
         */
        fun coversIssue(newestIssueName: String): Boolean {
            try {
                // For "5/24" with this entitlement at year 24, issue 7, the years tie and 7 >= 5
                // gives true; year 23 gives false whatever the issue, and year 25 gives true. A
                // name without two numeric parts returns false.
                val splits = newestIssueName.split("/")
                val latestIssue = splits[0].toInt()
                val latestYear = splits[1].toInt()

                if (this.issueYear > latestYear) {
                    return true
                } else if (this.issueYear < latestYear) {
                    return false
                }

                return this.issueNumber >= latestIssue
            } catch (ignored: Throwable) {
                return false
            }
        }

        /**
         * A null other counts as older. Equal year and issue also count as newer (24/3 against
         * 24/3 is true), so a duplicate replaces the stored entry.
         */
        fun isNewerThan(other: Entitlement?): Boolean {
            other?.also {
                return this.issueYear > it.issueYear || (this.issueYear == it.issueYear && this.issueNumber >= it.issueNumber)
            }
            return true
        }

        override fun toString(): String {
            return "Entitlement(shortName=$shortName, issueNumber=$issueNumber, issueYear=$issueYear)"
        }

        /**
         * Equality and hashCode both use all three fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Entitlement) return false

            if (shortName != other.shortName) return false
            if (issueNumber != other.issueNumber) return false
            if (issueYear != other.issueYear) return false

            return true
        }

        override fun hashCode(): Int {
            var result = shortName.hashCode()
            result = 31 * result + issueNumber
            result = 31 * result + issueYear
            return result
        }
    }

    companion object {
        private fun getPreferences(): SharedPreferences =
            App.get().getPrefs()
        /**
         * Prefers the "ssoUrl" configuration parameter and caches it under "kBaseSsoUrl", so a
         * later call without that parameter falls back to the last cached value; returns null when
         * neither exists.
         */
        fun resolveSsoUri(): Uri? {
            App.get().getViewState()?.getConfig()?.getParameters()?.optString("ssoUrl", null)?.let {
                // apply() writes in the background; the parsed URI is returned without waiting.
                getPreferences().edit().putString("kBaseSsoUrl", it).apply()
                Uri.parse(it)
            }?.also {
                return it
            }

            getPreferences().getString("kBaseSsoUrl", null)?.let {
                return Uri.parse(it)
            }

            return null
        }
    }
}
