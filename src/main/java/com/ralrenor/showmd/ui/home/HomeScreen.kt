/*
 * Renders the home screen from the view model's UI state, showing a loading spinner, an
 * empty-state prompt, or an animated list of recent files. A local isVisible flag flips to true
 * about 100 ms after the screen enters composition, and that flip drives the list's entrance
 * animation and the browse button's scale animation. Each row's action calls removeRecentFile
 * right away and then shows a snackbar; choosing its action calls restoreRecentFile with the same
 * uri string. Clearing the whole list only happens through a confirmation dialog controlled by
 * showClearDialog. Navigation is handed to the caller's two callbacks.
 */
package com.ralrenor.showmd.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralrenor.showmd.ui.components.EmptyState
import com.ralrenor.showmd.ui.components.FileItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * viewModel defaults to the Hilt-provided instance, so callers normally pass only the two
 * navigation callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalAnimationApi::class)
@Composable
fun HomeScreen(
    onNavigateToBrowser: (startPath: String) -> Unit,
    onNavigateToReader: (fileUri: String) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new emission recomposes
    // every branch below that reads uiState.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The same behavior instance goes to both the Scaffold's nestedScroll and the top bar, so
    // scrolling the list collapses the large bar. Giving them different instances would leave the
    // bar unconnected to the list's scrolling.
    val topBarScrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    val snackbarHostState = remember { SnackbarHostState() }
    // Coroutines launched here are cancelled when the screen leaves composition, so a snackbar
    // that is still waiting then can no longer trigger the undo.
    val coroutineScope = rememberCoroutineScope()
    // The flag is held with remember, not rememberSaveable, so an open dialog is not restored
    // after a configuration change.
    var showClearDialog by remember { mutableStateOf(false) }
    // Content starts hidden and animates in when the LaunchedEffect below sets this to true.
    var isVisible by remember { mutableStateOf(false) }

    // With a Unit key this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        delay(100)
        isVisible = true
    }

    Scaffold(
        modifier = Modifier.nestedScroll(topBarScrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = {},
                actions = {
                    if (uiState.recentFiles.isNotEmpty()) {
                        // The button is only composed when the list has entries, so with an empty
                        // list the clear dialog cannot be opened.
                        IconButton(
                            onClick = { showClearDialog = true }
                        ) {
                            Icon(Icons.Default.DeleteSweep, contentDescription = "清空最近阅读")
                        }
                    }
                },
                colors = TopAppBarDefaults.largeTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    scrolledContainerColor = MaterialTheme.colorScheme.surface
                ),
                scrollBehavior = topBarScrollBehavior
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (uiState.recentFiles.isNotEmpty()) {
                // Scales from 0 to 1 over 400 ms after a 260 ms delay. If the FAB is first
                // composed after isVisible is already true, it starts at the target value and does
                // not animate.
                val fabScale by animateFloatAsState(
                    targetValue = if (isVisible) 1f else 0f,
                    animationSpec = tween(
                        durationMillis = 400,
                        delayMillis = 260
                    ),
                    label = "fabScale"
                )
                // Both browse entry points pass an empty start path. Its meaning is left to the
                // onNavigateToBrowser implementation.
                ExtendedFloatingActionButton(
                    onClick = { onNavigateToBrowser("") },
                    icon = { Icon(Icons.Default.FolderOpen, contentDescription = null) },
                    text = { Text("浏览文件") },
                    modifier = Modifier.scale(fabScale),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    shape = RoundedCornerShape(12.dp)
                )
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // isLoading is checked first, so the spinner replaces the empty state while loading
            // even when the list is still empty.
            when {
                uiState.isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // The FAB is hidden in this case, so the empty state's own action is the only way
                // into the browser.
                uiState.recentFiles.isEmpty() -> {
                    EmptyState(
                        icon = Icons.AutoMirrored.Filled.Article,
                        title = "开始阅读第一份文档",
                        message = "选择设备中的 Markdown 文件，最近阅读会自动保存在这里。",
                        modifier = Modifier.align(Alignment.Center),
                        actionText = "浏览文件",
                        actionIcon = Icons.Default.FolderOpen,
                        onAction = { onNavigateToBrowser("") }
                    )
                }
                else -> {
                    // The slide starts one fifth of the content height lower. For example, 1000 px
                    // of content begins 200 px down while it fades in over 300 ms.
                    AnimatedVisibility(
                        visible = isVisible,
                        enter = fadeIn(tween(300)) + slideInVertically(
                            animationSpec = tween(360),
                            initialOffsetY = { it / 5 }
                        )
                    ) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 24.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Default.History,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                Spacer(Modifier.width(8.dp))
                                Column {
                                    Text(
                                        text = "最近阅读",
                                        style = MaterialTheme.typography.titleMedium,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    Text(
                                        text = "继续打开本地 Markdown 文档",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                            // The 96 dp bottom padding lets the last row scroll clear of the
                            // floating action button.
                            LazyColumn(
                                contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 4.dp, bottom = 96.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                // Rows are keyed by uriString, so a removed and then restored file
                                // gets its row identity back. LazyColumn requires keys to be
                                // unique, so two entries with the same uriString would break the
                                // list.
                                itemsIndexed(
                                    items = uiState.recentFiles,
                                    key = { _, file -> file.uriString }
                                ) { index, fileNode ->
                                    val startDelay = index * 36
                                    AnimatedVisibility(
                                        visible = isVisible,
                                        enter = fadeIn(tween(260, startDelay)) +
                                            slideInVertically(tween(260, startDelay)) { it / 3 }
                                    ) {
                                        FileItem(
                                            fileNode = fileNode,
                                            onClick = { onNavigateToReader(fileNode.uriString) },
                                            actionIcon = Icons.Default.DeleteOutline,
                                            actionContentDescription = "移除最近阅读",
                                            onActionClick = {
                                                viewModel.removeRecentFile(fileNode.uriString)
                                                coroutineScope.launch {
                                                    // showSnackbar suspends until the snackbar is
                                                    // dismissed, its action is taken, or the Short
                                                    // duration ends. Calls made while one is showing
                                                    // wait their turn, so removing several rows quickly
                                                    // queues their snackbars in order.
                                                    val result = snackbarHostState.showSnackbar(
                                                        message = "已从最近阅读移除",
                                                        actionLabel = "撤销",
                                                        withDismissAction = true,
                                                        duration = SnackbarDuration.Short
                                                    )
                                                    // A timeout or the dismiss button returns Dismissed,
                                                    // which leaves the removal in place. Only the action
                                                    // result leads to a restore.
                                                    if (result == SnackbarResult.ActionPerformed) {
                                                        // The removal already happened before the snackbar
                                                        // appeared, so undo is a separate restore call using
                                                        // the uriString captured when this row's callback
                                                        // was built.
                                                        viewModel.restoreRecentFile(fileNode.uriString)
                                                    }
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed after the Scaffold and outside it. Every exit path, including a tap
    // outside, resets the flag so the dialog closes.
    if (showClearDialog) {
        // The confirm button resets the flag before calling clearRecentFiles, so the dialog closes
        // on the next recomposition whatever that call does.
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            title = { Text("清空最近阅读") },
            text = { Text("将移除全部最近阅读记录及其阅读位置，此操作无法撤销。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearDialog = false
                        viewModel.clearRecentFiles()
                    }
                ) {
                    Text("清空")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearDialog = false }
                ) {
                    Text("取消")
                }
            }
        )
    }
}
