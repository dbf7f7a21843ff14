/*
 * Converts the ledger's transactions to and from tab-separated text for backup and restore.
 * writeCsv reads all transactions, category names and tag lists from the Dao and writes one line
 * per record, either into a StringBuilder (buildCsv) or into a UTF-16LE file writer (exportCsv),
 * with photos inlined as base64 data URLs. On import, decode turns raw bytes into a string by
 * checking for a byte-order mark or NUL characters. parseCsv then maps columns by header keywords
 * into CsvRow values and drops rows that lack a usable date or a positive amount.
 */
package com.evdenex.jizhang.data

import android.content.Context
import com.evdenex.jizhang.util.Money
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Date
import java.util.Locale

/**
 * CSV 备份/导入。
 * - 导出：写 UTF-16LE + BOM（FF FE）。
 * - 导入：字节级探测编码 —— BOM(FF FE 小端 / FE FF 大端 / EF BB BF UTF-8)；
 *   按 UTF-8 读出后若含 NUL 字符则改按 UTF-16LE 读。
 *
 * 格式 = 日期 <TAB> 类型 <TAB> 分类 <TAB> 金额 <TAB> 备注 [<TAB> 标签] [<TAB> 照片]。
 * 日期用中文年月日 yyyy年M月d日，导入时由 DATE_CN_RE 识别，也接受 ISO 日期（/ 可代替 -）。
 */
object Backup {

    const val SEP = '\t'
    const val HEADER = "日期\t类型\t分类\t金额\t备注"
    private val DATE_CN = DateTimeFormatter.ofPattern("yyyy年M月d日")
    private val DATE_CN_RE = Regex("""(\d{4})年(\d{1,2})月(\d{1,2})日""")

    /**
     * Tabs and line breaks become spaces, so free text can never add a column or split a row; for
     * example "a\tb" is written as "a b". Whitespace-only text collapses to "".
     */
    private fun clean(s: String): String =
        s.replace(SEP, ' ').replace("\n", " ").replace("\r", " ").ifBlank { "" }

    /** 构造备份内容字符串。 */
    fun buildCsv(context: Context, dao: Dao): String = buildString { writeCsv(this, dao, context) }

    /**
     * 导出使用：用带缓冲的写流，一笔笔写入磁盘，不把整份内容放进内存。
     */
    fun exportCsv(context: Context, dao: Dao): File {
        // The file name has minute precision, so a second export in the same minute reuses the
        // name, and the output stream truncates the earlier file.
        val out = File(File(context.filesDir, "backup").apply { mkdirs() },
            "jizhang_backup_${SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.CHINA).format(Date())}.csv")
        // 显式写 BOM(FF FE) + UTF-16LE（导入时大端、小端都能自动识别）。
        OutputStreamWriter(out.outputStream(), Charset.forName("UTF-16LE")).buffered().use { w ->
            w.write(0xFEFF)   // U+FEFF -> 小端输出为 FF FE（标准 UTF-16LE BOM）；读取侧自动把它当 BOM 吃掉
            // The BOM has to be written before any row, because decode looks for FF FE only at
            // byte offset 0.
            writeCsv(w, dao, context)  // 说明行 + 每笔记录
        }
        // By this point use{} has flushed and closed the writer, so the file on disk is complete.
        return out
    }

    /** 把备份内容写到任意 Appendable（StringBuilder / BufferedWriter）。 */
    private fun writeCsv(out: Appendable, dao: Dao, context: Context) {
        val txs = dao.allTxs()
        // A transaction whose category id is missing here is exported with an empty category,
        // which parseCsv later reads back as "未分类".
        val cats = dao.categories().associate { it.id to it.name }
        val tagsMap = dao.txTagsMap(txs.map { it.id })
        // 只有存在标签/照片时才输出对应列
        val hasTags = tagsMap.values.any { it.isNotEmpty() }
        val hasImages = txs.any { it.images.isNotEmpty() }
        val header = StringBuilder(HEADER)
        if (hasTags) header.append("\t标签")
        if (hasImages) header.append("\t照片")
        out.append(header).append('\n')
        for (t in txs) {
            val date = LocalDate.ofEpochDay(t.dateEpochDay).format(DATE_CN)
            val type = if (t.type == TxType.EXPENSE) "支出" else "收入"
            out.append(date).append(SEP).append(type).append(SEP)
                .append(clean(cats[t.categoryId] ?: "")).append(SEP)
                .append(Money.formatTrim(t.amountCents)).append(SEP)
                .append(clean(t.note))
            if (hasTags) {
                // parseCsv splits this field on "|", so the tag names must not contain that
                // character themselves.
                val tags = (tagsMap[t.id] ?: emptyList()).joinToString("|") { it.name }
                out.append(SEP).append(clean(tags))
            }
            // The mime type is image/png only for names ending in ".png" and image/jpeg for all
            // others. A photo that fails to read is simply dropped, so the list can be shorter
            // than t.images.
            if (hasImages) {
                // 照片写成 data:URL（导入只认这种）；读不到的文件略过
                out.append(SEP).append(t.images.mapNotNull { n ->
                    runCatching { dataUrl(if (n.endsWith(".png")) "image/png" else "image/jpeg", ImageStore.file(context, n).readBytes()) }.getOrNull()
                }.joinToString("|"))
            }
            out.append('\n')
        }
    }

    // ---------- data-URL 编解码 ----------

    fun isDataUrl(s: String) = s.startsWith("data:") && ";base64," in s

    fun dataUrl(mime: String, bytes: ByteArray): String =
        "data:$mime;base64," + Base64.getEncoder().encodeToString(bytes)

    fun decodeDataUrl(s: String): Pair<String, ByteArray>? = if (!isDataUrl(s)) null
    else runCatching {
        val i = s.indexOf(";base64,")
        // Index 5 skips "data:" and i + 8 skips ";base64,", so "data:image/png;base64,AAAA" yields
        // ("image/png", bytes). Malformed base64 throws and becomes null.
        s.substring(5, i) to Base64.getDecoder().decode(s.substring(i + 8))
    }.getOrNull()

    /** 编码成 UTF-16 小端 + BOM（FF FE）。 */
    fun encodeUtf16Le(text: String): ByteArray {
        val body = text.toByteArray(Charset.forName("UTF-16LE"))
        // This produces the same bytes that exportCsv writes: FF FE followed by little-endian code
        // units.
        return ByteArray(body.size + 2).also { it[0] = 0xFF.toByte(); it[1] = 0xFE.toByte(); body.copyInto(it, 2) }
    }

    /** 字节级探测编码并解码。 */
    fun decode(bytes: ByteArray): String = when {
        // Kotlin bytes are signed, so each one is masked with 0xFF before it is compared with the
        // BOM values.
        bytes.size >= 2 && bytes[0].toInt() and 0xFF == 0xFF && bytes[1].toInt() and 0xFF == 0xFE ->
            String(bytes, 2, bytes.size - 2, Charset.forName("UTF-16LE"))                       // BOM 小端
        bytes.size >= 2 && bytes[0].toInt() and 0xFF == 0xFE && bytes[1].toInt() and 0xFF == 0xFF ->
            String(bytes, 2, bytes.size - 2, Charset.forName("UTF-16BE"))                       // BOM 大端
        else -> {
            // UTF-8 BOM 则跳过前 3 字节
            val skip = if (bytes.size >= 3 && bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte()) 3 else 0
            val u8 = String(bytes, skip, bytes.size - skip, Charsets.UTF_8)
            // ASCII text stored as UTF-16 without a BOM has a zero in every other byte ("A" is 41
            // 00), and UTF-8 decoding keeps each zero as U+0000.
            if ('\u0000' in u8) String(bytes, Charset.forName("UTF-16LE"))   // 无 BOM UTF-16
            else u8
        }
    }

    data class CsvRow(
        val dateEpochDay: Long,
        val type: Int,
        val catName: String,
        val cents: Long,
        val note: String,
        val tags: List<String> = emptyList(),   // 标签名
        val images: List<String> = emptyList()  // 照片
    )

    /** 解析备份内容为若干条记录（忽略说明行/无效行，日期支持中文或标准格式）。 */
    fun parseCsv(text: String): List<CsvRow> {
        /**
         * Splitting on '\r' and '\n' separately turns CRLF into an empty string between lines,
         * which the blank check below skips.
         */
        val lines = text.removePrefix("\uFEFF").split('\r', '\n')
        val header = lines.firstOrNull()?.trim(' ', '\r')
        /**
         * The separator is chosen from the first line only; if it has no tab, every line is split
         * on commas.
         */
        val sep = if (header?.contains(SEP) == true) SEP else ','
        val hasHeader = header?.contains("日期") == true && header.contains("金额")
        var iDate = 0; var iType = 1; var iCat = 2; var iAmt = 3; var iNote = 4
        var iTags = -1; var iImages = -1
        var start = 0
        if (hasHeader) {
            val h = header.split(sep)
            fun idx(vararg keys: String) = h.indexOfFirst { col -> keys.any { col.trim().contains(it) } }
            iDate = idx("日期").takeIf { it >= 0 } ?: 0
            // The key "类" also matches "分类", so a header with no "类型" column makes the type field
            // read the category column.
            iType = idx("类型", "类").takeIf { it >= 0 } ?: 1
            iCat  = idx("分类", "类别").takeIf { it >= 0 } ?: 2
            iAmt  = idx("金额").takeIf { it >= 0 } ?: 3
            iNote = idx("备注").takeIf { it >= 0 } ?: 4
            iTags = idx("标签")          // 没有则 -1
            iImages = idx("照片", "图片")
            start = 1
        }
        val rows = mutableListOf<CsvRow>()
        for (raw in lines.drop(start)) {
            val line = raw.trim(' ', '\r')
            if (line.isBlank()) continue
            val cols = line.split(sep)
            // A missing column reads as "", so short rows still parse and fall back to the
            // defaults below.
            fun field(i: Int) = cols.getOrNull(i)?.trim()?.trim('"') ?: ""

            val day = parseDay(field(iDate)) ?: continue              // 日期解析失败 -> 跳过
            val catName = field(iCat).ifBlank { "未分类" }
            // Thousands separators and the yuan sign are removed, so "￥1,234.50" becomes
            // "1234.50".
            val amtStr = field(iAmt).replace(",", "").replace("￥", "").trim()
            if (amtStr.isBlank()) continue
            val cents = Money.parseToCents(amtStr)
            if (cents <= 0L) continue
            // Only a type field containing "收入" gives INCOME; blank or any other text counts as an
            // expense.
            val type = if (field(iType).contains("收入")) TxType.INCOME else TxType.EXPENSE

            // Tags are de-duplicated; image entries are not.
            val tags = if (iTags >= 0) field(iTags).split("|").map { it.trim() }.filter { it.isNotEmpty() }.distinct()
                       else emptyList()
            val images = if (iImages >= 0) field(iImages).split("|").map { it.trim() }.filter { it.isNotEmpty() }
                         else emptyList()

            rows.add(CsvRow(day, type, catName, cents, field(iNote), tags, images))
        }
        return rows
    }

    private fun parseDay(raw: String): Long? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        // The Chinese pattern can match anywhere in the field. If it matches but the date is
        // invalid, such as 2023年2月30日, the result is null without trying ISO.
        DATE_CN_RE.find(s)?.let { m ->
            return runCatching {
                LocalDate.of(m.groupValues[1].toInt(), m.groupValues[2].toInt(), m.groupValues[3].toInt()).toEpochDay()
            }.getOrNull()
        }
        // LocalDate.parse requires two-digit month and day, so "2024/03/05" parses but "2024/3/5"
        // returns null.
        return runCatching { LocalDate.parse(s.replace('/', '-')).toEpochDay() }.getOrNull()
    }
}
