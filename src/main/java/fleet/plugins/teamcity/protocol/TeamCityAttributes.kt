/*
 * Serializable string map whose two getters return null when their key is missing.
 */
package fleet.plugins.teamcity.protocol

import kotlinx.serialization.Serializable

@Serializable
data class TeamCityAttributes(val attributes: Map<String, String>) {
  val locationHint: String? get() = attributes["locationHint"]
  val metainfo: String? get() = attributes["metainfo"]
}
