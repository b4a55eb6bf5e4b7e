// Stand-in for the host's API types: one String each, so that values survive the wire.
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class Location(val path: String)

@Serializable
data class ProjectRootId(val id: String)
