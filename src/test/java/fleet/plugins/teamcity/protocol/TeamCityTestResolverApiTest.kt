/*
 * Tests ExampleResolver through the JSON-crossing client, so each assertion also covers the
 * encoding of the arguments and the result. It also checks that an unknown method name is refused
 * with IllegalStateException.
 */
package fleet.plugins.teamcity.protocol

import fleet.api.Location
import fleet.api.ProjectRootId
import fleet.plugins.teamcity.example.ExampleResolver
import fleet.plugins.teamcity.example.client
import fleet.plugins.teamcity.example.roundTrip
import fleet.protocol.run.RunTask
import fleet.util.UID

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

import kotlinx.coroutines.runBlocking

class TeamCityTestResolverApiTest {
  private val api = client(ExampleResolver)

  @Test
  fun findTestLocation() = runBlocking<Unit> {
    val attributes = TeamCityAttributes(mapOf("locationHint" to "java:test://A/b"))
    // The root and the hint are joined with a single slash.
    assertEquals(Location("root/java:test://A/b"), api.findTestLocation(ProjectRootId("root"), attributes))
  }

  @Test
  fun findTestRunTasksWithoutProjectRoot() = runBlocking<Unit> {
    val tests = mapOf(
      UID("a") to TeamCityAttributes(mapOf("metainfo" to "x")),
      UID("b") to TeamCityAttributes(mapOf()),
      UID("c") to TeamCityAttributes(mapOf("metainfo" to "x")),
    )
    // a and c share metainfo "x" and merge into one set. b has no metainfo, so it stays under the
    // parent task unchanged.
    val expected = mapOf(RunTask("all [x]") to setOf(UID("a"), UID("c")), RunTask("all") to setOf(UID("b")))
    assertEquals(expected, api.findTestRunTasks(null, RunTask("all"), tests))
  }

  @Test
  fun unknownMethodIsRefused() = runBlocking<Unit> {
    // The same exception is expected both through the JSON path and from the descriptor's direct
    // call.
    assertFailsWith<IllegalStateException> { roundTrip(ExampleResolver, "findTestOwner", arrayOf()) }
    assertFailsWith<IllegalStateException> {
      TeamCityTestResolverApiRemoteApiDescriptorImpl.call(ExampleResolver, "findTestOwner", arrayOf())
    }
  }
}
