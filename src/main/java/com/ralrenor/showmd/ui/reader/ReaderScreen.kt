/*
 * Renders the reader by collecting ReaderViewModel's uiState and showing a spinner while loading,
 * an error with an optional retry, or the rendered markdown in one vertically scrolled column. A
 * table-of-contents drawer, an in-bar search with match navigation and an overflow menu for
 * sharing, PDF export and removal from recent files surround that content. One ScrollState is
 * shared by the effects: the first restores the saved offset and then reports debounced positions,
 * a disposable effect runs when the screen leaves, and search jumps turn character positions into
 * offsets with estimateScrollOffset. Dialog, menu and export flags are local Compose state, not
 * ViewModel state.
 */
package com.ralrenor.showmd.ui.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Toc
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralrenor.showmd.ui.components.EmptyState
import com.ralrenor.showmd.utils.ShareUtils
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * FlowPreview is required for debounce on the scroll flow; the Material3 opt-in covers
 * experimental components such as TopAppBar.
 */
@OptIn(ExperimentalMaterial3Api::class, FlowPreview::class)
@Composable
fun ReaderScreen(
    onNavigateBack: () -> Unit,
    viewModel: ReaderViewModel = hiltViewModel()
) {
    // The State object is kept alongside its value so coroutines such as the table-of-contents
    // jump and the PDF export read the latest state when they run, not the snapshot of this
    // composition.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // This one ScrollState drives the markdown column and is what the restore, save and jump code
    // reads and moves.
    val scrollState = rememberScrollState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // Kept as MutableState objects rather than delegated vars because exportReaderPdf is handed
    // the objects themselves and can change them from its coroutine.
    val showPdfExportDialog = remember { mutableStateOf(false) }
    val isExportingPdf = remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }
    // True only once loading has finished without an error; it gates the restore effect and the
    // toolbar's drawer, search and menu buttons.
    val isContentShown = !state.isLoading && state.error == null

    // Once the content is laid out (maxValue leaves its initial Int.MAX_VALUE), the saved position
    // is restored; only then does scrolling save new positions, so the restore is not overwritten.
    LaunchedEffect(isContentShown) {
        // The effect restarts whenever isContentShown flips, so a retry that reloads the file
        // cancels the running collector and restores the position again once the content is back.
        if (!isContentShown) return@LaunchedEffect
        snapshotFlow { scrollState.maxValue }.first { it != Int.MAX_VALUE }
        // Read through uiState rather than state, so the value is current at the moment the wait
        // above ends.
        scrollState.scrollTo(uiState.value.initialScrollPosition)
        // debounce(300) forwards a position only after scrolling has been still for 300 ms, so a
        // fling reports once instead of on every frame; collect does not return, so this runs
        // until the effect is cancelled.
        snapshotFlow { scrollState.value }.debounce(300).collect(ReaderPositionCollector(viewModel))
    }
    // SaveReadingPositionOnDispose is the DisposableEffectResult, so its dispose runs when the
    // screen leaves composition or either key changes; a scroll from the last 300 ms is still
    // pending in the debounce at that point and never reaches the collector.
    DisposableEffect(viewModel, scrollState) { SaveReadingPositionOnDispose(viewModel, scrollState) }

    // The current search match is brought into view.
    LaunchedEffect(state.searchMatchPositions, state.currentSearchMatchIndex) {
        // No match, or an index out of range, leaves the scroll where it is; the effect restarts
        // whenever the match list or the current index changes.
        val position = state.searchMatchPositions.getOrNull(state.currentSearchMatchIndex) ?: return@LaunchedEffect
        // The offset is proportional to the match's index in the raw markdown, so it is only an
        // estimate of where the rendered text sits: a match at character 3000 of 12000 with
        // maxValue 6000 scrolls to 1500.
        scrollState.animateScrollTo(estimateScrollOffset(position, state.markdownContent.length, scrollState.maxValue))
    }

    // Swipe gestures are enabled only while the drawer is open, so a horizontal swipe over the
    // text cannot pull it out; it opens through the toolbar button and can then be swiped shut.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen,
        drawerContent = {
            ModalDrawerSheet {
                Text(
                    text = "目录",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 28.dp, vertical = 16.dp)
                )
                LazyColumn {
                    // Entries are never marked selected, and each one indents 16dp per level below
                    // the first, so level 1 starts at 12dp and level 3 at 44dp. A tap hands the
                    // drawer, scroll state, entry and uiState to scrollToTocEntry in a coroutine.
                    items(state.tocEntries) { entry ->
                        NavigationDrawerItem(
                            label = { Text(entry.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            selected = false,
                            onClick = {
                                coroutineScope.launch { scrollToTocEntry(drawerState, scrollState, entry, uiState) }
                            },
                            modifier = Modifier.padding(start = (12 + (entry.level - 1) * 16).dp, end = 12.dp)
                        )
                    }
                }
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        if (state.isSearchActive) {
                            // While search is active, the title slot becomes the query field, and
                            // each edit goes to the handler built by searchQueryHandler.
                            TextField(
                                value = state.searchQuery,
                                onValueChange = searchQueryHandler(viewModel),
                                placeholder = { Text("搜索") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                        } else {
                            Text(state.fileName, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onNavigateBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                        }
                    },
                    actions = {
                        if (state.isSearchActive) {
                            val count = state.searchMatchPositions.size
                            // The counter is one-based for display: index 0 of 4 matches reads
                            // 1/4, and no matches reads 0/0 rather than 1/0.
                            Text(
                                text = if (count == 0) "0/0" else "${state.currentSearchMatchIndex + 1}/$count",
                                style = MaterialTheme.typography.labelLarge
                            )
                            IconButton(onClick = previousSearchMatchAction(viewModel)) {
                                Icon(Icons.Default.KeyboardArrowUp, contentDescription = "上一处")
                            }
                            IconButton(onClick = nextSearchMatchAction(viewModel)) {
                                Icon(Icons.Default.KeyboardArrowDown, contentDescription = "下一处")
                            }
                            IconButton(onClick = closeSearchAction(viewModel)) {
                                Icon(Icons.Default.Close, contentDescription = "关闭搜索")
                            }
                        } else if (isContentShown) {
                            // These buttons exist only while content is shown; while loading or on
                            // error the bar holds just the title and the back button.
                            IconButton(onClick = { coroutineScope.launch { toggleDrawer(drawerState) } }) {
                                Icon(Icons.AutoMirrored.Filled.Toc, contentDescription = "目录")
                            }
                            IconButton(onClick = viewModel::toggleSearch) {
                                Icon(Icons.Default.Search, contentDescription = "搜索")
                            }
                            IconButton(onClick = { showMenu = true }) {
                                Icon(Icons.Default.MoreVert, contentDescription = "更多")
                            }
                            // The menu is shown through its expanded flag, and each item clears
                            // that flag before it acts.
                            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                                DropdownMenuItem(
                                    text = { Text("分享") },
                                    leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
                                    onClick = {
                                        showMenu = false
                                        ShareUtils.shareMarkdownFile(
                                            context, state.uriString, state.fileName, state.markdownContent
                                        ).onFailure { error ->
                                            ShareUtils.shareMarkdownText(context, state.fileName, state.markdownContent)
                                            // When sharing the file by its URI fails, the text
                                            // itself is shared instead, and a snackbar reporting
                                            // the error is launched in a coroutine because showing
                                            // it suspends.
                                            coroutineScope.launch { showShareFallbackSnackbar(snackbarHostState, error) }
                                        }
                                    }
                                )
                                // This only opens the confirmation dialog; the export starts from
                                // that dialog's confirm button.
                                DropdownMenuItem(
                                    text = { Text("导出 PDF") },
                                    leadingIcon = { Icon(Icons.Default.PictureAsPdf, contentDescription = null) },
                                    onClick = {
                                        showMenu = false
                                        showPdfExportDialog.value = true
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("从最近阅读移除") },
                                    leadingIcon = { Icon(Icons.Default.DeleteOutline, contentDescription = null) },
                                    onClick = {
                                        showMenu = false
                                        viewModel.removeCurrentFromRecent()
                                    }
                                )
                            }
                        }
                    }
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // Branch order matters: loading wins over an error, and the content is composed
                // only when neither applies, which is the same condition as isContentShown.
                when {
                    state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    // Retry is offered only when uriString is not blank; otherwise the error shows
                    // without a button, and actionIcon is ignored.
                    state.error != null -> EmptyState(
                        icon = Icons.Default.ErrorOutline,
                        title = "无法打开文件",
                        message = state.error,
                        modifier = Modifier.align(Alignment.Center),
                        actionText = if (state.uriString.isNotBlank()) "重试" else null,
                        actionIcon = Icons.Default.Refresh,
                        onAction = retryLoadAction(viewModel)
                    )
                    else -> MarkdownContent(
                        markdown = state.markdownContent,
                        onCopyCode = { code ->
                            clipboard.setText(AnnotatedString(code))
                            coroutineScope.launch { showCodeCopiedSnackbar(snackbarHostState) }
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .padding(horizontal = 20.dp, vertical = 16.dp)
                    )
                }
            }
        }
    }

    if (showPdfExportDialog.value) {
        // While an export runs, the outside-tap dismissal and both buttons are disabled, so the
        // dialog can neither close nor start a second export.
        AlertDialog(
            onDismissRequest = { if (!isExportingPdf.value) showPdfExportDialog.value = false },
            icon = { Icon(Icons.Default.PictureAsPdf, contentDescription = null) },
            title = { Text("导出 PDF") },
            text = {
                Column {
                    Text("文档会转换为网页排版，交给系统打印服务；在打印界面选择“另存为 PDF”即可保存。")
                    // A progress bar sits under the explanation for as long as isExportingPdf
                    // stays true.
                    if (isExportingPdf.value) {
                        Spacer(Modifier.height(16.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !isExportingPdf.value,
                    onClick = {
                        isExportingPdf.value = true
                        coroutineScope.launch {
                            // Nothing on this screen resets isExportingPdf after it is set;
                            // exportReaderPdf is handed both flags and the snackbar host and runs
                            // with the latest uiState.
                            exportReaderPdf(context, uiState, snackbarHostState, showPdfExportDialog, isExportingPdf)
                        }
                    }
                ) { Text("导出") }
            },
            dismissButton = {
                TextButton(
                    enabled = !isExportingPdf.value,
                    onClick = { showPdfExportDialog.value = false }
                ) { Text("取消") }
            }
        )
    }
}
