/*
 * Parses numeric scale barcodes against style strings in which each character labels one barcode
 * digit. Resolvestyle derives a style's department prefix and length from the string.
 * Resolvebarcode picks the first style whose length and prefix fit, collects the digits under W,
 * N, E and Q through digits, and scales the N and E values through decimal.
 */
package com.LanlaVia.LS.util.BarcodeScale;

import com.LanlaVia.LS.entity.response.BarcodeStyleEntity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * 条码秤条码格式（码制）解析。
 * <p>
 * 格式串每个字符对应条码的一位：
 * 开头的数字 = 部门号（条码必须以它开头）；W = 商品码；N = 重量（克）；E = 金额（分）；Q = 数量；C = 校验位。
 * 例：格式 22WWWWWNNNNNEEEEEC，条码 220012300456001234 → 商品码 00123，重量 0.456，金额 12.34。
 */
public class BarcodeResolver {

    /**
     * 没有设置条码格式时使用的格式：13 位（金额）和 18 位（重量 + 金额）
     */
    private static final List<BarcodeStyleEntity> DEFAULT_STYLES = Arrays.asList(
            Resolvestyle("默认13位", "22WWWWWEEEEEC"),
            Resolvestyle("默认18位", "22WWWWWNNNNNEEEEEC"));

    /**
     * 由格式串生成条码格式：部门号取开头的数字，长度取格式串长度
     */
    public static BarcodeStyleEntity Resolvestyle(String name, String style) {
        BarcodeStyleEntity entity = new BarcodeStyleEntity();
        entity.setName(name);
        entity.setStyle(style);
        int i = 0;
        // Counts the leading digits: "22WWWWWEEEEEC" gives department "22" and length "13", while
        // a style starting with a letter gives an empty department that Resolvebarcode never
        // matches.
        while (i < style.length() && Character.isDigit(style.charAt(i))) {
            i++;
        }
        entity.setDepartmentnum(style.substring(0, i));
        entity.setLength(String.valueOf(style.length()));
        return entity;
    }

    /**
     * 用第一个长度相同、部门号对得上的格式解析条码；都不匹配（普通条码）时返回 null。
     * styles 为空（未设置条码格式）时用默认格式。
     */
    public static BarcodeStyleEntity.BarcodeEntity Resolvebarcode(String barcode, List<BarcodeStyleEntity> styles) {
        // Null, empty or non-digit barcodes are rejected before any style is tried.
        if (barcode == null || !barcode.matches("\\d+")) {
            return null;
        }
        for (BarcodeStyleEntity style : styles == null || styles.isEmpty() ? DEFAULT_STYLES : styles) {
            String format = style.getStyle();
            String departmentnum = style.getDepartmentnum() == null ? "" : style.getDepartmentnum();
            // The barcode length must equal the style length exactly, so a 13-digit code can match
            // only a 13-character style.
            if (format == null || format.length() != barcode.length() || departmentnum.isEmpty()
                    || !barcode.startsWith(departmentnum)) {
                continue;
            }
            BarcodeStyleEntity.BarcodeEntity entity = new BarcodeStyleEntity.BarcodeEntity();
            entity.setBarcode(digits(barcode, format, 'W'));
            // Example with 22WWWWWNNNNNEEEEEC: N digits 00456 become 0.456 and E digits 01234
            // become 12.34; a letter absent from the style leaves that field null.
            entity.setWeight(decimal(digits(barcode, format, 'N'), 3));
            entity.setAmount(decimal(digits(barcode, format, 'E'), 2));
            String count = digits(barcode, format, 'Q');
            // Quantity becomes an integer string without leading zeros, e.g. Q digits 005 give 5.
            entity.setCount(count == null ? null : new BigDecimal(count).toPlainString());
            return entity;
        }
        return null;
    }

    /**
     * 取出格式串中字符 c 所在各位的数字，没有该字符时为 null
     */
    private static String digits(String barcode, String format, char c) {
        // The positions need not be next to each other; each position labelled c is appended in
        // order from left to right.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            if (format.charAt(i) == c) {
                sb.append(barcode.charAt(i));
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String decimal(String digits, int scale) {
        // Leading zeros vanish in BigDecimal, and toPlainString keeps the result out of exponent
        // notation.
        return digits == null ? null : new BigDecimal(digits).movePointLeft(scale).toPlainString();
    }
}
