// Build scaffolding while the tree is brought into the build part by part: MainActivity (and
// through AddEntry the widgets and AppStore) needs Root, which needs every screen. This empty Root
// stands in for ui/Root.kt until that file compiles; then this file and its pom entry go.
package com.evdenex.jizhang.ui

import androidx.compose.runtime.Composable
import com.evdenex.jizhang.data.AppStore

@Composable
fun Root(store: AppStore) {}
