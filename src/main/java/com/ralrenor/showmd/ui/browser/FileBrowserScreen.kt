/*
 * Renders a directory browser driven by FileBrowserViewModel's uiState, which has two modes: a
 * blank currentUri shows the list of authorized bookmark folders, and any other value shows the
 * contents of that folder. Taps on folders call viewModel.navigateTo with the folder's uriString.
 * Taps on Markdown files are passed out through onNavigateToReader. New folders come from the
 * system tree picker, whose result goes to viewModel.addBookmark. The back arrow either leaves the
 * screen or calls viewModel.navigateUp, depending on the mode.
 */
package com.ralrenor.showmd.ui.browser

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FolderOff
import androidx.compose.material.icons.filled.FolderSpecial
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralrenor.showmd.ui.components.EmptyState
import com.ralrenor.showmd.ui.components.FileItem

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FileBrowserScreen(
    onNavigateBack: () -> Unit,
    onNavigateToReader: (String) -> Unit,
    onNavigateToDirectory: (String) -> Unit,
    viewModel: FileBrowserViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and
    // recomposes this screen on every new state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Mode flag used for the titles, the back arrow, the floating button and the branch choice
    // below; a blank string, including whitespace only, counts as the root list.
    val isAuthorizedRoot = uiState.currentUri.isBlank()

    // OpenDocumentTree returns null when the user cancels, and the let skips that case, so only a
    // chosen tree URI reaches addBookmark.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocumentTree()
    ) { uri -> uri?.let(viewModel::addBookmark) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Title and subtitle switch with the mode, so the header changes as soon
                        // as currentUri becomes blank or non-blank.
                        Text(
                            text = if (isAuthorizedRoot) "已授权目录" else "文件浏览",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = if (isAuthorizedRoot) "选择一个目录继续" else "仅显示文件夹和 Markdown 文件",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (isAuthorizedRoot) onNavigateBack() else viewModel.navigateUp()
                        }
                    ) {
                        // At the root, the arrow calls onNavigateBack and leaves the screen;
                        // inside a folder it calls viewModel.navigateUp and keeps this screen
                        // open.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        floatingActionButton = {
            if (isAuthorizedRoot && uiState.bookmarks.isNotEmpty()) {
                // Shown only at the root with at least one bookmark; when there are no bookmarks,
                // the empty state's own button launches the picker instead.
                ExtendedFloatingActionButton(
                    text = { Text("授权目录") },
                    icon = { Icon(Icons.Default.Add, contentDescription = null) },
                    onClick = { picker.launch(null) },
                    shape = RoundedCornerShape(16.dp),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Branch order sets priority: loading wins over everything, then an error, and only
            // after those the root and folder views. For example, an error at the root hides the
            // bookmark list even if bookmarks exist.
            when {
                uiState.isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                // The action depends on the mode: at the root it offers the picker again, and
                // inside a folder it calls navigateTo with an empty string.
                uiState.error != null -> {
                    EmptyState(
                        icon = Icons.Default.FolderOff,
                        title = "无法打开目录",
                        message = uiState.error ?: "未知错误",
                        modifier = Modifier.align(Alignment.Center),
                        actionText = if (isAuthorizedRoot) "授权目录" else "返回目录列表",
                        actionIcon = if (isAuthorizedRoot) Icons.Default.Add else Icons.AutoMirrored.Filled.ArrowBack,
                        onAction = {
                            if (isAuthorizedRoot) picker.launch(null) else viewModel.navigateTo("")
                        }
                    )
                }

                // Reached only when not loading and no error, so an empty bookmark list here means
                // nothing has been authorized yet.
                isAuthorizedRoot && uiState.bookmarks.isEmpty() -> {
                    EmptyState(
                        icon = Icons.Default.FolderSpecial,
                        title = "没有授权的目录",
                        message = "授权包含 Markdown 文件的文件夹后，可以直接从这里进入阅读。",
                        modifier = Modifier.align(Alignment.Center),
                        actionText = "授权目录",
                        actionIcon = Icons.Default.Add,
                        onAction = { picker.launch(null) }
                    )
                }

                isAuthorizedRoot -> {
                    // The 96 dp bottom padding lets the last bookmark scroll above the floating
                    // button, which appears only in this root view.
                    LazyColumn(
                        contentPadding = PaddingValues(
                            start = 12.dp,
                            top = 8.dp,
                            end = 12.dp,
                            bottom = 96.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        val bookmarks = uiState.bookmarks
                        // Keys are the uriString values, which LazyColumn requires to be unique
                        // within the list; duplicate keys make it throw. The enter spec delays
                        // each row by index times 30 ms, so row 5 has a 150 ms delay before its
                        // 200 ms fade and 250 ms slide, which starts a third of the row height
                        // below its place.
                        itemsIndexed(
                            items = bookmarks,
                            key = { _, bookmark -> bookmark.uriString }
                        ) { index, bookmark ->
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(
                                    animationSpec = tween(
                                        durationMillis = 200,
                                        delayMillis = index * 30
                                    )
                                ) + slideInVertically(
                                    animationSpec = tween(
                                        durationMillis = 250,
                                        delayMillis = index * 30
                                    ),
                                    initialOffsetY = { fullHeight -> fullHeight / 3 }
                                )
                            ) {
                                // A bookmark tap opens that folder inside this same screen through
                                // the view model; no outer navigation callback is used.
                                FileItem(
                                    fileNode = bookmark,
                                    onClick = { viewModel.navigateTo(bookmark.uriString) }
                                )
                            }
                        }
                    }
                }

                // Reached only for a folder view, not the root, with no loading and no error: the
                // folder produced no entries to list.
                uiState.files.isEmpty() -> {
                    EmptyState(
                        icon = Icons.Default.FolderOff,
                        title = "目录为空",
                        message = "此目录中没有文件夹或 Markdown 文件",
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                else -> {
                    // There is no floating button in folder view, so this list uses even 12 dp
                    // horizontal and 8 dp vertical padding.
                    LazyColumn(
                        contentPadding = PaddingValues(
                            horizontal = 12.dp,
                            vertical = 8.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        val files = uiState.files
                        // Uses the same uriString keys and the same index-based stagger as the
                        // bookmark list. The same uniqueness rule applies to file URIs.
                        itemsIndexed(
                            items = files,
                            key = { _, file -> file.uriString }
                        ) { index, file ->
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(
                                    animationSpec = tween(
                                        durationMillis = 200,
                                        delayMillis = index * 30
                                    )
                                ) + slideInVertically(
                                    animationSpec = tween(
                                        durationMillis = 250,
                                        delayMillis = index * 30
                                    ),
                                    initialOffsetY = { fullHeight -> fullHeight / 3 }
                                )
                            ) {
                                FileItem(
                                    fileNode = file,
                                    onClick = {
                                        if (file.isDirectory) {
                                            // Folders stay inside this screen: navigateTo updates
                                            // the view model, and the next uiState redraws this
                                            // list.
                                            viewModel.navigateTo(file.uriString)
                                        } else if (file.isMarkdownFile) {
                                            // Only entries with isMarkdownFile leave the screen;
                                            // an entry that is neither a directory nor Markdown
                                            // does nothing when tapped.
                                            onNavigateToReader(file.uriString)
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
