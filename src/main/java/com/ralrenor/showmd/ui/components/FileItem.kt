/*
 * Renders one row of a file list: a folder or document icon chosen by isDirectory, the name cut to
 * one line, a size line for files only, and an optional trailing icon button. Tapping the row
 * calls onClick, while the trailing button has its own onActionClick, so the two actions stay
 * separate.
 */
package com.ralrenor.showmd.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralrenor.showmd.domain.model.FileNode

/**
 * 文件列表行：文件夹或文件的图标、名称、大小，以及可选的行尾操作
 */
@Composable
fun FileItem(
    fileNode: FileNode,
    onClick: () -> Unit,
    actionIcon: ImageVector? = null,
    actionContentDescription: String? = null,
    onActionClick: () -> Unit = {}
) {
    // Clipping before clickable keeps the ripple inside the rounded corners; padding comes after
    // clickable, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = if (fileNode.isDirectory) Icons.Default.Folder else Icons.AutoMirrored.Filled.Article,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(16.dp))
        // The weight gives the text column whatever width the icon and optional button leave, so a
        // long name ellipsizes instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = fileNode.name,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Directories show no size line, so getDisplaySize is only called for files.
            if (!fileNode.isDirectory) {
                Text(
                    text = fileNode.getDisplaySize(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // Without actionIcon no button is drawn, and actionContentDescription goes unused.
        if (actionIcon != null) {
            IconButton(onClick = onActionClick) {
                Icon(imageVector = actionIcon, contentDescription = actionContentDescription)
            }
        }
    }
}
