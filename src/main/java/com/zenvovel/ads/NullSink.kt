package com.zenvovel.ads

import okio.Buffer
import okio.Sink
import okio.Timeout

internal class NullSink : Sink {
    override fun timeout() = Timeout.NONE
    /**
     * Skipping consumes exactly the written bytes, so writes are discarded without error.
     */
    override fun write(source: Buffer, byteCount: Long) = source.skip(byteCount)
    override fun close() {}
    override fun flush() {}
}
