/*
 * Describes the API to the RPC layer: getSignature supplies serializers for each parameter and
 * result so values can cross the wire, call runs a named method on a given implementation by
 * casting arguments by position, and clientStub builds the forwarding stub. Method names and
 * argument order must agree across getSignature, call and the stub, and an unknown name throws
 * IllegalStateException through error.
 */
package fleet.plugins.teamcity.protocol

import fleet.api.Location
import fleet.api.ProjectRootId
import fleet.protocol.run.RunTask
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind.Data
import fleet.rpc.RpcSignature
import fleet.util.UID

import kotlin.coroutines.Continuation

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable

object TeamCityTestResolverApiRemoteApiDescriptorImpl : RemoteApiDescriptor<TeamCityTestResolverApi> {
  override val apiFqn: String get() = "fleet.plugins.teamcity.protocol.TeamCityTestResolverApi"

  /**
   * projectRoot uses a nullable serializer to match its nullable parameter, and the map result
   * nests a SetSerializer for the UID sets inside a MapSerializer.
   */
  override fun getSignature(methodName: String): RpcSignature = when(methodName) {
    "findTestLocation" -> RpcSignature(
      methodName = methodName,
      parameters = arrayOf(
        ParameterDescriptor("projectRoot", Data(ProjectRootId.serializer().nullable)),
        ParameterDescriptor("attributes", Data(TeamCityAttributes.serializer())),
      ),
      returnKind = Data(Location.serializer())
    )
    "findTestRunTasks" -> RpcSignature(
      methodName = methodName,
      parameters = arrayOf(
        ParameterDescriptor("projectRoot", Data(ProjectRootId.serializer().nullable)),
        ParameterDescriptor("parentRunTask", Data(RunTask.serializer())),
        ParameterDescriptor("testsWithAttributes", Data(MapSerializer(UID.serializer(), TeamCityAttributes.serializer()))),
      ),
      returnKind = Data(MapSerializer(RunTask.serializer(), SetSerializer(UID.serializer())))
    )
    else -> error("${apiFqn} does not have method ${methodName}")
  }

  /**
   * Arguments arrive in the order the stub packs them; for example, findTestRunTasks reads
   * projectRoot at 0, parentRunTask at 1 and the map at 2.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun call(impl: TeamCityTestResolverApi, methodName: String, args: Array<Any?>): Any? = when(methodName) {
    "findTestLocation" -> impl.findTestLocation(args[0] as ProjectRootId?, args[1] as TeamCityAttributes)
    "findTestRunTasks" -> impl.findTestRunTasks(args[0] as ProjectRootId?, args[1] as RunTask, args[2] as Map<UID, TeamCityAttributes>)
    else -> error("${apiFqn} does not have method ${methodName}")
  }

  override fun clientStub(proxy: (String, Array<Any?>, Continuation<Any?>) -> Any?): TeamCityTestResolverApi = TeamCityTestResolverApiClientStub(proxy)
}
