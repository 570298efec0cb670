package lib.kit.epub

import app.reader.PortHolder

/**
 * The process-wide part of the EPUB engine, set up once before the first reader opens
 * (EpubReaderBaseActivity.onCreate): the port of the engine's local book server is fixed for the
 * process, so a reader opened again serves its book where the last one did.
 */
object EpubRuntime {
    /** The engine's book-server port once [init] ran; null before. */
    @JvmStatic
    var engine: Int? = null
        private set

    @JvmStatic
    fun init() {
        engine = PortHolder.getPort()
    }
}
