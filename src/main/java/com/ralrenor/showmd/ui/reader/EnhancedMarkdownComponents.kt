package com.ralrenor.showmd.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListBlock
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text as TextNode
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.Parser

/** 复制代码图标 */
private val copyCodeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = "复制代码",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * 渲染 Markdown：与 PDF 导出相同的解析器和 GFM 扩展，按块逐个绘制
 */
@Composable
fun MarkdownContent(
    markdown: String,
    onCopyCode: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val document = remember(markdown) {
        Parser.builder()
            .extensions(listOf(TablesExtension.create(), StrikethroughExtension.create()))
            .build()
            .parse(markdown)
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        MarkdownBlocks(document, onCopyCode)
    }
}

@Composable
private fun MarkdownBlocks(parent: Node, onCopyCode: (String) -> Unit) {
    var child = parent.firstChild
    while (child != null) {
        MarkdownBlock(child, onCopyCode)
        child = child.next
    }
}

@Composable
private fun MarkdownBlock(node: Node, onCopyCode: (String) -> Unit) {
    val typography = MaterialTheme.typography
    when (node) {
        is Heading -> Text(
            text = inlineText(node),
            style = when (node.level) {
                1 -> typography.headlineMedium
                2 -> typography.headlineSmall
                3 -> typography.titleLarge
                4 -> typography.titleMedium
                else -> typography.titleSmall
            },
            fontWeight = FontWeight.SemiBold,
        )
        is Paragraph -> Text(text = inlineText(node), style = typography.bodyLarge)
        is BlockQuote -> Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            Box(
                Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.primaryContainer)
            )
            Column(
                modifier = Modifier.padding(start = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                MarkdownBlocks(node, onCopyCode)
            }
        }
        is ListBlock -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            var number = (node as? OrderedList)?.markerStartNumber ?: 1
            var item = node.firstChild
            while (item != null) {
                val marker = if (node is BulletList) "•" else "${number++}."
                Row {
                    Text(text = marker, style = typography.bodyLarge, modifier = Modifier.width(28.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        MarkdownBlocks(item, onCopyCode)
                    }
                }
                item = item.next
            }
        }
        is FencedCodeBlock -> CodeBlock(node.literal.trimEnd('\n'), onCopyCode)
        is IndentedCodeBlock -> CodeBlock(node.literal.trimEnd('\n'), onCopyCode)
        is HtmlBlock -> Text(text = node.literal.trimEnd('\n'), fontFamily = FontFamily.Monospace)
        is ThematicBreak -> HorizontalDivider()
        is TableBlock -> MarkdownTable(node)
        else -> MarkdownBlocks(node, onCopyCode)
    }
}

/** 代码块：等宽文字可横向滚动，右上角是复制按钮 */
@Composable
private fun CodeBlock(code: String, onCopyCode: (String) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
    ) {
        Text(
            text = code,
            style = TextStyle(fontFamily = FontFamily.Monospace),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(start = 14.dp, top = 14.dp, end = 48.dp, bottom = 14.dp),
        )
        IconButton(
            onClick = { onCopyCode(code) },
            modifier = Modifier.align(Alignment.TopEnd),
            content = copyCodeIcon,
        )
    }
}

/** 表格：每行等分列宽，表头加粗 */
@Composable
private fun MarkdownTable(table: TableBlock) {
    val borderColor = MaterialTheme.colorScheme.outlineVariant
    Column(modifier = Modifier.border(1.dp, borderColor)) {
        for (row in descendants(table).filterIsInstance<TableRow>()) {
            Row(modifier = Modifier.height(IntrinsicSize.Min)) {
                for (cell in children(row).filterIsInstance<TableCell>()) {
                    Text(
                        text = inlineText(cell),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (cell.isHeader) FontWeight.SemiBold else null,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .border(0.5.dp, borderColor)
                            .padding(8.dp),
                    )
                }
            }
        }
    }
}

private fun children(node: Node): List<Node> = generateSequence(node.firstChild) { it.next }.toList()

private fun descendants(node: Node): List<Node> = children(node).flatMap { listOf(it) + descendants(it) }

/** 行内元素：粗体、斜体、行内代码、链接、删除线；图片显示为替代文字 */
@Composable
private fun inlineText(node: Node): AnnotatedString {
    val linkColor = MaterialTheme.colorScheme.primary
    val codeBackground = MaterialTheme.colorScheme.surfaceVariant
    return buildAnnotatedString { appendInlines(node, linkColor, codeBackground) }
}

private fun AnnotatedString.Builder.appendInlines(parent: Node, linkColor: Color, codeBackground: Color) {
    for (node in children(parent)) {
        when (node) {
            is TextNode -> append(node.literal)
            is Code -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeBackground)) {
                append(node.literal)
            }
            is Emphasis -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                appendInlines(node, linkColor, codeBackground)
            }
            is StrongEmphasis -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                appendInlines(node, linkColor, codeBackground)
            }
            is Strikethrough -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                appendInlines(node, linkColor, codeBackground)
            }
            is Link -> withLink(
                LinkAnnotation.Url(
                    node.destination,
                    TextLinkStyles(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)),
                )
            ) {
                appendInlines(node, linkColor, codeBackground)
            }
            is Image -> appendInlines(node, linkColor, codeBackground)
            is SoftLineBreak -> append(' ')
            is HardLineBreak -> append('\n')
            is HtmlInline -> append(node.literal)
            else -> appendInlines(node, linkColor, codeBackground)
        }
    }
}
