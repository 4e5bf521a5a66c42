/*
 * Text helpers for search results: stripping HTML markup from names and plans, passing time text
 * through unchanged, and URL-encoding query values.
 */
package cn.o.common;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具
 */
public final class StringUtils {

    /**
     * HTML文本（如带<font>高亮的名称、换乘方案）转为纯文本
     */
    public static String htmlToText(String html) {
        // Html.fromHtml parses the markup into styled text, and toString keeps only its
        // characters.
        return Html.fromHtml(html).toString();
    }

    /**
     * 去掉名称中的HTML标记，同 htmlToText
     */
    public static String normalize(String html) {
        return htmlToText(html);
    }

    /**
     * 去掉名称中的HTML标记，同 htmlToText
     */
    public static String format(String html) {
        return htmlToText(html);
    }

    /**
     * 首末班时间按服务端给出的文本显示
     */
    public static String formatTime(String time) {
        // Returned as given, with no parsing or reformatting.
        return time;
    }

    /**
     * 按UTF-8做URL编码，用作查询参数
     */
    public static String encode(String text) {
        try {
            // Spaces become "+" and reserved characters become %XX, so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this raw-text fallback only guards the checked
            // exception.
            return text;
        }
    }
}
