/*
 * Gives typed SQLDelight access to one SQLite table of captured network request and response
 * records. Reads return Query objects whose cursor mappers turn column positions 0 to 22 into
 * mapper arguments, decoding tags and both header sets through the adapter passed in at
 * construction. Writes run through the driver and then emit the table name, so observers of any
 * Query registered under that table name are told to re-run. Each overload without a mapper calls
 * the generic version with a lambda that builds NetworkTrafficDataLocal. The by-id lookup uses a
 * private Query subclass that keeps the id and binds it on every execution.
 */
package sp.bvantur.inspektify

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The adapter field converts three non-primitive columns (tags, request headers, response headers)
 * to and from text. The insert uses encode and the readers use decode, so stored values read back
 * correctly only when decode accepts what encode produced.
 */
public class InspektifyDBQueries(
  driver: SqlDriver,
  private val NetworkTrafficDataLocalAdapter: NetworkTrafficDataLocal.Adapter,
) : TransacterImpl(driver) {
  /**
   * Builds a Query registered under the table name, so every write method below that emits that
   * name marks it stale. The SELECT has no ORDER BY, so the query does not fix the row order. The
   * mapper is applied to each cursor row when the query is executed.
   */
  public fun <T : Any> getAllNetworkTraffic(mapper: (
    id: Long,
    sessionId: Long,
    method: String?,
    url: String?,
    host: String?,
    path: String?,
    protocol: String?,
    tags: List<String>?,
    requestTimestamp: Long?,
    requestHeaders: Set<Map.Entry<String, List<String>>>?,
    requestPayload: String?,
    requestContentType: String?,
    requestPayloadSize: Long?,
    requestHeadersSize: Long?,
    responseTimestamp: Long?,
    responseStatus: Long?,
    responseStatusDescription: String?,
    responseHeaders: Set<Map.Entry<String, List<String>>>?,
    responsePayload: String?,
    responseContentType: String?,
    responsePayloadSize: Long?,
    responseHeadersSize: Long?,
    tookDurationInMs: Long?,
  ) -> T): Query<T> = Query(-2_028_856_527, arrayOf("NetworkTrafficDataLocal"), driver,
      "InspektifyDB.sq", "getAllNetworkTraffic", "SELECT NetworkTrafficDataLocal.id, NetworkTrafficDataLocal.sessionId, NetworkTrafficDataLocal.method, NetworkTrafficDataLocal.url, NetworkTrafficDataLocal.host, NetworkTrafficDataLocal.path, NetworkTrafficDataLocal.protocol, NetworkTrafficDataLocal.tags, NetworkTrafficDataLocal.requestTimestamp, NetworkTrafficDataLocal.requestHeaders, NetworkTrafficDataLocal.requestPayload, NetworkTrafficDataLocal.requestContentType, NetworkTrafficDataLocal.requestPayloadSize, NetworkTrafficDataLocal.requestHeadersSize, NetworkTrafficDataLocal.responseTimestamp, NetworkTrafficDataLocal.responseStatus, NetworkTrafficDataLocal.responseStatusDescription, NetworkTrafficDataLocal.responseHeaders, NetworkTrafficDataLocal.responsePayload, NetworkTrafficDataLocal.responseContentType, NetworkTrafficDataLocal.responsePayloadSize, NetworkTrafficDataLocal.responseHeadersSize, NetworkTrafficDataLocal.tookDurationInMs FROM NetworkTrafficDataLocal") {
    // Columns are read by position, and these positions must match the order of the SELECT list.
    // Only id and sessionId are forced non-null with !!, so a NULL in either column throws
    // NullPointerException. Every other column passes null through unchanged, and the adapters
    // decode only text that is not null.
    mapper(
      it.getLong(0)!!,
      it.getLong(1)!!,
      it.getString(2),
      it.getString(3),
      it.getString(4),
      it.getString(5),
      it.getString(6),
      it.getString(7)?.let { NetworkTrafficDataLocalAdapter.tagsAdapter.decode(it) },
      it.getLong(8),
      it.getString(9)?.let { NetworkTrafficDataLocalAdapter.requestHeadersAdapter.decode(it) },
      it.getString(10),
      it.getString(11),
      it.getLong(12),
      it.getLong(13),
      it.getLong(14),
      it.getLong(15),
      it.getString(16),
      it.getString(17)?.let { NetworkTrafficDataLocalAdapter.responseHeadersAdapter.decode(it) },
      it.getString(18),
      it.getString(19),
      it.getLong(20),
      it.getLong(21),
      it.getLong(22)
    )
  }

  /**
   * Convenience overload that passes each column straight into the NetworkTrafficDataLocal
   * constructor in the same order. Adding or reordering a column must be done in the mapper
   * signature, the cursor reads and this call together.
   */
  public fun getAllNetworkTraffic(): Query<NetworkTrafficDataLocal> =
      getAllNetworkTraffic { id, sessionId, method, url, host, path, protocol, tags, requestTimestamp,
          requestHeaders, requestPayload, requestContentType, requestPayloadSize, requestHeadersSize,
          responseTimestamp, responseStatus, responseStatusDescription, responseHeaders, responsePayload,
          responseContentType, responsePayloadSize, responseHeadersSize, tookDurationInMs ->
    NetworkTrafficDataLocal(
      id,
      sessionId,
      method,
      url,
      host,
      path,
      protocol,
      tags,
      requestTimestamp,
      requestHeaders,
      requestPayload,
      requestContentType,
      requestPayloadSize,
      requestHeadersSize,
      responseTimestamp,
      responseStatus,
      responseStatusDescription,
      responseHeaders,
      responsePayload,
      responseContentType,
      responsePayloadSize,
      responseHeadersSize,
      tookDurationInMs
    )
  }

  /**
   * Same mapper contract as getAllNetworkTraffic, but the SQL and the id binding live in
   * GetNetworkTrafficByIdQuery. The returned Query therefore re-reads the same id each time it is
   * executed.
   */
  public fun <T : Any> getNetworkTrafficById(id: Long, mapper: (
    id: Long,
    sessionId: Long,
    method: String?,
    url: String?,
    host: String?,
    path: String?,
    protocol: String?,
    tags: List<String>?,
    requestTimestamp: Long?,
    requestHeaders: Set<Map.Entry<String, List<String>>>?,
    requestPayload: String?,
    requestContentType: String?,
    requestPayloadSize: Long?,
    requestHeadersSize: Long?,
    responseTimestamp: Long?,
    responseStatus: Long?,
    responseStatusDescription: String?,
    responseHeaders: Set<Map.Entry<String, List<String>>>?,
    responsePayload: String?,
    responseContentType: String?,
    responsePayloadSize: Long?,
    responseHeadersSize: Long?,
    tookDurationInMs: Long?,
  ) -> T): Query<T> = GetNetworkTrafficByIdQuery(id) {
    // Same positional mapping as in getAllNetworkTraffic. It relies on the SELECT column list
    // inside GetNetworkTrafficByIdQuery.execute having the identical order.
    mapper(
      it.getLong(0)!!,
      it.getLong(1)!!,
      it.getString(2),
      it.getString(3),
      it.getString(4),
      it.getString(5),
      it.getString(6),
      it.getString(7)?.let { NetworkTrafficDataLocalAdapter.tagsAdapter.decode(it) },
      it.getLong(8),
      it.getString(9)?.let { NetworkTrafficDataLocalAdapter.requestHeadersAdapter.decode(it) },
      it.getString(10),
      it.getString(11),
      it.getLong(12),
      it.getLong(13),
      it.getLong(14),
      it.getLong(15),
      it.getString(16),
      it.getString(17)?.let { NetworkTrafficDataLocalAdapter.responseHeadersAdapter.decode(it) },
      it.getString(18),
      it.getString(19),
      it.getLong(20),
      it.getLong(21),
      it.getLong(22)
    )
  }

  /**
   * Inside the lambda, the id parameter shadows the method's id argument. Both hold the same
   * value, because the row was selected by that id.
   */
  public fun getNetworkTrafficById(id: Long): Query<NetworkTrafficDataLocal> = getNetworkTrafficById(id)
      { id, sessionId, method, url, host, path, protocol, tags, requestTimestamp, requestHeaders,
          requestPayload, requestContentType, requestPayloadSize, requestHeadersSize, responseTimestamp,
          responseStatus, responseStatusDescription, responseHeaders, responsePayload, responseContentType,
          responsePayloadSize, responseHeadersSize, tookDurationInMs ->
    NetworkTrafficDataLocal(
      id,
      sessionId,
      method,
      url,
      host,
      path,
      protocol,
      tags,
      requestTimestamp,
      requestHeaders,
      requestPayload,
      requestContentType,
      requestPayloadSize,
      requestHeadersSize,
      responseTimestamp,
      responseStatus,
      responseStatusDescription,
      responseHeaders,
      responsePayload,
      responseContentType,
      responsePayloadSize,
      responseHeadersSize,
      tookDurationInMs
    )
  }

  /**
   * Returns each session id once, largest first. For stored sessionIds 3, 1, 3, 2 the result is 3,
   * 2, 1. A NULL sessionId would throw at the !!.
   */
  public fun getDistinctSessionIds(): Query<Long> =
      Query(1_078_452_541, arrayOf("NetworkTrafficDataLocal"), driver, "InspektifyDB.sq",
      "getDistinctSessionIds", "SELECT DISTINCT sessionId FROM NetworkTrafficDataLocal ORDER BY sessionId DESC") {
    it.getLong(0)!!
  }

  /**
   * INSERT OR REPLACE means that, in SQLite, a row conflicting on a uniqueness constraint is
   * deleted and replaced instead of the insert failing. Re-inserting a record with an existing key
   * therefore overwrites the whole row, including columns passed as null.
   */
  public fun insertNetworkTraffic(
    id: Long?,
    sessionId: Long,
    method: String?,
    url: String?,
    host: String?,
    path: String?,
    protocol: String?,
    tags: List<String>?,
    requestTimestamp: Long?,
    requestHeaders: Set<Map.Entry<String, List<String>>>?,
    requestPayload: String?,
    requestContentType: String?,
    requestPayloadSize: Long?,
    requestHeadersSize: Long?,
    responseTimestamp: Long?,
    responseStatus: Long?,
    responseStatusDescription: String?,
    responseHeaders: Set<Map.Entry<String, List<String>>>?,
    responsePayload: String?,
    responseContentType: String?,
    responsePayloadSize: Long?,
    responseHeadersSize: Long?,
    tookDurationInMs: Long?,
  ): QueryResult<Long> {
    // The final argument 23 is the parameter count. It must equal both the number of placeholders
    // in VALUES and the number of bind calls below.
    val result = driver.execute(1_022_038_783,
        """
        |INSERT OR REPLACE INTO NetworkTrafficDataLocal(id, sessionId, method, url, host, path, protocol, tags, requestTimestamp, requestHeaders, requestPayload, requestContentType, requestPayloadSize, requestHeadersSize, responseTimestamp, responseStatus, responseStatusDescription, responseHeaders, responsePayload, responseContentType, responsePayloadSize, responseHeadersSize, tookDurationInMs)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 23) {
          // Binding is purely positional: parameterIndex starts at 0 and increases by one per
          // bind. The bind order must follow the INSERT column list, so inserting or moving one
          // bind shifts every later column into the wrong slot.
          var parameterIndex = 0
          bindLong(parameterIndex++, id)
          bindLong(parameterIndex++, sessionId)
          bindString(parameterIndex++, method)
          bindString(parameterIndex++, url)
          bindString(parameterIndex++, host)
          bindString(parameterIndex++, path)
          bindString(parameterIndex++, protocol)
          // Structured values are stored as the adapter's text encoding. A null list or header set
          // is bound as SQL NULL without calling the adapter.
          bindString(parameterIndex++, tags?.let { NetworkTrafficDataLocalAdapter.tagsAdapter.encode(it) })
          bindLong(parameterIndex++, requestTimestamp)
          bindString(parameterIndex++, requestHeaders?.let {
              NetworkTrafficDataLocalAdapter.requestHeadersAdapter.encode(it) })
          bindString(parameterIndex++, requestPayload)
          bindString(parameterIndex++, requestContentType)
          bindLong(parameterIndex++, requestPayloadSize)
          bindLong(parameterIndex++, requestHeadersSize)
          bindLong(parameterIndex++, responseTimestamp)
          bindLong(parameterIndex++, responseStatus)
          bindString(parameterIndex++, responseStatusDescription)
          bindString(parameterIndex++, responseHeaders?.let {
              NetworkTrafficDataLocalAdapter.responseHeadersAdapter.encode(it) })
          bindString(parameterIndex++, responsePayload)
          bindString(parameterIndex++, responseContentType)
          bindLong(parameterIndex++, responsePayloadSize)
          bindLong(parameterIndex++, responseHeadersSize)
          bindLong(parameterIndex++, tookDurationInMs)
        }
    // Notification runs only after execute returns and reuses the statement's identifier. It emits
    // the table name that all three read queries register under, so each of them is told its data
    // changed.
    notifyQueries(1_022_038_783) { emit ->
      emit("NetworkTrafficDataLocal")
    }
    return result
  }

  public fun removeAllNetworkTrafficData(): QueryResult<Long> {
    // Removes every row without a WHERE clause, so 0 parameters are declared and no binder is
    // passed.
    val result = driver.execute(-726_932_033, """DELETE FROM NetworkTrafficDataLocal""", 0)
    notifyQueries(-726_932_033) { emit ->
      emit("NetworkTrafficDataLocal")
    }
    return result
  }

  /**
   * The comparison is strictly less-than. With a cutoff of 1000, a row stamped 999 is deleted and
   * one stamped 1000 is kept. In SQLite, a comparison involving NULL is never true, so rows with a
   * NULL requestTimestamp survive and passing null deletes nothing.
   */
  public fun removeNetworkTrafficOlderThan(requestTimestamp: Long?): QueryResult<Long> {
    val result = driver.execute(-1_894_033_813,
        """DELETE FROM NetworkTrafficDataLocal WHERE requestTimestamp < ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, requestTimestamp)
        }
    notifyQueries(-1_894_033_813) { emit ->
      emit("NetworkTrafficDataLocal")
    }
    return result
  }

  /**
   * Deletes every row of one session. Afterwards getDistinctSessionIds no longer returns that id.
   */
  public fun removeRowsBySessionId(sessionId: Long): QueryResult<Long> {
    val result = driver.execute(1_341_493_734,
        """DELETE FROM NetworkTrafficDataLocal WHERE sessionId = ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, sessionId)
        }
    notifyQueries(1_341_493_734) { emit ->
      emit("NetworkTrafficDataLocal")
    }
    return result
  }

  /**
   * Declared inner so it can reach the enclosing driver. The id is kept as a property, so every
   * execution, including a re-run after a change notification, binds the same value.
   */
  private inner class GetNetworkTrafficByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the same table name that the write methods emit, which is how inserts and
     * deletes reach observers of this query.
     */
    override fun addListener(listener: Listener): Unit {
      driver.addListener("NetworkTrafficDataLocal", listener = listener)
    }

    override fun removeListener(listener: Listener): Unit {
      driver.removeListener("NetworkTrafficDataLocal", listener = listener)
    }

    /**
     * Executes with 1 declared parameter. The cursor rows go to the mapper supplied by the caller
     * of execute, which wraps the row mapper given at construction.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_918_679_744,
        """SELECT NetworkTrafficDataLocal.id, NetworkTrafficDataLocal.sessionId, NetworkTrafficDataLocal.method, NetworkTrafficDataLocal.url, NetworkTrafficDataLocal.host, NetworkTrafficDataLocal.path, NetworkTrafficDataLocal.protocol, NetworkTrafficDataLocal.tags, NetworkTrafficDataLocal.requestTimestamp, NetworkTrafficDataLocal.requestHeaders, NetworkTrafficDataLocal.requestPayload, NetworkTrafficDataLocal.requestContentType, NetworkTrafficDataLocal.requestPayloadSize, NetworkTrafficDataLocal.requestHeadersSize, NetworkTrafficDataLocal.responseTimestamp, NetworkTrafficDataLocal.responseStatus, NetworkTrafficDataLocal.responseStatusDescription, NetworkTrafficDataLocal.responseHeaders, NetworkTrafficDataLocal.responsePayload, NetworkTrafficDataLocal.responseContentType, NetworkTrafficDataLocal.responsePayloadSize, NetworkTrafficDataLocal.responseHeadersSize, NetworkTrafficDataLocal.tookDurationInMs FROM NetworkTrafficDataLocal WHERE id = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    /**
     * Gives a readable name made of the source file and the query name, which is what appears when
     * the Query is printed or logged.
     */
    override fun toString(): String = "InspektifyDB.sq:getNetworkTrafficById"
  }
}
