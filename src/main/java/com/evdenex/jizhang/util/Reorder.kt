package com.evdenex.jizhang.util

/**
 * Pure re-ordering helpers used by drag-to-reorder.
 * Index-based, so they are easy to unit test and don't depend on Compose.
 */
object Reorder {

    /**
     * Move the element at [from] to index [to]. Returns the same list instance when the
     * move is a no-op (indices out of range or equal).
     */
    fun <T> move(list: List<T>, from: Int, to: Int): List<T> {
        if (from == to) return list
        // Out-of-range indices return the input as it is instead of throwing.
        if (from !in list.indices || to !in list.indices) return list
        val out = list.toMutableList()
        // Inserting into the shortened list still puts the element at [to] in the result, e.g.
        // [a,b,c,d] with from 0, to 2 gives [b,c,a,d].
        out.add(to, out.removeAt(from))
        return out
    }

    /**
     * Given the index drag started from, the accumulated vertical [dragY] in px, and the
     * approximate row [itemHeightPx], return the clamped target index.
     */
    fun targetIndex(startIndex: Int, dragY: Float, itemHeightPx: Float, count: Int): Int {
        // With no rows or a non-positive row height, drag distance can't be turned into rows.
        // Count 0 yields 0.
        if (count <= 0 || itemHeightPx <= 0f) return startIndex.coerceIn(0, (count - 1).coerceAtLeast(0))
        // Math.round rounds halves upward: 150px at 100px rows moves +2, but -150px moves -1.
        val moved = startIndex + Math.round(dragY / itemHeightPx)
        return moved.coerceIn(0, count - 1)
    }

    /**
     * True if indices [from] and [to] are both inside [list] and classify into the same
     * group per [groupOf].
     */
    fun <T> canSwap(list: List<T>, from: Int, to: Int, groupOf: (T) -> Int): Boolean {
        // Neighbours past either end are refused before groupOf is called.
        if (from !in list.indices || to !in list.indices) return false
        return groupOf(list[from]) == groupOf(list[to])
    }

    /**
     * Swap the element whose [idOf] == [id] with its neighbour in [list] (mutated in place).
     * [up] chooses the neighbour (up = toward index 0). Returns true if a swap happened.
     * Only swaps when the two are in the same group per [groupOf], so group
     * boundaries stay put.
     */
    fun <T> swapNeighbor(list: MutableList<T>, id: Long, up: Boolean,
                         idOf: (T) -> Long, groupOf: (T) -> Int): Boolean {
        val from = list.indexOfFirst { idOf(it) == id }
        if (from < 0) return false
        val to = if (up) from - 1 else from + 1
        if (!canSwap(list, from, to, groupOf)) return false
        val tmp = list[from]; list[from] = list[to]; list[to] = tmp
        return true
    }

    /** Positions in [list] of rows in the same group as [id] (per [groupOf]). */
    fun <T> groupIndices(list: List<T>, id: Long, idOf: (T) -> Long,
                         groupOf: (T) -> Int): List<Int> {
        val me = list.indexOfFirst { idOf(it) == id }
        if (me < 0) return emptyList()
        val group = groupOf(list[me])
        // Indices come out ascending, and the group need not be contiguous, so a position in this
        // result is the row's group position.
        return list.indices.filter { groupOf(list[it]) == group }
    }

    /**
     * Position of [id] among the rows in its own group (0-based), per [groupOf].
     */
    fun <T> groupIndexOf(list: List<T>, id: Long, idOf: (T) -> Long,
                         groupOf: (T) -> Int): Int {
        val me = list.indexOfFirst { idOf(it) == id }
        if (me < 0) return -1
        return groupIndices(list, id, idOf, groupOf).indexOf(me)
    }

    /**
     * Target group-position for a row being dragged whose current position in its group is
     * [currentGroupIndex], given accumulated vertical [offsetY] and approximate row [rowPx],
     * clamped to [0, groupSize-1]. Unlike [targetIndex] this is computed in group space, so a
     * drag never crosses a group boundary implicitly.
     */
    fun dragTarget(currentGroupIndex: Int, offsetY: Float, rowPx: Float, groupSize: Int): Int {
        if (groupSize <= 0) return 0
        if (rowPx <= 0f) return currentGroupIndex.coerceIn(0, groupSize - 1)
        val moved = currentGroupIndex + Math.round(offsetY / rowPx)
        return moved.coerceIn(0, groupSize - 1)
    }

    /**
     * Move the row [id] (which must be in the same group per [groupOf]) to position
     * [groupIndex] among its group's rows, mutating [list] in place. Other groups are
     * untouched. Returns the clamped group index, or -1 if [id] not found.
     */
    fun <T> moveWithinGroup(list: MutableList<T>, id: Long, groupIndex: Int,
                            idOf: (T) -> Long, groupOf: (T) -> Int): Int {
        val indices = groupIndices(list, id, idOf, groupOf)
        if (indices.isEmpty()) return -1
        val from = indices.firstOrNull { idOf(list[it]) == id } ?: return -1
        val clamped = groupIndex.coerceIn(0, indices.size - 1)
        // Maps group position back to a real list index, e.g. a group at [1,3,4] with groupIndex 2
        // gives 4.
        val realTo = indices[clamped]
        if (realTo == from) return clamped
        // Removing first and then inserting at realTo leaves the row at realTo, so it lands at the
        // requested group position. Rows of other groups keep their relative order.
        list.add(realTo, list.removeAt(from))
        return clamped
    }
}
