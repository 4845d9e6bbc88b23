/*
 * Builds a description of the running app from a Context: its package name, features, permission
 * list and version details.
 */
package io.bravovia.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.utils.PackageInfos
import io.bravovia.utils.VersionCodes
import io.bravovia.permissions.PermissionSources

@JsonClass(generateAdapter = true)
internal data class ClientInfo(
    @Json(name = "appId") val appId: String,
    @Json(name = "features") val features: ClientFeatures,
    @Json(name = "permissions") val permissions: List<String>,
    @Json(name = "version") val version: Long?,
    @Json(name = "versionName") val versionName: String?
) {

    companion object Factory {

        fun create(context: Context): ClientInfo {
            // Package info may come back null, and then version and versionName are null while the
            // other fields are still filled.
            val packageInfo = PackageInfos.getPackageInfo(context, 0)
            // appId is read from the Context, so it does not depend on the package info lookup.
            val appId = context.packageName
            val features = ClientFeatures.create(context)
            val permissions = PermissionSources.getPermissions(context)
            val version = packageInfo?.let { VersionCodes.getVersionCode(it) }
            val versionName = packageInfo?.versionName

            return ClientInfo(appId, features, permissions, version, versionName)
        }
    }
}
