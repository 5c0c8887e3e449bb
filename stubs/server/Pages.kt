// Stand-in for the app's backend (app_handler.aspx, uploads and web pages), which cannot be had: written
// from this app's requests and the code that reads the replies; not the real server's code.
// This file: the simple HTML pages the app opens in its WebView, and generated PNG pictures.
package stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class Reply(val status: Int, val type: String, val body: ByteArray)

internal fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
private fun paras(s: String) = s.split("\n").filter { it.isNotBlank() }.joinToString("") { "<p>${esc(it)}</p>" }

internal fun html(title: String, body: String, status: Int = 200) = Reply(status, "text/html; charset=utf-8",
    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
        "<title>${esc(title)}</title><style>body{font-family:sans-serif;margin:16px;color:#333;line-height:1.6}" +
        "h2{font-size:20px}table{width:100%;border-collapse:collapse}td{border-bottom:1px solid #eee;padding:6px 0}" +
        ".t{color:#999;font-size:12px}</style></head><body><h2>${esc(title)}</h2>$body</body></html>").toByteArray(Charsets.UTF_8))

private fun missing() = html("页面不存在", "<p>您访问的内容不存在或已删除。</p>", 404)
private fun maskMobile(m: String) = if (m.length == 11) m.take(3) + "****" + m.takeLast(4) else m
private fun maskName(n: String) = if (n.isEmpty()) "" else n.take(1) + "*".repeat(n.length - 1)

/** The page or picture for [path] (without the leading "/"), or null when there is none. */
internal fun Backend.page(path: String, q: Map<String, String>): Reply? = when (path) {
    "app_sys_detail.aspx" -> pages[q["id"]]?.let { html(it.first, paras(it.second)) } ?: missing()
    "app_changjianwenti.aspx" -> html("常见问题", faq.joinToString("") { "<h4>${esc(it.first)}</h4>${paras(it.second)}" })
    "app_shifuxuetang.aspx" -> html("师傅学堂", school.joinToString("") { "<h3>${esc(it.first)}</h3>${paras(it.second)}" })
    "app_fuwu_detail_list.aspx" -> html("价格表", categories.joinToString("") { c ->
        "<h3>${esc(c["type1Name"].orEmpty())}</h3><table>" + services.filter { it["type1ID"] == c["type1ID"] }.joinToString("") {
            "<tr><td>${esc(it["fuwuName"].orEmpty())}</td><td align=\"right\">¥${esc(it["price"].orEmpty())}</td></tr>"
        } + "</table>"
    })
    "app_shifugonggao_detail.aspx" -> notices.firstOrNull { it.id == q["id"] }
        ?.let { html(it.title, "<p class=\"t\">${esc(it.addTime)}</p>" + paras(it.content)) } ?: missing()
    "app_mysharelist.aspx" -> techs[q["shifuID"]]?.let { t ->
        val list = techs.values.filter { it.referrerID == t.id }
        html("我推荐的师傅", if (list.isEmpty()) "<p>暂无推荐的师傅</p>" else "<table>" + list.joinToString("") {
            "<tr><td>${esc(maskName(it.sfzName))}</td><td>${maskMobile(it.mobile)}</td><td class=\"t\">${esc(it.addTime)}</td></tr>"
        } + "</table>")
    } ?: missing()
    "app_share.aspx" -> techs[q["shifuID"]]?.let { t ->
        html(settings["share_title"].orEmpty(), paras(settings["share_content"].orEmpty()) +
            "<p><img src=\"app_share_ewm.aspx?shifuID=${t.id}\" width=\"200\"></p><p>推荐人工号：${t.id}</p>" +
            "<p><a href=\"${esc(settings["downloadUrl"].orEmpty())}\">下载APP</a></p>")
    } ?: missing()
    "app_share_ewm.aspx" -> techs[q["shifuID"]]?.let { Reply(200, "image/png", codePicture(root + "app_share.aspx?shifuID=" + it.id)) }
    else -> if (path.startsWith("img/") && path.endsWith(".png")) Reply(200, "image/png", placeholder(path)) else null
}

/** A PNG (8-bit RGB) of w x h pixels; [rgb] gives 0xRRGGBB for each pixel. */
internal fun png(w: Int, h: Int, rgb: (Int, Int) -> Int): ByteArray {
    val raw = ByteArrayOutputStream()
    DeflaterOutputStream(raw).use { z ->
        for (y in 0 until h) {
            z.write(0)
            for (x in 0 until w) rgb(x, y).let { z.write(it shr 16 and 255); z.write(it shr 8 and 255); z.write(it and 255) }
        }
    }
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val td = type.toByteArray(Charsets.US_ASCII) + data
        d.writeInt(data.size); d.write(td)
        d.writeInt(CRC32().apply { update(td) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", raw.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** A square picture for seed image paths (img/NAME.png), coloured from the name. */
private fun placeholder(name: String): ByteArray {
    val c = name.hashCode() and 0x7F7F7F or 0x404040
    return png(96, 96) { x, y -> if (x < 4 || y < 4 || x > 91 || y > 91) 0xFFFFFF else c }
}

/**
 * The share picture: three corner squares and a module pattern drawn from a hash of [text]. It looks like
 * a QR code but is not a scannable one (no encoder here); the link itself is in share_info's shareurl.
 */
private fun codePicture(text: String): ByteArray {
    val n = 25; val s = 8; val quiet = 4
    val bits = ByteArrayOutputStream()
    var seed = text.toByteArray(Charsets.UTF_8)
    val md = MessageDigest.getInstance("SHA-256")
    while (bits.size() * 8 < n * n) { seed = md.digest(seed); bits.write(seed) }
    val b = bits.toByteArray()
    fun dark(x: Int, y: Int): Boolean {
        for ((fx, fy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) {
            val dx = x - fx; val dy = y - fy
            if (dx in -1..7 && dy in -1..7) {
                if (dx !in 0..6 || dy !in 0..6) return false
                return dx == 0 || dx == 6 || dy == 0 || dy == 6 || (dx in 2..4 && dy in 2..4)
            }
        }
        val i = y * n + x
        return (b[i / 8].toInt() shr (i % 8)) and 1 == 1
    }
    val size = (n + 2 * quiet) * s
    return png(size, size) { px, py ->
        val x = px / s - quiet; val y = py / s - quiet
        if (x in 0 until n && y in 0 until n && dark(x, y)) 0 else 0xFFFFFF
    }
}
