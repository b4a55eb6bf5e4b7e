/*
 * Client side of the API: each method forwards its name and an argument array, in parameter order,
 * to the supplied handler along with the caller's continuation.
 */
package fleet.plugins.teamcity.protocol

import fleet.api.Location
import fleet.api.ProjectRootId
import fleet.protocol.run.RunTask
import fleet.util.UID

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class TeamCityTestResolverApiClientStub(val invocationHandler: (String, Array<Any?>, Continuation<Any?>) -> Any?) : TeamCityTestResolverApi {

  /**
   * The handler either returns the result directly or returns COROUTINE_SUSPENDED and resumes the
   * continuation later; the cast lets one handler type serve every return type.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun findTestLocation(projectRoot: ProjectRootId?, attributes: TeamCityAttributes): Location = suspendCoroutineUninterceptedOrReturn { continuation ->
    invocationHandler.invoke("findTestLocation", arrayOf(projectRoot, attributes), continuation as Continuation<Any?>)
  }

  @Suppress("UNCHECKED_CAST")
  override suspend fun findTestRunTasks(
    projectRoot: ProjectRootId?,
    parentRunTask: RunTask,
    testsWithAttributes: Map<UID, TeamCityAttributes>
  ): Map<RunTask, Set<UID>> = suspendCoroutineUninterceptedOrReturn { continuation ->
    invocationHandler.invoke("findTestRunTasks", arrayOf(projectRoot, parentRunTask, testsWithAttributes), continuation as Continuation<Any?>)
  }
}
