/*
 * Parses and writes PMTiles archive structures (the fixed header, varint-packed directories, gzip
 * bodies and a metadata block inside a memory-mapped chunked file), converts longitude and
 * latitude to Web Mercator tile rows and columns and Hilbert tile ids, and adds coroutine, flow,
 * segment-list and argument-check helpers. Directory bytes flow one way through gunzip or
 * decompress into decodeDirectory, which walks them with readVarint and a one-element cursor
 * array. Going the other way, encodeDirectory writes with writeVarint and then gzip, so its output
 * must be decompressed before it can be decoded again. tileBounds relies on latToTileY, and
 * xyToHilbert adds tileIdOffset to its curve distance. The only state the helpers share is the
 * CLOSED_STATE sentinel used by seekSegment and the EMPTY_ARRAY instance returned by
 * toSourceArray.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.ConcurrentModificationException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.Function2
import kotlin.ranges.IntRange
import unnamed.DirectExecutor.INSTANCE as DirectExecutor
import unnamed.JobKey.KEY as JobKey

/**
 * Subclasses must supply onError and onResult; the lifecycle hooks are empty by default, so a
 * subclass overrides only the ones it needs.
 */
abstract class PmTilesUtil : LifecycleCallback, ResultCallback {

    override fun onStart() {}

    override fun onStop() {}

    abstract fun onError(error: Throwable)

    abstract fun onResult(result: Outcome)

    companion object {
        // Sentinel stored in a segment's next link to mark the chain as closed; seekSegment
        // returns this exact instance, so callers compare it by identity.
        @JvmField
        val CLOSED_STATE = CompletionState(2, "CLOSED")

        @JvmField
        val LONG_BOUNDS = longArrayOf(0,100)

        @JvmField
        val INT_BOUNDS = intArrayOf(0,100)

        @JvmField
        val LONG_LIMITS_70 = longArrayOf(0L,70L)

        // One shared zero-length array that toSourceArray returns for null or empty input, so
        // those calls allocate nothing.
        @JvmField
        val EMPTY_ARRAY: Array<Dependency> =
            arrayOf()

        @JvmField
        val LOCK = Any()

        @JvmStatic
        fun attachCancelHandler(
            job: Job,
            invokeImmediately: Boolean,
            handler: CancelHandler
        ): DisposableHandle {
            // Jobs of type CancellableJob take the handler object directly; any other job gets the
            // handler's onCancelling flag and a reference to its invoke method through
            // invokeOnCompletion.
            if (job is CancellableJob) {
               return job.attachHandler(invokeImmediately, handler)
            }
            return job.invokeOnCompletion(
                handler.onCancelling(), invokeImmediately,
                handler::invoke
            )
        }

        @JvmStatic
        fun latToTileY(lat: Double, zoom: Int): Int {
            val n = 1 shl zoom
            // Clamping the latitude to ±85.0511287798 keeps tan and 1/cos finite near the poles.
            // Example: lat 0 at zoom 1 gives n=2 and latR=0, so ln(1+0)=0 and floor((1-0)/2*2)=1,
            // which gives row 1 of 0..1.
            val latR = Math.toRadians(Math.min(85.0511287798,
                Math.max(-85.0511287798, lat)))
            val tan = kotlin.math.tan(latR)
            // The result is clamped into 0..n-1, so the clamped edge latitude lands in the last
            // row instead of row n.
            return Math.min(
                n - 1,
                Math.max(
                    0,
                    kotlin.math.floor((1.0 - kotlin.math.ln(
                        1.0 / kotlin.math.cos(
                            latR
                        ) + tan
                    ) / kotlin.math.PI) / 2.0 * n).toInt()
                )
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readPmTiles(bs: ByteArray): PmTilesHeader? {
            // The header is a fixed 127 bytes: seven magic ASCII bytes, one version byte, then 119
            // bytes of fields. Shorter input, or input with other magic, is passed to
            // ErrorReporter.fail, and null is returned if that call returns.
            if (bs.size < 127 || "PMTiles" != String(
                    bs,
                    0,
                    7,
                    StandardCharsets.US_ASCII
                )
            ) {
                ErrorReporter.fail("Not a PMTiles archive")
                return null
            }
            if (bs[7].toInt() != 3) {
                throw java.io.IOException("PMTiles version ${bs[7]} is not supported (3 is)")
            }
            // The wrapped view starts at offset 8 with its limit at 127. Eleven longs (88 bytes),
            // six bytes, four ints, one byte and two ints add up to exactly 119, so reading the
            // fields in this order never underflows. The order of the reads must match the field
            // layout exactly.
            val bb =
                ByteBuffer.wrap(bs, 8, 119).order(ByteOrder.LITTLE_ENDIAN)
            val header = PmTilesHeader()
            header.rootOffset = bb.getLong()
            header.rootLength = bb.getLong()
            header.metadataOffset = bb.getLong()
            header.metadataLength = bb.getLong()
            header.leafOffset = bb.getLong()
            header.leafLength = bb.getLong()
            header.dataOffset = bb.getLong()
            header.dataLength = bb.getLong()
            header.addressedTileCount = bb.getLong()
            header.tileEntryCount = bb.getLong()
            header.tileContentCount = bb.getLong()
            // Byte fields are masked with 0xff so that values of 128 and above read as 128..255
            // rather than as negative numbers.
            header.clustered = bb.get().toInt() and 0xff
            header.internalCompression = bb.get().toInt() and 0xff
            header.tileCompression = bb.get().toInt() and 0xff
            header.tileType = bb.get().toInt() and 0xff
            header.minZoom = bb.get().toInt() and 0xff
            header.maxZoom = bb.get().toInt() and 0xff
            header.minLon = bb.getInt()
            header.minLat = bb.getInt()
            header.maxLon = bb.getInt()
            header.maxLat = bb.getInt()
            header.centerZoom = bb.get().toInt() and 0xff
            header.centerLon = bb.getInt()
            header.centerLat = bb.getInt()
            return header
        }

        @JvmStatic
        fun writeVarint(baos: java.io.ByteArrayOutputStream, value: Long) {
            // Writes seven bits per byte, lowest bits first, and sets the high bit on every byte
            // except the last. Example: 300 is written as 0xAC (0x80 | 0x2C) and then 0x02.
            var v = value
            while (v >= 128) {
                baos.write((0x80L or (v and 0x7FL)).toInt())
                v = v ushr 7
            }
            baos.write(v.toInt())
        }

        @JvmStatic
        fun readMetadataChunk(buffer: java.nio.MappedByteBuffer): FlatTable? {
            // Working on a duplicate leaves the caller's buffer position untouched, although the
            // bytes themselves are shared.
            val bb = buffer.duplicate()
            bb.order(ByteOrder.BIG_ENDIAN)
            bb.position(bb.position() + 4)
            // The chunk count is read as an unsigned 16-bit value, and more than 100 chunks is
            // treated as unreadable.
            val numChunks = 0xFFFF and bb.getShort().toInt()
            if (numChunks > 100) {
               ErrorReporter.fail("Cannot read metadata.")
                return null
            }
            bb.position(bb.position() + 6)
            var chunkSize: Long = -1
            // Each chunk record is 16 bytes (a type int, four skipped bytes, an unsigned 32-bit
            // value and four more skipped bytes). The loop stops at the first record whose type
            // matches.
            for (i in 0 until numChunks) {
                val chunkType = bb.getInt()
                bb.position(bb.position() + 4)
                val size = 0xFFFFFFFFL and bb.getInt().toLong()
                bb.position(bb.position() + 4)
                if (1835365473 == chunkType) { //mjsn
                    chunkSize = size
                    break
                }
            }
            if (chunkSize == -1L) {
                ErrorReporter.fail("Cannot read metadata.")
                return null
            }
            // This net effect sets the position to chunkSize, so the value taken from the matching
            // record is used as an absolute position in the buffer.
            bb.position(bb.position() + (chunkSize - bb.position()).toInt())
            bb.position(bb.position() + 12)
            val numEntries = 0xFFFFFFFFL and bb.getInt().toLong()
            // Each entry is 12 bytes (a key int, an unsigned relative offset and an ignored int).
            // The offset is added to chunkSize to reach the entry's data.
            for (i in 0L until numEntries) {
                val keyCrc = bb.getInt()
                val relOffset = 0xFFFFFFFFL and bb.getInt().toLong()
                bb.getInt()
                if (1164798569 == keyCrc || 1701669481 == keyCrc) { //Emji or emji
                    bb.position((chunkSize + relOffset).toInt())
                    val result = FlatTable()
                    // From here on the buffer is read little-endian, and the returned FlatTable
                    // keeps this same buffer in that byte order. The int at the entry start is
                    // added to give tablePos, and the int stored at tablePos is subtracted from it
                    // to give vtablePos, where vtableSize is read.
                    bb.order(ByteOrder.LITTLE_ENDIAN)
                    val off = bb.getInt(bb.position())
                    result.buffer = bb
                    result.tablePos = bb.position() + off
                    result.vtablePos = result.tablePos - bb.getInt(result.tablePos)
                    result.vtableSize = (result.buffer as ByteBuffer).getShort(result.vtablePos)
                    return result
                }
            }
            ErrorReporter.fail("Cannot read metadata.")
            return null
        }

        @JvmStatic
        fun decodeDirectory(bs: ByteArray): TileDirectory {
            val pos = intArrayOf(0)
            // pos is a one-element array that acts as a shared read cursor, so every readVarint
            // call moves on from where the previous one stopped.
            val count = readVarint(bs, pos)
            // Every entry takes at least one byte in each column, so a count larger than the bytes
            // that remain cannot be valid. Rejecting it here also stops a huge array allocation,
            // and an empty directory is returned when ErrorReporter.fail returns.
            if (count < 0L || count > (bs.size - pos[0]).toLong()) {
                ErrorReporter.fail("Bad entry count in directory")
                return TileDirectory(LongArray(0), LongArray(0), LongArray(0), LongArray(0))
            }
            val n = count.toInt()
            val tz = LongArray(n)
            val tx = LongArray(n)
            val ty = LongArray(n)
            val tnext = LongArray(n)
            var last = 0L
            // The data is stored column by column. tz holds deltas that are summed into running
            // values, so the stored values 5, 1, 2 decode to 5, 6, 8.
            for (i in 0 until n) {
                last += readVarint(bs, pos)
                tz[i] = last
            }
            for (i in 0 until n) {
                tx[i] = readVarint(bs, pos)
            }
            for (i in 0 until n) {
                ty[i] = readVarint(bs, pos)
            }
            // A stored 0 after the first entry means tnext continues straight from the previous
            // entry (tnext[i-1] + ty[i-1]), and any other stored value v means v-1. Example:
            // tnext[0]=100 and ty[0]=20, then a stored 0 gives tnext[1]=120.
            for (i in 0 until n) {
                val v = readVarint(bs, pos)
                tnext[i] = if (v == 0L && i > 0) tnext[i - 1] + ty[i - 1] else v - 1
            }
            return TileDirectory(tz, tx, ty, tnext)
        }

        @JvmStatic
        fun <T> runBlockingCoroutine(coroutine: BlockingCoroutine<T>, scope: BlockingCoroutine<*>, block: Function2<Any?, Any?, Any?>): Any? {
            var result: Any?

            try {
                // A block that throws AbortException completes the coroutine with that exception's
                // cause and rethrows it, while any other throwable becomes a FailureResult that
                // goes through tryComplete like a normal value.
                AppUtils.checkFunctionType(2, block)
                result = block.invoke(scope, coroutine)
            } catch (t: AbortException) {
                val cause = t.throwable
                coroutine.completeWithFailure(FailureResult(cause, false))
                throw cause
            } catch (t: Throwable) {
                result = FailureResult(t, false)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            } else {
                // If tryComplete reports that it is waiting for children, the caller sees a
                // suspension. Otherwise afterCompletion runs before the result is either thrown or
                // unwrapped and returned.
                val state = coroutine.tryComplete(result)
                if (state === AppUtils.completingWaitingChildrenState) {
                    return COROUTINE_SUSPENDED
                } else {
                    coroutine.afterCompletion()
                    if (state is FailureResult) {
                        throw state.exception
                    } else {
                        return AppUtils.unwrapCompletedResult(state)
                    }
                }
            }
        }

        @JvmStatic
        fun tileBounds(west: Double, south: Double, east: Double, north: Double, zoom: Int): IntArray {
            // Returns [minX, maxX, minY, maxY]. Rows come from latToTileY, so the north edge gives
            // the smaller row.
            val out = IntArray(4)
            val n = 1 shl zoom
            out[0] = Math.min(n - 1, Math.max(0, kotlin.math.floor((west + 180.0) / 360.0 * n).toInt()))
            // Moving the east edge in by 1e-9 keeps an edge that lies exactly on a tile boundary
            // out of the next column. Example: east=0 at zoom 1 gives floor(0.999…)=0 rather than
            // 1.
            out[1] = Math.min(n - 1, Math.max(0, kotlin.math.floor((east - 0.000000001 + 180.0) / 360.0 * n).toInt()))
            out[2] = latToTileY(north, zoom)
            // Moving the south edge up by 1e-9 works the same way for rows: south=0 at zoom 1
            // yields row 0 instead of 1.
            out[3] = latToTileY(south + 0.000000001, zoom)
            return out
        }

        @JvmStatic
        fun safeToString(cont: Continuation<*>): String{
            // The first attempt still calls cont's own toString, so the fallback catches a failing
            // toString and uses the class name instead. Both forms end with the identity hash.
            if (cont !is DispatchedContinuation<*>) {
                val result = runCatching { "${cont}@${identityHex(cont)}" }
                return result.getOrElse { "${cont.javaClass.name}@${identityHex(cont)}" }
            }
            return cont.toString()
        }

        @JvmStatic
        fun intRange(start: Int, endInclusive: Int): IntRange {
            // The upper bound is exclusive, so intRange(2, 5) gives 2..4. An end of Int.MIN_VALUE
            // would underflow when one is subtracted, so it returns EMPTY instead.
            return when {
                endInclusive <= Int.MIN_VALUE -> IntRange.EMPTY
                else -> start .. endInclusive - 1
            }
        }

        @JvmStatic
        fun readVarint(bs: ByteArray, pos:  IntArray): Long{
            var result = 0L
            var shift = 0
            while (true) {
                // Running out of bytes, or a shift beyond 63 bits, is passed to
                // ErrorReporter.fail, and the value is 0 if that returns. Example: the bytes 0xAC
                // 0x02 give 0x2C | (2 shl 7) = 300.
                if (pos[0] >= bs.size) {
                    ErrorReporter.fail("Directory ends early")
                    return 0L
                }
                val b = bs[pos[0]++].toInt() and 0xff
                result = result or ((b and 0x7F).toLong() shl shift)
                if (b < 128) break
                shift += 7
                if (shift > 63) {
                    ErrorReporter.fail("Bad varint in directory")
                    return 0L
                }
            }
            return result
        }

        @JvmStatic
        fun encodeDirectory(
            tz: LongArray,
            tx: LongArray,
            ty: LongArray,
            tnext: LongArray,
            from: Int,
            to: Int
        ): ByteArray {
            val raw = ByteArrayOutputStream()
            // Encodes only the slice from..to-1 in the same column order and with the same rules
            // that decodeDirectory reads.
            writeVarint(raw, (to - from).toLong())
            var last = 0L
            for (i in from until to) {
                writeVarint(raw, tz[i] - last)
                last = tz[i]
            }
            for (i in from until to) writeVarint(raw, tx[i])
            for (i in from until to) writeVarint(raw, ty[i])
            for (i in from until to) {
                // An entry that directly follows the previous one is written as 0, and all others
                // as tnext+1, so that a real offset never collides with the marker.
                val contiguous = i > from &&
                        tnext[i] == tnext[i - 1] + ty[i - 1]
                writeVarint(raw, if (contiguous) 0 else tnext[i] + 1)
            }
            // The output is gzip-compressed, while decodeDirectory expects plain bytes.
            return gzip(raw.toByteArray())
        }

        @JvmStatic
        fun tileIdOffset(order: Int): Long = ((1L shl (order * 2)) - 1) / 3

        @JvmStatic
        fun xyToHilbert(order: Int, x: Long, y: Long): Long {
            var x = x
            var y = y
            var d = 0L
            // Walks from the highest bit down to the lowest. At each level it adds the index of
            // the quadrant times s², then rotates or reflects x and y so that lower levels follow
            // the curve. Example: order 1 with x=1 and y=0 gives d=3, and adding tileIdOffset(1)=1
            // returns 4.
            var s = (1L shl order) shr 1
            while (s > 0) {
                val rx = if (x and s != 0L) 1L else 0L
                val ry = if (y and s != 0L) 1L else 0L
                d += s * s * ((3 * rx) xor ry)
                if (ry == 0L) {
                    if (rx == 1L) {
                        x = s - 1 - x
                        y = s - 1 - y
                    }
                    val tmp = x; x = y; y = tmp
                }
                s = s shr 1
            }
            return tileIdOffset(order) + d
        }

        @JvmStatic
        fun equalsNullable(a: Any?, b: Any?): Boolean {
            return if (a === b) true else a != null && a == b
        }

        @JvmStatic
        fun <T> readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<out T>): T? {
            // Reads an int flag first, and only a nonzero flag is followed by an object that the
            // creator reads.
            return if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null
        }

        @JvmStatic
        suspend fun forEachConcurrent(list: List<Any>, producer: ScopeRunner) {
            val setupData = mutableListOf<Any>()
            val pub = ConcurrentScope(list, setupData, null)
            // Each element of setupData is cast to CachePolicy and evaluated after runScope. The
            // list is the one passed to ConcurrentScope, so only what runScope leaves in it gets
            // evaluated.
            producer.runScope(pub)
            var ex: Throwable? = null
            try {
                for (b in setupData) {
                    try {
                        (b as CachePolicy).evaluate()
                    } catch (e: Throwable) {
                        // Every element runs even after a failure. The first throwable, including
                        // a failed cast, is rethrown once the loop ends, and later ones are
                        // attached to it as suppressed.
                        if (ex == null) ex = e else ex.addSuppressed(e)
                    }
                }
            } finally {
                if (ex != null) throw ex
            }
        }

        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T>): T? {
            // A task that has already finished is resolved without suspending: an exception is
            // rethrown, cancellation without an exception becomes a CancellationException, and
            // otherwise the result is returned.
            if (task.isComplete) {
                val e = task.exception
                return if (e == null) {
                    if (task.isCanceled) {
                        throw java.util.concurrent.CancellationException("Task $task " +
                                "was cancelled normally.")
                    } else {
                        task.getResult()
                    }
                } else {
                    throw e
                }
            }
            // Otherwise a cancellable continuation is wrapped around the intercepted caller, and
            // the task's completion listener runs on DirectExecutor. Whatever getResult returns is
            // handed back, and COROUTINE_SUSPENDED makes the caller actually suspend.
            return suspendCoroutineUninterceptedOrReturn { uCont ->
                val cont = CancellableContinuationImpl<T?>(1, uCont.intercepted())
                cont.initCancellability()
                task.addOnCompleteListener(DirectExecutor, Callback(26, cont))
                cont.getResult()
            }
        }

        @JvmStatic
        fun toSet(us: Dependency): Set<*> {
            // A DependencySet takes a shortcut; for any other kind, elements are copied by index
            // into a HashSet, so duplicates collapse into one entry.
            if (us is DependencySet) {
                return us.asSet()
            }
            val set = HashSet<Any?>(us.getElementCount())
            val count = us.getElementCount()
            for (i in 0 until count) {
                set.add(us.getElement(i))
            }
            return set
        }

        @JvmStatic
        suspend fun collectFirstError(flow: Flow<Any>, collector: FlowCollector<Any>): Throwable? {
            val expectedCancellation = ValueHolder<Any?>()
            try {
                // Returns null when collection finishes normally, and returns the error only when
                // it is not matched by either cancellation check below and the holder is empty.
                flow.collect(ErrorCatchingCollector(collector, expectedCancellation))
                return null
            } catch (e: Throwable) {
                val ec = expectedCancellation.value as Throwable?
                if (ec != null && ec.equals(e)) {
                    throw e
                }
                val currentJobCancellation = (currentCoroutineContext().get(JobKey) as Job?)
                    ?.run { if (isCancelled) cancellationException else null }
                if(currentJobCancellation != null && currentJobCancellation.equals(e)){
                    throw e
                }
                if (ec == null) return e
                // When both are present, a CancellationException is attached to the held
                // throwable, which is thrown; otherwise the held throwable is attached to e, and e
                // is thrown.
                if (e is CancellationException) {
                    ec.addSuppressed(e)
                    throw ec
                }
                e.addSuppressed(ec)
                throw e
            }
        }

        @JvmStatic
        fun checkParallelism(i: Int) {
            if (i < 1) {
                val message = MessageFormatter.formatWithPrefix(i, "Expected positive parallelism level, but got ")
                throw IllegalArgumentException(message.toString())
            }
        }

        @JvmStatic
        fun checkRange(i: Int, i1: Int, i2: Int) {
            // A negative fromIndex or a toIndex beyond size throws here, while fromIndex > toIndex
            // is passed to ErrorReporter.report instead.
            if (i < 0 || i1 > i2) {
                val message = "fromIndex: " + i + ", toIndex: " + i1 + ", size: " + i2
                throw IndexOutOfBoundsException(message)
            }
            if (i <= i1) {
                return
            }
            ErrorReporter.report(MessageFormatter.formatRange(i, i1, "fromIndex: ", " > toIndex: "))
        }

        @JvmStatic
        fun clampLong(l: Long): Long {
            // Clamps into the range ±4611686018427387903. Example: Long.MAX_VALUE returns
            // 4611686018427387903.
            if (l < -4611686018427387903L) {
                return -4611686018427387903L
            }
            if (l > 4611686018427387903L) {
                return 4611686018427387903L
            }
            return l
        }

        @JvmStatic
        fun toSourceArray(list: List<Dependency>?): Array<Dependency> {
            val list2 = if (list == null || list.isEmpty()) null else list
            return list2?.toTypedArray() ?: EMPTY_ARRAY
        }

        @JvmStatic
        fun throwIfCancelled(context: CoroutineContext) {
            val job = context.get(JobKey) as Job?
            if (job != null && !job.isActive) {
                throw job.cancellationException
            }
        }

        @JvmStatic
        fun seekSegment(
            start: Segment,
            id: Long,
            create: Function2<Long, Segment, Segment>
        ): Any {
            var current: Segment = start
            while (true) {
                // Returns the first segment at or after start whose id is at least id and which
                // has not been removed, or CLOSED_STATE if a closed link is reached first.
                if (current.segmentId >= id && !current.isRemoved()) {
                    return current
                }
                val next = SegmentLink.nextUpdater.get(current)

                if (next === CLOSED_STATE) return CLOSED_STATE

                var nextSegment = next as Segment?
                if (nextSegment == null) {
                    // When the chain ends, a segment with the next id is created and installed
                    // with compareAndSet. If another thread has already linked a segment, the
                    // outer loop reads the link again rather than using newSeg.
                    val newSeg = create.invoke(current.segmentId + 1, current)
                    val curRef = current as Any
                    var updated = false
                    while (true) {
                        if (SegmentLink.nextUpdater.compareAndSet(curRef, null, newSeg)) {
                            // A segment removed while the new link was being installed is removed
                            // again, now that it has a successor.
                            if (current.isRemoved()) {
                                current.remove()
                            }
                            updated = true
                            break
                        }
                        if (SegmentLink.nextUpdater.get(curRef) != null) break
                    }
                    if (!updated) continue
                    nextSegment = newSeg
                }

                current = nextSegment
            }
        }

        @JvmStatic
        suspend fun <T> awaitFirst(flow: Flow<T>): T {
            val value = ValueHolder<Any?>()
            // The NO_VALUE sentinel tells "no element" apart from a null first element.
            value.value = ComponentFactory.NO_VALUE
            var collector = FirstValueCollector(value, 0)
            try {
                flow.collect(collector)
            } catch (e: FlowAbortException) {
                // An abort carrying this collector means collection was stopped on purpose after
                // the first value, and only cancellation is checked then. Aborts from any other
                // collector are rethrown.
                if (e.result === collector) {
                    throwIfCancelled(currentCoroutineContext())
                } else {
                    throw e
                }
            }
            if (value.value === ComponentFactory.NO_VALUE) {
                throw NoSuchElementException("Expected at least one element")
            }
            return value.value as T
        }

        @JvmStatic
        suspend fun <T> awaitFirstOrNull(flow: Flow<T>): T? {
            val value = ValueHolder<Any?>()
            // Unlike awaitFirst, the holder starts without the sentinel, and an empty flow returns
            // whatever the holder held from the start.
            var collector = FirstValueCollector<Any?>(value, 1)
            try {
                flow.collect(collector)
            } catch (e: FlowAbortException) {
                if (e.result === collector) {
                    throwIfCancelled(currentCoroutineContext())
                } else {
                    throw e
                }
            }
            return value.value as T?
        }


        @JvmStatic
        fun unwrapDelegate(us: Dependency): DependencyNode? {
            // Recurses through any number of nested DelegatingDependency layers and stops at the
            // first DependencyNode.
            return when (us) {
                is DelegatingDependency -> unwrapDelegate(us.delegate)
                is DependencyNode -> us
                else -> null
            }
        }

        @JvmStatic
        fun identityHex(obj: Any?): String {
            // Uses the identity hash so that the result does not call an overridden hashCode.
            return Integer.toHexString(System.identityHashCode(obj))
        }

        @JvmStatic
        fun tryResumeState(cont: Continuation<*>): CancellableContinuationImpl<*>?{
            var takenState: CancellableContinuationImpl<*>? = null
            if (cont is DispatchedContinuation<*>) {
                // Takes over the reusable state with compareAndSet. An empty slot is marked as
                // claimed, a parked continuation is taken, and the loop spins while the slot holds
                // the claimed marker or a Throwable. Any other state is reported and gives null.
                loop@ while (true) { // CAS loop
                    val state = DispatchedContinuation.reusableCancellableUpdater.get(cont)
                    when {
                        state == null -> {
                            DispatchedContinuation.reusableCancellableUpdater.set(cont, AppUtils.reusableClaimedState)
                            break@loop
                        }
                        state is CancellableContinuationImpl<*> -> {
                            if (DispatchedContinuation.reusableCancellableUpdater.compareAndSet(cont, state, AppUtils.reusableClaimedState)) {
                                takenState = state
                                break@loop
                            } else {
                                continue@loop
                            }
                        }
                        // Spin until the claimed or failed state is replaced
                        state === AppUtils.reusableClaimedState -> {
                            continue@loop
                        }
                        state is Throwable -> {
                            continue@loop
                        }
                        else -> {
                            ErrorReporter.warnWith("Inconsistent state ", state)
                            return null
                        }
                    }
                }
                takenState?.let {
                    val state = CancellableContinuationImpl.stateUpdater.get(it)
                    // A taken continuation that has already completed with a resume token is
                    // detached, and a new instance is created. Any other taken continuation gets
                    // its decision and state reset and is reused.
                    if (state is CompletedContinuationState && state.resumeToken != null) {
                        it.detachChild()
                    } else {
                        // Reset the taken continuation so it can be reused
                        CancellableContinuationImpl.decisionUpdater.set(it, 536870911)
                        CancellableContinuationImpl.stateUpdater.set(it, ActiveState.INSTANCE)
                        return it
                    }
                }
                // Dispatched continuations get a new instance with mode 2, and all others get mode
                // 1.
                return CancellableContinuationImpl(2, cont)
            }
            return CancellableContinuationImpl(1, cont)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun gunzip(bs: ByteArray): ByteArray{
            java.util.zip.GZIPInputStream(
                java.io.ByteArrayInputStream(bs)
            ).use { gis ->
                val baos = java.io.ByteArrayOutputStream(bs.size * 3)
                val buf = ByteArray(16384)
                var n: Int
                while (gis.read(buf).also { n = it } > 0) baos.write(buf, 0, n)
                return baos.toByteArray()
            }
        }

        @JvmStatic
        fun gzip(bs: ByteArray): ByteArray {
            return try {
                val baos = java.io.ByteArrayOutputStream()
                java.util.zip.GZIPOutputStream(baos).use { it.write(bs) }
                baos.toByteArray()
            } catch (e: java.io.IOException) { throw IllegalStateException(e) }
        }

        @JvmStatic
        public fun findHashIndex(table: HashTable, key: Any?, hash: Int): Int{
            var idx: Int
            var lo: Int
            val size: Int = table.size
            val hs: IntArray = table.hashes

            // An empty table returns -1, which equals inv(0), the encoded insertion point 0.
            if (size == 0) {
               return -1
            }
            try {
                // An IndexOutOfBoundsException from the search is reported as
                // ConcurrentModificationException.
                idx = HashSearch.findFirstHash(size, hash, hs)
            } catch (expected: IndexOutOfBoundsException) {
               throw ConcurrentModificationException()
            }
            if (idx < 0 || ListFactory.keysEqual(key, table.keys.get(idx))) {
                return idx
            }
            // A negative idx or a key match is returned at once. Otherwise the run of equal hashes
            // is scanned forward and then backward for the key.
            var hi: Int = idx + 1
            while (hi < size) {
                if (hs[hi] != hash) {
                    break
                }
                if (ListFactory.keysEqual(key, table.keys.get(hi))) {
                   return hi
                }
                hi++
            }
            // First index past the run of equal hashes
            lo = hi
            hi = idx - 1
            while (hi >= 0) {
                if (hs[hi] != hash) {
                    break
                }
                if (ListFactory.keysEqual(key, table.keys.get(hi))) {
                    return hi
                }
                hi--
            }
            // If the key is missing, the position just past the run is returned inverted. Example:
            // hashes [3,5,5,7] with hash 5, a missing key and idx 1 give lo=3 and return -4.
            return lo.inv()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun decompress(compression: Int, data: ByteArray): ByteArray {
            // Code 2 is gunzipped, while codes 0 and 1 return the same array without copying. Any
            // other code throws an IOException.
            return when (compression) {
                2 -> gunzip(data)
                1, 0 -> data
                else -> throw java.io.IOException("Compression " + compression + " is not supported (gzip is)")
            }
        }
    }


}
