/*
 * Opens the traffic database: the companion's invoke wraps a SqlDriver and the column adapter in
 * an implementation whose inspektifyDBQueries share that driver, and Schema creates the single
 * NetworkTrafficDataLocal table. Callers build the driver with Schema first, so the table exists
 * before any query runs. After that they read and write only through inspektifyDBQueries.
 */
package sp.bvantur.inspektify

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

public interface InspektifyDB : Transacter {
  public val inspektifyDBQueries: InspektifyDBQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = InspektifyDBImpl.Schema

    /**
     * The adapter converts the tags and header columns between Kotlin values and TEXT; every
     * caller shown passes networkTrafficDataLocalAdapter.
     */
    public operator fun invoke(driver: SqlDriver,
        NetworkTrafficDataLocalAdapter: NetworkTrafficDataLocal.Adapter): InspektifyDB =
        InspektifyDBImpl(driver, NetworkTrafficDataLocalAdapter)
  }
}

private class InspektifyDBImpl(
  driver: SqlDriver,
  NetworkTrafficDataLocalAdapter: NetworkTrafficDataLocal.Adapter,
) : TransacterImpl(driver), InspektifyDB {
  /**
   * Built on the same driver that TransacterImpl uses, so transactions started on this object
   * cover these queries.
   */
  override val inspektifyDBQueries: InspektifyDBQueries = InspektifyDBQueries(driver,
      NetworkTrafficDataLocalAdapter)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert with a null id gets a fresh
      // one, and sessionId is the only column that must be set. The null identifier skips
      // statement caching, and 0 means no bound parameters.
      driver.execute(null, """
          |CREATE TABLE NetworkTrafficDataLocal (
          |    id INTEGER PRIMARY KEY,
          |    sessionId INTEGER NOT NULL,
          |    method TEXT,
          |    url TEXT,
          |    host TEXT,
          |    path TEXT,
          |    protocol TEXT,
          |    tags TEXT,
          |    requestTimestamp INTEGER,
          |    requestHeaders TEXT,
          |    requestPayload TEXT,
          |    requestContentType TEXT,
          |    requestPayloadSize INTEGER,
          |    requestHeadersSize INTEGER,
          |    responseTimestamp INTEGER,
          |    responseStatus INTEGER,
          |    responseStatusDescription TEXT,
          |    responseHeaders TEXT,
          |    responsePayload TEXT,
          |    responseContentType TEXT,
          |    responsePayloadSize INTEGER,
          |    responseHeadersSize INTEGER,
          |    tookDurationInMs INTEGER
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
