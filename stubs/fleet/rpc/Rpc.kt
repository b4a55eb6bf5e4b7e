// Stand-in for the host's RPC layer: only the members that this library uses.
package fleet.rpc

import kotlin.coroutines.Continuation

import kotlinx.serialization.KSerializer

annotation class Rpc

interface RemoteApi<Meta>

interface RemoteApiDescriptor<T : RemoteApi<*>> {
  val apiFqn: String
  fun getSignature(methodName: String): RpcSignature
  suspend fun call(impl: T, methodName: String, args: Array<Any?>): Any?
  fun clientStub(proxy: (String, Array<Any?>, Continuation<Any?>) -> Any?): T
}

class RpcSignature(val methodName: String, val parameters: Array<ParameterDescriptor>, val returnKind: RemoteKind)

class ParameterDescriptor(val name: String, val kind: RemoteKind)

sealed interface RemoteKind {
  class Data(val serializer: KSerializer<*>) : RemoteKind
}
