/*
 * Lists glyph code points of the Remix icon font as Int constants. RmxIcon turns each one into a
 * single character drawn with RemixFont. Every value is below 0x10000, so code.toChar() maps it to
 * one UTF-16 char with no surrogate pair. Some names share a value and so draw the same glyph.
 */
package com.evdenex.jizhang.ui

/**
 * Each constant is a compile-time Int that is passed as RmxIcon's code argument. A new entry must
 * stay below 0x10000, because Int.toChar() keeps only the low 16 bits.
 */
object Remix {
    const val BOOK_OPEN_LINE = 0xEADB
    const val MORE_2_LINE = 0xEF77
    const val INFORMATION_LINE = 0xEE59
    const val MEDICAL = 0xEE11
    const val HOUSE = 0xEE1D
    const val INVEST = 0xEEAB
    const val PRICE_TAG_3_LINE = 0xF023
    const val MUSIC_2_LINE = 0xEF83
    const val SMARTPHONE_LINE = 0xF15A
    const val GLOBAL_LINE = 0xEDCF
    const val TRANSPORT = 0xEB11
    const val GAS = 0xED33
    const val PET = 0xEAB8
    const val WALLET_3_LINE = 0xF2AC
    const val MOON_LINE = 0xEF75
    const val FRUIT = 0xEA40
    /**
     * Same value as SMARTPHONE_LINE, so both names render the identical glyph.
     */
    const val COMM = 0xF15A
    const val ARROW_LEFT_S_LINE = 0xEA64
    const val ARROW_DOWN_S_LINE = 0xEA4E
    const val APPS_2_FILL = 0xEA41
    const val BILL_LINE = 0xEAC2
    const val CHECK_LINE = 0xEB7B
    const val CALENDAR_LINE = 0xEB27
    const val PRICE_TAG_2_LINE = 0xEEFF
    const val BILL_FILL = 0xEAC1
    const val CHECKBOX_CIRCLE_FILL = 0xEB7C
    const val CHECKBOX_CIRCLE_LINE = 0xEB7D
    const val CLOSE_LINE = 0xEB99
    const val CLOUD_FILL = 0xEB9C
    const val CLOUD_LINE = 0xEB9D
    const val REFUND = 0xF066
    const val BONUS = 0xEA8A
    const val SEARCH_LINE = 0xF0D1
    const val RESTART_LINE = 0xF080
    const val DATABASE_2_LINE = 0xEC16
    const val PIE_CHART_2_FILL = 0xEFF5
    const val PIE_CHART_2_LINE = 0xEFF6
    const val CHECKBOX_MULTIPLE_LINE = 0xEB88
    const val BUG_LINE = 0xEB07
    const val CAMERA_LINE = 0xEB31
    const val SNACK = 0xEB1B
    const val SPORT = 0xEAA8
    const val GAME = 0xEDAB
    const val VEGGIE = 0xF007
    const val STICKY_NOTE_LINE = 0xF19B
    const val BEAUTY = 0xF0BF
    const val ARROW_LEFT_LINE = 0xEA60
    const val ARROW_RIGHT_LINE = 0xEA6C
    const val ARROW_LEFT_RIGHT_LINE = 0xEA62
    const val MAIL_LINE = 0xEEF6
    const val CAR = 0xEB39
    const val CLOTHES = 0xF1D5
    const val FOOD = 0xF082
    const val LINK = 0xEEB2
    const val DELETE_BIN_6_LINE = 0xEC26
    const val ERROR_WARNING_LINE = 0xECA1
    const val FILE_COPY_2_LINE = 0xECD3
    const val FOLDER_3_LINE = 0xED54
    const val DAILY = 0xF2F5
    const val ARROW_RIGHT_S_LINE = 0xEA6E
    const val USER_3_LINE = 0xF256
    const val KEY_2_LINE = 0xEE6F
    const val EDIT_2_LINE = 0xEC80
    const val SHIELD_CHECK_LINE = 0xF100
    const val SHOP = 0xF116
    const val PARTTIME = 0xEAF5
    const val LOCK_PASSWORD_LINE = 0xEED0
    const val FILE_TEXT_LINE = 0xED0F
    const val DOWNLOAD_2_LINE = 0xEC54
    const val REFRESH_LINE = 0xF064
    const val CALENDAR_SCHEDULE_LINE = 0xF3F3
    const val IMAGE_2_LINE = 0xEE45
    const val EXTERNAL_LINK_LINE = 0xECAF
    const val SHIELD_KEYHOLE_LINE = 0xF107
    const val ADD_LINE = 0xEA13
    const val SETTINGS_3_LINE = 0xF0E6
    const val EXCHANGE_LINE = 0xECAD
    const val SHARE_LINE = 0xF0FE
    /**
     * Same value as BOOK_OPEN_LINE, so both names draw the same glyph.
     */
    const val STUDY = 0xEADB
    const val PALETTE_LINE = 0xEFC5
    const val TIME_LINE = 0xF20F
    const val APPS_2_LINE = 0xEA42
    const val DRAG_MOVE_2_LINE = 0xEC60
    const val REDPACKET = 0xF060
    const val LIGHTBULB_LINE = 0xEEA9
    const val OTHER = 0xEF79
    const val REIMBURSE = 0xECEF
    const val SALARY = 0xEF61
    const val UPLOAD_2_LINE = 0xF24A
    const val USER_3_FILL = 0xF255
}
