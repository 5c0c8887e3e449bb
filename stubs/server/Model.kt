// Stand-in for the app's backend (app_handler.aspx, uploads and web pages), which cannot be had: written
// from this app's requests and the code that reads the replies; not the real server's code.
// This file: the in-memory state (technicians, orders, customers, chat, wallet) and the seed loader.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class Area(val id: String, val sheng: String, val shi: String, val qu: String, val addTime: String)
class FundLog(val remark: String, val time: String, val cents: Long, val income: Boolean = false)
/** Warranty deposit: part of an order's pay held back until the warranty ends. */
class Frozen(val orderCode: String, val successTime: String, val baoxiuEndTime: String, val cents: Long, var released: Boolean = false)
/** Order-taking deposit paid when an order is taken, returned when the order ends. */
class Deposit(val orderID: String, val sjrQu: String, val fuwuName: String, val time: String, val cents: Long, var returned: Boolean = false)
class Withdrawal(val bankName: String, val time: String, val cents: Long, var remark: String)
class Message(val memberID: String, val techID: String, val fromMember: Boolean, val contentType: String,
              val content: String, val time: String, var read: Boolean)
class Customer(val memberID: String, val name: String, val mobile: String, val headPic: String)
class Notice(val id: String, val title: String, val content: String, val addTime: String)

class Technician(val id: String, var mobile: String, var password: String, val addTime: String) {
    /** Real-name status: 1 not applied, 2 under review, 3 approved, -1 refused (see statusRemark). */
    var status = 1
    var statusRemark = ""
    var sfzName = ""
    var sfzNo = ""
    var headPic = ""
    val sfzPic = arrayOf("", "", "")
    val skillPic = arrayOf("", "", "")
    var isJieDan = true
    var latitude = ""
    var longitude = ""
    var deviceToken = ""
    /** Chosen services (fuwuID). */
    val skills = linkedSetOf<String>()
    val areas = mutableListOf<Area>()
    /** Available fund in cents. */
    var fund = 0L
    var bzjPaid = false
    var pingfen = "5"
    var referrerID = ""
    var bankName = ""
    var bankAddress = ""
    var bankOwnName = ""
    var bankCardNo = ""
    val fundLog = mutableListOf<FundLog>()
    val frozen = mutableListOf<Frozen>()
    val deposits = mutableListOf<Deposit>()
    val withdrawals = mutableListOf<Withdrawal>()
    val dongjie: Long get() = frozen.filter { !it.released }.sumOf { it.cents }
    val yajin: Long get() = deposits.filter { !it.returned }.sumOf { it.cents }
}

/** An order; [f] holds the entOrder fields exactly as sent (all strings). shifuID "" = not yet taken. */
class Order(val f: MutableMap<String, String>) {
    val deal = linkedMapOf<String, String>().apply { DEAL_KEYS.forEach { put(it, "") } }
    val parts = mutableListOf<Map<String, String>>()
    val shenSu = linkedMapOf<String, String>().apply { SHENSU_KEYS.forEach { put(it, "") } }
    val baoXiu = linkedMapOf<String, String>().apply { BAOXIU_KEYS.forEach { put(it, "") } }
    val id: String get() = f["orderID"]!!
    var status: Int
        get() = f["fuwuOrderStatus"]!!.substringBefore('.').toInt()
        set(v) { f["fuwuOrderStatus"] = v.toString() }
    var shifuID: String
        get() = f["shifuID"]!!
        set(v) { f["shifuID"] = v }
}

internal val ORDER_KEYS = listOf("orderID", "orderCode", "fuwuID", "fuwuName", "xd_memberID", "sjr_name", "sjr_mobile",
    "sjr_sheng", "sjr_shi", "sjr_qu", "sjr_address", "sjr_latitude", "sjr_longitude", "sjr_remark", "yyTime",
    "xd_pic1", "xd_pic2", "xd_pic3", "xd_pic4", "xd_pic5", "xd_pic6", "fuwuOrderStatus", "shifuID", "jiedanTime",
    "successTime", "baoxiuEndTime", "isShenSu", "isBaoXiu", "isCanChangeYYTime", "isBaoXiuQiYongJin_MoShou",
    "shifu_jiedan_yajin", "shifu_jiedan_baoxian", "addTime")
internal val PIC_KEYS = listOf("old_pic1", "old_pic2", "old_pic3", "new_pic1", "new_pic2", "new_pic3",
    "whole_pic1", "whole_pic2", "whole_pic3")
internal val DEAL_KEYS = PIC_KEYS + listOf("sumPrice", "remark")
internal val SHENSU_KEYS = listOf("isShenSu_pic1", "isShenSu_pic2", "isShenSu_pic3", "isShenSu_yuanyin", "isShenSu_jieguo")
internal val BAOXIU_KEYS = listOf("isBaoXiu_pic1", "isBaoXiu_pic2", "isBaoXiu_pic3", "isBaoXiu_yuanyin", "isBaoXiu_jieguo")
internal val MOBILE = Regex("1\\d{10}")

internal fun log(s: String) = println("[stubserver] $s")

/** Money in cents from text such as "12", "12.5" or "12.50"; null when it is not an amount. */
internal fun parseMoney(s: String?): Long? {
    val t = s?.trim() ?: return null
    if (!Regex("\\d{1,9}(\\.\\d{1,2})?").matches(t)) return null
    return BigDecimal(t).movePointRight(2).toLong()
}
internal fun money(cents: Long): String = BigDecimal.valueOf(cents, 2).toPlainString()

/** The whole state of the stand-in; every access runs under synchronized(this) (see StubServer). */
class Backend(val root: String) {
    var clock: () -> Long = { System.currentTimeMillis() }
    val settings = linkedMapOf(
        "version" to "1.0", "downloadUrl" to root + "app_sys_detail.aspx?id=24", "bzj_price" to "0",
        "jiedan_yajin" to "0.00", "jiedan_baoxian" to "0.00", "warranty_rate" to "10",
        "tixianRemark" to "", "share_title" to "", "share_content" to "")
    val categories = mutableListOf<Map<String, String>>()
    val services = mutableListOf<Map<String, String>>()
    val customers = linkedMapOf<String, Customer>()
    val techs = linkedMapOf<String, Technician>()
    val orders = linkedMapOf<String, Order>()
    val messages = mutableListOf<Message>()
    val notices = mutableListOf<Notice>()
    val pages = linkedMapOf<String, Pair<String, String>>()
    val faq = mutableListOf<Pair<String, String>>()
    val school = mutableListOf<Pair<String, String>>()
    /** autoLoginKey -> technician id. */
    val sessions = hashMapOf<String, String>()
    /** mobile -> (purpose, code) of the code that can still be used. */
    val smsCodes = hashMapOf<String, Pair<String, String>>()
    val lastSms = hashMapOf<String, String>()
    val uploads = hashMapOf<String, Pair<String, ByteArray>>()
    private var nextTech = 10001
    private var nextOrder = 1
    private var nextCustomer = 101
    private var nextId = 1
    var uploadCount = 0

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(clock()))
    fun today(): String = now().substring(0, 10)
    fun dayAfter(days: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(clock() + days * 86_400_000L))
    fun newId(): String = (nextId++).toString()
    fun newKey(): String = UUID.randomUUID().toString().replace("-", "")
    fun techByMobile(mobile: String): Technician? = techs.values.firstOrNull { it.mobile == mobile }
    fun service(fuwuID: String): Map<String, String>? = services.firstOrNull { it["fuwuID"] == fuwuID }

    fun addLog(t: Technician, remark: String, cents: Long, income: Boolean = false) {
        t.fundLog.add(FundLog(remark, now(), cents, income))
    }

    fun newTechnician(mobile: String, password: String, id: String? = null): Technician {
        require(MOBILE.matches(mobile)) { "bad mobile $mobile" }
        require(techByMobile(mobile) == null) { "mobile $mobile already registered" }
        val tid = id ?: (nextTech++).toString()
        tid.toIntOrNull()?.let { if (it >= nextTech) nextTech = it + 1 }
        return Technician(tid, mobile, password, now()).also { techs[tid] = it }
    }

    fun newCustomer(name: String, mobile: String, headPic: String, memberID: String? = null): Customer {
        val id = memberID ?: (nextCustomer++).toString()
        id.toIntOrNull()?.let { if (it >= nextCustomer) nextCustomer = it + 1 }
        return Customer(id, name, mobile, headPic).also { customers[id] = it }
    }

    fun newNotice(title: String, content: String, id: String? = null, addTime: String? = null): Notice =
        Notice(id ?: newId(), title, content, addTime ?: now()).also { notices.add(0, it) }

    /** Creates an order from entOrder fields; "shifuMobile" dispatches it to that technician. */
    fun newOrder(fields: Map<String, String>): Order {
        val id = fields["orderID"]?.takeIf { it.isNotBlank() } ?: (nextOrder++).toString()
        require(id !in orders) { "order $id exists" }
        id.toIntOrNull()?.let { if (it >= nextOrder) nextOrder = it + 1 }
        val f = linkedMapOf<String, String>()
        ORDER_KEYS.forEach { f[it] = "" }
        f["fuwuOrderStatus"] = "3"
        f["isShenSu"] = "false"; f["isBaoXiu"] = "false"; f["isBaoXiuQiYongJin_MoShou"] = "false"
        f["isCanChangeYYTime"] = "true"
        f["addTime"] = now()
        f["yyTime"] = dayAfter(1) + " 09:00-12:00"
        f["shifu_jiedan_yajin"] = settings["jiedan_yajin"]!!
        f["shifu_jiedan_baoxian"] = settings["jiedan_baoxian"]!!
        f.putAll(fields - "shifuMobile")
        f["orderID"] = id
        requireNotNull(f["fuwuOrderStatus"]!!.toIntOrNull()) { "fuwuOrderStatus must be a number" }
        if (f["orderCode"].isNullOrBlank()) f["orderCode"] = "FW" + f["addTime"]!!.take(10).replace("-", "") + id.padStart(4, '0')
        service(f["fuwuID"]!!)?.let { if (f["fuwuName"].isNullOrBlank()) f["fuwuName"] = it["fuwuName"]!! }
        customers[f["xd_memberID"]]?.let {
            if (f["sjr_mobile"].isNullOrBlank()) f["sjr_mobile"] = it.mobile
            if (f["sjr_name"].isNullOrBlank()) f["sjr_name"] = it.name
        }
        fields["shifuMobile"]?.takeIf { it.isNotBlank() }?.let {
            f["shifuID"] = requireNotNull(techByMobile(it)) { "no technician $it" }.id
        }
        return Order(f).also { orders[id] = it }
    }

    // ---------------------------------------------------------------- seed
    private fun JsonObject.s(k: String, d: String = ""): String {
        val e = get(k) ?: return d
        return if (e.isJsonNull) d else if (e.isJsonPrimitive) e.asString else e.toString()
    }
    private fun JsonObject.list(k: String): List<JsonObject> =
        getAsJsonArray(k)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
    private fun JsonObject.strings(): LinkedHashMap<String, String> =
        keySet().filter { get(it).isJsonPrimitive }.associateTo(linkedMapOf()) { it to get(it).asString }

    /** Loads the seed file text; "{root}" in any string becomes this server's root URL. */
    fun loadSeed(text: String) {
        val o = JsonParser.parseString(text.replace("{root}", root)).asJsonObject
        o.getAsJsonObject("settings")?.let { settings.putAll(it.strings()) }
        o.list("categories").forEach { categories.add(it.strings()) }
        o.list("services").forEach { services.add(it.strings()) }
        o.list("customers").forEach { newCustomer(it.s("name"), it.s("mobile"), it.s("headPic"), it.s("memberID").ifBlank { null }) }
        for (j in o.list("technicians")) {
            val t = newTechnician(j.s("mobile"), j.s("password"), j.s("shifuID").ifBlank { null })
            t.status = j.s("sfz_status", "1").toInt(); t.statusRemark = j.s("sfz_statusRemark")
            t.sfzName = j.s("sfz_name"); t.sfzNo = j.s("sfz_no"); t.headPic = j.s("headPic")
            for (i in 0..2) { t.sfzPic[i] = j.s("sfz_pic${i + 1}"); t.skillPic[i] = j.s("skill_pic${i + 1}") }
            t.isJieDan = j.s("isJieDan", "true").toBoolean(); t.pingfen = j.s("pingfen", "5")
            t.fund = parseMoney(j.s("fund", "0")) ?: 0L; t.bzjPaid = j.s("bzjPaid").toBoolean()
            t.referrerID = j.s("tuijianShifuID")
            t.bankName = j.s("bankName"); t.bankAddress = j.s("bankAddress")
            t.bankOwnName = j.s("bankOwnName"); t.bankCardNo = j.s("bankCardNo")
            j.getAsJsonArray("skills")?.forEach { t.skills.add(it.asString) }
            j.list("areas").forEach { t.areas.add(Area(newId(), it.s("sheng"), it.s("shi"), it.s("qu"), now())) }
            if (t.fund != 0L) addLog(t, "期初余额", t.fund)
        }
        for (j in o.list("orders")) {
            val order = newOrder(j.strings())
            j.getAsJsonObject("entDealLog")?.let { order.deal.putAll(it.strings()) }
            j.getAsJsonObject("entShenSu")?.let { order.shenSu.putAll(it.strings()) }
            j.getAsJsonObject("entBaoXiu")?.let { order.baoXiu.putAll(it.strings()) }
            j.list("entBaoXiuDanList").forEach { order.parts.add(it.strings()) }
            // An order already taken and not finished holds its order-taking deposit.
            techs[order.shifuID]?.takeIf { order.status == 4 }?.deposits?.add(Deposit(order.id, order.f["sjr_qu"]!!,
                order.f["fuwuName"]!!, order.f["jiedanTime"]!!, parseMoney(order.f["shifu_jiedan_yajin"]) ?: 0L))
        }
        for (j in o.list("messages")) {
            val t = requireNotNull(techByMobile(j.s("shifuMobile"))) { "seed message: no technician ${j.s("shifuMobile")}" }
            messages.add(Message(j.s("memberID"), t.id, j.s("fromMember").toBoolean(), j.s("contentType", "文本"),
                j.s("content"), j.s("addTime", now()), j.s("isRead").toBoolean()))
        }
        o.list("notices").reversed().forEach { newNotice(it.s("title"), it.s("content"), it.s("gonggaoID").ifBlank { null }, it.s("addTime").ifBlank { null }) }
        o.getAsJsonObject("pages")?.let { ps -> ps.keySet().forEach { k -> pages[k] = ps.getAsJsonObject(k).s("title") to ps.getAsJsonObject(k).s("content") } }
        o.list("faq").forEach { faq.add(it.s("q") to it.s("a")) }
        o.list("school").forEach { school.add(it.s("title") to it.s("content")) }
        notices.mapNotNull { it.id.toIntOrNull() }.maxOrNull()?.let { if (it >= nextId) nextId = it + 1 }
    }
}
