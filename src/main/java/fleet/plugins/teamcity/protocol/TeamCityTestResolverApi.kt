/*
 * Declares a remote API whose two suspend calls resolve TeamCity test attributes, with an optional
 * project root, into results.
 */
package fleet.plugins.teamcity.protocol

import fleet.api.Location
import fleet.api.ProjectRootId
import fleet.protocol.run.RunTask
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.util.UID

@Rpc
interface TeamCityTestResolverApi : RemoteApi<Unit> {
  suspend fun findTestLocation(projectRoot: ProjectRootId?, attributes: TeamCityAttributes): Location

  /**
   * Returns test UIDs grouped into sets keyed by RunTask.
   */
  suspend fun findTestRunTasks(
    projectRoot: ProjectRootId?,
    parentRunTask: RunTask,
    testsWithAttributes: Map<UID, TeamCityAttributes>
  ): Map<RunTask, Set<UID>>
}
