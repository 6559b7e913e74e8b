/*
 * Stand-in for the app's backend server, written for local runs and tests. It keeps users, tokens
 * and business lists in memory and answers every ApiService endpoint that the app calls with JSON
 * computed from them.
 */
package com.example.workbench.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.*

private typealias Rec = Map<String, Any?>

private fun r(vararg p: Pair<String, Any?>): Rec = linkedMapOf(*p)
private fun Rec.s(k: String) = this[k] as String
private fun Rec.n(k: String) = (this[k] as Number).toLong()
private fun Rec.d(k: String) = (this[k] as Number).toDouble()

/** Rows as records under the space-separated [keys]; a short row gets id 1, 2, 3… first, missing tail keys are left out. */
private fun table(keys: String, vararg rows: List<Any?>): List<Rec> = keys.split(' ').let { k ->
    rows.mapIndexed { i, v -> k.zip(if (v.size < k.size) listOf(i + 1L) + v else v).toMap() }
}

/** Maps, lists, strings, numbers and booleans held here as a JSON element. */
private fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map(::js))
    else -> JsonPrimitive(v.toString())
}

/** A reply carrying the error body {code, message} that the app parses. */
private class HttpError(val status: Int, val code: String, override val message: String) : Exception(message)

class StubServer(private val port: Int = 0) {
    private class User(
        val id: Long, val account: String, val password: String, val nickname: String, val roles: List<String>,
        val perms: List<String>, val enabled: Boolean, val createdAt: String, @Volatile var lastLoginAt: String?,
    )
    private class Session(val user: User, val access: String, val refresh: String)

    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    private val now = LocalDateTime.now()
    private fun ago(hours: Long) = now.minusHours(hours).format(fmt)
    private fun today() = LocalDate.now().toString()

    private val users = listOf(
        User(1, "admin", "admin123", "系统管理员", listOf("ADMIN"),
            listOf("user:list", "dashboard:view", "crm:read", "user:nickname:review"), true, ago(4800), ago(1)),
        User(2, "zhangsan", "123456", "张三", listOf("SALES"), listOf("crm:read"), true, ago(960), ago(3)),
        User(3, "lisi", "123456", "李四", listOf("OPS"), listOf("user:list", "dashboard:view"), true, ago(120), ago(30)),
        User(4, "zhaoliu", "123456", "赵六", listOf("SALES"), listOf("crm:read"), true, ago(2), null),
        User(5, "wangwu", "123456", "王五", listOf("WAREHOUSE"), emptyList(), false, ago(2160), ago(1440)),
    )

    private fun nick(id: Long, u: User, old: String, new: String, status: String, h: Long, note: String? = null) = r(
        "id" to id, "userId" to u.id, "account" to u.account, "nickname" to u.nickname, "oldNickname" to old,
        "newNickname" to new, "status" to status, "reviewerId" to if (status == "PENDING") null else 1L,
        "reviewNote" to note, "createdAt" to ago(h), "reviewedAt" to if (status == "PENDING") null else ago(h - 1),
    )
    private val nickRequests = listOf(
        nick(1, users[3], "赵六", "六六", "PENDING", 1), nick(2, users[1], "张三", "销售张三", "PENDING", 5),
        nick(3, users[2], "李四", "小李", "REJECTED", 48, "昵称不规范"), nick(4, users[4], "老王", "王五", "APPROVED", 720, "同意"),
    )

    private val customers = table("id name level status createdAt",
        listOf("青禾食品", "NORMAL", "FOLLOWING", ago(6)), listOf("晨星服饰", "KEY", "POTENTIAL", ago(72)),
        listOf("远航物流", "LOW", "DEAL", ago(288)), listOf("华东贸易", "KEY", "LOST", ago(480)),
    )
    private val opportunities = table("id name customerName stage amount",
        listOf("仓储外包", "华东贸易", "NEGOTIATION", 480000.0), listOf("干线运输", "远航物流", "WON", 260000.0),
        listOf("秋冬订货", "晨星服饰", "PROPOSAL", 125000.0), listOf("冷链试点", "青禾食品", "LEAD", 36000.0),
    )
    private val todos = table("title customerName due",
        listOf("续约回访", "远航物流", "OVERDUE"), listOf("发送报价单", "晨星服饰", "TODAY"),
        listOf("确认付款", "华东贸易", "TODAY"), listOf("上门拜访", "青禾食品", "UPCOMING"),
    )
    private val followUps = table("customerName type content createdAt",
        listOf("华东贸易", "VISIT", "沟通报价", ago(4)), listOf("青禾食品", "CALL", "了解需求", ago(7)),
        listOf("晨星服饰", "WECHAT", "发送图册", ago(26)),
    )

    private val products = table("id styleNo name category color size price status",
        listOf("ST01", "轻羽绒夹克", "外套", "黑色", "M", 599.0), listOf("ST01", "轻羽绒夹克", "外套", "米白", "L", 599.0),
        listOf("ST02", "针织衫", "上衣", "燕麦", "M", 329.0), listOf("ST03", "牛仔裤", "裤装", "深蓝", "30", 259.0),
        listOf("ST04", "卫衣", "上衣", "灰色", "L", 199.0), listOf("ST05", "纯棉T恤", "上衣", "白色", "M", 89.0, "OFF_SHELF"),
    ).mapIndexed { i, p -> p + r("sku" to "${p["styleNo"]}-${i + 1}-${p["size"]}", "season" to "2024AW", "status" to (p["status"] ?: "ON_SALE")) }

    private fun order(id: Long, channel: String, customer: String, city: String, status: String, h: Long, vararg lines: Pair<Int, Long>): Rec {
        val items = lines.map { (p, q) ->
            products[p - 1].let { r("styleNo" to it["styleNo"], "productName" to it["name"], "color" to it["color"],
                "size" to it["size"], "quantity" to q, "price" to it["price"]) }
        }
        return r("id" to id, "orderNo" to "SO" + ago(h).take(10).replace("-", "") + "%04d".format(id), "channel" to channel,
            "customerName" to customer, "phone" to "1380000%04d".format(id), "address" to "${city}市人民路 ${id * 7} 号",
            "status" to status, "totalQty" to items.sumOf { it.n("quantity") }, "totalAmount" to items.sumOf { it.n("quantity") * it.d("price") },
            "remark" to if (h < 3) "尽快发货" else "", "createdAt" to ago(h), "updatedAt" to ago(maxOf(h - 1, 0)), "items" to items)
    }
    private val orders = listOf(
        order(1, "APP", "陈晨", "上海", "UNPAID", 1, 1 to 1L, 3 to 2L), order(2, "WEB", "林雨", "杭州", "TO_SHIP", 2, 4 to 1L),
        order(3, "STORE", "陈晨", "上海", "TO_SHIP", 5, 5 to 1L, 4 to 1L), order(4, "APP", "吴芳", "苏州", "SHIPPED", 20, 2 to 1L),
        order(5, "STORE", "周明", "南京", "DONE", 30, 5 to 3L, 6 to 2L), order(6, "APP", "孙悦", "武汉", "CANCELLED", 48, 1 to 2L),
        order(7, "WEB", "郑凯", "成都", "AFTER_SALE", 72, 4 to 1L), order(8, "WHOLESALE", "晨星服饰", "广州", "DONE", 192, 3 to 20L, 4 to 15L),
    )

    private val warehouses = table("id name location capacity status",
        listOf("上海一号仓", "上海嘉定", 20000L, "ACTIVE"), listOf("广州中心仓", "广州白云", 15000L, "ACTIVE"),
        listOf("成都备货仓", "成都双流", 6000L, "INACTIVE"),
    )
    private fun wp(w: Int, p: Int) = listOf(warehouses[w - 1]["name"], products[p - 1]["name"])
    private val inventory = table("id warehouseName productName sku quantity",
        inv(1, 1, 320), inv(1, 3, 45), inv(1, 5, 860), inv(2, 4, 210), inv(2, 6, 18), inv(3, 2, 75),
    )
    private fun inv(w: Int, p: Int, q: Long) = wp(w, p) + listOf(products[p - 1]["sku"], q)
    private val stockRecords = table("id warehouseName productName type quantity createdAt",
        wp(1, 1) + listOf("IN", 120L, ago(2)), wp(1, 5) + listOf("OUT", 40L, ago(3)), wp(2, 4) + listOf("IN", 60L, ago(6)),
        wp(2, 6) + listOf("OUT", 12L, ago(26)), wp(3, 2) + listOf("IN", 75L, ago(96)),
    )

    private val tmsOrders = table("id orderNo customerName origin destination status createdAt",
        listOf("TO0001", "晨星服饰", "广州", "深圳", "PENDING", ago(1)), listOf("TO0002", "远航物流", "上海", "南京", "IN_TRANSIT", ago(5)),
        listOf("TO0003", "青禾食品", "成都", "重庆", "IN_TRANSIT", ago(9)), listOf("TO0004", "华东贸易", "苏州", "杭州", "DELIVERED", ago(30)),
    )
    private val vehicles = table("id plateNo type capacity status",
        listOf("沪A·D1234", "厢式货车", 5000L, "IN_USE"), listOf("沪B·E5678", "冷藏车", 3000L, "AVAILABLE"),
        listOf("粤A·F9012", "平板车", 12000L, "MAINTENANCE"),
    )
    private val drivers = table("id name phone status", listOf("刘强", "13900001111", "ON_DUTY"), listOf("马军", "13900002222", "AVAILABLE"))

    private val byAccess = ConcurrentHashMap<String, Session>()
    private val byRefresh = ConcurrentHashMap<String, Session>()
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): StubServer = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { createContext("/", ::handle); start() }
    }

    fun stop() { server?.stop(0) }

    /** Makes every issued access token invalid; refresh tokens keep working. */
    fun expireAccessTokens() = byAccess.clear()

    private fun issue(u: User): Rec {
        val s = Session(u, "at-" + UUID.randomUUID(), "rt-" + UUID.randomUUID())
        byAccess[s.access] = s
        byRefresh[s.refresh] = s
        return r("accessToken" to s.access, "refreshToken" to s.refresh)
    }

    private fun revoke(s: Session?) {
        s ?: return
        byAccess.remove(s.access)
        byRefresh.remove(s.refresh)
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            route(ex)
        } catch (e: HttpError) {
            e.status to r("code" to e.code, "message" to e.message)
        } catch (e: Exception) {
            500 to r("code" to "internal", "message" to (e.message ?: "服务器内部错误"))
        }
        val bytes = if (body == null) ByteArray(0) else js(body).toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Pair<Int, Any?> {
        val path = ex.requestURI.path.trim('/')
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }.filterValues { it.isNotBlank() }
        val body = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrNull()
        fun field(name: String) = body?.get(name)?.jsonPrimitive?.contentOrNull
        val bearer = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        when ("${ex.requestMethod} $path") {
            "POST api/auth/login" -> {
                val u = users.find { it.account == field("account")?.trim() && it.password == field("password") }
                    ?: throw HttpError(401, "bad_credentials", "账号或密码错误")
                if (!u.enabled) throw HttpError(403, "account_disabled", "账号已停用")
                u.lastLoginAt = LocalDateTime.now().format(fmt)
                return 200 to issue(u)
            }
            "POST api/auth/refresh" -> {
                val s = field("refreshToken")?.let { byRefresh[it] } ?: throw HttpError(401, "invalid_refresh_token", "登录已过期，请重新登录")
                revoke(s)
                return 200 to issue(s.user)
            }
            "POST api/auth/logout" -> {
                revoke(bearer?.let { byAccess[it] })
                revoke(field("refreshToken")?.let { byRefresh[it] })
                return 204 to null
            }
        }
        val user = bearer?.let { byAccess[it] }?.user ?: throw HttpError(401, "unauthorized", "未登录或登录已过期")
        fun need(perm: String) {
            if (perm !in user.perms) throw HttpError(403, "forbidden", "缺少权限：$perm")
        }
        fun match(rec: Rec, key: String) = q[key]?.equals(rec[key]) ?: true
        return 200 to when (path) {
            "api/users/me" -> r("id" to user.id, "account" to user.account, "nickname" to user.nickname, "dbTenantId" to "t-0001",
                "tenantName" to "示例科技", "gatewayRoles" to user.roles, "permissionCodes" to user.perms,
                "gatewayTenantId" to "gw-t-0001", "traceId" to UUID.randomUUID().toString())
            "api/crm/workbench" -> {
                val open = opportunities.filter { it.s("stage") !in setOf("WON", "LOST") }
                r("stats" to r("customers" to customers.size, "opportunities" to open.size, "todos" to todos.size,
                    "pipelineAmount" to open.sumOf { it.d("amount") }), "todos" to todos,
                    "opportunities" to open.sortedByDescending { it.d("amount") }, "customers" to customers, "followUps" to followUps)
            }
            "api/wms/dashboard" -> {
                fun moved(type: String) = stockRecords.filter { it["type"] == type && it.s("createdAt").startsWith(today()) }.sumOf { it.n("quantity") }
                r("totalWarehouses" to warehouses.size, "totalInventory" to inventory.sumOf { it.n("quantity") },
                    "totalSku" to inventory.map { it["sku"] }.distinct().size, "inboundToday" to moved("IN"),
                    "outboundToday" to moved("OUT"), "lowStockCount" to inventory.count { it.n("quantity") < 50 })
            }
            "api/wms/warehouses" -> warehouses
            "api/wms/inventory" -> inventory
            "api/wms/stock-records" -> stockRecords
            "api/tms/dashboard" -> r("totalOrders" to tmsOrders.size, "inTransit" to tmsOrders.count { it["status"] == "IN_TRANSIT" },
                "delivered" to tmsOrders.count { it["status"] == "DELIVERED" }, "totalVehicles" to vehicles.size,
                "availableVehicles" to vehicles.count { it["status"] == "AVAILABLE" }, "totalDrivers" to drivers.size)
            "api/tms/orders" -> tmsOrders
            "api/tms/vehicles" -> vehicles
            "api/tms/drivers" -> drivers
            "api/oms/dashboard" -> omsDashboard()
            "api/oms/orders" -> page(orders.filter { o ->
                (q["keyword"]?.let { o.s("orderNo").contains(it, true) || o.s("customerName").contains(it) } ?: true) &&
                    match(o, "status") && match(o, "channel")
            }.map { it - "items" }, q)
            "api/oms/products" -> page(products.filter { p ->
                (q["keyword"]?.let { k -> listOf("styleNo", "name", "sku").any { p.s(it).contains(k, true) } } ?: true) && match(p, "status")
            }, q)
            "api/admin/dashboard" -> { need("dashboard:view"); adminDashboard(q["days"]?.toIntOrNull()?.coerceIn(1, 90) ?: 14) }
            "api/users/me/nickname/request" -> nickRequests.firstOrNull { it["userId"] == user.id } ?: return 204 to null
            "api/users/me/nickname/requests" -> page(nickRequests.filter { it["userId"] == user.id }, q)
            "api/admin/nickname-requests" -> { need("user:nickname:review"); page(nickRequests.filter { match(it, "status") }, q) }
            "api/admin/nickname-requests/pending-count" -> { need("user:nickname:review"); r("count" to nickRequests.count { it["status"] == "PENDING" }) }
            else -> {
                val id = Regex("api/oms/orders/([^/]+)").matchEntire(path)?.groupValues?.get(1) ?: throw HttpError(404, "not_found", "接口不存在")
                orders.find { it["id"] == id.toLongOrNull() } ?: throw HttpError(404, "order_not_found", "订单不存在：$id")
            }
        }
    }

    private fun page(all: List<Rec>, q: Map<String, String>): Rec {
        val page = q["page"]?.toIntOrNull()?.coerceIn(1, 100_000) ?: 1
        val size = q["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20
        return r("list" to all.drop((page - 1) * size).take(size), "total" to all.size, "page" to page, "size" to size)
    }

    private fun omsDashboard(): Rec {
        val paid = orders.filter { it.s("status") !in setOf("UNPAID", "CANCELLED") }
        val todays = orders.filter { it.s("createdAt").startsWith(today()) }
        fun count(status: String) = orders.count { it["status"] == status }
        fun amount(l: List<Rec>) = l.sumOf { it.d("totalAmount") }
        @Suppress("UNCHECKED_CAST")
        val lines = paid.flatMap { it["items"] as List<Rec> }
        return r(
            "orders" to r("total" to orders.size, "unpaid" to count("UNPAID"), "toShip" to count("TO_SHIP"), "shipped" to count("SHIPPED"),
                "done" to count("DONE"), "afterSale" to count("AFTER_SALE"), "cancelled" to count("CANCELLED"),
                "statusDistribution" to orders.groupBy { it["status"] }.map { (k, v) -> r("status" to k, "count" to v.size) },
                "channelDistribution" to orders.groupBy { it["channel"] }.map { (k, v) -> r("channel" to k, "count" to v.size, "amount" to amount(v)) }),
            "sales" to r("totalAmount" to amount(paid), "todayAmount" to amount(paid.filter { it in todays }),
                "monthAmount" to amount(paid.filter { it.s("createdAt").startsWith(today().take(7)) }),
                "totalQty" to paid.sumOf { it.n("totalQty") }, "todayQty" to paid.filter { it in todays }.sumOf { it.n("totalQty") },
                "todayOrderCount" to todays.size),
            "topStyles" to lines.groupBy { it["styleNo"] }.map { (k, v) ->
                r("styleNo" to k, "name" to v[0]["productName"], "qty" to v.sumOf { it.n("quantity") }, "amount" to v.sumOf { it.n("quantity") * it.d("price") })
            }.sortedByDescending { it.n("qty") }.take(5),
        )
    }

    private fun adminDashboard(days: Int): Rec {
        fun since(d: Int) = LocalDate.now().minusDays(d.toLong()).toString()
        val monthAgo = LocalDateTime.now().minusDays(30).format(fmt)
        return r(
            "totals" to r("totalUsers" to users.size, "activeUsers" to users.count { it.enabled }, "disabledUsers" to users.count { !it.enabled },
                "todayRegistrations" to users.count { it.createdAt >= since(0) }, "weekRegistrations" to users.count { it.createdAt >= since(6) },
                "monthActiveUsers" to users.count { (it.lastLoginAt ?: "") >= monthAgo }),
            "roleDistribution" to users.flatMap { it.roles }.groupingBy { it }.eachCount().map { (k, v) -> r("roleCode" to k, "count" to v) },
            "trend" to (days - 1 downTo 0).map { d -> r("date" to since(d), "registrations" to users.count { it.createdAt.startsWith(since(d)) }) },
        )
    }
}

/** Runs the stand-in by hand on the port in args[0] (default 8080) until killed. */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("StubServer listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
