package com.vs.browser.bookmark.bookmarkhistory.bookmark.importexport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vs.base.log.Logger;
import com.vs.base.util.FileUtils;
import com.vs.common.util.IoUtils;
import com.vs.base.util.PathUtils;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * 导入/导出网址收藏管理类.
 */
public class BookmarkHtml {
    private static boolean imported = false;

    // 插入书签文件夹
    private static long insertFolder(String title, long folderId) {
        long time = System.currentTimeMillis();
        return DataManager.getInstance().insertBookmark(new Bookmark(null,
                title, "", 1,
                time, time, true,
                null, folderId, null,
                1, 0, "", "", 0));
    }

    // 插入书签
    private static long insertBookmark(String title, String url, long folderId) {
        long time = System.currentTimeMillis();
        return DataManager.getInstance().insertBookmark(new Bookmark(null,
                title, url, 1,
                time, time, true,
                null, folderId, 1,
                0, 0, "", "", 0));
    }

    /**
     * 导出书签到HTML文件
     *
     * @return 书签HTML文件的路径
     */
    public static String exportBookmarks() {
        BufferedSink bufferedSink = null;
        try {
            List<Bookmark> list = DataManager.getInstance().getChildBookmarks(0);
            if (list == null) {
                return null;
            }
            String bookmarkPath = PathUtils.getBaseDir() + "PureBrowser"
                    + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".html";
            File file = new File(bookmarkPath);
            if (file.exists()) {
                file.delete();
            }
            try {
                if (!file.createNewFile()) {
                    return null;
                }
                bufferedSink = Okio.buffer(Okio.sink(file));
                bufferedSink.writeUtf8("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<!-- This is an automatically generated file.\nIt will be read and overwritten.\nDO NOT EDIT! -->\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><p>\n");
            } catch (Exception e) {
                // 创建文件失败时直接放弃导出
                return null;
            }
            for (Bookmark b : list) {
                if (b.isBookmarkFolder()) {
                    writeFolder(bufferedSink, b);
                } else {
                    writeBookmark(bufferedSink, b);
                }
            }
            bufferedSink.writeUtf8("</DL><p>");
            bufferedSink.flush();
            if (FileUtils.exists(bookmarkPath))
                return bookmarkPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bufferedSink);
        }
        return null;
    }

    // 批量插入网址到数据库
    private static void insertBookmarks(ArrayList<Bookmark> list) {
        DataManager.getInstance().insertBookmarks(list);
    }

    // 转义HTML特殊字符，防止标题或网址破坏导出文件
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // 保存收藏夹到输出流
    private static void writeFolder(BufferedSink bufferedSink, Bookmark folder) {
        if (bufferedSink == null || folder == null) {
            return;
        }
        try {
            bufferedSink.writeUtf8("<DT><H3 DATA=\"FOLDER\">").writeUtf8(escapeHtml(folder.getTitle())).writeUtf8("</H3>\n");
            bufferedSink.writeUtf8("<DL><p>\n");
            List<Bookmark> list = DataManager.getInstance().getChildBookmarks(folder.getId());
            if (list != null) {
                for (Bookmark b : list) {
                    if (b.isBookmarkFolder()) {
                        writeFolder(bufferedSink, b);
                    } else {
                        writeBookmark(bufferedSink, b);
                    }
                }
            }
            bufferedSink.writeUtf8("</DL><p>\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 没有文件夹结构时，导入页面中的所有链接到根目录
    private static void importLinks(Element root) {
        try {
            ArrayList<Bookmark> list = new ArrayList<>();
            for (Element link : root.select("a[href]")) {
                String url = link.attr("href");
                String title = link.attr("title");
                if (TextUtils.isEmpty(title)) {
                    title = link.text();
                }
                long time = System.currentTimeMillis();
                list.add(new Bookmark(null, title, url,
                        1, time, time, true, null, 0L,
                        1, 0, 0, "", "", 0));
            }
            if (!list.isEmpty()) {
                insertBookmarks(list);
                imported = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 导入收藏夹
    private static void importFolder(Element folderList, long parentFolder) {
        if (null == folderList) {
            return;
        }
        List<Node> nodes = folderList.childNodes();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            if (node instanceof Element) {
                Element elem = (Element) node;
                if ("dt".equalsIgnoreCase(elem.tagName()) && (elem.childrenSize() > 0)) {
                    Element child = elem.child(0);
                    if ("h3".equalsIgnoreCase(child.tagName())) {
                        long folderId = insertFolder(child.text(), parentFolder);
                        if (folderId != -1) {
                            Element folder = elem.getElementsByTag("dl").first();
                            importFolder(folder, folderId);
                            imported = true;
                        }
                    } else if ("a".equalsIgnoreCase(child.tagName())) {
                        String title = child.text();
                        if (TextUtils.isEmpty(title)) {
                            title = child.attr("title");
                        }
                        long bookmarkId = insertBookmark(title,
                                child.attr("href"), parentFolder);
                        if (bookmarkId != -1) {
                            imported = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 从uri导入HTML格式的书签
     */
    public static boolean importBookmarks(Context context, Uri uri) {
        imported = false;
        InputStream bookmarkFileInputStream = null;
        long time = System.currentTimeMillis();
        try {
            if (uri != null) {
                bookmarkFileInputStream = context.getContentResolver().openInputStream(uri);
                Document doc = Jsoup.parse(bookmarkFileInputStream, "UTF-8", "");
                if (doc != null) {
                    Element folder = doc.getElementsByTag("dl").first();
                    if (folder != null) {
                        importFolder(folder, 0);
                    } else {
                        importLinks(doc);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bookmarkFileInputStream);
        }
        Logger.log("importBookmarks times=%d", System.currentTimeMillis() - time);
        return imported;
    }

    private static void writeBookmark(BufferedSink bufferedSink, Bookmark bookmark) {
        if (bufferedSink == null || bookmark == null) {
            return;
        }
        try {
            bufferedSink.writeUtf8("<DT><A HREF=\"").writeUtf8(escapeHtml(bookmark.getUrl())).writeUtf8("\">").writeUtf8(escapeHtml(bookmark.getTitle())).writeUtf8("</A>\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
