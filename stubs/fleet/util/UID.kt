// Stand-in for the host's UID type.
package fleet.util

import kotlinx.serialization.Serializable

@Serializable
data class UID(val id: String)
