// Stand-in for the app's backend (app_handler.aspx, uploads and web pages), which cannot be had: written
// from this app's requests and the code that reads the replies; not the real server's code.
// This file: every action of app_handler.aspx and the image upload. Replies carry every code, id, amount
// and date as a JSON string (they pass through Gson and fastjson in the app); booleans stay booleans.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.Random

class Upload(val filename: String, val contentType: String, val bytes: ByteArray)
class Req(val params: Map<String, String>, val files: Map<String, Upload>, val key: String?)

internal fun ok(data: Any? = null, msg: String = "操作成功"): Map<String, Any> =
    if (data == null) linkedMapOf("code" to "0", "msg" to msg) else linkedMapOf("code" to "0", "msg" to msg, "data" to data)
/** "5001": RequestCallback shows msg as a toast. The login screens get "1" (they show their own text). */
internal fun fail(msg: String, code: String = "5001"): Map<String, Any> = linkedMapOf("code" to code, "msg" to msg)

private val PUBLIC = setOf("version_info", "login_sendmsg", "login", "register_sendmsg", "register",
    "forgetpassword_sendmsg", "forgetpassword", "exit", "logout")
private val NEEDS_APPROVAL = setOf("index_info", "shifu_change_isjiedan", "my_fuwu_order", "my_fuwu_order_detail",
    "my_fuwu_order_tixing", "fuwu_order_yjpay", "my_fuwu_order_success", "my_fuwu_order_fail", "tixian_save", "bzj_pay")
private val LOGGED_IN = setOf("member_info", "talk_list", "shifu_send_msg", "shifu_get_msg", "update_location",
    "fund_info", "member_headpic", "get_setting_info", "get_setting_save", "sfz_rz_info", "sfz_rz_apply", "my_bank",
    "fund_log_list", "yongjin_log_list", "yajin_log_list", "tixian_log_list", "share_info")
private val random = Random()

internal fun Backend.techOf(r: Req): Technician? = r.key?.let { sessions[it] }?.let { techs[it] }

internal fun Backend.api(action: String, r: Req): Map<String, Any> {
    if (action !in PUBLIC && action !in NEEDS_APPROVAL && action !in LOGGED_IN) return fail("未知的操作：$action")
    val t = techOf(r)
    if (action !in PUBLIC) {
        if (t == null) return fail("请先登录", "0002")
        settle(t)
        if (action in NEEDS_APPROVAL && t.status != 3) return fail("请先完成实名认证", "0003")
    }
    val p = r.params
    return when (action) {
        "version_info" -> ok(linkedMapOf("version" to settings["version"], "downloadUrl" to settings["downloadUrl"]))
        "login_sendmsg" -> sendSms(p, "login")
        "register_sendmsg" -> sendSms(p, "register")
        "forgetpassword_sendmsg" -> sendSms(p, "forgetpassword")
        "login" -> login(p)
        "register" -> register(p)
        "forgetpassword" -> forgetPassword(p)
        "exit", "logout" -> { r.key?.let { sessions.remove(it) }; ok() }
        else -> techAction(action, p, t!!)
    }
}

private fun Backend.techAction(action: String, p: Map<String, String>, t: Technician): Map<String, Any> = when (action) {
    "index_info" -> indexInfo(t)
    "member_info" -> ok(linkedMapOf("sfz_name" to t.sfzName.ifBlank { t.mobile }, "shifuGongHao" to t.id,
        "headPic" to t.headPic, "fund" to money(t.fund), "msgNum" to unread(t).toString(), "mobile" to t.mobile,
        "sfz_status" to t.status.toString(), "myEwm_hecheng" to root + "app_share_ewm.aspx?shifuID=" + t.id))
    "member_headpic" -> p["headPic"].orEmpty().let { if (it.isBlank()) fail("请上传头像") else { t.headPic = it; ok() } }
    "update_location" -> {
        val lat = p["latitude"].orEmpty(); val lng = p["longitude"].orEmpty()
        if (lat.toDoubleOrNull() == null || lng.toDoubleOrNull() == null) fail("定位数据不正确")
        else { t.latitude = lat; t.longitude = lng; ok() }
    }
    "shifu_change_isjiedan" -> when (p["isJieDan"]) {
        "true", "false" -> { t.isJieDan = p["isJieDan"].toBoolean(); ok() }
        else -> fail("参数错误")
    }
    "talk_list" -> talkList(t)
    "shifu_get_msg" -> getMessages(p, t)
    "shifu_send_msg" -> sendMessage(p, t)
    "get_setting_info" -> settingInfo(t)
    "get_setting_save" -> settingSave(p, t)
    "sfz_rz_info" -> realNameInfo(t)
    "sfz_rz_apply" -> realNameApply(p, t)
    "my_fuwu_order" -> orderList(p, t)
    "my_fuwu_order_tixing" -> ok((1..4).associateTo(linkedMapOf()) { tab -> "tixing_num_$tab" to myOrders(t).count { tabOf(it) == tab }.toString() })
    "my_fuwu_order_detail" -> orderDetail(p, t)
    "fuwu_order_yjpay" -> takeOrder(p, t)
    "my_fuwu_order_success" -> orderSuccess(p, t)
    "my_fuwu_order_fail" -> orderFail(p, t)
    "fund_info" -> ok(linkedMapOf("sum_fund" to money(t.fund + t.dongjie + t.yajin), "fund" to money(t.fund),
        "fund_dongjie" to money(t.dongjie), "fund_fuwuyajin" to money(t.yajin)))
    "fund_log_list", "yongjin_log_list", "yajin_log_list", "tixian_log_list" -> moneyList(action, p, t)
    "my_bank" -> ok(linkedMapOf("bankName" to t.bankName, "bankAddress" to t.bankAddress, "bankOwnName" to t.bankOwnName,
        "bankCardNo" to t.bankCardNo, "fund" to money(t.fund), "tixianRemark" to settings["tixianRemark"]))
    "tixian_save" -> withdraw(p, t)
    "bzj_pay" -> payPlatformDeposit(t)
    "share_info" -> ok(linkedMapOf("sharetitle" to settings["share_title"], "sharecontent" to settings["share_content"],
        "sharepic" to root + "app_share_ewm.aspx?shifuID=" + t.id, "shareurl" to root + "app_share.aspx?shifuID=" + t.id))
    else -> fail("未知的操作：$action")
}

// ------------------------------------------------------------------ accounts
private fun Backend.sendSms(p: Map<String, String>, purpose: String): Map<String, Any> {
    val m = p["mobile"].orEmpty().trim()
    if (!MOBILE.matches(m)) return fail("手机号格式不正确", "1")
    val known = techByMobile(m) != null
    if (purpose == "register" && known) return fail("该手机号已注册", "1")
    if (purpose != "register" && !known) return fail("该手机号尚未注册", "1")
    val code = (100000 + random.nextInt(900000)).toString()
    smsCodes[m] = purpose to code
    lastSms[m] = code
    log("SMS gateway: to $m ($purpose) code $code")
    return ok(msg = "验证码已发送")
}

/** True when [code] is the unused code last sent to [mobile] for [purpose]; a matching code is used up. */
private fun Backend.useSms(mobile: String, purpose: String, code: String?): Boolean {
    val sent = smsCodes[mobile] ?: return false
    if (sent.first != purpose || sent.second != code?.trim()) return false
    smsCodes.remove(mobile)
    return true
}

private fun Backend.newSession(t: Technician): String {
    sessions.values.removeAll { it == t.id }
    return newKey().also { sessions[it] = t.id }
}

internal fun Backend.sessionFor(t: Technician) = newSession(t)

private fun Backend.loginReply(t: Technician) = ok(linkedMapOf("autoLoginKey" to newSession(t), "shifuID" to t.id,
    "mobile" to t.mobile, "sfz_status" to t.status.toString()))

private fun Backend.login(p: Map<String, String>): Map<String, Any> {
    val m = p["mobile"].orEmpty().trim()
    val t = techByMobile(m) ?: return fail("该手机号尚未注册", "1")
    if (t.password != p["password"]) return fail("密码错误", "1")
    if (!useSms(m, "login", p["mobilecode"])) return fail("验证码错误或已失效", "1")
    p["device_token"]?.takeIf { it.isNotBlank() && it != "null" }?.let { t.deviceToken = it }
    val lat = p["latitude"].orEmpty(); val lng = p["longitude"].orEmpty()
    if (lat.toDoubleOrNull() != null && lng.toDoubleOrNull() != null) { t.latitude = lat; t.longitude = lng }
    return loginReply(t)
}

private fun Backend.register(p: Map<String, String>): Map<String, Any> {
    val m = p["mobile"].orEmpty().trim()
    val pw = p["password"].orEmpty()
    if (!MOBILE.matches(m)) return fail("手机号格式不正确", "1")
    if (techByMobile(m) != null) return fail("该手机号已注册", "1")
    if (pw.length < 6) return fail("密码至少6位", "1")
    if (!useSms(m, "register", p["mobilecode"])) return fail("验证码错误或已失效", "1")
    return loginReply(newTechnician(m, pw))
}

private fun Backend.forgetPassword(p: Map<String, String>): Map<String, Any> {
    val m = p["mobile"].orEmpty().trim()
    val t = techByMobile(m) ?: return fail("该手机号尚未注册", "1")
    val pw = p["password"].orEmpty()
    if (pw.length < 6) return fail("密码至少6位", "1")
    if (!useSms(m, "forgetpassword", p["mobilecode"])) return fail("验证码错误或已失效", "1")
    t.password = pw
    sessions.values.removeAll { it == t.id }
    return ok()
}

// ------------------------------------------------------------------ skills, areas, real name
private fun Backend.categoryRows() = categories.map { c ->
    linkedMapOf<String, Any>("type1ID" to c["type1ID"].orEmpty(), "type1Name" to c["type1Name"].orEmpty(),
        "type1Pic" to c["type1Pic"].orEmpty(), "addTime" to c["addTime"].orEmpty(), "isDelete" to false)
}

/** Every service; isDelete true marks the ones this technician has chosen (as the app reads it). */
private fun Backend.serviceRows(t: Technician) = services.map { s ->
    val c = categories.firstOrNull { it["type1ID"] == s["type1ID"] }
    val row = linkedMapOf<String, Any>()
    for (k in listOf("fuwuID", "type1ID", "fuwuName", "fuwuLogo", "content_yewujieshao", "price", "addTime",
            "goodsPic1", "goodsPic2", "goodsPic3", "goodsPic4", "goodsPic5", "goodsPic6")) row[k] = s[k].orEmpty()
    for (k in listOf("weight", "seeNum", "saleNum")) row[k] = s[k] ?: "0"
    row["type1Name"] = c?.get("type1Name").orEmpty()
    row["type1Pic"] = c?.get("type1Pic").orEmpty()
    row["admin_isIndex"] = s["admin_isIndex"].toBoolean()
    row["isDelete"] = s["fuwuID"] in t.skills
    row
}

private fun Backend.areaRows(t: Technician) = t.areas.map {
    linkedMapOf("ID" to it.id, "shifuID" to t.id, "sheng" to it.sheng, "shi" to it.shi, "qu" to it.qu, "addTime" to it.addTime)
}

private fun Backend.settingInfo(t: Technician) = ok(linkedMapOf(
    "checkRemark" to when (t.status) {
        3 -> ""; 2 -> "实名认证审核中，审核通过后才能接单"; -1 -> "实名认证未通过：" + t.statusRemark
        else -> "请先完成实名认证，通过后才能接单"
    },
    "skill_pic1" to t.skillPic[0], "skill_pic2" to t.skillPic[1], "skill_pic3" to t.skillPic[2],
    "entType1List" to categoryRows(), "entFuWuList" to serviceRows(t), "myFuWuDiQuList" to areaRows(t),
    "isJieDan" to t.isJieDan))

private fun str(e: JsonElement?): String = if (e == null || e.isJsonNull) "" else if (e.isJsonPrimitive) e.asString else e.toString()

/** Reads entFuWuList_json / myFuWuDiQuList_json as the app sends them; null when the text is no JSON array. */
private fun Backend.readSkillsAndAreas(p: Map<String, String>, t: Technician): Pair<Set<String>, List<Area>>? {
    return try {
        val chosen = linkedSetOf<String>()
        for (e in JsonParser.parseString(p["entFuWuList_json"] ?: "[]").asJsonArray) {
            val o = e.asJsonObject
            val id = str(o["fuwuID"]).substringBefore('.')
            if (o["isDelete"]?.asBoolean == true && service(id) != null) chosen.add(id)
        }
        val areas = mutableListOf<Area>()
        for (e in JsonParser.parseString(p["myFuWuDiQuList_json"] ?: "[]").asJsonArray) {
            val o = e.asJsonObject
            val sheng = str(o["sheng"]); val shi = str(o["shi"]); val qu = str(o["qu"])
            if (sheng.isBlank() || areas.any { it.sheng == sheng && it.shi == shi && it.qu == qu }) continue
            val old = t.areas.firstOrNull { it.id == str(o["ID"]).substringBefore('.') }
            areas.add(Area(old?.id ?: newId(), sheng, shi, qu, old?.addTime ?: now()))
        }
        chosen to areas
    } catch (e: RuntimeException) {
        null
    }
}

private fun Backend.settingSave(p: Map<String, String>, t: Technician): Map<String, Any> {
    val (skills, areas) = readSkillsAndAreas(p, t) ?: return fail("技能或服务区域数据有误")
    if (skills.isEmpty()) return fail("请选择技能")
    if (skills.size > 30) return fail("最多选择30个技能")
    if (areas.isEmpty()) return fail("请添加服务区域")
    t.skills.clear(); t.skills.addAll(skills)
    t.areas.clear(); t.areas.addAll(areas)
    for (i in 0..2) t.skillPic[i] = p["skill_pic${i + 1}"].orEmpty()
    p["isJieDan"]?.let { if (it == "true" || it == "false") t.isJieDan = it.toBoolean() }
    return ok()
}

private fun Backend.realNameInfo(t: Technician) = ok(linkedMapOf(
    "sfz_status" to t.status.toString(), "sfz_statusRemark" to t.statusRemark,
    "sfz_name" to t.sfzName, "sfz_no" to t.sfzNo, "headPic" to t.headPic,
    "sfz_pic1" to t.sfzPic[0], "sfz_pic2" to t.sfzPic[1], "sfz_pic3" to t.sfzPic[2],
    "skill_pic1" to t.skillPic[0], "skill_pic2" to t.skillPic[1], "skill_pic3" to t.skillPic[2],
    "isJieDan" to t.isJieDan, "entType1List" to categoryRows(), "entFuWuList" to serviceRows(t),
    "myFuWuDiQuList" to areaRows(t)))

private fun Backend.realNameApply(p: Map<String, String>, t: Technician): Map<String, Any> {
    if (t.status == 2) return fail("资料正在审核中，请耐心等候")
    if (t.status == 3) return fail("实名认证已通过")
    val need = listOf("sfz_pic1" to "请上传身份证正面", "sfz_pic2" to "请上传身份证反面", "sfz_pic3" to "请上传手持身份证照片",
        "sfz_name" to "请输入姓名", "sfz_no" to "请输入身份证号", "headPic" to "请上传头像")
    need.firstOrNull { p[it.first].isNullOrBlank() }?.let { return fail(it.second) }
    if (!Regex("\\d{17}[\\dXx]").matches(p["sfz_no"]!!.trim())) return fail("身份证号格式不正确")
    val (skills, areas) = readSkillsAndAreas(p, t) ?: return fail("技能或服务区域数据有误")
    if (skills.isEmpty()) return fail("请选择技能")
    if (skills.size > 10) return fail("最多选择10个技能")
    if (areas.isEmpty()) return fail("请添加服务区域")
    for (i in 0..2) { t.sfzPic[i] = p["sfz_pic${i + 1}"]!!; t.skillPic[i] = p["skill_pic${i + 1}"].orEmpty() }
    t.sfzName = p["sfz_name"]!!.trim(); t.sfzNo = p["sfz_no"]!!.trim().uppercase(); t.headPic = p["headPic"]!!
    t.skills.clear(); t.skills.addAll(skills)
    t.areas.clear(); t.areas.addAll(areas)
    t.status = 2
    t.statusRemark = ""
    log("real-name application from ${t.mobile} (${t.sfzName}) is waiting for review")
    return ok(msg = "提交成功，请等待审核")
}

// ------------------------------------------------------------------ orders
/** Dispatched to [t], or still open, of a service [t] offers in one of [t]'s areas while [t] takes orders. */
internal fun Backend.visible(t: Technician, o: Order): Boolean =
    o.shifuID == t.id || (o.status == 3 && o.shifuID.isEmpty() && t.isJieDan && o.f["fuwuID"] in t.skills &&
        t.areas.any { it.sheng == o.f["sjr_sheng"] && it.shi == o.f["sjr_shi"] && it.qu == o.f["sjr_qu"] })

private fun Backend.myOrders(t: Technician) = orders.values.filter { visible(t, it) }.reversed()

/** The order-list tab (1 to take, 2 to serve, 3 finished, 4 appeal/after-sale/failed; 0 none). */
private fun tabOf(o: Order): Int = when {
    o.status == 3 -> 1
    o.status == 4 -> 2
    o.f["isShenSu"] == "true" || o.f["isBaoXiu"] == "true" || o.status == -3 || o.status == -1 -> 4
    o.status == 5 || o.status == 6 || o.status == -2 -> 3
    else -> 0
}

private fun Backend.indexInfo(t: Technician): Map<String, Any> {
    val today = today()
    return ok(linkedMapOf(
        "msgNum" to unread(t).toString(), "pingfen" to t.pingfen,
        "todayFund" to (t.fundLog.filter { it.income && it.time.startsWith(today) }.sumOf { it.cents } / 100).toString(),
        "todayOrderNum" to orders.values.count { it.shifuID == t.id && it.f["jiedanTime"]!!.startsWith(today) }.toString(),
        "WaitDealOrderNum" to orders.values.count { it.shifuID == t.id && it.status == 4 }.toString(),
        "isJieDan" to t.isJieDan,
        "entOrderList" to myOrders(t).filter { tabOf(it) == 1 }.map { LinkedHashMap(it.f) },
        "entWenXinTiShiList" to notices.map { linkedMapOf("gonggaoID" to it.id, "title" to it.title, "addTime" to it.addTime) }))
}

private fun Backend.orderList(p: Map<String, String>, t: Technician): Map<String, Any> {
    val tab = when (p["fuwuOrderStatus"]) {
        "待接单" -> 1; "待服务" -> 2; "服务完毕" -> 3; "拒绝/失败", "申诉/售后/失败" -> 4
        else -> return fail("未知的订单类型")
    }
    val page = (p["pageindex"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val all = myOrders(t).filter { tabOf(it) == tab }
    val rows = all.drop((page - 1) * 20).take(20).map { LinkedHashMap(it.f) }
    return ok(linkedMapOf("entOrderList" to rows, "pageindex" to page.toString(), "recordCount" to all.size.toString()))
}

private fun Backend.orderOf(p: Map<String, String>, t: Technician): Order? =
    orders[p["orderID"].orEmpty().substringBefore('.')]?.takeIf { visible(t, it) }

private fun Backend.orderDetail(p: Map<String, String>, t: Technician): Map<String, Any> {
    val o = orderOf(p, t) ?: return fail("订单不存在")
    return ok(linkedMapOf(
        "entOrder" to LinkedHashMap(o.f), "entDealLog" to LinkedHashMap(o.deal), "entBaoXiuDanList" to o.parts.toList(),
        "entShenSu" to LinkedHashMap(o.shenSu), "entBaoXiu" to LinkedHashMap(o.baoXiu),
        "shifu_jiedan_yajin" to o.f["shifu_jiedan_yajin"], "shifu_jiedan_baoxian" to o.f["shifu_jiedan_baoxian"],
        "isBaoZhengJin_price" to if (t.bzjPaid) "0" else ((parseMoney(settings["bzj_price"]) ?: 0L) / 100).toString()))
}

/** Taking an order (fuwu_order_yjpay): the deposit, the insurance and (once) the platform deposit come out of the fund. */
private fun Backend.takeOrder(p: Map<String, String>, t: Technician): Map<String, Any> {
    val o = orderOf(p, t) ?: return fail("订单不存在或已被其他师傅接单")
    if (o.status != 3) return fail("该订单当前不能接单")
    val yajin = parseMoney(o.f["shifu_jiedan_yajin"]) ?: 0L
    val baoxian = parseMoney(o.f["shifu_jiedan_baoxian"]) ?: 0L
    val bzj = if (t.bzjPaid) 0L else parseMoney(settings["bzj_price"]) ?: 0L
    if (t.fund < yajin + baoxian + bzj) return fail("可提现余额不足，接单需支付" + money(yajin + baoxian + bzj) + "元")
    val code = o.f["orderCode"]
    if (bzj > 0) { t.fund -= bzj; addLog(t, "缴纳平台保证金", -bzj); t.bzjPaid = true }
    if (baoxian > 0) { t.fund -= baoxian; addLog(t, "施工安全保险（订单$code）", -baoxian) }
    t.fund -= yajin
    if (yajin > 0) addLog(t, "接单押金（订单$code）", -yajin)
    t.deposits.add(Deposit(o.id, o.f["sjr_qu"]!!, o.f["fuwuName"]!!, now(), yajin))
    o.shifuID = t.id
    o.status = 4
    o.f["jiedanTime"] = now()
    return ok(linkedMapOf("isNeedWXPay" to false), "接单成功")
}

private fun Backend.returnDeposit(t: Technician, o: Order) {
    t.deposits.filter { it.orderID == o.id && !it.returned }.forEach {
        it.returned = true
        t.fund += it.cents
        if (it.cents > 0) addLog(t, "退还接单押金（订单${o.f["orderCode"]}）", it.cents)
    }
}

private val DATE = Regex("\\d{4}-\\d{2}-\\d{2}")

private fun Backend.orderSuccess(p: Map<String, String>, t: Technician): Map<String, Any> {
    val o = orderOf(p, t)?.takeIf { it.shifuID == t.id } ?: return fail("订单不存在")
    if (o.status != 4) return fail("该订单当前不能提交服务结果")
    val sum = parseMoney(p["sumPrice"]) ?: return fail("请填写正确的维修总计金额")
    val start = p["successTime"].orEmpty().ifBlank { today() }
    val end = p["baoxiuEndTime"].orEmpty().ifBlank { dayAfter(90) }
    if (!DATE.matches(start) || !DATE.matches(end)) return fail("日期格式应为yyyy-MM-dd")
    if (end < start) return fail("保修截止时间不能早于完成时间")
    PIC_KEYS.forEach { o.deal[it] = p[it].orEmpty() }
    o.deal["sumPrice"] = money(sum)
    o.deal["remark"] = p["remark"].orEmpty()
    o.parts.clear()
    var i = 1
    while (p.containsKey("bxd_shebeiName$i")) {
        val row = linkedMapOf("bxd_shebeiName" to p["bxd_shebeiName$i"].orEmpty(), "bxd_remark" to p["bxd_remark$i"].orEmpty(),
            "bxd_shebeiNum" to p["bxd_shebeiNum$i"].orEmpty(), "bxd_price" to p["bxd_price$i"].orEmpty())
        if (row.values.any { it.isNotBlank() }) o.parts.add(row)
        i++
    }
    o.f["successTime"] = start
    o.f["baoxiuEndTime"] = end
    o.status = 6
    val held = sum * (settings["warranty_rate"]?.toLongOrNull() ?: 0L) / 100
    t.fund += sum - held
    addLog(t, "服务收入（订单${o.f["orderCode"]}）", sum - held, income = true)
    if (held > 0) t.frozen.add(Frozen(o.f["orderCode"]!!, start, end, held))
    returnDeposit(t, o)
    return ok()
}

private fun Backend.orderFail(p: Map<String, String>, t: Technician): Map<String, Any> {
    val o = orderOf(p, t)?.takeIf { it.shifuID == t.id } ?: return fail("订单不存在")
    if (o.status != 4) return fail("该订单当前不能提交服务结果")
    if (p["remark"].isNullOrBlank()) return fail("请填写失败原因")
    for (k in listOf("whole_pic1", "whole_pic2", "whole_pic3")) o.deal[k] = p[k].orEmpty()
    o.deal["remark"] = p["remark"]!!
    o.status = -3
    returnDeposit(t, o)
    return ok()
}

// ------------------------------------------------------------------ wallet
/** Releases warranty deposits whose warranty has ended (run before every request of a technician). */
internal fun Backend.settle(t: Technician) {
    val today = today()
    t.frozen.filter { !it.released && it.baoxiuEndTime < today }.forEach {
        it.released = true
        t.fund += it.cents
        addLog(t, "保修期押金解冻（订单${it.orderCode}）", it.cents)
    }
}

private fun Backend.moneyList(action: String, p: Map<String, String>, t: Technician): Map<String, Any> {
    val page = (p["pageindex"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    fun <T> pageOf(l: List<T>) = l.reversed().drop((page - 1) * 20).take(20)
    val data: Map<String, Any> = when (action) {
        "fund_log_list" -> mapOf("entFundList" to pageOf(t.fundLog).map {
            linkedMapOf("remark" to it.remark, "fundTime" to it.time, "fund" to (if (it.cents > 0) "+" else "") + money(it.cents))
        })
        "yongjin_log_list" -> mapOf("entFuWuYaJinList" to pageOf(t.frozen).map {
            linkedMapOf("orderCode" to it.orderCode, "successTime" to it.successTime, "baoxiuEndTime" to it.baoxiuEndTime,
                "amount" to money(it.cents), "isJieDong" to it.released.toString())
        })
        // The app reads this list under the same key as the warranty deposits.
        "yajin_log_list" -> mapOf("entFuWuYaJinList" to pageOf(t.deposits).map {
            linkedMapOf("orderID" to it.orderID, "sjr_qu" to it.sjrQu, "fuwuName" to it.fuwuName, "jiedanTime" to it.time,
                "yajin_price" to money(it.cents), "isTuiHuan" to it.returned.toString())
        })
        else -> mapOf("entTiXianList" to pageOf(t.withdrawals).map {
            linkedMapOf("bankName" to it.bankName, "drawTime" to it.time, "amount" to money(it.cents), "remark" to it.remark)
        })
    }
    return ok(data)
}

private fun Backend.withdraw(p: Map<String, String>, t: Technician): Map<String, Any> {
    val need = listOf("bankName" to "请输入银行名称", "bankAddress" to "请输入所属支行", "bankOwnName" to "请输入开户人名",
        "bankCardNo" to "请输入银行卡号", "tixianprice" to "请输入提现金额")
    need.firstOrNull { p[it.first].isNullOrBlank() }?.let { return fail(it.second) }
    val cents = parseMoney(p["tixianprice"])?.takeIf { it > 0 } ?: return fail("提现金额不正确")
    if (cents > t.fund) return fail("提现金额不能大于可提现金额" + money(t.fund) + "元")
    t.bankName = p["bankName"]!!.trim(); t.bankAddress = p["bankAddress"]!!.trim()
    t.bankOwnName = p["bankOwnName"]!!.trim(); t.bankCardNo = p["bankCardNo"]!!.trim()
    t.fund -= cents
    addLog(t, "提现", -cents)
    t.withdrawals.add(Withdrawal(t.bankName, now(), cents, "审核中"))
    return ok(msg = "提交成功")
}

private fun Backend.payPlatformDeposit(t: Technician): Map<String, Any> {
    if (t.bzjPaid) return fail("已缴纳平台保证金")
    val bzj = parseMoney(settings["bzj_price"]) ?: 0L
    if (t.fund < bzj) return fail("可提现余额不足，需支付" + money(bzj) + "元")
    t.fund -= bzj
    if (bzj > 0) addLog(t, "缴纳平台保证金", -bzj)
    t.bzjPaid = true
    return ok(linkedMapOf("isNeedWXPay" to false))
}

// ------------------------------------------------------------------ chat
internal fun Backend.unread(t: Technician) = messages.count { it.techID == t.id && it.fromMember && !it.read }

private fun Backend.msgRow(m: Message, t: Technician): LinkedHashMap<String, String> {
    val c = customers[m.memberID]
    return linkedMapOf("isMemberFaSong" to m.fromMember.toString(), "contentType" to m.contentType, "content" to m.content,
        "addTime" to m.time, "fasong_memberID" to if (m.fromMember) m.memberID else t.id,
        "jieshou_memberID" to if (m.fromMember) t.id else m.memberID,
        "fasong_memberName" to if (m.fromMember) c?.name.orEmpty() else t.sfzName.ifBlank { t.mobile },
        "fasong_memberHeadPic" to if (m.fromMember) c?.headPic.orEmpty() else t.headPic)
}

private fun Backend.talkList(t: Technician): Map<String, Any> {
    val rows = messages.filter { it.techID == t.id }.groupBy { it.memberID }.values
        .map { it.last() }.sortedByDescending { it.time }
        .map { last ->
            msgRow(last, t).apply {
                if (last.contentType != "文本") put("content", "[图片]")
                put("noReadNum", messages.count { it.techID == t.id && it.memberID == last.memberID && it.fromMember && !it.read }.toString())
            }
        }
    return ok(linkedMapOf("talklist" to rows))
}

private fun Backend.getMessages(p: Map<String, String>, t: Technician): Map<String, Any> {
    val member = customers[p["jieshou_memberID"].orEmpty().substringBefore('.')] ?: return fail("用户不存在")
    val list = messages.filter { it.techID == t.id && it.memberID == member.memberID }
    val unread = list.filter { it.fromMember && !it.read }
    unread.forEach { it.read = true }
    return ok(linkedMapOf("entMsgList" to list.map { msgRow(it, t) }, "isHaveNew" to unread.isNotEmpty()))
}

private fun Backend.sendMessage(p: Map<String, String>, t: Technician): Map<String, Any> {
    val member = customers[p["jieshou_memberID"].orEmpty().substringBefore('.')] ?: return fail("用户不存在")
    val type = p["contentType"].orEmpty()
    if (type != "文本" && type != "图片") return fail("不支持的消息类型")
    val content = p["content"].orEmpty()
    if (content.isBlank()) return fail("请输入发送内容")
    messages.add(Message(member.memberID, t.id, false, type, content, now(), true))
    return ok(msg = "发送成功")
}

// ------------------------------------------------------------------ upload
internal fun Backend.upload(r: Req): Map<String, Any> {
    techOf(r) ?: return fail("请先登录", "0002")
    val f = r.files["file"] ?: return fail("没有收到文件")
    if (f.bytes.isEmpty()) return fail("文件为空")
    val ext = f.filename.substringAfterLast('.', "").lowercase().filter { it.isLetterOrDigit() }.take(5).ifEmpty { "jpg" }
    val name = "${System.currentTimeMillis()}${++uploadCount}.$ext"
    uploads[name] = mimeOf(ext) to f.bytes
    log("upload stored as uploads/$name (${f.bytes.size} bytes)")
    return ok(linkedMapOf("url" to root + "uploads/" + name), "上传成功")
}

internal fun mimeOf(ext: String) = when (ext) {
    "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "webp" -> "image/webp"
    else -> "application/octet-stream"
}
