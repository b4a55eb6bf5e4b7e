/*
 * Runs calls on TeamCityTestResolverApi through an in-process JSON round trip, so the descriptor's
 * serializers are exercised without a network. client wraps a resolver in the descriptor's client
 * stub, and every stub call lands in roundTrip. roundTrip looks up the method's signature, passes
 * each argument through cross by its parameter kind, invokes the resolver through the descriptor's
 * call, and then sends the result through cross by the return kind. cross prints each encoded
 * value, so the output shows what travels. main runs both resolver methods, then a name that
 * ExampleResolver does not implement, and prints the exception that this gives.
 */
package fleet.plugins.teamcity.example

import fleet.api.Location
import fleet.api.ProjectRootId
import fleet.plugins.teamcity.protocol.TeamCityAttributes
import fleet.plugins.teamcity.protocol.TeamCityTestResolverApi
import fleet.plugins.teamcity.protocol.TeamCityTestResolverApiRemoteApiDescriptorImpl
import fleet.protocol.run.RunTask
import fleet.rpc.RemoteKind
import fleet.util.UID

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Does the host's part: every argument and result crosses the wire as JSON, by the serializers of
 * the descriptor's signature, between the client stub and impl.
 */
val json = Json { allowStructuredMapKeys = true }

@Suppress("UNCHECKED_CAST")
fun cross(kind: RemoteKind, value: Any?): Any? {
  // Any kind other than RemoteKind.Data fails this cast with a ClassCastException.
  val serializer = (kind as RemoteKind.Data).serializer as KSerializer<Any?>
  val text = json.encodeToString(serializer, value)
  println("  wire: $text")
  // The caller receives a new value decoded from the text, not the object that was passed in.
  return json.decodeFromString(serializer, text)
}

suspend fun roundTrip(impl: TeamCityTestResolverApi, methodName: String, args: Array<Any?>): Any? {
  val signature = TeamCityTestResolverApiRemoteApiDescriptorImpl.getSignature(methodName)
  // Parameters are matched to arguments by position, so args must be in declaration order and no
  // longer than the parameter array.
  val decoded = Array(args.size) { cross(signature.parameters[it].kind, args[it]) }
  return cross(signature.returnKind, TeamCityTestResolverApiRemoteApiDescriptorImpl.call(impl, methodName, decoded))
}

/**
 * startCoroutineUninterceptedOrReturn either returns the result at once or returns the suspended
 * marker and later resumes the stub's continuation.
 */
fun client(impl: TeamCityTestResolverApi): TeamCityTestResolverApi =
  TeamCityTestResolverApiRemoteApiDescriptorImpl.clientStub { methodName, args, continuation ->
    suspend { roundTrip(impl, methodName, args) }.startCoroutineUninterceptedOrReturn(continuation)
  }

/**
 * Stand-in for the host's resolver: the location is the project root and the locationHint; tests
 * are grouped by metainfo, and those without one stay under the parent run task.
 */
object ExampleResolver : TeamCityTestResolverApi {
  override suspend fun findTestLocation(projectRoot: ProjectRootId?, attributes: TeamCityAttributes): Location =
    Location(listOfNotNull(projectRoot?.id, attributes.locationHint).joinToString("/"))

  /**
   * With main's input, t1 and t3 go to "all tests [unit]" and t2 to "all tests [slow]". t4 carries
   * only a locationHint, so it stays under "all tests". An empty map gives an empty result.
   */
  override suspend fun findTestRunTasks(
    projectRoot: ProjectRootId?,
    parentRunTask: RunTask,
    testsWithAttributes: Map<UID, TeamCityAttributes>
  ): Map<RunTask, Set<UID>> = testsWithAttributes.entries
    .groupBy({ (_, attributes) -> attributes.metainfo?.let { RunTask("${parentRunTask.name} [$it]") } ?: parentRunTask }, { it.key })
    .mapValues { it.value.toSet() }
}

suspend fun main() {
  val api = client(ExampleResolver)
  val hint = TeamCityAttributes(mapOf("locationHint" to "java:test://FooTest/testBar"))
  println("findTestLocation: " + api.findTestLocation(ProjectRootId("/work/app"), hint))
  println("findTestLocation: " + api.findTestLocation(null, TeamCityAttributes(mapOf("locationHint" to "java:suite://BarTest"))))
  val tests = mapOf(
    UID("t1") to TeamCityAttributes(mapOf("metainfo" to "unit")),
    UID("t2") to TeamCityAttributes(mapOf("metainfo" to "slow")),
    UID("t3") to TeamCityAttributes(mapOf("metainfo" to "unit")),
    UID("t4") to hint,
  )
  println("findTestRunTasks: " + api.findTestRunTasks(null, RunTask("all tests"), tests))
  // The typed client has no such method, so roundTrip is called by name. runCatching keeps the
  // failure from ending main.
  println("findTestOwner: " + runCatching { roundTrip(ExampleResolver, "findTestOwner", arrayOf()) }.exceptionOrNull())
}
