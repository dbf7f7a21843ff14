package com.evdenex.jizhang.util

/** 统计粒度：周、月、年。 */
enum class Granularity { WEEK, MONTH, YEAR }
