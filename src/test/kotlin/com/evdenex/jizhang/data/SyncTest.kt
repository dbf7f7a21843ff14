/*
 * Syncs two simulated devices through a WebDAV server that a script starts once before all tests.
 * Each device is a database file swapped into the app's database path by device(), so "A" and "B"
 * share one process and remote file. Every sync waits past the server's weak-ETag window and must
 * succeed. Other tests cover a wrong password, an ETag conflict, a changed passphrase served by an
 * in-process HttpServer, and sync on app start.
 */
package com.evdenex.jizhang.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID

/** Sync between two devices through the local WebDAV server (build-support/webdav.sh). */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() {
            // The script must exit with 0 before any test runs.
            assertEquals(0, ProcessBuilder("bash", "build-support/webdav.sh").inheritIO().start().waitFor())
        }
    }

    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Each test has its own random remote file name, so the tests never share remote state.
     */
    private val cfg = SyncConfig("http://127.0.0.1:18473/dav/${UUID.randomUUID()}.enc", "jz", "jz-pass", "同步口令")
    private val day = LocalDate.of(2026, 5, 4).toEpochDay()
    /**
     * Holds the name of the device whose database is currently in place.
     */
    private var live = "A"

    /** Puts [name]'s database in place of the app's, as if the app now ran on that device. */
    private fun device(name: String) {
        val dbFile = ctx.getDatabasePath(DbHelper.DB_NAME)
        // Moves the database together with its WAL, shared-memory and journal files, so SQLite
        // state is never split between two devices. A missing file is just not moved.
        fun move(from: File, to: File) = listOf("", "-wal", "-shm", "-journal").forEach { File(from.path + it).renameTo(File(to.path + it)) }
        move(dbFile, File(dbFile.parent, "$live.db"))
        // The first switch to B finds no B.db, so the next DbHelper creates a fresh database for
        // it.
        move(File(dbFile.parent, "$name.db"), dbFile)
        live = name
        // Clears SyncIds' cache so values from the previous device's database are not reused.
        SyncIds.resetCacheForTest()
    }

    /**
     * Each call opens its own DbHelper and closes it, so no handle stays open across a file swap.
     */
    private fun <T> dao(block: (Dao) -> T): T { val h = DbHelper(ctx); try { return block(Dao(h)) } finally { h.close() } }
    private fun add(d: Dao, note: String) =
        d.insertTx(Tx(0, TxType.EXPENSE, 1000, d.categories(TxType.EXPENSE).first().id, note, day, emptyList(), 0))
    private fun notes() = dao { d -> d.txsInRange(day, day).map { it.note }.toSet() }

    /** Apache gives a weak ETag (never matching If-Match) within a second of a write: wait it out. */
    private fun pause() = Thread.sleep(1100)
    /**
     * Fails the test with the engine's own message if the sync does not succeed.
     */
    private fun sync(): SyncEngine.Outcome { pause(); return SyncEngine(ctx).sync(cfg).also { assertTrue(it.message, it.ok) } }

    @Test fun entriesAndDeletionsReachTheOtherDevice() {
        dao { d -> add(d, "早餐"); d.setTxTags(add(d, "午餐"), listOf(d.addTag("外卖", "#8A919E"))) }
        sync()
        device("B")
        sync()
        assertEquals(setOf("早餐", "午餐"), notes())
        // the two installs' built-in categories are one set: 28, once each, holding A's entries
        val builtins = DbHelper.DEFAULT_EXPENSE.size + DbHelper.DEFAULT_INCOME.size
        dao { d ->
            assertEquals(builtins, d.categories().size)
            val lunch = d.txsInRange(day, day).single { it.note == "午餐" }
            // B's copy of A's lunch points at B's first expense category, which shows that the
            // built-ins were matched rather than duplicated.
            assertEquals(d.categories(TxType.EXPENSE).first().id, lunch.categoryId)
            assertEquals(listOf("外卖"), d.txTags(lunch.id).map { it.name })
            // The deletion and the new entry are made on B and must reach A.
            d.deleteTx(lunch.id)
            add(d, "晚餐")
        }
        sync()
        device("A")
        sync()
        assertEquals(setOf("早餐", "晚餐"), notes())
        assertEquals(builtins, dao { it.categories().size })
        // The tag's only entry was deleted on B, so A has no tag links left.
        assertTrue(dao { it.tagUsage() }.isEmpty())
    }

    @Test fun wrongPasswordGivesThe401Message() {
        val bad = cfg.copy(password = "wrong")
        // at is set to 0 because the outcome's timestamp differs on every run.
        assertEquals(SyncEngine.Outcome(false, "下载失败：账号或密码不对（401）", 0), SyncEngine(ctx).sync(bad).copy(at = 0))
        assertTrue(SyncEngine(ctx).test(bad).startsWith("账号或密码不对（服务器返回 401）"))
    }

    @Test fun changedRemoteGivesConflictThenACleanRetry() {
        dao { add(it, "早餐") }
        sync()
        pause()
        // Device B reads the file and adds an entry, but A writes in between.
        val b = WebDavClient(cfg.url, cfg.user, cfg.password)
        fun read(g: WebDavClient.Got) = Snapshot.fromJson(SyncCrypto.decrypt(g.bytes, cfg.passphrase).toString(Charsets.UTF_8))
        // Uploads with If-Match on the given ETag, through a second client acting for device B.
        fun put(s: Snapshot, etag: String?) = b.upload(SyncCrypto.encrypt(s.toJson().toByteArray(), cfg.passphrase), etag)
        // B's stale download, kept for its ETag.
        val stale = b.download().getOrThrow()!!
        // B adds a copy of the first entry under a new global id and the note 晚餐.
        val mine = read(stale).let { s ->
            s.copy(deviceId = "B", txs = s.txs + s.txs[0].copy(globalId = SyncIds.newGlobalId(), note = "晚餐", deviceId = "B"))
        }
        dao { add(it, "午餐") }
        // A's sync rewrites the file, so B's ETag no longer matches it.
        sync()
        assertEquals(WebDavClient.PutResult.Conflict, put(mine, stale.etag))
        pause()
        val fresh = b.download().getOrThrow()!!
        // Merging B's snapshot into the fresh file and uploading under the fresh ETag succeeds.
        assertTrue(put(SyncEngine.merge(mine, read(fresh)), fresh.etag) is WebDavClient.PutResult.Ok)
        sync()
        assertEquals(setOf("早餐", "午餐", "晚餐"), notes())
    }

    @Test fun fileUnderAnotherPassphraseAfterAConflictFailsTheSync() {
        // A server whose file shows up, under another passphrase, between the first read and the upload.
        var gets = 0
        // A snapshot encrypted under a different passphrase than cfg's.
        val other = SyncCrypto.encrypt(Snapshot("C", 0).toJson().toByteArray(), "另一个口令")
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        srv.createContext("/") { ex ->
            ex.requestBody.readBytes()
            // The first GET finds no file (404). Every later GET returns the foreign file, and
            // every PUT gets 412. The engine thus sees an empty remote, a failed upload, and then
            // a file it cannot decrypt.
            val body = if (ex.requestMethod == "GET" && gets++ > 0) other else null
            // A length of -1 sends no body.
            ex.sendResponseHeaders(if (ex.requestMethod == "PUT") 412 else if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            ex.responseBody.use { out -> body?.let { out.write(it) } }
        }
        srv.start()
        try {
            // Port 0 made the server take a free port, which is read back here.
            val out = SyncEngine(ctx).sync(cfg.copy(url = "http://127.0.0.1:${srv.address.port}/sync.enc"))
            assertEquals(false to "同步口令不对，或云端文件已损坏", out.ok to out.message)
        } finally { srv.stop(0) }
    }

    @Test fun appStartSyncsWhenSyncIsOn() {
        Prefs(ctx).apply {
            // Sync settings are written before launch so the activity finds sync turned on.
            syncEnabled = true; syncUrl = cfg.url; syncUser = cfg.user; syncPassword = cfg.password; syncPassphrase = cfg.passphrase
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            // The sync runs on the store's own thread: wait for the file it uploads.
            val remote = WebDavClient(cfg.url, cfg.user, cfg.password)
            // Polls every 100ms for up to 30 seconds.
            val until = System.currentTimeMillis() + 30_000
            while (remote.download().getOrThrow() == null && System.currentTimeMillis() < until) Thread.sleep(100)
            assertTrue(remote.download().getOrThrow() != null)
        }
    }
}
