/*
 * Supplies the glyph code point and tint color used to draw a category icon, plus the lists and
 * name hints from which an icon key is chosen. ICON_GROUPS sorts keys into titled sections and
 * ALL_ICON_KEYS flattens them into one list. catIconCode resolves a key through two private code
 * tables, while catIconColor uses a color table that covers only the short keys. NAME_ICON_HINT
 * links category names to keys of both kinds. Every value here is a read-only top-level map or
 * list and no state changes, so the functions can be called in any order.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/**
 * 分类图标：分组、字形码点和老 key 的颜色。
 * 先查老 key 的 ICON_CODE，再查 NEW_ICON_CODE，都没有时用 other 的码点。
 */
val ICON_GROUPS: List<Pair<String, List<String>>> = listOf(
    "饮食" to listOf(
        "food", "veggie", "fruit", "snack", "restaurant-2-line", "restaurant-line",
        "cup-line", "drinks-2-line", "drinks-line", "cake-3-line", "cake-2-line",
        "bread-line", "bowl-line", "beer-line", "leaf-line", "price-tag-2-line"
    ),
    "生活家居" to listOf(
        "house", "daily", "gas", "comm", "clothes", "beauty",
        "home-line", "armchair-line", "sofa-line", "fridge-line", "lightbulb-line",
        "plug-line", "water-flash-line", "scissors-line", "shirt-line", "handbag-line",
        "glasses-line", "umbrella-line", "key-2-line", "hotel-bed-line", "window-line",
        "brush-line", "cellphone-line", "wifi-line"
    ),
    "交通出行" to listOf(
        "car", "transport", "bus-line", "bus-2-line", "car-line", "taxi-line",
        "train-line", "subway-line", "bike-line", "e-bike-line", "motorbike-line",
        "ship-line", "send-plane-line", "rocket-line", "gas-station-line", "charging-pile-line",
        "parking-line", "map-pin-line", "navigation-line", "road-map-line",
        "luggage-cart-line", "police-car-line"
    ),
    "购物" to listOf(
        "shop", "shopping-bag-line", "shopping-basket-line", "shopping-cart-line",
        "store-line", "gift-line", "coupon-line", "price-tag-3-line", "wallet-line",
        "bank-card-line", "coin-line", "refund-line", "vip-crown-line",
        "trophy-line", "bill-line"
    ),
    "医疗健康" to listOf(
        "medical", "hospital-line", "heart-pulse-line", "capsule-line", "medicine-bottle-line",
        "first-aid-kit-line", "stethoscope-line", "syringe-line", "thermometer-line",
        "infrared-thermometer-line", "mental-health-line", "virus-line", "health-book-line"
    ),
    "学习教育" to listOf(
        "study", "book-line", "book-2-line", "book-open-line", "graduation-cap-line",
        "pencil-line", "pencil-ruler-line", "edit-2-line", "quill-pen-line",
        "file-text-line", "newspaper-line", "brain-line", "lightbulb-flash-line",
        "award-line", "medal-line", "school-line"
    ),
    "娱乐休闲" to listOf(
        "game", "sport", "pet", "gamepad-line", "game-line", "dice-line", "poker-hearts-line",
        "music-2-line", "headphone-line", "film-line", "video-line",
        "camera-line", "mic-line", "palette-line", "basketball-line", "football-line",
        "ping-pong-line", "run-line", "riding-line", "goblet-line", "gift-2-line",
        "flower-line", "plant-line"
    ),
    "人情其他" to listOf(
        "redpacket", "other", "user-line", "user-2-line", "group-line", "team-line",
        "heart-line", "hand-heart-line", "star-line", "fire-line", "calendar-line",
        "time-line", "flag-line", "information-line", "shield-line", "bug-line",
        "question-line", "more-line"
    ),
    "收入" to listOf(
        "salary", "bonus", "invest", "parttime", "reimburse", "refund",
        "money-cny-circle-line", "briefcase-line", "hand-coin-line"
    )
)

/**
 * Concatenates the key lists group by group and keeps each group's order, so the list begins with
 * food and ends with hand-coin-line. No deduplication is done, so a key placed in two groups would
 * appear twice.
 */
val ALL_ICON_KEYS: List<String> = ICON_GROUPS.flatMap { it.second }

/**
 * Holds exactly the 26 short keys, food through refund, mapped to Remix constants. catIconCode
 * checks this table first, so a key present in both tables would take its code from here.
 */
private val ICON_CODE: Map<String, Int> = mapOf(
    "food" to Remix.FOOD, "veggie" to Remix.VEGGIE, "fruit" to Remix.FRUIT, "snack" to Remix.SNACK,
    "house" to Remix.HOUSE, "car" to Remix.CAR, "gas" to Remix.GAS,
    "comm" to Remix.COMM, "shop" to Remix.SHOP,
    "medical" to Remix.MEDICAL, "transport" to Remix.TRANSPORT,
    "daily" to Remix.DAILY, "game" to Remix.GAME,
    "clothes" to Remix.CLOTHES, "redpacket" to Remix.REDPACKET,
    "beauty" to Remix.BEAUTY, "study" to Remix.STUDY,
    "sport" to Remix.SPORT, "pet" to Remix.PET,
    "other" to Remix.OTHER, "salary" to Remix.SALARY,
    "bonus" to Remix.BONUS, "invest" to Remix.INVEST,
    "parttime" to Remix.PARTTIME, "reimburse" to Remix.REIMBURSE,
    "refund" to Remix.REFUND
)

/**
 * Holds literal code points for the hyphenated -line keys only. None of the short keys from
 * ICON_CODE appear here, so each key is found in at most one of the two tables.
 */
private val NEW_ICON_CODE: Map<String, Int> = mapOf(
    "restaurant-2-line" to 0xf082, "restaurant-line" to 0xf084,
    "cup-line" to 0xec06, "drinks-2-line" to 0xf435, "drinks-line" to 0xf403,
    "cake-3-line" to 0xeb1b, "cake-2-line" to 0xeb19, "bread-line" to 0xf3ef,
    "bowl-line" to 0xf42a, "beer-line" to 0xf3c0, "leaf-line" to 0xeea3,
    "price-tag-2-line" to 0xf021,
    "home-line" to 0xee2b, "armchair-line" to 0xf3eb,
    "sofa-line" to 0xf41e, "fridge-line" to 0xed98,
    "lightbulb-line" to 0xeea9, "plug-line" to 0xf019,
    "water-flash-line" to 0xf2b0,
    "scissors-line" to 0xf0c3, "shirt-line" to 0xf112,
    "handbag-line" to 0xedf7,
    "glasses-line" to 0xf40f,
    "umbrella-line" to 0xf243, "key-2-line" to 0xee6f,
    "hotel-bed-line" to 0xee39,
    "window-line" to 0xf2c6, "brush-line" to 0xeb01,
    "cellphone-line" to 0xeb41, "wifi-line" to 0xf2c0,
    "bus-line" to 0xeb13, "bus-2-line" to 0xeb11,
    "car-line" to 0xeb39, "taxi-line" to 0xf1ea,
    "train-line" to 0xf223, "subway-line" to 0xf1b1,
    "bike-line" to 0xeabe, "e-bike-line" to 0xec78,
    "motorbike-line" to 0xef7b, "ship-line" to 0xf110,
    "send-plane-line" to 0xf0da,
    "rocket-line" to 0xf096,
    "gas-station-line" to 0xedad,
    "charging-pile-line" to 0xeb4b,
    "parking-line" to 0xefd0,
    "map-pin-line" to 0xef14,
    "navigation-line" to 0xef89,
    "road-map-line" to 0xf08e,
    "luggage-cart-line" to 0xeee0,
    "police-car-line" to 0xf01f,
    "shopping-bag-line" to 0xf118,
    "shopping-basket-line" to 0xf11c,
    "shopping-cart-line" to 0xf120,
    "store-line" to 0xf1a9, "gift-line" to 0xedbb,
    "coupon-line" to 0xebee,
    "price-tag-3-line" to 0xf023,
    "wallet-line" to 0xf2ae,
    "bank-card-line" to 0xea92, "coin-line" to 0xebb2,
    "refund-line" to 0xf068,
    "vip-crown-line" to 0xf28e,
    "trophy-line" to 0xf22f, "bill-line" to 0xeac2,
    "hospital-line" to 0xee37,
    "heart-pulse-line" to 0xee11,
    "capsule-line" to 0xeb37,
    "medicine-bottle-line" to 0xef2a,
    "first-aid-kit-line" to 0xed37,
    "stethoscope-line" to 0xf197,
    "syringe-line" to 0xf1d1,
    "thermometer-line" to 0xf203,
    "infrared-thermometer-line" to 0xee5b,
    "mental-health-line" to 0xef30,
    "virus-line" to 0xf294,
    "health-book-line" to 0xee07,
    "book-line" to 0xead7, "book-2-line" to 0xead3,
    "book-open-line" to 0xeadb,
    "graduation-cap-line" to 0xf333,
    "pencil-line" to 0xefe0,
    "pencil-ruler-line" to 0xefe4,
    "edit-2-line" to 0xec80,
    "quill-pen-line" to 0xf04a,
    "file-text-line" to 0xed0f,
    "newspaper-line" to 0xef8f,
    "brain-line" to 0xf2f7,
    "lightbulb-flash-line" to 0xeea8,
    "award-line" to 0xea8a, "medal-line" to 0xef28,
    "school-line" to 0xf35a, "gamepad-line" to 0xedab,
    "game-line" to 0xeda9, "dice-line" to 0xf401,
    "poker-hearts-line" to 0xf5c8,
    "music-2-line" to 0xef83,
    "headphone-line" to 0xee05, "film-line" to 0xed21,
    "video-line" to 0xf282, "camera-line" to 0xeb31,
    "mic-line" to 0xef50, "palette-line" to 0xefc5,
    "basketball-line" to 0xeaa8,
    "football-line" to 0xed8f,
    "ping-pong-line" to 0xeffe, "run-line" to 0xf0a5,
    "riding-line" to 0xf08c, "goblet-line" to 0xedd3,
    "gift-2-line" to 0xedb9, "flower-line" to 0xf40b,
    "plant-line" to 0xf007, "user-line" to 0xf264,
    "user-2-line" to 0xf254, "group-line" to 0xede3,
    "team-line" to 0xf1ee, "heart-line" to 0xee0f,
    "hand-heart-line" to 0xedf3,
    "star-line" to 0xf18b, "fire-line" to 0xed33,
    "calendar-line" to 0xeb27, "time-line" to 0xf20f,
    "flag-line" to 0xed3b,
    "information-line" to 0xee59,
    "shield-line" to 0xf108, "bug-line" to 0xeb07,
    "question-line" to 0xf045, "more-line" to 0xef79,
    "money-cny-circle-line" to 0xef61,
    "briefcase-line" to 0xeaf5,
    "hand-coin-line" to 0xedf1
)

/**
 * Has the same 26 short keys as ICON_CODE and nothing else, so every -line key falls through to
 * the default color in catIconColor. Several keys share one value; for example, food, gas and
 * redpacket all use 0xFFE5484D.
 */
private val OLD_ICON_COLOR: Map<String, Color> = mapOf(
    "food" to Color(0xFFE5484D), "veggie" to Color(0xFF07C160),
    "fruit" to Color(0xFFE08700), "snack" to Color(0xFFD8497C),
    "house" to Color(0xFF7C5CF6), "car" to Color(0xFF3574E0),
    "gas" to Color(0xFFE5484D), "comm" to Color(0xFFE08700),
    "shop" to Color(0xFF07C160), "medical" to Color(0xFF0EA5A5),
    "transport" to Color(0xFF3574E0), "daily" to Color(0xFF8B6B4A),
    "game" to Color(0xFF7C5CF6), "clothes" to Color(0xFFD8497C),
    "redpacket" to Color(0xFFE5484D), "beauty" to Color(0xFFF0598A),
    "study" to Color(0xFF3574E0), "sport" to Color(0xFF07C160),
    "pet" to Color(0xFFE08700), "other" to Color(0xFF8A919E),
    "salary" to Color(0xFF07C160), "bonus" to Color(0xFFE08700),
    "invest" to Color(0xFF1677FF), "parttime" to Color(0xFF3574E0),
    "reimburse" to Color(0xFF0EA5A5), "refund" to Color(0xFF07C160)
)

/**
 * Values mix short keys such as veggie, gas and beauty with -line keys, so a hint must be resolved
 * through catIconCode and catIconColor rather than through a single table. For example, the hint
 * fire-line gets the default grey, while gas keeps its own red. Many names share one key: 早餐, 午餐
 * and 晚餐 all give restaurant-line. Both 书 and 书籍 are listed, as are 红包 and 红包收入.
 */
val NAME_ICON_HINT: Map<String, String> = mapOf(
    "餐饮" to "restaurant-line", "早餐" to "restaurant-line", "午餐" to "restaurant-line",
    "晚餐" to "restaurant-line", "外卖" to "restaurant-2-line", "饭店" to "restaurant-line",
    "买菜" to "shopping-basket-line", "蔬菜" to "veggie", "水果" to "fruit",
    "零食" to "snack", "饮料" to "drinks-line", "咖啡" to "cup-line", "奶茶" to "cup-line",
    "蛋糕" to "cake-3-line", "面包" to "bread-line", "酒" to "beer-line",
    "购物" to "shopping-bag-line", "日用" to "scissors-line", "服饰" to "shirt-line",
    "衣服" to "shirt-line", "鞋" to "shirt-line", "化妆" to "beauty", "美容" to "beauty",
    "理发" to "scissors-line", "住房" to "home-line", "房租" to "home-line",
    "房贷" to "bank-card-line", "物业" to "home-line", "水费" to "water-flash-line",
    "电费" to "lightbulb-line", "燃气" to "gas", "取暖" to "fire-line",
    "通讯" to "cellphone-line", "话费" to "cellphone-line", "网费" to "wifi-line",
    "交通" to "transport", "打车" to "taxi-line", "公交" to "bus-line",
    "地铁" to "subway-line", "加油" to "gas-station-line", "停车" to "parking-line",
    "汽车" to "car-line", "火车" to "train-line", "机票" to "send-plane-line", "飞机" to "send-plane-line",
    "医疗" to "hospital-line", "看病" to "stethoscope-line", "药品" to "medicine-bottle-line",
    "买药" to "capsule-line", "体检" to "heart-pulse-line", "保险" to "shield-line",
    "学习" to "book-line", "书籍" to "book-line", "书" to "book-line", "学费" to "graduation-cap-line",
    "培训" to "school-line", "文具" to "pencil-line",
    "娱乐" to "game-line", "游戏" to "gamepad-line", "电影" to "film-line", "旅游" to "road-map-line",
    "运动" to "run-line", "健身" to "sport", "宠物" to "pet",
    "孩子" to "user-2-line", "宝宝" to "user-2-line", "玩具" to "gift-2-line",
    "礼物" to "gift-line", "请客" to "goblet-line", "聚会" to "goblet-line",
    "烟" to "fire-line", "捐款" to "hand-heart-line", "红包" to "redpacket",
    "孝亲" to "heart-line", "孝敬" to "heart-line", "人情" to "hand-heart-line",
    "其它" to "other", "其他" to "other", "工资" to "salary", "薪水" to "salary",
    "奖金" to "bonus", "兼职" to "parttime", "理财" to "invest", "投资" to "invest",
    "报销" to "reimburse", "退款" to "refund", "红包收入" to "redpacket",
    "利息" to "coin-line", "分红" to "trophy-line", "生意" to "briefcase-line", "卖" to "briefcase-line"
)

/**
 * Returns a code for any string, so a blank, unknown or misspelled key never fails and simply
 * draws the same glyph as other. Example: taxi-line misses ICON_CODE and returns 0xf1ea from
 * NEW_ICON_CODE, while food is answered by ICON_CODE without reaching the second table.
 */
fun catIconCode(key: String): Int = ICON_CODE[key] ?: NEW_ICON_CODE[key] ?: Remix.OTHER

/**
 * Uses only OLD_ICON_COLOR and the dark flag, so the icon code and color for one key are looked up
 * independently. An icon's glyph and its tint can therefore come from different tables, as with
 * any -line key.
 */
fun catIconColor(key: String, dark: Boolean): Color {
    // The default 0xFF8A919E equals the entry for other, so every -line key, such as taxi-line,
    // and every unknown key is tinted exactly like other.
    val c = OLD_ICON_COLOR[key] ?: Color(0xFF8A919E)
    // lerp with fraction 0.28f moves the color 28% of the way toward white, where 0 would keep c
    // unchanged and 1 would give pure white. This lifts the tint for dark themes. Both inputs are
    // fully opaque, so the result stays opaque. The light-theme path returns the table color
    // itself without any blending.
    return if (dark) lerp(c, Color.White, 0.28f) else c
}
